/*
 * Robolectric tests for EditableImpl, an editable text that carries spans, and for SpannedText
 * built on it. They check that span ranges follow inserts, replacements and deletes as their
 * inclusive or exclusive flags require, that text watchers hear before, on and after calls in
 * order, that priorities order getSpans, and that filters and bounds checks guard edits. Each test
 * builds its own text, so none depends on another.
 */
package com.elnovex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.elnovex.widget.inkBrowser.gvt.SpannedText;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditableImplTest {

    /**
     * A removed span gives -1 for both ends, so it prints as "-1..-1".
     */
    private static String range(Spanned text, Object span) {
        return text.getSpanStart(span) + ".." + text.getSpanEnd(span);
    }

    @Test
    public void spansFollowInsertReplaceAndDelete() {
        // Built from the whole string, start 0 to end 11.
        EditableImpl text = new EditableImpl("hello world", 0, 11);
        Object hello = new StyleSpan(1);
        Object world = new UnderlineSpan();
        text.setSpan(hello, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(world, 6, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The comma goes at hello's exclusive end, so hello stays 0..5 while world shifts one
        // place to 7..12.
        text.insert(5, ",");
        assertEquals("hello, world", text.toString());
        assertEquals("0..5", range(text, hello));
        assertEquals("7..12", range(text, world));

        // A same-length replacement inside a span leaves its range as it was.
        text.replace(0, 1, "J");
        assertEquals("0..5", range(text, hello));
        text.replace(7, 12, "there");
        assertEquals("Jello, there", text.toString());
        assertEquals("7..12", range(text, world));

        // Deleting 6..12 removes all of world's range, and an emptied exclusive span is dropped.
        text.delete(6, 12);
        assertEquals("Jello,", text.toString());
        assertEquals(-1, text.getSpanStart(world));
        assertEquals(0, text.getSpans(0, text.length(), UnderlineSpan.class).length);

        char[] chars = new char[4];
        text.getChars(1, 5, chars, 0);
        assertEquals("ello", new String(chars));
        assertEquals("ello", text.subSequence(1, 5).toString());
    }

    @Test
    public void pointAndMarkDecideWhereInsertedTextGoes() {
        EditableImpl text = new EditableImpl("abcd", 0, 4);
        Object inclusive = new Object();
        Object exclusive = new Object();
        text.setSpan(inclusive, 1, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(exclusive, 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // An insert at index 3, the spans' end, grows the inclusive span to 1..5 only; then an
        // insert at index 1, their start, grows it to 1..6 and shifts the exclusive one to 2..4.
        text.insert(3, "XY");
        text.insert(1, "Z");
        assertEquals("aZbcXYd", text.toString());
        assertEquals("1..6", range(text, inclusive));
        assertEquals("2..4", range(text, exclusive));

        // An inclusive span left empty stays, an exclusive one goes.
        text.delete(1, 6);
        assertEquals("1..1", range(text, inclusive));
        assertEquals(-1, text.getSpanStart(exclusive));
        assertEquals(Spanned.SPAN_INCLUSIVE_INCLUSIVE, text.getSpanFlags(inclusive));
    }

    @Test
    public void textWatchersAreToldOfEachEdit() {
        EditableImpl text = new EditableImpl("abc", 0, 3);
        final List<String> calls = new ArrayList<String>();
        // The watcher is attached as a span over the whole text, which is how it hears edits.
        text.setSpan(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                calls.add("before " + start + " " + count + " " + after + " " + s);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calls.add("on " + start + " " + before + " " + count + " " + s);
            }

            public void afterTextChanged(Editable s) {
                calls.add("after " + s);
            }
        }, 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Replacing 1..2 with XYZ: before sees start 1, 1 removed, 3 added on the old "abc", and
        // on sees the same counts on the new text.
        text.replace(1, 2, "XYZ");
        assertEquals("before 1 1 3 abc", calls.get(0));
        assertEquals("on 1 1 3 aXYZc", calls.get(1));
        assertEquals("after aXYZc", calls.get(2));
    }

    @Test
    public void spansArePrioritisedAndSurviveTheBufferGrowing() {
        EditableImpl text = new EditableImpl();
        Object low = new Object();
        Object high = new Object();
        text.append("x");
        text.setSpan(low, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Priority 5 is packed into the flags' priority bits, so this span is listed before the
        // one with priority 0.
        text.setSpan(high, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE | (5 << Spanned.SPAN_PRIORITY_SHIFT));
        // 200 inserts of "ab" at index 0 give 1 + 400 = 401 characters; the inclusive spans start
        // at 0 and so take in every insert.
        for (int i = 0; i < 200; i++) {
            text.insert(0, "ab");
        }
        assertEquals(401, text.length());
        assertEquals("0..401", range(text, low));
        assertArrayEquals(new Object[] {high, low}, text.getSpans(0, 1, Object.class));
        // Both spans end at 401, the first place after 0 where any span begins or ends.
        assertEquals(401, text.nextSpanTransition(0, 500, Object.class));
    }

    @Test
    public void spannedTextKeepsCandidatesAndItsStartThroughEdits() {
        SpannedText text = SpannedText.Factory.newInstance("ab\u007fc");
        text.setStartLeftTop(12, 30);
        // Candidates are attached at index 3; inserting two characters in front moves them to 5
        // and leaves nothing at 3.
        text.setCandidates(3, new char[] {'c', 'e'});
        text.insert(0, "xy");
        assertArrayEquals(new char[] {'c', 'e'}, text.getCandidate(5));
        assertNull(text.getCandidate(3));

        SpannedText trimmed = text.trim();
        assertEquals("xyabc", trimmed.toString());
        assertEquals(12, trimmed.getStartLeft());
        assertEquals(1, trimmed.getSpans(0, 1, SpannedTextImpl.LeftTopSpan.class).length);
        assertEquals("xyab\u007fc", text.toString());
    }

    @Test
    public void filtersApplyAndRangesOutsideTheTextAreRefused() {
        EditableImpl text = new EditableImpl("ab", 0, 2);
        // The length filter keeps at most 4 characters, so of "cdef" only "cd" is appended.
        text.setFilters(new android.text.InputFilter[] {new android.text.InputFilter.LengthFilter(4)});
        text.append("cdef");
        assertEquals("abcd", text.toString());
        try {
            // Deleting past the end and setting a span whose start is after its end both throw,
            // and neither changes the text.
            text.delete(3, 9);
            org.junit.Assert.fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        try {
            text.setSpan(new Object(), 2, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            org.junit.Assert.fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        assertEquals("abcd", text.toString());
    }
}
