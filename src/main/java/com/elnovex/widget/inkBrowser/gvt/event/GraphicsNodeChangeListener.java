package com.elnovex.widget.inkBrowser.gvt.event;

/**
 * Hears the changes of the nodes of a tree, through RootGraphicsNode.addTreeGraphicsNodeChangeListener.
 */
public interface GraphicsNodeChangeListener {
    /**
     * Receives the start of a change, before changeCompleted is called.
     */
    void changeStarted(GraphicsNodeChangeEvent evt);

    void changeCompleted(GraphicsNodeChangeEvent evt);
}
