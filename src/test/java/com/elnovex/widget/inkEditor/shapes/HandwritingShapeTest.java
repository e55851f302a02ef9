/*
 * Writes strokes into a real InkEditor and checks the text that handwriting recognition leaves in
 * the ink's text layer, and the gestures that edit it. setUp lays the editor out at 600 by 800 and
 * idles the main looper. It then registers a HandwritingShape with the canvas's ink context and
 * switches it to drawing mode. Each write call is one stroke of x, y pairs. rest advances the
 * looper one second so pending strokes are classified, and restUntil then polls for up to five
 * seconds of real time. The text read back is the first node of the text layer, trimmed.
 */
package com.elnovex.widget.inkEditor.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.widget.InkEditor;
import com.elnovex.testing.Pen;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;
import com.elnovex.widget.inkEditor.InkContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HandwritingShapeTest {

    private InkEditor editor;
    private HandwritingShape shape;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new InkEditor(activity);
        activity.setContentView(editor, new ViewGroup.LayoutParams(600, 800));
        // Measured and laid out by hand, so the canvas has its full size before the shape is
        // attached; idling the looper then runs the work the layout posted.
        editor.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, 600, 800);
        ShadowLooper.idleMainLooper();
        InkContext context = editor.getInkCanvas().getInkContext();
        shape = new HandwritingShape(context);
        // The shape is registered with the same context it was built from, then switched to
        // drawing mode.
        context.registerShapeModule(shape);
        shape.notifyDrawingMode();
    }

    private void write(float... xy) {
        Pen.write(editor, xy);
    }

    /** Lets the pen rest: the strokes written are classified. */
    private void rest() {
        // Advances the paused main looper's clock by one second and runs whatever became due, in
        // place of a real pause of the pen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Lets the pen rest, and waits until the text written reads as expected. */
    private void restUntil(String expected) throws Exception {
        rest();
        long end = System.currentTimeMillis() + 5000;
        // Sleeps in real time between idles. If the text still differs after 5 seconds, the
        // assertion fails and shows the actual text.
        while (!expected.equals(written()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, written());
    }

    private SpannedTextNode text() {
        TextLayerNode layer = ((InkObject) editor.getInk()).getTextLayerNode();
        // Only the first node of the layer is read; the result is null while nothing has been
        // recognised.
        return layer.size() == 0 ? null : (SpannedTextNode) layer.get(0);
    }

    private String written() {
        // Trimmed, so leading or trailing spaces in the spanned text don't count.
        return text() == null ? "" : text().getSpannedText().trim().toString();
    }

    @Test
    public void writingBecomesTextAndUndoTakesItBack() throws Exception {
        // A flat stroke and then a vertical one are expected to read as "-1".
        write(100, 100, 140, 100, 180, 101, 200, 101);
        write(260, 60, 261, 100, 262, 140, 262, 141);
        restUntil("-1");
        // A single undo is expected to remove the recognised text as a whole.
        editor.undo();
        ShadowLooper.idleMainLooper();
        assertEquals("", written());
    }

    @Test
    public void aShapeDisposedWhileItsStrokeWaitsRecognizesNothing() {
        write(260, 60, 261, 100, 262, 140, 262, 141);
        // Disposed before rest, so the stroke still waiting is never classified.
        shape.dispose();
        rest();
        assertEquals("", written());
    }

    @Test
    public void aTapOpensTheCandidatesAndAPickReplacesTheCharacter() throws Exception {
        write(260, 60, 261, 100, 262, 140, 262, 141);
        restUntil("1");
        RectF area = text().getTextArea(0);
        // A stroke of a few pixels at the centre of the recognised character counts as a tap and
        // opens the candidate bar.
        write(area.centerX(), area.centerY(), area.centerX() + 3, area.centerY() + 3, area.centerX() + 3, area.centerY() + 4);
        ViewGroup bar = findCandidates(editor);
        assertNotNull(bar);
        // The second candidate is expected to be a lower-case l, and the button must not show it
        // in capitals.
        Button second = (Button) bar.getChildAt(1);
        assertEquals("l", second.getText().toString());
        assertFalse(second.isAllCaps());
        second.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("l", written());
    }

    /**
     * Depth-first search for the first shown group that has more than one child and a Button as
     * its first child; the candidate bar is expected to be the first such group.
     */
    private static ViewGroup findCandidates(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getChildCount() > 1 && group.getChildAt(0) instanceof Button && group.isShown()) {
                return group;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewGroup found = findCandidates(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aSwipeDeletesAndAHookInserts() throws Exception {
        write(100, 100, 140, 100, 180, 101, 200, 101);
        write(260, 60, 261, 100, 262, 140, 262, 141);
        write(330, 100, 360, 70, 390, 100, 360, 130, 332, 102, 332, 103);
        // A flat stroke, a vertical one and a loop read as "-1o"; the next assertion allows 20
        // pixels either way for the margin.
        restUntil("-1o");
        // The text starts where the first stroke began, less the layout's margin.
        assertEquals(100, text().getTextArea(0).left, 20);

        // A swipe across the first two characters, then a tap on the caret, deletes them.
        RectF first = text().getTextArea(0);
        // Both areas are read before the swipe, because the deletion changes the text.
        RectF second = text().getTextArea(1);
        swipeAndConfirm(first, second);
        assertEquals("o", written());

        // A hook places the caret; a tap elsewhere ends the input with nothing inserted.
        RectF o = text().getTextArea(0);
        // The remaining character's area is read again, since it moved to index 0 after the
        // deletion.
        hook(o.left, o.bottom);
        // A two-point stroke far from the text, at (500, 700), acts as the tap elsewhere.
        write(500, 700, 501, 701);
        rest();
        assertEquals("o", written());

        // A hook under the start places the caret; writing there inserts.
        float x = o.left;
        float y = o.bottom;
        hook(x, y);
        // A short downward stroke just above the caret point is expected to be read as 1 and
        // inserted before the o.
        write(x + 2, y - 25, x + 2, y - 15, x + 3, y - 3, x + 3, y - 2);
        restUntil("1o");
    }

    @Test
    public void aSwipeDeletesOnAScrolledPage() throws Exception {
        // The page is moved by 100, so the strokes are written 100 lower than in the other tests,
        // and the text areas are offset by 100 to get screen positions.
        editor.getRenderer().move(0, 100);
        write(100, 200, 140, 200, 180, 201, 200, 201);
        write(260, 160, 261, 200, 262, 240, 262, 241);
        restUntil("-1");
        RectF first = text().getTextArea(0);
        RectF second = text().getTextArea(1);
        first.offset(0, 100);
        second.offset(0, 100);
        swipeAndConfirm(first, second);
        assertEquals("", written());
    }

    /** A swipe from the first area to the last, then a tap on the caret (screen coordinates). */
    private void swipeAndConfirm(RectF first, RectF last) {
        // A near-horizontal stroke at the first area's mid-height, from just inside its left edge
        // to just inside the last area's right edge.
        write(first.left + 2, first.centerY(), last.centerX(), first.centerY(), last.right - 2, first.centerY() + 1,
                last.right - 1, first.centerY() + 1);
        rest();
        // A short stroke near the bottom left of the first area, where the caret is expected,
        // confirms the deletion.
        write(first.left + 4, first.bottom - 6, first.left + 6, first.bottom - 4, first.left + 6, first.bottom - 3);
        rest();
    }

    private void hook(float x, float y) {
        // An inverted V whose tip is at (x, y); the last point repeats one pixel down, and rest
        // then lets it be classified.
        write(x - 10, y + 20, x - 5, y + 10, x, y, x + 5, y + 10, x + 10, y + 20, x + 10, y + 21);
        rest();
    }
}
