/*
 * A text layout that does nothing: insertText and createElement always return null, and
 * removeElement and updateElement have no effect. Callers that need a text node must handle null.
 */
package com.elnovex.widget.a.shape;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.inkBrowser.element.TextNode;

import java.util.List;

public class NullTextHandler extends AbstractTextLayout {

	protected NullTextHandler(OverlayCanvas canvas) {
		super(canvas);
	}

	public TextNode insertText(String string, Strokes strokes,
			String candidates, List<Byte> candidatesLength) {
		return null;
	}

	protected TextNode createElement(TextNode textElementNode) {
		return null;
	}

	protected void removeElement(TextNode textNode) {
	}

	protected void updateElement(TextNode textNode,
			TextNode.TextContent textData) {
	}

}
