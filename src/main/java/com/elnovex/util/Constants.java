/*
 * Text box font size, line spacing and padding values; interface fields are implicitly static and
 * final.
 */
package com.elnovex.util;

public interface Constants
{	public static float TEXT_BOX_FONT_SIZE = 20;
	public static float TEXT_BOX_FONT_MUL = 1.1f;
	public static float TEXT_BOX_FONT_ADD = 0;
	public static int   TEXT_BOX_FONT_PADDING_LEFT = 12;
	public static int   TEXT_BOX_FONT_PADDING_TOP = 6;
}
