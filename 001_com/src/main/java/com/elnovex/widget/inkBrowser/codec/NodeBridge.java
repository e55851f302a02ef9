/*
 * Extends a bridge with both directions of conversion: building a scene node from an element and
 * applying its attributes, and creating and filling an element from a node.
 */
package com.elnovex.widget.inkBrowser.codec;

import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;
import com.elnovex.widget.inkBrowser.element.SceneNode;

public interface NodeBridge extends Bridge {
    public SceneNode createNode(InkContext context, ValueNode elem);

    public void applyNodeAttributes(InkContext context, ValueNode elem, SceneNode node);

    public boolean hasChildren();

    public boolean acceptsElement(ValueNode elem);

    public ValueNode createElement(InkContext context, SceneNode node);

    public void writeElement(InkContext context, SceneNode node, ValueNode elem);
}
