package com.elnovex.dom;

/**
 * Holds a float[] by reference, so later changes to it show through getFloatArray.
 */
public final class FloatArrayValue extends Value {
	private final float[] values;

	public FloatArrayValue(float[] values) {
		this.values = values;
	}

	@Override
	public int getType() {
		// Type 11, which tells readers to call getFloatArray.
		return TYPE_FLOAT_ARRAY;
	}

	@Override
	public float[] getFloatArray() {
		return values;
	}
}
