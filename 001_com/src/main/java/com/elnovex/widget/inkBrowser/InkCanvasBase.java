/*
 * Wraps an InkImpl document and a RendererImpl view transform, and renders the document into an
 * offscreen bitmap sized by ensureSize. draw and getBitmap call flushCache, which fetches the
 * offscreen canvas through getCanvas. When the renderer is dirty, that call reapplies its view
 * transform, refreshes bounds and notifies the listener before the document is drawn. View
 * coordinates are turned into document coordinates with the renderer's inverse view matrix before
 * bounds updates and node lookups. A single listener hears about ink and renderer swaps and
 * transform changes.
 */
package com.elnovex.widget.inkBrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.util.GeometryMapper;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Renderer;
import com.elnovex.pennable.content.ink.impl.InkImpl;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.ArrayList;

public class InkCanvasBase {
	/**
	 * Both ink and renderer must be the Impl types; the setters throw for anything else.
	 */
	protected InkImpl ink = null;
	protected RendererImpl renderer = null;
	protected PointF scrollOffset = new PointF();
	/**
	 * Size of the offscreen bitmap; ensureSize only grows it and clearBitmap resets it to 0.
	 */
	protected int width = 0, height = 0;

	protected RendererListener listener = null;
	protected Bitmap bitmap;
	private Canvas canvas;
	/**
	 * Save count taken right after the bitmap's canvas is created, so getCanvas can restore the
	 * untransformed state before applying a new matrix.
	 */
	private int saveCount;

	public InkCanvasBase() {
		// Field initializers have already run, so both checks pass here. The renderer is set
		// first, so any refresh started by setInk finds one. The listener is still null, so these
		// calls notify nobody.
		if (renderer == null) {
			setRenderer(new RendererImpl());
		}
		if (ink == null) {
			setInk(new InkImpl());
		}
	}

	public InkImpl getInk() {
		return this.ink;
	}

	public void setInk(Ink ink) {
		// Setting the same instance does nothing; a non-InkImpl throws.
		if (this.ink != ink) {
			if (!(ink instanceof InkImpl))
				throw new RuntimeException("Incrrect instance of Ink.");
			
			InkImpl oldInkObject = this.ink;
			this.ink = (InkImpl) ink;
			notifyInkChange(oldInkObject, this.ink);

			// An empty ink gets a fresh document at the current size; an ink with content only has
			// its bounds refreshed.
			if (!this.ink.hasContent()) {
				this.setInkSize(width, height);
			} else {
				refresh();
			}

			if (this.ink.getDocument() != null) {
				this.ink.getDocument().getTmpRect().setBounds(0f, 0f, width, height);
			}
		}
	}
	
	public float getWidth() {
		return this.width;
	}
	
	public float getHeight() {
		return this.height;
	}
	
	public RendererImpl getRenderer() {
		return this.renderer;
	}

	public void setRenderer(Renderer renderer) {
		if (this.renderer != renderer) {
			
			if (!(renderer instanceof RendererImpl))
				throw new RuntimeException("Incrrect instance of Renderer.");
	
			RendererImpl oldRenderer = this.renderer;
			this.renderer = (RendererImpl)renderer;
	
			notifyRendererChange(oldRenderer, this.renderer);
		}
	}

	/**
	 * The cast picks the RectF overload of updateBounds for a null argument.
	 */
	public void setInkSize(float width, float height) {
		this.ink.createDocument(width, height);
		this.ink.updateBounds((RectF) null);
	}

	/**
	 * Recreates the document at the current size.
	 */
	public void updateSize() {
		if (height > 0 && width > 0) {
			this.ink.createDocument(width, height);
			refresh();
		}
	}

	public void refresh() {
		this.updateArea(null);
	}

	public void updateArea(RectF rectF) {
		// A null area means the whole canvas, from 0,0 to width,height. mapRect writes into rectF,
		// so a caller's rectangle is converted to document coordinates in place.
		if (rectF == null) {
			rectF = new RectF(0, 0, width, height);
		}

		Matrix mMatrix = this.getDocumentMatrix();
		mMatrix.mapRect(rectF);

		this.ink.updateBounds(rectF);
	}

	public void loadInk(byte[] buff) {
		this.ink.parseData(buff);
		this.refresh();
	}

	public byte[] getInkData() {
		return this.ink.serialize();
	}

	public boolean hasInk() {
		if (ink != null && ink.hasContent()) {
			return true;
		}
		return false;
	}

	public boolean isModified() {
		if (ink != null && ink.isEmpty2()) {
			return true;
		}
		return false;
	}

	public void flushCache() {
        // getCanvas runs first, so a dirty renderer's transform is reapplied even when there is no
        // ink to draw.
        Canvas canvas = this.getCanvas();
        if (this.hasInk() && canvas!=null) {
            ink.getDocument().draw(canvas);
        }
    }

	public Bitmap getBitmap(Rect rect) {
        this.flushCache();

        // A null rect copies the whole width-by-height area.
        if (rect == null) {
            return Bitmap.createBitmap(bitmap, 0, 0, width, height);
        }
        // The rect must lie within the bitmap, or Bitmap.createBitmap throws
        // IllegalArgumentException.
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

	public void setNodeVisible(SceneNode node, boolean visible) {
		node.setVisible(visible);
		node.refreshBounds();
	}

	public SceneNode findNodeAt(PointF at) {
		PointF p = new PointF();

		// The view point is mapped into document space before the pick.
		Matrix mMatrix = this.getDocumentMatrix();
		GeometryMapper.mapPoint(mMatrix, at, p);

		return ink.getDocument().pick(p);
	}
	
	public SceneNode findNodeAtExcept(PointF at, int[] exceptTypes) {
		PointF p = new PointF();

		Matrix mMatrix = this.getDocumentMatrix();
		GeometryMapper.mapPoint(mMatrix, at, p);

		return ink.getDocument().pickExcept(p, exceptTypes);
	}
	
	/**
	 * Finds nodes in the given area
	 * 
	 * @param area
	 * @return nodes which is intersected with the given area
	 */
	public ArrayList<SceneNode> findNodesIn(RectF area) {
		ArrayList<SceneNode> ret = new ArrayList<SceneNode>();
		// Copied so that mapRect does not change the caller's area.
		RectF localArea = new RectF(area);

		Matrix matrix = this.getDocumentMatrix();
		matrix.mapRect(localArea);

		if (ret.isEmpty()) {
			ink.getDocument().collectOverlapping(localArea, ret);
		}

		return ret;
	}
	
	public ArrayList<SceneNode> findNodesAlongPath(Path path, float brushSize) {

		Path tmpPath = new Path();
		// The path is moved into document space first, so brushSize applies in document units.
		// Paint.getFillPath then outlines a stroke brushSize wide; for example, 10 gives a band 5
		// either side of the path.
		path.transform(this.getDocumentMatrix(), tmpPath);
		
		Paint paint = new Paint();
		paint.setStrokeWidth(brushSize);
		paint.setStyle(Paint.Style.STROKE);
		
		Path stroke = new Path();
		paint.getFillPath(tmpPath, stroke);
		
		RectF docRect = ink.getBoundingBox();
		Rect boundsRect = new Rect();
		docRect.roundOut(boundsRect);
		
		// The stroke outline becomes a region clipped to the document's bounding box rounded out
		// to whole pixels, and nodes are matched against that region.
		Region r1 = new Region(boundsRect);
		r1.setPath(stroke, r1);
		
		ArrayList<SceneNode> ret = new ArrayList<SceneNode>();
		ink.getDocument().collectIntersecting(r1, ret);
		return ret;
	}
	
	/*************************************************************************
	 * Bitmap
	 * */
	public void clearBitmap() {
        // Also drops the listener; zero width and height make the next ensureSize allocate a new
        // bitmap.
        this.canvas = null;
        this.listener = null;
        this.width = 0;
        this.height = 0;

        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    public void ensureSize(int width, int height) {
        // Only grows: returns when both sizes already fit or either is below 1. Each dimension
        // keeps its maximum, so a bitmap of 800x600 asked for 1024x500 becomes 1024x600.
        if (width <= this.width && height <= this.height || width < 1 || height < 1) {
            return;
        }
        this.width = Math.max(this.width, width);
        this.height = Math.max(this.height, height);

        // The old bitmap is recycled and its pixels are not copied, so the content appears again
        // on the next flushCache.
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }

        // usesRgb565 returns false here, so ARGB_8888 is used unless a subclass overrides it.
        Bitmap.Config config = (usesRgb565() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);

        this.bitmap = Bitmap.createBitmap(this.width, this.height, config);
        this.canvas = new Canvas(bitmap);
        this.saveCount = canvas.save();

        // The document's temporary rect is resized to match the new bitmap.
        if (this.hasInk()) {
            this.ink.getDocument().getTmpRect().setBounds(0f, 0f, this.width, this.height);
        }
    }

    private Canvas getCanvas() {
        Canvas canvas = this.canvas;

        // reapply the view transform when the renderer has changed
        if (this.renderer.isDirty()) {
            // Restoring to the saved count drops the previous matrix before the new view transform
            // is set; refresh then recomputes bounds under the new document matrix.
            canvas.restoreToCount(this.saveCount);
            this.saveCount = canvas.save();
            Matrix tmpMatrix = new Matrix();
            this.renderer.getViewTransform(tmpMatrix);
            canvas.setMatrix(tmpMatrix);

            refresh();
            notifyRendererModified();

            // Cleared last, so refresh and the notification run once per renderer change.
            this.renderer.setDirty(false);
        }

        return canvas;
    }
	
    public void draw(Canvas canvas) {
        // Nothing is drawn until a document exists and ensureSize has allocated the bitmap.
        if (ink.getDocument() == null || this.bitmap == null) {
            return;
        }

        this.flushCache();
        canvas.drawBitmap(this.bitmap, 0, 0, null);
    }

    public boolean usesRgb565() {
        return false;
    }
	
	/*************************************************************************
	 * Geometry Processing 
	 * */
	public void moveViewport(RectF rectangle) {
		this.ink.getDocument().getTmpRect().setViewRect(rectangle);
		this.ink.getDocument().refreshBounds();
	}
	
	public RectF getViewBounds() {
		return this.ink.getDocument().getTmpRect().getViewRect();
	}
	
	public RectF getContentBounds() {
		return this.ink.getDocument().getTmpRect().getContentRect();
	}
	
	public void scaleRenderer(PointF scale) {
	    this.renderer.getPenScale(scale);
	}

	public void fillViewTransform(Matrix mMatrix) {
		this.renderer.getViewTransform(mMatrix);
	}
	
	public Matrix getInverseMatrix() {
	    return this.renderer.getViewMatrix();
	}
	
	/**
	 * Inverse of the view transform; findNodeAt, findNodeAtExcept, findNodesIn, findNodesAlongPath
	 * and updateArea use it to map view coordinates into document space.
	 */
	public Matrix getDocumentMatrix() {
	    return this.renderer.getInverseViewMatrix();
	}
	
	/*************************************************************************
	 * Notify Method
	 * */
	public void setListener(RendererListener listener) {
		// Only one listener is kept; a new one replaces the old, and clearBitmap sets it to null.
		this.listener = listener;
	}
	
	protected void notifyRendererModified() {
		if (listener != null) {
			listener.onRendererModified(this);
		}
	}
	
	protected void notifyInkChange(InkImpl oldInk, InkImpl ink) {
		if (listener != null) {
			listener.onInkChange(this, oldInk, ink);
		}
	}
	
	protected void notifyRendererChange(
			RendererImpl oldRenderer, RendererImpl renderer) {
		if (listener != null) {
			listener.onRendererChange(this, oldRenderer, renderer);
		}
	}
	
	/**
	 * Detaches the canvas, sending the listener all change notifications.
	 * You must propagate these events, if you overide this method.
	 */
	public void detach() {
		this.notifyRendererModified();
		this.notifyInkChange(null, this.ink);
		this.notifyRendererChange(null, this.renderer);
	}
}
