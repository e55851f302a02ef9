/*
 * Robolectric tests for HandInput, a handwriting input widget built with a maxLength of 6 and a
 * 20sp text size and laid out at 600 by 200. Pen strokes go through Pen.write, and rest then
 * advances the looper clock by a second and polls for up to five seconds until the recognized text
 * reaches the expected length. A listener records each too-long report so the length-limit test
 * can count them, while the other tests check the erase, keyboard and operation buttons.
 */
package com.elnovex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnovex.R;
import com.elnovex.testing.Pen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandInputTest {

    private HandInput input;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // maxLength 6 is the limit the GBK test runs into.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxLength, "6")
                .addAttribute(android.R.attr.textSize, "20sp")
                .build();
        input = new HandInput(activity, attrs);
        // Called by hand because the widget is built directly rather than inflated from a layout.
        input.onFinishInflate();
        activity.setContentView(input, new ViewGroup.LayoutParams(600, 200));
        // Exact specs, so the widget is sized to exactly 600 by 200.
        input.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        input.layout(0, 0, 600, 200);
        ShadowLooper.idleMainLooper();
        input.setOnInputChangedListener(new HandInput.OnInputChangedListener() {
            public void onTooLong() {
                events.add("too long");
            }
        });
    }

    private void write(float... xy) {
        Pen.write(input, xy);
    }

    /** Lets the pen rest, and waits for the recognized text. */
    private void rest(int length) throws Exception {
        // Advancing the clock by a second lets the pause after writing elapse; the loop then waits
        // for a recognition result that arrives later, and leaves any failure to the assertions
        // that follow.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        long end = System.currentTimeMillis() + 5000;
        while (input.getInput().length() < length && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void writtenStrokesBecomeTextAndTheEraseKeyDeletes() throws Exception {
        // A horizontal stroke is expected to read as "-" and a vertical one as "1"; the closed
        // loop after them reads as "o".
        write(20, 100, 60, 100, 100, 101, 120, 101);
        write(200, 40, 201, 100, 202, 160, 202, 161);
        rest(2);
        assertEquals("-1", input.getInput());

        write(300, 100, 330, 70, 360, 100, 330, 130, 302, 102, 302, 103);
        rest(3);
        assertEquals("-1o", input.getInput());

        // The erase key removes the last character.
        input.findViewById(R.id.ebenap_hand_input_erase).performClick();
        assertEquals("-1", input.getInput());
    }

    @Test
    public void theKeyboardKeySwitchesBetweenPenAndKeyboard() {
        // The pen view is the second child of the svg editor container.
        View pen = ((ViewGroup) input.findViewById(R.id.ebenap_hand_input_svg_editor)).getChildAt(1);
        assertEquals(View.VISIBLE, pen.getVisibility());
        input.findViewById(R.id.ebenap_hand_input_keyboard).performClick();
        assertEquals(View.GONE, pen.getVisibility());
        input.findViewById(R.id.ebenap_hand_input_keyboard).performClick();
        assertEquals(View.VISIBLE, pen.getVisibility());
    }

    @Test
    public void inputPastTheGbkLimitIsCut() {
        input.getEditText().append("ab\u4e2d");
        assertTrue(events.isEmpty());
        input.getEditText().append("\u6587c");
        assertEquals("ab\u4e2d\u6587", input.getInput());
        assertEquals("[too long]", events.toString());
    }

    @Test
    public void theOperationButtonAndEnterCallTheListener() {
        // Setting the operation listener makes the button visible; pressing Enter in the edit text
        // calls the same listener.
        input.setOperationButton(-1, new View.OnClickListener() {
            public void onClick(View v) {
                events.add("operation");
            }
        });
        View button = input.findViewById(R.id.ebenap_hand_input_operation);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        input.getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("[operation, operation]", events.toString());
    }
}
