/*
 * Converts between Java and Android values and TypedData holders. Each read method accepts data
 * only when its type code matches the one it expects, and otherwise returns the given default or
 * null. Each from method wraps its value in a new holder, and most of those that take an object
 * return null when given null.
 */
package com.elnovex.widget.inkBrowser.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.xmlmodel.BooleanData;
import com.elnovex.widget.inkBrowser.xmlmodel.ByteArrayData;
import com.elnovex.widget.inkBrowser.xmlmodel.CharArrayData;
import com.elnovex.widget.inkBrowser.xmlmodel.FloatArrayData;
import com.elnovex.widget.inkBrowser.xmlmodel.FloatData;
import com.elnovex.widget.inkBrowser.xmlmodel.IntArrayData;
import com.elnovex.widget.inkBrowser.xmlmodel.IntData;
import com.elnovex.widget.inkBrowser.xmlmodel.TypedData;

import java.io.ByteArrayOutputStream;

public class ValueConverter {

    public static boolean readBoolean(TypedData data, final boolean defValue) {
        boolean value = defValue;
        // Type code 0 is the only one read as a boolean; null or any other type gives defValue.
        if (data != null && data.getType() == 0) {
            value = data.getBoolean();
        }
        return value;
    }

    public static TypedData fromBoolean(Boolean bool) {
        BooleanData d = new BooleanData();
        d.setBoolean(bool);
        return d;
    }

    public static int readInt(TypedData data, int defValue) {
        int value = defValue;
        // For example, int data holding 7 returns 7, while float data holding 7.0 returns
        // defValue, since only type code 4 is read.
        if (data != null && data.getType() == 4) {
            value = data.getInt();
        }
        return value;
    }

    public static TypedData fromInt(int v) {
        IntData d = new IntData();
        d.setInt(v);
        return d;
    }

    public static float readFloat(TypedData data, float defValue) {
        float value = defValue;
        if (data != null && data.getType() == 6) {
            value = data.getFloat();
        }
        return value;
    }

    public static TypedData fromFloat(float v) {
        FloatData d = new FloatData();
        d.setFloat(v);
        return d;
    }

    public static Matrix readMatrix(TypedData data) {
        Matrix value = null;
        // The first nine floats fill the matrix row by row, as Matrix.setValues takes them;
        // fromMatrix writes them in the same order.
        if (data != null && data.getType() == 14) {
            value = obtainMatrix();
            value.setValues(data.getFloatArray());
        }
        return value;
    }

    public static TypedData fromMatrix(Matrix data) {
        if (null == data) {
            return null;
        }
        // A nine-float holder is filled in place by getValues.
        FloatArrayData d = new FloatArrayData(9);
        data.getValues(d.getFloatArray());
        return d;
    }

    public static RectF readRect(TypedData data) {
        RectF value = null;
        if (data != null && data.getType() == 14) {
            value = obtainRect();
            // Indices 0 to 3 become left, top, right and bottom, the order fromRect writes; for
            // example, [10, 20, 110, 220] gives a rect 100 wide and 200 tall.
            float[] rect = data.getFloatArray();
            value.set(rect[0], rect[1], rect[2], rect[3]);
        }
        return value;
    }

    public static TypedData fromRect(RectF rect) {
        if (null == rect) {
            return null;
        }
        FloatArrayData d = new FloatArrayData(4);
        float[] array = d.getFloatArray();
        array[0] = rect.left;
        array[1] = rect.top;
        array[2] = rect.right;
        array[3] = rect.bottom;
        return d;
    }

    public static Paint.Style readPaintStyle(TypedData data, Paint.Style defValue) {
        Paint.Style[] styles = Paint.Style.values();
        // Missing or non-int data yields styles.length, one past the last index, so it lands on
        // defValue like any negative or too-large ordinal. With the three Android styles, 0 is
        // FILL, 1 is STROKE and 2 is FILL_AND_STROKE.
        int index = ValueConverter.readInt(data, styles.length);
        if (index < styles.length && index >= 0) {
            return styles[index];
        } else {
            return defValue;
        }
    }

    // Shared instance, reused by every call to readRect
    private static RectF sharedRect;

    private static RectF obtainRect() {
        if (sharedRect == null) {
            sharedRect = new RectF();
        }
        return sharedRect;
    }

    // Shared instance, reused by every call to readMatrix
    private static Matrix sharedMatrix;

    private static Matrix obtainMatrix() {
        if (sharedMatrix == null) {
            sharedMatrix = new Matrix();
        }
        return sharedMatrix;
    }

    public static Bitmap readBitmap(TypedData data) {
        Bitmap value = null;
        if (data != null && data.getType() == 9) {
            byte[] imageData = data.getByteArray();
            // BitmapFactory returns null for bytes it can't decode, so a null result can mean
            // either missing or undecodable data.
            value = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }
        return value;
    }

    public static TypedData fromBitmap(Bitmap data) {
        if (null == data) {
            return null;
        }
        final Bitmap.CompressFormat format;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Bitmaps with alpha are stored as PNG, which ignores the quality setting and keeps
        // transparency; opaque ones are stored lossily as JPEG at quality 80.
        if (data.hasAlpha()) {
            format = Bitmap.CompressFormat.PNG;
        } else {
            format = Bitmap.CompressFormat.JPEG;
        }

        data.compress(format, 80, os);
        ByteArrayData bitmapAttr = new ByteArrayData();
        bitmapAttr.setByteArray(os.toByteArray());
        return bitmapAttr;
    }

    public static String readString(TypedData data) {
        String value = null;
        if (data != null && data.getType() == 10) {
            // The char array is copied into a new String; type code 10 is the only one accepted.
            value = new String(data.getCharArray());
        }
        return value;
    }

    public static TypedData fromString(String str) {
        if (null == str) {
            return null;
        }
        TypedData d = new CharArrayData();
        d.setCharArray(str.toCharArray());
        return d;
    }

    public static int[] readIntArray(TypedData data) {
        int[] value = null;
        if (data != null && data.getType() == 12) {
            value = data.getIntArray();
        }
        return value;
    }

    public static TypedData fromIntArray(int[] data) {
        if (null == data) {
            return null;
        }
        TypedData d = new IntArrayData();
        d.setIntArray(data);
        return d;
    }

    public static TypedData fromByteArray(byte[] data) {
        if (null == data) {
            return null;
        }
        TypedData d = new ByteArrayData();
        d.setByteArray(data);
        return d;
    }

    public static byte[] readByteArray(TypedData data) {
        byte[] value = null;
        if (data != null && data.getType() == 9) {
            value = data.getByteArray();
        }
        return value;
    }

    public static TypedData fromFloatArray(float[] data) {
        if (null == data) {
            return null;
        }
        TypedData d = new FloatArrayData();
        d.setFloatArray(data);
        return d;
    }
}
