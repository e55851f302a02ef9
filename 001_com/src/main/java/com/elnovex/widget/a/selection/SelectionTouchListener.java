/*
 * Routes touch events on the overlay canvas to the selection controller, the current freehand
 * shape or gesture handling. onTouch drops events when there is no browser, when writing is not
 * allowed, or when a non-editable layout sees the shift flag. It then passes down, move and up
 * events to their handlers. The modifier keys are read only on ACTION_DOWN and kept in fields, so
 * the move and up events of the same touch follow the route chosen at touch-down. Each handler
 * picks its path by alt first, then shift, then the controller's subMode.
 */
package com.elnovex.widget.a.selection;

import android.view.MotionEvent;
import android.view.View;

import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.a.shape.ElementTool;
import com.elnovex.widget.a.shape.FreehandShape;

public final class SelectionTouchListener implements View.OnTouchListener {

    static final boolean DEBUG_TOUCH = false;
    static final boolean DEBUG_MOVE = false;
    static final boolean DEBUG_UP = false;

    long lastTouchTime;
    private SelectionController selection;
    private OverlayCanvas editor;
    /**
     * Shape holder taken from the editor's recognizer; all three handlers read the selection mode
     * from it.
     */
    private DrawingShapeHolder undoManager;
    /**
     * Set from the meta state on each ACTION_DOWN and reused by the following move and up events.
     */
    private boolean shiftHeld = false;
    private boolean altHeld = false;

    /**
     * The controller's canvas and that canvas's recognizer must already exist, since both are read
     * here and cached.
     */
    public SelectionTouchListener(SelectionController selection) {
        this.selection = selection;
        this.editor = selection.canvas;
        undoManager = editor.getRecognizer().getShapeHolder();
    }

    @Override
    public boolean onTouch(View v, MotionEvent evt) {

        OverlayCanvas editor = this.editor;
        // Returning false leaves the event unconsumed, so other handlers on the view can take it.
        if (editor.getBrowser() == null || !editor.getLayout().allowWritting()) {
            return false;
        }

        // check editable
        if (!editor.getLayout().isEditable()) {
            // non-editable layouts ignore events with the shift flag set
            int state = evt.getMetaState();
            if ((state & MotionEvent.META_SHIFT_ON) != 0) {
            	return false;
            }
        }

        // handle input
        boolean eatEvent = false;

        // Only down, up and move are handled; any other action value, such as ACTION_CANCEL,
        // leaves eatEvent false.
        switch(evt.getAction()) {
        case MotionEvent.ACTION_DOWN:
            eatEvent = this.handleDown(evt);
            break;

        case MotionEvent.ACTION_UP:
            eatEvent = this.handleUp(evt);
            break;

        case MotionEvent.ACTION_MOVE:
            eatEvent = this.handleMove(evt);
            break;
        }

        return eatEvent;
    }

    public boolean handleDown(MotionEvent evt) {

        boolean eatEvent = true;

        int selectionMode = undoManager.getSelectionMode();
        // Selection mode 0 consumes the event but does nothing with it.
        if (selectionMode == 0) {
            return eatEvent;
        }

        int subMode = this.selection.subMode;

        // read the modifier state
        int state = evt.getMetaState();
        this.shiftHeld = (state & MotionEvent.META_SHIFT_ON) != 0;
        this.altHeld = (state & MotionEvent.META_ALT_ON) != 0;

        // With alt held, a current FreehandShape receives the raw event; otherwise only subMode 0
        // forwards it to the controller's touch handling, and other sub modes drop it.
        if (this.altHeld) {
        	// freehand drawing
            ElementTool shape = editor.getRecognizer().getShapeHolder().getCurrentShape();
            if (shape instanceof FreehandShape) {
            	((FreehandShape)shape).onTouchEvent(evt);
            } else if (subMode == 0) {
            	// select gesture
    			this.selection.handleTouch(evt, MotionEvent.ACTION_DOWN);
            }
        	return eatEvent;
        }

        // Shift forwards the point to onSelectionEvent with true as its last argument, whatever
        // the subMode.
        if (this.shiftHeld) {
            this.selection.onSelectionEvent(evt.getX(), evt.getY(), MotionEvent.ACTION_DOWN, true);
            return eatEvent;
        }

        // subMode 0 dispatches the whole event; every other sub mode starts a gesture at the touch
        // point.
        switch(subMode) {
        case 0:
    		this.selection.dispatchEvent(evt, MotionEvent.ACTION_DOWN);
    		break;

        default:
            this.selection.beginGesture(evt.getX(), evt.getY());
            break;
        }

        return eatEvent;
    }

    public boolean handleMove(MotionEvent evt) {

        boolean eatEvent = true;

        int selectionMode = undoManager.getSelectionMode();
        if (selectionMode == 0) {
            return eatEvent;
        }

        int subMode = this.selection.subMode;

        if (this.altHeld) {
        	// freehand drawing
            ElementTool shape = editor.getRecognizer().getShapeHolder().getCurrentShape();
            if (shape instanceof FreehandShape) {
            	((FreehandShape)shape).onTouchEvent(evt);
            } else if (subMode == 0) {
            	// select gesture
    			this.selection.handleTouch(evt, MotionEvent.ACTION_MOVE);
            }
        	return eatEvent;
        }

        if (this.shiftHeld) {
            this.selection.onSelectionEvent(evt.getX(), evt.getY(), MotionEvent.ACTION_MOVE, true);
            return eatEvent;
        }

        switch(subMode) {
        case 0:
    		this.selection.dispatchEvent(evt, MotionEvent.ACTION_MOVE);
            break;

        default:
            // Moves also call beginGesture with the current point for every non-zero sub mode.
            this.selection.beginGesture(evt.getX(), evt.getY());
            break;
        }

        return eatEvent;
    }

    public boolean handleUp(MotionEvent evt) {

        boolean eatEvent = true;

        int selectionMode = undoManager.getSelectionMode();
        if (selectionMode == 0) {
            return eatEvent;
        }

        int subMode = this.selection.subMode;

        if (this.altHeld) {
        	// freehand drawing
            ElementTool shape = editor.getRecognizer().getShapeHolder().getCurrentShape();
            if (shape instanceof FreehandShape) {
            	((FreehandShape)shape).onTouchEvent(evt);
            } else if (subMode == 0) {
            	// select gesture
    			this.selection.handleTouch(evt, MotionEvent.ACTION_UP);
            }
        	return eatEvent;
        }

        if (this.shiftHeld) {
            this.selection.onSelectionEvent(evt.getX(), evt.getY(), MotionEvent.ACTION_UP, true);
            return eatEvent;
        }

        switch(subMode) {
        case 0:
    		// Only this branch lets the controller decide whether the up event is consumed; every
    		// other path returns true.
    		eatEvent = this.selection.dispatchEvent(evt, MotionEvent.ACTION_UP);
        	break;

        case 1:
            // subMode 1 selects at the lift point without trying to end a gesture.
            this.selection.selectAt(evt.getX(), evt.getY(), false);
            break;

        default:
            float x = evt.getX();
            float y = evt.getY();
            // Captured before endGesture and selectAt run; the check below uses this earlier item,
            // not whatever is active after those calls.
            ActionItem wasActive = this.selection.getActiveItem();

            // first try endGesture
            if (!this.selection.endGesture(x, y)) {
                // if no gesture, try selection
                this.selection.selectAt(x, y, false);
            }

            // if the clear item (type 7) was active and is still hit, clear the selection
            if (wasActive != null && wasActive.actionType == 7) {

            	// The clear happens only when the lift point still hits a type 7 item, so sliding
            	// off it before lifting skips the clear.
            	ActionItem active = this.selection.hitTest(evt.getX(), evt.getY());
            	if (active != null) {
                    if (active.actionType == 7) {
                        this.selection.clearSelection();
                    }
            	}
            }
            break;
        }

        return eatEvent;
    }
}
