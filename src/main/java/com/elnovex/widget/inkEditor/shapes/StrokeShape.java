/*
 * Turns pen motion events into ink strokes and erases existing stroke nodes. notifyDrawingAction
 * drives a StrokePainter that feeds points into the shared StrokesFactory and draws the live
 * stroke on a canvas paint layer. On pen-up the factory's outline becomes a StrokeImpl that is
 * queued in PendingStrokes. At stroke start, pen move and stroke end, the context's
 * HandwritingEventListener is asked first when one exists, and the overridable onStrokeStart,
 * onPenMove and onStrokeEnd hooks run only when it returns 0. Erasing builds a thinned path of pen
 * points and records the change to intersecting nodes as an undoable action.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.pennable.content.ink.impl.StrokesImpl;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.ColorManager;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.OptionsManager;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.selection.SelectionItem;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.ArrayList;
import java.util.HashSet;

public class StrokeShape extends AbstractShape{
	public static final String ID = "StrokeShape";
	
	/**
	 * The painter and the pen-up conversion share this one factory, so its outline and stroke data
	 * hold the points of the current stroke until StrokePainter.reset rewinds it.
	 */
	protected StrokesFactory sf = new StrokesFactory();
	
	protected ColorManager mColorManager;
	protected OptionsManager mOptionsManager;
	/**
	 * Captured by StrokePainter.init at stroke start and stamped onto the finished StrokeImpl.
	 */
	protected int mColor;
	/**
	 * Kept unscaled here; the factory gets this width multiplied by the canvas scale.
	 */
	protected float mStrokeWidth;
	protected StrokePainter mStrokePainter;
	
	
	/**
	 * True from pen-down to pen-up; resetEdit reads it to finish a stroke cut off mid-way.
	 */
	protected boolean onWritting = false;
	protected PendingStrokes mPendingStrokes = new PendingStrokes();
	/**
	 * Set from the 0x10 bit of the start or move result and cleared on pen-up; while false, moves
	 * skip handlePenMove.
	 */
	protected boolean mTrace = false;
	
	public StrokeShape(InkContext context) {
		super(context);
		shapeModuleId = ID;
		mColorManager = context.getColorManager();
		mOptionsManager = context.getOptionsManager();
		sf.getPaint().setStyle(Paint.Style.FILL);
	}
	

	@Override
	public Path getOutline(GraphicsNode gNode) {
		return null;
	}

	@Override
	public boolean isElementTypeSupported(GraphicsNode g) {
		// The erase pass filters intersecting nodes by the same node type test.
		return g!=null && g.getNodeType() == 0;
	}

	@Override
	public int getLevelCount() {
		return 0;
	}

	@Override
	public HashSet<SelectionItem> getSelectionItems(HashSet<GraphicsNode> gSet, int levelIndex) {
		// gSet must not be empty, since next() on an empty iterator throws NoSuchElementException;
		// only the first node the iterator returns is used.
		GraphicsNode node = gSet.iterator().next();
		RectF bounds = ShapeToolkit.getNodeGeometryBounds(mInkCanvas, node);
		return mInkCanvas.getSelection().getSelectionResource().getSelectionItems(mInkCanvas,node,bounds);
	}
	

	@Override
	public boolean notifyDrawingAction(MotionEvent event, int type) {
		StrokePainter painter = mStrokePainter;
		int intValue = 0;
		switch (type) {
		case MotionEvent.ACTION_DOWN:
			onWritting = true;
			float x = event.getX();
			float y = event.getY();
			// With no listener, onStrokeStart returns 2, so the painter starts and mTrace becomes
			// false because 2 & 0x10 is 0.
			int ret = handleStrokeStart(new PointF(x, y));
			// a result of 1 means the stroke start was consumed
			if (ret!=1) {
				// The painter is created on the first stroke and reused for every later one.
				if (painter==null) {
					painter = new StrokePainter();
					mStrokePainter = painter;
				}
				painter.init();
				painter.addPoint(x, y, event.getPressure(), event.getEventTime(), true);
			}
			// flag 0x10 asks for the following pen moves to be reported
			mTrace = (ret & 0x10) != 0;
			break;

		case MotionEvent.ACTION_MOVE:
			// Moves that arrive when no stroke was started, for example after a consumed start,
			// are ignored.
			if (painter==null || (!painter.started)) {
				break;
			}
			if (mTrace) {
				ret = handlePenMove(event);
				mTrace = (ret & 0x10) != 0;
			}else{
				// The value 2 has no 0x20 bit, so an untraced stroke stays visible.
				ret = 2;
			}
			// Samples batched into this event are added oldest first, before the current point, so
			// no pen positions are lost.
			intValue = event.getHistorySize();
			for (int i = 0; i < intValue; i++) {
				painter.addPoint(event.getHistoricalX(i), event.getHistoricalY(i),
						event.getHistoricalPressure(i), event.getHistoricalEventTime(i), false);
			}
			painter.addPoint(event.getX(), event.getY(), event.getPressure(), event.getEventTime(), false);
			// flag 0x20 hides the stroke being drawn
			if ((ret & 0x20) != 0) {
				painter.setVisible(false, false);
			} else {
				painter.setVisible(true,false);
				// Only the region the factory reports, rounded out to whole pixels, is repainted.
				Rect dirtyRegion = painter.getDirtyRegion();
				mInkCanvas.getPennableLayout().invalidate(dirtyRegion);
			}
			break;
		case MotionEvent.ACTION_UP:
			mTrace = false;
			onWritting = false;
			if (painter==null || (!painter.started)) {
				break;
			}
			// Bounds of the raw outline in view coordinates, before the inverse matrix is applied.
			sf.getOutlineInternal().computeBounds(boundsRect, false);
			
			// A stroke covering at most one square pixel, such as 0.5 by 2, is dropped, but the
			// end callback still runs with null so listeners still see the pen lift.
			if ( boundsRect.isEmpty() ||boundsRect.width()*boundsRect.height() <= 1f) {
				addStrokeToPending(null);
			}else{
				StrokeImpl strokeImpl = new StrokeImpl(sf.getOutline());
				// The inverse view matrix maps the screen-space outline into document coordinates.
				strokeImpl.setTransform(mInkCanvas.mInvertMatrix); 
				strokeImpl.setStrokeWidth(mStrokeWidth);
				strokeImpl.setStrokeColor(mColor);
				strokeImpl.setStrokeData(sf.getStrokes(new Strokes()));
				addStrokeToPending(strokeImpl);
			}
			// reset detaches the painter and returns true, so pen-up always reports the event as
			// handled.
			return painter.reset();
		// Type 6 routes the event to erasing, which dispatches on event.getAction() itself.
		case 6:
			erasingStroke(event);
			break;
		}
		return true;
	}

	@Override
	public boolean notifyHoveringAction(MotionEvent event) {
		return false;
	}
	
	private RectF boundsRect = new RectF();
	
	private Path erasePath = new Path();
	private PointF lastErasePoint = new PointF();
	static final float ERASE_SLOP = 3.0f;
	
	protected void erasingStroke(MotionEvent event) {
		Path path = erasePath;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				float x = event.getX();
				float y = event.getY();
				path.moveTo(x, y);
				lastErasePoint.set(x, y);
				break;
	
			case MotionEvent.ACTION_UP:
				// Pen-up drops the erase path so the next pen-down starts a fresh one.
				path.rewind();
				break;
	
			case MotionEvent.ACTION_MOVE:
				boolean isErasePath = false;
				// The call sits before the || so every sample is added to the path; the flag stays
				// true if any sample extended it.
				for (int i = 0, size = event.getHistorySize(); i < size; i++) {
					isErasePath = addErasePoint(event.getHistoricalX(i), event
							.getHistoricalY(i)) || isErasePath;
				}
				isErasePath = addErasePoint(event.getX(), event.getY()) || isErasePath;
	
				if (isErasePath) {
					ArrayList<GraphicsNode> allShapeNodes = mInkCanvas.getSvgBrowser().getIntersectingNodes(path, 5);
	
					ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
					for (GraphicsNode node : allShapeNodes) {
						if (node.getNodeType() == 0) {
							nodes.add(node);
						}
					}
					applyErase(nodes);
	
					// Restarting at the last accepted point keeps the path continuous, while the
					// next intersection test covers only new segments.
					path.rewind();
					path.moveTo(lastErasePoint.x, lastErasePoint.y);
				}
		}
	}

	/**
	 * With the last point at (10,10), (12,11) is ignored and the last point stays put; (13,10) has
	 * dx equal to 3, which is not under the slop, so it is accepted.
	 */
	private boolean addErasePoint(float x, float y) {
		float sx = x - lastErasePoint.x;
		float sy = y - lastErasePoint.y;
		if (sx < ERASE_SLOP && sx > -ERASE_SLOP && sy < ERASE_SLOP && sy > -ERASE_SLOP)
		return false;
		erasePath.lineTo(x, y);
		lastErasePoint.set(x, y);
		return true;
	}
	
	private void applyErase(final ArrayList<GraphicsNode> nodes) {
		// An empty hit list adds no undo entry.
		if (nodes == null || nodes.size() == 0) {
			return;
		}
		// The do and undo actions work on the same captured list, so undo applies to exactly the
		// nodes this pass hit.
		Runnable doAction = new Runnable() {
			@Override
			public void run() {
				mInkCanvas.getInk().updateShapeNodes(nodes, 3);
			}
		};

		Runnable undoAction = new Runnable() {
			@Override
			public void run() {
				mInkCanvas.getInk().updateShapeNodes(nodes, 1);
			}
		};
		HashSet<GraphicsNode> modifyNodes = new HashSet<GraphicsNode>();
		modifyNodes.addAll(nodes);
		UndoRedoAction u = ShapeToolkit.getUndoRedoAction("",doAction,undoAction,modifyNodes);
		UndoRedoActionList uList = new UndoRedoActionList("", false);
		uList.add(u);
		mInkCanvas.getUndoRedo().addActionList(uList, true);
	}
	

	@Override
	public void resetEdit() {
		// Finishing a live stroke reuses the pen-up path with a null event, which works because
		// the ACTION_UP branch never reads the event.
		if(onWritting){
			notifyDrawingAction(null, MotionEvent.ACTION_UP);
		}
		// Pending strokes are cleared afterwards, along with their on-screen layer.
		mPendingStrokes.clear();
	}
	
	/**
	 * A non-zero listener result replaces the default hook; 0 falls through to onStrokeStart.
	 */
	private int handleStrokeStart(PointF point){
		HandwritingEventListener listener = mInkContext.getHandwritingEventListener();
		int ret = 0;
		if(listener != null){
			ret = listener.onStrokeStart(mPendingStrokes, point);
		}
		if(ret==0){
			ret = onStrokeStart(point);
		}
		return ret;
	}
	
	private int handlePenMove(MotionEvent event){
		HandwritingEventListener listener = mInkContext.getHandwritingEventListener();
		int ret = 0;
		if(listener != null){
			ret = listener.onPenMove(event);
		}
		if(ret==0){
			ret = onPenMove(event);
		}
		return ret;
	}
	
	/**
	 * A null stroke still runs the end callbacks over the existing pending set.
	 */
	private void addStrokeToPending(StrokeImpl strokeImpl){
		if(strokeImpl != null){
			mPendingStrokes.addStroke(strokeImpl);
		}
		HandwritingEventListener listener = mInkContext.getHandwritingEventListener();
		int ret = 0;
		if(listener != null){
			ret = listener.onStrokeEnd(mPendingStrokes);
		}
		if(ret==0){
			// By default onStrokeEnd inserts every pending stroke and returns 1, so the set is
			// cleared.
			ret = onStrokeEnd(mPendingStrokes.getStrokes());
		}
		// a result of 2 keeps the pending strokes on screen
		if(ret == 2){
			mPendingStrokes.show();
		}else{
			mPendingStrokes.clear();
		}
	}
	
	protected int onStrokeStart(PointF point){
		return 2;
	}
	
	protected int onPenMove(MotionEvent event){
		return 2;
	}
	
	/**
	 * Every entry is cast to StrokeImpl, so the pending set must hold only StrokeImpl objects.
	 */
	protected int onStrokeEnd(com.elnovex.pennable.content.ink.Strokes strokes){
		for (Stroke element : strokes.getStrokeData()) {
			insertShapeElement((StrokeImpl) element);
		}
		return 1;
	}
	
	
	@Override
	public void dispose() {
		
	}
	
	/**
	 * Draws the stroke in progress on paint layer 2, from init until reset.
	 */
	private final class StrokePainter extends Drawable {
		private boolean started = false;
		private boolean firstPoint = true;
		private float lastX;
		private float lastY;
		private RectF dirtyRect = new RectF();
		private Rect dirtyRegion = new Rect();
		
		public void init(){
			InkCanvas canvas = mInkCanvas;
			
			int color = mColorManager.getCurrentColor();
			mColor = color;
			sf.getPaint().setColor(color);
			sf.setColor(color);
			
			mStrokeWidth = mOptionsManager.getSrokeWidth();
			// The width is scaled by the geometric mean of the canvas scales; width 2 with scales
			// 2 and 0.5 gives 2 times sqrt(1), which is 2.
			float width = (float) (mStrokeWidth * Math.sqrt(canvas.mScaleX * canvas.mScaleY));
			sf.setWidth(width);
			started = true;
			canvas.addLayerPaintListener(2, this);
		}
		
		public boolean reset(){
			started = false;
			sf.rewind();
			mInkCanvas.removePaintListener(2, this);
			// Zero bounds leave nothing of the finished stroke drawn by this painter.
			setBounds(0, 0, 0, 0);
			return true;
		}
		
		static final float MOVE_SLOP = 1.0f;
		
		public void addPoint(float x, float y, float v, long time,boolean moveTo){
			if(moveTo){
				dirtyRect.set(x,y,x,y);
				sf.moveTo(x, y, v, time);
				firstPoint = true;
			}else{
				// Points closer than MOVE_SLOP on both axes to the last kept point are dropped,
				// except while the first segment is still pending.
				if(!firstPoint){
					float sx = x - lastX;
					float sy = y - lastY;
					if (sx < MOVE_SLOP && sx > -MOVE_SLOP && sy < MOVE_SLOP && sy > -MOVE_SLOP)
						return;
				}
				dirtyRect.union(x, y);
				sf.lineTo(x, y, v, time);
				// firstPoint stays true while the factory is still empty, so lastX and lastY are
				// not updated and the next point skips the slop check.
				if(firstPoint){
					firstPoint = sf.isEmpty();
					if(firstPoint)return;
				}
				
			}
			lastX = x;
			lastY = y;
		}
		
		
		
		public Rect getDirtyRegion() {
			sf.getDirty(dirtyRect);
			dirtyRect.roundOut(dirtyRegion);
			return dirtyRegion;
		}
		
		@Override
		public void draw(Canvas canvas) {
			// Visibility is toggled from notifyDrawingAction according to the 0x20 bit.
			if(isVisible()){
				sf.draw(canvas);
			}
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			sf.getPaint().setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			sf.getPaint().setColorFilter(cf);
		}
	}
	
	/**
	 * Holds finished strokes until the end callbacks decide; while visible, they are drawn on
	 * paint layer 3.
	 */
	protected class PendingStrokes implements HandwritingEventListener.PendingStrokes{
		
		private com.elnovex.pennable.content.ink.Strokes strokeSet = new StrokesImpl();
		
		public void addStroke(Stroke s){
			strokeSet.getStrokeData().add(s);
            if(visible)refreshBounds();
		}
		
		@Override
		public void remove(com.elnovex.pennable.content.ink.Strokes strokes) {
            // Invalidating both before and after the removal repaints the old and the new bounding
            // areas.
            if(visible)refreshBounds();
			strokeSet.getStrokeData().removeAll(strokes.getStrokeData());
            if(visible)refreshBounds();
		}

		@Override
		public void clear() {
			// Hiding before clearing lets refreshBounds invalidate the area of strokes that are
			// still present.
			hide();
			strokeSet.getStrokeData().clear();
		}

		@Override
		public com.elnovex.pennable.content.ink.Strokes getStrokes() {
			return strokeSet;
		}

		
		@Override
		public int size() {
			return strokeSet.getStrokeData().size();
		}
		
        private boolean visible = false;
		
		public void show(){
			if(visible==false){
				mInkCanvas.addLayerPaintListener(3, paintDrawable);
				visible = true;
				refreshBounds();
			}
        }
		
		public void hide(){
			if(visible){
				mInkCanvas.removePaintListener(3, paintDrawable);
				visible = false;
				refreshBounds();
			}
        }
		
		private void refreshBounds(){
            RectF bounds = strokeSet.getBoundingBox();
            // The document-space bounding box is mapped through the view matrix to screen pixels
            // before invalidating.
            mInkCanvas.mViewMatrix.mapRect(bounds);
            mInkCanvas.invalidate(bounds);
        }
		
        private Drawable paintDrawable = new Drawable() {

            @Override
            public void draw(Canvas canvas) {
        		// Each pending stroke paints itself through viewPaint; alpha and color filter
        		// calls have no effect on this drawable.
        		for (Stroke element : strokeSet.getStrokeData()) {
        			((StrokeImpl)element).viewPaint(canvas);
		        }
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }
        };
		
	}

}
