package com.elnovex.widget.inkBrowser.xmlmodel;

/**
 * Holds a single float. It stays 0 until setFloat is called.
 */
public final class FloatData extends AbstractTypedData {

	private float floatValue;
	
	@Override
	public int getType() {
		return TypedData.TYPE_FLOAT;
	}

	@Override
	public float getFloat() {
		return floatValue;
	}

	@Override
	public void setFloat(float value) {
		floatValue = value;
	}
	
}
