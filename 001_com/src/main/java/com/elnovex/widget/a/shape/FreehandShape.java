package com.elnovex.widget.a.shape;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.content.ink.Recognizer;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.util.GeometryMapper;
import com.elnovex.util.Logger;
import com.elnovex.widget.editor.ShapeEditor;
import com.elnovex.widget.inkBrowser.element.TextNode;
import com.elnovex.widget.inkBrowser.element.TextNode.TextContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理和管理文字书写相关的所有操作
 */
public final class FreehandShape extends StrokeShape {

    public static final String NAME = "TextShape";

    private static final String LOG_TAG = "TextShape";

    private int pendingStrokes = 0;// 未手写识别的笔的数目

    private static final long RECOGNIZE_DELAY_MS = 600;

    private static final int MSG_RECOGNIZE_TIMEOUT = 1;

    private static final int NO_REQUEST = -1;

    private int activeRequest = NO_REQUEST; // 当前正在手写识别的笔

    private TextInsertContract contract = null;

    private CandidateInserter inserter = null;

    /**
     * 手写识别器
     */
    private Recognizer recognizer = InkFactory.createRecognizer();

    /**
     * 用再存放当前动作对应的数据，供对数据进行排版、补全、编辑等相关操作
     */
    private TextAction action = new TextAction();

    /**
     * 文字高亮器，实现文章的高亮功能
     */
    private TextHighlighter highlighter;

    private RecognizerCallback callback = new RecognizerCallback();

    private final Recognizer.Handler recognizerHandler = new Recognizer.Handler();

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
                pendingStrokes--;
                // Dispatch only when no later stroke is still waiting on its own timeout and the
                // shape is not paused.
                if (!paused && pendingStrokes <= 0) {
                    dispatchAction(action);
                }
                break;
            default:
                break;
            }
        }
    };

    private static void log(String msg) {
        Logger.debug(LOG_TAG, msg);
    }

    public FreehandShape(ShapeEditor editor) {
        super(editor);

        this.name = LOG_TAG;
        this.contract = new TextInsertHandler(this.editor);

        this.inserter = new CandidateInserter(this);
        this.inserter.setContract(this.contract);

        this.highlighter = new TextHighlighter(this.editor);
        this.highlighter.setContract(this.contract);

    }

    @Override
    public void release() {
        // Pausing first finishes any open action while contract is still non-null.
        onPause();
        if (recognizer != null) {
            // 关闭手写识别引擎
            recognizer.stop();
            // Set to null after stopping, so release() may run more than once.
            recognizer = null;
        }
        contract = null;
        super.release();
    }

    public TextInsertContract getContract() {
        return this.contract;
    }

    /**
     * 处理{@link ShapeEditor}传入的{@link PointF}点击事件<br>
     * 例如，在WaitingInput状态时，点击空白处结束输入。点到光标位置确认输入。
     */
    @Override
    protected int onClick(PointF pointF) {

        switch (this.action.actionType) {
        case TextAction.ACTION_WAITING_INPUT: /* 点击空白区域, 输入结束 */
            Caret caret = contract.getCaret();
            if (caret.contains(pointF)) {
                setAction(action, TextAction.ACTION_CONFIRM);
            } else {
                finishAction(action);
                caret.setCaretVisible(false);
                return 1;
            }
            break;
        case TextAction.ACTION_CANDIDATE_EDIT:
            finishAction(action);
            return 1;
        }
        return 2;
    }

    /**
     * 记录待识别的笔数，复制当前笔迹，并触发timeoutHandler
     */
    @Override
    protected int onStrokeEnd(Strokes strokes) {
        log("onStrokeEnd()");
        ++pendingStrokes;
        // Each stroke end queues its own timeout message, and earlier ones are not removed. Every
        // timeout decrements pendingStrokes, so only the timeout of the last stroke brings the
        // count to zero and dispatches. For example, three quick strokes give counts 3→2→1→0, and
        // only the third message dispatches.
        timeoutHandler.sendEmptyMessageDelayed(MSG_RECOGNIZE_TIMEOUT, RECOGNIZE_DELAY_MS);
        // Replaces the action's strokes with a copy of everything currently in the ink view, not
        // only the stroke just ended.
        action.strokes = inkView.getStrokes().getCopy();
        classifyStrokes(action, true);
        return 2;
    }

    /**
     * 处理段落状态
     * 
     * @param action
     */
    protected void startAction(TextAction action) {

        log("start action: " + action);
        switch (action.actionType) {
        case TextAction.ACTION_WAITING_INPUT: {

            if (null != inkView && null != this.action.strokes) {
                inkView.remove(this.action.strokes);
                // The stroke list is cleared in place after it is removed from the ink view. This
                // is the same object action.strokes refers to.
                action.strokes.getStrokeData().clear();
            }

            // Clears the previous recognition result so a new one starts empty. This is reset only
            // here; reset() leaves text candidates untouched.
            action.text = "";
            action.candidates = "";
            action.candidateLengths = null;

            this.highlighter.setNode(action.node);
            this.highlighter.setRange(action.startOffset, action.endOffset);
            break;
        }
        case TextAction.ACTION_CANDIDATE_EDIT:
            if (this.action.strokes != null) {
                inkView.remove(this.action.strokes);
            }
            inserter.setActive(true);
            break;
        }
    }

    /**
     * 处理段落状态改变后的操作
     * 
     * @param action
     */
    public void finishAction(TextAction action) {
        log("finished action: " + action + ", result :" + action.text);
        switch (action.actionType) {
        case TextAction.ACTION_LAYOUT: {
            if (null != action.text) {
                contract.insertText(action.text, action.strokes,
                        action.candidates, action.candidateLengths);
            }
            break;
        }
        case TextAction.ACTION_CANDIDATE_EDIT:
            // A candidateChar of 0 means no candidate was chosen, and the content is left as is.
            if (action.candidateChar != 0) {
                TextNode.TextContent content = action.node.getContent()
                        .clone();
                content.setCharAt(action.candidateOffset,
                        action.candidateChar);

                contract.setContent(content);
                contract.replaceNode(action.node, content);
            }
            inserter.setActive(false);
            break;
        case TextAction.ACTION_INSERT:
        case TextAction.ACTION_DELETE: // selection delete
        case TextAction.ACTION_WAITING_INPUT:
        case TextAction.ACTION_CONFIRM: {
            // A null result is treated as empty text, so the range is still replaced, which
            // deletes it.
            String text = action.text != null ? action.text : "";
            final TextNode.TextContent newContent = action.node.getContent()
                    .clone();
            newContent.replaceRange(action.startOffset, action.endOffset,
                    text, action.candidates, action.candidateLengths);

            contract.setContent(newContent);
            contract.replaceNode(action.node, newContent);

            highlighter.clear();
            break;
        }

        case TextAction.ACTION_UNDEFINED:

            contract.getCaret().setCaretVisible(false);
            break;
        default:
            // Any action type not listed here is a programming error and throws.
            throw new RuntimeException(
                    "can't handle ActionEvent = " + action.actionType);
        }
        // Strokes are always taken off the ink view before the action is reset. After reset,
        // action.strokes is null.
        if (this.action.strokes != null) {
            inkView.remove(this.action.strokes);
        }
        // reset() does not clear node, candidates or candidateLengths. The next action must set
        // them itself.
        this.action.reset();
    }

    /**
     * 根据当前的笔迹重新设置action,包含了对传过来的action根据当前的笔的状态进行重新识别后进行设置的过程
     * 
     * @param action
     */
    protected void dispatchAction(TextAction action) {

        // Only an action still undefined after pen-up is classified again at timeout time.
        if (action.actionType == TextAction.ACTION_UNDEFINED) {
            classifyStrokes(action, false);
        }

        log("dispatch action: " + action);
        switch (action.actionType) {
        case TextAction.ACTION_CONFIRM: {
            recognize(action.strokes);
            break;
        }
        case TextAction.ACTION_CANDIDATE_EDIT:
        case TextAction.ACTION_UNDEFINED:
            break;
        case TextAction.ACTION_LAYOUT: {
            recognize(action.strokes);
            break;
        }
        case TextAction.ACTION_INSERT:
        case TextAction.ACTION_DELETE:
            setAction(action, TextAction.ACTION_WAITING_INPUT);
            break;
        case TextAction.ACTION_WAITING_INPUT:
            break;
        default:
            throw new RuntimeException("Error ActionEvent in TextShape");
        }
    }

    /**
     * 根据{@link Strokes}的笔迹确定当前{@link TextAction}的类型
     *
     * @param action
     *            用来对{@link Strokes}中的抬笔事件进行过滤以确定是否需要对整个{@link TextAction}做后续操作
     * @param isPending
     *            true表示抬笔时立即分类，false表示等待超时后分类
     */
    private void classifyStrokes(TextAction action, boolean isPending) {
        if (paused) {
            return;
        }

        Strokes strokes = action.strokes;

        if (strokes == null || strokes.getStrokeData().size() < 0) {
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

        if (isPending) {
            // Multi-stroke input goes to layout when the contract accepts it as an insert. A
            // single stroke falls through to the tiny-stroke check.
            if (strokesCount > 1 && contract.beginInsert(strokes)) {
                // / If recognizer found the strokes should be insert, then
                // the
                // / strokes should be ignored by editor.
                setAction(action, TextAction.ACTION_LAYOUT);
            }
            // / Handle for a tiny stroke, it may be a punctuation, such as
            // '.'
            if (strokesCount == 1 &&
                    StrokeClassifier
                            .isTinyStroke((Stroke) strokes.getStrokeData().get(0))) {

                RectF bbox = new RectF(strokes.getBoundingBox());
                tmpPoint.x = (bbox.left + bbox.right) / 2;
                tmpPoint.y = (bbox.top + bbox.bottom) / 2;

                TextNode textNode = contract.addNodeAt(tmpPoint, false);

                if (textNode != null) {
                    int offset = textNode.getContent().getOffsetAt(tmpPoint,
                            true);
                    action.node = textNode;
                    action.candidateOffset = offset;

                    // 获取候选字数组
                    char[] candidate_array = textNode.getContent()
                            .getCandidatesAt(offset);

                    // 存在候选字时进入候选字编辑
                    if (candidate_array != null
                            && candidate_array.length > 0) {
                        inserter.setTarget(textNode, offset);
                        setAction(action, TextAction.ACTION_CANDIDATE_EDIT);
                    }
                }
            }
        } else {
            if (strokesCount == 1) {
                Stroke firstStroke = (Stroke) strokes.getStrokeData().get(0);
                // / A horizontal swipe gesture selects a word range.
                if (StrokeClassifier.isHorizontalSwipe(firstStroke)) {
                    RectF bbox = new RectF(strokes.getBoundingBox());
                    tmpPoint.x = (bbox.left + bbox.right) / 2;
                    tmpPoint.y = (bbox.top + bbox.bottom) / 2;
                    GeometryMapper.mapPoint(editor.strokeTransform,
                            tmpPoint, tmpPoint);

                    TextNode textNode = contract.addNodeAt(tmpPoint, false);
                    // Half the char spacing is trimmed from each edge of the swipe, so a char the
                    // stroke barely touches at either end is not selected.
                    float charGap = contract.getCharSpacing() / 2;
                    if (textNode != null) {

                        TextContent content = textNode.getContent();
                        tmpPoint.x = bbox.left + charGap;
                        int startOffset = content.getOffsetAt(tmpPoint,
                                true);
                        if (startOffset >= 0) {
                            tmpPoint.x = bbox.right - charGap;
                            int endOffset = content.getOffsetAt(tmpPoint,
                                    true);
                            // A swipe whose inset end resolves before its start still selects at
                            // least one char.
                            if (endOffset < startOffset) {
                                endOffset = startOffset;
                            }
                            action.node = textNode;
                            action.startOffset = startOffset;
                            // endOffset is exclusive, so the char at the end position is included.
                            // For example, start 2 and end 4 select 2..4, with endOffset 5.
                            action.endOffset = endOffset + 1;
                            setAction(action,
                                    TextAction.ACTION_DELETE);
                            return;
                        }
                    }
                }
                // / Handle for insert operation
                PointF hookPoint = StrokeClassifier.findHookPoint(firstStroke);
                if (hookPoint != null) {
                    TextNode textNode = contract.addNodeAt(hookPoint,
                            false);
                    if (textNode != null) {
                        TextContent content = textNode.getContent();
                        // / The insert line should be above a text line
                        // a little.
                        hookPoint.y -= contract.getLineSpacing() / 3;
                        int offset = content.getOffsetAt(hookPoint, false);
                        if (offset != -1) {
                            action.node = textNode;
                            action.startOffset = action.endOffset = offset;
                            setAction(action,
                                    TextAction.ACTION_INSERT);
                            return;
                        }
                    }
                }
            }
            // / Handle text insert first (confusing with word insert)
            if (strokesCount == 1 && contract.beginInsert(strokes)) {
                setAction(action, TextAction.ACTION_LAYOUT);
            } else {
                // A stroke that matched no gesture ends the action as UNDEFINED, which hides the
                // caret and removes the strokes.
                finishAction(action);
            }
        }
    }

    /**
     * 设置光标可见或不可见
     * 
     * @param visible
     */
    public void setCaretVisible(boolean visible) {
        contract.getCaret().setCaretVisible(visible);
    }

    /**
     * 设置动作类型并开始该动作，类型为ACTION_UNDEFINED时忽略
     * 
     * @param actionType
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
     * 
     * @param strokes
     */
    private void recognize(Strokes strokes) {
        // The returned id becomes the only request whose callbacks are accepted.
        activeRequest = recognizer.recognizeSentence(strokes, callback,
                recognizerHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != contract) {
            contract.getCaret().setCaretVisible(false);
        }
        // The highlighter check keeps this from running before the constructor has finished.
        if (highlighter != null && action.actionType != TextAction.ACTION_UNDEFINED) {
            finishAction(action);
        }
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

    public void handleTouch(MotionEvent event) {

        TextAction action = this.action;

        /*
         * 在用笔点中某一行时，整理之前的内容
         */
        if (action.actionType != TextAction.ACTION_UNDEFINED
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            finishAction(action);
            return;
        }

        /*
         * 根据event获取相应的点
         */
        PointF point = tmpPoint;
        point.x = event.getX();
        point.y = event.getY();
        GeometryMapper.mapPoint(editor.touchTransform, point,
                point);

        TextNode node = contract.addNodeAt(point, false);
        if (node == null) {
            return;
        }

        TextContent content = node.getContent();
        int offset = content.getOffsetAt(point, true);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (offset >= 0) {
                action.node = node;
                action.startOffset = offset;
                // A pen-down selects the single char under the pen, with endOffset exclusive.
                action.endOffset = offset + 1;
                setAction(action, TextAction.ACTION_DELETE);
                dispatchAction(action);
            }
            break;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            if (offset >= 0) {
                // A selection grows only by the char directly next to either end, so a move that
                // skips chars is ignored.
                if (offset == action.startOffset - 1
                        || offset == action.endOffset) {
                    if (offset == action.endOffset) {
                        action.endOffset++;
                    } else {
                        action.startOffset = offset;
                    }
                    setAction(action, TextAction.ACTION_DELETE);
                    dispatchAction(action);
                }
            }
        }
    }

    /**
     * 获取当前{@link FreehandShape}的{@link TextAction}
     * 
     * @return
     */
    public TextAction getAction() {
        return this.action;
    }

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
        TextNode node;

        TextNode[] nodes;

        /** The action scope in the node's content. */
        int startOffset;

        int endOffset;

        /** UI should remove the strokes when finish action */
        Strokes strokes;

        /** The recognized text. */
        String text;

        /**
         * Store all first level candidate chars
         */
        String candidates;

        /**
         * Used to store the lengths of every char string
         */
        List<Byte> candidateLengths;

        /**
         * Store the char in the candidate chooser
         */
        char candidateChar = 0;

        /**
         * -1 means no candidate position is set.
         */
        int candidateOffset = -1;

        public TextAction() {
            this.node = null;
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
            this.nodes = null;
            this.candidateChar = 0;
            this.candidateOffset = -1;
        }

        @Override
        public String toString() {
            switch (actionType) {
                case ACTION_UNDEFINED:
                    return "ACTION_UNDEFINED";
                case ACTION_LAYOUT:
                    return "ACTION_LAYOUT";
                case ACTION_INSERT:
                    return "ACTION_INSERT";
                case ACTION_DELETE:
                    return "ACTION_DELETE";
                case ACTION_WAITING_INPUT:
                    return "ACTION_WATIING_INPUT";
                case ACTION_CANDIDATE_EDIT:
                    return "ACTION_CANDIDATE_EDIT";
            }

            return String.valueOf(actionType);
        }
    }

    /**
     * 文字笔迹分类器
     */
    public static class StrokeClassifier {
        static final float TINY_STROKE_SIZE = 15;

        /**
         * Whether the stroke is so small, which means a dot. If so, it should
         * be a punctuation.
         * 
         * @param stroke
         * @return
         */
        public static boolean isTinyStroke(Stroke stroke) {
            float[] points = stroke.getPoints();
            if (points == null || points.length < 1) {
                return false;
            }

            RectF box = new RectF();
            // The box is seeded as a 1x1 rect at the first point and then grown to cover every
            // later point.
            box.set(points[0], points[1], points[0] + 1, points[1] + 1);
            for (int i = 2; i < points.length; i += 2) {
                box.union(points[i], points[i + 1]);
            }

            // The stroke is tiny only if both sides are under TINY_STROKE_SIZE. A short but long
            // line is not tiny.
            if ((box.width() < TINY_STROKE_SIZE) &&
                    (box.height() < TINY_STROKE_SIZE)) {
                return true;
            }
            return false;
        }

        /**
         * Is this a horizontal swipe gesture?
         * 
         * @param stroke
         * @return
         */
        public static boolean isHorizontalSwipe(Stroke stroke) {
            float[] pointData = stroke.getPoints();
            if (pointData.length > 1) {
                float boundLeft = pointData[0];
                float boundRight = pointData[0];
                float largest_reverse_x = 10.0f;

                // / We accept the ralative small part of running left.
                float reverse_x = 0.0f;

                // reverse_x sums the x steps and is clamped at 0. Leftward movement therefore
                // never builds credit, while rightward movement that adds up past
                // largest_reverse_x rejects the stroke. For example, steps +4, +4, +4 reach 12 >
                // 10 and return false.
                for (int i = 2; i < pointData.length; i += 2) {
                    boundLeft = Math.min(boundLeft, pointData[i]);
                    boundRight = Math.max(boundRight, pointData[i]);
                    reverse_x += pointData[i] - pointData[i - 2];

                    if (reverse_x > largest_reverse_x) {
                        return false;
                    } else {
                        // / Update reverse_x
                        reverse_x = Math.max(0f, reverse_x);
                    }
                }

                // Besides the direction rule, the stroke must span more than 25 units
                // horizontally.
                if (boundRight - boundLeft > 25) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * <li>Rule 1: For every start point, the next point must behind it, so
         * the stroke should move to right. <li>Rule 2: After the stroke starts
         * going down, it must not go up again by more than a small distance.
         * The first point where the stroke goes down is returned.
         * 
         * @param stroke
         * @return
         */
        public static PointF findHookPoint(Stroke stroke) {
            float[] pointData = stroke.getPoints();
            if (pointData.length > 1) {
                float deltaXup = 0.0f;
                float deltaYup = 0.0f;
                float deltaXdown = 0.0f;
                float deltaYdown = 0.0f;
                float largMinusDistance = 2.0f;
                boolean goingDown = false;
                PointF downPoint = null;
                for (int i = 2; i < pointData.length; i += 2) {
                    // / Rule 1
                    float xdata = pointData[i] - pointData[i - 2];
                    // Any step moving left by 1.5 or more rejects the whole stroke.
                    if (xdata > -1.5f) {
                        // A y value that is not decreasing counts as going down (screen y grows
                        // downward). The first such point is kept as the hook point.
                        if (pointData[i - 1] <= pointData[i + 1]) {
                            // / Record the first down point
                            if (!goingDown) {
                                goingDown = true;
                                downPoint = new PointF(pointData[i],
                                        pointData[i + 1]);
                            }

                            deltaXdown += Math.max(0, xdata);
                            // This sum is zero or negative on the down part. The abs() below turns
                            // it into a positive slope.
                            deltaYdown += pointData[i - 1] - pointData[i + 1];

                        } else {
                            if (goingDown) {
                                // / Rule 2
                                if (pointData[i - 1] - pointData[i + 1] > largMinusDistance) {
                                    return null;
                                }
                            }
                            deltaXup += Math.max(0, xdata);
                            deltaYup += pointData[i + 1] - pointData[i - 1];
                        }
                    } else {
                        return null;
                    }
                }

                // Each ratio is horizontal travel divided by vertical travel. For example, 10 x
                // over 20 y gives 0.5, which is inside (0.1, 2.0). If one part has no vertical
                // travel, the float division yields infinity or NaN, which fails the range check.
                deltaXup = Math.abs(deltaXup / deltaYup);
                deltaXdown = Math.abs(deltaXdown / deltaYdown);
                // / Both parts must have a slope within the accepted range.
                if (0.1f < deltaXup && deltaXup < 2.0f
                        && 0.1f < deltaXdown && deltaXdown < 2.0f) {
                    return downPoint;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    private class RecognizerCallback extends Recognizer.AbstractCallback {

        @Override
        public void completed(int requestId, String result) {
            // Results are accepted only for the latest request. A stale id is ignored, and the
            // action is left untouched.
            if (activeRequest == requestId) {
                // A result equal to "\b" leaves action.text as it was, but the action is still
                // finished.
                if (!result.equals("\b")) {
                    action.text = result;
                }
                finishAction(action);
                activeRequest = NO_REQUEST;
            }
        }

        @Override
        public boolean wantsSegments(int requestId) {
            return false;
        }

        @Override
        public boolean wantsCandidate(int requestId) {
            return false;
        }

        @Override
        public boolean wantsCharCandidate(int requestId) {
            return true;
        }

        @Override
        public void segment(int requestId, int[] pieces) {
        }

        @Override
        public void candidate(int requestId, String[] candidates) {
        }

        @Override
        public void charCandidate(int requestId, String[][] candidates) {
            if (activeRequest == requestId) {

                if (candidates != null && candidates.length > 0) {

                    // Only the first row of candidates is read, and its length sets how many
                    // positions are processed.
                    int textLength = candidates[0].length;

                    // 结果字符串
                    StringBuffer text = new StringBuffer(textLength);
                    // 候选字数组
                    StringBuffer candidate = new StringBuffer(textLength *
                            candidates.length);
                    // 存放候选字数组长度
                    ArrayList<Byte> candidateLength = new ArrayList<Byte>(textLength);

                    for (int i = 0; i < textLength; ++i) {
                        // For each position, the whole candidate string is appended to candidates
                        // and its length is recorded. Its first char goes into text. For example,
                        // "abc" adds "abc", records length 3 and appends 'a'. A null or empty
                        // entry records 0 and adds nothing, so candidateLengths stays one entry
                        // per position while text may be shorter.
                        String chars = candidates[0][i];
                        // 如果有候选字则继续
                        if (chars != null) {
                            candidate.append(chars);
                            int length = chars.length();
                            candidateLength.add((byte) length);
                            if (length > 0) {
                                text.append(chars.charAt(0));
                            }
                        } else {
                            candidateLength.add((byte) 0);
                        }
                    }

                    String str = text.toString();
                    // The same "\b" rule as completed(): a result equal to it keeps the previous
                    // text and candidates, but finishAction still runs.
                    if (!str.equals("\b")) {
                        action.text = str; // text
                        action.candidates = candidate.toString();
                        action.candidateLengths = candidateLength;
                    }
                }
                finishAction(action);
                activeRequest = NO_REQUEST;
            }
        }

        @Override
        public void canceled(int requestId) {
        }
    }
}
