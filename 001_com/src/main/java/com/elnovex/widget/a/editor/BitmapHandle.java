/*
 * Draws a bitmap taken from a BitmapNode as a movable, transformable overlay on an OverlayCanvas.
 * The constructor copies the node's matrix into baseMatrix. transformBitmap and setPosition each
 * rebuild matrix2 from that base, so transforms never pile up. Each then invalidates the old
 * screen area, recomputes the padded outline bounds in element space and invalidates the new
 * screen area. draw and getLeftBottom both apply matrix2 first and then the canvas matrix.
 */
package com.elnovex.widget.a.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.util.GeometryMapper;
import com.elnovex.widget.inkBrowser.element.BitmapNode;

/***
 * Pixel outline
 */
public class BitmapHandle extends ElementOutline {
    private static float INSET = 20;

    Bitmap bitmap = null;

    private Matrix baseMatrix = new Matrix();
    private Rect bounds = new Rect();

    protected Matrix matrix2 = new Matrix();


    private RectF rectF = new RectF();

    private static final Paint bitmapPaint;

    static {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
    }

    public BitmapHandle(BitmapNode element, OverlayCanvas canvas) {
        super(element, canvas);
        bitmap = element.getTmpRect();
        baseMatrix.set(element.getMatrix(false));
        matrix2.set(baseMatrix);
    }

    public void transformBitmap(Matrix m, boolean pre) {

        matrix2.set(baseMatrix);

        if (m != null) {
            if (!pre) {
                matrix2.postConcat(m);
            } else {
                matrix2.preConcat(m);
            }
        }

        // rectF still holds the previous screen-space rectangle here, so this repaints the area
        // the bitmap is leaving before rectF is overwritten.
        canvas.invalidateNow(rectF);
        rectF.set(0, 0, baseWidth, baseHeight);

        matrix2.mapRect(rectF);

        // Pads by INSET on every side, so a mapped 100x50 rectangle becomes 140x90.
        rectF.inset(-INSET, -INSET);

        rectF.roundOut(bounds);

        super.setBounds(bounds);

        // Mapped to screen only after setBounds, so the outline bounds stay in element space while
        // rectF keeps the screen rectangle for the next invalidate.
        canvas.matrix.mapRect(rectF);

        canvas.invalidateNow(rectF);
    }

    public void setPosition(float left, float top) {
        if (this.left != left || this.top != top) {
            // Invalidate canvas.
            canvas.invalidateNow(rectF);

            matrix2.set(baseMatrix);
            // Applies only the change from the current left/top, after the base matrix.
            matrix2.postTranslate(left - this.left, top - this.top);

            rectF.set(0, 0, baseWidth, baseHeight);
            matrix2.mapRect(rectF);
            rectF.inset(-INSET, -INSET);
            rectF.roundOut(bounds);

            super.setBounds(bounds);

            // invalidate the canvas.
            canvas.matrix.mapRect(rectF);
            canvas.invalidateNow(rectF);

        }
    }

    @Override
    public void getLeftBottom(PointF p) {
        p.x = left;
        p.y = top + height;

        // Same order as draw, matrix2 then the canvas matrix, so the point lands where the
        // bitmap's corner is painted.
        GeometryMapper.mapPoint(matrix2, p, p);
        GeometryMapper.mapPoint(canvas.matrix, p, p);

    }


    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            int count = canvas.save();
            // Concatenating the canvas matrix lets drawBitmap with matrix2 land in screen space;
            // restoreToCount then undoes both.
            canvas.concat(this.canvas.matrix);

            canvas.drawBitmap(bitmap, matrix2, bitmapPaint);
            canvas.restoreToCount(count);
        }
    }



}
