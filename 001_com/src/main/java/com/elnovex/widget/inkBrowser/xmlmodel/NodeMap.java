/*
 * A node that also holds a list of ValueNode items, read by position through getLength and
 * getItem.
 */
package com.elnovex.widget.inkBrowser.xmlmodel;

import org.w3c.dom.DOMException;

/**
 * 节点集合。
 */
public interface NodeMap extends Node{
	
	public static final int KIND_ONE = 1;
	
	public static final int KIND_TWO = 2;
	
	public static final int KIND_THREE = 3;

	int getLength();
	
	ValueNode getFirstItem();
	
	ValueNode getItem(int index) throws DOMException;

}
