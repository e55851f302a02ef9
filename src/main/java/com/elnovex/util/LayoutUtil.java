/*
 * Measures and lays out text in one typeface from TypefaceUtils. It covers a line-height formula
 * and its inverse, layout construction through the StaticLayout and DynamicLayout wrappers, glyph
 * outlines as a Path, the end point of the text, and hit testing from a point to a character
 * offset. getLineHeight and getTextSize set the text size on the shared sPaint and write the
 * shared fontMetrics, so each call overwrites what the previous one left.
 */
package com.elnovex.util;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextPaint;

public class LayoutUtil
{
    public static final char DUMP_CHARACTER = 0x7f;
    public static final float DEFAULT_SPACEING_MULT = 1.3f;
    public static final float DEFAULT_SPACEING_ADD = 3f;
    public static final float TOLERATE = 0.01F; 
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_LINE_HEIGHT = 1000f;
	private static final Paint sPaint = new Paint();
    private static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	
	static {
		sPaint.setTypeface(TypefaceUtils.getTypefaceFZKT());
	}
	
	
	public static float getLineHeight(float textSize) {
		sPaint.setTextSize(textSize);
		return getLineHeight(sPaint);
	}
	
	public static float getLineHeight(Paint paint) {
		paint.getFontMetrics(fontMetrics);
		// ascent is negative, so descent - ascent is the full font height; with ascent -18 and
		// descent 5, this gives 23 * 1.3 + 3 = 32.9.
		return ((fontMetrics.descent - fontMetrics.ascent) * DEFAULT_SPACEING_MULT) + DEFAULT_SPACEING_ADD;
	}
	
	/**
	 * 通过行高度来获取font size（二分查找）
	 * @param lineHeight
	 * @return
	 */
	public static float getTextSize(float lineHeight) {
		if(lineHeight > MAX_LINE_HEIGHT) throw new RuntimeException("to large LineHeight");
		if(lineHeight < 4) throw new RuntimeException("to small LineHeight");
		
		// Bisection over text sizes between MIN_SCALE and lineHeight, starting at 30, which
		// assumes line height grows with text size. For lineHeight 30, the first try is too tall,
		// so the range shrinks to 1..30 and the next try is 15.5.
		float textSize  = 30f;
		float preTextSize = 0f;
		float v = LayoutUtil.TOLERATE;
		float leftSize = MIN_SCALE;
		float rightSize = lineHeight;
		
		// There is no iteration cap; it ends once the measured height comes within tolerance or
		// the size stops changing.
		for (;;){
			// A repeated size means float precision can no longer narrow the range, so the closest
			// size found is returned.
			if(textSize == preTextSize) return textSize;
			preTextSize = textSize;
			sPaint.setTextSize(textSize);
			float dx = lineHeight - getLineHeight(sPaint); 
			if(dx >= -v && dx <= v) {
				return textSize;
			} else if(dx > v) {
				leftSize = textSize;
				textSize = (textSize + rightSize) / 2f;
			} else {
				rightSize = textSize;
				textSize = (textSize + leftSize) / 2f;
			}
		}
	}
	
	/**
	 * The outline of a text box's text, laid out across its area; a new box and a reopened one
	 * get the same.
	 */
	public static Path getTextBoxOutline(String content, RectF area) {
		// The literals 20, 1.1 and 0 equal Constants.TEXT_BOX_FONT_SIZE, _MUL and _ADD. Sizes
		// round up so a partial last pixel still counts, and false selects a static layout.
		return getTextOutline(makeLayout(content, 20.0f, (int) Math.ceil(area.width()), 1.1f, 0.0f, false),
				area.left, area.top, (int) Math.ceil(area.height()));
	}

	public static Path getTextOutline(Layout textLayout, float translateX, float translateY) {
		return getTextOutline(textLayout, translateX, translateY, Integer.MAX_VALUE);
	}
	
	/**
	 *  
	 * @param textLayout 要取轮廓的textLayout
	 * @param translateX 
	 * @param translateY
	 * @param maxHeight 基线超过此高度的行不再加入
	 * @return
	 */
	public static Path getTextOutline(Layout textLayout, float translateX, float translateY, int maxHeight) {
		final int lineCount = textLayout.getLineCount();
		final Path result = new Path();
		final Path tempPath = new Path();
		TextPaint textPaint = textLayout.getPaint();
		
		CharSequence seq = textLayout.getText();
		// Outlines come from the plain string drawn with the layout's single paint, so spans in
		// the text do not affect them.
		String text = seq.toString();
		for(int i=0;i<lineCount;i++) {
			int baseline = textLayout.getLineBaseline(i);
			// Baselines only grow down the layout, so the first one past maxHeight ends the loop;
			// maxHeight is measured from the layout's own top, before translation.
			if(baseline > maxHeight) break;
			
			int left = textLayout.getLineStart(i);
			int right = textLayout.getLineEnd(i);
			// Each line's glyphs are placed at its left edge and baseline, shifted by the
			// translation, then appended to result.
			textPaint.getTextPath(text, left, right, translateX + textLayout.getLineLeft(i), translateY + textLayout.getLineBaseline(i), tempPath);
			result.addPath(tempPath);
		}
		return result;
	}
	
	public static Layout makeLayout(CharSequence text, float textSize, int desiredWidth, float spacingmult, float spacingadd, boolean rateToScale) {
		
		// A fresh antialiased paint per call, so layouts never share paint state.
		TextPaint textPaint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(TypefaceUtils.getTypefaceFZKT());
		textPaint.setTextSize(textSize);
    	
		// true gives the dynamic layout, which follows edits to editable text, and false gives a
		// static one; neither pads the top and bottom.
		if(rateToScale) {
			return new DynamicLayout(
	                text,
	                textPaint,
	                desiredWidth,
	                Layout.Alignment.ALIGN_NORMAL,
	                spacingmult,
	                spacingadd,
	                false).getLayout();
		} else {
			return new StaticLayout(
	                text,
	                textPaint,
	                desiredWidth,
	                Layout.Alignment.ALIGN_NORMAL,
	                spacingmult,
	                spacingadd,
	                false).getLayout();
		}
	}
	
	
	public static PointF getTextEnd(Layout layout) {
		PointF result = new PointF();
		final int lineCount = layout.getLineCount();
		
		// y is the bottom of the last line; x is the measured width of that line's text from 0,
		// regardless of its alignment or left edge.
		result.y = layout.getLineBottom(lineCount-1);
		int start = layout.getLineStart(lineCount-1);
		CharSequence text = layout.getText();
		result.x = Layout.getDesiredWidth(text, start, text.length(), layout.getPaint());
		return result;
	}
	

	/**
	 *  
	 * @param textLayout
	 * @param x
	 * @param y
	 * @param withInRect 为false时，点击点在Text layout范围外则返回-1
	 */
	public static int getOffset(Layout textLayout, float x, float y, boolean withInRect) {
		if(textLayout == null) return -1;
        float endY = textLayout.getLineBottom(textLayout.getLineCount() - 1);
        
        // Below the last line counts as outside; with withInRect true, y is instead clamped to the
        // first or last line by getLineForVertical.
        if (!withInRect && y > endY) {
            return -1;
        }
        
        int line = textLayout.getLineForVertical((int) y);
        // end is the last offset on the line, one before getLineEnd; an x past the line returns
        // it, and an x before the line returns start.
        int end = textLayout.getLineEnd(line) - 1;
        int start = textLayout.getLineStart(line);
        float lineWidth = textLayout.getLineWidth(line);
        float lineStart = textLayout.getPrimaryHorizontal(start);
        float lineEnd = lineStart + lineWidth;
        
        if (!withInRect && (lineEnd < x || lineStart > x)) {
            return -1;
        }
        
        if(lineEnd < x) return end;
        
        if(lineStart > x) return start;
        
        if (end == start) {
            return start;
        }
        
        // Binary search for the first character whose right edge, the position of the next
        // character, reaches x. On a line with edges 0, 10, 20, 30 and x = 15, it narrows 0..2 to
        // 0..1 and then to 1, the character spanning 10 to 20.
        int mid = start;
        int highp = end;
        
        for (;mid < highp && mid < end;) {
            int middle = (mid + highp) / 2;
            float currentMidX = 0f;
            // The last character's right edge is taken as the line end rather than read from the
            // layout.
            if (middle >= end) {
            	currentMidX = lineEnd;
            } else {
            	currentMidX = textLayout.getPrimaryHorizontal(middle + 1);
            }
            
            if (currentMidX < x) {
            	mid = middle + 1;
                continue;
            }
            highp = middle;
        }
        return mid;
    }
}
