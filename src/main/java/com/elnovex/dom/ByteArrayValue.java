package com.elnovex.dom;

/**
 * Holds a byte[] by reference, without a copy.
 */
public final class ByteArrayValue extends Value {
	private final byte[] values;

	/**
	 * The array is kept as passed, so writes to it later show through getByteArray.
	 */
	public ByteArrayValue(byte[] values) {
		this.values = values;
	}

	@Override
	public int getType() {
		return TYPE_BYTE_ARRAY;
	}

	@Override
	public byte[] getByteArray() {
		return values;
	}
}
