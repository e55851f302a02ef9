/*
 * Turns drags on a multi-node selection into calls on a MultipleShape built from the ink context.
 * That object supplies the handles for each level and shows each move live. On release, it returns
 * the undo action, if any, which is wrapped in a one-entry list and added to the canvas's undo
 * history. Levels cycle through the count that MultipleShape reports.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.PointF;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.shapes.MultipleShape;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.HashSet;

/**
 * Selection manager for several selected nodes, whose items and moves are resolved per level
 * through MultipleShape. Each finished move is recorded as one undo entry.
 */
public class MultiSelectionManager extends SelectionManager {
    private MultipleShape levelManager;

    public MultiSelectionManager(Selection sel) {
        super(sel);
        levelManager = new MultipleShape(mInkContext);
    }

    @Override
    public int getNextSelectionLevel(HashSet<GraphicsNode> items) {
        // The modulo wraps the level: with 3 levels, level 2 goes to 0; with 0 or 1 level it
        // always stays at 0.
        int currentLevel = this.selection.level;
        int maxLevel = this.levelManager.getLevelCount();
        if (maxLevel > 1) {
            return (currentLevel + 1) % maxLevel;
        } else {
            return 0;
        }
    }

    @Override
    public HashSet<SelectionItem> getSelectionItems(InkCanvas canvas, HashSet<GraphicsNode> nodes,
                                            int level) {
        // The level here is the one Selection.refreshSelection passes in.
        return this.levelManager.getSelectionItems(nodes, level);
    }

    @Override
    public void doTranslateAction(HashSet<GraphicsNode> nodes,
                                PointF p0, PointF p1) {
        // This only previews the move while dragging; nothing is recorded until
        // validateTranslateAction runs on release.
        levelManager.showTranslateAction(this.selection.svgCanvas, nodes, p0, p1);
    }

    @Override
    public boolean validateTranslateAction(HashSet<GraphicsNode> nodes,
                                    PointF p0, PointF p1) {
        // The returned flag tells Selection.validateAction whether the gesture counts as a move or
        // as a tap.
        return record(levelManager.validateTranslateAction(this.selection.svgCanvas, nodes, p0, p1));
    }

    @Override
    public void doAction(HashSet<GraphicsNode> nodes,
                            PointF p0, PointF p1, SelectionItem action) {
        levelManager.showAction(this.selection.level, nodes, action, p0, p1);
    }

    @Override
    public boolean validateAction(HashSet<GraphicsNode> items,
                                    PointF p0, PointF p1, SelectionItem action) {
        // Uses the selection's current level, the same level doAction used while dragging.
        return record(levelManager.validateAction(this.selection.level, items, action, p0, p1));
    }

    private boolean record(UndoRedoAction undoRedoAction) {
        // A null action means nothing was recorded, so Selection.validateAction treats the gesture
        // as a tap and cycles the level.
        if (undoRedoAction == null) {
            return false;
        }
        // The list runs off the UI thread, and the selection is not refreshed here.
        UndoRedoActionList actionList = new UndoRedoActionList(undoRedoAction.getName(), false);
        actionList.add(undoRedoAction);
        this.selection.svgCanvas.getUndoRedo().addActionList(actionList, false);
        return true;
    }
}
