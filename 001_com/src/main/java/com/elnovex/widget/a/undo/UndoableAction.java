/*
 * Bundles a name, the nodes it touches and three optional runnables for doing, undoing and redoing
 * one edit. Each run method does nothing when its runnable is null.
 */
package com.elnovex.widget.a.undo;

import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.HashSet;

public class UndoableAction {

    private String name = "";
    private Runnable executeRunnable = null;
    private Runnable undoRunnable = null;
    private Runnable redoRunnable = null;
    private HashSet<SceneNode> elements = null;

	/**
	 * Argument order is execute, undo, redo; elements may be null, and the undo manager skips a
	 * null set when collecting nodes.
	 */
	public UndoableAction(String name,
						  Runnable executeRunnable,
						  Runnable undoRunnable,
						  Runnable redoRunnable,
						  HashSet<SceneNode> elements) {
		this.name = name;
		this.executeRunnable = executeRunnable;
		this.redoRunnable = redoRunnable;
		this.undoRunnable = undoRunnable;
		this.elements = elements;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public HashSet<SceneNode> getElements() {
	    return this.elements;
	}

	/**
	 * The undo manager runs the execute runnable through getExecuteRunnable and runOnElements
	 * instead of calling this method.
	 */
	public void execute() {

	    if (this.executeRunnable != null) {
	        this.executeRunnable.run();
	    }
	}

	public void undoAction() {

	    if (this.undoRunnable != null) {
	        this.undoRunnable.run();
	    }
	}

	public void redoAction() {

	    if (this.redoRunnable != null) {
	        this.redoRunnable.run();
	    }
	}

	@Override
	public String toString() {
		return getName();
	}

    public Runnable getExecuteRunnable() {
        return executeRunnable;
    }
}
