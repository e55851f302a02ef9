package com.elnovex.util.zip;

/**
 * An entry of an Eoxml container.
 */
public class ZipEntry extends java.util.zip.ZipEntry {

    /**
     * Copies the fields of the given java.util.zip entry.
     */
    public ZipEntry(java.util.zip.ZipEntry entry) {
        super(entry);
    }
}
