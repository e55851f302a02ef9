/*
 * Maps group elements to GroupNodes that report children, and keeps the element tree in step when
 * children are added to or removed from the scene graph.
 */
package com.elnovex.widget.inkBrowser.codec;

import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;
import com.elnovex.widget.inkBrowser.element.GroupNode;
import com.elnovex.widget.inkBrowser.element.MutationEvent;
import com.elnovex.widget.inkBrowser.element.SceneNode;

public class ContainerBridge extends AbstractNodeCodec {
    @Override
    public int getTypeId() {
        return 31;
    }

    @Override
    public int getCategory() {
        return 0;
    }

    @Override
    public Bridge createBridge() {
        return new ContainerBridge();
    }

    @Override
    protected SceneNode createNode() {
        return new GroupNode();
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    public boolean onEvent(MutationEvent ev) {
        if (!super.onEvent(ev)) {
            SceneNode target = ev.getTargetNode();
            ValueNode parElz = context.getElement(target);
            SceneNode node = ev.getRelatedNode();
            ValueNode elz;
            int evType = ev.getEventType();
            // Event type 0 writes the related node as a new child element through the builder's
            // writeChild, so lock ordering and the abort check apply. Type 1 detaches and unbinds
            // the related node's element if it has one. Both cases count as handled even when
            // nothing was found to remove.
            switch (evType) {
            case 0:
                context.getGvtBuilder().writeChild(context, node, parElz);
                return true;
            case 1:
                elz = context.getElement(node);

                if (elz != null) {
                    parElz.removeChild(elz);
                    context.unbind(elz);
                }
                return true;
            default:
                break;
            }
        }
        return false;
    }
}
