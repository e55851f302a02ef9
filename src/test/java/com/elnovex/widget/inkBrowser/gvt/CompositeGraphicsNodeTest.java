/*
 * Builds a root, a canvas, a group and two overlapping squares, then checks parenting, bounds, hit
 * order, re-parenting and removal. A listener on the canvas records each mutation event as its
 * type and the related node's index in the target. The expected list therefore pins both what
 * changed and where.
 */
package com.elnovex.widget.inkBrowser.gvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompositeGraphicsNodeTest {

    /**
     * A 10 by 10 square path with its corner at (left, top); the squares used here overlap from 5
     * to 10 on both axes.
     */
    private static StrokeNode square(float left, float top) {
        Path path = new Path();
        path.addRect(left, top, left + 10, top + 10, Path.Direction.CW);
        StrokeNode node = new StrokeNode();
        node.setShape(path);
        return node;
    }

    @Test
    public void childrenMoveBetweenGroupsAndTheTopOneIsHitFirst() {
        RootGraphicsNode root = new RootGraphicsNode();
        CanvasGraphicsNode canvas = new CanvasGraphicsNode(100, 100);
        root.add(canvas);
        final List<String> heard = new ArrayList<String>();
        canvas.setMutationEventListener(new MutationEventListener() {
            public boolean onMutation(MutationEvent e) {
                // The index is read from the target at the moment the listener runs, after the
                // change has been applied.
                heard.add(e.getEventType() + ":" + ((CompositeGraphicsNode) e.getTargetNode()).indexOf(e.getRelatedNode()));
                return true;
            }
        });
        CompositeGraphicsNode group = new CompositeGraphicsNode();
        StrokeNode under = square(0, 0);
        StrokeNode over = square(5, 5);
        group.add(under);
        canvas.add(group);
        canvas.add(over);
        // The root is found up two levels of parents: from under through group and canvas.
        assertSame(root, under.getRoot());
        // The group's bounds take in both squares (and their strokes' width).
        RectF bounds = canvas.getPrimitiveBounds();
        assertTrue(bounds.contains(new RectF(0, 0, 15, 15)) && bounds.width() < 20);
        // Two leaves: the group counts only through the square inside it.
        assertEquals(2, canvas.countLeafNodes());

        // Where both overlap, the node painted last is hit.
        assertSame(over, root.getNode(new PointF(7, 7)));
        // After moveToBack on the group, the square inside it is expected to be the one hit at the
        // overlap.
        canvas.moveToBack(group);
        assertSame(under, root.getNode(new PointF(7, 7)));

        // Adding a node to another group takes it from its old one.
        canvas.add(under);
        assertEquals(0, group.size());
        assertSame(canvas, under.getParent());
        // The exact list fixes the order of the events from the two adds, the moveToBack and the
        // re-parenting, and the index seen at each.
        assertEquals("[0:0, 0:1, 2:1, 0:2]", heard.toString());

        canvas.remove(over);
        assertNull(over.getParent());
        // (14, 14) lies only in over's square, so after the removal nothing is hit there.
        assertNull(root.getNode(new PointF(14, 14)));
    }
}
