package com.elnovex.pennable.content.ink;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * The Renderer interface defines the rendering context of a renderer object.
 *
 */
public interface Renderer {
    /**
     * Renders a list of strokes to the specified Canvas.
     * 
     * @param canvas
     *            The specified Canvas.
     * @param strokes
     *            The collection of strokes to be rendered.
     */
    public void draw(Canvas canvas, Strokes strokes);

    /**
     * Renders a stroke to the specified Canvas.
     * 
     * @param canvas
     *            The specified Canvas.
     * @param stroke
     *            The stroke to be rendered.
     */
    public void draw(Canvas canvas, Stroke stroke);

    /**
     * Renders a list of strokes to the specified Canvas and DrawingAttributes.
     * 
     * @param canvas
     *            The specified Canvas.
     * @param strokes
     *            The collection of strokes to be rendered.
     * @param drawingAttributes
     *            The DrawingAttributes for use in rendering.
     */
    public void draw(Canvas canvas, Strokes strokes,
            DrawingAttributes drawingAttributes);

    /**
     * Renders a stroke to the specified Canvas and DrawingAttributes.
     * 
     * @param canvas
     *            The specified Canvas.
     * @param stroke
     *            The stroke to be rendered.
     * @param drawingAttributes
     *            The DrawingAttributes for use in rendering.
     */
    public void draw(Canvas canvas, Stroke stroke,
            DrawingAttributes drawingAttributes);

    /**
     * Return the bounding box of the stroke. Bear in mind that the
     * bounding box calculation can take the current drawing attributes into
     * consideration, for ink strokes represented as strokes are joined to
     * simulate imperfect physical ink.
     * 
     * It will be calculated using the strokes collection's current DrawingAttributes.
     * 
     * @param stroke
     *            The stroke to be measured.
     * @return The floating-point bounding box occupied by this stroke in view
     *         coordinates.
     */
    public RectF measure(Stroke stroke);

    /**
     * Return the bounding box of the stroke collection. Bear in mind that the
     * bounding box calculation can take the current drawing attributes into
     * consideration, for ink strokes represented as strokes are joined to
     * simulate imperfect physical ink.
     * 
     * It will be calculated using the strokes collection's current DrawingAttributes.
     * 
     * @param strokes
     *            The stroke collection to be measured.
     * @return The floating-point bounding box occupied by this stroke
     *         collection in view coordinates.
     */
    public RectF measure(Strokes strokes);

    /**
     * Return the bounding box of the stroke. Bear in mind that the
     * bounding box calculation can take the current drawing attributes into
     * consideration, for ink strokes represented as strokes are joined to
     * simulate imperfect physical ink.
     * 
     * It will be calculated using the drawingAttributes' current DrawingAttributes.
     * 
     * @param stroke
     *            The stroke to be measured.
     * @param drawingAttributes
     *            DrawingAttributes specified for use in calculating the
     *            stroke's bounding box.
     * @return The floating-point bounding box occupied by this stroke in view
     *         coordinates.
     */
    public RectF measure(Stroke stroke, DrawingAttributes drawingAttributes);

    /**
     * Return the bounding box of the stroke collection. Bear in mind that the
     * bounding box calculation can take the current drawing attributes into
     * consideration, for ink strokes represented as strokes are joined to
     * simulate imperfect physical ink.
     * 
     * It will be calculated using the drawingAttributes' current DrawingAttributes.
     * 
     * @param strokes
     *            The strokes collection to be measured.
     * @param drawingAttributes
     *            DrawingAttributes specified for use in calculating the
     *            stroke's bounding box.
     * @return The floating-point bounding box occupied by this stroke
     *         collection in view coordinates.
     */
    public RectF measure(Strokes strokes, DrawingAttributes drawingAttributes);

    /**
     * Moves the display area of the stroke collection by the specified offset.
     * 
     * @param tx
     *            The x coordinate of the offset by which to move.
     * @param ty
     *            The y coordinate of the offset by which to move.
     */
    public void move(float tx, float ty);

    /**
     * Rotates the stroke around the specified point.
     * 
     * @param theta
     *            The rotation angle in degrees.
     * @param px
     *            The x coordinate of the point around which to rotate.
     * @param py
     *            The y coordinate of the point around which to rotate.
     */
    public void rotate(float theta, float px, float py);

    /**
     * Scales the stroke by the specified value.
     * 
     * @param sx
     *            The x by which to scale.
     * @param sy
     *            The y by which to scale.
     */
    public void scale(float sx, float sy);

    /**
     * Scales the stroke by the specified value. View whether scales the stroke
     * by the specified value.
     * 
     * @param sx
     *            The x by which to scale.
     * @param sy
     *            The y by which to scale.
     * @param isViewSpace
     *            View whether scales the stroke by the specified value. Set to
     *            true for view coordinate space; otherwise, set to false.
     */
    public void scale(float sx, float sy, boolean isViewSpace);

    /**
     * Sets the Matrix to be used for coordinate mappings between the user
     * space and the rendered ink. This function can be used to rotate, offset
     * or scale ink drawings. All drawing calls of this Renderer will use the
     * ObjectTransform.
     * 
     * @param m
     *            The Matrix to be assigned.
     */
    public void setObjectTransform(Matrix m);

    /**
     * Retrieves current object transform
     * 
     * @param m
     *            ObjectTransform will be assigned to this Matrix object
     */
    public void getObjectTransform(Matrix m);

    /**
     * Retrieves current view transform
     * 
     * @param m
     *            ViewTransform will be assigned to this Matrix object
     */
    public void getViewTransform(Matrix m);

    /**
     * Sets current view transform
     * 
     * @param m
     *            The Matrix to be assigned as ViewTransform
     */
    public void setViewTransform(Matrix m);
}
