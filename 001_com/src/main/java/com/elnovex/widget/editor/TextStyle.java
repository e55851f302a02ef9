/*
 * Holds the attributes used to draw text and builds a matching Paint only when first asked.
 * setTextSize, setBold, setItalic and setFontFile clear the cached Paint, so the next getPaint
 * call builds a new one. strokeWidth, ascent and bounds are only stored and returned.
 */
package com.elnovex.widget.editor;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.elnovex.widget.inkBrowser.element.TextNode;

public class TextStyle {
    
    private float strokeWidth = 1.0f;
    /**
     * No setter exists in this class, so getScale returns 1.0.
     */
    private float scale = 1.0f; 
    private float textSize = 30.0f;
    /**
     * Bit set of Typeface style constants, where BOLD is 1 and ITALIC is 2. setBold(true) followed
     * by setItalic(true) gives 3, and a later setBold(false) leaves 2.
     */
    private int styleFlags = 0;
    private String fontFile = null;
    private float ascent = 0.0f;
    private RectF bounds = new RectF();
    private Paint paint = null;

    public TextStyle(ShapeEditor editor){
    }
    
    public void setAscent(float ascent) {
        this.ascent = ascent;
    }
    
    public float getAscent() {
        return ascent;
    }
    
    public void setStrokeWidth(float width){
        strokeWidth = width;
    }
    
    public float getStrokeWidth(){
        return strokeWidth; 
    }
    
    public float getScale(){
        return scale;
    }
    /**
     * the value will be used to set the 'size' of TextStyle's Paint
     */
    public void setTextSize(float size){
        textSize = size;
        paint = null; 
    }
    
    public float getTextSize(){
        return textSize; 
    }
    
    public void setLineHeight(float height) {
        textSize = TextNode.TextContent.computeTextSize(height);
    }
    
    public float getDisplayTextSize() {
    	return TextNode.TextContent.computeLineHeight(textSize);
    }
    
    public int getStyleFlags(){
        return styleFlags;
    }
    
    public void setBold(boolean flag) {
        if(flag) {
            styleFlags |= Typeface.BOLD;
        } else {
            styleFlags &= ~Typeface.BOLD;
        }
        paint = null;
    }

    public void setItalic(boolean flag) {
        if(flag) {
            styleFlags |= Typeface.ITALIC;
        } else {
            styleFlags &= ~Typeface.ITALIC;
        }
        paint = null;
    }
    
    public void setFontFile(String file){
        fontFile = file;
        paint = null;
    }
    
    public String getFontFile() {
        return fontFile;
    }
    
    public Paint getPaint(){
        // The new Paint uses anti-aliasing and the current text size, plus the typeface from the
        // font file if one is set.
        if (paint == null){
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textSize);
            if (fontFile != null){
                Typeface face = null;
                try {
                    // If the file cannot be loaded, the exception is swallowed and the Paint keeps
                    // its default typeface. The load is not tried again until a setter clears the
                    // cached Paint.
                    face = Typeface.createFromFile(fontFile);
                    paint.setTypeface(face);
                } catch (Exception e) {
                    //ignore
                }
            }
        }
        return paint;
    }
    /**
     * set bounds of the text that means the rect of text element
     */
    public void setBounds(float x1, float y1, float x2, float y2) {
        bounds.set(x1, y1, x2, y2);
    }
    
    public RectF getBounds() {
        // Returns the stored RectF itself, so any change the caller makes alters these bounds.
        return bounds;
    }
}
