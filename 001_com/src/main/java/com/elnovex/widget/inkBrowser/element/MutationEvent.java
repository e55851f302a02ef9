/*
 * Holds one recorded change to the scene: the node it concerns, one of the three EVENT_TYPE codes,
 * an integer attribute code and an optional second node. The set method overwrites all four fields
 * together, so one instance can be refilled and read back through its getters.
 */
package com.elnovex.widget.inkBrowser.element;

public class MutationEvent {

	public static final int EVENT_TYPE_CREATE = 0;
	public static final int EVENT_TYPE_REMOVE = 1;
	public static final int EVENT_TYPE_MODIFY = 2;
	
	private SceneNode targetNode;
	private int eventType;
	private int attrName;
	private SceneNode relatedNode;
	
	public void set(SceneNode targetNode, int eventType, int attrName, SceneNode relatedNode) {
		this.targetNode = targetNode;
		this.eventType = eventType;
		this.attrName = attrName;
		this.relatedNode = relatedNode;
	}

	public SceneNode getTargetNode() {
		return this.targetNode;
	}
	
	public int getEventType() {
		return this.eventType;
	}
	
	public int getAttrName() {
		return this.attrName;
	}
	
	public SceneNode getRelatedNode() {
		return this.relatedNode;
	}
}
