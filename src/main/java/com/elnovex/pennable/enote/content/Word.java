/*
 * Plain holder that pairs a word's pen strokes with its text form.
 */
package com.elnovex.pennable.enote.content;

import com.elnovex.pennable.content.ink.Strokes;

public class Word {
	
	public Strokes penContent;
	public String penText;

}
