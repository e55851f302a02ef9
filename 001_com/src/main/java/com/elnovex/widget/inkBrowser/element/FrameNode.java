/*
 * A group node that paints its children in array order and stops as soon as DrawState reports an
 * interruption. It keeps two rectangles, both starting as (0, 0, width, height). setBounds
 * rewrites both rectangles and sends attribute notification 3, while setRect changes only the
 * current one.
 */
package com.elnovex.widget.inkBrowser.element;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.elnovex.util.DrawState;

public class FrameNode extends GroupNode {
    
    /**
     * setBounds(null) can make this null, but rect is never null.
     */
    private RectF initialRect;
    private RectF rect = new RectF();
    
    public FrameNode() {
        this(0, 0);
    }
    
    public FrameNode(float width, float height) {
        initialRect = new RectF(0f, 0f, width, height);
        rect.set(initialRect);
    }

    @Override
    public void draw(Canvas canvas) {
        if (childCount == 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            // The check runs before each child, so a stopped redraw leaves the earlier children
            // drawn and skips the rest.
            if (DrawState.isInterrupted()) {
                return;
            }
            SceneNode node = children[i];
            if (node != null) {
                node.paint(canvas);
            }
        }
    }
    
    public RectF getRect() {
        return rect;
    }
    
    /**
     * r must not be null; its four values are copied into the existing rect rather than kept as a
     * reference.
     */
    public void setRect(RectF r) {
        setRect(r.left, r.top, r.right, r.bottom);
    }
    
    public void setRect(float left, float top, float right, float bottom) {
        rect.set(left, top, right, bottom);
    }
    
    @Override
    public int getNodeType() {
        return 4;
    }

    public RectF getInitialRect() {
        return initialRect;
    }

    /** Sets bounds (initial layout rect). */
    public void setBounds(RectF bounds) {
        // A null only clears initialRect; rect keeps its last value and notification 3 is still
        // sent.
        if (bounds == null) {
            initialRect = null;
        } else {
            if (initialRect == null) {
                initialRect = new RectF(bounds);
            } else {
                initialRect.set(bounds);
            }
            rect.set(bounds);
        }
        notifyAttributeChanged(3);
    }

}
