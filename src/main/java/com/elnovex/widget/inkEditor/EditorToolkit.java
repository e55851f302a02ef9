/*
 * Static helpers that turn two drag points into a normalized rectangle or a square; the toolkit
 * holds no state.
 */
package com.elnovex.widget.inkEditor;

import android.graphics.RectF;

public class EditorToolkit {

    /**
     * sort swaps coordinates as needed so that left ≤ right and top ≤ bottom, whichever corner the
     * drag started from.
     */
    public static RectF getComputedRectangle(float x1, float y1, float x2, float y2) {
        RectF rectF = new RectF(x1, y1, x2, y2);
        rectF.sort();
        return rectF;
    }

    /**
     * The square stays anchored at (x1, y1), extends toward (x2, y2) and takes the shorter of the
     * two spans as its side. Where the drag runs left or up, a branch shifts left or top so the
     * square's far edge still lands on x1 or y1. Example: from (10, 10) to (0, 4) the spans are 10
     * and 6, left becomes 0 + 4, and the result is (4, 4, 10, 10).
     */
    public static RectF getComputedSquare(float x1, float y1, float x2, float y2) {
        float left, top, width, height;
        if (x1 > x2 && y1 > y2) {
            left = x2;
            top = y2;
            width = x1 - x2;
            height = y1 - y2;
            if (width < height) {
                top += height - width;
                height = width;
            } else {
                left += width - height;
                width = height;
            }
        } else if (x1 > x2 && y1 <= y2) {
            width = x1 - x2;
            height = y2 - y1;
            left = x2;
            top = y1;
            if (width < height) {
                height = width;
            } else {
                left += width - height;
                width = height;
            }
        } else if (x1 <= x2 && y1 > y2) {
            width = x2 - x1;
            height = y1 - y2;
            left = x1;
            top = y2;
            if (width < height) {
                top += height - width;
                height = width;
            } else {
                width = height;
            }
        } else {
            left = x1;
            top = y1;
            width = x2 - x1;
            height = y2 - y1;
            if (width < height) {
                height = width;
            } else {
                width = height;
            }
        }
        return new RectF(left, top, left + width, top + height);
    }

}
