package com.elnovex.util.eoxml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the entries of an Eoxml container, a zip file; the file is complete once closed.
 */
public class EoxmlWriter {
    private final ZipOutputStream zip;

    EoxmlWriter(String path) throws IOException {
        zip = new ZipOutputStream(new FileOutputStream(path));
    }

    public void write(String entryName, byte[] data) throws IOException {
        // Each entry is closed before the next one starts. A repeated name makes putNextEntry
        // throw.
        zip.putNextEntry(new ZipEntry(entryName));
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * Closing writes the zip's central directory, without which the file can't be read back as a
     * zip.
     */
    public void close() throws IOException {
        zip.close();
    }
}
