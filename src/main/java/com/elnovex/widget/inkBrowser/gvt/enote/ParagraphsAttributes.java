/*
 * Holds the text paint, line spacing, baseline shift, layout size, input baselines and stroke
 * width shared by a set of paragraphs, and builds Android layouts from them. getLineHeight
 * measures a one-line sample and caches the result until a setter that changes size, typeface,
 * spacing or baseline shift marks it dirty. createLayout pushes the baseline shift, input
 * baselines, line height and stroke width into a ParagraphEditable source, then wraps it in a
 * dynamic or static layout of layoutWidth.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.elnovex.pennable.enote.content.EnoteAttributes;
import com.elnovex.util.DynamicLayout;

public class ParagraphsAttributes implements EnoteAttributes {
    // Single-space sample used to measure the line height
    private static final ParagraphEditable sampleEditable = new ParagraphEditable(" ");
    TextPaint textPaint;
    float lineSpacingAdd = 0f;
    float lineSpacingMul = 1f;
    int lineBaseShift = 0;
    int layoutWidth = 0;
    int layoutHeight = 0;
    float inputTopBaseline = 0f;
    float inputBottomBaseline = 0f;

    float strokeWidth = DEFAULT_STROKE_WIDTH;
    public static final float DEFAULT_STROKE_WIDTH = 3f;

    public ParagraphsAttributes() {
        // The text size starts at 30 pixels until setDefaultTextSize changes it.
        textPaint = new TextPaint(65);
        textPaint.setTextSize(30);
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * The flag starts true, so the first getLineHeight call measures. set copies both fields, so a
     * copy reuses the source's measurement.
     */
    private float cachedLineHeight = 0f;
    private boolean lineHeightDirty = true;

    @Override
    public float getLineHeight() {
        if (lineHeightDirty) {
            sampleEditable.setLinebaseShift(lineBaseShift);
            StaticLayout sampleLayout = new StaticLayout(sampleEditable, textPaint, layoutWidth,
                    Layout.Alignment.ALIGN_NORMAL, lineSpacingMul, lineSpacingAdd, true);
            cachedLineHeight = sampleLayout.getLineBottom(0);
            lineHeightDirty = false;
        }

        return cachedLineHeight;
    }

    /**
     * Copies every setting except strokeWidth. The paint attributes are copied into this object's
     * own TextPaint instance.
     */
    public void set(ParagraphsAttributes pAttrs) {
        lineSpacingAdd = pAttrs.lineSpacingAdd;
        lineSpacingMul = pAttrs.lineSpacingMul;
        lineBaseShift = pAttrs.lineBaseShift;
        layoutWidth = pAttrs.layoutWidth;
        layoutHeight = pAttrs.layoutHeight;
        inputTopBaseline = pAttrs.inputTopBaseline;
        inputBottomBaseline = pAttrs.inputBottomBaseline;
        textPaint.set(pAttrs.textPaint);
        cachedLineHeight = pAttrs.cachedLineHeight;
        lineHeightDirty = pAttrs.lineHeightDirty;
    }

    @Override
    public void setLayoutSize(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;
    }

    @Override
    public int getLayoutWidth() {
        return layoutWidth;
    }

    @Override
    public int getLayoutHeight() {
        return layoutHeight;
    }

    @Override
    public void setDefaultTextSize(float defaultTextSize) {
        textPaint.setTextSize(defaultTextSize);
        lineHeightDirty = true;
    }

    @Override
    public float getDefaultTextSize() {
        return textPaint.getTextSize();
    }

    @Override
    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        lineHeightDirty = true;
    }

    @Override
    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    @Override
    public void setLineSpaceing(float mul, float add) {
        lineSpacingAdd = add;
        lineSpacingMul = mul;
        lineHeightDirty = true;
    }

    @Override
    public float getLineSpaceingMul() {
        return lineSpacingMul;
    }

    @Override
    public float getLineSpaceingAdd() {
        return lineSpacingAdd;
    }

    @Override
    public void setLinebaseShift(int shift) {
        lineBaseShift = shift;
        lineHeightDirty = true;
    }

    @Override
    public float getLineBaseShift() {
        return lineBaseShift;
    }

    /**
     * Input baselines do not affect the cached line height; they are read only by createLayout.
     */
    @Override
    public void setInputBaseline(float top, float bottom) {
        inputTopBaseline = top;
        inputBottomBaseline = bottom;
    }

    @Override
    public float getInputTopBaseline() {
        return inputTopBaseline;
    }

    @Override
    public float getInputBottomBaseline() {
        return inputBottomBaseline;
    }

    @Override
    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Returns null until a positive layout width is set. Only a ParagraphEditable source receives
     * the current attributes; other sources are laid out as they are. The dynamic flag chooses the
     * DynamicLayout wrapper over the StaticLayout one, and both are unwrapped with getLayout.
     */
    Layout createLayout(CharSequence source, boolean dynamic, int flags) {
        if (layoutWidth <= 0) {
            return null;
        }

        if (source instanceof ParagraphEditable) {
            ParagraphEditable paraEdit = (ParagraphEditable) source;
            paraEdit.setLinebaseShift(lineBaseShift);
            paraEdit.setInputAttribute(inputTopBaseline, inputBottomBaseline, getLineHeight(),
                    strokeWidth);
        }
        Layout ret;
        if (dynamic) {
            DynamicLayout dynamicLayout = new DynamicLayout(source, textPaint, layoutWidth,
                    Layout.Alignment.ALIGN_NORMAL, lineSpacingMul, lineSpacingAdd, true);
            ret = dynamicLayout.getLayout();
        } else {
            ret = new com.elnovex.util.StaticLayout(source, textPaint, layoutWidth,
                    Layout.Alignment.ALIGN_NORMAL, lineSpacingMul, lineSpacingAdd, true).getLayout();
        }

        return ret;
    }
}
