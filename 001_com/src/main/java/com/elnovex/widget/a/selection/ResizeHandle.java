/*
 * Builds and places the selection handles around a group of selected scene nodes: edge handles at
 * edge midpoints, corner handles at corners, and an inner box handle around the selection
 * rectangle. Each create factory builds handles with a position and a style and places each edge
 * or corner handle with updateElements, which stores the nodes and calls setPosition. The inner
 * handle is sized with fitToRect instead. Drawables come from one static cache keyed by style and
 * position, so handles with the same key share one Drawable and its bounds. Each handle keeps its
 * own hit rectangle, shifted from its anchor point by computeOffsets.
 */
package com.elnovex.widget.a.selection;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.R;
import com.elnovex.widget.a.editor.DrawLayer;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.HashMap;
import java.util.HashSet;

public final class ResizeHandle extends ActionItem {
    /**
     * Shifting the style by 8 bits keeps it clear of position values below 256.
     */
    private static final int KEY_SHIFT = 8;

    // The inner handle (position 9) is keyed by its position only.
    private static int makeKey(int style, int position) {
        // For example, style 8 with position 5 gives 8 << 8 | 5 = 2053, but any style with
        // position 9 gives 9, so all inner handles share one drawable.
        if (position == 9) {
            return position;
        } else {
            return (style << KEY_SHIFT) | (position);
        }
    }

    /**
     * Static and filled once, so every handle in the process draws from the same Drawable
     * instances.
     */
    protected static HashMap<Integer, Drawable> drawableCache;

    private static Drawable loadDrawable(Resources res, int id, int pivot) {
        Drawable dra = res.getDrawable(id);
        return dra;
    }

    /**
     * Fills the cache on the first call with eight corner drawables, styles 7 and 8 at positions
     * 7, 5, 6 and 4; later calls return the same map and do not use the context.
     */
    static HashMap<Integer, Drawable> getDrawables(Context context) {
        if (drawableCache == null) {
            drawableCache = new HashMap<Integer, Drawable>();

            Resources res = context.getResources();
            drawableCache.put(makeKey(7, 7), loadDrawable(res,
                    R.drawable.eben_selection_northwest_up,
                    1));
            drawableCache.put(makeKey(8, 7),
                    loadDrawable(res,
                            R.drawable.eben_selection_northwest_down,
                            3));
            drawableCache.put(makeKey(7, 5), loadDrawable(res,
                    R.drawable.eben_selection_southeast_up,
                    4));
            drawableCache.put(makeKey(8, 5),
                    loadDrawable(res,
                            R.drawable.eben_selection_southeast_down,
                            7));
            drawableCache.put(makeKey(7, 6), loadDrawable(res,
                    R.drawable.eben_selection_southwest_up,
                    5));
            drawableCache.put(makeKey(8, 6),
                    loadDrawable(res,
                            R.drawable.eben_selection_southwest_down,
                            6));
            drawableCache.put(makeKey(8, 4),
                    loadDrawable(res,
                            R.drawable.eben_selection_northeast_down,
                            4));
            drawableCache.put(makeKey(7, 4), loadDrawable(res,
                    R.drawable.eben_selection_northeast_up,
                    4));
        }
        return drawableCache;
    }

    /**
     * Corner-only layout: four style-7 corner handles placed on the rectangle's corners, plus the
     * inner handle fitted to the whole rectangle.
     */
    public static HashSet<ActionItem> createCornerHandles(OverlayCanvas canvas,
            HashSet<SceneNode> elements,
            RectF elementRect) {
        HashSet<ActionItem> items = new HashSet<ActionItem>();
        ResizeHandle leftTop = new ResizeHandle(canvas, 7, 7);
        ResizeHandle rightBottom = new ResizeHandle(canvas, 5,
                7);
        ResizeHandle leftBottom = new ResizeHandle(canvas, 6,
                7);
        ResizeHandle rightTop = new ResizeHandle(canvas, 4, 7);

        // NW
        leftTop.updateElements(elements, elementRect.left, elementRect.top);
        items.add(leftTop);

        // SE
        rightBottom.updateElements(elements, elementRect.right, elementRect.bottom);
        items.add(rightBottom);

        // SW
        leftBottom.updateElements(elements, elementRect.left, elementRect.bottom);
        items.add(leftBottom);

        // NE
        rightTop.updateElements(elements, elementRect.right, elementRect.top);
        items.add(rightTop);

        ResizeHandle inside = new ResizeHandle(canvas,
                9,
                6);
        inside.fitToRect(elementRect);
        items.add(inside);
        return items;
    }

    /**
     * Four edge handles of style 0 always; style-1 corner handles are added only when the
     * rectangle is larger than an edge handle in both width and height.
     */
    public static HashSet<ActionItem> createEightDirectionHandles(OverlayCanvas canvas,
            HashSet<SceneNode> elements,
            RectF elementRect) {
        HashSet<ActionItem> items = new HashSet<ActionItem>();

        ResizeHandle north = new ResizeHandle(canvas, 0, 0);
        ResizeHandle south = new ResizeHandle(canvas, 2,
                0);
        ResizeHandle east = new ResizeHandle(canvas, 1,
                0);
        ResizeHandle west = new ResizeHandle(canvas, 3,
                0);

        // N
        float midX = (elementRect.left + elementRect.right) / 2.0f;
        north.updateElements(elements, midX, elementRect.top);
        items.add(north);

        // S
        south.updateElements(elements, midX, elementRect.bottom);
        items.add(south);

        // E
        float midY = (elementRect.top + elementRect.bottom) / 2.0f;
        east.updateElements(elements, elementRect.right, midY);
        items.add(east);

        // W
        west.updateElements(elements, elementRect.left, midY);
        items.add(west);
        
        Drawable handle = north.getDrawable();
        Rect bounds = handle.getBounds();
        // The north drawable's bounds were just set by setPosition to its intrinsic size. With a
        // 32x32 handle, a 40x40 selection shows corners and a 30-wide one hides them.
        boolean showCorner = elementRect.width() > bounds.width()
            && elementRect.height() > bounds.height();
        
        if (showCorner) {
            ResizeHandle northeast = new ResizeHandle(canvas, 4,
                    1);
            ResizeHandle northwest = new ResizeHandle(canvas, 7,
                    1);
            ResizeHandle southeast = new ResizeHandle(canvas, 5,
                    1);
            ResizeHandle southwest = new ResizeHandle(canvas, 6,
                    1);

            northeast.updateElements(elements, elementRect.right, elementRect.top);
            items.add(northeast);
            northwest.updateElements(elements, elementRect.left, elementRect.top);
            items.add(northwest);
            southeast.updateElements(elements, elementRect.right, elementRect.bottom);
            items.add(southeast);
            southwest.updateElements(elements, elementRect.left, elementRect.bottom);
            items.add(southwest);
        }
        
        ResizeHandle inside = new ResizeHandle(canvas,
                9,
                6);
        inside.fitToRect(elementRect);
        items.add(inside);
        return items;
    }

    /**
     * Always adds all eight surrounding handles, with style 3 for edges and style 2 for corners,
     * plus the inner handle.
     */
    public static HashSet<ActionItem> createStandardHandles(OverlayCanvas canvas,
            HashSet<SceneNode> elements,
            RectF elementRect) {
        HashSet<ActionItem> items = new HashSet<ActionItem>();

        ResizeHandle north = new ResizeHandle(canvas, 0, 3);
        ResizeHandle south = new ResizeHandle(canvas, 2, 3);
        ResizeHandle east = new ResizeHandle(canvas, 1, 3);
        ResizeHandle west = new ResizeHandle(canvas, 3, 3);

        // N
        float midX = (elementRect.left + elementRect.right) / 2.0f;
        north.updateElements(elements, midX, elementRect.top);
        items.add(north);

        // S
        south.updateElements(elements, midX, elementRect.bottom);
        items.add(south);

        // E
        float midY = (elementRect.top + elementRect.bottom) / 2.0f;
        east.updateElements(elements, elementRect.right, midY);
        items.add(east);

        // W
        west.updateElements(elements, elementRect.left, midY);
        items.add(west);

        ResizeHandle northeast = new ResizeHandle(canvas, 4,
                2);
        ResizeHandle northwest = new ResizeHandle(canvas, 7,
                2);
        ResizeHandle southeast = new ResizeHandle(canvas, 5,
                2);
        ResizeHandle southwest = new ResizeHandle(canvas, 6,
                2);

        northeast.updateElements(elements, elementRect.right, elementRect.top);
        items.add(northeast);
        northwest.updateElements(elements, elementRect.left, elementRect.top);
        items.add(northwest);
        southeast.updateElements(elements, elementRect.right, elementRect.bottom);
        items.add(southeast);
        southwest.updateElements(elements, elementRect.left, elementRect.bottom);
        items.add(southwest);

        ResizeHandle inside = new ResizeHandle(canvas,
                9,
                6);
        inside.fitToRect(elementRect);
        items.add(inside);
        return items;
    }

    /**
     * Uses style 5 for edges and corners under the same size test as the eight-direction layout.
     * The inner handle's style 4 does not change its drawable, because its key ignores the style.
     */
    public static HashSet<ActionItem> createCompactHandles(OverlayCanvas canvas,
            HashSet<SceneNode> elements,
            RectF elementRect) {
        HashSet<ActionItem> items = new HashSet<ActionItem>();
        ResizeHandle north = new ResizeHandle(canvas, 0, 5);
        ResizeHandle south = new ResizeHandle(canvas, 2, 5);
        ResizeHandle east = new ResizeHandle(canvas, 1, 5);
        ResizeHandle west = new ResizeHandle(canvas, 3, 5);

        // N
        float midX = (elementRect.left + elementRect.right) / 2.0f;
        north.updateElements(elements, midX, elementRect.top);
        items.add(north);

        // S
        south.updateElements(elements, midX, elementRect.bottom);
        items.add(south);

        // E
        float midY = (elementRect.top + elementRect.bottom) / 2.0f;
        east.updateElements(elements, elementRect.right, midY);
        items.add(east);

        // W
        west.updateElements(elements, elementRect.left, midY);
        items.add(west);
        
        Drawable handle = north.getDrawable();
        Rect bounds = handle.getBounds();
        boolean showCorner = elementRect.width() > bounds.width()
            && elementRect.height() > bounds.height();
        if (showCorner) {

            ResizeHandle northeast = new ResizeHandle(canvas, 4,
                    5);
            ResizeHandle northwest = new ResizeHandle(canvas, 7,
                    5);
            ResizeHandle southeast = new ResizeHandle(canvas, 5,
                    5);
            ResizeHandle southwest = new ResizeHandle(canvas, 6,
                    5);

            northeast.updateElements(elements, elementRect.right, elementRect.top);
            items.add(northeast);
            northwest.updateElements(elements, elementRect.left, elementRect.top);
            items.add(northwest);
            southeast.updateElements(elements, elementRect.right, elementRect.bottom);
            items.add(southeast);
            southwest.updateElements(elements, elementRect.left, elementRect.bottom);
            items.add(southwest);
        }

        ResizeHandle inside = new ResizeHandle(canvas,
                9,
                4);

        inside.fitToRect(elementRect);
        items.add(inside);
        return items;
    }

    /**
     * Nodes this handle acts on; updateElements replaces the whole set.
     */
    private HashSet<SceneNode> elements = new HashSet<SceneNode>();

    /**
     * Hit rectangle and drawable bounds in canvas coordinates. The constructor sizes it to the
     * drawable's intrinsic size, and only fitToRect for position 9 changes that size.
     */
    private Rect bounds = new Rect();

    /**
     * Bounds must get their size before computeOffsets, because the offsets are derived from the
     * bounds' width and height.
     */
    public ResizeHandle(OverlayCanvas canvas, int position, int style) {
        super(canvas, position, style);
        Drawable dra = getDrawable();
        bounds.set(0, 0, dra.getIntrinsicWidth(), dra.getIntrinsicHeight());
        computeOffsets();
    }

    /**
     * Copies the references into this handle's own set, so later changes to the caller's set do
     * not reach it.
     */
    public void updateElements(HashSet<SceneNode> element, float px, float py) {
        elements.clear();
        elements.addAll(element);

        setPosition(px, py);
    }

    /**
     * Picks the anchor on r for this position: 0 top middle, 4 top right, 1 right middle, 5 bottom
     * right, 2 bottom middle, 6 bottom left, 3 left middle, and any other position top left. For r
     * = (0, 0, 100, 50), position 1 gives (100, 25).
     */
    private void alignToRect(Rect r) {
        int cx = 0, cy = 0;
        switch (position) {
            case 0:
                cx = (r.left + r.right) / 2;
                cy = r.top;
                break;
            case 4:
                cx = r.right;
                cy = r.top;
                break;
            case 1:
                cx = r.right;
                cy = (r.bottom + r.top) / 2;
                break;
            case 5:
                cx = r.right;
                cy = r.bottom;
                break;
            case 2:
                cx = (r.left + r.right) / 2;
                cy = r.bottom;
                break;
            case 6:
                cx = r.left;
                cy = r.bottom;
                break;
            case 3:
                cx = r.left;
                cy = (r.bottom + r.top) / 2;
                break;
            default:
                cx = r.left;
                cy = r.top;
                break;
        }
        setPosition(cx, cy);
    }

    @Override
    public void setPosition(float px, float py) {
        // Rounds the anchor and adds the offset. For example, px 100.4 with offsetX -16 puts
        // bounds.left at 84.
        bounds.offsetTo(Math.round(px) + offsetX, Math.round(py) + offsetY);
        // Invalidating before and after setBounds redraws both the old and the new area. Because
        // the drawable is shared, its bounds follow whichever handle with this key was positioned
        // last.
        Drawable dra = getDrawable();
        dra.invalidateSelf();
        dra.setBounds(bounds);
        dra.invalidateSelf();
    }

    /**
     * The inner handle covers the rectangle; every other position snaps its anchor to a point on
     * the rectangle.
     */
    public void fitToRect(RectF rectf) {
        if (position == 9) {
            rectf.roundOut(bounds);
            // Offsets for position 9 are minus half the 16-pixel intrinsic size, so 2 * -8 = -16.
            // Both the hit rectangle and the box grow by 16 pixels on each side.
            bounds.inset(2 * offsetX, 2 * offsetY);
            DrawLayer pbdrabable = (DrawLayer)getDrawable();
            pbdrabable.resizeTo(rectf.left + 2 * offsetX, rectf.top + 2 * offsetY, rectf.right - 2
                    * offsetX,
                    rectf.bottom - 2 * offsetY);
        } else {
            Rect r = new Rect();
            // Rounds each edge to the nearest integer before alignToRect picks the anchor.
            rectf.round(r);
            alignToRect(r);
        }
    }

    @Override
    public void getPosition(Point p) {
        // Undoes the offset that setPosition added: bounds.left 84 with offsetX -16 gives back
        // 100.
        p.x = bounds.left - offsetX;
        p.y = bounds.top - offsetY;
    }

    @Override
    public Drawable getDrawable() {
        // Looks up the shared cache. A position-9 drawable is built lazily and stored under key 9,
        // and positions not filled by getDrawables get null here.
        HashMap<Integer, Drawable> cache = getDrawables(canvas.getContext());
        int key = makeKey(style, position);
        Drawable dra = cache.get(key);
        if (dra == null) {
            if (position == 9) {
                DrawLayer pbdrabable = new DrawLayer();
                pbdrabable.setGeometry(SelectionController.BOX_PATH, 0, 0, 10, 10);
                pbdrabable.setIntrinsicWidth(16);
                pbdrabable.setIntrinsicHeight(16);

                dra = pbdrabable;

                cache.put(key, dra);
            }
        }
        return dra;
    }

    /**
     * Set once by computeOffsets and read by setPosition, getPosition and fitToRect.
     */
    private int offsetX = 0, offsetY = 0;

    /**
     * Places the drawable outside the anchor point, or centred on it for position 9. With a 32x32
     * drawable, position 7 gets (-32, -32), so the handle sits up and left of the corner. Position
     * 5 gets (0, 0), so it sits down and right. Position 1 gets (0, -16), so it sits right of the
     * edge midpoint.
     */
    private void computeOffsets() {
        int cx = 0, cy = 0;
        int w = bounds.width(), h = bounds.height();

        switch (position) {
            case 7:
                cx = -w;
                cy = -h;
                break;
            case 0:
                cx = -w / 2;
                cy = -h;
                break;
            case 4:
                cx = 0;
                cy = -h;
                break;
            case 1:
                cx = 0;
                cy = -h / 2;
                break;
            case 5:
                cx = 0;
                cy = 0;
                break;
            case 2:
                cx = -w / 2;
                cy = 0;
                break;
            case 6:
                cx = -w;
                cy = 0;
                break;
            case 3:
                cx = -w;
                cy = -h / 2;
                break;
            case 9:
                cx = -w / 2;
                cy = -h / 2;
                break;
            default:
                cx = 0;
                cy = 0;
                break;
        }
        offsetX = cx;
        offsetY = cy;
    }

    @Override
    public boolean contains(float x, float y) {
        // Casting to int truncates toward zero, and Rect.contains excludes the right and bottom
        // edges.
        return bounds.contains((int)x, (int)y);
    }

}
