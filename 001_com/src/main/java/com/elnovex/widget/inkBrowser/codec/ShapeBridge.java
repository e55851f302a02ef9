/*
 * Converts BaseNode shapes to and from elements through four values: 4 is stroke width, 5 is
 * color, 6 is the paint style ordinal and 7 is the path mode. Reading sets only the values that
 * are present, writing stores only the ones that differ from their defaults, and attribute change
 * events copy a single value back. Subclasses extend applyAttributes and writeElement, and they
 * run these shape values first by calling super.
 */
package com.elnovex.widget.inkBrowser.codec;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.elnovex.widget.inkBrowser.xmlmodel.TypedData;
import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;
import com.elnovex.widget.inkBrowser.element.BaseNode;
import com.elnovex.widget.inkBrowser.element.MutationEvent;
import com.elnovex.widget.inkBrowser.element.SceneNode;

public class ShapeBridge extends AbstractNodeCodec {
    @Override
    public int getTypeId() {
        return 32;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    protected SceneNode createNode() {
        return new BaseNode();
    }

    @Override
    public SceneNode createNode(InkContext ctx, ValueNode elem) {
        BaseNode node = (BaseNode) super.createNode(ctx, elem);
        if (null != node) {
            applyAttributes(ctx, elem, node);
        }
        return node;
    }

    protected void applyAttributes(InkContext ctx, ValueNode elem, BaseNode node) {
        // The default applies only when value 4 exists but is not float data; an absent value
        // leaves the node's own width untouched.
        final float defaultStrokeWidth = 1;
        TypedData value = elem.getValue(4);
        if (null != value) {
            node.setStrokeWidth(ValueConverter.readFloat(value, defaultStrokeWidth));
        }

        final int defaultColor = Color.BLACK;
        value = elem.getValue(5);
        if (null != value) {
            node.setColor(ValueConverter.readInt(value, defaultColor));
        }

        value = elem.getValue(6);
        if (null != value) {
            // The stored ordinal is mapped back through Paint.Style.values(): for example, 1
            // becomes STROKE, while an index of 3 or more falls back to DEFAULT_STYLE.
            Paint.Style style = ValueConverter.readPaintStyle(value, BaseNode.DEFAULT_STYLE);
            node.setStyle(style);
        }

        value = elem.getValue(7);
        if (null != value) {
            final int defaultPathMode = 0;
            int pathMode = ValueConverter.readInt(value, defaultPathMode);
            node.setPathMode(pathMode);
        }
    }

    @Override
    public Bridge createBridge() {
        return new ShapeBridge();
    }

    @Override
    public boolean onEvent(MutationEvent ev) {
        if (!super.onEvent(ev)) {
            // For event type 2, the attribute id picks which value is refreshed from the node; ids
            // outside 4 to 7 return false so a subclass can take them.
            if (2 == ev.getEventType()) {
                BaseNode node = (BaseNode) ev.getTargetNode();
                ValueNode elem = context.getElement(node);
                switch (ev.getAttrName()) {
                case 4:
                    elem.setValue(4, ValueConverter.fromFloat(node.getStrokeWidth()));
                    break;
                case 5:
                    elem.setValue(5, ValueConverter.fromInt(node.getColor()));
                    break;
                case 6:
                    elem.setValue(6,
                            ValueConverter.fromInt(node.getStyle().ordinal()));
                    break;
                case 7:
                    elem.setValue(7, ValueConverter.fromInt(node.getPathMode()));
                    break;
                default:
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void writeElement(InkContext ctx, SceneNode node, ValueNode elem) {
        super.writeElement(ctx, node, elem);
        BaseNode shape = (BaseNode) node;
        final float defaultStrokeWidth = 1;
        float strokeWidth = shape.getStrokeWidth();
        // A width of exactly 1 writes nothing, while a width of 2.5 is stored as float data under
        // 4. Color and style follow the same rule against BLACK and DEFAULT_STYLE.
        if (defaultStrokeWidth != strokeWidth) {
            elem.setValue(4, ValueConverter.fromFloat(strokeWidth));
        }

        final int defaultColor = Color.BLACK;
        int color = shape.getColor();
        if (defaultColor != color) {
            elem.setValue(5, ValueConverter.fromInt(color));
        }

        Paint.Style style = shape.getStyle();
        int value = style.ordinal();
        if (style != BaseNode.DEFAULT_STYLE) {
            elem.setValue(6, ValueConverter.fromInt(value));
        }

        Path path = shape.getPath();
        // Path mode is saved only when the path is non-empty, whatever the mode's value.
        if (null != path && !path.isEmpty()) {
            elem.setValue(7, ValueConverter.fromInt(shape.getPathMode()));
        }

    }
}
