package com.elnovex.widget.inkBrowser.codec;

/** Thrown to abort building or writing the tree. */
public class AbortException extends RuntimeException {
}
