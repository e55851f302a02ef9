/*
 * Checks the custom dialogs built on the ebenap layouts. AlertDialog must put title, message and
 * button text into their views and dismiss on OK. A button without a listener must be hidden.
 * AffirmDialog must ask a second time before calling its listener. ProgressDialog must show count
 * and percent and stay open when stopped. One shared listener records the which value of each
 * click, so clicks shows whether a listener ran and with what id.
 */
package com.elnovex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.elnovex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    /**
     * Filled by listener. Each test starts with an empty list because JUnit builds a new test
     * instance per test.
     */
    private final List<Integer> clicks = new ArrayList<Integer>();
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            clicks.add(which);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads a TextView's text by view id. The cast fails if the id names a view that is not a
     * TextView.
     */
    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void alertDialogShowsTextAndOkRunsListenerAndDismisses() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Title").setMessage("Message")
                .setPositiveButton("Yes", listener).show();
        assertEquals("Title", text(dialog, R.id.ebenap_alert_title));
        assertEquals("Message", text(dialog, R.id.ebenap_alert_message));
        assertEquals("Yes", text(dialog, R.id.ebenap_btn_ok));

        dialog.setMessage("Changed");
        // The main looper is idled before the changed message is read back, since the update may
        // be posted instead of applied at once.
        ShadowLooper.idleMainLooper();
        assertEquals("Changed", text(dialog, R.id.ebenap_alert_message));

        dialog.findViewById(R.id.ebenap_btn_ok).performClick();
        assertEquals(1, clicks.size());
        // The which passed to the listener is the button's view id, not a DialogInterface button
        // constant.
        assertEquals(R.id.ebenap_btn_ok, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adjustButtonsHidesTheButtonWithoutListener() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setNegativeButton("No", listener).show();
        // With only a negative button set, adjustButtons makes OK GONE, while Cancel stays visible
        // with its own text.
        dialog.adjustButtons();
        assertEquals(View.GONE, dialog.findViewById(R.id.ebenap_btn_ok).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ebenap_btn_cancel).getVisibility());
        assertEquals("No", text(dialog, R.id.ebenap_btn_cancel));
    }

    @Test
    public void affirmDialogAsksTwiceBeforeRunningTheListener() {
        AffirmDialog dialog = (AffirmDialog) new AffirmDialog.Builder(activity).setTitle("Delete?").setMessage("All notes")
                .setPositiveButton("OK", listener).create();
        dialog.setSecondTimeTitle("Really?");
        dialog.setSecontTimeMessage("It can't be undone");
        dialog.show();

        // The first OK press only swaps in the second-time title and message. The listener is not
        // called and the dialog stays open.
        dialog.findViewById(R.id.ebenap_btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(clicks.isEmpty());
        assertTrue(dialog.isShowing());
        assertEquals("Really?", text(dialog, R.id.ebenap_alert_title));
        assertEquals("It can't be undone", text(dialog, R.id.ebenap_alert_message));

        // The second press calls the listener once and dismisses the dialog.
        dialog.findViewById(R.id.ebenap_btn_ok).performClick();
        assertEquals(1, clicks.size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogBarShowsCountAndPercent() {
        ProgressDialog dialog = new ProgressDialog(activity);
        // With style 1 the horizontal panel that holds count and percent is visible, as the first
        // assertion after show checks.
        dialog.setProgressStyle(1);
        dialog.setMax(40);
        dialog.setTitle("Importing");
        dialog.setNegativeButton("Stop", listener);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ebenap_progress_horizontal_panel).getVisibility());
        assertEquals("0/40", text(dialog, R.id.ebenap_progress_number));

        dialog.setProgress(13);
        ShadowLooper.idleMainLooper();
        assertEquals("13/40", text(dialog, R.id.ebenap_progress_number));
        // 13 of 40 is 0.325. The expected text comes from the default locale's percent format, so
        // the check holds whatever rounding and symbol that locale uses.
        assertEquals(java.text.NumberFormat.getPercentInstance().format(0.325),
                text(dialog, R.id.ebenap_progress_percent));
        // With a short title the count, the percent and the button still show whole, side by side.
        for (int id : new int[] {R.id.ebenap_progress_number, R.id.ebenap_progress_percent, R.id.ebenap_btn_cancel}) {
            TextView view = (TextView) dialog.findViewById(id);
            // Each view must be at least as wide as its measured text and take one line, so its
            // text is neither clipped nor wrapped.
            assertTrue(view.getWidth() >= view.getPaint().measureText(view.getText().toString()));
            assertEquals(1, view.getLineCount());
        }
        // The count must end no further right than the percent begins, so the two never overlap.
        assertTrue(dialog.findViewById(R.id.ebenap_progress_number).getRight()
                <= dialog.findViewById(R.id.ebenap_progress_percent).getLeft());

        // The stop button disables itself and keeps the dialog open; OK has no listener and is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.ebenap_btn_ok).getVisibility());
        dialog.findViewById(R.id.ebenap_btn_cancel).performClick();
        assertEquals(1, clicks.size());
        // Stop called the listener once, then disabled itself and kept its label, while the dialog
        // stays shown.
        assertFalse(dialog.findViewById(R.id.ebenap_btn_cancel).isEnabled());
        assertEquals("Stop", text(dialog, R.id.ebenap_btn_cancel));
        assertTrue(dialog.isShowing());
    }
}
