/*
 * A plain View that hands its size changes and drawing to an OverlayCanvas. setCanvas must be
 * called before the first layout or draw, because onSizeChanged and onDraw use that canvas without
 * a null check.
 */
package com.elnovex.widget.a.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class CanvasView extends View {
    private OverlayCanvas canvas;

    public CanvasView(Context context) {
        super(context);
    }
    
    public void setCanvas(OverlayCanvas canvas) {
    	this.canvas = canvas;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        canvas.onSizeChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas.drawLayers(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Returning true accepts every drawable. This lets overlay drawables whose callback is
        // this view invalidate it.
        return true;
    }
}
