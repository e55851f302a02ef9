/*
 * Previews and commits rotate, resize and move gestures on image nodes. During a gesture the show
 * methods hide the real node and draw it through a lazily created ImageCanvasPainter on canvas
 * layer 0. The validate methods remove that painter, show the node again and return an undo action
 * for the final transform. mInActionMovie marks an active preview, so setup and teardown each run
 * once per gesture, and the painter is dropped at the end so the next gesture builds a new one.
 * Each method takes its image node from the first element of the passed set.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.ImageNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.ImageCanvasPainter;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.selection.SelectionItem;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;

import java.util.HashSet;

public class ImageShape extends AbstractShape {

    /**
     * 图片图像 图层
     * */
    ImageCanvasPainter imagePainter = null;

    public ImageShape(InkContext context) {
        super(context);
        shapeModuleId = "ImageShape";
    }

    @Override
    public boolean isElementTypeSupported(GraphicsNode node) {
        if (null != node) {
            int type = node.getNodeType();
            // Only nodes whose type code is 3 are handled here.
            if (type == 3) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isOriginalShapeVisible(SelectionItem item) {
        return true;
    }

    @Override
    public boolean notifyDrawingAction(MotionEvent event, int drawingResult) {
        return false;
    }

    @Override
    public boolean notifyHoveringAction(MotionEvent event) {
        return false;
    }

    @Override
    public void dispose() {
    }

    @Override
    public HashSet<SelectionItem> getSelectionItems(HashSet<GraphicsNode> nodes,
            int containFilterType) {
        // nodes must be non-empty; an empty set makes next() throw NoSuchElementException.
        GraphicsNode node = nodes.iterator().next();
        RectF bounds = ShapeToolkit.getNodeGeometryBounds(mInkCanvas, node);
        return mInkCanvas.getSelection().getSelectionResource()
                .getSelectionItems(mInkCanvas, node, bounds);
    }

    @Override
    public void showAction(int transformType, HashSet<GraphicsNode> nodes, SelectionItem item,
            PointF startPoint, PointF endPoint) {
        // Handle position 4 goes to the move path, 6 to rotation and 5 to resize; any other
        // position leaves transform null, which is still passed to the painter.
        if (item.mPosition == 4) {
            showTranslateAction(nodes, startPoint, endPoint);
            return;
        }
        ImageNode node = (ImageNode) nodes.iterator().next();

        InkCanvas paintCanvas = mInkCanvas;
        if (!mInActionMovie) {
            mInActionMovie = true;
            createPainter(node);
            paintCanvas.addLayerPaintListener(0, imagePainter);
            paintCanvas.getSvgBrowser().showShapeNode(node, false);
            paintCanvas.invalidate(new RectF(node.getGlobalGeometryBounds()));
        }
        Matrix transform = null;
        boolean translate = false;
        switch (item.mPosition) {
            case 6:
                transform = getRotationTransform(node, startPoint, endPoint);
                break;
            case 5:
                transform = getResizeTransform(node, item, startPoint, endPoint);
                translate = true;
                break;
        }
        // 选中时，可以平移或变换大小，图像元素画的内容随着笔尖移动而改变
        imagePainter.setTransform(transform, translate);

        // Rotation also moves the rotate handle itself: the painter reports where the handle now
        // is, and the selection item is set to that point.
        if (item.mPosition == 6) {
            PointF rotatePoint = new PointF();
            imagePainter.getRotateItemPoint(rotatePoint);
            item.setPoint(rotatePoint.x, rotatePoint.y);
        }
    }

    @Override
    public UndoRedoAction validateAction(int transformType, HashSet<GraphicsNode> nodes,
            SelectionItem item, PointF startPoint, PointF endPoint) {
        if (item.mPosition == 4) {
            return validateTranslateAction(nodes, startPoint, endPoint);
        }
        ImageNode node = (ImageNode) nodes.iterator().next();
        InkCanvas paintCanvas = mInkCanvas;
        // Preview teardown runs before the commit is computed, and only if a show call started a
        // preview.
        if (mInActionMovie) {
            mInActionMovie = false;
            paintCanvas.removePaintListener(imagePainter);
            imagePainter = null;
            paintCanvas.getSvgBrowser().showShapeNode(node, true);
            paintCanvas.invalidate(new RectF(node.getGlobalGeometryBounds()));
        }
        UndoRedoAction action = null;
        switch (item.mPosition) {
            case 5:// 变换
                Matrix rtransform = getResizeTransform(node, item, startPoint, endPoint);
                // Resize uses the four-argument transform overload with true, and rotation the
                // three-argument one; positions other than 5 and 6 return null, so no undo step is
                // recorded.
                action = transform(nodes, rtransform, mResizeUndoRedoLabel, true);
                break;
            case 6:// 旋转
                Matrix rotationTransform = getRotationTransform(node, startPoint, endPoint);
                action = transform(nodes, rotationTransform, mRotateUndoRedoLabel);
                break;
        }
        return action;
    }

    @Override
    public void showTranslateAction(HashSet<GraphicsNode> nodes, PointF startPoint,
            PointF endPoint) {
        ImageNode node = (ImageNode) nodes.iterator().next();
        InkCanvas paintCanvas = mInkCanvas;
        if (!mInActionMovie) {
            mInActionMovie = true;
            createPainter(node);
            paintCanvas.addLayerPaintListener(0, imagePainter);
            paintCanvas.getSvgBrowser().showShapeNode(node, false);
            paintCanvas.invalidate(new RectF(node.getGlobalGeometryBounds()));
        }
        // This is a 5-unit dead zone: until a move starts, the painter stays still while both axis
        // deltas are under 5. From start (10,10), an end of (13,14) is ignored and (16,10) starts
        // the move; after that every delta is applied.
        if (!mInTransform && (Math.abs(endPoint.x - startPoint.x) < 5.0F)
                && (Math.abs(endPoint.y - startPoint.y) < 5.0F)) {
            return;
        }
        mInTransform = true;
        // The painter is placed at the top-left of mOutlineBounds, shifted by the pen delta.
        float x = mOutlineBounds.left + endPoint.x - startPoint.x;
        float y = mOutlineBounds.top + endPoint.y - startPoint.y;
        imagePainter.setPosition(x, y);

    }

    @Override
    public UndoRedoAction validateTranslateAction(HashSet<GraphicsNode> nodes, PointF startPoint,
            PointF endPoint) {
        ImageNode node = (ImageNode) nodes.iterator().next();

        InkCanvas paintCanvas = mInkCanvas;

        if (mInActionMovie) {
            mInActionMovie = false;
            paintCanvas.removePaintListener(imagePainter);
            imagePainter = null;
            paintCanvas.getSvgBrowser().showShapeNode(node, true);
            paintCanvas.invalidate(new RectF(node.getGlobalGeometryBounds()));
        }
        // A move that never left the dead zone commits nothing and returns null.
        if (!mInTransform) {
            return null;
        }
        mInTransform = false;
        // endPoint is turned into the delta in place, so the caller's point changes: start (10,10)
        // with end (40,25) leaves endPoint at (30,15).
        endPoint.offset(-startPoint.x, -startPoint.y);
        return translate(nodes, endPoint);
    }

    private void createPainter(ImageNode node) {
        // The painter is created only when none exists; the validate methods reset it to null, so
        // each gesture gets a new painter built from the node.
        if (imagePainter == null) {
            imagePainter = new ImageCanvasPainter(node, mInkCanvas);
        }
    }
}
