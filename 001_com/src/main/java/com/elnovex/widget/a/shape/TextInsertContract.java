/*
 * Declares what a handwriting text inserter offers: a two-step insert in which beginInsert places
 * a caret for recognized strokes and insertText turns the result into a text node. It also exposes
 * the caret, layout bounds, spacing values and node placement.
 */
package com.elnovex.widget.a.shape;

import android.graphics.PointF;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.widget.inkBrowser.element.TextNode;

import java.util.List;

public interface TextInsertContract {
    boolean beginInsert(Strokes stks);
    TextNode insertText(String result, Strokes stroke, String candidates, List<Byte> candidateLengths);
    Caret getCaret();
    void setBounds(float x1, float y1, float x2, float y2);
    float getLeftBound();
    float getRightBound();
    float getTopBound();
    float getBottomBound();    
    float getLineSpacing();
    float getCharSpacing();
    TextNode addNodeAt(PointF p, boolean b);
    TextNode replaceNode(TextNode node,TextNode.TextContent content);
    void setContentPosition(TextNode.TextContent textContent,float x,float y);
    void setContent(TextNode.TextContent content);
}
