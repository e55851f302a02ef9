/*
 * Extends InkBrowser with a parse overload that takes edit document bytes, area tree bytes and a
 * context directory; the edit document bytes go to the inherited parse, which refreshes the whole
 * view.
 */
package com.elnovex.widget.inkBrowser;

import com.elnovex.util.NotImplementedException;
import com.elnovex.widget.inkBrowser.hand.HandDocumentBuilder;

public class SVGBrowser extends InkBrowser {

	public SVGBrowser() {
		super();
	}
	
	public void parse(byte[] editDocumentBytes, byte[] areaTreeBytes,
			String contextDir) {
		HandDocumentBuilder<?> documentBuilder = (HandDocumentBuilder<?>)getInk().getDocumentBuilder();
		if (areaTreeBytes != null && areaTreeBytes.length > 0) {
			throw new NotImplementedException();
		}
		if (contextDir != null && contextDir.length() > 0) {
			throw new NotImplementedException();
		}
		parse(editDocumentBytes);
	}
}
