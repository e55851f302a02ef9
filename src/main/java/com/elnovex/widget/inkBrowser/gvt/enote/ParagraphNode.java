/*
 * Keeps one paragraph of handwritten words in two parallel editables, one shown as text (mode 0)
 * and one shown as strokes (mode 1), and draws either or both depending on mode. setWords,
 * addWords and deleteWord each change both editables at the same positions, so the two stay
 * index-aligned. getTempRect asks the parent ParagraphsNode for a layout of each editable, and
 * updateBound then derives the heights and primitive bounds. setRelayout defers that rebuild until
 * the next primitivePaint or getLayout call. The stroke part is drawn from a ParagraphsCache
 * bitmap when one exists, and invalidate drops that bitmap.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;
import android.util.Log;

import com.elnovex.pennable.enote.content.EnoteException;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.Word;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.List;

public class ParagraphNode extends GraphicsNode implements Paragraph,
        Peditable.ContentListener {
    private final static String TAG = "ParagraphNode";
    /**
     * Mode value in which the stroke layout is drawn first and the text layout is placed directly
     * below it.
     */
    private final static int MODE_BOTH = 2;
    private Peditable textEditable, strokeEditable;
    private Layout textLayout, strokeLayout;
    private RectF primitiveBounds = new RectF();
    // 0: text only, 1: stroke only, 2: stroke followed by text
    private int mode = 1;
    /**
     * Layout heights captured by updateBound; getHeight returns these cached values rather than
     * asking the layouts again.
     */
    private int textHeight, strokeHeight;
    /**
     * Vertical position of this paragraph, assigned by the caller; isFocusStroke adds the stroke
     * layout height to it to find where the strokes end.
     */
    private float offset;
    private boolean relayoutPending = false;
    private Paint paint = new Paint();

    /**
     * Only sets a flag; the layouts are rebuilt lazily by getTempRectF on the next primitivePaint
     * or getLayout, so several edits in a row cost one rebuild.
     */
    public void setRelayout(boolean relayoutPending) {
        this.relayoutPending = relayoutPending;
    }

    /**
     * Runs getTempRect only when a relayout was requested, then clears the flag so later calls do
     * nothing until setRelayout(true) is called again.
     */
    private void getTempRectF() {
        if (relayoutPending) {
            getTempRect();
            relayoutPending = false;
        }
    }

    /**
     * A null editable is ignored and the current editables stay. Otherwise the given editable
     * becomes the text side in mode 0, the factory derives a stroke editable from it in mode 1,
     * and both are installed.
     */
    public void setEditable(Peditable editable) {
        if (null == editable) {
            return;
        }
        editable.setMode(0);
        Peditable stroke = Peditable.Factory.newInstance(editable);
        stroke.setMode(1);
        setEditable(editable, stroke);
    }

    public void setEditable(Peditable textEdit, Peditable strokeEdit) {
        if (null != textEdit) {
            // Every WordSpan is stripped from the incoming text editable before it is installed;
            // spans on the stroke editable are left in place.
            WordSpan[] wsArray = textEdit.getSpans(0, textEdit.length(), WordSpan.class);
            for (WordSpan ws : wsArray) {
                textEdit.removeSpan(ws);
            }
        }

        textEditable = textEdit;
        strokeEditable = strokeEdit;
        // Layouts are rebuilt at once, so without a ParagraphsNode parent both layouts end up
        // null.
        getTempRect();
    }

    @Override
    public Layout getStrokeLayout() {
        return strokeLayout;
    }

    @Override
    public Layout getTextLayout() {
        return textLayout;
    }

    @Override
    public int getNodeType() {
        return 100;
    }

    @Override
    protected void invalidateGeometryCache() {
        super.invalidateGeometryCache();
        // On top of whatever the base class marks, flag value 2 is added to mDirtyFlags.
        mDirtyFlags |= 2;
    }

    @Override
    protected void primitivePaint(Canvas g2d) {
        // A pending relayout is applied first so drawing uses layouts that match the current
        // content.
        getTempRectF();
        if (mode == 0) {
            textLayout.draw(g2d);
        } else if (mode == 1) {
            drawWithCache(g2d);
        } else if (mode == MODE_BOTH) {
            drawWithCache(g2d);
            // The canvas is shifted down by the stroke layout height so the text sits under the
            // strokes; save and restore keep that shift out of later drawing. A mode other than 0,
            // 1 or 2 draws nothing.
            g2d.save();
            g2d.translate(0, strokeLayout.getHeight());
            textLayout.draw(g2d);
            g2d.restore();
        }
    }

    @Override
    public RectF getPrimitiveBounds() {
        return primitiveBounds;
    }

    @Override
    public RectF getGeometryBounds() {
        // Only primitive bounds are tracked; this and getOutline return null.
        return null;
    }

    @Override
    public Path getOutline() {
        return null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public float getHeight() {
        // Returns 0 while either layout is missing. If either editable is empty, the paragraph
        // still takes one parent line height. Otherwise the height follows the mode: for example
        // text 40 and stroke 60 give 100 in mode 2. An unknown mode returns 0.
        if (null == textLayout || null == strokeLayout) {
            return 0;
        }
        if (textEditable.length() <= 0 || strokeEditable.length() <= 0) {
            return getParagraphsNode().getLineHeight();
        }

        if (mode == 0) {
            return textHeight;
        } else if (mode == 1) {
            return strokeHeight;
        } else if (mode == MODE_BOTH) {
            return textHeight + strokeHeight;
        }
        return 0;
    }

    @Override
    public void setWords(List<Word> words) {
        // A null or empty list clears both layouts and returns without touching the editables.
        if (null == words || words.size() < 1) {
            textLayout = null;
            strokeLayout = null;
            return;
        }
        if (null == textEditable) {
            textEditable = new ParagraphEditable();
            textEditable.setMode(0);
        }
        if (null == strokeEditable) {
            strokeEditable = new ParagraphEditable();
            strokeEditable.setMode(1);
        }

        // A word without penText adds '\0', so it still takes one character. The same string goes
        // to both editables, which keeps their positions aligned. Layouts are not rebuilt here.
        StringBuffer buffer = new StringBuffer();
        for (Word word : words) {
            if (null == word.penText) {
                buffer.append('\0');
            } else {
                buffer.append(word.penText);
            }
        }
        textEditable.append(buffer.toString());
        strokeEditable.append(buffer.toString());
    }

    /**
     * Does nothing until a stroke editable exists; the cast expects that editable to be a
     * ParagraphEditable.
     */
    public void setStrokeWidth(float strokeWidth) {
        if (null != strokeEditable) {
            ((ParagraphEditable) getStrokeEditable()).setStrokeWidth(strokeWidth);
        }
    }

    private ParagraphsNode getParagraphsNode() {
        return (ParagraphsNode) getParent();
    }

    /**
     * Needs a ParagraphsNode parent; otherwise it clears both layouts and leaves the editables and
     * bounds as they were. It also registers this node as the text editable's content listener,
     * which is how onTextModified gets called.
     */
    void getTempRect() {
        CompositeGraphicsNode parent = getParent();
        if (null == parent || !(parent instanceof ParagraphsNode)) {
            textLayout = null;
            strokeLayout = null;
            return;

        }

        if (textEditable == null) {
            textEditable = new ParagraphEditable();
            textEditable.setMode(0);
        }

        if (strokeEditable == null) {
            strokeEditable = new ParagraphEditable();
            strokeEditable.setMode(1);
        }

        ParagraphsNode paragraphsNode = (ParagraphsNode) parent;
        textLayout = paragraphsNode.layoutFor(textEditable);
        strokeLayout = paragraphsNode.layoutFor(strokeEditable);

        textEditable.setContentListener(this);

        updateBound();
    }

    /**
     * Does nothing while either layout is null. Width always comes from the text layout. For
     * example, mode 2 with width 800, stroke height 60 and text height 40 gives bounds
     * (0,0,800,100). An unknown mode leaves the bounds unchanged, but the geometry cache is still
     * invalidated.
     */
    public void updateBound() {
        if (null == textLayout || null == strokeLayout) {
            return;
        }
        textHeight = textLayout.getHeight();
        strokeHeight = strokeLayout.getHeight();
        if (mode == 0) {
            primitiveBounds.set(0, 0, textLayout.getWidth(), textHeight);
        } else if (mode == 1) {
            primitiveBounds.set(0, 0, textLayout.getWidth(), strokeHeight);
        } else if (mode == MODE_BOTH) {
            primitiveBounds.set(0, 0, textLayout.getWidth(), strokeHeight + textHeight);
        }
        invalidateGeometryCache();
    }

    @Override
    public boolean isFocusStroke(float focusX, float focusY, float locationY) {
        // Mode 1 is always stroke and mode 0 never is. In mode 2 the strokes end at offset plus
        // stroke height: with offset 100 and height 60 that is 160, so focusY 50 with locationY
        // 100 (150) is stroke, while focusY 70 (170) is not.
        if (mode == 1) {
            return true;
        } else if (mode == MODE_BOTH) {
            float strokeBottomY = getOffset() + strokeLayout.getHeight();
            if (strokeBottomY >= focusY + locationY) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public int length() {
        // Counts the text editable only; the stroke editable holds the same characters.
        return null != textEditable ? textEditable.length() : 0;
    }

    @Override
    public void updateWord(Word word, int offset) {
    }

    /**
     * Passes count as the start position with a count of 1, so it removes the single character
     * just before position count.
     */
    @Override
    public int deleteWord(int count) {
        return deleteWord(count, 1);
    }

    /**
     * Removes the count characters that end at start, from both editables: start 5 with count 2
     * deletes positions 3 and 4. Returns 0 without changes when either editable is missing or
     * count is below 1. Caches are dropped before the bounds are refreshed from the current
     * layouts.
     */
    @Override
    public int deleteWord(int start, int count) {
        if (null == textEditable || null == strokeEditable || count < 1) {
            return 0;
        }
        textEditable.delete(start - count, start);
        strokeEditable.delete(start - count, start);
        invalidate();
        updateBound();
        getParent().invalidate();
        return count;
    }

    @Override
    public int addWords(List<Word> words, int offset) {
        if (null == textEditable) {
            textEditable = new ParagraphEditable();
            textEditable.setMode(0);
        }
        if (null == strokeEditable) {
            strokeEditable = new ParagraphEditable();
            strokeEditable.setMode(1);
        }
        // The text side is given false and the stroke side true. Bounds and repaint are refreshed
        // only when both sides report a positive result, and the text side's result is returned.
        int textRet = textEditable.addWords(offset, words, false);
        int strokeRet = strokeEditable.addWords(offset, words, true);
        if (textRet > 0 && strokeRet > 0) {
            updateBound();
            invalidate();
            getParent().invalidate();
        }

        return textRet;
    }

    @Override
    public float getOffset() {
        return offset;
    }

    @Override
    public void setOffset(float offset) {
        this.offset = offset;
    }

    @Override
    public Layout[] getLayout() {
        // Applies a pending relayout first. Stroke comes before text, matching the drawing order,
        // and any mode other than 0 or 1 yields both layouts.
        getTempRectF();
        Layout[] layoutArr = null;
        if (mode == 1) {
            layoutArr = new Layout[1];
            layoutArr[0] = getStrokeLayout();
        } else if (mode == 0) {
            layoutArr = new Layout[1];
            layoutArr[0] = getTextLayout();
        } else {
            layoutArr = new Layout[2];
            layoutArr[0] = getStrokeLayout();
            layoutArr[1] = getTextLayout();
        }
        return layoutArr;
    }

    @Override
    public Editable[] getEditable() {
        // Unlike getLayout and getPeditable, an unknown mode gives null here.
        Editable[] editableArr = null;
        if (mode == 0) {
            editableArr = new Editable[1];
            editableArr[0] = getTextEditable();
        } else if (mode == 1) {
            editableArr = new Editable[1];
            editableArr[0] = getStrokeEditable();
        } else if (mode == MODE_BOTH) {
            editableArr = new Editable[2];
            editableArr[0] = getStrokeEditable();
            editableArr[1] = getTextEditable();
        }

        return editableArr;
    }

    @Override
    public void invalidate() {
        // Each WordSpan on the stroke editable is invalidated over a range bounded by length(),
        // which is the text editable's length. The cached bitmap is then removed so drawWithCache
        // cannot reuse stale pixels.
        if (null != strokeEditable) {
            WordSpan[] wsArray = strokeEditable.getSpans(0, length(), WordSpan.class);
            for (WordSpan ws : wsArray) {
                ws.invalidate();
            }
        }
        ParagraphsCache.removeCache(this);
        super.invalidate();
    }

    @Override
    public Editable getTextEditable() {
        return textEditable;
    }

    @Override
    public Editable getStrokeEditable() {
        return strokeEditable;
    }

    /**
     * Same ordering as getLayout: stroke before text, and any mode other than 0 or 1 returns both.
     */
    public Peditable[] getPeditable() {
        Peditable[] peditableArr = null;
        if (mode == 0) {
            peditableArr = new Peditable[1];
            peditableArr[0] = getTextPeditable();
        } else if (mode == 1) {
            peditableArr = new Peditable[1];
            peditableArr[0] = getStrokePeditable();
        } else {
            peditableArr = new Peditable[2];
            peditableArr[0] = getStrokePeditable();
            peditableArr[1] = getTextPeditable();
        }
        return peditableArr;
    }

    public Peditable getTextPeditable() {
        return textEditable;
    }

    public Peditable getStrokePeditable() {
        return strokeEditable;
    }

    /**
     * Reports the change to the parent's markModified only when the parent is a ParagraphsNode;
     * with any other parent or none, nothing happens.
     */
    @Override
    public void onTextModified() {
        CompositeGraphicsNode parent = getParent();
        if (null == parent || !(parent instanceof ParagraphsNode)) {
        } else {
            ((ParagraphsNode) parent).markModified(this);
        }
    }

    public void fireDataUpdate() {
        fireAttrChangedEvent(2112);
    }

    /**
     * Needs both editables to exist. Entries with a null span are skipped. ITextSpan instances go
     * on the text editable and every other span goes on the stroke editable, each at its stored
     * start, end and flags.
     */
    public void setParagraphSpans(ParagraphSpans paragraphSpans) {
        if (paragraphSpans == null) {
            Log.w(TAG, "[setParagrphSpans] paragraphSpans is null");
            return;
        }
        Editable textEditable = getTextEditable();
        Editable strokeEditable = getStrokeEditable();

        if (textEditable == null || strokeEditable == null) {
            Log.e(TAG, "textEditable == null or strokeEditable == null");
            return;
        }

        for (SpanData spData : paragraphSpans) {
            ISpan span = spData.getSpan();
            if (span == null) {
                continue;
            }

            if (span instanceof ISpan.ITextSpan) {
                ParagraphEditable paraEditable = (ParagraphEditable) getTextEditable();
                paraEditable.setSpan(false, span, spData.getStart(), spData.getEnd(),
                        spData.getFlag());
            } else {
                ParagraphEditable strokeParagraphEditable = (ParagraphEditable) getStrokeEditable();
                strokeParagraphEditable.setSpan(false, span, spData.getStart(), spData.getEnd(),
                        spData.getFlag());
            }
        }
    }

    public ParagraphSpans getParagraphSpans() {
        return getParagraphSpans(0, length());
    }

    public ParagraphSpans getParagraphSpans(int st, int end) {
        return getParagraphSpans(st, end, ISpan.class);
    }

    /**
     * Collects text-editable spans first and stroke-editable spans second, both limited to [st,
     * end] and to class cls, each with its current start, end and flags. The text editable must
     * not be null.
     */
    public <T extends ISpan> ParagraphSpans getParagraphSpans(int st, int end, Class<T> cls) {
        ParagraphSpans paraSpans = new ParagraphSpans();
        Editable te = getTextEditable();
        T[] tSpans = te.getSpans(st, end, cls);
        for (T tSpan : tSpans) {
            paraSpans.add(tSpan, te.getSpanStart(tSpan), te.getSpanEnd(tSpan), te
                    .getSpanFlags(tSpan));
        }

        Editable se = getStrokeEditable();
        T[] sSpans = se.getSpans(st, end, cls);
        for (T sSpan : sSpans) {
            paraSpans.add(sSpan, se.getSpanStart(sSpan), se.getSpanEnd(sSpan), se
                    .getSpanFlags(sSpan));
        }

        return paraSpans;
    }

    /**
     * Renders the stroke layout into a new ARGB_8888 bitmap of the same size. A missing layout, a
     * zero size that makes createBitmap fail, or running out of memory all surface as
     * EnoteException.
     */
    public Bitmap createDrawingCache() throws EnoteException {
        Bitmap bm = null;
        try {
            bm = Bitmap.createBitmap(strokeLayout.getWidth(), strokeLayout
                            .getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            strokeLayout.draw(canvas);
        } catch (OutOfMemoryError e) {
            throw new EnoteException(e);
        } catch (Exception e) {
            throw new EnoteException(e);
        }
        return bm;
    }

    /**
     * Without a cache instance, or without a bitmap for this node, the stroke layout is drawn
     * directly. A cached bitmap is drawn at the origin with the shared paint.
     */
    private void drawWithCache(Canvas g2d) {
        ParagraphsCache paragraphsCache = ParagraphsCache.getInstance();
        if (paragraphsCache == null) {
            strokeLayout.draw(g2d);
            return;
        }

        Bitmap bitmap = paragraphsCache.getCache(this);
        if (bitmap == null) {
            strokeLayout.draw(g2d);
        } else {
            g2d.drawBitmap(bitmap, 0, 0, paint);
        }
    }
}
