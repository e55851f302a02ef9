/*
 * Handles plain-text elements of type 35, paired with TextShape scene nodes in category 2.
 * Decoding fills a new TextShape.TextContent from layout keys 11 to 18 and takes the text from key
 * 19 of the first child. Encoding writes only the values that differ from the decoding defaults
 * and appends a new TXT child (type 37) when there is text. onEvent leaves the shared keys to the
 * base class, then writes the one changed field back, creating the TXT child when key 19 changes
 * on an element that has no children.
 */
package com.elnovex.widget.inkBrowser.codec;

import com.elnovex.widget.inkBrowser.element.BaseNode;
import com.elnovex.widget.inkBrowser.element.MutationEvent;
import com.elnovex.widget.inkBrowser.element.SceneNode;
import com.elnovex.widget.inkBrowser.element.TextShape;
import com.elnovex.widget.inkBrowser.xmlmodel.NodeMap;
import com.elnovex.widget.inkBrowser.xmlmodel.TypedData;
import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;

/**
 * 纯文本结点的缺省编码、解码器
 *
 */

public class TextElementCodec extends ShapeBridge {

	public TextElementCodec() {
	}

	@Override
	public int getTypeId() {
		// Used by registerBridge as the element key and by the base createNode as the document
		// item type for a new element.
		return 35;
	}

	@Override
	public int getCategory() {
		return 2;
	}

	@Override
	protected SceneNode createNode() {
		return new TextShape();
	}

	@Override
	protected void applyAttributes(InkContext context, ValueNode element, BaseNode node) {
		// ShapeBridge reads its attributes first; the text content is set on top of that.
		super.applyAttributes(context, element, node);

		TextShape shape = (TextShape)node;
		TextShape.TextContent textContent = new TextShape.TextContent();
		TypedData data;
		
		//
		// attribute
		//
		data = element.getValue(11);
		if (data != null) { // bounds
			textContent.setBounds(ValueConverter.readRect(data));
		}
		data = element.getValue(12);
		if (data != null) { // fontName
			textContent.fontName = ValueConverter.readString(data);
		}
		data = element.getValue(13);
		// The fallbacks 16.0f, 0, 1.0f and 0.0f are the values writeElement leaves unwritten, so a
		// font size of 16 round-trips as an absent key 13.
		textContent.fontSize = ValueConverter.readFloat(data, 16.0f);
		data = element.getValue(14);
		textContent.fontStyle = ValueConverter.readInt(data, 0);
		data = element.getValue(15);
		textContent.spacingMult = ValueConverter.readFloat(data, 1.0f);
		data = element.getValue(16);
		textContent.spacingAdd = ValueConverter.readFloat(data, 0.0f);
		data = element.getValue(17);
		if (data != null) {
			textContent.lineStarts = data.getIntArray();
		}
		data = element.getValue(18);
		if (data != null) {
			textContent.lineBottoms = data.getFloatArray();
		}

		//
		// children
		//
		ValueNode child = (ValueNode)element.getFirstChild();

		// Only the first child is read, and its type is not checked; key 19 is taken from it
		// whatever it is.
		if (child != null) {

			//
			// TXT
			//
			data = child.getValue(19);
			if (data != null) // txt.string
				textContent.text = ValueConverter.readString(data);
		}

		shape.setContent(textContent);
	}

	@Override
	public void writeElement(InkContext context, SceneNode targetNode, ValueNode element) {
		// The base writes the shared keys and binds the element before the text-specific values
		// are added.
		super.writeElement(context, targetNode, element);

		TextShape shape = (TextShape)targetNode;
		TextShape.TextContent textContent = shape.getContent();

		//
		// attribute
		//
		if(textContent.bounds != null){
			element.setValue(11, ValueConverter.fromRect(textContent.bounds));
		}
		if(textContent.fontName != null){
			element.setValue(12, ValueConverter.fromString(textContent.fontName));
		}
		// Exact float comparison: 16.0f is skipped, any other size is written.
		if(textContent.fontSize != 16.0f){
			element.setValue(13, ValueConverter.fromFloat(textContent.fontSize));
		}
		if(textContent.fontStyle != 0){
			element.setValue(14, ValueConverter.fromInt(textContent.fontStyle));
		}
		if(textContent.spacingMult != 1.0f){
			element.setValue(15, ValueConverter.fromFloat(textContent.spacingMult));
		}
		if(textContent.spacingAdd != 0.0f){
			element.setValue(16, ValueConverter.fromFloat(textContent.spacingAdd));
		}
		if(textContent.lineStarts != null){
			element.setValue(17, ValueConverter.fromIntArray(textContent.lineStarts));
		}
		if(textContent.lineBottoms != null){
			element.setValue(18, ValueConverter.fromFloatArray(textContent.lineBottoms));
		}

		//
		// children
		//
		String content = textContent.text;

		if (content != null) {

			// 新建TXT子元素
			NodeMap document = context.getDocument();
			// A new TXT child is appended on each call, after any children the element already
			// has.
			ValueNode txt = (ValueNode)document.getItem(37);

			// attribute
			txt.setValue(19, ValueConverter.fromString(content));

			// 添加到目标结点上
			// children
			element.appendChild(txt);
		}
	}

	@Override
	public boolean onEvent(MutationEvent event) {
		// A transform change, handled by the base, returns here; keys 2 and 22 go on into the
		// switch and match no case.
		if(super.onEvent(event)){
			return false;
		}
		switch(event.getEventType()){
		case 2:{ // 属性变化
			int key = event.getAttrName();
			TextShape targetNode = (TextShape)event.getTargetNode();
			ValueNode element = context.getElement(targetNode);
			TextShape.TextContent textContent = targetNode.getContent();
			TypedData data;
			switch(key){
			case 11:
				// Attribute cases write the current field without the default check that
				// writeElement applies.
				data = ValueConverter.fromRect(textContent.bounds);
				element.setValue(key, data);
				break;
			case 12:
				data = ValueConverter.fromString(textContent.fontName);
				element.setValue(key, data);
				break;
			case 13:
				data = ValueConverter.fromFloat(textContent.fontSize);
				element.setValue(key, data);
				break;
			case 14:
				data = ValueConverter.fromInt(textContent.fontStyle);
				element.setValue(key, data);
				break;
			case 15:
				data = ValueConverter.fromFloat(textContent.spacingMult);
				element.setValue(key, data);
				break;
			case 16:
				data = ValueConverter.fromFloat(textContent.spacingAdd);
				element.setValue(key, data);
				break;
			case 17:
				data = ValueConverter.fromIntArray(textContent.lineStarts);
				element.setValue(key, data);
				break;
			case 18:
				data = ValueConverter.fromFloatArray(textContent.lineBottoms);
				element.setValue(key, data);
				break;
			case 19:
				// Key 19 belongs to the TXT child, not the element itself, so the first child is
				// created when it is missing.
				ValueNode parent = element;
				// As in applyAttributes, the first child is taken as the TXT child whatever its
				// type.
				element = (ValueNode)element.getFirstChild();
				if (element == null) {
					element = (ValueNode)context.getDocument().getItem(37);
					parent.appendChild(element);
				}
				// The text is written to the child even when it is null, unlike writeElement,
				// which adds no TXT child for null text.
				data = ValueConverter.fromString(textContent.text);
				element.setValue(key, data);
			}
			break;
		}
		}
		return false;
	}
}
