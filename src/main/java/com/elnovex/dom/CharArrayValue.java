package com.elnovex.dom;

/**
 * Holds a char[] by reference, without a copy.
 */
public final class CharArrayValue extends Value {
	private final char[] values;

	public CharArrayValue(char[] values) {
		this.values = values;
	}

	@Override
	public int getType() {
		// Type 7, which tells readers to call getCharArray.
		return TYPE_CHAR_ARRAY;
	}

	@Override
	public char[] getCharArray() {
		return values;
	}
}
