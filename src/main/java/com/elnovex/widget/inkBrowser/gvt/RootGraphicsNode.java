/*
 * Top of the node tree: it treats child 0 as the canvas node, paints only that child and reports
 * that child's global bounds as its own. Invalidation ends here by forwarding rectangles to the
 * registered GraphicsNodeInvalidateHandler. The tree-wide change listener list read by every
 * node's fireGraphicsNodeChangeEvent also lives here.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeChangeListener;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeInvalidateHandler;

import java.util.ArrayList;
import java.util.List;

public class RootGraphicsNode extends CompositeGraphicsNode {

    public static final String TAG = "GraphicsNode";

    public RootGraphicsNode() {
        super();
    }

    /**
     * Casts child 0, so the first child must be a CanvasGraphicsNode.
     */
    public CanvasGraphicsNode getSVGNode() {
        return (CanvasGraphicsNode) get(0);
    }

    @Override
    public RootGraphicsNode getRoot() {
        return this;
    }

    @Override
    public void invalidate(RectF rect) {
        // Without a handler, invalidation requests are dropped.
        if (invalidateHandler != null) {
            invalidateHandler.invalidate(rect);
        }
    }

    @Override
    public CompositeGraphicsNode invalidateChildInParent(RectF rect) {
        invalidate(rect);
        return null;
    }

    @Override
    public void paint(Canvas g) {
        getSVGNode().paint(g);
    }

    /**
     * The root has no parent, so its global transform is just its own, and excluding that leaves
     * null.
     */
    public Matrix getGlobalTransform(boolean excludeSelfTransform) {
        if (excludeSelfTransform) {
            return null;
        }

        return mTransform;
    }

    /**
     * Not cached: each call asks the canvas node for its global bounds.
     */
    @Override
    public RectF getBounds() {

        CanvasGraphicsNode svgNode = getSVGNode();

        if (svgNode == null) return null;

        return svgNode.getGlobalBounds();
    }

    public RectF getGlobalBounds() {
        return getBounds();
    }

    private List<GraphicsNodeChangeListener> treeGraphicsNodeChangeListeners = null;
    /**
     * Created on first use, so callers always get a non-null list.
     */
    public List<GraphicsNodeChangeListener> getTreeGraphicsNodeChangeListeners() {
        if (treeGraphicsNodeChangeListeners == null) {
            treeGraphicsNodeChangeListeners = new ArrayList<GraphicsNodeChangeListener>();
        }
        return treeGraphicsNodeChangeListeners;
    }

    public void addTreeGraphicsNodeChangeListener(GraphicsNodeChangeListener listener) {
        getTreeGraphicsNodeChangeListeners().add(listener);
    }

    public void removeTreeGraphicsNodeChangeListener(GraphicsNodeChangeListener listener) {
        getTreeGraphicsNodeChangeListeners().remove(listener);
    }
    
    private GraphicsNodeInvalidateHandler invalidateHandler;

    public void setInvalidateHandler(GraphicsNodeInvalidateHandler invalidateHandler) {
        this.invalidateHandler = invalidateHandler;
    }
}
