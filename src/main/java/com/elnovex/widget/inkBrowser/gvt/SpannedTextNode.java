/*
 * Lays out a SpannedText as one text node inside a TextLayerNode. buildLayout takes the font size,
 * width and spacing from the parent, then applyLayout caches the bounds in bounds2, shifted by the
 * parent's text origin. Painting, hit areas, the outline and sorting all read the cached layout
 * and bounds2, so nothing is drawn or measured until a layout has been built. The dirty flags mark
 * when the outline rectangle must be rebuilt.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

import com.elnovex.util.Helper;
import com.elnovex.util.LayoutUtil;

public class SpannedTextNode extends GraphicsNode implements Comparable<SpannedTextNode> {
    private static final int FLAG_BOUNDS = 1 << 2;
    private static final int FLAG_OUTLINE = 1 << 3;
    private static final int FLAG_ALL = FLAG_BOUNDS | FLAG_OUTLINE;

    private Layout layout = null;

    private RectF bounds2 = new RectF();
    private Path outline;
    private SpannedText spannedText = null;
    private float textLeft = 0;
    private float textTop = 0;

    /**
     * The layout is rebuilt at once only when the parent is a TextLayerNode. Otherwise the old
     * layout, null at first, stays until buildLayout is called.
     */
    public void setSpanText(SpannedText spanText) {
        spannedText = spanText;
        getTempRect();
    }
    public SpannedText getSpannedText() {
        return spannedText;
    }

    private void getTempRect() {
        CompositeGraphicsNode parent = getParent();
        if (parent instanceof TextLayerNode) {
            buildLayout((TextLayerNode)parent);
        }
    }

    void buildLayout(TextLayerNode parent) {
        if (parent == null)
            return;
        if (spannedText == null)
            return;

        Layout l = LayoutUtil.makeLayout(spannedText, parent.getFontSize(), parent.getTextWidth(),
                parent.getSpacingMult(), parent.getSpacingAdd(), false);

        applyLayout(parent, l);
    }

    private void applyLayout(TextLayerNode parent, Layout l) {
        layout = l;
        setTextBound(layout, bounds2);
        textLeft = parent.getTextLeft();
        textTop = parent.getTextTop();
        float left = bounds2.left + textLeft;
        float top = bounds2.top + textTop;

        bounds2.set(left, top, left + bounds2.width(), top + bounds2.height());

        // The bounds just changed, so the cached outline and geometry are marked stale before
        // listeners are told.
        invalidateGlobleCache();
        invalidateGeometryCache();
        fireAttrChangedEvent(65536);
    }

    public Layout getLayout() {
        return layout;
    }

    public Layout getSavingLayout() {
        if (layout == null)
            return null;

        SpannedText trimText = spannedText.trim();
        Layout lo = layout;
        // A new StaticLayout is built only when trim removed characters. It keeps the paint, width
        // and spacing but uses normal alignment. Otherwise the live layout is returned.
        if (trimText != spannedText)
            lo = new StaticLayout(trimText, layout.getPaint(), layout.getWidth(),
                        Layout.Alignment.ALIGN_NORMAL,
                        layout.getSpacingMultiplier(),
                        layout.getSpacingAdd(),
                        false);
        return lo;
    }

    public float getLineCount() {
        return (layout == null) ? 0 : layout.getLineCount();
    }

    public float getLineHeight(int line) {
        return (layout == null)? 0 : layout.getLineBottom(line) - layout.getLineTop(line);
    }

    public int getNodeType() {
        return 8;
    }

    public RectF getTextArea(int textStart) {
        RectF ret = null;
        if (layout != null) {
            int line = layout.getLineForOffset(textStart);
            // The character's horizontal span runs from its own x to the next offset's x, shifted
            // by textLeft. Its vertical span is its line inside the node's bounds.
            float left = layout.getPrimaryHorizontal(textStart) + textLeft;
            float right = layout.getPrimaryHorizontal(textStart+1) + textLeft;
            RectF bounds = getPrimitiveBounds();
            float top = bounds.top + layout.getLineTop(line);
            float bottom = bounds.top + layout.getLineBottom(line);
            // An empty or reversed width is widened to one text size, so the rectangle is never
            // empty horizontally.
            if (left >= right)
                right = left + layout.getPaint().getTextSize();
            ret = new RectF(left, top, right, bottom);
        }
        return ret;
    }

    protected void primitivePaint(Canvas c) {
        if (layout != null) {
            // restoreToCount undoes the translation, so later nodes are not shifted.
            int count = c.save();
            float ascent = getAscent();
            c.translate(textLeft, bounds2.top + ascent);
            layout.draw(c);
            c.restoreToCount(count);
        }
    }

    public float getAscent() {
        // Takes the ascent from the parent text layer, or 0 when the node has no parent.
        TextLayerNode p = (TextLayerNode)getParent();
        return (p != null)? p.getAscent() : 0;
    }

    public RectF getPrimitiveBounds() {
        return (layout == null)? null : bounds2;
    }

    public RectF getGeometryBounds() {
        return getPrimitiveBounds();
    }

    public Path getOutline() {
        // The rectangle is rebuilt only while FLAG_OUTLINE is set, which invalidateGlobleCache
        // does. Width and height are cut to whole pixels, and rewind reuses the old path.
        if ((mDirtyFlags & FLAG_OUTLINE) != 0) {
            RectF primitiveBounds = getPrimitiveBounds();
            int w = (int) primitiveBounds.width();
            int h = (int) primitiveBounds.height();
            if (outline == null) {
                outline = new Path();
            } else {
                outline.rewind();
            }
            outline.addRect(primitiveBounds.left,
                    primitiveBounds.top,
                    primitiveBounds.left + w,
                    primitiveBounds.top + h,
                    Path.Direction.CW);
            mDirtyFlags &= ~FLAG_OUTLINE;
        }
        return outline;
    }

    protected void invalidateGlobleCache() {
        super.invalidateGlobleCache();
        mDirtyFlags |= FLAG_ALL;
    }

    // Compare function for sorting
    public int compareTo(SpannedTextNode other) {
        // Ordering uses both nodes' primitive bounds and a tolerance of 3.1, passed to
        // Helper.compareTo.
        return Helper.compareTo(getPrimitiveBounds(), other.getPrimitiveBounds(), 3.1f);
    }

    public PointF getTextEndLeftBottom() {
        Layout l = layout;
        PointF ret = null;
        if (l != null) {
            ret = LayoutUtil.getTextEnd(l);
            PointF lt = getLeftTop();
            // A single-line layout is placed at the start position, so its end x is shifted by the
            // full left-top x. A wrapped layout spans from textLeft, so only textLeft is added.
            if (l.getLineCount() == 1)
                ret.x += lt.x;
            else
                ret.x += textLeft;
            ret.y += lt.y;
        }
        return ret;
    }

    public PointF getTextStartLeftBottom() {
        SpannedText st = spannedText;
        Layout l = layout;
        PointF ret = null;
        if (st != null && l != null) {
            ret = new PointF();
            ret.x = textLeft + st.getStartLeft();
            // Bottom-left of the first line: the start position plus the first line's bottom, in
            // the parent's text coordinates.
            ret.y = textTop + st.getStartTop() + l.getLineBottom(0);
        }
        return ret;
    }

    public PointF getLeftTop() {
        SpannedText st = spannedText;
        PointF ret = null;
        if (st != null) {
            ret = new PointF();
            ret.x = textLeft + st.getStartLeft();
            ret.y = textTop + st.getStartTop();
        }
        return ret;
    }

    /**
     * The cast requires the layout's text to be SpannedText. With more than one line, the box
     * starts at x 0 and takes the layout's full width and height, moved down by the start top.
     */
    public static void setTextBound(Layout lo, RectF rect) {
        float w = lo.getWidth();
        float h = lo.getHeight();
        int lineCount = lo.getLineCount();
        float left = 0;
        SpannedText st = (SpannedText)lo.getText();
        float top = st.getStartTop();

        // A single line starts at the text's start position and is as wide as its content.
        if (lineCount == 1) {
            left = st.getStartLeft();
            w = Layout.getDesiredWidth(st, lo.getPaint());
        }

        rect.set(left, top, left+w, top+h);
    }
}
