/*
 * The interface for a tree node: its type code, its parent, child and sibling links, and its
 * attributes. The mutators may throw DOMException.
 */
package com.elnovex.widget.inkBrowser.xmlmodel;

import org.w3c.dom.DOMException;

/**
 * DOM树的节点接口。
 */
public interface Node {

	/**
	 * These codes match the W3C DOM node type values for element, attribute and document.
	 */
	short ELEMENT_NODE = 1;
	
	short ATTRIBUTE_NODE = 2;
	
	short DOCUMENT_NODE = 9;
	
	short getNodeType();
	
	Node getParentNode();
	
	Node[] getChildNodes();
	
	Node getFirstChild();
	
	Node getLastChild();
	
	Node getPreviousSibling();
	
	Node getNextSibling();
	
	NodeMap getAttributes();
	
	Node removeChild(Node oldChild) throws DOMException;
	
	Node insertBefore(Node newChild, Node refChild) throws DOMException;
	
	Node appendChild(Node newChild) throws DOMException;
	
	Node replaceChild(Node newChild, Node oldChild) throws DOMException;

	int getChildCount();
	
}
