/*
 * Holds the shared state of one build: the document, the builder, the two-way element and node
 * maps, and the bridge registries keyed by element name and by node type. Bridges are registered
 * through putBridge, usually by a BridgeExtension that runs when the document is set. bind and
 * unbind keep both maps and the stroke list in step, and reset clears them before each rebuild.
 * The dynamic state and edit mode decide whether bridges bind nodes and listen for their
 * mutations.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class BridgeContext {
	Ink ink;

	protected Document document;
	protected GVTBuilder gvtBuilder;

	/**
	 * Created together by the first bind and kept as inverses of each other; both stay null until
	 * then.
	 */
	protected HashMap<Element, GraphicsNode> elementNodeMap;
	protected HashMap<GraphicsNode, Element> nodeElementMap;

	/**
	 * elementBridgeMap is keyed by element name and nodeBridgeMap by node type; putBridge fills
	 * both.
	 */
	protected HashMap<Integer, Bridge> elementBridgeMap;
	protected HashMap<Integer, Bridge> nodeBridgeMap;

	public static final int STATIC = 0;
	public static final int INTERACTIVE = 1;
	public static final int DYNAMIC = 2;

	/**
	 * INTERACTIVE and DYNAMIC both count as interactive; only DYNAMIC makes getBridge go through
	 * getInstance.
	 */
	private int dynamicState = STATIC;

	public static final int READONLY = 0;
	public static final int EDIT = 1;
	/**
	 * Read-only by default, so bridges do not listen for node mutations unless setReadOnly(false)
	 * is called.
	 */
	private int editMode = READONLY;
	
	
	/**
	 * Every bound node that is also a Stroke, in bind order.
	 */
	ArrayList<Stroke> strokeNodes = new ArrayList<Stroke>();
	private TextLayerNode textLayerNode = null;
	
	public ArrayList<Stroke> getAllStrokeNodes(){
		// Returns the live list, so callers see later binds and unbinds.
		return strokeNodes;
	}
	
	public TextLayerNode getTextLayerNode(){
		return textLayerNode;
	}
	
	public void setTextLayerNode(TextLayerNode textLayerNode){
		this.textLayerNode = textLayerNode;
	}
	
	
	public void setInk(Ink ink) {
		this.ink = ink;
	}
	
	public Ink getInk() {
		return ink;
	}
		
	public void reset() {
		// bind is the only place the maps are created, and it creates both at once.
		if (nodeElementMap != null || elementNodeMap != null) {
			nodeElementMap.clear();
			elementNodeMap.clear();
			strokeNodes.clear();
		}
		textLayerNode = null;
	}

	public Document getDocument() {
		return document;
	}

	protected void setDocument(Document document) {
		this.document = document;
		// Setting the document runs the extension, so bridges are registered before the builder
		// looks any up.
		registerExtension();
	}

	public GVTBuilder getGVTBuilder() {
		return gvtBuilder;
	}

	protected void setGVTBuilder(GVTBuilder builder) {
		gvtBuilder = builder;
	}

	public boolean isDynamic() {
		return dynamicState == DYNAMIC;
	}

	public boolean isInteractive() {
		return dynamicState != STATIC;
	}

	public void setDynamicState(int dynamicState) {
		this.dynamicState = dynamicState;
	}

	/**
	 * False selects STATIC, which also turns interactive mode off.
	 */
	public void setDynamic(boolean dynamic) {
		if (dynamic) {
			setDynamicState(DYNAMIC);
		} else {
			setDynamicState(STATIC);
		}
	}

	/**
	 * False selects STATIC, which also turns dynamic mode off.
	 */
	public void setInteractive(boolean interactive) {
		if (interactive) {
			setDynamicState(INTERACTIVE);
		} else {
			setDynamicState(STATIC);
		}
	}

	public boolean isReadOnly() {
		return editMode == READONLY;
	}

	public void setReadOnly(boolean readOnly) {
		if (readOnly) {
			editMode = READONLY;
		} else {
			editMode = EDIT;
		}
	}

	public Collection<GraphicsNode> getAllGraphicNodes(){
		// Needs a prior bind, since the map is created there; the returned view is live.
		return elementNodeMap.values();
	}
	
	/**
	 * Writes both directions so getElement and getGraphicsNode stay inverses; Stroke nodes are
	 * also listed for getAllStrokeNodes.
	 */
	public void bind(Element e, GraphicsNode node) {
		if (elementNodeMap == null) {
			elementNodeMap = new HashMap<Element, GraphicsNode>();
			nodeElementMap = new HashMap<GraphicsNode, Element>();
		}
		
		if(node instanceof Stroke){
			strokeNodes.add((Stroke)node);
		}
		
		elementNodeMap.put(e, node);
		nodeElementMap.put(node, e);
	}

	public void unbind(Element e) {
		if (elementNodeMap == null) {
			return;
		}
		// The node is looked up first so its reverse entry and stroke list entry can be removed as
		// well; an unknown element changes nothing.
		GraphicsNode node = elementNodeMap.get(e);
		elementNodeMap.remove(e);
		if (node != null) {
			nodeElementMap.remove(node);
			
			if(node instanceof Stroke){
				strokeNodes.remove(node);
			}
		}
	}

	public GraphicsNode getGraphicsNode(Element e) {
		if (elementNodeMap != null) {
			return elementNodeMap.get(e);
		}
		return null;
	}

	public Element getElement(GraphicsNode node) {
		if (nodeElementMap != null) {
			return nodeElementMap.get(node);
		}
		return null;
	}

	public String dump() {
		int es = nodeElementMap == null ? 0 : nodeElementMap.size();
		int ns = elementNodeMap == null ? 0 : elementNodeMap.size();
		return "element size = " + es + ", node size = " + ns;
	}

	/**
	 * True only when the bridge registered for the element's name key is a GraphicsNodeBridge; a
	 * null element or empty registry gives false.
	 */
	public boolean hasGraphicsNodeBridge(Element e) {
		if(elementBridgeMap != null && e != null) {
			int name = e.getName();
			Bridge bridge = elementBridgeMap.get(name);
			return bridge instanceof GraphicsNodeBridge;
		} else {
			return false;
		}
	}
	
	public boolean hasGraphicsNodeBridge(GraphicsNode node) {
		if(nodeBridgeMap != null && node != null) {
			int nodeName = node.getNodeType();
			Bridge bridge = nodeBridgeMap.get(nodeName);
			return bridge instanceof GraphicsNodeBridge;
		} else {
			return false;
		}
	}
	
	/**
	 * Node lookups skip getInstance, so they return the registered instance even in dynamic mode.
	 */
	public Bridge getBridge(GraphicsNode node) {
		if (nodeBridgeMap != null && node != null) {
			return nodeBridgeMap.get(node.getNodeType());
		} else {
			return null;
		}
	}

	public Bridge getBridge(Element e) {
		if (e == null) {
			return null;
		}
		return getBridge(e.getName());
	}

	/**
	 * In dynamic mode each lookup returns bridge.getInstance(), which for group and page bridges
	 * is a new object, so each such element gets its own bridge and its own mBridgeContext.
	 */
	public Bridge getBridge(int key) {
		if (elementBridgeMap == null) {
			registerExtension();
		}

		Bridge bridge = elementBridgeMap.get(key);

		if (isDynamic()) {
			return bridge == null ? null : bridge.getInstance();
		}

		return bridge;
	}

	/**
	 * A later put with the same keys replaces the earlier bridge.
	 */
	public void putBridge(int key, int nodeKey, Bridge bridge) {
		if (elementBridgeMap == null) {
			elementBridgeMap = new HashMap<Integer, Bridge>();
		}
		elementBridgeMap.put(key, bridge);

		if (nodeBridgeMap == null) {
			nodeBridgeMap = new HashMap<Integer, Bridge>();
		}
		nodeBridgeMap.put(nodeKey, bridge);
	}

	public void putBridge(Bridge bridge) {
		putBridge(bridge.getLocalName(), bridge.getNodeType(), bridge);
	}

	public void removeBridge(String name) {
		if (elementBridgeMap != null) {
			Bridge bridge = elementBridgeMap.get(name);
			if (bridge != null) {
				elementBridgeMap.remove(name);
				nodeBridgeMap.remove(bridge.getNodeType());
			}
		}
	}

	private BridgeExtension bridgeExtension = null;

	private void registerExtension() {
		if (bridgeExtension != null)
			bridgeExtension.registerTags(this);
	}

	public void setBridgeExtension(BridgeExtension bridgeExtension) {
		this.bridgeExtension = bridgeExtension;
	}

}
