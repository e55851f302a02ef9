/*
 * Maps the text layer between its stored element and a TextLayerNode, a composite node that holds
 * children. createGraphicsNode reads the layer's font, spacing, padding and page-size attributes
 * into the node and registers the node with the BridgeContext. buildElement writes those values
 * back. onMutation handles adding a child, removing a child and changing an attribute.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;

public class TextLayerBridge extends AbstractGraphicsNodeBridge
{
	public int getLocalName()
	{
		return 2176;
	}

	public int getNodeType()
	{
		return 6;
	}

	protected GraphicsNode instantiateGraphicsNode()
	{
		return new TextLayerNode();
	}

	public boolean isComposite()
	{
		return true;
	}

	/**
	 * The superclass creates the node, and the attributes are applied only when that node is
	 * non-null. ctx.setTextLayerNode is called in both cases, so the context always holds this
	 * call's result.
	 */
	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e)
	{
		TextLayerNode layer = (TextLayerNode) super.createGraphicsNode(ctx, e);
		if(layer != null)
		{
			Value value = e.getAttribute(688);
			if(value != null)
				layer.setFontFamily(SVGUtilities.convertString(value));
			// The read defaults are size 16, spacing multiplier 1.3, spacing addition 3, and 0 for
			// ascent and page size.
			float fontSize = SVGUtilities.convertFloat(e.getAttribute(704), 16f);
			layer.setFontSize(fontSize);
			int fontStyle = SVGUtilities.convertInt(e.getAttribute(720), 0);
			layer.setFontStyle(fontStyle);
			float spacingMult = SVGUtilities.convertFloat(e.getAttribute(432), 1.3f);
			layer.setSpacingMult(spacingMult);
			float spacingAdd = SVGUtilities.convertFloat(e.getAttribute(448), 3f);
			layer.setSpacingAdd(spacingAdd);
			float ascent = SVGUtilities.convertFloat(e.getAttribute(464),0f);
			layer.setAscent(ascent);
			layer.setPadding(SVGUtilities.convertRectF(e.getAttribute(784)));
			float pageHeight = SVGUtilities.convertFloat(e.getAttribute(960), 0f);
			layer.setPageHeight(pageHeight);
			float pageWidth = SVGUtilities.convertFloat(e.getAttribute(944), 0f);
			layer.setPageWidth(pageWidth);
		}
		ctx.setTextLayerNode(layer);
		return layer;
	}

	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e)
	{
		super.buildElement(ctx, node, e);
		TextLayerNode layer = (TextLayerNode) node;
		// Unlike the two shape bridges, every attribute is written here, including values equal to
		// the defaults used when reading.
		e.setAttribute(688, SVGUtilities.convertString(layer.getFontFamily()));
		e.setAttribute(704, SVGUtilities.convertFloat(layer.getFontSize()));
		e.setAttribute(720, SVGUtilities.convertInt(layer.getFontStyle()));
		e.setAttribute(432, SVGUtilities.convertFloat(layer.getSpacingMult()));
		e.setAttribute(448, SVGUtilities.convertFloat(layer.getSpacingAdd()));
		e.setAttribute(464, SVGUtilities.convertFloat(layer.getAscent()));
		e.setAttribute(784, SVGUtilities.convertRectF(layer.getPadding()));
		e.setAttribute(960, SVGUtilities.convertFloat(layer.getPageHeight()));
		e.setAttribute(944, SVGUtilities.convertFloat(layer.getPageWidth()));
	}

	public boolean onMutation(MutationEvent evt)
	{
		if(super.onMutation(evt)) return false;
		int attr = evt.getAttrName();
		TextLayerNode layer = (TextLayerNode) evt.getTargetNode();
		Element e = mBridgeContext.getElement(layer);
		// Type 0 builds an element for the related child under this layer's element. Type 2
		// rewrites one attribute. Type 1 removes the child's element and unbinds it. These three
		// return true, and any other type returns false.
		switch(evt.getEventType())
		{
			case 0:
				GraphicsNode child = evt.getRelatedNode();
				mBridgeContext.getGVTBuilder().buildElement(mBridgeContext, child, e);
				return true;
			case 2:
				switch(attr)
				{
					case 688:
						e.setAttribute(attr, SVGUtilities.convertString(layer.getFontFamily()));
						return true;
					case 704:
						e.setAttribute(attr, SVGUtilities.convertFloat(layer.getFontSize()));
						return true;
					case 720:
						e.setAttribute(attr, SVGUtilities.convertInt(layer.getFontStyle()));
						return true;
					case 432:
						e.setAttribute(attr, SVGUtilities.convertFloat(layer.getSpacingMult()));
						return true;
					case 448:
						e.setAttribute(attr, SVGUtilities.convertFloat(layer.getSpacingAdd()));
						return true;
					case 464:
						e.setAttribute(attr, SVGUtilities.convertFloat(layer.getAscent()));
						return true;
					case 960:
						e.setAttribute(960, SVGUtilities.convertFloat(layer.getPageHeight()));
						return true;
					case 944:
						e.setAttribute(944, SVGUtilities.convertFloat(layer.getPageWidth()));
						return true;
					case 784:
						e.setAttribute(784, SVGUtilities.convertRectF(layer.getPadding()));
						return true;
				}
				// An attribute id with no case still returns true, without writing anything.
				return true;
			case 1:
				child = evt.getRelatedNode();
				Element ce = mBridgeContext.getElement(child);
				// A child with no bound element is skipped. Otherwise the element is removed from
				// the layer first and then unbound from the context.
				if(ce != null)
				{
					e.remove(ce);
					mBridgeContext.unbind(ce);
				}
				return true;
		}
		return false;
	}
}
