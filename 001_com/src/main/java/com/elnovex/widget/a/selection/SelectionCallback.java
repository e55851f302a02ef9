/*
 * Callback interface through which a selection reports the set of scene nodes it picked.
 */
package com.elnovex.widget.a.selection;

import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.HashSet;

public interface SelectionCallback {

    public void onElementsSelected(HashSet<SceneNode> elements);
}
