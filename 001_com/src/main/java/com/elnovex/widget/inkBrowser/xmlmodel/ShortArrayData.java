/*
 * Stores a short array by reference and reports TYPE_SHORT_ARRAY. The no-argument constructor
 * leaves the array null, while the sized constructor allocates zeros.
 */
package com.elnovex.widget.inkBrowser.xmlmodel;

public class ShortArrayData extends AbstractTypedData {

	private short[] shortValues;
	
	public ShortArrayData() {
	}
	
	public ShortArrayData(int length) {
		shortValues = new short[length];
	}
	
	@Override
	public int getType() {
		return TypedData.TYPE_SHORT_ARRAY;
	}

	@Override
	public short[] getShortArray() {
		return shortValues;
	}

	@Override
	public void setShortArray(short[] values) {
		shortValues = values;
	}
	
}
