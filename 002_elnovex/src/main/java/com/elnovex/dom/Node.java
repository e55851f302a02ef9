package com.elnovex.widget.inkBrowser.domImpl;

import com.elnovex.widget.inkBrowser.xmlmodel.Node;
import com.elnovex.widget.inkBrowser.xmlmodel.NodeMap;

import org.w3c.dom.DOMException;

/**
 * Leaf base class. Child operations throw HIERARCHY_REQUEST_ERR, and getChildNodes returns null
 * rather than an empty array.
 */
public abstract class NodeImpl implements Node {

    DocumentImpl ownerDocument;
    
    NodeImpl(DocumentImpl ownerDocument) {
        this.ownerDocument = ownerDocument;
    }
    
    public Node[] getChildNodes() {
        return null;
    }

    public Node appendChild(Node newChild) throws DOMException {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
    }

    public Node getFirstChild() {
        return null;
    }

    public Node getLastChild() {
        return null;
    }

    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
    }

    public Node removeChild(Node oldChild) throws DOMException {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
    }

    /**
     * Position in parentNode.children. ParentNodeImpl.updateIndexes keeps it current after every
     * insert or remove.
     */
    int index;
    ParentNodeImpl parentNode;
    
    public Node getPreviousSibling() {
        return parentNode != null && index + 1 < parentNode.children.size() ?
                parentNode.children.get(index + 1) : null;
    }

    public NodeMap getAttributes() {
        // Every node returns its owner document here.
        return ownerDocument;
    }

    public Node getParentNode() {
        return parentNode;
    }

    /**
     * A leaf contains no nodes, so inserting a leaf never fails the cycle check.
     */
    boolean contains(Node node) {
        return false;
    }

    public Node getNextSibling() {
        return parentNode != null && index != 0 ?
                parentNode.children.get(index - 1) : null;
    }
}
