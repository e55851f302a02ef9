/*
 * Places a pen-input caret near the hovered point and lays recognized handwriting out as text
 * nodes on the canvas's text layer. measurePenCaret converts the pointer into content coordinates,
 * records it in HoverAI and calls updateCaretPosition. That method snaps the caret to the line
 * grid and may pick a node to append to. layout then either appends the text to that node or
 * builds a new node, and hides the caret until the next measure. insert, update and delete merge
 * nearby following nodes and register their change with the canvas undo/redo list, and the HoverAI
 * prefer area keeps recent writing attached to the node it last extended.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Spannable;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.Span;
import com.elnovex.widget.inkBrowser.gvt.SpannedText;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class NearestLayout extends AbstractLayout {

    /** * The distance between two blocks. */
    private static final float MERGE_GAP = 40;

    /** * Two objects' distance that is inferior to this value, considered to be equal. */
    private static final float SNAP_TOLERANCE = 8;

    /**
     * Set by updateCaretPosition when the caret sits at a node's text end; layout appends to this
     * node when it is set and creates a new node when it is null.
     */
    private SpannedTextNode targetNode = null;
    /**
     * Scratch point shared by measurePenCaret, updateCaretPosition and erase, so each call
     * overwrites the pointer stored by the others.
     */
    private PointF pointerPoint = new PointF();

    private HoverAI hoverAI = new HoverAI();

    public NearestLayout(InkCanvas canvas) {
        super(canvas);
    }

    /**
     * Snaps y to the bottom of the line below it.
     */
    private float snapToLineTop(float ascendent, float lineHeight, float y) {
        // The 4-unit bias pushes a point just above a grid line onto that line. Example: ascendent
        // 10, lineHeight 30, y 50 gives ty 54, floor(44/30 + 1) = 2, result 2*30 + 10 = 70.
        float ty = y + 4;
        if (ty < ascendent) {
            // Points above the first grid line go to the bottom of the first line.
            return ascendent + lineHeight;
        }

        return (float) (Math.floor((ty - ascendent) / lineHeight + 1) * lineHeight) + ascendent;
    }


    private float clampToLeft(float left, float lineHeight, float x) {
        // lineHeight is not used; the result is x, but never less than the left margin.
        return (x > left) ? x : left;
    }

    @Override
    public void measurePenCaret(float x, float y) {
        PointF tmp = pointerPoint;
        tmp.x = x;
        tmp.y = y;

        // Converts view coordinates into content coordinates with the inverse canvas matrix, so
        // the pointer is compared in the same space as node positions.
        Helper.transform(mCanvas.mInvertMatrix, tmp, tmp);

        // Because the trace is reset before each sample, the hover point computed later is just
        // this one sample.
        hoverAI.reset();
        // The x value is recorded SNAP_TOLERANCE left of the pointer.
        hoverAI.traceHover(tmp.x - SNAP_TOLERANCE, tmp.y);
        updateCaretPosition();
    }

    /**
     * Update caret position.
     */
    private void updateCaretPosition() {
        float top;
        float left;
        int insertBeforeNeighbor = -1;
        boolean foundLineTop = false;

        PointF xy = pointerPoint;
        // Leaves xy as it is when the trace is empty.
        hoverAI.getHoverPoint(xy);

        // Adjust vertical
        top = snapToLineTop(getTop(), getLineHeight(), xy.y);

        // Adjust horizontal
        left = clampToLeft(getLeft(), getLineHeight(), xy.x - 10);

        // Cleared on each pass so an append target from an earlier hover is not reused; only the
        // second branch below or the prefer area sets it again.
        targetNode = null;

        // The loop assumes children are ordered top to bottom: it stops at the first node that
        // starts below the caret line and skips nodes that end above it.
        List<GraphicsNode> nodes = getTextLayerNode().getChildren();
        for (int i = 0; i < nodes.size(); i++) {
            SpannedTextNode node = (SpannedTextNode)nodes.get(i);

            PointF ltp = node.getLeftTop();
            // A node without geometry ends the update and leaves the caret's visibility unchanged.
            if (ltp == null) return;
            if (Helper.smaller(top, ltp.y, SNAP_TOLERANCE)) break;

            PointF lbp = node.getTextEndLeftBottom();
            if (lbp == null) return;
            if (Helper.larger(top, lbp.y, SNAP_TOLERANCE)) continue;

            float lineHeight = node.getLineHeight(0);

            // The caret line is the node's first line and the pointer is left of the node's start,
            // so the caret goes before this node.
            if (Helper.equals(top, ltp.y + lineHeight, SNAP_TOLERANCE)
                    && Helper.smaller(xy.x, ltp.x, SNAP_TOLERANCE)) {
                // Only the first matching node sets the insert index; top is snapped here unless a
                // target node is already set.
                if (targetNode == null) {
                    top = ltp.y + lineHeight;
                }
                if (!foundLineTop) {
                    insertBeforeNeighbor = i;
                    foundLineTop = true;
                }
            } else if (xy.y > lbp.y - lineHeight - lineHeight / 2 && Helper.larger(xy.x
                    , lbp.x - lineHeight / 2, SNAP_TOLERANCE)) {
                // The pointer is near or below the node's last line and right of its text end, so
                // the caret takes that line's bottom.
                top = lbp.y;

                // Append to this node when the pointer is close to its text end
                if (lbp.x + lineHeight > xy.x) {
                    // Within one line height past the text end, the new text is appended to this
                    // node rather than becoming a new node.
                    targetNode = node;
                    left = lbp.x;
                }
                // Any following node is the neighbour that the caret must not overlap.
                insertBeforeNeighbor = i + 1;
            } else {
                // Otherwise the caret line falls inside the node's body. That is allowed only on
                // the node's first line; in any other case the caret is hidden.
                if (Helper.equals(top, ltp.y, SNAP_TOLERANCE)) {
                    // Continue if Top equals parent.Top
                } else {
                    caret.setVisible(false);
                    return;
                }
            }
        }

        // A node that was written to within the last few seconds wins over the loop's result when
        // the pointer lies in its prefer area.
        SpannedTextNode attachTarget = hoverAI.getAttachNode();
        if (attachTarget != null) {
            RectF assist = hoverAI.getPreferArea();
            if (assist != null && assist.contains(xy.x, xy.y)) {
                PointF pos = attachTarget.getTextEndLeftBottom();
                targetNode = attachTarget;
                left = pos.x;
                top = pos.y;
            }
        }

        caret.setPosition(left, top, false);

        // If the caret would reach into the next node's first line, the caret is set to run from
        // its own start to that node's left-top corner.
        if (insertBeforeNeighbor != -1 && insertBeforeNeighbor < nodes.size()) {
            SpannedTextNode node2 = (SpannedTextNode) nodes.get(insertBeforeNeighbor);
            // the follow node may be very close, so do adjust
            PointF tpf = caret.getEndPointF();
            PointF ltpf = node2.getLeftTop();
            float lh = node2.getLineHeight(0);
            // ltpf now marks the bottom of the neighbour's first line.
            ltpf.y += lh;
            if (Helper.larger(tpf.y, ltpf.y, SNAP_TOLERANCE)
                    || (Helper.equals(tpf.y, ltpf.y, SNAP_TOLERANCE) && Helper.larger(tpf.x, ltpf.x, 0.1f))) {
                tpf.x = left;
                tpf.y = top;
                caret.setPosition(tpf, ltpf, false);
            }
        }
        // Reached only when no node hid the caret, so a position was set above.
        caret.setVisible(true);
    }

    /**
     * Aligns xy.x with a node's text start when xy is about one line below its text end or one
     * line above its text start. Example: h 30, text start x 100, xy.x 112 is within 15, so xy.x
     * becomes 100.
     */
    private void snapToCharacterX(PointF xy) {
        float h = getLineHeight();
        List<GraphicsNode> nodes = getTextLayerNode().getChildren();

        if (nodes == null) {
            return;
        }
        for (int i = 0; i < nodes.size(); i++) {
            SpannedTextNode node = (SpannedTextNode) nodes.get(i);

            PointF p0 = node.getTextEndLeftBottom();
            PointF p1 = node.getTextStartLeftBottom();

            if (Helper.equals(xy.y, p0.y + h, 3.0f)
                    || Helper.equals(xy.y + h, p1.y, 3.0f)) {
                if (Helper.equals(xy.x, p1.x, h / 2)) {
                    xy.x = p1.x;
                }
            }
        }
    }

    @Override
    public void layout(Strokes strokes, String text, String[] candidates) {
        // The caret is hidden at the end of each layout, so every layout needs a fresh
        // measurePenCaret first.
        if (caret.isVisible() == false) {
            return;
        }

        if (targetNode == null) {
            SpannedText spanText = SpannedText.Factory.newInstance(text, getFontSize(),
                    getFontColor(), getFontFamily());

            // The caret position is its bottom-left point; the start top-left is derived below by
            // subtracting the caret's line height.
            PointF xy = caret.getPoistion(false);
            snapToCharacterX(xy);

            // Add candidate spans
            int len = text.length();
            // candidates needs at least text.length() entries; a non-empty entry adds a
            // CandidateSpan over the one character at the same index.
            for (int i = 0; i < len; i++) {
                String candidate = candidates[i];
                if (candidate != null && candidate.length() > 0) {
                    spanText.setSpan(new Span.CandidateSpan(candidate.toCharArray()), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Converts the caret's bottom-left point to a top-left offset from the layer origin.
            // Example: caret (120, 200), line height 30, left 20, top 10 gives (100, 160).
            float ltopX = xy.x - getLeft();
            float ltopY = xy.y - caret.getLineHeight() - getTop();

            spanText.setStartLeftTop((int) ltopX, (int) ltopY);

            SpannedTextNode node = new SpannedTextNode();
            node.setSpanText(spanText);
            insert(node);
            // Records the node and the stroke box so the next stroke can attach to this node.
            hoverAI.traceLayoutStrokes(node, strokes);

        } else {
            SpannedText spanText;
            // The clone leaves the node's current text unchanged until update takes its trimmed
            // copy for undo.
            spanText = targetNode.getSpannedText().clone();
            int st = spanText.length();
            SpannedText spanText_t = SpannedText.Factory.newInstance(text, getFontSize(),
                    getFontColor(), getFontFamily());
            spanText.append(spanText_t);
            int et = spanText.length();

            // New characters start at the old length. Example: old length 5 and text "ab" give
            // spans at indexes 5 and 6 from candidates 0 and 1.
            for (int i = st; i < et; i++) {
                String candidate = candidates[i - st];
                if (candidate != null && candidate.length() > 0) {
                    spanText.setSpan(new Span.CandidateSpan(candidate.toCharArray()), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            update(targetNode, spanText);
            hoverAI.traceLayoutStrokes(targetNode, strokes);
        }

        // Hiding the caret makes another layout do nothing until the caret is measured again.
        caret.setVisible(false);
    }

    /**
     * Merges into the node the following nodes that start above its text end,
     * or on the same line close behind it.
     *
     * @param node Layout change text node.
     * @param selectedItems Selected follow node list.
     */
    private void mergeFollowingNodes(SpannedTextNode node, List<GraphicsNode> selectedItems) {
        // Appends to node's text every following node that starts above its text end, or on the
        // same line within MERGE_GAP of it, and collects those followers for the undo action.
        TextLayerNode parent = getTextLayerNode();
        List<GraphicsNode> items = parent.getChildren();

        if (node.getLayout() == null) {
            parent.measureLayout(node);
        }

        int pos;
        // A child node is checked from the next index on. For a node not yet in the layer, the
        // start is the first child that compareTo ranks after it.
        if (node.getParent() == parent) {
            pos = parent.indexOf(node) + 1;
        } else {
            pos = 0;
            for (Iterator<GraphicsNode> it = items.iterator(); it.hasNext();) {
                SpannedTextNode nodeT = (SpannedTextNode) it.next();
                int r = node.compareTo(nodeT);
                if (r < 0) break;
                pos++;
            }
        }

        SpannedTextNode nodeT;
        PointF f0;
        PointF f1;
        SpannedText spanText = node.getSpannedText();

        // Scanning stops at the first follower that fails the test, so only a contiguous run of
        // followers is merged.
        for (int i = pos; i < items.size(); i++) {
            f0 = node.getTextEndLeftBottom();
            nodeT = (SpannedTextNode) items.get(i);
            f1 = nodeT.getTextStartLeftBottom();

            // Example: end x 100 on the same line; a follower starting at 135 merges (100 + 40 >=
            // 135), one starting at 150 stops the scan.
            if (Helper.smaller(f1.y, f0.y, SNAP_TOLERANCE)
                    || (Helper.equals(f1.y, f0.y, SNAP_TOLERANCE) && (f0.x + MERGE_GAP) >= f1.x)) {
                selectedItems.add(nodeT);
                spanText.append(nodeT.getSpannedText());
            } else {
                break;
            }
        }

        node.setSpanText(spanText);
        // Remeasures the layout after the merge so later calls see the merged geometry.
        parent.measureLayout(node);
    }

    @Override
    public void insert(final SpannedTextNode node) {
        // new node
        final SpannedText spanText = node.getSpannedText();
        // Empty text creates no node and records no undo action.
        if (spanText == null || spanText.length() == 0) {
            return;
        }

        final ArrayList<GraphicsNode> followers = new ArrayList<GraphicsNode>();

        mergeFollowingNodes(node, followers);

        // Undo swaps the update codes given to the node and to its merged followers.
        Runnable execute = new Runnable() {
            public void run() {
                mCanvas.getInk().updateShapeNode(node, 1);
                mCanvas.getInk().updateShapeNodes(followers, 3);
            }
        };

        Runnable undo = new Runnable() {
            public void run() {
                mCanvas.getInk().updateShapeNode(node, 3);
                mCanvas.getInk().updateShapeNodes(followers, 1);
            }
        };

        // Every node the action touches is handed to the undo/redo action.
        HashSet<GraphicsNode> list = new HashSet<GraphicsNode>();

        list.add(node);
        list.addAll(followers);

        UndoRedoAction undoRedoAction = ShapeToolkit.getUndoRedoAction("", execute, undo, list);
        UndoRedoActionList actionList = new UndoRedoActionList("", false);
        actionList.add(undoRedoAction);
        mCanvas.getUndoRedo().addActionList(actionList, false);
    }

    @Override
    public SpannedTextNode update(final SpannedTextNode node, final SpannedText text) {
        SpannedText spanText = node.getSpannedText();

        // Text that trims to nothing removes the node's whole text instead.
        if (spanText == null || text.trim().length() == 0) {
            delete(node, 0, spanText.length());
            return node;
        }

        // Get the clip bounds.
        final RectF bounds = new RectF(node.getGlobalBounds());

        // Invalidates the area of the old text before the text is replaced.
        mCanvas.invalidate(bounds);

        // The trimmed old text is taken before setSpanText and is restored by undo.
        final SpannedText spanText_t = node.getSpannedText().trim();

        node.setSpanText(text);

        final ArrayList<GraphicsNode> followers = new ArrayList<GraphicsNode>();
        mergeFollowingNodes(node, followers);
        // The ascent pads the invalidated area above and below in undo and redo.
        final float asc = getAscent();

        Runnable execute = new Runnable() {
            public void run() {
                RootGraphicsNode rootGraphicsNode = node.getRoot();
                // A node that is no longer attached to a root is not updated.
                if (rootGraphicsNode == null) {
                    return;
                }
                rootGraphicsNode.invalidate(bounds);

                mCanvas.getInk().updateShapeNode(node, 2);
                mCanvas.getInk().updateShapeNodes(followers, 3);
            }
        };

        Runnable undo = new Runnable() {
            public void run() {
                node.setSpanText(spanText_t);
                RectF curBounds = node.getGeometryBounds();
                mCanvas.invalidate(curBounds.left, curBounds.top - asc,
                        curBounds.right, curBounds.bottom + asc);

                mCanvas.getInk().updateShapeNode(node, 2);
                mCanvas.getInk().updateShapeNodes(followers, 1);

                // Clears the pen caret position after the text changes back.
                getPenInputCaret().setNullPostion();
            }
        };

        // Redo applies the trimmed new text, while execute keeps the text set above.
        Runnable redo = new Runnable() {
            public void run() {
                SpannedText deleteText = text.trim();
                node.setSpanText(deleteText);
                RectF curBounds = node.getGeometryBounds();
                mCanvas.invalidate(curBounds.left, curBounds.top - asc,
                        curBounds.right, curBounds.bottom + asc);

                mCanvas.getInk().updateShapeNode(node, 2);
                mCanvas.getInk().updateShapeNodes(followers, 3);

                getPenInputCaret().setNullPostion();
            }
        };

        HashSet<GraphicsNode> list = new HashSet<GraphicsNode>();

        list.add(node);
        list.addAll(followers);

        UndoRedoAction undoRedoAction = ShapeToolkit.getUndoRedoAction("", execute, undo, redo, list);
        UndoRedoActionList actionList = new UndoRedoActionList("", false);
        actionList.add(undoRedoAction);
        mCanvas.getUndoRedo().addActionList(actionList, false);

        return node;
    }

    @Override
    public void delete(final SpannedTextNode node) {
        final SpannedText spanText = node.getSpannedText();
        // Bounds are read before trimming so the whole old area is invalidated.
        final RectF bounds = node.getGeometryBounds();

        node.invalidate();
        // Adjust clip bounds.
        mCanvas.invalidate(bounds);

        final SpannedText delete = spanText.trim();

        // The text is replaced only when trim returned a different object.
        if (delete != spanText) {
            node.setSpanText(delete);
        }

        Runnable execute = new Runnable() {
            public void run() {
                mCanvas.getInk().updateShapeNode(node, 3);
            }
        };

        Runnable undo = new Runnable() {
            public void run() {
                mCanvas.getInk().updateShapeNode(node, 1);
            }
        };

        HashSet<GraphicsNode> list = new HashSet<GraphicsNode>();
        list.add(node);

        UndoRedoAction undoRedoAction = ShapeToolkit.getUndoRedoAction("", execute, undo, list);
        UndoRedoActionList actionList = new UndoRedoActionList("", false);

        actionList.add(undoRedoAction);
        mCanvas.getUndoRedo().addActionList(actionList, false);
    }

    @Override
    public void delete(SpannedTextNode node, int start, int end) {
        int len = node.getSpannedText().length();

        // An end at or before 0, or a range covering the whole text, deletes the whole node.
        if (end <= 0 || (start <= 0 && end >= len)) {
            delete(node);
            return;
        }

        if (start >= end) {
            return;
        }

        // Works on a clone so the node's text stays intact until update takes it for undo.
        final SpannedText spanText = node.getSpannedText().clone();
        for (int i = start; i < end; i++) {
            // Erased characters are replaced by the DEL placeholder
            if (spanText.charAt(i) != '\u007f') {
                // Replacing with the DEL placeholder keeps the text length, so offsets of other
                // characters stay valid. Example: length 6, start 2, end 4 marks indexes 2 and 3.
                spanText.replace(i, i + 1, "\u007f");
                spanText.setSpan(new Span.DumpSpan(node.getAscent()), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        update(node, spanText);
    }

    @Override
    public SpannedTextNode erase(float x, float y) {
        // The point is used as given, with no inverse-matrix transform as in measurePenCaret, and
        // it overwrites the shared pointer.
        PointF tmp = pointerPoint;
        tmp.x = x;
        tmp.y = y;

        SpannedTextNode node = getSpannedTextNode(tmp);

        if (node == null) {
            return null;
        }

        // An offset of -1 means no character is under the point.
        int start = getOffset(node, tmp, false);
        if (start > -1) {
            SpannedText sp = node.getSpannedText();
            if (sp.charAt(start) != '\u007f') {
                sp = sp.clone();
                sp.replace(start, start + 1, "\u007f");
                sp.setSpan(new Span.DumpSpan(node.getAscent()), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                node = update(node, sp);
                return node;
            }
        }
        // Returns null when nothing was erased, including a character that is already a
        // placeholder.
        return null;
    }

    @Override
    public void showSelection(PointF pointerStart, PointF pointerEnd) {

    }

    @Override
    public void showInsertion(SpannedTextNode node, int dropMagic) {

    }

    /**
     * Keeps a ring buffer of recent hover samples and an area, valid for PREFER_TIMEOUT_MS after
     * the last layout, where new writing attaches to the node laid out last.
     */
    public class HoverAI {

        private static final int SAMPLE_COUNT = 50;
        private static final long PREFER_TIMEOUT_MS = 3000L;

        /**
         * Holds x and y pairs: sample k is at indexes 2k and 2k+1.
         */
        float[] traceXY = new float[SAMPLE_COUNT * 2];
        long[] traceTimes = new long[SAMPLE_COUNT];
        boolean traceFull = false;
        /**
         * Index into traceXY of the next free slot; it is always even.
         */
        int traceIndex = 0;

        private RectF preferArea = new RectF();
        private SpannedTextNode attachNode = null;
        long layoutTime = 0L;

        float minDistance = Float.POSITIVE_INFINITY;

        public void reset() {
            traceFull = false;
            traceIndex = 0;
        }

        public void traceHover(float x, float y) {
            // traceIndex / 2 is the sample slot matching this x, y pair.
            traceTimes[traceIndex / 2] = SystemClock.elapsedRealtime();
            traceXY[traceIndex] = x;
            traceXY[traceIndex + 1] = y;
            traceIndex += 2;
            // After 50 samples the buffer wraps and traceFull marks every slot as holding a
            // sample.
            if (traceIndex >= traceXY.length) {
                traceIndex = 0;
                traceFull = true;
            }
        }

        public void traceLayoutStrokes(SpannedTextNode node, Strokes strokes) {
            if (node == null && strokes == null) {
                return;
            }

            attachNode = node;

            RectF hrect = strokes.getBoundingBox();
            PointF lbp = node.getTextEndLeftBottom();

            RectF assist = preferArea;

            // The area spans the strokes' height, from just left of the text end to four font
            // sizes past the strokes' right edge. Example: font size 20 puts the right edge 80
            // past the strokes.
            assist.left = lbp.x - 1;
            assist.top = hrect.top;
            assist.bottom = hrect.bottom;

            float size = getTextLayerNode().getFontSize();
            assist.right = hrect.right + size * 2 * 2;

            preferArea = assist;
            // This time starts the PREFER_TIMEOUT_MS window checked by getPreferArea.
            layoutTime = SystemClock.elapsedRealtime();
        }

        public RectF getPreferArea() {
            // More than 3000 ms after the last layout, the area no longer applies.
            if (SystemClock.elapsedRealtime() - layoutTime > PREFER_TIMEOUT_MS) {
                return null;
            }
            return preferArea;
        }

        public SpannedTextNode getAttachNode() {
            return attachNode;
        }

        /**
         * Averages the x of the newest nSamples samples, walking back from traceIndex. Example: a
         * full buffer with traceIndex 0 first reads index 98, the newest pair.
         */
        private float averageX(int nSamples) {
            nSamples = Math.min(nSamples, sampleCount());
            int count = nSamples;
            float sum = 0f;
            int curIdx = traceIndex;
            while(nSamples > 0) {
                curIdx -= 2;
                if (curIdx < 0) {
                    curIdx += traceXY.length;
                }
                sum += traceXY[curIdx];
                nSamples--;
            }
            // With no samples count is 0, so callers check for an empty trace first, as
            // getHoverPoint does.
            return sum / count;
        }

        /**
         * @return the current target sample number.
         */
        private int sampleCount() {
            // Number of samples held: 50 once the buffer has wrapped, otherwise the pairs written
            // so far.
            return traceFull ? SAMPLE_COUNT : (traceIndex / 2);
        }

        private float averageY(int nSamples) {
            nSamples = Math.min(nSamples, sampleCount());
            int count = nSamples;
            float sum = 0f;
            int curIdx = traceIndex;
            while(nSamples > 0) {
                curIdx -= 2;
                if (curIdx < 0) {
                    curIdx += traceXY.length;
                }
                sum += traceXY[curIdx + 1];
                nSamples--;
            }
            return sum / count;
        }

        /**
         * Returns the computed hover point of the trace.
         * @param point the point which will contains the result
         */
        public void getHoverPoint(PointF point) {
            // An empty trace leaves point unchanged.
            if (!traceFull  && traceIndex == 0) {
                return;
            }

            // x comes from the newest sample alone.
            point.x = averageX(1);

            float v1, v2;
            v1 = averageY(10);
            v2 = averageY(30);

            // y takes the larger of the 10-sample and 30-sample averages. Example: 100 and 104
            // give 104.
            if (v1 < v2) {
                point.y = v2;
            } else {
                point.y = v1;
            }
        }
    }
}
