/*
 * Handles several nodes at once as one group. Selection handles are laid out around the union of
 * the nodes' geometry bounds, mapped into view coordinates. While dragging, one ShapeCanvasPainter
 * on canvas layer 2 draws the combined outline under a rotate, resize or move matrix. On release
 * the painter is removed, the same matrix is applied node by node through each node's own shape
 * module, and all resulting steps are wrapped into a single undo action. mInActionMovie guards
 * painter setup and teardown so each happens once per gesture.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.canvas.ShapeCanvasPainter;
import com.elnovex.widget.inkEditor.selection.SelectionItem;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;

import java.util.HashSet;

/**
 * <p>多选图形模型的抽象基类
 */
public abstract class MultiAbstractShape extends AbstractShape {

	public MultiAbstractShape(InkContext inkContext) {
		super(inkContext);
	}
	@Override
    public HashSet<SelectionItem> getSelectionItems(HashSet<GraphicsNode> nodes,
            int containFilterType) {

        // Bounds come back in document coordinates and are mapped through the view matrix; mapRect
        // yields the axis-aligned box of the mapped rectangle.
        RectF bounds = getBounds(nodes);
        InkCanvas inkCanvas = mInkCanvas;
        inkCanvas.mViewMatrix.mapRect(bounds);
        return inkCanvas.getSelection().getSelectionResource()
                .getSelectionItems(inkCanvas, nodes, bounds);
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
    /**
     * Unions each node's bounds and skips nodes without bounds. RectF.union replaces an empty
     * rectangle outright, so the initial (0,0,0,0) does not pull the result toward the origin:
     * (10,10,20,20) and (30,5,40,15) give (10,5,40,20). If no node has bounds, the result stays
     * (0,0,0,0).
     */
    public RectF getBounds(HashSet<GraphicsNode> nodes) {
        RectF bounds = new RectF();
        for (GraphicsNode node : nodes) {
            RectF nodeBounds = ShapeToolkit.getNodeGeometryBounds(node);
            if (nodeBounds != null) {
                bounds.union(nodeBounds);
            }
        }
        return bounds;
    }

    public Path getOutline(HashSet<GraphicsNode> nodes) {

        // The outline path is reused between calls; rewind clears it but keeps its storage, so the
        // returned Path is overwritten by the next call.
        if (null == mOutlinePath) {
            mOutlinePath = new Path();
        } else {
            mOutlinePath.rewind();
        }
        for (GraphicsNode node : nodes) {
            Path ePath = ShapeToolkit.getNodeOutline(node);
            mOutlinePath.addPath(ePath);
        }

        return mOutlinePath;
    }

    @Override
    public Path getOutline(GraphicsNode node) {
        return null;
    }
    
    protected void initActionsPainter(HashSet<GraphicsNode> nodes) {
        // The painter is created once, in blue, and then kept; its shape and position are
        // refreshed at the start of every gesture from the current nodes, and mOutlineBounds is
        // updated along the way.
        if (null == mActionsPainter) {
            mActionsPainter = new ShapeCanvasPainter();
            mActionsPainter.setColor(Color.BLUE);
        }
        Path outline = getOutline(nodes);
        mOutlineBounds.set(getBounds(nodes));
        // 初始化外形和位置
        mActionsPainter.setShape(outline, mOutlineBounds);
        mActionsPainter.setPosition(mOutlineBounds.left, mOutlineBounds.top);
    }
    
    @Override
    public void showAction(int transformType, HashSet<GraphicsNode> nodes,
            SelectionItem item, PointF startPoint, PointF endPoint) {

        if (!mInActionMovie) {
            initActionsPainter(nodes);
            mActionsPainter.setViewTransform(mInkCanvas.mViewMatrix);
            mInkCanvas.addLayerPaintListener(2, mActionsPainter);
            mInActionMovie = true;
        }
        // Bounds are recomputed from the still-unchanged nodes on each move, so every matrix maps
        // the gesture's start to the current pen point. Handle 6 rotates, 5 resizes and 4 moves by
        // the pen delta; other positions give a null matrix.
        RectF bounds = getBounds(nodes);
        Matrix transform = null;
        switch (item.mPosition) {
            case 6:
                transform = getRotationTransform(bounds, startPoint, endPoint);
                break;
            case 5:
                transform = getResizeTransform(bounds, item, startPoint, endPoint);
                break;
            case 4:
                transform = new Matrix();
                transform.setTranslate(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
                break;
        }

        mActionsPainter.setTransform(transform);
    }

    @Override
    public UndoRedoAction validateAction(int transformType, HashSet<GraphicsNode> nodes,
            SelectionItem item, PointF startPoint, PointF endPoint) {

        // 移除默认的画笔监听
        if (mInActionMovie) {
            mInActionMovie = false;
            mInkCanvas.removePaintListener(mActionsPainter);
            // Clearing the painter's shape after removing it drops the outline until the next
            // initActionsPainter call.
            mActionsPainter.setShape(null);
        }
        UndoRedoAction action = null;

        RectF bounds = getBounds(nodes);
        switch (item.mPosition) {
            case 5:
                Matrix rtransform = getResizeTransform(bounds, item, startPoint, endPoint);
                action = transform(nodes, rtransform, mResizeUndoRedoLabel);
                break;
            case 6:
                Matrix rotationTransform = getRotationTransform(bounds, startPoint, endPoint);
                action = transform(nodes, rotationTransform, mRotateUndoRedoLabel);
                break;
            case 4:
                Matrix translateTransform = new Matrix();
                // Example: start (10,10) with end (25,4) translates every node by (15,-6).
                translateTransform.setTranslate(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
                action = transform(nodes, translateTransform, mTranslateUndoRedoLabel);
                break;
        }
        return action;
    }

    @Override
    public UndoRedoAction transform(HashSet<GraphicsNode> nodes, Matrix matrix, String label) {
        HashSet<GraphicsNode> transformedNodes = null;
        UndoRedoAction nodesAction = null;
        HashSet<UndoRedoAction> actions = new HashSet<UndoRedoAction>();
        // The undo action gets its own copy of the node set, so later changes to the caller's set
        // do not affect it.
        transformedNodes = new HashSet<GraphicsNode>(nodes);
        for (GraphicsNode node : nodes) {

            AbstractShape shape = ShapeToolkit.getShapeModule(mInkContext, node);
            // 一些图形是不支持变换的,shape为空
            if(shape != null){
                // Each node is transformed by its own shape module; a node whose module returns no
                // action leaves no step in the group.
                UndoRedoAction nodeAction = shape.applyTransform(node, matrix, label);
                if (null != nodeAction) {
                    actions.add(nodeAction);
                }
            }
        }

        nodesAction = getUndoRedoAction(actions, transformedNodes, label);
        return nodesAction;
    }

    protected UndoRedoAction getUndoRedoAction(final HashSet<UndoRedoAction> actions,
            HashSet<GraphicsNode> nodes, String label) {
        // Execute and undo each run every collected action in HashSet order, so no order between
        // nodes is guaranteed; with an empty set both runnables do nothing.
        UndoRedoAction action = ShapeToolkit.getUndoRedoAction(label, new Runnable() {
            public void run() {
                for (UndoRedoAction action : actions) {
                    action.execute();
                }
            }
        }, new Runnable() {
            public void run() {
                for (UndoRedoAction action : actions) {
                    action.undo();
                }
            }
        }, nodes);

        return action;
    }
    
    /*
     * 在指定画布上显示平移预览
     * */
    public void showTranslateAction(InkCanvas inkCanvas, HashSet<GraphicsNode> nodes,
            PointF startPoint, PointF endPoint) {

        // Same preview as the move case of showAction, but on the given canvas, whose view matrix
        // is used for drawing.
        if (!mInActionMovie) {
            initActionsPainter(nodes);
            mActionsPainter.setViewTransform(inkCanvas.mViewMatrix);
            inkCanvas.addLayerPaintListener(2, mActionsPainter);
            mInActionMovie = true;
        }
        Matrix transform = new Matrix();
        transform.setTranslate(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
        mActionsPainter.setTransform(transform);
    }

    /*
     * 结束平移预览并生成平移的撤销动作
     * */
    public UndoRedoAction validateTranslateAction(InkCanvas inkCanvas,
            HashSet<GraphicsNode> nodes, PointF startPoint, PointF endPoint) {

        // 移除默认的画笔监听
        if (mInActionMovie) {
            mInActionMovie = false;
            // The painter is removed from the canvas passed here, and the commit uses the same
            // delta math as the move case of validateAction.
            inkCanvas.removePaintListener(mActionsPainter);
            mActionsPainter.setShape(null);
        }
        UndoRedoAction action = null;
        Matrix transform = new Matrix();
        transform.setTranslate(endPoint.x - startPoint.x, endPoint.y - startPoint.y);

        action = transform(nodes, transform, mTranslateUndoRedoLabel);

        return action;
    }
}
