/*
 * Turns touch events into free-hand ink. On ACTION_DOWN the handwriting listener, or
 * getStrokeStartResult when the listener returns 0, decides whether to draw: a result of 1 stops
 * it, any other result lets an inner StrokePainter collect points into the shared Stroke and draw
 * a live preview on board layer 2. On ACTION_UP the path becomes a StrokeImpl in board
 * coordinates, unless its bounds have an area of at most 1, and the pending buffer goes to the
 * listener's onStrokeEnd or to onStrokesPending. A result of 2 keeps the buffered strokes drawn on
 * board layer 3; any other result clears the buffer. The outer class and the painter share stroke,
 * strokePath, bounds2, color and width.
 */
package com.elnovex.widget.a.shape;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Stroke;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.pennable.content.ink.impl._StrokeCollection;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.widget.editor.ShapeColors;
import com.elnovex.widget.editor.ShapeEditor;
import com.elnovex.widget.editor.TextStyle;
import com.elnovex.widget.a.selection.ActionItem;
import com.elnovex.widget.a.selection.SelectionHandle;
import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.HashSet;

/**
 * Default shape: draws free-hand strokes and hands them to the handwriting listener.
 */
public class StrokeShape extends ElementTool {
	public static final String SHAPE_NAME = "StrokeShape";

	protected StrokePainter painter;

	/**
	 * Reused for every stroke and rewound in StrokePainter.end.
	 */
	protected Stroke stroke = new Stroke();

	/**
	 * Scratch path, refilled from stroke whenever it is needed.
	 */
	protected Path strokePath = new Path();

	protected Paint paint;

	/**
	 * color and the unscaled width are captured by StrokePainter.start and copied into the
	 * finished StrokeImpl.
	 */
	protected int color;

	protected float width;

	protected ShapeColors colorSource;

	protected TextStyle widthSource;

	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; release uses it to finish a stroke
	 * still in progress.
	 */
	protected boolean drawing = false;

	/**
	 * Strokes build up here across several strokes for as long as the result stays 2.
	 */
	protected StrokeBuffer pending = new StrokeBuffer();

	private RectF bounds2 = new RectF();

	public StrokeShape(ShapeEditor context) {
		super(context);
		this.name = SHAPE_NAME;
		colorSource = context.getShapeColors();
		widthSource = context.getTextStyle();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean canHandle(SceneNode n) {
		// Only nodes of type 0 are handled by this shape.
		return ((n != null) && (n.getType() == 0));
	}

	@Override
	public int getMaxLevel() {
		return 0;
	}

	@Override
	public HashSet<ActionItem> collectItems(HashSet<SceneNode> targets,
			int level) {
		// Needs a non-empty set; only the first node in iteration order supplies the bounds, but
		// the handles are built for all targets.
		SceneNode target = targets.iterator().next();

		RectF bounds = InkActionUtils.mapNodeBounds(board, target);
		// build the selection handles around the node
		return SelectionHandle.createAroundHandles(board, targets, bounds);
	}

	@Override
	public Path getElementPath(SceneNode n) {
		return null;
	}

	@Override
	public void drag(HashSet<SceneNode> members, PointF from, PointF to) {
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean handleTouch(MotionEvent e, int type) {
		// Local copy, because ACTION_DOWN may create the painter and store it in the field.
		StrokePainter painter = this.painter;
		switch (type) {
		case MotionEvent.ACTION_UP:
			drawing = false;
			// When the start was refused, no painter is active and UP does nothing more.
			if ((painter == null) || !painter.active) {
				return true;
			} else {
				stroke.getPath(strokePath);
				strokePath.computeBounds(bounds2, false);

				// Example: a tap whose path bounds are 1 by 1 has area 1, so no node is made, but
				// finishStroke still hands the current buffer to the listener.
				if (bounds2.isEmpty() || (bounds2.width() * bounds2.height() <= 1)) {
					finishStroke((StrokeImpl) null);
				} else {
					StrokeImpl node = new StrokeImpl(strokePath);
					// inverseMatrix takes the path from screen to board coordinates, so the stored
					// stroke is independent of the board's zoom.
					node.setTransform(board.inverseMatrix);
					node.setWidth(width);
					node.setColor(color);
					node.setStrokeData(stroke.getStrokeData(), true);

					finishStroke(node);
				}
				// end() removes the live preview from layer 2 and returns true.
				return painter.end();
			}

		case MotionEvent.ACTION_MOVE:
			if ((painter == null) || !painter.active) {
				return true;
			}

			// Batched historical samples are replayed before the current point so the points stay
			// in time order.
			int N = e.getHistorySize();
			for (int i = 0; i < N; i++) {
				painter.addPoint(e.getHistoricalX(i), e.getHistoricalY(i), e
						.getHistoricalPressure(i), false);
			}
			painter.addPoint(e.getX(), e.getY(), e.getPressure(), false);

			// Repaints only the area touched since the last move.
			board.canvasView.invalidate(painter.takeDirtyRect());

			return true;

		case MotionEvent.ACTION_DOWN:
			drawing = true;

			float x = e.getX();
			float y = e.getY();

			// A result of 1 leaves the painter inactive, so the following MOVE and UP events are
			// ignored.
			int result = dispatchStrokeStart(new PointF(x, y));

			if (result == 1) {
				return true;
			}

			// The painter is created on first use and reused after that.
			if (painter == null) {
				this.painter = painter = new StrokePainter();
			}
			painter.start();
			painter.addPoint(x, y, e.getPressure(), true);
			return true;

		// Cancel drops the live stroke without making a node or calling finishStroke.
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			if ((painter != null) && painter.active) {
				painter.end();
			}
			return true;

		default:
			return true;
		}

	}

	@Override
	public void release() {
		if (drawing) {
			// The UP branch does not read the event, so null is accepted here; the half-drawn
			// stroke is finished as if the pen had been lifted.
			handleTouch(null, MotionEvent.ACTION_UP);
		}
		pending.clear();
	}

	/**
	 * The listener decides first; a 0 from it falls back to getStrokeStartResult.
	 */
	private int dispatchStrokeStart(PointF point) {
		HandwritingEventListener listener = editor.getHandwritingListener();
		int result = 0;

		if (listener != null) {
			result = listener.onStrokeStart(pending, point);
		}
		if (result == 0) {
			result = getStrokeStartResult(point);
		}
		return result;
	}

	/**
	 * The new node joins the buffer before the listener sees it.
	 */
	private void finishStroke(StrokeImpl node) {
		if (node != null) {
			pending.add2(node);
		}

		HandwritingEventListener listener = editor.getHandwritingListener();
		int result = 0;

		if (listener != null) {
			result = listener.onStrokeEnd(pending);
		}
		if (result == 0) {
			result = onStrokesPending(pending.getStrokes());
		}

		// 2 keeps the strokes pending on screen, anything else drops them
		if (result == 2) {
			pending.attach();
		} else {
			pending.clear();
		}
	}

	/**
	 * Any value other than 1 lets drawing start; subclasses override this to refuse a stroke.
	 */
	protected int getStrokeStartResult(PointF point) {
		return 2;
	}

	/**
	 * Adds each buffered stroke as an element and returns 1, so finishStroke then clears the
	 * buffer.
	 */
	protected int onStrokesPending(Strokes strokes) {
		for (com.elnovex.pennable.content.ink.Stroke stroke : strokes.getStrokeData()) {
			addElement((StrokeImpl) stroke);
		}
		return 1;
	}

	private final class StrokePainter extends Drawable {
		private boolean active = false;

		private float lastX;

		private float lastY;

		private RectF dirty = new RectF();

		private Rect dirtyRect = new Rect();

		/**
		 * Stays true until the stroke has two points; while it is true the MIN_MOVE filter is
		 * skipped.
		 */
		private boolean started = true;

		static final float MIN_MOVE = 1f;

		public void start() {
			paint.setColor(color = colorSource.getCurrentColor());
			float width = widthSource.getStrokeWidth();
			StrokeShape.this.width = width;

			// scale the stroke width with the board
			width *= Math.sqrt(board.originX * board.originY);
			stroke.setWidth(width);
			active = true;
			// Layer 2 holds the live stroke; pending strokes go to layer 3.
			board.addDrawable(2, this);
		}

		public boolean end() {
			updateBounds();
			active = false;
			stroke.rewind();
			board.removeDrawableFromLayer(2, this);
			// Empty bounds once the preview has been removed.
			setBounds(0, 0, 0, 0);
			return true;
		}

		private void updateBounds() {
			RectF bounds = bounds2;
			stroke.getPath(strokePath);
			strokePath.computeBounds(bounds, true);
			// Grows the bounds by 1 px on each side before rounding out.
			bounds.inset(-1f, -1f);
			bounds.roundOut(dirtyRect);
			setBounds(dirtyRect);
		}

		public void addPoint(float x, float y, float pressure, boolean init) {
			if (init) {
				dirty.set(x, y, x, y);
				stroke.moveTo(x, y, pressure);
				started = true;
			} else {
				// Example: after (10, 10), the point (10.5, 10.8) is within ±1 on both axes and is
				// dropped; (11, 10) has dx = 1, which is not below MIN_MOVE, so it is kept.
				if (!started) {
					// skip points that moved less than MIN_MOVE
					float dx = x - lastX;
					float dy = y - lastY;
					if (dx < MIN_MOVE && dx > -MIN_MOVE && dy < MIN_MOVE
							&& dy > -MIN_MOVE) {
						return;
					}
				}
				dirty.union(x, y);
				stroke.lineTo(x, y, pressure);
				// While the stroke holds fewer than two points the method returns without
				// recording lastX and lastY; at two points started turns false and filtering
				// begins.
				if (started) {
					started = stroke.getPointCount() < 2;
					if (started) {
						return;
					}
				}
			}
			lastX = x;
			lastY = y;
		}

		public Rect takeDirtyRect() {
			RectF dirty = this.dirty;
			Rect r = dirtyRect;
			// width is the outer unscaled width; example: width 3 grows the rect by 4 px on each
			// side.
			float w = -width - 1f;
			dirty.inset(w, w);
			dirty.roundOut(r);
			// Restarts the dirty area at the last point, so the next rect covers only the new
			// segments.
			this.dirty.set(lastX, lastY, lastX, lastY);
			return r;
		}

		public void draw(Canvas canvas) {
			stroke.getPath(strokePath);
			canvas.drawPath(strokePath, paint);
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


	/**
	 * <code>StrokeBuffer</code> holds pending strokes which haven't been
	 * processed. While attached, they are drawn on the pending layer of the board.
	 */
	protected class StrokeBuffer implements HandwritingEventListener.PendingStrokes {
		private Strokes strokes = new _StrokeCollection();
		private boolean attached = false;

		public void add2(com.elnovex.pennable.content.ink.Stroke node) {
			strokes.getStrokeData().add(node);
			// Repaints only while the overlay is on the board.
			if (attached) {
				refreshDirty();
			}
		}

		public void remove(Strokes strokes) {
			this.strokes.getStrokeData().removeAll(strokes.getStrokeData());
			if (attached) {
				refreshDirty();
			}
		}

		public void clear() {
			// Detaching first invalidates the area while the strokes are still in it, so the
			// erased region covers them.
			detach();
			strokes.getStrokeData().clear();
		}

		public Strokes getStrokes() {
			return strokes;
		}

		public void attach() {
			// The flag keeps the overlay from being added to layer 3 twice.
			if (!attached) {
				board.addDrawable(3, overlay);
				attached = true;
				refreshDirty();
			}
		}

		public void detach() {
			if (attached) {
				board.removeDrawableFromLayer(3, overlay);
				attached = false;
				refreshDirty();
			}
		}

		private void refreshDirty() {
			// The bounding box is in board coordinates.
			RectF area = strokes.getBoundingBox();
			// map the area to canvas, not board.
			board.matrix.mapRect(area);
			board.invalidateNow(area);
		}

		/**
		 * Each buffered stroke is cast to StrokeImpl and draws itself.
		 */
		private Drawable overlay = new Drawable() {
			public void draw(android.graphics.Canvas canvas) {
				for (com.elnovex.pennable.content.ink.Stroke stroke : strokes.getStrokeData()) {
					((StrokeImpl) stroke).draw(canvas);
				}
			};

			public void setAlpha(int alpha) {
				// unsupported operation
			}

			public void setColorFilter(ColorFilter cf) {
				// unsupported operation
			}

			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}
		};
	}

}
