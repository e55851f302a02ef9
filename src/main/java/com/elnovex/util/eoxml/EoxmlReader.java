/*
 * Reads an Eoxml zip container from a File, keeping one ZipFile open from construction until
 * close; entries and read both need it open.
 */
package com.elnovex.util.eoxml;

import com.elnovex.util.zip.ZipEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipFile;

/**
 * Reads the entries of an Eoxml container, a zip file.
 */
public class EoxmlReader {
    private final ZipFile zip;

    EoxmlReader(File file) throws IOException {
        zip = new ZipFile(file);
    }

    /**
     * Wraps the zip's own enumeration lazily, turning each standard entry into the project's
     * ZipEntry only as it is taken.
     */
    public Enumeration<? extends ZipEntry> entries() {
        final Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
        return new Enumeration<ZipEntry>() {
            public boolean hasMoreElements() {
                return entries.hasMoreElements();
            }

            public ZipEntry nextElement() {
                return new ZipEntry(entries.nextElement());
            }
        };
    }

    /**
     * @return the entry's bytes, or null when the container has no such entry
     */
    public byte[] read(String entryName) throws IOException {
        java.util.zip.ZipEntry entry = zip.getEntry(entryName);
        // A missing entry gives null rather than an exception, so callers must check the result.
        if (entry == null) {
            return null;
        }
        InputStream in = zip.getInputStream(entry);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1 at the end of the entry; finally
            // closes the entry's stream even when reading throws.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public void close() throws IOException {
        zip.close();
    }
}
