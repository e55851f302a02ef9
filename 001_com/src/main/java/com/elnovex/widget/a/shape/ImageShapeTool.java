/*
 * Moves, resizes and rotates one bitmap node through a temporary overlay layer. While a handle is
 * dragged, transformItem or drag lazily creates an ImageTransformLayer, adds it to the canvas,
 * hides the node and then feeds the layer the live matrix or offset. endItemTransform and endDrag
 * remove the layer, show the node again and commit one undoable action computed from the gesture's
 * start and last points. The dragging and moved flags carry state between these calls, so each
 * gesture must finish with its end method.
 */
package com.elnovex.widget.a.shape;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.widget.editor.ShapeEditor;
import com.elnovex.widget.editor.canvas.ImageTransformLayer;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.a.selection.ActionItem;
import com.elnovex.widget.a.selection.SelectionHandle;
import com.elnovex.widget.a.undo.UndoableAction;
import com.elnovex.widget.inkBrowser.element.BitmapNode;
import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.HashSet;

public class ImageShapeTool extends ElementTool {
    ImageTransformLayer editor2 = null;

    public ImageShapeTool(ShapeEditor editor) {
        super(editor);
        this.name = "ImageShape";
    }

    @Override
    public boolean canHandle(SceneNode node) {
        // Accepts only nodes whose type code is 3; null is rejected.
        if (node != null && node.getType() == 3) {
            return true;
        }
        return false;
    }

    @Override
    public boolean handleTouch(MotionEvent ev, int canvasNum) {
        return false;
    }

    @Override
    protected boolean hasItem(ActionItem actionsItem) {
        return true;
    }

    @Override
    public HashSet<ActionItem> collectItems(HashSet<SceneNode> nodes, int canvasNum) {
        // Only one node from the set is used; a HashSet gives no order, and an empty set makes
        // next() throw.
        SceneNode node = nodes.iterator().next();
        // 取得显示框位置
        RectF bounds = InkActionUtils.mapNodeBounds(board, node);
        return SelectionHandle.createAroundHandles(board, nodes, bounds);
    }

    @Override
    public void transformItem(int canvasNum, HashSet<SceneNode> nodes, ActionItem item, PointF start, PointF last) {
        // Handle kind 4 is treated as a plain move and goes to drag.
        if (item.kind == 4) {
            drag(nodes, start, last);
            return;
        }

        BitmapNode node = (BitmapNode) nodes.iterator().next();
        OverlayCanvas canvas = board;
        
        // Runs only on the first call of a gesture: the layer is drawn at index 0 while the node
        // is hidden, and the node's old area is repainted.
        if (!dragging) {
            // 开始编辑
            dragging = true;
            startEditing(node);
            // 设置位置
            canvas.addDrawable(0, editor2);
            // 隐藏本体
            canvas.getBrowser().setVisible(node, false);
            RectF rect = new RectF(node.getTightBounds());
            canvas.invalidateNow(rect);
        }

        Matrix matrix = null;
        boolean keepRatio = false;
        // Kind 5 resizes with the aspect ratio kept and kind 6 rotates; each call recomputes the
        // whole matrix from start to last, not an increment.
        switch (item.kind) {
            case 5:
                // 缩放
                matrix = computeElementResizeMatrix(node, item, start, last);
                keepRatio = true;
                break;
            case 6:
                // 旋转
                matrix = computeElementRotateMatrix(node, start, last);
                break;
        }

        editor2.applyTransform(matrix, keepRatio);
        // After a rotation the handle follows the layer's new position.
        if (item.kind == 6) {
            // Shape Node need to set new rotation.
            PointF lb = new PointF();
            editor2.getPosition(lb);
            item.setPosition(lb.x, lb.y);
        }
    }

    @Override
    public UndoableAction endItemTransform(int canvasNum, HashSet<SceneNode> nodes, ActionItem item, PointF start, PointF last) {
        if (item.kind == 4) {
            return endDrag(nodes, start, last);
        }

        BitmapNode node = (BitmapNode) nodes.iterator().next();
        Matrix matrix = null;
        OverlayCanvas canvas = board;
        // The overlay is dropped and set to null so the next gesture builds a new layer for its
        // node.
        if (dragging) {
            dragging = false;
            canvas.removeDrawable(editor2);
            editor2 = null;
            //遮罩层消失后显示
            canvas.getBrowser().setVisible(node, true);
        }

        UndoableAction action = null;
        switch (item.kind) {
            case 5:
                // 缩放
                matrix = computeElementResizeMatrix(node, item, start, last);
                // preConcat is switched on only around the resize commit and cleared right after,
                // so later transforms are unaffected.
                preConcat = true;
                action = applyTransform(nodes, matrix, resizeLabel);
                preConcat = false;
                break;
            case 6:
                // 旋转
                matrix = computeElementRotateMatrix(node, start, last);
                action = applyTransform(nodes, matrix, rotateLabel);
                break;
        }
        return action;
    }

    @Override
    public void drag(HashSet<SceneNode> nodes, PointF start, PointF last) {
        BitmapNode node = (BitmapNode) nodes.iterator().next();
        OverlayCanvas canvas = board;
        if (!dragging) {
            // 开始编辑
            dragging = true;
            startEditing(node);
            // 设置位置
            canvas.addDrawable(0, editor2);
            // 隐藏本体
            canvas.getBrowser().setVisible(node, false);
        }

        // Motion starts only after 5 units on either axis; once moved is set, later small offsets
        // still move the layer.
        if (moved || Math.abs(last.x - start.x) >= 5.0f
                || Math.abs(last.y - start.y) >= 5.0f) {
            moved = true;
            editor2.moveTo(bounds.left + last.x - start.x, bounds.top + last.y
                    - start.y);
        }
    }

    @Override
    public UndoableAction endDrag(HashSet<SceneNode> nodes, PointF start, PointF last) {
        BitmapNode node = (BitmapNode) nodes.iterator().next();
        OverlayCanvas canvas = board;
        UndoableAction action = null;
        if (dragging) {
            dragging = false;
            canvas.removeDrawable(editor2);
            editor2 = null;
            // 遮罩层消失后显示
            canvas.getBrowser().setVisible(node, true);
        }

        if (moved) {
            moved = false;
            // last is turned into the total offset in place, so the caller's point changes.
            last.offset(-start.x, -start.y);
            action = moveElements(nodes, last);
        }
        return action;
    }

    @Override
    public void reset() {
    }

    // 开始编辑
    private void startEditing(BitmapNode node) {
        // A layer left from an earlier call is reused; the end methods clear it.
        if (editor2 == null) {
            editor2 = new ImageTransformLayer(node, board);
        }
    }
}
