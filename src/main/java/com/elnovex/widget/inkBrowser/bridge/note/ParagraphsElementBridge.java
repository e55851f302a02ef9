/*
 * Bridges the paragraphs container element to a ParagraphsNode, reusing the group-element
 * behaviour of SVGGElementBridge and overriding only the element name, node type, bridge factory
 * and node class.
 */
package com.elnovex.widget.inkBrowser.bridge.note;

import com.elnovex.widget.inkBrowser.bridge.Bridge;
import com.elnovex.widget.inkBrowser.bridge.SVGGElementBridge;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphsNode;

public class ParagraphsElementBridge extends SVGGElementBridge {

	public ParagraphsElementBridge() {
	}
	public int getLocalName() {
		// paragraphs element
		return 2416;
	}
	public int getNodeType() {
		return 101;
	}
	
	public Bridge getInstance() {
		return new ParagraphsElementBridge();
	}

	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		return new ParagraphsNode();
	}
}
