package com.elnovex.widget.inkBrowser.xmlmodel;

/**
 * Holds a char[] by reference. The no-arg constructor leaves the array null until setCharArray is
 * called.
 */
public class CharArrayData extends AbstractTypedData {

	private char[] charValues;
	
	public CharArrayData() {
	}
	
	public CharArrayData(int length) {
		charValues = new char[length];
	}
	
	@Override
	public int getType() {
		return TypedData.TYPE_CHAR_ARRAY;
	}

	@Override
	public char[] getCharArray() {
		return charValues;
	}

	@Override
	public void setCharArray(char[] values) {
		// Stores the caller's array itself, without a copy.
		charValues = values;
	}
	
}
