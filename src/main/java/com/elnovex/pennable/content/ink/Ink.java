package com.elnovex.pennable.content.ink;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.elnovex.dom.Document;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.IOException;
import java.util.List;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

/**
 * An Ink object is the basic content which stands for the digital ink.
 */
public interface Ink {
    /**
     * Saves only the outlines of strokes.
     */
    public static final int SAVE_OUTLINE_OPTION = 1;
    
    /**
     * Eoxml format.
     */
    public static final int EOXML = 0;
    /**
     * The other value accepted by setDataFormat; it equals SAVE_OUTLINE_OPTION and FLAG_COPY
     * numerically, so the constant families must not be swapped.
     */
    public static final int YOISF = 1;

    /**
     * FLAG_CUT is 0 and FLAG_COPY is 1; they are a separate set of values from EOXML and YOISF
     * even though the numbers coincide.
     */
    public static final int FLAG_CUT = 0;
    public static final int FLAG_COPY = 1;

    /**
     * Sets the data format, EOXML or YOISF.
     * 
     * @param dataFormat
     *            The data format.
     */
    public void setDataFormat(int dataFormat);
    
    /**
     * Adds strokes in the RectF.
     * 
     * @param strokesIn
     *            Strokes in.
     * @param snapRect
     *            RectF to add stroke.
     */
    @Deprecated
    public void addStrokesAtRect(Strokes strokesIn, RectF snapRect);

    /**
     * Creates a new detached container to hold some strokes.
     * 
     * @return A new Strokes collection.
     */
    public Strokes createStrokes();

    /**
     * Creates a new detached container to hold some strokes with a array of
     * strokeId.
     * 
     * @param strokeIds
     *            An array of ids.
     * @return A new Strokes collection contains part of strokes which in the
     *         InkSpace.
     */
    public Strokes createStrokes(int[] strokeIds);

    /**
     * Delete a stroke.
     * 
     * @param stroke
     *            The stroke to delete.
     */
    public void deleteStroke(Stroke stroke);

    /**
     * Deletes all strokes in this ink.
     */
    public void deleteStrokes();

    /**
     * Delete the strokes.
     * 
     * @param strokes
     *            The strokes to delete.
     */
    public void deleteStrokes(Strokes strokes);

    /**
     * The bounding box of the ink.
     * 
     * @return The bounding box of the ink.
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
     * Set modified flag
     * 
     * @param modified
     *            modified flag
     */
    public void setModified(boolean modified);

    /**
     * Gets modified flag
     * 
     * @return modified flag
     */
    public boolean isModified();

    /**
     * Check whether there are any strokes in this ink.
     * 
     * @return true if this ink contains no strokes; otherwise, false.
     */
    public boolean isEmpty();

    /**
     * Loads a serialized byte array to the ink object
     * 
     * @param reader
     *            An EoxmlReader.
     * @throws IOException
     *             Exception when load data from stream.
     * @throws SAXException
     *             Exception when create instance.
     * @throws DataFormatException
     *             Exception when create instance.
     */
    public void load(EoxmlReader reader) throws IOException, SAXException, DataFormatException;

    /**
     * Saves the ink to a byte array.
     * 
     * @return A byte array representing the ink.
     * @throws IOException
     *             Exception when save ink.
     */
    public byte[] save() throws IOException;

    /**
     * Saved data picked by rectFs.
     * 
     * @param rectFs
     *            Rect array.
     * @return Data saved.
     */
    public byte[] saveByPages(RectF[] rectFs);

    /**
     * save Stroke data.
     * 
     * @param writer
     *            An EoxmlWriter.
     * @param document
     *            A Document of Strokes to write.
     * @throws IOException
     *             Exception when save ink.
     */
    public void save(EoxmlWriter writer, Document document) throws IOException;

    /**
     * save Stroke data.
     * 
     * @param writer
     *            An EoxmlWriter.
     * @throws IOException
     *             Exception when save ink.
     */
    public void save(EoxmlWriter writer) throws IOException;

    /**
     * 使用坐标域的坐标生成单位为毫米的矩形，然后传入
     * 
     * @param rect
     */
    public void setDocumentRectF(RectF rect);

    /**
     * @return Returns the document rect in mm.
     */
    public RectF getDocumentRectF();

    /**
     * Saves the ink to a byte array using specified save options. For now, the
     * only option available is SAVE_OUTLINE_OPTION, which saves only the
     * outlines of strokes.
     * 
     * @param option
     *            Save option.
     * @return The ink data in a byte array.
     * @throws IOException
     *             Exceptions when encode data.
     */
    public byte[] save(int option) throws IOException;

    /**
     * Exports this ink to an SVG format string.
     * 
     * @return an SVG file.
     */
    @Deprecated
    public String exportSVG();

    /**
     * Exports the part of the ink inside the given rect to a Bitmap, scaled
     * by the given values.
     * 
     * @param snapRectF
     *            The area of the ink to export.
     * @param scaleX
     *            Scale of x of the target stroke.
     * @param scaleY
     *            Scale of y of the target stroke.
     * @return A Bitmap object of this ink.
     */
    public Bitmap exportBitmap(RectF snapRectF, float scaleX, float scaleY);

    /**
     * Exports the ink to a byte array of bitmap information.
     * 
     * @return A Bitmap object of this ink.
     */
    public Bitmap exportBitmap();

    /**
     * Exports the ink to a byte array of bitmap information of a certain width
     * and height.
     * 
     * @param width
     *            Desired bitmap width.
     * @param height
     *            Desired bitmap height.
     * @return A Bitmap object of this ink.
     */
    public Bitmap exportBitmap(int width, int height);

    /**
     * Exports the region snapRectF of the ink to a Bitmap without extra scaling.
     */
    public Bitmap exportBitmap(RectF snapRectF);

    /**
     * Exports the given strokes to a Bitmap; inflate is an int amount passed along with them.
     */
    public Bitmap exportBitmap(Strokes strokes, int inflate);

    /**
     * Gets the strokes listener bound to this ink object.
     * 
     * @return A StrokesListner.
     */
    public StrokesEventListener getStrokesEventListener();

    /**
     * Sets a strokes listener to this ink.
     * 
     * @param listener
     *            The StrokesListener to be bound.
     */
    public void setStrokesEventListener(StrokesEventListener listener);

    /**
     * Gets the strokes in this ink object.
     * 
     * @return Strokes collection in this ink.
     */
    public Strokes getStrokes();

    /**
     * Returns the StrokeGroup of this ink.
     * 
     * @return The StrokesGroup of this ink object.
     */
    public StrokesGroup getStrokesStructure();

    /**
     * Returns one float array per stroke, matching the flat array from Stroke.getPoints.
     */
    public List<float[]> getAllStrokePoints();

    /**
     * A new Ink is extracted including only the given strokes.
     *
     * @return A new Ink object which has the strokes extracted.
     */
    @Deprecated
    public Ink extractStrokes(Strokes strokesIn, int option);

    /**
     * 
     * @param r RectF to snap strokes,
     * @param option 
     * @return A new Ink object which has the strokes extracted.
     */
    @Deprecated
    public Ink extractStrokes(RectF r, int option);
}
