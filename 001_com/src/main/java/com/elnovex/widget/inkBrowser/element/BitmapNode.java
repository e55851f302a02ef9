/*
 * Draws one bitmap at its local origin and takes its geometry from the bitmap size: the local and
 * paint bounds are the rectangle (0,0,w,h), and the path is that rectangle traced clockwise. Both
 * are cached and rebuilt only after invalidate, which setBitmap calls.
 */
package com.elnovex.widget.inkBrowser.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.util.GeometryMapper;

public class BitmapNode extends SceneNode {
	
	/**
	 * Subclass dirty bits sit in the low byte, clear of the base class flags; 0x06 is both bits
	 * together.
	 */
	private static final int DIRTY_BITMAP_BOUNDS = 0x02;
	private static final int DIRTY_BITMAP_PATH = 0x04;
	private static final int DIRTY_BITMAP_ALL = 0x06;
	private static final Paint PAINT=new Paint();
	static {
		PAINT.setAntiAlias(true);
		PAINT.setFilterBitmap(true);
	}
	
	
	private Bitmap bitmap;
	private RectF bitmapBounds;
	private Path bitmapPath;
	public BitmapNode() {
	}
	
	@Override
	public int getType() {
		return TYPE_BITMAP;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Maps the bitmap rectangle onto rect with separate x and y scales. For example, a 100 by 50
	 * bitmap fitted to (0,0,200,200) gets scale 2 in x and 4 in y. Nothing changes without a
	 * bitmap, or when GeometryMapper.rectsEqual with argument 1 reports the two rectangles equal.
	 */
	public void fitToRect(RectF rect){
    	RectF viewPort = getLocalBounds();
    	if (viewPort != null && !GeometryMapper.rectsEqual(rect, viewPort, 1)) {
    		Matrix tMatrix = new Matrix();
    		tMatrix.setRectToRect(viewPort, rect, Matrix.ScaleToFit.FILL);
    		setTransform(tMatrix);
    	}
    }

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null)
			return;

		canvas.drawBitmap(bitmap, 0, 0, PAINT);
	}
	
	@Override
	protected void invalidate() {
		// The base call marks the shared caches dirty; the bitmap bits are added so that the
		// size-based rectangle and path are rebuilt as well.
		super.invalidate();
		dirtyFlags |= DIRTY_BITMAP_ALL;
	}

	@Override
	public RectF getLocalBounds() {
		if (bitmap == null)
			return null;

		if ((dirtyFlags & DIRTY_BITMAP_BOUNDS) != 0) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			if (bitmapBounds == null) {
				bitmapBounds = new RectF(0, 0, w, h);
			} else {
				bitmapBounds.set(0, 0, w, h);
			}

			dirtyFlags &= ~DIRTY_BITMAP_BOUNDS;
		}

		return bitmapBounds;
	}

	@Override
	public RectF getPaintBounds() {
		return getLocalBounds();
	}

	@Override
	public Path getLocalPath() {
		if (bitmap == null)
			return null;

		if ((dirtyFlags & DIRTY_BITMAP_PATH) != 0) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			if (bitmapPath == null) {
				bitmapPath = new Path();
			} else {
				bitmapPath.rewind();
			}

			bitmapPath.addRect(0, 0, w, h, Path.Direction.CW);

			dirtyFlags &= ~DIRTY_BITMAP_PATH;
		}

		return bitmapPath;
	}
	

	/**
	 * Uses the base region built from the transformed path. Point coordinates are truncated first,
	 * so (3.9, 2.1) is tested as (3, 2). A null region counts as a miss.
	 */
	@Override
	public boolean containsPoint(PointF p) {
		Region r = super.getRegion();
		if(r!=null && r.contains((int)p.x, (int)p.y)) {
			return true;
		}
		return false;
	}
}
