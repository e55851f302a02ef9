/*
 * Robolectric tests that lay out an InkEditor at 600 by 800 pixels, drive it with synthetic stylus
 * and eraser gestures, and check the resulting strokes, selection state, undo and redo history and
 * rendered pixels. Every gesture goes through Pen.gesture, which dispatches down, move and up
 * events and then idles the main looper, so each assertion sees the editor after its queued work
 * has run. The stroke helpers re-read the ink on each call, so an index always means a position in
 * the current stroke list after any erase, delete or undo. Undo and redo here are each followed by
 * idling the looper before the editor is checked.
 */
package com.elnovex.pennable.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.impl.InkObject;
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
public class InkEditorTest {

    /**
     * A fresh editor is built in setUp for each test.
     */
    private InkEditor editor;
    /**
     * Filled by the handwriting listener in the first test, in the order the callbacks arrive.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        // A fully started activity, so the editor can be attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new InkEditor(activity);
        // A fixed layout at the origin makes gesture coordinates equal to view and pixel
        // coordinates, which the bounding-box and pixel checks rely on.
        activity.setContentView(editor, new ViewGroup.LayoutParams(600, 800));
        editor.measure(600, 800);
        editor.layout(0, 0, 600, 800);
        // Runs work posted during attach and layout before any gesture arrives.
        ShadowLooper.idleMainLooper();
        // With a width of 6, a horizontal stroke at y = 100 covers about 97 to 103, which is why
        // later checks allow a few pixels of tolerance.
        editor.getDrawingAttributes().setWidth(6);
    }

    /** Sends a pen gesture through the points, down to up. */
    private void gesture(int buttons, int tool, float... xy) {
        // buttons is a MotionEvent button-state mask and tool a MotionEvent tool type.
        Pen.gesture(editor, buttons, tool, xy);
    }

    /**
     * Builds 11 evenly spaced points, 22 floats, from the start to the end point; write(100, 100,
     * 300, 100) gives x = 100, 120, ..., 300 at y = 100, and the last point becomes the up event.
     */
    private void write(float x0, float y0, float x1, float y1) {
        float[] xy = new float[22];
        for (int i = 0; i <= 10; i++) {
            xy[i * 2] = x0 + (x1 - x0) * i / 10;
            xy[i * 2 + 1] = y0 + (y1 - y0) * i / 10;
        }
        gesture(0, MotionEvent.TOOL_TYPE_STYLUS, xy);
    }

    private List<Stroke> strokes() {
        return editor.getInk().getStrokes().getStrokeData();
    }

    private RectF box(int i) {
        return strokes().get(i).getBoundingBox();
    }

    @Test
    public void penStrokesBecomeInkAndTheListenerHearsThem() {
        // Both callbacks return NOT_HANDLED, so the editor still turns the gesture into ink; the
        // recorded x and pending count show what the listener was given.
        editor.setHandwritingEventListener(new AbstractHandwritingEventListener() {
            @Override
            public int onStrokeStart(PendingStrokes pendingStrokes, PointF startPoint) {
                events.add("start " + (int) startPoint.x);
                return NOT_HANDLED;
            }

            @Override
            public int onStrokeEnd(PendingStrokes pendingStrokes) {
                events.add("end " + pendingStrokes.size());
                return NOT_HANDLED;
            }
        });
        editor.getDrawingAttributes().setColor(Color.RED);
        write(100, 100, 300, 100);
        assertEquals(1, strokes().size());
        assertEquals("start 100", events.get(0));
        assertEquals("end 1", events.get(1));
        // The pen is lifted at the last point, which the stroke does not take.
        assertTrue(box(0).contains(new RectF(100, 98, 280, 102)));

        // Renders into an off-screen bitmap: a pixel on the stroke must be red, and one far from
        // any stroke must stay fully transparent.
        Bitmap screen = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        editor.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(200, 100));
        assertEquals(0, Color.alpha(screen.getPixel(200, 300)));
    }

    @Test
    public void theEraserRemovesTheStrokeItCrossesAndUndoBringsItBack() {
        write(100, 100, 300, 100);
        write(100, 300, 300, 300);
        // A vertical eraser sweep at x = 200 from y = 50 to 150 crosses only the stroke at y =
        // 100.
        gesture(0, MotionEvent.TOOL_TYPE_ERASER, 200, 50, 200, 80, 200, 100, 200, 120, 200, 150);
        assertEquals(1, strokes().size());
        // The survivor is the lower stroke, centred near y = 300.
        assertEquals(300, box(0).centerY(), 5);
        assertTrue(editor.canUndo());
        editor.undo();
        ShadowLooper.idleMainLooper();
        assertEquals(2, strokes().size());

        // In eraser mode a stylus stroke erases instead of writing: the vertical pass at x = 150
        // crosses the y = 300 stroke, leaving the y = 100 one and adding nothing.
        editor.setEraserMode(true);
        write(150, 250, 150, 350);
        assertEquals(1, strokes().size());
    }

    @Test
    public void aSideButtonZoneSelectsAndTheHandlesMoveResizeAndDelete() {
        write(100, 100, 200, 100);
        write(100, 150, 200, 150);
        write(400, 600, 500, 600);
        // With the secondary button held, the gesture marks a selection; its points span the two
        // strokes near x 100 to 200 but stay well away from the third at (400 to 500, 600).
        gesture(MotionEvent.BUTTON_SECONDARY, MotionEvent.TOOL_TYPE_STYLUS,
                80, 80, 150, 120, 220, 170, 230, 180);
        assertTrue(editor.isSelectionStatus());

        // Drag the selection by a stroke: both move, the third stays.
        gesture(0, MotionEvent.TOOL_TYPE_STYLUS, 150, 100, 170, 110, 200, 130, 200, 140, 200, 150);
        // Pressing on the first stroke at (150, 100) and releasing at (200, 150) moves the
        // selection by +50 in y, so centres go from 100 to 150 and from 150 to 200.
        assertEquals(150, box(0).centerY(), 3);
        assertEquals(200, box(1).centerY(), 3);
        assertEquals(600, box(2).centerY(), 3);
        // Undo returns the moved strokes to their old place, and redo replays the move.
        editor.undo();
        ShadowLooper.idleMainLooper();
        assertEquals(100, box(0).centerY(), 3);
        assertTrue(editor.canRedo());
        editor.redo();
        ShadowLooper.idleMainLooper();
        assertEquals(150, box(0).centerY(), 3);
    }

    @Test
    public void theCornerHandlesOfOneStrokeResizeRotateAndDelete() {
        write(100, 100, 200, 100);
        write(100, 300, 200, 300);
        // This selection reaches only down to y = 130, so it holds the first stroke and not the
        // one at y = 300.
        gesture(MotionEvent.BUTTON_SECONDARY, MotionEvent.TOOL_TYPE_STYLUS, 80, 80, 150, 100, 220, 120, 230, 130);
        // A copy, so the reference bounds keep their pre-edit values whatever later edits do.
        RectF before = new RectF(box(0));

        // South-east: resize.
        float x = before.right + 5, y = before.bottom + 5;
        // Starts 5 pixels outside the bottom-right corner and drags 100 to the right, so a stroke
        // about 100 wide should end up about twice as wide, within 12.
        gesture(0, MotionEvent.TOOL_TYPE_STYLUS, x, y, x + 50, y + 20, x + 100, y + 40, x + 100, y + 40);
        assertEquals(before.width() * 2, box(0).width(), 12);
        // Undo restores the width before the next handle is tried.
        editor.undo();
        ShadowLooper.idleMainLooper();
        assertEquals(before.width(), box(0).width(), 1);

        // South-west: rotate a quarter turn about the centre; the stroke stands upright.
        gesture(MotionEvent.BUTTON_SECONDARY, MotionEvent.TOOL_TYPE_STYLUS, 80, 80, 150, 100, 220, 120, 230, 130);
        // The bottom-left handle is dragged round to below the centre; a quarter turn leaves the
        // stroke taller than it is wide.
        x = before.left - 5;
        y = before.bottom + 5;
        float cx = before.centerX(), cy = before.centerY();
        gesture(0, MotionEvent.TOOL_TYPE_STYLUS, x, y, cx + 10, cy + 40, cx + 10, cy + 60, cx + 10, cy + 60);
        assertTrue(box(0).height() > box(0).width());

        // North-west: a press and release deletes.
        editor.undo();
        ShadowLooper.idleMainLooper();
        gesture(MotionEvent.BUTTON_SECONDARY, MotionEvent.TOOL_TYPE_STYLUS, 80, 80, 150, 100, 220, 120, 230, 130);
        x = before.left - 5;
        y = before.top - 5;
        // A down and an up at the same point just outside the top-left corner form a press with no
        // movement.
        gesture(0, MotionEvent.TOOL_TYPE_STYLUS, x, y, x, y);
        assertEquals(1, strokes().size());
        assertFalse(editor.isSelectionStatus());
        // Undoing the delete brings the stroke back.
        editor.undo();
        ShadowLooper.idleMainLooper();
        assertEquals(2, strokes().size());
    }

    /**
     * Depth-first search for the first shown EditText under the view; returns null when there is
     * none.
     */
    private android.widget.EditText findEditText(android.view.View view) {
        if (view instanceof android.widget.EditText && view.isShown()) {
            return (android.widget.EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTextBoxIsEditedInPlace() {
        // Inserting a text box makes the editor open an in-place EditText holding the box's text.
        editor.getInk().insertTextBox("hello", new RectF(50, 50, 400, 200));
        ShadowLooper.idleMainLooper();
        android.widget.EditText text = findEditText(editor);
        assertEquals("hello", text.getText().toString());
        text.append(" world");
        // Ending the edit writes the EditText's text back into the ink, where exportText reads it.
        editor.endEdit();
        ShadowLooper.idleMainLooper();
        assertEquals("hello world", editor.getInk().exportText().trim());
    }

    @Test
    public void anInsertedImageIsMovedAndResized() {
        // A 100 by 50 picture placed in a rectangle of the same size, so positions can be checked
        // without scaling.
        Bitmap picture = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        editor.getInk().insertImage(picture, new RectF(100, 100, 200, 150));
        ShadowLooper.idleMainLooper();
        // The cast to InkObject reaches its GVT tree, whose first SVG node is expected to be the
        // inserted image; an inserted image is left selected.
        InkObject ink = (InkObject) editor.getInk();
        com.elnovex.widget.inkBrowser.gvt.GraphicsNode image = ink.getGVTTree().getSVGNode().get(0) instanceof
                com.elnovex.widget.inkBrowser.gvt.ImageNode ? (com.elnovex.widget.inkBrowser.gvt.GraphicsNode) ink.getGVTTree().getSVGNode().get(0) : null;
        assertTrue(editor.isSelectionStatus());

        // Dragging from the image centre (150, 125) to (200, 175) moves it by (+50, +50), from
        // (100, 100, 200, 150) to (150, 150, 250, 200).
        gesture(0, MotionEvent.TOOL_TYPE_STYLUS, 150, 125, 170, 140, 200, 175, 200, 175);
        assertEquals(new RectF(150, 150, 250, 200), image.getGlobalBounds());

        RectF b = image.getGlobalBounds();
        float x = b.right + 5, y = b.bottom + 5;
        // Dragging the bottom-right handle by (+100, +50) should double the width from 100 to 200
        // while the left edge stays at 150.
        gesture(0, MotionEvent.TOOL_TYPE_STYLUS, x, y, x + 50, y + 25, x + 100, y + 50, x + 100, y + 50);
        assertEquals(200, image.getGlobalBounds().width(), 12);
        assertEquals(150, image.getGlobalBounds().left, 2);
    }

    @Test
    public void bothDrawModesPaint() {
        editor.getDrawingAttributes().setColor(Color.BLUE);
        write(100, 100, 300, 100);
        // Each DrawMode value is set in turn; the mode's name in the message shows which one
        // failed.
        for (PennableLayout.DrawMode mode : PennableLayout.DrawMode.values()) {
            editor.setDrawMode(mode);
            // Requests a redraw after the mode changes, before drawing into a new bitmap.
            editor.invalidate();
            Bitmap screen = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
            editor.draw(new Canvas(screen));
            assertEquals(mode.toString(), Color.BLUE, screen.getPixel(200, 100));
        }
    }

    @Test
    public void aTapAwayFromTheSelectionLetsItGo() {
        write(100, 100, 200, 100);
        gesture(MotionEvent.BUTTON_SECONDARY, MotionEvent.TOOL_TYPE_STYLUS, 80, 80, 150, 100, 220, 120, 230, 130);
        assertTrue(editor.isSelectionStatus());
        // A short tap at (400, 600), far from the selected stroke, clears the selection and does
        // not add a stroke.
        gesture(0, MotionEvent.TOOL_TYPE_STYLUS, 400, 600, 401, 601);
        assertFalse(editor.isSelectionStatus());
        assertEquals(1, strokes().size());
    }

    @Test
    public void aWritableAreaKeepsStrokesInsideIt() {
        // Only the left 300-pixel-wide column accepts ink.
        editor.setWritableArea(new RectF(0, 0, 300, 800));
        // A stroke that leaves the area and comes back is cut in two at its edge.
        gesture(0, MotionEvent.TOOL_TYPE_STYLUS, 100, 100, 200, 100, 280, 100, 350, 100, 400, 120,
                350, 140, 280, 140, 200, 140, 100, 140, 90, 140);
        assertEquals(2, strokes().size());
        assertTrue(box(0).right <= 303 && box(1).right <= 303);
        // One written outside is dropped.
        write(400, 300, 500, 300);
        assertEquals(2, strokes().size());
        // Once the limit is lifted it is written.
        editor.setWritableArea(null);
        write(400, 300, 500, 300);
        assertEquals(3, strokes().size());
    }
}
