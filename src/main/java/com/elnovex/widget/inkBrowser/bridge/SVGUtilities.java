/*
 * Converts between DOM Value objects and Java or Android types: ints, booleans, floats, matrices,
 * rectangles, paint styles, bitmaps, strings and arrays. Each reader checks the Value's type code
 * and returns a default or null for a null or mismatched Value. Each writer wraps a Java value in
 * the matching Value subclass and returns null for null input. The matrix and rectangle readers
 * return one lazily created static instance instead of a new object.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.FloatArrayValue;
import com.elnovex.dom.FloatValue;
import com.elnovex.dom.IntArrayValue;
import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;

import java.io.ByteArrayOutputStream;

/**
 * A utility tool class that provide convert ability between Java object and SVG defiend Value object. 
 */
public class SVGUtilities {
    /**
     * Any other type, or a null Value, yields defaultValue, and every nonzero int reads as true.
     */
    public static boolean convertBoolean(Value v, boolean defaultValue) {
        // booleans are stored as int values (type 1)
        if (null != v && 1 == v.getType()) {
            return 0 != v.getInt();
        }
        return defaultValue;
    }

    /**
     * Auto-unboxing means a null Boolean throws NullPointerException here.
     */
    public static Value convertBoolean(Boolean bValue) {
        return new IntValue(bValue ? 1 : 0);
    }

    public static int convertInt(Value v, int defaultValue) {
        if (null != v && 1 == v.getType()) {
            return v.getInt();
        }
        return defaultValue;
    }

    public static Value convertInt(int intValue) {
        return new IntValue(intValue);
    }

    public static float convertFloat(Value v, float defaultValue) {
        if (null != v && 3 == v.getType()) {
            return v.getFloat();
        }
        return defaultValue;
    }

    public static Value convertFloat(float v) {
        return new FloatValue(v);
    }

    // ///////////////////////////////////////////////////////////////////
    // mapping between Java float[] to Java objects
    // ///////////////////////////////////////////////////////////////////
    private static Matrix sharedMatrix;

    private static RectF sharedRectF;

    /**
     * Returns the shared Matrix, so a later call overwrites what an earlier call returned. A type
     * 11 Value without a float array gives a fresh identity Matrix, and any other Value gives
     * null.
     */
    public static Matrix convertTransform(Value v) {
        if (null != v && 11 == v.getType()) {
            Matrix m = getSharedMatrix();
            if (null != v.getFloatArray()) {
                // setValues takes the nine entries in the row order that convertTransform(Matrix)
                // writes.
                m.setValues(v.getFloatArray());
            } else {
                m = new Matrix();
            }
            return m;
        }
        return null;
    }

    public static Value convertTransform(Matrix m) {
        if (null == m) {
            return null;
        }
        // getValues fills all nine matrix entries in row order, the layout that setValues reads
        // back.
        float[] v = new float[9];
        m.getValues(v);
        return new FloatArrayValue(v);
    }

    /**
     * Like convertTransform, this returns the shared RectF, so a caller that keeps the rectangle
     * must copy it before the next call.
     */
    public static RectF convertRectF(Value v) {
        if (null != v && 11 == v.getType()) {
            RectF rect = getSharedRectF();
            float[] arr = v.getFloatArray();
            // The array is read as left, top, right, bottom, the order convertRectF(RectF) writes;
            // an array that is null or not exactly four long yields the fixed rectangle 0, 0, 800,
            // 1024.
            if (arr != null && arr.length == 4) {
                rect.set(arr[0], arr[1], arr[2], arr[3]);
            }else{
                rect.set(0,0,800,1024);
            }
            return rect;
        }
        return null;
    }

    public static Value convertRectF(RectF rect) {
        if (null == rect) {
            return null;
        }
        float[] v = new float[] { rect.left, rect.top, rect.right,rect.bottom };
        return new FloatArrayValue(v);
    }

    public static Paint.Style convertPaintStyle(Value value, Paint.Style defaultStyle) {
        // Paint style
        final Paint.Style styles[] = Paint.Style.values();

        // The fallback styles.length is out of range, so a missing or non-int Value reaches
        // defaultStyle; with Android's three styles, 1 gives STROKE, while 3 or -1 gives
        // defaultStyle.
        int styleValue = convertInt(value, styles.length);
        if (styleValue < styles.length && styleValue >= 0) {
            return styles[styleValue];
        }

        // Invalid style value
        return defaultStyle;
    }

    /**
     * Created lazily without synchronization and then reused by every caller.
     */
    private static RectF getSharedRectF() {
        if (null == sharedRectF) {
            sharedRectF = new RectF();
        }
        return sharedRectF;
    }

    private static Matrix getSharedMatrix() {
        if (null == sharedMatrix) {
            sharedMatrix = new Matrix();
        }
        return sharedMatrix;
    }

    // ///////////////////////////////////////////////////////////////////
    // mapping between Java Bitmap to Java byte[]
    // ///////////////////////////////////////////////////////////////////
    public static Bitmap convertBitmap(Value v) {
        // A byte array that BitmapFactory cannot decode also gives null, because decodeByteArray
        // returns null in that case.
        if (null != v && 6 == v.getType() && null != v.getByteArray()) {
            byte[] data = v.getByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return null;
    }

    public static Value convertBitmap(Bitmap v) {
        if (null == v) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap.CompressFormat cf = Bitmap.CompressFormat.JPEG;
        // JPEG has no alpha channel, so bitmaps with alpha are saved as PNG; the quality value 80
        // affects only JPEG.
        if (v.hasAlpha()) {
            cf = Bitmap.CompressFormat.PNG;
        }
        v.compress(cf, 80, bos);
        return new ByteArrayValue(bos.toByteArray());
    }

    // ///////////////////////////////////////////////////////////////////
    // mapping between Java String to Java char[]
    // ///////////////////////////////////////////////////////////////////
    public static String convertString(Value v) {
        if (null != v && 7 == v.getType()) {
            // A type 7 Value with no char array reads as the empty string, while any other Value
            // reads as null.
            return v.getCharArray() == null ? "" : new String(v.getCharArray());
        }
        return null;
    }

    public static Value convertString(String v) {
        if (null == v) {
            return null;
        }
        return new CharArrayValue(v.toCharArray());
    }

    // ///////////////////////////////////////////////////////////////////
    // mapping between Java int[] to Java objects
    // ///////////////////////////////////////////////////////////////////
    public static int[] convertIntArray(Value v) {
        if (null != v && 9 == v.getType()) {
            return v.getIntArray();
        }
        return null;
    }

    public static Value convertIntArray(int[] v) {
        if (null == v) {
            return null;
        }
        return new IntArrayValue(v);
    }

    // ///////////////////////////////////////////////////////////////////
    // mapping between Java byte[] to Java objects
    // ///////////////////////////////////////////////////////////////////
    public static Value convertByteArray(byte[] v) {
        if (null == v) {
            return null;
        }
        return new ByteArrayValue(v);
    }

    public static byte[] convertByteArray(Value v) {
        if (null != v && 6 == v.getType()) {
            return v.getByteArray();
        }
        return null;
    }

    // ///////////////////////////////////////////////////////////////////
    // mapping between Java float[] to Java objects
    // ///////////////////////////////////////////////////////////////////
    public static Value convertFloatArray(float[] v) {
        if (null == v) {
            return null;
        }
        return new FloatArrayValue(v);
    }
}
