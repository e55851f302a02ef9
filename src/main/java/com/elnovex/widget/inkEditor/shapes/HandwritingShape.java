package com.elnovex.widget.inkEditor.shapes;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;

import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.content.ink.Recognizer;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.gvt.Span;
import com.elnovex.widget.inkBrowser.gvt.SpannedText;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;
import com.elnovex.widget.inkEditor.InkContext;

/**
 * 处理和管理文字书写相关的所有操作: handwriting turned into text. The strokes written are
 * recognized 600 ms after the last one and laid out as text at the caret; a tap on a character
 * shows its candidates, a horizontal swipe over text selects it for deletion (or replacement by
 * what is written next), and a hook places the caret to insert there. Make it current through the
 * SelectionInfoManager (notifyDrawingMode).
 */
public final class HandwritingShape extends StrokeShape {

    public static final String ID = "TextShape";

    private int pendingStrokes = 0;// 未手写识别的笔的数目

    private static final long RECOGNIZE_DELAY_MS = 600;

    private static final int MSG_RECOGNIZE_TIMEOUT = 1;

    private static final int NO_REQUEST = -1;

    /**
     * Set by recognize. It returns to NO_REQUEST on cancel or once a result is delivered.
     */
    private int activeRequest = NO_REQUEST; // 当前正在手写识别的笔

    private LayoutStrategy layout = null;

    private CandidateCharEditor inserter = null;

    /**
     * 手写识别器
     */
    private Recognizer recognizer = InkFactory.createRecognizer();

    /**
     * 用再存放当前动作对应的数据，供对数据进行排版、补全、编辑等相关操作
     */
    private TextAction action = new TextAction();

    private RecognizerCallback callback = new RecognizerCallback();

    private final Recognizer.Handler recognizerHandler = new Recognizer.Handler();

    /**
     * Shared scratch point. nodeAt overwrites it with document coordinates.
     */
    private PointF tmpPoint = new PointF();

    /**
     * 抬笔超时后取消识别，并在没有待处理的笔画时分派当前动作
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RECOGNIZE_TIMEOUT:
                // Cancelling here resets activeRequest to NO_REQUEST. Any callback still in flight
                // for the old request then fails the requestId check and is dropped.
                cancelRecognition();
                // Every queued timeout decrements once, matching the increment made at its stroke
                // end.
                pendingStrokes--;
                // Dispatch only when no later stroke is still waiting on its own timeout.
                if (pendingStrokes <= 0) {
                    dispatchAction(action);
                }
                break;
            default:
                break;
            }
        }
    };

    public HandwritingShape(InkContext context) {
        super(context);
        shapeModuleId = ID;
    }

    @Override
    public void dispose() {
        // This runs before layout is cleared below, because resetEdit only finishes an open action
        // while layout is still set.
        resetEdit();
        // A timeout still queued would otherwise dispatch the action after the recognizer is gone.
        timeoutHandler.removeMessages(MSG_RECOGNIZE_TIMEOUT);
        if (recognizer != null) {
            cancelRecognition();
            // 关闭手写识别引擎
            recognizer.stop();
            // Set to null after stopping, so dispose() may run more than once.
            recognizer = null;
        }
        layout = null;
        super.dispose();
    }

    /**
     * The text layout of the ink's text layer; an ink with no text layer gets one the size of its
     * document.
     */
    public LayoutStrategy getLayout() {
        InkObject ink = mInkCanvas.getInk();
        if (ink.getTextLayerNode() == null) {
            TextLayerNode layer = new TextLayerNode();
            RectF page = ink.getDocumentRectF();
            layer.setPageWidth(page.width());
            layer.setPageHeight(page.height());
            ink.setTextLayerNode(layer);
            ink.updateShapeNode(layer, InkObject.ADD_ACTION, false);
            layout = null;
        }
        if (layout == null) {
            layout = new NearestLayout(mInkCanvas);
        }
        return layout;
    }

    /**
     * 处理笔的落点<br>
     * 例如，在WaitingInput状态时，点击空白处结束输入。点到光标位置确认输入。
     */
    @Override
    protected int onStrokeStart(PointF pointF) {

        switch (this.action.actionType) {
        case TextAction.ACTION_WAITING_INPUT: /* 点击空白区域, 输入结束 */
            PenInputCaret caret = getLayout().getPenInputCaret();
            // The tap is copied into tmpPoint and mapped to document coordinates, where the caret
            // lies. pointF itself stays in view coordinates.
            tmpPoint.set(pointF);
            Helper.transform(mInkCanvas.mInvertMatrix, tmpPoint, tmpPoint);
            if (caret.contains(tmpPoint)) {
                // CONFIRM does nothing on start and the stroke goes on. onStrokeEnd finishes the
                // action if the stroke is only a tap; otherwise the writing is recognized at
                // timeout.
                setAction(action, TextAction.ACTION_CONFIRM);
            } else {
                // Tapping away from the caret finishes with nothing written. A range selected by a
                // swipe is deleted, and an insert point changes nothing.
                finishAction(action);
                caret.setVisible(false);
                return 1;
            }
            break;
        // Any pen-down while candidates are shown closes them. With candidateChar still 0 the text
        // is unchanged.
        case TextAction.ACTION_CANDIDATE_EDIT:
            finishAction(action);
            return 1;
        case TextAction.ACTION_UNDEFINED:
            // New writing goes where its first stroke comes down.
            if (pendingStrokes <= 0) {
                // The caret is placed only for the first stroke of new writing. Later strokes keep
                // it.
                getLayout().measurePenCaret(pointF.x, pointF.y);
            }
            break;
        }
        return 2;
    }

    /**
     * 记录待识别的笔数，复制当前笔迹，并触发timeoutHandler
     */
    @Override
    protected int onStrokeEnd(Strokes strokes) {
        // A tap on the caret confirms what was written there; it is no writing itself.
        if (action.actionType == TextAction.ACTION_CONFIRM && strokes.getStrokeData().size() == 1
                && Helper.isPointTouch(strokes.getStrokeData().get(0))) {
            finishAction(action);
            return 1;
        }
        ++pendingStrokes;
        // A result still in flight covers fewer strokes than are pending now; drop it, and the
        // timeout recognizes all pending strokes together.
        cancelRecognition();
        // Each stroke end queues its own timeout message, and earlier ones are not removed. Every
        // timeout decrements pendingStrokes, so only the timeout of the last stroke brings the
        // count to zero and dispatches.
        timeoutHandler.sendEmptyMessageDelayed(MSG_RECOGNIZE_TIMEOUT, RECOGNIZE_DELAY_MS);
        // Replaces the action's strokes with a copy of everything pending, not only the stroke
        // just ended.
        action.strokes = mPendingStrokes.getStrokes().getCopy();
        classifyStrokes(action, true);
        return 2;
    }

    /**
     * 处理段落状态
     */
    protected void startAction(TextAction action) {
        switch (action.actionType) {
        case TextAction.ACTION_WAITING_INPUT: {
            removeStrokes();
            // Clears the previous recognition result so a new one starts empty.
            action.text = "";
            action.candidates = null;
            // The caret marks where the text written next goes.
            RectF area = action.node.getTextArea(action.startOffset);
            PenInputCaret caret = getLayout().getPenInputCaret();
            // The caret y is a line bottom, so the caret is put at the bottom-left of the char at
            // startOffset.
            caret.setPosition(area.left, area.bottom, false);
            caret.setVisible(true);
            break;
        }
        case TextAction.ACTION_CANDIDATE_EDIT:
            removeStrokes();
            showCandidates(action);
            break;
        }
    }

    private void removeStrokes() {
        if (action.strokes != null) {
            mPendingStrokes.remove(action.strokes);
            action.strokes.getStrokeData().clear();
            mInkCanvas.getPennableLayout().invalidate();
        }
    }

    private void showCandidates(final TextAction action) {
        if (inserter == null) {
            inserter = new CandidateCharEditor(mInkCanvas.getContext());
        }
        // The listener is set on every call, so it finishes the action passed this time.
        inserter.setOnSelectedLinstener(new CandidateCharEditor.OnSelectedLinstener() {
            public void onCandidateSelected(char resultChar) {
                action.candidateChar = resultChar;
                finishAction(action);
            }
        });
        RectF area = action.node.getTextArea(action.candidateOffset);
        // The inserter is a child view of the canvas, so the char's area is mapped from document
        // to view coordinates.
        mInkCanvas.mViewMatrix.mapRect(area);
        mInkCanvas.addView(inserter);
        inserter.load(action.node.getSpannedText().getCandidate(action.candidateOffset), area, 0,
                mInkCanvas.getPennableLayout().getWidth());
    }

    /**
     * 处理段落状态改变后的操作
     */
    public void finishAction(TextAction action) {
        switch (action.actionType) {
        case TextAction.ACTION_LAYOUT: {
            if (null != action.text && action.text.length() > 0) {
                getLayout().layout(action.strokes, action.text, action.candidates);
            }
            break;
        }
        case TextAction.ACTION_CANDIDATE_EDIT:
            // A candidateChar of 0 means no candidate was chosen, and the text is left as is.
            if (action.candidateChar != 0) {
                // A clone is edited, so the node's own text stays as it is until update, which
                // keeps the old text for undo.
                SpannedText text = action.node.getSpannedText().clone();
                // The candidates are read before the replace and set back on the new char, so the
                // replaced position keeps its candidates.
                char[] candidates = text.getCandidate(action.candidateOffset);
                text.replace(action.candidateOffset, action.candidateOffset + 1,
                        String.valueOf(action.candidateChar));
                text.setCandidates(action.candidateOffset, candidates);
                getLayout().update(action.node, text);
            }
            mInkCanvas.removeView(inserter);
            break;
        case TextAction.ACTION_INSERT:
        case TextAction.ACTION_DELETE: // selection delete
        case TextAction.ACTION_WAITING_INPUT:
        case TextAction.ACTION_CONFIRM: {
            // A null or empty result replaces the range with nothing, which deletes it; an insert
            // point with nothing written leaves the text as it is.
            String written = action.text != null ? action.text : "";
            if (written.length() == 0) {
                // Only a swipe selection has startOffset below endOffset. An insert point has the
                // two equal.
                if (action.startOffset < action.endOffset) {
                    getLayout().delete(action.node, action.startOffset, action.endOffset);
                }
            } else {
                SpannedText text = action.node.getSpannedText().clone();
                text.replace(action.startOffset, action.endOffset, written);
                for (int i = 0; i < written.length(); i++) {
                    // candidates must hold an entry for each written char. Null or empty entries
                    // get no span.
                    String candidate = action.candidates[i];
                    if (candidate != null && candidate.length() > 0) {
                        text.setSpan(new Span.CandidateSpan(candidate.toCharArray()),
                                action.startOffset + i, action.startOffset + i + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                getLayout().update(action.node, text);
            }
            getLayout().getPenInputCaret().setVisible(false);
            break;
        }

        case TextAction.ACTION_UNDEFINED:
            getLayout().getPenInputCaret().setVisible(false);
            break;
        default:
            // Any action type not listed here is a programming error and throws.
            throw new RuntimeException(
                    "can't handle ActionEvent = " + action.actionType);
        }
        // Strokes are always taken off the pending strokes before the action is reset. After
        // reset, action.strokes is null.
        removeStrokes();
        // This resets the shape's own action. Every caller in this class passes that same object.
        this.action.reset();
    }

    /**
     * 根据当前的笔迹重新设置action,包含了对传过来的action根据当前的笔的状态进行重新识别后进行设置的过程
     */
    protected void dispatchAction(TextAction action) {

        // Only an action still undefined after pen-up is classified again at timeout time.
        if (action.actionType == TextAction.ACTION_UNDEFINED) {
            // Delete and insert gestures are looked for only here, once the pen has been up for
            // RECOGNIZE_DELAY_MS. At pen-up only taps and multi-stroke writing are classified.
            classifyStrokes(action, false);
        }

        switch (action.actionType) {
        case TextAction.ACTION_CONFIRM:
        case TextAction.ACTION_LAYOUT:
            // The result comes back in RecognizerCallback.charCandidate, which finishes the
            // action.
            recognize(action.strokes);
            break;
        case TextAction.ACTION_CANDIDATE_EDIT:
        case TextAction.ACTION_UNDEFINED:
        case TextAction.ACTION_WAITING_INPUT:
            break;
        case TextAction.ACTION_INSERT:
        case TextAction.ACTION_DELETE:
            // startAction for WAITING_INPUT removes the gesture strokes and shows the caret at
            // startOffset. The range stays selected until the action is finished.
            setAction(action, TextAction.ACTION_WAITING_INPUT);
            break;
        default:
            throw new RuntimeException("Error ActionEvent in TextShape");
        }
    }

    /** The text node under the point, in view coordinates, and the point in document ones. */
    private SpannedTextNode nodeAt(PointF point) {
        // The point passed in is overwritten with its document coordinates, and callers hand that
        // same point on to getOffset.
        Helper.transform(mInkCanvas.mInvertMatrix, point, point);
        if (mInkCanvas.getInk().getTextLayerNode() == null) {
            return null;
        }
        return getLayout().getSpannedTextNode(point);
    }

    /**
     * 根据{@link Strokes}的笔迹确定当前{@link TextAction}的类型
     *
     * @param isPending
     *            true表示抬笔时立即分类，false表示等待超时后分类
     */
    private void classifyStrokes(TextAction action, boolean isPending) {
        Strokes strokes = action.strokes;

        // Finishing an UNDEFINED action hides the caret, removes the strokes and resets the
        // action.
        if (strokes == null || strokes.getStrokeData().isEmpty()) {
            // 在当前事件传递过程中strokes为必须参数
            action.actionType = TextAction.ACTION_UNDEFINED;
            finishAction(action);
            return;
        }

        int strokesCount = strokes.getStrokeData().size();
        // Once an action type is set, later classification leaves it unchanged until the action is
        // reset.
        if (action.actionType != TextAction.ACTION_UNDEFINED) {
            return;
        }

        Stroke firstStroke = strokes.getStrokeData().get(0);
        // The box is copied, so the mapping below cannot change the box the strokes hold.
        RectF bbox = new RectF(strokes.getBoundingBox());
        // The strokes' bounds are in document coordinates; the gestures below are read in view ones.
        mInkCanvas.mViewMatrix.mapRect(bbox);
        tmpPoint.set(bbox.centerX(), bbox.centerY());
        if (isPending) {
            // Several strokes are writing.
            if (strokesCount > 1) {
                // More than one stroke at pen-up is taken as writing. The timeout then recognizes
                // it.
                setAction(action, TextAction.ACTION_LAYOUT);
            }
            // A tap on a character with candidates opens them.
            if (strokesCount == 1 && Helper.isPointTouch(firstStroke)) {
                SpannedTextNode node = nodeAt(tmpPoint);
                if (node != null) {
                    int offset = getLayout().getOffset(node, tmpPoint, true);
                    char[] candidates = offset >= 0 ? node.getSpannedText().getCandidate(offset) : null;
                    if (candidates != null && candidates.length > 0) {
                        action.node = node;
                        action.candidateOffset = offset;
                        setAction(action, TextAction.ACTION_CANDIDATE_EDIT);
                    }
                }
            }
        } else {
            if (strokesCount == 1) {
                // / A horizontal swipe over text selects its characters.
                if (Helper.isDeleteSymbol(firstStroke)) {
                    SpannedTextNode node = nodeAt(tmpPoint);
                    if (node != null) {
                        // Half a character is trimmed from each end of the swipe, so a char the
                        // stroke barely touches is not selected.
                        float charGap = getLayout().getFontSize() / 4;
                        PointF end = new PointF(bbox.left + charGap, bbox.centerY());
                        // Each inset end is mapped back to document coordinates for getOffset.
                        Helper.transform(mInkCanvas.mInvertMatrix, end, end);
                        int startOffset = getLayout().getOffset(node, end, true);
                        end.set(bbox.right - charGap, bbox.centerY());
                        Helper.transform(mInkCanvas.mInvertMatrix, end, end);
                        int endOffset = getLayout().getOffset(node, end, true);
                        if (startOffset >= 0) {
                            // A swipe whose inset end resolves before its start still selects
                            // at least one char; endOffset is exclusive.
                            action.node = node;
                            action.startOffset = startOffset;
                            action.endOffset = Math.max(endOffset, startOffset) + 1;
                            setAction(action, TextAction.ACTION_DELETE);
                            return;
                        }
                    }
                }
                // / Handle for insert operation
                PointF hookPoint = Helper.isInsertSymbol(firstStroke);
                if (hookPoint != null) {
                    SpannedTextNode node = nodeAt(hookPoint);
                    if (node != null) {
                        int offset = getLayout().getOffset(node, hookPoint, false);
                        if (offset != -1) {
                            action.node = node;
                            // This is an empty range at the hook. Finishing it with nothing
                            // written leaves the text unchanged.
                            action.startOffset = action.endOffset = offset;
                            setAction(action, TextAction.ACTION_INSERT);
                            return;
                        }
                    }
                }
            }
            // Anything else not too small is writing.
            if (!(strokesCount == 1 && Helper.isPointTouch(firstStroke))) {
                setAction(action, TextAction.ACTION_LAYOUT);
            } else {
                // A dot that matched no gesture ends the action as UNDEFINED, which hides the
                // caret and removes the strokes.
                finishAction(action);
            }
        }
    }

    /**
     * 设置动作类型并开始该动作，类型为ACTION_UNDEFINED时忽略
     */
    private void setAction(TextAction action, int actionType) {
        // UNDEFINED is never set through here, so startAction is never run for it.
        if (actionType != TextAction.ACTION_UNDEFINED) {
            action.actionType = actionType;
            startAction(action);
        }
    }

    /**
     * 开启手写识别
     */
    private void recognize(Strokes strokes) {
        // The returned id becomes the only request whose callbacks are accepted.
        activeRequest = recognizer.recognizeSentence(strokes, callback,
                recognizerHandler);
    }

    @Override
    public void resetEdit() {
        // layout is null before first use and after dispose. Finishing then would make getLayout
        // build a new layout.
        if (action.actionType != TextAction.ACTION_UNDEFINED && layout != null) {
            finishAction(action);
        }
        super.resetEdit();
    }

    /**
     * Terminate recognition.
     */
    private void cancelRecognition() {
        // Cancel only when a request is outstanding. The id is cleared in either case.
        if (activeRequest != NO_REQUEST) {
            recognizer.cancel(activeRequest);
        }
        activeRequest = NO_REQUEST;
    }

    /**
     * Holds one action from classification to finishAction. reset returns it to ACTION_UNDEFINED
     * with an unset range.
     */
    public static class TextAction {
        static final int ACTION_UNDEFINED = 0;
        static final int ACTION_LAYOUT = 1;
        static final int ACTION_INSERT = 2;
        static final int ACTION_DELETE = 3;
        /** 输入状态 */
        static final int ACTION_WAITING_INPUT = 4;
        /** 完成输入 */
        static final int ACTION_CONFIRM = 5;
        /** 候选字的编辑状态 */
        static final int ACTION_CANDIDATE_EDIT = 6;

        /** The action type */
        int actionType;
        /** The text node for the action */
        SpannedTextNode node;
        /** The action scope in the node's text. */
        int startOffset;
        /**
         * The end is exclusive. It equals startOffset for an insert point.
         */
        int endOffset;
        /** UI should remove the strokes when finish action */
        Strokes strokes;
        /** The recognized text. */
        String text;
        /** Each recognized character's candidates, the character first. */
        String[] candidates;
        /** The char chosen in the candidate chooser */
        char candidateChar = 0;
        /** -1 means no candidate position is set. */
        int candidateOffset = -1;

        public TextAction() {
            this.reset();
        }

        public void reset() {
            this.actionType = ACTION_UNDEFINED;
            // -1 marks an unset range. Gesture handlers fill both offsets before starting an
            // action that uses them.
            this.startOffset = -1;
            this.endOffset = -1;
            this.text = null;
            this.strokes = null;
            this.node = null;
            this.candidateChar = 0;
            this.candidateOffset = -1;
        }
    }

    private class RecognizerCallback extends Recognizer.AbstractCallback {

        @Override
        public boolean wantsCharCandidate(int requestId) {
            return true;
        }

        /**
         * The characters and their candidates: candidates[0] holds, for each character written,
         * its candidates with the character first.
         */
        @Override
        public void charCandidate(int requestId, String[][] candidates) {
            // Results for a request that was cancelled or replaced carry another id and are
            // dropped here.
            if (activeRequest == requestId) {
                StringBuilder text = new StringBuilder();
                if (candidates != null && candidates.length > 0 && candidates[0] != null) {
                    for (String chars : candidates[0]) {
                        // Each entry must hold at least one char. Its first char is the recognized
                        // character.
                        text.append(chars.charAt(0));
                    }
                    action.candidates = candidates[0];
                }
                // Without candidates the text is empty. A LAYOUT action then lays out nothing,
                // while a range waiting for replacement is deleted.
                action.text = text.toString();
                // The id is cleared before finishing, so a later cancelRecognition does not cancel
                // a request that has already delivered.
                activeRequest = NO_REQUEST;
                finishAction(action);
            }
        }
    }
}
