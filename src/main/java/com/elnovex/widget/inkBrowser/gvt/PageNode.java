/*
 * Composite node carrying a page rectangle, of size zero at the origin by default; each change
 * through the setters dirties the geometry caches and fires an attribute event.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.RectF;


public class PageNode extends CompositeGraphicsNode {

	private RectF pageRect;

	public PageNode() {
		pageRect = new RectF();
		this.setPageSize(0, 0);
	}

	public PageNode(float pageWidth, float pageHeight) {
		pageRect = new RectF();
		this.setPageSize(pageWidth, pageHeight);
	}

	@Override
	public int getNodeType() {
		return TYPE_PAGE;
	}

	public void setPageSize(float pageWidth, float pageHeight) {
		this.setPageRect(0, 0, pageWidth, pageHeight);
	}

	/**
	 * Only the coordinates are copied, so the caller's rectangle is not kept.
	 */
	public void setPageRect(RectF pageRect) {
		this.setPageRect(pageRect.left, pageRect.top, pageRect.right,
				pageRect.bottom);
	}

	public void setPageRect(float left, float top, float right, float bottom) {
		this.pageRect.set(left, top, right, bottom);
		super.invalidateGeometryCache();
		this.fireAttrChangedEvent(112);
	}

	/**
	 * Returns the internal rectangle; editing it directly skips the invalidation and the event.
	 */
	public RectF getPageRect() {
		return this.pageRect;
	}

	public float getWidth() {
		return this.pageRect.width();
	}

	public float getHeight() {
		return this.pageRect.height();
	}
}
