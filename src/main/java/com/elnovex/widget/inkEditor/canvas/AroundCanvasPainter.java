/*
 * Draws a gray outline around a graphics node, padded by a given number of screen pixels, and
 * supplies the screen positions of the corner handles and a hit test. The constructor does all the
 * geometry at once. It maps the node's bounds to the screen, converts the pixel padding into node
 * units for each axis, and builds a path in node units together with a matrix that carries that
 * path to screen pixels.
 */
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
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

public class AroundCanvasPainter extends Drawable {
	public static final float MIN_SIZE = 16f;

	public GraphicsNode mNode = null;

	protected InkCanvas mInkCanvas;
	private Path path;
	private Paint paint = null;
	private Matrix matrix = null;

	static final float DEFAULT_SCALE = 1f;
	private int strokeColor = Color.GRAY;
	private float strokeWidth = 2;

	private Region region = null;

	protected float origionWidth;
	protected float origionHeight;
	
	protected float mWidth = 1, mHeight = 1;
	protected float mLeft = 0, mTop = 0;

	public AroundCanvasPainter(GraphicsNode node, InkCanvas inkCanvas) {
		this(node, inkCanvas, 5f);
	}

	// must be in display coordinate
	public AroundCanvasPainter(GraphicsNode node, InkCanvas inkCanvas, float padding) {
		mNode = node;
		matrix = new Matrix();
		mInkCanvas = inkCanvas;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
		// Bounds are read in the node's own coordinates. The unpadded width and height are kept as
		// origionWidth and origionHeight before mWidth and mHeight are padded.
		RectF originShape = new RectF(node.getPrimitiveBounds());
		
		mWidth = origionWidth = originShape.width();
		mHeight = origionHeight = originShape.height();
		mLeft = originShape.left;
		mTop = originShape.top;
		
		// This local matrix shadows the field. It maps node units to screen pixels by applying the
		// node's global transform, when there is one, and then the canvas view matrix.
		Matrix matrix = new Matrix();
		Matrix nodeTransform = node.getGlobalTransform(false);
		if(nodeTransform != null)
			matrix.set(nodeTransform);
		matrix.postConcat(mInkCanvas.mViewMatrix);

    // Three corners named by role: top is the top-left corner, left is the bottom-left and right
    // is the bottom-right.
    PointF right = new PointF(mLeft + mWidth, mTop + mHeight);
    PointF left = new PointF(mLeft, mTop + mHeight);
    PointF top = new PointF(mLeft, mTop);
    
    mapPoint(matrix, top);
    mapPoint(matrix, left);
    mapPoint(matrix, right);
    
    // Lengths measured after mapping: dx is the on-screen length of the bottom edge and dy that of
    // the left edge, so a rotation does not shrink them.
    float dx = (right.x - left.x) * (right.x - left.x) + (right.y - left.y) * (right.y - left.y);
    float dy = (top.x - left.x) * (top.x - left.x) + (top.y - left.y) * (top.y - left.y);
    dx = (float) Math.sqrt(dx);
    dy = (float) Math.sqrt(dy);
		
		// Screen pixels per node unit along each axis; a zero-width or zero-height node takes the
		// scale from the matrix.
		float currentScaleX = mWidth != 0 ? dx / mWidth : Helper.axisScale(matrix, 1f, 0f);
		float currentScaleY = mHeight != 0 ? dy / mHeight : Helper.axisScale(matrix, 0f, 1f);
		// Padding is in screen pixels, so it is divided by the scale to get node units. Example: a
		// 100-unit-wide node at scale 2 gives dx 200, and padding 5 makes mWidth (200 + 10) / 2 =
		// 105.
		mWidth = (dx + 2 * padding) / currentScaleX;
		mHeight = (dy + 2 * padding) / currentScaleY;
		path = new Path();
		path.addRect(mLeft, mTop, mLeft + mWidth, mTop + mHeight, Path.Direction.CW);
		this.matrix.set(matrix);
		// Shifts the path back by the padding in node units (2.5 in the example), so the outline
		// starts padding pixels before the node on each side.
		this.matrix.preTranslate(-padding/currentScaleX, -padding/currentScaleY);
		
		RectF viewBounds = new RectF(mLeft, mTop, mLeft + mWidth, mTop + mHeight);
		this.matrix.mapRect(viewBounds);
		Rect bounds = new Rect();
		// The screen bounds get a further padding margin on every side and are rounded outward to
		// whole pixels.
		viewBounds.inset(-padding, -padding);
		viewBounds.roundOut(bounds);
		super.setBounds(bounds);
		this.invalidateSelf();
		
	}

	public GraphicsNode getNode() {
		return mNode;
	}

	public Matrix getMatrix() {
		return matrix;
	}
	
	/**
	 * The region is built once from the drawable bounds and then cached, so contains tests that
	 * rectangle rather than the outline path.
	 */
	private Region buildRegion() {
		if (region == null && path != null)
		{
			region = new Region();
			Rect rect = this.getBounds();
			region.set(rect);
		}
		return region;
	}
	
	/**
	 * Each handle getter writes one corner of the padded box, mapped to the screen, into p: delete
	 * is top-left, translate bottom-right, drag top-right and rotate bottom-left.
	 */
	public void getDeleteItemPoint(PointF p) {
		p.x = mLeft;
		p.y = mTop;
		mapPoint(matrix, p);
	}

	public void getTranslateItemPoint(PointF p) {
		p.x = mLeft + mWidth;
		p.y = mTop + mHeight;
		mapPoint(matrix, p);
	}

	public void getDragItemPoint(PointF p) {
		p.x = mLeft + mWidth;
		p.y = mTop;
		mapPoint(matrix, p);
	}

	public boolean contains(int x, int y) {
		Region region = buildRegion();
		if (region != null)
			return region.contains(x, y);

		return false;
	}

	public void getRotateItemPoint(PointF p) {
		p.x = mLeft;
		p.y = mTop + mHeight;
		mapPoint(matrix, p);
	}

  /**
   * One scratch array is shared by all instances so that mapPoint does not allocate; its contents
   * matter only during a single call.
   */
  static float[] scratchPoints = new float[2];
  
  private static void mapPoint(Matrix m, PointF point) {
      scratchPoints[0] = point.x;
      scratchPoints[1] = point.y;
      m.mapPoints(scratchPoints);
      point.x = scratchPoints[0];
      point.y = scratchPoints[1];
  }

	/**
	 * Because drawing goes through the matrix, the stroke is scaled too, so the stroke width of 2
	 * is in node units.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (path != null) {
			canvas.save();
			canvas.concat(matrix);
			canvas.drawPath(path, paint);
			canvas.restore();
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
}
