/*
 * Draws dashed horizontal ruled lines from x 0 to viewRight. Each text line of a non-empty
 * paragraph gets a line under its bottom, and each null or empty paragraph gets one line at the
 * fixed lineHeight step. After the paragraphs, lines continue at that step until the running y
 * reaches endPadding. The dashed paint is built once in the constructor and reused on every draw.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.Layout;

import com.elnovex.pennable.enote.content.Paragraph;

public class GridPainter {
    private Paint paint = null;

    public GridPainter() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(0xFFC3D2D2);
        paint.setStrokeWidth(1.0f);
        // The dash pattern draws 6 pixels, skips 3, and starts 1 pixel into that pattern.
        DashPathEffect dpe = new DashPathEffect(new float[] { 6, 3 }, 1);
        paint.setPathEffect(dpe);
    }

    /**
     * lineY is the running top of the next paragraph, so each layout's own line coordinates are
     * shifted down by everything drawn before it.
     */
    public void draw(Canvas canvas, Paragraph[] arrayParagraph,
            float endPadding, float lineHeight, float viewRight) {
        float lineY = 0;
        // With no paragraphs, only the fixed-step fill is drawn. The test comes before the step,
        // so lineHeight 30 and endPadding 100 give lines at 30, 60, 90 and 120.
        if (null == arrayParagraph) {
            while (lineY < endPadding) {
                lineY += lineHeight;
                canvas.drawLine(0, lineY, viewRight, lineY, paint);
            }
            return;
        }
        for (Paragraph paragraph : arrayParagraph) {
            if (null != paragraph && paragraph.length() > 0) {
                Layout[] arrayLayout = paragraph.getLayout();
                for (int i = 0; i < arrayLayout.length; i++) {
                    int N = arrayLayout[i].getLineCount();
                    for (int j = 0; j < N; j++) {
                        // getLineBottom is measured from the top of its own layout, so adding
                        // lineY turns it into a canvas y.
                        float y = lineY + arrayLayout[i].getLineBottom(j);
                        canvas.drawLine(0, y, viewRight, y, paint);
                    }
                    // Moving down by the whole layout height places the next layout, or the next
                    // paragraph, right below this one.
                    lineY += arrayLayout[i].getHeight();
                }
            } else {
                lineY += lineHeight;
                canvas.drawLine(0, lineY, viewRight, lineY, paint);
            }
        }
        // Fills the rest of the page. Nothing is drawn here once the paragraphs already reach
        // endPadding.
        while (lineY < endPadding) {
            lineY += lineHeight;
            canvas.drawLine(0, lineY, viewRight, lineY, paint);
        }
    }
}
