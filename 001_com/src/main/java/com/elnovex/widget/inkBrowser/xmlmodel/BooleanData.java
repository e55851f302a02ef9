/*
 * Stores one boolean, reports TYPE_BOOLEAN, and reads and writes the value through getBoolean and
 * setBoolean.
 */
package com.elnovex.widget.inkBrowser.xmlmodel;

public class BooleanData extends AbstractTypedData {

	private boolean booleanValue;
	
	@Override
	public int getType() {
		return TypedData.TYPE_BOOLEAN;
	}

	@Override
	public boolean getBoolean() {
		return booleanValue;
	}

	@Override
	public void setBoolean(boolean value) {
		booleanValue = value;
	}
	
}
