/*
 * Extends the group bridge for page nodes, which also carry a page rectangle kept in one
 * attribute. Reading builds the composite node through the group and shared code, then sets the
 * rectangle; writing adds it after the shared attributes. onMutation copies later rectangle
 * changes back to the element.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.RectF;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.PageNode;

public class PageNodeElementBridge extends SVGGElementBridge {
	public PageNodeElementBridge() {
	}

	@Override
	public int getLocalName() {
		return 2064;
	}

	@Override
	public int getNodeType() {
		return 9;
	}

	public Bridge getInstance() {
		// A new bridge per call, so in dynamic mode each page element has its own instance.
		return new PageNodeElementBridge();
	}

	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		// createGraphicsNode sets the page rectangle from the element right after this.
		return new PageNode(0, 0);
	}

	@Override
	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
		PageNode node = (PageNode)super.createGraphicsNode(ctx, e);

		// Attribute: page rect
		Value value = e.getAttribute(112);
		RectF r = SVGUtilities.convertRectF(value);
		
		node.setPageRect(r);

		return node;
	}

	@Override
	public boolean onMutation(MutationEvent mutationEvent) {
		// When the group or shared handling took the event, no page handling follows.
		if (super.onMutation(mutationEvent)) {
			return false;
		}
		// 2: attribute modified
		if (mutationEvent.getEventType() == 2) {
			// Update attribute
			PageNode node = (PageNode)mutationEvent.getTargetNode();
			Element e = mBridgeContext.getElement(node);
			switch (mutationEvent.getAttrName()) {
				// The rectangle is written back from the node's current value.
				case 112:
					// update to element
					e.setAttribute(112, SVGUtilities.convertRectF(node.getPageRect()));
					return true;
				default:
					return false; // nothing to do
			}
		}
		return false;
	}

	@Override
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		super.buildElement(ctx, node, e);

		// dump element
		e.setAttribute(112, SVGUtilities.convertRectF(((PageNode)node).getPageRect()));
	}
}
