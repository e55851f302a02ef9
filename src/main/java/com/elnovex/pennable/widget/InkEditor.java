/*
 * Editable ink view built on PennableLayout that adds stroke selection, image and text box shapes,
 * and extended text drawing attributes. init turns editing on and, when the base setup succeeds,
 * registers the shape modules and a multi-selection manager on the canvas. The extended attributes
 * object wraps the base attributes and forwards text size, line height, font, padding and ascent
 * changes to the canvas options manager. Padding and ascent changes also rerun the text layout
 * hook. Replacing the ink ends editing first, so no selection is carried over.
 */
package com.elnovex.pennable.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.DrawingAttributesEx;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.InkEx;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesExImpl;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesImpl;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.util.NotImplementedException;
import com.elnovex.widget.inkBrowser.InkBrowser;
import com.elnovex.widget.inkBrowser.SVGBrowser;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.selection.MultiSelectionManager;
import com.elnovex.widget.inkEditor.selection.Selection;
import com.elnovex.widget.inkEditor.shapes.ImageShape;
import com.elnovex.widget.inkEditor.shapes.TextBoxShape;

public class InkEditor extends PennableLayout {

    public InkEditor(Context context) {
        super(context);
    }

    public InkEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InkEditor(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public void setInk(Ink i) {
        // Ending the edit first clears the current selection, so the selection does not refer to
        // strokes of the ink being replaced.
        endEdit();
        super.setInk(i);
    }
    
    @Override
    public InkEx getInk() {
        // Reads the ink from the browser rather than from a field of this class.
        return mInkBrowser.getInk();
    }
    
    @Override
    public DrawingAttributesEx getDrawingAttributes() {
        // Created lazily, so setupDrawingAttributes, which calls this getter, and outside callers
        // share one instance.
        if (drawingAttributes2 == null) {
            drawingAttributes2 = new DrawingAttributesExImpl();
        }
        // The cast only narrows the declared field type; the field is only ever assigned a
        // DrawingAttributesExImpl, here.
        return (DrawingAttributesEx) drawingAttributes2;
    }
    /**
     * 是否处于选中笔迹的状态
     */
    public boolean isSelectionStatus(){
        // False when the canvas or its selection is absent; otherwise true only if at least one
        // item is selected.
        if (mInkCanvas != null){
            Selection selection = mInkCanvas.getSelection();
            if (selection != null){
                return selection.getSelectionSize() != 0; 
            }
        }
        return false;
    }

    @Override
    public void endEdit() {
        // With no canvas or no selection, the clear is skipped and only the base edit end runs.
        if (mInkCanvas != null
                && mInkCanvas.getSelection() != null) {
            mInkCanvas.getSelection().clearSelection();
        }
        super.endEdit();
    }
    
    /**
     * 选择/撤销选择 所有笔迹
     * @param selected
     */
    public void setStrokeSelected(boolean selected){
        if (mInkCanvas != null
                && mInkCanvas.getSelection() != null) {
            // Clearing first drops any partial selection before the all-strokes state is applied.
            mInkCanvas.getSelection().clearSelection();
            mInkCanvas.getSelection().setStrokesSelected(selected);
        }
    }

    public RectF[] queryTextArea(String hit) {
        throw new NotImplementedException();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean init() {
        // Editing is enabled whatever the base result. Shapes and the multi-selection manager are
        // registered only when the base init returns true, because they read the canvas context
        // and selection.
        boolean ret = super.init();
        setEditable(true);
        if (ret) {
            InkContext inkContext = mInkCanvas.getInkContext();
            inkContext.registerShapeModule(new ImageShape(inkContext));
            inkContext.registerShapeModule(new TextBoxShape(inkContext));
            Selection selection = mInkCanvas.getSelection();
            selection.setMultiSelectionManager(new MultiSelectionManager(selection));
        }
        return ret;
    }
    
    @Override
    protected void onNewInk(InkObject ink) {
        // New and cleared ink both rerun the text layout hook, which is empty in this class.
        updateTextLayout();
    }
    
    @Override
    protected void onClearInk(InkObject ink) {
        updateTextLayout();
    }

    /**
     * Empty hook that runs on new or cleared ink and on padding or ascent changes; subclasses can
     * override it to recompute text layout.
     */
    protected void updateTextLayout() {
    }

    /**
     * Built lazily by getDrawingAttributes; declared as the base type but always holds a
     * DrawingAttributesExImpl.
     */
    private DrawingAttributes drawingAttributes2;

    @Override
    protected DrawingAttributes setupDrawingAttributes() {
        // The base result is cast to DrawingAttributesImpl and wrapped inside the extended object,
        // so the base class receives a single instance that carries both the basic and the
        // extended attributes.
        DrawingAttributesImpl drawingAttributesImpl = (DrawingAttributesImpl) super
                .setupDrawingAttributes();
        DrawingAttributesExImpl drawingAttributesExImpl = (DrawingAttributesExImpl) getDrawingAttributes();
        drawingAttributesExImpl.setDrawingAttributesImpl(drawingAttributesImpl);
        drawingAttributesExImpl.setMonitorEx(new DrawingAttributesExImpl.MonitorEx() {
        	
        	// Read once when the monitor is created, so mInkCanvas must already exist when
        	// setupDrawingAttributes runs, or this initializer throws.
        	final InkContext inkContext = mInkCanvas.getInkContext();
			@Override
			public void onTextSizeChanged(float newTextSize) {
				inkContext.getOptionsManager().setTextSize(newTextSize);
			}

			@Override
			public void onLineHeightChanged(float newLineHeight) {
				inkContext.getOptionsManager().setLineHeight(newLineHeight);
			}

			@Override
			public void onFontFamilyName(String newFontFamilyName) {
				inkContext.getOptionsManager().setFontFamilyName(newFontFamilyName);
			}

			@Override
			public void onPaddingChanged(float left, float top, float right,
					float bottom) {
				// Padding and ascent move where text sits, so these two callbacks also rerun the
				// layout hook; text size, line height and font only update the options.
				inkContext.getOptionsManager().setPadding(left, top, right, bottom);
				InkEditor.this.updateTextLayout();
			}

			@Override
			public void onFontAscent(float fontAscent) {
				inkContext.getOptionsManager().setFontAscent(fontAscent);
				InkEditor.this.updateTextLayout();
			}});
        return drawingAttributesExImpl;
    }

    @Override
    protected InkBrowser createEmptyBrowser() {
        // An empty editor starts with an SVG browser.
        return new SVGBrowser();
    }
    
    /**
	 * 使textBox 可以编辑或者变成不可编辑
	 * @param editable  true 则进行文字编辑，false 不进行编辑
	 */
    public void setTextBoxEditable(boolean editable){
    	// Does nothing until a canvas exists.
    	if (mInkCanvas == null)return;
    	mInkCanvas.getSelection().setTextBoxEditable(editable);
    }
}
