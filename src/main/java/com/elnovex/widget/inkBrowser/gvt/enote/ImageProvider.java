/*
 * Supplies drawables for image spans whose images live as entries under "ink/image/" in an eoxml
 * file. setFilePath records the file and lists its image names, and it must run before loadImage,
 * which otherwise returns a placeholder. loadImage answers from a soft-reference drawable cache,
 * then from a static bitmap cache filled by addBitmap. On a miss it returns a placeholder and
 * starts a thread that reads and decodes the entry, caches it, and posts a swap of the span for
 * its clone. The static instance is replaced by every constructor call.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.Log;

import com.elnovex.util.SwingUtilities;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.zip.ZipEntry;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片提供器
 */
public class ImageProvider {
    private static final String TAG = "ImageProvider";
    /**
     * Holds image names with the "ink/image/" prefix stripped. setFilePath refills it, and
     * addBitmap refuses names that are already in it.
     */
    private ArrayList<String> fileImgList = new ArrayList<String>();
    private String filePath;
    private static ImageProvider instance = null;
    /** key is the image name*/
    private Map<String, SoftReference<Drawable>> drawableCache = Collections.synchronizedMap(
            new HashMap<String, SoftReference<Drawable>>());
    /**
     * This map is static, so it is shared by every instance. It keeps strong references until
     * freeCache runs.
     */
    private static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    
    /**
     * Placeholder with 40 by 40 bounds that draws a gray outlined box with a red "?".
     */
    private class LoadingDrawable extends Drawable {
        private Paint paint;
        private Paint paint2;
        
        public LoadingDrawable() {
            paint = new Paint();
            paint.setColor(Color.RED);
            paint.setTextSize(28);
            paint.setStrokeWidth(4);
            
            paint2 = new Paint();
            paint2.setColor(Color.LTGRAY);
            paint2.setStrokeWidth(3);
            paint2.setStyle(Paint.Style.STROKE);
            
            this.setBounds(0, 0, 40, 40);
        }
        
        @Override
        public void draw(Canvas canvas) {
            canvas.drawRect(5, -5, 35, 25, paint2);
            canvas.drawText(" ? ", 6, 22, paint);
        }

        @Override
        public int getOpacity() {
            return 0;
        }

        /**
         * Alpha and color filters are ignored, so the placeholder always draws in its fixed
         * colors.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }
    }
    
    public ImageProvider() {
       Log.d(TAG, "initialing.");
       instance = this;
    }

    /**
     * Creates an instance on the first call. After that it returns whichever instance was
     * constructed last.
     */
    public static ImageProvider getInstance() {
        if (instance == null) {
            instance = new ImageProvider();
        }
        return instance;
    }

    /**
     * Set the file path for image. It will clear all content in file list,
     * and then get all image names inside the file
     */
    public void setFilePath(String filePath) {
        // A null path leaves the previous path and image list unchanged.
        if (filePath == null) {
            Log.e(TAG, "[setFilePath] the file Path is null.");
            return;
        }
        this.filePath = filePath;

        // The list is cleared before reading, so an IOException leaves only the names listed
        // before the failure.
        fileImgList.clear();
        EoxmlReader eoxmlReader = null;
        try {
            eoxmlReader = EoxmlFactory.getReader(filePath);
            Enumeration<? extends ZipEntry> zeEnum = eoxmlReader.entries();
            while (zeEnum.hasMoreElements()) {
                ZipEntry ze = zeEnum.nextElement();
                String name = ze.getName();
                if (name.startsWith("ink/image/")) {
                    // For example, "ink/image/a.png" is stored as "a.png".
                    fileImgList.add(name.replaceFirst("ink/image/", ""));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (eoxmlReader != null) {
                    eoxmlReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<String> getFileImgList() {
        if (fileImgList == null)
            fileImgList = new ArrayList<String>();
        return fileImgList;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * Names already present in the file are skipped, so these bitmaps only add images the file
     * lacks. Adding the same name again replaces the earlier bitmap.
     */
    public void addBitmap(String name, Bitmap bitmap) {
        if (this.fileImgList.contains(name)) {
            return;
        }

        if (bitmap == null) {
            Log.e(TAG, "[addBitmap] bitmap name " + name + " is null!");
            return;
        }
        bitmapCache.put(name, bitmap);
    }

    /**
     * Looks in the bitmap cache, then the drawable cache. It returns null for a cleared reference
     * or a drawable that is not a BitmapDrawable, and it never starts a load.
     */
    public Bitmap getBitmapFromMemory(String imgName) {
        // get from bitmap cache
        Bitmap bitmap = bitmapCache.get(imgName);
        if (bitmap != null) {
            return bitmap;
        }

        // get from drawable cache
        SoftReference<Drawable> ref = drawableCache.get(imgName);
        if (ref == null) {
            return null;
        }

        Drawable drawable = ref.get();
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }

        return null;
    }

    /**
     * The lock is static, so all loader threads, across instances, read images one at a time.
     */
    private static final Integer LOCK = 1;

    private class ImgGetThread extends Thread {
        private SpanCollection.AbsImageSpan span;

        public ImgGetThread(SpanCollection.AbsImageSpan span) {
            this.span = span;
        }

        @Override
        public void run() {
            synchronized (LOCK) {
                Drawable drawable = null;
                EoxmlReader eoxmlReader = null;
                String imgName = this.span.getName();

                // The cache is checked again inside the lock because an earlier thread for the
                // same name may have filled it while this one waited, which avoids a second read.
                SoftReference<Drawable> ref = drawableCache.get(imgName);
                if (ref != null) {
                    drawable = ref.get();
                }
                if (drawable == null) {
                    try {
                        eoxmlReader = EoxmlFactory
                                .getReader(ImageProvider.this.filePath);
                        byte[] data = eoxmlReader.read("ink/image/" + imgName);
                        Bitmap bitmap = null;
                        if (data != null) {
                            bitmap = BitmapFactory.decodeByteArray(data, 0,
                                    data.length);
                        }
                        if (bitmap != null) {
                            // The drawable is sized to the span's width and height, not to the
                            // bitmap's own size.
                            drawable = createBitmapDrawable(bitmap,
                                    span.getWidth(), span.getHeight());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (eoxmlReader != null) {
                                eoxmlReader.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A failed load caches nothing, so the next loadImage for this name starts another
                // thread.
                if (drawable == null) {
                    new IllegalStateException("ImgGetThread getBitmap in ["
                            + filePath + "] is null").printStackTrace();
                    return;
                }
                // The drawable is cached before the swap is posted, so lookups after the swap find
                // it.
                drawableCache.put(imgName, new SoftReference<Drawable>(
                        drawable));

                // The text is shown in views, so the span is swapped on the main thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // find the span
                        int start = span.getEditable().getSpanStart(span);
                        int end = span.getEditable().getSpanEnd(span);
                        // The span may have been removed from the text while loading. A position
                        // of -1 means it is no longer attached.
                        if (start == -1 || end == -1) {
                            Log.e(TAG, "[ImgGetThread] the originSpan is not here");
                            return;
                        }
                        // set new span
                        try {
                            span.getEditable().removeSpan(span);
                            // The clone goes over the same range. With exclusive flags, text typed
                            // at either edge is not covered.
                            span.getEditable().setSpan(span.cloneSpan(), start, end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Never blocks on I/O. A bad path, a null span or a null name gets a placeholder at once, and
     * a cache miss gets one while the thread loads.
     */
    public Drawable loadImage(SpanCollection.AbsImageSpan span) {
        if (filePath == null || filePath.trim().equals("")) {
            Log.e(TAG, "[loadImage] mFilePath is null");
            return new LoadingDrawable();
        }

        if (span == null) {
            Log.e(TAG, "[loadImage] imgSpan is null");
            return new LoadingDrawable();
        }

        if (span.getName() == null) {
            Log.e(TAG, "[loadImage] imgSpan.getName() is null");
            return new LoadingDrawable();
        }

        // get from cache
        Drawable drawable = null;
        SoftReference<Drawable> ref = drawableCache.get(span.getName());
        if (ref != null) {
            drawable = ref.get();
        }
        
        // get from bitmap cache
        if (drawable == null) {
            // A bitmap from addBitmap becomes a new drawable on each call and is not stored in the
            // drawable cache.
            Bitmap bitmap =  bitmapCache.get(span.getName());
            if (bitmap != null) {
                drawable = createBitmapDrawable(bitmap, span.getWidth(), span.getHeight());
            }
        }

        // if null, run a thread to get it
        if (drawable == null) {
            // Each miss starts its own thread, even if one for the same name is still pending. The
            // re-check inside the thread keeps the later ones from reading again.
            new ImgGetThread(span).start();
            drawable = new LoadingDrawable();

        }
        return drawable;
    }

    /**
     * Clearing the static bitmap cache affects every instance. The file path and image list are
     * kept.
     */
    public void freeCache() {
        Log.d(TAG, "[freeCache]");
        drawableCache.clear();
        bitmapCache.clear();
    }

    private Drawable createBitmapDrawable(Bitmap bitmap, int width, int height) {
        Drawable drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }
}
