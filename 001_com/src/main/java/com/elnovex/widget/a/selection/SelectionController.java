package com.elnovex.widget.a.selection;

import android.graphics.DashPathEffect;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.widget.a.shape.ElementTool;
import com.elnovex.widget.a.shape.InkActionUtils;
import com.elnovex.widget.a.editor.DrawLayer;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.a.undo.ActionList;
import com.elnovex.widget.a.undo.UndoableAction;
import com.elnovex.widget.editor.RectUtils;
import com.elnovex.widget.editor.ShapeEditor;
import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Keeps the selected elements and handles the gestures that select, move and
 * erase them.
 */
public class SelectionController {

    // Selection modes
    public static final int MODE_NONE = 0;

    public static final int MODE_SELECT = 1;

    public static final int MODE_MOVE_GROUP = 2;

    public static final int MODE_MOVE_ITEM = 3;

    // Selection levels
    public static final int MAX_LEVEL = 10;

    public static final int LEVEL_NONE = 0;

    public static final int LEVEL_ONE = 1;

    public static final int LEVEL_TWO = 2;

    public static final int LEVEL_THREE = 3;

    // Item handle type
    public static final int TYPE_NONE = 0;

    public static final int TYPE_ONE = 1;

    public static final int TYPE_TWO = 2;

    public static final DashPathEffect DASH_EFFECT = new DashPathEffect(
            new float[] { 5, 5 }, 0);

    private static final int BOX_SIZE = 10;

    public static final int ITEM_SIZE = BOX_SIZE;

    public static final Path BOX_PATH = new Path();

    static {
        // An open square of four separate strokes, scaled later by the layer to the rubber band
        // bounds.
        BOX_PATH.moveTo(0, 0);
        BOX_PATH.lineTo(BOX_SIZE, 0);

        BOX_PATH.moveTo(BOX_SIZE, 0);
        BOX_PATH.lineTo(BOX_SIZE, BOX_SIZE);

        BOX_PATH.moveTo(0, 0);
        BOX_PATH.lineTo(0, BOX_SIZE);

        BOX_PATH.moveTo(0, BOX_SIZE);
        BOX_PATH.lineTo(BOX_SIZE, BOX_SIZE);
    }

    /** Associated canvas */
    public OverlayCanvas canvas;

    // Current mode
    public int subMode = MODE_NONE;

    // Active selection level
    public int level = LEVEL_NONE;

    public SelectionTouchListener touchListener;

    /** Drawing shapes */
    private DrawingShapeHolder drawingShapes;

    /** Selection mode manager for a single selection */
    private SelectionMode normalMode;

    /** Selection mode manager for multiple selection */
    private SelectionMode multiMode;

    // Selected elements
    private HashSet<SceneNode> selectedElements = new HashSet<SceneNode>();

    // Special items
    private HashSet<ActionItem> items = new HashSet<ActionItem>();

    /** Selection mode manager for the active transformation */
    private SelectionMode activeMode;

    /** Layer showing the selection rectangle */
    private DrawLayer drawLayer;

    private HashSet<SelectionCallback> listeners = new HashSet<SelectionCallback>();

    private ItemOverlay overlay;

    // Ignore rest of gesture.
    private boolean ignoreGesture = false;

    /** Start point of selecting mode */
    private PointF downPoint = new PointF();

    /** Start point in document coordinates */
    private PointF downDocPoint = new PointF();

    /** Last point processed */
    private PointF lastPoint = new PointF();

    private PointF currentDocPoint = new PointF();

    /** Active item */
    private ActionItem activeItem;

    // Active item starting position

    private Point startPoint = new Point();

    /** Elements affected for group drag operation */
    private HashSet<SceneNode> multiElements = new HashSet<SceneNode>();

    // Dragging flag

    private boolean dragging = false;

    // Path of the current erase stroke

    private Path strokePath = new Path();

    private ShapeEditor shapeRegistry;

    private String actionName = "";

    static final float TOUCH_SLOP = 3f;

    // Element types skipped when picking
    private static final int[] EXCLUDED_TYPES_A = new int[] { 7, 0 };

    private static final int[] EXCLUDED_TYPES_B = new int[] { 7 };

    /**
     * Creates a new instance associated with the given canvas.
     */
    public SelectionController(OverlayCanvas canvas) {
        this.canvas = canvas;

        shapeRegistry = canvas.getRecognizer();
        drawingShapes = shapeRegistry.getEditorHelper();

        normalMode = new ShapeSelectionMode(this);

        // With no separate multi mode set, several selected elements are handled by the
        // single-element mode until setMode is called.
        multiMode = normalMode;
        overlay = new ItemOverlay();

        drawLayer = new DrawLayer();
        drawLayer.getPaint().setPathEffect(DASH_EFFECT);
        drawLayer.setPath(BOX_PATH, 0, 0, BOX_SIZE, BOX_SIZE);

        touchListener = new SelectionTouchListener(this);
        canvas.addView(touchListener);

    }

    public void setMode(SelectionMode mode) {
        this.multiMode = mode;
    }

    public void cancelAll() {

        HashSet<ElementTool> drawingModules = shapeRegistry.getShapes();

        for (ElementTool module : drawingModules) {
            if (module != null) {
                // Touch type 5 is sent with a null event; tools must accept a null event for it.
                module.handleTouch((MotionEvent) null, 5);
            }
        }
    }

    public void setSubMode(int mode) {
        int prevMode = subMode;
        subMode = mode;
        // Leaving select mode also drops the level so the next selection starts at level 0.
        if (prevMode == MODE_SELECT && mode == MODE_NONE) {
            level = LEVEL_NONE;
            refreshItems(true);
        } else if (mode == MODE_SELECT) {
            // we activated the tool, so show the selection and the handles.
            refreshItems(true);
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean dispatchEvent(MotionEvent event, int type) {
        final ElementTool drawingShape = drawingShapes.getCurrent();

        if (drawingShape != null) {
            return drawingShape.handleTouch(event, type);
        }
        return false;
    }

    private boolean addStrokePoint(float x, float y) {
        float deltaX = x - lastPoint.x;
        float deltaY = y - lastPoint.y;
        // Moves under 3 units on both axes are not added, so a stroke gains no point until the
        // finger leaves that box.
        if ((deltaX < TOUCH_SLOP && deltaX > -TOUCH_SLOP)
                && (deltaY < TOUCH_SLOP && deltaY > -TOUCH_SLOP)) {
            return false;
        }
        strokePath.lineTo(x, y);
        lastPoint.set(x, y);
        return true;
    }

    /**
     * Clear selection
     */
    public void clearSelection() {
        if (!selectedElements.isEmpty()) {
            ArrayList<SceneNode> deleteList = new ArrayList<SceneNode>();

            // The selection is copied before being cleared because removeElements keeps the list
            // for undo and redo.
            for (SceneNode child : selectedElements) {
                deleteList.add(child);
            }

            selectedElements.clear();

            removeElements(deleteList);
        }
        // Clearing selects nothing further, so a later touch goes back to the erase stroke.
        subMode = MODE_NONE;
    }

    public void handleTouch(MotionEvent event, int action) {
        if (subMode == MODE_NONE) {
            handleStroke(event, action);
        } else if (!selectedElements.isEmpty() && action == 1) {
            final float x = event.getX();
            final float y = event.getY();
            lastPoint.set(x, y);
            SceneNode node = canvas.getBrowser().pick(lastPoint);
            if (selectedElements.contains(node)) {
                clearSelection();
            }
        }
        // Every touch ends back in MODE_NONE, whichever branch ran.
        subMode = MODE_NONE;
    }

    private void handleStroke(MotionEvent event, int action) {
        Path p = strokePath;
        switch (action) {
        case 0:
            final float downX = event.getX();
            final float downY = event.getY();
            p.moveTo(downX, downY);
            lastPoint.set(downX, downY);
            break;

        case 1:
            p.rewind();
            break;

        case 2:
            final int historySize = event.getHistorySize();
            boolean modified = false;
            for (int i = 0; i < historySize; i++) {
                final float hX = event.getHistoricalX(i);
                final float hY = event.getHistoricalY(i);
                modified |= addStrokePoint(hX, hY);
            }
            final float x = event.getX();
            final float y = event.getY();
            modified |= addStrokePoint(x, y);
            if (modified) {
                ArrayList<SceneNode> nodes = canvas.getBrowser()
                        .collectAlongPath(p, 5);

                ArrayList<SceneNode> shapeList = new ArrayList<SceneNode>();
                for (SceneNode node : nodes) {
                    // Only type 0 nodes along the stroke are erased.
                    if ((node.getType() == 0)) {
                        shapeList.add(node);
                    }
                }

                removeElements(shapeList);

                // The path restarts at the last kept point, so each move only tests the newly
                // drawn segment.
                p.rewind();
                p.moveTo(lastPoint.x, lastPoint.y);
            }
            break;
        }
    }

    /**
     * Removes the elements and reports undo/redo.
     * 
     * @param nodes
     *            the elements to delete
     */
    public void removeElements(final ArrayList<SceneNode> nodes) {
        // Nothing is recorded for an empty list, so no empty undo step is created.
        if (nodes == null || nodes.size() == 0) {
            return;
        }
        Runnable executeRunnable = new Runnable() {

            public void run() {
                // Operation 3 is the execute step and operation 1 its undo, both applied to the
                // same list.
                canvas.getInk().applyOperation(nodes, 3);
            }

        };
        Runnable undoRunnable = new Runnable() {

            public void run() {
                canvas.getInk().applyOperation(nodes, 1);
            }

        };
        HashSet<SceneNode> elements = new HashSet<SceneNode>();
        elements.addAll(nodes);

        UndoableAction action = InkActionUtils.createUndoRedoAction(actionName,
                executeRunnable, undoRunnable, elements);
        ActionList actions = new ActionList(actionName, false);
        actions.add(action);
        // Unlike the drag commits, this record call passes true.
        canvas.getUpdateTracker().record(actions, true);

    }

    public void onSelectionEvent(float x, float y, int action,
            boolean isMultiSelectionEnabled) {
        final OverlayCanvas view = canvas;
        switch (action) {
        case 0:
            downPoint.set(x, y);
            dragging = false;
            break;

        case 1:
            if (dragging) {
                RectF rect = RectUtils.makeSortedRect(downPoint.x, downPoint.y,
                        x, y);
                selectInRect(rect, isMultiSelectionEnabled);
            } else {
                selectAt(x, y, isMultiSelectionEnabled);
            }
            // Cleanup
            if (dragging) {
                dragging = false;
                view.removeDrawable(drawLayer);
            }
            break;

        case 2:
            // A drag starts only after a 10-unit move on either axis; once started it stays a drag
            // until release.
            if (dragging
                    || (Math.abs(x - downPoint.x) >= 10 || Math.abs(y
                            - downPoint.y) >= 10)) {
                if (!dragging) {
                    // The rubber band layer is added once, on the first drag move, and removed on
                    // release.
                    view.addDrawable(1, drawLayer);
                    dragging = true;
                }
                RectF rect = RectUtils.makeSortedRect(downPoint.x, downPoint.y,
                        x, y);
                drawLayer.setBounds(rect);
            }
            break;
        }
    }

    public void reset() {
        selectedElements.clear();
        setSubMode(MODE_NONE);
        ignoreGesture = false;
    }

    // Update the active item set given element changes
    public void refreshItems(boolean updatePort) {
        // Clear out everything
        overlay.hideItems();
        items.clear();

        // drop elements in lifecycle state 4
        for (SceneNode node : new HashSet<SceneNode>(selectedElements)) {
            if (node.lifecycleState == 4) {
                selectedElements.remove(node);
            }
        }

        // If elements remain, collect the items for the given level
        if (selectedElements.size() > 0) {
            HashSet<ActionItem> tmpItems;
            // The non-empty set makes selectionModeFor return a mode here, not null.
            tmpItems = selectionModeFor().createItems(canvas, selectedElements,
                    level);

            if (tmpItems != null) {
                items.addAll(tmpItems);
            }
        }
        overlay.showItems();

        if (updatePort) {
            notifyListeners();
        }
    }

    public void addListener(SelectionCallback listener) {
        if (this.listeners != null) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(SelectionCallback listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    protected void notifyListeners() {
        for (SelectionCallback listener : listeners) {
            listener.onElementsSelected(selectedElements);
        }
    }

    /**
     * Selects the enabled element at this point, or clears the selection if
     * there is none.
     * 
     * @param x
     *            the view x value
     * @param y
     *            the view y value
     * @param isMultiSelection
     *            whether multiple selection is required
     */
    public void selectAt(float x, float y, boolean isMultiSelection) {
        PointF tmpPoint = new PointF();
        tmpPoint.set(x, y);
        // Types 7 and 0 are never picked by a tap; disabled hits count as a miss and clear the
        // selection.
        SceneNode child = canvas.getBrowser().pickExcept(tmpPoint,
                EXCLUDED_TYPES_A);

        if (child != null && !child.isEnabled()) {
            child = null;
        }
        setSelection(child, isMultiSelection, false);
        ignoreGesture = false;

    }

    private boolean isSelectable(SceneNode node) {
        if (!node.isEnabled()) {
            return false;
        }
        int type = node.getType();
        for (int i = 0; i < EXCLUDED_TYPES_A.length; i++) {
            if (type == EXCLUDED_TYPES_A[i]) {
                return false;
            }
        }

        return true;
    }

    private boolean isRectSelectable(SceneNode node) {
        if (!node.isEnabled()) {
            return false;
        }
        int type = node.getType();
        for (int i = 0; i < EXCLUDED_TYPES_B.length; i++) {
            // A rectangle excludes only type 7, so type 0 nodes can be rectangle selected but not
            // tapped.
            if (type == EXCLUDED_TYPES_B[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sets the selection to be the specified item.
     * 
     * @param elem
     *            the new element, or null
     * @param multi
     *            whether multiple selection is required
     * @param keepSelectionLevel
     *            whether the selection level is left unchanged
     */
    public void setSelection(SceneNode elem, boolean multi,
            boolean keepSelectionLevel) {
        if (elem == null) {
            // clearing the selection...
            selectedElements.clear();
        } else if (multi) {
            // ignore selection level and just (un/)select this one element.
            if (selectedElements.contains(elem)) {
                selectedElements.remove(elem);
            } else {
                selectedElements.add(elem);
            }
        } else {
            // if we already selected this element, cycle its level (if
            // possible).
            if (selectedElements.contains(elem)) {
                // Tapping an already selected element cycles its level instead of reselecting it.
                SelectionMode selManager = selectionModeFor();
                // unless the level is kept
                if (!keepSelectionLevel) {
                    level = selManager.cycleLevel(selectedElements);
                }
            } else {
                // make sure we are no longer multi-selecting...
                selectedElements.clear();
                selectedElements.add(elem);
                if (!keepSelectionLevel) {
                    // reset the level
                    level = LEVEL_NONE;
                }
            }
        }

        if (selectedElements.size() == 0) {
            setSubMode(MODE_NONE);
        } else {
            setSubMode(MODE_SELECT);
        }
    }

    /**
     * Sets the selection to be the specified items. This includes multiple
     * selection if requested. If the item list is empty, the selection will be
     * cleared.
     * 
     * @param selection
     *            the items composing the selection
     * @param multi
     *            whether multiple selection is required
     */
    public void setSelection(HashSet<SceneNode> selection, boolean multi,
            boolean selected) {
        if ((selection == null) || (selection.size() == 0)) {
            // no elements to select. clear out the current selection.
            selectedElements.clear();
        } else {
            SceneNode elem;
            if (!multi) {
                selectedElements.clear();
            }
            for (SceneNode item : selection) {
                elem = item;
                // Adding to a HashSet already ignores duplicates; the contains check changes
                // nothing.
                if (!multi || !selectedElements.contains(elem)) {
                    selectedElements.add(elem);
                }
            }
        }

        if (selectedElements.size() == 0) {
            setSubMode(MODE_NONE);
        } else {
            setSubMode(MODE_SELECT);
        }
    }

    /**
     * Selects the elements in the given canvas rectangle
     * 
     * @param rect
     *            the view rectangle
     * @param isMultiSelectionEnabled
     *            the flag for if it is multi selection
     */
    public void selectInRect(RectF rect, boolean isMultiSelectionEnabled) {

        // A rectangle selection always starts at level 0, and the level is then kept.
        level = 0;
        HashSet<SceneNode> children = new HashSet<SceneNode>();
        ArrayList<SceneNode> group = canvas.getBrowser().collectInRect(rect);

        for (SceneNode child : group) {
            if (isRectSelectable(child)) {
                children.add(child);
            }
        }

        setSelection(children, isMultiSelectionEnabled, true);
    }

    /**
     * Returns the active action item.
     * 
     * @return the active item, or <code>null</code> if no item is being
     *         dragged
     */
    public ActionItem getActiveItem() {
        return activeItem;
    }

    public void beginGesture(float x, float y) {
        if (ignoreGesture) {
            return;
        }

        // pick start event
        if (!dragging) {
            downPoint.set(x, y);

            // map the start point into document coordinates
            InkActionUtils.mapPointWithMatrix(x, y, canvas.inverseMatrix,
                    downDocPoint);
            currentDocPoint.set(downDocPoint);

            // The last point is set one unit off so the first call is never treated as an
            // unchanged position.
            lastPoint.set(x + 1, y);

            // Look for an item hit
            activeItem = hitTest(x, y);

            // The drag handle (type 9) moves the whole selection
            SceneNode child = null;
            // A hit on the drag handle or outside any handle means moving the whole selection.
            if (activeItem == null || activeItem.type == 9) {
                child = canvas.getBrowser().pickExcept(downPoint,
                        EXCLUDED_TYPES_A);
                if (child == null && activeItem != null
                        && activeItem.type == 9) {
                    // Over the drag handle with nothing picked below, the handle's own element is
                    // used.
                    child = activeItem.getElement();
                }
                activeItem = null;

                // now we know if we're within the bounds of a selected element.
                if (child != null) {
                    if (selectedElements.contains(child)) {
                        // A group move needs the touch to land on a selected element; otherwise
                        // multiElements stays empty.
                        multiElements.addAll(selectedElements);
                    }
                }
            }

            // A touch hitting neither a handle nor a selected element ignores every move until
            // endGesture resets the flag.
            if (activeItem == null && multiElements.size() == 0) {
                // Ignore rest of gesture sequence.
                ignoreGesture = true;
                return;
            }

            // setup selection mode
            if (activeItem == null || activeItem.type == 9) {
                setSubMode(MODE_MOVE_GROUP);
                if (multiElements.size() > 1) {
                    activeMode = multiMode;
                } else {
                    activeMode = normalMode;
                }
            } else {
                activeItem.setActive(true);
                activeMode = selectionModeFor();

                activeItem.getPosition(startPoint);
                setSubMode(MODE_MOVE_ITEM);
            }

            updateOverlay(true, activeItem);
            dragging = true;
        }

        // A repeated position does no work.
        if (lastPoint.x == x && lastPoint.y == y) {
            return;
        }

        // Update the current point
        lastPoint.set(x, y);
        InkActionUtils.mapPointWithMatrix(x, y, canvas.inverseMatrix,
                currentDocPoint);

        switch (subMode) {
        case MODE_MOVE_ITEM:
            // Move handle by drag delta; the northwest handle (7) stays put
            // and the northeast (4) and drag (9) handles are not moved
            if (activeItem.type == 7) {
                // The northwest handle is put back at its start each move, so it never follows the
                // finger.
                activeItem.setPosition(startPoint.x, startPoint.y);
            } else if (activeItem.type != 9
                    && activeItem.type != 4) {
                // The handle moves by the view delta from the down point, truncated to whole
                // pixels.
                activeItem.setPosition(startPoint.x + (int) (x - downPoint.x),
                        startPoint.y + (int) (y - downPoint.y));
            }

            // Update transformation
            activeMode
                    .dragItem(selectedElements, downDocPoint,
                            currentDocPoint, activeItem);

            break;

        case MODE_MOVE_GROUP: // Update transformation
            activeMode.drag(multiElements, downDocPoint, currentDocPoint);

            break;

        }

    }

    public boolean endGesture(float x, float y) {

        boolean actionCreated = false;
        SelectionMode selManager = activeMode;

        InkActionUtils.mapPointWithMatrix(x, y, canvas.inverseMatrix,
                currentDocPoint);

        if (selManager != null) {
            // Finish transformation and refresh model/level
            switch (subMode) {
            case MODE_MOVE_ITEM:
                actionCreated = selManager.commitDragItem(selectedElements,
                        downDocPoint, currentDocPoint, activeItem);
                break;

            case MODE_MOVE_GROUP:
                actionCreated = selManager.commitDrag(multiElements,
                        downDocPoint, currentDocPoint);
                break;

            }

        }

        activeItem = null;
        activeMode = null;
        multiElements.clear();
        dragging = false;

        // A gesture that recorded nothing counts as a tap and cycles the level; activeMode is null
        // when the gesture was ignored, and then this throws.
        if (!actionCreated) {
            level = selManager.cycleLevel(selectedElements);
        }

        setSubMode(MODE_SELECT);

        ignoreGesture = false;

        return true;
    }

    // Block or unblock items with the given active item
    public void updateOverlay(boolean block, ActionItem item) {
        if (block) {
            overlay.hideItemsExcept(item);
        } else {
            overlay.showItems();
        }
    }

    // Return the item under the point, preferring any item over the drag handle
    ActionItem hitTest(float x, float y) {
        ActionItem best = null;
        for (ActionItem item : items) {
            if (item.contains(x, y)) {
                // Any other handle beats the drag handle, which covers the whole outline; among
                // other handles the first found in set order wins.
                if (best == null || best.type == 9) {
                    best = item;
                }
            }
        }
        return best;
    }

    private SelectionMode selectionModeFor() {
        if (selectedElements.size() == 1) {
            return normalMode;
        } else if (selectedElements.size() > 1) {
            return multiMode;
        }
        return null;
    }

    /**
     * An overlay for action items.
     */
    protected class ItemOverlay {

        /** The shown flag */
        boolean shown = false;

        boolean exceptApplied = false;

        protected void hideItems() {
            if (shown) {
                for (ActionItem item : items) {
                    canvas.removeDrawable(item.getDrawable());
                }
                shown = false;
            }
        }

        protected void hideItemsExcept(ActionItem item) {
            if (item == null) {
                hideItems();
            } else {
                // Hiding is done once per show, so repeated calls during a drag do not remove
                // drawables twice.
                if (shown && !exceptApplied) {
                    for (ActionItem theItem : items) {
                        if (theItem != item && !theItem.isHidden()) {
                            canvas.removeDrawable(theItem.getDrawable());
                        }
                    }
                    exceptApplied = true;
                }
            }
        }

        protected void showItems() {
            for (ActionItem item : items) {
                // drag handles go to layer 0, the others to layer 1
                if (item.type == 9) {
                    // The drag outline goes to layer 0, under the corner images on layer 1.
                    canvas.addDrawable(0, item.getDrawable());
                } else {
                    canvas.addDrawable(1, item.getDrawable());
                }
            }

            shown = true;
            exceptApplied = false;
        }
    }

}
