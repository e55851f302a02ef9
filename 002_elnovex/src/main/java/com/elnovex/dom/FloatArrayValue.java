package com.elnovex.widget.inkBrowser.xmlmodel;

/**
 * Holds a float[] by reference. The no-arg constructor leaves the array null until setFloatArray
 * is called.
 */
public class FloatArrayData extends AbstractTypedData {
	
	private float[] floatValues;
	
	public FloatArrayData() {
	}
	
	public FloatArrayData(int length) {
		floatValues = new float[length];
	}
	
	@Override
	public int getType() {
		return TypedData.TYPE_FLOAT_ARRAY;
	}
	
	@Override
	public float[] getFloatArray() {
		return floatValues;
	}

	@Override
	public void setFloatArray(float[] values) {
		// Stores the caller's array itself, so later changes to it show through getFloatArray.
		floatValues = values;
	}

}
