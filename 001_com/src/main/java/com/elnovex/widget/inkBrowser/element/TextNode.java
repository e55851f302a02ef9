/*
 * Models a text box as a node. TextNode holds a cloned TextContent with the characters, a
 * candidate buffer with one byte count per character, font and spacing settings, and precomputed
 * line starts and per-line left-bottom points. TextContent measures each line's character widths
 * lazily with one shared Paint. It uses these widths to map a point to a character offset, an
 * offset to a point or rectangle, and a text range to glyph outline paths. TextNode.setContent
 * compares the new content with the stored one property by property and sends one attribute
 * notification per change. The node caches a rectangle path and transformed bounds behind dirty
 * flags that invalidate sets.
 */
package com.elnovex.widget.inkBrowser.element;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.elnovex.util.GeometryMapper;

public class TextNode extends BaseNode {

    /*
     * A content-model class.
     */
    public static class TextContent implements Cloneable {

        /**
         * The constructor loads this font file; if loading fails, the shared paint keeps whatever
         * typeface it already had.
         */
        public static final String DEFAULT_FONT_PATH = "//system//fonts//simkai.ttf";

        // The border area of the text.
        public RectF area;
        /**
         * Compared in TextNode.setContent; layout and drawing here use only the shared paint's
         * typeface.
         */
        public String fontName;
        public float fontSize = DEFAULT_FONT_SIZE;

        public int fontStyle = DEFAULT_FONT_STYLE;

        public float spacingMult = DEFAULT_SPACING_MULT;

        public float spacingAdd = DEFAULT_SPACING_ADD;

        // lineStarts.length is the lineCount of this text.
        public int[] lineStarts = new int[] {};

        // lineLeftBottoms.length is twice as lineStarts.length, since the
        // relative coordinates of any line's left-bottom point need two float
        // to be expressed.
        public float[] lineLeftBottoms = new float[] {};

        /**
         * text and candidates are null together (setContent clears both) and are non-null together
         * after a non-empty setContent; replaceRange, append2 and setCharAt need them non-null.
         */
        private StringBuilder text;
        /**
         * The candidate characters of all text characters stored back to back; character i's run
         * starts at the sum of lengths[0..i).
         */
        private StringBuilder candidates = null;
        /**
         * One byte per text character giving the size of that character's run in candidates; for
         * example, [2,0,3] puts the runs at candidate offsets 0, 2 and 2.
         */
        private List<Byte> lengths = new ArrayList<Byte>();

        /**
         * One width array per line, indexed [line][column]; null means the widths are stale, and
         * every text edit resets it so ensureLayout measures again.
         */
        float[][] charWidths;
        /**
         * Cleared by layout and setArea whenever the text geometry changes.
         */
        Path cachedOutline;

        public static final int DEFAULT_FONT_STYLE = 0;
        public static final float DEFAULT_FONT_SIZE = 25f;
        public static final float DEFAULT_SPACING_MULT = 1.3f;
        public static final float DEFAULT_SPACING_ADD = 3f;
        public static final float DEFAULT_MAX_WIDTH = 888f;

        public TextContent() {
            Typeface typeface = null;
            // The typeface is set on the static sharedPaint, so building any TextContent changes
            // the font for all of them.
            try {
                typeface = Typeface.createFromFile(DEFAULT_FONT_PATH);
                sharedPaint.setTypeface(typeface);
            } catch (Exception e) {
            }
        }

        /**
         * With the defaults a 25 text size gives 25 * 1.3 + 3 = 35.5; computeTextSize is the
         * inverse, giving (35.5 - 3) / 1.3 = 25.
         */
        public static float computeLineHeight(float textSize,
                float spcMul, float spcAdd) {
            return textSize * spcMul + spcAdd;
        }

        public static float computeLineHeight(float textSize) {
            return computeLineHeight(textSize, DEFAULT_SPACING_MULT, DEFAULT_SPACING_ADD);
        }

        public static float computeTextSize(float lineHeight,
                float spcMul, float spcAdd) {
            return (lineHeight - spcAdd) / spcMul;
        }

        public static float computeTextSize(float lineHeight) {
            return computeTextSize(lineHeight, DEFAULT_SPACING_MULT, DEFAULT_SPACING_ADD);
        }

        @Override
        public TextContent clone() {
            TextContent newContent = null;
            try {
                // Object.clone copies the fields shallowly, so lineStarts, lineLeftBottoms and
                // cachedOutline still point at the same objects as in the original; only area and
                // the text buffers are rebuilt below.
                newContent = (TextContent) super.clone();
                if (area != null) {
                    newContent.area = new RectF(area);
                }

                // Rebuilding through setContent gives the clone its own StringBuilders and length
                // list, and it also resets charWidths.
                String content = text == null ? null : text.toString();
                String candidateText = candidates == null ? null : candidates.toString();
                List<Byte> lengthList = lengths == null ? null : new ArrayList<Byte>(lengths);
                newContent.setContent(content, candidateText, lengthList);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return newContent;
        }

        public String getText() {
            if(text == null) {
                return null;
            } else {
                return text.toString();
            }
        }
        
        public String getCandidates() {
            if(candidates == null) {
                return null;
            }else {
                return candidates.toString();
            }
        }

        /**
         * Returns a new array, while getLengthList returns the live list, so changes through
         * getLengthList change this content.
         */
        public byte[] getLengthBytes() {
            byte[] ret = new byte[lengths.size()];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = lengths.get(i);
            }
            return ret;
        }

        List<Byte> getLengthList() {
            return lengths;
        }

        /**
         * The lengthList passed in is resized in place and kept as the content's own list, not
         * copied.
         */
        public void setContent(String content, String candidateText, List<Byte> lengthList) {
            charWidths = null;
            // An empty or null text clears text and candidates but leaves lengths and the line
            // arrays as they were.
            if (content == null || content.length() == 0) {
                text = null;
                candidates = null;
                return;
            }
            
            this.text = new StringBuilder(content);          
            if(candidateText == null){
                candidateText = "";
            }
            // Pads with zero runs or drops entries from the end so there is exactly one run size
            // per character; for example, "ab" with a null list gets [0,0].
            lengthList = resizeLengths(lengthList, content.length());
            this.candidates = new StringBuilder(candidateText);
            this.lengths = lengthList;
            
        }

        /**
         * Sum the lengths before the given offset
         * @param offset The given offset
         * @return The sumed lengths
         */
        private int sumLengthsBefore(int offset) {
            // offset may be at most lengths.size(); with [2,0,3] and offset 2 the result is 2.
            int id = 0;
            for(int i = 0; i < offset; i++) {
                id += lengths.get(i);
            }
            return id;
        }

        /**
         * Replace the content in range [start, end).
         */
        public void replaceRange(int start, int end, String content,
                String candidateText, List<Byte> lengthList) {
            // text must be non-null here, and end must not pass the text length, because end -
            // start entries are removed from lengths below.
            if (start > end) {
                return;
            }

            int length = text.length();            
            // A range that starts at or after the end of the text becomes an append, and end is
            // then ignored.
            if (start >= length) {
                append2(content, candidateText, lengthList);
                return;
            }
            text.replace(start, end, content);
            
            // Candidate positions come from the old lengths, so this step must run before lengths
            // is changed below; a null candidateText leaves the buffer alone and
            // syncCandidateLength reconciles it afterwards.
            if(candidateText != null) {
                int startPos = sumLengthsBefore(start);
                int endPos = sumLengthsBefore(end);
                candidates.replace(startPos, endPos, candidateText);
            }
            
            // Each removal at index start shifts the next entry into that index, so end - start
            // removals delete the whole range.
            for (int i = start; i < end; i++) {
                lengths.remove(start);
            }
            lengthList = resizeLengths(lengthList, content.length()); 
            lengths.addAll(start, lengthList);
            // Example: text "abc", lengths [1,2,1], candidates "xyzw", replaceRange(1, 2, "QR",
            // "pq", [1,1]) gives "aQRc", candidates "x" + "pq" + "w" = "xpqw", lengths [1,1,1,1],
            // sum 4, so nothing is trimmed.
            syncCandidateLength();
            
            charWidths = null;
        }

        /**
         * Restores the rule that the run sizes add up to the candidate buffer's length, by
         * shrinking runs when they claim too much or by cutting surplus candidates.
         */
        private void syncCandidateLength(){
            int totalLen = 0;
            for(int i = 0; i < lengths.size(); i++){
                totalLen += lengths.get(i);
            }
            int len = candidates.length();
            if(totalLen == len)
                return;
            // Excess is taken from the last runs backwards; with lengths [2,3] and 4 candidates,
            // the excess of 1 turns the last run into 2.
            if(totalLen > len){
                int excess = totalLen - len;
                for(int i = lengths.size() - 1; i >= 0; i--){
                    int itemLen = lengths.get(i);
                    if(excess <= itemLen){
                        lengths.set(i, (byte)(itemLen - excess));
                        return;
                    }
                    else{
                        lengths.set(i, (byte)0);
                        excess -= itemLen;
                    }
                }
            }
            else{
                // With lengths [1,1] and candidates "abcd", the tail "cd" is cut, leaving "ab".
                candidates.replace(totalLen, len, "");
            }
        }
        
        /* Resize the lengthList to match the given length */
        private List<Byte> resizeLengths(List<Byte> lengthList, int len) {
            if (lengthList == null) {
                lengthList = new ArrayList<Byte>(len);
                for (int i = 0; i < len; i++)
                    lengthList.add((byte) 0);
                return lengthList;
            }
            
            // For example, a list of 5 with len 3 removes index 3 twice; after each removal the
            // next entry moves into index 3.
            int diff = len - lengthList.size();
            if (diff > 0) {
                for (int i = 0; i < diff; i++)
                    lengthList.add((byte) 0);
            } else if (diff < 0) {
                diff = -diff;
                for (int i = 0; i < diff; i++)
                    lengthList.remove(len);
            }
            return lengthList;
        }

        /**
         * Append the given content at the end of this content's text and
         * candidate buffer.
         */
        public void append2(String content, String candidateText, List<Byte> lengthList) {
            // text must already be non-null; appending to empty content throws instead of creating
            // the buffers.
            if (content == null || content.length() == 0) {
                return;
            }

            // Unlike replaceRange, this path does not call syncCandidateLength, so the caller's
            // run sizes should match candidateText.
            text.append(content);
            
            if (candidateText != null)
                candidates.append(candidateText);
            
            lengthList = resizeLengths(lengthList, content.length());
            
            lengths.addAll(lengthList);
            charWidths = null;
        }

        /**
         * Insert the given content into position 'offset' of the text and upload
         * the candidates
         */
        public void insert(int offset, String content, String candidateText, List<Byte> lengthList) {
            if (content == null || content.length() == 0) {
                return;
            }
            // An empty range inserts without removing anything, and an offset at or past the end
            // appends.
            replaceRange(offset, offset, content, candidateText, lengthList);
        }

        /**
         * Font, area and line arrays come from this content through the clone; only text,
         * candidates and run sizes are joined, so lineStarts still describes this content's text
         * alone.
         */
        public TextContent concat(TextContent textContent) {
            TextContent tc = this.clone();
            String thisText = tc.getText();
            String otherText = textContent.getText();
            String thisCands = tc.getCandidates();
            String otherCands = textContent.getCandidates();
            String newValue = (thisText == null ? "" : thisText) + (otherText == null ? "" : otherText);
            String newCandiateValue = (thisCands == null ? "" : thisCands)
                    + (otherCands == null ? "" : otherCands);
            // A new list, so neither source list is changed; empty contents add no run sizes.
            List<Byte> newLengths = new ArrayList<Byte>();
            // A null text has no run sizes to contribute, so its list is skipped and the joined
            // list lines up with the joined text.
            if (thisText != null) {
                newLengths.addAll(tc.getLengthList());
            }
            if (otherText != null) {
                newLengths.addAll(textContent.getLengthList());
            }
            // When both texts are empty the joined value is "", and setContent then clears text
            // and candidates.
            tc.setContent(newValue, newCandiateValue, newLengths);
            tc.charWidths = null;
            return tc;
        }
        
        /**
         * Returns a new array holding the character's candidates, with the character currently in
         * the text moved to the front; for a 'b' whose run is "abc" the result is ['b','a','c'].
         */
        public char[] getCandidatesAt(int offset){
            if(candidates == null || lengths == null)
                return null;
            if(offset >= lengths.size())
                return null;
            
            int start = sumLengthsBefore(offset);
            if(start == -1)
                return null;
            
            // A run size of 0 means the character has no candidates, and null is returned.
            int candLen = lengths.get(offset);
            
            if(candLen <= 0)
                return null;
            
            String candidateStr = candidates.substring(start, start + candLen);
            char[] candidateChars = candidateStr.toCharArray();
            // If the current character is not among the candidates, the order is left as stored.
            char cur = text.charAt(offset);
            for(int i = 0; i < candidateChars.length; i++){
                if(cur == candidateChars[i]){
                    char tmp = candidateChars[i];
                    candidateChars[i] = candidateChars[0];
                    candidateChars[0] = tmp;
                    break;
                }
            }
            
            return candidateChars;
        }

        /**
         * text must be non-null and offset within it; StringBuilder.setCharAt throws otherwise.
         */
        public void setCharAt(int offset, char value) {
            text.setCharAt(offset, value);
            // The widths are reset below because the new character may be a different width.
            char[] candidateChars = getCandidatesAt(offset);
            int index = -1;
            if(candidateChars != null){
                for(int i = 0; i < candidateChars.length; i++){
                    if(value == candidateChars[i]){
                        index = i;
                        break;
                    }
                }
            }
            if(index != -1){
                char tmp = candidateChars[0];
                candidateChars[0] = value;
                candidateChars[index] = tmp;
            } 
            charWidths = null;
        }

        /**
         * The rectangle is copied, so later changes to rect do not reach area.
         */
        public void setArea(RectF rect) {
            if (area == null) {
                area = new RectF(rect);
            } else {
                area.set(rect);
            }
            // Each side is kept to at least MIN_SIZE (16) by moving right or bottom; a rect 10
            // wide with left 5 gets right 21.
            if (area.width() < MIN_SIZE)
                area.right = area.left + MIN_SIZE;
            if (area.height() < MIN_SIZE)
                area.bottom = area.top + MIN_SIZE;
            cachedOutline = null;
        }

        /**
         * Shared by all TextContent objects; its text size is whatever the last getPaint call set,
         * so a caller should measure right after calling getPaint.
         */
        private static Paint sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.LINEAR_TEXT_FLAG);

        public Paint getPaint() {
            Paint paint = sharedPaint;
            paint.setTextSize(fontSize);
            return paint;
        }

        public float getLineHeight() {
            return computeLineHeight(fontSize, spacingMult, spacingAdd);
        }

        /**
         * Empty lineStarts leave charWidths null, so each call tries layout again.
         */
        public void ensureLayout() {
            if (charWidths == null)
                layout();
        }

        /**
         * Get the left arrangement of all the chars by converting the text
         * content to multi-line dimension data
         */
        public void layout() {
            // lineStarts must be ascending and at most the text length, and text must be non-null;
            // otherwise an array size or measured range is invalid.
            int lineNum = lineStarts.length;  //line count
            cachedOutline = null;

            if (lineNum <= 0)
                return;

            Paint paint = getPaint();
            int len = text.length();
            ArrayList<float[]> allCharWithds = new ArrayList<float[]>();
            int start = 0;
            // The first line is measured from offset 0, not from lineStarts[0]; for lineStarts
            // [0,5,9] and 12 characters the arrays have 5, 4 and 3 widths.
            for (int i = 1; i < lineNum; i++) {
                int num = lineStarts[i] - start;
                float[] charWtidhs = new float[num];
                //get the width of every char
                paint.getTextWidths(text, start, start + num, charWtidhs);
                allCharWithds.add(charWtidhs);
                start = start + num;
            }

            // The last line runs from the last start to the end of the text.
            int num = len - start;
            float[] charWtidhs = new float[num];
            paint.getTextWidths(text, start, start + num,
                    charWtidhs);
            allCharWithds.add(charWtidhs);
            charWidths = allCharWithds.toArray(new float[allCharWithds.size()][]);
        }

        /**
         * Returns the character offset under a document point, or -1; with fallToNearest false a
         * point outside the text gives -1 instead of the closest line or column.
         */
        public int getOffsetAt(PointF docPos, boolean fallToNearest) {
            RectF area = this.area;
            float[] lftbtms = lineLeftBottoms;
            int[] linestrts = lineStarts;
            // Convert from document-point to txt-point.
            float x = docPos.x - area.left;
            float y = docPos.y - area.top;
            
            // Find line.
            int line = -1;
            // The line is the first one whose stored bottom lies below the point.
            if (y > 0) {
                int lineCount = lftbtms.length / 2;
                for (int i = 0; i < lineCount; i++) {
                    if (y > area.height()) {
                        if (fallToNearest) {
                            line = i - 1;
                        }
                        break;
                    }
                    if (y < lftbtms[2 * i + 1]) {
                        line = i;
                        break;
                    }
                }
                if (line == -1) {
                    if (fallToNearest) {
                        line = lineCount - 1;
                    }
                }
            } else {
                if (fallToNearest) {
                    line = 0;
                }
            }

            if (line == -1) {
                return -1;
            }
            // Find column.
            int column = -1;
            // The column is the first character whose right edge passes x, measured from the
            // line's left x; with left 10, widths [8,8,8] and x 20, the edges are 18 and 26, so
            // the column is 1.
            if (x > 0) {
                ensureLayout();
                float widths = lftbtms[2 * line];
                for (int i = 0; i < charWidths[line].length; i++) {
                    widths += charWidths[line][i];
                    if (x < widths) {
                        column = i;
                        break;
                    }
                }
                // A point right of the last character falls back to the last column only when
                // fallToNearest is set.
                if (column == -1) {
                    if (fallToNearest) {
                        column = charWidths[line].length - 1;
                    }
                }
            } else {
                if (fallToNearest) {
                    column = 0;
                }
            }
            if (column != -1) {
                return linestrts[line] + column;
            } else {
                return -1;
            }
        }

        /**
         * The result is relative to area's top-left corner; an offset equal to the text length
         * gives the point after the last character.
         */
        private PointF getCharPosition(int offset) {
            ensureLayout();
            float y;
            float x;

            float[] leftBottoms = lineLeftBottoms;
            // Got line.
            int line = getLineIndex(offset);
            // The y value is the line's bottom, not the character's top.
            y = leftBottoms[2 * line + 1];
            x = leftBottoms[2 * line];
            // offset becomes the column within the line, and widths of the characters before it
            // are summed onto the line's left x.
            offset -= lineStarts[line];
            for (int i = 0; i < offset; i++)
                x += charWidths[line][i];
            return new PointF(x, y);
        }

        /**
         * Moves getCharPosition's area-relative point into document coordinates.
         */
        public PointF getCharPoint(int offset) {
            PointF point = getCharPosition(offset);            
            point.x += area.left;
            point.y += area.top;
            return point;
        }

        public PointF getEndPoint() {
            if (text == null || text.length() < 1)
                return null;

            // The text length is used as the offset, giving the point just after the last
            // character.
            PointF point = getCharPosition(text.length());
            point.x += area.left;
            point.y += area.top;
            return point;
        }

        public PointF getStartPoint() {
            float x;
            float y;
            if (text == null || text.length() < 1)
                return null;

            // lineLeftBottoms must have at least one line here; the first line's left-bottom is
            // taken directly, with no width sums.
            x = lineLeftBottoms[0];
            y = lineLeftBottoms[1];
            PointF point = new PointF(x, y);
            point.x += area.left;
            point.y += area.top;
            return point;
        }

        /**
         * Adds one rectangle per line that each match covers, for every non-overlapping match of
         * pattern, in document coordinates from the line bottom minus the line height down to the
         * bottom.
         */
        public void collectMatchRects(String pattern, Collection<RectF> rects) {            
            int len = pattern.length();
            if (text == null || len == 0)
                return;
            int start = 0, line, lm, rm, end;
            float left, right, bottom, y;
            float lineHeight = getLineHeight();
            ensureLayout();

            // After each match the search moves past it (start += len), so matches never overlap;
            // the loop ends when indexOf finds no more.
            do {
                start = text.indexOf(pattern, start);
                if (start < 0) {
                    return;
                }
                // lm holds the absolute first character of the current line segment until it is
                // made relative to the line for measuring.
                line = -1;
                lm = start;

                for (int i = start, size = start + len; i < size; i++) {
                    int lineOfChar = getLineIndex(i);
                    if (line != lineOfChar && line != -1) {
                        lm -= lineStarts[line];
                        rm = i - lineStarts[line];
                        y = lineLeftBottoms[2 * line + 1] + area.top;
                        left = lineLeftBottoms[2 * line] + area.left;                        
                        
                        for (int j = 0; j < lm; j++) {
                            left += charWidths[line][j];
                        }
                        right = left;
                        for (int j = lm; j < rm; j++)
                            right += charWidths[line][j];
                        rects.add(new RectF(left, y - lineHeight, right, y));
                        lm = i;
                        line = lineOfChar;
                    } else {
                        line = lineOfChar;
                    }
                }
                end = start + len;
                if (lm < end) {
                    rm = end - lineStarts[line];
                    lm -= lineStarts[line];
                    
                    y = lineLeftBottoms[2 * line + 1] + area.top;
                    left = lineLeftBottoms[2 * line] + area.left;                    
                    for (int j = 0; j < lm; j++) {
                        left += charWidths[line][j];
                    }
                    
                    right = left;

                    for (int j = lm; j < rm; j++) {
                        right += charWidths[line][j];
                    }
                    
                    rects.add(new RectF(left, y - lineHeight, right, y));
                }
                start += len;
            } while (start < text.length());
        }

        /**
         * Unlike getCharPosition this does not call ensureLayout, so the widths must already be
         * measured; offset must also be below the text length so the character has a width.
         */
        public RectF getCharRect(int offset) {
            int line = getLineIndex(offset);
            // -1 means the offset lies before the first line start.
            if (line < 0) {
                return null;
            }
            offset -= lineStarts[line];
            float y = lineLeftBottoms[2 * line + 1] + area.top;
            float left = lineLeftBottoms[2 * line] + area.left;
            float right;

            for (int j = 0; j < offset; j++) {
                left += charWidths[line][j];
            }
            right = left + charWidths[line][offset];
            return new RectF(left, y - getLineHeight(), right, y);
        }

        /**
         * Builds the glyph outlines of all lines that start inside the area, in document
         * coordinates.
         */
        public Path getOutline() {
            if (cachedOutline != null)
                return cachedOutline;

            Path outlinePath = new Path();

            int count = lineStarts.length;
            if (count <= 0)
                return outlinePath;

            int startIndex;
            int endIndex = 0;
            int textLength = text.length();
            float x;
            float y;
            Path tmpPath = new Path();
            Paint paint = getPaint();
            String textStr = getText();
            float left = area.left;
            // Each line's baseline lies at its stored bottom + area.top - lineHeight + fontSize +
            // spacingAdd; with the defaults that is 35.5 less and 28 more, so 7.5 above the stored
            // bottom.
            float top = area.top - getLineHeight();
            float spacing = fontSize + spacingAdd;

            for (int i = 0; i < count; i++) {
                startIndex = lineStarts[i];
                if (i == count - 1)
                    endIndex = textLength;
                else
                    endIndex = lineStarts[i + 1];
                x = lineLeftBottoms[2 * i];
                y = lineLeftBottoms[2 * i + 1];
                // Lines whose bottom is below the area's height are not outlined, nor is any line
                // after them.
                if (y > area.height())
                    break;
                // tmpPath is reused for each line, and its outline is added into the result path.
                paint.getTextPath(textStr, startIndex, endIndex, x + left, y + top + spacing, tmpPath);
                outlinePath.addPath(tmpPath);
            }

            return outlinePath;
        }

        /**
         * Like getOutline, but only for characters in [start, end), clipping each line's span to
         * that range.
         */
        public Path getOutlineRange(int start, int end) {
            Path outlinePath = new Path();

            int count = lineStarts.length;
            int line = getLineIndex(start);
            // endLine is exclusive; if end falls exactly at a line start, that line is visited but
            // its clipped span is empty.
            int endLine = getLineIndex(end) + 1;
            float x, y;
            float textSize = fontSize;
            float lineHeight = getLineHeight();
            // This happens when start lies after end's line, and then an empty path is returned.
            if (endLine <= line)
                return outlinePath;

            int startIndex;
            int endIndex = 0;
            int textLength = text.length();           
            Path tmpPath = new Path();
            Paint paint = getPaint();
            String textStr = getText();
            float left = area.left;
            float top = area.top - lineHeight;
            float spacing = textSize + spacingAdd;

            for (int i = line; i < endLine; i++) {
                startIndex = lineStarts[i];
                if (startIndex < start)
                    startIndex = start;

                if (i == count - 1)
                    endIndex = textLength;
                else
                    endIndex = lineStarts[i + 1];

                if (endIndex > end)
                    endIndex = end;

                // The x comes from the clipped start character, so a partial first line starts
                // where that character really sits.
                PointF leftBottom = getCharPosition(startIndex);               
                x = leftBottom.x;
                y = leftBottom.y;
                if (y > area.height())
                    break;
                paint.getTextPath(textStr, startIndex, endIndex, x + left, y + top + spacing, tmpPath);
                outlinePath.addPath(tmpPath);
            }
            
            return outlinePath;
        }
        
        /**
         * Returns the line holding offset, meaning the last line start that is not greater than
         * offset. With [0,5,9], offset 4 gives 0, offset 5 gives 1, and 20 gives 2. An offset
         * before lineStarts[0], or empty lineStarts, gives -1.
         */
        public int getLineIndex(int offset){
            int[] lines = lineStarts;
            for(int i = 0; i < lines.length; i++){
                if(offset < lines[i])
                    return i - 1;
            }
            return lines.length - 1;
        }
    }

    /**
     * One Paint serves all text nodes; draw sets its color and draws under its lock.
     */
    private static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always a clone made in setContent, so the caller's object can be changed without affecting
     * the node directly.
     */
    private TextContent content;

    /** Bounds dirty flag */
    static final int FLAG_BOUNDS_DIRTY = 1;
    /** Transformation matrix dirty flag */
    private static final int FLAG_TRANSFORM_DIRTY = 1 << 2;
    /** Path dirty flag */
    private static final int FLAG_PATH_DIRTY = 1 << 3;

    /**
     * invalidate sets all three bits; getTransformedBounds clears the bounds bit and getPath
     * clears the path bit once they have recomputed.
     */
    private static final int FLAG_ALL_DIRTY = FLAG_BOUNDS_DIRTY
            | FLAG_TRANSFORM_DIRTY | FLAG_PATH_DIRTY;

    /**
     * TextContent.setArea keeps the area at least this wide and tall.
     */
    public static final float MIN_SIZE = 16f;
    private static final float DEFAULT_STROKE_WIDTH = 10f;

    /**
     * Area mapped through the node's concatenated matrix; it is recomputed only while
     * FLAG_BOUNDS_DIRTY is set.
     */
    private RectF transformedBounds;
    /**
     * Rectangle path of the area, reused and rewound on each rebuild.
     */
    private Path cachedPath;

    static {
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public TextNode() {
        super();
        lifecycleState = 0;
    }

    public TextNode(Path path) {
        super(path);
        lifecycleState = 0;
    }

    @Override
    public int getNodeType() {
        return 7;
    }

    public void setContent(TextContent content) {
        // The first content is stored without comparing, so only the general change notification
        // is sent.
        if (this.content == null) {
            this.content = content.clone();
            invalidate();
            notifyChanged();
            return;
        }
        // Update if changed.
        boolean bTxtChanged = content.text == null ? this.content.text != null
                : !content.text.equals(this.content.text);
        // Area, font size and left-bottom points are compared with a 0.1 tolerance, so smaller
        // moves send no notification.
        boolean bAreaChanged = content.area == null ? this.content.area != null
                : !GeometryMapper.nearlyEquals(content.area, this.content.area, 0.1F);
        boolean bFontNameChanged = content.fontName == null ? this.content.fontName != null
                : !content.fontName.equals(this.content.fontName);
        boolean bFontSizeChanged = !GeometryMapper.nearlyEquals(content.fontSize, this.content.fontSize,
                0.1F);
        boolean bFontStyleChanged = content.fontStyle != this.content.fontStyle;
        // A Float.MIN_VALUE tolerance makes the spacing comparisons effectively exact.
        boolean bSpacingMultChanged = !GeometryMapper.nearlyEquals(content.spacingMult,
                this.content.spacingMult, Float.MIN_VALUE);
        boolean bSpacingAddChanged = !GeometryMapper.nearlyEquals(content.spacingAdd, this.content.spacingAdd,
                Float.MIN_VALUE);

        // A null lineStarts in the incoming content always counts as changed; the stored content's
        // arrays must be non-null.
        boolean bLineStartChanged = content.lineStarts == null ? true
                : content.lineStarts.length != this.content.lineStarts.length;
        if (!bLineStartChanged) {
            for (int i = 0; i < content.lineStarts.length; i++) {
                if (content.lineStarts[i] != this.content.lineStarts[i]) {
                    bLineStartChanged = true;
                    break;
                }
            }
        }

        boolean bLineLBChanged = content.lineLeftBottoms == null ? true
                : content.lineLeftBottoms.length != this.content.lineLeftBottoms.length;
        if (!bLineLBChanged) {
            for (int i = 0; i < content.lineLeftBottoms.length / 2; i++) {
                if (!GeometryMapper.nearlyEquals(content.lineLeftBottoms[2 * i], this.content.lineLeftBottoms[2 * i],
                        0.1F)
                        || !GeometryMapper.nearlyEquals(content.lineLeftBottoms[2 * i + 1],
                                this.content.lineLeftBottoms[2 * i + 1], 0.1F)) {
                    bLineLBChanged = true;
                    break;
                }
            }
        }

        // The content is stored and the caches marked dirty before any notification, so listeners
        // see the new content.
        this.content = content.clone();
        invalidate();
        // A text change sends two notifications, 19 and 39; each other property sends one.
        if (bTxtChanged) {
            notifyAttributeChanged(19);
            notifyAttributeChanged(39);
        }
        if (bAreaChanged) {
            notifyAttributeChanged(11);
        }
        if (bFontNameChanged) {
            notifyAttributeChanged(12);
        }
        if (bFontSizeChanged) {
            notifyAttributeChanged(13);
        }
        if (bFontStyleChanged) {
            notifyAttributeChanged(14);
        }
        if (bSpacingMultChanged) {
            notifyAttributeChanged(15);
        }
        if (bSpacingAddChanged) {
            notifyAttributeChanged(16);
        }
        if (bLineStartChanged) {
            notifyAttributeChanged(17);
        }
        if (bLineLBChanged) {
            notifyAttributeChanged(18);
        }
    }

    public TextContent getContent() {
        return content;
    }

    @Override
    public boolean hitTest(PointF point) {
        // The point is truncated to ints, because Region works with integer coordinates.
        Region r = super.getRegion();
        if (r != null && r.contains((int) point.x, (int) point.y)) {
            return true;
        }
        return false;
    }

    /**
     * Reused by getBounds and getBoundingBox, so a caller that keeps the result must copy it.
     */
    private RectF boundsRect = new RectF();

    @Override
    public RectF getBounds() {
        // Both bounds methods return the untransformed area; getTransformedBounds applies the
        // matrix.
        if (content == null || content.area == null) {
            return null;
        }
        boundsRect.set(content.area);
        return boundsRect;
    }

    @Override
    public RectF getBoundingBox() {
        return getBounds();
    }

    @Override
    public Path getPath() {
        if (content == null)
            return null;
        // content.area must be set here, because the rectangle is rebuilt from it.
        if ((dirtyFlags & FLAG_PATH_DIRTY) != 0) {
            // Re-compute path here.
            int w = (int) content.area.width();
            // Width and height are truncated to whole numbers; an area at left 10.5 and 20.4 wide
            // gets a path edge at 30.5.
            int h = (int) content.area.height();
            if (cachedPath == null) {
                cachedPath = new Path();
            } else {
                cachedPath.rewind();
            }
            cachedPath.addRect(content.area.left, content.area.top, content.area.left + w,
                    content.area.top + h, Path.Direction.CW);
            dirtyFlags &= ~FLAG_PATH_DIRTY;
        }
        return cachedPath;
    }

    public RectF getTransformedBounds() {
        // Recompute the transformed bounds if dirty
        if ((dirtyFlags & FLAG_BOUNDS_DIRTY) != 0) {
            // content must not be null here; a null area empties the cached rect, or leaves null
            // if none was ever made.
            RectF bounds = content.area;
            if (bounds == null) {
                if (transformedBounds != null) {
                    transformedBounds.setEmpty();
                }
            } else {
                if (transformedBounds == null) {
                    transformedBounds = new RectF(bounds);
                } else {
                    transformedBounds.set(bounds);
                }
                // With no matrix the bounds equal the area.
                Matrix tMatrix = getConcatenatedMatrix(false);
                if (tMatrix != null) {
                    tMatrix.mapRect(transformedBounds);
                }
            }
            dirtyFlags &= ~FLAG_BOUNDS_DIRTY;
        }
        return transformedBounds;
    }

    /**
     * Calls the parent's setStrokeColor directly, because this class's override throws.
     */
    public void setTextColor(int color) {
        super.setStrokeColor(color);
    }

    public int getTextColor() {
        return super.getColor();
    }

    /**
     * Requests are ignored, because text is always drawn filled.
     */
    @Override
    public void setStyle(Paint.Style style) {
    }

    @Override
    public Paint.Style getStyle() {
        return Paint.Style.FILL;
    }

    @Override
    public void setStrokeColor(int color) {
        throw new UnsupportedOperationException(
                "Can't set stroke color for a TextNode at present");
    }

    @Override
    public void setStrokeWidth(float width) {
        throw new UnsupportedOperationException(
                "Can't set stroke width for a TextNode at present");
    }

    @Override
    protected void draw(Canvas canvas) {
        // Fills the inherited path, not cachedPath; nothing is drawn while that path is null.
        if (path != null) {
            synchronized (fillPaint) {
                fillPaint.setColor(color);
                canvas.drawPath(path, fillPaint);
            }
        }
    }

    /**
     * Adds all of this class's dirty bits so the next getPath and getTransformedBounds calls
     * recompute.
     */
    @Override
    protected void invalidate() {
        super.invalidate();
        dirtyFlags |= FLAG_ALL_DIRTY;
    }
}
