/*
 * Owns the overlay canvas and the helper objects that drawing tools share, and keeps a set of
 * registered tools. The constructor builds the helpers and a stroke tool right away. Tools added
 * later through addModule join the same set. release resets every tool once and then drops the
 * set.
 */
package com.elnovex.widget.editor;

import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.a.selection.DrawingShapeHolder;
import com.elnovex.widget.a.shape.ElementTool;
import com.elnovex.widget.a.shape.StrokeShape;

import java.util.HashSet;
import java.util.Iterator;

public class ShapeEditor {
    private OverlayCanvas canvas;
    private TextStyle textStyle;
    private ShapeColors shapeColors;
    private RectUtils rectUtils;
    private DrawingShapeHolder editorHelper;
    public  ElementTool strokeShape;
    
    /**
     * Because this is a HashSet, each tool is registered at most once and the iteration order is
     * not defined.
     */
    protected HashSet<ElementTool> shapes = new HashSet<ElementTool>();

    private HandwritingEventListener handwritingListener;
    
    public ShapeEditor(OverlayCanvas canvas){
        this.canvas = canvas;
        initModules();
    }
    /**
     * 初始化shape管理类
     * */
    private void initModules(){
        rectUtils   = new RectUtils(); 
        
        // Must be created before ShapeColors, because that constructor fetches this holder through
        // getEditorHelper; in the other order it would receive null.
        editorHelper = new DrawingShapeHolder(this);
        
        textStyle   = new TextStyle(this);
        
        shapeColors = new ShapeColors(this);
        
        strokeShape = new StrokeShape(this);
        shapes.add(strokeShape);
    }
    
    public void release() {
        if (shapes != null) {
            Iterator<ElementTool> it = shapes.iterator();
            while (it.hasNext()) {
                ElementTool shape = it.next();
                shape.reset();
            }
            // After release, addModule throws NullPointerException and getShapes returns null. A
            // second call to release does nothing.
            shapes = null;
        }
    }
    
    public OverlayCanvas getCanvas(){
    	return canvas;
    }
    
    public RectUtils getRectUtils(){
        return rectUtils;
    }
    
    public void addModule(ElementTool module){
        shapes.add(module);
    }
    
    public DrawingShapeHolder getEditorHelper() {
        return editorHelper;    
    }

    public HashSet<ElementTool> getShapes() {
        return shapes;
    }
    
    public TextStyle getTextStyle() {
        return textStyle;
    }
    
    public ShapeColors getShapeColors() {
        return shapeColors;
    } 

    //handwriting listener
    public void setHandwritingListener(HandwritingEventListener l) {
        handwritingListener = l;
    }
    
    public HandwritingEventListener getHandwritingListener() {
        return handwritingListener;
    }
}
