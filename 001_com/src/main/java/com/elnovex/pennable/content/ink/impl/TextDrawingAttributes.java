/*
 * Combines pen attributes with text layout settings. Every DrawingAttributes call is forwarded to
 * the public attributes object, whose own monitor reports those changes. Text size, line height,
 * font family, ascent and padding are kept here and reported to a separate TextAttributesMonitor.
 * Text size, line height and font family notify only on change; padding and ascent notify on every
 * call.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.RectF;

import com.elnovex.pennable.content.ink.DrawingAttributesEx;

public class TextDrawingAttributes implements DrawingAttributesEx {

    public static interface TextAttributesMonitor {
        public abstract void onTextSizeChanged(float textSize);

        public abstract void onLineHeightChanged(float lineHeight);

        public abstract void onFontFamilyName(String fontFamilyName);

        public abstract void onFontAscent(float ascent);

        public abstract void onPaddingChanged(float left, float top, float right, float bottom);
    }

    /**
     * The object can be replaced through setAttributes, and the forwarding methods use whichever
     * object is current. A monitor attached to the old object stays with it and is not moved over.
     */
    public BasicDrawingAttributes attributes = new BasicDrawingAttributes();

    public static final float DEFAULT_TEXT_SIZE = 20.0f;
    public static final float DEFAULT_LINE_HEIGHT = 25.0f;
    public static final int DEFAULT_COLOR = 0xff000000;
    public static final int DEFAULT_FLAGS = 1;

    protected TextAttributesMonitor monitor;

    public void setAttributes(BasicDrawingAttributes attrs) {
        this.attributes = attrs;
    }

    /**
     * Replays text size, line height and font family name before storing the monitor. Padding and
     * ascent are not replayed, so the monitor learns of them only on their next setter call.
     */
    public void attachMonitor(TextAttributesMonitor monitor) {
        monitor.onTextSizeChanged(textSize);
        monitor.onLineHeightChanged(lineHeight);
        monitor.onFontFamilyName(fontFamilyName);
        this.monitor = monitor;
    }

    // DrawingAttributes 部分
    @Override
    public int getFlags() {
        return attributes.getFlags();
    }

    @Override
    public void setFlags(int flags) {
        attributes.setFlags(flags);
    }

    @Override
    public int getColor() {
        return attributes.getColor();
    }

    @Override
    public void setColor(int color) {
        attributes.setColor(color);
    }

    @Override
    public float getWidth() {
        return attributes.getWidth();
    }

    @Override
    public void setWidth(float width) {
        attributes.setWidth(width);
    }

    @Override
    public float getHeight() {
        return attributes.getHeight();
    }

    @Override
    public void setHeight(float height) {
        attributes.setHeight(height);
    }

    @Override
    public int getPenTip() {
        return attributes.getPenTip();
    }

    @Override
    public void setPenTip(int tip) {
        attributes.setPenTip(tip);
    }

    // 文本部分
    private float textSize = DEFAULT_TEXT_SIZE;
    private float lineHeight = DEFAULT_LINE_HEIGHT;
    private String fontFamilyName = null;
    private float fontAscent = 0.0f;
    private RectF padding = new RectF();

    @Override
    public void setTextSize(float size) {
        // For example, setting 20 on a fresh instance does nothing, since 20 is already the
        // default.
        if (this.textSize != size) {
            this.textSize = size;
            if (monitor != null) {
                monitor.onTextSizeChanged(size);
            }
        }
    }

    @Override
    public float getTextSize() {
        return this.textSize;
    }

    @Override
    public void setLineHeight(float height) {
        if (this.lineHeight != height) {
            this.lineHeight = height;
            if (monitor != null) {
                monitor.onLineHeightChanged(height);
            }
        }
    }

    @Override
    public float getLineHeight() {
        return this.lineHeight;
    }

    @Override
    public void setFontFamilyName(String familyName) {
        // Names are compared by reference, not equals, so an equal but distinct String still
        // counts as a change and notifies; null needs no special handling here.
        if (this.fontFamilyName != familyName) {
            this.fontFamilyName = familyName;
            if (monitor != null) {
                monitor.onFontFamilyName(familyName);
            }
        }
    }

    @Override
    public String getFontFamilyName() {
        return this.fontFamilyName;
    }


    /**
     * Notifies on every call, even when the four values match the current padding.
     */
    @Override
    public void setPadding(float left, float top, float right, float bottom) {
        this.padding.set(left, top, right, bottom);
        if (monitor != null) {
            monitor.onPaddingChanged(left, top, right, bottom);
        }
    }

    @Override
    public RectF getPadding() {
        // Returns the internal RectF itself, so changing it alters the padding without any monitor
        // call.
        return this.padding;
    }

    /**
     * Unlike text size, there is no equality check, so each call notifies the monitor.
     */
    @Override
    public void setFontAscent(float ascent) {
        this.fontAscent = ascent;
        if (monitor != null) {
            monitor.onFontAscent(ascent);
        }
    }

    @Override
    public float getFontAscent() {
        return this.fontAscent;
    }
}
