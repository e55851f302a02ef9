/*
 * Default listener whose three callbacks all return NOT_HANDLED, so a subclass overrides only the
 * events it cares about.
 */
package com.elnovex.pennable.widget;

import android.graphics.PointF;
import android.view.MotionEvent;

public class AbstractHandwritingEventListener implements
		HandwritingEventListener {
	@Override
	public int onStrokeStart(PendingStrokes strokes, PointF point) {
		return NOT_HANDLED;
	}

	@Override
	public int onPenMove(MotionEvent event) {
		return NOT_HANDLED;
	}

	@Override
	public int onStrokeEnd(PendingStrokes strokes) {
		return NOT_HANDLED;
	}
}
