/*
 * Base class for editor tools that move, resize, rotate and skew scene nodes. Each gesture is
 * previewed as a blue outline of stroke width 1 on the overlay canvas and committed as an undoable
 * action. A gesture is a pair of calls: drag then endDrag, or transformItem then endItemTransform.
 * The first call of a pair builds the preview, adds it to the board and may hide the first target.
 * The end call removes the preview, shows the target again and returns the action built by
 * applyElementTransform. The dragging and moved flags carry state between those calls, and in this
 * class only the first node of a target set is previewed and transformed.
 */
package com.elnovex.widget.a.shape;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.graphics.GeometryMapper;
import com.elnovex.widget.a.editor.DrawLayer;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.a.selection.ActionItem;
import com.elnovex.widget.a.undo.ActionList;
import com.elnovex.widget.a.undo.UndoableAction;
import com.elnovex.widget.editor.ShapeEditor;
import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.HashSet;

public abstract class ElementTool {

    public static final int MODE_NONE = 0;
    public static final int MODE_MOVE = 1;
    public static final int MODE_SKEW = 2;
    public static final int MODE_RESIZE = 3;
    public static final int MODE_ROTATE = 4;
    public static final int MODE_TRANSFORM = 5;

    /**
     * Smallest width or height, in the units of the bounds, that computeResizeMatrix lets a
     * rectangle shrink to.
     */
    protected static final int MIN_SIZE = 5;
    /**
     * Distance the pointer must move on at least one axis before drag starts moving the preview.
     */
    protected static final float MIN_DISTANCE = 5;

    protected ShapeEditor editor;
    protected OverlayCanvas board;

    protected String name = "";
    protected String createLabel = "";
    protected String moveLabel = "";
    protected String resizeLabel = "";
    protected String rotateLabel = "";
    protected String deleteLabel = "";

    protected DrawLayer previewLayer;
    protected Path path;

    /**
     * Set by the first drag or transformItem call of a gesture and cleared by the matching end
     * call, so the preview is added and the target hidden only once per gesture.
     */
    protected boolean dragging = false;
    /**
     * Becomes true once a drag passes MIN_DISTANCE and stays true until endDrag turns it into a
     * move action.
     */
    protected boolean moved = false;

    /**
     * Bounds of the previewed path, filled by initPreview or the element-path branch of
     * updatePreview; drag offsets the preview from their left and top.
     */
    protected RectF bounds = new RectF();

    public String getName() {
        return name;
    }

    /**
     * Chooses the path updatePreview shows: true for the InkActionUtils path placed at its bounds,
     * false for the local path with the node's local matrix.
     */
    protected boolean fromElementPath = false;
    /**
     * When true, applyElementTransform applies the new matrix before the node's own matrix, in the
     * node's local space; endItemTransform sets it only around the resize commit.
     */
    protected boolean preConcat = false;

    /**
     * Shared result object of centerOf, overwritten on each call.
     */
    protected PointF centerPoint = new PointF();
    /**
     * Scratch rectangle reused by every computeResizeMatrix call.
     */
    protected RectF tempBounds = new RectF();

    public ElementTool(ShapeEditor context) {
        editor = context;
        board = editor.getCanvas();
    }

    public OverlayCanvas getBoard() {
        return board;
    }

    /**
     * Registers this tool with the editor helper as the current tool, in MODE_MOVE.
     */
    public void begin() {
        editor.getEditorHelper().setCurrentTool(MODE_MOVE, this);
    }

    public void end() {
        editor.getEditorHelper().clearTool(editor.strokeShape);
    }

    public abstract boolean handleTouch(MotionEvent event, int action);

    /**
     * Records the node's creation as a one-action list labelled createLabel and hands it to the
     * board's update tracker; the redo step also resets the selection. Returns the node, or null
     * when given null, in which case nothing is recorded.
     */
    protected SceneNode addElement(SceneNode node) {
        if (node != null) {
            final SceneNode shapeElement = node;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    board.getController().resetSelection();
                    board.getInk().notifyChange(shapeElement, 1);
                }
            };
            Runnable undoer = new Runnable() {
                @Override
                public void run() {
                    board.getInk().notifyChange(shapeElement, 3);
                }
            };
            HashSet<SceneNode> targets = new HashSet<SceneNode>();
            targets.add(shapeElement);
            UndoableAction action = InkActionUtils.createUndoRedoAction(
                    createLabel, runnable, undoer, targets);
            ActionList list = new ActionList(createLabel, false);
            list.add(action);
            board.getUpdateTracker().addAction(list, false);
            return shapeElement;
        } else {
            return null;
        }
    }

    public abstract boolean canHandle(SceneNode shape);

    public int getMaxLevel() {
        return 2;
    }

    /**
     * Returns null here: this class supplies no action items.
     */
    public HashSet<ActionItem> collectItems(HashSet<SceneNode> targets,
            int level) {
        return null;
    }

    /**
     * Drags the first target, showing an outline preview once the pointer
     * has moved far enough.
     * */
    public void drag(HashSet<SceneNode> targets, PointF firstPoint,
            PointF currentPoint) {

        // First call of a drag: previews the target's element path at its bounds, draws it with
        // the board's matrix and hides the real node, since hasItem(null) is false under the base
        // rule.
        if (!dragging) {
            fromElementPath = true;
            updatePreview(targets);
            previewLayer.setMatrix(board.matrix);
            board.addDrawable(2, previewLayer);
            dragging = true;
            if (!hasItem(null)) {
                board.getBrowser().setElementVisible(targets.iterator().next(),
                        false);
            }
        }

        // Until the pointer passes MIN_DISTANCE on either axis the preview stays put; from
        // (100,100), a point at (103,104) is ignored while (106,100) starts the move.
        if (!moved) {
            if ((Math.abs(currentPoint.x - firstPoint.x) < MIN_DISTANCE)
                    && (Math.abs(currentPoint.y - firstPoint.y) < MIN_DISTANCE)) {
                return;
            }
        }
        // The preview's top-left follows the pointer's total offset from firstPoint; with
        // bounds.left 20 and a drag from x 100 to 130 it sits at x 50.
        moved = true;
        previewLayer.setOffset(bounds.left + currentPoint.x - firstPoint.x,
                bounds.top + currentPoint.y - firstPoint.y);
    }

    /**
     * Matches the element-path branch of updatePreview, but takes the path from the overridable
     * getElementPath and leaves fromElementPath unchanged.
     */
    protected void initPreview(HashSet<SceneNode> targets) {
        if (previewLayer == null) {
            previewLayer = new DrawLayer();
        }
        SceneNode node = targets.iterator().next();
        Path path = getElementPath(node);
        path.computeBounds(bounds, true);
        previewLayer.setPath(path, bounds);
        previewLayer.setOffset(bounds.left, bounds.top);
        previewLayer.setColor(Color.BLUE);
        previewLayer.setStrokeWidth(1);
    }

    protected void updatePreview(HashSet<SceneNode> targets) {
        if (previewLayer == null) {
            previewLayer = new DrawLayer();
        }
        SceneNode node = targets.iterator().next();
        Path path = null;
        if (!fromElementPath) {
            path = node.getLocalPath();
            Matrix matrix = node.getLocalMatrix();
            previewLayer.setPath(path, matrix);
        } else {
            path = InkActionUtils.getNodePath(node);
            path.computeBounds(bounds, true);
            previewLayer.setPath(path, bounds);
            previewLayer.setOffset(bounds.left, bounds.top);
        }
        previewLayer.setColor(Color.BLUE);
        previewLayer.setStrokeWidth(1);
    }

    /**
     * Base rule: any non-null item counts, and transformItem keeps the node visible when this
     * returns true.
     */
    protected boolean hasItem(ActionItem item) {
        return item != null;
    }

    public Path getElementPath(SceneNode node) {
        return InkActionUtils.getNodePath(node);
    }

    /**
     * Removes the preview set up by drag and shows the node again. Returns a move action only when
     * the drag passed MIN_DISTANCE, otherwise null.
     */
    public UndoableAction endDrag(HashSet<SceneNode> targets,
            PointF firstPoint, PointF currentPoint) {
        if (dragging) {
            dragging = false;
            fromElementPath = false;
            board.removeDrawable(previewLayer);
            previewLayer.setPath(null);
            board.getBrowser()
                    .setElementVisible(targets.iterator().next(), true);
        }
        if (moved) {
            moved = false;
            // currentPoint is changed in place into the total translation, so the caller's point
            // no longer holds the pointer position.
            currentPoint.offset(-firstPoint.x, -firstPoint.y);
            return moveElements(targets, currentPoint);
        }
        return null;
    }

    /**
     * Previews a handle gesture chosen by item.type: 4 translates, 5 resizes and 6 rotates. Unlike
     * drag there is no MIN_DISTANCE threshold, and the preview uses the node's local path and
     * matrix.
     */
    public void transformItem(int level, HashSet<SceneNode> targets,
            ActionItem item, PointF firstPoint, PointF currentPoint) {
        Matrix matrix = null;
        SceneNode element = targets.iterator().next();

        if (!dragging) {
            fromElementPath = false;
            updatePreview(targets);
            previewLayer.setMatrix(board.matrix);
            board.addDrawable(2, previewLayer);
            dragging = true;

            if (!hasItem(item)) {
                board.getBrowser().setElementVisible(element, false);
            }

        }

        switch (item.type) {
        case 4:
            matrix = new Matrix();
            matrix.setTranslate(currentPoint.x - firstPoint.x, currentPoint.y
                    - firstPoint.y);
            break;
        // Resize sets the preview matrix directly and returns before setTransform below.
        case 5:
            matrix = computeElementResizeMatrix(element, item, firstPoint,
                    currentPoint);
            previewLayer.setMatrix(matrix, true);
            return;
        case 6:
            matrix = computeElementRotateMatrix(element, firstPoint,
                    currentPoint);
            break;
        default:
            break;
        }
        previewLayer.setTransform(matrix);
    }

    /**
     * Commits the same type-driven transform as transformItem, measured from firstPoint to
     * lastPoint, and returns its action, or null for any other item type.
     */
    public UndoableAction endItemTransform(int level,
            HashSet<SceneNode> targets, ActionItem item, PointF firstPoint,
            PointF lastPoint) {
        if (dragging) {
            dragging = false;
            board.removeDrawable(previewLayer);
            previewLayer.setPath(null);
            board.getBrowser()
                    .setElementVisible(targets.iterator().next(), true);
        }
        UndoableAction action = null;
        SceneNode element = targets.iterator().next();
        Matrix matrix = null;
        switch (item.type) {
        case 4:
            matrix = new Matrix();
            matrix.setTranslate(lastPoint.x - firstPoint.x, lastPoint.y
                    - firstPoint.y);
            action = applyTransform(targets, matrix, moveLabel);
            break;
        case 5:
            matrix = computeElementResizeMatrix(element, item, firstPoint,
                    lastPoint);
            // The resize matrix scales about the node's local top-left, so it must apply before
            // the node's matrix; resetting the flag right after keeps later moves and rotations
            // post-concatenated.
            preConcat = true;
            action = applyTransform(targets, matrix, resizeLabel);
            preConcat = false;
            break;
        case 6:
            matrix = computeElementRotateMatrix(element, firstPoint, lastPoint);
            action = applyTransform(targets, matrix, rotateLabel);
            break;
        default:
            break;
        }
        return action;
    }

    /**
     * Expects a translation already relative to the gesture start, as endDrag supplies.
     */
    public UndoableAction moveElements(HashSet<SceneNode> targets,
            PointF translation) {
        Matrix matrix = new Matrix();
        matrix.setTranslate(translation.x, translation.y);
        return applyTransform(targets, matrix, moveLabel);
    }

    public UndoableAction applyTransform(HashSet<SceneNode> targets,
            Matrix matrix, String label) {
        return applyElementTransform(targets.iterator().next(), matrix, label);
    }

    /**
     * Keeps copies of the node's matrix before and after combining it with matrix, so the redo and
     * undo runnables restore fixed values however the node changes later.
     */
    public UndoableAction applyElementTransform(final SceneNode element,
            Matrix matrix, final String label) {
        UndoableAction action = null;
        final Matrix oldMatrix = new Matrix(element.getLocalMatrix());
        final Matrix newMatrix = new Matrix(oldMatrix);
        // postConcat applies matrix after the current transform, in the parent's space; preConcat
        // applies it first, in the node's local space.
        if (preConcat) {
            newMatrix.preConcat(matrix);
        } else {
            newMatrix.postConcat(matrix);
        }
        Runnable runnable = new Runnable() {
            public void run() {
                element.setTransform(newMatrix);
                element.markAttached();
                board.getInk().notifyChange(element, 2);
            }
        };
        Runnable undoer = new Runnable() {
            public void run() {
                element.setTransform(oldMatrix);
                element.markAttached();
                board.getInk().notifyChange(element, 2);
            }
        };
        HashSet<SceneNode> targets = new HashSet<SceneNode>();
        targets.add(element);
        action = InkActionUtils.createUndoRedoAction(label, runnable, undoer,
                targets);
        return action;
    }

    public abstract void reset();

    protected boolean isFreeform() {
        return false;
    }

    /**
     * Moves the right and bottom edges by the pointer offset, then maps bounds onto the result.
     * For bounds (10,10,60,40) and a drag of (-80,0), the right edge -20 is not past left 10, so
     * it becomes 15 and the width stays positive.
     */
    protected Matrix computeResizeMatrix(RectF bounds, ActionItem item,
            PointF firstPoint, PointF secondPoint) {
        RectF dstRectF = tempBounds;
        dstRectF.set(bounds);
        dstRectF.right = dstRectF.right + secondPoint.x - firstPoint.x;
        dstRectF.bottom = dstRectF.bottom + secondPoint.y - firstPoint.y;
        if (dstRectF.right <= dstRectF.left) {
            dstRectF.right = dstRectF.left + MIN_SIZE;
        }
        if (dstRectF.bottom <= dstRectF.top) {
            dstRectF.bottom = dstRectF.top + MIN_SIZE;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(bounds, dstRectF, Matrix.ScaleToFit.FILL);
        return matrix;
    }

    /**
     * Uses the node's local bounds and matrix, so the drag is measured against where the node's
     * corners lie after its transform.
     */
    protected Matrix computeElementResizeMatrix(SceneNode target,
            ActionItem item, PointF firstPoint, PointF secondPoint) {
        RectF bounds = target.getLocalBounds();
        Matrix matrix = target.getLocalMatrix();
        return computeBoundsMatrix(bounds, matrix, firstPoint, secondPoint);
    }

    /**
     * Maps the four local corners through matrix, when present, and moves the bottom-right one by
     * the pointer offset to get the corner the resize should reach.
     */
    private Matrix computeBoundsMatrix(RectF bounds, Matrix matrix,
            PointF firstPoint, PointF currentPoint) {
        PointF pLeftTop = new PointF(bounds.left, bounds.top); // 左上角
        PointF pRightTop = new PointF(bounds.right, bounds.top); // 右上角
        PointF pLeftBottom = new PointF(bounds.left, bounds.bottom); // 左下角
        PointF pRightBottom = new PointF(bounds.right, bounds.bottom); // 右下角
        if (matrix != null) {
            GeometryMapper.mapPoint(matrix, pLeftTop, pLeftTop);
            GeometryMapper.mapPoint(matrix, pRightTop, pRightTop);
            GeometryMapper.mapPoint(matrix, pLeftBottom, pLeftBottom);
            GeometryMapper.mapPoint(matrix, pRightBottom, pRightBottom);
        }
        PointF newBottonRight = new PointF();
        newBottonRight.x = pRightBottom.x + currentPoint.x - firstPoint.x;
        newBottonRight.y = pRightBottom.y + currentPoint.y - firstPoint.y;

        return computeScaleMatrix(bounds.left, bounds.top, pLeftTop,
                pLeftBottom, pRightBottom, pRightTop, newBottonRight);
    }

    /**
     * Finds the scale along each edge that makes the mapped top-left and the new bottom-right
     * opposite corners of the resized shape. width and height are the mapped edge lengths, x_step
     * starts as the diagonal length, and the angles are directions from the mapped top-left. The
     * scale pivots on the unmapped (x, y), the local top-left.
     */
    private Matrix computeScaleMatrix(float x, float y, PointF pLeftTop,
            PointF pLeftBottom, PointF pRightBottom, PointF pRightTop,
            PointF newBottonRight) {
        float x_scale = 0;
        float y_scale = 0;
        float width = (float) Math.sqrt((pLeftTop.x - pRightTop.x)
                * (pLeftTop.x - pRightTop.x) + (pLeftTop.y - pRightTop.y)
                * (pLeftTop.y - pRightTop.y));
        float height = (float) Math.sqrt((pLeftTop.x - pLeftBottom.x)
                * (pLeftTop.x - pLeftBottom.x) + (pLeftTop.y - pLeftBottom.y)
                * (pLeftTop.y - pLeftBottom.y));
        double x_step = Math.sqrt((newBottonRight.x - pLeftTop.x)
                * (newBottonRight.x - pLeftTop.x) + (newBottonRight.y - pLeftTop.y)
                * (newBottonRight.y - pLeftTop.y));
        double y_step = x_step;
        double angleOfSecondRound = angleBetween(pLeftTop, newBottonRight);
        double angleOfOriginLineV = angleBetween(pLeftTop, pLeftBottom);
        double angleOfOriginLineH = angleBetween(pLeftTop, pRightTop);
        // When the new corner's direction falls in the checked arc, it is snapped π/100 past the
        // nearer edge. divideLine is the bisector that decides which edge is nearer, wrapped back
        // when it passes a full turn. Equal edge angles skip snapping.
        double delta = Math.PI / 100;
        if (angleOfOriginLineV < angleOfOriginLineH) {
            if (angleOfSecondRound >= angleOfOriginLineH
                    || angleOfSecondRound <= angleOfOriginLineV) {
                double divideLine = angleOfOriginLineH
                        + (Math.PI * 2 - (angleOfOriginLineH - angleOfOriginLineV))
                        / 2.0;
                if (divideLine > Math.PI * 2) {
                    divideLine -= Math.PI * 2;
                    if (angleOfSecondRound > divideLine
                            && angleOfSecondRound <= angleOfOriginLineV) {
                        angleOfSecondRound = angleOfOriginLineV + delta;
                    } else {
                        angleOfSecondRound = angleOfOriginLineH - delta;
                    }
                } else if (angleOfSecondRound < divideLine
                        && angleOfSecondRound > angleOfOriginLineH) {
                    angleOfSecondRound = angleOfOriginLineH - delta;
                } else {
                    angleOfSecondRound = angleOfOriginLineV + delta;
                }
            }
        } else {
            if (angleOfOriginLineH < angleOfOriginLineV) {
                if (angleOfSecondRound >= angleOfOriginLineH
                        && angleOfSecondRound <= angleOfOriginLineV) {
                    double divideLine = angleOfOriginLineH
                            + (angleOfOriginLineV - angleOfOriginLineH) / 2.0;
                    if (angleOfSecondRound > divideLine) {
                        angleOfSecondRound = angleOfOriginLineV + delta;
                    } else {
                        angleOfSecondRound = angleOfOriginLineH - delta;
                    }
                }
            }
        }

        // Angles between the diagonal and each edge; tmp below is the sine of their sum.
        double angleOfVAxisV = angleOfSecondRound - angleOfOriginLineV;
        double angleOfVAxisH = angleOfOriginLineH - angleOfSecondRound;

        // cos(c + d) = cos c cos d - sin c sin d
        // sin(c + d) = sin c cos d + sin d cos c
        // x_0/sin(a_0) = y_0/sin(b_0) = x_1/sin(a_1) = y_1/sin(b_1)
        double tmp = Math.sin(angleOfVAxisV) * Math.cos(angleOfVAxisH)
                + Math.sin(angleOfVAxisH) * Math.cos(angleOfVAxisV);
        // By the law of sines the diagonal splits into lengths along each edge, and dividing by
        // the edge lengths gives the scales. For an identity matrix, bounds (0,0,100,50) and a
        // drag of (20,10), the corner is (120,60), the V angle 0 and the H angle π/2. The diagonal
        // angle is atan(2)≈1.107 and tmp is 1, so x_step≈134.16·0.894=120, y_step≈134.16·0.447=60,
        // and both scales are 1.2.
        x_step = x_step * Math.sin(angleOfVAxisV) / tmp;
        y_step = y_step * Math.sin(angleOfVAxisH) / tmp;
        x_scale = (float) (x_step);
        y_scale = (float) (y_step);
        x_scale /= width;
        y_scale /= height;
        Matrix matrix = new Matrix();
        matrix.setScale(x_scale, y_scale, x, y);
        return matrix;
    }

    /**
     * Direction of p1 to p2 in [0, 2π), measured from the +y axis toward +x: straight down is 0,
     * right π/2, up π, left 3π/2.
     */
    private double angleBetween(PointF p1, PointF p2) {
        double r = (p2.x - p1.x) / (p2.y - p1.y);
        r = Math.atan(r);
        if (r < 0) {
            if (p2.y < p1.y)
                r += Math.PI;
            else
                r += Math.PI * 2;
        } else {
            if (p1.y > p2.y)
                r += Math.PI;
        }
        return r;
    }

    /**
     * Rotates about the centre of the node's rectangle from InkActionUtils, passing the two
     * components from computeAngleVector to setSinCos as sine and cosine.
     */
    protected Matrix computeElementRotateMatrix(SceneNode target,
            PointF firstPoint, PointF currentPoint) {
        RectF bounds = InkActionUtils.getNodeRect(target);
        return computeRotateMatrix(bounds, firstPoint, currentPoint);
    }

    protected Matrix computeRotateMatrix(RectF bounds, PointF firstPoint,
            PointF currentPoint) {
        PointF pivot = centerOf(bounds);
        PointF result = InkActionUtils.computeAngleVector(pivot, firstPoint,
                currentPoint);
        Matrix matrix = new Matrix();
        matrix.setSinCos(result.x, result.y, pivot.x, pivot.y);
        return matrix;
    }

    protected Matrix computeElementSkewMatrix(OverlayCanvas canvas,
            SceneNode target, PointF firstPoint, PointF currentPoint,
            ActionItem item) {
        RectF bounds = InkActionUtils.getNodeRect(target);
        return computeSkewMatrix(canvas, bounds, firstPoint, currentPoint, item);
    }

    /**
     * Item types 0 and 2 skew horizontally by the x drag over the height; other types skew
     * vertically by the y drag over the width, both about the centre. A height of 50 and an x drag
     * of 25 give xSkew 0.5, and an empty rectangle gives zero skew.
     */
    protected Matrix computeSkewMatrix(OverlayCanvas canvas, RectF bounds,
            PointF firstPoint, PointF currentPoint, ActionItem item) {
        float xSkew = 0;
        float ySkew = 0;
        float boundsWidth = bounds.width();
        float boundsHeight = bounds.height();
        int position = item.type;
        boolean isHorizontal = (position == 0) || (position == 2);

        if ((boundsWidth > 0) && (boundsHeight > 0)) {
            if (isHorizontal) {
                xSkew = (currentPoint.x - firstPoint.x) / boundsHeight;
            } else {
                ySkew = (currentPoint.y - firstPoint.y) / boundsWidth;
            }
        }

        PointF pivot = centerOf(bounds);
        Matrix matrix = new Matrix();
        matrix.setSkew(xSkew, ySkew, pivot.x, pivot.y);
        return matrix;
    }

    public PointF getCenter(SceneNode node) {
        RectF bounds = InkActionUtils.getNodeRect(node);
        return centerOf(bounds);
    }

    /**
     * Returns the shared centerPoint, so the next call overwrites this result; copy it to keep it.
     */
    public PointF centerOf(RectF bounds) {
        PointF pivot = this.centerPoint;
        pivot.x = (bounds.left + bounds.right) / 2.0F;
        pivot.y = (bounds.top + bounds.bottom) / 2.0F;
        return pivot;
    }

    public void release() {
    }

}
