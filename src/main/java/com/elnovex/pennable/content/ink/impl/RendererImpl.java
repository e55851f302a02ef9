/*
 * Only the view-transform part works. It keeps a document-to-screen Matrix, changes it through
 * set, move, rotate or scale, and calls every listener after each effective change. Drawing,
 * measuring and the object-transform methods throw NotImplementedException. The inverse is
 * computed on demand into a reused matrix. dispose clears all three fields, so any later transform
 * call fails with NullPointerException.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.Renderer;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.util.NotImplementedException;

import java.util.ArrayList;

public class RendererImpl implements Renderer {

	@Override
    public void draw(Canvas dc, Stroke s) {
	    throw new NotImplementedException();
    }

    @Override
    public void draw(Canvas dc, Strokes s) {
    	throw new NotImplementedException();
    }

    @Override
    public void draw(Canvas dc, Stroke s, DrawingAttributes defaultAttrs) {
    	throw new NotImplementedException();
    }

    @Override
    public void draw(Canvas dc, Strokes s, DrawingAttributes defaultAttrs) {
    	throw new NotImplementedException();
    }

    @Override
    public RectF measure(Stroke s) {
    	throw new NotImplementedException();
    }

    @Override
    public RectF measure(Strokes s) {
    	throw new NotImplementedException();
    }

    @Override
    public RectF measure(Stroke s, DrawingAttributes defaultAttrs) {
    	throw new NotImplementedException();
    }

    @Override
    public RectF measure(Strokes s, DrawingAttributes defaultAttrs) {
    	throw new NotImplementedException();
    }

    @Override
    public void getObjectTransform(Matrix m) {
    	throw new NotImplementedException();
    }

    @Override
    public void getViewTransform(Matrix m) {
    	// Copies the values into the caller's matrix; the internal one is not exposed here.
    	m.set(doc2ScreenTransform);
    }

    @Override
    public void setObjectTransform(Matrix m) {
    	throw new NotImplementedException();
    }

    @Override
    public void setViewTransform(Matrix m) {
    	// An equal matrix causes no change and no notification.
    	if (! doc2ScreenTransform.equals(m)) {
    		doc2ScreenTransform.set(m);
        	notifyTransformChanged();
    	}
    }

    @Override
    public void move(float dx, float dy) {
    	// A zero offset is skipped, so listeners are not called.
    	if (dx != 0 || dy != 0) {
        	doc2ScreenTransform.postTranslate(dx, dy);
        	notifyTransformChanged();
    	}
    }

    @Override
    public void rotate(float degrees, float px, float py) {
    	// A zero angle is skipped, so listeners are not called.
    	if (degrees != 0) {
        	doc2ScreenTransform.postRotate(degrees, px, py);
        	notifyTransformChanged();
    	}
    }

    @Override
    public void scale(float sx, float sy) {
    	this.scale(sx, sy, true);
    }

    /**
     * The scale is applied as a post-scale when post is true, otherwise as a pre-scale; listeners
     * are told in every case.
     */
    @Override
    public void scale(float sx, float sy, boolean post) {
    	// Example: with the transform translate(5,0), document point (10,0) maps to (15,0).
    	// Post-scaling by 2 gives (30,0), because the scale is applied after the translation.
    	// Pre-scaling by 2 gives (25,0), because the point is scaled before it is translated.
    	if (post) {
    		doc2ScreenTransform.postScale(sx, sy);
    	} else {
    		doc2ScreenTransform.preScale(sx, sy);
    	}
    	notifyTransformChanged();
    }
    
	/**
	 * Scratch buffer reused by copyScale, so that method allocates nothing.
	 */
	private final float[] matrixValues = new float[9];

	/**
	 * Reads the raw MSCALE_X and MSCALE_Y entries. Under rotation these mix in the cosine, so
	 * after a 90 degree rotation both read 0 whatever the zoom.
	 */
	public void copyScale(PointF scale) {
		doc2ScreenTransform.getValues(matrixValues);
		scale.x = matrixValues[Matrix.MSCALE_X];
		scale.y = matrixValues[Matrix.MSCALE_Y];
	}

	public static interface Listener {
		void onTransformChanged();
	}

	/**
	 * Returns the live matrix; changing it directly bypasses the listener notifications.
	 */
	public Matrix getDoc2ScreenTransform() {
		return doc2ScreenTransform;
	}

	public Matrix getScreen2DocTransform() {
		// Recomputed on every call into one shared matrix, so an earlier returned reference
		// changes too. If the transform is not invertible, Matrix.invert leaves the target
		// unchanged and the previous inverse is returned.
		doc2ScreenTransform.invert(screen2DocTransform);
		return screen2DocTransform;
	}
	
	public void addListener(Listener l) {
		// Duplicates are allowed, so a listener added twice is called twice per change.
		listeners.add(l);
	}

	public void dispose() {
		doc2ScreenTransform = null;
		screen2DocTransform = null;
		listeners = null;
	}
    
	private void notifyTransformChanged() {
		// Listeners are called in the order they were added.
		for (Listener l : listeners) {
			l.onTransformChanged();
		}    	
    }

	private Matrix doc2ScreenTransform = new Matrix();
	private Matrix screen2DocTransform = new Matrix();
    private ArrayList<Listener> listeners = new ArrayList<Listener>();
}
