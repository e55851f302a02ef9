package com.elnovex.widget.a.selection;

import android.graphics.PointF;

import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.a.shape.ManyShapeTool;
import com.elnovex.widget.a.undo.ActionList;
import com.elnovex.widget.a.undo.UndoableAction;
import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.HashSet;

/**
 * Selection mode whose items and moves are resolved per level through ManyShapeTool. Each finished
 * move is recorded as one undo entry.
 */
public class LevelSelectionMode extends SelectionMode {

    private ManyShapeTool levelManager;

    public LevelSelectionMode(SelectionController sel) {
        super(sel);
        levelManager = new ManyShapeTool(sel.canvas.getRecognizer());
    }

    @Override
    public int getNextLevel(HashSet<SceneNode> items) {

        int currentLevel = this.selection.level;

        int maxLevel = this.levelManager.getLevelCount();

        // Cycles through the levels, e.g. 3 levels: 0 -> 1 -> 2 -> 0. With one level or none it
        // always returns 0.
        if (maxLevel > 1) {
            return (currentLevel + 1) % maxLevel;
        } else {
            return 0;
        }
    }

    @Override
    public HashSet<ActionItem> selectLevel(OverlayCanvas canvas, HashSet<SceneNode> elemSet,
                                            int level) {
        return this.levelManager.getItems(elemSet, level);
    }

    @Override
    public void moveSelection(HashSet<SceneNode> elemSet,
                                PointF p0, PointF p1) {

        ManyShapeTool llist = levelManager;
        llist.moveElements(this.selection.canvas, elemSet, p0, p1);
    }

    @Override
    public boolean finishSelection(HashSet<SceneNode> elemSet,
                                    PointF p0, PointF p1) {

        boolean changed = false;
        ManyShapeTool llist = levelManager;
        // A null result means nothing to record, and the method then returns false.
        UndoableAction undoRedoAction = llist.finishMoveElements(this.selection.canvas, elemSet, p0, p1);

        if (undoRedoAction != null) {

            // The list runs off the UI thread, and refreshSelection is false, so the selection
            // items are not refreshed here.
            ActionList actionList = new ActionList(undoRedoAction.getName(), false);
            actionList.add(undoRedoAction);

            this.selection.canvas.getUndoManager().addAction(actionList, false);
            changed = true;
        }

        return changed;
    }

    @Override
    public void moveItem(HashSet<SceneNode> elemSet,
                            PointF p0, PointF p1, ActionItem action) {

        ManyShapeTool llist = levelManager;
        llist.moveItem(this.selection.level, elemSet, action, p0, p1);
    }

    @Override
    public boolean finishItemMove(HashSet<SceneNode> items,
                                    PointF p0, PointF p1, ActionItem action) {

        boolean changed = false;
        ManyShapeTool llist = levelManager;
        // Uses the controller's current level, the same level moveItem used while dragging.
        UndoableAction undoRedoAction = llist.finishMoveItem(this.selection.level, items, action, p0, p1);

        if (undoRedoAction != null) {

            ActionList actionList = new ActionList(undoRedoAction.getName(), false);
            actionList.add(undoRedoAction);

            this.selection.canvas.getUndoManager().addAction(actionList, false);
            changed = true;
        }

        return changed;
    }
}
