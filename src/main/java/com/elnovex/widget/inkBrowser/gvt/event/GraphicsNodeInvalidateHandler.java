package com.elnovex.widget.inkBrowser.gvt.event;

import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

/**
 * Takes the areas of a tree that must be painted again, at the tree's root.
 */
public interface GraphicsNodeInvalidateHandler {
    /** The area, in the root's coordinates. */
    void invalidate(RectF rect);

    /**
     * Asks for a whole node to be painted again instead of a given area.
     */
    void invalidate(GraphicsNode node);
}
