/*
 * Declares an ordered collection of paragraphs with index access, splitting and merging, and
 * hit-testing by point and pressure. Its range edits span a start and an end paragraph and return
 * the resulting position. It also keeps a modified flag, a scroll offset and the range of
 * paragraphs in view.
 */
package com.elnovex.pennable.enote.content;

import android.text.Editable;

public interface Paragraphs {

	public int size();

	public float getHeight();

	public Paragraph getParagraph(int index);
	
	public void insertParagraph(int index, Paragraph paragraph);
	
	public void addParagraph(Paragraph paragraph);
	
	public boolean divideParagraph(int index, int start);
	
	public Paragraph getFocusParagraph(float x, float y, float pressure);
	
	public boolean combineParagraph(Paragraph previous, Paragraph paragraph);

	public void invalidate();

	public void setScrollOffset(float offset);

	/**
	 * The range runs from startIndex in startParagraph to endIndex in endParagraph. The content is
	 * an Editable array, the same type that Paragraph.getEditable returns.
	 */
	public ParagraphPosition replace(Paragraph startParagraph,
			int startIndex, Paragraph endParagraph, int endIndex,
			Editable[] content);
	
	public ParagraphPosition delete(Paragraph startParagraph,
			int startIndex, Paragraph endParagraph, int endIndex);
	
	public ParagraphPosition insert(Paragraph paragraph,
			int docparaposition, Editable[] content);
	
	public int getParagraphIndex(Paragraph paragraph);
	
	public int count();
	
	public boolean isModified();
	
	public void setModified(boolean m);
	
	public int getViewStartIndex(); 
	
	public int getViewEndIndex();
	
	public void updateViewRange();
	
	public void removeParagraph(int index);
	
	public void drawGridLineInTextMode(boolean canDrawLine);
}
