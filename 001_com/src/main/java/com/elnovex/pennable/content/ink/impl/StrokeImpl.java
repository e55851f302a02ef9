/*
 * Makes a StrokeNode also usable as a Stroke for the ink interfaces, linked back to the InkImpl
 * that owns it. Points are built once from the stroke data and then cached. Whether the stroke
 * counts as deleted is decided by asking the owner if it still contains the stroke.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.support.lang.error.UnimplementedException;
import com.elnovex.widget.inkBrowser.element.StrokeNode;

public class StrokeImpl extends StrokeNode implements Stroke {
	/**
	 * Set only by the constructors. It stays null for strokes built from a Path, and those strokes
	 * then report as deleted and return a null ink.
	 */
	protected InkImpl owner;
    // ---------------------------------------------------------------------
    //
    // internal member variables
    //
    // ---------------------------------------------------------------------
    protected float[] cachedPoints = null;

    // ---------------------------------------------------------------------
    //
    // constructors
    //
    // ---------------------------------------------------------------------
    public StrokeImpl(Path path) {
        // The path is handed to StrokeNode, and the stroke has no owning ink.
        super(path);
        owner = null;
    }

    public StrokeImpl(Ink owner) {
        // The owner is cast to InkImpl, so passing any other Ink implementation throws
        // ClassCastException.
        this.owner = (InkImpl)owner;
    }

    // ---------------------------------------------------------------------
    //
    // user functions
    //
    // ---------------------------------------------------------------------
    @Override
    public int getId() {
        // The id is the value returned by getStrokeData.
        return getStrokeData();
    }

    @Override
    public float[] getPoints() {
        // Built on the first call only. Later calls return the same array even if the stroke data
        // changes, which is why InkImpl copies the array before transforming the points.
        if (cachedPoints == null) {
            android.graphics.Stroke stroke = new android.graphics.Stroke();
            stroke.setStrokeData(getStrokeData());
            cachedPoints = stroke.getPoints();
        }
        return cachedPoints;
    }

    @Override
    public long getDownTime() {
        throw new UnimplementedException();
    }

    @Override
    public long getUpTime() {
        throw new UnimplementedException();
    }

    @Override
    public DrawingAttributes getDrawingAttributes() {
        throw new UnimplementedException();
    }

    @Override
    public void setDrawingAttributes(DrawingAttributes value) {
        throw new UnimplementedException();
    }

    @Override
    public Ink getInk() {       
        return owner;
    }

    @Override
    public boolean isDeleted() {
        // A stroke without an owner is reported as deleted. With an owner, it is deleted when
        // owner.contains does not find it.
        if (owner == null) {
            return true;
        } else {
            return !owner.contains(this);
        }
    }

    @Override
    public RectF getBoundingBox() {
        // Uses the same parent-bounds source that InkImpl reads for the whole document's bounding
        // box.
        return getParentBounds();
    }

    @Override
    public boolean hitTest(float x, float y, float radius) {
        throw new UnimplementedException();
    }

    @Override
    public void move(float deltaX, float deltaY) {
        throw new UnimplementedException();
    }

    @Override
    public void rotate(float rotateAngle, float originX, float originY) {
        throw new UnimplementedException();
    }

    @Override
    public void scale(float ratioX, float ratioY) {
        throw new UnimplementedException();
    }

    @Override
    public void scaleToRect(RectF target) {
        throw new UnimplementedException();
    }

    @Override
    public void transform(Matrix matrix) {
        throw new UnimplementedException();
    }

    @Override
    public void transform(Matrix transform, boolean applyOnPenWidth) {
        throw new UnimplementedException();
    }
}
