package com.elnovex.widget.inkEditor.selection;

import android.graphics.DashPathEffect;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.EditorToolkit;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.canvas.ShapeCanvasPainter;
import com.elnovex.widget.inkEditor.shapes.AbstractShape;
import com.elnovex.widget.inkEditor.shapes.ShapeToolkit;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Keeps the selected elements and handles the gestures that select, move and
 * erase them.
 */
public class Selection {

    // Selection modes
    public static final int MODE_NONE = 0;

    public static final int MODE_SELECT = 1;

    /**
     * Set in doAction while the selected nodes are dragged as a whole; validateAction ends it with
     * MODE_SELECT.
     */
    public static final int MODE_MOVE_GROUP = 2;

    /**
     * Set in doAction while one handle is dragged.
     */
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

    /**
     * Dashes draw 5 units and then skip 5.
     */
    public static final DashPathEffect DASH_EFFECT = new DashPathEffect(
            new float[] { 5, 5 }, 0);

    /**
     * The ghost shape spans 0 to BOX_SIZE on both axes, so the box given to setShape must use the
     * same size.
     */
    private static final int BOX_SIZE = 10;

    public static final int ITEM_SIZE = BOX_SIZE;

    public static final Path ZONE_GHOST_SHAPE = new Path();

    static {
        // An open square of four separate strokes, scaled later by the layer to the rubber band
        // bounds.
        ZONE_GHOST_SHAPE.moveTo(0, 0);
        ZONE_GHOST_SHAPE.lineTo(BOX_SIZE, 0);

        ZONE_GHOST_SHAPE.moveTo(BOX_SIZE, 0);
        ZONE_GHOST_SHAPE.lineTo(BOX_SIZE, BOX_SIZE);

        ZONE_GHOST_SHAPE.moveTo(0, 0);
        ZONE_GHOST_SHAPE.lineTo(0, BOX_SIZE);

        ZONE_GHOST_SHAPE.moveTo(0, BOX_SIZE);
        ZONE_GHOST_SHAPE.lineTo(BOX_SIZE, BOX_SIZE);
    }

    /** Associated canvas */
    public InkCanvas svgCanvas;

    // Current mode
    public int mSelectionSubMode = MODE_NONE;

    // Active selection level
    public int level = LEVEL_NONE;

    private SelectionListener touchListener;

    private SelectionFilter selectionFilter;

    private SelectionResource selectionResource = new SelectionResource();

    /** Drawing shapes */
    private SelectionInfoManager drawingShapes;

    /** Selection mode manager for a single selection */
    private SelectionManager normalMode;

    /** Selection mode manager for multiple selection */
    private SelectionManager multiMode;

    // Selected elements
    private HashSet<GraphicsNode> selectedElements = new HashSet<GraphicsNode>();

    // Special items
    private HashSet<SelectionItem> items = new HashSet<SelectionItem>();

    /** Selection mode manager for the active transformation */
    private SelectionManager activeMode;

    /** Layer showing the selection rectangle */
    private ShapeCanvasPainter drawLayer;

    /**
     * Listeners are kept in a set, so adding the same one twice notifies it only once.
     */
    private HashSet<SelectionChangedListener> listeners = new HashSet<SelectionChangedListener>();

    private ItemOverlay overlay;

    // Ignore rest of gesture.
    private boolean ignoreGesture = false;

    /** Start point of selecting mode */
    private PointF downPoint = new PointF();

    /** Start point in document coordinates */
    private PointF downDocPoint = new PointF();

    /** Last point processed */
    private PointF lastPoint = new PointF();

    /**
     * Document-space position of the latest move or release.
     */
    private PointF currentDocPoint = new PointF();

    /** Active item */
    private SelectionItem activeItem;

    // Active item starting position

    private Point startPoint = new Point();

    /** Elements affected for group drag operation */
    private HashSet<GraphicsNode> multiElements = new HashSet<GraphicsNode>();

    // Dragging flag

    private boolean dragging = false;

    // Element types skipped when picking
    private static final int[] EXCLUDED_TYPES_A = new int[] { 7, 0 };

    private static final int[] EXCLUDED_TYPES_B = new int[] { 7 };

    /**
     * Creates a new instance associated with the given canvas, and makes it the canvas's touch
     * and hover listener.
     */
    public Selection(InkCanvas canvas) {
        this.svgCanvas = canvas;

        drawingShapes = canvas.getInkContext().getSelectionManager();

        normalMode = new SingleSelectionManager(this);

        // With no separate multi manager set, several selected nodes are handled by the
        // single-node manager until setMultiSelectionManager is called.
        multiMode = normalMode;
        overlay = new ItemOverlay();

        drawLayer = new ShapeCanvasPainter();
        // Only the rubber band layer is dashed; the zone item builds its own ghost painter.
        drawLayer.getPaint().setPathEffect(DASH_EFFECT);
        drawLayer.setShape(ZONE_GHOST_SHAPE, 0, 0, BOX_SIZE, BOX_SIZE);

        selectionFilter = new SelectionFilter(this);
        // The touch listener is created and registered last, when the managers, overlay and layer
        // already exist.
        touchListener = new SelectionListener(this);
        canvas.setSelectionListener(touchListener);

    }

    /**
     * A drag already under way keeps the manager it picked at its press.
     */
    public void setMultiSelectionManager(SelectionManager mode) {
        this.multiMode = mode;
    }

    public SelectionFilter getSelectionFilter() {
        return selectionFilter;
    }

    public SelectionResource getSelectionResource() {
        return selectionResource;
    }

    /** Every touch counts as the eraser's, whatever tool the event reports. */
    public void setEraserMode(boolean enable) {
        touchListener.setEraserMode(enable);
    }

    /** Whether the pen's side button selects. */
    public void setSideKey(boolean enable) {
        touchListener.setSideKey(enable);
    }

    /**
     * Ends drawing in every shape module of the ink context, not only the current drawing shape.
     */
    public void cancelAll() {
        HashSet<AbstractShape> drawingModules = svgCanvas.getInkContext().getShapeModules();

        for (AbstractShape module : drawingModules) {
            if (module != null) {
                // DRAWING_END is sent with a null event; modules must accept a null event for it.
                module.notifyDrawingAction((MotionEvent) null, AbstractShape.DRAWING_END);
            }
        }
    }

    /**
     * Only entering MODE_SELECT, or going from it to MODE_NONE, rebuilds the items and notifies
     * listeners; the move modes change the flag alone.
     */
    public void setSubMode(int mode) {
        int prevMode = mSelectionSubMode;
        mSelectionSubMode = mode;
        // Leaving select mode also drops the level so the next selection starts at level 0.
        if (prevMode == MODE_SELECT && mode == MODE_NONE) {
            level = LEVEL_NONE;
            refreshSelection(true);
        } else if (mode == MODE_SELECT) {
            // we activated the tool, so show the selection and the handles.
            refreshSelection(true);
        }
    }

    /**
     * The new level shows only after the next refreshSelection.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Hands a pen event to the current drawing shape; type is 0 down, 2 move, 1 up or 6 eraser.
     */
    public boolean drawingAction(MotionEvent event, int type) {
        // With no current drawing shape the event is not consumed.
        final AbstractShape drawingShape = drawingShapes.getDrawingShape();

        if (drawingShape != null) {
            return drawingShape.notifyDrawingAction(event, type);
        }
        return false;
    }

    public boolean hoveringAction(MotionEvent event) {
        final AbstractShape drawingShape = drawingShapes.getDrawingShape();

        if (drawingShape != null) {
            return drawingShape.notifyHoveringAction(event);
        }
        return false;
    }

    /**
     * Deselects all.
     */
    public void clearSelection() {
        selectedElements.clear();
        // The items are rebuilt and listeners told only if the mode was MODE_SELECT.
        setSubMode(MODE_NONE);
        ignoreGesture = false;
    }

    /**
     * Deletes the selected nodes through the ink's updator, which records the undo step.
     */
    public void erasingSelections() {
        if (!selectedElements.isEmpty()) {
            // The selection is copied before being cleared because the deletion keeps the list
            // for undo and redo.
            ArrayList<GraphicsNode> deleteList = new ArrayList<GraphicsNode>(selectedElements);

            selectedElements.clear();

            InkObject ink = svgCanvas.getInk();
            ink.getUpdator().removeNodes(ink, deleteList);
        }
        // Nothing is selected any more, so a later touch draws again.
        setSubMode(MODE_NONE);
        // The refresh runs even when the mode was not MODE_SELECT, so listeners always hear of the
        // deletion.
        refreshSelection(true);
    }

    /**
     * action follows MotionEvent: 0 press, 1 release, 2 move; other actions are ignored. A release
     * without a drag selects at the point instead of inside a rectangle.
     */
    public void handleSelectionZone(float x, float y, int action,
            boolean isMultiSelectionEnabled) {
        final InkCanvas view = svgCanvas;
        switch (action) {
        case 0:
            downPoint.set(x, y);
            dragging = false;
            break;

        case 1:
            if (dragging) {
                RectF rect = EditorToolkit.getComputedRectangle(downPoint.x, downPoint.y,
                        x, y);
                // The rectangle runs from the press point to the release point in view
                // coordinates.
                selectInRect(rect, isMultiSelectionEnabled);
            } else {
                setSelection(x, y, isMultiSelectionEnabled);
            }
            // Cleanup
            if (dragging) {
                dragging = false;
                view.removePaintListener(drawLayer);
            }
            break;

        // From a press at (100, 100), a move to (109, 105) is still a tap, while one to (110, 100)
        // starts the drag.
        case 2:
            // A drag starts only after a 10-unit move on either axis; once started it stays a drag
            // until release.
            if (dragging
                    || (Math.abs(x - downPoint.x) >= 10 || Math.abs(y
                            - downPoint.y) >= 10)) {
                if (!dragging) {
                    // The zone layer is added once, on the first drag move, and removed on
                    // release.
                    view.addLayerPaintListener(InkCanvas.SELECTION_LAYER, drawLayer);
                    dragging = true;
                }
                RectF rect = EditorToolkit.getComputedRectangle(downPoint.x, downPoint.y,
                        x, y);
                drawLayer.setShapeBounds(rect.left, rect.top, rect.right, rect.bottom);
            }
            break;
        }
    }

    // Update the active item set given node changes
    public void refreshSelection(boolean notify) {
        // Clear out everything
        overlay.hideItems();
        // items is cleared only after hideItems, which walks it to remove each drawable from the
        // canvas.
        items.clear();

        // drop the nodes that were deleted
        for (GraphicsNode node : new HashSet<GraphicsNode>(selectedElements)) {
            if (node.mStatus == GraphicsNode.STATUS_DELETED) {
                selectedElements.remove(node);
            }
        }

        // If nodes remain, collect the items for the given level
        if (selectedElements.size() > 0) {
            HashSet<SelectionItem> tmpItems;
            // The non-empty set makes selectionModeFor return a manager here, not null.
            tmpItems = selectionModeFor().getSelectionItems(svgCanvas, selectedElements,
                    level);

            if (tmpItems != null) {
                items.addAll(tmpItems);
            }
        }
        // showItems runs even with no items, marking the overlay shown again.
        overlay.showItems();

        if (notify) {
            notifyListeners();
        }
    }

    public void addSelectionChangedListener(SelectionChangedListener listener) {
        if (this.listeners != null) {
            this.listeners.add(listener);
        }
    }

    public void removeSelectionChangedListener(SelectionChangedListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    protected void notifyListeners() {
        for (SelectionChangedListener listener : listeners) {
            // Each listener gets the live set, which later selection changes alter in place.
            listener.selectionChanged(selectedElements);
        }
    }

    public int getSelectionSize() {
        return selectedElements.size();
    }

    /**
     * Selects all strokes, or none.
     */
    public void setStrokesSelected(boolean selected) {
        HashSet<GraphicsNode> strokes = new HashSet<GraphicsNode>();
        if (selected && svgCanvas.getInk() != null) {
            for (Stroke stroke : svgCanvas.getInk().getBridgeContext().getAllStrokeNodes()) {
                // Every stroke node must also be a GraphicsNode, or this cast throws.
                strokes.add((GraphicsNode) stroke);
            }
        }
        // With selected false the set stays empty and the selection is cleared.
        level = 0;
        setSelection(strokes, false, true);
    }

    /**
     * Lets the text boxes be selected and edited, or not; a text box being edited is let go.
     */
    public void setTextBoxEditable(boolean editable) {
        if (svgCanvas.getInk() == null) {
            return;
        }
        boolean selectedBox = false;
        for (GraphicsNode node : svgCanvas.getInk().getBridgeContext().getAllGraphicNodes()) {
            if (node.getNodeType() == GraphicsNode.TYPE_TEXT_BOX) {
                node.setEditable(editable);
                // One selected text box is enough to clear the whole selection below.
                selectedBox |= selectedElements.contains(node);
            }
        }
        if (!editable && selectedBox) {
            clearSelection();
        }
    }

    /**
     * Selects the editable node at this point, or clears the selection if
     * there is none.
     * 
     * @param x
     *            the view x value
     * @param y
     *            the view y value
     * @param isMultiSelection
     *            whether multiple selection is required
     */
    public void setSelection(float x, float y, boolean isMultiSelection) {
        PointF tmpPoint = new PointF();
        tmpPoint.set(x, y);
        // Types 7 and 0 are never picked by a tap; read-only hits count as a miss and clear the
        // selection.
        GraphicsNode child = svgCanvas.getSvgBrowser().getShapeNodeExceptThat(tmpPoint,
                EXCLUDED_TYPES_A);

        if (child != null && !child.isEditable()) {
            child = null;
        }
        handleSelection(child, isMultiSelection, false);
        // A tap ends any ignored gesture so the next press is picked afresh.
        ignoreGesture = false;

    }

    /**
     * Unlike a tap, a rectangle skips non-editable nodes instead of counting them as a miss.
     */
    private boolean isRectSelectable(GraphicsNode node) {
        if (!node.isEditable()) {
            return false;
        }
        int type = node.getNodeType();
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
     * Sets the selection to be the specified node.
     * 
     * @param elem
     *            the new node, or null
     * @param multi
     *            whether multiple selection is required
     * @param keepSelectionLevel
     *            whether the selection level is left unchanged
     */
    public void handleSelection(GraphicsNode elem, boolean multi,
            boolean keepSelectionLevel) {
        // A null node, such as a tap on empty space, clears the selection even with multi.
        if (elem == null) {
            // clearing the selection...
            selectedElements.clear();
        } else if (multi) {
            // ignore selection level and just (un/)select this one node.
            if (selectedElements.contains(elem)) {
                // With multi, a tap on a selected node takes it out, which can empty the
                // selection.
                selectedElements.remove(elem);
            } else {
                selectedElements.add(elem);
            }
        } else {
            // if we already selected this node, cycle its level (if
            // possible).
            if (selectedElements.contains(elem)) {
                // Tapping an already selected node cycles its level instead of reselecting it.
                SelectionManager selManager = selectionModeFor();
                // unless the level is kept
                if (!keepSelectionLevel) {
                    // selManager is not null here because the set holds elem.
                    level = selManager.getNextSelectionLevel(selectedElements);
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

        // Selecting again while already in MODE_SELECT still rebuilds the items and notifies
        // listeners.
        if (selectedElements.size() == 0) {
            setSubMode(MODE_NONE);
        } else {
            setSubMode(MODE_SELECT);
        }
    }

    /**
     * Sets the selection to be the specified nodes. This includes multiple
     * selection if requested. If the node list is empty, the selection will be
     * cleared.
     * 
     * @param selection
     *            the nodes composing the selection
     * @param multi
     *            whether multiple selection is required
     */
    public void setSelection(HashSet<GraphicsNode> selection, boolean multi,
            boolean selected) {
        if ((selection == null) || (selection.size() == 0)) {
            // no nodes to select. clear out the current selection.
            selectedElements.clear();
        } else {
            // Multi selection adds to the current set and never removes, unlike a multi tap, which
            // toggles.
            if (!multi) {
                selectedElements.clear();
            }
            selectedElements.addAll(selection);
        }

        if (selectedElements.size() == 0) {
            setSubMode(MODE_NONE);
        } else {
            setSubMode(MODE_SELECT);
        }
    }

    /**
     * Selects the nodes in the given canvas rectangle
     * 
     * @param rect
     *            the view rectangle
     * @param isMultiSelectionEnabled
     *            the flag for if it is multi selection
     */
    public void selectInRect(RectF rect, boolean isMultiSelectionEnabled) {

        // A rectangle selection always starts at level 0, and the level is then kept.
        level = 0;
        HashSet<GraphicsNode> children = new HashSet<GraphicsNode>();
        ArrayList<GraphicsNode> group = svgCanvas.getSvgBrowser().getShapeNodes(rect);

        for (GraphicsNode child : group) {
            if (isRectSelectable(child)) {
                children.add(child);
            }
        }

        // The refresh inside setSelection builds the items for level 0 because the level is set
        // first.
        setSelection(children, isMultiSelectionEnabled, true);
    }

    /**
     * Returns the active selection item.
     * 
     * @return the active item, or <code>null</code> if no item is being
     *         dragged
     */
    public SelectionItem getCurrentSelectionItem() {
        return activeItem;
    }

    /**
     * A press or move of a selection gesture: the press picks the item, or the selected node, to
     * drag; each move drags it.
     */
    public void doAction(float x, float y) {
        if (ignoreGesture) {
            return;
        }

        // pick start event
        if (!dragging) {
            // Only the first call of a gesture picks; dragging stays true until validateAction.
            downPoint.set(x, y);

            // map the start point into document coordinates
            ShapeToolkit.mapPointWithMatrix(x, y, svgCanvas.mInvertMatrix,
                    downDocPoint);
            currentDocPoint.set(downDocPoint);

            // The last point is set one unit off so the first call is never treated as an
            // unchanged position.
            lastPoint.set(x + 1, y);

            // Look for an item hit
            activeItem = getSelectionItemAt(x, y);

            // The AROUND item moves the whole selection
            GraphicsNode child = null;
            // A hit on the AROUND item or outside any item means moving the whole selection.
            if (activeItem == null || activeItem.mPosition == SelectionItem.AROUND) {
                // The node is picked at the view press point with the same exclusions as a tap.
                child = svgCanvas.getSvgBrowser().getShapeNodeExceptThat(downPoint,
                        EXCLUDED_TYPES_A);
                if (child == null && activeItem != null
                        && activeItem.mPosition == SelectionItem.AROUND) {
                    // Over the AROUND item with nothing picked below, the item's own node is
                    // used.
                    child = activeItem.getGraphicsNode();
                }
                if (child == null && activeItem != null) {
                    // The zone of several nodes has no node of its own: it stands for them all.
                    multiElements.addAll(selectedElements);
                }
                // activeItem is cleared, so a hit on the AROUND item is handled as a group move.
                activeItem = null;

                // now we know if we're within the bounds of a selected node.
                if (child != null) {
                    if (selectedElements.contains(child)) {
                        // A group move needs the touch to land on a selected node; otherwise
                        // multiElements stays empty.
                        multiElements.addAll(selectedElements);
                    }
                }
            }

            // A touch hitting neither an item nor a selected node ignores every move until
            // validateAction resets the flag.
            if (activeItem == null && multiElements.size() == 0) {
                // Ignore rest of gesture sequence.
                ignoreGesture = true;
                return;
            }

            // setup selection mode
            if (activeItem == null) {
                setSubMode(MODE_MOVE_GROUP);
                // multiElements holds the whole selection, so more than one node means the multi
                // manager.
                if (multiElements.size() > 1) {
                    activeMode = multiMode;
                } else {
                    activeMode = normalMode;
                }
            } else {
                activeItem.setPressDownStatus(true);
                activeMode = selectionModeFor();

                // startPoint is the item's anchor, from which later moves are offset.
                activeItem.getPoint(startPoint);
                setSubMode(MODE_MOVE_ITEM);
            }

            // Every other handle is hidden while one is dragged; with no active item all are
            // hidden.
            updateOverlay(true, activeItem);
            dragging = true;
        }

        // A repeated position does no work.
        if (lastPoint.x == x && lastPoint.y == y) {
            return;
        }

        // Update the current point
        lastPoint.set(x, y);
        ShapeToolkit.mapPointWithMatrix(x, y, svgCanvas.mInvertMatrix,
                currentDocPoint);

        switch (mSelectionSubMode) {
        case MODE_MOVE_ITEM:
            // Move the item by the drag delta; the north-west item (delete) stays put and the
            // north-east (rotate) item is not moved
            if (activeItem.mPosition == SelectionItem.NORTH_WEST) {
                // The north-west item is put back at its start each move, so it never follows
                // the finger.
                activeItem.setPoint(startPoint.x, startPoint.y);
            } else if (activeItem.mPosition != SelectionItem.NORTH_EAST) {
                // The item moves by the view delta from the down point, truncated to whole
                // pixels.
                activeItem.setPoint(startPoint.x + (int) (x - downPoint.x),
                        startPoint.y + (int) (y - downPoint.y));
            }

            // Update transformation
            activeMode.doAction(selectedElements, downDocPoint,
                            currentDocPoint, activeItem);

            break;

        case MODE_MOVE_GROUP: // Update transformation
            // The group moves by the total displacement, applied to the nodes captured at the
            // press.
            activeMode.doTranslateAction(multiElements, downDocPoint, currentDocPoint);

            break;

        }

    }

    /**
     * The release that ends a selection gesture: the drag is carried out and recorded.
     *
     * @return false when the gesture hit no item and no selected node
     */
    public boolean validateAction(float x, float y) {

        boolean actionCreated = false;
        // activeMode is null when the press was ignored or no press came before this release.
        SelectionManager selManager = activeMode;

        // The release point is mapped again, since it may differ from the last move.
        ShapeToolkit.mapPointWithMatrix(x, y, svgCanvas.mInvertMatrix,
                currentDocPoint);

        if (selManager != null) {
            // Finish transformation and refresh model/level
            switch (mSelectionSubMode) {
            // Each branch returns whether an action was created, which decides the level cycling
            // below.
            case MODE_MOVE_ITEM:
                actionCreated = selManager.validateAction(selectedElements,
                        downDocPoint, currentDocPoint, activeItem);
                break;

            case MODE_MOVE_GROUP:
                actionCreated = selManager.validateTranslateAction(multiElements,
                        downDocPoint, currentDocPoint);
                break;

            }

        }

        // Gesture state is reset before any return so the next press starts fresh.
        activeItem = null;
        activeMode = null;
        multiElements.clear();
        dragging = false;
        ignoreGesture = false;

        // A gesture that hit nothing was ignored: the caller selects at the point instead.
        if (selManager == null) {
            return false;
        }

        // A gesture that recorded nothing counts as a tap and cycles the level.
        if (!actionCreated && !selectedElements.isEmpty()) {
            level = selManager.getNextSelectionLevel(selectedElements);
        }

        // Switching to MODE_SELECT rebuilds the items, showing the handles hidden during the drag.
        setSubMode(MODE_SELECT);

        return true;
    }

    // Block or unblock items with the given active item
    public void updateOverlay(boolean block, SelectionItem item) {
        if (block) {
            overlay.hideItemsExcept(item);
        } else {
            overlay.showItems();
        }
    }

    // Return the item under the point, preferring any item over the AROUND item
    public SelectionItem getSelectionItemAt(float x, float y) {
        SelectionItem best = null;
        // HashSet iteration has no fixed order, so overlapping items other than AROUND have no set
        // priority.
        for (SelectionItem item : items) {
            if (item.intersectsItem(x, y)) {
                // Any other item beats the AROUND item, which covers the whole outline; among
                // other items the first found in set order wins.
                if (best == null || best.mPosition == SelectionItem.AROUND) {
                    best = item;
                }
            }
        }
        return best;
    }

    /**
     * Returns null when nothing is selected; callers must check for it or ensure the set is not
     * empty.
     */
    private SelectionManager selectionModeFor() {
        if (selectedElements.size() == 1) {
            return normalMode;
        } else if (selectedElements.size() > 1) {
            return multiMode;
        }
        return null;
    }

    /**
     * An overlay for selection items.
     */
    protected class ItemOverlay {

        /** The shown flag */
        boolean shown = false;

        /**
         * Set once the other handles are hidden during a drag; showItems clears it.
         */
        boolean exceptApplied = false;

        protected void hideItems() {
            // Drawables are removed only if they were shown, so a second hide does nothing.
            if (shown) {
                for (SelectionItem item : items) {
                    svgCanvas.removePaintListener(item.getDrawable());
                }
                shown = false;
            }
        }

        protected void hideItemsExcept(SelectionItem item) {
            if (item == null) {
                hideItems();
            } else {
                // Hiding is done once per show, so repeated calls during a drag do not remove
                // drawables twice.
                if (shown && !exceptApplied) {
                    for (SelectionItem theItem : items) {
                        if (theItem != item) {
                            svgCanvas.removePaintListener(theItem.getDrawable());
                        }
                    }
                    exceptApplied = true;
                }
            }
        }

        protected void showItems() {
            for (SelectionItem item : items) {
                // the outline goes to the selection layer, under the corner images on the top
                // layer
                if (item.mPosition == SelectionItem.AROUND) {
                    svgCanvas.addLayerPaintListener(InkCanvas.SELECTION_LAYER, item.getDrawable());
                } else {
                    svgCanvas.addLayerPaintListener(InkCanvas.TOP_LAYER, item.getDrawable());
                }
            }

            shown = true;
            exceptApplied = false;
        }
    }

}
