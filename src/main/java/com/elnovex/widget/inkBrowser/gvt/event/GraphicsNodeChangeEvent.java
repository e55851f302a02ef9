package com.elnovex.widget.inkBrowser.gvt.event;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

/**
 * Tells that a node's change starts (id 9800) or is completed (id 9801): the node that changes, the
 * kind of change and the attribute.
 */
public class GraphicsNodeChangeEvent {
    private final GraphicsNode source;
    private final int id;
    /**
     * These stay null or 0 until their setters are called after construction.
     */
    private GraphicsNode changeSrc;
    private int type;
    private int attrName;

    public GraphicsNodeChangeEvent(GraphicsNode source, int id) {
        this.source = source;
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public void setChangeSrc(GraphicsNode changeSrc) {
        this.changeSrc = changeSrc;
    }

    public GraphicsNode getChangeSrc() {
        return changeSrc;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setAttrName(int attrName) {
        this.attrName = attrName;
    }

    public int getAttrName() {
        return attrName;
    }
}
