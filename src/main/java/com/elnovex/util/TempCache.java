/*
 * Keeps one shared scratch bitmap and its Canvas behind soft references, so the memory can be
 * reclaimed under pressure. prepareTempBitmap reuses the canvas when the last allocation is at
 * least as large as requested and still reachable; otherwise it allocates a bitmap of exactly the
 * requested size. getTempBitmap returns the bitmap behind the latest canvas, which may be larger
 * than asked for. After an OutOfMemoryError, allocation stops and null is returned until resetFlag
 * is called.
 */
package com.elnovex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elnovex.utils.latest.Log;

import java.lang.ref.SoftReference;

/**
 * This class will control a global temp bitmap.
 * Some code like @see Bitmap#getPixel need a temp bitmap.
 *
 */
public final class TempCache {
    
    private int cachedWidth;
    private int cachedHeight;
    private SoftReference<Canvas> canvasRef;
    private SoftReference<Bitmap> bitmapRef;
    private boolean allocationFailed;
    private static TempCache instance;
    
    public static TempCache getTempCache() {
        if(instance == null) {
            instance = new TempCache();
        }
        return instance;
    }
    
    /**
     * 复用足够大的缓存位图，否则新建一张。
     * 
     * @param width 临时位图的宽
     * @param height 临时位图的长
     * @return 临时位图的Canvas，申请失败时为null
     */
    public final Canvas prepareTempBitmap(int width, int height) {
        Canvas result = null;
        // cachedWidth and cachedHeight describe the last allocation even after its soft reference
        // is cleared. With 800 by 600 cached, a request for 400 by 300 reuses it, while 1000 by
        // 300 allocates 1000 by 300.
        if(canvasRef != null && cachedWidth >= width && cachedHeight >= height){
            result = canvasRef.get();
        }
        
        if(result == null && allocationFailed == false) {
            try {
                Log.v("Cache", "create new bitmap "+width+" * "+height);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                result = new Canvas(bitmap);
                
                bitmapRef = new SoftReference<Bitmap>(bitmap);
                canvasRef = new SoftReference<Canvas>(result);
                cachedWidth = width;
                cachedHeight = height;
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
                allocationFailed = true;
            }
            
        }
        return result;
    }
    
    public final Bitmap getTempBitmap()
    {
    	if(bitmapRef != null)
    	return bitmapRef.get();
    	else
    	return null;
    }
    
    public final void resetFlag() {
        allocationFailed = false;
    }
    
    public final void dispose() {
        // Only drops the references; the bitmap is not recycled here.
        canvasRef = null;
        bitmapRef = null;
        
    }
}
