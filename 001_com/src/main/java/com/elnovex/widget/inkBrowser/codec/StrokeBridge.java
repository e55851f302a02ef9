/*
 * Extends the shape bridge for StrokeNodes by adding value 8, an int of stroke data, on top of the
 * shape values. Each override calls the shape version first, so values 4 to 7 are handled there
 * and only value 8 is handled here.
 */
package com.elnovex.widget.inkBrowser.codec;

import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.widget.inkBrowser.xmlmodel.TypedData;
import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;
import com.elnovex.widget.inkBrowser.element.BaseNode;
import com.elnovex.widget.inkBrowser.element.MutationEvent;
import com.elnovex.widget.inkBrowser.element.SceneNode;
import com.elnovex.widget.inkBrowser.element.StrokeNode;

public class StrokeBridge extends ShapeBridge {
    @Override
    public int getTypeId() {
        return 33;
    }

    @Override
    public int getCategory() {
        return 0;
    }

    @Override
    protected SceneNode createNode() {
        // Each new stroke is created from the ink the context currently holds.
        return new StrokeImpl(context.getInk());
    }

    @Override
    protected void applyAttributes(InkContext ctx, ValueNode elem, BaseNode node) {
        super.applyAttributes(ctx, elem, node);
        final int defStrokeData = 0;
        StrokeNode stroke = (StrokeNode) node;
        TypedData strokeData = elem.getValue(8);
        if (null != strokeData) {
            // Zero is used only when value 8 exists but is not int data; an absent value leaves
            // the stroke's data as created.
            stroke.setStrokeData(ValueConverter.readInt(strokeData, defStrokeData), false);
        }
    }

    @Override
    public void writeElement(InkContext ctx, SceneNode node, ValueNode elem) {
        super.writeElement(ctx, node, elem);
        final int defStrokeData = 0;
        StrokeNode stroke = (StrokeNode) node;

        int data = stroke.getStrokeData();
        // Stroke data of 0 is not written, matching the read default.
        if (defStrokeData != data) {
            elem.setValue(8, ValueConverter.fromInt(data));
        }
    }

    @Override
    public boolean onEvent(MutationEvent ev) {
        if (!super.onEvent(ev)) {
            switch (ev.getEventType()) {
            case 2:
                int attr = ev.getAttrName();
                StrokeNode stroke = (StrokeNode) ev.getTargetNode();
                // Any other attribute id falls through to return false.
                if (attr == 8) {
                    ValueNode elem = context.getElement(stroke);
                    elem.setValue(attr, ValueConverter.fromInt(stroke.getStrokeData()));
                    return true;
                }
                break;
            }
        }
        return false;
    }
}
