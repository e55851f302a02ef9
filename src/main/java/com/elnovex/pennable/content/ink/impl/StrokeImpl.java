/*
 * Wraps a StrokeNode graphics node as a Stroke tied to an InkObject. Bounds come from the node's
 * global bounds, points are cached from its stroke data on the first request, and deletion is
 * decided by asking the ink whether it still holds the stroke. move, rotate and scale build a new
 * matrix from the current transform and call invalidate both before and after setting it. The
 * remaining Stroke methods throw NotImplementedException.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.util.NotImplementedException;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;

public class StrokeImpl extends StrokeNode implements Stroke {

	protected InkObject mInk;

	/**
	 * No ink is attached, so isDeleted reports true until setInk is called.
	 */
	public StrokeImpl(Path path) {
		super(path);
		mInk = null;
	}

	public StrokeImpl(Ink ink) {
		super();
		// The ink must be an InkObject; a null ink passes the cast and leaves mInk null.
		mInk = (InkObject)ink;
	}

    @Override
    public RectF getBoundingBox() {
    	return getGlobalBounds();
    }

    @Override
    public DrawingAttributes getDrawingAttributes() {
    	throw new NotImplementedException();
    }

    @Override
    public void setDrawingAttributes(DrawingAttributes attrs) {
    	throw new NotImplementedException();
    }

    @Override
    public long getDownTime() {
    	throw new NotImplementedException();
    }

    @Override
    public long getUpTime() {
    	throw new NotImplementedException();
    }

    @Override
    public float[] getPoints() {
		// Filled once. If the stroke data is absent on the first call, the empty array stays
		// cached even if data appears later.
		if (mPoints == null) {
			if (getStrokeData() == null) {
				// One shared zero-length array used by every stroke without data.
				mPoints = EMPTY_POINTS;
			} else {
				mPoints = getStrokeData().getPoints();
			}
		}
		return mPoints;
    }

    @Override
    public Ink getInk() {
		return mInk;
    }

    public void setInk(Ink ink) {
    	mInk = (InkObject)ink;
    }

    @Override
    public boolean hitTest(float x, float y, float radius) {
    	throw new NotImplementedException();
    }

    @Override
    public boolean isDeleted() {
		// A stroke with no ink counts as deleted.
		if (mInk == null) {
			return true;
		} else {
			return !mInk.exist(this);
		}
    }

    @Override
    public void move(float dx, float dy) {
    	Matrix m = getTransform();
    	// Starts from a fresh identity matrix, so a null transform acts as identity and the node's
    	// current matrix is never changed in place.
    	Matrix n = new Matrix();
    	if (m != null) {
    		n.set(m);
    	}
    	invalidate();
    	// The translation is applied after the existing transform. Under an existing scale of 2, a
    	// move of 5 shifts the stroke by 5 on screen, not 10.
    	n.postTranslate(dx, dy);
    	setTransform(n);
    	invalidate();
    }

    @Override
    public void rotate(float degrees, float px, float py) {
    	Matrix m = getTransform();
    	Matrix n = new Matrix();
    	if (m != null) {
    		n.set(m);
    	}
    	invalidate();
    	n.postRotate(degrees, px, py);
    	setTransform(n);
    	invalidate();
    }

    @Override
    public void scale(float sx, float sy) {
    	Matrix m = getTransform();
    	Matrix n = new Matrix();
    	if (m != null) {
    		n.set(m);
    	}
    	invalidate();
    	n.postScale(sx, sy);
    	setTransform(n);
    	invalidate();
    }

    @Override
    public void scaleToRect(RectF newBoundsF) {
    	throw new NotImplementedException();
    }

    @Override
	public void transform(Matrix m) {
    	throw new NotImplementedException();
	}

    @Override
	public void transform(Matrix m, boolean applyToStrokeWidth) {
    	throw new NotImplementedException();
	}

    private static final float[] EMPTY_POINTS = new float[0];
    protected float[] mPoints = null;
}
