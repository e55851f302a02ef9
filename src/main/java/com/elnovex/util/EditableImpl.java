/*
 * Keeps editable text in one char array with a movable gap, and keeps spans in parallel arrays
 * whose positions are stored relative to that gap. Every edit, including insert, delete, append
 * and clear, goes through replace. replace runs the filters and notifies the TextWatchers over the
 * old range. It then lets change move each span end by its point or mark flag, slide the gap to
 * the edit, copy in the new chars and carry over spans of the inserted text. Spans are matched by
 * identity in a linear scan.
 */
package com.elnovex.util;

import android.text.Editable;
import android.text.GetChars;
import android.text.InputFilter;
import android.text.NoCopySpan;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;

import java.lang.reflect.Array;

/**
 * Editable text kept in a gap buffer, with spans. Subclasses reach the buffer directly: the text is
 * mText with mGapLength unused chars at mGapStart; a span position p is stored as p while p is at or
 * before the gap, else as p + mGapLength.
 */
public class EditableImpl implements Editable, GetChars, Spannable {

    private static final InputFilter[] NO_FILTERS = new InputFilter[0];
    /**
     * The start's point or mark kind sits in the high nibble and the end's in the low one;
     * SPAN_POINT_MARK (0x21) reads as start 2, a point, and end 1, a mark.
     */
    private static final int START_MASK = 0xF0;
    private static final int END_MASK = 0x0F;
    private static final int START_SHIFT = 4;
    private static final int POINT = 2;

    protected char[] mText;
    protected int mGapStart;
    /**
     * At least one gap char is always left: the constructor sizes for length + 1, and change grows
     * the array when the gap would not exceed the new text.
     */
    protected int mGapLength;

    protected Object[] mSpans;
    protected int[] mSpanStarts;
    protected int[] mSpanEnds;
    protected int[] mSpanFlags;
    /**
     * Only the first mSpanCount entries are used, and entry i of each array belongs to the same
     * span.
     */
    protected int mSpanCount;

    private InputFilter[] mFilters = NO_FILTERS;

    public EditableImpl() {
        this("", 0, 0);
    }

    /**
     * A copy of text[start, end) with the spans over it, less the NoCopySpans.
     */
    public EditableImpl(CharSequence text, int start, int end) {
        // For length 5, idealCharArraySize(6) rounds 12 bytes up to 32 - 12 = 20 bytes, or 10
        // chars, so the text fills chars 0 to 4 and the gap holds 5.
        int length = end - start;
        int alloc = ArrayUtils.idealCharArraySize(length + 1);
        mText = new char[alloc];
        mGapStart = length;
        mGapLength = alloc - length;
        TextUtils.getChars(text, start, end, mText, 0);

        int spanAlloc = ArrayUtils.idealIntArraySize(0);
        mSpans = new Object[spanAlloc];
        mSpanStarts = new int[spanAlloc];
        mSpanEnds = new int[spanAlloc];
        mSpanFlags = new int[spanAlloc];

        if (text instanceof Spanned) {
            Spanned sp = (Spanned) text;
            for (Object span : sp.getSpans(start, end, Object.class)) {
                if (span instanceof NoCopySpan) {
                    continue;
                }
                // Spans reaching past the copied range are clipped to it and shifted so the copy
                // starts at 0; send is false, so no watcher hears of them.
                int st = Math.max(sp.getSpanStart(span), start) - start;
                int en = Math.min(sp.getSpanEnd(span), end) - start;
                setSpan(false, span, st, en, sp.getSpanFlags(span));
            }
        }
    }

    public int length() {
        return mText.length - mGapLength;
    }

    public char charAt(int where) {
        if (where < 0 || where >= length()) {
            throw new IndexOutOfBoundsException("charAt " + where + " of " + length());
        }
        return where < mGapStart ? mText[where] : mText[where + mGapLength];
    }

    public void getChars(int start, int end, char[] dest, int destoff) {
        checkRange("getChars", start, end);
        // The range lies wholly before the gap, wholly after it, or straddles it and is copied in
        // two parts that meet at mGapStart - start in dest.
        if (end <= mGapStart) {
            System.arraycopy(mText, start, dest, destoff, end - start);
        } else if (start >= mGapStart) {
            System.arraycopy(mText, start + mGapLength, dest, destoff, end - start);
        } else {
            System.arraycopy(mText, start, dest, destoff, mGapStart - start);
            System.arraycopy(mText, mGapStart + mGapLength, dest, destoff + mGapStart - start, end - mGapStart);
        }
    }

    public CharSequence subSequence(int start, int end) {
        return new EditableImpl(this, start, end);
    }

    @Override
    public String toString() {
        char[] chars = new char[length()];
        getChars(0, chars.length, chars, 0);
        return new String(chars);
    }

    public EditableImpl replace(int start, int end, CharSequence tb) {
        return replace(start, end, tb, 0, tb.length());
    }

    /**
     * Replaces text[start, end) by tb[tbstart, tbend), through the filters. A span position before
     * or after the range moves with its text; one inside a deleted range goes to the range's start,
     * or, when it is a point, to the end of the new text. At a pure insertion, a point goes after
     * the new text and a mark stays before it. An exclusive-exclusive span left empty goes.
     */
    public EditableImpl replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
        checkRange("replace", start, end);
        // Each filter sees the output of those before it; a null result keeps the current
        // replacement.
        for (InputFilter filter : mFilters) {
            CharSequence repl = filter.filter(tb, tbstart, tbend, this, start, end);
            if (repl != null) {
                tb = repl;
                tbstart = 0;
                tbend = repl.length();
            }
        }
        int origLen = end - start;
        int newLen = tbend - tbstart;
        // The watchers are gathered once, over the old range and before the edit, and this same
        // set gets all three callbacks.
        TextWatcher[] recipients = getSpans(start, start + origLen, TextWatcher.class);
        for (TextWatcher watcher : recipients) {
            watcher.beforeTextChanged(this, start, origLen, newLen);
        }
        change(start, end, tb, tbstart, tbend);
        for (TextWatcher watcher : recipients) {
            watcher.onTextChanged(this, start, origLen, newLen);
        }
        sendTextHasChanged(recipients);
        return this;
    }

    private void change(int start, int end, CharSequence tb, int tbstart, int tbend) {
        int newLen = tbend - tbstart;
        int count = mSpanCount;
        int[] starts = new int[count];
        int[] ends = new int[count];
        boolean[] emptied = new boolean[count];
        // New positions are worked out as plain offsets while the current gap can still decode the
        // stored values; once the gap moves, those values can no longer be read back.
        for (int i = 0; i < count; i++) {
            int st = toOffset(mSpanStarts[i]);
            int en = toOffset(mSpanEnds[i]);
            int flags = mSpanFlags[i];
            starts[i] = moved(st, start, end, newLen, (flags & START_MASK) >> START_SHIFT);
            ends[i] = moved(en, start, end, newLen, flags & END_MASK);
            // Only a span that had length, becomes empty and is exclusive at both ends is marked
            // to go; one that was empty already stays.
            emptied[i] = st != en && starts[i] == ends[i]
                    && (flags & SPAN_POINT_MARK_MASK) == SPAN_EXCLUSIVE_EXCLUSIVE;
        }

        // Moving the gap to end and pulling its start back to start swallows the replaced chars:
        // for "hello" with a 5-char gap at 5, replace(1, 3, "XYZ") gives a gap at 1 of length 7,
        // then XYZ is copied in and the gap ends at 4 with length 4, reading "hXYZlo".
        moveGapTo(end);
        mGapStart = start;
        mGapLength += end - start;
        if (mGapLength <= newLen) {
            resizeFor(length() + newLen);
        }
        TextUtils.getChars(tb, tbstart, tbend, mText, mGapStart);
        mGapStart += newLen;
        mGapLength -= newLen;

        for (int i = 0; i < count; i++) {
            mSpanStarts[i] = toStored(starts[i]);
            mSpanEnds[i] = toStored(ends[i]);
        }
        // Walking down keeps each lower index valid while removeSpanAt shifts higher entries;
        // emptied, starts and ends stay indexed by the old positions.
        for (int i = count - 1; i >= 0; i--) {
            if (emptied[i]) {
                Object what = mSpans[i];
                removeSpanAt(i);
                sendSpanRemoved(what, starts[i], ends[i]);
            }
        }

        // Spans of the inserted text that are not already here (getSpanStart gives -1) are added
        // clipped to the inserted part and shifted to start, without telling watchers.
        if (tb instanceof Spanned) {
            Spanned sp = (Spanned) tb;
            for (Object span : sp.getSpans(tbstart, tbend, Object.class)) {
                if (getSpanStart(span) < 0) {
                    int st = Math.max(sp.getSpanStart(span), tbstart) - tbstart + start;
                    int en = Math.min(sp.getSpanEnd(span), tbend) - tbstart + start;
                    setSpan(false, span, st, en, sp.getSpanFlags(span));
                }
            }
        }
    }

    /**
     * Replacing [2, 5) by one char: p = 7 becomes 7 + 1 - 3 = 5, p = 3 becomes 2 as a mark or 3 as
     * a point, p = 5 becomes 3 and p = 2 stays 2. Inserting 2 chars at 4: a point at 4 becomes 6
     * and a mark stays 4.
     */
    private static int moved(int p, int start, int end, int newLen, int flag) {
        if (p < start) {
            return p;
        }
        if (p > end) {
            return p + newLen - (end - start);
        }
        if (start == end) {
            return flag == POINT ? start + newLen : start;
        }
        if (p == start) {
            return start;
        }
        if (p == end || flag == POINT) {
            return start + newLen;
        }
        return start;
    }

    private int toOffset(int stored) {
        // A stored value equal to mGapStart is the offset at the gap and is not shifted; with a
        // 4-char gap at 4, stored 9 reads as offset 5.
        return stored > mGapStart ? stored - mGapLength : stored;
    }

    private int toStored(int offset) {
        return offset > mGapStart ? offset + mGapLength : offset;
    }

    /** Moves the gap to the text offset where; span positions must be held as offsets meanwhile. */
    private void moveGapTo(int where) {
        // Moving left shifts the chars between where and the gap up to the gap's far end; moving
        // right pulls the chars after the gap down to its start; the gap's length is unchanged.
        if (where < mGapStart) {
            System.arraycopy(mText, where, mText, where + mGapLength, mGapStart - where);
        } else if (where > mGapStart) {
            System.arraycopy(mText, mGapStart + mGapLength, mText, mGapStart, where - mGapStart);
        }
        mGapStart = where;
    }

    private void resizeFor(int size) {
        // The head stays at the front and the tail moves to the new end, so only the gap grows:
        // growing a 10-char array with a 2-char tail to 26 puts the tail at 24 and 25 and adds 16
        // to mGapLength.
        int alloc = ArrayUtils.idealCharArraySize(size + 1);
        char[] text = new char[alloc];
        int after = mText.length - (mGapStart + mGapLength);
        System.arraycopy(mText, 0, text, 0, mGapStart);
        System.arraycopy(mText, mText.length - after, text, alloc - after, after);
        mGapLength += alloc - mText.length;
        mText = text;
    }

    public EditableImpl insert(int where, CharSequence tb, int start, int end) {
        // Each insert, delete, append and clear is a replace call, so filters and TextWatchers
        // apply to all of them.
        return replace(where, where, tb, start, end);
    }

    public EditableImpl insert(int where, CharSequence tb) {
        return replace(where, where, tb, 0, tb.length());
    }

    public EditableImpl delete(int start, int end) {
        return replace(start, end, "", 0, 0);
    }

    public EditableImpl append(CharSequence text) {
        int length = length();
        return replace(length, length, text, 0, text.length());
    }

    public EditableImpl append(CharSequence text, int start, int end) {
        int length = length();
        return replace(length, length, text, start, end);
    }

    public EditableImpl append(char text) {
        return append(String.valueOf(text));
    }

    public void clear() {
        // Spans survive a clear, squeezed to 0, except those exclusive at both ends that had
        // length.
        replace(0, length(), "", 0, 0);
    }

    public void clearSpans() {
        // Each span is removed before the SpanWatchers are looked up, so a SpanWatcher is not told
        // of its own removal.
        for (int i = mSpanCount - 1; i >= 0; i--) {
            Object what = mSpans[i];
            int st = toOffset(mSpanStarts[i]);
            int en = toOffset(mSpanEnds[i]);
            removeSpanAt(i);
            sendSpanRemoved(what, st, en);
        }
    }

    public void setFilters(InputFilter[] filters) {
        if (filters == null) {
            throw new IllegalArgumentException();
        }
        mFilters = filters;
    }

    public InputFilter[] getFilters() {
        return mFilters;
    }

    public void setSpan(Object what, int start, int end, int flags) {
        setSpan(true, what, start, end, flags);
    }

    /**
     * Marks what at [start, end), or moves it there when it is set already.
     *
     * @param send whether the SpanWatchers are told
     */
    protected void setSpan(boolean send, Object what, int start, int end, int flags) {
        checkRange("setSpan", start, end);
        // A span set again keeps its index, and so its place in the set order; the watchers over
        // both its old and new range hear of the move.
        for (int i = 0; i < mSpanCount; i++) {
            if (mSpans[i] == what) {
                int ost = toOffset(mSpanStarts[i]);
                int oen = toOffset(mSpanEnds[i]);
                mSpanStarts[i] = toStored(start);
                mSpanEnds[i] = toStored(end);
                mSpanFlags[i] = flags;
                if (send) {
                    for (SpanWatcher watcher : getSpans(Math.min(ost, start), Math.max(oen, end), SpanWatcher.class)) {
                        watcher.onSpanChanged(this, what, ost, oen, start, end);
                    }
                }
                return;
            }
        }
        // The arrays grow once the next add would fill them: the first span leaves them at 1 slot,
        // and the second asks for idealIntArraySize(2), 20 bytes, so 5 slots.
        if (mSpanCount + 1 >= mSpans.length) {
            int alloc = ArrayUtils.idealIntArraySize(mSpanCount + 1);
            mSpans = copyOf(mSpans, new Object[alloc]);
            mSpanStarts = copyOf(mSpanStarts, new int[alloc]);
            mSpanEnds = copyOf(mSpanEnds, new int[alloc]);
            mSpanFlags = copyOf(mSpanFlags, new int[alloc]);
        }
        mSpans[mSpanCount] = what;
        mSpanStarts[mSpanCount] = toStored(start);
        mSpanEnds[mSpanCount] = toStored(end);
        mSpanFlags[mSpanCount] = flags;
        mSpanCount++;
        if (send) {
            for (SpanWatcher watcher : getSpans(start, end, SpanWatcher.class)) {
                watcher.onSpanAdded(this, what, start, end);
            }
        }
    }

    private <A> A copyOf(A from, A to) {
        System.arraycopy(from, 0, to, 0, mSpanCount);
        return to;
    }

    public void removeSpan(Object what) {
        for (int i = mSpanCount - 1; i >= 0; i--) {
            if (mSpans[i] == what) {
                int st = toOffset(mSpanStarts[i]);
                int en = toOffset(mSpanEnds[i]);
                removeSpanAt(i);
                sendSpanRemoved(what, st, en);
                return;
            }
        }
    }

    private void removeSpanAt(int i) {
        int after = mSpanCount - (i + 1);
        System.arraycopy(mSpans, i + 1, mSpans, i, after);
        System.arraycopy(mSpanStarts, i + 1, mSpanStarts, i, after);
        System.arraycopy(mSpanEnds, i + 1, mSpanEnds, i, after);
        System.arraycopy(mSpanFlags, i + 1, mSpanFlags, i, after);
        mSpanCount--;
        // Clears the freed slot so the array keeps no reference to the removed span.
        mSpans[mSpanCount] = null;
    }

    public int getSpanStart(Object what) {
        // Searching from the end suffices because setSpan never holds one object twice.
        for (int i = mSpanCount - 1; i >= 0; i--) {
            if (mSpans[i] == what) {
                return toOffset(mSpanStarts[i]);
            }
        }
        return -1;
    }

    public int getSpanEnd(Object what) {
        for (int i = mSpanCount - 1; i >= 0; i--) {
            if (mSpans[i] == what) {
                return toOffset(mSpanEnds[i]);
            }
        }
        return -1;
    }

    public int getSpanFlags(Object what) {
        for (int i = mSpanCount - 1; i >= 0; i--) {
            if (mSpans[i] == what) {
                return mSpanFlags[i];
            }
        }
        return 0;
    }

    /**
     * The spans of kind over [queryStart, queryEnd], higher priority first, else in the order they
     * were set. A span that only touches a non-empty query at its edge is not over it, unless the
     * span is empty.
     */
    @SuppressWarnings("unchecked")
    public <T> T[] getSpans(int queryStart, int queryEnd, Class<T> kind) {
        if (kind == null) {
            kind = (Class<T>) Object.class;
        }
        T[] found = (T[]) Array.newInstance(kind, mSpanCount);
        int[] priorities = new int[mSpanCount];
        int count = 0;
        for (int i = 0; i < mSpanCount; i++) {
            int st = toOffset(mSpanStarts[i]);
            int en = toOffset(mSpanEnds[i]);
            if (st > queryEnd || en < queryStart || !kind.isInstance(mSpans[i])) {
                continue;
            }
            // A span with length that only touches a non-empty query is dropped: [2, 5) is skipped
            // for query [5, 8] but kept for [5, 5].
            if (st != en && queryStart != queryEnd && (st == queryEnd || en == queryStart)) {
                continue;
            }
            // This insertion sort orders by descending priority, and the strict < keeps equal
            // priorities in the order they were set.
            int priority = (mSpanFlags[i] & SPAN_PRIORITY) >> SPAN_PRIORITY_SHIFT;
            int at = count;
            while (at > 0 && priorities[at - 1] < priority) {
                found[at] = found[at - 1];
                priorities[at] = priorities[at - 1];
                at--;
            }
            found[at] = (T) mSpans[i];
            priorities[at] = priority;
            count++;
        }
        T[] result = (T[]) Array.newInstance(kind, count);
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }

    public int nextSpanTransition(int start, int limit, Class kind) {
        if (kind == null) {
            kind = Object.class;
        }
        // The nearest span start or end strictly between start and limit wins: spans [2, 6) and
        // [4, 9) with start 3 and limit 10 give 4.
        for (int i = 0; i < mSpanCount; i++) {
            if (!kind.isInstance(mSpans[i])) {
                continue;
            }
            int st = toOffset(mSpanStarts[i]);
            int en = toOffset(mSpanEnds[i]);
            if (st > start && st < limit) {
                limit = st;
            }
            if (en > start && en < limit) {
                limit = en;
            }
        }
        return limit;
    }

    /**
     * Tells the text watchers that the text has changed (afterTextChanged).
     */
    protected void sendTextHasChanged(TextWatcher[] watchers) {
        for (TextWatcher watcher : watchers) {
            watcher.afterTextChanged(this);
        }
    }

    /**
     * Tells the SpanWatchers over [start, end] that what was removed from there.
     */
    protected void sendSpanRemoved(Object what, int start, int end) {
        // Only watchers over the removed span's old range are told.
        for (SpanWatcher watcher : getSpans(start, end, SpanWatcher.class)) {
            watcher.onSpanRemoved(this, what, start, end);
        }
    }

    private void checkRange(String operation, int start, int end) {
        // Both ends may equal length(), so an empty range at the end passes, as append needs.
        if (start < 0 || end < start || end > length()) {
            throw new IndexOutOfBoundsException(operation + " (" + start + " ... " + end
                    + ") outside 0 ... " + length());
        }
    }

    /**
     * Text helpers for the subclasses.
     */
    public static class TextUtils {

        /** Copies s[start, end) into dest from destoff. */
        public static void getChars(CharSequence s, int start, int end, char[] dest, int destoff) {
            android.text.TextUtils.getChars(s, start, end, dest, destoff);
        }
    }
}
