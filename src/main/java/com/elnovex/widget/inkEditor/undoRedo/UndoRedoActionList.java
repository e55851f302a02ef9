package com.elnovex.widget.inkEditor.undoRedo;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * List of UndoRedoAction's.
 * 
 */
public class UndoRedoActionList extends LinkedList<UndoRedoAction> {
    private String name = "";
    /**
     * Passed to the canvas queue with every runnable of this list, to choose the thread they run
     * on.
     */
    private boolean invokeInUIThread = false;

    /**
     * The constructor
     */
    public UndoRedoActionList(String name, boolean inUI) {
        this.name = name;
        this.invokeInUIThread = inUI;
    }
    
    /**
     * Gets the name of the UndoRedoActionList.
     * 
     * @return The name of the UndoRedoActionList.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the UndoRedoActionList.
     * 
     * @param name the name of the UndoRedoActionList
     */
    public void setName(String name) {
        this.name = name;
    }
    
    
    public boolean isInvokeInUIThread() {
		return invokeInUIThread;
	}
    
    /**
     * Returns the string representation of this UndoRedoActionList. The string 
     * representation consists of a list of the collection's UndoRedoActions, in 
     * the order they are returned by its iterator, enclosed in square brackets 
     * ("[]"). The UndoRedoActions are separated by commas and spaces.
     * @return The string representation of this object.
     */
    public synchronized String toString() {
        String result = this.getName() + "=[";
        Iterator<UndoRedoAction> iterator = this.iterator();
        while (iterator.hasNext()) {
            UndoRedoAction action = iterator.next();
            // Each action, including the last, is followed by ", ", so a list of two prints as
            // "name=[a, b, ]".
            result += action.toString() + ", ";
        }
        result += "]";
        return result;
    }
}
