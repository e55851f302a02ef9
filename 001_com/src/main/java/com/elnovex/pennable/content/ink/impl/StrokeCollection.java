/*
 * Implements Strokes as a list of Stroke objects tied to one InkImpl, with a lazily rebuilt
 * bounding box. Adding through the inner list, or building from existing data, sets a dirty bit in
 * flags. getBoundingBox rebuilds the union of stroke boxes only while that bit is set and then
 * clears it. Rectangle and region queries filter the strokes through SceneNode tests and wrap the
 * matches in a new collection sharing the same ink.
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
import com.elnovex.widget.inkBrowser.element.SceneNode;

import support.common.util.lang.exception.NotImplementedException;

import java.util.ArrayList;
import java.util.List;

public class StrokeCollection implements Strokes{

    /**
     * The list owns the ink check and the dirty marking for every add, so strokes reaching the
     * collection through it keep the cached box honest.
     */
    private class StrokeList extends ArrayList<Stroke>{
        private static final long serialVersionUID = 2041915955570396032L;
        private final static int INITIAL_CAPACITY = 8;
        public StrokeList(ArrayList<Stroke> datas) {
            super(datas);
        }

        public StrokeList(){
            super(INITIAL_CAPACITY);
        }

        @Override
        public boolean add(Stroke object) {
            // Throws only when both the collection and the stroke have an ink and the two differ;
            // for example, a stroke with no ink yet is accepted into any collection.
            if(ink != object.getInk() && ink != null && object.getInk() != null){
                throw new RuntimeException("can not add to Stokres because of different InkObject!");
            }
            markBoundsDirty();
            return super.add(object);
        }
    }

    private static final int FLAG_BOUNDS_DIRTY = 0x01;

    protected InkImpl ink;
    protected StrokeList strokes;
    protected int flags;
    protected RectF boundingBox = new RectF();

    public StrokeCollection() {
        this(null, null);
    }

    public StrokeCollection(Ink ink) {
        this(ink, null);
    }

    public StrokeCollection(Ink ink, ArrayList<Stroke> datas) {
        // The cast requires an InkImpl; any other Ink implementation raises ClassCastException,
        // while null passes through.
        this.ink = (InkImpl) ink;
        if(datas == null){
            strokes = new StrokeList();
        }
        else{
            strokes = new StrokeList(datas);
            // The box has never been computed for this data, so the bit forces the first
            // getBoundingBox to union the strokes; an empty new list needs no mark because the
            // initial box is already empty.
            markBoundsDirty();
        }
    }

    /**
     * Shallow copy: a new list holding the same Stroke references, the same ink and the same
     * flags. The cached box is copied only when clean; otherwise the copied dirty bit makes the
     * copy recompute it.
     */
    private StrokeCollection(StrokeCollection org){
        ink = org.ink;
        strokes = new StrokeList(org.strokes);
        flags = org.flags;
        if((flags & FLAG_BOUNDS_DIRTY) == 0){
            this.boundingBox.set(org.boundingBox);
        }
    }

    /**
     * Both fields become null, so the collection must not be used after dispose.
     */
    public void dispose() {
        ink = null;
        strokes = null;
    }

    /**
     * Returns the live internal list, so additions through it still pass the ink check and mark
     * the box dirty.
     */
    public List<Stroke> getStrokeData() {
        return strokes;
    }

    /**
     * Recomputes only when dirty: it clears the box and unions each stroke's box. For example,
     * strokes spanning (0,0,10,10) and (5,5,20,8) give (0,0,20,10), and an empty list gives an
     * empty box. A new RectF is returned so callers cannot alter the cache.
     */
    public RectF getBoundingBox(){
        if((flags & FLAG_BOUNDS_DIRTY) != 0){
            boundingBox.setEmpty();
            for(Stroke stroke : strokes){
                boundingBox.union(stroke.getBoundingBox());
            }
            flags = (flags & ~FLAG_BOUNDS_DIRTY);
        }
        return new RectF(boundingBox);
    }

    public Ink getInk() {
        return ink;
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

    public Strokes getCopy() {
        return new StrokeCollection(this);
    }

    /**
     * Keeps each stroke that overlapsSignificantly reports for the rectangle; every stroke must be
     * a SceneNode or the cast throws. Returns null instead of an empty collection when nothing
     * matches.
     */
    public Strokes getStrokesAt(RectF rect) {
        ArrayList<Stroke> strokesAt = new ArrayList<Stroke>(strokes.size());
        for(Stroke s : strokes){
            if(((SceneNode) s).overlapsSignificantly(rect)){
                strokesAt.add(s);
            }
        }

        if(strokesAt.isEmpty())
            return null;

        return new StrokeCollection(ink, strokesAt);
    }

    /**
     * Same filtering as the rectangle query but by region intersection, also returning null when
     * nothing matches.
     */
    public Strokes getStrokesAt(Region region) {
        ArrayList<Stroke> strokesAt = new ArrayList<Stroke>(strokes.size());
        for(Stroke s : strokes){
            if(((SceneNode) s).intersectsRegion(region)){
                strokesAt.add(s);
            }
        }

        if(strokesAt.isEmpty())
            return null;

        return new StrokeCollection(ink, strokesAt);
    }

    public void modifyDrawingAttributes(DrawingAttributes da) {
        throw new NotImplementedException();
    }

    public boolean hitTest(float x, float y, float radius) {
        throw new NotImplementedException();
    }

    public void move(float dx, float dy) {
        throw new NotImplementedException();
    }

    public void rotate(float degrees, float centerX, float centerY) {
        throw new NotImplementedException();
    }

    public void scale(float xScale, float yScale) {
        throw new NotImplementedException();
    }

    public void scaleToRect(RectF targetRect) {
        throw new NotImplementedException();
    }

    public void transform(Matrix matrix) {
        throw new NotImplementedException();
    }

    public void transform(Matrix matrix, boolean applyOnPennWidth) {
        throw new NotImplementedException();
    }

    private void markBoundsDirty() {
        flags |= FLAG_BOUNDS_DIRTY;
    }
}
