package com.elnovex.dom;

import com.elnovex.epen.Strokes;

/**
 * Holds the pen points of several words, read back through getStrokesArray.
 */
public final class StrokesArrayValue extends Value {
	private final Strokes[] strokesArray;

	public StrokesArrayValue(Strokes[] strokesArray) {
		this.strokesArray = strokesArray;
	}

	@Override
	public int getType() {
		// Type 17. The array is held as passed, so changes to it show through.
		return TYPE_STROKES_ARRAY;
	}

	@Override
	public Strokes[] getStrokesArray() {
		return strokesArray;
	}
}
