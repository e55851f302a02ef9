/*
 * Receives each MutationEvent that GraphicsNode.fireAttrChangedEvent sends.
 */
package com.elnovex.widget.inkBrowser.gvt;

public interface MutationEventListener {
    public boolean onMutation(MutationEvent evt);
}
