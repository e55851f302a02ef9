package com.elnovex.widget.inkBrowser.domImpl;

import com.elnovex.widget.inkBrowser.xmlmodel.Node;

import java.util.ArrayList;

import org.w3c.dom.DOMException;

public abstract class ParentNodeImpl extends NodeImpl {

    public ParentNodeImpl(DocumentImpl ownerDocument) {
        super(ownerDocument);
    }

    /**
     * Each child's index field must equal its position in this list.
     */
    ArrayList<NodeImpl> children = new ArrayList<NodeImpl>();

    public Node[] getChildNodes() {
        // Returns a copy, so changing the array does not change the tree.
        return children.toArray(new Node[0]);
    }
    
    public Node appendChild(Node newChild) throws DOMException {
        return insertChild(newChild, children.size());
    }

    public Node getFirstChild() {
        return children.isEmpty() ? null : children.get(0);
    }

    public Node getLastChild() {
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    public Node getPreviousSibling() {
        return parentNode != null && index < parentNode.children.size() - 1 ?
                parentNode.children.get(index + 1) : null;
    }

    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        // A refChild that is not a NodeImpl throws ClassCastException, and a null one throws
        // NullPointerException.
        NodeImpl ref = (NodeImpl)refChild;
        if (ref.ownerDocument != ownerDocument)
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, null);
        if (ref.parentNode != this)
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
        return insertChild(newChild, ref.index);
    }

    /**
     * The index is a position in children, from 0 to size. A parent with no owner, which is the
     * document, accepts any owner.
     */
    public Node insertChild(Node childNode, int index) throws DOMException {
        NodeImpl newChild = (NodeImpl)childNode;
        if (ownerDocument != null && newChild.ownerDocument != null
                && newChild.ownerDocument != ownerDocument)
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, null);
        // Rejects inserting a node under itself or under one of its own descendants, since that
        // would form a cycle.
        if (newChild.contains(this))
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
        // Detaches the child from its old parent first, so the child never sits in two lists.
        if (newChild.parentNode != null) {
            int oldIndex = newChild.index;
            newChild.parentNode.children.remove(oldIndex);
            newChild.parentNode.updateIndexes(oldIndex);
            // removing an earlier sibling of this node shifts the target position
            if (newChild.parentNode == this && oldIndex < index)
                index--;
        }
        children.add(index, newChild);
        newChild.parentNode = this;
        // Renumbers from the insert point onward. For example, inserting x at 1 into [a,b,c] gives
        // [a,x,b,c], with b and c becoming 2 and 3.
        updateIndexes(index);
        return childNode;
    }

    @Override
    public boolean contains(Node node) {
        NodeImpl impl = (NodeImpl)node;
        while (impl != null) {
            if (impl == this)
                return true;
            impl = impl.parentNode;
        }
        return false;
    }

    /**
     * Only positions from start to the end can have changed, so earlier ones are left alone.
     */
    protected void updateIndexes(int start) {
        for (int i = start; i < children.size(); i++)
            children.get(i).index = i;
    }

    public Node removeChild(Node oldChild) throws DOMException {
        NodeImpl old = (NodeImpl)oldChild;
        if (old.ownerDocument != ownerDocument)
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, null);
        if (old.parentNode != this)
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
        // Read before removal, because updateIndexes renumbers the siblings that follow.
        int index = old.index;
        children.remove(index);
        old.parentNode = null;
        updateIndexes(index);
        return oldChild;
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        NodeImpl old = (NodeImpl)oldChild;
        NodeImpl _new = (NodeImpl)newChild;
        if (old.ownerDocument != ownerDocument || _new.ownerDocument != ownerDocument)
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, null);
        if (old.parentNode != this || _new.contains(this))
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
        int index = old.index;
        // Swaps in place. The list size is unchanged, so only _new needs its index set.
        children.set(index, _new);
        old.parentNode = null;
        _new.parentNode = this;
        updateIndexes(index);
        return oldChild;
    }
}
