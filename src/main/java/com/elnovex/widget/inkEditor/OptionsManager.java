/*
 * Holds the current drawing options: text size with its matching line height, stroke and shape
 * widths, a bold/italic bit mask, font family, font ascent and padding. Setting either the text
 * size or the line height recomputes the other through LayoutUtil, so the pair stays consistent.
 * The constructor ignores its context argument, and every field starts from a fixed default.
 */
package com.elnovex.widget.inkEditor;

import android.graphics.RectF;

import com.elnovex.util.LayoutUtil;

public class OptionsManager {

    private float textSize = 30f;
    private float strokeWidth = 1, shapeWidth = 1;
    /**
     * Derived from the initial text size of 30, so the pair matches before any setter runs.
     */
    private float lineHeight = LayoutUtil.getLineHeight(textSize);
    // bit flags: 1 = bold, 2 = italic
    private int textStyle = 0;
    private String fontFamilyName = null;
    private float fontAscent = 0f;
    private RectF padding = new RectF();

    public OptionsManager(InkContext aInkContext) {
    }

    public void setFontAscent(float aFontAscent) {
        fontAscent = aFontAscent;
    }

    public float getFontAscent() {
        return fontAscent;
    }

    public void setSrokeWidth(float aNewWidth) {
        strokeWidth = aNewWidth;
    }

    public float getSrokeWidth() {
        return strokeWidth;
    }

    public float getShapeWidth() {
        return shapeWidth;
    }

    public void setTextSize(float size) {
        lineHeight = LayoutUtil.getLineHeight(size);
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float size) {
        lineHeight = size;
        textSize = LayoutUtil.getTextSize(size);
    }

    public int getTextStyle() {
        return textStyle;
    }

    /**
     * Only bit 1 changes and the italic bit is kept; for example, style 3 with bold cleared
     * becomes 2.
     */
    public void setBoldText(boolean aIsBold) {
        if (aIsBold)
            textStyle |= 1;
        else
            textStyle &= ~1;
    }

    public void setItalicText(boolean aIsItalic) {
        if (aIsItalic)
            textStyle |= 2;
        else
            textStyle &= ~2;
    }

    public void setFontFamilyName(String aFontFamily) {
        fontFamilyName = aFontFamily;
    }

    public String getFontFamilyName() {
        return fontFamilyName;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        padding.set(left, top, right, bottom);
    }

    /**
     * Returns the stored RectF itself, so a caller that changes it also changes the padding.
     */
    public RectF getPadding() {
        return padding;
    }
}
