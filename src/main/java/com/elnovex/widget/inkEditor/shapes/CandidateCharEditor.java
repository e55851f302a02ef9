/*
 * Shows up to five handwriting candidate characters as a row of buttons inside a ScaleLayout and
 * reports the one tapped. load fills the inner view, measures it with no size limits, then moves
 * and resizes the given rectangle so the row sits above or below it and within maxWidth. It then
 * hands that rectangle to the view as its layout parameters. Taps go to whatever listener
 * setOnSelectedLinstener installed; with none set, taps are ignored.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnovex.util.TypefaceUtils;
import com.elnovex.widget.inkEditor.resource.Res;

/**
 * 候选字编辑器
 * 
 */
public class CandidateCharEditor extends ScaleLayout {
    private CandidateCharView charView;

    public CandidateCharEditor(Context context) {
        super(context);
        this.charView = new CandidateCharView(context);

        addView(charView);
    }

    /**
     * Mutates position in place, so afterwards it holds the row's final rectangle, sized to the
     * measured row. Example: with top 300, maxHeight 100 and row height 60, 300 > 220, so the row
     * moves up to top 240; with top 200 it moves down by the rectangle's own height instead.
     * Horizontally, left 400 with row width 250 and maxWidth 600 overflows by 50, so left becomes
     * 350 and the right edge lands on maxWidth.
     */
    public void load(final char[] candidata, RectF position, float maxHeight, float maxWidth) {

        charView.setCandidates(candidata);
        // Candidates are set before measuring so that the measured size reflects the current
        // button widths and texts.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        charView.measure(widthMeasureSpec, heightMeasureSpec);

        int candidateWidth = charView.getMeasuredWidth();
        int candidateHeight = charView.getMeasuredHeight();

        if (position.top > (maxHeight + candidateHeight * 2)) {
            position.offset(0, -candidateHeight);
        } else {
            position.offset(0, position.height());
        }

        if (position.left + candidateWidth > maxWidth) {
            position.offset(maxWidth - candidateWidth - position.left, 0);
        }

        position.set(position.left, position.top, position.left + candidateWidth, position.top
                + candidateHeight);

        charView.setPosition(position);
    }

    public void setOnSelectedLinstener(OnSelectedLinstener listener) {
        charView.setOnSelectedLinstener(listener);
    }

    private static class CandidateCharView extends LinearLayout implements OnClickListener {
        protected Button[] mButtons;

        private static final int maxButtons = 5;
        private static final int fontSize = 14;
        private static final float textSize = 20f;
        private static final float middleButtonWidth = 50f;

        private char[] candidateChars = null;

        private OnSelectedLinstener listener = null;

        public CandidateCharView(Context context) {
            super(context);
            mButtons = new Button[maxButtons];

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < maxButtons; i++) {
                Button button = new Button(context);
                // Each id equals the button's array index (0 to 4), which onClick uses to index
                // candidateChars.
                button.setId(i);
                button.setTextSize(textSize);
                // Candidates show in their own case, not the theme's capitals.
                button.setAllCaps(false);
                button.getPaint().setTypeface(TypefaceUtils.getTypefaceFZKT());
                addView(button, layoutParams);
                button.setOnClickListener(this);
                mButtons[i] = button;
            }
        }

        public void setPosition(RectF position) {
            setLayoutParams(new ScaleLayout.LayoutParams((int) position.width(), (int) position
                    .height(), (int) position.left, (int) position.top));

            requestLayout();
        }

        public void setOnSelectedLinstener(OnSelectedLinstener listener) {
            this.listener = listener;
        }

        public void onClick(View view) {
            if (listener == null) {
                return;
            }
            int index = view.getId();

            // The tapped button's id is its index, so this reports the character shown on that
            // button.
            listener.onCandidateSelected(candidateChars[index]);
        }

        /**
         * Caps the count at five and rebuilds button widths, backgrounds and visibility only when
         * the count changes; texts and candidateChars are rewritten on every call. The first
         * button is 64 wide with the left background, the last is 64 wide with the right one, and
         * middle ones are 50; a single candidate gets only the left style. Unused buttons become
         * INVISIBLE, which in Android still keeps their layout space.
         */
        private void setCandidates(char[] candidates) {
            boolean reset = false;
            int candidateCount = candidates.length;
            if (candidateCount > maxButtons) {
                candidateCount = maxButtons;
            }

            if (candidateChars == null || candidateChars.length != candidateCount) {
                reset = true;
            }
            if (reset) {
                candidateChars = new char[candidateCount];

                for (int i = 0; i < candidateCount; ++i) {
                    if (i == 0) {
                        mButtons[i].setBackgroundDrawable(Res.button_left);
                        mButtons[i].setWidth((int) 64f);
                    } else if (i == (candidateCount - 1)) {
                        mButtons[i].setWidth((int) 64f);
                        mButtons[i].setBackgroundDrawable(Res.button_right);
                    } else {
                        mButtons[i].setWidth((int) middleButtonWidth);
                        mButtons[i].setBackgroundDrawable(Res.button_middle);
                    }

                    mButtons[i].setTextColor(Color.WHITE);
                    mButtons[i].setVisibility(View.VISIBLE);
                }

                for (int i = candidateCount; i < maxButtons; ++i) {
                    mButtons[i].setVisibility(View.INVISIBLE);
                }
            }

            for (int i = 0; i < candidateCount; ++i) {
                candidateChars[i] = candidates[i];
                mButtons[i].setText(candidates, i, 1);

            }
        }
    }

    interface OnSelectedLinstener {
        public void onCandidateSelected(char resultChar);

    }
}
