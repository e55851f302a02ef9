package com.elnovex.testing;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/**
 * Sends pen gestures to a view, as a stylus would.
 */
public final class Pen {

    private Pen() {
    }

    /** A stroke through the points (x, y pairs): down, moves, up. */
    public static void write(View target, float... xy) {
        gesture(target, 0, MotionEvent.TOOL_TYPE_STYLUS, xy);
    }

    /** A gesture with the buttons held and the tool given, through the points (x, y pairs). */
    public static void gesture(View target, int buttons, int tool, float... xy) {
        // Every event carries the same down time, so the view sees a single gesture.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is the down, the last pair the up, and the rest are moves. A single
            // pair makes only a down, with no up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
            props[0].toolType = tool;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
            coords[0].x = xy[i];
            coords[0].y = xy[i + 1];
            coords[0].pressure = 1f;
            // Event times step 8 ms per point, since i grows by 2.
            MotionEvent e = MotionEvent.obtain(down, down + i * 4, action, 1, props, coords, 0, buttons,
                    1f, 1f, 0, 0, 0, 0);
            target.dispatchTouchEvent(e);
            e.recycle();
        }
        // Runs work the view posted, so its reaction is complete on return.
        ShadowLooper.idleMainLooper();
    }
}
