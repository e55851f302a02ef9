/*
 * Wraps a native serializer whose handle comes from ctor, optionally tied to a HandParser's
 * handle. Each public method forwards to a static native method with that handle.
 */
package com.elnovex.widget.inkBrowser.hand;

import com.elnovex.widget.inkBrowser.domImpl.Serializer;

public class HandSerializer extends Serializer {

    public HandSerializer(HandParser parser) {
        // Without a parser, zero is passed in place of a parser handle.
        if (parser == null) {
            nativeSerializer = ctor(0);
        } else {
            nativeSerializer = ctor(parser.getHandle());
        }
    }

    public byte[] getLatencyBuffer() {
        return native_getLatencyBuffer(nativeSerializer);
    }

    public String getText() {
        char[] chars = native_getText(nativeSerializer);
        // A null array from native code is returned as null rather than as an empty string.
        if (chars != null) {
            return new String(chars);
        }
        return null;
    }

    public int getStorageIndex() {
        return native_getStorageIndex(nativeSerializer);
    }

    public void copyNode(int offset128) {
        native_copyNode(nativeSerializer, offset128);
    }

    private static native int ctor(int parser);

    private static native byte[] native_getLatencyBuffer(int handle);

    private static native char[] native_getText(int handle);

    private static native int native_getStorageIndex(int handle);

    private static native void native_copyNode(int handle, int offset128);
}
