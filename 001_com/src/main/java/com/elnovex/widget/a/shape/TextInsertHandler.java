/*
 * Turns recognized handwriting into text nodes on the ink canvas and records each change as an
 * undoable action. beginInsert picks the mode. Strokes whose bounding-box center falls inside the
 * visible caret of the current node continue that node; otherwise the inherited start logic opens
 * a new one. insertText then either builds a fresh node and merges it with touching text, or
 * appends to the current node and absorbs the nodes its new end reaches. After each insert the
 * caret moves to the end of the resulting text, so the next strokes can be tested against it.
 */
package com.elnovex.widget.a.shape;

import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.a.undo.ActionList;
import com.elnovex.widget.a.undo.UndoableAction;
import com.elnovex.widget.inkBrowser.element.SceneNode;
import com.elnovex.widget.inkBrowser.element.TextNode;
import com.elnovex.widget.inkBrowser.element.TextNode.TextContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class TextInsertHandler extends AbstractTextLayout
{
    static final int STATE_NONE = 0;

    static final int STATE_NEW  = 1;

    static final int STATE_EDIT = 2;
    
    /**
     * Node that received the last insertion; it is kept between calls so that strokes at the caret
     * append to it.
     */
    private TextNode currentNode;

    /**
     * Mode set by beginInsert and read by insertText, so beginInsert must run first for each group
     * of strokes.
     */
    private int state = STATE_NONE;

    /**
     * Reused buffer for the center of the incoming strokes' bounding box.
     */
    private PointF strokeCenter = new PointF();

    public TextInsertHandler(OverlayCanvas inkCanvas)
    {
        super(inkCanvas);
    }
    
    @Override
    public boolean beginInsert(Strokes strokes)
    {
        Caret caret = getCaret();
        // Editing continues only when a node exists, the caret is shown and the ink still holds
        // the node; a node removed elsewhere falls through to a new insert.
        if (currentNode != null && caret.isVisible() && canvas.getInk().contains(currentNode))
        {
            RectF r = strokes.getBoundingBox();
            // Example: a box with left 10, right 30, top 0 and bottom 20 gives the center (20,
            // 10).
            strokeCenter.x = (r.left + r.right) / 2;
            strokeCenter.y = (r.top + r.bottom) / 2;

            if (caret.contains(strokeCenter)) {
                state = STATE_EDIT;
                return true;
            }
        }
        // The state becomes STATE_NEW only when the inherited check accepts the strokes; on false
        // the previous state is kept.
        boolean f = super.beginInsert(strokes);
        if (f) {
            state = STATE_NEW;
        }
        return f;
    }

    @Override
    public TextNode insertText(String result, Strokes strokes, String alternateResults, List<Byte> alternatizeParts)
    {
        // A null or empty result changes nothing, including the state.
        if (result == null || result.length() == 0) {
            return null;
        }

        Caret caret = getCaret();
        PointF pos = caret.getPosition(false);
        float x = pos.x;
        float y = pos.y;

        switch (state) {
        case STATE_NEW:
            float charSpacing = getLineSpacing();
           // Clamps x so that a box as wide as getLineSpacing, plus the right inset, fits inside
           // bounds, then raises x to at least the left inset. The left check runs last, so it
           // wins when the bounds are too narrow for both. Example: bounds.right 500, right inset
           // 10, spacing 40 and x 480 give x 450.
           if (x + charSpacing + getInsetRight() > bounds.right) {
                x = bounds.right - getInsetRight() - charSpacing;
            }
            if (x < bounds.left + getInsetLeft()) {
                x = bounds.left + getInsetLeft();
            }

            RectF r = new RectF();
            r.left = x - charSpacing;
            r.top = y - charSpacing;
            r.right = x;
            r.bottom = y;
            currentNode = new TextNode();
            TextContent textContent = createTextContent(
                    result, alternateResults, alternatizeParts);
            setContentPosition(textContent, x, y);
            currentNode.setContent(textContent);
            currentNode.setStyle(textContent.getOutline());
            // Merging may give the node content that includes its neighbours, so the content is
            // read again before the caret is placed at its end.
            currentNode = mergeTextNodes(currentNode);
            textContent = currentNode.getContent();
            PointF pf = textContent.getEndPoint();
            caret.setPosition(pf, false);
            caret.setCaretVisible(true);
            return currentNode;
        
        case STATE_EDIT:
            TextContent oldContent = currentNode.getContent();
            // A clone is edited so that the old content stays intact for the undo step built in
            // updateTextContent.
            TextContent newContent = oldContent.clone();

            newContent.append2(result, alternateResults, alternatizeParts);

            PointF startPos = oldContent.getStartPoint();
            // Laying out from the old start point keeps the node anchored where it began while the
            // appended text extends it.
            setContentPosition(newContent, startPos.x, startPos.y);
            updateTextContent(currentNode, newContent);
            textContent = currentNode.getContent();
            pf = textContent.getEndPoint();
            caret.setPosition(pf, false);
            return currentNode;
        }
        
        // Reached only in STATE_NONE, when beginInsert has not accepted the strokes.
        state = STATE_NONE;
        return null;
    }

    /**
     * Joins a new text node with the existing text nodes it touches and records the result as one
     * undoable action. Nodes are scanned in lineOrder. A node whose end, plus half a character,
     * lies before the new text's start is skipped, and the scan stops at the first node that
     * starts after the new end. The first touching node is joined with the new text, the earlier
     * start first, and following nodes are then chained on.
     */
    @Override
    protected TextNode mergeTextNodes(final TextNode textElement) {
        List<TextNode> listNodes = canvas.getInk().getTextNodes();
        int nodeNum = listNodes.size();
        TextContent newContent = textElement.getContent();
        final ArrayList<SceneNode> mergeNodes = new ArrayList<SceneNode>();

        if (nodeNum > 0 ) {
            TextNode[] textNodes = listNodes.toArray(new TextNode[nodeNum]);
            Arrays.sort(textNodes, lineOrder);

            PointF startPointF = textElement.getContent().getStartPoint();
            PointF endPointF = textElement.getContent().getEndPoint();

            float textSize = getCharSpacing();
            // The new end is widened by a third of a character and each existing end by half a
            // character, so text separated by a small gap still counts as touching.
            endPointF.x += textSize/3;

            for (int i = 0; i < nodeNum; i++) {
                PointF a = textNodes[i].getContent().getStartPoint();
                PointF b = textNodes[i].getContent().getEndPoint();
                b.x += textSize/2;

                if (Tolerance.isBefore(b, startPointF)) {
                    //find next node that intersected with the text element
                    continue;
                }
                if (Tolerance.isBefore(endPointF, a)) {
                    break;
                }

                TextNode n1, n2;
                // The node that starts earlier goes first in concat, so the joined text keeps
                // left-to-right order.
                if (Tolerance.isBefore(a, startPointF)) {
                	n1 = textNodes[i];
                	n2 = textElement;
                } else {
                	n1 = textElement;
                	n2 = textNodes[i];
                }
                mergeNodes.add(textNodes[i]);
                TextContent tc1 = n1.getContent();
                TextContent tc2 = n2.getContent();
                
                newContent = tc1.concat(tc2);

                // Later nodes are absorbed while each starts within one character of the growing
                // end; the first larger gap stops the chain.
                for (int j = i+1; j < nodeNum; j++) {
                    PointF p1 = newContent.getEndPoint();
                    TextContent tc3 = textNodes[j].getContent();
                    PointF p2 = tc3.getStartPoint();
                    p1.x += textSize;
                    if (!Tolerance.isBefore(p1, p2)) {
                        mergeNodes.add(textNodes[j]);
                        newContent = newContent.concat(tc3);
                    } else {
                        break;
                    }
                }
                layoutContent(newContent);
                // Only the first touching node starts a merge; later nodes join through the inner
                // loop or not at all.
                break;
            }	// end for
        }	// end if

        // With nothing merged, newContent is still the element's own content, so the element keeps
        // its text.
        textElement.setContent(newContent);
        textElement.setStyle(newContent.getOutline());

        // Create the action to do/undo.
        Runnable executeRunnable = new Runnable() {
            @Override
            public void run() {
                // Execute passes code 3 for the absorbed nodes and then 1 for the merged element.
                if (mergeNodes.size() > 0) {
                    canvas.getInk().modifyNodes(mergeNodes, 3);
                }
                canvas.getInk().modifyNode(textElement, 1);
            }
        };
        Runnable undoRunnable = new Runnable() {
            @Override
            public void run() {
                // Undo passes the same codes the other way round, handling the element first and
                // the absorbed nodes after it.
                canvas.getInk().modifyNode(textElement, 3);
                if (mergeNodes.size() > 0) {
                    canvas.getInk().modifyNodes(mergeNodes, 1);
                }
            }
        };

        HashSet<SceneNode> elements = new HashSet<SceneNode>();
        elements.add(textElement);
        elements.addAll(mergeNodes);
        // Create the undo action and add it to the undo action stack
        UndoableAction action = InkActionUtils.createUndoRedoAction(
                text,
                executeRunnable,
                undoRunnable,
                elements);
        ActionList actionList = new ActionList(text, false);
        actionList.add(action);
        // Each merge is recorded as its own single-action list.
        canvas.getUpdateTracker().addActionList(actionList, false);
        return textElement;
    }

    /**
     * Records removal of a node as a one-step undoable action. Execute passes code 3 to modifyNode
     * and undo passes 1, the same pair mergeTextNodes uses for absorbed nodes.
     */
    @Override
    protected void deleteTextNode(final TextNode textNode) {
        // Create the action to do/undo.
        Runnable executeRunnable = new Runnable() {
            @Override
            public void run() {
                canvas.getInk().modifyNode(textNode, 3);
            }
        };
        Runnable undoRunnable = new Runnable() {
            @Override
            public void run() {
                canvas.getInk().modifyNode(textNode, 1);
            }
        };
        HashSet<SceneNode> elements = new HashSet<SceneNode>();
        elements.add(textNode);
        // Create the undo action and add it to the undo action stack
        UndoableAction undoRedoAction = InkActionUtils.createUndoRedoAction(
                text,
                executeRunnable,
                undoRunnable,
                elements);
        ActionList actionlist = new ActionList(text, false);
        actionlist.add(undoRedoAction);
        canvas.getUpdateTracker().addActionList(actionlist, false);
    }

    /**
     * Replaces a node's content and absorbs the following nodes that its new end reaches, as one
     * undoable action. The node is found by identity in the line-sorted list. If the ink holds no
     * text nodes or does not hold this node, nothing is recorded.
     */
    @Override
    protected void updateTextContent(final TextNode textNode, TextContent textContent) {
        List<TextNode> listNodes = canvas.getInk().getTextNodes();
        int nodeNum = listNodes.size();
        if (nodeNum == 0) {
            return;
        }

        UndoableAction action = null;
        TextNode[] textNodes = listNodes.toArray(new TextNode[nodeNum]);
        Arrays.sort(textNodes, lineOrder);

        for (int i = 0; i < nodeNum; i++) {
            if (textNodes[i] == textNode) {
                final  TextContent oldContent = textNode.getContent();
                final  TextContent newContent;
                final ArrayList<SceneNode> mergeNodes = new ArrayList<SceneNode>();
                float textSize = getCharSpacing();
                // Uses the same one-character reach as mergeTextNodes, starting from the node's
                // new end.
                for (int j = i + 1; j < nodeNum; j++) {
                    PointF p1 = textContent.getEndPoint();
                    TextContent tc3 = textNodes[j].getContent();
                    PointF p2 = tc3.getStartPoint();
                    p1.x += textSize;
                    if (!Tolerance.isBefore(p1, p2)) {
                        mergeNodes.add(textNodes[j]);
                        textContent = textContent.concat(tc3);
                    } else {
                        break;
                    }
                }
                layoutContent(textContent);
                newContent = textContent;
                // Create the action to do/undo.
                Runnable executeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mergeNodes.size() > 0) {
                            canvas.getInk().modifyNodes(mergeNodes, 3);
                        }
                        // The content is set only inside the runnable, so the node changes when
                        // the action runs, and undo restores oldContent, which was captured before
                        // the change.
                        textNode.setContent(newContent);
                        textNode.setStyle(newContent.getOutline());
                        // Code 2 is passed for this node on both execute and undo.
                        canvas.getInk().modifyNode(textNode, 2);
                    }
                };
                Runnable undoRunnable = new Runnable() {
                    @Override
                    public void run() {
                        textNode.setContent(oldContent);
                        textNode.setStyle(oldContent.getOutline());
                        canvas.getInk().modifyNode(textNode, 2);
                        if (mergeNodes.size() > 0) {
                            canvas.getInk().modifyNodes(mergeNodes, 1);
                        }
                    }
                };

                HashSet<SceneNode> elements = new HashSet<SceneNode>();
                elements.add(textNode);
                elements.addAll(mergeNodes);

                // Create the undo action and add it to the undo action stack
                action = InkActionUtils.createUndoRedoAction(
                        text, executeRunnable, undoRunnable, elements);
                ActionList actionList = new ActionList(text, false);
                actionList.add(action);
                canvas.getUpdateTracker().addActionList(actionList, false);
                break;
            } // end if
        } // end for
    }

}
