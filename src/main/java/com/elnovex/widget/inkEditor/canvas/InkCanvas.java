/*
 * Manages the editing surface over a PennableLayout. It keeps four ordered lists of Drawables
 * painted bottom to top, handles child views and invalidation of the layout, and holds the view
 * matrix that maps document coordinates to view pixels. The constructor only builds the layer
 * lists; init must then create the InkContext and Selection before reset, setCanvasSize or
 * anything else that reaches the selection. updateViewMatrix copies the view matrix, its inverse
 * and the scale from the layout's browser. enqueue runs a document change and repaints the union
 * of the affected nodes' bounds before and after it.
 */
package com.elnovex.widget.inkEditor.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.widget.PennableLayout;
import com.elnovex.util.SwingUtilities;
import com.elnovex.widget.inkBrowser.InkBrowser;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.selection.Selection;
import com.elnovex.widget.inkEditor.selection.SelectionListener;
import com.elnovex.widget.inkEditor.shapes.ShapeToolkit;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class InkCanvas {

	private static int instanceCount = 0;
	private static final boolean DEBUG = false;
	
	public static final int BOTTOM_LAYER = 0;// background
	public static final int SELECTION_LAYER = 1;// cursor or selection
	public static final int DRAW_LAYER = 2;// draw
	public static final int TOP_LAYER = 3;

	/**
	 * The layer constants double as indexes. paintComponent walks them in this order, so later
	 * layers draw over earlier ones.
	 */
	protected static int[] layers = new int[] { BOTTOM_LAYER, SELECTION_LAYER,
			DRAW_LAYER, TOP_LAYER };
	private ArrayList<Drawable>[] layerDrawables;
	
	protected UndoRedo undoRedo = new UndoRedo(this);
	protected Selection selection;
	protected InkContext mInkContext;
	/**
	 * Maps document coordinates to view pixels; mInvertMatrix and the scale fields are refreshed
	 * together with it in updateViewMatrix.
	 */
	public Matrix mViewMatrix = new Matrix();
	public Matrix mInvertMatrix = new Matrix();
	public float mScaleX;
	public float mScaleY; 
	public boolean mCache = false;
	protected InkObject mInk;
	
	private PennableLayout layout;
	private PointF tempPoint = new PointF();
	private RectF tempRect = new RectF();

	@SuppressWarnings("unchecked")
	public InkCanvas(PennableLayout layout) {
		this.layout = layout;
		// Java cannot create a generic array, hence the raw array and the unchecked suppression on
		// this constructor.
		layerDrawables = new ArrayList[layers.length];

		layerDrawables[BOTTOM_LAYER] = new ArrayList<Drawable>();
		layerDrawables[SELECTION_LAYER] = new ArrayList<Drawable>();
		layerDrawables[DRAW_LAYER] = new ArrayList<Drawable>();
		layerDrawables[TOP_LAYER] = new ArrayList<Drawable>();
	}

	/**
	 * Must run after construction and before reset, setCanvasSize or any use of the selection,
	 * since the context and the selection stay null until it does.
	 */
	public void init() {
		mInkContext = new InkContext(InkCanvas.this);

		selection = new Selection(this);

		mInkContext.mDefaultShapeModule.notifyDrawingMode();
	}

	public void reset() {
		onCanvasSizeChanged();
		undoRedo.reset();
		selection.clearSelection();
	}

	/**
	 * Empties every layer and removes all child views without requesting a repaint.
	 */
	public void clear() {
		layerDrawables[DRAW_LAYER].clear();
		layerDrawables[SELECTION_LAYER].clear();
		layerDrawables[BOTTOM_LAYER].clear();
		layerDrawables[TOP_LAYER].clear();
		layout.removeAllViews();
	}

	public void updateInk () {
  	mInk = (InkObject) layout.getInk();
  }
	public PennableLayout getPennableLayout() {
    return layout;
  }
	
	public InkObject getInk() {
		return mInk;
	}
	
	/**
	 * After this the layout is null. getSvgBrowser then returns null, and doRepaint and invalidate
	 * return at once, but methods that use the layout directly must not be called.
	 */
	public void dispose() {
		if (mInkContext != null) {
			mInkContext.dispose();
			mInkContext = null;
		}
		
		if (undoRedo != null) {
			undoRedo.dispose();
		}
		
		layout = null;
		undoRedo = null;
	}

	/**
	 * The browser is resized first, then the view matrix is copied from it, the browser is
	 * flushed, and only then is the selection refreshed against the new matrix.
	 */
	public void setCanvasSize(int width, int height) {
		layout.getBrowser().setCanvasSize(width, height);
		onCanvasSizeChanged();
		layout.getBrowser().flush();
		selection.refreshSelection(false);
	}

	public void paintComponent(Canvas c) {
		final int len = layers.length;
		for (int layer = 0; layer < len; layer++) {
			Iterator<Drawable> iter = layerDrawables[layer].iterator();
			while (iter.hasNext()) {
				Drawable listener = iter.next();
				listener.draw(c);
			}
		}
	}

	public boolean needPaint() {
		final int len = layers.length;
		for (int layer = 0; layer < len; layer++) {
			if (layerDrawables[layer].size() > 0)
				return true;
		}
		return false;
	}

	public UndoRedo getUndoRedo() {
		return undoRedo;
	}

	public Selection getSelection() {
		return selection;
	}

	public Context getContext() {
		return layout.getContext();
	}

	public InkContext getInkContext() {
		return mInkContext;
	}

	public InkBrowser getSvgBrowser() {
		if (layout == null)
			return null;
		return layout.getBrowser();
	}

	public void setSelectionListener(SelectionListener listener) {
		layout.setOnTouchListener(listener);
		layout.setOnHoverListener(listener);
	}

	/**
	 * Sizes and places the view from the rounded rectangle, using left-top gravity and margins.
	 * For example, (10.4, 20.6, 110.4, 70.6) rounds to (10, 21, 110, 71), giving a 100 by 50 view
	 * with margins 10 and 21.
	 */
	public void addView(View view, RectF rect) {
		Rect bRect = new Rect();
		rect.round(bRect);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bRect.width(), bRect.height(), Gravity.LEFT | Gravity.TOP);
		params.leftMargin = bRect.left;
		params.topMargin = bRect.top;
		layout.addView(view, params);
	}

	public void addView(View view) {
		layout.addView(view);
	}

	public void removeView(View view) {
		layout.removeView(view);
	}

	/**
	 * A drawable already in the layer is not added twice but is still invalidated. Its callback
	 * becomes the layout, so invalidateSelf reaches the view. The layer must be one of the four
	 * constants.
	 */
	public void addLayerPaintListener(int layer, Drawable listener) {
		if (listener != null) {
			ArrayList<Drawable> layers = layerDrawables[layer];
			if (layers != null && !layers.contains(listener)) {
				layers.add(listener);
				listener.setCallback(layout);
			}
			
			listener.invalidateSelf();
		}
	}
	
	/**
	 * The drawable is invalidated before its callback is cleared, so the area it covered is
	 * repainted. It is removed from every layer, and any exception during removal is ignored.
	 */
	public void removePaintListener(Drawable listener) {
		if (listener != null) {
			listener.invalidateSelf();
			listener.setCallback(null);
			try {
				layerDrawables[BOTTOM_LAYER].remove(listener);
				layerDrawables[SELECTION_LAYER].remove(listener);
				layerDrawables[DRAW_LAYER].remove(listener);
				layerDrawables[TOP_LAYER].remove(listener);
			} catch (Exception e) {
			}
		}
	}

	public void removePaintListener(int layer, Drawable listener) {
		if (listener != null) {
			listener.invalidateSelf();
			listener.setCallback(null);
			try {
				layerDrawables[layer].remove(listener);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Calls invalidate on the dispatch thread and postInvalidate on any other thread. A null
	 * rectangle repaints the whole layout, and roundOut makes partly covered pixels count as
	 * covered.
	 */
	public void doRepaint(RectF rect) {
		if(layout == null)
			return; 
		if (rect == null) {
			if (SwingUtilities.isEventDispatchThread()) {
				layout.invalidate();
			} else {
				layout.postInvalidate();
			}
		} else {
			Rect bRect = new Rect();
			rect.roundOut(bRect);
			if (SwingUtilities.isEventDispatchThread()) {
				layout.invalidate(bRect);
			} else {
				layout.postInvalidate(bRect.left, bRect.top, bRect.right,
						bRect.bottom);
			}
		}
	}

	/**
	 * Reuses the tempRect field instead of allocating a rectangle on each call.
	 */
	public void invalidate(float left, float top, float right, float bottom) {
		tempRect.set(left, top, right, bottom);
		invalidate(tempRect);
	}
	
	/**
	 * Unlike doRepaint, this always invalidates directly, so callers must be on the layout's UI
	 * thread.
	 */
	public void invalidate(RectF rect) {
		if(layout == null)
			return; 
		if (rect == null) {
			layout.invalidate();
		} else {
			Rect bRect = new Rect();
			rect.roundOut(bRect);
			layout.invalidate(bRect);
		}
	}
	
	/**
	 * Off the dispatch thread with afterDispatch set, the work is handed to
	 * SwingUtilities.invokeLater. Otherwise it runs now, repainting through invalidate on the
	 * dispatch thread and through doRepaint, which posts, on other threads. A null command does
	 * nothing.
	 */
	public void enqueue(final Runnable command, final Set<GraphicsNode> intersection, final boolean afterDispatch) {
		if (command != null) {
			boolean isEventDispatchThread = SwingUtilities.isEventDispatchThread();
			if (afterDispatch && !isEventDispatchThread) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						invalidate(computeDirtyRect(command, intersection));
					}
				});
			} else if (isEventDispatchThread){
				invalidate(computeDirtyRect(command, intersection));
			} else {
				doRepaint(computeDirtyRect(command, intersection));
			}
		}
	}
	
	/**
	 * Each node is invalidated, and its bounds are gathered before the command runs (where the
	 * node was) and again after it (where it now is), so both areas repaint. Nodes without bounds
	 * are skipped, and the union is mapped to view pixels.
	 */
	private RectF computeDirtyRect(Runnable command, final Set<GraphicsNode> intersection) {
		final RectF bigRectF = new RectF(); 
		for (GraphicsNode node : intersection) {
			node.invalidate();
      RectF bounds = ShapeToolkit.getNodeBounds(node);
      if (bounds != null)
        bigRectF.union(bounds);
		}
		command.run();
		for (GraphicsNode node : intersection) {
      RectF bounds = ShapeToolkit.getNodeBounds(node);
      if (bounds != null)
        bigRectF.union(bounds);
		}
		mViewMatrix.mapRect(bigRectF);
		return bigRectF;
	}
	

  /**
   * Copies the scale and the view transform from the browser. If the matrix cannot be inverted,
   * Matrix.invert returns false and mInvertMatrix keeps its previous value.
   */
  public void updateViewMatrix() {
    layout.getBrowser().copyScale(tempPoint);
    mScaleX = tempPoint.x;
    mScaleY = tempPoint.y;
    layout.getBrowser().copyViewTransform(mViewMatrix);
    mViewMatrix.invert(mInvertMatrix);
  }
	
	/**
	 * Called by reset and setCanvasSize; here it only refreshes the view matrix.
	 */
	protected void onCanvasSizeChanged(){
	  updateViewMatrix();
	}
}
