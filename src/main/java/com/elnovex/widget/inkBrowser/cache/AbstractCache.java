/*
 * Shared base for caches: it keeps the renderer, the ink data and the host callback, and registers
 * itself as a listener on the renderer and the data. During a graphics tree switch it detaches as
 * the tree's invalidate handler. Once the switch completes it reattaches and asks for a full
 * repaint. Subclasses pass repaint areas to the host through refresh.
 */
package com.elnovex.widget.inkBrowser.cache;

import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;

abstract class AbstractCache implements Cache {
    protected RendererImpl mRendererImpl;
    protected InkObject mData;
    protected Callback mCallback;

    public void setRenderer(RendererImpl renderer) {
        // The identity check keeps the same renderer from getting this cache as a listener twice;
        // a new renderer must not be null.
        if (mRendererImpl != renderer) {
            mRendererImpl = renderer;
            renderer.addListener(this);
        }
    }

    public void setCanvasSize(int width, int height) {

    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setData(InkObject data) {
        // The identity check keeps the same data from getting this cache as a listener twice; data
        // must not be null.
        if (mData != data) {
            mData = data;
            data.addGVTSwitchListener(this);

            RootGraphicsNode root = data.getGVTTree();
            if (root != null)
                root.setInvalidateHandler(this);
        }
    }

    public void dispose() {
        mData = null;
        mRendererImpl = null;
        mCallback = null;
    }

    public void onSwitchStarted() {
        // Requires setData to have run first. Clearing the handler keeps invalidations during the
        // switch from reaching this cache.
        RootGraphicsNode root = mData.getGVTTree();
        if (root != null)
            root.setInvalidateHandler(null);
    }

    public void onSwitchCompleted() {
        RootGraphicsNode root = mData.getGVTTree();
        if (root != null)
            root.setInvalidateHandler(this);

        // Null asks for the whole area to be marked dirty and repainted once the new tree is in
        // place.
        invalidate((RectF) null);
    }

    protected void refresh(RectF dirty) {
        if (mCallback != null)
            mCallback.invalidate(dirty);
    }
}
