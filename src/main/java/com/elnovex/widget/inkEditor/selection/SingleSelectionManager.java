package com.elnovex.widget.inkEditor.selection;

import android.graphics.PointF;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.shapes.AbstractShape;
import com.elnovex.widget.inkEditor.shapes.ShapeToolkit;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.HashSet;

/**
 * Selection manager for a single selected node: the shape module that supports the node gives its
 * handles and carries out the drags.
 */
public class SingleSelectionManager extends SelectionManager {

    /**
     * Creates a new instance.
     * 
     * @param selection
     *            the selection
     */
    public SingleSelectionManager(Selection selection) {
        super(selection);
    }

    /**
     * Returns 0 when no shape module supports the first node, so the selection stays at level 0.
     */
    @Override
    public int getNextSelectionLevel(HashSet<GraphicsNode> nodes) {
        // Only the first node picks the module, and HashSet order is unspecified, so a mixed
        // selection may use any member's module; an empty set throws NoSuchElementException.
        GraphicsNode node = nodes.iterator().next();
        int curLevel = selection.level;
        AbstractShape module = ShapeToolkit.getShapeModule(mInkContext, node);
        if (module == null) {
            return 0;
        }
        int maxLevel = module.getLevelCount();
        // A module with one level or none keeps the selection at level 0.
        if (maxLevel <= 1) {
            return 0;
        }
        // Levels wrap around: with maxLevel 3 and current level 2, the next level is (2 + 1) % 3 =
        // 0.
        return (curLevel + 1) % maxLevel;
    }

    /**
     * As in every method here, only the first node picks the module, but the module receives the
     * whole set.
     */
    @Override
    public HashSet<SelectionItem> getSelectionItems(InkCanvas canvas,
            HashSet<GraphicsNode> nodes, int level) {
        GraphicsNode node = nodes.iterator().next();
        AbstractShape module = ShapeToolkit.getShapeModule(mInkContext, node);
        if (module != null) {
            return module.getSelectionItems(nodes, level);
        }
        // Callers must accept null when no module matches the node.
        return null;
    }

    /**
     * Preview only; no undo entry is made until validateTranslateAction.
     */
    @Override
    public void doTranslateAction(HashSet<GraphicsNode> nodes, PointF start, PointF cur) {
        GraphicsNode node = nodes.iterator().next();
        AbstractShape module = ShapeToolkit.getShapeModule(mInkContext, node);
        if (module != null) {
            module.showTranslateAction(nodes, start, cur);
        }
    }

    /**
     * False when no module matches or the module returns no action, for instance when the drag
     * stayed under the move threshold.
     */
    @Override
    public boolean validateTranslateAction(HashSet<GraphicsNode> nodes, PointF start,
            PointF cur) {
        GraphicsNode node = nodes.iterator().next();
        AbstractShape module = ShapeToolkit.getShapeModule(mInkContext, node);
        if (module != null) {
            return record(module.validateTranslateAction(nodes, start, cur));
        }
        return false;
    }

    /**
     * The selection's current level is passed, as in validateAction, so the preview and the
     * committed change use the same level.
     */
    @Override
    public void doAction(HashSet<GraphicsNode> nodes, PointF start, PointF cur,
            SelectionItem item) {
        GraphicsNode node = nodes.iterator().next();
        AbstractShape module = ShapeToolkit.getShapeModule(mInkContext, node);
        if (module != null) {
            module.showAction(selection.level, nodes, item, start, cur);
        }
    }

    @Override
    public boolean validateAction(HashSet<GraphicsNode> nodes, PointF start,
            PointF cur, SelectionItem item) {
        GraphicsNode node = nodes.iterator().next();
        AbstractShape module = ShapeToolkit.getShapeModule(mInkContext, node);
        if (module != null) {
            // The selection's current level is passed so the module changes the same item set it
            // built for that level.
            return record(module.validateAction(selection.level, nodes, item, start, cur));
        }
        return false;
    }

    /**
     * Records the action as a single undoable step under its name.
     *
     * @return true when there was an action, so the selection does not cycle the level
     */
    private boolean record(UndoRedoAction action) {
        if (action == null) {
            return false;
        }
        UndoRedoActionList actions = new UndoRedoActionList(action.getName(), false);
        actions.add(action);
        // Each validated drag gets its own list, so every drag is undone separately.
        selection.svgCanvas.getUndoRedo().addActionList(actions, false);
        return true;
    }
}
