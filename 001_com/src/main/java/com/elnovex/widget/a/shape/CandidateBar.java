/*
 * A horizontal bar of up to five buttons, each showing one candidate character for one position in
 * a text node. Call setTarget first; setCandidateVisible(true) then reads the candidates at that
 * offset, fills the buttons, measures the bar and places it on the canvas just above or below that
 * character, kept inside the layout's right bound. Pressing a button writes its character into the
 * shape's current action and performs it, but only when that action has type 6.
 * setCandidateVisible(false) takes the bar off the canvas and forgets the target.
 */
package com.elnovex.widget.a.shape;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnovex.R;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.inkBrowser.element.TextNode;

/**
 * 候选条
 */
public class CandidateBar extends LinearLayout {

    private static float textSize = 20;// 候选字的字号
    private static float buttonWidth = 50;// candidate 按钮的基准宽度
    private static int edgeExtra = 14;// 两边的按钮偏长一些，说明这两个按钮有一些边缘部份
    /**
     * Sets both the size of the buttons array and the cap on how many candidates are shown.
     */
    private static int maxCandidates = 5;// 候选字最多的个数

    protected OverlayCanvas canvas;
    protected TextInsertContract layout;
    /**
     * Created once in the constructor; each button's index here equals its view id.
     */
    protected Button[] buttons = new Button[maxCandidates];

    /**
     * A null node or an offset of -1 means there is no target, and showing the bar then throws a
     * RuntimeException.
     */
    private TextNode textNode = null; // 候选的源。
    private int offset = -1; // 所在的位置。

    FreehandShape shape;

    public CandidateBar(FreehandShape shape) {
        super(shape.getCanvas().getContext());

        this.shape = shape;
        this.canvas = shape.getCanvas();

        // The same wrap-content params object is used for the bar itself and for every button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        setLayoutParams(layoutParams);

        Context context = canvas.getContext();

        for (int i = 0; i < maxCandidates; i++) {
            Button button = new Button(context);
            // The click listener uses this id as the index into candidates.
            button.setId(i);
            button.setTextSize(textSize);

            addView(button, layoutParams);

            button.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    FreehandShape.ShapeAction act = CandidateBar.this.shape.getAction();
                    // A click during any other action type is ignored.
                    if (act.type == 6) {
                        // the button id is the index of its candidate
                        act.inputChar = candidates[view.getId()];
                        CandidateBar.this.shape.performAction(act);
                    }
                }
            });

            buttons[i] = button;
        }
    }

    public void setLayout(TextInsertContract layout) {
        this.layout = layout;
    }

    /**
     * Returns the layout's character spacing when a layout is set, otherwise the static default of
     * 20.
     */
    float getTextSize() {
        if (layout != null) {
            return layout.getCharSpacing();
        }
        return textSize;
    }

    public void setCandidateVisible(boolean show) {
        // The bar is always removed first, so each show re-adds it at a newly computed area and
        // each hide just leaves it off the canvas.
        canvas.removeView(this);
        if (show) {
            if (textNode == null || offset < 0) {
                throw new RuntimeException("must call init() first!");
            }
            TextNode.TextContent content = textNode.getContent();
            char[] candiates = content.getCandidatesAt(offset);
            showCandidates(candiates);
            // An UNSPECIFIED spec lets the bar measure at its natural wrap-content size; the same
            // spec is used for both width and height.
            int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            this.measure(widthSpec, widthSpec);
            int width = this.getMeasuredWidth();
            int height = this.getMeasuredHeight();

            RectF rect = content.getCharRect(offset);
            // Example: a character rect with top 100 and a bar height of 60 gives 100 > 60, so the
            // rect moves up to top 40 and the bar ends at the character's top. With top 40, the
            // rect moves down by its own height and the bar starts at the character's bottom.
            if (rect.top > height) {
                rect.offset(0, -height);
            } else {
                rect.offset(0, rect.height());
            }

            // Example: left 700, bar width 150, right bound 800 gives 850 > 800, so dx = 800 - 150
            // - 700 = -50 and the bar spans 650 to 800.
            if (rect.left + width > layout.getRightBound()) {
                float dx = layout.getRightBound() - width - rect.left;
                rect.offset(dx, 0);
            }

            // Keeps the computed top-left corner and gives the rect the bar's measured size.
            rect.set(rect.left, rect.top, rect.left + width, rect.top + height);
            canvas.addViewInArea(this, rect);
        } else {
            textNode = null;
            offset = -1;
        }
    }

    public void setTarget(TextNode textNode, int offset) {
        this.textNode = textNode;
        this.offset = offset;
    }

    /**
     * The first and last buttons get the edge backgrounds and width 50 + 14 = 64; middle buttons
     * get 50. With a single candidate the i == 0 branch wins, so that button gets the left
     * background. Buttons past the count become INVISIBLE, which keeps their space in the layout.
     */
    private void showCandidates(char[] candidates) {
        int candidateNum = candidates.length;
        if (candidateNum > maxCandidates) {
            candidateNum = maxCandidates;
        }
        for (int i = 0; i < candidateNum; ++i) {
            if (i == 0) {
                buttons[i].setBackgroundResource(R.drawable.eben_candidate_left_button_bg);
                buttons[i].setWidth((int) buttonWidth + edgeExtra);
            } else if (i == candidateNum - 1) {
                buttons[i].setWidth((int) buttonWidth + edgeExtra);
                buttons[i].setBackgroundResource(R.drawable.eben_candidate_right_button_bg);
            } else {
                buttons[i].setWidth((int) buttonWidth);
                buttons[i].setBackgroundResource(R.drawable.eben_candidate_middle_button_bg);
            }
            buttons[i].setTextColor(Color.WHITE);
            // Shows only the one character at index i.
            buttons[i].setText(candidates, i, 1);
            buttons[i].setVisibility(View.VISIBLE);
        }
        for (int i = candidateNum; i < maxCandidates; ++i) {
            buttons[i].setVisibility(View.INVISIBLE);
        }
        // Stores the full array even when more than five were passed; clicks can only reach the
        // visible ids below the cap.
        this.candidates = candidates;
    }

    char[] candidates;
}
