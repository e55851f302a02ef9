/*
 * A node holding TypedData values keyed by int, readable one at a time or as a whole map.
 */
package com.elnovex.widget.inkBrowser.xmlmodel;

import java.util.HashMap;

import org.w3c.dom.DOMException;

/**
 * 描述节点。描述节点用于保存描述性的数据。
 */
public interface ValueNode extends Node {

	TypedData getValue(int key);
	
	void setValue(int key, TypedData value) throws DOMException;
	
	HashMap<Integer, TypedData> getValues();
	
}
