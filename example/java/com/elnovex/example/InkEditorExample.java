/*
 * Builds an Activity whose only content is an InkEditor on a 480 by 320 dp mdpi screen, so 480 by
 * 320 pixels. It sets the editor's pen to blue at width 5 and replays five strokes as synthetic
 * stylus MotionEvents sent straight to the editor. It then draws the decor view onto a white
 * bitmap and saves it as a PNG.
 */
package com.elnovex.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.pennable.widget.InkEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Example: an Activity holding an InkEditor. Run under Robolectric with
 * {@code mvn -B test -Dtest=InkEditorExample}: it writes a few strokes with the pen and saves the
 * screen to target/example.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-mdpi")
public class InkEditorExample {

    /** The example Activity: an InkEditor filling the screen. */
    public static class EditorActivity extends Activity {
        InkEditor editor;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            editor = new InkEditor(this);
            setContentView(editor);
        }

        /** Writes a stroke with the pen through the points (x, y pairs). */
        void write(float... xy) {
            // Every event of one stroke shares this down time; the event time is down + i * 8 and
            // i steps by 2, so points are 16 ms apart, e.g. the third point (i = 4) is at down +
            // 32.
            long down = SystemClock.uptimeMillis();
            for (int i = 0; i < xy.length; i += 2) {
                // The first pair is ACTION_DOWN, the last ACTION_UP, the rest ACTION_MOVE; a
                // single pair sends only ACTION_DOWN.
                int action = i == 0 ? MotionEvent.ACTION_DOWN
                        : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
                // Reports the pointer as a stylus rather than a finger.
                props[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
                MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
                coords[0].x = xy[i];
                coords[0].y = xy[i + 1];
                // Pressure climbs with the index: with ten values, i = 0 gives 0.3 and i = 8 gives
                // 0.3 + 0.7 * 8 / 10 = 0.86, so it stays below 1.
                coords[0].pressure = 0.3f + 0.7f * i / xy.length;
                // One pointer, no meta or button state, x and y precision 1, and zero device id,
                // edge flags, source and flags.
                MotionEvent event = MotionEvent.obtain(down, down + i * 8, action, 1, props, coords,
                        0, 0, 1, 1, 0, 0, 0, 0);
                editor.dispatchTouchEvent(event);
                event.recycle();
            }
            // Runs work the events posted before the next stroke starts.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void run() throws Exception {
        // setup() takes the Activity through create, start and resume and makes it visible, so the
        // editor is attached and laid out.
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        ShadowLooper.idleMainLooper();
        // The pen's attributes are the editor's once it is on the screen.
        activity.editor.getDrawingAttributes().setColor(Color.BLUE);
        activity.editor.getDrawingAttributes().setWidth(5);

        activity.write(60, 200, 90, 120, 120, 80, 150, 120, 180, 200);
        activity.write(85, 150, 160, 150, 161, 150);
        activity.write(240, 80, 240, 200, 241, 200);
        activity.write(240, 80, 320, 80, 330, 110, 320, 140, 240, 140, 241, 140);
        activity.write(380, 80, 380, 200, 440, 200, 441, 200);

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap is transparent, so it is filled white first.
        picture.eraseColor(Color.WHITE);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        FileOutputStream out = new FileOutputStream("target/example.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
