package com.elnovex.pennable.content.ink;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/**
 * Interface representing persistent user data bound to strokes. It is a map
 * of UUIDs (global identifiers) to that extended property's opaque data which
 * must be serializable.
 *
 */
public interface ExtendedProperties extends Map<UUID, Serializable> {
    /**
     * The empty declaration adds no members, so this is exactly a map from UUID to Serializable
     * data.
     */
    ;
}
