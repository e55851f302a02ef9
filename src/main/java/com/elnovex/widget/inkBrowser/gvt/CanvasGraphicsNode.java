package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.elnovex.util.HaltingThread;

/**
 * Root canvas of a document: paints its children in three passes so overlay nodes always end up on
 * top.
 */
public class CanvasGraphicsNode extends CompositeGraphicsNode {
    private RectF documentRect;
    private RectF canvasRect = new RectF();

    public CanvasGraphicsNode() {
        this(0, 0);
    }

    /**
     * The canvas rect starts as a copy of the document rect, not as a shared object.
     */
    public CanvasGraphicsNode(float documentWidth, float documentHeight) {
        documentRect = new RectF(0, 0, documentWidth, documentHeight);
        canvasRect.set(documentRect);
    }

    private boolean isOverlayNode(GraphicsNode node) {
        // Children whose node type is 6 are painted last, above everything else.
        return node.getNodeType() == 6;
    }

    private boolean isBackgroundNode(GraphicsNode node) {
        return false;
    }

    /**
     * Paint the children of this node on the given canvas, background first,
     * then content, then overlay nodes.
     * 
     * @param canvas the canvas to paint on
     */
    @Override
    public void primitivePaint(Canvas canvas) {
        if (count == 0)
            return;

        // paint background nodes
        for (int i = 0; i < count; i++) {
            // Each pass checks for a halt, so a stopped paint may leave later children and passes
            // undrawn.
            if (HaltingThread.hasBeenHalted())
                return;

            GraphicsNode child = children[i];
            if (child != null && isBackgroundNode(child))
                child.paint(canvas);
        }

        // paint content nodes
        for (int i = 0; i < count; i++) {
            if (HaltingThread.hasBeenHalted())
                return;

            GraphicsNode child = children[i];
            // Null slots within count are skipped.
            if (child != null && !isOverlayNode(child)
                    && !isBackgroundNode(child))
                child.paint(canvas);
        }

        // paint overlay nodes
        for (int i = 0; i < count; i++) {
            if (HaltingThread.hasBeenHalted())
                return;

            GraphicsNode child = children[i];
            if (child != null && isOverlayNode(child))
                child.paint(canvas);
        }
    }

    public RectF getCanvasRect() {
        return canvasRect;
    }

    public void setCanvasRect(RectF canvasRect) {
        setCanvasRect(canvasRect.left, canvasRect.top, canvasRect.right, canvasRect.bottom);
    }

    /**
     * Set canvas rect. Also sets the document rect if it is missing or
     * smaller than one unit in either dimension.
     */
    public void setCanvasRect(float left, float top, float right, float bottom) {
        canvasRect.set(left, top, right, bottom);
        // A document rect under one unit on either side counts as unset and takes the canvas rect;
        // the no-argument constructor's 0 x 0 document hits this.
        if (documentRect == null || documentRect.width() < 1 || documentRect.height() < 1)
            setDocumentRect(new RectF(left, top, right, bottom));
    }

    @Override
    public int getNodeType() {
        return 4;
    }

    /**
     * Get the document rect.
     */
    public RectF getDocumentRect() {
        return documentRect;
    }

    /**
     * Set specified rect to document rect.
     */
    public void setDocumentRect(RectF rect) {
        // Null clears the document rect and leaves the canvas rect unchanged; otherwise both take
        // the new rect.
        if (rect == null)
            documentRect = null;
        else {
            if (documentRect == null)
                documentRect = new RectF(rect);
            else
                documentRect.set(rect);

            canvasRect.set(rect);
        }

        // Fired on every call, null included.
        fireAttrChangedEvent(112);
    }
}
