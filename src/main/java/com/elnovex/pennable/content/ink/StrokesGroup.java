package com.elnovex.pennable.content.ink;

import java.util.List;

/**
 * A Strokes collection structure which enables having sub StrokesGroups in one
 * parent Strokes collection, and all of them are bound in a hierachical
 * structure of a tree. The StrokesGroup object can have a name by which you can
 * get access to the StrokesGroup.
 *
 */
public interface StrokesGroup extends Strokes {
    /**
     * Back up the StrokesGroups as a List.
     *
     * @return A List of Strokes
     */
    public List<Strokes> getStrokesList();

    /**
     * Adds a StrokesGroup to this StrokesGroup object.
     *
     * @param name
     *            The specified name of the StrokesGroup to add.
     * @param strokes
     *            The StrokesGroup to add.
     */
    public void add(String name, Strokes strokes);

    /**
     * Gets the StrokesGroup whose name is specified.
     *
     * @param name
     *            The name of the StrokesGroup to get.
     * @return The StrokesGroup whose name is specified.
     */
    public Strokes get(String name);

    /**
     * Gets the name of the specified StrokesGroup.
     *
     * @param strokes
     *            The StrokesGroup whose name to be got.
     * @return The name of the specified StrokesGroup.
     */
    public String getName(Strokes strokes);

    /**
     * Replaces the StrokesGroup with the specified name with the new
     * StrokesGroup.
     *
     * @param name
     *            The specified name.
     * @param strokes
     *            The new StrokesGroup to be set.
     * @return The StrokesGroup which is replaced.
     */
    public Strokes set(String name, Strokes strokes);

    /**
     * Sets the specified name to the StrokesGroup.
     *
     * @param strokes
     *            The specified StrokesGrou
     * @param name
     *            The specified name to be set.
     * @return The old name
     */
    public String setName(Strokes strokes, String name);
}
