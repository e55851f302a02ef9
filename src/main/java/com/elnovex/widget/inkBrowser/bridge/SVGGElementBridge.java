/*
 * Builds a CompositeGraphicsNode whose children GVTBuilder builds from the element's children. The
 * mutation handler keeps the element's child list in step with the node: an inserted child gets an
 * element through GVTBuilder, a removed child's element is removed and unbound, and clearing
 * empties the element.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;

public class SVGGElementBridge extends AbstractGraphicsNodeBridge {

	public SVGGElementBridge() {
	}

	public int getLocalName() {
		return 2208;
	}

	public int getNodeType() {
		return 0;
	}

	@Override
	public Bridge getInstance() {
		// A new bridge per call keeps groups independent in dynamic mode.
		return new SVGGElementBridge();
	}

	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		return new CompositeGraphicsNode();
	}
	
	@Override
	public boolean isComposite(){
		return true;
	}

	// ///////////////MutationListener methods beigin////////////////////
	public boolean onMutation(MutationEvent mutationEvent) {
		// Child events are handled only after the shared handler declined; other event types give
		// false.
		if (super.onMutation(mutationEvent) == false) {
			GraphicsNode node = mutationEvent.getTargetNode();
			Element e = mBridgeContext.getElement(node);
			GraphicsNode child = mutationEvent.getRelatedNode();

			switch (mutationEvent.getEventType()) {
				case 0: // child inserted
					mBridgeContext.getGVTBuilder().buildElement(mBridgeContext, child, e);
					return true;
				case 1: // child removed
					Element old = mBridgeContext.getElement(child);
					if (old != null) {
						e.remove(old);
						mBridgeContext.unbind(old);
					}
					return true;
				case 3: // children cleared
					// Only the element's children are cleared; the context maps stay as they were.
					e.clear();
					return true;
			}
		}
		return false;
	}
}
