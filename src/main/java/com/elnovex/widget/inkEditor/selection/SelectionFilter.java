/*
 * Decides which events the selection canvas takes as writing and rewrites events that leave a
 * writable rectangle. eatEvent checks the writable and editable flags, the tool type and the
 * stylus button; modifyEvent maps the touch into canvas coordinates and turns edge crossings into
 * up, down or cancel actions, but only after setWritableArea has been called.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.pennable.widget.PennableLayout;
import com.elnovex.penpanel.PenManager;
import com.elnovex.util.Helper;

/****
 *  Classify the MotionEvent,select, write, or edit text.
 */
public final class SelectionFilter {
    private boolean writable = true; // allow writing in canvas =true
    private boolean editable = false;
    private RectF writableArea = new RectF();
    private Selection selection = null;
    private PointF touchPoint = new PointF();
    private Matrix inverseMatrix = new Matrix();
    
    /**
     * Whether the previous event lay outside the writable area, so modifyEvent can spot crossings.
     */
    private boolean wasOutside = false;
    private boolean writableAreaSet = false;

    
    public SelectionFilter(Selection sel) {
        this.selection = sel;
        // This default is ignored by modifyEvent until setWritableArea sets writableAreaSet.
        writableArea.set(Float.MIN_VALUE ,Float.MIN_VALUE,Float.MAX_VALUE,Float.MAX_VALUE);
    }
    
    
    public boolean eatEvent(MotionEvent e) {

        int tool = e.getToolType(0);

        // Check if writable
        if (writable) {
            if (selection.svgCanvas.getSvgBrowser() == null)
                return false;
            // unknown tool, or finger in sub mode 0
            if (tool == MotionEvent.TOOL_TYPE_UNKNOWN 
                    || (tool == MotionEvent.TOOL_TYPE_FINGER
                        && selection.mSelectionSubMode == 0))
                return false;
            
            // Editing takes every event that passed the checks above, including stylus button
            // presses that the check below would refuse.
            if (editable)
                return true;
            
            // button state of stylus
            if (e.getAction() == MotionEvent.ACTION_DOWN
                    && e.getButtonState() == PenManager.SELECTION_STATUS)
                return false;

            return true;
        }

        return false;
        
    }

    
    /**
     * Change the MotionEvent: action state
     */
    public void modifyEvent(MotionEvent e) {
    	if (!writableAreaSet) 
    		return ;
        
        PennableLayout pl = selection.svgCanvas.getPennableLayout();
        Matrix inverse = inverseMatrix;
        // The view transform maps canvas to screen; inverting it in place maps the touch back to
        // canvas coordinates, reusing fields so no objects are allocated per event.
        pl.getRenderer().getViewTransform(inverse);
        inverse.invert(inverse);
        PointF touchPoint = this.touchPoint;
        touchPoint.set(e.getX(), e.getY());

        // transform the coordinates based on current view channel
        Helper.transform(inverse, touchPoint, touchPoint);
        
        boolean outside = !writableArea.contains(touchPoint.x, touchPoint.y);
        
        int action = e.getAction();

        // On a MOVE that crosses the edge, leaving becomes UP and re-entering becomes DOWN, ending
        // and restarting the stroke; other actions just record the new state.
        if (outside != wasOutside) {
            wasOutside = outside;
            if (action == MotionEvent.ACTION_MOVE) {
                if (outside) 
                    e.setAction(MotionEvent.ACTION_UP);
                else 
                    e.setAction(MotionEvent.ACTION_DOWN);
                return;
            }
        }
        
        // Any other outside event, such as later moves after leaving, becomes CANCEL.
        if (outside) 
        {
            e.setAction(MotionEvent.ACTION_CANCEL);
        }
    }
    
    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean allow) {
    	writable = allow;
    }
    
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean e) {
        editable = e;
    }
    
    /**
     * Returns the live rectangle, so editing it changes the area without setting writableAreaSet.
     */
    public RectF getWritableArea() {
        return writableArea;
    }
    
    public void setWritableArea(RectF r) {
        setWritableArea(r.left, r.top, r.right, r.bottom);
    }
    
    public void setWritableArea(float left, float top, float right, float bottom) {
        writableArea.set(left, top, right, bottom);
        writableAreaSet = true;
    }
}
