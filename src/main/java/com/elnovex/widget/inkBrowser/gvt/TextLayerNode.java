/*
 * A container node that lays out text children against a page area and holds the layer-wide text
 * attributes they read. Adding a child calls its buildLayout with this layer, and the one-argument
 * add keeps the children ordered by their compareTo. Each setter stores a value and fires an
 * attribute-change event only when the value differs from the current one, using the same codes
 * that TextBoxNode uses for the matching fields. The text area is the page size minus the padding
 * on each side.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.RectF;
import android.graphics.Typeface;

public class TextLayerNode extends CompositeGraphicsNode  {
	
	public static final float      DEFAULT_FONT_SIZE = 16;
	public static final int        DEFAULT_FONT_STYLE = Typeface.NORMAL;
	public static final float      DEFAULT_SPACE_MULT = 1.3f;
	public static final float      DEFAULT_SPACE_ADD = 3f;
	public static final float      DEFAULT_FONT_ASCENT = 0;
	
	/**
	 * Both start at zero, so the text width and height are the negated padding totals until the
	 * page size is set.
	 */
	private float pageWidth = 0;
	private float pageHeight = 0;
	private RectF padding = new RectF();
	
	protected String mFontFamily = null;
	/**
	 * Starts at 29, not at DEFAULT_FONT_SIZE.
	 */
	protected float mFontSize = 29;
	protected int 	mFontStyle = DEFAULT_FONT_STYLE;
	protected float mSpacingMult = DEFAULT_SPACE_MULT;
	protected float mSpacingAdd = DEFAULT_SPACE_ADD;
	protected float mAscent = DEFAULT_FONT_ASCENT;

	public TextLayerNode(){
		super();
		this.mFontStyle = DEFAULT_FONT_STYLE;
	}

	@Override
	public int getNodeType() {
	    return 6;
    }

	@Override
    public boolean add(Object obj) {
		SpannedTextNode textNode = (SpannedTextNode)obj;
		measureLayout(textNode);
	    int i = 0;
		if(children != null){
			for(; i < this.count; i++){
				SpannedTextNode aTextNode = (SpannedTextNode)children[i];
			    if(textNode.compareTo(aTextNode) < 0){
			    	break;
			    }
		    }
		}
	    // Calls the parent's positional add directly, so the override below does not measure the
	    // node a second time.
	    super.add(i, obj);
		return true;
    }

	@Override
    public void add(int location, Object obj) {
		super.add(location, obj);
		if(obj instanceof SpannedTextNode){
			measureLayout((SpannedTextNode)obj);
		}
    }
	
	public void measureLayout(SpannedTextNode textNode){
		textNode.buildLayout(this);
	}

	public String getFontFamily() {
    	return mFontFamily;
    }


	public void setFontFamily(String fontfamily) {
		// Counts as a change when both names are non-null and differ, or when exactly one of them
		// is null; two nulls or two equal names leave it unchanged.
		if (this.mFontFamily != null && fontfamily != null 
        		&& !this.mFontFamily.equals(fontfamily) || 
        		(this.mFontFamily == null) != (fontfamily == null)) {
            this.mFontFamily = fontfamily;
            fireAttrChangedEvent(688);
        }
    }

	public float getFontSize() {
    	return mFontSize;
    }

	public void setFontSize(float fontSize) {
		// Uses exact float comparison, so any difference, however small, fires an event.
		if (mFontSize != fontSize) {
            mFontSize = fontSize;
            fireAttrChangedEvent(704);
        }
    }

	public int getFontStyle() {
    	return mFontStyle;
    }

	public void setFontStyle(int fontStyle) {
		if (mFontStyle != fontStyle) {
            mFontStyle = fontStyle;
            fireAttrChangedEvent(720);
        }
    }

	public float getSpacingMult() {
    	return mSpacingMult;
    }

	public void setSpacingMult(float spacingMult) {
		if (mSpacingMult != spacingMult) {
            mSpacingMult = spacingMult;
            fireAttrChangedEvent(432);
        }
    }

	public float getSpacingAdd() {
    	return mSpacingAdd;
    }

	public void setSpacingAdd(float spacingAdd) {
		if(mSpacingAdd != spacingAdd){
			mSpacingAdd = spacingAdd;
			fireAttrChangedEvent(448);
		}
    }

	public float getAscent() {
    	return mAscent;
    }

	public void setAscent(float ascent) {
		if(mAscent != ascent){
			mAscent = ascent;
			fireAttrChangedEvent(464);
		}
    }
	
	public float getPageWidth() {
		return pageWidth;
	}

	public float getPageHeight() {
		return pageHeight;
	}

	public void setPageWidth(float pageWidth) {
		if(this.pageWidth != pageWidth){
			this.pageWidth = pageWidth;
			fireAttrChangedEvent(944);
		}
	}

	public void setPageHeight(float pageHeight) {
		if(this.pageHeight != pageHeight){
			this.pageHeight = pageHeight;
			fireAttrChangedEvent(960);
		}
	}
	
	public void setPadding(RectF padding){
		// Null is ignored. The values are copied into the layer's own RectF, which getPadding
		// returns directly.
		if(padding != null && !this.padding.equals(padding)){
			this.padding.set(padding);
			fireAttrChangedEvent(784);
		}
	}

	public RectF getPadding(){
		return this.padding;
	}
	
	public int getTextWidth(){
		// The result is truncated to an int: an 800.5-wide page with 40 left and 40 right padding
		// gives 720.
		return (int)(pageWidth - padding.left - padding.right);
	}
	
	public int getTextHeight(){
		return (int)(pageHeight - padding.top - padding.bottom);
	}

	public float getTextLeft(){
		return padding.left;
	}
	
	public float getTextRight(){
		return pageWidth - padding.right;
	}
	
	public float getTextTop(){
		return padding.top;
	}
	
	public float getTextBottom(){
		return pageHeight - padding.bottom;
	}
}
