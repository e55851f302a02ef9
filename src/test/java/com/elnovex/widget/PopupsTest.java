/*
 * Exercises the popup menus, the popup panel, the two colour views, the wheel button, a
 * tap-filtering layout and the GBK length helpers. setUp builds a MenuActivity whose menu
 * callbacks record the chosen items, and puts a 40 by 40 anchor in its content for the popups to
 * show against. The row and click helpers build adapter rows and fire item clicks directly, so the
 * list tests need no layout pass. The touch helper sends single MotionEvents to the views that
 * read touches. Popups are found by id inside getView(), and most menu tests check that a click
 * both reaches its handler and closes the popup.
 */
package com.elnovex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.SpannedString;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.elnovex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    /** An Activity with its own options and context menus. */
    public static class MenuActivity extends Activity {
        /**
         * Both selection callbacks append here, so a test reads the first entry as the item its
         * popup delivered.
         */
        final List<MenuItem> selected = new ArrayList<MenuItem>();

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // The arguments are group, id, order and title; the options test expects ids 11 and 12
            // back.
            menu.add(0, 11, 0, "Save");
            menu.add(0, 12, 1, "Share");
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            selected.add(item);
            return true;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The context test clicks row 1 and expects id 22, Delete.
            menu.add(0, 21, 0, "Rename");
            menu.add(0, 22, 1, "Delete");
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            selected.add(item);
            return true;
        }
    }

    private MenuActivity activity;
    private View anchor;

    @Before
    public void setUp() {
        // setup() brings the activity to resumed, so content can be set and popups attached to it.
        activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        anchor = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(40, 40));
        // The anchor sits in the content view, so popups have an attached view to place themselves
        // against.
        activity.setContentView(root);
    }

    private static View row(AdapterView<?> list, int position) {
        // Passing null as the convertView makes the adapter build a fresh row on each call.
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(AdapterView<?> list, int position) {
        // Fires the item click with the row, position and the adapter's id, with no layout pass on
        // the list.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    private static ListView menuList(PopupFrame popup) {
        // All three menu popups keep their list under the same id.
        return (ListView) popup.getView().findViewById(R.id.ebenap_context_menu_list);
    }

    @Test
    public void popupMenuSeparatesGroupsAndReportsTheClickedItem() {
        PopupMenu popup = new PopupMenu(activity);
        // Added out of order: Paste is group 2 with order 5, and Cut and Copy are group 1, so the
        // list is expected to read Cut, Copy, Paste.
        popup.add(2, 3, 5, "Paste");
        popup.add(1, 1, 0, "Cut");
        popup.add(1, 2, 1, "Copy");
        final List<MenuItem> chosen = new ArrayList<MenuItem>();
        popup.setOnMenuItemSelectedListener(new PopupMenu.OnMenuItemSelectedListener() {
            public boolean onMenuItemSelected(MenuItem item) {
                chosen.add(item);
                return true;
            }
        });
        popup.show(anchor);
        assertTrue(popup.isShowing());

        ListView list = menuList(popup);
        // Items follow their order; the divider stands only where the group changes.
        assertEquals("Cut", ((ToggleButton) row(list, 0).findViewById(R.id.ebenap_content_menu_item_title)).getText().toString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ebenap_divider_panel).getVisibility());
        // Row 1, Copy, is the last of group 1 and is the only row with the divider shown, so the
        // divider closes a group.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ebenap_divider_panel).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.ebenap_divider_panel).getVisibility());

        // Row 2 is Paste, with id 3; the listener gets it and the popup closes.
        click(list, 2);
        assertEquals(3, chosen.get(0).getItemId());
        assertFalse(popup.isShowing());
    }

    @Test
    public void optionsMenuShowsTheActivityMenuAndReachesItsHandler() {
        // The activity is passed both as the context and as the container whose options menu is
        // shown.
        PopupOptionsMenu popup = new PopupOptionsMenu(activity, activity);
        popup.show(anchor, android.view.Gravity.BOTTOM);
        ListView list = menuList(popup);
        // Two rows, Save and Share from onCreateOptionsMenu; row 1 is Share, with id 12.
        assertEquals(2, list.getAdapter().getCount());
        click(list, 1);
        assertEquals(12, activity.selected.get(0).getItemId());
        assertFalse(popup.isShowing());
    }

    @Test
    public void contextMenuHandsBackTheRowMenuInfo() {
        View rowView = new View(activity);
        // The row view, position 4 and id 40 are what the popup is expected to hand back as the
        // item's AdapterContextMenuInfo.
        PopupContextMenu popup = new PopupContextMenu(activity, activity, rowView, 4, 40L);
        popup.show(anchor);
        click(menuList(popup), 1);
        MenuItem item = activity.selected.get(0);
        assertEquals(22, item.getItemId());
        // The info is read from the item that the activity's onContextItemSelected received.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        assertEquals(4, info.position);
        assertEquals(40L, info.id);
        assertSame(rowView, info.targetView);
    }

    @Test(expected = IllegalArgumentException.class)
    public void contextMenuRefusesAContainerThatIsNoActivityOrDialog() {
        // A plain String as the container is refused with IllegalArgumentException at
        // construction.
        new PopupContextMenu(activity, "container", anchor, 0, 0);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aPopupShowsOnlyAboveOrBelowItsAnchor() {
        PopupMenu popup = new PopupMenu(activity);
        popup.add(0, 1, 0, "Cut");
        // Gravity.LEFT is refused; the other tests use the default or Gravity.BOTTOM.
        popup.show(anchor, android.view.Gravity.LEFT);
    }

    @Test
    public void popupPanelShowsAGridAndReportsTheChoice() {
        PopupPanel panel = new PopupPanel(activity);
        panel.add(7, 0, "Pen");
        panel.add(8, 1, "Brush");
        final List<MenuItem> chosen = new ArrayList<MenuItem>();
        panel.setOnMenuItemSelectedListener(new PopupPanel.OnMenuItemSelectedListener() {
            public boolean onMenuItemSelected(MenuItem item) {
                chosen.add(item);
                return true;
            }
        });
        panel.show(anchor);
        AdapterView<?> grid = (AdapterView<?>) panel.getView().findViewById(R.id.ebenap_context_panel_list);
        assertEquals(2, grid.getAdapter().getCount());
        // Row 1 of the grid is Brush, the second entry added; the click is expected to report it
        // and close the panel.
        click(grid, 1);
        assertEquals("Brush", chosen.get(0).getTitle());
        assertFalse(panel.isShowing());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        // The event is returned to the pool that MotionEvent.obtain takes it from.
        e.recycle();
    }

    @Test
    public void colorPickerReportsTheColourUnderTheTouch() {
        ColorPickerView picker = new ColorPickerView(activity, null);
        // The picker is only measured; it is expected to map touches through its measured 300 by
        // 200 size.
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        final List<Integer> colors = new ArrayList<Integer>();
        picker.setOnColorChanged(new ColorPickerView.OnColorChangedListener() {
            public void colorChanged(int color) {
                colors.add(color);
            }
        });
        // Each touch is a lone ACTION_UP and is expected to report one colour. The three points
        // are top left, top middle, and the middle near the bottom.
        touch(picker, MotionEvent.ACTION_UP, 10, 10);
        touch(picker, MotionEvent.ACTION_UP, 150, 10);
        touch(picker, MotionEvent.ACTION_UP, 150, 190);
        // Red at the left edge, another hue in the middle, darker toward the bottom.
        assertTrue(Color.red(colors.get(0)) > 200 && Color.blue(colors.get(0)) < 60);
        assertNotEquals(colors.get(0), colors.get(1));
        // Same x as the second touch but lower down, so less green means the same area grows
        // darker.
        assertTrue(Color.green(colors.get(2)) < Color.green(colors.get(1)));
    }

    @Test
    public void verticalColorGoesFromTheColourToWhite() {
        VerticalColor strip = new VerticalColor(activity, null);
        strip.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // A 40 by 300 strip whose colour is pure blue.
        strip.setColor(0xff0000ff);
        final List<Integer> colors = new ArrayList<Integer>();
        strip.setOnColorTouch(new VerticalColor.OnColorChangedListener() {
            public void colorChanged(int color) {
                colors.add(color);
            }
        });
        // y 2 is at the top, so the colour is nearly pure blue; y 280 is near the bottom and is
        // expected to gain over 100 in red as it moves toward white.
        touch(strip, MotionEvent.ACTION_UP, 5, 2);
        touch(strip, MotionEvent.ACTION_UP, 5, 280);
        assertTrue(Color.blue(colors.get(0)) > 200 && Color.red(colors.get(0)) < 40);
        assertTrue(Color.red(colors.get(1)) > Color.red(colors.get(0)) + 100);
    }

    private static void layOut(View view) {
        // Measuring and laying out at 160 by 150 lets a list work out its rows and first visible
        // position. It is called again after a selection change so the wheel settles on it.
        view.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 160, 150);
    }

    @Test
    public void cirqueButtonOpensItsWheelAndTakesTheChosenEntry() {
        // The button goes into the activity's content, so it is attached when its wheel opens.
        CardCirqueButton button = new CardCirqueButton(activity);
        ((FrameLayout) anchor.getParent()).addView(button);
        final List<Integer> changes = new ArrayList<Integer>();
        // Three entries; initCirque is expected to accept them and return true.
        assertTrue(button.initCirque(Arrays.asList("Small", "Medium", "Large"), 0, 1));
        button.setOnCirqueItemChangeListener(new CardCirqueList.onCirqueItemChangeListener() {
            public void onItemChange(int pos) {
                changes.add(pos);
            }
        });
        button.performClick();
        // isShown is true only when the wheel and all its ancestors are visible and attached to a
        // window.
        assertTrue(button.getCirqueView().isShown());

        CardCirqueList wheel = button.getCirqueView();
        // The wheel starts on the first entry, in the middle of a long virtual list: scroll it
        // down two rows.
        layOut(wheel);
        assertEquals(0, wheel.getCirqueSelectItemPos());
        // Before the move the wheel selects position 0; after the next layout the button shows the
        // third entry and reports position 2.
        wheel.setSelectionFromTop(wheel.getFirstVisiblePosition() + 2, 0);
        layOut(wheel);
        assertEquals("Large", button.getText().toString());
        assertEquals(2, (int) changes.get(changes.size() - 1));
    }

    @Test
    public void unformulaLayoutCountsATapOnlyOnAPaintedBackground() {
        UnformulaLayout layout = new UnformulaLayout(activity);
        // Two toggle buttons side by side, one with an opaque blue background and one with a
        // transparent one.
        View solid = new ToggleButton(activity);
        solid.setId(101);
        solid.setBackground(new ColorDrawable(Color.BLUE));
        View clear = new ToggleButton(activity);
        clear.setId(102);
        clear.setBackground(new ColorDrawable(Color.TRANSPARENT));
        layout.addView(solid);
        layout.addView(clear);
        // measure(0, 0) passes UNSPECIFIED specs of size 0; the layout calls below set the real
        // bounds.
        layout.measure(0, 0);
        layout.layout(0, 0, 200, 100);
        // Each child is laid out by hand, so their bounds are fixed at x 0 to 100 and 100 to 200
        // whatever the layout itself would do.
        solid.layout(0, 0, 100, 100);
        clear.layout(100, 0, 200, 100);
        final List<Integer> clicked = new ArrayList<Integer>();
        layout.setOnItemClickedListener(new UnformulaLayout.OnItemClickedListener() {
            public void onItemClicked(int itemId) {
                clicked.add(itemId);
            }
        });
        // Each tap is a down then an up at one point; (150, 50) falls on the transparent button
        // and is expected to be ignored.
        touch(layout, MotionEvent.ACTION_DOWN, 150, 50);
        touch(layout, MotionEvent.ACTION_UP, 150, 50);
        assertTrue(clicked.isEmpty());
        touch(layout, MotionEvent.ACTION_DOWN, 50, 50);
        touch(layout, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(Arrays.asList(101), clicked);
        // The counted tap also switches the painted button on.
        assertTrue(((ToggleButton) solid).isChecked());
    }

    @Test
    public void stringUtilsCountsGbkBytesAndCutsInput() {
        // In GBK, ASCII takes 1 byte and each of the two CJK characters takes 2, so the length is
        // 1 + 1 + 2 + 2 + 1 = 7.
        assertEquals(7, StringUtils.length("ab\u4e2d\u6587c"));
        // Cut at 5 bytes: a, b and the first CJK character make 4, and the next character would
        // make 6, so the cut stops before it.
        assertEquals("ab\u4e2d", StringUtils.subString("ab\u4e2d\u6587c", 5));
        // With a suffix the limit includes the suffix: abc (3 bytes) plus the suffix fill the 5.
        assertEquals("abc\u2026", StringUtils.subString("abcdef", 5, "\u2026"));

        StringUtils.LengthFilter filter = new StringUtils.LengthFilter(6);
        // The field holds 4 ASCII bytes and the limit is 6; of the two CJK characters only the
        // first fits (4 + 2 = 6), so the filter returns just that one.
        assertEquals("\u4e2d", filter.filter("\u4e2d\u6587", 0, 2, new SpannedString("abcd"), 4, 4).toString());
        // The field already holds 3 + 2 + 2 = 7 bytes, above the limit of 6, so even one ASCII
        // byte is refused with an empty string.
        assertEquals("", filter.filter("x", 0, 1, new SpannedString("abc\u4e2d\u6587"), 5, 5).toString());
        // In a full field the replaced range makes room, and only the given part of the source counts.
        assertEquals("X", new StringUtils.LengthFilter(10).filter("YX", 1, 2, new SpannedString("abcdefghij"), 2, 4)
                .toString());
    }
}
