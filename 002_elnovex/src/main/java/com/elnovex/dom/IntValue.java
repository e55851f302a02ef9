package com.elnovex.widget.inkBrowser.xmlmodel;

/**
 * Holds a single int. It stays 0 until setInt is called.
 */
public final class IntData extends AbstractTypedData {

	private int intValue;
	
	@Override
	public int getType() {
		return TypedData.TYPE_INT;
	}

	@Override
	public int getInt() {
		return intValue;
	}

	@Override
	public void setInt(int value) {
		intValue = value;
	}	
}
