/*
 * Maps a container element to a FrameNode and keeps the frame's rectangle in value 3 of its
 * element. The rectangle is read when the node is built, written when the node is saved, and
 * copied back when an attribute-3 change event arrives. Child handling and other events are left
 * to the container bridge it extends.
 */
package com.elnovex.widget.inkBrowser.codec;

import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.xmlmodel.TypedData;
import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;
import com.elnovex.widget.inkBrowser.element.FrameNode;
import com.elnovex.widget.inkBrowser.element.MutationEvent;
import com.elnovex.widget.inkBrowser.element.SceneNode;

public class CanvasBridge extends ContainerBridge {
	@Override
	public int getTypeId() {
		return 30;
	}

	@Override
	public int getCategory() {
		return 4;
	}

	@Override
	public Bridge createBridge() {
		return new CanvasBridge();
	}

	@Override
	protected SceneNode createNode() {
		return new FrameNode();
	}

	@Override
	public SceneNode createNode(InkContext ctx, ValueNode elem) {
		FrameNode node = (FrameNode) super.createNode(ctx, elem);

		// A missing value 3, or one that is not a float array, makes readRect return null, so the
		// frame gets null bounds.
		TypedData value = elem.getValue(3);
		node.setBounds(ValueConverter.readRect(value));

		return node;
	}

	@Override
	public boolean onEvent(MutationEvent ev) {
		if (!super.onEvent(ev)) {
			if (2 == ev.getEventType()) {
				if (ev.getAttrName() == 3) {
					FrameNode frame = (FrameNode) ev.getTargetNode();
					ValueNode elem = context.getElement(frame);
					// Events the container bridge already handled never reach this point; the
					// frame's initial rect, not its bounds, is what gets stored.
					RectF rect = frame.getInitialRect();
					elem.setValue(3,
							ValueConverter.fromRect(rect));
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void writeElement(InkContext ctx, SceneNode node, ValueNode elem) {
		super.writeElement(ctx, node, elem);
		FrameNode canvas = (FrameNode) node;
		RectF rect = canvas.getInitialRect();
		if (null != rect) {
			elem.setValue(3,
					ValueConverter.fromRect(rect));
		}
	}
}
