/*
 * Holds the pen attributes (flags, color, width, height and pen tip), starting from the defaults,
 * where both width and height begin at DEFAULT_PEN_WIDTH. It reports changes to at most one
 * Monitor. Each setter ignores a value equal to the current one; otherwise it stores the value and
 * then notifies. setMonitor replays all five current values to the new monitor before keeping it.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Color;

import com.elnovex.pennable.content.ink.DrawingAttributes;

public class DrawingAttributesImpl implements DrawingAttributes {

	/**
	 * Also used as the starting height, so a fresh object is 1 by 1.
	 */
	public	static final float DEFAULT_PEN_WIDTH = 1f;
	public	static final int   DEFAULT_PEN_TIP = 0;
	public	static final int   DEFAULT_COLOR = Color.BLACK;
	public	static final int   DEFAULT_FLAGS = 1;
	
	public interface Monitor {
		void onFlagsChanged(int flags);
		void onColorChanged(int color);
		void onWidthChanged(float width);
		void onHeightChanged(float height);
		void onPenTipChanged(int penTip);
	}

	private int penTip = DEFAULT_PEN_TIP;
	private float width = DEFAULT_PEN_WIDTH;
	private float height = DEFAULT_PEN_WIDTH;
	private int color = DEFAULT_COLOR;
	private int flags = DEFAULT_FLAGS;

	private Monitor monitor;

	/**
	 * m must be non-null. A monitor replaced by a later call receives nothing further, since only
	 * one is kept.
	 */
	public void setMonitor(Monitor m) {
		m.onFlagsChanged(this.flags);
		m.onColorChanged(this.color);
		m.onWidthChanged(this.width);
		m.onHeightChanged(this.height);
		m.onPenTipChanged(this.penTip);
		monitor = m;
	}

	@Override
	public int getFlags() {
		return this.flags;
	}

	@Override
	public void setFlags(int flags) {
		// Example: setFlags(1) on a fresh object does nothing, because DEFAULT_FLAGS is already 1.
		if (flags != this.flags) {
			this.flags = flags;
			if (monitor != null) {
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
		if (color != this.color) {
			this.color = color;
			if (monitor != null) {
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
		if (width != this.width) {
			this.width = width;
			if (monitor != null) {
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
		if (height != this.height) {
			this.height = height;
			if (monitor != null) {
				monitor.onHeightChanged(height);
			}
		}
	}

	@Override
	public int getPenTip() {
		return penTip;
	}

	@Override
	public void setPenTip(int penTip) {
		if (penTip != this.penTip) {
			this.penTip = penTip;
			if (monitor != null) {
				monitor.onPenTipChanged(penTip);
			}
		}
	}

}
