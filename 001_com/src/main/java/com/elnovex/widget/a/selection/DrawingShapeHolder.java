package com.elnovex.widget.a.selection;

import com.elnovex.widget.editor.ShapeEditor;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.a.shape.ElementTool;

/**
 * Holds the editor's current mode and drawing tool.
 */
public class DrawingShapeHolder {
    public static final int MODE_EDIT = 0;
    public static final int MODE_SELECT = 1;

    private ShapeEditor owner;
    private int mode = MODE_SELECT;
    private ElementTool shape;
    public DrawingShapeHolder(ShapeEditor owner) {
        this.owner = owner;
    }

    public void setMode(int mode, ElementTool shape) {
        this.mode = mode;
        this.shape = shape;

        OverlayCanvas canvas = owner.getCanvas();

        // Pending controller operations are cancelled before every mode change made here.
        canvas.getController().cancelAll();
        canvas.getController().setSubMode(MODE_EDIT);
    }
    
    public void setShape(ElementTool shape) {
        this.shape = shape;
    }

    public ElementTool getShape() {
        return shape;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Unlike setMode, these entry points clear the tool and do not cancel pending operations.
     */
    public void enterEditMode() {
        mode = MODE_EDIT;
        shape = null;
        OverlayCanvas canvas = owner.getCanvas();
        canvas.getController().setSubMode(MODE_EDIT);
    }

    public void enterSelectMode() {
        mode = MODE_SELECT;
        shape = null;
        OverlayCanvas canvas = owner.getCanvas();
        canvas.getController().setSubMode(MODE_EDIT);
    }
}
