/*
 * A drawable scene node with an optional local transform, parent and root links, and lazily
 * rebuilt caches for bounds, concatenated matrix, transformed path and clip region. One bit in
 * dirtyFlags guards each cache. invalidate sets every bit and walks up through the parents, and
 * setTransform sets all bits except the local-bounds bit. Each getter rebuilds its cache only
 * while its bit is set, then clears the bit. Subclasses supply local geometry through
 * getLocalBounds, getPaintBounds and getLocalPath, and drawing through onDraw. The hit tests and
 * area queries build on the cached parent bounds and region.
 */
package com.elnovex.widget.inkBrowser.element;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.util.RenderSettings;

import java.util.ArrayList;

public abstract class SceneNode {
	public static final boolean VALUE_TRUE = true;
	public static final boolean VALUE_FALSE = false;
	
	public static final int TYPE_0=0;
	public static final int TYPE_1=1;
	public static final int TYPE_2=2;
	public static final int TYPE_BITMAP=3;
	public static final int TYPE_4=4;
	public static final int TYPE_5=5;
	public static final int TYPE_6=6;
	public static final int TYPE_7=7;
	public static final int TYPE_8=8;
	
	public static final int ANY_TYPE = -1;
	
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int STATE_0 = 0;
	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static final int STATE_3 = 3;
	public static final int STATE_4 = 4;
	
	/**
	 * 生命周期
	 */
	public int lifecycleState = 1;
	
	protected Matrix localMatrix; // a.k.a "transform"
	protected Matrix inverseMatrix;
	protected boolean visible = true;

	protected GroupNode parent;
	protected RootNode root;
	
	protected EventListener listener;
	
	/**
	 * The cache bits live in the high bytes, which leaves the low bits free for subclasses;
	 * BitmapNode uses 0x02 and 0x04.
	 */
	static final int FLAG_BOUNDS_DIRTY = 0x01000000;
	static final int FLAG_PARENT_BOUNDS_DIRTY = 0x02000000;
	static final int FLAG_MATRIX_DIRTY = 0x04000000;
	static final int FLAG_PATH_DIRTY = 0x08000000;
	static final int FLAG_REGION_DIRTY = 0x10000000;
	static final int FLAG_TIGHT_BOUNDS_DIRTY = 0x20000000;
	// every dirty flag except FLAG_BOUNDS_DIRTY
	static final int FLAG_TRANSFORM_DIRTY = FLAG_PARENT_BOUNDS_DIRTY
			| FLAG_MATRIX_DIRTY | FLAG_PATH_DIRTY
			| FLAG_REGION_DIRTY | FLAG_TIGHT_BOUNDS_DIRTY;
	
	protected int dirtyFlags;
	
	private RectF cachedBounds;
	private RectF cachedParentBounds;
	private RectF cachedTightBounds;
	private Matrix cachedMatrix;
	private Path cachedPath;
	private Region cachedRegion;
	private boolean enabled = true;
	private boolean locked = false;
	
	
	/**
	 * 如果生命周期状态为0则转入状态2
	 */
	public void markAttached() {
		if (lifecycleState == 0)
			lifecycleState = 2;
	}
	
	
	public void setEnabled(boolean enabled) {
		// An event is sent only on a real change, so setting the same value twice sends nothing.
		if (enabled != this.enabled) {
			this.enabled = enabled;
			notifyAttributeChanged(22);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	public abstract int getType();
	
	public void setTransform(Matrix newTransform) {
		// An equal transform, or a transform that is still absent, returns early, so no cache is
		// dirtied and no event is sent.
		if ((newTransform != null && newTransform.equals(localMatrix))
				|| (newTransform == null && localMatrix == null)) {
			return;
		}
		
		if (newTransform == null) {
			localMatrix = null;
			inverseMatrix = null;
		} else {
			if (localMatrix == null) {
				// The argument is copied, so later edits to the caller's matrix have no effect
				// until setTransform is called again.
				localMatrix = new Matrix(newTransform);
			} else {
				localMatrix.set(newTransform);
			}
			
			if (inverseMatrix == null) {
				inverseMatrix = new Matrix();
			}
			
			if (!newTransform.invert(inverseMatrix)) {
				inverseMatrix.set(newTransform);
			}
		}
		
		// The parent chain is dirtied because its caches depend on this node's placement. This
		// node's own local bounds stay valid, so only the transform-dependent bits are set.
		if (parent != null) {
			parent.invalidate();
		}
		
		invalidateTransform();
		notifyAttributeChanged(1);
	}
	
	public final Matrix getLocalMatrix() {
		return localMatrix;
	}
	
	public Matrix getInverseMatrix() {
		return inverseMatrix;
	}
	
	/**
	 * Walks from this node up through every parent and post-concatenates each non-null local
	 * matrix, so the result maps local coordinates into the topmost node's space. It stays null
	 * when no node has a transform. For example, a node scaled by 2 under a parent translated by
	 * (10,0) maps local (1,1) to (12,2).
	 */
	public Matrix getConcatenatedMatrix(boolean excludeMe) {
		Matrix ctm = cachedMatrix;
		
		if ((dirtyFlags & FLAG_MATRIX_DIRTY) != 0) {
			if (ctm != null) {
				// The cache is reset and reused rather than reallocated. A caller that changes the
				// returned matrix therefore changes the cache.
				ctm.reset();
			}
			
			SceneNode node = this;
			while (node != null) {
				Matrix transform = node.getLocalMatrix();
				
				if (transform != null) {
					if (ctm == null) {
						ctm = cachedMatrix = new Matrix(transform);
					} else {
						ctm.postConcat(transform);
					}
				}
				
				node = node.getParent();
			}
			
			dirtyFlags &= ~FLAG_MATRIX_DIRTY;
		}
		
		// Pre-concatenating the inverse cancels this node's own transform and leaves the
		// ancestors-only matrix. The work is done on a copy so the cache stays intact.
		if (excludeMe && ctm != null && getLocalMatrix() != null) {
			ctm = new Matrix(ctm);
			ctm.preConcat(inverseMatrix);
		}
		
		return ctm;
	}
	
	public void setVisible(boolean isVisible) {
		if (visible != isVisible) {
			visible = isVisible;
			
			invalidate();
			notifyAttributeChanged(2);
		}
	}
	
	public final boolean isVisible() {
		return visible;
	}
	
	public boolean isGroup() {
		return false;
	}
	
	public final GroupNode getParent() {
		return parent;
	}
	
	public RootNode getRoot() {
		return root;
	}

	protected void setRoot(RootNode newRoot) {
		root = newRoot;
	}

	protected void setParent(GroupNode newParent) {
		parent = newParent;
	}
	
	/**
	 * 描述：设置监听事件
	 * @param listener
	 */
	public void setListener(EventListener listener) {
		this.listener=listener;
	}
	
	/**
	 * Sends an event only when both a listener and a root are set. The mask is passed through
	 * unchanged.
	 */
	public void notifyAttributeChanged(int attrMask) {
		if (listener != null && root != null) {
			MutationEvent event = new MutationEvent();

			event.set(this, 2, attrMask, null);

			listener.onEvent(event);
		}
	}
	
	public void refreshBounds() {
		propagateBounds((RectF) null);
	}
	
	/**
	 * Copies this node's bounds, or oldBounds when given, and maps the copy through the local
	 * matrix only, so the parent receives the rectangle in its own coordinates. Nothing happens
	 * without both a parent and a root, or when there are no bounds.
	 */
	public void propagateBounds(RectF oldBounds) {
		if (parent != null && root != null) {
			RectF curBounds;
			
			if (oldBounds == null) {
				curBounds = getBounds();
			} else {
				curBounds = oldBounds;
			}
			
			if (curBounds != null) {
				curBounds = new RectF(curBounds);
				
				if (localMatrix != null) {
					localMatrix.mapRect(curBounds);
				}
				
				parent.childBoundsChanged(this, curBounds);
			}
		}
	}
	
	/**
	 * Draws nothing when there are no bounds, the node is hidden, or lifecycleState is 4.
	 */
	public void draw(Canvas canvas) {
		RectF bounds = getBounds();
		
		if (bounds == null || !isVisible()
				|| lifecycleState == 4) {
			return;
		}
		
		// save and restore run only when a matrix is concatenated, which leaves the canvas matrix
		// unchanged for the siblings drawn next.
		if (localMatrix != null) {
			canvas.save();
			canvas.concat(localMatrix);
		}
		
		// The bounds are in local coordinates, which match the canvas once the local matrix is
		// concatenated, so the quick reject tests the right area.
		if (!canvas.quickReject(bounds, Canvas.EdgeType.BW)) {
			onDraw(canvas);
		}
		
		if (localMatrix != null) {
			canvas.restore();
		}
	}

	protected abstract void onDraw(Canvas canvas);
	
	/**
	 * Every ancestor is invalidated too, because its caches depend on its children.
	 */
	protected void invalidate() {
		if (parent != null) {
			parent.invalidate();
		}
		
		dirtyFlags |= FLAG_BOUNDS_DIRTY | FLAG_TRANSFORM_DIRTY;
	}

	/**
	 * Local bounds do not depend on the transform, so FLAG_BOUNDS_DIRTY is left alone.
	 */
	protected void invalidateTransform() {
		dirtyFlags |= FLAG_TRANSFORM_DIRTY;
	}
	
	/**
	 * Copies the subclass's local bounds into a reused cache. If the local bounds become null, an
	 * existing cache is emptied rather than dropped, while a node that never had bounds keeps
	 * returning null.
	 */
	public RectF getBounds() {
		RectF bounds = cachedBounds;

		if ((dirtyFlags & FLAG_BOUNDS_DIRTY) != 0) {
			RectF localBounds = getLocalBounds();
			
			if (localBounds != null) {
				if (bounds == null) {
					cachedBounds = bounds = new RectF(localBounds);
				} else {
					bounds.set(localBounds);
				}
			} else if (bounds != null) {
				bounds.setEmpty();
			}
			
			dirtyFlags &= ~FLAG_BOUNDS_DIRTY;
			
			// While this setting is on, every dirty bit is set again right after the rebuild, so
			// the next call rebuilds as well.
			if (RenderSettings.alwaysInvalidate()) {
				invalidate();
			}
		}

		return bounds;
	}

	public RectF getTransformedBounds(Matrix txf) {
		return getLocalBoundsIn(txf);
	}
	
	/**
	 * Returns the local bounds mapped by the full concatenated matrix of this node and all its
	 * ancestors, cached under FLAG_PARENT_BOUNDS_DIRTY.
	 */
	public RectF getParentBounds() {
		RectF bounds = cachedParentBounds;

		if ((dirtyFlags & FLAG_PARENT_BOUNDS_DIRTY) != 0) {
			RectF localBounds = getBounds();
			
			if (localBounds != null) {
				if (bounds == null) {
					cachedParentBounds = bounds = new RectF(localBounds);
				} else {
					bounds.set(localBounds);
				}

				Matrix matrix = getConcatenatedMatrix(false);
				
				if (matrix != null) {
					matrix.mapRect(bounds);
				}
				
			} else if (bounds != null) {
				bounds.setEmpty();
			}

			dirtyFlags &= ~FLAG_PARENT_BOUNDS_DIRTY;
		}

		return cachedParentBounds;
	}
	
	public abstract RectF getLocalBounds();

	/**
	 * Maps a fresh copy first through the local matrix and then through txf, so the subclass's
	 * cached rectangle is never changed. Returns null when there are no local bounds.
	 */
	public RectF getLocalBoundsIn(Matrix txf) {
		RectF pBounds = getLocalBounds();
		
		if (pBounds == null) {
			return null;
		}
		
		RectF tpBounds = new RectF(pBounds);
		
		if (localMatrix != null) {
			localMatrix.mapRect(tpBounds);
		}
		
		if (txf != null) {
			txf.mapRect(tpBounds);
		}
		
		return tpBounds;
	}
	
	public abstract RectF getPaintBounds();
	
	/**
	 * Works like getLocalBoundsIn, but starts from the paint bounds.
	 */
	public RectF getPaintBoundsIn(Matrix txf) {
		RectF gBounds = getPaintBounds();
		
		if (gBounds == null) {
			return null;
		}
		
		RectF tgBounds = new RectF(gBounds);
		
		if (localMatrix != null) {
			localMatrix.mapRect(tgBounds);
		}
		
		if (txf != null) {
			txf.mapRect(tgBounds);
		}
		
		return tgBounds;
	}
	
	/**
	 * Under a rotation or skew, a mapped rectangle is the box of the rotated box, and that is
	 * larger than the box of a rotated non-rectangular shape. In that case the exact bounds of the
	 * transformed path are used. For example, a circle of radius 5 rotated 45 degrees keeps 10 by
	 * 10 path bounds, while its mapped square grows to about 14.1. Otherwise the paint bounds are
	 * mapped directly.
	 */
	public RectF getTightBounds() {
		RectF tightBounds = cachedTightBounds;

		if ((dirtyFlags & FLAG_TIGHT_BOUNDS_DIRTY) != 0) {
			Matrix matrix = getConcatenatedMatrix(false);
			
			if (matrix != null && !matrix.rectStaysRect()) {
				Path path = getTransformedPath();
				
				if (path != null) {
					if (tightBounds == null) {
						cachedTightBounds = tightBounds = new RectF();
					}
					
					path.computeBounds(tightBounds, true);
				} else if (tightBounds != null) {
					tightBounds.setEmpty();
				}
			} else {
				RectF paintBounds = getPaintBounds();
				
				if (paintBounds != null) {
					if (tightBounds == null) {
						cachedTightBounds = tightBounds = new RectF(paintBounds);
					} else {
						tightBounds.set(paintBounds);
					}
					
					if (matrix != null) {
						matrix.mapRect(tightBounds);
					}
				} else if (tightBounds != null) {
					tightBounds.setEmpty();
				}
			}

			dirtyFlags &= ~FLAG_TIGHT_BOUNDS_DIRTY;
		}

		return cachedTightBounds;
	}

	public abstract Path getLocalPath();
	
	/**
	 * 经累积变换矩阵转换后的Path
	 * */
	public Path getTransformedPath() {
		Path path = cachedPath;
		
		if ((dirtyFlags & FLAG_PATH_DIRTY) != 0) {
			if ((path=getLocalPath()) != null) {
				Matrix matrix = getConcatenatedMatrix(false);

				if (matrix != null) {
					// A new Path is made when the cache is the subclass's own local path, so
					// transforming it does not alter the subclass's geometry.
					if (cachedPath != null && cachedPath != path)
						cachedPath.set(path);
					else
						cachedPath = new Path(path);
					cachedPath.transform(matrix);
				} else {
					// With no transform anywhere, the subclass's local path object itself is
					// cached and returned, so callers share it.
					cachedPath = path;
				}
			} else if (cachedPath != null) {
				cachedPath.reset();
			}

			dirtyFlags &= ~FLAG_PATH_DIRTY;
		}

		return cachedPath;
	}
	
	/**
	 * Builds the region from the transformed path. The parent bounds, rounded outward, are loaded
	 * into the region first and then serve as the clip that Region.setPath requires.
	 */
	public Region getRegion() {
		Region region = cachedRegion;

		if ((dirtyFlags & FLAG_REGION_DIRTY) != 0) {
			Path path = getTransformedPath();
			
			if (path != null) {
				if (region == null) {
					cachedRegion = region = new Region();
				}
				
				// clip region for setPath
				RectF parentBounds = getParentBounds();
				if(parentBounds != null){
					Rect rect = getTmpRect();
					parentBounds.roundOut(rect);
					region.set(rect);
				}
				region.setPath(path, region);
			} else if (region != null) {
				region.setEmpty();
			}

			dirtyFlags &= ~FLAG_REGION_DIRTY;
		}

		return cachedRegion;
	}
	
	/**
	 * Tests only against the axis-aligned parent bounds. BitmapNode overrides this with a test
	 * against the region.
	 */
	public boolean containsPoint(PointF p) {
		RectF bounds = getParentBounds();

		if (bounds != null && bounds.contains(p.x, p.y)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * True only when r wholly contains the bounds; a node without bounds is never inside.
	 */
	public boolean isInside(RectF r) {
		RectF bounds = getParentBounds();

		if (bounds == null) {
			return false;
		}
		
		return r.contains(bounds);
	}
	
	/**
	 * True when the overlap covers more than half of the bounds area. For 10 by 10 bounds, an 8 by
	 * 7 overlap gives 112 > 100, which is true. A 5 by 10 overlap gives exactly 100, which is
	 * false.
	 */
	public boolean overlapsSignificantly(RectF r) {
		RectF bounds = getParentBounds();
		
		if (bounds == null) {
			return false;
		}
		
		RectF intersectResult = getTmpRectF();
		
		if (!intersectResult.setIntersect(r, bounds)) {
			return false;
		}
		
		// overlap covers more than half of the bounds
		if (intersectResult.width() * intersectResult.height() * 2
				> bounds.width() * bounds.height()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * A cheap rectangle reject runs first. After that, the result is whether the intersection of
	 * region and the node region is non-empty.
	 */
	public boolean intersectsRegion(Region region) {
		RectF bounds = getParentBounds();

		if (bounds == null || region == null) {
			return false;
		}
		
		Rect tmpRect = getTmpRect();
		bounds.roundOut(tmpRect);
		
		if(region.quickReject(tmpRect)) {
			return false;
		}
		
		Region nodeRegion = getRegion();
		
		if (nodeRegion != null) {
			Region result = getTmpRegion();
			return result.op(region, nodeRegion, Region.Op.INTERSECT);
		}
		
		return false;
	}
	
	public SceneNode pick(PointF p) {
		return pickByType(p, ANY_TYPE);
	}
	
	/**
	 * ANY_TYPE matches every node; otherwise getType must equal type. In both cases the node must
	 * also be visible and contain p.
	 */
	public SceneNode pickByType(PointF p, int type) {
		if(type!=ANY_TYPE&&type!=getType())return null;
		
		return isVisible() && containsPoint(p) ? this : null;
	}
	
	/**
	 * Returns null when this node's type appears in types; an empty array excludes nothing.
	 */
	public SceneNode pickExcept(PointF p, int[]types) {
		for(int i=0;i<types.length;i++)if(types[i]==getType())return null;
		
		return isVisible() && containsPoint(p) ? this : null;
	}
	
	public void collectContained(RectF area, ArrayList<SceneNode> result) {
		if (isInside(area)) {
			result.add(this);
		}
	}
	
	public void collectOverlapping(RectF area, ArrayList<SceneNode> result) {
		if (overlapsSignificantly(area)) {
			result.add(this);
		}
	}
	
	public void collectIntersecting(Region area, ArrayList<SceneNode> result) {
		if (intersectsRegion(area)) {
			result.add(this);
		}
	}
	
	protected void collect(ArrayList<SceneNode> result) {
		result.add(this);
	}
	
	/**
	 * These scratch objects are created lazily and reused by each query on this node, so their
	 * contents are valid only until the next call.
	 */
	private Rect tmpRect;
	private Rect getTmpRect() {
		if (tmpRect == null) {
			tmpRect = new Rect();
		}
		return tmpRect;
	}
	
	private RectF tmpRectF;
	private RectF getTmpRectF() {
		if (tmpRectF == null) {
			tmpRectF = new RectF();
		}
		return tmpRectF;
	}
	
	private Region tmpRegion;
	private Region getTmpRegion() {
		if (tmpRegion == null) {
			tmpRegion = new Region();
		}
		return tmpRegion;
	}
}
