package com.elnovex.pennable.widget;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;

import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.content.ink.Recognizer;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;

/**
 * A text field written by pen: an EditText under a PennableLayout. The strokes written on the
 * layout stay on it until the pen rests, then they are recognized and their text is typed into the
 * EditText at its cursor.
 */
public class HandwritingTextEditor extends FrameLayout {
    /** How long the pen must rest before the strokes written are recognized. */
    static final long RECOGNITION_DELAY = 800;

    private final EditText mEditText;
    private final PennableLayout mPennableLayout;
    /**
     * Bound to the looper of the thread that builds the view, so mRecognize and its removal run
     * there.
     */
    private final Handler mHandler = new Handler();
    private final Recognizer.Handler mRecognizerHandler = new Recognizer.Handler();
    private Recognizer mRecognizer;
    private HandwritingEventListener.PendingStrokes mPending;
    /**
     * Holds the serial of the latest request only. Each new recognition overwrites it, so only the
     * newest callback is applied.
     */
    private int mSerial = Recognizer.INVALID_SERIAL;

    private final Runnable mRecognize = new Runnable() {
        public void run() {
            if (mPending == null || mPending.size() == 0) {
                return;
            }
            // Copied into a new list so strokes written after this point do not join the set being
            // recognized.
            final Strokes strokes = InkFactory.newStrokes(
                    new ArrayList<Stroke>(mPending.getStrokes().getStrokeData()));
            mSerial = getRecognizer().recognizeSentence(strokes, new Recognizer.AbstractCallback() {
                @Override
                public void completed(int serial, String result) {
                    // A result for an older request is dropped; its strokes stay pending for the
                    // newer one.
                    if (serial != mSerial) {
                        return;
                    }
                    // Removes exactly the recognized strokes, leaving any written since the
                    // request.
                    mPending.remove(strokes);
                    mPennableLayout.invalidate();
                    Editable text = mEditText.getText();
                    // The selection ends are clamped to a valid range. For example, with no cursor
                    // both ends may be -1, which gives replace(0, 0) and inserts the text at the
                    // start.
                    int start = Math.max(0, mEditText.getSelectionStart());
                    int end = Math.max(start, mEditText.getSelectionEnd());
                    text.replace(start, end, result);
                }
            }, mRecognizerHandler);
        }
    };

    public HandwritingTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        addView(mEditText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPennableLayout = new PennableLayout(context);
        addView(mPennableLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPennableLayout.setHandwritingEventListener(new AbstractHandwritingEventListener() {
            @Override
            public int onStrokeStart(PendingStrokes pendingStrokes, PointF startPoint) {
                // Still writing: the strokes wait for the pen to rest.
                mHandler.removeCallbacks(mRecognize);
                return NOT_HANDLED;
            }

            @Override
            public int onStrokeEnd(PendingStrokes pendingStrokes) {
                mPending = pendingStrokes;
                // Removing first leaves at most one recognition queued, timed from the latest
                // stroke end.
                mHandler.removeCallbacks(mRecognize);
                mHandler.postDelayed(mRecognize, RECOGNITION_DELAY);
                // The strokes stay on the layout, out of the ink, until they are recognized.
                return RESERVE;
            }
        });
    }

    /**
     * Created on first use, so an editor that is never written on builds no recognizer.
     */
    private Recognizer getRecognizer() {
        if (mRecognizer == null) {
            mRecognizer = InkFactory.createRecognizer();
        }
        return mRecognizer;
    }

    public EditText getEditText() {
        return mEditText;
    }

    public PennableLayout getPennableLayout() {
        return mPennableLayout;
    }

    /**
     * Writing by pen on or off; while it is off, the layout steps aside for the EditText.
     */
    public void enableHandwriting(boolean enable) {
        mPennableLayout.enableWritting(enable);
        mPennableLayout.setVisibility(enable ? VISIBLE : GONE);
    }

    public void showSoftInput(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(mEditText, 0);
        } else {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    public void dispose() {
        // The queued recognition is removed first so it cannot run against the stopped recognizer
        // or the disposed layout.
        mHandler.removeCallbacks(mRecognize);
        if (mRecognizer != null) {
            mRecognizer.stop();
            mRecognizer = null;
        }
        mPennableLayout.dispose();
    }
}
