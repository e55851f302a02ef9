package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A ShapeNode represents a graphics element whose graphics primitives are shape
 * shape. This class is reponsible for maintaining the path, stroke width,
 * color, and paint style that define the graphics primitives.
 */
public class ShapeNode extends GraphicsNode {
    public static final float DEFAULT_STROKE_WIDTH = 1;
    public static final int DEFAULT_STROKE_COLOR = 0xFF000000;
    public static final Paint.Style DEFAULT_PAINT_STYLE = Paint.Style.FILL;
	
    /**
     * One Paint is shared by every ShapeNode, so primitivePaint locks it while setting color,
     * width and style and drawing, so no other node's settings get mixed in.
     */
    private static Paint sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected Path mPath;

    protected float mStrokeWidth = DEFAULT_STROKE_WIDTH;

    protected int mStrokeColor = DEFAULT_STROKE_COLOR;

    protected Paint.Style mStyle = DEFAULT_PAINT_STYLE;

    /**
     * Both bounds are cached and recomputed lazily; the FLAG_* bits in mDirtyFlags say which cache
     * is stale.
     */
    private RectF primitiveBounds;
    private RectF geometryBounds;

    // The cache is invalidated only if this is marked dirty.
    private static final int FLAG_PRIMITIVE_BOUNDS = 1 << 16;
    private static final int FLAG_GEOMETRY_BOUNDS = 1 << 17;
    private static final int FLAG_ALL = FLAG_PRIMITIVE_BOUNDS | FLAG_GEOMETRY_BOUNDS;

    public ShapeNode() {
    }

    public ShapeNode(Path shape) {
        setShape(shape);
    }

    /**
     * Implemented as defined by the parent interface 'GraphicsNode'.
     * 
     * @return Shape type.
     */
    public int getNodeType() {
        return 1;
    }

    /**
     * Change the shape, which defines the outline of the graphics primitives.
     * We make our own copy of the shape for internal use.
     * <p>
     * If shape is null, then nothing is copied. But the existing copy of the shape 
     * will be reset.
     * 
     * @param shape Shape to set. 
     */
    public void setShape(Path shape) {
        // Every setter brackets its change between a started and a completed event, with the
        // attribute event in between, so listeners see one change per call.
        this.fireGraphicsNodeChangeStarted(640);

        // The path passed in is copied, never kept, so later edits by the caller don't reach this
        // node. A null shape leaves an existing path empty rather than null.
        if(shape != null){
            if (mPath == null)
                mPath = new Path(shape);
            else
                mPath.set(shape);
        }else if(mPath != null){
            mPath.reset();
        }

        invalidateGeometryCache();
        fireAttrChangedEvent(640);

        this.fireGraphicsNodeChangeCompleted();
    }

    /**
     * Returns the shape, which defines the outline of the graphics primitives.
     */
    public Path getShape() {
        return mPath;
    }

    /**
     * Move the specified distance.
     * 
     * @param dx_ The amount to move in x direction.   
     * @param dy_ The amount to move in y direction.
     */
    public void move(float dx_, float dy_) {
        this.fireGraphicsNodeChangeStarted(640);

        if (mPath != null) {
            mPath.offset(dx_, dy_);
        }

        invalidateGeometryCache();
        fireAttrChangedEvent(640);

        this.fireGraphicsNodeChangeCompleted();
    }

    /**
     * Change the stroke width of the shape primitive.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.fireGraphicsNodeChangeStarted(656);

        mStrokeWidth = strokeWidth;
        // A width change does not move the path, so the geometry bounds stay valid. The old
        // geometry dirty bit is saved here and restored after invalidateGeometryCache, which sets
        // it unconditionally. Only the primitive bounds, which include the stroke width, really
        // become stale.
        boolean invalidate = (mDirtyFlags & FLAG_GEOMETRY_BOUNDS) != 0;

        invalidateGeometryCache();

        mDirtyFlags |= invalidate ? FLAG_GEOMETRY_BOUNDS : 0;
        fireAttrChangedEvent(656);

        this.fireGraphicsNodeChangeCompleted();
    }

    /**
     * Returns the stroke width of the shape primitive.
     */
    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    /**
     * Change the stroke color of the shape primitive.
     */
    public void setStrokeColor(int strokeColor) {
        // Color affects neither bounds, so no cache is invalidated.
        this.fireGraphicsNodeChangeStarted(256);

        mStrokeColor = strokeColor;
        fireAttrChangedEvent(256);

        this.fireGraphicsNodeChangeCompleted();
    }

    /**
     * Returns the stroke color of the shape primitive.
     */
    public int getStrokeColor() {
        return mStrokeColor;
    }

    /**
     * Change the paint style of the shape primitive.
     */
    public void setStyle(Paint.Style style) {
        this.fireGraphicsNodeChangeStarted(672);

        mStyle = style;
        fireAttrChangedEvent(672);

        this.fireGraphicsNodeChangeCompleted();
    }

    /**
     * Returns the paint style of the shape primitive.
     */
    public Paint.Style getStyle() {
        return mStyle;
    }

    /**
     * Paint graphics primitives on the screen.
     */
    protected void primitivePaint(Canvas canvas_) {
        synchronized (sharedPaint) {
            sharedPaint.setColor(mStrokeColor);
            sharedPaint.setStrokeWidth(mStrokeWidth);
            sharedPaint.setStyle(mStyle);
            // mPath stays null when the no-argument constructor was used and no shape was set;
            // nothing is drawn then.
            if (mPath != null) {
                canvas_.drawPath(mPath, sharedPaint);
            }
        }
    }

    /**
     * Invalidate geometry bounds cache.
     */
    protected void invalidateGeometryCache() {
        super.invalidateGeometryCache();
        mDirtyFlags |= FLAG_PRIMITIVE_BOUNDS | FLAG_GEOMETRY_BOUNDS;
    }

    /**
     * Returns geometry bounds of the shape primitive.
     */
    public RectF getGeometryBounds() {
        if(mPath == null){
            return null;
        }
        if ((mDirtyFlags & FLAG_GEOMETRY_BOUNDS) != 0) {
            if (geometryBounds == null) {
                geometryBounds = new RectF();
            }
            // The true argument makes computeBounds use the exact path bounds; geometryBounds is
            // reused so no new RectF is made on each recompute.
            mPath.computeBounds(geometryBounds, true);
            mDirtyFlags &= ~FLAG_GEOMETRY_BOUNDS;
        }
        return geometryBounds;
    }

    /**
     * Outline of the graphics primitives, i.e. shape.
     */
    public Path getOutline() {
        return mPath;
    }

    /**
     * Returns primitive bounds of the shape primitive.
     */
    public RectF getPrimitiveBounds() {
        // Both bounds getters return null while no path exists; callers must handle that.
        if(mPath == null){
            return null;
        }
        if ((mDirtyFlags & FLAG_PRIMITIVE_BOUNDS) != 0) {
            RectF geo = getGeometryBounds();
            if (primitiveBounds == null) {
                primitiveBounds = new RectF(geo);
            } else {
                primitiveBounds.set(geo);
            }
            // A negative inset grows the rect by the stroke width plus one pixel of anti-alias
            // margin on every side, e.g. width 2 turns a 10x10 box into 16x16.
            primitiveBounds.inset(-mStrokeWidth-1, -mStrokeWidth-1);
            mDirtyFlags &= ~FLAG_PRIMITIVE_BOUNDS;
        }
        return primitiveBounds;
    }
}
