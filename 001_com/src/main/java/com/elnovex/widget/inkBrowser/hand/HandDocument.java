/*
 * Document whose element factory produces HandElement nodes, so each element built through getItem
 * carries a storage index.
 */
package com.elnovex.widget.inkBrowser.hand;

import com.elnovex.widget.inkBrowser.domImpl.DocumentImpl;
import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;

import org.w3c.dom.DOMException;

public class HandDocument extends DocumentImpl {
    public HandDocument() {
        super(1);
    }

    @Override
    public ValueNode getItem(int nodeName) throws DOMException {
        return new HandElement(this, nodeName);
    }
}
