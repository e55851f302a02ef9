/*
 * Stores an element's int-named typed attribute values in a map, reports the element node type and
 * leaves child handling to the parent class.
 */
package com.elnovex.widget.inkBrowser.domImpl;

import com.elnovex.widget.inkBrowser.xmlmodel.TypedData;
import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;

import java.util.HashMap;

import org.w3c.dom.DOMException;

public class ElementImpl extends ParentNodeImpl implements ValueNode {

    private HashMap<Integer, TypedData> attributes = new HashMap<Integer, TypedData>();
    private int localName;
    
    public ElementImpl(DocumentImpl ownerDocument, int localName) {
        super(ownerDocument);
        this.localName = localName;
    }

    public TypedData getValue(int name) {
        return attributes.get(name);
    }

    public void setValue(int name, TypedData value) throws DOMException {
        // A second value for the same name replaces the first.
        attributes.put(name, value);
    }

    public HashMap<Integer, TypedData> getValues() {
        // The live map is returned, so changes made through it alter this element.
        return attributes;
    }

    @Override
    public int getChildCount() {
        return super.getChildCount();
    }

    @Override
    public short getNodeType() {
        // 1 is the DOM ELEMENT_NODE value.
        return 1;
    }
}
