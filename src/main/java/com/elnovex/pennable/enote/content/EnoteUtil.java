/*
 * Converts an x, y point inside a text Layout into the character offset under it, or -1 when there
 * is no layout or the point falls outside its width or height.
 */
package com.elnovex.pennable.enote.content;

import android.text.Layout;

public class EnoteUtil {
	public static int getOffset(Layout layout, float x, float y) {
		if (layout == null) {
			return -1 ;
		}
		if (x < 0 || x > layout.getWidth()) {
			return -1;
		}
		if (y < 0 || y > layout.getHeight()) {
			return -1;
		}
		int line = layout.getLineForVertical((int)y);
		return layout.getOffsetForHorizontal(line, x) ;
	}
}
