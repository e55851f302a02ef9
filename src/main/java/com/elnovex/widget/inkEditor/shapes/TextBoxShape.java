/*
 * Edits text box nodes in place: when exactly one supported node is selected, a listener puts a
 * text editor view (inside a ScaleLayout) over the canvas, hides the rendered node and shows the
 * soft keyboard. Moves and resizes transform the editor live. validateAction detaches the editor
 * and returns an undo action that snapshots the old and new text and outline. editorShown,
 * textEditor and savedSelectionStart are shared by the show, commit and close paths, and the caret
 * position saved in validateAction survives until showEditor restores it.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import com.elnovex.util.TypefaceUtils;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.canvas.ShapeCanvasPainter;
import com.elnovex.widget.inkEditor.resource.Res;
import com.elnovex.widget.inkEditor.selection.SelectionChangedListener;
import com.elnovex.widget.inkEditor.selection.SelectionItem;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.HashSet;

public class TextBoxShape extends AbstractShape {
	/**
	 * True only while scaleLayout is attached to the canvas; showEditor, closeEditor and
	 * validateAction all check and update it.
	 */
	private boolean editorShown = false;
	private SelectionChangedListener selectionListener;
	protected ShapeCanvasPainter ghostCanvasPainter;
	private SvgTextEditor textEditor;
	private ScaleLayout scaleLayout;

	protected float firstPointX, firstPointY;
	/**
	 * Reused for every translation preview; setTranslate overwrites it each call, so no matrix is
	 * allocated per move.
	 */
	private Matrix editTransform = new Matrix();
	/**
	 * Caret position saved by validateAction and restored by showEditor; -1 means none, and
	 * closeEditor resets it.
	 */
	private int savedSelectionStart = -1;
	public TextBoxShape(InkContext c) {
		super(c);
		shapeModuleId = "TextShape";
		// Runs after super(c), so mInkCanvas must already be set there for the selection lookup to
		// work.
		registerSelectionListener();
	}

	private void registerSelectionListener() {
		if (selectionListener == null) {
			// If exactly one text box is selected, show the editor
			selectionListener = new SelectionChangedListener() {
				public void selectionChanged(HashSet<GraphicsNode> selection) {
					// The editor opens only for a selection of exactly one node whose type passes
					// isElementTypeSupported.
					boolean allSupported = selection.size() == 1 && isElementTypeSupported(selection.iterator().next());
					if (allSupported) {
						// Closing first commits and detaches any open editor, so showEditor sees
						// editorShown false and re-adds the view for the new node.
						closeEditor();
						showEditor(selection.iterator().next());
					} else {
						closeEditor();
					}
				}
			};
		}
		mInkCanvas.getSelection().addSelectionChangedListener(selectionListener);
	}

	/**
	 * Rebuilds both views from scratch; showEditor calls it lazily when textEditor is still null.
	 */
	public void initSvgTextEditor() {
		textEditor = null;
		scaleLayout = null;
		scaleLayout = new ScaleLayout(mInkCanvas.getContext());
		textEditor = new SvgTextEditor(mInkCanvas.getContext());
		textEditor.setGravity(Gravity.LEFT | Gravity.TOP);
		textEditor.setHint("请输入文本");
		textEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		textEditor.setMaxLines(50);
		textEditor.setBackgroundDrawable(Res.text_box_bg);
		textEditor.setWidth(LayoutParams.FILL_PARENT);
		textEditor.setHeight(LayoutParams.FILL_PARENT);
		scaleLayout.addView(textEditor, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		textEditor.setTextSize(20);
		textEditor.setLineSpacing(0, 1.1f);
		textEditor.setTypeface(TypefaceUtils.getTypefaceFZKT());
		int paddingSize = 12;
		// Left padding is 12 and top padding is 6; right and bottom are 0.
		textEditor.setPadding(paddingSize, paddingSize / 2, 0, 0);
		TextWatcher mWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every text change, so each edit pushes its own undo list;
				// recordTextUndo skips the call while the editor has no node.
				recordTextUndo(textEditor.getShapeNode());
			}
			@Override
			public void afterTextChanged(Editable s) {}
		};
		textEditor.addTextChangedListener(mWatcher);
		editorShown = false;
	}

	@Override
	public boolean isElementTypeSupported(GraphicsNode node) {
		// Only nodes of type 2 are handled by this shape.
		return node != null && node.getNodeType() == 2;
	}

	protected TextBoxNode insertTextElement(final InkCanvas inkCanvas, final TextBoxNode textBoxNode, final TextBoxNode.TextContent content) {		
		// A null node records nothing and returns null; otherwise one action is pushed, where undo
		// sets status 3 and redo clears the selection, sets status 1 and restores the content.
		if(textBoxNode != null){
			Runnable undoRun = new Runnable() {
				public void run() {
					textBoxNode.mStatus = 3;
				}
			};
			
			Runnable redoRun = new Runnable() {
				public void run() {
					inkCanvas.getSelection().clearSelection();
					textBoxNode.mStatus = 1;
					textBoxNode.setTextContent(content);
				}
			};
			
			HashSet<GraphicsNode> callbackNodes = new HashSet<GraphicsNode>();
			callbackNodes.add(textBoxNode);
			UndoRedoAction action = ShapeToolkit.getUndoRedoAction(mCreateUndoRedoLabel, redoRun, undoRun, callbackNodes);
			UndoRedoActionList actionList = new UndoRedoActionList(mCreateUndoRedoLabel, false);
			actionList.add(action);
			// Passing false skips the selection refresh; addActionList still enqueues each
			// action's execute runnable, clears the redo stack and caps the undo stack at 30
			// lists.
			inkCanvas.getUndoRedo().addActionList(actionList, false);
			return textBoxNode;
		}
		return null;
	}

	@Override
	public boolean notifyDrawingAction(MotionEvent event, int phase) {
		return true;
	}

	@Override
	public boolean notifyHoveringAction(MotionEvent event) {
		return false;
	}

	@Override
	protected boolean isOriginalShapeVisible(SelectionItem selectionItem) {
		return false;
	}

	@Override
	public void dispose() {}

	@Override
	public int getLevelCount() {
		return 3;
	}

	@Override
	public HashSet<SelectionItem> getSelectionItems(HashSet<GraphicsNode> selectedElements, int level) {
		// Expects a non-empty set; an empty one makes next() throw.
		GraphicsNode elem = selectedElements.iterator().next();
		RectF bounds = ShapeToolkit.getNodeGeometryBounds(mInkCanvas, elem);
		return mInkCanvas.getSelection().getSelectionResource().getTextBoxSelectionItems(mInkCanvas, elem, bounds);
	}

	@Override
	public void showAction(int selectionLevel, HashSet<GraphicsNode> selectedElements, SelectionItem selectionItem, PointF firstMovementPoint, PointF lastMovementPoint) {
		GraphicsNode node = selectedElements.iterator().next();
		// A null item is a whole-box drag and behaves like position 4; for example, a first point
		// of (10,10) and a last point of (25,40) move the editor by (15,30). Positions 5 and 6
		// resize, and any other position shows nothing.
		if (selectionItem == null) { 
			// translate the editor
			Matrix mat = editTransform;
			mat.setTranslate(lastMovementPoint.x - firstMovementPoint.x, lastMovementPoint.y - firstMovementPoint.y);
			textEditor.transform(mat);
		} else switch (selectionItem.mPosition) {
		case 4:
			Matrix mat = editTransform;
			mat.setTranslate(lastMovementPoint.x - firstMovementPoint.x, lastMovementPoint.y - firstMovementPoint.y);
			textEditor.transform(mat);
			break;
		case 5:
		case 6:
			mat = getResizeTransform(node, selectionItem, firstMovementPoint, lastMovementPoint);
			textEditor.transform(mat);
			break;
		}
	}

	@Override
	public void showTranslateAction(HashSet<GraphicsNode> selectedElements, PointF firstMovementPoint, PointF lastMovementPoint) {
		showAction(0, selectedElements, null, firstMovementPoint, lastMovementPoint);
	}

	@Override
	public UndoRedoAction validateAction(int selectionLevel, HashSet<GraphicsNode> selectedElements, SelectionItem selectionItem, PointF firstMovementPoint, PointF lastMovementPoint) {
		// The caret is saved before the editor is detached so that the next showEditor can put it
		// back.
		savedSelectionStart = textEditor.getSelectionStart();
		TextBoxNode node = (TextBoxNode) selectedElements.iterator().next();
		RectF invalidatedArea = node.getGeometryBounds();
		mInkCanvas.invalidate(invalidatedArea);
		// Ends the animated preview and makes the node visible again.
		if (mInActionMovie) {
			mInActionMovie = false;
			mInkCanvas.removePaintListener(mActionsPainter);
			mActionsPainter.setShape(null);
			mInkCanvas.getSvgBrowser().showShapeNode(node, true);
		}
		// Since this sets editorShown false, the closeEditor triggered by a later selection change
		// does nothing, and savedSelectionStart is kept.
		if(textEditor != null && editorShown) {
			// Detach the editor from the canvas
			textEditor.setShapeNode(null);
			mInkCanvas.removeView(scaleLayout);
			textEditor.clearFocus();
			editorShown = false;
		}
		// The action is returned rather than pushed; the caller records it.
		return createTextUndoAction(node);
	}

	@Override
	public UndoRedoAction validateTranslateAction(HashSet<GraphicsNode> selectedElements, PointF firstMovementPoint, PointF lastMovementPoint) {
		return validateAction(0, selectedElements, null, firstMovementPoint, lastMovementPoint);
	}

	@Override
	public void resetEdit() {
		// Commits the text but leaves the editor open.
		commitEdit();
	}

	private void showEditor(GraphicsNode node) {
		if (textEditor == null) {
			initSvgTextEditor();
		} else if (editorShown && textEditor.getShapeNode() == node) {
			return;
		}

		if (!editorShown) {
			mInkCanvas.addView(scaleLayout);
			editorShown = true;
		} else {
			// Switching nodes while the editor is up commits the previous node first.
			commitEdit(); // Before editing another shape
		}
		// Hides the rendered node so that only the editor shows its text.
		mInkCanvas.getSvgBrowser().showShapeNode(node, false);
		scaleLayout.setElementTransform(node.getGlobalTransform(false));
		scaleLayout.setViewTransform(mInkCanvas.mViewMatrix);
		textEditor.setShapeNode((TextBoxNode) node);
		textEditor.requestFocus();
		Editable str = textEditor.getText();
		// Clamps the caret to the new text; for example, a saved 12 with 5 characters of text
		// gives a caret at 5. Values of 0 or -1 leave the default caret.
		if (str.length() < savedSelectionStart)
			savedSelectionStart = str.length();
		if (savedSelectionStart > 0)
			textEditor.setSelection(savedSelectionStart);
		InputMethodManager imm = ((InputMethodManager)mInkCanvas.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		// If showSoftInput returns false, the keyboard is forced through a toggle on the editor's
		// window.
		if (!imm.showSoftInput(textEditor, 0)) {
			imm.toggleSoftInputFromWindow(textEditor.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		}
	}

	private void commitEdit() {
		// Re-shows the rendered node, and records an undo step only when the editor reports
		// modified.
		mInkCanvas.getSvgBrowser().showShapeNode(textEditor.getShapeNode(), true);
		if (textEditor.isModified())
			recordTextUndo(textEditor.getShapeNode());
	}

	private void closeEditor() {
		if (textEditor != null && editorShown) {
			commitEdit();
			InputMethodManager imm = ((InputMethodManager) mInkCanvas.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
			imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
			TextBoxNode node = textEditor.getShapeNode();
			textEditor.setShapeNode(null);
			mInkCanvas.removeView(scaleLayout);
			textEditor.clearFocus();
			editorShown = false;
			savedSelectionStart = -1;
			// Remove the text box when it has no text.
			TextBoxNode.TextContent content = node.getTextContent();
			// A box closed with null or empty text is passed to updateShapeNode with status 3.
			if (content.mContent == null || content.mContent.length() == 0)
				mInkCanvas.getInk().updateShapeNode(node, 3);
		}
	}

	/**
	 * Captures the node's current content as the undo state and the editor's content and outline
	 * as the redo state. The node's path is copied so that later changes to it leave the undo
	 * snapshot intact. Clearing the modified flag keeps commitEdit from recording the same text
	 * twice.
	 */
	private UndoRedoAction createTextUndoAction(final TextBoxNode node) {
		final TextBoxNode.TextContent textContent = node.getTextContent();
		final TextBoxNode.TextContent newTextContent = new TextBoxNode.TextContent();
		textEditor.getTextContent(newTextContent);
		textEditor.setModified(false);
		Path p = node.getShape();
		final Path ps = p != null ? new Path(p) : null;
		final Path pd = textEditor.getTextOutline();
		Runnable redoRun = new Runnable() {
			public void run() {
				RectF bound = node.getGlobalBounds();
				bound.set(node.getGlobalBounds());
				// Grows the bounds by 10 above and 10 below, for example a top of 100 and a bottom
				// of 140 become 90 and 150; this area is invalidated before the shape changes so
				// the old text area repaints.
				bound.inset(0, -10);
				mInkCanvas.invalidate(bound);
				node.setShape(pd);
				node.setTextContent(newTextContent);
				mInkCanvas.getInk().updateShapeNode(node, 2);
			}
		};

		Runnable undoRun = new Runnable() {
			public void run() {
				RectF bound = node.getGlobalBounds();
				bound.set(node.getGlobalBounds());
				bound.inset(0, -10);
				mInkCanvas.invalidate(bound);
				// With no original path, undo keeps the current shape and restores only the text.
				if (ps != null)
					node.setShape(ps);
				node.setTextContent(textContent);
				mInkCanvas.getInk().updateShapeNode(node, 2);
			}
		};

		HashSet<GraphicsNode> callbackNodes = new HashSet<GraphicsNode>();
		callbackNodes.add(node);
		return ShapeToolkit.getUndoRedoAction(mCreateUndoRedoLabel, redoRun, undoRun, callbackNodes);
	}

	private void recordTextUndo(TextBoxNode node) {
		// Nothing is recorded without a node or a canvas.
		if (node != null && mInkCanvas != null) {
			UndoRedoAction textAction = createTextUndoAction(node);
			UndoRedoActionList actionList = new UndoRedoActionList(mCreateUndoRedoLabel, false);
			actionList.add(textAction);
			mInkCanvas.getUndoRedo().addActionList(actionList, false);
		}
	}
}
