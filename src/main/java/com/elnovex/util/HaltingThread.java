package com.elnovex.util;

/**
 * Long tree walks (painting, bounds, building) ask here whether their thread has been told to stop.
 */
public final class HaltingThread {

    private HaltingThread() {
    }

    /**
     * @return true when the current thread has been interrupted, i.e. asked to stop its work
     */
    public static boolean hasBeenHalted() {
        // isInterrupted does not clear the flag, so every later check on this thread still sees
        // it.
        return Thread.currentThread().isInterrupted();
    }
}
