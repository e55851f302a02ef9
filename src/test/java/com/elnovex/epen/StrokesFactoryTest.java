package com.elnovex.epen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrokesFactoryTest {

    /**
     * Region.setPath needs a clip. This clip, -100 to 400, encloses every outline used here; any
     * point outside it would read as uncovered.
     */
    private static boolean covers(Path outline, int x, int y) {
        Region region = new Region();
        region.setPath(outline, new Region(-100, -100, 400, 400));
        return region.contains(x, y);
    }

    @Test
    public void theOutlineFollowsPressureAndKeepsStrokesApart() {
        StrokesFactory pen = new StrokesFactory();
        pen.setWidth(20);
        // Here the third argument, pressure, is 0, which gives the thin start checked below.
        pen.moveTo(0, 0, 0, 0);
        pen.lineTo(100, 0, 1, 10);
        pen.moveTo(200, 0, 1, 20);
        pen.lineTo(300, 0, 1, 30);
        Strokes strokes = pen.getStrokes(new Strokes());
        // moveTo begins a new stroke, so the 4 points form two strokes of 2 points each.
        assertEquals(4, strokes.getPointCount());

        Path outline = pen.getOutline();
        RectF bounds = new RectF();
        outline.computeBounds(bounds, true);
        // Light pressure draws thin: 40% of the width at the first point, all of it at the last.
        assertEquals(-4, bounds.left, 0.5);
        assertEquals(-10, bounds.top, 0.5);
        assertTrue(covers(outline, 50, 0));
        // Two strokes are not joined.
        assertFalse(covers(outline, 150, 0));

        // Cut after the first point and merged back, the strokes keep their breaks.
        Strokes tail = strokes.subStrokes(1, 4);
        // subStrokes(0, 1) keeps only point 0. Merging it with points 1 to 3 adds a break between
        // them, so the segment from 0 to 100 is no longer drawn.
        Strokes joined = strokes.subStrokes(0, 1);
        joined.merge(tail);
        assertFalse(covers(pen.getOutline(joined), 150, 0));
        assertFalse(covers(pen.getOutline(joined), 50, 0));
        // offset moves every point by (dx, dy), so the 200 to 300 stroke now lies along y = 100.
        tail.offset(0, 100);
        assertTrue(covers(pen.getOutline(tail), 250, 100));
    }
}
