/*
 * Holds the editing overlay that sits on a PennableLayout: four ordered drawable lists painted by
 * its CanvasView, and the view matrix and its inverse taken from the layout's browser. It also
 * holds the shape editor, selection controller and undo manager that it creates. Call the
 * constructor first, then initialize, then bindInk once the layout has ink; refresh and
 * onSizeChanged recompute the matrices through prepare. The invalidation helpers send repaint
 * requests to the layout, either directly or posted, depending on the current thread. After
 * release the layout reference is null, so only getBrowser still tolerates being called.
 */
package com.elnovex.widget.a.editor;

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

import com.elnovex.pennable.content.ink.impl.InkImpl;
import com.elnovex.pennable.widget.PennableLayout;
import com.elnovex.widget.editor.ShapeEditor;
import com.elnovex.widget.a.selection.SelectionController;
import com.elnovex.widget.a.selection.SelectionTouchListener;
import com.elnovex.widget.a.shape.InkActionUtils;
import com.elnovex.widget.a.undo.UndoManager;
import com.elnovex.widget.inkBrowser.InkCanvasBase;
import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.ArrayList;
import java.util.Set;

public class OverlayCanvas {
    /**
     * Layer indices into layerDrawables, drawn in ascending order, so each layer paints over the
     * ones below it.
     */
    public static final int LAYER_BACKGROUND = 0;
    public static final int LAYER_CONTENT = 1;
    public static final int LAYER_SELECTION = 2;
    public static final int LAYER_OVERLAY = 3;

    /**
     * Holds one entry per layer. Its length sizes layerDrawables and bounds the drawLayers loop.
     */
    protected static int[] layerIds = new int[] { LAYER_BACKGROUND, LAYER_CONTENT,
            LAYER_SELECTION, LAYER_OVERLAY };
    /**
     * computeDirtyRect maps shape bounds through matrix to get the layout's pixel coordinates;
     * inverseMatrix goes the other way. updateMatrices rebuilds both together.
     */
    public Matrix matrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();

    /**
     * Copied from the point that the browser's scaleRenderer fills in updateMatrices.
     */
    public float originX;
    public float originY;
    
    public boolean dirty = false;

    public CanvasView canvasView;
    protected ShapeEditor recognizer;
    protected InkImpl ink;
    /**
     * Created with the canvas, so it exists before initialize. release clears it.
     */
    protected UndoManager updateTracker = new UndoManager(this);
    protected SelectionController controller;
    /**
     * Scratch objects reused on every call: updateMatrices overwrites tmpPoint and invalidateRect
     * overwrites tmpRect.
     */
    private PointF tmpPoint = new PointF();
    private RectF tmpRect = new RectF();
    private PennableLayout pennableLayout;
    private ArrayList<Drawable> layerDrawables[];

    public OverlayCanvas(PennableLayout svgEditor) {
        this.pennableLayout = svgEditor;
        // Java cannot create a generic array directly, so a raw array is cast. Each slot gets its
        // own list, so addDrawable never finds a null slot.
        layerDrawables = (ArrayList<Drawable>[]) new ArrayList[layerIds.length];
        for (int i = 0; i < layerDrawables.length; i++) {
            layerDrawables[i] = new ArrayList<Drawable>();
        }
    }

    public void initialize() {
    	// The view is created here, so canvasView is null until initialize runs, and drawables
    	// added before that get a null callback.
    	canvasView = new CanvasView(pennableLayout.getContext());
    	canvasView.setCanvas(this);
        recognizer = new ShapeEditor(this);
        controller = new SelectionController(this);
        // Runs only after recognizer has been assigned.
        recognizer.strokeShape.init();
    }
    
    /**
     * Meant for when the content changes: it recomputes the matrices, drops all undo history and
     * resets the selection.
     */
    public void refresh() {
        prepare();
        updateTracker.clearHistory();
        controller.reset();
    }
    
    public void bindInk() {
    	// The layout's ink must be an InkImpl, or this cast throws ClassCastException.
    	this.ink = (InkImpl) pennableLayout.getInk();
    }
    
    public PennableLayout getLayout() {
    	return pennableLayout;
    }
    
    public InkImpl getInk() {
    	return ink;
    }

    /**
     * The null checks and the clearing of fields let release be called twice without error.
     */
    public void release() {
        if (recognizer != null) {
            recognizer.release();
            recognizer = null;
        }
        if (updateTracker != null) {
            updateTracker.release();
        }
        canvasView = null;
        pennableLayout = null;
        updateTracker = null;
    }

    public void onSizeChanged(int w, int h) {
    	// The size is ensured before prepare so the recomputed matrices match the new size. After
    	// that the browser content and the selection items are refreshed.
    	pennableLayout.getBrowser().ensureSize(w, h);
        prepare();
        pennableLayout.getBrowser().refresh();
        this.controller.refreshItems(false);
    }

    public void drawLayers(Canvas canvas) {
        // Ascending order: background first, overlay last and on top.
        for (int layer = 0, count = layerIds.length; layer < count; layer++) {
            for (Drawable drawable : layerDrawables[layer]) {
                drawable.draw(canvas);
            }
        }
    }

    public UndoManager getUpdateTracker() {
        return updateTracker;
    }

    public SelectionController getController() {
        return controller;
    }

    public Context getContext() {
        return pennableLayout.getContext();
    }

	public ShapeEditor getRecognizer() {
        return recognizer;
    }

    public CanvasView getCanvasView() {
        return canvasView;
    }

    public InkCanvasBase getBrowser() {
    	if (pennableLayout == null) {
    		return null;
    	}
        return pennableLayout.getBrowser();
    }

    public void setTouchListener(SelectionTouchListener selectionListener) {
    	pennableLayout.setOnTouchListener(selectionListener);
    }

    /**
     * The area is rounded to the nearest pixels. Example: (10.4, 20.6, 110.5, 70.2) rounds to (10,
     * 21, 111, 70), giving a 101×49 view at margins 10 and 21 from the top left.
     */
    public void addViewInArea(View view, RectF area) {
        Rect bounds = new Rect();
        area.round(bounds);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(bounds.width(), bounds.height(),
                Gravity.TOP | Gravity.LEFT);
        layout.leftMargin = bounds.left;
        layout.topMargin = bounds.top;
        pennableLayout.addView(view, layout);
    }

    public void addView(View view) {
    	pennableLayout.addView(view);
    }

    public void removeView(View view) {
    	pennableLayout.removeView(view);
    }

    /**
     * A drawable already in the layer is not added again, but it is still invalidated. The
     * callback lets invalidateSelf reach canvasView. A layer outside 0 to 3 throws here, because
     * nothing catches it.
     */
    public void addDrawable(int layer, Drawable drawable) {
        if (drawable != null) {
        	ArrayList<Drawable> d = layerDrawables[layer];
            if (d != null && !d.contains(drawable)) {
            	d.add(drawable);
                drawable.setCallback(canvasView);
            }
            drawable.invalidateSelf();
        }
    }

    public void removeDrawable(Drawable drawable) {
        if (drawable != null) {
            // The drawable is invalidated before its callback is cleared, so its old area still
            // gets repainted. It is then removed from all four layers.
            drawable.invalidateSelf();
            drawable.setCallback(null);
            try {
                layerDrawables[0].remove(drawable);
                layerDrawables[1].remove(drawable);
                layerDrawables[2].remove(drawable);
                layerDrawables[3].remove(drawable);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Same as removeDrawable but limited to one layer. An out-of-range layer index is swallowed by
     * the catch.
     */
    public void removeDrawableFromLayer(int drawLayer, Drawable drawable) {
        if (drawable != null) {
            drawable.invalidateSelf();
            drawable.setCallback(null);
            try {
                layerDrawables[drawLayer].remove(drawable);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    // Invalidates the area, posting the request when not on the UI thread.
    public void invalidate(RectF clip) {
        if (clip == null) {
            // A null clip repaints the whole layout.
            if (com.elnovex.util.ThreadUtils.isUiThread()) 
            	pennableLayout.invalidate();
            else 
            	pennableLayout.postInvalidate();
        } else {
            Rect bounds = new Rect();
            // roundOut grows the rect outward so partly covered pixels are included. Example:
            // (1.2, 3.7, 5.1, 6.0) becomes (1, 3, 6, 6).
            clip.roundOut(bounds);
            if (com.elnovex.util.ThreadUtils.isUiThread()) 
            	pennableLayout.invalidate(bounds);
            else 
            	pennableLayout.postInvalidate(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }
    
    // Invalidates the area directly.
    public void invalidateRect(float left, float top, float right, float bottom) {
    	// Always invalidates directly, with no thread check, so it is for the UI thread only.
    	tmpRect.set(left, top, right, bottom);
    	invalidateNow(tmpRect);
    }
    
    // Invalidates the area directly.
    public void invalidateNow(RectF clip) {
        // Calls View.invalidate without checking the thread, so the caller must already be on the
        // UI thread.
        if (clip == null) {
        	pennableLayout.invalidate();
        } else {
            Rect bounds = new Rect();
            clip.roundOut(bounds);
            pennableLayout.invalidate(bounds);
        }
    }
    
    // Runs the action and invalidates the elements' bounds from before and after it.
    public void runOnElements(final Runnable runnable, final Set<SceneNode> elements, boolean runInUIThread) {
        if (runnable == null) {
            return;
        }

        // There are three paths. Off the UI thread with runInUIThread set, the work is posted and
        // this method returns before the runnable runs. On the UI thread, it runs now and
        // invalidates directly. Otherwise it runs on the calling thread and the invalidation is
        // posted.
        boolean inmsgloop = com.elnovex.util.ThreadUtils.isUiThread();
        if (runInUIThread &&  !inmsgloop) {
            com.elnovex.util.ThreadUtils.runOnUiThread(new Runnable() {

                public void run() {
                    invalidateNow(computeDirtyRect(runnable, elements));
                }
            });
        } else {
            if (inmsgloop) {
                invalidateNow(computeDirtyRect(runnable, elements));
            } else {
                invalidate(computeDirtyRect(runnable, elements));
            }
        }
    }

    /**
     * Unions each node's bounds from before and after the runnable, so both the old and new
     * positions get repainted. Example: a node moved from (0,0,10,10) to (20,0,30,10) gives
     * (0,0,30,10). The empty starting rect is replaced by the first union.
     */
    private RectF computeDirtyRect(Runnable runnable, Set<SceneNode> elements) {
        RectF rect = new RectF();
        for (SceneNode e : elements) {
            // Bounds are refreshed only before the run; the second pass reads whatever
            // getShapeBounds returns after it.
            e.refreshBounds();
            RectF eBounds = InkActionUtils.getShapeBounds(e);
			if (eBounds != null) {
				rect.union(eBounds);
			}
        }

        runnable.run();

        for (SceneNode e : elements) {
			RectF eBounds = InkActionUtils.getShapeBounds(e);
			if (eBounds != null) {
				rect.union(eBounds);
			}
        }

        // Converts the combined shape bounds into the layout's pixel space for invalidation.
        matrix.mapRect(rect);
        return rect;
    }

    // calculate matrix.
    public void updateMatrices() {
    	// The browser fills tmpPoint and the matrix in place. If the matrix cannot be inverted,
    	// Matrix.invert returns false and leaves inverseMatrix as it was.
    	pennableLayout.getBrowser().scaleRenderer(tmpPoint);
        originX = tmpPoint.x;
        originY = tmpPoint.y;
        pennableLayout.getBrowser().fillViewTransform(matrix);
        matrix.invert(inverseMatrix);
    }

    protected void prepare() {
        updateMatrices();
    }
}
