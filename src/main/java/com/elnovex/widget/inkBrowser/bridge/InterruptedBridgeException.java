/*
 * Unchecked exception GVTBuilder throws to abort a walk once the thread has been halted.
 */
package com.elnovex.widget.inkBrowser.bridge;

public class InterruptedBridgeException extends RuntimeException {
}
