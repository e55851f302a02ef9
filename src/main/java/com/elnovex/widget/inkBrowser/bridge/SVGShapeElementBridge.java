/*
 * Maps a shape element's stroke width, stroke color and paint style (attributes 656, 256 and 672)
 * onto a ShapeNode and back. createGraphicsNode reads them through buildShape, buildElement writes
 * them out, and onMutation copies one changed attribute from the node to its element. Subclasses
 * extend buildShape and chain onMutation, so the parent bridge gets the first chance at each
 * event.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.Color;
import android.graphics.Paint;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.ShapeNode;

/**
 * Bridge between a shape element and its ShapeNode.
 */
public class SVGShapeElementBridge extends AbstractGraphicsNodeBridge {
    @Override
    public int getNodeType() {
        return 1;
    }

    @Override
    public int getLocalName() {
        return 2384;
    }

    @Override
    protected GraphicsNode instantiateGraphicsNode() {
        return new ShapeNode();
    }

    @Override
    public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
        ShapeNode shape = (ShapeNode) super.createGraphicsNode(ctx, e);
        // buildShape runs only when the parent produced a node; a null node is returned as is.
        if (null != shape) {
            buildShape(ctx, e, shape);
        }
        return shape;
    }

    /**
     * An absent attribute leaves the node's current value, while a present attribute of the wrong
     * type falls back to width 1, black or DEFAULT_PAINT_STYLE.
     */
    protected void buildShape(BridgeContext ctx, Element e, ShapeNode shape) {
        // stroke width (656), stroke color (256), paint style (672)
        Value v = e.getAttribute(656);
        if (null != v) {
            shape.setStrokeWidth(SVGUtilities.convertFloat(v, 1));
        }
        v = e.getAttribute(256);
        if (null != v) {
            shape.setStrokeColor(SVGUtilities.convertInt(v, Color.BLACK));
        }

        v = e.getAttribute(672);
        if (null != v) {
            shape.setStyle(SVGUtilities.convertPaintStyle(v, ShapeNode.DEFAULT_PAINT_STYLE));
        }
    }

    @Override
    public Bridge getInstance() {
        return new SVGShapeElementBridge();
    }

    @Override
    public boolean onMutation(MutationEvent me) {
        if (!super.onMutation(me) && me.getEventType() == 2) {
            ShapeNode shape = (ShapeNode) me.getTargetNode();
            Element e = mBridgeContext.getElement(shape);
            int attr = me.getAttrName();
            // A type 2 event for one of the three attributes is handled by copying the node's
            // current value into the element and returning true; any other attribute returns
            // false.
            switch (attr) {
            case 656: {
                e.setAttribute(attr, SVGUtilities.convertFloat(shape.getStrokeWidth()));
                break;
            }
            case 256: {
                e.setAttribute(attr, SVGUtilities.convertInt(shape.getStrokeColor()));
                break;
            }
            case 672: {
                Paint.Style style = shape.getStyle();
                // The style is stored as its enum ordinal, which convertPaintStyle maps back; for
                // example STROKE has ordinal 1 and reads back as STROKE.
                e.setAttribute(attr, SVGUtilities.convertInt(style.ordinal()));
                break;
            }
            default:
                return false;
            }
            return true;
        }
        return false;

    }

    @Override
    public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
        super.buildElement(ctx, node, e);
        ShapeNode shape = (ShapeNode) node;

        // Each attribute is written only when it differs from the fallback that buildShape uses,
        // so a width of 1, a black stroke or the default style adds nothing to the element.
        float width = shape.getStrokeWidth();
        if (width != 1)
            e.setAttribute(656, SVGUtilities.convertFloat(width));

        int storkeColor = shape.getStrokeColor();
        if (storkeColor != Color.BLACK)
            e.setAttribute(256, SVGUtilities.convertInt(storkeColor));

        Paint.Style style = shape.getStyle();
        int styleValue = style.ordinal();
        if (style != ShapeNode.DEFAULT_PAINT_STYLE) {
            e.setAttribute(672, SVGUtilities.convertInt(styleValue));
        }
    }

}
