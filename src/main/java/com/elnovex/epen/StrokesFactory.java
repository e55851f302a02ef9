package com.elnovex.epen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The pen engine: turns pen points with pressure and time into the outline of the stroke they draw,
 * a filled Path whose width at each point follows the pen's pressure.
 */
public class StrokesFactory {
    /** The share of the width that a stroke keeps at no pressure. */
    private static final float MIN_WIDTH_SHARE = 0.4f;

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static StrokesFactory sInstance;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOutline = new Path();
    /**
     * Reused across strokes, and rewind only resets its counts, so the arrays keep their capacity.
     */
    private final Strokes mStrokes = new Strokes();
    private final RectF mDirty = new RectF();
    private float mWidth = 1;

    public StrokesFactory() {
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * A shared factory, for outlines of stored points.
     */
    public static synchronized StrokesFactory getInstance() {
        if (sInstance == null) {
            sInstance = new StrokesFactory();
        }
        return sInstance;
    }

    /** The stroke's width at full pressure. */
    public void setWidth(float width) {
        mWidth = width;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    /** Forgets the points and the outline, for a new stroke. */
    public void rewind() {
        mOutline.rewind();
        mStrokes.count = 0;
        mStrokes.strokeCount = 0;
        mDirty.setEmpty();
    }

    /** Starts a stroke at a point; v is the pressure, 0 to 1. */
    public void moveTo(float x, float y, float v, long time) {
        mStrokes.add(x, y, v, time, true);
        // count - 1 is the point just added, and its piece is appended to the live outline.
        addPiece(mOutline, mStrokes, mStrokes.count - 1, mWidth, mDirty);
    }

    /** Draws on to a point. */
    public void lineTo(float x, float y, float v, long time) {
        mStrokes.add(x, y, v, time, false);
        addPiece(mOutline, mStrokes, mStrokes.count - 1, mWidth, mDirty);
    }

    /** @return true until the stroke has a line: a lone point draws nothing yet */
    public boolean isEmpty() {
        return mStrokes.count < 2;
    }

    /**
     * Adds to dirty the area that the points since the last call cover, and starts a new one.
     */
    public void getDirty(RectF dirty) {
        // mDirty is emptied whether or not it added anything, so each area is handed over only
        // once.
        if (!mDirty.isEmpty()) {
            dirty.union(mDirty);
        }
        mDirty.setEmpty();
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(mOutline, mPaint);
    }

    /** The outline being built; it changes with each point. */
    public Path getOutlineInternal() {
        return mOutline;
    }

    /** A copy of the outline of the points so far. */
    public Path getOutline() {
        return new Path(mOutline);
    }

    /** The outline of stored points, at this factory's width. */
    public Path getOutline(Strokes strokes) {
        Path outline = new Path();
        RectF ignored = new RectF();
        for (int i = 0; i < strokes.count; i++) {
            // The dirty area has no use here, so it goes into a throwaway rectangle.
            addPiece(outline, strokes, i, mWidth, ignored);
        }
        return outline;
    }

    /** Copies the points so far into strokes, and returns it. */
    public Strokes getStrokes(Strokes strokes) {
        // Zeroing the counts drops the target's earlier points, and merge then keeps the stroke
        // breaks.
        strokes.count = 0;
        strokes.strokeCount = 0;
        strokes.merge(mStrokes);
        return strokes;
    }

    /**
     * Adds point i's piece of the outline: a disc of the pressure's width, and the band that joins
     * it to the point before when both are in one stroke.
     */
    private static void addPiece(Path outline, Strokes s, int i, float width, RectF dirty) {
        outline.setFillType(Path.FillType.WINDING);
        float x = s.points[i * 2];
        float y = s.points[i * 2 + 1];
        float r = radius(width, s.pressures[i]);
        outline.addCircle(x, y, r, Path.Direction.CW);
        // For example, a point at (5, 5) with radius 2 marks the area from 3 to 7 on both axes.
        dirty.union(x - r, y - r, x + r, y + r);
        // A stroke's first point has no earlier point in its stroke to join, so it gets only its
        // disc.
        if (i == 0 || s.startsStroke(i)) {
            return;
        }
        float px = s.points[i * 2 - 2];
        float py = s.points[i * 2 - 1];
        float pr = radius(width, s.pressures[i - 1]);
        float dx = x - px;
        float dy = y - py;
        float length = (float) Math.hypot(dx, dy);
        // A zero length gives no direction, and the division below would give NaN. The two discs
        // already cover the spot.
        if (length == 0) {
            return;
        }
        // This is the unit normal to the segment. For a move of (3, 4), with length 5, it is
        // (-0.8, 0.6).
        float nx = -dy / length;
        float ny = dx / length;
        // Clockwise like the discs, so that the winding fill unites them.
        outline.moveTo(px - nx * pr, py - ny * pr);
        outline.lineTo(x - nx * r, y - ny * r);
        outline.lineTo(x + nx * r, y + ny * r);
        outline.lineTo(px + nx * pr, py + ny * pr);
        outline.close();
    }

    private static float radius(float width, float pressure) {
        // Pressures outside 0 to 1 are clamped. For example, width 10 gives radius 2 at pressure
        // 0, 3.5 at 0.5 and 5 at 1.
        float p = Math.max(0, Math.min(1, pressure));
        return width * (MIN_WIDTH_SHARE + (1 - MIN_WIDTH_SHARE) * p) / 2;
    }
}
