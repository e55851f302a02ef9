package com.elnovex.util.eoxml;

import java.io.File;
import java.io.IOException;

/**
 * Opens Eoxml containers: zip files whose entry ink/document holds the document tree and whose
 * entries ink/image/NAME hold its images.
 */
public final class EoxmlFactory {

    private EoxmlFactory() {
    }

    /**
     * The zip is opened at once, and the caller must close the reader.
     */
    public static EoxmlReader getReader(String path) throws IOException {
        return new EoxmlReader(new File(path));
    }

    /**
     * FileOutputStream creates the file at path, or truncates it if it exists.
     */
    public static EoxmlWriter getWriter(String path) throws IOException {
        return new EoxmlWriter(path);
    }
}
