/*
 * Keeps a view transform and a separate pen scale for rendering ink. move and rotate apply their
 * change after the existing transform, while scale applies before it. Every change sets the dirty
 * flag, which callers read through isDirty and reset through setDirty. getInverseViewMatrix
 * recomputes the inverse on each call, so it always follows the latest view transform.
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
import com.elnovex.support.lang.error.UnimplementedException;

public class RendererImpl implements Renderer {
    // ---------------------------------------------------------------------
    //
    // internal member variables
    //
    // ---------------------------------------------------------------------
    protected int boundsLeft = 0;
    protected int boundsTop = 0;
    protected int boundsRight = 0;
    protected int boundsBottom = 0;

    /**
     * Pen scale factors that are multiplied only by scale calls that ask for it, independently of
     * the view matrix.
     */
    protected float penScaleX = 1;
    protected float penScaleY = 1;

    protected int flags;
    /**
     * Set by every transform change and never cleared here. The caller resets it once it has acted
     * on the change.
     */
    protected boolean dirty = false;

    protected Matrix viewMatrix = new Matrix();
    /**
     * Cache that getInverseViewMatrix overwrites on each call.
     */
    protected Matrix inverseViewMatrix = new Matrix();

    // ---------------------------------------------------------------------
    //
    // internal functions
    //
    // ---------------------------------------------------------------------
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean value) {
        dirty = value;
    }

    // ---------------------------------------------------------------------
    //
    // user functions
    //
    // ---------------------------------------------------------------------
    @Override
    public void draw(Canvas canvas, Stroke inkStroke) {
        throw new UnimplementedException();
    }

    @Override
    public void draw(Canvas canvas, Strokes strokes) {
        throw new UnimplementedException();
    }

    @Override
    public void draw(Canvas canvas, Stroke inkStroke, DrawingAttributes da) {
        throw new UnimplementedException();
    }

    @Override
    public void draw(Canvas canvas, Strokes strokes, DrawingAttributes da) {
        throw new UnimplementedException();
    }

    @Override
    public RectF measure(Stroke inkStroke) {
        throw new UnimplementedException();
    }

    @Override
    public RectF measure(Strokes strokes) {
        throw new UnimplementedException();
    }

    @Override
    public RectF measure(Stroke inkStroke, DrawingAttributes da) {
        throw new UnimplementedException();
    }

    @Override
    public RectF measure(Strokes strokes, DrawingAttributes da) {
        throw new UnimplementedException();
    }

    @Override
    public void getObjectTransform(Matrix transform) {
        throw new UnimplementedException();
    }

    @Override
    public void getViewTransform(Matrix transform) {
        // Copies the view matrix into the caller's matrix, so the caller can change its copy
        // without affecting the renderer.
        transform.set(viewMatrix);
    }

    @Override
    public void setObjectTransform(Matrix transform) {
        throw new UnimplementedException();
    }

    @Override
    public void setViewTransform(Matrix transform) {
        // Copies the values of the given matrix, so later changes to that argument do not reach
        // the renderer.
        viewMatrix.set(transform);
        dirty = true;
    }

    @Override
    public void move(float dx, float dy) {
        // A zero move leaves both the matrix and the dirty flag unchanged. rotate follows the same
        // rule.
        if (dx != 0 || dy != 0) {
            viewMatrix.postTranslate(dx, dy);
            dirty = true;
        }
    }

    @Override
    public void rotate(float rotateAngle, float pivotX, float pivotY) {
        if (rotateAngle != 0) {
            viewMatrix.postRotate(rotateAngle, pivotX, pivotY);
            dirty = true;
        }
    }

    @Override
    public void scale(float sx, float sy) {
        scale(sx, sy, false);
    }

    @Override
    public void scale(float sx, float sy, boolean applyPenScale) {
        // preScale applies the scale before the existing transform. For example, with a
        // translation of (10, 0), scale(2, 2) maps the point (5, 0) to (20, 0), whereas postScale
        // would give (30, 0). There is no check for 1 here, so even scale(1, 1) sets the dirty
        // flag.
        viewMatrix.preScale(sx, sy);
        if (applyPenScale) {
            // The factors multiply. For example, two calls of scale(2, 2, true) leave the pen
            // scale at 4 by 4.
            this.penScaleX *= sx;
            this.penScaleY *= sy;
        }
        dirty = true;
    }

    public void getPenScale(PointF scale) {
        // Fills the caller's point in place instead of allocating a new one.
        scale.x = penScaleX;
        scale.y = penScaleY;
    }

    // ---------------------------------------------------------------------
    //
    // user functions for internal use
    //
    // ---------------------------------------------------------------------
    public Matrix getViewMatrix() {
        // Returns the live matrix. Changing it alters the view directly without setting the dirty
        // flag.
        return viewMatrix;
    }

    public Matrix getInverseViewMatrix() {
        // If the view matrix cannot be inverted, for instance after scale(0, 1), Matrix.invert
        // leaves the stored inverse as it was, so the previous inverse is returned.
        viewMatrix.invert(inverseViewMatrix);
        return inverseViewMatrix;
    }
}
