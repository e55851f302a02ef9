/*
 * Leaf node that draws a bitmap at its local origin; its local bounds and outline are the bitmap's
 * pixel rectangle (0,0,width,height). setBitmap dirties all caches, including two image-specific
 * flags kept in the low bits of mDirtyFlags. getPrimitiveBounds and getOutline rebuild their
 * reused objects only while those flags are set. Placement goes through the inherited transform,
 * and hit testing uses the pixel region instead of plain bounds.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;

import com.elnovex.util.Helper;

public class ImageNode extends GraphicsNode {

    @Override
    public int getNodeType() {
        return TYPE_IMAGE;
    }

    /**
     * Shared by every image without its own paint, so it is never modified per node.
     */
    private static final Paint defaultPaint = new Paint();

    /**
     * These low bits don't collide with the base class flags in bits 24 to 29.
     */
    private static final int BOUNDS_DIRTY_FLAG  = 2;
    private static final int OUTLINE_DIRTY_FLAG = 4;

    private static final int BITMAP_DIRTY_FLAGS = BOUNDS_DIRTY_FLAG  |
                                                  OUTLINE_DIRTY_FLAG;

    static {
        defaultPaint.setAntiAlias(true);
        defaultPaint.setFilterBitmap(true);
    }

    private Paint paint;
    private Path outlinePath;
    private RectF primitiveBounds;

    public ImageNode() {

    }

    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateGeometryCache();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Builds a matrix that stretches the bitmap rectangle onto position, scaling each axis
     * independently. A 100x50 bitmap placed at (10,20,210,120) gets scale 2,2 and translation
     * 10,20. Nothing happens without a bitmap or when Helper.equals accepts the two rectangles as
     * equal.
     */
    public void setPosition(RectF position) {
        final RectF bounds = getPrimitiveBounds();
        if (bounds != null && !Helper.equals(position, bounds, 1)) {
            final Matrix m = new Matrix();
            m.setRectToRect(bounds, position, Matrix.ScaleToFit.FILL);
            this.setTransform(m);
        }
    }

    @Override
    protected void primitivePaint(Canvas g) {
        if (bitmap == null) return;
        Paint paint = this.paint != null ? this.paint : defaultPaint;
        g.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public void setXfermode(Xfermode mode) {
        // A node-owned Paint is created here so the static defaultPaint is never changed.
        if (this.paint == null) this.paint = new Paint();
        paint.setXfermode(mode);
        super.setXfermode(mode);
    }

    @Override
    protected void invalidateGeometryCache() {
        super.invalidateGeometryCache();
        // Adds the image flags so the bitmap-derived bounds and outline are rebuilt as well.
        mDirtyFlags |= BITMAP_DIRTY_FLAGS;
    }


    public RectF getPrimitiveBounds() {
        if (bitmap == null) 
            return null;

        RectF bounds;
        if ((mDirtyFlags & BOUNDS_DIRTY_FLAG) != 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            bounds = primitiveBounds;
            if (bounds == null) {
                bounds = new RectF(0, 0, width, height);
                primitiveBounds = bounds;
            } else {
                bounds.set(0, 0, width, height);
            }

            mDirtyFlags &= ~BOUNDS_DIRTY_FLAG;
        }

        bounds = primitiveBounds;
        return bounds;
    }

    public RectF getGeometryBounds() {
        return getPrimitiveBounds();
    }


    public Path getOutline() {
        if (bitmap == null) {
            return null;
        }

        Path outline;

        if ((mDirtyFlags & OUTLINE_DIRTY_FLAG) != 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            outline = outlinePath;
            if (outline == null) {
                outline = new Path();
                outlinePath = outline;
            } else {
                outline.rewind();
            }
            outline.addRect(0, 0, width, height, Path.Direction.CW);

            mDirtyFlags &= ~OUTLINE_DIRTY_FLAG;
        }

        outline = outlinePath;
        return outline;
    }

    
    /**
     * Uses the integer region of the global outline, so the point's coordinates are truncated
     * toward zero before the test.
     */
    public boolean contains(PointF p) {
        Region r = super.getRegion();
        if (r != null) {
            return r.contains((int)p.x, (int)p.y);
        }

        return false;
    }
}
