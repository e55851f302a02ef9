package com.elnovex.dom;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;

/**
 * An element of the document tree: an int name, int-keyed typed attribute values and an ordered
 * list of child elements.
 */
public class Element extends Node {
    /**
     * Keyed by the int attribute name. setAttribute overwrites any earlier value for the same name.
     */
    private HashMap<Integer, Value> attributes = new HashMap<Integer, Value>();
    private int localName;

    public Element(Document ownerDocument, int localName) {
        super(ownerDocument);
        this.localName = localName;
    }

    public int getName() {
        return localName;
    }

    public Value getAttribute(int name) {
        // Returns null when no value is set for the name.
        return attributes.get(name);
    }

    public void setAttribute(int name, Value value) {
        attributes.put(name, value);
    }

    /**
     * This is the live map, so changes made through it change the element.
     */
    public HashMap<Integer, Value> getAttributes() {
        return attributes;
    }

    /**
     * Each child's index field must equal its position in this list.
     */
    ArrayList<Element> children = new ArrayList<Element>();

    public int size() {
        return children.size();
    }

    public Element get(int index) {
        return children.get(index);
    }

    public void add(Element newChild) {
        add(children.size(), newChild);
    }

    /**
     * The index is a position in children, from 0 to size; past that it throws
     * IndexOutOfBoundsException. A parent with no owner, which is the document, accepts any owner.
     */
    public void add(int index, Element newChild) {
        // A child with no owner passes this check as well.
        if (ownerDocument != null && newChild.ownerDocument != null
                && newChild.ownerDocument != ownerDocument)
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, null);
        // Rejects inserting a node under itself or under one of its own descendants, since that
        // would form a cycle.
        if (newChild.contains(this))
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
        // Bounds are checked before the detach. For a move within this element, the shift below
        // keeps the index within the shorter list.
        if (index < 0 || index > children.size())
            throw new IndexOutOfBoundsException("index " + index + " of " + children.size());
        // Detaches the child from its old parent first, so the child never sits in two lists.
        if (newChild.parentNode != null) {
            int oldIndex = newChild.index;
            Element oldParent = newChild.parentNode;
            // This relies on the child's index field being current, because a stale index would
            // remove the wrong sibling.
            oldParent.children.remove(oldIndex);
            oldParent.updateIndexes(oldIndex);
            // removing an earlier sibling of this node shifts the target position
            if (oldParent == this && oldIndex < index)
                index--;
        }
        children.add(index, newChild);
        newChild.parentNode = this;
        // Renumbers from the insert point onward. For example, inserting x at 1 into [a,b,c] gives
        // [a,x,b,c], with b and c becoming 2 and 3.
        updateIndexes(index);
    }

    /**
     * Only positions from start to the end can have changed, so earlier ones are left alone.
     */
    protected void updateIndexes(int start) {
        for (int i = start; i < children.size(); i++)
            children.get(i).index = i;
    }

    public void remove(Element old) {
        if (old.ownerDocument != ownerDocument && ownerDocument != null)
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, null);
        // A detached element has a null parent, so removing it throws here too.
        if (old.parentNode != this)
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
        // Read before removal, because updateIndexes renumbers the siblings that follow.
        int index = old.index;
        children.remove(index);
        old.parentNode = null;
        updateIndexes(index);
    }

    public void clear() {
        // Index fields are left as they are, and add renumbers a child when it is placed again.
        for (Element child : children)
            child.parentNode = null;
        children.clear();
    }
}
