/*
 * DOM element that remembers a storage index set from outside and drops it whenever its content
 * changes. Value changes, child removal and index updates each call invalidateStorageIndex after
 * the superclass has done its work. That reset spreads up through HandElement ancestors, so a
 * parent's index goes stale along with its child's.
 */
package com.elnovex.widget.inkBrowser.hand;

import com.elnovex.widget.inkBrowser.xmlmodel.Node;
import com.elnovex.widget.inkBrowser.xmlmodel.TypedData;
import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;
import com.elnovex.widget.inkBrowser.domImpl.ElementImpl;

import org.w3c.dom.DOMException;

public class HandElement extends ElementImpl implements ValueNode {
    public static final int UNSET_INDEX = -1;

    /**
     * Starts as UNSET_INDEX; only setIndex gives it a real value.
     */
    private int storageIndex = UNSET_INDEX;

    public HandElement(HandDocument ownerDocument, int nodeName) {
        super(ownerDocument, nodeName);
    }

    public void setIndex(int index) {
        storageIndex = index;
    }

    public int getIndex() {
        return storageIndex;
    }

    @Override
    public void setValue(int id, TypedData value) throws DOMException {
        super.setValue(id, value);

        // the index signature is out of date
        invalidateStorageIndex();
    }

    @Override
    public Node removeChild(Node oldChild) throws DOMException {
        oldChild = super.removeChild(oldChild);

        // the stored form of this element no longer matches its children
        invalidateStorageIndex();

        return oldChild;
    }

    @Override
    protected void updateIndexes(int direction) {
        super.updateIndexes(direction);

        invalidateStorageIndex();
    }

    private void invalidateStorageIndex() {
        // An element that is already unset stops the climb, so ancestors above it are left
        // untouched.
        if (storageIndex != UNSET_INDEX) {
            Node parent = getParentNode();
            if (parent instanceof HandElement) {
                ((HandElement) parent).invalidateStorageIndex();
            }
            storageIndex = UNSET_INDEX;
        }
    }
}
