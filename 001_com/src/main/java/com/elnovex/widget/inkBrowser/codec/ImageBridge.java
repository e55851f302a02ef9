/*
 * Converts between BitmapNodes and elements whose first child carries the encoded image as value
 * 10. Building decodes that child's bytes into a bitmap. Writing compresses the node's bitmap into
 * item 36 of the document map and appends that item under the element. Both directions therefore
 * meet on the same child and the same value id.
 */
package com.elnovex.widget.inkBrowser.codec;

import android.graphics.Bitmap;

import com.elnovex.widget.inkBrowser.xmlmodel.Node;
import com.elnovex.widget.inkBrowser.xmlmodel.NodeMap;
import com.elnovex.widget.inkBrowser.xmlmodel.TypedData;
import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;
import com.elnovex.widget.inkBrowser.element.BitmapNode;
import com.elnovex.widget.inkBrowser.element.SceneNode;

public class ImageBridge extends AbstractNodeCodec {
    @Override
    public int getTypeId() {
        return 34;
    }

    @Override
    public int getCategory() {
        return 3;
    }

    @Override
    protected SceneNode createNode() {
        return new BitmapNode();
    }

    @Override
    public SceneNode createNode(InkContext ctx, ValueNode elem) {
        BitmapNode node = (BitmapNode) super.createNode(ctx, elem);
        if (null != node) {
            ValueNode cImg;
            TypedData image = null;
            // Only the first child is consulted; with no child, or no value 10 on it, the node is
            // returned without a bitmap.
            Node firstChild = elem.getFirstChild();
            if (null != firstChild) {
                cImg = (ValueNode) firstChild;
                image = cImg.getValue(10);
            }
            if (null != image) {
                node.setBitmap(ValueConverter.readBitmap(image));
                // Bytes that BitmapFactory can't decode give a null bitmap; the stack trace is
                // printed and the node is still returned.
                if (null == node.getBitmap()) {
                    Exception ex = new Exception("convert  byte[] to Bitmap error:ImageNode.getBitmap()=null");
                    try {
                        throw ex;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return node;
    }

    @Override
    public void writeElement(InkContext ctx, SceneNode node, ValueNode elem) {
        super.writeElement(ctx, node, elem);
        BitmapNode img = (BitmapNode) node;
        Bitmap bitmap = img.getBitmap();
        if (null != bitmap) {
            NodeMap rootMap = context.getDocument();
            ValueNode cElz = rootMap.getItem(36);
            cElz.setValue(10, ValueConverter.fromBitmap(bitmap));
            elem.appendChild(cElz);
        }

    }
}
