package com.elnovex.util;

import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces loaded from font files, each file loaded once.
 */
public final class TypefaceUtils {

    /** The Kai-style system font that text is written in. */
    private static final String FZKT_PATH = "/system/fonts/simkai.ttf";

    /**
     * Keyed by font path. A null value records a path that failed to load, so that path is never
     * tried again.
     */
    private static final HashMap<String, Typeface> sCreated = new HashMap<String, Typeface>();

    private TypefaceUtils() {
    }

    /**
     * @return the Kai typeface, or null where the device lacks the font
     */
    public static Typeface getTypefaceFZKT() {
        return createFromFile(FZKT_PATH);
    }

    /**
     * @return true when the font of that path has been loaded already
     */
    public static synchronized boolean hasCreatedTypeFont(String family) {
        // Returns false for a path whose load failed, because the failure is cached as null.
        return sCreated.get(family) != null;
    }

    /**
     * @return the typeface of the font file, or null where the file can't be read as a font
     */
    public static synchronized Typeface createFromFile(String path) {
        Typeface tf = sCreated.get(path);
        // containsKey tells a cached failure (a null value) apart from a path that was never
        // tried.
        if (tf == null && !sCreated.containsKey(path)) {
            try {
                tf = Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                tf = null;
            }
            sCreated.put(path, tf);
        }
        return tf;
    }
}
