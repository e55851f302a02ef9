/*
 * Feeds handwritten strokes to the recognizer that InkFactory creates and checks the text it
 * returns. The recognize helper wraps the strokes in a Strokes and starts recognizeSentence with a
 * Handler. It then sleeps and idles the main looper in turn until completed delivers text or five
 * seconds pass.
 */
package com.elnovex.pennable.content.ink.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.elnovex.epen.StrokesFactory;
import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.content.ink.Recognizer;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecognizerTest {

    /** A stroke through the points (x, y pairs). */
    static StrokeImpl stroke(float... xy) {
        StrokesFactory pen = new StrokesFactory();
        pen.setWidth(3);
        pen.moveTo(xy[0], xy[1], 1, 0);
        for (int i = 2; i < xy.length; i += 2) {
            // Each point gets pressure 1 and its array index as its time, so times rise along the
            // stroke.
            pen.lineTo(xy[i], xy[i + 1], 1, i);
        }
        StrokeImpl stroke = new StrokeImpl(pen.getOutline());
        stroke.setStrokeColor(Color.BLACK);
        stroke.setStrokeData(pen.getStrokes(new com.elnovex.epen.Strokes()));
        return stroke;
    }

    private static String[] recognize(Recognizer recognizer, StrokeImpl... strokes) throws Exception {
        ArrayList<Stroke> list = new ArrayList<Stroke>();
        for (StrokeImpl s : strokes) {
            list.add(s);
        }
        Strokes all = InkFactory.newStrokes(list);
        // Only the first slot is filled. It stays null if no result arrives within the wait, and
        // the caller then compares that null.
        final String[] result = new String[2];
        Recognizer.Callback callback = new Recognizer.AbstractCallback() {
            @Override
            public void completed(int serial, String text) {
                result[0] = text;
            }
        };
        recognizer.recognizeSentence(all, callback, new Recognizer.Handler());
        long end = System.currentTimeMillis() + 5000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Idling the main looper lets a completion posted to it run, and the sleep gives work
            // on other threads time to finish.
            ShadowLooper.idleMainLooper();
        }
        return result;
    }

    @Test
    public void differentStrokesGiveDifferentText() throws Exception {
        Recognizer recognizer = InkFactory.createRecognizer();
        try {
            // A flat line, an upright line, a cross, a ring.
            String[] text = recognize(recognizer,
                    stroke(0, 50, 40, 50, 80, 52),
                    stroke(150, 10, 151, 50, 152, 90),
                    stroke(250, 50, 330, 50), stroke(290, 10, 290, 90),
                    stroke(400, 50, 430, 20, 460, 50, 430, 80, 402, 52));
            // Five strokes give four characters, because the two crossing strokes are read
            // together as one plus sign.
            assertEquals("-1+o", text[0]);
            // The same recognizer takes a second request. stop is in finally so it runs even when
            // an assertion fails.
            assertEquals("1", recognize(recognizer, stroke(10, 0, 10, 60))[0]);
        } finally {
            recognizer.stop();
        }
    }
}
