package com.elnovex.dom;

import com.elnovex.epen.Strokes;

/**
 * Holds the pen points of a stroke, read back through getObject.
 */
public final class StrokesValue extends Value {
	private final Strokes strokes;

	public StrokesValue(Strokes strokes) {
		this.strokes = strokes;
	}

	@Override
	public int getType() {
		return TYPE_STROKES;
	}

	@Override
	public Object getObject() {
		// Readers cast this to Strokes, and getStrokesArray gives null for this type.
		return strokes;
	}
}
