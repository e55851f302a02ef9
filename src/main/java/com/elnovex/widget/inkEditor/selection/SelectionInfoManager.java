/*
 * Keeps the editor's mode and the shape used for drawing; setSelectionMode stores both and resets
 * the canvas selection, while setDrawingShape swaps only the shape.
 */
package com.elnovex.widget.inkEditor.selection;

import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.shapes.AbstractShape;

/**
 * Holds the editor's current mode and drawing shape.
 */
public class SelectionInfoManager {
    public static final int MODE_EDIT = 0;
    public static final int MODE_SELECT = 1;

    private InkContext owner;
    /**
     * Selection mode until setSelectionMode is first called.
     */
    private int mode = MODE_SELECT;
    private AbstractShape shape;

    public SelectionInfoManager(InkContext owner) {
        this.owner = owner;
    }

    public void setSelectionMode(int mode, AbstractShape shape) {
        this.mode = mode;
        this.shape = shape;
        InkCanvas canvas = owner.getInkCanvas();
        // Pending selection operations are cancelled before every mode change made here.
        canvas.getSelection().cancelAll();
        // The sub-mode is set to MODE_EDIT whatever mode was passed in.
        canvas.getSelection().setSubMode(MODE_EDIT);
    }

    public void setDrawingShape(AbstractShape shape) {
        // Leaves the mode and the canvas selection as they are.
        this.shape = shape;
    }

    public AbstractShape getDrawingShape() {
        return shape;
    }

    public int getSelectionMode() {
        return mode;
    }
}
