package com.elnovex.widget.inkBrowser.gvt;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Editable text with a start position and per-character candidates.
 */
public interface SpannedText extends Editable {
    
    /**
     * Returns text without its DEL (127) characters; may return this same object when none are
     * present.
     */
    SpannedText trim();
    
    public void setStartLeftTop(int startLeft, int startTop);
    
    public int getStartLeft();
    
    public int getStartTop();
    
    /**
     * Set candidates of the character of specified offset
     * 
     * @param offset
     * @param candidates
     */
    public void setCandidates(int offset, char[] candidates);
    
    /**
     * Get candidates of the character of specified offset
     * 
     * @param offset
     * @return
     */
    public char[] getCandidate(int offset);
    
    public SpannedText clone();
    
    public Object[] getAllSpans();
    public int[] getAllSpansStarts();
    public int[] getAllSpansEnds();
    
    /**
     * Factory for new instance of SpannedText.
     */
    public static class Factory {
        
        /**
         * A factory for the SpannedTextImpl implementation.
         */
        public static SpannedText newInstance(String text) {
            return new SpannedTextImpl(text);
        }

        /**
         * Only the color is applied, over the whole text; fontSize and fontName are not used.
         * Throws if text is null.
         */
        public static SpannedText newInstance(String text, float fontSize, int color, String fontName) {
            SpannedTextImpl imp = new SpannedTextImpl(text);
            imp.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return imp;
        }
    }
}
