package com.elnovex.widget.inkBrowser.xmlmodel;

/**
 * Holds an int[] by reference. The no-arg constructor leaves the array null until setIntArray is
 * called.
 */
public class IntArrayData extends AbstractTypedData {

	private int[] intValues;
	
	public IntArrayData() {
	}
	
	public IntArrayData(int length) {
		intValues = new int[length];
	}
	
	@Override
	public int getType() {
		return TypedData.TYPE_INT_ARRAY;
	}

	@Override
	public int[] getIntArray() {
		return intValues;
	}

	@Override
	public void setIntArray(int[] values) {
		// Stores the caller's array itself, without a copy.
		intValues = values;
	}
	
}
