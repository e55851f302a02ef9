/*
 * Maps the attributes every scene node shares, keys 1, 2 and 22 (transform, visibility, disabled),
 * between a ValueNode element and a SceneNode in both directions. Decoding runs
 * createNode(context, element), which takes a fresh node from the subclass and copies the
 * attributes, and then applyNodeAttributes binds the pair in the context. Encoding runs
 * writeElement, which writes only values that differ from the defaults and then binds. Once a node
 * is bound in an editable context, the codec listens to it, and onEvent copies a changed attribute
 * back into the element found through the stored context.
 */
package com.elnovex.widget.inkBrowser.codec;

import android.graphics.Matrix;

import com.elnovex.widget.inkBrowser.element.EventListener;
import com.elnovex.widget.inkBrowser.element.MutationEvent;
import com.elnovex.widget.inkBrowser.element.SceneNode;
import com.elnovex.widget.inkBrowser.xmlmodel.TypedData;
import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;

public abstract class AbstractNodeCodec implements EventListener, NodeBridge {
	/**
	 * 上下文对象 
	 */
	protected InkContext context;
	
	/*
	 * Decoder interface
	 */
	
	@Override
	public SceneNode createNode(InkContext context, ValueNode element) {
		// Stored so that onEvent can later translate nodes to elements; each call replaces it, so
		// one codec instance keeps the latest context it was used with.
		this.context = context;
		
		SceneNode node = createNode();
		
		TypedData data;
		
		//
		// attribute
		//
		data = element.getValue(1);
		if (data != null) { // transform
			node.setTransform(ValueConverter.readMatrix(data));
		}
		data = element.getValue(2);
		if (data != null) { // visibility
			node.setVisible(ValueConverter.readBoolean(data, true));
		}
		data = element.getValue(22);
		if (null != data) { // disabled
			// Key 22 holds "disabled", so enabled is its negation; writeElement writes this key
			// only for a disabled node, and then as true.
			node.setEnabled(!ValueConverter.readBoolean(data,false));
		}
		
		return node;
	}
	
	/**
	 * 生成指定的节点
	 */
	protected abstract SceneNode createNode();
	
	@Override
	public void applyNodeAttributes(InkContext context, ValueNode element, SceneNode target) {
		addNode(context, element, target);
	}
	
	/**
	 * 绑定上下文对象和节点对象，如果是静态只读模式，不作绑定处理。
	 * @param context 上下文对象
	 * @param element DOM节点对象
	 * @param target 显示的场景节点对象
	 */
	protected void addNode(InkContext context, ValueNode element, SceneNode target) {
		
		// Binding is skipped only for a static, read-only context, while the listener needs an
		// editable one. Static and editable binds and listens; interactive or dynamic but
		// read-only binds without listening, so node edits there never reach onEvent.
		if (context.isActive() || !context.isReadOnly()) {
			context.bind(element, target);
			this.context = context;
			if (!context.isReadOnly()) {
				target.setListener(this);
			}
		}
	}
	
	@Override
	public boolean acceptsElement(ValueNode element) {
		return true; 
	}
	
	@Override
	public boolean hasChildren() {
		return false;
	}
	
	@Override
	public Bridge createBridge() {
		// Returns the same instance, so InkContext.getBridge in dynamic mode hands out this shared
		// codec unless a subclass overrides this method.
		return this;
	}
	
	/*
	 * Encoder interface
	 */
	
	@Override
	public boolean onEvent(MutationEvent event) {
		if(event.getEventType() == 2){ // 属性变化
			int key = event.getAttrName();
			SceneNode targetNode = event.getTargetNode();
			ValueNode element = context.getElement(targetNode);
			SceneNode relatedNode = event.getRelatedNode();
			boolean b;
			
			// For any attribute key, if the related node's element has node type 1, that element
			// is detached and appended again, which moves it to the last child position of the
			// target's element.
			if(relatedNode != null){
				ValueNode relatedElement = context.getElement(relatedNode);
				if(relatedElement.getNodeType() == 1){
					element.removeChild(relatedElement);
					element.appendChild(relatedElement);
				}
			}
			
			switch(event.getAttrName()){
			default:
				return false;
				
			case 1: // transform
				// Only the transform case returns true. Subclasses stop when this returns true, so
				// keys 2 and 22 go on into their own switches after being written here.
				element.setValue(key, ValueConverter.fromMatrix(targetNode.getLocalMatrix()));
				return true;
				
			case 2: // visibility
				element.setValue(key, ValueConverter.fromBoolean(targetNode.isVisible()));
				break;
			case 22: // disabled
				// Key 22 stores the inverse of isEnabled here, and break then
				// returns false.
				b = !targetNode.isEnabled();
				element.setValue(key, ValueConverter.fromBoolean(b));
				break;
			}
		}
		return false;
	}
	
	@Override
	public ValueNode createNode(InkContext context, SceneNode target) {
		return (ValueNode)context.getDocument().getItem(getTypeId());
	}
	
	@Override
	public void writeElement(InkContext context, 
			SceneNode targetNode, ValueNode element) {

		//
		// attribute
		//

		// transform
		Matrix m = targetNode.getLocalMatrix();
		// The identity matrix is left out, so a missing key 1 stands for no transform; likewise
		// only a hidden or disabled node writes key 2 or key 22.
		if (m != null && !m.isIdentity()) {
			element.setValue(1, ValueConverter.fromMatrix(m));
		}
		
		// visibility
		if (!targetNode.isVisible()) {
			element.setValue(2, ValueConverter.fromBoolean(false));
		}
		
		//disabled
		if (!targetNode.isEnabled())
		{
			element.setValue(22, ValueConverter.fromBoolean(true));
		}

		addNode(context, element, targetNode);
	}	
}
