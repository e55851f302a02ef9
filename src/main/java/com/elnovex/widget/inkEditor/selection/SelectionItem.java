/*
 * Abstract base for the handles drawn around a selection, each identified by a position constant
 * (a compass point, CENTER or AROUND) and a style constant. Subclasses supply the handle's point,
 * its drawable and its hit test. The base class only implements the pressed and released swap for
 * corner handles. That swap moves the drawable off the canvas, changes the style and puts the
 * drawable back on paint layer 3.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

public abstract class SelectionItem {
    /**
     * Position values from 0 to 9; mPosition holds one of these.
     */
    public static final int NORTH = 0;
    public static final int EAST = 1;
    public static final int SOUTH = 2;
    public static final int WEST = 3;
    public static final int NORTH_EAST = 4;
    public static final int SOUTH_EAST = 5;
    public static final int SOUTH_WEST = 6;
    public static final int NORTH_WEST = 7;
    public static final int CENTER = 8;
    public static final int AROUND = 9;

    // styles of select item
    public static final int RESIZE_STYLE = 0;
    /**
     * Style values from 0 to 8; setPressDownStatus switches corner handles between
     * SELECTION_UP_STYLE and SELECTION_DOWN_STYLE.
     */
    public static final int RESIZE2D_STYLE = 1;
    public static final int ROTATE_STYLE = 2;
    public static final int SKEW_STYLE = 3;
    public static final int TRANSLATE_STYLE = 4;
    public static final int EDIT_STYLE = 5;
    public static final int NONE_STYLE = 6;
    public static final int SELECTION_UP_STYLE = 7;
    public static final int SELECTION_DOWN_STYLE = 8;

    protected InkCanvas mCanvas;

    public int mStyle;

    /**
     * Fixed at construction, while mStyle may change later.
     */
    public final int mPosition;

    public SelectionItem(InkCanvas svgCanvas, int position, int style) {
        mCanvas = svgCanvas;
        mPosition = position;
        mStyle = style;
    }

    public void setPressDownStatus(boolean pressDown) {
        // Only the four corner positions react; for any other position this method does nothing.
        switch (mPosition) {
            case SOUTH_EAST:
            case SOUTH_WEST:
            case NORTH_WEST:
            case NORTH_EAST:
                // getDrawable is called once before and once after the style change. A subclass
                // whose drawable depends on mStyle therefore has the old drawable removed and the
                // new one added.
                mCanvas.removePaintListener(getDrawable());
                if (pressDown)
                    mStyle = SELECTION_DOWN_STYLE;
                else
                    mStyle = SELECTION_UP_STYLE;
                mCanvas.addLayerPaintListener(3, getDrawable());
                break;
        }
    }

    /**
     * Default is false; subclasses may override it.
     */
    public boolean isPersistent() {
        return false;
    }

    public abstract void setPoint(float x, float y);

    public abstract void getPoint(Point point);

    public abstract Drawable getDrawable();

    public abstract boolean intersectsItem(float x, float y);

    /**
     * Default is no node; subclasses may override it.
     */
    public GraphicsNode getGraphicsNode() {
        return null;
    }
}
