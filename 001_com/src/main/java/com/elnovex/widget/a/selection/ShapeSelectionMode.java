package com.elnovex.widget.a.selection;

import android.graphics.PointF;

import com.elnovex.widget.a.shape.ElementTool;
import com.elnovex.widget.a.shape.InkActionUtils;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.a.undo.ActionList;
import com.elnovex.widget.a.undo.UndoableAction;
import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.HashSet;

public class ShapeSelectionMode extends SelectionMode {

    /**
     * Creates a new instance.
     * 
     * @param controller
     *            the controller
     */
    public ShapeSelectionMode(SelectionController controller) {
        super(controller);
    }

    @Override
    public int cycleLevel(HashSet<SceneNode> elements) {
        // Only the first element picks the tool, and HashSet order is unspecified, so a mixed
        // selection may use any member's tool; an empty set throws NoSuchElementException.
        SceneNode element = elements.iterator().next();
        int curLevel = controller.level;
        ElementTool module = InkActionUtils.findShapeModule(shapeRegistry,
                element);
        if (module == null) {
            return 0;
        }
        int maxLevel = ((ElementTool) module).getMaxLevel();
        // A tool with one level or none, or no tool at all, keeps the selection at level 0.
        if (maxLevel <= 1) {
            return 0;
        }
        // Levels wrap around: with maxLevel 3 and current level 2, the next level is (2 + 1) % 3 =
        // 0.
        return (curLevel + 1) % maxLevel;
    }

    @Override
    public HashSet<ActionItem> createItems(OverlayCanvas canvas,
            HashSet<SceneNode> elements, int level) {

        SceneNode element = elements.iterator().next();
        ElementTool module = InkActionUtils.findShapeModule(shapeRegistry,
                element);
        if (module != null) {
            return module.collectItems(elements, level);
        }
        // Callers must accept null when no tool matches the element.
        return null;
    }

    @Override
    public void drag(HashSet<SceneNode> elements, PointF start, PointF cur) {
        SceneNode element = elements.iterator().next();
        ElementTool module = InkActionUtils.findShapeModule(shapeRegistry,
                element);
        if (module != null) {
            module.drag(elements, start, cur);
        }

    }

    @Override
    public boolean commitDrag(HashSet<SceneNode> elements, PointF start,
            PointF cur) {
        SceneNode element = elements.iterator().next();
        ElementTool module = InkActionUtils.findShapeModule(shapeRegistry,
                element);
        if (module != null) {
            UndoableAction action = module.endDrag(elements, start, cur);
            if (action != null) {
                // The drag result is wrapped in a one-item list so it is recorded as a single
                // undoable step under the action's name.
                ActionList actions = new ActionList(action.getName(), false);
                actions.add(action);
                controller.canvas.getUpdateTracker().record(actions, false);
                // True tells the controller an action was recorded, so it does not cycle the
                // level.
                return true;
            }
        }
        return false;
    }

    @Override
    public void dragItem(HashSet<SceneNode> elements, PointF start, PointF cur,
            ActionItem item) {
        SceneNode element = elements.iterator().next();
        ElementTool module = InkActionUtils.findShapeModule(shapeRegistry,
                element);
        if (module != null) {
            module.transformItem(controller.level, elements, item, start, cur);
        }
    }

    @Override
    public boolean commitDragItem(HashSet<SceneNode> elements, PointF start,
            PointF cur, ActionItem item) {
        SceneNode element = elements.iterator().next();
        ElementTool module = InkActionUtils
                .findShapeModule(shapeRegistry, element);
        if (module != null) {
            // The controller's current level is passed so the tool changes the same item set it
            // built for that level.
            UndoableAction action = module.endItemTransform(controller.level,
                    elements, item, start, cur);
            if (action != null) {
                ActionList actions = new ActionList(action.getName(), false);
                actions.add(action);
                controller.canvas.getUpdateTracker().record(actions, false);
                return true;
            }
        }
        return false;
    }
}
