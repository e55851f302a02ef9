/*
 * Extends the shape bridge for ink strokes, whose nodes are StrokeImpl objects built from the
 * context's ink. Besides the shape attributes, it maps stroke data (attribute 48, held as a
 * Strokes object) and an int id (attribute 304). An element that carries neither stroke data nor
 * attribute 640 is removed from its parent and unbound while its node is built.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.epen.Strokes;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.ShapeNode;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;

public class StrokeElementBridge extends SVGShapeElementBridge {
	@Override
	public int getNodeType() {
		return 0;
	}

	@Override
	public int getLocalName() {
		return 32;
	}

	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		// Needs mBridgeContext to be set, because the ink comes from it.
		return new StrokeImpl(mBridgeContext.getInk());
	}

	@Override
	protected void buildShape(BridgeContext ctx, Element e, ShapeNode shape) {
		// Shape attributes are applied first, then the stroke data and id.
		super.buildShape(ctx, e, shape);
		StrokeNode stroke = (StrokeNode) shape;

		boolean remove = true;
		Value v = e.getAttribute(48);
		if (null != v && null != v.getObject()) {
			stroke.setStrokeData((Strokes) v.getObject());
			remove = false;
		}
		v = e.getAttribute(304);
		if (null != v) {
			stroke.setId(v.getInt());
		}
		
		// An element with neither stroke data nor attribute 640 is dropped.
		v = e.getAttribute(640);
		if (null != v) {
			remove = false;
		}
		if (remove) {
			e.getParent().remove(e);
			ctx.unbind(e);
		}
	}

	@Override
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		super.buildElement(ctx, node, e);
		StrokeNode strokeData = (StrokeNode) node;
		// A null stroke list leaves attribute 48 untouched, while the id is always written.
		Strokes pathData = strokeData.getStrokeData();
		if (null != pathData) {
			e.setAttribute(48, new StrokesValue(pathData));
		}
		e.setAttribute(304, SVGUtilities.convertInt(strokeData.getId()));
	}

	@Override
	public boolean onMutation(MutationEvent me) {
		// Runs only for events the shape bridge left unhandled, so width, color and style changes
		// never reach this code.
		if (!super.onMutation(me) && me.getEventType() == 2) {
			int attr = me.getAttrName();

			StrokeNode stroke = (StrokeNode) me.getTargetNode();
			if (attr == 48) {
				mBridgeContext.getElement(stroke).setAttribute(attr, new StrokesValue(stroke.getStrokeData()));
				return true;
			} else if (attr == 304) {
				mBridgeContext.getElement(stroke).setAttribute(attr, SVGUtilities.convertInt(stroke.getId()));
			}
		}
		return false;
	}
}
