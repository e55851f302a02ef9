package com.elnovex.dom;

/**
 * Holds a single int, 0 or 1 for a boolean.
 */
public final class IntValue extends Value {
	private final int value;

	public IntValue(int value) {
		this.value = value;
	}

	@Override
	public int getType() {
		// Type 1, which tells readers to call getInt.
		return TYPE_INT;
	}

	@Override
	public int getInt() {
		return value;
	}
}
