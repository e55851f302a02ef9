/*
 * Builds the graphics tree from a document and writes graphics nodes back as elements, handing
 * each step to the bridge registered for that element or node. build resets the context, makes the
 * canvas node from the document's first element, then recurses through buildComposite and
 * buildGraphicsNode, so children exist before each bridge's buildGraphicsNode binds its node.
 * buildBlank starts from an empty canvas and creates its element instead. Both recursive walks
 * check HaltingThread and abort with InterruptedBridgeException once the thread is halted.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.util.HaltingThread;
import com.elnovex.widget.inkBrowser.gvt.CanvasGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;

public class GVTBuilder {
	public GVTBuilder() {

	}
	
	/**
	 * Returns null when no graphics bridge matches the canvas node or it creates no element; the
	 * context is reset and set to the document either way.
	 */
	public RootGraphicsNode buildBlank(BridgeContext ctx, Document document, float width, float height) {
		ctx.reset();
		ctx.setDocument(document);
		ctx.setGVTBuilder(this);

		// build root
		RootGraphicsNode root = new RootGraphicsNode();

		CanvasGraphicsNode celem = new CanvasGraphicsNode(width, height);
		root.add(celem);

		Bridge bridge = ctx.getBridge(celem);
		if ((bridge != null) && (bridge instanceof GraphicsNodeBridge)) {
			GraphicsNodeBridge b = (GraphicsNodeBridge)bridge;
			Element e_root = b.createElement(ctx, celem);
			if (e_root != null) {
				// The canvas element joins the document before buildElement fills and binds it.
				document.add(e_root);
				b.buildElement(ctx, celem, e_root);
			} else {
				root = null;
			}
		} else {
			root = null;
		}

		return root;
	}
	
	public RootGraphicsNode build(BridgeContext ctx, Document document) {

		ctx.reset();
		ctx.setDocument(document);
		ctx.setGVTBuilder(this);

		// build root
		RootGraphicsNode root = new RootGraphicsNode();
		GraphicsNode celem = null;
		// The first element is taken as the canvas; its bridge must yield a CompositeGraphicsNode,
		// as the cast below assumes.
		Element e_root = document.get(0);
		Bridge bridge = ctx.getBridge(e_root);
		if ((bridge != null) && (bridge instanceof GraphicsNodeBridge)) {
			GraphicsNodeBridge b = (GraphicsNodeBridge)bridge;
			celem = b.createGraphicsNode(ctx, e_root);
			if (celem != null) {
				root.add(celem);

				buildComposite(ctx, e_root, (CompositeGraphicsNode)celem);

				b.buildGraphicsNode(ctx, e_root, celem);
			} else {
				root = null;
			}
		} else {
			root = null;
		}

		return root;
	}
	
	/**
	 * Builds one element's subtree without resetting the context and without attaching the result;
	 * returns null when getDisplay hides the element or no graphics bridge matches.
	 */
	public GraphicsNode build(BridgeContext ctx, Element e) {
		GraphicsNode celem = null;
		Bridge bridge = ctx.getBridge(e);
		if ((bridge != null) && (bridge instanceof GraphicsNodeBridge)) {
			GraphicsNodeBridge b = (GraphicsNodeBridge)bridge;
			if (b.getDisplay(e) == false) {
				return null;
			}
			celem = b.createGraphicsNode(ctx, e);
			if (celem != null) {
				if(b.isComposite()){
					buildComposite(ctx, e, (CompositeGraphicsNode)celem);
				}
				b.buildGraphicsNode(ctx, e, celem);
			}
		}
		return celem;
	}

	/**
	 * Writes a node's attributes into an existing element through its bridge, adding no new child;
	 * BridgeException is rethrown unchanged.
	 */
	public void buildSingleElement(BridgeContext ctx, GraphicsNode node, Element root) {
		Bridge bridge = ctx.getBridge(node);
		if ((bridge != null) && (bridge instanceof GraphicsNodeBridge)) {
			GraphicsNodeBridge b = (GraphicsNodeBridge)bridge;
			try {
				if(b.isComposite()){
					// isComposite is not a constraint
				}
				b.buildElement(ctx, node, root);
			} catch (BridgeException ex) {
				if (ex.getElement() != null) {
				}
				// the exception should propagate up
				// to where one can do something about it.
				throw ex;
			}
		}
	}
	
	/**
	 * Children are visited in document order, so graphics children keep the element order.
	 */
	protected void buildComposite(BridgeContext ctx, Element e, CompositeGraphicsNode node) {
		int len = e.size();
		for (int i = 0; i < len; i++) {
			buildGraphicsNode(ctx, e.get(i), node);
		}
	}

	/**
	 * The halt check runs before every element, so a halted thread stops the walk at the next
	 * child.
	 */
	protected void buildGraphicsNode(BridgeContext ctx, Element e, CompositeGraphicsNode node) {
		if (HaltingThread.hasBeenHalted()) {
			throw new InterruptedBridgeException();
		}

		Bridge bridge = ctx.getBridge(e);

		if ((bridge != null) && (bridge instanceof GraphicsNodeBridge)) {
			GraphicsNodeBridge b = (GraphicsNodeBridge)bridge;
			try {
				GraphicsNode celem = b.createGraphicsNode(ctx, e);
				if (celem != null) {
					// The child is attached before its own children are built and before
					// buildGraphicsNode binds it.
					node.getChildren().add(celem);

					if(b.isComposite()){
						buildComposite(ctx, e, (CompositeGraphicsNode)celem);
					}
					b.buildGraphicsNode(ctx, e, celem);
				}
			} catch (BridgeException ex) {
				// A fallback node carried by the exception is attached and bound like a normal
				// child, then cleared from the exception so outer levels do not add it again.
				GraphicsNode n = ex.getGraphicsNode();
				if (n != null) {
					node.getChildren().add(n);
					b.buildGraphicsNode(ctx, e, n);
					ex.setGraphicsNode(null);
				}
				// the exception should propagate up
				// to where one can do something about it.
				throw ex;
			}
		}
	}

	/**
	 * Creates the element for a node and inserts it at the node's position; SVGGElementBridge uses
	 * this for inserted children.
	 */
	protected void buildElement(BridgeContext ctx, GraphicsNode node, Element root) {
		if (HaltingThread.hasBeenHalted()) {
			throw new InterruptedBridgeException();
		}

		Bridge bridge = ctx.getBridge(node);

		if ((bridge != null) && (bridge instanceof GraphicsNodeBridge)) {
			GraphicsNodeBridge b = (GraphicsNodeBridge)bridge;
			try {
				Element e = b.createElement(ctx, node);
				if (e != null) {
					// Bottom-flagged nodes go first, under all siblings; otherwise the node's
					// index in its parent is reused, and for example index 3 in an element with
					// only 2 children falls back to appending.
					if (node.getBottomFlag()) {
						root.add(0, e);
					} else {
						int idx = node.getParent().indexOf(node);
						try {
							root.add(idx, e);
						} catch (IndexOutOfBoundsException exce) {
							root.add(e);
						}
					}
					if(b.isComposite()){
						// isComposite is not a constraint
					}
					b.buildElement(ctx, node, e);
				}
			} catch (BridgeException ex) {
				if (ex.getElement() == null) {
				}
				// the exception should propagate up
				// to where one can do something about it.
				throw ex;
			}
		}
	}
}
