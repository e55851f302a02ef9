/*
 * Turns recognized handwriting into text nodes on an overlay canvas. beginInsert looks at a
 * stroke's bounds and either continues an existing node or starts a new line below all existing
 * text. insertText then creates or extends that node and moves the caret to its end. The mode and
 * the target node are kept in fields between these two calls, so beginInsert must run first.
 * Adding, replacing and removing a node are each recorded as one undoable action whose execute and
 * undo runnables shift other text nodes vertically, making room or closing gaps.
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class InkTextInserter extends AbstractTextLayout {
	
	protected InkTextInserter(OverlayCanvas inkCanvas) {
		super(inkCanvas);
	}

	/**
	 * STATE_NONE makes insertText return null; the other two values select which branch of
	 * insertText builds the text.
	 */
	static final int STATE_NONE = 0;
	static final int STATE_NEW_NODE = 1;
	static final int STATE_APPEND_NODE = 2;
	private int state = STATE_NONE;
	
	/**
	 * Target node: beginInsert sets it when continuing an existing node, insertText sets it after
	 * creating one, and the append branch reads it.
	 */
	private com.elnovex.widget.inkBrowser.element.TextNode node;

	@Override
	public boolean beginInsert(Strokes stks) {
		Caret caret = getCaret();
        RectF r = stks.getBoundingBox();
        // An existing node whose end lies near the stroke takes priority: the caret jumps to that
        // node's end and later text is appended to it.
        TextNode overlapNode=findOverlappingNode(r);
        PointF p=null;
        if (overlapNode!=null) {
            p=overlapNode.getContent().getEndPoint();
            caret.setPosition(p,false);
            caret.setCaretVisible(true);
            node=overlapNode;
            state=STATE_APPEND_NODE;
            return true;
        }
        
        // Otherwise the stroke starts a new node only if it lands in the writable area below
        // existing text; when neither applies the caret is untouched and false is returned.
        p = computeStrokePosition(stks);
        if (p != null) {
            caret.setPosition(p,false);
            caret.setCaretVisible(true);
            state = STATE_NEW_NODE;
            return true;
        }	
        return false;
	}

	@Override
	public TextNode insertText(String result, Strokes stroke,  String candidates, List<Byte> candidateLengths) {
		// Null or empty recognition results are ignored without touching the caret or the node.
		if (result == null || result.length() == 0) {
            return null;
        }
		Caret caret = getCaret();
        // The caret's left-bottom point, placed by beginInsert, is where a new node's first line
        // starts.
        PointF lineLeftBottom = caret.getPosition(false);
        float firstLineLeft = lineLeftBottom.x;
        float firstLineBottom = lineLeftBottom.y;
        switch (state) 
        {
            case STATE_NEW_NODE:
            	float lineHeight = getLineSpacing() ;
	            // Clamps the start so one line height plus the right inset fits before the right
	            // edge, then so it never passes the left inset; if both fail, the left clamp wins
	            // because it runs second. Example: right 500, inset 10, line height 40 and caret x
	            // 470 give 470+40+10 > 500, so x becomes 450.
	            if (firstLineLeft + lineHeight + getInsetRight() > bounds.right) {
	            	firstLineLeft  = bounds.right - getInsetRight() - lineHeight;	            	
	            }
	            if (firstLineLeft < bounds.left + getInsetLeft()) {
	            	firstLineLeft = bounds.left + getInsetLeft();	            	
	            }
	           
	            RectF area  = new RectF();
		        area.left  = firstLineLeft-lineHeight;
		        area.top 	= firstLineBottom-lineHeight;
		        area.right = firstLineLeft;
		        area.bottom = firstLineBottom;
            	
            	// The new node's content is positioned at the clamped caret point, then passed to
            	// addTextNode, which records the undoable insert and may push lower nodes down.
            	TextNode textNode = new TextNode();
            	TextNode.TextContent content = createTextContent(result, candidates,candidateLengths);
            	setContentPosition(content,firstLineLeft,firstLineBottom);
            	textNode.setContent(content);
            	textNode.setStrokeWidth(content.getOutline());
            	node = addTextNode(textNode);            	
            	content = node.getContent();
            	PointF lastCharLeftBottom = content.getEndPoint();
		        caret.setPosition(lastCharLeftBottom, false);
		        caret.setCaretVisible(true);		        
		        return node;
            case STATE_APPEND_NODE:
            	// Appending works on a clone so the node's current content object stays intact for
            	// undo; the clone keeps the original start point, so the text does not drift as it
            	// grows.
            	TextNode.TextContent orignContent = node.getContent();
            	TextNode.TextContent newTextContent = orignContent.clone();
            	newTextContent.append2(result,candidates,candidateLengths);            	
            	PointF startPos = orignContent.getStartPoint();
            	setContentPosition(newTextContent,startPos.x,startPos.y);
            	// replaceContent records the swap and any vertical shift of the nodes below; the
            	// caret then follows the end point read back from the node.
            	replaceContent(node, newTextContent);
            	TextNode.TextContent updatedContent = node.getContent();
            	PointF lastCharLeftBottom2 = updatedContent.getEndPoint();
		        caret.setPosition(lastCharLeftBottom2, false);
		        return node;  
            default:
            	// Reached only when beginInsert has chosen no mode.
            	state = STATE_NONE;
            	return null;
        }
	}

	@Override
	protected PointF computeStrokePosition(Strokes strokes) {
		RectF r = strokes.getBoundingBox();
		float leftBound = getLeftBound();
		float rightBound = getRightBound();
		float topBound = getTopBound();
		float bottomBound = getBottomBound();
		// Rejects strokes whose box lies wholly outside the bounds; merely touching an edge counts
		// as outside.
		if (r.bottom <= topBound ||
            r.right <= leftBound ||
            r.left >= rightBound ||
            r.top >= bottomBound) {
            return null;
        }
		
		r.left = Math.max(leftBound, r.left);
        r.top = Math.max(topBound, r.top);
        // maxBottom is the lowest bottom of all text nodes, or topBound when there are none, so
        // new text goes below everything already written.
        float maxBottom = topBound;
        List<TextNode> listNodes = canvas.getInk().getTextNodes();
        for (TextNode node : listNodes) {
            RectF rect = node.getContent().area;
            maxBottom= Math.max(maxBottom, rect.bottom);
        }
        
        // At least half the stroke's clamped height must lie below the point one line spacing
        // under that text. Example: topBound 0, maxBottom 100, spacing 20, stroke from 110 to 150:
        // top is 120, and 150-120 = 30 is not under 20, so the stroke is accepted.
        float top = Math.max(maxBottom + getLineSpacing(), r.top);
        if (r.bottom - top < r.height() / 2) {
            return null;
        }

        // The returned point ignores where the stroke sits: x is two character spacings in from
        // the left bound and y is two line spacings below the lowest text, which is 140 in the
        // example above.
        PointF p = new PointF();
        p.x = leftBound + getCharSpacing() * 2;
        p.y = maxBottom + getLineSpacing() * 2;
		return p;
	}
	
	
	/**
	 * True only when tc1 starts strictly higher; equal tops count as not above, so a node sharing
	 * the reference's top row is treated as below it.
	 */
	private static boolean isAbove(TextNode.TextContent tc1, TextNode.TextContent tc2) {
        if (tc1.area.top < tc2.area.top) {
            return true;
        }

        return false;
    }
	
	@Override
	protected TextNode addTextNode(TextNode textElement) {
	    List<TextNode> listNodes = canvas.getInk().getTextNodes();
	    TextNode.TextContent tContent = textElement.getContent();
	    float t = 0;
	    ArrayList<SceneNode> moveNodes = new ArrayList<SceneNode>();
	    // Half a character spacing of slack lets nodes that only touch the new node's box count as
	    // neighbours.
	    float tolerance = getCharSpacing() / 2;
	    if (t > tolerance) {
	        tContent.area.top += t;
	        tContent.area.bottom += t;
	        tContent.layout();
	        textElement.setStrokeWidth(textElement.getContent().getOutline());
	    }
	    boolean requsetLayout = false;
	    float moving = 0;
	    // Every node whose bottom reaches past the new top is a candidate to move. A real overlap
	    // with the new box sets the shift to the largest amount needed to put that node one line
	    // spacing below the new node. Example: new box 100 to 140, spacing 20, tolerance 5,
	    // existing node 130 to 170: it overlaps, so moving is 140+20-130 = 30.
	    for (TextNode node : listNodes) {
	        TextNode.TextContent tc = node.getContent();
	        if (tc.area.bottom + tolerance > tContent.area.top) {
	            moveNodes.add(node);
	            if (tc.area.top < tContent.area.bottom + tolerance) {
	                requsetLayout = true;
	                moving = Math.max(moving, tContent.area.bottom
	                        + getLineSpacing() - tc.area.top);
	            }
	        }
	    }
	    final float movingHeight = moving;
	    // With no overlap nothing is shifted even if candidates were collected; with one, all
	    // candidates move by the same amount.
	    if (!requsetLayout) {
	        moveNodes.clear();
	    }

	    final TextNode thisNode = textElement;
	    // Execute shifts the collected nodes down, lays each one out again, refreshes its stroke
	    // width from its new outline, and then notifies about the new node; undo mirrors this with
	    // the opposite shift and a different notification code.
	    Runnable executeRunnable = new Runnable() {

	        @Override
	        public void run() {
	            if (moveNodes.size() > 0) {
	                for (SceneNode e : moveNodes) {
	                    TextNode node = (TextNode) e;
	                    node.getContent().area.top += movingHeight;
	                    node.getContent().area.bottom += movingHeight;
	                    node.notifyAttributeChanged(11);
	                    node.getContent().layout();
	                    node.setStrokeWidth(node.getContent().getOutline());
	                }
	                canvas.getInk().notifyNodesChanged(moveNodes,
	                        2);
	            }
	            canvas.getInk().notifyNodeChanged(thisNode,
	                    1);
	        }
	    };

	    Runnable undoRunnable = new Runnable() {

	        @Override
	        public void run() {
	            if (moveNodes.size() > 0) {
	                for (SceneNode e : moveNodes) {
	                    TextNode node = (TextNode) e;
	                    node.getContent().area.top -= movingHeight;
	                    node.getContent().area.bottom -= movingHeight;
	                    node.notifyAttributeChanged(11);
	                    node.getContent().layout();
	                    node.setStrokeWidth(node.getContent().getOutline());
	                }
	                canvas.getInk().notifyNodesChanged(moveNodes,
	                        2);
	            }

	            canvas.getInk().notifyNodeChanged(thisNode,
	                    3);
	        }
	    };

	    // The action covers the new node and every moved node and is handed to the canvas's update
	    // tracker in its own action list.
	    HashSet<SceneNode> elements = new HashSet<SceneNode>();
	    elements.add(textElement);
	    elements.addAll(moveNodes);

	    UndoableAction action = InkActionUtils.createUndoRedoAction(
	            text, executeRunnable, undoRunnable, elements);
	    ActionList actionList = new ActionList(text, false);
	    actionList.add(action);
	    canvas.getUpdateTracker().addActionList(actionList, false);

	    return textElement;
	}
	
	@Override
	protected void replaceContent(TextNode textNode, TextNode.TextContent newContent) {
        TextNode.TextContent oldContent = textNode.getContent();
        float oldHeight = oldContent.area.height();
        float newHeight = newContent.area.height();
        ArrayList<SceneNode> moveNodes = new ArrayList<SceneNode>();
        // A height change of more than one unit moves every other node that is not strictly above
        // the old content by that difference. Example: height 40 growing to 80 pushes those nodes
        // down 40; shrinking back pulls them up.
        final float movingHeight = newHeight - oldHeight;
        if (Math.abs(movingHeight) > 1) {
             List<TextNode> listNodes = canvas.getInk().getTextNodes();
            for (TextNode n : listNodes) {
                if (n != textNode && !isAbove(n.getContent(), oldContent)) {
                    moveNodes.add(n);
                }
            }
        }
        // Execute and undo each shift first and then swap the content and its stroke width, so the
        // old content object is kept for undo.
        Runnable executeRunnable = new Runnable() {
            @Override
            public void run() {
                  if (moveNodes.size() > 0) {
                      for (SceneNode e : moveNodes) {
                          TextNode node = (TextNode) e;
                          node.getContent().area.top += movingHeight;
                          node.getContent().area.bottom += movingHeight;
                          node.notifyAttributeChanged(11);
                          node.getContent().layout();
                          node.setStrokeWidth(node.getContent().getOutline());
                      }
                      canvas.getInk().notifyNodesChanged(moveNodes,
                              2);
                  }
                  textNode.setContent(newContent);
                  textNode.setStrokeWidth(newContent.getOutline());
                  
                  canvas.getInk().notifyNodeChanged(textNode,2);
            }
        };

        Runnable undoRunnable = new Runnable() {
             @Override
              public void run() {
                 if (moveNodes.size() > 0) {
                     for (SceneNode e : moveNodes) {
                         TextNode node = (TextNode) e;
                         node.getContent().area.top -= movingHeight;
                         node.getContent().area.bottom -= movingHeight;
                         node.notifyAttributeChanged(11);
                         node.getContent().layout();
                         node.setStrokeWidth(node.getContent().getOutline());
                     }
                     canvas.getInk().notifyNodesChanged(moveNodes,
                             2);
                 }
                 textNode.setContent(oldContent);
                 textNode.setStrokeWidth(oldContent.getOutline());
                 canvas.getInk().notifyNodeChanged(textNode,2);
             }
        };
        HashSet<SceneNode> elements = new HashSet<SceneNode>();
        elements.add(textNode);
        elements.addAll(moveNodes);

        UndoableAction action = InkActionUtils.createUndoRedoAction(
                text, executeRunnable, undoRunnable, elements);
        ActionList actionList = new ActionList(text, false);
        actionList.add(action);
        canvas.getUpdateTracker().addActionList(actionList, false);

        return;
	}
	
	@Override
	protected void removeNode(TextNode textNode){
	    TextNode.TextContent tc = textNode.getContent();
	    ArrayList<SceneNode> moveNodes = new ArrayList<SceneNode>();

	    // Removal closes the gap: nodes not above the removed one move up by its height plus one
	    // line spacing, so height 40 with spacing 20 moves them up 60.
	    final float movingHeight = -tc.area.height() - getLineSpacing();
	    if (Math.abs(movingHeight) > 1) {
	         List<TextNode> listNodes = canvas.getInk().getTextNodes();
	        for (TextNode node : listNodes) {
	            if (node != textNode && !isAbove(node.getContent(), tc)) {
	                moveNodes.add(node);
	            }
	        }
	    }
	    // Execute and undo differ only in the sign of the shift and in the notification code sent
	    // for the removed node.
	    Runnable executeRunnable = new Runnable() {
	         @Override
	          public void run() {
	              if (moveNodes.size() > 0) {
	                  for (SceneNode e : moveNodes) {
	                      TextNode node = (TextNode) e;
	                      node.getContent().area.top += movingHeight;
	                      node.getContent().area.bottom += movingHeight;
	                      node.notifyAttributeChanged(11);
	                      node.getContent().layout();
	                      node.setStrokeWidth(node.getContent().getOutline());
	                  }
	                  canvas.getInk().notifyNodesChanged(moveNodes,
	                          2);
	              }
	              canvas.getInk().notifyNodeChanged(textNode,
	                      3);
	          }
	    };
	    Runnable undoRunnable = new Runnable() {
	          @Override
	          public void run() {
	             if (moveNodes.size() > 0) {
	                 for (SceneNode e : moveNodes) {
	                     TextNode node = (TextNode) e;
		                  node.getContent().area.top -= movingHeight;
		                  node.getContent().area.bottom -= movingHeight;
		                  node.notifyAttributeChanged(11);
		                  node.getContent().layout();
		                  node.setStrokeWidth(node.getContent().getOutline());
	                  }
	                  canvas.getInk().notifyNodesChanged(moveNodes,
	                          2);
	              }               
	              canvas.getInk().notifyNodeChanged(textNode,
	                      1);
	         }
	    };
	    
	    HashSet<SceneNode> elements = new HashSet<SceneNode>();
        elements.add(textNode);
        elements.addAll(moveNodes);

        UndoableAction action = InkActionUtils.createUndoRedoAction(
                text, executeRunnable, undoRunnable, elements);
        ActionList actionList = new ActionList(text, false);
        actionList.add(action);
        canvas.getUpdateTracker().addActionList(actionList, false);

	    return ;  
	}
	
	
	// Finds a text node whose end point lies close enough to the given stroke bounds to continue it.
	private TextNode findOverlappingNode(RectF rect) {
		List<TextNode> list = canvas.getInk().getTextNodes();
        // When more than half the stroke's width lies right of a node's end point, the stroke must
        // share more than half its height with the band one line spacing above and below that end.
        // Otherwise more than a third of its height must lie between the end's y and one spacing
        // below it. Example: stroke x 100-200, y 50-90, end (120,80), spacing 30: 80 > 50, and the
        // band 50-90 gives 40 > 20, so it matches.
        float halfWidth = rect.width() / 2;
        float lineSpacing = getLineSpacing();
        float area = rect.height() * rect.width();
        // Nodes are checked in list order and the first match is returned.
        for (TextNode textNode : list) {
            PointF p = textNode.getContent().getEndPoint();
            float t_top = Math.max(rect.top, p.y - lineSpacing);
            float t_bottom = Math.min(rect.bottom, p.y + lineSpacing);
            float t_left = Math.max(rect.left, p.x);
            if (rect.right - t_left > halfWidth)
            {
                if (t_bottom - t_top > rect.height() / 2) {
                    return textNode;
                }
            }
            else
            {
                if (t_bottom - Math.max(rect.top, p.y) > rect.height() / 3) {
                    return textNode;
                }
            }
        }
		return null;
	}
}
