package com.elnovex.widget.inkBrowser.domImpl;

/**
 * Base for a parser whose state lives in native code. Every method forwards the int handle in
 * nativeParser to a static native call, so a subclass must set that handle before any method is
 * used.
 */
public abstract class Parser {
    protected int nativeParser;
    
    /*
     * Parser event types.
     */
    public static final int EVENT_START_DOCUMENT = 1;
    public static final int EVENT_END_DOCUMENT = 2;
    public static final int EVENT_START_TAG = 3;
    public static final int EVENT_END_TAG = 4;
    public static final int EVENT_TEXT = 5;
    /**
     * These codes are compared against what native_getEventType and native_next return, so they
     * must stay in step with the native side.
     */
    public static final int EVENT_CDSECT = 6;
    
    /**
     * Reset the parser.
     */
    public void reset() {
        native_reset(nativeParser);
    }
    
    /**
     * Set the input source.
     * 
     * @param buffer the bytes of the text stream
     */
    public void setInput(byte[] buffer) {
        // The native side receives the whole byte array at once. Call reset first when reusing a
        // parser for new input.
        native_setInput(nativeParser, buffer);
    }
    
    /**
     * Get the type of the current event.
     * 
     * @return one of the following six options: 
     * {@link #EVENT_START_DOCUMENT}
     * {@link #EVENT_END_DOCUMENT}
     * {@link #EVENT_START_TAG}
     * {@link #EVENT_END_TAG}
     * {@link #EVENT_TEXT}
     * {@link #EVENT_CDSECT}
     */
    public int getEventType() {
        return native_getEventType(nativeParser);
    }

    /**
     * Advance to the next event.
     */
    public int next() {
        // Returns the type of the event just reached, one of the EVENT_ constants, the same value
        // getEventType would now give.
        return native_next(nativeParser);
    }
       
    /**
     * Get the name of the tag.
     * 
     * @return the name of the tag as an <code>int</code>
     */
    public int getName() {
        // Tag names are int codes, not strings. The same codes are passed to Serializer.startTag
        // and used as ElementImpl names.
        return native_getName(nativeParser);
    }

    /**
     * Get the attribute values for a <code>boolean</code> attribute.
     * 
     * @return the value of the attribute
     * @see {@link #getBooleanArrayValue()}
     */
    public boolean getBooleanValue() {
        // The Java side does no type check. The caller must choose the getter whose type matches
        // the attribute's stored type, on either this or any of the other typed getters below.
        return native_getBooleanValue(nativeParser);
    }

    /**
     * Get the attribute values for a <code>boolean[]</code> attribute.
     * 
     * @return the values of the attribute
     * @see {@link #getBooleanValue()}
     */
    public boolean[] getBooleanArrayValue() {
        return native_getBooleanArrayValue(nativeParser);
    }
    
    /**
     * Get the attribute values for a <code>byte</code> attribute.
     * 
     * @return the value of the attribute
     * @see {@link #getByteArrayValue()}
     */
    public byte getByteValue() {
        return native_getByteValue(nativeParser);
    }
    
    /**
     * Get the attribute values for a <code>char</code> attribute.
     * 
     * @return the value of the attribute
     * @see {@link #getCharArrayValue()}
     */
    public char getCharValue() {
        return native_getCharValue(nativeParser);
    }

    /**
     * Get the attribute values for a <code>short</code> attribute.
     * 
     * @return the value of the attribute
     * @see {@link #getShortArrayValue()}
     */
    public short getShortValue() {
        return native_getShortValue(nativeParser);
    }
    
    /**
     * Get the attribute values for a <code>int</code> attribute.
     * 
     * @return the value of the attribute
     * @see {@link #getIntArrayValue()}
     */
    public int getIntValue() {
        return native_getIntValue(nativeParser);
    }    

    /**
     * Get the attribute values for a <code>long</code> attribute.
     * 
     * @return the value of the attribute
     * @see {@link #getLongArrayValue()}
     */
    public long getLongValue() {
        return native_getLongValue(nativeParser);
    }
    
    /**
     * Get the attribute values for a <code>float</code> attribute.
     * 
     * @return the value of the attribute
     * @see {@link #getFloatArrayValue()}
     */
    public float getFloatValue() {
        return native_getFloatValue(nativeParser);
    }
    
    /**
     * Get the attribute values for a <code>double</code> attribute.
     * 
     * @return the value of the attribute
     * @see {@link #getDoubleArrayValue()}
     */
    public double getDoubleValue() {
        return native_getDoubleValue(nativeParser);   
    }

    /**
     * Get the attribute values for a <code>byte[]</code> attribute.
     * 
     * @return the values of the attribute
     * @see {@link #getByteValue()}
     */

    public byte[] getByteArrayValue() {
        // The array comes back from native code, so the caller should not assume it is shared with
        // or separate from parser state.
        return native_getByteArrayValue(nativeParser);
    }
    
    /**
     * Get the attribute values for a <code>char[]</code> attribute.
     * 
     * @return the values of the attribute
     * @see {@link #getCharValue()}
     */
    public char[] getCharArrayValue() {
        return native_getCharArrayValue(nativeParser);
    }
    
    /**
     * Get the attribute values for a <code>short[]</code> attribute.
     * 
     * @return the values of the attribute
     * @see {@link #getShortValue()}
     */    
    public short[] getShortArrayValue() {
        return native_getShortArrayValue(nativeParser);    
    }
    
    /**
     * Get the attribute values for a <code>int[]</code> attribute.
     * 
     * @return the values of the attribute
     * @see {@link #getIntValue()}
     */    
    public int[] getIntArrayValue() {
        return native_getIntArrayValue(nativeParser);
    }

    /**
     * Get the attribute values for a <code>long[]</code> attribute.
     * 
     * @return the values of the attribute
     * @see {@link #getLongValue()}
     */    
    public long[] getLongArrayValue() {
        return native_getLongArrayValue(nativeParser);
    }
    
    /**
     * Get the attribute values for a <code>float[]</code> attribute.
     * 
     * @return the values of the attribute
     * @see {@link #getFloatValue()}
     */    
    public float[] getFloatArrayValue() {
        return native_getFloatArrayValue(nativeParser);
    }

    /**
     * Get the attribute values for a <code>double[]</code> attribute.
     * 
     * @return the values of the attribute
     * @see {@link #getDoubleValue()}
     */    
    public double[] getDoubleArrayValue() {
        return native_getDoubleArrayValue(nativeParser);
    }
    /**
     * Frees the native parser when this object is collected. After this the handle must not be
     * passed to any native call. The release comes before super.finalize so it runs even if the
     * superclass throws.
     */
    @Override
    protected void finalize() throws Throwable {
        native_releaseParser(nativeParser);
        super.finalize();
    }
    
    /**
     * Path data handles are separate from parser handles and are not freed by finalize, so their
     * holder must release each one exactly once.
     */
    static public void releasePathData(int nPathData) {
        native_releasePathData(nPathData);
    }

    /**
     * Shifts the native path data by (x, y) in place, with no copy returned.
     */
    static public void offsetPathData(int nPathData, float x, float y) {
        native_offsetPathData(nPathData, x, y);
    }

    /**
     * All handles cross the native boundary as int values.
     */
    private native static void native_reset(int parser);
    private native static void native_releaseParser(int parser);
    private native static void native_releasePathData(int nativePathData);
    private native static void native_offsetPathData(int nativePathData, float x, float y);
    private native static void native_setInput(int parser, byte[] input);
    private native static int native_getEventType(int parser);
    private native static int native_next(int parser);
    private native static int native_getName(int parser);
    private native static byte native_getByteValue(int parser);
    private native static char native_getCharValue(int parser);
    private native static short native_getShortValue(int parser);
    private native static int native_getIntValue(int parser);
    private native static long native_getLongValue(int parser);
    private native static float native_getFloatValue(int parser);
    private native static double native_getDoubleValue(int parser);
    private native static byte[] native_getByteArrayValue(int parser);
    private native static char[] native_getCharArrayValue(int parser);
    private native static short[] native_getShortArrayValue(int parser);
    private native static int[] native_getIntArrayValue(int parser);
    private native static long[] native_getLongArrayValue(int parser);
    private native static float[] native_getFloatArrayValue(int parser);
    private native static double[] native_getDoubleArrayValue(int parser);
    private native static boolean native_getBooleanValue(int parser);
    private native static boolean[] native_getBooleanArrayValue(int parser);
}
