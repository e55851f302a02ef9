package com.elnovex.widget.inkEditor.selection;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

/**
 * Selection outline around a node. It is padded by inset view pixels on every side regardless of
 * zoom, and built into a path in view space used for drawing and hit testing: init takes the
 * node's bounds and transform, setViewTransform the view's and builds the outline.
 */
public class DefaultActionPainter extends Drawable {

    /**
     * Default only; init overwrites it.
     */
    private float inset = 5f;

    public static final float HANDLE_RADIUS = 16.0f;
    static final float DEFAULT_SCALE = 1.0f;

    private int strokeColor = 0xFF888888;
    private float strokeWidth = 2.0f;

    public GraphicsNode node = null;
    private Paint paint = null;
    /**
     * Null until setViewTransform runs. Until then draw paints nothing and contains returns false.
     */
    private Path outlinePath; // outline for hittest
    /**
     * Node transform, then view transform, with the inset shift applied first. The corner getters
     * map through it.
     */
    private Matrix matrix = null;

    // Node size
    protected float width = 1;
    protected float height = 1;
    protected float left = 0;
    protected float top = 0;

    private Region hitRegion = null;

    protected float baseWidth;
    protected float baseHeight;
    private RectF nodeBounds = new RectF();
    private Matrix nodeTransform = new Matrix();

    public DefaultActionPainter(GraphicsNode node) {
        this.node = node;
        matrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * @param bounds the node's bounds in its own coordinates
     * @param transform the node's transform, or null
     * @param inset the padding in view pixels
     */
    public void init(RectF bounds, Matrix transform, float inset) {
        nodeBounds.set(bounds);
        nodeTransform.reset();
        if (transform != null) {
            nodeTransform.set(transform);
        }
        this.inset = inset;
    }

    public void setViewTransform(Matrix viewTransform) {
        // Starts from nodeBounds on each call, so repeated calls do not grow the padding.
        RectF bound = new RectF(nodeBounds);
        width = baseWidth = bound.width();
        height = baseHeight = bound.height();
        left = bound.left;
        top = bound.top;
        // Forces the hit region to be rebuilt for the new outline.
        hitRegion = null;
        // 以下几步完成matrix与contentMatrix的concatenate
        Matrix mapMatrix = new Matrix(nodeTransform);
        // Combines the node's own transform with the view transform.
        mapMatrix.postConcat(viewTransform);
        // Measure the mapped edge lengths to get the scale along each axis.
        PointF right_bottom = new PointF(left + width, top + height);
        PointF left_bottom = new PointF(left, top + height);
        PointF left_top = new PointF(left, top);
        mapPoint(mapMatrix, left_top);
        mapPoint(mapMatrix, left_bottom);
        mapPoint(mapMatrix, right_bottom);
        // Squared lengths of the mapped bottom and left edges, so rotation does not change them.
        float wLen = (right_bottom.x - left_bottom.x) * (right_bottom.x - left_bottom.x) 
        + (right_bottom.y - left_bottom.y) * (right_bottom.y - left_bottom.y);
        float hLen = (left_top.x - left_bottom.x) * (left_top.x - left_bottom.x)
        + (left_top.y - left_bottom.y) * (left_top.y - left_bottom.y);
       
        wLen = (float) Math.sqrt(wLen);
        hLen = (float) Math.sqrt(hLen);
        // Pixels per local unit along each axis. Example: width 100 mapped to 200 pixels gives fw
        // 2, so a 5 pixel inset is 2.5 local units. A zero width or height takes the scale from the
        // matrix.
        float fw = width != 0 ? wLen/width : Helper.axisScale(mapMatrix, 1f, 0f);
        float fh = height != 0 ? hLen/height : Helper.axisScale(mapMatrix, 0f, 1f);
        
        // Example: wLen 200, inset 5 and fw 2 give width (200 + 10) / 2 = 105 node units.
        width = (wLen + 2.0f * inset)/fw;
        height = (hLen + 2.0f * inset)/fh;
        
        outlinePath = new Path();
        outlinePath.addRect(left, top, left + width, top + height, Path.Direction.CW);


        matrix.set(mapMatrix);
        // Shifts the rect back by the inset in local units, so the padding is equal on both sides.
        matrix.preTranslate((-inset)/fw, (-inset)/fh);
        outlinePath.transform(matrix);

        bound.set(left, top, left + width, top + height);
        matrix.mapRect(bound);
        Rect rect = new Rect();
        // Bounds get one more inset of margin so the stroke and handles repaint fully.
        bound.inset(-inset, -inset);
        bound.roundOut(rect);
        setBounds(rect);
        invalidateSelf();
    }
    
    public GraphicsNode getNode() {
    	return node;
    }
    
    /**
     * Returns the internal instance. Changing it moves the corner points but not the outline
     * already built.
     */
    public Matrix getMatrix() {
    	return matrix;
    }

    // Here code is for node hit test.

    private Region buildRegion() {

        // The region is built lazily, once for each outline.
        if (hitRegion == null) {
            if (outlinePath != null) {
                hitRegion = new Region();
                RectF rectF = new RectF();
                outlinePath.computeBounds(rectF, true);
                // The region is the outline's filled interior, clipped to its bounds truncated to
                // ints. Hits therefore count anywhere inside the outline, not only on the stroke.
                hitRegion.setPath(outlinePath, new Region((int) rectF.left,
                        (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            }
        }

        return hitRegion;
    }

    /**
     * Corner points are in view coordinates and include the inset padding.
     */
    public void getLeftTopPoint(PointF point) {
        point.x = left;
        point.y = top;
        mapPoint(matrix, point);
    }

    public void getRightBottomPoint(PointF point) {
        point.x = left + width;
        point.y = top + height;
        mapPoint(matrix, point);
    }

    public void getRightTopPoint(PointF point) {
        point.x = left + width;
        point.y = top;
        mapPoint(matrix, point);
    }

    /**
     * x and y are in view coordinates.
     */
    public boolean contains(int x, int y) {
        Region region = buildRegion();
        if (region != null) {
            return region.contains(x, y);
        }
        return false;
    }

    public void getLeftBottomPoint(PointF point) {
        point.x = left;
        point.y = top + height;
        mapPoint(matrix, point);
    }

    /**
     * Shared scratch buffer, so mapPoint is not safe for concurrent use.
     */
    static float[] tmpPoints = new float[2];

    private static void mapPoint(Matrix matrix, PointF point) {
        tmpPoints[0] = point.x;
        tmpPoints[1] = point.y;
        matrix.mapPoints(tmpPoints);
        point.x = tmpPoints[0];
        point.y = tmpPoints[1];
    }

    /**
     * The outline is already in view coordinates, so it is drawn without a canvas transform.
     */
    public void draw(Canvas canvas) {
        if (outlinePath != null) {
            canvas.save();
            canvas.drawPath(outlinePath, paint);
            canvas.restore();
        }

    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
