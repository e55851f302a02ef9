/*
 * Wraps a drawing-document tree (a DocumentNode built by TreeBuilder from a NodeMap) and routes
 * every edit through a replaceable NodesUpdator. The public edit calls, such as deleteStroke,
 * insertImage and clear, hand their nodes to getUpdator(). The default updator calls applyAction,
 * which sets each node's lifecycle state and lets applyNodeChange insert, reorder or remove it
 * under the document root. applyAction then marks the ink modified and, for user edits, notifies
 * the StrokesEventListener. Loading goes from bytes through the lazily created HandDocumentBuilder
 * into parseData, which rebuilds the document, and save serializes the InkContext's document back
 * to bytes.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;

import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.InkEx;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.StrokesEventListener;
import com.elnovex.pennable.content.ink.StrokesGroup;
import com.elnovex.support.lang.error.UnimplementedException;
import com.elnovex.util.LogUtil;
import com.elnovex.widget.inkBrowser.codec.BridgeRegistry;
import com.elnovex.widget.inkBrowser.codec.InkContext;
import com.elnovex.widget.inkBrowser.codec.TreeBuilder;
import com.elnovex.widget.inkBrowser.element.BitmapNode;
import com.elnovex.widget.inkBrowser.element.DocumentNode;
import com.elnovex.widget.inkBrowser.element.SceneNode;
import com.elnovex.widget.inkBrowser.element.StrokeNode;
import com.elnovex.widget.inkBrowser.element.TextNode;
import com.elnovex.widget.inkBrowser.hand.HandDocumentBuilder;
import com.elnovex.widget.inkBrowser.xmlmodel.DomSerializer;
import com.elnovex.widget.inkBrowser.xmlmodel.NodeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Ink的默认实现
 */
public class InkImpl implements InkEx {
	private static final String LOG_TAG="InkObject";
	/**
	 * Decides how additions, removals and clears reach the document. Every public edit method on
	 * the ink goes through getUpdator() rather than calling applyAction itself, so a replacement
	 * controls when and whether applyAction runs.
	 */
	public interface NodesUpdator {
		void addNodes(InkImpl ink, Collection<SceneNode> nodes);
		void removeNodes(InkImpl ink, Collection<SceneNode> nodes);
		void clear(InkImpl ink);
		void onLoad(InkImpl ink);
	}
	
	/**
	 * Applies each edit at once through applyAction with isUser set to true, so listeners are
	 * notified. onLoad does nothing here.
	 */
	public final NodesUpdator defaultUpdator = new NodesUpdator() {
		@Override
		public void addNodes(InkImpl ink, Collection<SceneNode> nodes) {
			ink.applyAction(nodes, InkImpl.ACTION_ADD,true);
		}
		@Override
		public void removeNodes(InkImpl ink, Collection<SceneNode> nodes) {
			ink.applyAction(nodes, InkImpl.ACTION_REMOVE,true);
		}
		@Override
		public void clear(InkImpl ink) {
			ink.applyAction((Collection<SceneNode>) null, InkImpl.ACTION_CLEAR,true);
		}
		@Override
		public void onLoad(InkImpl ink) {
			
		}
	};
	
	private NodesUpdator updator = null;

	/**
	 * Returns the custom updator when one is set, otherwise defaultUpdator, so calling
	 * setUpdator(null) brings back the default behaviour.
	 */
	public NodesUpdator getUpdator(){
		if (this.updator != null){
			return this.updator;
		}else{
			return this.defaultUpdator;
		}
	}
	
	public void setUpdator(NodesUpdator updator){
		this.updator = updator;
	}

	protected TreeBuilder drawContext;
	/**
	 * Holds the document's elements for this ink. getStrokes, getAllStrokePoints, contains,
	 * getNodeList and serialize all read from it, so it must stay in step with the document built
	 * over it.
	 */
	protected InkContext strokeManager;
	protected DocumentNode document;

	protected boolean modified = false;
	private DomSerializer documentBuilder;
	private StrokesEventListener strokesListener;
	/**
	 * Reused by every add, modify and remove action. It is cleared at the start of each action and
	 * then handed to the listener, so a listener that keeps this Strokes object sees its contents
	 * replaced by the next action.
	 */
	private StrokeCollection pendingStrokes;
	/**
	 * Scratch list shared by the single-node edit paths. Each of them clears it before use, so its
	 * contents only hold for the duration of one call.
	 */
	private ArrayList<SceneNode> nodeBuffer;

	/**
	 * Action codes for applyAction. ACTION_CLEAR is passed on to listeners as ACTION_REMOVE.
	 */
	public static final int ACTION_CLEAR = 0;
	public static final int ACTION_ADD = 1;
	public static final int ACTION_MODIFY = 2;
	public static final int ACTION_REMOVE = 3;

	

	public InkImpl() {
		LogUtil.info(LOG_TAG, "create new ink = " + this.toString());
		initialize();
	}

	/**
	 * Creates a fresh builder and context, then makes an empty document through resize. When
	 * document is still null, as it is when called from the constructor or after dispose, that
	 * document is 0 by 0. Calling this again after dispose makes the object usable, and the
	 * document builder is recreated lazily on demand.
	 */
	public void initialize() {
		drawContext = new TreeBuilder();
		strokeManager = new InkContext();
		strokeManager.setReadOnly(false);
		strokeManager.setBridgeRegistry(new BridgeRegistry());
		strokeManager.setInk(InkImpl.this);
		modified = false;

		pendingStrokes = new StrokeCollection(this);
		nodeBuffer = new ArrayList<SceneNode>();
		resize();
	}

	public DocumentNode getDocument() {
		return document;
	}

	@Override
	public void addStrokesAtRect(Strokes strokes, RectF destRect) {
		throw new UnimplementedException();
	}

	@Override
	public Strokes createStrokes() {
		throw new UnimplementedException();
	}

	@Override
	public Strokes createStrokes(int[] indices) {
		throw new UnimplementedException();
	}

	@Override
	public void deleteStroke(Stroke stroke) {
		// The stroke is cast to SceneNode, so a Stroke that is not a scene node fails with
		// ClassCastException before anything is removed.
		nodeBuffer.clear();
		nodeBuffer.add((SceneNode) stroke);
		getUpdator().removeNodes(this, nodeBuffer);
	}

	@Override
	public void deleteStrokes() {
		// getStrokes returns null when there is no document or root, and in that case nothing is
		// deleted and the updator is not called.
		Strokes strokes = getStrokes();
		if (strokes != null)
			deleteStrokes(strokes);
	}
	
	@Override
	public List<float[]> getAllStrokePoints() {
		ArrayList<Stroke> strokeList=strokeManager.getStrokes();
		List<float[]> allStkPoints=new ArrayList<float[]>();
		StrokeImpl impl;
		for(Stroke stk:strokeList){
			impl =( (StrokeImpl)stk);
			float[] points=impl.getPoints();
			//Get final point 
			Matrix m1 = impl.getConcatenatedMatrix(false);
			if(m1!=null){
				// mapPoints writes into the array in place. The array from getPoints() is the
				// stroke's cached array, so a copy is mapped to leave the stored points untouched.
				points = points.clone();
				m1.mapPoints(points);
			}
			// When a stroke has no matrix, the list holds the stroke's own cached array rather
			// than a copy, so callers must not modify the returned arrays.
			allStkPoints.add(points);
		}
		return allStkPoints;
	}

	

	@Override
	public void deleteStrokes(Strokes strokes) {
		// Uses a new list instead of nodeBuffer, and all the strokes are passed to the updator in
		// one removeNodes call.
		ArrayList<SceneNode> nodes = new ArrayList<SceneNode>();
		for (Stroke s : strokes.getStrokeData())
			nodes.add((SceneNode) s);
		getUpdator().removeNodes(this, nodes);
	}

	@Override
	public RectF getBoundingBox() {
		// When there are no parent bounds, an empty RectF is returned. document must already
		// exist, because it is read without a null check.
		RectF bounds = document.getParentBounds();
		if (bounds == null)
			bounds = new RectF();
		return bounds;
	}

	@Override
	public void dispose() {
		LogUtil.info(LOG_TAG, " ink dispose = " + this.toString());
	    // Clears the context and then drops every reference. Any later call that reads these
	    // fields will fail until initialize is run again.
	    if (strokeManager != null) {
	        strokeManager.clear();
	        strokeManager = null;
	    }
	    documentBuilder = null;
	    drawContext = null;
	    document = null;
	    pendingStrokes = null;
	    nodeBuffer = null;
	}

	@Override
	public void setModified(boolean value) {
		modified = value;
	}

	@Override
	public boolean isModified() {
		return modified;
	}

	@Override
	public void load(byte[] data) {
		load(data, null, null);
	}

	@Override
	public void load(byte[] data, byte[] imgBuffer, String text) {
		loadWithBuffers(data, imgBuffer, text);
		updateBounds(null);
	}

	@Override
	public byte[] save() {
		return save(1);
	}

	@Override
	public byte[] save(int formatFlags) {
		// Only bit 0 is checked. For example, flags of 1 or 3 serialize the document, while 0 or 2
		// throw.
		if ((formatFlags & 1) != 1)
			throw new UnimplementedException();
		return serialize();
	}

	@Override
	public String exportSVG() {		
		throw new UnimplementedException();
	}

	@Override
	public Bitmap exportBitmap() {
		RectF rectF = getBoundingBox();
		return exportBitmap(rectF);
	}

	@Override
	public Bitmap exportBitmap(RectF rect) {
		// Adds one pixel before rounding. For example, the rect (10, 20, 110, 70) gives a 101 by
		// 51 bitmap.
		int imgWidth = Math.round(rect.width() + 1);
		int imgHeight = Math.round(rect.height() + 1);
		Bitmap bmp = Bitmap.createBitmap(imgWidth, imgHeight,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		// The translation puts rect.left and rect.top at pixel (0, 0). The area is invalidated
		// before drawing so that the whole document draws into it.
		c.translate(-rect.left, -rect.top);
		document.invalidate(rect);
		document.draw(c);
		return bmp;
	}

	@Override
	public Bitmap exportBitmap(int maxWidth, int maxHeight) {
		Bitmap bmp = exportBitmap();
		// Scales to exactly maxWidth by maxHeight without keeping the aspect ratio, and with
		// filtering turned off.
		return Bitmap.createScaledBitmap(bmp, maxWidth, maxHeight, false);
	}

	@Override
	public Bitmap exportBitmap(Strokes strokes, int margin) {
		// Grows the strokes' box by margin on every side. For example, the box (0, 0, 50, 20) with
		// a margin of 5 becomes (-5, -5, 55, 25), which gives a 61 by 31 bitmap.
		RectF area = strokes.getBoundingBox();
		area.left -= margin;
		area.right += margin;
		area.top -= margin;
		area.bottom += margin;
		int imgWidth = Math.round(area.width() + 1);
		int imgHeight = Math.round(area.height()) + 1;
		Bitmap bmp = Bitmap.createBitmap(imgWidth, imgHeight,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.translate(-area.left, -area.top);
		List<Stroke> stks = strokes.getStrokeData();
		// Draws only the given strokes, not the rest of the document. Each stroke must be a
		// StrokeNode.
		for (Stroke s : stks) {
			((StrokeNode)s).draw(c);
		}
		return bmp;
	}

	@Override
	public StrokesEventListener getStrokesEventListener() {
		return strokesListener;
	}

	@Override
	public void setStrokesEventListener(StrokesEventListener listener) {
		strokesListener = listener;
	}

	@Override
	public Strokes getStrokes() {
		// Returns null, not an empty collection, when there is no document or root.
		if (!hasContent())
			return null;
		ArrayList<Stroke> strokeList=strokeManager.getStrokes();
		StrokeCollection collection=new StrokeCollection(this,strokeList);
		return collection;
	}

	@Override
	public StrokesGroup getStrokesStructure() {
		throw new UnimplementedException();
	}

	@Override
	public String exportText() {
		// Rebuilds plain text by laying the text nodes out as a character grid. Nodes are sorted
		// top to bottom and left to right, a newline is added whenever the line changes, and
		// spaces stand in for horizontal gaps measured in character widths.
		List<TextNode> nodes = getNodeList();
		int n = nodes.size();
		if (n == 0) {
			return "";
		}
		TextNode[] sortedNodes = nodes.toArray(new TextNode[n]);
		Arrays.sort(sortedNodes, textOrder);

		StringBuffer sb = new StringBuffer();

		float charWidth;
		RectF docRect = getDocument().getRoot().getViewBox();
		float baseX = docRect.left;
		// baseY starts at the first node's own line, so the output never begins with a newline.
		float baseY = sortedNodes[0].getLayout().getLineStart().y;

		for (TextNode node : sortedNodes) {
			charWidth = node.getLayout().charWidth;
			PointF ptInLine = node.getLayout().getLineStart();
			// A node starts a new output line when its start y differs by 1 or more from the
			// previous node's end y, and the column then restarts at the left edge of the view
			// box.
			if (!isSameLine(ptInLine.y, baseY)) {
				sb.append("\n");
				baseX = docRect.left;
			}
			// pad with spaces up to the node's horizontal position
			int dx = (int) ((ptInLine.x - baseX) / charWidth);
			// The pad is truncated toward zero. For example, with a charWidth of 10, a node at x =
			// 125 after one that ended at x = 80 gets 4 spaces. A node that starts to the left of
			// baseX gets a negative dx and no spaces at all.
			for (int i = 0; i < dx; ++i) {
				sb.append(' ');
			}
			sb.append(node.getLayout().getText());
			PointF endPt = node.getLayout().getLineEnd();
			 // The next node's padding is measured from where this node ends, clamped so it is
			 // never left of the view box.
			 baseX = Math.max(endPt.x, docRect.left);
			baseY = endPt.y;
		}
		return sb.toString();
	}

	@Override
	public Ink extractStrokes(Strokes strokes, int flag) {
		throw new UnimplementedException();
	}

	@Override
	public Ink extractStrokes(RectF rect, int flag) {
		throw new UnimplementedException();
	}

	// ---------------------------------------------------------------------
	//
	// internal functions
	//
	// ---------------------------------------------------------------------
	public void createDocument(float width, float height) {
		// Builds the document over a new, empty NodeMap, so any previous content is left behind.
		DomSerializer builder = getDocumentBuilder();
		NodeMap doc = builder.createNodeMap();
		document = drawContext.buildDocumentWithSize(strokeManager, doc, width,
				height);
	}

	@Override
	public float getWidth() {
		// Reports 0 when there is no document. getHeight follows the same rule.
		if (document != null) {
			RectF r = document.getRoot().getViewBox();
			return r.width();
		}
		return 0;
	}

	@Override
	public float getHeight() {
		if (document != null) {
			RectF r = document.getRoot().getViewBox();
			return r.height();
		}
		return 0;
	}

	public void parseData(byte[] data) {
		// Null data is rejected before any timing or parsing starts.
		if (data == null)
			throw new NullPointerException();
		long t1 = SystemClock.elapsedRealtime();
		NodeMap doc;
		DomSerializer builder = getDocumentBuilder();
		try {
			// When the bytes fail to parse, the error is printed and an empty NodeMap is used
			// instead, so document is still replaced, this time with an empty tree.
			doc = builder.parse(data);
		} catch (SAXException e) {
			e.printStackTrace();
			doc = builder.createNodeMap();
		}
		document = drawContext.buildDocument(strokeManager, doc);
		long t2 = SystemClock.elapsedRealtime();
		 LogUtil.debug(LOG_TAG, "parse: " +
		 (t2 - t1) + "ms");
		// onLoad runs only after document has been assigned, so the updator sees the newly loaded
		// tree.
		getUpdator().onLoad(this);
	}

	protected void loadWithBuffers(byte[] data, byte[] img, String text) {
		// The builder is cast to HandDocumentBuilder. The image and text are passed on only when
		// they are non-empty, so a null or zero-length value leaves whatever the builder already
		// holds.
		HandDocumentBuilder builder = (HandDocumentBuilder) getDocumentBuilder();
		if (img != null && img.length > 0)
			builder.setImage(img);
		if (text != null && text.length() > 0)
			builder.setText(text);
		parseData(data);
	}

	public byte[] serialize() {
		long t1 = SystemClock.elapsedRealtime();
		DomSerializer builder = getDocumentBuilder();
		// Serializes the context's document, not the DocumentNode tree held in document.
		byte[] data = builder.serialize(strokeManager.getDocument());
		long t2 = SystemClock.elapsedRealtime();
		LogUtil.debug(LOG_TAG, "serialize:" + (t2 - t1) + "ms");
		return data;
	}

	public boolean hasContent() {
		// Reports content whenever a root exists, even if that root has no children.
		if (document == null || document.getRoot() == null)
			return false;
		return true;
	}

	public boolean isEmpty2() {
		// Unlike hasContent, this does not check for a missing document or root.
		return document.getRoot().isEmpty();
	}

	/**
	 * @return the lazily created hand document builder
	 */
	public DomSerializer getDocumentBuilder() {
		// Created once and then reused, so any image or text set on it carries over between loads.
		if (documentBuilder == null)
			documentBuilder = new HandDocumentBuilder();
		return documentBuilder;
	}

	public boolean contains(SceneNode node) {
		// A node counts as contained when the context can find an element for it.
		if (strokeManager.getElement(node) != null)
			return true;
		else
			return false;
	}

	public void updateBounds(RectF actionRect) {
		// Does nothing when there is no document.
		if (document != null)
			document.invalidate(actionRect);
	}

	public void applyAction(SceneNode node, int action) {
		applyAction(node,action,true);
	}
	
	public void applyAction(SceneNode node, int action,boolean isUser) {
		// Reuses nodeBuffer, so a caller must not pass nodeBuffer itself expecting its old
		// contents to be kept.
		nodeBuffer.clear();
		nodeBuffer.add(node);
		applyAction(nodeBuffer, action,isUser);
	}

	public void applyAction(Collection<SceneNode> actionNodes, int action) {
		applyAction(actionNodes,action,true);
	}
	
	public void applyAction(Collection<SceneNode> actionNodes, int action,boolean isUser) {
		RectF updateRect = null;
		Strokes dsts = null; 
		switch (action) {
		case ACTION_ADD:
		case ACTION_MODIFY:
		case ACTION_REMOVE:
			// lifecycle states: 1 = new, 2 = modified, 3 = deleted
			int lcStateMachter = 2;
			if (action == ACTION_REMOVE) {
				lcStateMachter = 3;
			}
			else if (action == ACTION_ADD) {
				lcStateMachter = 1;
			}
			// Emptied first so that only this action's strokes are reported.
			pendingStrokes.getStrokeData().clear();
			for (SceneNode node : actionNodes) {
				// Only StrokeImpl nodes from user edits are collected for listeners. Bitmap nodes
				// and non-user edits still change the document but are never reported.
				if (isUser && node instanceof StrokeImpl){
					pendingStrokes.getStrokeData().add((Stroke) node);
				}
					
				// The state must be set before applyNodeChange, which chooses its branch from it.
				node.lifecycleState = lcStateMachter;
				applyNodeChange(node);
			}
			dsts = pendingStrokes;
			break;
		case ACTION_CLEAR:
			// The strokes and the bounding box are captured before resize replaces the document,
			// because afterwards both would describe the empty tree.
			dsts = getStrokes();
			updateRect = getBoundingBox();
			// resize keeps the current view-box size, so the cleared document has the same
			// dimensions as before.
			resize();
			document.invalidate(updateRect);
			// Listeners receive a clear as a deletion of every stroke captured above.
			action = ACTION_REMOVE;
			break;
		// Any other code, such as 4, throws, and the modified flag is left untouched.
		default:
			throw new RuntimeException("update ShapeNode fail,error action = "
					+ action);
		}
		// The document is marked modified even for non-user edits. Only the notification depends
		// on isUser.
		setModified(true);
		if(isUser){
			if (dsts != null) {
				notifyStrokes(dsts, action);
			}
		}
		
	}

	// lifecycle states: 0 = none, 1 = new, 2 = modified, 3 = deleted, 4 = disposed
	private void applyNodeChange(SceneNode node) {
		// New nodes (state 1) and modified nodes (state 2) return to state 0 once applied, deleted
		// nodes (state 3) move to state 4, and every other state is ignored.
		switch (node.lifecycleState) {
		case 1:
			// Locked nodes go to the front of the root's child list at index 0, while others are
			// appended to the end.
			if (node.isLocked())
				document.getRoot().add(0, node);
			else
				document.getRoot().add(node);
			node.refreshBounds();
			node.lifecycleState = 0;
			break;
		case 2:
			// A locked node that is modified is removed and reinserted at index 0, which keeps it
			// at the front. An unlocked node is updated in place.
			if (node.isLocked()) {
				document.getRoot().remove(node);
				document.getRoot().add(0, node);
			} else
				document.getRoot().updateChild(node);
			node.refreshBounds();
			node.lifecycleState = 0;
			break;
		case 3:
			// Bounds are refreshed while the node is still attached, and only then is it removed.
			node.refreshBounds();
			document.getRoot().remove(node);
			node.lifecycleState = 4;
			break;
		default:
			break;
		}
	}

	@Override
	public String getTextBuffer() {
		HandDocumentBuilder builder = (HandDocumentBuilder) getDocumentBuilder();
		return builder.getText();
	}

	@Override
	public byte[] getImageBuffer() {
		HandDocumentBuilder builder = (HandDocumentBuilder) getDocumentBuilder();
		return builder.getLatencyBuffer();
	}

	@Override
	public void clear() {
		// Goes through the updator. With the default updator, this removes every stroke and
		// notifies listeners with ACTION_REMOVE.
		getUpdator().clear(this);
	}

	@Override
	public void insertImage(Bitmap bitmap, RectF targetRect) {
		insertImage(bitmap, targetRect, true);
	}

	@Override
	public void insertImage(Bitmap bitmap, RectF targetRect, boolean isUser) {
		BitmapNode node = new BitmapNode();
		node.setBitmap(bitmap);
		node.fitToRect(targetRect);
		// isUser is stored as the node's enabled flag, and it is not passed on to the updator.
		node.setEnabled(isUser);
		nodeBuffer.clear();
		nodeBuffer.add(node);
		getUpdator().addNodes(this, nodeBuffer);
	}

	@Override
	public void insertImage2Bottom(Bitmap bitmap, RectF targetRect) {
		insertImage2Bottom(bitmap, targetRect, true);
	}
	
	@Override
	public void insertImage2Bottom(Bitmap bitmap, RectF targetRect, boolean isUser) {
		BitmapNode node = new BitmapNode();
		node.setBitmap(bitmap);
		node.fitToRect(targetRect);
		node.setEnabled(isUser);
		// Locking makes applyNodeChange insert the node at index 0 rather than appending it.
		node.setLocked(true);
		nodeBuffer.clear();
		nodeBuffer.add(node);
		getUpdator().addNodes(this, nodeBuffer);
	}

	@Override
	public void load(byte[] data, String buffer) {
		load(data, null, buffer);
	}

	public ArrayList<TextNode> getNodeList() {
		return strokeManager.getTextNodes();
	}

	public void notifyStrokes(Strokes strokes, int action) {
		// Does nothing when there is no listener or when the collection is empty. Ids are
		// collected in the same order as the strokes.
		if (strokesListener != null && strokes.getStrokeData().size() > 0) {
			List<Stroke> stks = strokes.getStrokeData();
			int[] uids = new int[stks.size()];
			for (int i = 0; i < uids.length; ++i)
				uids[i] = stks.get(i).getId();
			// Only the add, modify and remove codes reach the listener. ACTION_CLEAR (0) matches
			// no case and produces no call.
			switch (action) {
			case ACTION_ADD:
				strokesListener.onStrokesAdded(strokes, uids);
				break;
			case ACTION_MODIFY:
				strokesListener.onStrokesModified(strokes, uids);
				break;
			case ACTION_REMOVE:
				strokesListener.onStrokesDeleted(strokes, uids);
				break;
			}
		}
	}

	private void resize() {
		// Keeps the existing view-box size when there is a document, and uses 0 by 0 otherwise. It
		// then builds a fresh, empty document of that size.
		float w = 0;
		float h = 0;
		if (document != null) {
			RectF sizeRect = document.getRoot().getViewBox();
			w = sizeRect.width();
			h = sizeRect.height();
		}
		createDocument(w, h);
	}

	/**
	 * Orders text nodes by the floored line-start y, then the floored start x, then the floored
	 * line-end y and end x. It returns 0 only when all four keys match.
	 */
	private Comparator<TextNode> textOrder = new Comparator<TextNode>() {
		@Override
		public int compare(TextNode s1, TextNode s2) {
			PointF position1 = s1.getLayout().getLineStart();
			PointF position2 = s2.getLayout().getLineStart();

			// Positions are compared by whole units, so positions within the same unit compare
			// equal on that axis and fall through to the next key.
			int distance = Double.compare(Math.floor(position1.y), Math.floor(position2.y));
			if (distance != 0)
				return distance;

			distance = Double.compare(Math.floor(position1.x), Math.floor(position2.x));
			if (distance != 0)
				return distance;

			position1 = s1.getLayout().getLineEnd();
			position2 = s2.getLayout().getLineEnd();

			distance = Double.compare(Math.floor(position1.y), Math.floor(position2.y));
			if (distance != 0)
				return distance;

			distance = Double.compare(Math.floor(position1.x), Math.floor(position2.x));
			if (distance != 0)
				return distance;

			return distance;
		}
	};

	private static boolean isSameLine(float y0, float y1) {
		// The difference must be strictly below 1. For example, 100.0 and 100.9 count as the same
		// line, while 100 and 101 do not.
		return Math.abs(y0 - y1) < 1;
	}

	
}
