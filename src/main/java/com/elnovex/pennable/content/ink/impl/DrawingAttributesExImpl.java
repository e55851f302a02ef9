/*
 * Keeps text-layout settings (text size, line height, font family name, font ascent and padding)
 * itself and forwards every pen setting (flags, color, width, height, pen tip) to the wrapped
 * DrawingAttributesImpl in attrs. Each text setter stores the value and then reports it to the
 * MonitorEx, if one is registered. Text size, line height and family name report only when the
 * value differs; padding and ascent report on every call. Registering a monitor first replays the
 * current size, height and family name, but not the padding or ascent.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Color;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.DrawingAttributesEx;

public class DrawingAttributesExImpl implements DrawingAttributesEx {

	public static final float DEFAULT_TEXT_SIZE = 20;
	public static final float DEFAULT_LINE_HIEGHT = 25;
	
	public	static final int DEFAULT_COLOR = Color.BLACK;
	public	static final int DEFAULT_FLAGS = 1;
	
	/**
	 * Callbacks receive the new value after it has already been stored in this object.
	 */
	public interface MonitorEx {
		void onTextSizeChanged(float size);
		void onLineHeightChanged(float height);
		void onFontFamilyName(String name);
		void onFontAscent(float ascent);
		void onPaddingChanged(float l, float t, float r, float b);
	}

	protected MonitorEx mMonitor;
	private float textSize = DEFAULT_TEXT_SIZE;
	private float lineHeight = DEFAULT_LINE_HIEGHT;

	private String fontFamilyName = null;

	private float fontAscent = 0;
	
	/**
	 * The four padding values are kept in a RectF's left, top, right and bottom fields. getPadding
	 * hands out this same instance, so a caller that changes it alters the stored padding without
	 * any notice.
	 */
	private RectF padding = new RectF();

	/**
	 * Starts as a fresh DrawingAttributesImpl with its defaults. After setDrawingAttributesImpl,
	 * every pen getter and setter goes to the new object, and the old one is left untouched.
	 */
	public DrawingAttributesImpl attrs = new DrawingAttributesImpl();
	public void setDrawingAttributesImpl(DrawingAttributesImpl attr) {
		this.attrs = attr;
	}
	public void setMonitorEx(MonitorEx monitor) {
		// The monitor must be non-null, because it is called before it is stored. Replaying the
		// current values first means it starts in step with this object.
		monitor.onTextSizeChanged(this.textSize);
		monitor.onLineHeightChanged(this.lineHeight);
		monitor.onFontFamilyName(this.fontFamilyName);
		this.mMonitor = monitor;
	}
	/**
	 * Pen attributes are changed only on attrs, so their change notices come from that object's
	 * own Monitor and never from MonitorEx.
	 */
	@Override
	public int getFlags() {
		return attrs.getFlags();
	}
	@Override
	public void setFlags(int flags) {
		attrs.setFlags(flags);
	}

	@Override
	public int getColor() {
		return attrs.getColor();
	}
	@Override
	public void setColor(int color) {
		attrs.setColor(color);
	}

	@Override
	public float getWidth() {
		return attrs.getWidth();
	}
	@Override
	public void setWidth(float width) {
		attrs.setWidth(width);
	}

	@Override
	public float getHeight() {
		return attrs.getHeight();
	}
	@Override
	public void setHeight(float height) {
		attrs.setHeight(height);
	}

	@Override
	public int getPenTip() {
		return attrs.getPenTip();
	}
	@Override
	public void setPenTip(int tip) {
		attrs.setPenTip(tip);
	}
	@Override
	public void setTextSize(float textSize) {
		// Setting the same size again is a no-op with no notification, for example setTextSize(20)
		// on a fresh object.
		if (this.textSize != textSize) {
			this.textSize = textSize;
			if (mMonitor != null) {
				mMonitor.onTextSizeChanged(textSize);
			}
		}
	}

	@Override
	public float getTextSize() {
		return textSize;
	}
	@Override
	public void setLineHeight(float height) {
		if (this.lineHeight != height) {
			this.lineHeight = height;
			if (mMonitor != null) {
				mMonitor.onLineHeightChanged(height);
			}
		}	
	}

	@Override
	public float getLineHeight() {
		return lineHeight;
	}

	@Override
	public void setFontFamilyName(String fontFamilyName) {
		// Compares references, not contents: an equal name held in a different String object still
		// stores and notifies, while null followed by null does nothing.
		if (this.fontFamilyName != fontFamilyName) {
			this.fontFamilyName = fontFamilyName;
			if (mMonitor != null) {
				mMonitor.onFontFamilyName(fontFamilyName);
			}
		}	
	}

	@Override
	public String getFontFamilyName() {
		return fontFamilyName;
	}
	
	@Override
	public void setPadding(float left, float top, float right, float bottom) {
		// There is no equality check, so repeating identical padding still calls onPaddingChanged.
		padding.set(left, top, right, bottom);
		if (mMonitor != null) {
			mMonitor.onPaddingChanged(left, top, right, bottom);
		}
	}

	@Override
	public RectF getPadding() {
		return padding;
	}
	@Override
	public void setFontAscent(float v) {
		// Like padding, the ascent is reported on every call, even when unchanged.
		fontAscent = v;
		if (mMonitor != null) {
			mMonitor.onFontAscent(v);
		}
	}
	@Override
	public float getFontAscent() {
		return fontAscent;
	}
}
