/*
 * Handles recognized-text elements of type 38, paired with TextNode scene nodes in category 7.
 * Decoding reads layout keys 11 to 18 into a new TextNode.TextContent, then walks the children for
 * a TXT child (type 37) holding the text and a CND child (type 39) holding a candidates string and
 * a byte array, and hands all three to setContent. Encoding writes each layout value only when it
 * differs from the decoding default, then appends fresh TXT and CND children. onEvent lets the
 * base class handle the shared keys first, then copies one changed field back, with key 19 going
 * to the TXT child and key 39 rewriting or removing the CND child.
 */
package com.elnovex.widget.inkBrowser.codec;

import com.elnovex.widget.inkBrowser.element.BaseNode;
import com.elnovex.widget.inkBrowser.element.MutationEvent;
import com.elnovex.widget.inkBrowser.element.SceneNode;
import com.elnovex.widget.inkBrowser.element.TextNode;
import com.elnovex.widget.inkBrowser.xmlmodel.NodeMap;
import com.elnovex.widget.inkBrowser.xmlmodel.TypedData;
import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;

import java.util.ArrayList;

public class RecognizedTextCodec extends ShapeBridge {
	
	public RecognizedTextCodec() {
	}
	
	@Override
	public int getTypeId() {
		// Used by registerBridge as the element key and by the base createNode as the document
		// item type for a new element.
		return 38;
	}
	
	@Override
	public int getCategory() {
		return 7;
	}
	
	@Override
	protected SceneNode createNode() {
		return new TextNode();
	}
	
	@Override
	protected void applyAttributes(InkContext context, ValueNode element, BaseNode target) {
	    // ShapeBridge reads its attributes first; this method then adds the text-specific content
	    // on top.
	    super.applyAttributes(context, element, target);
	    
	    TextNode node = (TextNode) target;
	    // A new content object is built on every decode and replaces whatever the node held
	    // before.
	    TextNode.TextContent tc = new TextNode.TextContent();
	    
	    TypedData data;
	    
	    // attribute
	    data = element.getValue(11);
	    if (data != null) { // bounds
	        tc.setArea(ValueConverter.readRect(data));
	    }
	    data = element.getValue(12);
	    if (data != null) { // fontName
	        tc.fontName = ValueConverter.readString(data);
	    }
	    data = element.getValue(13);
	    // The fallbacks 25.0f, 0, 1.3f and 3.0f are the same values writeElement skips, so a
	    // default survives a round trip as an absent key: a font size of 25 is not written and
	    // reads back as 25.
	    tc.fontSize = ValueConverter.readFloat(data, 25.0f);
	    data = element.getValue(14);
	    tc.fontStyle = ValueConverter.readInt(data, 0);
	    data = element.getValue(15);
	    tc.spacingMult = ValueConverter.readFloat(data, 1.3f);
	    data = element.getValue(16);
	    tc.spacingAdd = ValueConverter.readFloat(data, 3.0f);
	    data = element.getValue(17);
	    if (data != null)
	        tc.lineStarts = data.getIntArray();
	    data = element.getValue(18);
	    if (data != null)
	        tc.lineLeftBottoms = data.getFloatArray();
	    
	    String txt = null;
	    String cand = null;
	    // Each of these stays null when its child or value is missing, and setContent receives it
	    // that way.
	    ArrayList<Byte> lengthBytes = null;
	    
	    // children
	    ValueNode child = (ValueNode)element.getFirstChild();
	    if (child != null) {
            // 遍历所有子结点，读取文本（TXT）和候选（CND）
	        while (true)
	        {
	            
	            // A child's type comes from getChildCount(); other types are ignored, and if a
	            // type appears more than once the last child of that type wins.
	            switch (child.getChildCount())
	            {
	            case 37: // TXT
	                data = child.getValue(19);
	                if (data != null) // txt.string
	                    txt = ValueConverter.readString(data);
                    break;
	                
	            case 39: // CND
	                data = child.getValue(20);
	                if (data != null) // candidates
	                    cand = ValueConverter.readString(data);
                    
                    data = child.getValue(21);
                    if (data != null) {
                        byte[] lens = data.getByteArray();
                        // The bytes are boxed into a list for setContent; an empty array gives an
                        // empty list rather than null.
                        lengthBytes = new ArrayList<Byte>(lens.length);
                        for (int i = 0; i < lens.length; i++) {
                            lengthBytes.add(lens[i]);
                        }
                    }
                    break;
	            }
	            
	            // The walk goes forwards through next siblings, starting from the first
	            // child.
	            child = (ValueNode)child.getNextSibling();
	            if (child == null)
	                break;
	        }
	        
	        // Called only when the element has at least one child; with no children the content
	        // carries no text or candidates.
	        tc.setContent(txt, cand, lengthBytes);
	    }
	    
	    node.setContent(tc);
	}
	
	@Override
	public void writeElement(InkContext context, SceneNode ui, ValueNode element) {
		// The base writes the transform, visibility and disabled keys and binds the element before
		// the text-specific values below are added.
		super.writeElement(context, ui, element);
		
		TextNode node = (TextNode) ui;
		TextNode.TextContent tc = node.getContent();

		//
		// attribute
		//
		if(tc.area != null){
			element.setValue(11, ValueConverter.fromRect(tc.area));
		}
		if(tc.fontName != null){
			element.setValue(12, ValueConverter.fromString(tc.fontName));
		}
		// Exact float comparison: 25.0f is skipped, while 24.9f or 25.5f is written.
		if(tc.fontSize != 25.0f){
			element.setValue(13, ValueConverter.fromFloat(tc.fontSize));
		}
		if(tc.fontStyle != 0){
			element.setValue(14, ValueConverter.fromInt(tc.fontStyle));
		}
		if(tc.spacingMult != 1.3f){
			element.setValue(15, ValueConverter.fromFloat(tc.spacingMult));
		}
		if(tc.spacingAdd != 3.0f){
			element.setValue(16, ValueConverter.fromFloat(tc.spacingAdd));
		}
		if(tc.lineStarts != null){
			element.setValue(17, ValueConverter.fromIntArray(tc.lineStarts));
		}
		if(tc.lineLeftBottoms != null){
			element.setValue(18, ValueConverter.fromFloatArray(tc.lineLeftBottoms));
		}

		//
		// children
		//
		String txt = tc.getText();

		// A new TXT child is appended after any children the element already has.
		if (txt != null) {

			// 新建TXT子元素
	        NodeMap document = context.getDocument();
	        ValueNode txtElement = (ValueNode)document.getItem(37);

			// attribute
			txtElement.setValue(19, ValueConverter.fromString(txt));

			// 添加到目标结点上
			// children
			element.appendChild(txtElement);
		}

		// candidates
		String cand = tc.getCandidates();
		if (cand != null) {
	        NodeMap document = context.getDocument();
	        ValueNode candElement = (ValueNode)document.getItem(39);
			
			candElement.setValue(20, ValueConverter.fromString(cand));
			// The candidates string and its byte array are written together from the same content
			// object.
			candElement.setValue(21, ValueConverter.fromByteArray(tc.getLengthBytes()));
			
			// 添加到目标结点上
	    	element.appendChild(candElement);
		}
	}
	
	@Override
	public boolean onEvent(MutationEvent event) {
		// When the base handled the event (transform, key 1), this returns at once; keys 2 and 22
		// come back false from the base and reach the switch below, where no case matches them.
		if(super.onEvent(event)){
			return false;
		}
		
		switch(event.getEventType()){
		case 2:{ // 属性变化
			int key = event.getAttrName();
			TextNode targetNode = (TextNode)event.getTargetNode();
			ValueNode element = context.getElement(targetNode);
			TextNode.TextContent textContent = targetNode.getContent();
			TypedData data;
			switch(key){
			case 11:
				// Each attribute case writes the current field unconditionally, unlike
				// writeElement, which skips default values.
				data = ValueConverter.fromRect(textContent.area);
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
				data = ValueConverter.fromFloatArray(textContent.lineLeftBottoms);
				element.setValue(key, data);
				break;
			case 19:
			    // Key 19 lives on the TXT child, so the first child of type 37 is found and
			    // written; if there is none, nothing is written and no child is created.
			    element = (ValueNode)element.getFirstChild();
			    while (element != null) {
			        if (element.getChildCount() == 37) {
			            break;
			        }
			        element = (ValueNode)element.getNextSibling();
			    }
				if (element == null) break;
				data = ValueConverter.fromString(textContent.getText());
				element.setValue(key, data);
				break;
			// Here 39 is the event key, the same number as the CND child type, and the first child
			// of that type receives the new candidates.
			case 39:
			    ValueNode child = (ValueNode) element.getFirstChild();
	            componentFor:do  {
	                if (child.getChildCount() == 39) {
	                    break componentFor;
	                }
	                child = (ValueNode) child.getNextSibling();
	            } while (child != null);
			    if (child == null) break;

			    String v = textContent.getCandidates();
			    // 对应文本已被删除
			    if (v == null) {
			        // Null candidates mean the CND child is removed from the element instead of
			        // being overwritten.
			        element.removeChild(child);
			        break;
			    }
			    // 覆盖内容
			    child.setValue(20, ValueConverter
                        .fromString(textContent.getCandidates()));
			    child.setValue(21, ValueConverter
                        .fromByteArray(textContent.getLengthBytes()));
			    break;
			}
			break;
		}
		}
		return false;
	}
}
