/*
 * Counts the strokes and images held by an Ink by reaching into its InkObject internals; any Ink
 * that is not an InkObject yields zero from both methods.
 */
package com.elnovex.pennable.content.ink;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.widget.inkBrowser.bridge.BridgeContext;
import com.elnovex.widget.inkBrowser.gvt.CanvasGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.List;

public abstract class InkUtil {
    public static int countStorkes(Ink ink) {
        if (ink instanceof InkObject) {
            InkObject inkObject = (InkObject)ink;
            BridgeContext ctx = inkObject.getBridgeContext();
            // Without a bridge context no stroke nodes can be listed, so the count falls back to
            // zero.
            if (ctx == null) {
                return 0;
            }
            List<?> list = ctx.getAllStrokeNodes();
            return list.size();
        }
        return 0;
    }

    public static int countImages(Ink ink) {
        int rtn = 0;
        if (ink instanceof InkObject) {
            InkObject inkObject = (InkObject)ink;
            CanvasGraphicsNode graphicsNode = inkObject.getGVTTree().getSVGNode();
            List<GraphicsNode> list = graphicsNode.getChildren();
            // Only the root canvas node's direct children are checked; images nested inside other
            // child nodes are not counted.
            for (GraphicsNode node : list) {
                if (node.getNodeType() == 3) {        //image node type
                    rtn ++;
                }
            }
        }
        return rtn;
    }
}
