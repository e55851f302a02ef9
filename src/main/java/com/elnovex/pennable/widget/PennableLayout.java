/*
 * Hosts a handwriting surface as a FrameLayout: an InkBrowser renders the stored ink, and an
 * InkCanvas on top handles editing, selection and undo/redo. init() creates both lazily when the
 * view is inflated or attached, and dispose() tears them down on detach, so a later attach
 * rebuilds them. Layout and scroll callbacks copy the locally visible rectangle into visibleRect
 * and pass it to the browser as its viewport; onDraw reuses that rectangle to size an off-screen
 * cache. The browser listener and the ink updator connect ink changes back to the canvas, turning
 * node additions and removals into undo/redo entries and resetting history when new ink arrives.
 */
package com.elnovex.pennable.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Renderer;
import com.elnovex.pennable.content.ink.UIResource;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesImpl;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.util.TempCache;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.inkBrowser.InkBrowser;
import com.elnovex.widget.inkBrowser.InkBrowserListener;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.resource.Res;
import com.elnovex.widget.inkEditor.selection.Selection;
import com.elnovex.widget.inkEditor.selection.SelectionFilter;
import com.elnovex.widget.inkEditor.selection.SelectionListener;
import com.elnovex.widget.inkEditor.shapes.AbstractShape;
import com.elnovex.widget.inkEditor.shapes.ImageShape;
import com.elnovex.widget.inkEditor.shapes.ShapeToolkit;
import com.elnovex.widget.inkEditor.shapes.StrokeShape;
import com.elnovex.widget.inkEditor.shapes.TextBoxShape;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class PennableLayout extends FrameLayout {
    private static final String TAG = "PennableLayout";

    /**
     * Called from onSizeChanged after the ink canvas has been resized to the new dimensions.
     */
    public static interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public static interface OnModifiedListener {

        /**
         * Fired only through fireModifiedChange(); nothing in this class calls that itself.
         */
        void onModifeidChanged();
    }

    private OnSizeChangedListener sizeChangedListener;
    private OnModifiedListener modifiedListener;

    /**
     * Both listener fields double as "already registered" flags, so repeated attaches never
     * register a second copy on the ViewTreeObserver.
     */
    private InnerGlobalLayoutListener globalLayoutListener = null;
    private InnerScrollChangedListener scrollChangedListener = null;

    /**
     * Last locally visible area in view coordinates, shared by updateViewport (writer) and onDraw
     * (reader); it stays empty until the first layout or scroll callback while the view is shown.
     */
    private Rect visibleRect = new Rect();

    protected InkCanvas mInkCanvas;
    protected InkBrowser mInkBrowser;
    private HandwritingEventListener handwritingEventListener;
    private DrawingAttributes drawingAttributes;
    private OnHoverListenerWrapper hoverListenerWrapper;

    /**
     * Paint mode, specify the draw mode.
     */
    private DrawMode drawMode = DrawMode.Cache;

    /**
     * Draw mode, specify how to do paint operation.
     */
    public enum DrawMode {
        /**
         * Use a bitmap cache first.
         */
        Cache,
        /**
         * Draw on the canvas directly.
         */
        NoCache
    }

    private class InnerGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Hidden views skip the update, so the viewport keeps its last shown value until the
            // view becomes visible and lays out or scrolls again.
            if (isShown()) {
                updateViewport();
            }
        }
    }

    private class InnerScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            if (isShown()) {
                updateViewport();
            }
        }
    }

    /**
     * Lets two hover listeners share the view's single hover slot: one slot for a
     * SelectionListener and one for everything else.
     */
    static class OnHoverListenerWrapper implements View.OnHoverListener {

        View.OnHoverListener selectionHoverListener = null;
        View.OnHoverListener hoverListener = null;

        @Override
        public boolean onHover(View v, MotionEvent event) {
            // Both listeners are always invoked, even when the first consumes the event; the
            // results are OR-ed, so the event counts as handled if either returns true.
            boolean result = false;
            if (selectionHoverListener != null) {
                result = selectionHoverListener.onHover(v, event);
            }
            if (hoverListener != null) {
                result |= hoverListener.onHover(v, event);
            }
            return result;
        }

        public void addOnHoverListener(View.OnHoverListener l) {
            // Each slot holds one listener, so a second listener of the same kind replaces the
            // first rather than being added.
            if (l instanceof SelectionListener) {
                selectionHoverListener = l;
            } else {
                hoverListener = l;
            }
        }
    }


    @Override
    public void setOnHoverListener(View.OnHoverListener l) {
        // The wrapper is installed on the superclass only once; later calls just fill or replace
        // its slots, so passing null clears the non-selection slot and leaves the wrapper in
        // place.
        if (hoverListenerWrapper == null) {
            hoverListenerWrapper = new OnHoverListenerWrapper();
            hoverListenerWrapper.addOnHoverListener(l);
            super.setOnHoverListener(hoverListenerWrapper);
        } else {
            hoverListenerWrapper.addOnHoverListener(l);
        }
    }

    public void setOnSizeChangeListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public void setOnModifiedListener(OnModifiedListener listener) {
        modifiedListener = listener;
    }

    /**
     * Requires a browser; the viewport rectangle is in this view's coordinates, and a redraw is
     * requested so onDraw uses the new rectangle.
     */
    private void updateViewport() {
        if (mInkBrowser != null) {
            getLocalVisibleRect(visibleRect);
            mInkBrowser.setViewport(visibleRect);
            invalidate();
        }
    }

    public PennableLayout(Context context) {
        super(context);
    }

    public PennableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PennableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow(); //The browser will be created in init().
        // init() is idempotent, so it is safe after onFinishInflate has already run it, and it is
        // needed again after a detach that disposed the canvas and browser.
        init();
        ViewTreeObserver observer = getViewTreeObserver();
        if (globalLayoutListener == null) {
            globalLayoutListener = new InnerGlobalLayoutListener();
            observer.addOnGlobalLayoutListener(globalLayoutListener);
        }
        if (scrollChangedListener == null) {
            scrollChangedListener = new InnerScrollChangedListener();
            observer.addOnScrollChangedListener(scrollChangedListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewTreeObserver observer = getViewTreeObserver();
        if (globalLayoutListener != null) {
            observer.removeGlobalOnLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }
        if (scrollChangedListener != null) {
            observer.removeOnScrollChangedListener(scrollChangedListener);
            scrollChangedListener = null;
        }
        // dispose() nulls both components, which is what lets the next onAttachedToWindow rebuild
        // them through init().
        dispose();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first changed layout with a browser that is not ready creates a document, sized
        // to the laid-out width and height, for example 1080 by 600 for bounds (0,0)-(1080,600).
        if (changed) {
            if (mInkBrowser != null && !mInkBrowser.isReady()) {
                mInkBrowser.newDocument(right - left, bottom - top);
            }
        }
    }

    /**
     * Accepting every drawable lets any drawable scheduled against this view trigger invalidation
     * and animation callbacks.
     */
    protected boolean verifyDrawable(Drawable who) {
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mInkCanvas != null) {
            // Keeps the canvas drawing surface matched to the view size before outside listeners
            // are told.
            mInkCanvas.setCanvasSize(w, h);
        }
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Ink is drawn first and the editing canvas second, so selection and in-progress strokes
        // appear above the rendered ink.
        if (mInkBrowser != null) {
            //Draw ink strokes.
            mInkBrowser.draw(canvas);
        }

        if (mInkCanvas != null && mInkCanvas.needPaint()) {
            Canvas drawable = null;
            // The cached path needs all three conditions; a null bitmap from prepareTempBitmap
            // also falls back to painting straight onto the given canvas.
            if (drawMode == DrawMode.Cache && canvas.isHardwareAccelerated() && !visibleRect.isEmpty()) {
                drawable = tempCache.prepareTempBitmap(visibleRect.width(), visibleRect.height());
            }

            if (drawable != null) {
                drawable.save();
                // Shifts content so the visible area lands at the bitmap origin: with visibleRect
                // (0,200)-(400,600) the bitmap is 400 by 400 and a point at y=250 is drawn at
                // bitmap y=50.
                drawable.translate(-visibleRect.left, -visibleRect.top);
                // CLEAR mode wipes the reused bitmap to fully transparent so the previous frame's
                // pixels do not show through.
                drawable.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mInkCanvas.paintComponent(drawable);
                drawable.restore();
                canvas.save();
                // Reverses the earlier shift, so bitmap y=50 lands back at view y=250.
                canvas.translate(visibleRect.left, visibleRect.top);
                canvas.drawBitmap(tempCache.getTempBitmap(), 0, 0, null);
                canvas.restore();
            } else {
                mInkCanvas.paintComponent(canvas);
            }
        }
    }

    public void updateLayout() {
    }

    /**
     * Parcel layout: ink length, then, only when it is positive, the ink bytes, the aux length and
     * bytes, and the text length and string; the reader must follow exactly this order and these
     * conditions.
     */
    public static class SavedState extends BaseSavedState {

        byte[] inkData = null;
        byte[] auxData = null;
        String text = null;

        SavedState(Parcelable superState) {
            super(superState);
        }


        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // A zero ink length ends the record, so aux data and text are written only alongside
            // non-empty ink.
            int saveSize = inkData == null ? 0 : inkData.length;
            out.writeInt(saveSize);
            if (saveSize > 0) {
                out.writeByteArray(inkData, 0, inkData.length);
                int size = auxData == null ? 0 : auxData.length;
                out.writeInt(size);
                if (size > 0) {
                    out.writeByteArray(auxData, 0, size);
                }
                // The text length is written only as a presence marker; the string itself carries
                // its own length.
                size = text == null ? 0 : text.length();
                out.writeInt(size);
                if (size > 0) {
                    out.writeString(text);
                }
            }
        }


        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }


            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };


        private SavedState(Parcel in) {
            super(in);
            Log.i(TAG, "SavedState()");
            // Mirrors writeToParcel: absent sections stay null, and readByteArray needs each array
            // to be preallocated to the length written before it.
            int saveSize = in.readInt();
            if (saveSize > 0) {
                inkData = new byte[saveSize];
                in.readByteArray(inkData);
                int size = in.readInt();
                if (size > 0) {
                    auxData = new byte[size];
                    in.readByteArray(auxData);
                }
                size = in.readInt();
                if (size > 0) {
                    text = in.readString();
                }
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable st = super.onSaveInstanceState();
        // A SavedState is returned only when saving is enabled, a browser exists and its ink is
        // non-empty; in every other case the plain superclass state is returned.
        if (!mSaveState) {
            return st;
        }
        if (mInkBrowser == null) {
            return st;
        }
        InkObject ink = mInkBrowser.getInk();
        if (ink == null || ink.isEmpty()) {
            return st;
        }
        SavedState ss = new SavedState(st);
        Log.i(TAG, "onSaveInstanceState()");
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Foreign state, or state saved while saving was enabled but restored with it disabled,
        // goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        if (!mSaveState) {
            super.onRestoreInstanceState(state);
            return;
        }
        Log.i(TAG, "onRestoreInstanceState()");
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
    }

    /**
     * Read by both save and restore; subclasses can set it to false to skip the SavedState
     * wrapper.
     */
    protected boolean mSaveState = true;


    public void setStoreSupported(boolean support) {
        // Only enabling is forwarded; passing false changes nothing on the ink. The cast assumes
        // the browser's ink is an InkObject.
        if (support) {
            InkObject ink = (InkObject) getInk();
            if (ink != null) {
                ink.setStoreSupported(true);
            }
        }
    }

    /**
     * The undo/redo methods assume the canvas exists, that is, after init() and before dispose().
     */
    public boolean canRedo() {
        return mInkCanvas.getUndoRedo().canRedo();
    }

    public boolean canUndo() {
        return mInkCanvas.getUndoRedo().canUndo();
    }

    public void redo() {
        mInkCanvas.getUndoRedo().redoLastAction();
        // The subclass hook runs after the history has already moved.
        onRedo();
    }

    public void undo() {
        mInkCanvas.getUndoRedo().undoLastAction();
        onUndo();
    }

    public InkBrowser getBrowser() {
        return mInkBrowser;
    }

    /**
     * Overridable factory used by init() when no browser is attached yet.
     */
    protected InkBrowser createEmptyBrowser() {
        return new InkBrowser();
    }

    protected void attachBrowser(InkBrowser browser) {
        if (mInkBrowser != null) {
            // Unhooks the old browser so its callbacks no longer reach this layout.
            mInkBrowser.setInkBrowserListener(null);
        }
        mInkBrowser = browser;
        mInkBrowser.setInkBrowserListener(inkBrowserListener);
        // Pushes the current state to the new listener right away instead of waiting for the next
        // change.
        mInkBrowser.fireUpdate();
    }

    public void setDrawMode(DrawMode mode) {
        drawMode = mode;
    }

    public boolean init() {
        boolean res = false;
        // Returns true only when this call created the canvas; creation also attaches the
        // drawing-attributes monitor and enables onDraw, which a FrameLayout otherwise skips.
        if (mInkCanvas == null) {
            mInkCanvas = new InkCanvas(this);
            mInkCanvas.init();
            setupDrawingAttributes();
            setWillNotDraw(false);
            InkContext inkContext = mInkCanvas.getInkContext();
            inkContext.setHandwritingEventListener(handwritingEventListener);
            res = true;
        }
        if (mInkBrowser == null) {
            InkBrowser browser = createEmptyBrowser();
            attachBrowser(browser);
        }
        // The draw mode is re-applied on every call, so a setDrawMode before the next init reaches
        // the browser.
        if (mInkBrowser != null) {
            mInkBrowser.setDrawMode(drawMode);
        }
        try {
            // Any exception from setting the text box background is ignored, so init still
            // completes.
            UIResource.setTextBoxBackgrouond(Res.text_box_bg);
        } catch (Exception e) {
        }
        return res;
    }

    public void setEditable(boolean editable) {
        if (mInkCanvas != null) {
            // These selection-filter accessors are no-ops or return defaults (false, null) while
            // the canvas is absent.
            mInkCanvas.getSelection().getSelectionFilter().setEditable(editable);
        }
    }

    public boolean isEditable() {
        if (mInkCanvas != null) {
            return mInkCanvas.getSelection().getSelectionFilter().isEditable();
        }
        return false;
    }

    public void setEraserMode(boolean erase) {
        if (mInkCanvas != null) {
            Selection selManager = mInkCanvas.getSelection();
            if (selManager != null) {
                selManager.setEraserMode(erase);
            }
        }
    }

    public void setSideKey(boolean sidekey) {
        if (mInkCanvas != null) {
            Selection selManager = mInkCanvas.getSelection();
            if (selManager != null) {
                selManager.setSideKey(sidekey);
            }
        }
    }

    public void setWritableArea(RectF rect) {
        if (mInkCanvas != null) {
            SelectionFilter filter = mInkCanvas.getSelection().getSelectionFilter();
            if (rect == null) {
                // A null rect widens the writable area to the full float range.
                filter.setWritableArea(
                    Float.MIN_VALUE, Float.MIN_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
            } else {
                filter.setWritableArea(rect);
            }
        }
    }

    public RectF getWritableArea() {
        if (mInkCanvas != null) {
            return mInkCanvas.getSelection().getSelectionFilter().getWritableArea();
        }
        return null;
    }

    public void dispose() {
        // Each component is nulled after disposal, so a second call does nothing and init() can
        // recreate them.
        if (mInkCanvas != null) {
            mInkCanvas.dispose();
            mInkCanvas = null;
        }
        if (mInkBrowser != null) {
            mInkBrowser.dispose();
            mInkBrowser = null;
        }
    }

    public Ink getInk() {
        if (mInkBrowser == null) {
            return null;
        }
        return mInkBrowser.getInk();
    }

    public DrawingAttributes getDrawingAttributes() {
        // Lazily created; init() later attaches its monitor through setupDrawingAttributes so
        // changes reach the canvas.
        if (drawingAttributes == null) {
            drawingAttributes = new DrawingAttributesImpl();
        }
        return drawingAttributes;
    }

    public void setDrawingAttributes(DrawingAttributes da) {
        // Any DrawingAttributes set here must be a DrawingAttributesImpl, because
        // setupDrawingAttributes casts it.
        drawingAttributes = da;
        if (mInkCanvas != null) {
            setupDrawingAttributes();
        }
    }

    public void enableWritting(boolean enabled) {
        if (mInkCanvas != null) {
            mInkCanvas.getSelection().getSelectionFilter().setWritable(enabled);
            // Disabling writing also ends any edit in progress so no half-finished shape stays
            // active.
            if (!enabled) {
                endEdit();
            }
        }
    }

    public boolean allowWritting() {
        if (mInkCanvas != null) {
            return mInkCanvas.getSelection().getSelectionFilter().isWritable();
        }
        return false;
    }

    /**
     * setInk and getRenderer assume the browser exists; setInk leads to onInkChange, which moves
     * the updator to the new ink.
     */
    public void setInk(Ink ink) {
        mInkBrowser.setInk(ink);
    }

    public Renderer getRenderer() {
        return mInkBrowser.getRenderer();
    }

    public HandwritingEventListener getHandwritingEventListener() {
        return handwritingEventListener;
    }

    public void setHandwritingEventListener(HandwritingEventListener listener) {
        // The same listener is not set again; the new one reaches the ink context right away if
        // the canvas exists, and init() applies it otherwise.
        if (handwritingEventListener != listener) {
            handwritingEventListener = listener;
            if (mInkCanvas != null) {
                mInkCanvas.getInkContext().setHandwritingEventListener(listener);
            }
        }
    }

    public void fireModifiedChange() {
        if (modifiedListener != null) {
            modifiedListener.onModifeidChanged();
        }
    }

    public void endEdit() {
        // Resetting needs a canvas, its context and a ready browser; otherwise the call does
        // nothing.
        if (mInkCanvas != null && mInkCanvas.getInkContext() != null &&
            mInkCanvas.getSvgBrowser().isReady()) {
            mInkCanvas.getInkContext().getSelectionManager().getDrawingShape().resetEdit();
        }
    }

    public InkCanvas getInkCanvas() {
        return mInkCanvas;
    }

    /**
     * Find shape module by shape type.
     */
    AbstractShape findShape(SupportedShape type) {
        // Matching uses the exact class, so a subclass of a listed shape type does not match; null
        // is returned when none matches or the context is absent.
        if (mInkCanvas != null && mInkCanvas.getInkContext() != null) {
            for (AbstractShape shape : mInkCanvas.getInkContext().getShapeModules()) {
                if (shape.getClass().equals(type.getShapeClass())) {
                    return shape;
                }
            }
        }
        return null;
    }

    /**
     * Maps each shape kind to the concrete module class that findShape compares against.
     */
    enum SupportedShape {
        Stroke(StrokeShape.class),
        TextBox(TextBoxShape.class),
        Image(ImageShape.class);
        ;
        private Class shapeClass;

        SupportedShape(Class cls) {
            shapeClass = cls;
        }

        public Class getShapeClass() {
            return shapeClass;
        }
    }

    /**
     * Must be called only while the canvas exists, because the monitor reads the ink context when
     * it is created; each call replaces the previous monitor.
     */
    protected DrawingAttributes setupDrawingAttributes() {
        if (drawingAttributes == null) {
            drawingAttributes = new DrawingAttributesImpl();
        }
        DrawingAttributesImpl impl = (DrawingAttributesImpl) drawingAttributes;
        impl.setMonitor(new DrawingAttributesImpl.Monitor() {
            // Captured once, so after dispose and re-init a fresh monitor is needed to reach the
            // new context, which init() provides.
            InkContext inkContext = mInkCanvas.getInkContext();

            @Override
            public void onPenTipChanged(int penTip) {
            }

            @Override
            public void onWidthChanged(float width) {
                // Only width and color changes are forwarded to the editor; pen tip, height and
                // flag changes are accepted and dropped.
                inkContext.getOptionsManager().setSrokeWidth(width);
            }

            @Override
            public void onHeightChanged(float height) {
            }

            @Override
            public void onFlagsChanged(int flags) {
            }

            @Override
            public void onColorChanged(int color) {
                // The color is keyed to the stroke shape, so text boxes and images keep their own
                // colors.
                inkContext.getColorManager().setShapeColor(
                    "StrokeShape", color);
            }
        });
        return impl;
    }

    /**
     * New ink starts with empty undo history and a cleared canvas, so actions recorded for the old
     * ink cannot be replayed on the new one.
     */
    protected void onNewInk(InkObject ink) {
        if (mInkCanvas != null) {
            mInkCanvas.getUndoRedo().reset();
            mInkCanvas.clear();
        }
    }

    protected void onClearInk(InkObject ink) {
    }

    protected void onUndo() {
    }

    protected void onRedo() {
    }

    private InkBrowserListener inkBrowserListener = new InkBrowserListener() {

        public void onRendererModified(InkBrowser browser) {
            // Renderer changes move the view transform, so the matrix and selection handles are
            // recomputed.
            if (null != getInkCanvas()) {
                getInkCanvas().updateViewMatrix();
                getInkCanvas().getSelection().refreshSelection(true);
            }
        }

        public void onInkChange(InkBrowser browser, InkObject oldInk, InkObject newInk) {
            if (null != getInkCanvas())
                getInkCanvas().updateInk();
            // Moving the updator keeps node add and remove callbacks from the replaced ink out of
            // this layout's history.
            if (oldInk != null) {
                oldInk.setUpdator(null);
            }
            newInk.setUpdator(updator);
            PennableLayout.this.onNewInk(newInk);
        }

        public void onRendererChange(InkBrowser browser, RendererImpl oldRenderer,
                                     RendererImpl renderer) {
        }

        public void invalidate(RectF rect) {
            Rect iRect = new Rect();
            // roundOut grows the float rectangle to whole pixels that fully enclose it, for
            // example (1.2,3.7,10.1,20.0) becomes (1,3,11,20).
            rect.roundOut(iRect);
            PennableLayout.this.invalidate(iRect);
        }
    };

    private InkObject.Updator updator = new InkObject.Updator() {

        public void addNodes(InkObject ink, Collection<GraphicsNode> nodes) {
            // Empty collections record nothing; otherwise the nodes are copied so later changes to
            // the caller's collection do not affect undo or redo.
            if (nodes.size() > 0) {
                final ArrayList<GraphicsNode> list = new ArrayList<GraphicsNode>(nodes);
                // A single editable node whose type code is 2 or 3 becomes selected at once and
                // its selection handles are refreshed.
                if (list.size() == 1) {
                    GraphicsNode node = list.get(0);
                    if (node.isEditable()) {
                        switch (node.getNodeType()) {
                            case 2:
                            case 3:
                                mInkCanvas.getSelection().
                                    handleSelection(node, false, true);
                                mInkCanvas.getSelection().refreshSelection(true);
                                break;
                        }
                    }
                }

                UndoRedoAction redoAction;
                // The two runnables replay the copied nodes with opposite codes (1 and 3);
                // removeNodes uses the same pair in reverse order, so undoing a removal repeats an
                // add.
                redoAction = ShapeToolkit.getUndoRedoAction(
                    "",
                    new Runnable() {
                        public void run() {
                            mInkCanvas.getInk().updateShapeNodes(list, 1);
                        }
                    },
                    new Runnable() {
                        public void run() {
                            mInkCanvas.getInk().updateShapeNodes(list, 3);
                        }
                    },
                    new HashSet<GraphicsNode>(list)
                );

                UndoRedoActionList redoActionList = new UndoRedoActionList("", false);
                redoActionList.add(redoAction);
                // Each batch of nodes becomes its own one-action list in the canvas history.
                mInkCanvas.getUndoRedo().addActionList(redoActionList, false);
            }
        }

        public void removeNodes(InkObject ink, Collection<GraphicsNode> nodes) {
            if (nodes.size() > 0) {
                final ArrayList<GraphicsNode> list = new ArrayList<GraphicsNode>(nodes);
                UndoRedoAction redoAction;
                redoAction = ShapeToolkit.getUndoRedoAction(
                    "",
                    new Runnable() {
                        public void run() {
                            mInkCanvas.getInk().updateShapeNodes(list, 3);
                        }
                    },
                    new Runnable() {
                        public void run() {
                            mInkCanvas.getInk().updateShapeNodes(list, 1);
                        }
                    },
                    new HashSet<GraphicsNode>(list));

                UndoRedoActionList redoActionList = new UndoRedoActionList("", false);
                redoActionList.add(redoAction);
                mInkCanvas.getUndoRedo().addActionList(redoActionList, false);
            }
        }

        public void clear(InkObject ink) {
            // The edit is ended before the nodes are cleared so no active shape refers to them,
            // and history is reset because recorded actions would point at removed nodes.
            endEdit();
            ink.updateShapeNodes(null, 0, true);
            mInkCanvas.getUndoRedo().reset();
            PennableLayout.this.onClearInk(ink);
        }

        public void onLoad(InkObject ink) {
            // A loaded ink gets the same reset as newly attached ink.
            PennableLayout.this.onNewInk(ink);
        }
    };
    /**
     * Reusable off-screen bitmap used only by onDraw's cached path, resized to the visible
     * rectangle.
     */
    private TempCache tempCache = new TempCache();
}
