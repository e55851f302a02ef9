package com.elnovex.widget.inkEditor.undoRedo;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * This class contains UndoRedoAction lists.
 */
public class UndoRedo {
    private static final int MAX_ACTION_LISTS = 30;
    
    private LinkedList<UndoRedoActionList> undoStack = new LinkedList<UndoRedoActionList>();
    private LinkedList<UndoRedoActionList> redoStack = new LinkedList<UndoRedoActionList>();
    private InkCanvas inkCanvas;

    public UndoRedo(InkCanvas inkCanvas) {
        this.inkCanvas = inkCanvas;
    }

    /**
     * Add a new UndoRedoActionList and enqueue its execute runnables.
     */
    public void addActionList(UndoRedoActionList actionList, boolean cancelSelection) {
    	// The history is capped at 30 lists. The oldest one is dropped before the newest is added.
    	if (undoStack.size() >= MAX_ACTION_LISTS) {
            undoStack.removeFirst();
        }
    	
        undoStack.addLast(actionList);
        // Any new action makes the redo history invalid.
        redoStack.clear();
        
        // Each action's execute runnable is queued right away, so adding a list also performs it.
        // It is queued together with the nodes it touches.
        for (UndoRedoAction ura : actionList) {
        	HashSet<GraphicsNode> nodes = ura.getElements();
            Runnable r = ura.getExecuteRunnable();
            inkCanvas.enqueue(r, nodes, actionList.isInvokeInUIThread());
        }
        if(cancelSelection){
	        // Refresh the selection so it is rebuilt from the nodes' current bounds.
	        inkCanvas.getSelection().refreshSelection(true);
        }
        // Only a non-empty list marks the document as modified.
        if(actionList.size() > 0)
        	inkCanvas.getPennableLayout().fireModifiedChange();
    }

    /**
     * Check if it is possible to redo.
     * 
     * @return true if it is possible to redo
     */
    public boolean canRedo() {    
        return redoStack == null ? false : redoStack.size() > 0;
    }

    /**
     * Check if it is possible to undo.
     * 
     * @return true if it is possible to undo
     */
    public boolean canUndo() {        
        return undoStack == null ? false : undoStack.size() > 0; 
    }

    /**
     * Undo the last action list.
     */
    public void undoLastAction() {
        // Any edit in progress is ended before undo runs, so its pending changes are recorded
        // first.
        inkCanvas.getPennableLayout().endEdit();
        if (undoStack.size() > 0) {
            final UndoRedoActionList actionList = undoStack.getLast();
            // Moving the list to the redo stack happens now, but the undo itself runs later
            // through the canvas queue.
            undoStack.remove(actionList);
            redoStack.add(actionList);
            
            Set<GraphicsNode> elements = new HashSet<GraphicsNode>();
            for (UndoRedoAction action : actionList) {
	            if (action.getElements() != null) {
	                elements.addAll(action.getElements());
	            }
            }            
            
            Runnable undoAction = new Runnable() {
                public void run() {
                    UndoRedoAction action = null;
                    // Actions are undone in reverse order, so later steps are reverted before the
                    // earlier steps they depend on.
                    for (int i = actionList.size() - 1; i >= 0; i--) {
                    	try {
							action = actionList.get(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(action != null)
							action.undo();
                    }
                }
            };                
            inkCanvas.enqueue(undoAction, elements, actionList.isInvokeInUIThread());
        }
    }

    /**
     * Redo the last action list.
     */
    public void redoLastAction() {
        // As with undo, any edit in progress is ended first. The redo stack gets no cap because it
        // never grows beyond what undo moved onto it.
        inkCanvas.getPennableLayout().endEdit();
        if (redoStack.size() > 0) {
            final UndoRedoActionList actionList = redoStack.getLast();
            redoStack.remove(actionList);
            undoStack.add(actionList);
            
            Set<GraphicsNode> elements = new HashSet<GraphicsNode>();
            for (UndoRedoAction action : actionList) {
	            if (action.getElements() != null) {
	                elements.addAll(action.getElements());
	            }
            }            
            
            Runnable redoAction = new Runnable() {
                public void run() {
                	// Redo replays actions in their original order.
                	for (UndoRedoAction action : actionList)
                		action.redo();
                }
            };
            inkCanvas.enqueue(redoAction, elements, actionList.isInvokeInUIThread());
        }
    }

    /**
     * Clear the undo/redo stacks.
     */
    public void reset() {
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * Dispose this instance. Releases the UndoRedoActionLists.
     */
    public void dispose() {
        // The canvas is released, so this instance must not be used again after dispose.
        reset();
        inkCanvas = null;
    }

    /**
     * Get the undo UndoRedoActionList label.
     * 
     * @return The label of the last UndoRedoActionList that can be undone, or
     *         null if no UndoRedoAction can be undone.
     */
    public String getUndoActionListLabel() {
        String label = null;
        if (undoStack.size() > 0) {
            label = undoStack.getLast().getName();
        }
        return label;
    }

    /**
     * Get the redo UndoRedoActionList label.
     * 
     * @return The label of the last UndoRedoActionList that can be redone,
     *         or null if no UndoRedoAction can be redone.
     */
    public String getRedoActionListLabel() {
        String label = null;
        if (redoStack.size() > 0) {
            label = redoStack.getLast().getName();
        }
        return label;
    }
    
}
