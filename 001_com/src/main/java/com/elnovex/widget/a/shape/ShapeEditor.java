/*
 * Drives the preview and commit of gestures that transform a set of scene nodes by a matrix. In a
 * drag, the first transformItem or updateTranslate call builds a blue outline layer from all node
 * paths and adds it to the canvas; later calls only change that layer's matrix. The matching end
 * call removes the layer and clears the dragging flag. The commit rebuilds the same matrix from
 * the untransformed bounds, asks each node's own shape module for an undoable action, and folds
 * those into one labelled action.
 */
package com.elnovex.widget.a.shape;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.widget.editor.InkEditor;
import com.elnovex.widget.a.editor.DrawLayer;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.a.selection.ActionItem;
import com.elnovex.widget.editor.selection.ActionItemFactory;
import com.elnovex.widget.a.undo.UndoableAction;
import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.HashSet;

/*
 * Ink Shape Editor. 
 */
public abstract class ShapeEditor extends ElementTool {
    
    public ShapeEditor(InkEditor editor) {
        super(editor);
    }

    @Override
    public HashSet<ActionItem> collectItems(HashSet<SceneNode> elements,
            int toolMode) {
        // Bounds are gathered in node coordinates and mapped through the board matrix before the
        // factory builds the items from them.
        RectF bounds = getWholeBounds(elements);
        
        board.matrix.mapRect(bounds);
        
        return ActionItemFactory.createItems(board,elements,bounds);
    }
    

    public RectF getWholeBounds(HashSet<SceneNode> elements) {
        // Starts from an empty rect, and RectF.union replaces an empty rect with the first
        // non-empty one, so the result is not stretched to the origin; an empty set or only null
        // rects returns an empty rect.
        RectF bounds = new RectF();
        RectF r;
        for (SceneNode e : elements) {
            r = InkActionUtils.getNodeRect(e);
            if (r != null)
                bounds.union(r);              
        }
        return bounds;
    }
    
    
    public Path buildOutlinePath(HashSet<SceneNode> elements) {
        // The path field is reused across calls, and rewind clears it while keeping its storage,
        // so the next call overwrites the returned path.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }

        Path subPath;
        for (SceneNode node : elements) {
            subPath = InkActionUtils.getNodePath(node);
           
            path.addPath(subPath);
        }

        return path;
    }
    
    @Override
    public Path getElementPath(SceneNode node) {
        return null;
    }
    
    @Override
    protected void updatePreview(HashSet<SceneNode> elements) {
        // The preview layer is created once and kept for later drags.
        if (previewLayer == null) {
            previewLayer = new DrawLayer();
            previewLayer.setColor(Color.BLUE);
        }
        Path shape = buildOutlinePath(elements);
        
        // This bounds is the field, and the layer is offset to its top-left corner.
        bounds.set(getWholeBounds(elements));

        previewLayer.setShape(shape, bounds);
        previewLayer.setOffset(bounds.left, bounds.top);
    }    

    @Override
    public boolean handleTouch(MotionEvent e, int toolMode) {
        return false;
    }

    @Override
    protected boolean canHandle(ActionItem actionsItem) {
        return true;
    }

    @Override
    public void transformItem(int op, HashSet<SceneNode> elements, ActionItem item, PointF pos1, PointF pos2) {
        // Only the first call of a drag builds the preview and adds it on layer 2; dragging stays
        // true until endItemTransform.
        if (!dragging) {
            updatePreview(elements);
            previewLayer.setViewMatrix(board.matrix);
            board.addDrawable(2, previewLayer);
            dragging = true;               
        }
        
        // Bounds come from the nodes' current geometry, which the preview does not change, so
        // every call in one drag measures from the same box.
        RectF bounds = getWholeBounds(elements);
        Matrix matrix = null;
        switch (item.actionType) {
            case 4: {
                
                matrix = new Matrix();
                // Example: pos1 (10,10) and pos2 (40,25) give a translation of (30,15).
                matrix.setTranslate(pos2.x - pos1.x, pos2.y - pos1.y);  
                break;
            }
            case 5: {
                matrix = computeResizeMatrix(bounds, item, pos1, pos2);
                previewLayer.setTransform(matrix);
                return;
            }
            case 6: {
                matrix = computeRotateMatrix(bounds, pos1, pos2);
                break;
            }
        }
                        
        previewLayer.setTransform(matrix);
    }
   
    @Override
    public UndoableAction endItemTransform(int op, HashSet<SceneNode> elements, ActionItem item,
            PointF pos1, PointF pos2) {
        
        // Tears down the preview only if one was shown; the commit below runs either way.
        if (dragging) {
            dragging = false;
            board.removeDrawable(previewLayer);
            previewLayer.setPath((Path)null);
        }            

        UndoableAction action = null;
                
        RectF bounds = getWholeBounds(elements);
        
        // Each action type rebuilds the matrix the preview used from the final positions and
        // commits it under its own label; any other type returns null.
        switch (item.actionType) {
            case 4: {
                Matrix m = new Matrix();
                m.setTranslate(pos2.x - pos1.x, pos2.y - pos1.y);                                  
                
                action = applyTransform(elements,m, moveLabel);
                break;
            }
            case 5: {
                Matrix m = computeResizeMatrix(bounds, item, pos1, pos2);
                action = applyTransform(elements,m,resizeLabel);
                break;
            }
            case 6: {
                Matrix m = computeRotateMatrix(bounds, pos1, pos2);
                action = applyTransform(elements, m, rotateLabel);
                break;
            }
        }
        
        return action;
    }
 
    
    @Override
    public UndoableAction applyTransform(HashSet<SceneNode> elements, Matrix m, String actionUndoRedoLabel) {
        HashSet<UndoableAction> undoRedoActionSet = new HashSet<UndoableAction>();
        ElementTool shapeModule = null;
        UndoableAction undoRedoAction = null;
        for (SceneNode e : elements) {
            // Each element goes to its own shape module. Elements with no module, or whose module
            // returns no action, are left out of the combined action but stay in its node set.
            shapeModule = InkActionUtils.findShapeModule(editor, e);
            if (shapeModule != null) {
                undoRedoAction = shapeModule.applyElementTransform(e, m, actionUndoRedoLabel);
                if (undoRedoAction != null) {
                    undoRedoActionSet.add(undoRedoAction);
                }
            }
        }
        HashSet<SceneNode> nodes = new HashSet<SceneNode>(elements);
        return combineActions(undoRedoActionSet, nodes, actionUndoRedoLabel);
  
    }
    
    /**
     * 对该Element所有相关操作进行封装
     */
    protected UndoableAction combineActions(final HashSet<UndoableAction> undoRedoActionSet,final HashSet<SceneNode> elementsSet, final String label) {
  
        Runnable executeRunnable = new Runnable() {
            @Override
            public void run() {
                // Execute and undo walk the same set in the same iteration order, so undo does not
                // run the actions in reverse.
                for (UndoableAction theAction : undoRedoActionSet) {
                    theAction.execute();
                }
            }
        };
  
        Runnable undoRunnable = new Runnable() {
            @Override
            public void run() {
                for (UndoableAction theAction : undoRedoActionSet) {
                    theAction.undoAction();
                }
            }
        };
        return InkActionUtils.createUndoRedoAction(label, executeRunnable, undoRunnable, elementsSet);
    }
    
    /**
     * Same preview as the case-4 translation in transformItem, but on the given canvas instead of
     * board.
     */
    public void updateTranslate(OverlayCanvas canvas, HashSet<SceneNode> elements, PointF startPoint,PointF endPoint){
        if (!dragging) {
            updatePreview(elements);
            previewLayer.setViewMatrix(canvas.matrix);
            canvas.addDrawable(2, previewLayer);
            dragging = true;               
        }
        Matrix matrix = null;
        matrix = new Matrix();
        matrix.setTranslate(endPoint.x - startPoint.x, endPoint.y - startPoint.y);    
        previewLayer.setTransform(matrix);
    }
    
    public UndoableAction finishTranslate(OverlayCanvas canvas, HashSet<SceneNode> elements, PointF startPoint,PointF endPoint){
        // Shares the dragging flag and preview layer with transformItem, so a drag started in
        // either flow is torn down here.
        if (dragging) {
            dragging = false;
            canvas.removeDrawable(previewLayer);
            previewLayer.setPath((Path)null);
        }            

        UndoableAction action = null;
        Matrix m = new Matrix();
        m.setTranslate(endPoint.x - startPoint.x, endPoint.y - startPoint.y); 
        
        action = applyTransform(elements,m, moveLabel);
        return action;
    }
}
