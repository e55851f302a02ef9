/*
 * Extends the editable text base with a start position and per-character candidate lists, both
 * stored as spans. The start position lives in one LeftTopSpan kept on the first character, and
 * replace and trim re-attach it there after edits. Candidates are single-character CandidateSpans,
 * and getCandidate reads them straight from the inherited span arrays. Span positions stored past
 * mGapStart include mGapLength, so every reader here subtracts it to get text offsets.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.elnovex.util.EditableImpl;

public class SpannedTextImpl extends EditableImpl implements SpannedText {

    /**
     * Each instance owns this one span object. setStartLeftTop changes its fields in place rather
     * than replacing it, and it is attached only while the text is non-empty.
     */
    private LeftTopSpan startLeftTopSpan = new LeftTopSpan(0, 0);

    /**
     * Create a new SpannedTextImpl with empty contents
     */
    public SpannedTextImpl() {
        this("");
    }

    /**
     * Create a new SpannedTextImpl containing a copy of the
     * specified text.
     */
    public SpannedTextImpl(CharSequence text)  {
        this(text, 0, text.length());
    }

    /**
     * Create a new SpannedTextImpl containing a copy of the
     * specified slice of the specified text.
     */
    public SpannedTextImpl(CharSequence text, int start, int end)  {
        super(text, start, end);
        // When the source is itself SpannedText, its start position is copied. That is how clone
        // keeps the position.
        if (text instanceof SpannedText) {
            SpannedText st = (SpannedText)text;
            this.setStartLeftTop(st.getStartLeft(), st.getStartTop());
        }
    }

    @Override
    public EditableImpl replace(int st, int en, CharSequence tb, int start,
            int end) {
        // The inserted text is copied and its own LeftTopSpan removed, so it cannot bring a second
        // start marker into this text.
        if (tb instanceof SpannedTextImpl) {
            SpannedTextImpl stb = new SpannedTextImpl(tb);
            stb.removeSpan(stb.startLeftTopSpan);
            tb = stb;
        }
        EditableImpl ret = super.replace(st,en,tb,start,end);
        // An edit at offset 0 may have moved or dropped the first character, so the marker is put
        // back on [0,1) whenever any text remains.
        if (st == 0 && length() > 0)
            this.setSpan(startLeftTopSpan, st, st+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ret;
    }

    public SpannedText trim() {
        // Only the position of the last character with code 127 is needed here. It bounds the
        // backward deletion loop.
        int idx = lastIndexOf((char)127);
        if (idx > -1) {
            SpannedText rto = clone();
            // Deleting from high to low indices keeps the unvisited indices valid. For example,
            // length 3 with that character at index 1 gives idx = 1 and a result of length 2.
            for (int i=idx; i>=0; i--) {
                if (rto.charAt(i) == 127)
                    rto.delete(i, i+1);
            }

            if (rto.length() > 0) {
                // Deletions can leave several LeftTopSpans on the first character. The first one
                // returned is kept, all are removed, and the kept one is re-attached to exactly
                // [0,1).
                LeftTopSpan[] spans = rto.getSpans(0, 1, LeftTopSpan.class);
                LeftTopSpan span = spans[0];
                for (LeftTopSpan s : spans)
                    rto.removeSpan(s);
                rto.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            return rto;
        }
        // With nothing to remove, the same object is returned. SpannedTextNode.getSavingLayout
        // relies on this identity to skip building a new layout.
        return this;
    }

    @Override
    public void setStartLeftTop(int startLeft, int startTop) {
        this.startLeftTopSpan.left = startLeft;
        this.startLeftTopSpan.top = startTop;
        // A [0,1) span needs at least one character. Empty text still holds the values in the span
        // object, and the getters return them.
        if (length() > 0)
            this.setSpan(startLeftTopSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /* (non-Javadoc)
     * @see com.elnovex.widget.inkBrowser.gvt.SpannedText#setCandidates(int, char[])
     */
    @Override
    public void setCandidates(int offset, char[] candidates) {
        // Any candidate spans getSpans finds for this character are removed first, so the new one
        // is the only one over that range.
        Span.CandidateSpan[] candSpans = this.getSpans(offset, offset+1, Span.CandidateSpan.class);
        for (Span.CandidateSpan s : candSpans)
            this.removeSpan(s);
        this.setSpan(new Span.CandidateSpan(candidates), offset, offset+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public char[] getCandidate(int offset) {
        char[] rto = null;
        int	olen = length();

        // An offset outside [0, length) returns null without scanning.
        if (offset < 0 || offset >= olen)
            return null;

        Class<? extends Object> kind = Span.CandidateSpan.class;
        int count = mSpanCount;
        Object[] spans = mSpans;
        int[] starts = mSpanStarts;
        int[] ends = mSpanEnds;
        int[] flags = mSpanFlags;
        int gs = mGapStart;
        int gl = mGapLength;

        int spanStart;
        int spanEnd;
        // The scan matches only a CandidateSpan that starts exactly at offset and covers one
        // character. The first match in array order wins, and null means none was found.
        for (int i = 0; i < count; i++) {
            spanStart = starts[i];
            spanEnd = ends[i];

            // Stored positions past the gap start are shifted back by the gap length to give real
            // text offsets.
            if (spanStart > gs)
                spanStart -= gl;
            if (spanEnd > gs)
                spanEnd -= gl;

            if (spanStart == offset &&
                    spanStart+1 == spanEnd &&
                    kind.isInstance(spans[i])) {
                rto = ((Span.CandidateSpan)spans[i]).getCandidates();
                break;
            }
        }

        return rto;
    }

    @Override
    public SpannedText clone() {
        // Uses the copy constructor, which copies the text and its start position.
        return new SpannedTextImpl(this);
    }

    public int lastIndexOf(char ic) {
        // A backward linear scan that returns -1 when the character is absent.
        for (int i=length()-1; i>=0; i--) {
            if (charAt(i) == ic)
                return i;
        }
        return -1;
    }

    @Override
    public Object[] getAllSpans() {
        // Only the first mSpanCount entries are live, so the copy stops there. Index i in this
        // array matches index i in the starts and ends arrays below.
        Object[] spans = new Object[mSpanCount];
        System.arraycopy(mSpans, 0, spans, 0, mSpanCount);
        return spans;
    }

    @Override
    public int[] getAllSpansStarts() {
        int[] starts = new int[mSpanCount];
        for (int i=0; i<mSpanCount; i++) {
            starts[i] = mSpanStarts[i];
            // Positions past the gap are converted to text offsets, as in getCandidate.
            if (starts[i] > mGapStart)
                starts[i] -= mGapLength;
        }
        return starts;
    }

    @Override
    public int[] getAllSpansEnds() {
        int[] ends = new int[mSpanCount];
        for (int i=0; i<mSpanCount; i++) {
            ends[i] = mSpanEnds[i];
            if (ends[i] > mGapStart)
                ends[i] -= mGapLength;
        }
        return ends;
    }

    @Override
    public int getStartLeft() {
        return this.startLeftTopSpan.left;
    }

    @Override
    public int getStartTop() {
        return this.startLeftTopSpan.top;
    }

    /**
     * Stores the start position of the text. As a leading-margin span, it indents only the first
     * line by left pixels. It draws nothing in the margin.
     */
    public static class LeftTopSpan implements NoCopySpan, LeadingMarginSpan, Span.Storable {
        /**
         * For serializable.
         */
        private static final long serialVersionUID = 1L;

        private int left;
        private int top;

        public LeftTopSpan(int l, int t) {
            left = l;
            top = t;
        }

        public int getLeft() {
            return this.left;
        }

        public int getTop() {
            return this.top;
        }

        public LeftTopSpan(int px) {
            this(px, px);
        }

        /**
         * Reads left, then top, from the parcel.
         */
        public LeftTopSpan(Parcel src) {
            left = src.readInt();
            top = src.readInt();
        }

        /* (non-Javadoc)
         * @see android.text.style.LeadingMarginSpan#getLeadingMargin(boolean)
         */
        @Override
        public int getLeadingMargin(boolean first) {
            return (first)?left:0;
        }

        /* (non-Javadoc)
         * @see android.text.style.LeadingMarginSpan#drawLeadingMargin(android.graphics.Canvas, android.graphics.Paint, int, int, int, int, int, java.lang.CharSequence, int, int, boolean, android.text.Layout)
         */
        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                int top, int baseline, int bottom, CharSequence text,
                int start, int end, boolean first, Layout layout) {
            return;
        }
    }
}
