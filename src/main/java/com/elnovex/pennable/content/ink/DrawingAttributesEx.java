package com.elnovex.pennable.content.ink;

import android.graphics.RectF;

/**
 * Text layout attributes added on top of the stroke attributes; every size here is in pixels.
 */
public interface DrawingAttributesEx extends DrawingAttributes {

    /**
     * 获取文字ascent, 单位像素
     * 
     * @return 文字ascent，单位像素
     */
    public float getFontAscent();

    /**
     * 设置文字ascent, 单位像素
     * 
     * @param fontAscent
     *            单位像素
     */
    public void setFontAscent(float fontAscent);

    /**
     * 获取文本字体
     * 
     * @return 文本字体
     */
    public String getFontFamilyName();

    /**
     * 设置文本字体
     * 
     * @param fontFamilyName
     *            文本字体
     */
    public void setFontFamilyName(String fontFamilyName);

    /**
     * 获取文字Padding
     * 
     * @return textPadding
     */
    public RectF getPadding();

    /**
     * 设置文字padding
     * 
     * @param paddingLeft
     *            左对齐时的左边距，单位像素
     * @param paddingTop
     *            单位像素
     * @param paddingRight
     *            右对齐时的右边距，单位像素
     * @param paddingBottom
     *            单位像素
     */
    public void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom);

    /**
     * 获取文字行高
     * 
     * @return 行高，单位像素
     */
    public float getLineHeight();

    /**
     * 设置文字行高
     * 
     * @param lineHeight
     *            行高，单位像素
     */
    public void setLineHeight(float lineHeight);

    /**
     * 获取文字大小
     * 
     * @return 文字大小，单位像素
     */
    public float getTextSize();

    /**
     * 设置文字大小
     * 
     * @param textSize
     *            文字大小，单位像素
     */
    public void setTextSize(float textSize);
}
