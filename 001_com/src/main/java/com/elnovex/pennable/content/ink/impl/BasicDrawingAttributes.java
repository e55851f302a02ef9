/*
 * Holds pen attributes (flags, color, width, height and pen tip), each starting from its default,
 * and reports changes to one optional monitor. A monitor attached through attachMonitor first
 * receives every current value. After that, each setter calls it only when the new value differs
 * from the stored one, so the monitor sees each distinct change once.
 */
package com.elnovex.pennable.content.ink.impl;

import com.elnovex.pennable.content.ink.DrawingAttributes;

public class BasicDrawingAttributes implements DrawingAttributes {

    public static interface DrawingAttributesMonitor {
        public abstract void onFlagsChanged(int newFlags);
        public abstract void onColorChanged(int newColor);
        public abstract void onWidthChanged(float newWidth);
        public abstract void onHeightChanged(float newHeight);
        public abstract void onPenTipChanged(int newPenTip);
    }

    public static final int DEFAULT_PEN_TIP = 0;
    public static final float DEFAULT_SIZE = 1.0f;
    public static final int DEFAULT_COLOR = 0xff000000;
    public static final int DEFAULT_FLAGS = 1;

    private int penTip = DEFAULT_PEN_TIP;
    private float width = DEFAULT_SIZE;
    private float height = DEFAULT_SIZE;
    private int color = DEFAULT_COLOR;
    private int flags = DEFAULT_FLAGS;


    private DrawingAttributesMonitor monitor;

    /**
     * The five current values are replayed before the monitor is stored, so a newly attached
     * monitor starts in sync. A null monitor throws on the first replay call, and attaching again
     * replaces the previous monitor.
     */
    public void attachMonitor(DrawingAttributesMonitor monitor){
        monitor.onFlagsChanged(flags);
        monitor.onColorChanged(color);
        monitor.onWidthChanged(width);
        monitor.onHeightChanged(height);
        monitor.onPenTipChanged(penTip);
        this.monitor = monitor;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public void setFlags(int flags) {
        // Repeating the current value is a no-op: neither the field nor the monitor is touched.
        if(flags != this.flags){
            this.flags = flags;
            if(monitor != null){
                monitor.onFlagsChanged(flags);
            }
        }
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        if(color != this.color){
            this.color = color;
            if(monitor != null){
                monitor.onColorChanged(color);
            }
        }
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public void setWidth(float width) {
        // Floats are compared with !=, so setting the same width does nothing, while a NaN width
        // counts as a change on every call.
        if(width != this.width){
            this.width = width;
            if(monitor != null){
                monitor.onWidthChanged(width);
            }
        }
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public void setHeight(float height) {
        if(height != this.height){
            this.height = height;
            if(monitor != null){
                monitor.onHeightChanged(height);
            }
        }
    }

    @Override
    public int getPenTip() {
        return penTip;
    }

    @Override
    public void setPenTip(int tip) {
        if(tip != penTip){
            penTip = tip;
            if(monitor != null){
                monitor.onPenTipChanged(tip);
            }
        }
    }

}
