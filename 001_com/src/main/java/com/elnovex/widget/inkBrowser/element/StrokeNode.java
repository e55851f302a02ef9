/*
 * Draws an ink stroke as a filled path, in the node's color, using one Paint shared by all stroke
 * nodes. The stroke's geometry is also held as an int handle that is passed to Stroke and Parser,
 * and the node may own that handle. An owned handle is released when setStrokeData replaces it or
 * when the node is finalized. setStrokeData builds the path from the handle only when the node has
 * no path yet, and move offsets the handle's data as well as the path.
 */
package com.elnovex.widget.inkBrowser.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Stroke;
import android.util.Log;

import com.elnovex.widget.inkBrowser.domImpl.Parser;

public class StrokeNode extends BaseNode {

    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_HIGHLIGHT = 1;

    /**
     * One Paint serves every StrokeNode, so draw sets the color and draws while holding this
     * paint's lock, keeping one thread's color from being used by another thread's drawPath.
     */
    private static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Zero means no stroke data is attached; move and finalize skip the handle in that case.
     */
    private int strokeData;
    /** Does this node have strokeData's ownerships? */
    private boolean ownsData;
    private int strokeStyle;
    
    static {
        fillPaint.setStyle(Paint.Style.FILL);
    }
    
    public StrokeNode(Path path) {
        super(path);
    }

    public StrokeNode() {
    }

    @Override
    public int getNodeType() {
        return 0;
    }

    public void setStrokeStyle(int style) {
        strokeStyle = style;
    }

    public int getStrokeStyle() {
        return strokeStyle;
    }

    public void setStrokeData(int strokeData, boolean ownsData) {
        // Only a handle this node owns is released; a handle passed with ownsData false is left to
        // whoever owns it.
        if (this.strokeData != 0 && this.ownsData) {
            Log.v("StrokeNode", "reuse stroke data");
            Stroke.releasePathData(this.strokeData);
        }
        this.strokeData = strokeData;
        this.ownsData = ownsData;
        notifyAttributeChanged(8);
        // Get a new path.
        if (path == null) {
            Stroke stroke = new Stroke(strokeSource);
            stroke.setStrokeData(strokeData);
            Path strokePath = new Path();
            stroke.getPath(strokePath);
            setPath(strokePath);
        }
    }

    public int getStrokeData() {
        return strokeData;
    }

    @Override
    public void move(float dx, float dy) {
        // With handle 0 there is no stroke data to shift, so only the path is offset by the call
        // to super.move.
        if (strokeData != 0) {
            Parser.offsetPathData(strokeData, dx, dy);
        }
        super.move(dx, dy);
    }

    @Override
    public void setStyle(Paint.Style style) {
        // draw always fills, so a stroke node has no other paint style to offer and getStyle
        // reports FILL.
        throw new UnsupportedOperationException(
                "Can't set paint style for a StrokeNode");
    }

    @Override
    public Paint.Style getStyle() {
        return Paint.Style.FILL;
    }
    
    @Override
    protected void draw(Canvas canvas) {
        synchronized (fillPaint) {
            fillPaint.setColor(color);
            canvas.drawPath(path, fillPaint);
        }
    }
    
    public void render(Canvas canvas) {
        draw(canvas);
    }

    @Override
    public SceneNode findChild(PointF point) {
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        if (strokeData != 0 && ownsData) {
            Stroke.releasePathData(strokeData);
        }
        super.finalize();
    }

}
