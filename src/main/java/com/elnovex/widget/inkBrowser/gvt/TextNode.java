/*
 * Represents a text shape on the canvas and the editable text state behind it. TextNode holds a
 * cloned TextContent. When new content is set, it compares the new snapshot with the old one
 * aspect by aspect and fires one attribute-change event for each aspect that differs. Its outline
 * rectangle and global edit area are rebuilt on demand, but only while their dirty bits in the
 * inherited mDirtyFlags are set; invalidateGlobleCache sets those bits together. TextContent keeps
 * the string, per-character candidate alternatives, font and spacing settings, the edit area and a
 * line layout. The layout is given as the public mLinesStart and mLinesLeftBottom arrays, which
 * callers set. measure() turns that layout into per-line character widths, which hit testing,
 * caret points, search highlights and glyph outlines all read.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import com.elnovex.util.Helper;
import com.elnovex.util.TypefaceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 一个文本单元的描述
 */
public class TextNode extends ShapeNode {
    /**
     * Null until the first setTextContent call, which stores a clone of the argument. Several
     * methods below dereference it or its mArea without a check.
     */
    private TextContent textContent;
    /**
     * A single reused rectangle returned by getPrimitiveBounds. Every call overwrites the same
     * instance, so callers that keep it see later values.
     */
    private RectF primitiveBounds2 = new RectF();

    /**
     * Bits in the inherited mDirtyFlags: 1 for the edit area, 4 for the transform and 8 for the
     * outline, so DIRTY_ALL is 13.
     */
    static final int DIRTY_EDIT_AREA = 1;
    private static final int DIRTY_TRANSFORM = 1 << 2;
    private static final int DIRTY_OUTLINE = 1 << 3;
    private static final int DIRTY_ALL = DIRTY_EDIT_AREA | DIRTY_TRANSFORM | DIRTY_OUTLINE;

    /**
     * mStatus is inherited. Both constructors reset it to 0.
     */
    public TextNode() {
        mStatus = 0;
    }

    public TextNode(Path path) {
        super(path);
        mStatus = 0;
    }


    /**
     * The edit area mapped into global coordinates. It is created on first use and reused
     * afterwards, and stays null until getGlobalEditArea runs with a non-null area.
     */
    private RectF globalEditArea;

    public int getNodeType() {
        return 7;
    }

    /**
     * On the first call it stores a clone and marks the caches dirty without firing any events. On
     * later calls it compares each aspect of the argument with the held snapshot, replaces the
     * snapshot, then fires one event per aspect that changed; a text change fires two. The
     * snapshot is replaced and the global cache invalidated even when nothing differs. The
     * argument must not be null.
     */
    public void setTextContent(TextContent content) {
        if (this.textContent == null) {
            this.textContent = content.clone();
            invalidateGlobleCache();
            invalidateGeometryCache();
        } else {
            boolean isContentChange = false, isEditAreaChange = false, isFontFamilyChange = false, isFontSizeChange = false, isLineHeightChange = false, isFontStyleChange = false;
            boolean isLineStartChange = false, isLeftBootomChange = false, spacingMutilChange = false, spacingAddChange = false;
            // Null new text against null old text counts as unchanged. Null new text against
            // existing old text counts as a change.
            if (content.content == null) {
                isContentChange = this.textContent.content != null;
            } else {
                isContentChange = !content.content.equals(this.textContent.content);
            }
            // A null new area is a change only if an area was held before. Otherwise the two areas
            // are compared through Helper.equals with 0.1F.
            if (content.mArea == null) {
                isEditAreaChange = this.textContent.mArea != null;
            } else {
                isEditAreaChange = !Helper.equals(content.mArea, this.textContent.mArea, 0.1F);
            }

            if (content.mFontFamily == null) {
                isFontFamilyChange = this.textContent.mFontFamily != null;
            } else {
                isFontFamilyChange = !content.mFontFamily.equals(this.textContent.mFontFamily);
            }
            // Size and ascent are compared through Helper.equals with 0.1F, and the spacing values
            // with Float.MIN_VALUE. The line-height flag is set from the mAscent comparison.
            isFontSizeChange = !Helper.equals(content.mFontSize, this.textContent.mFontSize, 0.1F);
            isLineHeightChange = !Helper.equals(content.mAscent, this.textContent.mAscent, 0.1F);
            isFontStyleChange = content.mFontStyle != this.textContent.mFontStyle;
            spacingMutilChange = !Helper.equals(content.mSpacingMult, this.textContent.mSpacingMult, Float.MIN_VALUE);
            spacingAddChange = !Helper.equals(content.mSpacingAdd, this.textContent.mSpacingAdd, Float.MIN_VALUE);

            // A null line-start array in the new content always counts as a change. Otherwise the
            // lengths are compared first, then each entry exactly. The held array is dereferenced
            // here, so it must not be null.
            if (content.mLinesStart == null) {
                isLineStartChange = true;
            } else if (content.mLinesStart.length != this.textContent.mLinesStart.length) {
                isLineStartChange = true;
            } else {
                for (int i = 0; i < content.mLinesStart.length; i++) {
                    if (content.mLinesStart[i] != this.textContent.mLinesStart[i]) {
                        isLineStartChange = true;
                        break;
                    }
                }
            }

            // The array holds x,y pairs, so the loop visits length/2 lines and compares both
            // coordinates of each. For example, a length of 6 means 3 lines.
            if (content.mLinesLeftBottom == null) {
                isLeftBootomChange = true;
            } else if (content.mLinesLeftBottom.length != this.textContent.mLinesLeftBottom.length) {
                isLeftBootomChange = true;
            } else {
                for (int i = 0; i < content.mLinesLeftBottom.length / 2; i++) {
                    if (!Helper.equals(content.mLinesLeftBottom[2 * i], this.textContent.mLinesLeftBottom[2 * i], 0.1F) || !Helper.equals(content.mLinesLeftBottom[2 * i + 1], this.textContent.mLinesLeftBottom[2 * i + 1], 0.1F)) {
                        isLeftBootomChange = true;
                        break;
                    }

                }
            }
            // All flags are computed before this line because they compare against the old
            // snapshot, which this assignment discards.
            this.textContent = content.clone();
            invalidateGlobleCache();
            if (isContentChange) {
                fireAttrChangedEvent(576);
                fireAttrChangedEvent(2160);
            }

            if (isEditAreaChange) {
                fireAttrChangedEvent(112);
            }

            if (isFontFamilyChange) {
                fireAttrChangedEvent(688);
            }


            if (isFontSizeChange) {
                fireAttrChangedEvent(704);
            }

            if (isFontStyleChange) {
                fireAttrChangedEvent(720);
            }

            if (spacingMutilChange) {
                fireAttrChangedEvent(432);
            }

            if (spacingAddChange) {
                fireAttrChangedEvent(448);
            }

            if (isLineStartChange) {
                fireAttrChangedEvent(736);
            }
            if (isLeftBootomChange) {
                fireAttrChangedEvent(752);
            }
            if (isLineHeightChange) {
                fireAttrChangedEvent(464);
            }
        }
    }

    public TextContent getTextContent() {
        return this.textContent;
    }

    /**
     * Tests the inherited region after truncating the point to whole pixels; for example, (10.9,
     * 3.2) tests (10, 3). Without a region the result is false.
     */
    public boolean contains(PointF point) {
        Region region = super.getRegion();
        if (region != null) {
            return region.contains((int) (point.x), (int) (point.y));
        } else {
            return false;
        }
    }

    /**
     * Copies the edit area into the shared primitiveBounds2, or returns null when there is no
     * content or no area. getGeometryBounds returns this same result.
     */
    public RectF getPrimitiveBounds() {
        if (this.textContent != null && this.textContent.mArea != null) {
            primitiveBounds2.set(this.textContent.mArea);
            return primitiveBounds2;
        }
        return null;
    }

    public RectF getGeometryBounds() {
        return getPrimitiveBounds();
    }


    private Path outline;

    /**
     * Rebuilds the rectangle only while DIRTY_OUTLINE is set, reusing the Path object, and then
     * clears the bit. Width and height are truncated to int, so an area 100.7 wide yields a
     * rectangle 100 wide starting at the area's left. Once content exists, mArea must be non-null.
     */
    public Path getOutline() {
        if (this.textContent == null) {
            return null;
        }
        if ((mDirtyFlags & DIRTY_OUTLINE) != 0) {
            int width = (int) this.textContent.mArea.width();
            int height = (int) this.textContent.mArea.height();
            if (outline == null) {
                outline = new Path();
            } else {
                outline.rewind();
            }
            outline.addRect(this.textContent.mArea.left, this.textContent.mArea.top, this.textContent.mArea.left + width, this.textContent.mArea.top + height, Path.Direction.CW);

            mDirtyFlags &= ~DIRTY_OUTLINE;
        }
        return outline;
    }

    /**
     * The smallest width and height that TextContent.setEditArea allows for an edit area.
     */
    public static final float MIN_SIZE = 16.0f;

    /**
     * Recomputed only while DIRTY_EDIT_AREA is set. It copies the local edit area and maps it
     * through the global transform; a null area empties any existing result. It returns null if it
     * has never run with an area, and requires textContent to be non-null.
     */
    public RectF getGlobalEditArea() {
        if ((mDirtyFlags & DIRTY_EDIT_AREA) != 0) {
            RectF area = this.textContent.mArea;
            if (area != null) {
                if (globalEditArea == null) {
                    globalEditArea = new RectF(area);
                } else {
                    globalEditArea.set(area);
                }

                Matrix globalTrans = getGlobalTransform(false);

                if (globalTrans != null) {
                    // mapRect stores the axis-aligned bounds of the mapped corners, so a rotated
                    // area grows to enclose all four corners.
                    globalTrans.mapRect(globalEditArea);
                }
            } else {
                if (globalEditArea != null) {
                    globalEditArea.setEmpty();
                }
            }
            mDirtyFlags &= ~DIRTY_EDIT_AREA;
        }
        return globalEditArea;
    }

    /**
     * The text color lives in the parent's stroke-color slot. This class's own setStrokeColor
     * throws, so the value is written through super.
     */
    public void setTextColor(int textColor) {
        super.setStrokeColor(textColor);
    }

    public int getTextColor() {
        return super.getStrokeColor();
    }

    public void setStyle(Paint.Style style) {
        // Text is always filled; other styles are ignored.
    }

    public Paint.Style getStyle() {
        return Paint.Style.FILL;
    }

    public void setStrokeColor(int strokeColor) {
        throw new UnsupportedOperationException("Can't set stroke color for a TextNode at present");
    }

    public void setStrokeWidth(float width) {
        throw new UnsupportedOperationException("Can't set stroke width for a TextNode at present");
    }

    /**
     * A single paint shared by every TextNode. It is locked while its color is set and used, so
     * two nodes painting at once cannot swap colors mid-draw.
     */
    private static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Fills mPath in the text color. Nothing is drawn when there is no path.
     */
    protected void primitivePaint(Canvas canvas) {
        if (mPath != null) {
            synchronized (fillPaint) {
                fillPaint.setColor(mStrokeColor);
                canvas.drawPath(this.mPath, fillPaint);
            }
        }
    }

    /**
     * Adds all three local dirty bits after the parent's invalidation, so the outline, edit area
     * and transform are recomputed on their next access.
     */
    protected void invalidateGlobleCache() {
        super.invalidateGlobleCache();
        mDirtyFlags |= DIRTY_TRANSFORM | DIRTY_OUTLINE | DIRTY_EDIT_AREA;
    }

    /**
     * Keeps content and candidateTextLengths parallel: one byte per character of content, giving
     * how many characters of candidateText belong to that character, in order. For example,
     * content "ab" with lengths [2,3] and candidateText "xyzuv" gives 'a' the candidates "xy" and
     * 'b' the candidates "zuv".
     */
    public static class TextContent implements Cloneable {
        public static final int DEFAULT_FONT_STYLE = 0;
        public static final float DEFAULT_FONT_SIZE = 25;
        public static final float DEFAULT_SPACE_MULT = 1.3f;

        /**
         * This evaluates to 3, the same constant that measureLineHeight adds.
         */
        public static final float DEFAULT_SPACE_ADD = 2.0f + 1.0f;
        public static final float INVALIDE_SPACING = 888f;
        public static final float DEFAULT_FONT_ASCENT = 0.0f;
        public float mFontSize = DEFAULT_FONT_SIZE;
        public String mFontFamily;
        public int mFontStyle = DEFAULT_FONT_STYLE;
        public float mSpacingMult = DEFAULT_SPACE_MULT;
        public float mSpacingAdd = DEFAULT_SPACE_ADD;

        /**
         * Adds 3 to fontSize times spaceMult. With the defaults 25 and 1.3 this gives 3 + 32.5 =
         * 35.5.
         */
        public static float measureLineHeight(float fontSize, float spaceMult, float spaceAdd) {
            return 3f + fontSize * spaceMult;
        }

        public static float measureLineHeight(float fontSize) {
            return measureLineHeight(fontSize, DEFAULT_SPACE_MULT, DEFAULT_SPACE_ADD);
        }

        /**
         * With the default spacing this inverts measureLineHeight: (35.5 - 3) / 1.3 = 25 recovers
         * the default font size. spaceMult must not be zero.
         */
        public static float measureTextSize(float lineHeight, float spaceMult, float spaceAdd) {
            return (lineHeight - spaceAdd) / spaceMult;
        }

        public static float measureTextSize(float lineHeight) {
            return measureTextSize(lineHeight, DEFAULT_SPACE_MULT, DEFAULT_SPACE_ADD);
        }

        /**
         * The edit area in node coordinates. The positions in mLinesLeftBottom are offsets from
         * its top-left corner.
         */
        public RectF mArea;

        /**
         * mLinesStart[i] is the content offset where line i begins, in ascending order.
         * mLinesLeftBottom stores the left x and the bottom (baseline) y of each line, two floats
         * per line.
         */
        public int[] mLinesStart = new int[]{};
        public float[] mLinesLeftBottom = new float[]{};
        public float mAscent = DEFAULT_FONT_ASCENT;
        /**
         * Null stands for no text, because setContent never stores an empty builder.
         */
        private StringBuilder content;

        /**
         * Sets the typeface on the static paint shared by all instances, so each new TextContent
         * reapplies it.
         */
        public TextContent() {
            // Add Font Typeface info
            Typeface typeFace = TypefaceUtils.getTypefaceFZKT();
            if (typeFace != null) {
                textPaint.setTypeface(typeFace);
            }
        }

        /**
         * super.clone copies fields shallowly. The area and the text are therefore rebuilt, and
         * setContent gives the clone fresh builders, a copied length list and cleared widths.
         * mLinesStart and mLinesLeftBottom are not copied, so the clone and the original refer to
         * the same arrays. Returns null only if cloning fails.
         */
        public TextContent clone() {
            try {
                TextContent ret = (TextContent) super.clone();

                if (this.mArea != null) {
                    ret.mArea = new RectF(this.mArea);
                }

                ret.setContent(content == null ? null : content.toString(), candidateText == null ? null : candidateText.toString(), candidateTextLengths == null ? null : new ArrayList<Byte>(candidateTextLengths));
                return ret;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }

        public String getContent() {
            if (content == null) {
                return null;
            }
            return content.toString();
        }

        private StringBuilder candidateText = null;
        private List<Byte> candidateTextLengths = new ArrayList<Byte>();

        public String getCandidateText() {
            if (candidateText == null) {
                return null;
            }
            return candidateText.toString();
        }

        /**
         * Copies the length list into a new array, so changes to the result do not reach this
         * object.
         */
        public byte[] getCandidateTextLenghts() {
            byte[] ret = new byte[candidateTextLengths.size()];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = candidateTextLengths.get(i);
            }
            return ret;
        }

        /**
         * Returns the live list, not a copy. mergeValue appends to the clone's list through this
         * method.
         */
        List<Byte> getCandidateLengthList() {
            return candidateTextLengths;
        }

        /**
         * Starts with the edit-area rectangle test, then excludes two parts. One is left of the
         * first character and at or above its baseline. The other is right of the end of the text
         * and within one line height above the last line's bottom. When text exists, the line
         * layout must already be measured.
         */
        public boolean contains(PointF point) {
            boolean in = this.mArea.contains(point.x, point.y);
            if (in) {
                PointF leftBottom = getStartCharLeftBottom();
                if (leftBottom != null && point.x < leftBottom.x) {
                    if (point.y <= leftBottom.y) {
                        return false;
                    }
                }
                PointF rightBottom = getEndCharLeftBottom();
                if (rightBottom != null && point.x > rightBottom.x) {
                    if (point.y >= rightBottom.y - getLineHeight()) {
                        return false;
                    }
                }
            }
            return in;
        }

        /**
         * Null or empty content clears the text and candidate text but leaves the length list as
         * it was. Otherwise the given list is fitted to one entry per character and stored without
         * copying, and null candidate text becomes empty. The widths are cleared because they
         * depend on the text.
         */
        public void setContent(String content, String candidateText, List<Byte> candidateTextLengths) {
            // Should rebuild measure cache.
            this.charWidths = null;
            if (content == null || content.length() == 0) {
                this.content = null;
                this.candidateText = null;
            } else {
                this.content = new StringBuilder(content);
                if (candidateText == null) {
                    candidateText = "";
                }

                // For example, "abc" with lengths [1] becomes [1,0,0], and with [1,2,3,4] becomes
                // [1,2,3].
                candidateTextLengths = normalizeLengths(candidateTextLengths, content.length());
                this.candidateText = new StringBuilder(candidateText);
                this.candidateTextLengths = candidateTextLengths;
            }

        }

        /**
         * Sums the lengths before start; for example, lengths [2,3,1] with start 2 give 5. start
         * must not exceed the list size.
         */
        private int getCandidateOffset(int start) {
            int ret = 0;
            for (int i = 0; i < start; i++) {
                ret += this.candidateTextLengths.get(i);
            }
            return ret;
        }

        /**
         * Replaces content[start,end) and the matching span of candidate text, then splices the
         * length list so it stays one entry per character. A start at or past the end appends
         * instead, and a start greater than end does nothing.
         */
        public void replaceText(int start, int end, String content, String candidate, List<Byte> candidateLengths) {
            if (start > end) {
                return;
            }

            if (this.content == null || start >= this.content.length()) {
                appendText(content, candidate, candidateLengths);
                return;
            }

            this.content.replace(start, end, content);


            if (candidate != null) {
                // Both offsets are read before the length entries below are removed, because they
                // must sum the old entries.
                int candidateStart = getCandidateOffset(start);
                int candidateEnd = getCandidateOffset(end);
                this.candidateText.replace(candidateStart, candidateEnd, candidate);
            }

            // Removing at index start, end - start times, drops exactly the replaced entries,
            // since each removal shifts the rest left.
            for (int i = start; i < end; i++) {
                this.candidateTextLengths.remove(start);
            }

            // content must be non-null here, because its length sets how many new entries are
            // inserted.
            candidateLengths = normalizeLengths(candidateLengths, content.length());

            this.candidateTextLengths.addAll(start, candidateLengths);

            syncCandidateLengths();

            // Should rebuild measure cache.
            this.charWidths = null;
        }

        // Makes the candidate lengths and the candidate text agree in total size.
        private void syncCandidateLengths() {
            // If the lengths sum to more than the candidate text, the excess is taken from the
            // last entries working backwards. For example, lengths [2,1] with text length 1 have
            // an excess of 2, which gives [1,0]. If the lengths sum to less, the text is cut down
            // to that sum.
            int total = 0;
            for (int i = 0; i < candidateTextLengths.size(); i++) {
                total += candidateTextLengths.get(i);
            }
            int length = candidateText.length();
            if (total != length) {
                if (total > length) {
                    int threshold = total - length;
                    for (int i = candidateTextLengths.size() - 1; i >= 0; i--) {
                        byte value = candidateTextLengths.get(i);
                        if (threshold <= value) {
                            candidateTextLengths.set(i, (byte) (value - threshold));
                            break;
                        }
                        candidateTextLengths.set(i, (byte) 0);
                        threshold -= value;
                    }
                } else {
                    candidateText.replace(total, length, "");
                }
            }
        }

        /**
         * A null list yields a new list of zeros. Otherwise the caller's list itself is padded
         * with zeros or cut from the end, then returned, so the caller's list is modified.
         */
        private List<Byte> normalizeLengths(List<Byte> candidateLengths, int length) {
            if (candidateLengths == null) {
                List<Byte> canLengths = new ArrayList<Byte>(length);
                for (int i = 0; i < length; i++) {
                    // set to 0
                    canLengths.add((byte) 0);
                }
                return canLengths;
            } else {
                int candidateLengthsCount = length - candidateLengths.size();
                if (candidateLengthsCount > 0) {
                    for (int i = 0; i < candidateLengthsCount; i++) {
                        candidateLengths.add((byte) 0);
                    }
                } else if (candidateLengthsCount < 0) {
                    candidateLengthsCount = -candidateLengthsCount;
                    for (int i = 0; i < candidateLengthsCount; i++) {
                        candidateLengths.remove(length);
                    }
                }
                return candidateLengths;
            }
        }

        /**
         * Null or empty text does nothing, and with no existing text the call goes to setContent.
         * A null candidate string appends nothing to the candidate text, while the length list
         * still gains one entry per appended character.
         */
        public void appendText(String content, String candidateText, List<Byte> candidateTextLengths) {
            if (content == null || content.length() == 0) {
                return;
            }

            if (this.content == null) {
                setContent(content, candidateText, candidateTextLengths);
                return;
            }

            this.content.append(content);
            if (candidateText != null) {
                this.candidateText.append(candidateText);
            }

            candidateTextLengths = normalizeLengths(candidateTextLengths, content.length());
            this.candidateTextLengths.addAll(candidateTextLengths);
            // Should rebuild measure cache.
            this.charWidths = null;


        }

        /**
         * A zero-width replacement at insertOffset; an offset at or past the end appends.
         */
        public void insertText(int insertOffset, String content, String candidateText, List<Byte> candidateTextLengths) {
            if (content == null || content.length() == 0) {
                return;
            }
            replaceText(insertOffset, insertOffset, content, candidateText, candidateTextLengths);
        }

        /**
         * Returns a clone of this object with other's text, candidate text and lengths appended;
         * the area, font and layout come from this. For example, "ab" with lengths [1,1] merged
         * with "c" with lengths [2] gives "abc" with lengths [1,1,2].
         */
        public TextContent mergeValue(TextContent other) {
            TextContent ret = this.clone();
            // Null content or candidate text on either side is joined as empty text.
            String newContent = (ret.getContent() == null ? "" : ret.getContent()) + (other.getContent() == null ? "" : other.getContent());
            String newCandidateText = (ret.getCandidateText() == null ? "" : ret.getCandidateText()) + (other.getCandidateText() == null ? "" : other.getCandidateText());
            List<Byte> lengthList = ret.getCandidateLengthList();
            lengthList.addAll(other.getCandidateLengthList());
            ret.setContent(newContent, newCandidateText, lengthList);

            // Reset cache
            ret.charWidths = null;
            return ret;
        }

        /**
         * Returns the candidates of the character at start, with the first one equal to the
         * current character moved to the front. For example, current 'b' with candidates "abc"
         * gives "bac". Returns null when start is past the list or the character has no
         * candidates.
         */
        public char[] getCandidate(int start) {
            if (this.candidateText == null || this.candidateTextLengths == null) {
                return null;
            }
            if (start >= this.candidateTextLengths.size()) {
                return null;
            }
            int offset = getCandidateOffset(start);
            if (offset == -1) {
                return null;
            }

            int length = this.candidateTextLengths.get(start);
            if (length > 0) {
                char[] ret = candidateText.substring(offset, offset + length).toCharArray();
                // Need to place the text at the first to show.
                char last = this.content.charAt(start);

                for (int i = 0; i < ret.length; i++) {
                    if (last == ret[i]) {
                        char temp = ret[i];
                        ret[i] = ret[0];
                        ret[0] = temp;
                        break;
                    }
                }
                return ret;
            }
            return null;
        }

        /**
         * Writes the chosen character into content at start. Because getCandidate moves a
         * candidate that matches the current character to the front of its result, later lookups
         * list the chosen character first.
         */
        public void selectCandidate(int start, char selectedChar) {
            // Need to set the first one to first to display.
            this.content.setCharAt(start, selectedChar);
            int index = -1;
            char[] canArray = getCandidate(start);
            if (canArray != null) {
                for (int i = 0; i < canArray.length; i++) {
                    if (selectedChar == canArray[i]) {
                        index = i;
                        break;
                    }
                }
            }

            if (index != -1) {
                char temp = canArray[0];
                canArray[0] = selectedChar;
                canArray[index] = temp;
            }

            // Should rebuild measure cache.
            this.charWidths = null;
        }

        /**
         * Copies the given rectangle, then extends its right or bottom edge so each side is at
         * least MIN_SIZE; for example, left 10 and right 20 become left 10 and right 26. The
         * outline cache is cleared because glyph placement depends on the area.
         */
        public void setEditArea(RectF mArea) {
            if (this.mArea == null) {
                this.mArea = new RectF(mArea);
            } else {
                this.mArea.set(mArea);
            }

            if (this.mArea.width() < MIN_SIZE) {
                this.mArea.right = this.mArea.left + MIN_SIZE;
            }
            if (this.mArea.height() < MIN_SIZE) {
                this.mArea.bottom = this.mArea.top + MIN_SIZE;
            }

            this.textOutlineCache = null;
        }

        /**
         * Static and shared by all instances. getPaint returns this same object after setting this
         * content's font size, so its size is whatever the most recent caller set.
         */
        private static Paint textPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        public Paint getPaint() {
            Paint newTextPaint = textPaint;
            newTextPaint.setTextSize(mFontSize);
            return newTextPaint;
        }

        public float getLineHeight() {
            return measureLineHeight(this.mFontSize, this.mSpacingMult, this.mSpacingAdd);
        }

        /**
         * One array per line, holding the advance width of each character on that line. Null means
         * stale; validateMeasaure rebuilds it.
         */
        float[][] charWidths;

        public void validateMeasaure() {
            if (this.charWidths == null) {
                measure();
            }
        }

        /**
         * Splits the text at each line start after the first and asks the paint for each
         * character's width; the first line begins at offset 0 and the last runs to the end of the
         * text. For example, length 10 with starts [0,4] gives lines of 4 and 6 widths. With no
         * lines it does nothing; otherwise content must be non-null.
         */
        public void measure() {
            int count = this.mLinesStart.length;
            this.textOutlineCache = null;
            if (count <= 0) {
                return;
            }
            Paint newTextPaint = getPaint();
            int total = content.length();
            int lastOffset = 0;

            List<float[]> list = new ArrayList<float[]>();
            for (int i = 1; i < count; i++) {
                int reachedIndex = this.mLinesStart[i];
                int length = reachedIndex - lastOffset;
                float[] fs = new float[length];
                newTextPaint.getTextWidths(this.content, lastOffset, lastOffset + length, fs);
                list.add(fs);
                lastOffset += length;
            }
            int length = total - lastOffset;
            float[] fs = new float[length];
            newTextPaint.getTextWidths(this.content, lastOffset, lastOffset + length, fs);
            list.add(fs);
            this.charWidths = list.toArray(new float[list.size()][]);
        }


        /**
         * Maps a point to a character index. The line is the first whose bottom y lies below the
         * point, and the character is the first whose right edge passes the point's x. With
         * roundTo, points outside the text clamp to the nearest line or character; without it,
         * such points give -1.
         */
        public int getOffset(PointF point, boolean roundTo) {
            final RectF mArea = this.mArea;
            final float[] mLinesLeftBottom = this.mLinesLeftBottom;
            final int[] mLinesStart = this.mLinesStart;

            float offsetX = point.x - mArea.left;
            float offsetY = point.y - mArea.top;
            int baseLine = -1;
            if (offsetY > 0) {
                int count = this.mLinesLeftBottom.length / 2;

                for (int i = 0; i < count; i++) {
                    // This test does not depend on i, so it fires on the first pass. With roundTo
                    // it yields -1, which the check after the loop turns into the last line.
                    if (offsetY > mArea.height()) {
                        baseLine = roundTo ? i - 1 : -1;
                        break;
                    }

                    if (offsetY < this.mLinesLeftBottom[2 * i + 1]) {
                        baseLine = i;
                        break;
                    }
                }
                if (baseLine == -1 && roundTo) {
                    baseLine = count - 1;
                }
            } else if (roundTo) {
                baseLine = 0;
            }

            if (baseLine == -1) {
                return -1;
            }

            int index = -1;
            if (offsetX > 0) {
                validateMeasaure();
                // Starts from the line's left x and adds widths until the running right edge
                // passes the point. For example, a left of 5 with widths [10,10] puts x = 18 on
                // index 1.
                float left = this.mLinesLeftBottom[2 * baseLine];
                for (int i = 0; i < this.charWidths[baseLine].length; i++) {
                    left += this.charWidths[baseLine][i];
                    if (offsetX < left) {
                        index = i;
                        break;
                    }
                }
                if (index == -1 && roundTo) {
                    index = this.charWidths[baseLine].length - 1;
                }
            } else if (roundTo) {
                index = 0;
            }
            if (index != -1) {
                return mLinesStart[baseLine] + index;
            }
            return -1;
        }

        /**
         * Returns the bottom-left point of the character at offset, relative to the edit area: the
         * line's left x plus the widths of the earlier characters on that line. An offset equal to
         * the text length gives the point just after the last character.
         */
        private PointF getCharLeftBottom(int offset) {
            validateMeasaure();
            final float[] mLinesLeftBottom = this.mLinesLeftBottom;
            int baseLine = getLine(offset);
            float y = mLinesLeftBottom[2 * baseLine + 1];
            float x = mLinesLeftBottom[2 * baseLine];
            for (int i = 0; i < offset - mLinesStart[baseLine]; i++) {
                x += charWidths[baseLine][i];
            }
            return new PointF(x, y);
        }

        /**
         * The same point moved into node coordinates by adding the area's top-left corner.
         */
        public PointF getLineBottom(int offset) {
            PointF point = getCharLeftBottom(offset);
            point.x += mArea.left;
            point.y += mArea.top;
            return point;
        }

        public PointF getEndCharLeftBottom() {
            if (content == null || content.length() < 1)
                return null;
            PointF point = getCharLeftBottom(content.length());
            point.x += mArea.left;
            point.y += mArea.top;
            return point;
        }

        public PointF getStartCharLeftBottom() {
            if (content == null || content.length() < 1) {
                return null;
            }
            PointF point = new PointF(mLinesLeftBottom[0], mLinesLeftBottom[1]);
            point.x += mArea.left;
            point.y += mArea.top;
            return point;
        }

        /**
         * Adds one rectangle for each line that an occurrence of query covers. Each rectangle is
         * one line height tall and ends at that line's bottom. The search resumes after each
         * match, so matches never overlap; for example, "aa" in "aaaa" matches at offsets 0 and 2.
         */
        public void collectTextArea(String query, Collection<RectF> boundsCollection) {
            int querySize = query.length();
            if (content == null || querySize == 0) {
                return;
            }
            int lastStartPos = 0;

            float textHeight = getLineHeight();

            validateMeasaure();

            while (true) {
                int matchStartPos = content.indexOf(query, lastStartPos);
                if (matchStartPos < 0) {
                    break;
                }
                int lastBaseLine = -1;
                int matchEndPos = matchStartPos + querySize;
                int lineStartPos = matchStartPos;

                // Walks the match one character at a time. When the line changes, it closes the
                // rectangle for the previous line, spanning from lineStartPos up to i.
                for (int i = matchStartPos; i < matchEndPos; i++) {
                    int baseLine = getLine(i);
                    if (lastBaseLine != baseLine && lastBaseLine != -1) {
                        int index2 = lineStartPos - mLinesStart[lastBaseLine];
                        int index = i - mLinesStart[lastBaseLine];
                        float bottom = mLinesLeftBottom[2 * (lastBaseLine) + 1] + mArea.top;
                        float startX = mLinesLeftBottom[2 * (lastBaseLine)] + mArea.left;
                        for (int j = 0; j < index2; j++) {
                            startX += charWidths[lastBaseLine][j];
                        }
                        float endX = startX;
                        for (int j = index2; j < index; j++) {
                            endX += charWidths[lastBaseLine][j];
                        }

                        lineStartPos = i;
                        boundsCollection.add(new RectF(startX, bottom - textHeight, endX, bottom));
                    }
                    lastBaseLine = baseLine;
                }
                // Adds the match's final line segment. lineStartPos is always below matchEndPos at
                // this point, since it is only ever set to an index inside the match.
                if (lineStartPos < matchEndPos) {

                    int index = matchEndPos - mLinesStart[lastBaseLine];
                    int index2 = lineStartPos - mLinesStart[lastBaseLine];
                    float bottom = mLinesLeftBottom[2 * (lastBaseLine) + 1] + mArea.top;
                    float startX = mLinesLeftBottom[2 * (lastBaseLine)] + mArea.left;
                    for (int j = 0; j < index2; j++) {
                        startX += charWidths[lastBaseLine][j];
                    }
                    float endX = startX;
                    for (int j = index2; j < index; j++) {
                        endX += charWidths[lastBaseLine][j];
                    }
                    boundsCollection.add(new RectF(startX, bottom - textHeight, endX, bottom));
                }

                lastStartPos = matchStartPos + querySize;
                if (lastStartPos >= content.length()) {
                    break;
                }
            }
        }

        /**
         * Returns one character's rectangle in node coordinates. It reads charWidths without
         * measuring, so validateMeasaure must have run first. Returns null for an offset before
         * the first line.
         */
        public RectF getTextArea(int offset) {
            int baseLine = getLine(offset);
            if (baseLine >= 0) {
                int index = offset - mLinesStart[baseLine];
                float bottom = mLinesLeftBottom[2 * (baseLine) + 1] + mArea.top;
                float left = mLinesLeftBottom[2 * (baseLine)] + mArea.left;
                for (int j = 0; j < index; j++) {
                    left += charWidths[baseLine][j];
                }
                float right = left + charWidths[baseLine][index];
                return new RectF(left, bottom - getLineHeight(), right, bottom);

            }
            return null;
        }

        Path textOutlineCache;

        /**
         * Builds glyph paths line by line, stopping at the first line whose bottom lies beyond the
         * area's height. Each line's baseline y is the area top minus one line height, plus the
         * line's y, plus the font size and mAscent. For example, with top 0, size 25, line height
         * 35.5, y 35.5 and ascent 0, the baseline is 25.
         */
        public Path getTextOutline() {
            if (textOutlineCache != null) {
                return textOutlineCache;
            }
            Path result = new Path();

            int count = this.mLinesStart.length;

            if (count <= 0) {
                return result;
            }
            int totalCount = content.length();
            int start, end;
            start = end = 0;

            Path lineText = new Path();
            Paint newTextPaint = getPaint();
            String text = getContent();
            float baseOffset = mArea.left;
            float height = mArea.top - getLineHeight();
            float ascent = mFontSize + mAscent;
            for (int i = 0; i < count; i++) {
                start = mLinesStart[i];
                if (i == count - 1) {
                    end = totalCount;
                } else {
                    end = mLinesStart[i + 1];
                }

                float offset = mLinesLeftBottom[2 * i];
                float baseLine = mLinesLeftBottom[2 * i + 1];

                if (baseLine > mArea.height()) {
                    // Text Outline height overflow the text bounds.
                    break;
                }
                newTextPaint.getTextPath(text, start, end, baseOffset + offset, baseLine + height + ascent, lineText);
                result.addPath(lineText);
            }

            return result;
        }

        /**
         * Does the same for the range [beginOffset,endOffset). Only the lines from the one holding
         * beginOffset to the one holding endOffset are visited; each is clipped to the range and
         * placed at the x of its first included character.
         */
        public Path getTextOutline(int beginOffset, int endOffset) {
            Path result = new Path();

            int count = this.mLinesStart.length;

            int firstLine = getLine(beginOffset);
            int lastLine = getLine(endOffset) + 1;
            float textH = getLineHeight();
            if (lastLine <= firstLine) {
                return result;
            }
            int totalCount = content.length();
            int start, end;
            start = end = 0;

            Path lineText = new Path();
            Paint newTextPaint = getPaint();
            String text = getContent();
            float baseOffset = mArea.left;
            float height = mArea.top - textH;
            float ascent = mFontSize + mAscent;
            for (int i = firstLine; i < lastLine; i++) {
                start = mLinesStart[i];
                if (start < beginOffset) {
                    start = beginOffset;
                }
                if (i == count - 1) {
                    end = totalCount;
                } else {
                    end = mLinesStart[i + 1];
                }
                if (end > endOffset) {
                    end = endOffset;
                }

                PointF point = getCharLeftBottom(start);
                if (point.y > mArea.height()) {
                    // Text Outline height overflow the text bounds.
                    break;
                }

                newTextPaint.getTextPath(text, start, end, baseOffset + point.x, point.y + height + ascent, lineText);
                result.addPath(lineText);
            }

            return result;
        }

        // Returns the line containing the offset, or -1 when it lies before the first line.
        public int getLine(int offset) {
            int[] linesStart = this.mLinesStart;

            for (int i = 0; i < linesStart.length; i++) {
                if (offset < linesStart[i]) {
                    return i - 1;
                }
            }
            return linesStart.length - 1;
        }
    }
}
