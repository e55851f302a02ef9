/*
 * Hosts an ink document and its renderer for a view. Screen-space requests such as invalidation
 * and hit tests are mapped through the renderer's screen-to-document transform before they reach
 * the document's graphics tree. In cache draw mode, the setters for ink, renderer, canvas size and
 * viewport create the cache if it is missing and push the new state into it. Drawing goes through
 * that cache, or paints the tree directly when there is none. Changes are reported to one optional
 * listener, and a transform change on the current renderer invalidates the whole view.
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

import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Renderer;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.pennable.widget.PennableLayout;
import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.cache.Cache;
import com.elnovex.widget.inkBrowser.cache.FullCache;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class InkBrowser {

    protected InkObject mInkObject = new InkObject();
    protected RendererImpl mRenderer = new RendererImpl();
    protected PointF mTempPoint = new PointF();
    protected int mViewWidth = 0;
    protected int mViewHeight = 0;
    
    /**
     * Last rectangle given to setViewport, copied so that later edits to the caller's Rect do not
     * change it, and handed to each newly created cache.
     */
    private Rect viewport = new Rect();

    protected InkBrowserListener mInkBrowserListener = null;

    /**
     * Scratch objects reused by setRegionFromPath and collectIntersectingNodes so that nothing is
     * allocated per node; their contents only last until the next use, so calls that use them must
     * not overlap.
     */
    private RectF scratchRect = new RectF();
    private Region scratchRegion = new Region();
    private Path scratchPath = new Path();
	/**
	 * Stroke-style paint whose width is set on each getIntersectingNodes call to turn a path into
	 * its stroked outline.
	 */
	Paint strokePaint = new Paint();

    
    /**
     * Only Cache mode makes the setters create and update the cache; Cache is the default.
     */
    private PennableLayout.DrawMode drawMode = PennableLayout.DrawMode.Cache;

    /**
     * Renderers that already have a listener attached; the weak keys let dropped renderers be
     * collected.
     */
    private final Set<RendererImpl> listenedRenderers =
            Collections.newSetFromMap(new WeakHashMap<RendererImpl, Boolean>());
    
    protected Cache mCache;
    
    public InkBrowser() {
    	strokePaint.setStyle(Paint.Style.STROKE);
    	
        listenTo(mRenderer);
    }

    private void listenTo(final RendererImpl r) {
        // add returns false for a renderer seen before, so each renderer gets at most one
        // listener.
        if (!listenedRenderers.add(r)) {
            return;
        }
        r.addListener(new RendererImpl.Listener() {
            @Override
            public void onTransformChanged() {
                // Renderers replaced by setRenderer keep their listener, so events from any
                // renderer other than the current one are ignored.
                if (r != mRenderer) {
                    return;
                }
                // The listener hears of the change first, then the whole view is invalidated in
                // document coordinates using the new transform.
                fireRendererModified();
                flush();
            }
        });
    }

	/**
	 * Only records the mode; the existing cache is neither created nor disposed here, and later
	 * setters read the new value.
	 */
	public void setDrawMode(PennableLayout.DrawMode drawMode) {
		this.drawMode = drawMode;
    }
	
    public InkObject getInk() {
        return mInkObject;
    }

    public void setInk(Ink ink) {
        // Setting the same instance does nothing; any Ink that is not an InkObject throws
        // RuntimeException.
        if(mInkObject != ink) {
            if(!(ink instanceof InkObject)) {
                throw new RuntimeException("Incorrect instance of Ink.");
            }
            InkObject old = mInkObject;
            mInkObject = (InkObject)ink;
            // The listener is notified before the new ink is prepared below, so it may see an ink
            // that is not yet ready.
            fireInkChange(old, mInkObject);
            synchronized (mInkObject) {
                // An ink that is not ready gets a fresh document sized to the current view, which
                // is 0 by 0 until setCanvasSize has run.
                if(!mInkObject.isReady()) {
                    newDocument(mViewWidth, mViewHeight);
                }
                if (null!=mInkObject.getGVTTree()){
                	mInkObject.getGVTTree().getSVGNode().setCanvasRect(0, 0, mViewWidth, mViewHeight);
                }
            }

            // Creates the cache if it is missing, then points it at the new ink.
            if (drawMode == PennableLayout.DrawMode.Cache) {
            	setCacheStyle(cacheStyle);
            	if (null != mCache) {
            		mCache.setData(mInkObject);
            	}
            }
            
            flush();
        }
    }

    public float getWidth() {
        return mViewWidth;
    }

    public float getHeight() {
        return mViewHeight;
    }

    public RendererImpl getRenderer() {
        return mRenderer;
    }

    public void setRenderer(Renderer renderer) {
        // Same rules as setInk: the same instance is ignored and anything that is not a
        // RendererImpl throws.
        if(mRenderer != renderer) {
            if(!(renderer instanceof RendererImpl)) {
                throw new RuntimeException("Incorrect instance of Renderer.");
            }
            RendererImpl old = mRenderer;
            mRenderer = (RendererImpl)renderer;
            // Attaching before firing means that transform changes on the new renderer flush this
            // browser from now on.
            listenTo(mRenderer);
            fireRendererChange(old, mRenderer);
            if (drawMode == PennableLayout.DrawMode.Cache) {
            	setCacheStyle(cacheStyle);
            	if (null != mCache) {
            		mCache.setRenderer(mRenderer);
            	}
            }
        }
    }

    public void newDocument(float width, float height) {
        mInkObject.newDocument(width, height);
        mInkObject.invalidate(null);
    }

    public void flush() {
        flush(null);
    }

    /**
     * Maps a screen-space area, or the whole view when null, into document space and invalidates
     * it there; a caller's rectangle is mapped in place and holds document coordinates afterwards.
     * For example, if the screen-to-document transform halves coordinates, an 800 by 600 view
     * becomes the document rectangle 0,0,400,300.
     */
    public void flush(RectF area) {
        area = (area == null)
                ? new RectF(0, 0, mViewWidth, mViewHeight)
                : area;

        Matrix screen2Doc = getScreen2DocTransform();
        screen2Doc.mapRect(area);

        mInkObject.invalidate(area);
    }

    /**
     * Replaces the ink content from the bytes, then invalidates the whole view.
     */
    public void parse(byte[] data) {
        mInkObject.parse(data);
        flush();
    }

    public byte[] serialize() throws IOException {
        return mInkObject.serialize();
    }

    public boolean isReady() {
        return (mInkObject != null && mInkObject.isReady());
    }

    public boolean isDocumentEmpty() {
        return (mInkObject != null && mInkObject.isDocumentEmpty());
    }

    /**
     * Returns null when there is no cache, such as outside cache mode or after dispose.
     */
    public Bitmap getBitmap(Rect area) {
    	if (mCache != null) {
    		return mCache.exportBitmap(area);
    	}
        return null;
    }
    
    /**
     * Invalidates the node so that the visibility change is redrawn.
     */
    public void showShapeNode(GraphicsNode node, boolean showing) {
        node.setVisible(showing);
        node.invalidate();
    }

    /**
     * The screen point is mapped into document coordinates before the tree is queried.
     */
    public GraphicsNode getShapeNode(PointF point) {
        PointF tmp = new PointF();
        
        Matrix screen2doc = this.getScreen2DocTransform();
        
        Helper.transform(screen2doc, point, tmp);
        
        return mInkObject.getGVTTree().getNode(tmp);
    }
    /**
     * Same mapping as getShapeNode, with excludedIds passed on to the tree query.
     */
    public GraphicsNode getShapeNodeExceptThat(PointF point,int[] excludedIds) {
        PointF tmp = new PointF();
        
        Matrix screen2doc = this.getScreen2DocTransform();
        
        Helper.transform(screen2doc, point, tmp);
        
        return mInkObject.getGVTTree().getNodeExceptThat(tmp,excludedIds);
    }

    /**
     * The area is copied before mapping, so the caller's rectangle stays in screen coordinates
     * while the tree is searched in document space.
     */
    public ArrayList<GraphicsNode> getShapeNodes(RectF area) {
        ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();

        RectF tmp = new RectF(area);
        
        Matrix screen2doc = this.getScreen2DocTransform();
        
        screen2doc.mapRect(tmp);

        if (nodes.isEmpty()) {
            mInkObject.getGVTTree().getNodesMostlyInArea(tmp, nodes);
        }
        return nodes;
    }

    /**
     * Collects leaf nodes whose screen-space outline overlaps p stroked at strokeWidth, so p is
     * expected in screen coordinates: node outlines are mapped with the document-to-screen
     * transform.
     */
    public ArrayList<GraphicsNode> getIntersectingNodes(Path p,float strokeWidth){
    	ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
    	
    	Region region = new Region();
    	RectF bounds = new RectF();
    	Path fillPath = new Path();
    	
    	this.strokePaint.setStrokeWidth(strokeWidth);
    	// getFillPath turns the stroke into a filled outline, which gives a thin line path the
    	// width it needs to touch nodes.
    	this.strokePaint.getFillPath(p,fillPath);

    	setRegionFromPath(region,fillPath);
    	// These bounds let collectIntersectingNodes skip subtrees whose screen bounds do not touch
    	// the stroke.
    	fillPath.computeBounds(bounds,true);
    	
    	Matrix t = this.mRenderer.getDoc2ScreenTransform();
    	
    	collectIntersectingNodes(mInkObject.getGVTTree(),region,bounds,t,nodes);
    	
		return nodes;
    }
    
    /**
     * Region.setPath needs a clip region, so the path bounds cast to int serve as the clip; the
     * cast moves each edge toward zero, so a right edge of 10.7 becomes 10.
     */
    private void setRegionFromPath (Region r, Path p) {
        RectF bounds = this.scratchRect;
        p.computeBounds(bounds, true);
        r.set((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
        r.setPath(p, r);
    }
    
    private void collectIntersectingNodes(GraphicsNode n,Region rgn,RectF bounds,Matrix t
    		,ArrayList<GraphicsNode> nodes ){
    	// nb borrows scratchRect, which setRegionFromPath overwrites, so its value is only read
    	// before the recursion and the leaf test below.
    	RectF nb = this.scratchRect;
    	
    	// A node without global bounds is skipped together with its whole subtree.
    	if(null == n.getGlobalBounds()){
    		return;
    	}
    	
		t.mapRect(nb,n.getGlobalBounds());
		
		// RectF.intersect returns false when there is no overlap, which prunes the whole subtree.
		if(!nb.intersect(bounds)){
			return;
		}
		
    	if(n instanceof CompositeGraphicsNode){
    		List<GraphicsNode> childNodes = ((CompositeGraphicsNode)n).getChildren();
    		for(GraphicsNode i : childNodes){
    			collectIntersectingNodes(i,rgn,bounds,t,nodes);
    		}
    	}else{
    		if(null == n.getGlobalOutline()){
    			return ;
    		}
    		
    		Path pt = this.scratchPath;
    		pt.set(n.getGlobalOutline());
    		pt.transform(t);
    		
    		Region rr = this.scratchRegion;
    		setRegionFromPath(rr,pt);
    		
    		// op replaces rr with the intersection and returns true only when that intersection is
    		// non-empty; rgn stays unchanged for the next node.
    		boolean intersect = rr.op(rgn,Region.Op.INTERSECT);
            if (intersect) {
                nodes.add(n);
            }
    	}
    }
   
    /**
     * Drops the listener and the cache; in cache mode the next setter call builds a new cache, and
     * until then draw paints the tree directly.
     */
    public void dispose() {
    	mInkBrowserListener = null;
    	if (null != mCache) {
    		mCache.dispose();
    		mCache = null;
    	}
    }
    
    /**
     * Starts at CACHE_ALL (0), so the first setCacheStyle call with the default style still builds
     * a cache, because mCache is null.
     */
    private int cacheStyle;
    
    public static final int CACHE_ALL = 0;
    public static final int CACHE_NEEDED_BLOCKS = 1;
    /**
     * Rebuilds the cache only when the style changes or no cache exists, and seeds the new cache
     * with the current ink, renderer, size and viewport.
     */
    public void setCacheStyle(int cacheStyle) {
    	if (cacheStyle != this.cacheStyle || mCache == null) {
    		this.cacheStyle = cacheStyle;
    		mCache = createCache(cacheStyle);
        	mCache.setData(mInkObject);
        	mCache.setRenderer(mRenderer);
        	mCache.setCanvasSize(mViewWidth, mViewHeight);
        	mCache.setViewport(viewport);
    	}
    }
    
    protected Cache createCache(int cacheStyle) {
    	if (cacheStyle == CACHE_NEEDED_BLOCKS) {
    		throw new IllegalArgumentException();
    	}
    	Cache cache = new FullCache();
    	// The cache's invalidation requests go to whatever listener is set at the time of the
    	// request.
    	cache.setCallback(new Cache.Callback() {
    		
			@Override
			public void invalidate(RectF area) {
				if (mInkBrowserListener != null) {
					mInkBrowserListener.invalidate(area);
				}
			}
		});
    	return cache;
    }
    
	/**
	 * A size below 1 in either dimension is ignored, so 0 by 600 leaves the old size in place.
	 */
	public void setCanvasSize(int w, int h) {
        if(w < 1 || h < 1) {
            return;
        }

        mViewWidth = w;
        mViewHeight = h;
        
        if (drawMode == PennableLayout.DrawMode.Cache) {
        	setCacheStyle(cacheStyle);
        	if (mCache != null) {
        		mCache.setCanvasSize(mViewWidth, mViewHeight);
        	}
        }
        
        // The canvas rectangle is updated only once the ink is ready, under the ink's lock as in
        // setInk.
        synchronized (mInkObject) {
            if ( isReady() ){
            	mInkObject.getGVTTree().getSVGNode().setCanvasRect(0, 0, mViewWidth, mViewHeight);
            }	
        }
        

    }

	/**
	 * The rectangle is copied into viewport so that a cache created later receives the same value.
	 */
	public void setViewport(Rect r) {

		viewport.set(r);
		if (drawMode == PennableLayout.DrawMode.Cache) {
        	setCacheStyle(cacheStyle);
        	if (mCache != null) {
        		mCache.setViewport(r);
        	}
        }

	}
	
    /**
     * Draws the ink into <code>canvas</code>, through the cache when there is one.
     *
     * @param canvas the drawing surface
     */
    public void draw(Canvas canvas) {
     	if ((mInkObject.getGVTTree() != null ) && mCache != null ){
     		mCache.draw(canvas);
     		
    	} else if (mInkObject.getGVTTree() != null){
    		// save and restore keep the document-to-screen transform out of the caller's later
    		// drawing.
    		canvas.save();
    		canvas.concat(mRenderer.getDoc2ScreenTransform());
    		mInkObject.getGVTTree().paint(canvas);
    		canvas.restore();
    	}
    }

    public boolean isOpaque() {
        return false;
    }

    /**
     * Sets the document rectangle and invalidates the tree under the ink's lock, and needs a
     * loaded tree.
     */
    public void setDocumentRectF(RectF rect) {
        synchronized (mInkObject) {
            mInkObject.getGVTTree().getSVGNode().setDocumentRect(rect);
            mInkObject.getGVTTree().invalidate();
        }
    }
    
    public RectF getDocumentRectF() {
        return mInkObject.getGVTTree().getSVGNode().getDocumentRect();
    }
    
    public RectF getCanvasRectF() {
        return mInkObject.getGVTTree().getSVGNode().getCanvasRect();
    }

    public void copyScale(PointF point) {
        mRenderer.copyScale(point);
    }

    public void copyViewTransform(Matrix matrix) {
        mRenderer.getViewTransform(matrix);
    }

    public Matrix getViewTransform() {
        return mRenderer.getDoc2ScreenTransform();
    }

    public Matrix getScreen2DocTransform() {
        return mRenderer.getScreen2DocTransform();
    }

    public void setInkBrowserListener(InkBrowserListener inkbrowserlistener) {
        mInkBrowserListener = inkbrowserlistener;
    }

    protected void fireRendererModified() {
        if(mInkBrowserListener != null) {
            mInkBrowserListener.onRendererModified(this);
        }
    }

    protected void fireInkChange(InkObject oldInk, InkObject newInk) {
        if(mInkBrowserListener != null) {
            mInkBrowserListener.onInkChange(this, oldInk, newInk);
        }
    }

    protected void fireRendererChange(RendererImpl oldRenderer, RendererImpl newRenderer) {
        if(mInkBrowserListener != null) {
            mInkBrowserListener.onRendererChange(this, oldRenderer, newRenderer);
        }
    }

    /**
     * Announces the current state to the listener, passing null for each old value.
     */
    public void fireUpdate() {
        fireRendererModified();
        fireInkChange(null, mInkObject);
        fireRendererChange(null, mRenderer);
    }

}
