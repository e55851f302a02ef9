/*
 * Maps a text item between its stored element and a TextNode, including an optional candidate text
 * kept on its own child element. buildShape reads attributes and the named children into a fresh
 * TextContent. buildElement writes the content back, adding a content child and a candidate child
 * when each is present. onMutation keeps the bound element in step with one changed field at a
 * time, creating or removing children as needed.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.ShapeNode;
import com.elnovex.widget.inkBrowser.gvt.TextNode;

import java.util.ArrayList;

public class TextElementBridge extends SVGShapeElementBridge
{
	public int getLocalName()
	{
		return 2144;
	}

	public int getNodeType()
	{
		return 7;
	}

	protected GraphicsNode instantiateGraphicsNode()
	{
		return new TextNode();
	}

	protected void buildShape(BridgeContext ctx, Element e, ShapeNode node)
	{
		super.buildShape(ctx, e, node);
		TextNode textNode = (TextNode) node;
		TextNode.TextContent tc = new TextNode.TextContent();
		Value value = e.getAttribute(112);
		if(value != null)
			tc.setEditArea(SVGUtilities.convertRectF(value));
		value = e.getAttribute(688);
		if(value != null)
			tc.mFontFamily = SVGUtilities.convertString(value);
		// These defaults differ from the text box bridge: size 25, spacing multiplier 1.3 and
		// spacing addition 3. buildElement compares against these same numbers before writing.
		float fontSize = SVGUtilities.convertFloat(e.getAttribute(704), 25.0f);
		tc.mFontSize = fontSize;
		// The ascent defaults to 0, and buildElement writes it only when it is not 0.
		float ascent = SVGUtilities.convertFloat(e.getAttribute(464),0f);
		tc.mAscent = ascent;
		int fontStyle = SVGUtilities.convertInt(e.getAttribute(720), 0);
		tc.mFontStyle = fontStyle;
		float spacingMult = SVGUtilities.convertFloat(e.getAttribute(432), 1.3f);
		tc.mSpacingMult = spacingMult;
		float spacingAdd = SVGUtilities.convertFloat(e.getAttribute(448), 3.0f);
		tc.mSpacingAdd = spacingAdd;
		value = e.getAttribute(736);
		if(value != null)
			tc.mLinesStart = value.getIntArray();
		value = e.getAttribute(752);
		if(value != null)
			tc.mLinesLeftBottom = value.getFloatArray();
		// Children are matched by name, not by position. If several children share a name, the
		// last one read wins.
		String content = null;
		String candidateText = null;
		ArrayList<Byte> candidateTextLengths = null;
		if(e.size() > 0)
		{
			int size = e.size();
			for(int i = 0; i < size; i++)
			{
				Element te = e.get(i);
				switch(te.getName())
				{
					case 2368:
						value = te.getAttribute(576);
						if(value != null)
							content = SVGUtilities.convertString(value);
						break;
					case 2160:
						value = te.getAttribute(592);
						if(value != null)
							candidateText = SVGUtilities.convertString(value);
						value = te.getAttribute(1120);
						if(value != null)
						{
							// The bytes are boxed one by one into a list sized to the array, so
							// three lengths give a three-entry list for setContent.
							byte[] temp = value.getByteArray();
							candidateTextLengths = new ArrayList<>(temp.length);
							for(int j = 0; j < temp.length; j++)
								candidateTextLengths.add(temp[j]);
						}
						break;
				}
			}
			// This runs whenever there is at least one child, even if no name matched; in that
			// case both strings are still null.
			tc.setContent(content, candidateText, candidateTextLengths);
		}
		textNode.setTextContent(tc);
	}

	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e)
	{
		super.buildElement(ctx, node, e);
		TextNode.TextContent tc = ((TextNode) node).getTextContent();
		if(tc.mArea != null)
			e.setAttribute(112, SVGUtilities.convertRectF(tc.mArea));
		if(tc.mFontFamily != null)
			e.setAttribute(688, SVGUtilities.convertString(tc.mFontFamily));
		if(tc.mFontSize != 25.0f)
			e.setAttribute(704, SVGUtilities.convertFloat(tc.mFontSize));
		if(tc.mAscent != 0f)
			e.setAttribute(464, SVGUtilities.convertFloat(tc.mAscent));
		if(tc.mFontStyle != 0)
			e.setAttribute(720, SVGUtilities.convertInt(tc.mFontStyle));
		if(tc.mSpacingMult != 1.3f)
			e.setAttribute(432, SVGUtilities.convertFloat(tc.mSpacingMult));
		if(tc.mSpacingAdd != 3.0f)
			e.setAttribute(448, SVGUtilities.convertFloat(tc.mSpacingAdd));
		if(tc.mLinesStart != null)
			e.setAttribute(736, SVGUtilities.convertIntArray(tc.mLinesStart));
		if(tc.mLinesLeftBottom != null)
			e.setAttribute(752, SVGUtilities.convertFloatArray(tc.mLinesLeftBottom));
		// Content is read through getContent rather than a field, so the value written is the same
		// one onMutation writes.
		String content = tc.getContent();
		if(content != null)
		{
			Element te = mBridgeContext.getDocument().createElement(2368);
			te.setAttribute(576, SVGUtilities.convertString(content));
			mBridgeContext.getDocument().addText(content.toCharArray());
			e.add(te);
		}
		String candidateText = tc.getCandidateText();
		// A candidate child is written only when the candidate text is non-null; its lengths go on
		// the same child element.
		if(candidateText != null)
		{
			Element ce = mBridgeContext.getDocument().createElement(2160);
			ce.setAttribute(592, SVGUtilities.convertString(candidateText));
			ce.setAttribute(1120, SVGUtilities.convertByteArray(tc.getCandidateTextLenghts()));
			e.add(ce); 
		}
	}

	public boolean onMutation(MutationEvent evt)
	{
		// Returns false when the superclass has already handled the event. Only event type 2 is
		// handled here, and every path returns false.
		if(super.onMutation(evt)) return false;
		if(evt.getEventType() != 2)
			return false;
		int attr = evt.getAttrName();
		TextNode textNode = (TextNode) evt.getTargetNode();
		Element e = mBridgeContext.getElement(textNode);
		TextNode.TextContent tc = textNode.getTextContent();
		switch(attr)
		{
			case 112:
				e.setAttribute(attr, SVGUtilities.convertRectF(tc.mArea));
				return false;
			case 464:
				e.setAttribute(attr, SVGUtilities.convertFloat(tc.mAscent));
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
				// Only the first content child is updated; if there is none, one is added, as
				// buildElement adds it.
				int size = e.size();
				// The loop runs one step past the last child. At i == size a content child is
				// appended and fetched as e.get(size), which matches and ends the loop. For
				// example, with one candidate child, i=0 fails the name test and i=1 appends and
				// fills a new child.
				for(int i = 0; i <= size; i++)
				{
					if(i == size)
						e.add(mBridgeContext.getDocument().createElement(2368));
					Element te = e.get(i);
					if(te.getName() == 2368)
					{
						te.setAttribute(attr, SVGUtilities.convertString(tc.getContent()));
						break;
					}
				}
				return false;
			case 2160:
				// candidate text child: removed when cleared, otherwise updated
				size = e.size();
				// Only an existing candidate child is changed; if none exists, nothing is added.
				// The break right after remove stops the loop before it reads the shortened child
				// list again.
				for(int i = 0; i < size; i++)
				{
					Element ce = e.get(i);
					if(ce.getName() == 2160)
					{
						if(tc.getCandidateText()==null)
							e.remove(ce);
						else
						{
							ce.setAttribute(592, SVGUtilities.convertString(tc.getCandidateText()));
							ce.setAttribute(1120, SVGUtilities.convertByteArray(tc.getCandidateTextLenghts()));
						}
						break;
					}
				}
				return false;
		}
		return false;
	}
}
