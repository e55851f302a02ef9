package com.elnovex.widget.inkBrowser.domImpl;

/**
 * Base for a serializer whose output is built in native code. Every method forwards the int handle
 * in nativeSerializer, which a subclass must set before use. Calls follow document order:
 * startDocument, then nested startTag, attribute and endTag calls, then endDocument, then
 * getBuffer.
 */
public abstract class Serializer {

    protected int nativeSerializer;

    /**
     * Reset the serializer.
     */
    public void reset() {
        // Call this to reuse the same native serializer for a new document.
        native_reset(nativeSerializer);
    }

    /**
     * Start the serialization of a document.
     */
    public void startDocument() {
        native_startDocument(nativeSerializer);
    }
    
    /**
     * Finish the serialization of a document.
     */
    public void endDocument() {
        native_endDocument(nativeSerializer);
    }

    /**
     * Start a new element and announce its name.
     * 
     * @param name the name of the element just started
     */
    public void startTag(int name) {
        // Attributes for this element are written with attribute calls after this and before any
        // child startTag.
        native_startTag(nativeSerializer, name);
    }

    
    /**
     * Close the element and write its name.
     * 
     * @param name the name of the element just closed
     */
    public void endTag(int name) {
        // Name must match the name of the innermost open startTag.
        native_endTag(nativeSerializer, name);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, byte value) {
        // Java picks the overload from the static type of value, so an int literal goes to the int
        // version. Cast to choose a byte, short or char encoding.
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, char value) {
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, short value) {
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, int value) {
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, long value) {
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, float value) {
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, double value) {
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, byte[] value) {
        // Each array type goes to its own native overload, so the element type chosen decides the
        // encoding written.
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, char[] value) {
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, short[] value) {
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, int[] value) {
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, long[] value) {
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, float[] value) {
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, double[] value) {
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, boolean value) {
        native_attribute(nativeSerializer, name, value);
    }
    
    /**
     * Announce the next attribute you wish to add.
     * 
     * @param name the name of the attribute just set
     * @param value the value of the attribute
     */
    public void attribute(int name, boolean[] value) {
        native_attribute(nativeSerializer, name, value);
    }

    /**
     * Get the serialized data.
     * 
     * @return the buffer holding the serialized data
     */
    public byte[] getBuffer() {
        // Meaningful after endDocument, once the document has been fully written.
        return native_getBuffer(nativeSerializer);
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Frees the native serializer on collection. The handle must not be used afterwards.
        native_releaseSerializer(nativeSerializer);
        super.finalize();
    }
    
    private native static void native_reset(int serializer);
    private native static void native_releaseSerializer(int serializer);
    private native static void native_startDocument(int serializer);
    private native static void native_endDocument(int serializer);
    private native static void native_startTag(int serializer, int name);
    private native static void native_endTag(int serializer, int name);
    private native static void native_attribute(int serializer, int name, byte value);
    private native static void native_attribute(int serializer, int name, char value);
    private native static void native_attribute(int serializer, int name, short value);
    private native static void native_attribute(int serializer, int name, int value);
    private native static void native_attribute(int serializer, int name, long value);
    private native static void native_attribute(int serializer, int name, float value);
    private native static void native_attribute(int serializer, int name, double value);
    private native static void native_attribute(int serializer, int name, byte[] value);
    private native static void native_attribute(int serializer, int name, char[] value);
    private native static void native_attribute(int serializer, int name, short[] value);
    private native static void native_attribute(int serializer, int name, int[] value);
    private native static void native_attribute(int serializer, int name, long[] value);
    private native static void native_attribute(int serializer, int name, float[] value);
    private native static void native_attribute(int serializer, int name, double[] value);
    private native static void native_attribute(int serializer, int name, boolean value);
    private native static void native_attribute(int serializer, int name, boolean[] value);
    private native static byte[] native_getBuffer(int serializer);
}
