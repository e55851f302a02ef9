/*
 * Defines bridges that turn elements into graphics nodes and back: create then build in each
 * direction, plus whether an element is shown and whether its node has children to build.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

/**
 * 
 * interface for SVGBridge.
 * 
 */
public interface GraphicsNodeBridge extends Bridge {
	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e);

	public void buildGraphicsNode(BridgeContext ctx, Element e, GraphicsNode node);
	
	public boolean isComposite();

	public boolean getDisplay(Element e);

	public Element createElement(BridgeContext ctx, GraphicsNode node);

	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e);
}
