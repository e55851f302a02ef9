/*
 * Identifies a bridge by element name key and node type key, and yields the instance to use.
 */
package com.elnovex.widget.inkBrowser.bridge;

public interface Bridge {
	public int getLocalName();

	public int getNodeType();

	public Bridge getInstance();
}
