/*
 * Groups span classes used inside spanned text. Storable is a marker type that adds Serializable
 * to a span. CandidateSpan attaches a character array to a range and leaves the drawing untouched.
 * DumpSpan replaces its range with a dashed horizontal line, using the paint's font metrics so the
 * line keeps the height of the surrounding text.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

import java.io.Serializable;

public class Span {
    public static interface Storable extends Serializable {

    }

    /**
     * Carries the alternative characters for the range it covers. SpannedTextImpl attaches one to
     * a single character, and its updateDrawState is empty, so the text draws as if the span were
     * absent.
     */
    public static class CandidateSpan extends CharacterStyle {
        private char[] candidates;
        public CandidateSpan(char[] cands) {
            // The array reference is stored as given, so later changes to the caller's array show
            // through getCandidates.
            candidates = cands;
        }

        public char[] getCandidates() {
            return candidates;
        }

        /* (non-Javadoc)
         * @see android.text.style.CharacterStyle#updateDrawState(android.text.TextPaint)
         */
        @Override
        public void updateDrawState(TextPaint tp) {
        }
    }

    public static class DumpSpan extends ReplacementSpan {
        static final float padding = 2f;
        /**
         * One static paint is shared by every DumpSpan and set up once in the static block. That
         * is why draw locks on it.
         */
        static Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
        private float textWidth = 0;
        private float baseOffset = 0;

        static {
            dashPaint.setStrokeWidth(2);
            dashPaint.setColor(0xFF888888);
            dashPaint.setStrokeJoin(Paint.Join.ROUND);
            dashPaint.setStrokeCap(Paint.Cap.ROUND);
            dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 5, 5, 5}, 1));
        }

        public DumpSpan(float baseOffset) {
            this.baseOffset = baseOffset;
        }

        /* (non-Javadoc)
         * @see android.text.style.ReplacementSpan#getSize(android.graphics.Paint, java.lang.CharSequence, int, int, android.graphics.Paint.FontMetricsInt)
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                Paint.FontMetricsInt fm) {
            // The paint's metrics are copied into fm so that lines holding this span keep the
            // ascent and descent of normal text.
            paint.getFontMetricsInt(fontMetrics);
            if (fm != null) {
                fm.ascent = fontMetrics.ascent;
                fm.descent = fontMetrics.descent;
                fm.bottom = fontMetrics.bottom;
                fm.top = fontMetrics.top;
            }
            textWidth = paint.measureText(text, start, end);
            // The width reported to the layout is the paint's text size, whatever the covered
            // characters measure. draw uses the same length for the line.
            return (int)paint.getTextSize();
        }

        /* (non-Javadoc)
         * @see android.text.style.ReplacementSpan#draw(android.graphics.Canvas, java.lang.CharSequence, int, int, float, int, int, int, android.graphics.Paint)
         */
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                float x, int top, int y, int bottom, Paint paint) {
            synchronized (dashPaint) {
                // The line sits 2 pixels above bottom minus baseOffset; for example, bottom 40 and
                // baseOffset 6 give y1 = 32.
                float y1 = bottom - baseOffset - 2;
                canvas.drawLine(x, y1, x+paint.getTextSize(), y1, dashPaint);
            }
        }

        /* (non-Javadoc)
         * @see android.text.style.CharacterStyle#updateDrawState(android.text.TextPaint)
         */
        @Override
        public void updateDrawState(TextPaint tp) {
        }
    }
}
