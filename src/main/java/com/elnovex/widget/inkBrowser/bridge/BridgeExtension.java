package com.elnovex.widget.inkBrowser.bridge;

/**
 * For the purpose of expandability. You can implement this interface to extend
 * the extra bridges.
 * 
 */
public interface BridgeExtension {
	public void registerTags(BridgeContext ctx);
}
