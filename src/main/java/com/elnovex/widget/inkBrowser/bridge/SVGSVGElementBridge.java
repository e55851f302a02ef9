/*
 * Bridges the root canvas element and a CanvasGraphicsNode, adding a document rectangle to what
 * the group bridge already maps. Creation reads attribute 112 into the node, buildElement writes
 * the node's rectangle back, and onMutation copies it again when a type 2 mutation names attribute
 * 112.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.RectF;

import com.elnovex.dom.Element;
import com.elnovex.widget.inkBrowser.gvt.CanvasGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;

public class SVGSVGElementBridge extends SVGGElementBridge {
    @Override
    public int getNodeType() {
        return 4;
    }

    @Override
    public int getLocalName() {
        return 2048;
    }

    @Override
    public Bridge getInstance() {
        return new SVGSVGElementBridge();
    }

    @Override
    protected GraphicsNode instantiateGraphicsNode() {
        return new CanvasGraphicsNode();
    }

    @Override
    public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
        CanvasGraphicsNode svg = (CanvasGraphicsNode) super.createGraphicsNode(ctx, e);
        // attribute 112 holds the document rect
        svg.setDocumentRect(SVGUtilities.convertRectF(e.getAttribute(112)));
        return svg;
    }

    @Override
    public boolean onMutation(MutationEvent me) {
        // Runs only when the parent bridge did not handle the event; any attribute other than 112
        // returns false, so callers treat the event as unhandled.
        if (!super.onMutation(me) && me.getEventType() == 2) {
            CanvasGraphicsNode canvas = (CanvasGraphicsNode) me.getTargetNode();
            Element e = mBridgeContext.getElement(canvas);
            switch (me.getAttrName()) {
            case 112:
                e.setAttribute(112, SVGUtilities.convertRectF(canvas.getDocumentRect()));
                return true;
            default:
                return false;
            }
        }
        return false;
    }

    @Override
    public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
        super.buildElement(ctx, node, e);
        CanvasGraphicsNode canvas = (CanvasGraphicsNode) node;

        RectF docRect = canvas.getDocumentRect();
        // A null rectangle writes nothing and leaves whatever attribute 112 the element already
        // carries.
        if (null != docRect) {
            e.setAttribute(112, SVGUtilities.convertRectF(docRect));
        }
    }
}
