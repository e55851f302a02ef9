/*
 * Drives the pen settings view and popup and checks what they report, draw, store and send to
 * analytics. setUp builds a fresh Activity and clears the agent's recorded calls, so each test can
 * compare the whole list exactly. Every view built by penView writes each colour or width change
 * into the shared changes list as a hex colour and a width, and most assertions read its last
 * entry. Stored state is read from the activity's private SharedPreferences, which is how the
 * tests check that a second view starts where the first left off.
 */
package com.elnovex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.elnovex.R;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesImpl;
import com.mobclick.android.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PenSettingsTest {

    private Activity activity;
    /**
     * Shared by every view penView builds, so it collects changes across views until a test clears
     * it.
     */
    private final List<String> changes = new ArrayList<String>();

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so the views get a live
        // context with a package name for the preferences file.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without this, calls recorded in an earlier test would break the exact string comparisons
        // of the recorded list.
        MobclickAgent.RECORDED.clear();
    }

    /**
     * The view is built with a null attribute set. Each entry reads like this: colour 0xffab1603
     * with width 10f gives "ffab1603 10.0".
     */
    private PenView penView() {
        PenView view = new PenView(activity, null);
        view.setOnColorChange(new PenView.OnColorChange() {
            public void OnChanged(int color, float width) {
                changes.add(Integer.toHexString(color) + " " + width);
            }
        });
        return view;
    }

    private SharedPreferences prefs() {
        // Opens the file the assertions expect the pen view to write: named after the package and
        // private to the app.
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The colour swatch views of a panel, left to right. */
    private static PenViewImage swatch(View pen, int panelId, int index) {
        // Each child of the panel is a cell that holds its swatch under a fixed id, so index picks
        // the cell and findViewById finds the swatch inside it.
        ViewGroup panel = (ViewGroup) pen.findViewById(panelId);
        return (PenViewImage) panel.getChildAt(index).findViewById(R.id.ebenap_penset_color_choose_item);
    }

    /** How many pixels of the preview have the colour. */
    private static int previewPixels(PenView pen, int color) {
        // The preview must hold a BitmapDrawable; any other drawable fails the cast below.
        ImageView preview = (ImageView) pen.findViewById(R.id.ebenap_penset_font_show_image);
        Bitmap picture = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        int count = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // Both sides are forced opaque before comparing, so a half-transparent pixel of
                // the right RGB still counts: 0x80ab1603 | 0xff000000 equals 0xffab1603.
                count += (picture.getPixel(x, y) | 0xff000000) == (color | 0xff000000) ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Takes one pen through colour and width and another through transparency, checks the stored
     * values, then checks that a second view restores them.
     */
    @Test
    public void penPaletteWidthAndTransparencyAreChosenSavedAndRestored() {
        PenView pen = penView();
        // The default pen is the pen (2), drawn in its colour.
        assertTrue(previewPixels(pen, 0xff1c1c1c) > 50);

        // Choosing the pencil reports its default colour and width before any swatch is touched.
        pen.findViewById(R.id.ebenap_penset_penname_pencil).performClick();
        assertEquals("ffffc000 1.5", changes.get(changes.size() - 1));
        // Swatch 1 of the regulate panel replaces the colour and keeps the width of 1.5.
        swatch(pen, R.id.ebenap_penset_regulate_color_panel, 1).performClick();
        assertEquals("ffab1603 1.5", changes.get(changes.size() - 1));
        assertTrue(previewPixels(pen, 0xffab1603) > 30);

        ((SeekBar) pen.findViewById(R.id.ebenap_penset_seekbar_width)).setProgress(9);
        // A progress of 9 is expected to be reported as a width of 10.0.
        assertEquals("ffab1603 10.0", changes.get(changes.size() - 1));

        pen.findViewById(R.id.ebenap_penset_penname_mark).performClick();
        ((SeekBar) pen.findViewById(R.id.ebenap_penset_seekbar_tran)).setProgress(127);
        // A transparency progress of 127 is expected to be stored as alpha 255 - 128 = 127 in the
        // mark pen's colour, under key PenColor4.
        assertEquals(255 - 128, Color.alpha(prefs().getInt("PenColor4", 0)));

        // The last pen chosen, the mark, is stored as index 4, while the pencil's colour and width
        // stay under suffix 0.
        assertEquals(4, prefs().getInt("PenIndex", -1));
        assertEquals(0xffab1603, prefs().getInt("PenColor0", 0));
        assertEquals(10f, prefs().getFloat("PenWidth0", 0), 0);
        // Two pen changes and one colour change are recorded; the test expects the width and
        // transparency moves to record nothing.
        assertEquals("[event ChangePen, event ChangePenColor, event ChangePen]", MobclickAgent.RECORDED.toString());

        // A new view starts where the last one left off.
        changes.clear();
        // The second view reads the stored values back, so its pencil comes up with the colour and
        // width set above.
        PenView again = penView();
        again.findViewById(R.id.ebenap_penset_penname_pencil).performClick();
        assertEquals("ffab1603 10.0", changes.get(changes.size() - 1));
    }

    @Test
    public void aPickedColourIsKeptInACustomSlot() {
        PenView pen = penView();
        ColorPickerView picker = (ColorPickerView) pen.findViewById(R.id.ebenap_penset_colorpickerview);
        // The picker is only measured, not laid out; it is expected to map the touch through the
        // measured 240 by 150 size.
        picker.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        // A lone ACTION_UP at (120, 20) is enough to pick a colour. The colour is read back from
        // changes rather than fixed, so the test doesn't depend on the palette.
        android.view.MotionEvent up = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 120, 20, 0);
        picker.dispatchTouchEvent(up);
        String picked = changes.get(changes.size() - 1).split(" ")[0];
        // Parsed as a long because a hex string with the top bit set overflows Integer.parseInt;
        // the cast gives back the negative int, so "ffab1603" becomes 0xffab1603.
        int color = (int) Long.parseLong(picked, 16);

        pen.findViewById(R.id.ebenap_penset_aaa).performClick();
        assertEquals(color, prefs().getInt("Pen2CustomColor0", 0));
        assertEquals(color, swatch(pen, R.id.ebenap_penset_custom_color_panel, 0).getPenColor());
        assertTrue(swatch(pen, R.id.ebenap_penset_custom_color_panel, 0).isEnabled());
        assertTrue(MobclickAgent.RECORDED.contains("event UseCustomColor"));

        // Keeping the same colour again fills no second slot.
        pen.saveCustomColor();
        // saveCustomColor was called again with the same colour; slot 1 still reads the default 0,
        // so no second copy was written.
        assertEquals(0, prefs().getInt("Pen2CustomColor1", 0));
    }

    /**
     * Checks that a swatch click reaches both the listener and the DrawingAttributesImpl passed to
     * show.
     */
    @Test
    public void thePopupWritesIntoTheCallersDrawingAttributes() {
        View anchor = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(40, 40));
        // The anchor goes into the activity's content before the popup is shown over it.
        activity.setContentView(root);
        DrawingAttributesImpl attributes = new DrawingAttributesImpl();
        PopupFramePenSet popup = new PopupFramePenSet(activity);
        popup.setOnPenSetSelected(new PopupFramePenSet.OnPopupPenSetSelected() {
            public void OnChanged(int color, float width) {
                changes.add(Integer.toHexString(color) + " " + width);
            }
        });
        popup.show(anchor, Gravity.BOTTOM, 0, attributes);
        assertTrue(popup.isShowing());
        View pen = popup.getView();
        // Oil pen, then swatch 3: the attributes take colour 0xff92d050 and the oil pen's width of
        // 2.
        pen.findViewById(R.id.ebenap_penset_penname_oilpen).performClick();
        swatch(pen, R.id.ebenap_penset_regulate_color_panel, 3).performClick();
        assertEquals(0xff92d050, attributes.getColor());
        assertEquals(2f, attributes.getWidth(), 0);
        assertEquals("ff92d050 2.0", changes.get(changes.size() - 1));
    }

    @Test
    public void analyticsCallsReachTheAgent() {
        // Each Analyze call is expected to reach the agent once, in order; the BATCH_AT_LAUNCH
        // policy shows as "policy 1".
        Analyze.setReportPolicy(activity, Analyze.BATCH_AT_LAUNCH);
        Analyze.onResume(activity);
        Analyze.onEvent(activity, Analyze.EVENT_SHARE, "text");
        Analyze.onPause(activity);
        assertEquals("[policy 1, resume, event Share text, pause]", MobclickAgent.RECORDED.toString());
    }
}
