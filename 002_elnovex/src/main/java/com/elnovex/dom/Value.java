package com.elnovex.widget.inkBrowser.xmlmodel;

/**
 * Default for every TypedData accessor. Getters return null, 0 or false and setters do nothing, so
 * a subclass overrides only the pair for its own type. Reading or writing any other type is
 * silently ignored.
 */
public abstract class AbstractTypedData implements TypedData {

	@Override
	public boolean[] getBooleanArray() {
		return null;
	}

	@Override
	public boolean getBoolean() {
		return false;
	}

	@Override
	public byte[] getByteArray() {
		return null;
	}

	@Override
	public byte getByte() {
		return 0;
	}

	@Override
	public char[] getCharArray() {
		return null;
	}

	@Override
	public char getChar() {
		return 0;
	}

	@Override
	public double[] getDoubleArray() {
		return null;
	}

	@Override
	public double getDouble() {
		return 0;
	}

	@Override
	public float[] getFloatArray() {
		return null;
	}

	@Override
	public float getFloat() {
		return 0;
	}

	@Override
	public int[] getIntArray() {
		return null;
	}

	@Override
	public int getInt() {
		return 0;
	}

	@Override
	public long[] getLongArray() {
		return null;
	}

	@Override
	public long getLong() {
		return 0;
	}

	@Override
	public short[] getShortArray() {
		return null;
	}

	@Override
	public short getShort() {
		return 0;
	}

	@Override
	public String getString() {
		return null;
	}

	/**
	 * Intentionally empty. A value of the wrong type is dropped rather than rejected.
	 */
	@Override
	public void setBooleanArray(boolean[] values) {
	}

	@Override
	public void setBoolean(boolean value) {
	}

	@Override
	public void setByteArray(byte[] values) {
	}

	@Override
	public void setByte(byte value) {
	}

	@Override
	public void setCharArray(char[] values) {
	}

	@Override
	public void setChar(char value) {
	}

	@Override
	public void setDoubleArray(double[] values) {
	}

	@Override
	public void setDouble(double value) {
	}

	@Override
	public void setFloatArray(float[] values) {
	}

	@Override
	public void setFloat(float value) {
	}

	@Override
	public void setIntArray(int[] values) {
	}

	@Override
	public void setInt(int value) {
	}

	@Override
	public void setLongArray(long[] values) {
	}

	@Override
	public void setLong(long value) {
	}

	@Override
	public void setShortArray(short[] values) {
	}

	@Override
	public void setShort(short value) {
	}

	@Override
	public void setString(String value) {
	}

}
