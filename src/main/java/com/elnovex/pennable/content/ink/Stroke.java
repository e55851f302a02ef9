package com.elnovex.pennable.content.ink;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Representing a stroke which is the basic drawing unit in an ink.
 * 
 */
public interface Stroke {
    /**
     * @return Returns the identifier of the stroke.
     */
    public int getId();

    /**
     * Point coordinates as a flat float array.
     */
    public float[] getPoints();

    /**
     * @return Returns the down time of the stroke.
     */
    public long getDownTime();

    /**
     * @return Returns the Up time of the stroke.
     */
    public long getUpTime();

    /**
     * @return Returns the DrawingAttributes.
     */
    public DrawingAttributes getDrawingAttributes();

    /**
     * Sets the drawing attributes of the stroke.
     * 
     * @param drawingAttributes
     *            The drawing attributes of the stroke.
     */
    public void setDrawingAttributes(DrawingAttributes drawingAttributes);

    /**
     * Gets the Ink to which the stroke belongs.
     * 
     * @return An Ink object which the stroke belongs to.
     */
    public Ink getInk();

    /**
     * Check whether the stroke is deleted.
     * 
     * @return True if the stroke is deleted; otherwise, false.
     */
    public boolean isDeleted();

    /**
     * Gets the bounding box of the stroke.
     * 
     * @return A RectF object representing the bounding box of the stroke.
     */
    public RectF getBoundingBox();

    /**
     * Check whether the distance between the specified tap and the stroke is
     * less than the specified radius.
     * 
     * @param x
     *            The x coordinate of the specified tap.
     * @param y
     *            The y coordinate of the specified tap.
     * @param radius
     *            The tolerance radius to decide whether the tap and the stroke
     *            hit each other.
     * @return True if the distance between the specified tap and the stroke is
     *         less than the specified radius; otherwise, false.
     */
    public boolean hitTest(float x, float y, float radius);

    /**
     * Moves the stroke with the specified offset.
     * 
     * @param tx
     *            The x offset.
     * @param ty
     *            The y offset.
     */
    public void move(float tx, float ty);

    /**
     * Rotates the stroke with the specified theta degree around the specified
     * point.
     * 
     * @param theta
     *            The theta degree
     * @param px
     *            The x coordinate of the specified point
     * @param py
     *            The y coordinate of the specified point
     */
    public void rotate(float theta, float px, float py);

    /**
     * Scales the stroke with the specified parameters.
     * 
     * @param sx
     *            The x parameter.
     * @param sy
     *            The y parameter.
     */
    public void scale(float sx, float sy);

    /**
     * Scales the stroke with the specified RectF.
     * 
     * @param rect
     *            A RectF representing the specified view .
     */
    public void scaleToRect(RectF rect);

    /**
     * Transforms the stroke with the specified Matrix.
     * 
     * @param matrix
     *            The Matrix object used to transform the stroke.
     */
    public void transform(Matrix matrix);

    /**
     * Transforms the stroke with the specified Matrix.
     * 
     * @param matrix
     *            The Matrix object used to transform the stroke.
     * @param isViewSpace
     *            Sets whether the stroke needs to be transformed in the view
     *            coordinate space. If the matrix needs to be transform in the
     *            view coordinate space, set this to true; otherwise, set to
     *            false.
     */
    public void transform(Matrix matrix, boolean isViewSpace);
}
