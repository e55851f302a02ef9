/*
 * Named, ordered group of undoable actions that the undo manager records, undoes and redoes as one
 * step. The flag says whether its runnables are to run on the UI thread.
 */
package com.elnovex.widget.a.undo;

import java.util.LinkedList;

public class ActionList extends LinkedList<UndoableAction> {

    private String name = "";
    private boolean invokeInUiThread = false;

    public ActionList(String name, boolean invokeInUIThread) {
	this.name = name;
	this.invokeInUiThread = invokeInUIThread;
    }

    public String getName() {
	return this.name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public boolean isInvokeInUiThread() {
	return invokeInUiThread;
    }

    @Override
    public synchronized String toString() {

	// Builds for example "Move=[a, b, ]" for actions named a and b; the separator stays after the
	// last entry.
	String ret = getName() + "=[";
	for (UndoableAction action : this) {
	    ret += action.toString() + ", ";
	}

	ret += "]";
	return ret;
    }
}
