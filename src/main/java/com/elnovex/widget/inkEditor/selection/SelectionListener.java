/*
 * Feeds hover and touch events from the canvas view into a Selection. A hover event reaches the
 * selection only when a browser and a selection exist and the pennable layout allows writing, is
 * editable and the ink is ready. A touch event first passes through the selection's filter, which
 * may reject or modify it. The event is then dispatched by action to mousePressed, mouseDragged or
 * mouseReleased. The press handler records the eraser and secondary-button state in fields, and
 * the drag and release handlers reuse that state, so a whole gesture follows one route. Within
 * each route the selection's sub-mode chooses between drawingAction, handleSelectionZone, doAction
 * and setSelection.
 */
package com.elnovex.widget.inkEditor.selection;

import android.view.MotionEvent;
import android.view.View;

import com.elnovex.widget.inkEditor.canvas.InkCanvas;

public final class SelectionListener implements View.OnHoverListener, View.OnTouchListener {

    static final boolean ENABLE_DEBUG = false;
    static final boolean ENABLE_VERBOSE = false;
    static final boolean ENABLE_TRACE = false;

    long timestamp;

    private Selection selection;

    private InkCanvas canvas;

    private SelectionInfoManager selectionInfoManager;

    /**
     * secondaryButtonPressed and eraserActive are written only in mousePressed and read by the
     * later drag and release of the same gesture.
     */
    private boolean secondaryButtonPressed = false;
    private boolean eraserActive = false;
    /**
     * eraserMode and sideKeyEnabled are set through setters and take effect at the next press.
     */
    private boolean eraserMode = false;
    private boolean sideKeyEnabled = true;

    public SelectionListener(Selection selection) {
        this.selection = selection;
        this.canvas = selection.svgCanvas;

        this.selectionInfoManager = canvas.getInkContext().getSelectionManager();
    }

    /**
     * Treats every touch as an eraser touch, whatever the tool type reported
     * by the event.
     * @param enable Set <code>true</code> to use eraser mode.
     */
    public void setEraserMode(boolean enable) {
        this.eraserMode = enable;
    }

    public void setSideKey(boolean enable) {
        this.sideKeyEnabled = enable;
    }

    @Override 
    public boolean onHover(final View view, final MotionEvent event) {
        if (canvas.getSvgBrowser() == null || selection == null)
            return false;

        if (!canvas.getPennableLayout().allowWritting()
                || !canvas.getPennableLayout().isEditable()
                || !canvas.getInk().isReady()) {
            return false;
        }

        // Return the flag that indicates whether the event has been consumed
        return selection.hoveringAction(event);
    }

    public boolean onTouch(final View view, final MotionEvent event) {
        SelectionFilter transitionDetector = selection.getSelectionFilter();

        // An event the filter rejects is returned unconsumed. An accepted event is modified before
        // dispatch, so the handlers see the filtered coordinates.
        if (transitionDetector.eatEvent(event)) {
            transitionDetector.modifyEvent(event);
        } else {
            return false;
        }

        // Events not handled below stay consumed
        boolean consumed = true;
        // getAction is not masked. A multi-pointer action that carries a pointer index therefore
        // falls to the default case and stays consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                consumed = mousePressed(event);
                break;
            case MotionEvent.ACTION_MOVE:
                consumed = mouseDragged(event);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled exactly like a lift.
            case MotionEvent.ACTION_CANCEL:
                consumed = mouseReleased(event);
            default: break;
        }

        return consumed;
    }

    public boolean mousePressed(final MotionEvent event) {
        // When selection mode is none, consume the event without any action
        if (selectionInfoManager.getSelectionMode() == 0) {
            return true;
        }

        int subMode = selection.mSelectionSubMode;

        // The result is true only when the secondary bit is set in the button state.
        secondaryButtonPressed = (event.getButtonState() & MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY;
        // Eraser mode forces the eraser route even for a stylus or finger. Because the eraser
        // branch is tested first, it also wins over a pressed secondary button.
        eraserActive = eraserMode || (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER);
        
        // Ignore the side key when it is disabled
        if (! sideKeyEnabled) {
            secondaryButtonPressed = false;
        }

        if (eraserActive) {
            switch (subMode) {
                case 0:
                    // The eraser route passes code 6 to drawingAction on press, drag and release
                    // alike. The pen route passes 0, 2 and 1 for the same three phases.
                    selection.drawingAction(event, 6);
                    break;
                // An eraser touch outside sub-mode 0 does nothing, but the event is still
                // consumed.
                default: break;
            }
        } else if (secondaryButtonPressed) {
            // handleSelectionZone gets the same 0, 2, 1 phase codes as the pen route of
            // drawingAction.
            selection.handleSelectionZone(event.getX(), event.getY(), 0, true);
        } else {
            switch (subMode) {
                case 0:
                    selection.drawingAction(event, 0);
                    break;
                default:
                    selection.doAction(event.getX(), event.getY());
                    break;
            }
        }

        return true;
    }

    public boolean mouseDragged(final MotionEvent event) {
        // When selection mode is none, consume the event without any action
        if (selectionInfoManager.getSelectionMode() == 0) {
            return true;
        }

        int subMode = selection.mSelectionSubMode;

        if (eraserActive) {
            switch (subMode) {
                case 0:
                    selection.drawingAction(event, 6);
                    break;
                default: break;
            }
        } else if (secondaryButtonPressed) {
            selection.handleSelectionZone(event.getX(), event.getY(), 2, true);
        } else {
            switch (subMode) {
                case 0:
                    selection.drawingAction(event, 2);
                    break;
                default:
                    selection.doAction(event.getX(), event.getY());
                    break;
            }
        }

        return true;
    }

    public boolean mouseReleased(final MotionEvent event) {
        // When selection mode is none, consume the event without any action
        if (selectionInfoManager.getSelectionMode() == 0) {
            return true;
        }

        int subMode = selection.mSelectionSubMode;

        if (eraserActive) {
            switch (subMode) {
                case 0:
                    selection.drawingAction(event, 6);
                    break;
                default: break;
            }
        } else if (secondaryButtonPressed) {
            selection.handleSelectionZone(event.getX(), event.getY(), 1, true);
        } else {
            switch (subMode) {
                case 0:
                    // This is the only path whose result can be false, because it returns the
                    // result of drawingAction directly.
                    return selection.drawingAction(event, 1);
                case 1:
                    // In sub-mode 1, lifting sets the selection at the lift point.
                    selection.setSelection(event.getX(), event.getY(), false);
                    break;
                default:
                    final float x = event.getX();
                    final float y = event.getY();
                    // The handle is read before validateAction and setSelection run, so it is the
                    // handle that was current when the lift began.
                    SelectionItem item1 = selection.getCurrentSelectionItem();

                    // If the action at the lift point does not validate, the selection is reset to
                    // that point.
                    if (!selection.validateAction(x, y)) {
                        selection.setSelection(x, y, false);
                    }

                    // Selections are erased only when the gesture both started on and ended over
                    // the north-west handle, as in a tap on that handle.
                    if (item1 != null && item1.mPosition == SelectionItem.NORTH_WEST) {
                        SelectionItem item2 = selection.getSelectionItemAt(event.getX(), event.getY());
                        if (item2 != null && item2.mPosition == SelectionItem.NORTH_WEST) {
                            selection.erasingSelections();
                        }
                    }
                    break;
            }
        }

        return true;
    }

}
