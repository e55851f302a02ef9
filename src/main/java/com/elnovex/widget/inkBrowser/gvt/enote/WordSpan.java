package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;

import android.text.style.ReplacementSpan;

/**
 * A handwritten word in a paragraph's stroke text: it stands in for the word's characters and draws
 * the word's strokes, scaled so that the band between the baselines it was written on (the line
 * params) fills the line's text size, and in the color, size and style its spans give.
 */
public class WordSpan extends ReplacementSpan {
    /** Space left after each word, as a share of the line's height. */
    private static final float WORD_GAP = 0.2f;
    /**
     * Skewing x by -0.25 per unit of y happens before the move to the baseline, so the word leans
     * right around the baseline. A point 40 px above the baseline moves 10 px right.
     */
    private static final float ITALIC_SKEW = -0.25f;

    private final Strokes strokes;
    private float lineTop;
    private float lineBottom;
    /**
     * Outline width at scale 1; getOutline doubles it for bold.
     */
    private float strokeWidth = 3;
    private int strokeColor = 0xff000000;
    private int strokeSize;
    private boolean bold;
    private boolean italic;
    private boolean underline;

    /** The outline at scale 1, made when first needed. */
    private Path outline;
    /**
     * Filled only by getOutline, so every use of the band or the width must call getOutline first.
     */
    private final RectF bounds = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordSpan(Strokes strokes) {
        this.strokes = strokes;
    }

    public WordSpan(StrokeNode node) {
        this(node.getStrokeData());
        strokeColor = node.getStrokeColor();
        strokeWidth = node.getStrokeWidth();
    }

    /**
     * The strokes are copied and the outline is not, so the copy builds its own outline on first
     * use.
     */
    public WordSpan(WordSpan other) {
        this(new Strokes(other.strokes));
        lineTop = other.lineTop;
        lineBottom = other.lineBottom;
        strokeWidth = other.strokeWidth;
        strokeColor = other.strokeColor;
        strokeSize = other.strokeSize;
        bold = other.bold;
        italic = other.italic;
        underline = other.underline;
    }

    public Strokes getStrokeData() {
        return strokes;
    }

    /**
     * The baselines, top and bottom, between which the word was written.
     */
    public void setLineParam(float top, float bottom) {
        lineTop = top;
        lineBottom = bottom;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    /**
     * Color, size, italic and underline are applied at draw time, so these setters leave the
     * outline in place.
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    /** The height of the word's line band on the page, in pixels; 0 takes the line's text size. */
    public void setStrokeSize(int size) {
        strokeSize = size;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        invalidate();
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /** Drops the outline, so that it is made again from the strokes. */
    public void invalidate() {
        outline = null;
    }

    private Path getOutline() {
        if (outline == null) {
            StrokesFactory factory = new StrokesFactory();
            factory.setWidth(bold ? strokeWidth * 2 : strokeWidth);
            outline = factory.getOutline(strokes);
            outline.computeBounds(bounds, true);
        }
        return outline;
    }

    /** The band the word was written in: the line params, or the word's own height. */
    private float bandTop() {
        // The line params count only when bottom lies below top; otherwise the word's own bounds
        // give the band.
        return lineBottom > lineTop ? lineTop : bounds.top;
    }

    private float bandHeight() {
        float height = lineBottom > lineTop ? lineBottom - lineTop : bounds.height();
        // A zero or negative height becomes 1, so scale never divides by zero.
        return height > 0 ? height : 1;
    }

    /**
     * Example: text size 30 and line params 60 to 120 give a scale of 30 / 60 = 0.5.
     */
    private float scale(Paint paint) {
        float size = strokeSize > 0 ? strokeSize : paint.getTextSize();
        return size / bandHeight();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Called for its side effect of filling bounds before they are read below.
        getOutline();
        float size = strokeSize > 0 ? strokeSize : paint.getTextSize();
        if (fm != null) {
            // Example: size 30 gives ascent and top -30, descent and bottom 6, and a word 200 wide
            // at scale 0.5 takes 100 + 6 = 106 px.
            fm.ascent = fm.top = -Math.round(size);
            fm.descent = fm.bottom = Math.round(size * WORD_GAP);
        }
        return Math.round(bounds.width() * scale(paint) + size * WORD_GAP);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
            int y, int bottom, Paint textPaint) {
        Path path = getOutline();
        float scale = scale(textPaint);
        Matrix place = new Matrix();
        // The band's bottom lands on the baseline, the word's left edge on x.
        place.setTranslate(-bounds.left, -(bandTop() + bandHeight()));
        // Scaling comes after the band's bottom is moved to the origin, so that point stays on the
        // baseline.
        place.postScale(scale, scale);
        if (italic) {
            place.postSkew(ITALIC_SKEW, 0);
        }
        place.postTranslate(x, y);
        Path placed = new Path();
        path.transform(place, placed);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(placed, paint);
        if (underline) {
            float width = bounds.width() * scale;
            // The underline is half the scaled stroke width, never under 1 px, and sits 2 px below
            // the baseline.
            paint.setStrokeWidth(Math.max(1, strokeWidth * scale / 2));
            canvas.drawLine(x, y + 2, x + width, y + 2, paint);
        }
    }
}
