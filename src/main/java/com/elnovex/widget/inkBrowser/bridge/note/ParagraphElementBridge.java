/*
 * Converts between a paragraph document element and a ParagraphNode in both directions. When a
 * node is created, readDataFromElement gathers the text, the per-word stroke data with its
 * character bounds, and the encoded span bytes into a ParagraphData. applyDataToNode then turns
 * that data into two editables and a ParagraphSpans on the node. When an element is built,
 * extractData reads the same pieces back from the node's editable, and writeDataToElement stores
 * them as child elements and attributes. onMutation rebuilds the element from scratch so the
 * stored copy follows the node.
 */
package com.elnovex.widget.inkBrowser.bridge.note;

import android.text.Spanned;

import com.elnovex.dom.Element;
import com.elnovex.dom.StrokesArrayValue;
import com.elnovex.dom.Value;
import com.elnovex.epen.Strokes;
import com.elnovex.widget.inkBrowser.bridge.AbstractGraphicsNodeBridge;
import com.elnovex.widget.inkBrowser.bridge.Bridge;
import com.elnovex.widget.inkBrowser.bridge.BridgeContext;
import com.elnovex.widget.inkBrowser.bridge.SVGShapeElementBridge;
import com.elnovex.widget.inkBrowser.bridge.SVGUtilities;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphEditable;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphSpans;
import com.elnovex.widget.inkBrowser.gvt.enote.Peditable;
import com.elnovex.widget.inkBrowser.gvt.enote.WordSpan;

import java.util.ArrayList;

public class ParagraphElementBridge extends AbstractGraphicsNodeBridge {

	public ParagraphElementBridge() {
	}

	public int getLocalName() {
		// paragraph element
		return 2112;
	}

	public int getNodeType() {
		return 100;
	}

	protected GraphicsNode instantiateGraphicsNode() {
		return new ParagraphNode();
	}

	/**
	 * The base class may return null, and then no paragraph data is read; otherwise the node is
	 * filled from the element before it is returned.
	 */
	@Override
	public GraphicsNode createGraphicsNode(BridgeContext context, Element ele) {
		ParagraphNode paragraphNode = (ParagraphNode) super.createGraphicsNode(
				context, ele);
		if (paragraphNode != null) {
			buildParagraphNode(context, ele, paragraphNode);
		}
		return paragraphNode;
	}

	/**
	 * This is the element-to-node half of the round trip; buildElement does the reverse through
	 * extractData and writeDataToElement.
	 */
	protected void buildParagraphNode(BridgeContext context, Element e,
			ParagraphNode paragraphNode) {
		ParagraphData paragraph = readDataFromElement(e);
		applyDataToNode(paragraphNode, paragraph);
	}

	/**
	 * Runs the base build first, then appends the paragraph children and attributes; because
	 * children are added rather than replaced, onMutation empties the element before calling this.
	 */
	@Override
	public void buildElement(BridgeContext context, GraphicsNode node,
			Element element) {
		super.buildElement(context, node, element);
		// save ParagraphNode data into Element.
		writeDataToElement(element, extractData((ParagraphNode) node));
	}

	/**
	 * With no stroke editable, the result has empty text and null strokes, bounds and spans, so
	 * writeDataToElement writes only an empty text child.
	 */
	private ParagraphData extractData(ParagraphNode node) {
		ParagraphData paragraph = new ParagraphData();
		Peditable peditable = node.getStrokePeditable();
		if (peditable == null) {
			paragraph.text = "";
			return paragraph;
		}
		// The three arrays are parallel: spans[i] covers spanStarts[i] to spanEnds[i].
		Object[] spans = peditable.getAllSpans();
		int[] spanStarts = peditable.getAllSpansStarts();
		int[] spanEnds = peditable.getAllSpansEnds();
		final int spanCount = spans.length;

		paragraph.text = peditable.toString();
		ArrayList<WordSpan> wordSpans = new ArrayList<WordSpan>();
		// Sized for the case where every span is a word span; only the first wordSpans.size()
		// slots get filled.
		int[] wordSpanStarts = new int[spanCount];
		int[] wordSpanEnds = new int[spanCount];
		int start, end;
		WordSpan span;
		for (int i = 0; i < spanCount; ++i) {
			Object obj = spans[i];
			start = spanStarts[i];
			end = spanEnds[i];
			// Only non-empty WordSpans are kept, packed to the front in order. For example,
			// WordSpan 0-3, another type 3-5, WordSpan 5-5 and WordSpan 6-9 give starts {0, 6} and
			// ends {3, 9}.
			if (start < end && obj instanceof WordSpan) {
				span = (WordSpan) obj;
				int index = wordSpans.size();
				wordSpanStarts[index] = start;
				wordSpanEnds[index] = end;
				wordSpans.add(span);
			}
		}

		// The arrays stay null when no word span survives, which makes writeDataToElement skip the
		// strokes child.
		int wordSpanCount = wordSpans.size();
		paragraph.strokeData = null;
		paragraph.wordSpanStart = null;
		paragraph.wordSpanEnd = null;

		if (wordSpanCount > 0) {
			paragraph.strokeData = new Strokes[wordSpanCount];
			paragraph.wordSpanStart = new int[wordSpanCount];
			paragraph.wordSpanEnd = new int[wordSpanCount];
			for (int i = 0; i < wordSpanCount; ++i) {
				span = wordSpans.get(i);
				paragraph.strokeData[i] = span.getStrokeData();
				paragraph.wordSpanStart[i] = wordSpanStarts[i];
				paragraph.wordSpanEnd[i] = wordSpanEnds[i];
			}
		}
		paragraph.spans = node.getParagraphSpans().toBytes();
		return paragraph;
	}

	/**
	 * data.text must be non-null here, and extractData always sets it. The text child is always
	 * written, while strokes and span bytes are written only when present.
	 */
	private void writeDataToElement(Element e, ParagraphData data) {
		// paragraph text element with its text attribute
		Element textEle = mBridgeContext.getDocument().createElement(
				2368);
		textEle.setAttribute(576,
				SVGUtilities.convertString(data.text));
		mBridgeContext.getDocument().addText(data.text.toCharArray());
		e.add(textEle);

		if (data.strokeData != null && data.strokeData.length > 0) {
			// paragraph strokes element, word span bounds go on the paragraph
			Element strokesEle = mBridgeContext.getDocument().createElement(
					2336);
			StrokesArrayValue strokesArrayValue = new StrokesArrayValue(
					data.strokeData);
			strokesEle.setAttribute(
					65537,
					strokesArrayValue);
			e.add(strokesEle);
			// The word bounds live on the paragraph element, not on the strokes child, and
			// readDataFromElement reads them from there.
			e.setAttribute(880,
					SVGUtilities.convertIntArray(data.wordSpanStart));
			e.setAttribute(896,
					SVGUtilities.convertIntArray(data.wordSpanEnd));
		}
		if(data.spans!=null&&data.spans.length>0){
			e.setAttribute(912,
					SVGUtilities.convertByteArray(data.spans));
		}
	}

	/**
	 * Scans every child. If several text children exist, the last one's text wins, and text stays
	 * null when there is none.
	 */
	private ParagraphData readDataFromElement(Element e) {
		ParagraphData paragraph = new ParagraphData();
		final int count = e.size();
		for (int i = 0; i < count; ++i) {
			Element ele = e.get(i);
			int ename = ele.getName();
			if (ename == 2336) {
				Value optData = ele
						.getAttribute(65537);
				if (optData != null) {
					Value wordSpanStartValue = e
							.getAttribute(880);
					Value wordSpanEndValue = e
							.getAttribute(896);
					// Strokes are accepted only when both bound arrays are present on the
					// paragraph, so strokes, starts and ends are set together or not at all.
					if (wordSpanStartValue != null && wordSpanEndValue != null) {
						paragraph.strokeData = optData.getStrokesArray();
						paragraph.wordSpanStart = wordSpanStartValue
								.getIntArray();
						paragraph.wordSpanEnd = wordSpanEndValue.getIntArray();
					}
				}
			} else if (ename == 2368
					|| ename == 2144) {
				// paragraph text or plain text element
				paragraph.text = SVGUtilities.convertString(ele
						.getAttribute(576));
			} 
		}
		
		
		// Span bytes stay null when the attribute is absent, and applyDataToNode passes that null
		// on to ParagraphSpans.
		Value span = e.getAttribute(912);
		if(span!=null){
			paragraph.spans=span.getByteArray();
		}
		return paragraph;
	}

	/**
	 * Two editables over the same text are built, one per mode, and the word spans are attached to
	 * the mode 1 editable.
	 */
	private void applyDataToNode(ParagraphNode node, ParagraphData data) {
		ParagraphEditable strokesPen = (ParagraphEditable) Peditable.Factory
				.newInstance(data.text != null ? data.text : null);
		strokesPen.setMode(0);
		ParagraphEditable strokesEraser = (ParagraphEditable) Peditable.Factory
				.newInstance(data.text != null ? data.text : null);
		strokesEraser.setMode(1);
		if (data.strokeData != null && data.wordSpanStart != null
				&& data.wordSpanEnd != null) {
			// Mismatched lengths are clipped to the shortest array; for example, 3 strokes, 3
			// starts and 2 ends yield 2 word spans.
			int length = Math.min(data.strokeData.length,
					data.wordSpanStart.length);
			length = Math.min(length, data.wordSpanEnd.length);
			for (int i = 0; i < length; ++i) {
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a word outside
				// its span.
				WordSpan span = new WordSpan(data.strokeData[i]);
				strokesEraser.setSpan(false, span, data.wordSpanStart[i],
						data.wordSpanEnd[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		node.setEditable(strokesPen, strokesEraser);
		node.setParagraphSpans(new ParagraphSpans(data.spans));
	}

	/**
	 * This returns a new bridge of the same type as this class.
	 */
	public Bridge getInstance() {
		return new ParagraphElementBridge();
	}

	/**
	 * Returns false when the base class handled the event or the type is not 2. Otherwise the
	 * node's element is emptied and rebuilt from the node's current state.
	 */
	@Override
	public boolean onMutation(MutationEvent evt) {
		if (super.onMutation(evt) || evt.getEventType() != 2) {
			return false;
		}
		
		ParagraphNode node = (ParagraphNode) evt.getTargetNode();
		Element e = mBridgeContext.getElement(node);
		// Both clears are needed: buildElement only adds children and sets attributes, so without
		// them old children would be duplicated and attributes no longer written would linger.
		e.clear();
		e.getAttributes().clear();
		buildElement(this.mBridgeContext, node, e);
		return true;
	}
}
