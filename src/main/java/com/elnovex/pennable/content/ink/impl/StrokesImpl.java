/*
 * A collection of strokes tied to one ink, with a cached union bounding box that is rebuilt
 * lazily. Construction from a list, any add through the list, and move, rotate and scale set the
 * dirty flag; getBoundingBox rebuilds the box and clears the flag. The inner list accepts a stroke
 * only when its ink matches, or when either ink is null. The area queries return a new collection
 * that shares the same stroke objects, or null when nothing matches.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.ExtendedProperties;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.StrokesEventListener;
import com.elnovex.pennable.content.ink.UserData;
import com.elnovex.util.NotImplementedException;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.ArrayList;
import java.util.List;

public class StrokesImpl implements Strokes {

	/**
	 * May be null, in which case strokes of any ink are accepted.
	 */
	protected InkObject mInk;

	protected StrokeList mStrokes;

	protected RectF mBoundingBoxF = new RectF();

	/**
	 * Bit set; only DIRTY_BOUNDS_FLAG is defined.
	 */
	protected int mDirtyFlags;
	private static final int DIRTY_BOUNDS_FLAG = 1;

	public StrokesImpl() {
		this(null, null);
	}

	public StrokesImpl(Ink ink) {
		this(ink, null);
	}

	public StrokesImpl(Ink ink, ArrayList<Stroke> initStrokes) {
		mInk = (InkObject) ink;
		if (initStrokes == null) {
			mStrokes = new StrokeList();
		} else {
			// ArrayList's copy constructor does not go through add, so the initial strokes skip
			// the ink check and dirtiness is marked explicitly.
			mStrokes = new StrokeList(initStrokes);
			markDirty();
		}
	}

	private StrokesImpl(StrokesImpl re) {
		mInk = re.mInk;
		// The new list holds the same stroke objects. The box is copied only when clean; otherwise
		// the copied dirty flag makes it rebuild on first use.
		mStrokes = new StrokeList(re.mStrokes);
		mDirtyFlags = re.mDirtyFlags;
		if (0 == (mDirtyFlags & DIRTY_BOUNDS_FLAG)) {
			mBoundingBoxF.set(re.mBoundingBoxF);
		}
	}

	@Override
	public Strokes getCopy() {
		return new StrokesImpl(this);
	}

	@Override
	public void dispose() {
		mInk = null;
		mStrokes = null;
	}

	@Override
	public RectF getBoundingBox() {
		// Example: stroke boxes (0,0,10,10) and (5,5,20,8) give (0,0,20,10). With no strokes the
		// box stays empty at (0,0,0,0), and RectF.union ignores empty inputs.
		if ((mDirtyFlags & DIRTY_BOUNDS_FLAG) != 0) {
			mBoundingBoxF.setEmpty();
			for (Stroke stroke : mStrokes) {
				mBoundingBoxF.union(stroke.getBoundingBox());
			}
			mDirtyFlags &= ~DIRTY_BOUNDS_FLAG;
		}
		// Returns a copy, so callers cannot alter the cached box.
		return new RectF(mBoundingBoxF);
	}

	@Override
	public List<Stroke> getStrokeData() {
		// Strokes added through the returned list still pass the ink check and mark the box dirty.
		return mStrokes;
	}

	@Override
	public Strokes getStrokesAt(RectF area) {
		ArrayList<Stroke> strokeList = new ArrayList<Stroke>(mStrokes.size());
		for (Stroke s : mStrokes) {
			// Every stroke must be a GraphicsNode for this cast; the containment test is left to
			// the node.
			if (((GraphicsNode) s).mostlyInArea(area)) {
				strokeList.add(s);
			}
		}
		// Returns null rather than an empty collection, so callers must check for it.
		if (strokeList.isEmpty()) {
			return null;
		} else {
			return new StrokesImpl(mInk, strokeList);
		}
	}

	@Override
	public Strokes getStrokesAt(Region r) {
		ArrayList<Stroke> strokeList = new ArrayList<Stroke>(mStrokes.size());
		for (Stroke s : mStrokes) {
			// Selects strokes the node reports as intersecting the region.
			if (((GraphicsNode) s).intersects(r)) {
				strokeList.add(s);
			}
		}
		if (strokeList.isEmpty()) {
			return null;
		} else {
			return new StrokesImpl(mInk, strokeList);
		}
	}

	@Override
	public Ink getInk() {
		return mInk;
	}

	@Override
	public void modifyDrawingAttributes(DrawingAttributes attrs) {
		throw new NotImplementedException();
	}

	@Override
	public StrokesEventListener getStrokesEventListener() {
		throw new NotImplementedException();
	}

	@Override
	public StrokesEventListener setStrokesEventListener(StrokesEventListener listener) {
		throw new NotImplementedException();
	}

	@Override
	public ExtendedProperties getPersistentUserData() {
		throw new NotImplementedException();
	}

	@Override
	public UserData getTemporaryUserData() {
		throw new NotImplementedException();
	}

	@Override
	public boolean hitTest(float x, float y, float radius) {
		throw new NotImplementedException();
	}

	/**
	 * Moving, rotating or scaling the strokes marks the cached box dirty.
	 */
	@Override
	public void move(float dx, float dy) {
		// Each stroke moves itself; the box is marked dirty once afterwards rather than updated.
		for (int i = 0; i < mStrokes.size(); ++i) {
			mStrokes.get(i).move(dx, dy);
		}
		markDirty();
	}

	@Override
	public void rotate(float degrees, float px, float py) {
		for (int i = 0; i < mStrokes.size(); ++i) {
			mStrokes.get(i).rotate(degrees, px, py);
		}
		markDirty();
	}

	@Override
	public void scale(float sx, float sy) {
		for (int i = 0; i < mStrokes.size(); ++i) {
			mStrokes.get(i).scale(sx, sy);
		}
		markDirty();
	}

	@Override
	public void scaleToRect(RectF newBoundsF) {
		throw new NotImplementedException();
	}

	@Override
	public void transform(Matrix m) {
		throw new NotImplementedException();
	}

	@Override
	public void transform(Matrix m, boolean applyToStrokeWidth) {
		throw new NotImplementedException();
	}

	private void markDirty() {
		mDirtyFlags |= DIRTY_BOUNDS_FLAG;
	}

	/**
	 * A non-static inner class, so add can read the enclosing mInk and call markDirty.
	 */
	private class StrokeList extends ArrayList<Stroke> {

		private static final long serialVersionUID = 2041915955570396032L;
		private static final int DEFAULT_CAPACITY = 8;

		public StrokeList(ArrayList<Stroke> re) {
			super(re);
		}

		public StrokeList() {
			super(DEFAULT_CAPACITY);
		}

		@Override
		public boolean add(Stroke stroke) {
			// Example: in a collection of ink A, strokes of ink A or with no ink are added and
			// mark the box dirty. A stroke of ink B throws and leaves the list unchanged; if the
			// collection has no ink, every stroke is accepted.
			if ((mInk == stroke.getInk()) || (mInk == null) || (stroke.getInk() == null)) {
				markDirty();
				return super.add(stroke);
			} else {
				throw new RuntimeException("can not add to Stokres because of different InkObject!");
			}
		}
	}
}
