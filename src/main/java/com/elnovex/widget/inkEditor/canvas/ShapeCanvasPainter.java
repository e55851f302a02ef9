package com.elnovex.widget.inkEditor.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.util.Helper;

/**
 * Drawable that strokes a path after an offset, a base matrix and a view matrix, with bounds
 * padded by stroke width plus one.
 */
public class ShapeCanvasPainter extends Drawable {
    /**
     * Threshold below which moves and resizes are ignored; the default stroke width is twice this.
     */
    static final float UNIT = 1.0f;

    /**
     * Top-left of the path's base bounds in path coordinates. Offsets and fillRectBounds are
     * measured from it.
     */
    private float originX; // the left of path
    private float originY;
    private float baseWidth;
    private float baseHeight;
    /**
     * Offset currently applied to the path's origin; setPosition and setShapeBounds compare new requests
     * against it.
     */
    private float offsetX; // offset to origin
    private float offsetY;
    private float width;
    private float height;

    /**
     * May be null after setShape(Path) is given null. setPosition and setShapeBounds then throw
     * once a change reaches UNIT, while setTransform and draw handle it.
     */
    private Path path;
    // base matrix, applied to the path together with the other transformations.
    private Matrix baseMatrix = new Matrix();

    /**
     * Identity until setViewTransform gets a non-null matrix.
     */
    private Matrix viewMatrix = new Matrix();

    /**
     * The path that draw paints. After setShape(Path, x, y, w, h) it is the raw path; the other
     * setters rebuild it from path.
     */
    private Path transformedPath = new Path();

    private int color = Color.GRAY;
    private float strokeWidth = UNIT * 2;

    private Paint paint;    

    private int intrinsicWidth;
    private int intrinsicHeight;

    private RectF tmpRect = new RectF();

    /**
     * Reused scratch rect for the bounds passed to setBounds.
     */
    private Rect bounds = new Rect();

    /**
     * Stroke-only paint with round joins and caps. It starts at the unscaled width because the
     * view matrix is still identity.
     */
    public ShapeCanvasPainter() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    /***
     * Sets the path with its origin and base size, and resets the base matrix.
     */
    public void setShape(Path path, float x, float y, float width, float height) {
        this.path = path;
        this.originX = x;
        this.originY = y;
        // Current size starts equal to the base size, so setShapeBounds' scale starts at 1.
        this.width = this.baseWidth = width;
        this.height = this.baseHeight = height;

        // Until a transform runs, the drawn path is the raw path with no offset or matrix.
        transformedPath.set(this.path);
        baseMatrix.reset();
        this.offsetX = 0;
        this.offsetY = 0;

    }

    public void setShape(Path path, RectF bounds) {
        setShape(path, bounds.left, bounds.top, bounds.width(), bounds.height());
    }

    public void setShape(Path p) {
        if (p != null) {
            // Exact bounds follow the curve itself rather than its control points. A null path
            // makes draw paint the bounds rectangle instead.
            p.computeBounds(tmpRect, true);
            setShape(p, tmpRect);
        } else {
            this.path = null;
        }

    }

    /***
     * Set the path with origin matrix.
     */
    public void setShape(Path p, Matrix originMatrix) {
        this.path = p;
        // Origin and base size come from the untransformed path; p must not be null.
        path.computeBounds(tmpRect, true);

        this.originX = tmpRect.left;
        this.originY = tmpRect.top;
        this.width = this.baseWidth = tmpRect.width();
        this.height = this.baseHeight = tmpRect.height();

        // Calculate matrix.
        baseMatrix.set(originMatrix);
        // setPosition(originX, originY) aims for a zero offset, so it only rebuilds the path when
        // the previous offset was at least UNIT away; otherwise this base-matrix-only result
        // stays.
        path.transform(baseMatrix, transformedPath);
        setPosition(originX, originY);
    }

    public void setViewTransform(Matrix m) {

        if (m != null) {
            // A null matrix keeps the current view matrix but still rescales the stroke and
            // rebuilds the path.
            viewMatrix.set(m);
        }
        // The paint's stroke width depends on the view matrix.
        setStrokeWidth(strokeWidth);

        // Rebuilds the drawn path and bounds from the current offset, base matrix and view matrix.
        setTransform(null);
    }

    /**
     * Scratch matrix that setPosition, setShapeBounds and setTransform each rebuild from scratch.
     * It carries no state between calls.
     */
    private Matrix totalMatrix = new Matrix();

    private float[] point = new float[2];


    /***
     * Move base coordinates to a given point. NOTE: THE ARGUMENTS IS WHERE THE
     * BASE COORDINATES LOCATE AND NOT TRANSLATE THE BASE COORDINATES WITH THE
     * GIVEN DISTANCE! The arguments are the base left top.
     */
    public void setPosition(float left, float top) {

        // Moves under UNIT on both axes are dropped without storing the offset, so later calls
        // still measure from the last applied one. Moving 0.6 and then 1.2 from the origin applies
        // on the second call.
        float preOffsetX = offsetX;
        float preOffsetY = offsetY;
        float offsetX = left - originX;
        float offsetY = top - originY;

        float dx = offsetX - preOffsetX;
        float dy = offsetY - preOffsetY;

        if (Math.abs(dx) >= UNIT || Math.abs(dy) >= UNIT) {
            // Invalidated before and after the bounds change so both the old and the new area are
            // redrawn.
            invalidateSelf();
            // translation, then base matrix, then view matrix
            final Matrix matrix = totalMatrix;
            // No scale factor is applied here, so a size set by setShapeBounds is not kept in the
            // path after a move.
            matrix.setTranslate(offsetX, offsetY);
            matrix.postConcat(baseMatrix);
            matrix.postConcat(viewMatrix);

            path.transform(matrix, transformedPath);

            this.offsetX = offsetX;
            this.offsetY = offsetY;

            Rect bounds = this.bounds;
            // Keeps the current size; only the top-left moves, to the view-mapped point minus the
            // padding.
            copyBounds(this.bounds);
            float r = strokeWidth + 1;

            point[0] = left;
            point[1] = top;

            // Only the top-left point is mapped to view coordinates. r still uses the unscaled
            // stroke width plus one.
            viewMatrix.mapPoints(point);

            // The int cast truncates toward zero, so negative coordinates move right or down.
            bounds.offsetTo((int)(point[0] - r), (int)(point[1] - r));
            super.setBounds(bounds);

            invalidateSelf();
        }
    }

    /**
     * Arguments are in path coordinates. The size scales against the base size, and the offset is
     * measured from the origin.
     */
    public void setShapeBounds(float left, float top, float right, float bottom) {
        float width = right - left;
        float height = bottom - top;
        float offsetX = left - originX;
        float offsetY = top - originY;
        // Nothing changes unless size or offset differ from the stored values by at least UNIT.
        if (Math.abs(width - this.width) >= UNIT || Math.abs(height - this.height) >= UNIT
                || Math.abs(offsetX - this.offsetX) >= UNIT
                || Math.abs(offsetY - this.offsetY) >= UNIT) {
            invalidateSelf();
            this.width = width;
            this.height = height;

            // scale, then base matrix, then translation
            final Matrix matrix = this.totalMatrix;

            // Scale is relative to the base size: base width 10 and width 20 give 2. A zero base
            // size keeps a factor of 1.
            matrix.setScale(baseWidth != 0 ? width / baseWidth : 1,
                    baseHeight != 0 ? height / baseHeight : 1);
            // Unlike setPosition and setTransform, the offset is applied after the base matrix and
            // no view matrix is applied. The bounds below also stay in path coordinates.
            matrix.postConcat(baseMatrix);
            matrix.postTranslate(offsetX, offsetY);

            // path must not be null here.
            path.transform(matrix, transformedPath);

            this.offsetX = offsetX;
            this.offsetY = offsetY;

            float r = strokeWidth + 1; // radius

            // Floor and ceil so the int bounds fully cover the padded area: left 10.4 with r 3
            // gives 7.
            super.setBounds((int) Math.floor(left - r), (int) Math.floor(top - r),
                    (int) Math.ceil(right + r), (int) Math.ceil(bottom + r));

            invalidateSelf();
        }
    }

    public void setRectBounds(RectF r) {
        setShapeBounds(r.left, r.top, r.right, r.bottom);
    }

    public void fillRectBounds(RectF r) {
        // Writes the current rect in path coordinates: origin plus offset, with the current size.
        float left = offsetX + originX;
        float top = offsetY + originY;
        r.set(left, top, left + width, top + height);
    }

    private PointF anchor = new PointF();

    /**
     * The same instance is updated by every setTransform call, so callers must copy it to keep a
     * value.
     */
    public PointF getAnchor() {
        return anchor;
    }

    /**
     * With pre, m acts on raw path points before the offset; otherwise it acts after the base
     * matrix.
     */
    public void setTransform(Matrix m, boolean pre) {

        float offsetX = this.offsetX;
        float offsetY = this.offsetY;

        // translation, base matrix, given matrix, then view matrix
        final Matrix matrix = totalMatrix;

        // Anchor is the base bottom-left corner, mapped by the same total matrix into view
        // coordinates.
        anchor.x = originX;
        anchor.y = originY + baseHeight;
        // Rebuilt from the stored offset on each call, so m replaces the previous call's transform
        // instead of stacking on it.
        matrix.setTranslate(offsetX, offsetY);
        matrix.postConcat(baseMatrix);
        if (m != null) {
            if (!pre) {
                matrix.postConcat(m);
            } else {
                matrix.preConcat(m);
            }
        }
        matrix.postConcat(viewMatrix);

        invalidateSelf();

        // With no path the bounds keep their last value and the anchor stays unmapped, in path
        // coordinates.
        if (path == null) {
            return;
        }

        path.transform(matrix, transformedPath);

        Helper.transform(matrix, anchor, anchor);

        // Calculate the bound
        RectF tmpBounds = this.tmpRect;
        // Bounds follow the transformed path, padded by the stroke radius and rounded out to whole
        // pixels.
        transformedPath.computeBounds(tmpBounds, true);
        float r = strokeWidth + 1; // radius
        tmpBounds.inset(-r, -r);
        tmpBounds.roundOut(bounds);
        super.setBounds(bounds);

        invalidateSelf();
    }

    public void setTransform(Matrix m) {
        setTransform(m, false);
    }


    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public int getColor() {
        return color;
    }

    /**
     * The unscaled width is stored and returned, but the paint gets the view-scaled width: 2 under
     * a 3x view scale draws 6.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;

        // mapRadius yields one value for both axes, so under unequal x and y scales the stroke has
        // the same width on both.
        strokeWidth = viewMatrix.mapRadius(strokeWidth);

        paint.setStrokeWidth(strokeWidth);
    }

    public float getStrokeWidth() {
        // The unscaled width, as last passed to setStrokeWidth.
        return strokeWidth;
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.path != null) {
            canvas.save();
            canvas.drawPath(transformedPath, paint);
            canvas.restore();
        } else {
            // With no path, the stroke outlines the current bounds.
            canvas.drawRect(getBounds(), paint);
        }
    }

    @Override
    public int getOpacity() {
        // Translucent because only the stroke covers part of the bounds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }


    /**
     * Intrinsic sizes are set independently of the path and are 0 until set.
     */
    public void setIntrinsicWidth(int intrinsicWidth) {
        this.intrinsicWidth = intrinsicWidth;
    }

    public void setIntrinsicHeight(int intrinsicHeight) {
        this.intrinsicHeight = intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }
}
