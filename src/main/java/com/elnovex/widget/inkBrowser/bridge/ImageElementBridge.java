/*
 * Handles image nodes whose bytes live in the document's image store, while the element keeps only
 * their index, in an attribute of its first child. Reading looks that index up and decodes a
 * Bitmap; writing encodes the node's Bitmap, stores it, and adds a child element carrying the new
 * index.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.Bitmap;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.ImageNode;

public class ImageElementBridge extends AbstractGraphicsNodeBridge {

	public ImageElementBridge(){
	}

	public int getLocalName() {
		return 2192;
	}

	public int getNodeType() {
		return 3;
	}

	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		return new ImageNode();
	}

	@Override
	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {

		// The shared attributes are applied first; the cast relies on instantiateGraphicsNode
		// returning an ImageNode.
		ImageNode imageNode = (ImageNode)super.createGraphicsNode(ctx, e);

		if(imageNode == null)	return null;
		
		Value imgIndex = null;
		Value imgData = null;
		
		// the first child holds the index of the image data in the document
		if(e.size() > 0){
			Value appValue = e.get(0).getAttribute(544);
			if(appValue != null){
				imgIndex = appValue;
				
				// An index with no stored data leaves imgData null, so the node gets no bitmap.
				int index = imgIndex.getInt();
				byte[] imageData = mBridgeContext.document.getImage(index);
				if(imageData != null)
					imgData = new ByteArrayValue(imageData);
			}
		}
		
		if(imgData != null){
			Bitmap bm = SVGUtilities.convertBitmap(imgData);
			imageNode.setBitmap(bm);

			// A failed decode is only logged, and the node is still returned.
			if(imageNode.getBitmap() == null){
				Exception e1 = new Exception("convert  byte[] to Bitmap error:ImageNode.getBitmap()=null");
				try {
					throw e1;
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return imageNode;
	}

	@Override
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		super.buildElement(ctx, node, e);

		ImageNode imageNode = (ImageNode) node;
		Bitmap bm = imageNode.getBitmap();

		if(bm != null){
		// Create child
		Element image = mBridgeContext.getDocument().createElement(2352);
		byte[] bytes = SVGUtilities.convertBitmap(bm).getByteArray();
		// The bytes are added to the store on each write, and the index this call returns is the
		// one recorded.
		int index = mBridgeContext.document.addImage(bytes);
		
		Value imgIndex = SVGUtilities.convertInt(index);
		
		image.setAttribute(544, imgIndex);

		e.add(image);
		}
	}
}
