package com.elnovex.widget.inkEditor.selection;

import android.graphics.PointF;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

import java.util.HashSet;

/**
 * This class acts as an interface to decide selection items basing on 
 * a selection level.
 * 
 */
public abstract class SelectionManager {
    /**
     * Subclasses decide which handles a selection gets and what dragging them does, reading state
     * from the shared Selection and InkContext.
     */
    protected Selection selection;
    protected InkContext mInkContext;
    
    public SelectionManager(Selection selection){
        this.selection = selection;
        // The InkContext is taken from the canvas once, when constructed; the Selection's canvas
        // must already be set.
        this.mInkContext = selection.svgCanvas.getInkContext();
    }
    /**
     * Indicates which level should be used for recursively containing.
     * 
     * @param selectedNodes The current selected GraphicsNode.
     * @return selectionLevel
     */
    public abstract int getNextSelectionLevel(HashSet<GraphicsNode> selectedNodes);
    
    /**
     * Calculate the selection items for the selected nodes.
     * 
     * @param svgCanvas The interacting Canvas.
     * @param selectedNodes The current selected GraphicsNode.
     * @param selectionLevel The selection level.
     * @return A fully initialized list of selection items.
     */
    public abstract HashSet<SelectionItem> getSelectionItems(InkCanvas svgCanvas,
            HashSet<GraphicsNode> selectedNodes, int selectionLevel);
    
    /**
     * Process the selected nodes while finishing dragging.
     * 
     * @param selectedNodes The current selected GraphicsNode.
     * @param startDrag The start point of dragging.
     * @param dragPnt The point where user has dragged.
     */
    public abstract void doTranslateAction(HashSet<GraphicsNode> selectedNodes , PointF startDrag , PointF dragPnt);
    
    /**
     * Validate to perform the translation.
     *   
     * @param selectedNodes The current selected GraphicsNode.
     * @param startDragPnt The start point of dragging.
     * @param dragPnt The point where user has dragged.
     * @return <code>true</code> if the translation is valid.
     */
    public abstract boolean validateTranslateAction(HashSet<GraphicsNode> selectedNodes , PointF startDragPnt , PointF dragPnt);
    
    /**
     * Process content of target while finishing dragging.
     * 
     * @param selectedNodes The current selected GraphicsNode.
     * @param startDragPnt The start point of dragging.
     * @param dragPnt The point where user has dragged.
     * @param target The selection target.
     */
    public abstract void doAction(HashSet<GraphicsNode> selectedNodes, PointF startDragPnt, PointF dragPnt,
            SelectionItem target);
    
    /**
     * Validate to perform the action.
     *  
     * @param selectedNodes The current selected GraphicsNode.
     * @param startDragPnt The start point of dragging.
     * @param dragPnt The point where user has dragged.
     * @param target The selection target.
     * @return <code>true</code> if the action is valid.
     */
    public abstract boolean validateAction(HashSet<GraphicsNode> selectedNodes, PointF startDragPnt, PointF dragPnt,
            SelectionItem target);
    
}
