/*
 * Static pass-throughs to android.util.Log at verbose, info and warning level; each logs its tag
 * and message unchanged, adding nothing.
 */
package com.elnovex.utils.latest;

/**
 * The project's logging helper, written through {@link android.util.Log}.
 */
public final class Log {

    private Log() {
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
