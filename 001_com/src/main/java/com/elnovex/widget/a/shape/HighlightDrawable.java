/*
 * A drawable on layer 3 of the overlay canvas that stands in for a text node while the node is
 * highlighted. highlight hides the node and draws its outline with the node's own paint.
 * selectRange redraws it as two outline pieces, before start and from end onward, which leaves a
 * gap over the selection and stretches the layout's caret across it. clearHighlight moves the
 * caret to the end of the text, removes the drawable and shows the node again. setLayout must come
 * before selectRange or clearHighlight because both use the layout's caret, and selectRange reads
 * the node set by highlight.
 */
package com.elnovex.widget.a.shape;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.inkBrowser.element.TextNode;

public class HighlightDrawable extends Drawable {

    private RectF bounds = new RectF();

    private OverlayCanvas canvas;

    private TextNode textNode;

    private Path[] paths;

    private Paint paint;

    private TextInsertContract layout;

    public HighlightDrawable(OverlayCanvas inkCanvas) {
        this.canvas = inkCanvas;
    }

    public void setLayout(TextInsertContract layout) {
        this.layout = layout;
    }

    public TextInsertContract getLayout() {
        return layout;
    }

    /**
     * Always returns false, so this drawable takes no strokes.
     */
    public boolean acceptStrokes(Strokes peddingStrokes) {
        return false;
    }

    public void highlight(TextNode textNode) {
        // Clears any earlier highlight first, so only one node is hidden at a time; passing null
        // only clears.
        clearHighlight();
        if (textNode != null) {
            this.textNode = textNode;
            // The node is hidden so that only this drawable's outline is seen in its place.
            textNode.setVisible(false);
            textNode.refreshBounds();
            paint = textNode.getContent().getPaint();
            canvas.addDrawable(3, this);
            paths = new Path[1];
            paths[0] = textNode.getContent().getOutline();

            paths[0].computeBounds(bounds, true);

            canvas.invalidateNow(bounds);

            // Drawable bounds are the outline bounds grown by 1 px on each side and truncated to
            // int.
            super.setBounds(
                    (int) (bounds.left - 1), (int) (bounds.top - 1),
                    (int) (bounds.right + 1), (int) (bounds.bottom + 1));
        }
    }

    public void selectRange(int start, int end) {
        TextNode.TextContent textContent = textNode.getContent();
        String text = textContent.getText();
        int len = text.length();

        // Rejects reversed ranges and starts at or past the end of the text; an end equal to the
        // length is accepted.
        if (start > end || start >= len) {
            return;
        }
        // Example: text length 5 with start = end = 2 gives len 7 on the copy and end = 2 + 7 - 5
        // = 4. The gap then covers the two inserted characters, and the bounds come from the
        // copy's area, laid out from the original start point.
        if (start == end) {
            // an empty selection is shown on a copy with two placeholder characters inserted
            TextNode.TextContent content = textContent.clone();
            content.insert(start,"。。", null, null);
            len += 2;
            PointF fisrtLeftBottom = textContent.getStartPoint();
            this.layout.setContentPosition(content, fisrtLeftBottom.x, fisrtLeftBottom.y);
            bounds.set(content.area);
            textContent = content;
            end = start + len - text.length();
            super.setBounds((int) (bounds.left - 1), (int) (bounds.top - 1), (int) (bounds.right + 1),
                    (int) (bounds.bottom + 1));
        }

        // paths[0] covers the characters before start and paths[1] those from end to len; the
        // selected characters themselves are not drawn.
        paths = new Path[2];
        // update caret.
        PointF p1 = textContent.getCharPoint(start);
        PointF p2 = textContent.getCharPoint(end);
        // The caret runs from the start character's point to the end character's point.
        this.layout.getCaret().setPoints(p1, p2, false);
        this.layout.getCaret().setCaretVisible(true);

        paths[0] = textContent.getOutlineRange(0, start);
        paths[1] = textContent.getOutlineRange(end, len);
        canvas.invalidateNow(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        Path[] paths = this.paths;
        if (paths != null) {
            for (Path path : paths) {
                canvas.drawPath(path, paint);
            }
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and color filter are ignored; the node's paint is used as it is.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    public void clearHighlight() {
        if (textNode != null) {
            TextNode.TextContent textContent = textNode.getContent();
            // The caret is parked at the end of the text before the highlight goes away.
            PointF endF = textContent.getEndPoint();
            layout.getCaret().setPosition(endF, false);
            canvas.removeDrawableFromLayer(3, this);
            // Nodes with lifecycleState 4 stay hidden; all others are shown again.
            if (textNode.lifecycleState != 4) {
                textNode.setVisible(true);
            }
            textNode.refreshBounds();
            // Repaints the last highlighted bounds so the outline is erased.
            canvas.invalidateNow(bounds);
            textNode = null;
        }
    }
}
