/*
 * Mutable pair of a paragraph and a character offset within it. The Paragraphs edit methods return
 * one to mark where an edit ends up.
 */
package com.elnovex.pennable.enote.content;

public class ParagraphPosition {
	
	private Paragraph paragraph = null;
	
	/**
	 * -1 is only the field default; the single constructor always sets it.
	 */
	private int offset = -1;

	public ParagraphPosition(Paragraph paragraph, int offset) {
		super();
		this.paragraph = paragraph;
		this.offset = offset;
	}

	public Paragraph getParagraph() {
		return paragraph;
	}

	public void setParagraph(Paragraph paragraph) {
		this.paragraph = paragraph;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
	
}
