/*
 * Stores the caret or span as two or four points in content coordinates, and maps them into view
 * pixels only for drawing and for the dirty rect. Each setPosition invalidates the previous
 * dirtyRect, rebuilds the points, then calls updateBounds, which invalidates the new area and sets
 * the drawable bounds, so both the old and new spots repaint. Visibility changes add or remove
 * this caret as a top-layer paint listener on the InkCanvas. The wrapping rules and default width
 * depend on setBoundingBox and setLineHeight, so set those before positioning. contains, draw,
 * getPoistion and getEndPointF assume a position is set.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.util.Helper;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

/**
 * Dashed line drawable for the text insertion point or selection span. points holds 2 entries for
 * one segment or 4 for a segment that wraps to the next line, in content coordinates;
 * the canvas's view matrix maps them to view pixels.
 */
public class PenInputCaret extends Drawable {
    public static final float STROKE_WIDTH = 2.0f;
    private static final int CARET_COLOR = 0xFF888888;
    private InkCanvas canvas;
    /**
     * The constructor's resetWidth replaces this with twice the line height, which starts at 0, so
     * the width is 0 until setLineHeight is called.
     */
    private float caretWidth = 50;
    Paint paint;
    // 脏矩形，用来刷新
    private RectF dirtyRect = new RectF();
    private PointF[] points;
    /**
     * The right and bottom bounds start at Float.MAX_VALUE, so nothing is clamped or hidden until
     * setBoundingBox is called.
     */
    private float leftBound, topBound, rightBound = Float.MAX_VALUE, bottomBound = Float.MAX_VALUE;
    private float lineHeight;
    private PointF mappedPoint = new PointF();

    public PenInputCaret(InkCanvas canvas) {
        this.canvas = canvas;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setColor(CARET_COLOR);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // resetWidth runs while points is null, so it does not reposition anything.
        // setVisible(false) is a real change from the default visible state, so it removes the
        // paint listener. The final setPosition maps through canvas.mInvertMatrix, which must
        // already exist.
        this.resetWidth();
        setVisible(false);
        paint.setPathEffect(new DashPathEffect(new float[] { 10, 5, 5, 5 }, 1));
        setPosition(0, 0, true);
    }

    /** The text area that the caret stays in, in content coordinates. */
    public void setBoundingBox(float left, float top, float right, float bottom) {
        // The right bound clamps or wraps segments, a wrap restarts at the left bound, and draw
        // hides segments that start below the bottom bound.
        leftBound = left;
        topBound = top;
        rightBound = right;
        bottomBound = bottom;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        // Resets the width to twice the line height and moves an already placed caret to the new
        // width. Example: a line height of 20 gives a width of 40.
        resetWidth();
    }

    public float getLineHeight() {
        return lineHeight;
    }
    
    public void setPosition(PointF pnt1, PointF pnt2, boolean isInverse) {
    	// pnt1 must come before pnt2 in reading order: a smaller y, or the same y and a smaller x.
    	// Equal points throw.
    	if (pnt1.y > pnt2.y || (pnt1.y == pnt2.y && pnt1.x >= pnt2.x)) {
    		throw new RuntimeException("Input Create set postion error!");
    	}

        if (points != null) {
            canvas.invalidate(dirtyRect);
        }
        
        // When isInverse is true, the caller's two PointF objects are overwritten with their
        // content coordinates.
        if (isInverse) {
			Matrix inverse = canvas.mInvertMatrix;
			ShapeToolkit.mapPointWithMatrix(pnt1.x, pnt1.y,
			        inverse, pnt1);
			ShapeToolkit.mapPointWithMatrix(pnt2.x, pnt2.y,
			        inverse, pnt2);
		}
    	

        // If both points are on one line, a single segment is drawn, clamped at rightBound.
        // Otherwise the first segment runs from pnt1 to rightBound and the second from leftBound
        // to pnt2; lines in between get no segment.
        if (pnt1.y == pnt2.y) {
            points = new PointF[2];
            points[0] = new PointF();
            points[0].x = pnt1.x;
            points[0].y = pnt1.y;
            points[1] = new PointF();
            points[1].x = Math.min(pnt2.x, rightBound);
            points[1].y = pnt2.y;
        } else {
            points = new PointF[4];
            points[0] = new PointF();
            points[0].x = pnt1.x;
            points[0].y = pnt1.y;
            points[1] = new PointF();
            points[1].x = rightBound;
            points[1].y = pnt1.y;
            points[2] = new PointF();
            points[2].x = leftBound;
            points[2].y = pnt2.y;
            points[3] = new PointF();
            points[3].x = pnt2.x;
            points[3].y = pnt2.y;
        }
        updateBounds();
    }
    
    /**
     * 设置光标的左下角点的位置
     * @param x 左下角x坐标
     * @param y 左下角y坐标
     * @param isInverse 所传过来的参数是否是全局窗口的坐标(true:是).
     */
    public void setPosition(float x, float y, boolean isInverse) {
		if (isInverse) {
		    // Reuses mappedPoint as scratch space for the mapped coordinates.
		    ShapeToolkit.mapPointWithMatrix(x, y, canvas.mInvertMatrix, mappedPoint);
		    x = mappedPoint.x;
		    y = mappedPoint.y;
		}
    	
        if (points != null) {
            canvas.invalidate(dirtyRect);
        }

        // Example with lineHeight 30, width 60, leftBound 0 and rightBound 300: x=295 is at least
        // 290, so it wraps to a segment from 0 to 60 one line down. x=200 ends at 260 and gives
        // one segment. x=260 overflows by 20, which is more than 15, so it splits. x=250 overflows
        // by 10, so it is clamped to end at 300.
        float lineHeight = getLineHeight();
        float width = getCaretWidth();
        float xEnd = x + width;
        // Within a third of a line of the right bound, the caret drops one line down to the left
        // bound. Its end x is leftBound plus width.
        if (x >= rightBound - lineHeight/3f) {
            points = new PointF[2];
            y += lineHeight;
            points[0] = new PointF(leftBound, y);
            points[1] = new PointF(leftBound + width, y);
        } else if ((xEnd - rightBound) > lineHeight/2) { // 若超过1/2 画一横线
            points = new PointF[4];
            points[0] = new PointF(x, y);
            points[1] = new PointF(rightBound, y);
            y += lineHeight;
            points[2] = new PointF(leftBound, y);
            // The wrapped part is the overflow, kept between half a line and the full width. For
            // x=260 above, the overflow of 20 gives a second segment from 0 to 20.
            x = Math.max(lineHeight/2, xEnd - rightBound);
            x = Math.min(x, width);
            points[3] = new PointF(leftBound + x, y);
        } else {
            points = new PointF[2];
            points[0] = new PointF(x, y);
            xEnd = Math.min(xEnd, rightBound);
            points[1] = new PointF(xEnd, y);
        }
        updateBounds();
    }
    
    public void setPosition(PointF pnt, boolean isInverse) {
    	setPosition(pnt.x, pnt.y, isInverse);
    }
    
    /**
     * Returns the first point in content coordinates, or in view coordinates when isInverse is
     * true.
     */
    public PointF getPoistion(boolean isInverse) {
    	PointF pf = new PointF();
    	pf.set(points[0]);
    	if (isInverse) {
    		Helper.transform(canvas.mViewMatrix, pf, pf);
    	}
    	return pf;
    }

    /**
     * A copy of the caret's last point, where text written at it ends.
     */
    public PointF getEndPointF() {
        // Returns a copy, so the caller cannot move the caret by changing it.
        return new PointF(points[points.length - 1].x, points[points.length - 1].y);
    }

    /**
     * Takes the caret off the text: it has no position until the next setPosition.
     */
    public void setNullPostion() {
        // The old area is invalidated before the points are dropped; hiding the caret also removes
        // it from the top layer.
        if (points != null) {
            canvas.invalidate(dirtyRect);
        }
        points = null;
        setVisible(false);
    }

    public void setCaretWidth(float width) {
        // The caret is placed again at its first point with isInverse false, because the stored
        // points are already in content coordinates.
        if (width != caretWidth) {
            this.caretWidth = width;
            if (points != null && points.length > 0) {
                setPosition(points[0].x, points[0].y, false);
            }
        }
    }
    
    /**
     * Default width is two line heights.
     */
    public void resetWidth() {
    	setCaretWidth(getLineHeight() * 2);
    }

    public float getCaretWidth() {
        return caretWidth;
    }

    public boolean contains(PointF p) {
        // Each segment's hit box reaches 1.3 line heights above it and a quarter line to the left,
        // right and below. p must be in content coordinates. Example: with lineHeight 20, the
        // segment (100,200)-(140,200) gives the box x 95 to 145, y 174 to 205.
        float lineHeight = getLineHeight();
        if (isInside(p, points[0].x - lineHeight / 4, points[0].y - lineHeight * 1.3f,
                points[1].x + lineHeight / 4, points[1].y + lineHeight / 4)) {
            return true;
        } else if (points.length == 4) {
            if (isInside(p, points[2].x - lineHeight / 4, points[2].y - lineHeight * 1.3f,
                    points[3].x + lineHeight / 4, points[3].y + lineHeight / 4)) {
                return true;
            }
        }
        return false;
    }

    public void draw(Canvas canvas) {
        if (isVisible()) {
            canvas.save();
            // Pre-concatenating the view matrix lets the content-space points land on view pixels;
            // restore then undoes this.
            Matrix matrix = canvas.getMatrix();
            matrix.preConcat(this.canvas.mViewMatrix);
            canvas.setMatrix(matrix);
            // Each segment is checked by its own start y, so one below bottomBound is skipped
            // while the other can still draw.
            if (bottomBound >= points[0].y) {
                canvas.drawLine(points[0].x, points[0].y, points[1].x, points[1].y, paint);
            }
            if (points.length == 4 && bottomBound >= points[2].y) {
                canvas.drawLine(points[2].x, points[2].y, points[3].x, points[3].y, paint);
            }
            canvas.restore();
        }
    }

    public boolean setVisible(boolean visible, boolean restart) {
        // The listener is added or removed only on a real change, so repeated calls never register
        // it twice.
        boolean change = super.setVisible(visible, restart);
        if (change) {
            if (visible) {
                canvas.addLayerPaintListener(InkCanvas.TOP_LAYER, this);
            } else {
                canvas.removePaintListener(InkCanvas.TOP_LAYER, this);
            }
        }
        return change;
    }

    public void setVisible(boolean visible) {
        setVisible(visible, true);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setAlpha(int arg0) {
        paint.setAlpha(arg0);
    }

    public void setColorFilter(ColorFilter arg0) {
        paint.setColorFilter(arg0);
    }

    private void updateBounds() {
        // Pads each segment by half the stroke width in content units before mapping to view
        // pixels. Example: the segment (10,50)-(60,50) becomes (9,49,61,51) before the mapping.
        dirtyRect.set(points[0].x - STROKE_WIDTH / 2, points[0].y - STROKE_WIDTH / 2,
                points[1].x + STROKE_WIDTH / 2, points[1].y + STROKE_WIDTH / 2);
        if (points.length == 4) {
            dirtyRect.union(points[2].x - STROKE_WIDTH / 2, points[2].y - STROKE_WIDTH / 2,
                    points[3].x + STROKE_WIDTH / 2, points[3].y + STROKE_WIDTH / 2);
        }
        canvas.mViewMatrix.mapRect(dirtyRect);
        canvas.invalidate(dirtyRect);
        Rect newBounds = new Rect();
        dirtyRect.roundOut(newBounds);
        super.setBounds(newBounds);
    }


    private static boolean isInside(PointF p, float l, float t, float r, float b) {
        // The edges count as inside.
        if (l <= p.x && p.x <= r && t <= p.y && p.y <= b) {
            return true;
        } else {
            return false;
        }
    }
}
