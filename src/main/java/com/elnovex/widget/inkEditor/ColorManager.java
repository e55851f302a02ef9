/*
 * Keeps one color per shape kind: strokes, text, and a single default shared by every other shape
 * id, all starting black. The current-color methods ask the selection manager, fetched once at
 * construction, for the shape being drawn and pass its id to the by-name methods, so they act on
 * whatever shape is being drawn at the time of the call.
 */
package com.elnovex.widget.inkEditor;

import android.graphics.Color;

import com.elnovex.widget.inkEditor.selection.SelectionInfoManager;

public class ColorManager {

    private static final String STROKE_SHAPE_ID = "StrokeShape";
    private static final String TEXT_SHAPE_ID = "TextShape";

    private int strokeColor = Color.BLACK;
    private int textColor = Color.BLACK;
    private int defaultColor = Color.BLACK; 

    private SelectionInfoManager selectionManager;

    public ColorManager(InkContext aInkContext) {
        selectionManager = aInkContext.getSelectionManager();
    }

    public int getCurrentColor() {
        return getShapeColor(selectionManager.getDrawingShape().getId());
    }

    public int getShapeColor(String shape_name) {
        if(shape_name.equals(STROKE_SHAPE_ID)){
            return strokeColor;
        } else if(shape_name.equals(TEXT_SHAPE_ID)){
            return textColor;
        }
        return defaultColor;
    }

    public void setCurrentColor(int newColor) {
        setShapeColor(selectionManager.getDrawingShape().getId(), newColor);
    }

    /**
     * Any id other than the stroke and text ids writes the shared default, so every other shape
     * kind changes color together.
     */
    public void setShapeColor(String shape, int newColor) {
        if(shape.equals(STROKE_SHAPE_ID)){
            strokeColor = newColor;
        } else if(shape.equals(TEXT_SHAPE_ID)){
            textColor = newColor;
        } else {
        	defaultColor = newColor;        	
        }
    }

}
