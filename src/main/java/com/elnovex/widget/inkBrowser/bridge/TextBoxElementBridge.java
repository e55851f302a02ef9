/*
 * Maps a text box between its stored element and a TextBoxNode. buildShape reads the element's
 * attributes and first child into a fresh TextContent and gives it to the node. buildElement
 * writes that content back onto a new element. onMutation copies one changed field from the node's
 * TextContent onto the element already bound to the node. All three paths use the same attribute
 * ids, and buildShape and buildElement share the same defaults.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.util.LayoutUtil;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.ShapeNode;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode;

public class TextBoxElementBridge extends SVGShapeElementBridge
{
	public TextBoxElementBridge()
	{
	}
	
	public int getLocalName()
	{
		return 2080;
	}

	public int getNodeType()
	{
		return 2;
	}

	protected GraphicsNode instantiateGraphicsNode()
	{
		return new TextBoxNode();
	}

	protected void buildShape(BridgeContext ctx, Element e, ShapeNode node)
	{
		super.buildShape(ctx, e, node);
		TextBoxNode textBoxNode = (TextBoxNode) node;
		// A new TextContent is built on every call; an absent attribute that has no default passed
		// here leaves its field unassigned.
		TextBoxNode.TextContent tc = new TextBoxNode.TextContent();
		Value value = e.getAttribute(112);
		if(value != null)
			tc.setEditArea(SVGUtilities.convertRectF(value));
		value = e.getAttribute(688);
		if(value != null)
			tc.mFontFamily = SVGUtilities.convertString(value);
		
		// The defaults 16, 0, 1 and 0 must match the values buildElement skips. For example, a
		// font size of 16 is never written, so on reload this 16 is what restores it.
		float fontSize = SVGUtilities.convertFloat(e.getAttribute(704), 16.0f);
		tc.mFontSize = fontSize;
		int fontStyle = SVGUtilities.convertInt(e.getAttribute(720), 0);
		tc.mFontStyle = fontStyle;
		float spacingMult = SVGUtilities.convertFloat(e.getAttribute(432), 1.0f);
		tc.mSpacingMult = spacingMult;
		float spacingAdd = SVGUtilities.convertFloat(e.getAttribute(448), 0.0f);
		tc.mSpacingAdd = spacingAdd;
		value = e.getAttribute(736);
		if(value != null)
			tc.mLinesStart = value.getIntArray();
		value = e.getAttribute(752);
		if(value != null)
			tc.mLinesLeftBottom = value.getFloatArray();
		// The child's name is not checked. An element with no children leaves mContent unset, and
		// then no outline is rebuilt below.
		if(e.size() > 0)
		{
			// the text itself is stored on the first child element
			Element te = e.get(0);
			value = te.getAttribute(576);
			if(value != null)
				tc.mContent = SVGUtilities.convertString(value);
		}
		textBoxNode.setTextContent(tc);
		// The outline is not saved; it is rebuilt as InkObject.insertTextBox builds it.
		if(tc.mContent != null && tc.mContent.length() > 0 && tc.mArea != null)
			textBoxNode.setShape(LayoutUtil.getTextBoxOutline(tc.mContent, tc.mArea));
	}

	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e)
	{
		super.buildElement(ctx, node, e);
		TextBoxNode.TextContent tc = ((TextBoxNode) node).getTextContent();
		if(tc.mArea != null)
			e.setAttribute(112, SVGUtilities.convertRectF(tc.mArea));
		if(tc.mFontFamily != null)
			e.setAttribute(688, SVGUtilities.convertString(tc.mFontFamily));
		// Each field is skipped when it equals the default buildShape passes for it. Changing a
		// default in only one of the two methods would change values after a save and reload.
		if(tc.mFontSize != 16.0f)
			e.setAttribute(704, SVGUtilities.convertFloat(tc.mFontSize));
		if(tc.mFontStyle != 0)
			e.setAttribute(720, SVGUtilities.convertInt(tc.mFontStyle));
		if(tc.mSpacingMult != 1.0f)
			e.setAttribute(432, SVGUtilities.convertFloat(tc.mSpacingMult));
		if(tc.mSpacingAdd != 0.0f)
			e.setAttribute(448, SVGUtilities.convertFloat(tc.mSpacingAdd));
		if(tc.mLinesStart != null)
			e.setAttribute(736, SVGUtilities.convertIntArray(tc.mLinesStart));
		if(tc.mLinesLeftBottom != null)
			e.setAttribute(752, SVGUtilities.convertFloatArray(tc.mLinesLeftBottom));
		// A null content writes no child, which buildShape reads back as no content.
		if(tc.mContent != null)
		{
			Element te = mBridgeContext.getDocument().createElement(2368);
			te.setAttribute(576, SVGUtilities.convertString(tc.mContent));
			mBridgeContext.getDocument().addText(tc.mContent.toCharArray());
			e.add(te);
		}
	}

	public boolean onMutation(MutationEvent evt)
	{
		// Returns false when the superclass has already handled the event. Otherwise only event
		// type 2 is handled here, and every path returns false.
		if(super.onMutation(evt)) return false;
		if(evt.getEventType() != 2)
			return false;
		int attr = evt.getAttrName();
		TextBoxNode textBoxNode = (TextBoxNode) evt.getTargetNode();
		Element e = mBridgeContext.getElement(textBoxNode);
		TextBoxNode.TextContent tc = textBoxNode.getTextContent();
		// Each case rewrites one attribute from the node's current TextContent. Unlike
		// buildElement, values equal to the defaults are written too. Ids with no case leave the
		// element untouched.
		switch(attr)
		{
			case 112:
				e.setAttribute(attr, SVGUtilities.convertRectF(tc.mArea));
				return false;
			case 688:
				e.setAttribute(attr, SVGUtilities.convertString(tc.mFontFamily));
				return false;
			case 704:
				e.setAttribute(attr, SVGUtilities.convertFloat(tc.mFontSize));
				return false;
			case 720:
				e.setAttribute(attr, SVGUtilities.convertInt(tc.mFontStyle));
				return false;
			case 432:
				e.setAttribute(attr, SVGUtilities.convertFloat(tc.mSpacingMult));
				return false;
			case 448:
				e.setAttribute(attr, SVGUtilities.convertFloat(tc.mSpacingAdd));
				return false;
			case 736:
				e.setAttribute(attr, SVGUtilities.convertIntArray(tc.mLinesStart));
				return false;
			case 752:
				e.setAttribute(attr, SVGUtilities.convertFloatArray(tc.mLinesLeftBottom));
				return false;
			case 576:
				// Content lives on the first child, matching buildShape; the child is created here
				// when buildElement did not create it.
				if(e.size() == 0)
					e.add(mBridgeContext.getDocument().createElement(2368));
				// The first child is assumed to hold the content, the same child buildShape reads,
				// whatever its name.
				e.get(0).setAttribute(attr, SVGUtilities.convertString(tc.mContent));
				return false;
		}
		return false;
	}
}
