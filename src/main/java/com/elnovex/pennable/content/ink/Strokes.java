package com.elnovex.pennable.content.ink;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.List;

/**
 * A container to hold data of a stroke or a set of strokes.
 * 
 * <p>
 * An instance of Strokes class can be got from an ink directly, or created
 * detached, e.g. by Ink#createStrokes().
 * </p>
 * In the former case, strokes are still in their parent ink, ie, they are
 * lazily bound. While, in the latter case, strokes are detached.
 * 
 * @see Ink#getStrokes()
 * @see Ink#createStrokes()
 */
public interface Strokes {
    /**
     * Returns the Stroke objects this collection holds; InkFactory casts each one to StrokeImpl.
     */
    public List<Stroke> getStrokeData();

    /**
     * Bounding box of all strokes held in this collection.
     */
    public RectF getBoundingBox();

    /**
     * This can be used to release native underlying resources associated with
     * the Ink object. Only use this from a leaf up path that really knows the
     * scoping and lifetime associated with the two Ink objects. No need to call
     * during normal garbage collection. The Ink should not be used after this
     * call.
     */
    public void dispose();

    /**
     * This can be used for getting the parent Ink object of this strokes when
     * the strokes were just created, but yet inserted into some Ink.
     * 
     * @return A reference of parent Ink.
     */
    public Ink getInk();

    /**
     * Gets the strokes listener bound to this ink object.
     * 
     * @return A StrokesListner.
     */
    public StrokesEventListener getStrokesEventListener();

    /**
     * Sets a strokes listener to this ink.
     * 
     * @param strokesListener
     *            The StrokesListener to be bound.
     * @return Old StrokesListener
     */
    public StrokesEventListener setStrokesEventListener(StrokesEventListener strokesListener);

    /**
     * Gets the persistent user data of the strokes.
     * 
     * @return The persistent user data of the strokes.
     */
    public ExtendedProperties getPersistentUserData();

    /**
     * Gets the temporary user data of the strokes.
     * 
     * @return The temporary user data of the strokes.
     */
    public UserData getTemporaryUserData();

    /**
     * Get a Strokes object which has the same data as this.
     * 
     * The underlying stroke data is copied. That is, if the parent Ink is
     * deleted, these copied data is still valid. To free the memory taken by
     * this copied data, dispose() is needed.
     * 
     * For properties, the copied Strokes does not include any P-UserData
     * (persistent user data), T-UserData (temporary user data), DrawingAttribute
     * and ListenerList.
     * 
     * @return A new Strokes object which has the same data of the Strokes.
     */
    public Strokes getCopy();

    /**
     * Find out the strokes in this collection inside a rectangle
     * 
     * <p>A Strokes object are still managed by its parent Ink, and just "point"
     * to a couple of actual strokes, which potentially is in its parent Ink.
     * </p>
     * 
     *   
     * @see #rotate(float, float, float)
     * @see #scale(float, float)
     * @see #scaleToRect(RectF)
     * @see #transform(Matrix)
     * @see #transform(Matrix, boolean)
     * @param rect
     *            The rect to hit test.
     * @return A new Strokes object which contains the hit-test result.
     */
    public Strokes getStrokesAt(RectF rect);
    
    /**
     * Region form of getStrokesAt, which selects the strokes that fall inside a non-rectangular
     * area.
     */
    public Strokes getStrokesAt(Region region);

    
    /**
     * Modifies the DrawingAttributes of strokes whose data the Strokes holds.
     * 
     * @param drawingAttributes
     *            The DrawingAttributes to be set.
     */
    public void modifyDrawingAttributes(DrawingAttributes drawingAttributes);

    /**
     * Checks whether a point is on a stroke, fault tolerance is considered.
     * 
     * @param x
     *            X of the point.
     * @param y
     *            Y of the point.
     * @param correction
     *            X and Y fault correction.
     * @return true if the point is on a stroke; otherwise, false.
     */
    public boolean hitTest(float x, float y, float correction);

    /**
     * Moves offset of all strokes whose data the instance holds.
     * 
     * <p>
     * Since a Strokes collection just holds a couple of strokes of its parent
     * Ink, a move() operation will change the states of strokes whose data are
     * inside the Strokes collection. For strokes not in the Strokes collection
     * but also in the parent Ink, they will not be affected by this operation.
     * </p>
     * 
     * <p>
     * You have to call getCopy() or extractStorkes() before modifying the data,
     * if you really intend to ONLY modify the data of this Strokes collection,
     * not its parent Ink.
     * </p>
     * 
     * @param tx
     *            The offset of x.
     * @param ty
     *            The offset of y.
     */
    public void move(float tx, float ty);

    /**
     * Rotates strokes whose data the instance holds.
     * 
     * <p>
     * Read discussion in docs of move(float, float) for more info about the
     * effect to the parent Ink.
     * </p>
     * 
     * @param theta
     *            The rotate degree.
     * @param px
     *            X of the anchor point of rotation.
     * @param py
     *            Y of the anchor point of rotation.
     * @see #move(float, float)
     */
    public void rotate(float theta, float px, float py);

    /**
     * Scales strokes whose data the instance holds.
     * 
     * <p>
     * Read discussion in docs of move(float, float) for more info about the
     * effect to the parent Ink.
     * </p>
     * 
     * @param sx
     *            The ratio of X.
     * @param sy
     *            The ratio of Y.
     * @see #move(float, float)
     */
    public void scale(float sx, float sy);

    /**
     * Scales strokes whose data the instance holds, to fit the given rectangle.
     * 
     * <p>
     * Read discussion in docs of move(float, float) for more info about the
     * effect to the parent Ink.
     * </p>
     * 
     * @param rect
     *            The specified rectangle.
     * @see #move(float, float)
     */
    public void scaleToRect(RectF rect);

    /**
     * Scales and rotates the stroke with the given matrix.
     * 
     * <p>
     * Read discussion in docs of move(float, float) for more info about the
     * effect to the parent Ink.
     * </p>
     * 
     * @param m
     *            The given matrix.
     * @see #move(float, float)
     * @see #transform(Matrix, boolean)
     */
    public void transform(Matrix m);

    /**
     * Scales and rotates the stroke with the given matrix on the given
     * coordinate. Whether is in the view coordinate depends on the parameter
     * viewCrd.
     * 
     * <p>
     * Read discussion in docs of move(float, float) for more info about the
     * effect to the parent Ink.
     * </p>
     * 
     * @param m
     *            The given matrix.
     * @param viewCrd
     *            Whether is on the view coordinate.
     * @see #move(float, float)
     */
    public void transform(Matrix m, boolean viewCrd);
}
