package android.graphics;

/**
 * <p>The Stroke class encapsulates data to describe every 
 * movement the pen makes from start to end, and builds up a Path 
 * object from that movement data.</p>
 */
public class Stroke {
    /**
     * Values accepted by setPentip.
     */
    public static final int PEN_TIP_FOUNTAIN = 0;
    public static final int PEN_TIP_BALLPOINT = 1;
    
    /**
     * Verb codes for the byte arrays used by getPathVerbs and createPath.
     */
    public static final int kMove_Verb = 0;
    public static final int kLine_Verb = 1;
    public static final int kQuad_Verb = 2;
    public static final int kCubic_Verb = 3;
    public static final int kClose_Verb = 4;
     
    /**
     * Handle to the native stroke, fixed at construction and passed to every native call; it is
     * released only in finalize, so the object must not be used after finalization.
     */
    private final int mNativeStroke;
    
    // Constructors
    /**
     * Create an empty stroke
     */
    public Stroke() {    	
        mNativeStroke = stroke_init1();
    }
    
    /**
     * Create an empty stroke with the specified width
     * 
     * @param width {@code float} of the width of this stroke.
     */
    public Stroke(float width) {
        mNativeStroke = stroke_init2(width);
    }

    public void setWidth(float width) {
    	stroke_setWidth(mNativeStroke, width);
    }
    
    /**
     * Set the pen tip as one of PEN_TIP_FOUNTAIN or PEN_TIP_BALLPOINT
     * 
     * @param tip of integer pen tip.
     */
    public void setPentip(int tip) {
    	stroke_setPentip(mNativeStroke, tip);
    }
    
    /**
     * Start a new stroke at (x, y) with the given width
     * 
     * @param x {@code float} value of starting x of stroke
     * @param y {@code float} value of starting y of stroke
     * @param width {@code float} width value
     */
    public void moveTo(float x, float y, float width) {
        stroke_moveTo(mNativeStroke, x, y, width);
    }

    /**
     * Add a line from the last point to (x, y), with the given width
     * 
     * @param x {@code float} value of end x of the line
     * @param y {@code float} value of end y of the line
     * @param width {@code float} width value
     */
    public void lineTo(float x, float y, float width) {
        stroke_lineTo(mNativeStroke, x, y, width);
    }
            
    public void reset() {
        stroke_reset(mNativeStroke);
    }
    
    /**
     * Rewinds the Stroke object.
     */
    public void rewind() {
        stroke_rewind(mNativeStroke);
    }
    
    /**
     * Return true if the stroke contains no points
     * @return true if the stroke is empty, else false
     */
    public boolean isEmpty() {
        return stroke_isEmpty(mNativeStroke);
    }
    
    /**
     * Add the geometry of the stroke to the path
     * 
     * @param dst {@code Path} object to receive the geometry
     */
    public void getPath(Path dst) {
        // dst itself is passed on; Android 15's Path has no int handle (ni()) to pass instead.
        stroke_getPath(mNativeStroke, dst);
    }
    
    /**
     * The returned int is a native handle to the stroke data and can be passed back through
     * setStrokeData.
     */
    public int getStrokeData() {
        return stroke_getStrokeData(mNativeStroke);
    }
    
    public void setStrokeData(int nStrokeData) {
        stroke_setStrokeData(mNativeStroke, nStrokeData);
    }

    public int getPointCount() {
        return stroke_getPointCount(mNativeStroke);
    }

    /**
     * Returns a fresh array from native code on each call, so call getPointCount to size work
     * without copying.
     */
    public float[] getPoints() {
        return stroke_getPoints(mNativeStroke);
    }

    public float[] getPressure() {
        return stroke_getPressure(mNativeStroke);
    }

    /**
     * The native stroke is freed here, and super.finalize still runs if the native call throws.
     */
    @Override protected void finalize() throws Throwable {
        try {
            stroke_finalizer(mNativeStroke);
        } finally {
            super.finalize();
        }
    }
    
    /**
     * Returns an int handle to native path data that this class does not track; each handle must
     * be given to releasePathData exactly once.
     */
    public static int newPathData() {
    	return stroke_newPathData();
    }
    
    public static void releasePathData(int data) {
    	stroke_releasePathData(data);
    }
    
    /**
     * Works on the same handle as releasePathData but keeps it allocated, so the handle stays
     * usable afterwards.
     */
    public static void clearPathData(int data) {
    	stroke_clearPathData(data);
    }
    
    /**
     * Copy the geometry of the path into path data
     * 
     * @param path {@code Path} object to read from
     * @param data {@code int} pointer to path data
     */
    public static void getPathData(Path path, int data) {
        // Checked explicitly so a null path fails in Java rather than passing an invalid handle to
        // native code.
        if (path == null) {
            throw new NullPointerException();
        }
        stroke_getPathData(path, data);
    }

    /**
     * Copy the geometry from path data into the path
     * 
     * @param path {@code Path} object to receive the geometry
     * @param data {@code int} pointer to path data
     */
    public static void setPathData(Path path, int data) {
        if (path == null) {
            throw new NullPointerException();
        }
        stroke_setPathData(path, data);
    }
    
    /**
     * Unlike getPathData, there is no explicit null check; a null path is passed on.
     */
    public static float[] getPathPoints(Path path){
        return stroke_getPathPoints(path);
    }

    public static int getPathPointsCount(Path path) {
        return stroke_getPathPointsCount(path);
    }

    /**
     * The caller's array is passed along, and the returned array is what the caller should use.
     */
    public static float[] getPathPoints(Path path, float[] pts){
        return stroke_getPathPoints(path, pts);
    }
    
    public static byte[] getPathVerbs(Path path){
    	return stroke_getPathVerbs(path);
    }
    
    public static int getPathVerbsCount(Path path) {
        return stroke_getPathVerbsCount(path);
    }

    /**
     * The caller's array is passed along, and the returned array is what the caller should use.
     */
    public static byte[] getPathVerbs(Path path, byte[] verbs){
    	return stroke_getPathVerbs(path, verbs);
    }
    
    /**
     * Always returns a new Path built from pts and verbs; verbs hold the kMove_Verb to kClose_Verb
     * values.
     */
    public static Path createPath(float[] pts, byte[] verbs) {
    	Path path = new Path();
    	stroke_setPath(path, pts, verbs);
    	return path;
    }

    /**
     * The offsets and counts select slices of pts and verbs. For example, ptsOffset 2 with
     * ptsCount 4 and verbsOffset 1 with verbsCount 2 pass only those ranges.
     */
    public static Path createPath(float[] pts, int ptsOffset, int ptsCount,
    		byte[] verbs, int verbsOffset, int verbsCount) {
    	Path path = new Path();
    	stroke_setPath(path, pts, ptsOffset, ptsCount, verbs, verbsOffset, verbsCount);
    	return path;
    }

    // NATIVE

    private static native int stroke_init1();
    private static native int stroke_init2(float width);
    private static native void stroke_setWidth(int nativeStroke, float width);
    private static native void stroke_setPentip(int nativeStroke, int tip);
    private static native void stroke_moveTo(int nativeStroke, float x, float y, float width);
    private static native void stroke_lineTo(int nativeStroke, float x, float y, float width);
    private static native void stroke_reset(int nativeStroke);
    private static native void stroke_rewind(int nativeStroke);
    private static native boolean stroke_isEmpty(int nativeStroke);
    private static native void stroke_getPath(int nativeStroke, Path path);

    private static native int stroke_newPathData();
    private static native void stroke_releasePathData(int data);
    private static native void stroke_clearPathData(int data);
    private static native int stroke_getStrokeData(int nativeStroke);
    private static native void stroke_setStrokeData(int nativeStroke, int nStrokeData);
    
    private static native int stroke_getPointCount(int nativeStroke);
    private static native float[] stroke_getPoints(int nativeStroke);
    private static native float[] stroke_getPressure(int nativeStroke);
    private static native void stroke_finalizer(int nativeStroke);

    private static native void stroke_getPathData(Path path, int data);
    private static native void stroke_setPathData(Path path, int data);
    private static native float[] stroke_getPathPoints(Path path);
    private static native int stroke_getPathPointsCount(Path path);
    private static native float[] stroke_getPathPoints(Path path, float[] pts);
    private static native byte[] stroke_getPathVerbs(Path path);
    private static native int stroke_getPathVerbsCount(Path path);
    private static native byte[] stroke_getPathVerbs(Path path, byte[] verbs);
    
    private native static void stroke_setPath(Path path, float[] pts, byte[] verbs);
    private native static void stroke_setPath(Path path, float[] pts, int ptsOffset, int ptsCount, 
    		byte[] verbs, int verbsOffset, int verbsCount);
}
