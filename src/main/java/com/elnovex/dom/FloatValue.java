/*
 * Reports TYPE_FLOAT and returns its fixed value from getFloat; every other getter keeps the Value
 * default.
 */
package com.elnovex.dom;

/**
 * Holds a single float.
 */
public final class FloatValue extends Value {
	private final float value;

	public FloatValue(float value) {
		this.value = value;
	}

	@Override
	public int getType() {
		return TYPE_FLOAT;
	}

	@Override
	public float getFloat() {
		return value;
	}
}
