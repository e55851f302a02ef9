package com.elnovex.pennable.widget;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.elnovex.pennable.content.ink.Strokes;

/**
 * This class defines a interface to listen handwriting events.
 */
public interface HandwritingEventListener {
	/**
	 * REMOVE and RESERVE sit in the low bits and TRACE and HIDE in a higher nibble, so they can be
	 * combined with OR.
	 */
	int NOT_HANDLED = 0x00000000;
	int REMOVE = 0x00000001;
	int RESERVE = 0x00000002;
	int TRACE = 0x00000010;
	int HIDE = 0x00000020;
	
	/**
	 * The strokes drawn so far that are not yet committed, which a listener may read, remove or
	 * clear.
	 */
	interface PendingStrokes {
		int size();
		Strokes getStrokes();
		void clear();
		void remove(Strokes s);
	}

	/**
	 * Called when a handwriting begins.
	 * 
	 * @param pendingStrokes
	 *            strokes that have been drown.
	 * @param startPoint
	 *            point where the handwriting begins.
	 * @return int status.
	 */
	int onStrokeStart(PendingStrokes pendingStrokes, PointF startPoint);

	/**
	 * Called when moving pen.
	 * 
	 * @param event
	 *            a pen motion event.
	 * @return int status.
	 */
	int onPenMove(MotionEvent event);

	/**
	 * Called when a handwriting ends.
	 * 
	 * @param pendingStrokes
	 *            strokes that have been drawing.
	 * @return int status.
	 */
	int onStrokeEnd(PendingStrokes pendingStrokes);
}
