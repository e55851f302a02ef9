/*
 * Contract for a cache that renders an ink document. It is given data, a renderer, a canvas size
 * and a viewport, draws into a host canvas, exports its pixels and reports repaint areas through
 * Callback. It also listens for tree switches, renderer events and node invalidations.
 */
package com.elnovex.widget.inkBrowser.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeInvalidateHandler;

public interface Cache extends InkObject.GVTSwitchListener, RendererImpl.Listener, GraphicsNodeInvalidateHandler {
    public void setCallback(Callback callback);

    public void setData(InkObject data);

    public void setCanvasSize(int width, int height);

    public void setViewport(Rect viewport);

    public void setRenderer(RendererImpl renderer);

    public void draw(Canvas canvas);

    public Bitmap exportBitmap(Rect rect);

    public void dispose();

    /**
     * Implemented by the host; FullCache passes a screen-space area here, or the full viewport.
     */
    public interface Callback {
        void invalidate(RectF dirty);
    }
}
