package com.elnovex.widget.inkEditor.selection;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

import java.util.HashMap;

/**
 * A handle of a single selected node: a corner image of the selection resource, or for AROUND the
 * node's outline itself, which is also its hit area.
 */
public class DynamicSVGSelectionItem extends SelectionItem {
    private GraphicsNode element = null;
    /**
     * Sized once from the image's intrinsic size; setPoint only moves it. Stays empty for AROUND.
     */
    private Rect bounds = new Rect();
    private int centerX;
    private int centerY;
    private DefaultActionPainter painter = null;

    /**
     * Creates a new instance.
     * 
     * @param canvas
     *            the canvas
     * @param position
     *            which handle
     * @param style
     *            its look
     * @param painter
     *            the outline of the handled node
     */
    public DynamicSVGSelectionItem(InkCanvas canvas, int position, int style,
            DefaultActionPainter painter) {
        super(canvas, position, style);
        this.painter = painter;
        this.element = painter.node;
        Drawable drawable = getDrawable();
        // Every handle but AROUND must have an image for its style and position, or getDrawable
        // returns null and this throws.
        if (position != AROUND) {
            bounds.set(0, 0, drawable.getIntrinsicWidth(), 
                    drawable.getIntrinsicHeight());
        }
    }

    /**
     * Sets this handle's position.
     * 
     * @param p
     *            the view position to apply
     */
    public void init(PointF p) {
        setPoint(p.x, p.y);
    }

    @Override
    public void setPoint(float x, float y) {
        // Rounded to whole pixels; getPoint returns these rounded values.
        centerX = Math.round(x);
        centerY = Math.round(y);
        if (mPosition != AROUND) {
            int w = bounds.width();
            int h = bounds.height();
            // The image is centred on the point; with a 20 x 20 image at (100, 50) the bounds
            // become (90, 40)-(110, 60).
            bounds.offsetTo(centerX - (w / 2), centerY - (h / 2));
            // Invalidated before and after setBounds so both the old and the new area are redrawn.
            Drawable drawable = getDrawable();
            drawable.invalidateSelf();
            drawable.setBounds(bounds);
            drawable.invalidateSelf();
        }
    }

    @Override
    public void getPoint(Point p) {
        p.x = centerX;
        p.y = centerY;
    }

    @Override
    public Drawable getDrawable() {
        // The drawable is looked up again on every call rather than cached.
        SelectionResource resource = mCanvas.getSelection().getSelectionResource();
        HashMap<Integer, Drawable> shapeMap = resource.getDrawables(mCanvas.getContext());
        Drawable r = shapeMap.get(resource.encodeKey(mStyle, mPosition));
        // The AROUND item falls back to the outline, which also serves as its hit area in
        // intersectsItem.
        if ((r == null) && (mPosition == AROUND)) {
            r = this.painter;
        }
        if (r != null && mPosition != AROUND) {
            // Reapplied on every lookup so the returned drawable always carries this item's
            // bounds.
            r.setBounds(bounds);
        }
        return r;
    }

    @Override
    public boolean intersectsItem(float x, float y) {
        if (mPosition != AROUND) {
            RectF tmp = new RectF(bounds);
            // Hits count up to 3 units outside the image so small handles are easier to grab.
            tmp.inset(-3.0f, -3.0f);
            // Coordinates are truncated to whole pixels before testing.
            return tmp.contains((int) x, (int) y);
        }
        // AROUND hits anywhere inside the outline's region, in view coordinates.
        return painter.contains((int) x, (int) y);
    }

    @Override
    public GraphicsNode getGraphicsNode() {
        return element;
    }
}
