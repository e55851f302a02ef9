package com.elnovex.widget.a.selection;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.R;
import com.elnovex.widget.a.editor.ElementOutline;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.HashMap;
import java.util.HashSet;

/**
 * A handle used with the <code>SelectionController</code>.
 * 
 */
public class SelectionHandle extends ActionItem {
    
    static int encodeKey(int level, int type) {
        // the drag handle (type 9) is keyed by its type alone
        if (type == 9) {
            // The same drag handle key is used at every level.
            return type;
        }
        // Level takes the bits above the low eight, so types must stay below 256; level 7 with
        // type 5 gives 7 * 256 + 5 = 1797.
        return (level << 8) | type;
    }
    
    /**
     * The level argument is not used; each entry is found by the key it is stored under.
     */
    private static Drawable loadDrawable(Resources res, int resId, int level) {
        Drawable drawable = res.getDrawable(resId);
        return drawable;
    }
    
    protected static HashMap<Integer, Drawable> shapeDrawables = null;
    
    static HashMap<Integer, Drawable> getDrawables(Context context) {
        // The map is built once, with the first caller's context, and shared by all handles; only
        // levels 7 and 8 have entries.
        if (shapeDrawables == null) {
            shapeDrawables = new HashMap<Integer, Drawable>();
            Resources res = context.getResources();
            // Level 7 holds the "up" images and level 8 the "down" images for the four corners.
            shapeDrawables.put(encodeKey(7, 7), 
                    loadDrawable(res, 
                    R.drawable.eben_selection_northwest_up,
                    1));
            shapeDrawables.put(encodeKey(8, 7), 
                    loadDrawable(res, 
                    R.drawable.eben_selection_northwest_down,
                    3));
            shapeDrawables.put(encodeKey(7, 5), 
                    loadDrawable(res, 
                    R.drawable.eben_selection_southeast_up,
                    4));
            shapeDrawables.put(encodeKey(8, 5), 
                    loadDrawable(res, 
                    R.drawable.eben_selection_southeast_down,
                    7));
            shapeDrawables.put(encodeKey(7, 6), 
                    loadDrawable(res, 
                    R.drawable.eben_selection_southwest_up,
                    5));
            shapeDrawables.put(encodeKey(8, 6), 
                    loadDrawable(res, 
                    R.drawable.eben_selection_southwest_down,
                    6));
            shapeDrawables.put(encodeKey(8, 4), 
                    loadDrawable(res, 
                    R.drawable.eben_selection_northeast_down,
                    4));
            shapeDrawables.put(encodeKey(7, 4), 
                    loadDrawable(res, 
                    R.drawable.eben_selection_northeast_up,
                    4));
        }
        return shapeDrawables;
    }
    
    private static final int HANDLE_INSET = 8;
    
    /**
     * Creates and returns the corner handles and the drag handle for the
     * first of the given elements. The handles' positions will be set.
     * 
     * @param canvas
     *            the canvas
     * @param elements
     *            the elements to collect handles for
     * @param box
     *            the bounding box
     * @return the set of handles needed to manipulate the element
     */
    public static HashSet<ActionItem> createAroundHandles(
            OverlayCanvas canvas,
            HashSet<SceneNode> elements, RectF box) {
        HashSet<ActionItem> items = new HashSet<ActionItem>();
        int size = elements.size();
        SceneNode element = elements.iterator().next();
        // The outline is drawn 5 units outside the element so the handles sit clear of its edge.
        float inset = 5.0f;
        final int arc = 7;

        ElementOutline painter = new ElementOutline(element, canvas,
                inset);

        // handle types: 7 northwest, 5 southeast, 6 southwest, 4 northeast
        SelectionHandle leftTop = new SelectionHandle(canvas,
                7, arc, painter);
        SelectionHandle rightBottom = new SelectionHandle(canvas,
                5, arc, painter);
        SelectionHandle leftBottom = new SelectionHandle(canvas,
                6, arc, painter);
        SelectionHandle rightTop = new SelectionHandle(canvas,
                4, arc, painter);

        PointF p = new PointF();
        painter.getLeftTop(p);
        leftTop.setPosition(p);
        items.add(leftTop);

        painter.getRightBottom(p);
        rightBottom.setPosition(p);
        items.add(rightBottom);

        painter.getLeftBottom(p);
        leftBottom.setPosition(p);
        items.add(leftBottom);

        painter.getRightTop(p);
        rightTop.setPosition(p);
        items.add(rightTop);

        SelectionHandle dragHandle;
        // The drag handle has no image entry, so it draws the outline itself and has no position
        // of its own.
        dragHandle = new SelectionHandle(canvas,
                9,
                6, painter);
        items.add(dragHandle);

        return items;

    }
    
    public static HashSet<ActionItem> createBasicHandles(
            OverlayCanvas canvas,
            HashSet<SceneNode> elements, RectF box) {
        HashSet<ActionItem> items = new HashSet<ActionItem>();

        SceneNode element = elements.iterator().next();

        // Unlike createAroundHandles, this gives no northeast handle and uses the "down" images at
        // level 8 instead of level 7.
        ElementOutline painter = new ElementOutline(element, canvas);

        SelectionHandle leftTop = new SelectionHandle(canvas,
                7,
                7, painter);
        SelectionHandle rightBottom = new SelectionHandle(canvas,
                5,
                7, painter);
        SelectionHandle leftBottom = new SelectionHandle(canvas,
                6,
                7, painter);

        PointF p = new PointF();
        painter.getLeftTop(p);
        leftTop.setPosition(p);
        items.add(leftTop);

        painter.getRightBottom(p);
        rightBottom.setPosition(p);
        items.add(rightBottom);

        painter.getLeftBottom(p);
        leftBottom.setPosition(p);
        items.add(leftBottom);

        SelectionHandle dragHandle;
        dragHandle = new SelectionHandle(canvas,
                9,
                6, painter);
        items.add(dragHandle);

        return items;

    }
    
    private SceneNode element = null;
    
    private Rect bounds = new Rect();
    
    private int centerX;
    
    private int centerY;
    
    private ElementOutline painter = null;
    
    /**
     * Creates a new instance.
     * 
     * @param canvas
     *            the canvas
     * @param type
     *            the type
     * @param level
     *            the level
     * @param painter
     *            the outline of the handled element
     */
    public SelectionHandle(OverlayCanvas canvas, int type, int level,
            ElementOutline painter) {
        super(canvas, type, level);
        this.painter = painter;
        this.element = painter.node;
        Drawable drawable = getDrawable();
        // Every non-drag handle must have an image for its level and type, or getDrawable returns
        // null and this throws.
        if (type != 9) {
            bounds.set(0, 0, drawable.getIntrinsicWidth(), 
                    drawable.getIntrinsicHeight());
        }
    }
    
    /**
     * Sets this handle's position.
     * 
     * @param p
     *            the document position to apply
     */
    public void setPosition(PointF p) {
        setPosition(p.x, p.y);
    }
    
    @Override
    public void setPosition(float x, float y) {
        centerX = Math.round(x);
        centerY = Math.round(y);
        if (type != 9) {
            int w = bounds.width();
            int h = bounds.height();
            // The image is centred on the point; with a 20 x 20 image at (100, 50) the bounds
            // become (90, 40)-(110, 60).
            bounds.offsetTo(centerX - (w / 2), centerY - (h / 2));
            Drawable drawable = getDrawable();
            drawable.invalidateSelf();
            drawable.setBounds(bounds);
            drawable.invalidateSelf();
        }
    }
    
    @Override
    public void getPosition(Point p) {
        p.x = centerX;
        p.y = centerY;
    }
    
    @Override
    public Drawable getDrawable() {
        HashMap<Integer, Drawable> shapeMap = 
            getDrawables(canvas.getContext());
        int key = encodeKey(level, type);
        Drawable r = shapeMap.get(key);
        // The drag handle falls back to the outline, which also serves as its hit area in
        // contains.
        if ((r == null) && (type == 9)) {
            r = this.painter;
        }
        return r;
    }
    
    @Override
    public boolean contains(float x, float y) {
        if (type != 9) {
            RectF tmp = new RectF(bounds);
            // Hits count up to 3 units outside the image so small handles are easier to grab.
            tmp.inset(-3.0f, -3.0f);
            // Coordinates are truncated to whole pixels before testing.
            return tmp.contains((int) x, (int) y);
        }
        return painter.contains((int) x, (int) y);
    }

    @Override
    public SceneNode getElement() {
        return element;
    }
    
}
