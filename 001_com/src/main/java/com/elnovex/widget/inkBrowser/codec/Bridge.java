/*
 * A bridge reports its type id and category, and creates new instances of itself.
 */
package com.elnovex.widget.inkBrowser.codec;

public interface Bridge {
    public int getTypeId();

    public int getCategory();

    public Bridge createBridge();
}
