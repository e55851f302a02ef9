/*
 * An EditText that edits a TextBoxNode's text in place over the canvas. setShapeNode loads the
 * color, text and area from the node. reposition and transform place the view through
 * ScaleLayout.LayoutParams in pixels. getTextContent writes the edited text, per-line offsets and
 * positions, and font attributes back into a TextContent. A modified flag, set by text changes and
 * moves, combines with node status 1 to tell callers whether the node needs saving.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elnovex.util.LayoutUtil;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode.TextContent;

public class SvgTextEditor extends EditText {
	@SuppressWarnings("unused")
	public static final String TAG = "SvgTextEditor";

	public SvgTextEditor(Context context) {
		super(context, null);
	}

	public SvgTextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SvgTextEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean modified;

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
		// Every text change, including setText, marks the editor modified; setTextContent clears
		// the flag afterwards.
		setModified(true);
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		// A node must be set first, since shapeNode is dereferenced without a check.
		return modified || shapeNode.mStatus == 1;
	}
	
	private String fontFamily;


	private TextBoxNode shapeNode;

	public void setShapeNode(TextBoxNode node) {
		// Null or the same node only stores the reference, so re-setting the current node keeps
		// unsaved edits.
		if (node == null || node == shapeNode) {
			shapeNode = node;
		} else {

			int color = node.getTextColor();
			setTextColor(color);
			
			TextContent textContent = node.getTextContent();
			setTextContent(textContent);
			
			shapeNode = node;
		}
	}

	public TextBoxNode getShapeNode() {
		return this.shapeNode;
	}

	private Rect roundedRect = new Rect();

	public void reposition(RectF area) {
		Rect r = roundedRect;
		// RectF.round rounds each edge: (10.4, 5.6, 50.5, 20.2) becomes left 10, top 6, right 51,
		// bottom 20, which is width 41 and height 14.
		area.round(r);

		ScaleLayout.LayoutParams lp = (ScaleLayout.LayoutParams) getLayoutParams();
		// Params are replaced, and the editor marked modified, only when position or size actually
		// change.
		if (lp != null && ((lp.x != r.left) || (lp.y != r.top)
				|| (lp.width != r.width()) || (lp.height != r.height()))) {
			lp.x = r.left;
			lp.y = r.top;
			lp.width = r.width();
			lp.height = r.height();
			setLayoutParams(lp);
			setModified(true);
		}
	}

	private RectF transformedArea = new RectF();

	public void transform(Matrix matrix) {
		if ((matrix == null) || (shapeNode == null))
			return;
		RectF area = shapeNode.getTextContent().mArea;
		matrix.mapRect(transformedArea, area);
		reposition(transformedArea);
	}

	public void getTextContent(TextContent content) {
		
		ScaleLayout.LayoutParams lp = (ScaleLayout.LayoutParams) getLayoutParams();
		// The edit area comes from the current layout params, not from the node.
		RectF area = new RectF(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
		content.setEditArea(area);
		
		Layout layout = getLayout();
		// Before layout has run, only the edit area is written.
		if (layout == null) {
			Log.w(TAG,"getTextContent(): getLayout() return null,");
			return;
		}

		content.mContent = layout.getText().toString();
		content.mSpacingMult = layout.getSpacingMultiplier();
		content.mSpacingAdd = layout.getSpacingAdd();
		int linecount = layout.getLineCount();
		
		// linesLeftBottom holds a left x and a baseline y for each line, offset by the view
		// position; with the view at (100,50), line left 4 and baseline 20, the pair is (104,70).
		int[] linesStart = new int[linecount];
		content.mLinesStart = linesStart;

		float[] linesLeftBottom = new float[linecount * 2];
		content.mLinesLeftBottom = linesLeftBottom;
		
		// Empty text returns with zero-filled arrays and the font fields unset.
		if (content.mContent.length() == 0) {

			return;
		}
		float x0 = lp.x;
		float y0 = lp.y;

		for (int i = 0; i < linecount; ++i) {
			linesStart[i] = layout.getLineStart(i);
			
			float lineLeft = x0 + layout.getLineLeft(i);
			linesLeftBottom[2 * i] = lineLeft;

			int baseline = layout.getLineBaseline(i);
			linesLeftBottom[2 * i + 1] = y0 + baseline;
		}
		
		content.mFontFamily = fontFamily;
		int fontSize = (int)getTextSize();
		content.mFontSize = fontSize;
		int fontStyle = 0;
		if(getTypeface() != null){
			fontStyle = getTypeface().getStyle();
		}
		TextPaint textPaint = getPaint();
		// Fake bold and a non-zero skew add BOLD and ITALIC to the typeface style.
		if (textPaint.isFakeBoldText())  fontStyle |= Typeface.BOLD;
		float textSkewX = textPaint.getTextSkewX();
		if (textSkewX != 0)  fontStyle |= Typeface.ITALIC;  
		content.mFontStyle = fontStyle;
	}
	
	public Path getTextOutline(){
		Layout layout =  getLayout();
		String content = layout.getText().toString();
		content.replaceAll("\n", "\r");
		ScaleLayout.LayoutParams lp = (ScaleLayout.LayoutParams) getLayoutParams();
		final int textRectHeightBuffer = 8;
		// For a view 100 pixels high, the height argument passed is 88.
		return LayoutUtil.getTextOutline(layout, lp.x, lp.y,getHeight()-20+textRectHeightBuffer);
	}

	public void setTextContent(TextContent textContent) {
		// setModified(false) runs last because both reposition and setText can set the flag.
		reposition(textContent.mArea);
		setText(textContent.mContent);
		setModified(false);
	}
}
