package com.elnovex.dom;

import com.elnovex.epen.Strokes;

/**
 * A typed attribute value of an Element. getType tells which getter carries the data: 1 int, 3
 * float, 6 byte[], 7 char[], 9 int[], 11 float[], 16 Strokes, 17 Strokes[]. Every other getter
 * returns 0 or null.
 */
public abstract class Value {
	public static final int TYPE_INT = 1;
	public static final int TYPE_FLOAT = 3;
	public static final int TYPE_BYTE_ARRAY = 6;
	public static final int TYPE_CHAR_ARRAY = 7;
	public static final int TYPE_INT_ARRAY = 9;
	public static final int TYPE_FLOAT_ARRAY = 11;
	public static final int TYPE_STROKES = 16;
	public static final int TYPE_STROKES_ARRAY = 17;

	/**
	 * Readers switch on this to choose a getter, so a new subclass needs its own constant and its
	 * own override.
	 */
	public abstract int getType();

	public byte[] getByteArray() {
		return null;
	}

	public char[] getCharArray() {
		return null;
	}

	public float[] getFloatArray() {
		return null;
	}

	public float getFloat() {
		// 0 is also a valid stored float, so only getType tells whether this result is real.
		return 0;
	}

	public int[] getIntArray() {
		return null;
	}

	public int getInt() {
		return 0;
	}

	/**
	 * The value's object; for a strokes value, its Strokes.
	 */
	public Object getObject() {
		return null;
	}

	public Strokes[] getStrokesArray() {
		return null;
	}
}
