/*
 * Wraps a native parser: the constructor obtains a handle, and every public method passes that
 * handle to a static native call.
 */
package com.elnovex.widget.inkBrowser.hand;

import com.elnovex.widget.inkBrowser.domImpl.Parser;

public class HandParser extends Parser {

    public HandParser() {
        nativeParser = ctor();
    }

    public int getStorageIndex() {
        return native_getStorageIndex(nativeParser);
    }

    public void setLatencyBuffer(byte[] buf) {
        native_setLatencyBuffer(nativeParser, buf);
    }

    public void setText(String str) {
        // A null string throws NullPointerException here, before anything reaches native code.
        char[] buf = str.toCharArray();
        native_setText(nativeParser, buf);
    }

    /**
     * Package-visible so HandSerializer can bind its native serializer to this parser.
     */
    int getHandle() {
        return nativeParser;
    }

    private static native int ctor();

    private static native int native_getStorageIndex(int handle);

    private static native void native_setLatencyBuffer(int handle, byte[] buf);

    private static native void native_setText(int handle, char[] buf);
}
