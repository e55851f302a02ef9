/*
 * Registers the full set of bridges with a context; putBridge keys each by element name and node
 * type, so a later bridge replaces an earlier one with the same key.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.widget.inkBrowser.bridge.note.ParagraphElementBridge;
import com.elnovex.widget.inkBrowser.bridge.note.ParagraphsElementBridge;

public class InkBridgeExtension implements BridgeExtension {
	public InkBridgeExtension() {
	}

	public void registerTags(BridgeContext ctx) {
		ctx.putBridge(new SVGSVGElementBridge());
		ctx.putBridge(new SVGShapeElementBridge());
		ctx.putBridge(new StrokeElementBridge());
		ctx.putBridge(new TextElementBridge());
		ctx.putBridge(new ImageElementBridge());
		ctx.putBridge(new TextBoxElementBridge());
		ctx.putBridge(new SpannedTextBridge());
		ctx.putBridge(new TextLayerBridge());
		ctx.putBridge(new PageNodeElementBridge());
		ctx.putBridge(new ParagraphsElementBridge());
		ctx.putBridge(new ParagraphElementBridge());
	}
}
