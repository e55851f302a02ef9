/*
 * Draws one pen stroke as a filled shape. The outline path is made once from the stroke data by
 * the shared StrokesFactory, then painted in the stroke color with a shared fill paint. After
 * setXfermode, a private override paint is used instead. Moving shifts both the stroke data and
 * the path so they stay aligned. The paint style is fixed at FILL.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Xfermode;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;

public class StrokeNode extends ShapeNode {
    public static final int PEN_TIP_FOUNTAIN = 0;
    public static final int PEN_TIP_BALLPOINT = 1;

    public static final int UNDEFINE_ID = -1;
    /**
     * This static fill paint hides ShapeNode's paint of the same name. It is shared by all
     * strokes, so painting with it is synchronized.
     */
    private static Paint sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        sharedPaint.setStyle(Paint.Style.FILL);
    }

    private Strokes strokes;
    private int strokeId = UNDEFINE_ID;
    private int strokeStyle;
    private Paint overridePaint;

    public StrokeNode(Path path) {
        super(path);
    }

    public StrokeNode() {
        super();
    }

    public int getId() {
        return strokeId;
    }

    public void setId(int id) {
        // The change event fires only when the id actually changes.
        if(this.strokeId != id){
            this.strokeId = id;
            fireAttrChangedEvent(304);
        }
    }

    public int getNodeType() {
        return 0;
    }
    
    public void setStrokeStyle(int strokeStyle) {
        this.strokeStyle = strokeStyle;
    }
    
    public int getStrokeStyle() {
        return this.strokeStyle;
    }

    public void setStrokeData(Strokes strokes) {
        this.fireGraphicsNodeChangeStarted(48);

        this.strokes = strokes;
        // The outline is made only when no path exists yet. Setting new data on a node that
        // already has a path leaves the drawn shape unchanged.
        if (mPath == null && this.strokes != null) {
            StrokesFactory factory = StrokesFactory.getInstance();
            // The factory is shared, so the width must be set just before getOutline uses it.
            factory.setWidth(mStrokeWidth);
            setShape(factory.getOutline(strokes));
        }

        fireAttrChangedEvent(48);
        this.fireGraphicsNodeChangeCompleted();
    }

    public Strokes getStrokeData() {
        return this.strokes;
    }

    public void move(float dx_, float dy_) {
        this.fireGraphicsNodeChangeStarted(48);
        // The stroke data is shifted here, and super.move shifts the path, so both stay aligned.
        // super.move fires its own change pair inside this one.
        if (strokes != null) {
            strokes.offset(dx_, dy_);
        }
        super.move(dx_, dy_);
        this.fireGraphicsNodeChangeCompleted();
    }

    public void setStyle(Paint.Style style) {
        throw new UnsupportedOperationException("Can't set paint style for a StrokeNode");
    }

    public Paint.Style getStyle() {
        return Paint.Style.FILL;
    }

    protected void primitivePaint(Canvas canvas_) {
        // A stroke loaded without stroke data has no outline, and nothing is drawn then.
        if (mPath == null) {
            return;
        }
        // Only the color is applied here. The stroke width and style set on ShapeNode do not
        // affect this drawing.
        if (overridePaint != null) {
            overridePaint.setColor(mStrokeColor);
            canvas_.drawPath(mPath, overridePaint);
        } else {
            synchronized (sharedPaint) {
                sharedPaint.setColor(mStrokeColor);
                canvas_.drawPath(mPath, sharedPaint);
            }
        }
    }

    public void setXfermode(Xfermode mode) {
        // The first call copies the shared fill paint, and later calls update that same copy. From
        // then on, primitivePaint draws with it.
        Paint paint = (overridePaint == null) ? new Paint(sharedPaint) : overridePaint;

        paint.setXfermode(mode);
        paint.setColor(mStrokeColor);
        overridePaint = paint;
        super.setXfermode(mode);
    }
    
    public void viewPaint(Canvas canvas_) {
        primitivePaint(canvas_);
    }

    @Override
    public GraphicsNode getNode(PointF point) {
        // Always returns null, so a point lookup never hits a stroke node.
        return null;
    }
}
