package com.elnovex.dom;

/**
 * Holds an int[] by reference, without a copy.
 */
public final class IntArrayValue extends Value {
	private final int[] values;

	public IntArrayValue(int[] values) {
		this.values = values;
	}

	@Override
	public int getType() {
		// Type 9, which tells readers to call getIntArray.
		return TYPE_INT_ARRAY;
	}

	@Override
	public int[] getIntArray() {
		return values;
	}
}
