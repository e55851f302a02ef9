/*
 * Keeps an offscreen ARGB bitmap, at most 1024 pixels per side, that holds a rendered window of
 * the canvas, and repaints only the parts marked dirty. Invalidations add document-space
 * rectangles to a dirty region guarded by its own lock. On draw, the buffer window is first
 * scrolled to cover the visible clip, copying pixels that are still valid through a temporary
 * bitmap and marking the uncovered strips dirty. The dirty region is then repainted through the
 * doc-to-screen transform shifted by the buffer offset, and the buffer is blitted. When the buffer
 * is smaller than the clip, the tree is painted straight onto the host canvas instead.
 */
package com.elnovex.widget.inkBrowser.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.util.Log;

import com.elnovex.util.TempCache;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

public class FullCache extends AbstractCache {
    private static final String LOG_TAG = "Cache";
    /**
     * Cap on each buffer side in pixels; a larger visible clip makes draw bypass the buffer.
     */
    private static final int MAX_BUFFER_SIZE = 1024;
    private Matrix transformMatrix = new Matrix();
    private Rect clipBounds = new Rect();
    private Rect viewport = new Rect();
    /**
     * Scratch rect for the overlap of the old and new buffer windows during a scroll, in canvas
     * pixels.
     */
    private Rect diffRect = new Rect();

    // dirty region
    private Region dirtyRegion = new Region();

    /**
     * Its SRC mode, set in the constructor, makes copied pixels replace the destination, including
     * transparency.
     */
    private Paint copyPaint = new Paint();
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private Bitmap buffer;

    private Canvas bufferCanvas;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Canvas position of the buffer's top-left pixel; the buffer covers
     * offsetX..offsetX+bufferWidth.
     */
    private int offsetX;
    private int offsetY;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Save level that resetBufferCanvas restores to, which drops any clip or matrix left from an
     * earlier pass.
     */
    private int saveCount;

    private TempCache tempCache;

    public FullCache() {
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        tempCache = TempCache.getTempCache();
    }

    @Override
    public void onTransformChanged() {
        // A changed transform makes every buffered pixel stale, because each was rendered with the
        // old transform.
        invalidateAll();
    }

    @Override
    public void setViewport(Rect viewport) {
        this.viewport.set(viewport);
    }

    @Override
    public void setCanvasSize(int width, int height) {
        tempCache.resetFlag();
        // The buffer only grows; a canvas that fits keeps the bitmap and leaves canvasWidth and
        // canvasHeight as they were.
        if (width <= bufferWidth && height <= bufferHeight) {
            return;
        }

        if (width < 1 || height < 1)
            return;

        // Example: a buffer of 800x600 and a canvas of 700x900 give 800x900; a 2000-wide canvas is
        // capped to 1024.
        bufferWidth = Math.max(bufferWidth, width);
        bufferHeight = Math.max(bufferHeight, height);

        if (bufferWidth > MAX_BUFFER_SIZE)
            bufferWidth = MAX_BUFFER_SIZE;

        if (bufferHeight > MAX_BUFFER_SIZE)
            bufferHeight = MAX_BUFFER_SIZE;

        if (buffer != null) {
            if (buffer.getWidth() != bufferWidth
                    || buffer.getHeight() != bufferHeight) {
                buffer.recycle();
                buffer = null;
            }
        }

        canvasWidth = width;
        canvasHeight = height;

        if (buffer == null) {
            try {
                buffer = Bitmap.createBitmap(bufferWidth, bufferHeight,
                        Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // On failure the size drops to zero, so scrollBuffer reports no room, draw paints
                // directly and the next call tries again.
                bufferWidth = 0;
                bufferHeight = 0;
            }
        }

        if (buffer != null) {
            if (bufferCanvas == null) {
                bufferCanvas = new Canvas(buffer);
                saveCount = bufferCanvas.save();
            } else {
                // The existing canvas is moved to the new bitmap, which resets its saved state.
                resetBufferCanvas();
                bufferCanvas.setBitmap(buffer);
                saveCount = bufferCanvas.save();
                clearBufferCanvas();
            }

            // The new bitmap holds nothing valid yet, so the whole buffer must be repainted.
            invalidateAll();
        }
    }

    private void clearBufferCanvas() {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        bufferCanvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    public void invalidate(RectF dirty) {
        // The host view is asked to repaint the area in screen coordinates, all of it for null.
        RectF area = new RectF(viewport);
        // Null dirties everything and keeps area as the full viewport. Otherwise the document rect
        // is rounded outward to whole units, and area is replaced by its screen-space bounds.
        if (dirty == null)
            invalidateAll();
        else {
            Rect rect = new Rect();
            dirty.roundOut(rect);
            markDirtyRect(rect);
            mRendererImpl.getDoc2ScreenTransform().mapRect(area, dirty);
        }
        refresh(area);
    }

    @Override
    public void invalidate(GraphicsNode node) {

    }

    @Override
    public void draw(Canvas canvas) {
        if (mData == null || !mData.isReady())
            return;

        // clipBounds ends up as the visible part of the viewport, and scrollBuffer reads it, so it
        // must be set before prepareBuffer.
        canvas.getClipBounds(clipBounds);
        if (clipBounds.intersect(viewport)) {
            if (prepareBuffer()) {
                canvas.drawBitmap(buffer, offsetX, offsetY, bitmapPaint);
            } else {
                canvas.save();
                canvas.concat(mRendererImpl.getDoc2ScreenTransform());
                mData.getGVTTree().paint(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public Bitmap exportBitmap(Rect rect) {
        // Updates the buffer from the last draw's clip. rect is in buffer pixels, which are offset
        // from the canvas by offsetX and offsetY.
        prepareBuffer();
        if (rect == null)
            return Bitmap.createBitmap(buffer);

        return Bitmap.createBitmap(buffer, rect.left, rect.top, rect.width(),
                rect.height());
    }

    @Override
    public void dispose() {
        bufferCanvas = null;
        if (buffer != null) {
            // Recycling frees the pixel memory without waiting for garbage collection.
            buffer.recycle();
            buffer = null;
        }
        tempCache.dispose();
        tempCache = null;
    }

    private void invalidateAll() {
        markDirtyRect((Rect) null);
    }

    private void markDirtyRect(Rect rect) {
        // Every access to dirtyRegion locks on it, because drawDirtyRegion reads and empties it
        // under the same lock.
        synchronized (dirtyRegion) {
            // Covers half the int range each way, so any later draw repaints the full buffer; a
            // right or bottom edge of Integer.MAX_VALUE would make the region empty.
            if (rect == null)
                dirtyRegion.set(Integer.MIN_VALUE / 2, Integer.MIN_VALUE / 2,
                        Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            else
                dirtyRegion.union(rect);
        }
    }

    /**
     * Takes a region in screen pixels, maps each of its rectangles to document space and rounds
     * outward, so the dirty area never falls short of the uncovered pixels.
     */
    private void markDirtyRegion(Region region) {
        RectF rectF = new RectF();
        Rect rect = new Rect();
        Matrix screen2Doc = mRendererImpl.getScreen2DocTransform();
        RegionIterator iterator = new RegionIterator(region);
        synchronized (dirtyRegion) {
            while (iterator.next(rect)) {
                rectF.set(rect);
                screen2Doc.mapRect(rectF);
                rectF.roundOut(rect);
                dirtyRegion.op(rect, Region.Op.UNION);
            }
        }
    }

    /**
     * Restores the buffer canvas to its base clip and matrix, then saves again so the next reset
     * can return to the same level.
     */
    private Canvas resetBufferCanvas() {
        Canvas canvas = bufferCanvas;
        canvas.restoreToCount(saveCount);
        saveCount = canvas.save();

        return canvas;
    }

    /**
     * Moves the buffer window to cover clipBounds, leaving about half the spare size as margin on
     * each side. Returns false only when the buffer is narrower or shorter than the clip.
     */
    private boolean scrollBuffer() {
        int marginX = (bufferWidth - clipBounds.width()) / 2;
        int marginY = (bufferHeight - clipBounds.height()) / 2;

        // Buffer is too small
        if (marginX < 0 || marginY < 0)
            return false;

        // Example: with a 1024 buffer and a 600 clip, marginX is 212. If the clip moves to
        // 700..1300 while offsetX is 0, the buffer ends at 1024 < 1300, so left = 1300 - 1024 +
        // 212 = 488, unless the canvas is narrower than that.
        int left = offsetX;
        if (offsetX > clipBounds.left) {
            // buffer starts right of the visible area
            left = Math.max(0, clipBounds.left - marginX);
        } else if (offsetX + bufferWidth < clipBounds.right) {
            // buffer ends left of the visible area
            left = Math.min(canvasWidth, clipBounds.right - bufferWidth
                    + marginX);
        }

        int top = offsetY;
        if (offsetY > clipBounds.top) {
            // buffer starts below the visible area
            top = Math.max(0, clipBounds.top - marginY);
        } else if (offsetY + bufferHeight < clipBounds.bottom) {
            // buffer ends above the visible area
            top = Math.min(canvasHeight, clipBounds.bottom - bufferHeight
                    + marginY);
        }

        if (left != offsetX || top != offsetY) {
            int drawWidth = left + bufferWidth;
            int drawHeight = top + bufferHeight;

            diffRect.set(left, top, drawWidth, drawHeight);
            // Pixels in the overlap of the old and new windows can be kept; everything else must
            // be repainted.
            if (diffRect.intersect(offsetX, offsetY, offsetX + bufferWidth,
                    offsetY + bufferHeight)) {
                Log.v(LOG_TAG, "copy " + diffRect + " to " + "("
                        + (offsetX - left) + ", " + (offsetY - top) + ")");

                Canvas tempCanvas = tempCache.prepareTempBitmap(bufferWidth,
                        bufferHeight);
                if (tempCanvas != null) {
                    // copy to temp
                    tempCanvas.save();
                    // Shifts the old pixels by the window move; with offsetX 0 and left 488, old
                    // buffer x 488 lands at x 0.
                    tempCanvas.translate(offsetX - left, offsetY - top);
                    tempCanvas.drawBitmap(buffer, 0, 0, copyPaint);
                    tempCanvas.restore();

                    // copy to buffer
                    Canvas canvas = resetBufferCanvas();
                    // The clip limits the copy-back to where the shifted old window falls.
                    canvas.clipRect(offsetX - left, offsetY - top, offsetX
                            - left + bufferWidth, offsetY - top + bufferHeight);
                    canvas.drawBitmap(tempCache.getTempBitmap(), 0, 0,
                            copyPaint);

                    // The part of the new window outside the overlap has no valid pixels, so it is
                    // marked dirty.
                    Region region = new Region(left, top, left + bufferWidth,
                            top + bufferHeight);
                    region.op(diffRect, Region.Op.DIFFERENCE);
                    markDirtyRegion(region);
                } else {
                    // Without a temporary bitmap nothing is copied, and the whole buffer is
                    // repainted.
                    invalidateAll();
                }
            } else {
                // The new window does not touch the old one, so no pixel can be reused.
                invalidateAll();
            }
            // The offsets are updated only after copying, because the copy needs the old values.
            offsetX = left;
            offsetY = top;
        }

        return true;
    }

    private boolean prepareBuffer() {
        if (!scrollBuffer())
            return false;

        Canvas canvas = resetBufferCanvas();
        transformMatrix.set(mRendererImpl.getDoc2ScreenTransform());
        // The matrix maps the document to the screen, then shifts so that screen point (offsetX,
        // offsetY) lands on buffer pixel (0, 0).
        transformMatrix.postTranslate(-offsetX, -offsetY);
        canvas.setMatrix(transformMatrix);
        drawDirtyRegion(canvas);

        return true;
    }

    /**
     * Reads the region as a path and empties it under the lock, so invalidations that arrive while
     * painting wait for the next pass. The clipped area is cleared to transparent before the tree
     * paints over it.
     */
    private void drawDirtyRegion(Canvas canvas) {
        Path dirty = new Path();
        synchronized (dirtyRegion) {
            dirty = dirtyRegion.getBoundaryPath();
            dirtyRegion.setEmpty();
        }

        if (!dirty.isEmpty()) {
            canvas.save();
            canvas.clipPath(dirty);
            canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            mData.getGVTTree().paint(canvas);
            canvas.restore();
        }
    }
}
