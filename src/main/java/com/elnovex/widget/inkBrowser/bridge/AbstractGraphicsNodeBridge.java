/*
 * Converts between DOM elements and graphics nodes for the three attributes every node shares:
 * transform, visibility and the read-only flag. Reading goes createGraphicsNode then
 * buildGraphicsNode, and writing goes createElement then buildElement. Both build steps end in
 * initializeDynamicSupport, which binds the pair in the BridgeContext and, when editing is
 * allowed, registers this bridge as the node's mutation listener. onMutation then copies later
 * node changes back onto the bound element.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.Matrix;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.MutationEventListener;

public abstract class AbstractGraphicsNodeBridge implements GraphicsNodeBridge, MutationEventListener {
	/**
	 * Set by createGraphicsNode and initializeDynamicSupport; onMutation and subclasses resolve
	 * elements through it.
	 */
	protected BridgeContext mBridgeContext;

	/**
	 * The subclass picks the node type through instantiateGraphicsNode, and each shared attribute
	 * is applied only when present, so a missing attribute leaves the node's own default.
	 */
	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {

		mBridgeContext = ctx;
		GraphicsNode node = instantiateGraphicsNode();
		// Attribute: transform
		Value attr = e.getAttribute(512);
		if (attr != null) {
			Matrix transform = SVGUtilities.convertTransform(attr);

			// Update to node
			node.setTransform(transform);
		}
		// Attribute: visibility
		attr = e.getAttribute(480);
		if (attr != null) {
			// Update to node
			node.setVisible(SVGUtilities.convertBoolean(attr, true));
		}
		// Attribute: read-only flag
		attr = e.getAttribute(496);
		if (attr != null) {
			// Update to node
			node.setEditable(!SVGUtilities.convertBoolean(attr, false));
		}
		return node;
	}

	protected abstract GraphicsNode instantiateGraphicsNode();

	public void buildGraphicsNode(BridgeContext ctx, Element e, GraphicsNode node) {
		// init mutationlistener
		initializeDynamicSupport(ctx, e, node);
	}

	protected void initializeDynamicSupport(BridgeContext ctx, Element e, GraphicsNode node) {
		// A static, read-only context never binds the pair, so getElement later returns null for
		// such nodes.
		if(!ctx.isInteractive() && ctx.isReadOnly()){
			return;
		}

		// binding
		ctx.bind(e, node);
		mBridgeContext = ctx;
		// Only editable contexts listen, so an interactive read-only context binds the pair but
		// ignores node changes.
		if (!ctx.isReadOnly()) {
			node.setMutationEventListener(this);
		}
	}

	public boolean getDisplay(Element e) {
		return true;
	}
	
	public boolean isComposite() {
		return false;
	}

	// ///////////////BridgeInstant methods beigin/////////////////////
	public Bridge getInstance() {
		return this;
	}

	// ///////////////BridgeInstant methods end/////////////////////

	// ///////////////MutationListener methods beigin////////////////////
	public boolean onMutation(MutationEvent mutationEvent) {
		// 2: attribute modified
		if (mutationEvent.getEventType() == 2) {
			// A true result tells subclass overrides the event was handled; false covers other
			// event types, unbound nodes and attributes not shared here.
			int attrName = mutationEvent.getAttrName();
			GraphicsNode node = mutationEvent.getTargetNode();

			// Common
			Element e = mBridgeContext.getElement(node);
			if (e == null) {
				return false;
			}

			// Update z-order
			GraphicsNode relatedNode = mutationEvent.getRelatedNode();
			// The related node's element is removed and re-added, which moves it to the end of the
			// child list and so changes its z-order; this runs even when the attribute below is
			// not handled.
			if (relatedNode != null) {
				Element relatedElement = mBridgeContext.getElement(relatedNode);
				e.remove(relatedElement);
				e.add(relatedElement);
			}

			// Update attribute
			switch (mutationEvent.getAttrName()) {
				// mix-in for all GraphicsNodes
				case 512:
					e.setAttribute(attrName, SVGUtilities.convertTransform(node.getTransform()));
					break;
				case 480:
					e.setAttribute(attrName, SVGUtilities.convertBoolean(node.isVisible()));
					break;
				case 496:
					// Inverted back into the read-only form the element stores.
					e.setAttribute(attrName, SVGUtilities.convertBoolean(!node.isEditable()));
					break;
				default:
					return false; // nothing to do
			}

			return true; // no more processing
		}
		return false;
	}

	// ///////////////MutationListener methods end////////////////////

	// ///////////////GraphicsNodeBridge methods beigin/////////////////////
	public Element createElement(BridgeContext ctx, GraphicsNode node) {
		// The tag is the subclass's getLocalName, the same key the context uses to find this
		// bridge.
		return ctx.getDocument().createElement(getLocalName());
	}

	/**
	 * Only non-default values are written: a null or identity transform, a visible node and an
	 * editable node add no attribute.
	 */
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		// Common
		Matrix t = node.getTransform();
		if (t != null && !t.isIdentity()) {
			e.setAttribute(512, SVGUtilities.convertTransform(t));
		}
		if (!node.isVisible()) {
			e.setAttribute(480, SVGUtilities.convertBoolean(false));
		}
		if (!node.isEditable()) {
			e.setAttribute(496, SVGUtilities.convertBoolean(true));
		}
		// Binds like the read path, so later edits on the node reach this element.
		initializeDynamicSupport(ctx, e, node);
	}

	// ///////////////GraphicsNodeBridge methods end/////////////////////
}
