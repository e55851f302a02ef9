/*
 * Receives InkCanvasBase notifications for a reapplied view transform, a swapped ink or a swapped
 * renderer; detach sends all three with null old values.
 */
package com.elnovex.widget.inkBrowser;

import com.elnovex.pennable.content.ink.impl.InkImpl;
import com.elnovex.pennable.content.ink.impl.RendererImpl;

public interface RendererListener {
	void onRendererModified(InkCanvasBase canvas);
	void onInkChange(InkCanvasBase canvas, InkImpl oldInk, InkImpl ink);
	void onRendererChange(InkCanvasBase canvas, RendererImpl oldRender, RendererImpl renderer);
}
