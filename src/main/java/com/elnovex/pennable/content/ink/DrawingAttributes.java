package com.elnovex.pennable.content.ink;

/**
 * The DrawingAttributes interface defines the graphic attributes of a given
 * stroke. An object implementing this interface is bound to every stroke, and
 * can be unique for each instance.
 * 
 */
public interface DrawingAttributes {
    /**
     * Normal pen with all cap and corner smoothing enabled.
     */
    static final public int PEN_TIP_FOUNTAIN = 0x0;

    /**
     * Value 0 is shared with PEN_TIP_FOUNTAIN and value 1 with ANTI_ALIAS_FLAG, so pen-tip values
     * must be read through getPenTip and never mixed with the flags bit field.
     */
    static final public int PEN_TIP_BALLPOINT = 0x1;

    /**
     * Turn on antialiasing.
     */
    static final public int ANTI_ALIAS_FLAG = 0x1;

    /**
     * @return the flags of the DrawingAttributes object
     */
    public int getFlags();

    /**
     * Sets the flags of DrawingAttributes object
     * 
     * @param flags
     *            Flags to set.
     */
    public void setFlags(int flags);

    /**
     * @return the color of the DrawingAttributes object
     */
    public int getColor();

    /**
     * Sets the color of DrawingAttributes object
     * 
     * @param color
     *            Color to set.
     */
    public void setColor(int color);

    /**
     * @return the width of the DrawingAttributes object
     */
    public float getWidth();

    /**
     * Sets the width of DrawingAttributes object
     * 
     * @param width
     *            width to set.
     */
    public void setWidth(float width);

    /**
     * @return the height of the DrawingAttributes object
     */
    public float getHeight();

    /**
     * Sets the height of DrawingAttributes object
     * 
     * @param height
     *            height to set.
     */
    public void setHeight(float height);

    /**
     * @return the pen tip of the DrawingAttributes object
     */
    public int getPenTip();

    /**
     * Sets the pen tip of DrawingAttributes object
     * 
     * @param penTip
     *            pen tip to set.
     */
    public void setPenTip(int penTip);
}
