/*
 * An Android EditText that edits a TextShape in place. bindNode and loadContent put the shape's
 * bounds into the view's layout parameters, and its text, size, spacing and typeface into the
 * view; setBounds and fitFontSize keep the font sized to the box. writeToContent copies the
 * laid-out lines, bounds and style back into a ShapeContent, and getTextPath turns the same layout
 * into an outline Path. A modified flag, raised by text and bounds changes and cleared after
 * loading, feeds hasChanges.
 */
package com.elnovex.widget.a.shape;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.elnovex.util.DebugLog;
import com.elnovex.widget.inkBrowser.element.TextShape;
import com.elnovex.widget.inkBrowser.element.TextShape.ShapeContent;

public class TextNodeEditor extends EditText {
    public static final String TAG = "SvgTextEditor";
    
    private static final float MAX_FONT_SIZE = 20;
    private static final float MIN_FONT_SIZE = 5;

    private TextShape node;
    private String fontName;
    private boolean modified;
    private RectF tempBounds = new RectF();
    private Rect tempRect = new Rect();
    
    public TextNodeEditor(Context context) {
        super(context, null);
    }

    public TextNodeEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextNodeEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, 
            int lengthBefore, int lengthAfter) {
        // Fires for every text change, including setText in loadContent, which is why loadContent
        // clears the flag last.
        setModified(true);
    }

    public void fitFontSize(float boxWidth, float boxHeight) {
        Layout layout = getLayout();
        // Does nothing before the view has a layout.
        if (layout != null) {
            int layoutHeight = layout.getHeight();
            
            float old_font_size = getTextSize();
            // Layout area divided by the squared font size approximates the number of character
            // cells, and the new size fills the box with that many cells. E.g. a 200x40 layout at
            // size 20 holds 20 cells, and a 300x60 box gives sqrt(18000/20)=30, which the cap
            // lowers to 20.
            float n_square = layoutHeight*layout.getWidth()
                        /(old_font_size*old_font_size);
            float box_square = boxWidth*boxHeight;

            float new_font_size = box_square/n_square;
            new_font_size = (int) Math.sqrt(new_font_size);
            
            // Caps run in order: at most 20, then no larger than the layout's height or width,
            // then at least 5, so the lower limit wins.
            if (new_font_size > MAX_FONT_SIZE) {
                new_font_size = MAX_FONT_SIZE;
            }

            if (new_font_size > layoutHeight) {
                new_font_size = layoutHeight;
            }

            if (new_font_size > layout.getWidth()) {
                new_font_size = layout.getWidth();
            }
            
            if (new_font_size < MIN_FONT_SIZE) {
                new_font_size = MIN_FONT_SIZE;
            }
            
            // Changes within half a pixel are skipped to avoid a relayout.
            if (Math.abs(getTextSize() - new_font_size) > 0.5f) {
                DebugLog.debug("SvgTextEditor", "new fontSize:" + new_font_size);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, new_font_size);
            }
        }
    }

    public void fitToLayout() {
        InkManager.LayoutParams lp = (InkManager.LayoutParams) getLayoutParams();
        if (lp != null) {
            fitFontSize(lp.width, lp.height);
        }
    }

    public void setModified(boolean mModified) {
        modified = mModified;
    }
    
    public boolean hasChanges() {
        // Also counts an edit state of 1 on the bound node.
        return modified || (node.editState == 1);
    }
    
    public void bindNode(TextShape node) {
        // Null or the node already bound is only stored, so rebinding the same shape keeps the
        // view's unsaved edits.
        if (node == null || node == this.node) {
            this.node = node;
            return;
        }
        
        setTextColor(node.getTextColor());
        loadContent(node.getContent());
        this.node = node;
    }

    public TextShape getNode() {
        return node;
    }

    public void setBoundsFromRect(RectF rect) {
        setBounds(rect, true);
    }
    
    public void setBounds(RectF rect, boolean fitFont) {
        Rect round = tempRect;
        // Bounds are rounded to whole pixels; a missing LayoutParams or an unchanged rounded box
        // leaves the view and the modified flag alone.
        rect.round(round);
        InkManager.LayoutParams lp = (InkManager.LayoutParams) getLayoutParams();
        if (lp == null) {
            return;
        }
        // nothing to update when the bounds are unchanged
        if (lp.x == round.left && lp.y == round.top
                && lp.width == round.width()
                && lp.height == round.height()) {
            return;
        }
        lp.x = round.left;
        lp.y = round.top;
        lp.width = round.width();
        lp.height = round.height();
        setLayoutParams(lp);

        // 适配可以容纳的字体大小
        if (fitFont) {
            fitFontSize(lp.width, lp.height);
        }
        setModified(true);
    }
    
    public void applyMatrix(Matrix matrix) {
        if (matrix == null || node == null) {
            return;
        }
        
        RectF bounds = node.getContent().bounds;
        // Always maps the node's stored bounds, so matrix must be the whole transform from those
        // bounds; mapRect gives the axis-aligned box of the result, which grows under rotation.
        matrix.mapRect(tempBounds,bounds);

        setBoundsFromRect(tempBounds);
    }
 
    /**
     * recover the text style from EditText to TextShape.
     */
    public void writeToContent(ShapeContent content) {
        // Layout  the same as TextNode
        InkManager.LayoutParams lp = (InkManager.LayoutParams) getLayoutParams();
        // Bounds are written before the layout check, so with no layout only the box is saved.
        RectF bounds = new RectF(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
        content.setBounds(bounds);
        
        Layout layout = getLayout();
        if (layout == null) {
            DebugLog.warn(TAG, "getTextContent(): getLayout() return null,");
            return;
        }

        content.text = layout.getText().toString();
        content.spacingMult = layout.getSpacingMultiplier();
        content.spacingAdd = layout.getSpacingAdd();
        int lineCount = layout.getLineCount();
        int[] starts = new int[lineCount];
        content.lineStarts = starts;

        float[] linepos = new float[lineCount * 2];
        content.lineBottoms = linepos;

        // Empty text leaves the new line arrays zero-filled and the font fields unchanged.
        if (content.text.length() == 0) {
            return;
        }
        
        float left = lp.x;
        float top = lp.y;

        for (int i = 0; i < lineCount; i++) {
            starts[i] = layout.getLineStart(i);
            // Line positions are absolute: the box origin plus the line's left edge and baseline
            // in the layout.
            linepos[2 * i] = left + layout.getLineLeft(i);
            linepos[2 * i + 1] = top + layout.getLineBaseline(i);
        }
        content.fontName = fontName;
        // The pixel text size is truncated to int.
        content.fontSize = (int) getTextSize();

        int style = 0;
        Typeface t = getTypeface();
        if (t != null) {
            style = getTypeface().getStyle();
        }
        TextPaint tp = getPaint();
        // Bold and italic that the paint fakes, as TextView does when a typeface lacks that style,
        // are folded back into the style bits.
        if (tp.isFakeBoldText()) {
            style |= Typeface.BOLD;
        }
        if (tp.getTextSkewX() != 0f) {
            style |= Typeface.ITALIC;
        }
        content.fontStyle = style;
    }

    /**
     * Draw the text content to the root path
     * 
     * @return the path match the text node
     */
    public Path getTextPath() {
        Layout layout = getLayout();
        // Replacing each newline with a carriage return keeps the string length, so the layout's
        // line offsets still index it.
        String text = layout.getText().toString().replaceAll("\n", "\r"); 

        int lineCount = layout.getLineCount();
        InkManager.LayoutParams lp = (InkManager.LayoutParams) getLayoutParams();

        float ox = lp.x;
        float oy = lp.y;
        float limitBottom = lp.y + lp.height;

        Paint tp = getPaint();
        Path root = new Path();
        Path leaf = new Path();

        for (int i = 0; i < lineCount; i++) {
            // The first line is always drawn; later lines stop once their baseline falls below the
            // box.
            if (i != 0 && oy+layout.getLineBaseline(i) > limitBottom) {
                // 止于高度
                break;
            }

            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);

            // leaf is reused for every line, and after each call its outline is added to root.
            tp.getTextPath(text, start, end, ox + layout.getLineLeft(i), oy
                    + layout.getLineBaseline(i), leaf);
            root.addPath(leaf);
        }

        return root;
    }

    public void loadContent(ShapeContent content) {
        // Font fitting is off here because the stored font size is set right after.
        setBounds(content.bounds, false);
        setText(content.text);

        setTextSize(TypedValue.COMPLEX_UNIT_PX, content.fontSize);
        setLineSpacing(content.spacingAdd, content.spacingMult);

        fontName = content.fontName;

        Typeface tf = Typeface.create(content.fontName, content.fontStyle);
        // Passing the style again lets TextView fake bold or italic when the created typeface
        // lacks them.
        setTypeface(tf, content.fontStyle);

        setTextColor(Color.rgb(0x30,0x30,0x30));
        // Cleared last so that loading does not count as an edit.
        setModified(false);
    }
}
