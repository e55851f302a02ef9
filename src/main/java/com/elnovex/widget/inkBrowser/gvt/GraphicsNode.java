/*
 * Base node of a retained drawing tree. Each node holds an optional local transform, a parent, a
 * root and a set of lazily computed caches: local bounds, global transform, global bounds, global
 * outline, region and global geometry bounds. Bit flags in mDirtyFlags guard those caches. Setters
 * change state, mark caches dirty through invalidateGeometryCache or invalidateGlobleCache, and
 * notify observers two ways: a MutationEvent to the node's MutationEventListener, and a
 * started/completed GraphicsNodeChangeEvent pair to every listener registered on the root. Hit
 * tests work on global bounds or the region, while painting concatenates the local transform and
 * delegates to primitivePaint in subclasses.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;

import com.elnovex.util.HaltingThread;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeChangeEvent;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class GraphicsNode {


    /**
     * Lifecycle marker; paint skips STATUS_DELETED nodes, and a new node starts as STATUS_NEW.
     */
    public int mStatus = STATUS_NEW;

    public static final boolean DEFAULT_VISIBILITY = true;
    
    public static final boolean DEFAULT_READ_ONLY = false;

    public static final int VISIBLE_PAINTED = 0;

    public static final int VISIBLE_FILL = 1;

    public static final int VISIBLE_STROKE = 2;

    public static final int VISIBLE = 3;

    public static final int PAINTED = 4;

    public static final int FILL = 5;

    public static final int STROKE = 6;

    public static final int ALL = 7;

    public static final int NONE = 8;

    public static final int TYPE_UNKNOW = -1;
    public static final int TYPE_STROKE = 0;
    public static final int TYPE_SHAPE = 1;
    public static final int TYPE_TEXT_BOX = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_CANVAS = 4;
    public static final int TYPE_OTHER = 5;
    public static final int TYPE_TEXT_LAYER = 6;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_SPANNED_TEXT = 8;
    public static final int TYPE_PAGE = 9;   
    public static final int TYPE_ENOTE_PARAGRAPH = 100;
    public static final int TYPE_ENOTE_PARAGRAPHS = 101;
    
    public static final int STATUS_UNCHANGED = 0;
    public static final int STATUS_NEW = 1;
    public static final int STATUS_CHANGING = 2;
    public static final int STATUS_DELETE = 3;
    public static final int STATUS_DELETED = 4;

    /**
     * Only an unchanged node moves to STATUS_CHANGING; a node that is new, already changing or
     * deleted keeps its status, so a fresh node is not downgraded from new.
     */
    public void setModified() {
        if (mStatus == STATUS_UNCHANGED) {
            mStatus = STATUS_CHANGING;
        }
    }
    
    /**
     * Subclasses return one of the TYPE_ constants; getNode and getNodeExceptThat compare against
     * it to filter hits.
     */
    public abstract int getNodeType();

    private boolean editable = true;

    /**
     * The event fires only on a real change, so setting the same value twice sends nothing.
     */
    public void setEditable(boolean v) {
        if (v != editable) {
            editable = v;
            fireAttrChangedEvent(496);
        }
    }

    public boolean isEditable() {
        return editable;
    }

    private boolean bottomFlag = false;

    public void setBottomFlag(boolean v) {
        bottomFlag = v;
    }

    public boolean getBottomFlag() {
        return bottomFlag;
    }

    /**
     * Maps this node's own coordinates into its parent's; null means identity.
     */
    protected Matrix mTransform;

    /**
     * Kept in step with mTransform by setTransform; getGlobalTransform uses it to cancel the
     * node's own transform.
     */
    protected Matrix mInverseTransform;

    public void setTransform(Matrix at) {
        // These early returns keep equal or both-null values from firing change events or dirtying
        // caches.
        if (at != null && at.equals(mTransform)) {
            return;
        }
        if (at == null && mTransform == null) {
            return;
        }

        // The started event goes out before any state changes and the matching completed event
        // after, so listeners can observe the node before and after.
        fireGraphicsNodeChangeStarted(512);

        if (at == null) {
            mTransform = null;
            mInverseTransform = null;
        } else {
            // The argument is copied into a matrix this node owns, so later edits to the caller's
            // matrix don't reach the node.
            if (mTransform == null) {
                mTransform = new Matrix(at);
            } else {
                mTransform.set(at);
            }

            if (mInverseTransform == null) {
                mInverseTransform = new Matrix();
            }
            if (! at.invert(mInverseTransform)) {
                mInverseTransform.set(at);
            }
        }

        // The parent's bounds enclose this child after its transform, so the parent's geometry is
        // dirtied. This node's local bounds don't depend on its own transform, so only its global
        // caches are dirtied.
        if (mParent != null) {
            mParent.invalidateGeometryCache();
        }
        invalidateGlobleCache();

        fireAttrChangedEvent(512);
        fireGraphicsNodeChangeCompleted();
    }

    public final Matrix getTransform() {
        return mTransform;
    }

    public Matrix getInverseTransform() {
        return mInverseTransform;
    }

    /**
     * Walks from this node up to the root, post-concatenating each transform, so the result maps
     * local coordinates to root coordinates. For example, self translate(10,0) under a parent
     * scale(2) maps (1,0) to (11,0), then to (22,0). The result is cached in globalTransform.
     */
    public Matrix getGlobalTransform(boolean excludeSelfTransform) {
        Matrix matrix = globalTransform;

        if ((mDirtyFlags & GLOBAL_TRANSFORM_DIRTY) != 0) {
            // An existing cached matrix is reset to identity first, so once one exists, a chain
            // with no transforms yields identity rather than null.
            if (matrix != null) {
                matrix.reset();
            }
            GraphicsNode node = this;
            while (node != null) {
                Matrix mat = node.getTransform();
                if (mat != null) {
                    if (matrix == null) {
                        matrix = globalTransform = new Matrix(mat);
                    } else {
                        matrix.postConcat(mat);
                    }
                }
                node = node.getParent();
            }
            mDirtyFlags &= ~GLOBAL_TRANSFORM_DIRTY;
        }

       // Pre-concatenating the inverse cancels this node's own transform, leaving only the
       // ancestors' chain; working on a copy keeps the cached matrix unchanged.
       if (excludeSelfTransform && matrix != null && getTransform() != null) {
           matrix = new Matrix(matrix);
           matrix.preConcat(mInverseTransform);
       }

        return matrix;
    }

    protected boolean mVisible = DEFAULT_VISIBILITY;

    /**
     * Visibility affects bounds, so the geometry cache chain up to the root is dirtied between the
     * started and completed events.
     */
    public void setVisible(boolean visible) {
        if (mVisible != visible) {
            fireGraphicsNodeChangeStarted(480);

            mVisible = visible;
            invalidateGeometryCache();

            fireAttrChangedEvent(480);
            fireGraphicsNodeChangeCompleted();
        }
    }

    public final boolean isVisible() {
        return mVisible;
    }

    public boolean isOpaque() {
        return false;
    }

    protected CompositeGraphicsNode mParent;

    public final CompositeGraphicsNode getParent() {
        return mParent;
    }

    public RootGraphicsNode getRoot() {
        return mRoot;
    }

    protected void setRoot(RootGraphicsNode root) {
        this.mRoot = root;
    }

    protected void setParent(CompositeGraphicsNode parent) {
        this.mParent = parent;
    }

    protected MutationEventListener mEventListener;

    protected RootGraphicsNode mRoot;

    public void setMutationEventListener(MutationEventListener listener) {
        this.mEventListener = listener;
    }

    public void fireAttrChangedEvent(int attr){
        if (mEventListener != null && mRoot != null && mNotifyEnable) {
            MutationEvent evt = new MutationEvent();
            evt.initMutationEvent(this, MutationEvent.MODIFICATION, attr, null);
            mEventListener.onMutation(evt);
        }
    }

    protected boolean mNotifyEnable = true;
    public void setNotifyEnable(boolean enable) {
        mNotifyEnable = enable;
    }

    public void invalidate() {
        invalidate(null);
    }

    /**
     * Maps the dirty rectangle, by default the local bounds, through this node's transform into
     * parent space and hands it to the parent. A node without a parent or a root does nothing.
     */
    public void invalidate(RectF rect) {
        if (mParent == null || mRoot == null) {
            return ;
        }

        if (rect == null) {
            rect = getBounds();
        }
        if (rect != null) {
            RectF newRect = new RectF(rect);
            if (mTransform != null) {
                mTransform.mapRect(newRect);
            }

            mParent.invalidateChild(this, newRect);
        }
    }

    /**
     * The canvas is saved and concatenated with the local transform, so quickReject tests the
     * local bounds in the same space primitivePaint draws in; restore is paired only with that
     * save.
     */
    public void paint(Canvas g) {
        RectF bounds = getBounds();
        if (bounds == null || !isVisible() || mStatus == STATUS_DELETED) {
            return;
        }

        if (mTransform != null) {
            g.save();
            g.concat(mTransform);
        }

        if ( !g.quickReject(bounds, Canvas.EdgeType.BW) ) {
            primitivePaint(g);
        }

        if (mTransform != null) {
            g.restore();
        }
    }

    protected abstract void primitivePaint(Canvas g);


    /**
     * Dirty bits occupy bits 24 to 29, which leaves the low bits free for subclass flags such as
     * those in ImageNode.
     */
    static final int BOUNDS_DIRTY = 1<<24;

    static final int GLOBAL_BOUNDS_DIRTY = 1<<25;

    static final int GLOBAL_TRANSFORM_DIRTY = 1<<26;

    static final int GLOBAL_OUTLINE_DIRTY = 1<<27;

    static final int REGION_DIRTY = 1<<28;

    static final int GLOBAL_GEOMETRY_DIRTY = 1<<29;

    /**
     * Every cached value except the local bounds.
     */
    static final int GLOBAL_CACHE_DIRTY = GLOBAL_BOUNDS_DIRTY |
                                      GLOBAL_TRANSFORM_DIRTY | GLOBAL_OUTLINE_DIRTY |
                                      REGION_DIRTY | GLOBAL_GEOMETRY_DIRTY;

    protected int mDirtyFlags;

    /**
     * Recursively dirties each ancestor first, since their bounds contain this node's, then sets
     * every dirty bit here.
     */
    protected void invalidateGeometryCache() {
        if (mParent != null) {
            mParent.invalidateGeometryCache();
        }

        mDirtyFlags |= BOUNDS_DIRTY | GLOBAL_BOUNDS_DIRTY |
                       GLOBAL_TRANSFORM_DIRTY | GLOBAL_OUTLINE_DIRTY |
                       REGION_DIRTY | GLOBAL_GEOMETRY_DIRTY;
    }

    /**
     * Dirties only the caches that depend on ancestor transforms, keeps the local bounds, and
     * leaves the parent untouched.
     */
    protected void invalidateGlobleCache() {
        mDirtyFlags |= GLOBAL_BOUNDS_DIRTY |
                       GLOBAL_TRANSFORM_DIRTY | GLOBAL_OUTLINE_DIRTY |
                       REGION_DIRTY | GLOBAL_GEOMETRY_DIRTY;
    }

    private RectF bounds;

    private RectF globalBounds;

    private RectF globalGeometryBounds;

    private Matrix globalTransform;

    private Path globalOutline;

    private Region region;

    /**
     * Recomputes from getPrimitiveBounds only while BOUNDS_DIRTY is set, reusing the same RectF. A
     * null primitive bounds empties an existing cache but leaves null when none existed.
     */
    public RectF getBounds() {
        if ((mDirtyFlags & BOUNDS_DIRTY)!= 0) {
            RectF gpb = getPrimitiveBounds();
            if (gpb != null) {
                if (bounds == null) {
                    bounds = new RectF(gpb);
                } else {
                    bounds.set(gpb);
                }
            } else if (bounds != null) {
                bounds.setEmpty();
            }

            mDirtyFlags &= ~BOUNDS_DIRTY;

            // When the current thread has been halted, the caches are dirtied again so the next
            // call recomputes instead of keeping this result.
            if (HaltingThread.hasBeenHalted()) {
                invalidateGeometryCache();
            }
        }

        return bounds;
    }

    public RectF getTransformedBounds(Matrix transform) {
        return getTransformedPrimitiveBounds(transform);
    }

    /**
     * Local bounds mapped by the full global transform; mapRect is axis-aligned, so a rotated node
     * gets the enclosing box.
     */
    public RectF getGlobalBounds() {
        if ((mDirtyFlags & GLOBAL_BOUNDS_DIRTY) != 0) {
            RectF base = getBounds();
            if (base != null) {
                if (globalBounds == null) {
                    globalBounds = new RectF(base);
                } else {
                    globalBounds.set(base);
                }

                Matrix gt = getGlobalTransform(false);
                if (gt != null) {
                    gt.mapRect(globalBounds);
                }
            } else if (globalBounds != null) {
                globalBounds.setEmpty();
            }

            mDirtyFlags &= ~GLOBAL_BOUNDS_DIRTY;
        }

        return globalBounds;
    }

    public abstract RectF getPrimitiveBounds();

    /**
     * Returns a new rectangle: the primitive bounds mapped first by the node's own transform, then
     * by the given one, so transform should start from parent space.
     */
    public RectF getTransformedPrimitiveBounds(Matrix transform) {
        RectF gpb = getPrimitiveBounds();
        if (gpb == null) {
            return null;
        }

        RectF tpb = new RectF(gpb);

        if (mTransform != null) {
            mTransform.mapRect(tpb);
        }

        if (transform != null) {
            transform.mapRect(tpb);
        }

        return tpb;
    }


    public abstract RectF getGeometryBounds();

    /**
     * Same mapping order as getTransformedPrimitiveBounds, but starting from the geometry bounds.
     */
    public RectF getTransformedGeometryBounds(Matrix transform) {
        RectF gpb = getGeometryBounds();
        if (gpb == null) {
            return null;
        }

        RectF tpb = new RectF(gpb);

        if (mTransform != null) {
            mTransform.mapRect(tpb);
        }

        if (transform != null) {
            transform.mapRect(tpb);
        }

        return tpb;
    }

    public RectF getGlobalGeometryBounds() {
        if ((mDirtyFlags & GLOBAL_GEOMETRY_DIRTY) != 0) {

            Matrix gtf = getGlobalTransform(false);
            // When the global transform keeps rectangles as rectangles, mapping the geometry
            // bounds is exact. With rotation or skew, the bounds of the transformed global outline
            // path are used instead.
            if (gtf == null || gtf.rectStaysRect()) {
                RectF gpb = getGeometryBounds();
                if (gpb != null) {
                    if (globalGeometryBounds != null) {
                        globalGeometryBounds.set(gpb);
                    } else {
                        globalGeometryBounds = new RectF(gpb);
                    }
                    if (gtf != null) {
                        gtf.mapRect(globalGeometryBounds);
                    }
                } else if (globalGeometryBounds != null) {
                    globalGeometryBounds.setEmpty();
                }
            } else {
                Path path = getGlobalOutline();
                if (path != null) {
                    if (globalGeometryBounds == null) {
                        globalGeometryBounds = new RectF();
                    }
                    path.computeBounds(globalGeometryBounds, true);
                } else if (globalGeometryBounds != null) {
                    globalGeometryBounds.setEmpty();
                }
            }

            mDirtyFlags &= ~GLOBAL_GEOMETRY_DIRTY;
        }

        return globalGeometryBounds;
    }

    public abstract Path getOutline();

    /**
     * Without a global transform, the cache shares the node's own Path object; with one, a
     * separate copy is transformed.
     */
    public Path getGlobalOutline() {
        if ((mDirtyFlags & GLOBAL_OUTLINE_DIRTY) != 0) {
            Path outline = getOutline();
            if (outline != null) {
                Matrix globalTransform = getGlobalTransform(false);
                if (globalTransform != null) {
                    // The identity check stops set() from copying a shared outline into itself and
                    // then transforming the node's own path; in that case a new Path is made.
                    if (globalOutline != null && globalOutline != outline) {
                        globalOutline.set(outline);
                    } else {
                        globalOutline = new Path(outline);
                    }
                    globalOutline.transform(globalTransform);
                } else {
                    globalOutline = outline;
                }
            } else if (globalOutline != null) {
                globalOutline.reset();
            }

             mDirtyFlags &= ~GLOBAL_OUTLINE_DIRTY;
        }

        return globalOutline;
    }

    /**
     * Builds an integer Region of the global outline, clipped to the rounded-out global bounds.
     */
    public Region getRegion() {
        if ((mDirtyFlags & REGION_DIRTY) != 0) {
            Path outline = getGlobalOutline();
            if (outline != null) {
                if (region == null) {
                    region = new Region();
                }
                RectF bbox = getGlobalBounds();
                if (bbox != null) {
                    Rect tmpRect = getTempRect();
                    bbox.roundOut(tmpRect);
                    region.set(tmpRect);
                }
                // setPath uses the region itself as the clip, so it must already hold the bounding
                // rectangle set just above.
                region.setPath(outline, region);
            } else if (region != null) {
                region.setEmpty();
            }

             mDirtyFlags &= ~REGION_DIRTY;
        }

        return region;
    }




    /**
     * Tests the axis-aligned global bounds only, so a point inside the box but outside the actual
     * outline still counts; ImageNode overrides this.
     */
    public boolean contains(PointF p) {

        final RectF bounds = getGlobalBounds();
        if (bounds == null) {
            return false;
        }
        
        return bounds.contains(p.x, p.y);
    }


    public boolean entirelyInArea(RectF p) {
        RectF bounds = getGlobalBounds();
        if (bounds == null) {
            return false;
        }
        
        return p.contains(bounds);
    }

    /**
     * True when more than half of the global bounds' area lies inside dpt. With 10x10 bounds, a
     * 10x6 overlap gives 120 > 100 and passes, while 10x5 gives 100 > 100 and fails.
     */
    public boolean mostlyInArea(RectF dpt) {
        RectF bounds = getGlobalBounds();
        if (bounds == null) {
            return false;
        }

        RectF tmpRect = getTempRectF();
        
        if (!tmpRect.setIntersect(dpt, bounds)) {
            return false;
        }
        
        return tmpRect.width() * tmpRect.height() * 2 >
                bounds.width() * bounds.height();
    }
    
    /**
     * A cheap rejection on the rounded-out bounds comes first; only then is the exact region
     * intersected, and op reports whether the intersection is non-empty.
     */
    public boolean intersects(Region r) {
        RectF bounds = getGlobalBounds();
        if (bounds == null || r == null) {
            return false;
        }
        
        Rect tmpRect = getTempRect();

        bounds.roundOut(tmpRect);

        if (r.quickReject(tmpRect)) {
            return false;
        }
        
        Region my = getRegion();
        if (my != null) {
            return getTempRegion().op(r, my, Region.Op.INTERSECT);
        }

        return false;
    }

    public GraphicsNode getNode(PointF dpt) {
        return getNode(dpt, TYPE_UNKNOW);
    }

    /**
     * TYPE_UNKNOW acts as a wildcard that matches any node type.
     */
    public GraphicsNode getNode(PointF dpt, int targetType) {
        if (targetType != TYPE_UNKNOW && targetType != getNodeType()) {
            return null;
        }

        return (isVisible()  &&  contains(dpt)) ? this : null;
    }

    /**
     * excludeTypes must not be null; a node whose type appears in it is never returned.
     */
    public GraphicsNode getNodeExceptThat(PointF dpt,int[] excludeTypes) {
        for(int i = 0 ; i < excludeTypes.length;i++) {
            if(excludeTypes[i] == getNodeType()) {
                return null ;
            }
        }
        return (isVisible() && contains(dpt)) ? this: null;
    }
    
    public void getNodesEntirelyInArea(RectF dpt, ArrayList<GraphicsNode> collectedNodes) {
        if (entirelyInArea(dpt)) {
            collectedNodes.add(this);
        }
    }

    public void getNodesMostlyInArea(RectF dpt, ArrayList<GraphicsNode> collectedNodes) {
        if (mostlyInArea(dpt)) {
            collectedNodes.add(this);
        }
    }

    public void getIntersectingNodes(Region r, ArrayList<GraphicsNode> collectedNodes) {
        if (intersects(r)) {
            collectedNodes.add(this);
        }
    }

    private Xfermode xfermode;
    public Xfermode getXfermode() {
        return xfermode;
    }
    
    /**
     * Compared by reference; a change dirties only the global caches.
     */
    public void setXfermode(Xfermode xfermode) {
        if (this.xfermode != xfermode) {
            this.xfermode = xfermode;
            invalidateGlobleCache();
        }
    }
    
    /**
     * A leaf adds only itself.
     */
    protected void getAllNodes(ArrayList<GraphicsNode> collectedNodes) {
        collectedNodes.add(this);
    }


    protected GraphicsNodeChangeEvent mStartedChangeEvent;
    protected GraphicsNodeChangeEvent mCompletedChangeEvent;

    /**
     * The started event object is created once per node and reused for every change, so listeners
     * should not keep it after changeStarted returns.
     */
    public void fireGraphicsNodeChangeStarted(int type, int attrName, GraphicsNode src) {
        if (mStartedChangeEvent == null) {
            mStartedChangeEvent = new GraphicsNodeChangeEvent(this, 9800);
        }
        mStartedChangeEvent.setChangeSrc(src);
        mStartedChangeEvent.setType(type);
        mStartedChangeEvent.setAttrName(attrName);
        fireGraphicsNodeChangeEvent(mStartedChangeEvent);
    }

    /**
     * Uses change type 2 and no source node.
     */
    public void fireGraphicsNodeChangeStarted(int attrName) {
        fireGraphicsNodeChangeStarted(2, attrName, null);
    }

    public void fireGraphicsNodeChangeStarted(int type, GraphicsNode src) {
        fireGraphicsNodeChangeStarted(type, 0, src);
    }

    /**
     * Dispatches to the root's listener list, so a node without a root sends nothing. The list is
     * iterated directly, so listeners must not add or remove listeners during dispatch.
     */
    public void fireGraphicsNodeChangeEvent(GraphicsNodeChangeEvent evt) {
        RootGraphicsNode root = getRoot();

        if (root == null) {
            return ;
        }

        List listenerList = root.getTreeGraphicsNodeChangeListeners();
        if (listenerList == null) {
            return ;
        }

        Iterator iter = listenerList.iterator();

        // 9800 is the id of the "change started" event, 9801 of "change completed"
        if (evt.getID() == 9800) {
            while (iter.hasNext()) {
                ((GraphicsNodeChangeListener)iter.next()).changeStarted(evt);
            }
        } else {
            while (iter.hasNext()) {
                ((GraphicsNodeChangeListener)iter.next()).changeCompleted(evt);
            }
        }

    }

    /**
     * Copies source, type and attribute from the last started event, so
     * fireGraphicsNodeChangeStarted must have run on this node first; otherwise
     * mStartedChangeEvent is null and this throws.
     */
    public void fireGraphicsNodeChangeCompleted() {
        if (mCompletedChangeEvent == null) {
            mCompletedChangeEvent = new GraphicsNodeChangeEvent(this, 9801);
        }
        mCompletedChangeEvent.setChangeSrc(mStartedChangeEvent.getChangeSrc());
        mCompletedChangeEvent.setType(mStartedChangeEvent.getType());
        mCompletedChangeEvent.setAttrName(mStartedChangeEvent.getAttrName());

        fireGraphicsNodeChangeEvent(mCompletedChangeEvent);
    }


    /**
     * Per-node scratch objects reused by the hit tests to avoid allocation; each call overwrites
     * their contents.
     */
    private Rect tempRect;
    private RectF tempRectF;
    private Region tempRegion;

    private Rect getTempRect() {
        if (tempRect == null) {
            tempRect = new Rect();
        }
        return tempRect;
    }

    private RectF getTempRectF() {
        if (tempRectF == null) {
            tempRectF = new RectF();
        }
        return tempRectF;
    }

    protected Region getTempRegion() {
        if (tempRegion == null) {
            tempRegion = new Region();
        }
        return tempRegion;
    }
}
