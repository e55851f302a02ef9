/*
 * An Editable that also carries a mode, a change listener, word insertion and bulk access to its
 * spans, for paragraph text and strokes. Factory always returns ParagraphEditable. ParagraphsNode
 * calls its range form with 0, 0 to start an empty segment.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.text.Editable;

import com.elnovex.pennable.enote.content.Word;

import java.util.List;

public interface Peditable extends Editable {

	
	void setContentListener(ContentListener contentListener);
	void setMode(int mode);
	int getMode();
	
	
	public abstract class Factory {
		public static Peditable newInstance(){
			return new ParagraphEditable();
		}

		public static Peditable newInstance(CharSequence cs){
			return new ParagraphEditable(cs);
		}
		public static Peditable newInstance(CharSequence cs, int start, int end){
			return new ParagraphEditable(cs, start, end);
		}
	}
	
	static public interface ContentListener {

		public void onTextModified();
	}

	public int addWords(int delStart, List<Word> words, boolean unshift);
	
	public Object[] getAllSpans();
	public int[] getAllSpansStarts();
	
	public int[] getAllSpansEnds();

}
