/*
 * Callbacks an InkBrowser uses to report renderer transform changes, replaced ink or renderer
 * objects, and screen areas its cache needs redrawn.
 */
package com.elnovex.widget.inkBrowser;

import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;

public interface InkBrowserListener {
    public void onRendererModified(InkBrowser inkbrowser);
    public void onInkChange(InkBrowser inkbrowser, InkObject oldInk, InkObject newInk);
    public void onRendererChange(InkBrowser inkbrowser, RendererImpl oldRenderer, RendererImpl newRenderer);
    public void invalidate(RectF area);
}
