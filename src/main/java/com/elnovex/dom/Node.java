package com.elnovex.dom;

/**
 * Base of the tree's nodes: the document that owns it, its parent and its place among the parent's
 * children.
 */
public abstract class Node {
    Document ownerDocument;

    Node(Document ownerDocument) {
        this.ownerDocument = ownerDocument;
    }

    /**
     * Position in parentNode.children. Element.updateIndexes keeps it current after every insert
     * or remove.
     */
    int index;
    Element parentNode;

    public Node getPreviousSibling() {
        // Reads index without checking it, so this relies on updateIndexes having renumbered the
        // siblings.
        return parentNode != null && index != 0 ?
                parentNode.children.get(index - 1) : null;
    }

    public Element getParent() {
        return parentNode;
    }

    /**
     * True when node is this node or one of its descendants.
     */
    boolean contains(Node node) {
        while (node != null) {
            // Compares by identity while climbing parent links to the top of the tree.
            if (node == this)
                return true;
            node = node.parentNode;
        }
        return false;
    }

    public Node getNextSibling() {
        // Returns null for the last child and for a node with no parent.
        return parentNode != null && index + 1 < parentNode.children.size() ?
                parentNode.children.get(index + 1) : null;
    }
}
