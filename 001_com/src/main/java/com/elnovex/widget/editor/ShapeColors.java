/*
 * Caches three drawing colors, all starting as black: one for stroke mode, one for text mode, and
 * one shared color for every other mode name. The current-color methods take the name of the
 * holder's current shape and pass it to getColor or setColor.
 */
package com.elnovex.widget.editor;

import android.graphics.Color;

import com.elnovex.widget.a.selection.DrawingShapeHolder;

public class ShapeColors {
    private static final String STROKE_SHAPE_ID              ="StrokeShape";
    private static final String TEXT_SHAPE_ID                ="TextShape";

    private int strokeColor = Color.BLACK;
    private int textColor = Color.BLACK;
    private int defaultColor = Color.BLACK;
    private DrawingShapeHolder editorHelper;
    /**
     * Reads the holder only once, so the editor must already have built its DrawingShapeHolder
     * before this constructor runs.
     */
    public ShapeColors(ShapeEditor editor){
        editorHelper = editor.getEditorHelper();
    }
    /**
     * 获取当前的颜色
     * */
    public int getCurrentColor(){
        String shapeID = editorHelper.getCurrentShape().getName();
        return getColor(shapeID);
    }
    /**
     * 通过shapeID获取缓存的颜色
     * */
    public int getColor(String shape){
        int color = 0;
        // Names must match exactly, and any name that is not recognized maps to the shared
        // default. A null name throws NullPointerException.
        if(shape.equals(STROKE_SHAPE_ID)) {
            color = strokeColor;
        } else if (shape.equals(TEXT_SHAPE_ID)) {
            color = textColor;
        } else {
            color = defaultColor;
        }
        return color;
    }
    /**
     * 设置当前颜色，并且缓存
     * */
    public void setCurrentColor(int currentColor){
        String shapeID = editorHelper.getCurrentShape().getName();
        setColor(shapeID,currentColor);
    }
    /**
     * 设置当前的绘制模块的颜色，并缓存
     * */
    public void setColor(String shapeID , int currentColor){
        if (shapeID.equals(STROKE_SHAPE_ID)) {
            this.strokeColor = currentColor;
        } else if (shapeID.equals(TEXT_SHAPE_ID)) {
            this.textColor = currentColor;
        } else {
            this.defaultColor = currentColor;
        }
    }
}
