package com.elnovex.util;

/**
 * Thrown by an operation that this implementation does not provide.
 */
public class NotImplementedException extends UnsupportedOperationException {

    /**
     * Kept at 1 because the class adds no fields of its own.
     */
    private static final long serialVersionUID = 1L;
}
