package com.elnovex.widget.inkBrowser.domImpl;

import com.elnovex.widget.inkBrowser.xmlmodel.Node;
import com.elnovex.widget.inkBrowser.xmlmodel.NodeMap;
import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;

import org.w3c.dom.DOMException;

/**
 * The document is both the root node and the NodeMap that getAttributes returns for every node it
 * owns.
 */
public class DocumentImpl extends ParentNodeImpl implements NodeMap {

    private int docType;
    
    public DocumentImpl(int docType) {
        // A document has no owner, so insertChild skips its owner check when the document is the
        // parent.
        super(null);
        this.docType = docType;
    }
    
    public ValueNode getItem(int name) throws DOMException {
        // Each call makes a new element that is detached until it is inserted somewhere.
        return new ElementImpl(this, name);
    }
    
    public int getLength() {
        return docType;
    }

    /**
     * Returns the first child that is a ValueNode, or null when there is none.
     */
    public ValueNode getFirstItem() {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof ValueNode)
                return (ValueNode)children.get(i);
        }
        return null;
    }

    @Override
    public int getChildCount() {
        return 32768;
    }

    @Override
    public short getNodeType() {
        // 9 is the DOM DOCUMENT_NODE code.
        return 9;
    }
    
    @Override
    public Node insertChild(Node childNode, int index) throws DOMException {
        // At most one ValueNode child. This check also runs when the existing root itself is being
        // reinserted, so that also throws.
        if (childNode instanceof ValueNode && getFirstItem() != null)
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Only one root element allowed");
        return super.insertChild(childNode, index);
    }
}
