package com.elnovex.pennable.enote.content;

import android.graphics.Typeface;

/**
 * Layout, stroke and text settings shared by the note content; implementations hold these values
 * for later reads by the getters.
 */
public interface EnoteAttributes {
	
	/**
	 * Set stroke width
	 * @param width
	 */
	void setStrokeWidth(float width);
	
	/**
	 * Get stroke width
	 * @return
	 */
	float getStrokeWidth();
	
	/**
	 * Set the layout dimension.
	 * @param width
	 * @param height
	 */
	void setLayoutSize(int width, int height);
	
	/**
	 * Get layout width
	 * @return
	 */
	int getLayoutWidth();
	
	/**
	 * Get layout height
	 * @return
	 */
	int getLayoutHeight();
	
	/**
	 * Set default text size
	 * @param ts
	 */
	void setDefaultTextSize(float ts);

	/**
	 * Get default text size
	 * @return
	 */
	float getDefaultTextSize();
	
	/**
	 * Set typeface, 
	 * @param tf
	 */
	void setTypeface(Typeface tf);
	
	/**
	 * Get typeface
	 * @return
	 */
	Typeface getTypeface();
	
	/**
	 * The two values are stored as a multiplier and an addend, and each has its own getter.
	 */
	void setLineSpaceing(float linespaceingmul, float linespaceingadd);
	
	float getLineSpaceingMul();
	
	float getLineSpaceingAdd();
	
	float getLineHeight();
	
	void setLinebaseShift(int shift);
	
	float getLineBaseShift();
	
	/**
	 * 设置跟输入点有关的baseline。top和bottom是相对与整行滚动区的坐标
	 * @param top
	 * @param bottom
	 */
	void setInputBaseline(float top, float bottom);
	
	float getInputTopBaseline();
	
	float getInputBottomBaseline();

}
