/*
 * Supplies the geometry shared by text layout strategies on a canvas's text layer. It reports the
 * layer's text-area edges, reads font size, family and line height from the options manager and
 * the current colour from the color manager, and keeps a pen input caret fitted to the text area.
 * Hit testing has two steps: getSpannedTextNode picks the child text node under a point, then
 * getOffset turns that point into a character offset in the node's Android Layout. The constructor
 * reads the canvas's ink context and builds the caret at once, so the canvas must already hold
 * both the context and the ink's text layer.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;

import com.elnovex.util.Helper;
import com.elnovex.util.LayoutUtil;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

public abstract class AbstractLayout implements LayoutStrategy {
	protected InkCanvas mCanvas;
	protected InkContext mContext;
	protected PenInputCaret caret;

	protected AbstractLayout(InkCanvas canvas) {
		mCanvas = canvas;
		mContext = mCanvas.getInkContext();
		// Because initCaret is overridable and runs from the constructor, a subclass override runs
		// before that subclass's own field initializers.
		initCaret();
	}

	public TextLayerNode getTextLayerNode() {
		return mCanvas.getInk().getTextLayerNode();
	}

	protected void initCaret() {
		caret = new PenInputCaret(mCanvas);

		TextLayerNode textLayerNode = getTextLayerNode();
		// The caret gets the text-area edges as they are now, while getLeft, getRight, getTop and
		// getBottom read the layer again on every call.
		caret.setBoundingBox(textLayerNode.getTextLeft(), textLayerNode.getTextTop(), textLayerNode.getTextRight(), textLayerNode.getTextBottom());

		caret.setLineHeight(mContext.getOptionsManager().getLineHeight());
	}

	@Override
	public float getFontSize() {
		return mContext.getOptionsManager().getTextSize();
	}

	@Override
	public int getFontColor() {
		return mContext.getColorManager().getCurrentColor();
	}

	@Override
	public String getFontFamily() {
		return mContext.getOptionsManager().getFontFamilyName();
	}
		
	public float getAscent() {
		return getTextLayerNode().getAscent();
	}

	public float getLineHeight() {
		return mContext.getOptionsManager().getLineHeight();
	}	

	public float getLeft() {
		TextLayerNode node = getTextLayerNode();
		return node.getTextLeft();
	}

	public float getRight() {
		TextLayerNode node = getTextLayerNode();
		return node.getTextRight();
	}

	public float getTop() {
		TextLayerNode node = getTextLayerNode();
		return node.getTextTop();
	}

	public float getBottom() {
		TextLayerNode node = getTextLayerNode();
		return node.getTextBottom();
	}

	public PenInputCaret getPenInputCaret() {
		return caret;
	}

	/**
	 * Width and height come from fresh edge reads, so they follow any change to the text layer's
	 * bounds.
	 */
	public float getWidth() {
		return getRight() - getLeft();
	}

	public float getHeight() {
		return getBottom() - getTop();
	}

	/**
	 * Returns the first child whose bounds hold the point and whose text run covers it, or null if
	 * none does. Every child is cast to SpannedTextNode, so any other node type in the layer
	 * throws ClassCastException. The loop exits at the first node found below the point, so it
	 * depends on children being in top-to-bottom order.
	 */
	public SpannedTextNode getSpannedTextNode(PointF point) {
		TextLayerNode textLayerNode = getTextLayerNode();
		SpannedTextNode result = null;

		Iterable<GraphicsNode> childList = textLayerNode.getChildren();
		for (GraphicsNode node : childList) {
			SpannedTextNode spannedTextNode = (SpannedTextNode) node;
			PointF lefttop = spannedTextNode.getLeftTop();
			if (spannedTextNode.contains(point)) {
				Layout layout = spannedTextNode.getLayout();
				int lineCount = layout.getLineCount();
				// A single-line node is accepted outright, because the check below only matters
				// for the ragged first and last lines of multi-line text.
				if (lineCount == 1) {
					result = spannedTextNode;
					break;
				}

				PointF leftBottom = spannedTextNode.getTextEndLeftBottom();

				// skip points before the start of the first line or after the end of the last line
				if (point.y < lefttop.y + layout.getLineBottom(0) && point.x < lefttop.x
						|| point.y > leftBottom.y - spannedTextNode.getLineHeight(lineCount - 1) && point.x > leftBottom.x) {
					continue;
				}
				// A point inside the bounds but left of where the first line starts, or right of
				// where the last line ends, moves on to the next child instead of matching here.
				result = spannedTextNode;
				break;
			} else if (Helper.smaller(point.y, lefttop.y, 0.5f)) { // point lies above this node
				break;
			}
		}

		return result;
	}

	/**
	 * Returns -1 when no node is given. Otherwise it moves the point into layout-local coordinates
	 * and lets LayoutUtil map it to an offset, passing bTemp through unchanged.
	 */
	public int getOffset(SpannedTextNode spannedTextNode, PointF point, boolean bTemp) {
		int offset = -1;

		if (spannedTextNode == null) {
			return offset;
		}

		RectF textRect;
		float diff;

		float x;

		textRect = spannedTextNode.getPrimitiveBounds();
		// point.x may lie left of the text bounds, so use the smaller left edge
		diff = Math.min(getLeft(), textRect.left);
		// Example: with the layer's left edge at 20, the text rect's left at 30 and point.x at 25,
		// diff is 20 and x is 5.
		x = point.x - diff;
		// Vertical position is measured from the node's own top, unlike x, which may be measured
		// from the layer's left edge.
		float y = point.y - textRect.top;

		return LayoutUtil.getOffset(spannedTextNode.getLayout(), x, y, bTemp);
	}
}
