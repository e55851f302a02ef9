/*
 * Extends the outline painter to draw a node's bitmap under a changeable transform. totalMatrix is
 * the node's global transform with the caller's transform or translation applied. Each change
 * invalidates the previous screen area held in tempRect, recomputes the padded drawable bounds and
 * invalidates the new area.
 */
package com.elnovex.widget.inkEditor.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.gvt.ImageNode;

public class ImageCanvasPainter extends AroundCanvasPainter {
	private static float boundsPadding = 20f;
	private static final Paint bitmapPaint = new Paint();
	
	Bitmap bitmap = null;
	private Matrix baseMatrix = new Matrix();
	private Matrix positionMatrix = new Matrix();
	private Rect dirtyRect = new Rect();
	protected Matrix totalMatrix = new Matrix();
	private RectF tempRect = new RectF();
	
	static {
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
	}
	
	public ImageCanvasPainter(ImageNode node, InkCanvas mInkCanvas) {
		super(node, mInkCanvas);
		bitmap = node.getBitmap();
		baseMatrix.set(node.getGlobalTransform(false));
		totalMatrix.set(baseMatrix);
	}
	
	/**
	 * With preconcat the transform acts in the image's own coordinates before the base transform;
	 * otherwise it is applied after it. A null transform restores the base transform.
	 */
	public void setTransform(Matrix transform, boolean preconcat) {
		totalMatrix.set(baseMatrix);
		if (transform != null) {
			if (!preconcat)
				totalMatrix.postConcat(transform);
			else
				totalMatrix.preConcat(transform);
		}

		// invalidate old bounds
		this.mInkCanvas.invalidate(tempRect);
		
		// The rectangle starts at 0, 0 because the bitmap is drawn with totalMatrix from its own
		// origin. The drawable bounds are not mapped by the view matrix. tempRect is then mapped
		// to the screen and kept, so the next call can invalidate it as the old area.
		tempRect.set(0, 0, origionWidth, origionHeight);
		totalMatrix.mapRect(tempRect);
		tempRect.inset(-boundsPadding, -boundsPadding);
		tempRect.roundOut(dirtyRect);
		super.setBounds(dirtyRect);
		mInkCanvas.mViewMatrix.mapRect(tempRect);
		this.mInkCanvas.invalidate(tempRect);
	}

	/**
	 * Translates by x − mLeft and y − mTop after the base transform; with mLeft 10 and x 30, for
	 * example, the image moves 20 units right. When the resulting matrix equals the current one,
	 * all invalidation is skipped.
	 */
	public void setPosition(float x, float y) {
		positionMatrix.set(baseMatrix);
		positionMatrix.postTranslate(x - mLeft, y - mTop);
		if (!positionMatrix.equals(totalMatrix)) {
			// invalidate old bounds
			this.mInkCanvas.invalidate(tempRect);

			// update info of canvas painter
			totalMatrix.set(baseMatrix);
			totalMatrix.postTranslate(x - mLeft, y - mTop);

			tempRect.set(0, 0, origionWidth, origionHeight);
			totalMatrix.mapRect(tempRect);
			tempRect.inset(-boundsPadding, -boundsPadding);
			tempRect.roundOut(dirtyRect);
			super.setBounds(dirtyRect);
			
			// invalidate new bounds
			mInkCanvas.mViewMatrix.mapRect(tempRect);
			this.mInkCanvas.invalidate(tempRect);
		}
	}
	
	/**
	 * Unlike the inherited version, this follows the current image transform, mapping through
	 * totalMatrix and then the view matrix.
	 */
	@Override
	public void getRotateItemPoint(PointF p) {
		p.x = mLeft;
		p.y = mTop + mHeight;
		Helper.transform(totalMatrix, p, p);
    Helper.transform(mInkCanvas.mViewMatrix, p, p);
	}

	/**
	 * Only the bitmap is drawn; the inherited outline is not painted here.
	 */
	@Override
	public void draw(Canvas canvas) {
		// draw image
		if (bitmap != null) {
			int saveCount = canvas.save();
			canvas.concat(mInkCanvas.mViewMatrix);
			canvas.drawBitmap(bitmap, totalMatrix, bitmapPaint);
			canvas.restoreToCount(saveCount);
		}
	}
}
