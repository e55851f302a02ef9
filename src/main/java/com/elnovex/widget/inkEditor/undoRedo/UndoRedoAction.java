package com.elnovex.widget.inkEditor.undoRedo;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.HashSet;

/**
 * Represents an action that can be undone/redone.
 */
public class UndoRedoAction {

    /**
     * The name of the action.
     */
    private String name = ""; 
    
    /**
     * The executeRunnable of the action. (Invoked when execute it first time.)
     */
    private java.lang.Runnable executeRunnable;
    
    /**
     * The undoRunnable of the action.
     */
    private java.lang.Runnable undoRunnable;
    
    /**
     * The redoRunnable of the action.
     */
    private java.lang.Runnable redoRunnable;
    
    /**
     * The elements referenced by this action.
     */
    private HashSet<GraphicsNode> elements;
    
    /**
     * Constructor.
     * 
     * @param name Name/label of the UndoRedoAction
     * @param executeAction Runnable that will perform the action
     * @param undoAction Runnable that will undo the action
     * @param redoAction Runnable that will redo the action
     * @param elements Elements referenced by this action
     */
    public UndoRedoAction(String name,Runnable executeAction, Runnable undoAction, Runnable redoAction,
            HashSet<GraphicsNode> elements) {
        this.name = name;
        this.executeRunnable = executeAction;
        // The execute runnable runs only once, when the action is added. Later redos use
        // redoRunnable, which may differ from it.
        this.redoRunnable = redoAction;
        this.undoRunnable = undoAction;
        this.elements = elements;
    }
    
    /**
     * Gets the name of the UndoRedoAction.
     * @return The name
     */
    public String getName() {
        return name;
    }
    
    /**
     * Sets the name of the UndoRedoAction.
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the elements referenced by this object.
     * 
     * @return The elements
     */
    public HashSet<GraphicsNode> getElements() {
        // Returns the stored set itself, not a copy. It may be null, and UndoRedo checks for that
        // when collecting nodes.
        return elements;
    }

    /**
     * Execute the action.
     */
    public void execute() {
        if (executeRunnable != null) {
            executeRunnable.run();
        }
    }
    
    /**
     * Undo the action.
     */
    public void undo() {
        if (undoRunnable != null) {
            undoRunnable.run();
        }
    }

    /**
     * Redo the action.
     */
    public void redo() {
        if (redoRunnable != null) {
            redoRunnable.run();
        }
    }

    /**
     * Returns the name of the UndoRedoAction.
     * @see Object#toString()
     */
    public String toString() {
        return this.getName();
    }

	public java.lang.Runnable getExecuteRunnable() {
		return executeRunnable;
	}    
    
    
}
