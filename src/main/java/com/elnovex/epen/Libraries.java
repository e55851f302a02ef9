package com.elnovex.epen;

import android.content.Context;

/**
 * Makes the pen engine ready for use in this process. The engine is Java code, so installing it
 * sets up its shared factory once.
 */
public final class Libraries {
    private static boolean sInstalled;

    private Libraries() {
    }

    public static synchronized void install(Context context) {
        // The flag is read and set under the class lock, so repeat or concurrent calls create the
        // factory only once.
        if (!sInstalled) {
            StrokesFactory.getInstance();
            sInstalled = true;
        }
    }
}
