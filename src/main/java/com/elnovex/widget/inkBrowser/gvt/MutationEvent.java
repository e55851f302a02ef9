/*
 * Mutable record of a change to a graphics node: its target, one of the four type constants, an
 * attribute code and an optional related node. initMutationEvent sets all four fields at once.
 * GraphicsNode creates a fresh instance per attribute change, with type MODIFICATION and no
 * related node.
 */
package com.elnovex.widget.inkBrowser.gvt;

public class MutationEvent {
    public static final int ADDITION = 0;
    public static final int REMOVAL = 1;
    public static final int MODIFICATION = 2;
    public static final int CLEAR = 3;

    private GraphicsNode targetNode;
    private int eventType;
    private int attrName;
    private GraphicsNode relatedNode;

    public void initMutationEvent(GraphicsNode target,
                                       int eventType,
                                       int attrName,
                                       GraphicsNode relatedNode) {
        this.targetNode = target;
        this.eventType = eventType;
        this.attrName = attrName;
        this.relatedNode = relatedNode;
    }

    public GraphicsNode getTargetNode() {
        return targetNode;
    }

    public int getEventType() {
        return eventType;
    }

    public int getAttrName() {
        return attrName;
    }

    public GraphicsNode getRelatedNode() {
        return relatedNode;
    }
}
