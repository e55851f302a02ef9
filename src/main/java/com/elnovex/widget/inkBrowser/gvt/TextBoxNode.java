/*
 * A text box node in the graphics tree that holds a TextContent snapshot and reports it as its
 * geometry. setTextContent clones the incoming content, marks the geometry and global caches
 * dirty, and fires one attribute-change event for each field that differs from the previous
 * snapshot. The outline rectangle, the bounds and the lazily created background drawable all come
 * from the snapshot's mArea, so they follow it after each update. The stroke width, stroke color
 * and style setters do nothing; the text color is kept in the inherited stroke color and fills
 * mPath at paint time.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.elnovex.pennable.content.ink.UIResource;
import com.elnovex.util.Helper;

public class TextBoxNode extends ShapeNode {

	/**
	 * Shared by every instance; primitivePaint sets its color before each draw while holding a
	 * lock on this object.
	 */
	private static Paint             fillPaint        = new Paint(Paint.ANTI_ALIAS_FLAG); 
	private        TextContent       textContent;

	private final static int DIRTY_CONTENT = 0x1;

	private final static int DIRTY_OUTLINE = 0x4;

	/**
	 * Equals DIRTY_CONTENT | DIRTY_OUTLINE (0x1 | 0x4), so setting it also makes getOutline
	 * rebuild its path.
	 */
	private final static int DIRTY_GEOMETRY = 0x5;

	public final static float MIN_SIZE = 16;
	
	static {
		fillPaint.setStyle(Paint.Style.FILL);
	}

	public TextBoxNode() {
		this.mStatus = 0;
	}

	public TextBoxNode(Path sketch) {
		super(sketch);
		this.mStatus = 0;
	}
	
	@Override
    public int getNodeType() {
	    return 2;
    }
	
	private Path outlinePath;
	private RectF boundsCache = new RectF();
	private Drawable background  = null;
	/**
	 * Creates the background on first use and sizes it to mArea at once; later calls return the
	 * same drawable. It dereferences textContent, so content must be set before the first paint.
	 */
	private Drawable getTempRect() {
		if(background == null){
			background = UIResource.newTextBoxBackgrouond();
			getTempRectF();
		}
		return background;
	}
	
	/**
	 * Copies mArea into integer drawable bounds, truncating each edge, so a left of 10.7 becomes
	 * 10. Does nothing until the background exists.
	 */
	private void getTempRectF() {
		if(background != null)
			background.setBounds((int)textContent.mArea.left, (int)textContent.mArea.top,
			        (int)textContent.mArea.right, (int)textContent.mArea.bottom);
    }
	
	/**
	 * The first call stores a clone and fires no events. Each later call compares every field with
	 * the current snapshot before replacing it; a null mLinesStart or mLinesLeftBottom in the new
	 * content always counts as changed.
	 */
	public void setTextContent(TextContent textContent){
		if(this.textContent == null){
			this.textContent =textContent.clone();
			invalidateGeometryCache();
			invalidateGlobleCache();
			return;
		}else{
			boolean contentChanged = textContent.mContent == null ? this.textContent.mContent != null 
					: !textContent.mContent.equals(this.textContent.mContent);
			boolean editAreaChanged = textContent.mArea == null ? this.textContent.mArea != null 
					: !Helper.equals(textContent.mArea,this.textContent.mArea, 0.1F);
			boolean fontFamilyChanged = textContent.mFontFamily == null ? this.textContent.mFontFamily != null 
					: !textContent.mFontFamily.equals(this.textContent.mFontFamily);
			boolean fontSizeChanged = !Helper.equals(textContent.mFontSize, this.textContent.mFontSize, 0.1F);
			boolean fontStyleChanged = textContent.mFontStyle != this.textContent.mFontStyle;
			boolean spacingMultChanged = !Helper.equals(textContent.mSpacingMult, this.textContent.mSpacingMult, Float.MIN_VALUE);
			boolean spacingAddChanged = !Helper.equals(textContent.mSpacingAdd, this.textContent.mSpacingAdd, Float.MIN_VALUE);
			
			boolean linesStartChanged = textContent.mLinesStart == null ? true : textContent.mLinesStart.length != this.textContent.mLinesStart.length;
			if(!linesStartChanged){
				for(int i = 0 ; i < textContent.mLinesStart.length; i++){
					if(textContent.mLinesStart[i] != this.textContent.mLinesStart[i]){
						linesStartChanged = true;
						break;
					}
				}
			}
			
			// The array holds x,y pairs, so the loop walks length/2 pairs. A six-element array is
			// checked as three points at indices 0-1, 2-3 and 4-5, each compared through
			// Helper.equals with 0.1F.
			boolean linesLeftBottomChanged = textContent.mLinesLeftBottom == null ? true : textContent.mLinesLeftBottom.length != this.textContent.mLinesLeftBottom.length;
			if(!linesLeftBottomChanged){
				for(int i = 0 ; i < textContent.mLinesLeftBottom.length/2; i++){
					if(!Helper.equals(textContent.mLinesLeftBottom[2*i], this.textContent.mLinesLeftBottom[2*i], 0.1F) ||
							 !Helper.equals(textContent.mLinesLeftBottom[2*i + 1], this.textContent.mLinesLeftBottom[2*i + 1], 0.1F)){
						linesLeftBottomChanged = true;
						break;
					}
				}
			}
			
			// The snapshot is replaced before any event fires, so listeners that read
			// getTextContent see the new values.
			this.textContent =textContent.clone();
			invalidateGeometryCache();
			invalidateGlobleCache();
			if(contentChanged){
				this.fireAttrChangedEvent(576);
			}
			
			if(editAreaChanged){
				this.fireAttrChangedEvent(112);
				// Keeps the frame drawable's bounds in step with the new edit area.
				getTempRectF();
			}
					
			if(fontFamilyChanged){
				this.fireAttrChangedEvent(688);
			}
			
			if(fontSizeChanged){
				this.fireAttrChangedEvent(704);
			}
			
			if(fontStyleChanged){
				this.fireAttrChangedEvent(720);
			}
			
			if(spacingMultChanged){
				this.fireAttrChangedEvent(432);
			}
			
			if(spacingAddChanged){
				this.fireAttrChangedEvent(448);
			}
			
			if(linesStartChanged){
				this.fireAttrChangedEvent(736);
			}
			
			if(linesLeftBottomChanged){
				this.fireAttrChangedEvent(752);
			}
		}
	}

	/**
	 * Returns the node's own clone, not the object passed to setTextContent; edits made to it fire
	 * no change events.
	 */
	public TextContent getTextContent(){
		return this.textContent;
	}

	@Override
	public boolean contains(PointF p) {
		// Hit testing uses the inherited region: a point is inside only when that region exists
		// and contains the point's truncated coordinates.
		Region region = super.getRegion();
		return region != null && region.contains((int) p.x, (int) p.y);
	}

	@Override
	public RectF getPrimitiveBounds() {
		if(this.textContent != null && this.textContent.mArea != null){
			boundsCache.set(this.textContent.mArea);
			boundsCache.inset(-2, -2);
			return textContent.mArea;
		}
		return null;
	}

	@Override
	public RectF getGeometryBounds() {
		return getPrimitiveBounds();
	}

	@Override
	public Path getOutline() {
		if(this.textContent == null){
			return null;
		}
		
		// The path is rebuilt only after invalidateGeometryCache sets the outline bit, and the
		// existing path object is reused through rewind.
		if ((mDirtyFlags & DIRTY_OUTLINE) != 0) {
			// Width and height are truncated to ints, so the right edge is left plus a whole
			// number: a left of 10.5 with a width of 20.7 gives a right edge of 30.5.
			int w = (int)this.textContent.mArea.width();
			int h = (int)this.textContent.mArea.height();
			if (outlinePath == null) {
				outlinePath = new Path();
			} else {
				outlinePath.rewind();
			}
			outlinePath.addRect(this.textContent.mArea.left, this.textContent.mArea.top, this.textContent.mArea.left + w, this.textContent.mArea.top + h, Path.Direction.CW);
			mDirtyFlags &= ~DIRTY_OUTLINE;
		}
		return outlinePath;
	}

	// Just override; do nothing
	@Override
	public void setStrokeWidth(float w) {
		return;
	}

	// Just override; do nothing
	@Override
	public void setStrokeColor(int color) {
		return;
	}

	/**
	 * The text color lives in the inherited stroke color, because setStrokeColor here does
	 * nothing.
	 */
	public void setTextColor(int color) {
		super.setStrokeColor(color);
	}

	public int getTextColor() {
		return super.getStrokeColor();
	}

	// Just override; do nothing
	@Override
	public void setStyle(Paint.Style s) {
		return;
	}

	@Override
	public Paint.Style getStyle() {
		return Paint.Style.FILL;
	}

	@Override
	protected void primitivePaint(Canvas canvas) {
		// Draw frame if necessary
		Drawable rect = getTempRect();
		if( rect!=null && isEditable() ){
			rect.draw(canvas);
		}

		if (mPath != null) {
			canvas.save();
				// The text path is drawn 12 units right of and 6 units below its stored
				// coordinates.
				canvas.translate(12, 6);	
				// Setting the color and drawing happen as one locked step, so another node cannot
				// change the shared paint between them.
				synchronized (fillPaint) {
					fillPaint.setColor(mStrokeColor);
					canvas.drawPath(mPath, fillPaint);
				}
			canvas.restore();
		}
	}

	@Override
	protected void invalidateGeometryCache() {
		super.invalidateGeometryCache();
		this.mDirtyFlags |= DIRTY_GEOMETRY;
	}

	/**
	 * Mutable text attributes and line layout data; TextBoxNode keeps a clone of one of these as
	 * its state.
	 */
	public static class TextContent implements Cloneable{
		public String  mContent;
		public RectF   mArea;
		public String  mFontFamily;
		public static final float DEFAULT_FONT_SIZE = 16f;
		public float   mFontSize;
		public static final int   DEFAULT_FONT_STYLE = Typeface.NORMAL;
		public int 	   mFontStyle;
		public static final float INVALIDE_SPACING = 888;
		public static final float DEFAULT_SPACE_MULT = 1f;
		public float  mSpacingMult = DEFAULT_SPACE_MULT;
		public static final float DEFAULT_SPACE_ADD = 0f;
		public float  mSpacingAdd = DEFAULT_SPACE_ADD;
		
		/**
		 * Start index of each laid-out line; empty until it is set.
		 */
		public int [] mLinesStart = new int[0];
		/**
		 * Two floats per line, holding that line's left and bottom coordinates.
		 */
		public float [] mLinesLeftBottom = new float[0];

		/**
		 * Copies the rectangle, then extends right or bottom so that neither side is under
		 * MIN_SIZE; a 10-wide area at left 5 gets a right edge of 21.
		 */
		public void setEditArea(RectF area){
			if(this.mArea == null){
				this.mArea = new  RectF(area);
			}else{
				this.mArea.set(area);
			}
			
			if(this.mArea.width() < MIN_SIZE){
				this.mArea.right = this.mArea.left + MIN_SIZE;
			}
			
			if(this.mArea.height() < MIN_SIZE){
				this.mArea.bottom = this.mArea.top + MIN_SIZE;
			}
		}

		@Override
		public TextContent clone(){
			TextContent textContent = null;
			try {
				textContent = (TextContent)super.clone();
				textContent.mArea = new RectF(mArea);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return textContent;
		}
		
		/**
		 * Goes through setEditArea, so the target's area is held to at least MIN_SIZE; the line
		 * arrays are assigned by reference, not copied.
		 */
		public void copyTo(TextContent textContent){
			textContent.setEditArea(mArea);
			textContent.mContent = mContent;
			textContent.mFontFamily = mFontFamily;
			textContent.mFontSize = mFontSize;
			textContent.mFontStyle = mFontStyle;
			textContent.mLinesLeftBottom = mLinesLeftBottom;
			textContent.mLinesStart = mLinesStart;
			textContent.mSpacingAdd = mSpacingAdd;
			textContent.mSpacingMult = mSpacingMult;
		}
	}

}
