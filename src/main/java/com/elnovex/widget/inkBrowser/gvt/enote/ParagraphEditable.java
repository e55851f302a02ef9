/*
 * Holds one paragraph of handwritten note text in a gap buffer inherited from EditableImpl, where
 * each handwritten word is a WordSpan over its characters and styling is kept in separate stroke
 * style spans. Every span goes through setSpan, which first copies the style's value into the
 * WordSpans it covers and then, for ISpan styles, trims or merges spans of the same class so they
 * do not overlap. Paragraph settings (mode, line parameters, stroke width, baseline shift) are
 * pushed to word spans when they change, and are carried into copies made by the range constructor
 * and subSequence. A private NoCopySpan over the whole text applies the baseline shift; it is
 * reapplied after edits at offset 0 or into an empty paragraph. Text changes are also reported to
 * an optional ContentListener.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.MetricAffectingSpan;
import android.text.style.UpdateLayout;

import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.enote.content.Word;
import com.elnovex.util.ArrayUtils;
import com.elnovex.util.EditableImpl;
import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.AbsImageSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.AbsParaAlignSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.AbsParaIndentSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeAbsoluteSizeSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeBoldSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeColorSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeItalicSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeUnderlineSpan;

import java.util.ArrayList;
import java.util.List;

public class ParagraphEditable extends EditableImpl
        implements Peditable {

    /**
     * Marker object passed to sendSpanRemoved after a bulk removal in removeSpansOfClass, so one
     * UpdateLayout notice over the whole text replaces a notice for each removed span.
     */
    public static final Object UPDATE_SPAN = new UpdateLayout(){
    };

    /**
     * When 1, every WordSpan set on this text first receives the current line parameters and
     * stroke width (see applyStyleToWords).
     */
    private int mode = 0;
    private float lineParamX = 0;
    private float lineParamY = 0;
    private float lineParamD = 0; 
    /**
     * Pushed to every WordSpan by setStrokeWidth and setInputAttribute, and to each new word built
     * by addWords.
     */
    private float strokeWidth = 3;
    /**
     * Added to the paint's baselineShift over the whole text by linebaseShiftSpan; 0 means that
     * span is removed.
     */
    private float linebaseShift = 0;

    private Peditable.ContentListener contentListener = null;
    /**
     * One instance per paragraph; it reads linebaseShift at measure and draw time, so it is re-set
     * rather than replaced when the shift changes.
     */
    private final Object linebaseShiftSpan = new LinebaseShiftSpan();

    public ParagraphEditable() {
        this("");
    }

    public ParagraphEditable(CharSequence text) {
        // A null source is treated as an empty range 0..0.
        this(text == null ? "" : text, 0, text == null ? 0 : text.length());
    }

    /**
     * Builds a copy of text[start, end): characters first, then a copied subset of the source's
     * spans with offsets made relative to start.
     */
    public ParagraphEditable(CharSequence text, int start, int end) {
        int srcLen = end - start;
        // The buffer is sized for at least one extra char; the text fills the front and the whole
        // remainder becomes the gap, which therefore starts at srcLen.
        int charAlloc = ArrayUtils.idealCharArraySize(srcLen + 1);
        mText = new char[charAlloc];
        mGapStart = srcLen;
        mGapLength = charAlloc - srcLen;
        EditableImpl.TextUtils.getChars(text, start, end, mText, 0);

        mSpanCount = 0;
        int spanAlloc = ArrayUtils.idealIntArraySize(0);
        mSpans = new Object[spanAlloc];
        mSpanStarts = new int[spanAlloc];
        mSpanEnds = new int[spanAlloc];
        mSpanFlags = new int[spanAlloc];

        if (text instanceof Spanned) {
            Spanned sp = (Spanned) text;
            Object[] spans = sp.getSpans(start, end, Object.class);
            // Paragraph settings are copied only from another ParagraphEditable; a plain Spanned
            // keeps this object's defaults.
            if (text instanceof ParagraphEditable) {
                ParagraphEditable editable = (ParagraphEditable)text;
                mode = editable.mode;
                linebaseShift = editable.linebaseShift;
                lineParamX = editable.lineParamX;
                lineParamY = editable.lineParamY;
                lineParamD = editable.lineParamD;
                strokeWidth = editable.strokeWidth;
            } 
            for (int i = 0; i < spans.length; i++) {
                // NoCopySpan spans, including the source's linebaseShiftSpan, are skipped, so each
                // copy gets its own shift span from updateLinebaseShiftSpan below.
                if (!(spans[i] instanceof NoCopySpan)) {
                    Object span = spans[i];
                    int st = sp.getSpanStart(span) - start;
                    int en = sp.getSpanEnd(span) - start;
                    int fl = sp.getSpanFlags(span);
                    // Offsets are clamped to [0, end-start]; for example, copying 5..12 with a
                    // span at 3..8 gives 0..3.
                    if (st < 0)
                        st = 0;
                    if (st > end - start)
                        st = end - start;
                    if (en < 0)
                        en = 0;
                    if (en > end - start)
                        en = end - start;
                    // WordSpans are duplicated, and only if they still cover at least one char
                    // after clamping; all other spans are shared with the source, not copied.
                    if (span instanceof WordSpan) {
                        if( st < en ) {
                            setSpan(false, new WordSpan(
                                    (WordSpan)span), st, en, fl);
                        }
                    } else {
                        setSpan(false, span, st, en, fl);
                    }
                }
            }
            updateLinebaseShiftSpan();
        }
    }

    public void setLinebaseShift(float shift) {
        // The exact comparison skips the re-set when the shift is unchanged.
        if( linebaseShift != shift ) {
            linebaseShift = shift;
            updateLinebaseShiftSpan();
        }
    }

    /**
     * All four values are stored, and every WordSpan updated, only when Helper.equals with 0.1F
     * reports a difference for at least one of them.
     */
    public void setInputAttribute(float ax, float ay, float aD, float sw) {
        if( !Helper.equals(lineParamX, ax, 0.1F) 
            || !Helper.equals(lineParamY, ay, 0.1F)
            || !Helper.equals(lineParamD, aD, 0.1F)
            || !Helper.equals( strokeWidth, sw, 0.1F ) ) {
            lineParamX = ax;
            lineParamY = ay;
            lineParamD = aD;
            strokeWidth = sw;
            WordSpan[] wordSpans = getSpans(0, this.length(),
                    WordSpan.class);
            if (wordSpans != null) {
                for (int i = 0; i < wordSpans.length; i++) {
                    applyLineParams(wordSpans[i]);
                }
            }
        }
    }

    /**
     * Only X, Y and the stroke width go to the span; lineParamD is stored and copied but not
     * passed here.
     */
    private void applyLineParams(WordSpan span) {
        span.setLineParam(lineParamX, lineParamY);
        span.setStrokeWidth(strokeWidth);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // The copy keeps this paragraph's settings and gets fresh WordSpan objects, as done by the
        // range constructor.
        return new ParagraphEditable(this, start, end);
    }

    @Override
    public ParagraphEditable replace(int st, int en, 
            CharSequence src, int start, int end) {
        int origLen = this.length();

        // Taking the shift span off the source keeps its baseline shift from coming into this
        // paragraph; note that this changes src itself.
        if (src instanceof ParagraphEditable) {
            ParagraphEditable paragraph = (ParagraphEditable) src;
            //Remove the linebaseShiftSpan from the paragraph pasting from. 
            paragraph.removeSpan(paragraph.linebaseShiftSpan);
        }

        //set AbsImageSpan 's editable
        if (src instanceof ParagraphEditable) {
            ParagraphEditable paragraph = (ParagraphEditable) src;
            // extractCloneableSpans swaps each styling ISpan in src for a clone, and the image
            // clones are pointed at this paragraph.
            for (ISpan span : paragraph.extractCloneableSpans()) {
                if (span instanceof SpanCollection.AbsImageSpan) {
                    ((SpanCollection.AbsImageSpan) span).setEditable(this);
                }
            }
            // When pasting into a non-empty paragraph, the source's alignment spans found at
            // offset 0 are dropped, so the target keeps its own alignment.
            if (length() > 0) {
                for (SpanCollection.AbsParaAlignSpan align : ((ParagraphEditable) src).getSpans(0, 0,
                        SpanCollection.AbsParaAlignSpan.class)) {
                    ((ParagraphEditable) src).removeSpan(align);
                }
            }
        } else if( src instanceof Spannable ) {
            Spannable sp = (Spannable)src;
            Object[] spans = sp.getSpans(0, en, Object.class);
            for(Object span : spans) {
                if( !(span instanceof WordSpan) ) {
                  removeSpan(span);
                }
            }
        }


        super.replace(st, en, src, start, end);

        //Reapply the linebaseShiftSpan to suit the paragraph pasted to. 
        if (st == 0 || origLen == 0) updateLinebaseShiftSpan();
        return this;
    }

    @Override
    public void setSpan(boolean forceUpdate,
            Object what, int st, int en, int flag) {

        // Word styling is applied before the span is stored, using the range it is about to get.
        applyStyleToWords(what, st, en);

        super.setSpan(forceUpdate, what, st, en, flag);

        // Only ISpan styles take part in overlap normalisation; other spans are stored as given.
        if (what instanceof ISpan) {
            normalizeOverlappingSpans((ISpan) what);
        }
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getMode() {
        return this.mode;
    }

    @Override
    public int addWords(int start, List<Word> words, boolean withStyle) {
        if( words != null && words.size() > 0 ) {
            String wordStr = joinWordTexts(words);
            if( wordStr != null ) {
                insert(start, wordStr);
                if( withStyle ) {
                    // ws walks the inserted text one word at a time; for words "ab" and "c" at
                    // start 4 it is 4, then 6, and the method returns 3.
                    int ws = start;
                    for(Word word : words) {
                        if( word == null ) continue;
                        int len = word.penText.length();
                        // Words without pen content take their chars but get no WordSpan; ws still
                        // advances past them.
                        if( word.penContent != null ) {
                            StrokeNode node = (StrokeNode)InkFactory.mergerStorkes(word.penContent);
                            WordSpan wordSpan = new WordSpan(node);
                            // Style lookups run only when the text reaches past ws; each takes the
                            // last span that getSpans returns for the word's range.
                            if( length() >= (ws + 1) ) {
                                EStrokeColorSpan colors[] = 
                                    getSpans(ws, ws+len, EStrokeColorSpan.class);
                                if( colors != null && colors.length > 0 ) {
                                    wordSpan.setStrokeColor( colors[colors.length-1].getStrokeColor() );
                                } else {
                                    // The pen's colour is kept as a span, which is saved; the word
                                    // span itself is rebuilt black on reload.
                                    setSpan(false, new EStrokeColorSpan(node.getStrokeColor()),
                                            ws, ws+len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                wordSpan.setStrokeWidth(strokeWidth);

                                EStrokeAbsoluteSizeSpan sizes[] = 
                                    getSpans(ws, ws+len, EStrokeAbsoluteSizeSpan.class);
                                if( sizes != null && sizes.length > 0 ) {
                                    wordSpan.setStrokeSize( sizes[sizes.length-1].getSize() );
                                }

                                EStrokeBoldSpan bolds[] =
                                    getSpans(ws, ws+len, EStrokeBoldSpan.class);
                                if( bolds != null && bolds.length > 0 ) {
                                    wordSpan.setBold( bolds[bolds.length-1].isBold() );
                                }

                                EStrokeItalicSpan italics[] =
                                    getSpans(ws, ws+len, EStrokeItalicSpan.class);
                                if( italics != null && italics.length > 0 ) {
                                    wordSpan.setItalic( italics[italics.length-1].isItalic() );
                                }

                                EStrokeUnderlineSpan underlines[] =
                                    getSpans(ws, ws+len, EStrokeUnderlineSpan.class);
                                if( underlines != null && underlines.length > 0 ) {
                                    wordSpan.setUnderline( underlines[underlines.length-1].isUnderline() );
                                }
                            }
                            // Setting the word span goes through setSpan, which also applies line
                            // parameters when mode is 1.
                            setSpan(false, wordSpan, ws, ws+len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                        }
                        ws += len;
                    }
                }
                return wordStr.length();
            }
        }
        return 0;
    }

    @Override
    protected void sendTextHasChanged(TextWatcher[] wa) {
        super.sendTextHasChanged(wa);
        // The listener runs after the TextWatchers that the superclass notifies.
        if(contentListener !=null){
            contentListener.onTextModified();
        }
    }

    @Override
    public Object[] getAllSpans(){
        // Spans are returned in internal array order; the array is a fresh copy, so changing it
        // leaves this text's spans unchanged.
        Object[] ret = new Object[mSpanCount];
        System.arraycopy(mSpans, 0, ret, 0, mSpanCount);
        return ret;
    }
    
    @Override
    public int[] getAllSpansStarts() {
        
        // Stored offsets are in buffer coordinates; those past the gap are shifted back by its
        // length, e.g. gap at 5 with length 10 turns a stored 17 into 7.
        int[] ret = new int[mSpanCount];
        for(int i = 0; i < mSpanCount; i++) {
            ret[i] = mSpanStarts[i];
            
            if (ret[i] > mGapStart){
                ret[i] -= mGapLength;
            }
        }
        return ret;
    }
    
    @Override
    public int[] getAllSpansEnds(){        
        int[] ret = new int[mSpanCount];
        for(int i = 0; i < mSpanCount; i++){
            ret[i] = mSpanEnds[i];
            if (ret[i] > mGapStart){
                ret[i] -= mGapLength;
            }
        }
        return ret;
    }
    
    /**
     * Unlike setInputAttribute, this always stores the width and updates every WordSpan, even when
     * the value is unchanged.
     */
    public void setStrokeWidth(float sw) {
        strokeWidth = sw;
        WordSpan[] wordSpans = getSpans(0, this.length(), WordSpan.class);
        for( WordSpan wordSpan : wordSpans ) {
            wordSpan.setStrokeWidth(strokeWidth);
        }
    }

    private void updateLinebaseShiftSpan() {
        // A zero shift needs no span; an empty text is left without one until replace adds text.
        if (linebaseShift == 0)
        {
            removeSpan(linebaseShiftSpan);
            return;
        }
        
        if (length() == 0)
            return;

        // forceUpdate makes the layout re-measure even when the span already covers the same
        // range.
        setSpan(true, linebaseShiftSpan, 0, length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    private void removeWordSpans() {
        removeSpansOfClass(WordSpan.class);
    }

    /**
     * Compacts the span arrays in place: the first match is dropped, later non-matching entries
     * move down, and the freed tail slots are cleared. For [A, W1, B, W2, C] with class W, B and C
     * move to slots 1 and 2, and the count goes from 5 to 3.
     */
    private void removeSpansOfClass(Class c) {
        int rebaseIndex = -1;
        int sCount = mSpanCount;
        for( int i=0; i<sCount; i++ ) {
            if( c.isInstance(mSpans[i]) ) {
                rebaseIndex = i;
                mSpans[i] = null;
                break;
            }
        }
        if( rebaseIndex == -1 ) return;
        int cp = rebaseIndex;
        for( int i=rebaseIndex+1; i<sCount; i++ ) {
            if( !c.isInstance(mSpans[i]) ) {
                mSpans[cp] = mSpans[i];
                mSpanStarts[cp] = mSpanStarts[i];
                mSpanEnds[cp] = mSpanEnds[i];
                mSpanFlags[cp] = mSpanFlags[i];
                cp++;
            }
        }
        for( int i=cp; i<sCount; i++ ) {
            mSpans[i] = null;
            mSpanCount--;
        }

        sendSpanRemoved(UPDATE_SPAN, 0, length());
    }

    private String joinWordTexts(List<Word> words) {
        // Null words are skipped; a null or empty list yields null, which addWords treats as
        // nothing to insert.
        StringBuffer sb = new StringBuffer();
        if( words != null && words.size() > 0 ) {
            for(Word word : words ) {
                if( word == null ) continue;
                sb.append(word.penText);
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * As an inner class it reads the outer paragraph's current linebaseShift, and being
     * metric-affecting it shifts both measurement and drawing.
     */
    class LinebaseShiftSpan extends MetricAffectingSpan implements NoCopySpan
    { 
        @Override
        public void updateMeasureState(TextPaint tp){
            tp.baselineShift += linebaseShift;
        }
        
        @Override
        public void updateDrawState(TextPaint tp) {            
            tp.baselineShift += linebaseShift;
        }
    }

    @Override
    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }

    /**
     * Identity match only, so an equal but distinct span does not count; the scan covers the whole
     * backing array, not just the first mSpanCount entries.
     */
    private boolean containsSpanInstance(Object span) {
        Object[] spans = mSpans;
        for(Object s : spans) {
            if( s == span ) return true;
        }
        return false;
    }

    /**
     * Replaces every non-word ISpan with a clone at the same range and flags, and returns the
     * clones; zero-length ones are removed without a clone.
     */
    private List<ISpan> extractCloneableSpans() {
        List<ISpan> stpans = new ArrayList(mSpans.length);
        for( Object span : getAllSpans() ) {
            // Special process for ISpan as we might need to modify the 
            // span's location if it's overlapped with another.
            if( !(span instanceof WordSpan) && span instanceof ISpan ) {
                int start = getSpanStart(span);
                int end = getSpanEnd(span);
                int flags = getSpanFlags(span);
                if( start!=end ) {
                    ISpan s = ((ISpan)span).cloneSpan();
                    setSpan(s, start, end, flags);
                    stpans.add(s);
                }
                removeSpan(span);
            }
        }
        return stpans;
    }

    /**
     * Makes the given span win over other spans of its class in its range. An equal span is merged
     * into it, covering the union of both ranges. A different span inside it is removed, one that
     * sticks out on one side is cut back to that side, and one that covers it on both sides is
     * split. For example, an existing span 2..10 and a new span 4..6 leave 2..4 and a clone at
     * 6..10.
     */
    private void normalizeOverlappingSpans(ISpan span) {
        if( span==null ) return;
        if( !containsSpanInstance(span) ) return;

        int start = getSpanStart(span);
        int end = getSpanEnd(span);
        int flags = getSpanFlags(span);

        ISpan[] stSpans = getSpans(start, end, span.getClass());
        for(ISpan s : stSpans) {
            int s2st = getSpanStart(s);
            // A negative start or end marks a span already removed earlier in this loop.
            if( s2st<0 ) continue;
            int s2en = getSpanEnd(s);
            if( s2en<0 ) continue;
            if( s.equals(span) ) {
                if( s!=span ) {
                    removeSpan(s);
                    setSpan(span, Math.min(start, s2st), Math.max(end, s2en), flags);
                }
            } else {
                // True when the other span starts strictly after, or ends strictly after, the new
                // span.
                boolean st2InSrc = s2st>start;
                boolean en2InSrc = s2en>end;
                if( st2InSrc && !en2InSrc ) {
                    removeSpan(s);
                } else if( !st2InSrc && !en2InSrc ) {
                    if( start==s2st ) {
                        removeSpan(s);
                    } else {
                        setSpan(s, s2st, start, getSpanFlags(s));
                    }
                } else if( st2InSrc && en2InSrc ) {
                    setSpan(s, end, s2en, getSpanFlags(s));
                } else {
                    // The span covers the new one on both sides; its left part stays unless both
                    // start together, and the right part becomes a clone.
                    if( s2st != start ) {
                        setSpan(s, s2st, start, getSpanFlags(s));
                    } else {
                        removeSpan(s);
                    }
                    setSpan(s.cloneSpan(), end, s2en, getSpanFlags(s));
                }
            }
        }
    }

    /**
     * Runs before the span is stored, so it affects only the words, images and indent spans
     * already in the text.
     */
    private void applyStyleToWords(Object span, int st, int en) {
        if( span instanceof WordSpan ) {
            if( this.mode==1 ) {
                applyLineParams((WordSpan)span);
            }
        } else if( span instanceof EStrokeColorSpan ) {
            int color = ((EStrokeColorSpan)span).getStrokeColor();
            WordSpan words[] = getSpans(st, en, WordSpan.class);
            if( words != null ) {
                for(WordSpan word : words) {
                    word.setStrokeColor(color);
                }
            }
        } else if( span instanceof EStrokeBoldSpan ) {
            boolean bold = ((EStrokeBoldSpan)span).isBold();
            WordSpan words[] = getSpans(st, en, WordSpan.class);
            if( words != null ) {
                for(WordSpan word : words) {
                    word.setBold(bold);
                }
            }
        } else if( span instanceof EStrokeItalicSpan ) {
            boolean italic = ((EStrokeItalicSpan)span).isItalic();
            WordSpan words[] = getSpans(st, en, WordSpan.class);
            if( words != null ) {
                for(WordSpan word : words) {
                    word.setItalic(italic);
                }
            }
        } else if( span instanceof EStrokeUnderlineSpan ) {
            boolean underline = ((EStrokeUnderlineSpan)span).isUnderline();
            WordSpan words[] = getSpans(st, en, WordSpan.class);
            if( words != null ) {
                for(WordSpan word : words) {
                    word.setUnderline(underline);
                }
            }
        } else if( span instanceof EStrokeAbsoluteSizeSpan ) {
            int size = ((EStrokeAbsoluteSizeSpan)span).getSize();
            WordSpan words[] = getSpans(st, en, WordSpan.class);
            if( words != null ) {
                for(WordSpan word : words) {
                    word.setStrokeSize(size);
                }

            }
        } else if( span instanceof AbsImageSpan ) {
            //Set the editable
            ((AbsImageSpan) span).setEditable(this);
        } else if( span instanceof AbsParaAlignSpan ) {
            AbsParaAlignSpan alignSpan = (AbsParaAlignSpan) span;
            // Indent spans across the whole paragraph are turned on only for normal alignment and
            // off for any other.
            boolean enable = alignSpan.getAlignment() == Layout.Alignment.ALIGN_NORMAL;
            AbsParaIndentSpan[] indentSpans = getSpans(0, length(), AbsParaIndentSpan.class);
            for (AbsParaIndentSpan indentSpan : indentSpans) {
                indentSpan.setEnable(enable);
            }
            
        } else if (span instanceof AbsParaIndentSpan) {
            AbsParaIndentSpan paraIndentSpan = (AbsParaIndentSpan) span;
            // Only first-line indents depend on alignment; the first alignment span found decides,
            // and with none the indent stays on.
            if (paraIndentSpan.isIndentFirstLine()) {
                AbsParaAlignSpan[] alignSpans = getSpans(0, length(), AbsParaAlignSpan.class);
                if (alignSpans.length > 0 && alignSpans[0] != null) {
                    if (alignSpans[0].getAlignment() != Layout.Alignment.ALIGN_NORMAL) {
                        ((AbsParaIndentSpan) span).setEnable(false);
                    } else {
                        ((AbsParaIndentSpan) span).setEnable(true);
                    }
                } else
                    //Not set alignment yet.
                    ((AbsParaIndentSpan) span).setEnable(true);
            }
        }
        
    }
}
