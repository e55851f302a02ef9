/*
 * Keeps undo and redo history as two stacks of action lists and runs their runnables through the
 * canvas. addAction records a list and immediately runs each action's execute runnable. undo moves
 * the newest list to the redo stack and runs its undo runnables in reverse order; redo moves it
 * back and runs the redo runnables in forward order. Both first end any pending layout edit, then
 * pass the union of the list's nodes to runOnElements, on the UI thread when the list asks for it.
 */
package com.elnovex.widget.a.undo;

import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class UndoManager {

	private OverlayCanvas editor;

	private LinkedList<ActionList> undoStack = new LinkedList<ActionList>();
	private LinkedList<ActionList> redoStack = new LinkedList<ActionList>();

	/**
	 * Undo depth cap; the redo stack has no cap, but it only ever holds lists taken from the undo
	 * stack.
	 */
	private static final int MAX_HISTORY = 30;

	public UndoManager(OverlayCanvas canvas) {
		this.editor = canvas;
	}

	public void addAction(ActionList actionList,
            				boolean refreshSelection)
	{

	    // append child actions
	    if (this.undoStack.size() >= MAX_HISTORY) {
	        this.undoStack.removeFirst();
	    }

	    this.undoStack.addLast(actionList);
        // A newly recorded action makes the redo history unreachable, so it is discarded.
        this.redoStack.clear();

    	// Each action runs separately with its own node set, and the list is already recorded
    	// before any of them runs.
    	for(UndoableAction action: actionList) {
    	    // dispatching action
    	    HashSet<SceneNode> elements = action.getElements();
    		Runnable executeRunnable = action.getExecuteRunnable();

            boolean invokeInUiThread = actionList.isInvokeInUiThread();

    		this.editor.runOnElements(executeRunnable, elements, invokeInUiThread);
    	}

    	// Asks the controller to refresh its items only when the caller requests it.
    	if (refreshSelection) {
    	    this.editor.getController().refreshItems(true);
    	}
    }

	public void undo() {

	    // finish any pending edit
	    this.editor.getLayout().endEdit();

		if (this.undoStack.size() > 0) {

			final ActionList actionList = this.undoStack.getLast();
			this.undoStack.remove(actionList);
			this.redoStack.add(actionList);

			// Union of all node sets in the list; actions with a null set add nothing.
			Set<SceneNode> elements = new HashSet<SceneNode>();

			for(UndoableAction action : actionList) {
			    if (null != action.getElements()) {
			        elements.addAll(action.getElements());
			    }
			}

			Runnable executeRunnable = new Runnable() {

                @Override
                public void run() {

                    UndoableAction current = null;
                    // Reverse order: for a list [a, b] the undo runs b and then a, the opposite of
                    // the order used by execute and redo.
                    for(int i = actionList.size() - 1; i >= 0; i--) {
                        try {
                            current = actionList.get(i);
                        } catch(Exception ex) {
                        }

                        if (current != null) {
                            current.undoAction();
                        }
                    }
                }
            };

            boolean invokeInUiThread = actionList.isInvokeInUiThread();

            this.editor.runOnElements(executeRunnable, elements, invokeInUiThread);
		}
	}

	public void redo() {

	    // finish any pending edit
        this.editor.getLayout().endEdit();

		if (this.redoStack.size() > 0) {

			final ActionList actionList = this.redoStack.getLast();
			this.redoStack.remove(actionList);
			this.undoStack.add(actionList);

			Set<SceneNode> elements = new HashSet<SceneNode>();
            for(UndoableAction action : actionList) {
                if (null != action.getElements()) {
                    elements.addAll(action.getElements());
                }
            }

			Runnable executeRunnable = new Runnable() {

	            @Override
	            public void run() {
            		// Redo runs in list order, the same order as the execute runnables in
            		// addAction.
            		for(UndoableAction action : actionList) {
            			action.redoAction();
            		}
	            }
	        };

            boolean invokeInUiThread = actionList.isInvokeInUiThread();

            this.editor.runOnElements(executeRunnable, elements, invokeInUiThread);
		}
	}

	public void clearHistory() {
		undoStack.clear();
		redoStack.clear();
	}

	/**
	 * Later addAction, undo and redo calls read the editor, so this must be the last call on the
	 * manager.
	 */
	public void release() {
	    clearHistory();

	    editor = null;
	}

	/**
	 * Name of the list the next undo would revert, or null when the history is empty.
	 */
	public String getUndoLabel() {
	    String label = null;

	    if (this.undoStack.size() > 0) {
	        label = this.undoStack.getLast().getName();
	    }

	    return label;
	}

    /**
     * Name of the list the next redo would reapply, or null when nothing can be redone.
     */
    public String getRedoLabel() {
        String label = null;

        if (this.redoStack.size() > 0) {
            label = this.redoStack.getLast().getName();
        }

        return label;
    }
}
