/*
 * Holds an editable ink document as a graphics tree built from a parsed DOM document, and routes
 * every edit to strokes, images and text boxes through one path. Edits go to getUpdator(), whose
 * default calls updateShapeNodes. That method stamps each node with a status, lets applyNodeStatus
 * attach, reorder or detach it under a parent, marks the ink modified and reports stroke changes
 * to the StrokesEventListener. Loading parses bytes or a reader into a Document and rebuilds the
 * tree between switch-listener callbacks. It then gives strokes stored with id -1 fresh ids before
 * onLoad runs. Much of the tree access is guarded by synchronizing on the instance.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.SystemClock;

import com.elnovex.dom.Document;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.InkEx;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.StrokesEventListener;
import com.elnovex.pennable.content.ink.StrokesGroup;
import com.elnovex.util.Helper;
import com.elnovex.util.LayoutUtil;
import com.elnovex.util.NotImplementedException;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.inkBrowser.bridge.BridgeContext;
import com.elnovex.widget.inkBrowser.bridge.GVTBuilder;
import com.elnovex.widget.inkBrowser.bridge.InkBridgeExtension;
import com.elnovex.widget.inkBrowser.dom.DocumentBuilder;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.ImageNode;
import com.elnovex.widget.inkBrowser.gvt.PageNode;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;
import com.elnovex.widget.inkBrowser.hand.HandDocumentBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public class InkObject implements InkEx {

	private final static String LOG_TAG = "InkObject";
	
	/**
	 * Receives add, remove and clear requests from the public edit methods; a custom Updator set
	 * by setUpdator handles them instead of the default, and its onLoad is called at the end of
	 * each parse.
	 */
	public interface Updator {
		void addNodes(InkObject ink, Collection<GraphicsNode> nodes);
		void removeNodes(InkObject ink, Collection<GraphicsNode> nodes);
		void clear(InkObject ink);
		void onLoad(InkObject ink);
	}
	
	/**
	 * Default handler that applies edits directly with notification on; clear passes null nodes
	 * with action 0, which updateShapeNodes accepts only for CLEAR_ALL_ACTION.
	 */
	public final Updator myUpdator = new Updator() {

		@Override
		public void addNodes(InkObject ink, Collection<GraphicsNode> nodes) {
			ink.updateShapeNodes(nodes, ADD_ACTION, true);
		}

		@Override
		public void removeNodes(InkObject ink, Collection<GraphicsNode> nodes) {
			ink.updateShapeNodes(nodes, DELETE_ACTION, true);
		}

		@Override
		public void clear(InkObject ink) {
			ink.updateShapeNodes(null, 0, true);
		}

		@Override
		public void onLoad(InkObject ink) {
		}
		
	};
	
	private Updator updator = null;

	public Updator getUpdator() {
		// Falls back to myUpdator while none is set, so setUpdator(null) restores the default
		// behaviour.
		return updator == null ? myUpdator : updator;
	}

	public void setUpdator(Updator listener) {
		synchronized (this) {
			updator = listener;
		}
	}
	
	public interface GVTSwitchListener {
		void onSwitchStarted();
		void onSwitchCompleted();
	}
	
	/**
	 * Created on the first addGVTSwitchListener call; its listeners are told before and after each
	 * rebuild of mGVTTree.
	 */
	private List<GVTSwitchListener> switchListeners = null;
	
	private void notifySwitchStarted() {
		if (switchListeners != null) {
			for (GVTSwitchListener l : switchListeners) {
				l.onSwitchStarted();
			}
		}
	}
	
	private void notifySwitchCompleted() {
		if (switchListeners != null) {
			for (GVTSwitchListener l : switchListeners) {
				l.onSwitchCompleted();
			}
		}
	}
	
	public void addGVTSwitchListener(GVTSwitchListener l) {
		if (switchListeners == null) {
			switchListeners = new ArrayList<GVTSwitchListener>();
		}
		switchListeners.add(l);
	}
	
	public void removeGVTSwitchListener(GVTSwitchListener l) {
		if (switchListeners != null) {
			switchListeners.remove(l);
		}
	}

	/**
	 * Action codes for updateShapeNodes; a CLEAR_ALL_ACTION is reported to stroke listeners as
	 * DELETE_ACTION.
	 */
	public static final int CLEAR_ALL_ACTION = 0;
	public static final int ADD_ACTION = 1;
	public static final int MODIFIED_ACTION = 2;
	public static final int DELETE_ACTION = 3;

	private static final boolean debug = false;

	private static int sequence = 0;

	protected GVTBuilder mBuilder;

	protected RootGraphicsNode mGVTTree;

	protected BridgeContext mBridgeContext;

	protected boolean modified = false;

	private DocumentBuilder documentBuilder;

	private StrokesEventListener strokesEventListener;

	private PageNode pageNode = null;

	/**
	 * Selects the DocumentBuilder made by getDocumentBuilder; setDataFormat drops the cached
	 * builder when this changes.
	 */
	private int dataFormat = 0;

	/**
	 * When false, save(int) refuses to serialize; it is also copied to every graphics node's
	 * notify flag after each parse.
	 */
	private boolean storeSupported = true;

	/**
	 * Reused across calls to hold the strokes touched by the latest updateShapeNodes call; this
	 * same object is handed to listeners, so its contents change on the next update.
	 */
	private final StrokesImpl updatedStrokes = new StrokesImpl(this);

	/**
	 * Shared one-element list refilled by deleteStroke, the insert methods and updateShapeNode;
	 * each caller clears it first, so it must not be kept across another update.
	 */
	private final ArrayList<GraphicsNode> nodeBuffer = new ArrayList<GraphicsNode>();

	public InkObject() {
		init();
	}

	/**
	 * Creates the tree builder and a writable bridge context bound to this ink, then a blank
	 * document. On the first run mGVTTree is still null, so the blank page is 0 by 0; a later call
	 * keeps the old page size.
	 */
	public void init() {
		mBuilder = new GVTBuilder();
		mBridgeContext = new BridgeContext();
		mBridgeContext.setReadOnly(false);
		mBridgeContext.setBridgeExtension(new InkBridgeExtension());
		mBridgeContext.setInk(this);
		this.modified = false;
		resetToBlankDocument();
	}

	public RootGraphicsNode getGVTTree() {
		return mGVTTree;
	}

	public BridgeContext getBridgeContext() {
		return mBridgeContext;
	}

	public TextLayerNode getTextLayerNode() {
		if (mBridgeContext != null) {
			return mBridgeContext.getTextLayerNode();
		}
		return null;
	}

	public void setTextLayerNode(TextLayerNode textNode) {
		if (mBridgeContext != null) {
			mBridgeContext.setTextLayerNode(textNode);
		}
	}

	@Override
	public void addStrokesAtRect(Strokes strokes, RectF rect) {
		throw new NotImplementedException();
	}

	@Override
	public Strokes createStrokes() {
		return new StrokesImpl(this);
	}

	@Override
	public Strokes createStrokes(int[] ids) {
		if (mBridgeContext == null) return null;
		ArrayList<Stroke> strokesNodes = new ArrayList<Stroke>();
		synchronized (this) {
			ArrayList<Stroke> l = mBridgeContext.getAllStrokeNodes();
			for (Stroke strokeNode : l) {
				int sID = strokeNode.getId();
				for (int i = 0; i < ids.length; i++) {
					if (sID == ids[i]) {
						strokesNodes.add(strokeNode);
						break;
					}
				}
			}
		}

		return new StrokesImpl(this, strokesNodes);
	}

	@Override
	public void deleteStroke(Stroke stroke) {
		nodeBuffer.clear();
		nodeBuffer.add((GraphicsNode) stroke);
		getUpdator().removeNodes(this, nodeBuffer);
	}

	@Override
	public void deleteStrokes() {
		Strokes ss = getStrokes();
		if (ss != null) deleteStrokes(ss);
	}

	@Override
	public List<float[]> getAllStrokePoints() {
		ArrayList<Stroke> l = mBridgeContext.getAllStrokeNodes();
		ArrayList<float[]> strokePoints = new ArrayList<float[]>();
		for (Stroke strokeNode : l) {
			StrokeImpl stroke = (StrokeImpl)strokeNode;
			float[] points = stroke.getPoints();
			Matrix matrix = stroke.getGlobalTransform(false);
			if (matrix != null) {
				points = points.clone();
				matrix.mapPoints(points);
			}
			strokePoints.add(points);
		}
		return strokePoints;
	}

	@Override
	public void deleteStrokes(Strokes strokes) {
		ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
		for (Stroke stroke : strokes.getStrokeData()) {
			nodes.add((GraphicsNode) stroke);
		}
		getUpdator().removeNodes(this, nodes);
	}

	@Override
	public RectF getBoundingBox() {
		RectF rect = null;
		synchronized (this) {
			if (mGVTTree != null) {
				rect = mGVTTree.getGlobalBounds();
			}
		}
		if (rect == null) {
			rect = new RectF();
		}
		return rect;
	}

	@Override
	protected void finalize() throws Throwable {
		// dispose checks mBridgeContext for null, so running it again after an explicit dispose
		// only clears already cleared fields.
		dispose();
		super.finalize();
	}

	@Override
	public void dispose() {
		synchronized (this) {
			if (mBridgeContext != null) {
				mBridgeContext.reset();
				mBridgeContext = null;
			}
			documentBuilder = null;
			mBuilder = null;
			mGVTTree = null;
			pageNode = null;
			updatedStrokes.getStrokeData().clear();
			nodeBuffer.clear();
			addedInks.clear();
		}
	}

	@Override
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void setDocument(Document svgDocument) {
		// Rebuilds the tree from the given document without taking the instance lock, with switch
		// listeners told before and after.
		notifySwitchStarted();
		mGVTTree = mBuilder.build(mBridgeContext, svgDocument);
		notifySwitchCompleted();
	}

	public void setStoreSupported(boolean flag) {
		// Pushes the flag to every node now in the bridge context; parse calls this again so
		// freshly built nodes get it too.
		this.storeSupported = flag;
		if (mBridgeContext != null) {
			Collection<GraphicsNode> nodes = mBridgeContext.getAllGraphicNodes();
			for (GraphicsNode node : nodes) {
				node.setNotifyEnable(flag);
			}
		}
	}

	@Override
	public boolean isModified() {
		return this.modified;
	}

	@Override
	public boolean isEmpty() {
		// Counts leaf nodes under the SVG node; a missing tree counts as empty.
		if (mGVTTree != null && mGVTTree.getSVGNode() != null) {
			return mGVTTree.getSVGNode().countLeafNodes() == 0;
		}
		return true;
	}

	@Override
	public void load(EoxmlReader reader) throws IOException, SAXException, DataFormatException {
		// parse takes the same lock again, which Java allows, and the whole tree is invalidated
		// afterwards.
		synchronized (this) {
			parse(reader);
		}
		invalidate(null);
	}

	@Override
	public byte[] save() throws IOException {
		return save(1);
	}

	@Override
	public byte[] save(int policy) throws IOException {
		// Only policies with bit 0 set are accepted: 3 passes because 3 & 1 is 1, while 2 is
		// rejected.
		if (!storeSupported) {
			throw new RuntimeException("mStoreSupported = false, can't save.");
		}
		
		if ((policy & 1) != 1) {
			throw new NotImplementedException();
		}
		
		synchronized (this) {
			return serialize();
		}
	}

	@Override
	public void save(EoxmlWriter writer) throws IOException {
		save(writer, mBridgeContext.getDocument());
	}

	@Override
	public void save(EoxmlWriter writer, Document document) throws IOException {
		// Writes the given document rather than the bridge context's and logs the elapsed time.
		synchronized (this) {
			long startTime = SystemClock.elapsedRealtime();
			getDocumentBuilder().write(writer, document);
			long endTime = SystemClock.elapsedRealtime();
			Log.v(LOG_TAG, "serialize:" + (endTime - startTime) + "ms");
		}
	}

	@Override
	public String exportSVG() {
		throw new NotImplementedException();
	}

	@Override
	public Bitmap exportBitmap() {
		RectF rect = getBoundingBox();
		return exportBitmap(rect);
	}

	@Override
	public Bitmap exportBitmap(RectF rect) {
		return exportBitmap(rect, 1.0f, 1.0f);
	}

	@Override
	public Bitmap exportBitmap(int width, int height) {
		// Picks scales that stretch the bounding box to width by height. For a 200 by 100 box and
		// 400 by 400, scaleX is 2 and scaleY is 4; the bitmap then gets round(200*2+1) = 401
		// pixels across.
		RectF rect = getBoundingBox();
		// An empty ink has an empty bounding box, so the scale of an empty side is left at 1.
		float scaleX = rect.width() > 0 ? width / rect.width() : 1.0f;
		float scaleY = rect.height() > 0 ? height / rect.height() : 1.0f;
		return exportBitmap(rect, scaleX, scaleY);
	}

	@Override
	public Bitmap exportBitmap(RectF rect, float scaleX, float scaleY) {
		// The extra 1 before rounding gives even a zero-sized box a 1 by 1 bitmap.
		int desWidth = Math.round(rect.width() * scaleX + 1f);
		int desHeight = Math.round(rect.height() * scaleY + 1f);
		Bitmap bitmap = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The canvas maps the rectangle's top-left corner to pixel (0, 0): translate then scale
		// about (left, top) sends a point p to scale*(p-left).
		mGVTTree.invalidate(rect);

		if (desWidth > 2048 || desHeight > 2048) {

			// Large output: paint in tiles, halving the tile size on OutOfMemoryError.
			int width = desWidth > 2048 ? 1024 : desWidth;
			// When only one side is over 2048, the other side's tile spans the whole output.
			int height = desHeight > 2048 ? 1024 : desHeight;

			// Each pass allocates a fresh tile bitmap, so after an OutOfMemoryError the retry uses
			// the smaller tile size.
			for (;;) {
				try {
					Bitmap cbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas ccanvas = new Canvas(cbitmap);
					ccanvas.translate(-rect.left, -rect.top);
					ccanvas.scale(scaleX, scaleY, rect.left, rect.top);

					// Tiles are painted column by column. The edge tiles can overhang the output,
					// and drawBitmap clips them to it.
					for (int x = 0; x < desWidth; x += width) {
						for (int y = 0; y < desHeight; y += height) {
							ccanvas.save();
							// The shift is in unscaled units, so dividing by the scale moves the
							// picture by exactly x and y pixels.
							ccanvas.translate(-x / scaleX, -y / scaleY);
							synchronized (this) {
								mGVTTree.paint(ccanvas);
							}
							ccanvas.restore();
							canvas.drawBitmap(cbitmap, x, y, null);
							// The tile bitmap is reused, so it is cleared to transparent before
							// the next tile is painted.
							ccanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						}
					}
					return bitmap;
				} catch (OutOfMemoryError error) {
					// The larger side is halved. With 1024 by 1024 the height halves first, to
					// 512, then the width.
					if (width > height) {
						width /= 2;
					} else {
						height /= 2;
					}
					// Gives up only once both sides are below 100; the error then propagates.
					if (width < 100 && height < 100) {
						throw error;
					}
				}
			}
		} else {
			canvas.translate(-rect.left, -rect.top);
			canvas.scale(scaleX, scaleY, rect.left, rect.top);
			synchronized (this) {
				mGVTTree.paint(canvas);
			}
		}
		return bitmap;
	}

	@Override
	public Bitmap exportBitmap(Strokes strokes, int padding) {
		// Grows the strokes' bounds by padding on every side and paints only those strokes,
		// unscaled, with the padded corner at the origin. No lock is taken here.
		RectF rect = strokes.getBoundingBox();
		rect.left -= padding;
		rect.right += padding;
		rect.top -= padding;
		rect.bottom += padding;
		Bitmap bitmap = Bitmap.createBitmap(Math
				.round(rect.width() + 1f), Math.round(rect.height()) + 1,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-rect.left, -rect.top);
		for (Stroke stroke : strokes.getStrokeData()) {
			((StrokeNode) stroke).paint(canvas);
		}
		return bitmap;
	}

	@Override
	public StrokesEventListener getStrokesEventListener() {
		return strokesEventListener;
	}

	@Override
	public void setStrokesEventListener(StrokesEventListener listener) {
		this.strokesEventListener = listener;
	}

	@Override
	public Strokes getStrokes() {
		// Returns null until a tree with an SVG node exists.
		if (!isReady()) return null;
		ArrayList<Stroke> l = mBridgeContext.getAllStrokeNodes();
		return new StrokesImpl(this, l);
	}

	@Override
	public StrokesGroup getStrokesStructure() {
		throw new NotImplementedException();
	}

	@Override
	public String exportText() {
		StringBuffer notesBUff = new StringBuffer();
		TextLayerNode textLayerNode = getTextLayerNode();
		if (textLayerNode != null) {
			PointF lastSPointf = null;
			float textSize = textLayerNode.getFontSize();
			RectF layerRecf = textLayerNode.getPrimitiveBounds();
			Collection<GraphicsNode> lines = textLayerNode.getChildren();
			for (GraphicsNode node : lines) {
				if (!(node instanceof SpannedTextNode)) {
					continue;
				}
				SpannedTextNode sItem = (SpannedTextNode) node;
				PointF sPoint = sItem.getTextStartLeftBottom();
				if (lastSPointf != null) {
					// A baseline that Helper.equals finds different, with tolerance 2.0, starts a
					// new line. The reference x is reset to the layer's left edge, so the indent
					// counts from that edge.
					if (!Helper.equals(lastSPointf.y, sPoint.y, 2.0f)) {
						notesBUff.append('\n');
						lastSPointf.x = layerRecf.left;
					}
				}
				int spacingCount = 0;
				if (lastSPointf != null) {
					// Gap width divided by font size, truncated. With size 20, a previous end at x
					// 100 and a next start at 165, this gives (65/20) = 3 spaces; a negative gap
					// adds none.
					spacingCount = (int) ((sPoint.x - lastSPointf.x) / textSize);
				}
				for (int i = 0; i < spacingCount; i++) {
					notesBUff.append(' ');
				}
				String text = sItem.getSpannedText().toString();
				notesBUff.append(text);
				lastSPointf = sItem.getTextEndLeftBottom();
				// Clamping to the layer's left edge keeps a span that ends left of the layer from
				// inflating the next gap.
				lastSPointf.x = Math.max(lastSPointf.x, layerRecf.left);
			}
		}
		Collection<GraphicsNode> listNodes = getGVTTree().getSVGNode()
				.getChildren();
		for (GraphicsNode nodes : listNodes) {
			// node type 2: text box
			if (nodes.getNodeType() == 2) {
				TextBoxNode textBoxNode = (TextBoxNode) nodes;
				notesBUff.append("\n\n" + textBoxNode.getTextContent().mContent);
			}
		}
		return notesBUff.toString();
	}

	@Override
	public Ink extractStrokes(Strokes strokes, int mode) {
		throw new NotImplementedException();
	}

	@Override
	public Ink extractStrokes(RectF rect, int mode) {
		throw new NotImplementedException();
	}

	public void newDocument(float w, float h) {
		// Does nothing after dispose, since mBuilder is then null.
		if (mBuilder != null) {
			synchronized (this) {
				Document doc = getDocumentBuilder().newDocument();
				notifySwitchStarted();
				mGVTTree = mBuilder.buildBlank(mBridgeContext, doc, w, h);
				notifySwitchCompleted();
			}
		}
	}

	@Override
	public void setDocumentRectF(RectF documentRectF) {
		synchronized (this) {
			if (mGVTTree != null) {
				mGVTTree.getSVGNode().setDocumentRect(documentRectF);
			}
		}
	}

	@Override
	public RectF getDocumentRectF() {
		// Returns null when there is no tree.
		if (mGVTTree != null) {
			return mGVTTree.getSVGNode().getDocumentRect();
		}
		return null;
	}

	public void parse(EoxmlReader reader) throws IOException, SAXException, DataFormatException {
		parse(reader, false);
	}

	/**
	 * A SAXException is logged and swallowed unless forceThrowException is set; IOException and
	 * DataFormatException always propagate. A failed or null parse falls back to a new empty
	 * document.
	 */
	public void parse(EoxmlReader reader, boolean forceThrowException) throws IOException, SAXException, DataFormatException {
		if (reader == null)
			throw new NullPointerException();
		synchronized (this) {
			long startTime = SystemClock.elapsedRealtime();
			DocumentBuilder builder = getDocumentBuilder();
			Document document = null;
			try {
				document = (Document) builder.parse(reader);
			} catch (SAXException e) {
				e.printStackTrace();
				if (forceThrowException) throw e;
			}
			if (document == null) {
				document = builder.newDocument();
			}
			
			buildTree(document);

			if (mBridgeContext != null) {
				setStoreSupported(this.storeSupported);
			}
			long endTime = SystemClock.elapsedRealtime();
			Log.v(LOG_TAG, "parse: " + (endTime - startTime) + "ms");
		}
		// Runs after the lock is released, so stroke ids and the onLoad callback see the finished
		// tree.
		recomputeStrokeIds();
		getUpdator().onLoad(this);
	}

	/**
	 * Unlike the reader variant, every parse failure is logged and replaced by an empty document,
	 * so no checked exception escapes.
	 */
	public void parse(byte[] data) {
		if (data == null)
			throw new NullPointerException();
		synchronized (this) {
			long startTime = SystemClock.elapsedRealtime();
			DocumentBuilder builder = getDocumentBuilder();
			Document document = null;
			try {
				document = builder.parse(data);
			} catch (SAXException e) {
				e.printStackTrace();
				document = builder.newDocument();
			} catch (IOException e) {
				e.printStackTrace();
				document = builder.newDocument();
			} catch (DataFormatException e) {
				e.printStackTrace();
				document = builder.newDocument();
			}
			
			buildTree(document);

			if (mBridgeContext != null) {
				setStoreSupported(this.storeSupported);
			}
			long endTime = SystemClock.elapsedRealtime();
			Log.v(LOG_TAG, "parse: " + (endTime - startTime) + "ms");
		}
		recomputeStrokeIds();
		getUpdator().onLoad(this);
	}

	public byte[] serialize() throws IOException {
		// Takes no lock itself; save(int) calls it inside the instance lock.
		long startTime = SystemClock.elapsedRealtime();
		byte[] data = getDocumentBuilder().write(mBridgeContext.getDocument());
		long endTime = SystemClock.elapsedRealtime();
		Log.v(LOG_TAG, "serialize:" + (endTime - startTime) + "ms");
		return data;
	}

	public boolean isReady() {
		return (mGVTTree != null && mGVTTree.getSVGNode() != null);
	}

	public boolean isDocumentEmpty() {
		// Unlike isEmpty, this asks the SVG node itself and needs a tree to exist.
		return mGVTTree.getSVGNode().isEmpty();
	}

	public DocumentBuilder getDocumentBuilder() {
		// Builds the builder once and caches it until setDataFormat changes the format; formats
		// other than 1 get a HandDocumentBuilder.
		if (documentBuilder == null) {
			if (dataFormat == 1) {
				throw new NotImplementedException();
			} else {
				documentBuilder = new HandDocumentBuilder();
			}
		}
		return documentBuilder;
	}

	public boolean exist(GraphicsNode node) {
		return (mBridgeContext.getElement(node) != null);
	}

	public void invalidate(RectF rect) {
		if (mGVTTree != null) {
			mGVTTree.invalidate(rect);
		}
	}

	public void updateShapeNode(GraphicsNode node, int action) {
		updateShapeNode(node, action, true);
	}

	public void updateShapeNode(GraphicsNode node, int action, boolean notify) {
		nodeBuffer.clear();
		nodeBuffer.add(node);
		updateShapeNodes(nodeBuffer, action, notify);
	}

	public void updateShapeNodes(Collection<GraphicsNode> nodes, int action) {
		updateShapeNodes(nodes, action, true);
	}

	public void updateShapeNodes(Collection<GraphicsNode> nodes, int action, boolean notify) {
		// Returns silently after dispose. It also returns for any non-clear action given no nodes.
		if (mGVTTree == null || mBridgeContext == null) {
			return;
		}

		if (action != 0 && (nodes == null || nodes.size() < 1)) {
			return;
		}
		

		Strokes strokes = null;
		switch (action) {
		case ADD_ACTION:
		case MODIFIED_ACTION:
		case DELETE_ACTION:
			// node status: 1 insert, 2 modify, 3 delete
			int status = 2;
			if (action == DELETE_ACTION) {
				status = 3;
			} else if (action == ADD_ACTION) {
				status = 1;
			}
			updatedStrokes.getStrokeData().clear();
			for (GraphicsNode node : nodes) {
				// Only StrokeImpl nodes are collected for listeners, and only when notify is set;
				// images and text boxes change the tree without an event.
				if (notify && node instanceof StrokeImpl) {
					updatedStrokes.getStrokeData().add((Stroke) node);
				}
				node.mStatus = status;
				applyNodeStatus(node);
			}
			strokes = updatedStrokes;
			break;
		case CLEAR_ALL_ACTION:
			// Strokes and bounds are captured before the reset. Listeners then receive the old
			// strokes as deleted, and the old area is repainted on the new tree.
			strokes = getStrokes();
			RectF rect = getBoundingBox();
			action = DELETE_ACTION;
			resetToBlankDocument();
			mGVTTree.invalidate(rect);
			break;
		default:
			// An unknown action throws before the ink is marked modified.
			throw new RuntimeException("update ShapeNode fail,error action = " + action);
		}
		
		setModified(true);
		if (notify && strokes != null) {
			fireStrokesEvent(strokes, action);
		}
	}

	private CompositeGraphicsNode resolveParentNode(GraphicsNode node) {
		// A set pageNode takes every insert. Otherwise text spans go to the text layer, which is
		// null if none was set, and everything else goes to the SVG root.
		if (pageNode != null) {
			return pageNode;
		}

		if (node instanceof SpannedTextNode) {
			return getTextLayerNode();
		} else {
			return mGVTTree.getSVGNode();
		}
	}

	private void applyNodeStatus(GraphicsNode node) {
		// A stroke with id -1 gets the next counter value before placement: with the counter at 7
		// it becomes 8.
		if (node instanceof StrokeNode) {
			StrokeNode strokeNode = (StrokeNode)node;
			int id = strokeNode.getId();
			if (id == -1) {
				id = ++strokeIdCounter;
				strokeNode.setId(id);
			}
		}
		CompositeGraphicsNode parent = null;
		// Inserts need a parent resolved here; modify and delete use the node's current parent.
		if (node.mStatus == 1) {
			parent = resolveParentNode(node);
		} else {
			parent = node.getParent();
		}

		switch (node.mStatus) {
		case 1:
			// insert
			if (node.getBottomFlag()) {
				// Nodes with the bottom flag go in at index 0, ahead of all siblings.
				parent.add(0, node);
			} else {
				parent.add(node);
			}
			
			if (node instanceof CompositeGraphicsNode) {
				((CompositeGraphicsNode)node).fireChildsStructureChange();
			}
			node.invalidate();
			node.mStatus = 0;
			break;
		case 2:
			// modify; node type 8 is not moved
			if (node.getBottomFlag()) {
				parent.remove(node);
				parent.add(0, node);
			} else if (node.getNodeType() != 8){
				parent.moveToBack(node);
				node.invalidate();
			} else {
				node.invalidate();
			}
			node.mStatus = 0;
			break;
		case 3:
			// delete
			if (parent != null) {
				// The node is invalidated while still attached, so its area is repainted. A node
				// with no parent is only marked, with status 4 rather than 0.
				node.invalidate();
				parent.remove(node);
			}
			node.mStatus = 4;
			break;
		}
	}

	@Override
	public void clear() {
		// Goes through the Updator under the lock; the default empties the whole document.
		synchronized (this) {
			getUpdator().clear(this);
		}
	}

	@Override
	public void insertImage(Bitmap bitmap, RectF rect) {
		insertImage(bitmap, rect, true);
	}

	@Override
	public void insertImage(Bitmap bitmap, RectF rect, boolean editable) {
		ImageNode node = new ImageNode();
		node.setBitmap(bitmap);
		node.setPosition(rect);
		node.setEditable(editable);
		nodeBuffer.clear();
		nodeBuffer.add(node);
		getUpdator().addNodes(this, nodeBuffer);
	}

	@Override
	public void insertImage2Bottom(Bitmap bitmap, RectF rect) {
		insertImage2Bottom(bitmap, rect, true);
	}

	@Override
	public void insertImage2Bottom(Bitmap bitmap, RectF rect, boolean editable) {
		ImageNode node = new ImageNode();
		node.setBitmap(bitmap);
		node.setPosition(rect);
		node.setEditable(editable);
		node.setBottomFlag(true);
		nodeBuffer.clear();
		nodeBuffer.add(node);
		getUpdator().addNodes(this, nodeBuffer);
	}

	@Override
	public void insertTextBox(String content, RectF rect) {
		// The outline shape is computed only for non-empty content; null or empty content gives a
		// box without one.
		TextBoxNode node = new TextBoxNode();
		TextBoxNode.TextContent textContent = new TextBoxNode.TextContent();
		textContent.mContent = content;
		textContent.setEditArea(rect);
		node.setTextContent(textContent);
		if (content != null && content.length() > 0) {
			node.setShape(LayoutUtil.getTextBoxOutline(content, rect));
		}
		nodeBuffer.clear();
		nodeBuffer.add(node);
		getUpdator().addNodes(this, nodeBuffer);
	}

	public void fireStrokesEvent(Strokes strokes, int action) {
		// Sends nothing when there is no listener or no strokes. The id array matches the stroke
		// list index for index.
		if (strokesEventListener == null) {
			return;
		}

		if (strokes.getStrokeData().size() > 0) {
			List<Stroke> strokeData = strokes.getStrokeData();
			int[] strokeIds = new int[strokeData.size()];
			for (int i = 0; i < strokeIds.length; i++) {
				strokeIds[i] = strokeData.get(i).getId();
			}

			// Action 0 has no case, but updateShapeNodes turns a clear into DELETE_ACTION before
			// calling this.
			switch (action) {
			case ADD_ACTION:
				strokesEventListener.onStrokesAdded(strokes, strokeIds);
				break;
			case MODIFIED_ACTION:
				strokesEventListener.onStrokesModified(strokes, strokeIds);
				break;
			case DELETE_ACTION:
				strokesEventListener.onStrokesDeleted(strokes, strokeIds);
				break;
			}
		}
	}

	/**
	 * Builds the tree of a parsed document; one with no root element, as the fallback for bad
	 * data is, gives a blank document of the current size.
	 */
	private void buildTree(Document document) {
		if (document.size() == 0) {
			resetToBlankDocument();
		} else {
			notifySwitchStarted();
			mGVTTree = mBuilder.build(mBridgeContext, document);
			notifySwitchCompleted();
		}
	}

	private void resetToBlankDocument() {
		// Keeps the current page size, so an 800 by 600 page stays 800 by 600. strokeIdCounter is
		// not touched, so ids after a clear continue from the previous highest.
		float w = 0.0f;
		float h = 0.0f;
		if (mGVTTree != null) {
			RectF rect = mGVTTree.getSVGNode().getDocumentRect();
			w = rect.width();
			h = rect.height();
		}
		newDocument(w, h);
	}

	/**
	 * Highest stroke id handed out; a new id is always ++strokeIdCounter.
	 */
	private int strokeIdCounter = 0;

	private void recomputeStrokeIds() {
		// The first pass finds the largest id and notes any -1; the second numbers the -1 strokes
		// in tree order above it. Ids 3, -1, 5, -1 become 3, 6, 5, 7, and the ink is marked
		// modified so the new ids get saved.
		ArrayList<Stroke> strokes = mBridgeContext.getAllStrokeNodes();
		strokeIdCounter = 0;
		boolean hasStrokeIdMinus1 = false;
		for (Stroke stroke : strokes) {
			int id = stroke.getId();
			if (id > strokeIdCounter) {
				strokeIdCounter = id;
			} else if (id == -1) {
				hasStrokeIdMinus1 = true;
				modified = true;
			}
		}
		if (hasStrokeIdMinus1) {
			for (Stroke stroke : strokes) {
				if (stroke.getId() == -1) {
					((StrokeNode)stroke).setId(++strokeIdCounter);
					modified = true;
				}
			}
		}
	}

	@Override
	public byte[] saveByPages(RectF[] pageRects) {
		// Sorts the page rectangles with a 3.0 tolerance so both binary searches below can steer
		// by top edge. Pages are found by value, since RectF compares and hashes by its
		// coordinates.
		Hashtable<RectF, PageNode> pageMap = new Hashtable<RectF, PageNode>();
		List<StrokeNode> canNotBeIncludedStrokes = new ArrayList<StrokeNode>();

		final float TOLERANCE = 3.0f;
		Arrays.sort(pageRects, Helper.getRectComparator(TOLERANCE));

		synchronized (this) {
			CompositeGraphicsNode svg = mGVTTree.getSVGNode();

			// get all existing PageNodes from this Ink.
			for (int i = svg.size() - 1; i >= 0; i--) {
				GraphicsNode node = (GraphicsNode) svg.get(i);
				if (node instanceof PageNode) {
					PageNode page = (PageNode) node;
					final RectF pageRect = page.getPageRect();

					// Empty pages are dropped. A page matching a given rectangle within tolerance
					// is snapped to it, and a page matching none is removed.
					if (page.isEmpty()) {
						svg.remove(i);
					} else {
						int l = 0;
						int h = pageRects.length - 1;
						boolean isOk = false;

						while (l <= h) {
							int m = (l + h) / 2;
							RectF pr = pageRects[m];
							if (Helper.equals(pageRect, pr, TOLERANCE)) {
								// redirect current PageNode to corrected PageRect.
								page.setPageRect(pageRects[m]);
								pageMap.put(pageRects[m], page);
								isOk = true;
								break;
							} else if (Helper.smaller(pageRect.top, pr.top, TOLERANCE)) {
								h = m - 1;
							} else {
								l = m + 1;
							}
						}
						if (!isOk) {
							svg.remove(i);
						}
					}
				} else if (node instanceof StrokeNode) {
					canNotBeIncludedStrokes.add((StrokeNode) node);
				}
			}
		
			// append all Strokes to corrected PageNodes.
			for (StrokeNode node : canNotBeIncludedStrokes) {
				int l = 0;
				int h = pageRects.length - 1;
				boolean isOk = false;
				RectF nr = node.getGlobalBounds();

				while (l <= h) {
					int m = (l + h) / 2;
					RectF pr = pageRects[m];
					if (Helper.mostlyInArea(pr, nr)) {
						isOk = true;
						PageNode page = pageMap.get(pr);
						if (page == null) {
							page = new PageNode();
							page.setPageRect(pr);
							svg.add(page);
							pageMap.put(pr, page);
						}
						page.add(node);
						break;
					} else if (Helper.smaller(nr.top, pr.top, TOLERANCE)) {
						h = m - 1;
					} else {
						l = m + 1;
					}
				}
			}
		}

		throw new NotImplementedException();
	}

	@Override
	public void setDataFormat(int format) {
		// Clearing the cached builder makes the next getDocumentBuilder call build one for the new
		// format.
		if (dataFormat != format) {
			dataFormat = format;
			documentBuilder = null;
		}
	}

	/**
	 * Records each source ink passed to addContentAtRect; only dispose empties it.
	 */
	private final ArrayList<InkEx> addedInks = new ArrayList<InkEx>();

	@Override
	public void addContentAtRect(InkEx ink, RectF rect) {
		// Returns silently for a null or empty source, a null or empty rect, or this ink itself;
		// the source must be an InkObject.
		if (ink == null || ink.isEmpty() || rect == null) {
			return;
		}
		if (rect.isEmpty()) {
			return;
		}
		if (ink == this) {
			return;
		}
		RootGraphicsNode gvtTree = ((InkObject)ink).getGVTTree();
		if (gvtTree ==null || gvtTree.getSVGNode() == null) {
			throw new RuntimeException("target Ink data is disposed.");
		}
		RectF sourceRect =ink.getBoundingBox();
		Matrix matrix = new Matrix();
		// FILL stretches each axis on its own: a 0,0,100,50 source box drawn into 0,0,200,200
		// scales x by 2 and y by 4.
		matrix.setRectToRect(sourceRect, rect, Matrix.ScaleToFit.FILL);
		List<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
		for (GraphicsNode node : gvtTree.getSVGNode().getChildren()) {
			// node type 0: stroke
			if (node.getNodeType() == 0) {
				// Strokes are rebound to this ink and given id -1, so applyNodeStatus gives them
				// fresh ids here.
				StrokeImpl stroke = (StrokeImpl) node;
				stroke.setInk(this);
				stroke.setId(-1);
			}
			Matrix nMatrix = node.getTransform();
			if (nMatrix == null) {
				nMatrix = matrix;
			} else {
				// postConcat applies the fit after the node's own transform. Nodes without one all
				// share the same matrix object.
				nMatrix.postConcat(matrix);
			}
			node.setTransform(nMatrix);
			nodes.add(node);
		}
		if (nodes.size() > 0) {
			updateShapeNodes(nodes, InkObject.ADD_ACTION);
		}
		addedInks.add(ink);
	}

	@Override
	public void addContentAt(InkEx ink, RectF rect, int xStep, int yStep) {
		if (ink == null || ink.isEmpty()) {
			return;
		}
		InkObject inkObject = (InkObject) ink;
		RootGraphicsNode gvtTree = inkObject.getGVTTree();
		if (gvtTree == null || gvtTree.getSVGNode() == null) {
			throw new RuntimeException("target Ink data is disposed.");
		}
		List<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
		for (GraphicsNode node : gvtTree.getSVGNode().getChildren()) {
			if (rect != null && !node.mostlyInArea(rect)) {
				continue;
			}
			// node type 0: stroke
			if (node.getNodeType() == 0) {
				StrokeImpl stroke = (StrokeImpl) node;
				stroke.setInk(null);
				stroke.setId(-1);
			}
			Matrix nMatrix = node.getTransform();
			if (xStep != 0 || yStep != 0) {
				if (nMatrix == null) {
					nMatrix = new Matrix();
				}
				// No matrix is created or set when both steps are 0.
				nMatrix.postTranslate(xStep, yStep);
				node.setTransform(nMatrix);
			}
			nodes.add(node);
		}
		// Deletion happens after the loop, so the source's child collection is not changed while
		// it is iterated. Deleting before adding lets applyNodeStatus remove each node from its
		// source parent through getParent.
		if (nodes.size() > 0) {
			inkObject.updateShapeNodes(nodes, InkObject.DELETE_ACTION);
			updateShapeNodes(nodes, InkObject.ADD_ACTION);
			inkObject.invalidate(null);
			invalidate(null);
		}
	}
}
