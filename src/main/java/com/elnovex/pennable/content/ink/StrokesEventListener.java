package com.elnovex.pennable.content.ink;

/**
 * A listener to listen strokes events of an ink.
 *
 */
public interface StrokesEventListener {
    /**
     * The method can be called when the strokes are added to the ink.
     *
     * @param strokes
     *            The Strokes object of the added strokes.
     * @param index
     *            An array of ID of the added strokes
     */
    public void onStrokesAdded(Strokes strokes, int[] index);

    /**
     * The method can be called when the strokes are deleted from the ink.
     *
     * @param strokes
     *            The Strokes object of the deleted strokes.
     * @param index
     *            An array of ID of the deleted strokes
     */
    public void onStrokesDeleted(Strokes strokes, int[] index);

    /**
     * The method can be called when the strokes are modified
     *
     * @param strokes
     *            The Strokes object of the modified strokes.
     * @param index
     *            An array of ID of the modified strokes
     */
    public void onStrokesModified(Strokes strokes, int[] index);
}
