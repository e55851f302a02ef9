/*
 * Lets the user edit text nodes in place and move, resize or rotate them with undo support. A
 * selection listener, registered at construction, opens an inflated editor view over the board
 * when exactly one text node is selected at the root level, and closes it otherwise. Opening,
 * switching and closing the editor each commit pending edits as content undo actions. Transforms
 * work in two steps: transformItem shows a live preview layer, and endItemTransform removes it and
 * returns an undoable matrix change.
 */
package com.elnovex.widget.editor.shape;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.elnovex.R;
import com.elnovex.geometry.GeometryMapper;
import com.elnovex.widget.editor.ShapeEditor;
import com.elnovex.widget.a.editor.DrawLayer;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.a.selection.ActionItem;
import com.elnovex.widget.a.selection.SelectionCallback;
import com.elnovex.widget.a.selection.SelectionController;
import com.elnovex.widget.a.selection.SelectionHandle;
import com.elnovex.widget.a.undo.ActionList;
import com.elnovex.widget.a.undo.UndoableAction;
import com.elnovex.widget.inkBrowser.element.SceneNode;
import com.elnovex.widget.inkBrowser.element.TextShape.TextContent;

import java.util.HashSet;

public class TextShape extends ElementTool {
    
    /**
     * Root selection level. The selection callback opens the editor only at level 0, and
     * dragSelection and endDrag pass this level.
     */
    private static final int LEVEL_ROOT = 0;
    private SelectionCallback selectionListener;
    protected DrawLayer outlineLayer;
    protected float anchorX;
    protected float anchorY;
    /**
     * Null until showEditor first runs. While editing, it is bound to the node being edited, and
     * commitEditing reads that node back from it.
     */
    private TextNodeEditor editorField;
    private TextEditorView editorView;
    /**
     * True only while editorView is attached to the board. It stops the view from being added
     * twice and stops commit or removal when the view is not shown.
     */
    private boolean editing = false;
    private String actionName;

    public TextShape(ShapeEditor editor) {
        super(editor);
        name            = "TextShape";
        // Uses board, so the superclass constructor must already have set it.
        registerSelectionListener();
    }

    /**
     * 注册选择事件的回调类
     **/
    private void registerSelectionListener() {
        if (selectionListener == null) {
            selectionListener = new SelectionCallback() {
                @Override
                public void onElementsSelected(HashSet<SceneNode> selectedElements) {
                    int level = board.getController().level;
                    // Example: one text node selected at level 0 opens the editor. Two nodes, an
                    // empty set, a non-text node or a deeper level all close it.
                    boolean bEdit = level == 0 && selectedElements.size() == 1 && canHandle(selectedElements.iterator().next());
                    if (bEdit)
                        openEditorFor(selectedElements.iterator().next());
                    else
                        closeEditor();
                }
            };
        }
        SelectionController selection = board.getController();
        selection.addListener(selectionListener);
    }

    public void showEditor() {
        // Each call inflates a new view and field and drops the old references, so openEditorFor
        // calls it only while editorField is null.
        LayoutInflater factory = LayoutInflater.from(board.getContext());
        editorField = null;
        editorView = null;
        editorView = (TextEditorView)factory.inflate(R.layout.eben_svg_text_editor, null);
        editorField = (TextNodeEditor)editorView.findViewById(R.id.eben_text_editor);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                    int arg3) {
                // Every text change records a content undo action built from the field's current
                // text.
                createContentAction(board, editorField.getNode());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int offset, int before){
                editorField.fitToLayout();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };
        editorField.addTextChangedListener(watcher);
        // The new view is not attached yet; openEditorFor adds it to the board and sets the flag.
        editing = false;
    }
    
    @Override
    public boolean canHandle(SceneNode node){
        if (node == null) {
            return false;
        }
       
        // Accepts only nodes whose type code is 2.
        return node.getType() == 2;
    }

    /**
     * Wraps setting a text node's content in an ActionList with one entry and records it with the
     * canvas's update tracker. Returns the node, or returns null and records nothing when the node
     * is null.
     */
    protected com.elnovex.widget.inkBrowser.element.TextShape createTextAction(final OverlayCanvas canvas, final com.elnovex.widget.inkBrowser.element.TextShape textElement ,final TextContent textContent) {
        if (textElement != null) {
            Runnable executeRunnable = new Runnable() {
                @Override
                public void run() {
                    // Redo resets the canvas controller before setting the lifecycle state and
                    // content. Undo only sets the lifecycle state to 3 and does not restore the
                    // content.
                    canvas.getController().reset();
                    textElement.lifecycleState = 1;
                    textElement.setContent(textContent);
                }
            };
            Runnable undoRunnable = new Runnable() {
                @Override
                public void run() {
                    textElement.lifecycleState = 3;
                }
            };
            HashSet<SceneNode> elements = new HashSet<SceneNode>();
            elements.add(textElement);
            UndoableAction undoRedoAction = InkActionUtils.createUndoRedoAction(createLabel, executeRunnable, undoRunnable, elements);
            ActionList actionlist = new ActionList(createLabel, false);
            actionlist.add(undoRedoAction);
            canvas.getUpdateTracker().recordAction(actionlist, false);
            return textElement;
        }
        return null;
    }

    @Override
    public boolean handleTouch(MotionEvent event, int source) {
        // Consumes every touch event without looking at it.
        return true;
    }

    private void ensureOutlineLayer() {
        if (outlineLayer == null) {
            outlineLayer = new DrawLayer();
            outlineLayer.getPaint().setPathEffect(SelectionController.DASH_EFFECT);
            outlineLayer.setPathBounds(SelectionController.BOX_PATH, 0, 0, 10, 10);
        }
    }
    
    @Override
    public int getMaxLevel() {
        return LEVEL_ROOT + 3;
    }
    
    /**
     * 移动的过程中实时的重绘
     * */
    @Override
    public void transformItem(int level, HashSet<SceneNode> elements,
            ActionItem item, PointF fromPoint, PointF toPoint) {

        // Only the first element of the set is transformed and previewed.
        SceneNode element = elements.iterator().next();
        Matrix resizeMatrix     = null;
        Matrix previewMatrix    = null;
        // Runs once per gesture. The first call repaints the node's old area, builds the preview
        // under the board's view matrix, adds it to the board, and sets dragging, which
        // endItemTransform clears.
        if(!dragging) {
            RectF bound = element.getPaintBounds();
            board.invalidateNow(bound);
            fromElementPath = false;
            updatePreview(elements);
            previewLayer.setMatrix(board.matrix);
            board.addDrawable(2, previewLayer);
            dragging = true;
            // hasItem returns false in this class, so this branch always marks the node as not
            // being edited while the preview is shown.
            if(!hasItem(item)){
                board.getBrowser().setElementEditing(element, false);
            }
        }
        boolean preferVectorOperation = false;
        // Matrices come from fromPoint and toPoint alone and are not accumulated across calls. For
        // example, a plain drag from (10, 10) to (25, 4) gives translate(15, -6).
        if (item == null) {
            previewMatrix = new Matrix();
            previewMatrix.setTranslate(toPoint.x - fromPoint.x, toPoint.y - fromPoint.y);
        } else {
            // Kind 4 builds a translation, kind 5 builds a resize matrix and asks for vector
            // handling, and kind 6 builds a rotation. Any other kind leaves both matrices null.
            switch (item.kind) {
            case 4:
                previewMatrix = new Matrix();
                previewMatrix.setTranslate(toPoint.x - fromPoint.x, toPoint.y - fromPoint.y);
                break;
            case 5:
                resizeMatrix = computeElementResizeMatrix(element, item, fromPoint, toPoint);
                preferVectorOperation = true;
                break;
            case 6:
                previewMatrix = computeElementRotateMatrix(element, fromPoint, toPoint);
                break;
            default:
                break;
            }
        }
        // 编辑框只跟随缩放
        if (editorField != null) {
            // For moves and rotations resizeMatrix is still null at this point, so the field
            // receives null.
            editorField.applyMatrix(resizeMatrix);
        }
        // Falls back to the move or rotate matrix, so the preview layer gets whichever matrix was
        // built. It can still be null for an unknown kind, or when the resize calculation returned
        // null.
        if(resizeMatrix == null) {
            resizeMatrix = previewMatrix;
        }
        previewLayer.applyMatrix(resizeMatrix, preferVectorOperation);
        if(item != null && item.kind == 6) {
            // For a rotation, the handle is moved to the preview layer's position so that it
            // follows the rotated preview.
            PointF p = previewLayer.getPosition();
            item.setPosition(p.x, p.y);
        }
    }
    
    public void dragSelection(OverlayCanvas canvas, HashSet<SceneNode> elements, PointF fromPoint, PointF toPoint) {
        transformItem(LEVEL_ROOT, elements, null, fromPoint, toPoint);
    }

    /**
     * 改变的结束,创建变化的Action
     * */     
    @Override
    public UndoableAction endItemTransform(int level, HashSet<SceneNode> elements, ActionItem item, PointF start, PointF end) {
        // The cast requires the first element to be a text node from the element package; any
        // other node type throws ClassCastException.
        final com.elnovex.widget.inkBrowser.element.TextShape element = (com.elnovex.widget.inkBrowser.element.TextShape)elements.iterator().next();
        RectF bound = element.getPaintBounds();
        board.invalidateNow(bound);
        // Removes the preview only if a transformItem call started one, and sets back the editing
        // flag that transformItem cleared.
        if(dragging) {
            dragging = false;
            board.removeDrawable(previewLayer);
            previewLayer.setPath((Path) null);
            board.getBrowser().setElementEditing(element, true);
        }
        Matrix resizeMatrix = null;
        Matrix transform = null;
        
        boolean doAction = false;
        // Builds the final matrix from start and end in the same way as the preview, so the
        // committed change matches a preview drawn from the same points.
        if (item == null) {
            transform = new Matrix();
            transform.setTranslate(end.x - start.x, end.y - start.y);
        } else {
            switch (item.kind) {
            case 4:
                transform = new Matrix();
                transform.setTranslate(end.x - start.x, end.y - start.y);
                doAction=true;
                break;
            case 5:
                resizeMatrix = computeElementResizeMatrix(element, item, start, end);
                transform = resizeMatrix;
                doAction = true;
                break;
            case 6:
                doAction = true;
                transform = computeElementRotateMatrix(element, start, end);
                break;
            default:
                // Do nothing
                break;
            }
        }
        // Unlike closeEditor, this commits and detaches the editor without hiding the soft
        // keyboard.
        if (editorField!=null && editing){
            commitEditing();
            editorField.bindNode(null);
            board.removeView(editorView);
            editorField.clearFocus();
            editing=false;
        }
        // A plain drag (no item) passes last as true; a resize passes its scale matrix as the
        // transform.
        return createTransformAction(element, !doAction, transform);
    }
    
    @Override
    public UndoableAction endDrag(HashSet<SceneNode> elements, PointF fromPoint, PointF toPoint) {
        return endItemTransform(LEVEL_ROOT, elements, null, fromPoint, toPoint);
    }
    
    @Override
    protected boolean hasItem(ActionItem actionsItem ){
        return
        false;
    }

    private void openEditorFor(SceneNode element){
        // There are three cases. With no editor yet, one is created. An open editor already bound
        // to this node returns at once, with no rebind and no second keyboard request. An open
        // editor bound to another node commits that node's edits before rebinding.
        if (editorField == null) {
            showEditor();
        } else if (editing) {
            if (editorField.getNode()==element)
                return;
        }
        if (!editing) {
            board.addView(editorView);
            editing = true;
        } else {
            commitEditing();
        }
        // Sets the node's editing flag to false while the field is over it; commitEditing sets it
        // back to true.
        board.getBrowser().setElementEditing(element, false);
        // The view gets the node's concatenated matrix and the board's view matrix before the
        // field is bound to the node.
        editorView.setTransform(element.getConcatenatedMatrix(false));
        editorView.setMatrix(board.matrix);
        editorField.bindNode((com.elnovex.widget.inkBrowser.element.TextShape)element);
        editorField.requestFocus();
        InputMethodManager imm = (InputMethodManager) (board.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        // showSoftInput returns false when it does not show the keyboard. In that case the
        // keyboard is toggled with SHOW_FORCED from the field's window.
        if (!imm.showSoftInput(editorField, 0)){
            imm.toggleSoftInputFromWindow(editorField.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void commitEditing() {
        // Needs a bound node, which is why closeEditor and endItemTransform call this before
        // bindNode(null).
        board.getBrowser().setElementEditing(editorField.getNode(), true);
        // Records a content action only when the field reports changes.
        if (editorField.hasChanges()) {
            createContentAction(board,editorField.getNode());
        }
    }

    private void closeEditor() {
        // Does nothing when the editor was never created or is already detached, so repeated calls
        // have no effect.
        if (editorField != null && editing) {
            commitEditing();
            InputMethodManager imm = (InputMethodManager) (board.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(editorField.getWindowToken(),0);
            editorField.bindNode(null);
            board.removeView(editorView);
            editorField.clearFocus();
            editing = false; 
        }
    }
    
    /**
     * Builds an undo action that post-concatenates the given matrix onto the node's local matrix,
     * but does not record it; the caller receives the action instead. A missing local matrix
     * counts as identity.
     */
    private UndoableAction createTransformAction(final com.elnovex.widget.inkBrowser.element.TextShape node, boolean last, Matrix rotateAction) {
        UndoableAction undoRedoAction = null;
        Matrix tmp = node.getLocalMatrix();
        if(tmp == null) {
            tmp = new Matrix();
        } 
        // Copies are taken so that later changes to the node's own matrix cannot alter the undo
        // and redo snapshots. A null transform makes the two snapshots equal.
        final Matrix initialTransform = new Matrix(tmp);
        final Matrix newTransform = new Matrix(initialTransform);
        if(rotateAction != null) {
            newTransform.postConcat(rotateAction);
        }
        Runnable executeRunnable = new Runnable() {
            @Override
            public void run() {
                node.setTransform(newTransform);
                node.markAttached();
            }
        };
        Runnable undoRunnable = new Runnable() {
            @Override
            public void run() {
                node.setTransform(initialTransform);
                node.markAttached();
            }
        };
        HashSet<SceneNode> elements = new HashSet<SceneNode>();
        elements.add(node);
        undoRedoAction = InkActionUtils.createUndoRedoAction(actionName, executeRunnable, undoRunnable, elements);
        return undoRedoAction;
    }
    
    private void createContentAction(final OverlayCanvas canvas, final com.elnovex.widget.inkBrowser.element.TextShape node) {
        if (node!=null) {
            // Saves the node's current content as the undo state, then fills a new content object
            // from the field.
            final TextContent originalContent = node.getContent();
            final TextContent newContent = new TextContent();
            editorField.writeToContent(newContent);
            editorField.setModified(false);
            // Nothing is recorded when the field leaves the text null.
            if (newContent.text != null ) {
                Path oldShape = node.getPath();
                if(oldShape != null) {
                    // Copies the old outline so the undo state does not share the node's Path. If
                    // the node had no path, undo keeps whatever path redo set.
                    oldShape = new Path(oldShape);
                }
                final Path originalOutline = oldShape;
                final Path newOutline = editorField.getTextPath();
                Runnable executeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        node.setPath(newOutline);
                        node.setContent(newContent);
                        node.markAttached();
                    }
                };
                Runnable undoRunnable = new Runnable() {
                    @Override
                    public void run(){
                        if(originalOutline != null) {
                            node.setPath(originalOutline);
                        }
                        node.setContent(originalContent);
                        node.markAttached();
                    }
                };
                HashSet<SceneNode> elements = new HashSet<SceneNode>();
                elements.add(node);
                UndoableAction undoRedoAction = InkActionUtils.createUndoRedoAction(createLabel, executeRunnable, undoRunnable, elements);
                ActionList actionlist = new ActionList(createLabel, false);
                actionlist.add(undoRedoAction);
                // Recorded right away with the update tracker, unlike transform actions, which are
                // returned to the caller.
                canvas.getUpdateTracker().recordAction(actionlist, false);
            }
        }
    }
    /**
     * 计算视图的变换矩阵,用于缩放操作
     * */
    @Override
    protected Matrix computeElementResizeMatrix(SceneNode element, ActionItem actionItem, PointF fountTouchPoint, PointF curTouchPoint){
        // Corners come from the local bounds and are mapped through the local matrix when one
        // exists. The pivot stays at the unmapped top-left corner.
        RectF rectButtom = element.getLocalBounds();
        Matrix mtx = element.getLocalMatrix();
        PointF controlPointLefTop = new PointF(rectButtom.left, rectButtom.top);
        PointF controlPointRightTop = new PointF(rectButtom.right, rectButtom.top);
        PointF controlPointLeftButtom = new PointF(rectButtom.left, rectButtom.bottom);
        PointF controlPointRightButtom = new PointF(rectButtom.right, rectButtom.bottom);
        /* 先记录左上角不变的点*/
        float unChangedPostionX = controlPointLefTop.x;
        float unChangedPostionY = controlPointLefTop.y;
        if (mtx != null){
            GeometryMapper.mapPoint(mtx, controlPointLefTop, controlPointLefTop);
            GeometryMapper.mapPoint(mtx, controlPointRightTop, controlPointRightTop);
            GeometryMapper.mapPoint(mtx, controlPointLeftButtom, controlPointLeftButtom);
            GeometryMapper.mapPoint(mtx, controlPointRightButtom, controlPointRightButtom);
        }
        /*计算出新的右下角坐标*/
        PointF p = new PointF();
        // The dragged corner is the mapped bottom-right corner moved by the touch delta.
        p.x = controlPointRightButtom.x+curTouchPoint.x-fountTouchPoint.x;
        p.y = controlPointRightButtom.y+curTouchPoint.y-fountTouchPoint.y; 

        return computeScaleMatrix(unChangedPostionX, unChangedPostionY, 
                controlPointLefTop, controlPointLeftButtom, 
                controlPointRightButtom , controlPointRightTop ,p);
    }

    /**
     * Splits the vector from the top-left corner to p along the box's two edge directions, then
     * divides each part by that edge's length. Example: an unrotated box from (0, 0) to (100, 50)
     * dragged by (20, 10) gives p = (120, 60), L = 134.16, Q1 = 0, Q2 = π/2 and Q = atan(2) =
     * 1.107. That makes Sx = 120 / 100 = 1.2 and Sy = 60 / 50 = 1.2, a scale of 1.2 about (0, 0).
     */
    private Matrix computeScaleMatrix(float unChangedPostionX , float unChangedPostionY ,
        PointF controlPointLefTop,PointF controlPointLeftButtom,
        PointF controlPointRightButtom ,PointF controlPointRightTop ,PointF p){
        
        float Sx =0;
        float Sy =0;

        float Wa =(float) Math.sqrt((controlPointLefTop.x-controlPointRightTop.x)*(controlPointLefTop.x-controlPointRightTop.x)+
                                        (controlPointLefTop.y-controlPointRightTop.y)*(controlPointLefTop.y-controlPointRightTop.y));
        float Wb =(float) Math.sqrt((controlPointLefTop.x-controlPointLeftButtom.x)*(controlPointLefTop.x-controlPointLeftButtom.x)+
                                        (controlPointLefTop.y-controlPointLeftButtom.y)*(controlPointLefTop.y-controlPointLeftButtom.y));
        
        // Returns null when either mapped edge is shorter than 1, which avoids dividing by a
        // length close to zero.
        if(Wa<1 || Wb<1 ) return null;
        double L = Math.sqrt( (p.x-controlPointLefTop.x)*(p.x-controlPointLefTop.x) + (p.y-controlPointLefTop.y)*(p.y-controlPointLefTop.y));
        // Q is the direction of the diagonal, and Q1 and Q2 are the directions of the left and top
        // edges, all measured by angleBetween.
        double Q = angleBetween(controlPointLefTop, p);
        double Q1 = angleBetween(controlPointLefTop, controlPointLeftButtom); 
        double Q2 = angleBetween(controlPointLefTop, controlPointRightTop);
        
        // If the diagonal points outside the wedge between the two edges, Q is moved π/100 inside
        // one edge direction, so neither sine used below is zero.
        double trimFactor = Math.PI/100;
        if (Q1<Q2) {
            if (Q>=Q2 || Q<=Q1) {
                double trim = (Math.PI*2 - (Q2-Q1))/2;
                double tmp = Q2 + trim;
                if (tmp>Math.PI*2) {
                    tmp -= Math.PI*2;
                    if (Q>tmp) //the nearer to Q2
                        Q = Q1+trimFactor;
                    else
                        Q = Q2-trimFactor;
                }else if( (Q < tmp && Q > Q2 ) ){
                    Q = Q2-trimFactor;
                }else{
                    Q= Q1+trimFactor;
                }
            }
        } else {
            // When Q2 is below Q1, the wedge wraps through angle 0. The excluded range is then
            // [Q2, Q1], and its midpoint decides which edge Q is moved to.
            if (Q2<Q1) {
                if (Q>=Q2 && Q<=Q1) {
                    double tmp = (Q1-Q2)/2+Q2;
                    if (Q>tmp) Q = Q1+trimFactor;
                    else Q = Q2-trimFactor;
                }
            }
            //TODO: 正好相等的情况应该怎么处理？
        }
        double Qa = (Q - Q1);
        double Qb = Q2 - Q;
        //根据正弦定理计算两个方向的长度
        
        double A = Math.sin(Qa) * Math.cos(Qb) + Math.sin(Qb) * Math.cos(Qa);
        // A equals sin(Qa + Qb), which is sin(Q2 - Q1). By the law of sines, the part along the
        // top edge is L·sin(Qa)/A and the part along the left edge is L·sin(Qb)/A.
        Sx = (float) (L * Math.sin(Qa) /A);
        Sy = (float) (L * Math.sin(Qb) /A);
        
        Sx = Sx/Wa;
        Sy = Sy/Wb;
        
        Matrix ret = new Matrix();
        ret.setScale(Sx, Sy, unChangedPostionX,  unChangedPostionY);
        return ret;
    }

    
    /**
     * 计算以A为起点，B为终点的线段和起点竖直向下的线段夹角的大小，
     * 角的范围是0~2π。
     * */
    private double angleBetween(PointF a, PointF b) {
        // A horizontal offset divides by zero, giving ±Infinity, which atan maps to ±π/2. Traced
        // results: straight down gives 0, right gives π/2, up gives π and left gives 3π/2.
        double d = ((b.x - a.x) / (b.y - a.y));
        d = Math.atan(d); 
        if (d<0) {
            if (b.y<a.y) d += Math.PI;
            else d += 2*Math.PI;
        } else {
            if (a.y>b.y) d += Math.PI;
        }
        return d;
    }

    @Override
    public void reset() {
    }

    @Override
    public HashSet<ActionItem> collectItems(HashSet<SceneNode> elementsTemp, int level) {
        // Handles are placed around the board-mapped bounds of the first element only, while the
        // whole set is passed along.
        SceneNode element = elementsTemp.iterator().next();
        RectF b = InkActionUtils.mapNodeBounds(board, element);
        return SelectionHandle.createAroundHandles(board, elementsTemp, b);
    }

}
