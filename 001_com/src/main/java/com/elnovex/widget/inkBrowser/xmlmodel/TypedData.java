/*
 * Declares a value that reports its kind through getType, along with one getter and setter pair
 * for each kind. The code returned by getType names the pair that carries the data.
 */
package com.elnovex.widget.inkBrowser.xmlmodel;

/**
 * 类型数据。类型数据在DOM树中保存描述映象的基本数据。
 */
public interface TypedData {

	/**
	 * Codes 0 to 7 name single primitives. Codes 8 to 15 name arrays of the same primitives, in
	 * the same order. Code 16 names a String.
	 */
	int TYPE_BOOLEAN = 0;
	
	int TYPE_BYTE = 1;
	
	int TYPE_CHAR = 2;
	
	int TYPE_SHORT = 3;
	
	int TYPE_INT = 4;
	
	int TYPE_LONG = 5;
	
	int TYPE_FLOAT = 6;
	
	int TYPE_DOUBLE = 7;
	
	int TYPE_BOOLEAN_ARRAY = 8;
	
	int TYPE_BYTE_ARRAY = 9;
	
	int TYPE_CHAR_ARRAY = 10;
	
	int TYPE_SHORT_ARRAY = 11;
	
	int TYPE_INT_ARRAY = 12;
	
	int TYPE_LONG_ARRAY = 13;
	
	int TYPE_FLOAT_ARRAY = 14;
	
	int TYPE_DOUBLE_ARRAY = 15;
	
	int TYPE_STRING = 16;
	
	/**
	 * BooleanData answers TYPE_BOOLEAN and ShortArrayData answers TYPE_SHORT_ARRAY, and each
	 * overrides only its own pair.
	 */
	int getType();
	
	boolean getBoolean();
	
	byte getByte();
	
	char getChar();
	
	short getShort();
	
	int getInt();
	
	long getLong();
	
	float getFloat();
	
	double getDouble();
	
	boolean[] getBooleanArray();
	
	byte[] getByteArray();
	
	char[] getCharArray();
	
	short[] getShortArray();
	
	int[] getIntArray();
	
	long[] getLongArray();
	
	float[] getFloatArray();
	
	double[] getDoubleArray();
	
	String getString();
	
	void setBoolean(boolean value);
	
	void setByte(byte value);
	
	void setChar(char value);
	
	void setShort(short value);
	
	void setInt(int value);
	
	void setLong(long value);
	
	void setFloat(float value);
	
	void setDouble(double value);
	
	void setBooleanArray(boolean[] values);
	
	void setByteArray(byte[] values);
	
	void setCharArray(char[] values);
	
	void setShortArray(short[] values);
	
	void setIntArray(int[] values);
	
	void setLongArray(long[] values);
	
	void setFloatArray(float[] values);
	
	void setDoubleArray(double[] values);
	
	void setString(String value);

}
