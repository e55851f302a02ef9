/*
 * Declares a paragraph that keeps typed text and pen strokes side by side, each as its own
 * Editable and Layout, with a vertical offset and word-level insert, update and delete.
 */
package com.elnovex.pennable.enote.content;

import android.text.Editable;
import android.text.Layout;

import java.util.List;

public interface Paragraph {
	
	/**
	 * Display mode codes for text, stroke or contrast. No method in this interface takes them as a
	 * parameter.
	 */
	public final static int TEXT_MODE = 0x00;
	
	public final static int STROKE_MODE = 0x01;
	
	public final static int CONTRAST_MODE = 0x02;

	public void setWords(List<Word> words);
	
	public void updateWord(Word word, int index);
	
	public int deleteWord(int start);
	
	public int deleteWord(int start, int end);
	
	public int addWords(List<Word> words, int offset);

	public float getHeight();

	public int length();

	public Editable[] getEditable();
	
	public Editable getTextEditable();
	
	public Editable getStrokeEditable();

	/**
	 * Vertical position of the paragraph as a float, unlike the int character offsets the word
	 * methods use.
	 */
	public float getOffset();

	public void setOffset(float y);
	
	public Layout [] getLayout();
	
	public Layout getTextLayout();
	
	public Layout getStrokeLayout();
	
	public void invalidate();

	/**
	 * 判断 x，y 坐标是否在笔迹焦点区域内
	 * @param x
	 * @param y
	 * @param penScale 笔的大小
	 * @return
	 */
	public boolean isFocusStroke(float x, float y, float penScale);
}
