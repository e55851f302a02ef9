/*
 * Callback interface through which a listener receives a set of selected graphics nodes.
 */
package com.elnovex.widget.inkEditor.selection;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.HashSet;

public interface SelectionChangedListener {
    void selectionChanged(HashSet<GraphicsNode> selectedNodes);
}
