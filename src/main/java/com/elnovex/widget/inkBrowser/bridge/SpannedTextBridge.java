/*
 * Maps a rich-text element to a SpannedTextNode and back. Reading gathers attributes 736, 752 and
 * 112 and the span, text and candidate child elements into one StoreData, then builds a
 * SpannedText with candidate spans, a start position and deserialized spans. Writing fills the
 * same StoreData from the node's saving layout, then stores it into attributes and child elements,
 * creating any that are missing. Every call on this bridge shares the single StoreData instance,
 * and each load or fill starts with reset.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.RectF;
import android.text.Layout;
import android.text.Spanned;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.bridge.span.SpanParser;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.Span;
import com.elnovex.widget.inkBrowser.gvt.SpannedText;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;

public class SpannedTextBridge extends AbstractGraphicsNodeBridge {
	private final SpanParser spanParser = new SpanParser();
	/**
	 * Reused scratch buffer whose contents hold only until the next load or save on this bridge.
	 */
	private final StoreData storeData = new StoreData();

	@Override
	public int getNodeType() {
		return 8;
	}

	@Override
	public int getLocalName() {
		return 2240;
	}

	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		return new SpannedTextNode();
	}

	@Override
	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
		SpannedTextNode node = (SpannedTextNode) super.createGraphicsNode(ctx, e);
		if (null != node) {
			StoreData storeData = this.storeData;
			loadStoreData(e, storeData);
			node.setSpanText(buildSpannedText(storeData));
		}
		return node;
	}

	private SpannedText buildSpannedText(StoreData storeData) {
		int lineStart;
		int len;

		SpannedText text = SpannedText.Factory.newInstance(storeData.text);
		// candidates
		byte[] candiateTextLengths = storeData.candiateTextLengths;
		String candiateText = storeData.candiateText;

		if (null != candiateTextLengths) {
			lineStart = 0;
			// For example, lengths {2, 0, 3} with candidate text "abcde" give character 0 the
			// candidates "ab" and character 2 the candidates "cde". lineStart moves through
			// candiateText only on nonzero entries, so the array index stays equal to the
			// character index.
			for (int i = 0; i < candiateTextLengths.length; i++) {
				if (0 != candiateTextLengths[i]) {
					len = candiateTextLengths[i];
					char candiate[] = candiateText.substring(lineStart, lineStart + len).toCharArray();
					// Each candidate span covers exactly one character, from index i to i + 1.
					text.setSpan(new Span.CandidateSpan(candiate), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					lineStart += len;
				}
			}
		}

		if (null != storeData.lineLeftBottoms) {
			text.setStartLeftTop((int) storeData.lineLeftBottoms[0], (int) storeData.area.top);
		}

		// Restore serialized spans
		if (null != storeData.spans && storeData.spans.length > 0) {
			SpanParser.Deserializer dsl = spanParser.getDeserializer();
			dsl.load(storeData.spans);
			// Spans come back in the order the serializer stored them; spans whose start was not
			// below their end were never written.
			while (dsl.hasNext()) {
				text.setSpan(dsl.next(), dsl.getStart(), dsl.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return text;
	}

	private void loadStoreData(Element e, StoreData data) {
		// Resetting first clears the previous element's values, so absent attributes and children
		// do not inherit them.
		data.reset();
		Value v = e.getAttribute(736);
		if (null != v) {
			data.lineStart = v.getIntArray();
		}
		v = e.getAttribute(752);
		if (null != v) {
			data.lineLeftBottoms = v.getFloatArray();
		}
		v = e.getAttribute(112);
		if (null != v) {
			// area.set copies the shared rectangle that convertRectF returns, so later conversions
			// cannot change it.
			data.area.set(SVGUtilities.convertRectF(v));
		}
		// children: spans (2256), text (2368), candidates (2160)
		int count = e.size();
		// When a child name repeats, the later child's attribute overwrites the earlier one.
		for (int i = 0; i < count; i++) {
			Element child = e.get(i);
			if (child.getName() == 2256) {
				v = child.getAttribute(768);
				if (null != v) {
					data.spans = v.getByteArray();
				}
			} else if (child.getName() == 2368) {
				v = child.getAttribute(576);
				if (null != v) {
					data.text = SVGUtilities.convertString(v);
				}
			} else if (child.getName() == 2160) {
				v = child.getAttribute(592);
				if (null != v) {
					data.candiateText = SVGUtilities.convertString(v);
				}
				v = child.getAttribute(1120);
				if (null != v) {
					data.candiateTextLengths = v.getByteArray();
				}
			}
		}
	}

	private void fillStoreData(Layout layout, StoreData data) {
		int i;
		data.reset();

		SpannedText text = (SpannedText) layout.getText();
		data.text = text.toString();

		int length = text.length();

		// Save candidate
		StringBuilder candidateStrBuilder = new StringBuilder();
		// One byte per character: 0 means no candidates, otherwise it is the length of that
		// character's slice of candiateText; the byte cast keeps only lengths up to 127 as
		// written.
		byte[] candidatesLen = new byte[length];
		if (length > 0) {
			char[] ca;
			for (i = 0; i < length; i++) {
				ca = text.getCandidate(i);
				if (null != ca) {
					candidateStrBuilder.append(ca);
					candidatesLen[i] = (byte) ca.length;
				} else {
					candidatesLen[i] = 0;
				}
			}
		}
		data.candiateText = candidateStrBuilder.toString();
		data.candiateTextLengths = candidatesLen;

		// Update lineStart array
		int lines = layout.getLineCount();
		int arr[] = new int[lines];
		// Two floats per line, the x of the line's first character and the line's bottom;
		// buildSpannedText reads the first x as the start position.
		float larr[] = new float[lines * 2];
		for (i = 0; i < lines; i++) {
			arr[i] = layout.getLineStart(i);
			larr[2 * i] = layout.getPrimaryHorizontal(arr[i]);
			larr[2 * i + 1] = layout.getLineBottom(i);
		}
		data.lineStart = arr;
		data.lineLeftBottoms = larr;

		// Update text bounds and spans
		SpannedTextNode.setTextBound(layout, data.area);
		
		SpanParser.Serializer slz = spanParser.getSerializer();
		data.spans = null;
		Object[] objects = text.getAllSpans();
		int[] spanStarts = text.getAllSpansStarts();
		int[] spanEnds = text.getAllSpansEnds();
		if (null != objects) {
			for (i = 0; i < objects.length; i++) {
				// Empty or reversed ranges and spans the parser does not support are dropped; the
				// three arrays are indexed in parallel.
				if (spanStarts[i] < spanEnds[i] && spanParser.isSupportedSpan(objects[i])) {
					slz.addSpan(objects[i], spanStarts[i], spanEnds[i]);
				}
			}
		}
		data.spans = slz.serialize();
	}

	@Override
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		super.buildElement(ctx, node, e);
		SpannedTextNode StrokeData = (SpannedTextNode) node;
		saveToElement(StrokeData, e);
	}

	@Override
	public boolean onMutation(MutationEvent me) {
		// Only the attribute 65536 is checked, not the event type, and the event counts as handled
		// even when the node has no bound element.
		if (!super.onMutation(me) && me.getAttrName() == 65536) {
			SpannedTextNode stn = (SpannedTextNode) me.getTargetNode();
			Element e = mBridgeContext.getElement(stn);
			if (null != e) {
				saveToElement(stn, e);
			}
			return true;
		}
		return false;
	}

	private void saveToElement(SpannedTextNode stn, Element e) {
		StoreData data = this.storeData;
		// fillStoreData must run first, because the attribute writes below read the data it
		// produces.
		fillStoreData(stn.getSavingLayout(), data);

		e.setAttribute(736, SVGUtilities.convertIntArray(data.lineStart));
		e.setAttribute(752, SVGUtilities.convertFloatArray(data.lineLeftBottoms));
		e.setAttribute(112, SVGUtilities.convertRectF(data.area));

		Element candiadateNode = null;
		Element spanNode = null;
		Element textNode = null;
		if (e.size() > 0) {
			int count = e.size();
			// If several children share a name, the last one is kept.
			for (int i = 0; i < count; i++) {
				Element child = e.get(i);
				switch (child.getName()) {
				case 2160:
					candiadateNode = child;
					break;
				case 2256:
					spanNode = child;
					break;
				case 2368:
					textNode = child;
					break;
				default:
					break;
				}
			}
		}

		// Missing children are created and appended, so the next load finds all three.
		if (null == spanNode) {
			spanNode = mBridgeContext.getDocument().createElement(2256);
			e.add(spanNode);
		}
		if (null == textNode) {
			textNode = mBridgeContext.getDocument().createElement(2368);
			e.add(textNode);
		}
		if (null == candiadateNode) {
			candiadateNode = mBridgeContext.getDocument().createElement(2160);
			e.add(candiadateNode);
		}
		if (null != data.spans) {
			spanNode.setAttribute(768, SVGUtilities.convertByteArray(data.spans));
		}
		if (null != data.text) {
			textNode.setAttribute(576, SVGUtilities.convertString(data.text));
			// The text is also passed to the document's addText.
			mBridgeContext.getDocument().addText(data.text.toCharArray());
		}
		if (null != data.candiateText) {
			candiadateNode.setAttribute(592, SVGUtilities.convertString(data.candiateText));
			// Candidate text and lengths are written together, since buildSpannedText uses the
			// lengths to slice the text.
			candiadateNode.setAttribute(1120, SVGUtilities.convertByteArray(data.candiateTextLengths));
		}
	}

	/**
	 * Holder of the serialized text state; clone builds a deep copy through copy.
	 */
	public static class StoreData implements Cloneable {
		static final String DEFAULT_TEXT = null;
		static final int DEFAULT_COUNT = 0;

		public int[] lineStart;
		public String text = "";

		public byte[] spans = null;

		public float[] lineLeftBottoms;
		public RectF area = new RectF();

		public String candiateText;
		public byte[] candiateTextLengths;

		@Override
		public StoreData clone() {
			StoreData data = new StoreData();
			data.copy(this);
			return data;
		}

		/**
		 * text resets to "" while the other references reset to null, so a missing text child
		 * yields an empty SpannedText source.
		 */
		public void reset() {
			area.setEmpty();
			lineStart = null;
			lineLeftBottoms = null;

			candiateText = null;
			text = "";
			candiateTextLengths = null;

			spans = null;
		}

		public void copy(StoreData storeData) {
			// Copying onto itself returns early; otherwise each non-null array is copied into a
			// new array and spans is cloned, so the copy shares none of these arrays with the
			// source.
			if (this == storeData) {
				return;
			}

			area.set(storeData.area);
			if (null != storeData.lineStart) {
				lineStart = new int[storeData.lineStart.length];
				try {
					System.arraycopy(storeData.lineStart, 0, lineStart, 0, lineStart.length);
				} catch (NoSuchMethodError e) {
					System.arraycopy(storeData.lineStart, 0, lineStart, 0, lineStart.length);
				}
			}
			if (null != storeData.lineLeftBottoms) {
				lineLeftBottoms = new float[storeData.lineLeftBottoms.length];
				try {
					System.arraycopy(storeData.lineLeftBottoms, 0, lineLeftBottoms, 0, lineLeftBottoms.length);
				} catch (NoSuchMethodError e) {
					System.arraycopy(storeData.lineLeftBottoms, 0, lineLeftBottoms, 0, lineLeftBottoms.length);
				}
			}

			candiateText = null == storeData.candiateText ? null : new String(storeData.candiateText);
			text = null == storeData.text ? null : new String(storeData.text);
			if (null != storeData.candiateTextLengths) {
				candiateTextLengths = new byte[storeData.candiateTextLengths.length];
				try {
					System.arraycopy(storeData.candiateTextLengths, 0, candiateTextLengths, 0, candiateTextLengths.length);
				} catch (NoSuchMethodError e) {
					System.arraycopy(storeData.candiateTextLengths, 0, candiateTextLengths, 0, candiateTextLengths.length);
				}
			}

			spans = null == storeData.spans ? null : storeData.spans.clone();
		}
	}
}
