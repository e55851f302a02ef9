package com.elnovex.pennable.content.ink;

import java.util.Map;

/**
 * Interface for user data bound to a Strokes collection.
 * 
 */
public interface UserData extends Map<String, Object> {
    /**
     * The empty declaration leaves this a plain String to Object map for data that is not
     * persisted.
     */
    ;
}
