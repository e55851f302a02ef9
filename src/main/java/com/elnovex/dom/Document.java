package com.elnovex.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;

/**
 * The document is the tree's top: it holds one root element, and beside the tree an image store
 * (image elements keep only an index into it) and the texts written into the document.
 */
public class Document extends Element {
    private final ArrayList<byte[]> images = new ArrayList<byte[]>();
    private final ArrayList<char[]> texts = new ArrayList<char[]>();

    public Document() {
        // A document has no owner, so add skips its owner check when the document is the parent.
        super(null, 0);
    }

    /**
     * Each call makes a new element that is detached until it is added somewhere.
     */
    public Element createElement(int name) {
        // The new element is owned by this document, so add refuses it under an element owned by
        // another document.
        return new Element(this, name);
    }

    /**
     * @return the index under which getImage gives the bytes back
     */
    public int addImage(byte[] image) {
        images.add(image);
        // Indexes count up from 0 in the order images are added, and adding the same array twice
        // gives it two indexes.
        return images.size() - 1;
    }

    /**
     * @return the image's bytes, or null for an index that holds none
     */
    public byte[] getImage(int index) {
        return index >= 0 && index < images.size() ? images.get(index) : null;
    }

    public int getImageCount() {
        return images.size();
    }

    public void addText(char[] text) {
        // Texts are kept in the order they are added, and duplicates are kept as separate entries.
        texts.add(text);
    }

    /**
     * The texts added, in order; the list is live.
     */
    public List<char[]> getTexts() {
        return texts;
    }

    @Override
    public void add(int index, Element child) {
        // At most one root element. This check also runs when the existing root itself is being
        // re-added, so that also throws.
        if (size() > 0)
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Only one root element allowed");
        super.add(index, child);
    }
}
