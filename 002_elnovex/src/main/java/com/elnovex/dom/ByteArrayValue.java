package com.elnovex.widget.inkBrowser.xmlmodel;

/**
 * Holds a byte[] by reference. The no-arg constructor leaves the array null until setByteArray is
 * called.
 */
public class ByteArrayData extends AbstractTypedData {

	private byte[] byteValues;
	
	public ByteArrayData() {
	}
	
	public ByteArrayData(int length) {
		byteValues = new byte[length];
	}
	
	@Override
	public int getType() {
		return TypedData.TYPE_BYTE_ARRAY;
	}

	@Override
	public byte[] getByteArray() {
		return byteValues;
	}

	@Override
	public void setByteArray(byte[] values) {
		// Stores the caller's array itself, without a copy.
		byteValues = values;
	}
	
}
