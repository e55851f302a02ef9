/*
 * Robolectric tests that build a CardDialog through its setter chain, show it, and then click its
 * list items and OK button. One shared listener records each which value it receives in order, so
 * a test can check both item clicks and button presses.
 */
package com.elnovex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import com.elnovex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardDialogTest {

    private Activity activity;
    private final List<Integer> chosen = new ArrayList<Integer>();
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            chosen.add(which);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Measures and lays out the list so it can take a click, then clicks the adapter's view at
     * that position, with the position also used as the item id.
     */
    private static void click(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void singleChoiceReportsTheChosenItem() {
        // Checked index 7 is past the three items.
        CardDialog dialog = new CardDialog(activity).setEbenTitle("Size")
                .setSingleChoiceItems(new CharSequence[] {"S", "M", "L"}, 7, listener).build();
        dialog.show();
        ListView list = dialog.getListView();
        // A checked item past the end is clamped to the last one.
        assertEquals(2, list.getCheckedItemPosition());
        click(list, 1);
        assertEquals(1, (int) chosen.get(0));
        assertEquals(1, list.getCheckedItemPosition());
    }

    @Test
    public void plainListReportsTheClickedItemAndOkCloses() {
        CardDialog dialog = new CardDialog(activity).setItems(new CharSequence[] {"a", "b"}, listener)
                .setPositiveButton(android.R.string.ok, listener).build();
        dialog.show();
        click(dialog.getListView(), 0);
        assertEquals(0, (int) chosen.get(0));
        // The OK button reports BUTTON_POSITIVE to its listener and dismisses the dialog.
        dialog.findViewById(R.id.ebenap_dialog_btn_ok).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) chosen.get(1));
        assertFalse(dialog.isShowing());
    }
}
