/*
 * Builds and describes the styling spans of a note editor in two parallel families, text spans and
 * stroke spans, each tagged with an integer type id. createSpan is the factory: it turns a type id
 * plus a string array into a span. Each span's getData produces the array that createSpan expects
 * back for its own getTypeId, and cloneSpan relies on that round trip through recreateSpan.
 * Abstract bases hold the shared serialization, equality and paint logic, while the concrete
 * classes only fix the type id. Several bases change the paint's typeface and fall back to fake
 * bold or a text skew when the resulting typeface lacks the requested style.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout.Alignment;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import com.elnovex.util.TypefaceUtils;
import com.elnovex.widget.inkBrowser.gvt.enote.ISpan.IStrokeSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.ISpan.ITextSpan;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Holds only static members and static nested classes, serving as a namespace for the type ids,
 * the factory and the span classes.
 */
public class SpanCollection {
    private static final String LOG_TAG = "SpanCollection";

    /**
     * Type ids that createSpan dispatches on and that each span's getTypeId returns. Every paired
     * stroke id equals its text id plus 0x64, and stroke color has no text counterpart. An id must
     * stay matched to the getData layout of its class, or a span's own data will not rebuild it.
     */
    public static final int SPANTYPE_TEXT_TYPEFACE = 0x0065;

    public static final int SPANTYPE_TEXT_STYLESPAN = 0x0066;

    public static final int SPANTYPE_TEXT_ABSOLUTESIZE = 0x0068;

    public static final int SPANTYPE_TEXT_FOREGROUND = 0x0069;

    public static final int SPANTYPE_TEXT_BACKGROUND = 0x006a;

    public static final int SPANTYPE_TEXT_PARAALIGN = 0x006b;

    public static final int SPANTYPE_TEXT_PARAINDENT = 0x006c;

    public static final int SPANTYPE_TEXT_IMAGESPAN = 0x006d;

    public static final int SPANTYPE_TEXT_BOLD = 0x006f;

    public static final int SPANTYPE_TEXT_ITALIC = 0x0070;

    public static final int SPANTYPE_TEXT_UNDERLINE = 0x0071;

    public static final int SPANTYPE_STROKE_TYPEFACE = 0x00c9;

    public static final int SPANTYPE_STROKE_STYLESPAN = 0x00ca;

    public static final int SPANTYPE_STROKE_ABSOLUTESIZE = 0x00cc;

    public static final int SPANTYPE_STROKE_FOREGROUND = 0x00cd;

    public static final int SPANTYPE_STROKE_BACKGROUND = 0x00ce;

    public static final int SPANTYPE_STROKE_PARAALIGN = 0x00cf;

    public static final int SPANTYPE_STROKE_PARAINDENT = 0x00d0;

    public static final int SPANTYPE_STROKE_IMAGESPAN = 0x00d1;

    public static final int SPANTYPE_STROKE_STROKECOLOR = 0x00d2;

    public static final int SPANTYPE_STROKE_BOLD = 0x00d3;

    public static final int SPANTYPE_STROKE_ITALIC = 0x00d4;

    public static final int SPANTYPE_STROKE_UNDERLINE = 0x00d5;

    /**
     * Construct a new span from its type id and serialized data.
     * Returns null if the data is null or the span can not be created.
     */
    public static ISpan createSpan(int typeId, String[] args) {
        // A null array means no data at all. An empty array is still accepted but only makes sense
        // for the two image types; every other type reads args[0] and ends in the catch block
        // below.
        if (args == null) {
            return null;
        }

        // Any parse or index failure is caught and turned into null rather than thrown to the
        // caller, for example a NumberFormatException from Integer.valueOf on "abc" or an
        // ArrayIndexOutOfBoundsException from an empty array.
        try {
            switch (typeId) {
                case SPANTYPE_TEXT_TYPEFACE:
                    return new ETextTypefaceSpan(args[0]);
                case SPANTYPE_TEXT_STYLESPAN:
                    // Integer.valueOf returns a boxed value that is unboxed into the int
                    // constructor parameter. The string must be a plain base-10 integer, so "5"
                    // works but "0x5" fails and yields null.
                    return new ETextStyleSpan(Integer.valueOf(args[0]));
                case SPANTYPE_TEXT_ABSOLUTESIZE:
                    return new ETextAbsoluteSizeSpan(Integer.valueOf(args[0]));
                case SPANTYPE_TEXT_FOREGROUND:
                    return new ETextForegroundColorSpan(Integer.valueOf(args[0]));
                case SPANTYPE_TEXT_BACKGROUND:
                    return new ETextBackgroundColorSpan(Integer.valueOf(args[0]));
                case SPANTYPE_TEXT_PARAALIGN:
                    return new ETextParaAlignSpan(Integer.valueOf(args[0]));
                case SPANTYPE_TEXT_PARAINDENT:
                    return new ETextParaIndentSpan(Integer.valueOf(args[0]));
                case SPANTYPE_TEXT_IMAGESPAN:
                    // An empty array builds an image span with no name and the default 40 by 40
                    // size. Otherwise three entries are required, name then width then height,
                    // matching AbsImageSpan.getData, e.g. {"pic", "120", "80"}.
                    if (args.length == 0) {
                        return new ETextImageSpan();
                    } else {
                        return new ETextImageSpan(args[0], Integer.valueOf(args[1]), Integer
                                .valueOf(args[2]));
                    }
                case SPANTYPE_TEXT_BOLD:
                    // Boolean.valueOf never throws: only "true" in any letter case gives true, and
                    // anything else, including null, gives false.
                    return new ETextBoldSpan(Boolean.valueOf(args[0]));
                case SPANTYPE_TEXT_ITALIC:
                    return new ETextItalicSpan(Boolean.valueOf(args[0]));
                case SPANTYPE_TEXT_UNDERLINE:
                    return new ETextUnderlineSpan(Boolean.valueOf(args[0]));

                // ================================== Stroke Span
                // ==============================
                case SPANTYPE_STROKE_TYPEFACE:
                    return new EStrokeTypefaceSpan(args[0]);
                case SPANTYPE_STROKE_STYLESPAN:
                    return new EStrokeStyleSpan(Integer.valueOf(args[0]));
                case SPANTYPE_STROKE_ABSOLUTESIZE:
                    return new EStrokeAbsoluteSizeSpan(Integer.valueOf(args[0]));
                case SPANTYPE_STROKE_FOREGROUND:
                    return new EStrokeForegroundColorSpan(Integer.valueOf(args[0]));
                case SPANTYPE_STROKE_BACKGROUND:
                    return new EStrokeBackgroundColorSpan(Integer.valueOf(args[0]));
                case SPANTYPE_STROKE_PARAALIGN:
                    return new EStrokeParaAlignSpan(Integer.valueOf(args[0]));
                case SPANTYPE_STROKE_PARAINDENT:
                    return new EStrokeParaIndentSpan(Integer.valueOf(args[0]));
                case SPANTYPE_STROKE_IMAGESPAN:
                    if (args.length == 0) {
                        return new EStrokeImageSpan();
                    } else {
                        return new EStrokeImageSpan(args[0], Integer.valueOf(args[1]), Integer
                                .valueOf(args[2]));
                    }
                case SPANTYPE_STROKE_STROKECOLOR:
                    return new EStrokeColorSpan(Integer.valueOf(args[0]));
                case SPANTYPE_STROKE_BOLD:
                    return new EStrokeBoldSpan(Boolean.valueOf(args[0]));
                case SPANTYPE_STROKE_ITALIC:
                    return new EStrokeItalicSpan(Boolean.valueOf(args[0]));
                case SPANTYPE_STROKE_UNDERLINE:
                    return new EStrokeUnderlineSpan(Boolean.valueOf(args[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Reached only when typeId matches no case; parse failures return earlier from the catch
        // block without writing this log line.
        Log.e(LOG_TAG, "[createSpan] spanTypeId:" + typeId + "  can not be created!");
        return null;
    }

    /**
     * Recreate the span and return the recreated span. If recreate failed,
     * return itself.
     */
    private static ISpan recreateSpan(ISpan span) {
        // Cloning is a round trip in which the span's own getTypeId and getData go back through
        // createSpan, so only state carried in getData survives. If the factory yields null, the
        // original instance is returned, so callers may get back the same object rather than a
        // copy.
        ISpan ispan = createSpan(span.getTypeId(), span.getData());
        if (ispan == null) {
            return span;
        } else {
            return ispan;
        }
    }

    /*--------------------------------------Text--------------------------------------------*/

    public static abstract class AbsTypefaceSpan extends TypefaceSpan implements ISpan {
        /**
         * The family string is used by applyTypeface as a font file path rather than a system
         * family name, and it is the whole serialized state of the span.
         */
        public AbsTypefaceSpan(String family) {
            super(family);
        }

        @Override
        public String[] getData() {
            return new String[] {
                getFamily()
            };
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draw and measure both go through the same helper, so the glyph widths used in layout
            // match what is painted.
            applyTypeface(ds, getFamily());
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeface(paint, getFamily());
        }

        @Override
        public boolean equals(ISpan otherSpan) {
            // Type ids are checked first, so the cast below only runs on a span of the same
            // concrete class. This overload takes an ISpan, so equals(Object) calls made by
            // collections do not reach it.
            if (this.getTypeId() != otherSpan.getTypeId())
                return false;

            AbsTypefaceSpan testSpan = (AbsTypefaceSpan) otherSpan;

            if (!testSpan.getFamily().equals(this.getFamily()))
                return false;

            return true;
        }

        /**
         * Loads a typeface from the family path and keeps whatever bold or italic look the paint
         * already had, faking it when the new font cannot supply it.
         */
        private static void applyTypeface(Paint paint, String family) {
            int oldStyle;

            // A paint with no typeface counts as style 0, plain.
            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            Typeface tf = null;
            // When the font has neither been created already by TypefaceUtils nor exists as a
            // file, the paint is left as it was, so the text keeps its previous typeface.
            if (TypefaceUtils.hasCreatedTypeFont(family) || new File(family).exists()) {
                tf = TypefaceUtils.createFromFile(family);
            } else {
                return;
            }

            // A load failure is only printed as a stack trace, and the paint is again left
            // unchanged.
            if (tf == null) {
                new FileNotFoundException(family).printStackTrace();
                return;
            }

            // need holds the style bits the old typeface had that the new one lacks, and those
            // bits are simulated. Example: an old style of BOLD_ITALIC (3) and a loaded font with
            // style 0 give need 3, so fake bold is switched on and the text is skewed by -0.25.
            int need = oldStyle & ~tf.getStyle();
            if ((need & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((need & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }

    /**
     * Each concrete subclass only fixes the type id, which selects the text or stroke family in
     * createSpan; all behaviour comes from the abstract base.
     */
    public static class ETextTypefaceSpan extends AbsTypefaceSpan implements ITextSpan {
        public ETextTypefaceSpan(String family) {
            super(family);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_TEXT_TYPEFACE;
        }

        /**
         * recreateSpan rebuilds through createSpan with SPANTYPE_TEXT_TYPEFACE and {family},
         * giving a new ETextTypefaceSpan with the same path.
         */
        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    /**
     * Same as ETextTypefaceSpan but tagged with the stroke id, so createSpan rebuilds it as a
     * stroke span.
     */
    public static class EStrokeTypefaceSpan extends AbsTypefaceSpan implements IStrokeSpan {
        public EStrokeTypefaceSpan(String family) {
            super(family);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_STROKE_TYPEFACE;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    /**
     * Combined style span whose int carries bold and italic in bits 0x01 and 0x02 and underline in
     * bit 0x04, as applyStyle reads it.
     */
    @Deprecated
    public static abstract class AbsStyleSpan extends StyleSpan implements ISpan {
        public AbsStyleSpan(boolean bold, boolean italic, boolean underline) {
            this(buildStyleFlags(bold, italic, underline));
        }

        public AbsStyleSpan(int style) {
            super(style);
        }

        @Override
        public int getStyle() {
            return super.getStyle();
        }

        /**
         * Serializes the whole style int, so createSpan's STYLESPAN cases can pass it straight
         * back to the int constructor.
         */
        @Override
        public String[] getData() {
            return new String[] {
                String.valueOf(getStyle())
            };

        }

        @Override
        public boolean equals(ISpan otherSpan) {
            if (this.getTypeId() != otherSpan.getTypeId())
                return false;

            AbsStyleSpan testSpan = (AbsStyleSpan) otherSpan;

            if (testSpan.getStyle() != this.getStyle())
                return false;

            return true;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyStyle(ds, getStyle());
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyStyle(paint, getStyle());
        }

        /**
         * Adds the span's bold and italic bits to the paint's current ones without removing any,
         * and sets underline purely from this span.
         */
        private static void applyStyle(Paint paint, int style) {
            int oldStyle;

            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // Masking with 0x03 keeps only the bold and italic bits and drops the underline bit
            // before it reaches Typeface. Example: an old style of ITALIC (2) and a style of 5
            // give flag 3, bold italic.
            int flag = 0x03 & (oldStyle | style);
            Typeface tf = null;
            // Without a current typeface, the platform default in that style is used; otherwise
            // the current family is derived in the new style.
            if (old == null) {
                tf = Typeface.defaultFromStyle(flag);
            } else {
                tf = Typeface.create(old, flag);
            }

            // Bits that were requested but not delivered by the resulting typeface are faked, in
            // the same way as in AbsTypefaceSpan.applyTypeface.
            int need = flag & ~tf.getStyle();

            if ((need & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((need & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);

            // Underline is set explicitly both ways, so a style without bit 0x04 clears any
            // underline left on the paint by an earlier span.
            if ((style & FLAG_UNDERLINE) != 0) {
                paint.setUnderlineText(true);
            } else {
                paint.setUnderlineText(false);
            }
        }

        /**
         * Bit values read by applyStyle; FLAG_BOLD and FLAG_ITALIC equal Typeface.BOLD and
         * Typeface.ITALIC.
         */
        private static final int FLAG_BOLD = 0x01;
        private static final int FLAG_ITALIC = 0x02;
        private static final int FLAG_UNDERLINE = 0x04;

        private static int buildStyleFlags(boolean bold, boolean italic, boolean underline) {
            int style = 0;
            style |= bold ? FLAG_BOLD : 0;
            style |= italic ? (FLAG_BOLD << 4) : 0;
            style |= underline ? (FLAG_BOLD << 8) : 0;
            return style;
        }
    }

    /**
     * Rebuilt from its single style integer under the text style id.
     */
    @Deprecated
    public static class ETextStyleSpan extends AbsStyleSpan implements ITextSpan {
        public ETextStyleSpan(int style) {
            super(style);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_TEXT_STYLESPAN;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    @Deprecated
    public static class EStrokeStyleSpan extends AbsStyleSpan implements IStrokeSpan {
        public EStrokeStyleSpan(int style) {
            super(style);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_STROKE_STYLESPAN;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    /**
     * Sets or clears only the bold bit of the paint's current typeface and leaves italic as found;
     * unlike AbsStyleSpan, it can remove bold.
     */
    public static abstract class AbsBoldSpan extends MetricAffectingSpan implements ISpan {
        private boolean bold;

        /**
         * Bit value 1, the same as Typeface.BOLD, used to set and clear the bold flag in style
         * ints.
         */
        private static int boldStyle = 1;

        public AbsBoldSpan(boolean bold) {
            this.bold = bold;
        }

        public boolean isBold() {
            return bold;
        }

        /**
         * Serialized as "true" or "false", which createSpan reads back with Boolean.valueOf.
         */
        @Override
        public String[] getData() {
            return new String[] {
                String.valueOf(isBold())
            };
        }

        @Override
        public boolean equals(ISpan otherSpan) {
            if (this.getTypeId() != otherSpan.getTypeId())
                return false;

            AbsBoldSpan testSpan = (AbsBoldSpan) otherSpan;

            if (testSpan.isBold() != this.isBold())
                return false;

            return true;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyBold(ds, bold);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyBold(paint, bold);
        }

        private static void applyBold(Paint paint, boolean bold) {
            Typeface old = paint.getTypeface();
            int oldStyle = 0;
            if (old != null) {
                oldStyle = old.getStyle();
            }

            int style;
            // Example: an old BOLD_ITALIC (3) typeface with bold false gives style 2, italic only;
            // an old plain typeface with bold true gives 1.
            if (bold) {
                style = oldStyle | boldStyle;
            } else {
                style = oldStyle & ~boldStyle;
            }

            Typeface tf;
            // No current typeface means the platform default in the computed style; otherwise the
            // same family is derived in that style.
            if (old == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(old, style);
            }

            // fake the bold weight when the typeface has no bold variant
            if ((style & ~tf.getStyle() & boldStyle) != 0) {
                paint.setFakeBoldText(true);
            }

            paint.setTypeface(tf);
        }
    }

    public static class ETextBoldSpan extends AbsBoldSpan implements ITextSpan {
        public ETextBoldSpan(boolean bold) {
            super(bold);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_TEXT_BOLD;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    public static class EStrokeBoldSpan extends AbsBoldSpan implements IStrokeSpan {
        public EStrokeBoldSpan(boolean bold) {
            super(bold);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_STROKE_BOLD;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    /**
     * Mirror of AbsBoldSpan for the italic bit, so a false value removes italic from the current
     * typeface while keeping bold.
     */
    public static abstract class AbsItalicSpan extends MetricAffectingSpan implements ISpan {
        private boolean italic;

        /**
         * Bit value 2, the same as Typeface.ITALIC.
         */
        private static int italicStyle = 2;

        public AbsItalicSpan(boolean italic) {
            this.italic = italic;
        }

        public boolean isItalic() {
            return italic;
        }

        @Override
        public String[] getData() {
            return new String[] {
                String.valueOf(isItalic())
            };
        }

        @Override
        public boolean equals(ISpan otherSpan) {
            if (this.getTypeId() != otherSpan.getTypeId())
                return false;

            AbsItalicSpan testSpan = (AbsItalicSpan) otherSpan;

            if (testSpan.isItalic() != this.isItalic())
                return false;

            return true;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyItalic(ds, italic);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyItalic(paint, italic);
        }

        private static void applyItalic(Paint paint, boolean italic) {
            Typeface old = paint.getTypeface();
            int oldStyle = 0;
            if (old != null) {
                oldStyle = old.getStyle();
            }

            int style;
            // Example: an old BOLD (1) typeface with italic true gives style 3; an old BOLD_ITALIC
            // typeface with italic false gives 1.
            if (italic) {
                style = oldStyle | italicStyle;
            } else {
                style = oldStyle & ~italicStyle;
            }

            Typeface tf;
            if (old == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(old, style);
            }

            // skew the text when the typeface has no italic variant
            if ((style & ~tf.getStyle() & italicStyle) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }

    public static class ETextItalicSpan extends AbsItalicSpan implements ITextSpan {
        public ETextItalicSpan(boolean italic) {
            super(italic);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_TEXT_ITALIC;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    public static class EStrokeItalicSpan extends AbsItalicSpan implements IStrokeSpan {
        public EStrokeItalicSpan(boolean italic) {
            super(italic);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_STROKE_ITALIC;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    /**
     * The stored size is scaled by the display density only when it is applied to a paint. getData
     * keeps the unscaled value, so rebuilding a span does not scale it twice.
     */
    public static abstract class AbsAbsoluteSizeSpan extends AbsoluteSizeSpan implements ISpan {
        public AbsAbsoluteSizeSpan(int size) {
            super(size);
        }

        @Override
        public String[] getData() {
            return new String[] {
                String.valueOf(getSize())
            };
        }

        @Override
        public boolean equals(ISpan otherSpan) {
            if (this.getTypeId() != otherSpan.getTypeId())
                return false;

            AbsAbsoluteSizeSpan testSpan = (AbsAbsoluteSizeSpan) otherSpan;

            if (testSpan.getSize() != this.getSize())
                return false;

            return true;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The density comes from the system resources rather than a context; for example, size
            // 16 at density 2.0 gives a text size of 32 pixels. Measure and draw use the same
            // formula, so layout and drawing agree.
            ds.setTextSize(getSize() * Resources.getSystem().getDisplayMetrics().density);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTextSize(getSize() * Resources.getSystem().getDisplayMetrics().density);
        }
    }

    public static class ETextAbsoluteSizeSpan extends AbsAbsoluteSizeSpan implements ITextSpan {
        public ETextAbsoluteSizeSpan(int size) {
            super(size);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_TEXT_ABSOLUTESIZE;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    public static class EStrokeAbsoluteSizeSpan extends AbsAbsoluteSizeSpan implements
            IStrokeSpan {
        public EStrokeAbsoluteSizeSpan(int size) {
            super(size);
        }

        @Override
        public int getSize() {
            return super.getSize();
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_STROKE_ABSOLUTESIZE;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    /**
     * Drawing comes from the platform ForegroundColorSpan; this base only adds the serialized
     * color and equality on the color int.
     */
    public static abstract class AbsForegroundColorSpan extends ForegroundColorSpan implements
            ISpan {

        public AbsForegroundColorSpan(int color) {
            super(color);
        }

        @Override
        public String[] getData() {
            // The color is written as a signed decimal int, e.g. opaque black becomes "-16777216",
            // which Integer.valueOf in createSpan parses back to the same int.
            return new String[] {
                String.valueOf(getForegroundColor())
            };
        }

        @Override
        public boolean equals(ISpan otherSpan) {
            if (this.getTypeId() != otherSpan.getTypeId())
                return false;

            AbsForegroundColorSpan testSpan = (AbsForegroundColorSpan) otherSpan;

            if (testSpan.getForegroundColor() != this.getForegroundColor())
                return false;

            return true;
        }
    }

    public static class ETextForegroundColorSpan extends AbsForegroundColorSpan implements
            ITextSpan {
        public ETextForegroundColorSpan(int color) {
            super(color);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_TEXT_FOREGROUND;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    public static class EStrokeForegroundColorSpan extends AbsForegroundColorSpan implements
            IStrokeSpan {
        public EStrokeForegroundColorSpan(int color) {
            super(color);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_STROKE_FOREGROUND;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    /**
     * As with the foreground base, painting comes from the platform span and only the color int is
     * serialized and compared.
     */
    public static abstract class AbsBackgroundColorSpan extends BackgroundColorSpan implements
            ISpan {
        public AbsBackgroundColorSpan(int color) {
            super(color);
        }

        @Override
        public String[] getData() {
            return new String[] {
                String.valueOf(getBackgroundColor())
            };
        }

        @Override
        public boolean equals(ISpan otherSpan) {
            if (this.getTypeId() != otherSpan.getTypeId())
                return false;

            AbsBackgroundColorSpan testSpan = (AbsBackgroundColorSpan) otherSpan;

            if (testSpan.getBackgroundColor() != this.getBackgroundColor())
                return false;

            return true;
        }
    }

    public static class ETextBackgroundColorSpan extends AbsBackgroundColorSpan implements
            ITextSpan {
        public ETextBackgroundColorSpan(int color) {
            super(color);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_TEXT_BACKGROUND;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    public static class EStrokeBackgroundColorSpan extends AbsBackgroundColorSpan implements
            IStrokeSpan {
        public EStrokeBackgroundColorSpan(int color) {
            super(color);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_STROKE_BACKGROUND;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    /**
     * Stores the alignment as an index 0, 1 or 2 in its data while the platform span holds the
     * Alignment enum; the two static converters map between the two forms.
     */
    public static abstract class AbsParaAlignSpan extends AlignmentSpan.Standard implements ISpan {

        /**
         * Indices written by getData and read by the constructor, so they are part of the
         * serialized form.
         */
        private static final int ALIGN_NORMAL = 0;

        private static final int ALIGN_CENTER = 1;

        private static final int ALIGN_RIGHT = 2;

        public AbsParaAlignSpan(int alignment) {
            super(toAlignment(alignment));
        }

        public int getAlignmentIndex() {
            return toAlignmentIndex(getAlignment());
        }

        @Override
        public String[] getData() {
            return new String[] {
                String.valueOf(toAlignmentIndex(getAlignment()))
            };
        }

        @Override
        public boolean equals(ISpan otherSpan) {
            if (this.getTypeId() != otherSpan.getTypeId())
                return false;

            AbsParaAlignSpan testSpan = (AbsParaAlignSpan) otherSpan;

            // Compares the enum values, which for the three supported alignments is the same as
            // comparing the indices.
            if (testSpan.getAlignment() != this.getAlignment())
                return false;

            return true;
        }

        /**
         * Any index other than 0, 1 or 2 falls back to ALIGN_NORMAL, so data "7" builds a
         * normal-aligned span whose getData then reports "0".
         */
        private static Alignment toAlignment(int alignment) {
            switch (alignment) {
                case ALIGN_NORMAL:
                    return Alignment.ALIGN_NORMAL;
                case ALIGN_CENTER:
                    return Alignment.ALIGN_CENTER;
                case ALIGN_RIGHT:
                    return Alignment.ALIGN_RIGHT;

            }
            return Alignment.ALIGN_NORMAL;
        }

        private static int toAlignmentIndex(Alignment alignment) {
            // Inside this enum switch, the case labels name Alignment constants, while the
            // returned values are this class's int constants of the same names. Any other
            // Alignment value maps to index 0.
            switch (alignment) {
                case ALIGN_NORMAL:
                    return ALIGN_NORMAL;
                case ALIGN_CENTER:
                    return ALIGN_CENTER;
                case ALIGN_RIGHT:
                    return ALIGN_RIGHT;
            }
            return ALIGN_NORMAL;
        }
    }

    public static class ETextParaAlignSpan extends AbsParaAlignSpan implements ITextSpan {
        public ETextParaAlignSpan(int alignment) {
            super(alignment);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_TEXT_PARAALIGN;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    public static class EStrokeParaAlignSpan extends AbsParaAlignSpan implements IStrokeSpan {
        public EStrokeParaAlignSpan(int alignment) {
            super(alignment);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_STROKE_PARAALIGN;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    /**
     * Indents only the first line of a paragraph by the given amount, with a rest margin of 0, and
     * can switch that indent off without losing the stored value.
     */
    public static abstract class AbsParaIndentSpan extends LeadingMarginSpan.Standard implements
            ISpan {
        /**
         * True by default and changed only by the two-argument constructor and setEnable. It is
         * not part of getData, so a span rebuilt through createSpan or cloneSpan starts enabled.
         */
        private boolean enabled = true;

        public AbsParaIndentSpan(int indent) {
            super(indent, 0);
        }

        public AbsParaIndentSpan(int indent, boolean enabled) {
            this(indent);
            this.enabled = enabled;
        }

        public boolean isIndentFirstLine() {
            // Reads the base margin directly, so the answer reflects the stored indent even when
            // the span is disabled.
            if (super.getLeadingMargin(true) != 0)
                return true;
            return false;
        }

        public void setEnable(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnable() {
            return this.enabled;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // A disabled span reports 0 for the first line, and other lines already get 0 from the
            // base span. Example: indent 20, disabled, gives 0 for the first line and 0 for the
            // rest.
            if (first && !enabled)
                return 0;

            return super.getLeadingMargin(first);
        }

        @Override
        public String[] getData() {
            // Uses the base margin, so a disabled span still serializes its stored indent rather
            // than 0.
            return new String[] {
                String.valueOf(super.getLeadingMargin(true))
            };
        }

        @Override
        public boolean equals(ISpan otherSpan) {
            if (this.getTypeId() != otherSpan.getTypeId())
                return false;

            AbsParaIndentSpan testSpan = (AbsParaIndentSpan) otherSpan;

            // Compares the effective first-line margin through the overridden getter, which is 0
            // for a disabled span whatever indent it stores.
            if (testSpan.getLeadingMargin(true) != this.getLeadingMargin(true))
                return false;

            return true;
        }
    }

    public static class ETextParaIndentSpan extends AbsParaIndentSpan implements ITextSpan {
        public ETextParaIndentSpan(int indent) {
            super(indent);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_TEXT_PARAINDENT;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    public static class EStrokeParaIndentSpan extends AbsParaIndentSpan implements IStrokeSpan {
        public EStrokeParaIndentSpan(int indent) {
            super(indent);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_STROKE_PARAINDENT;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    /**
     * Carries an explicit on or off flag instead of always underlining as the platform
     * UnderlineSpan does.
     */
    public static abstract class AbsUnderlineSpan extends UnderlineSpan implements ISpan {
        private boolean underline;

        public AbsUnderlineSpan(boolean underline) {
            this.underline = underline;
        }

        @Override
        public String[] getData() {
            return new String[] {
                String.valueOf(underline)
            };
        }

        public boolean isUnderline() {
            return underline;
        }

        @Override
        public boolean equals(ISpan otherSpan) {
            if (this.getTypeId() != otherSpan.getTypeId())
                return false;

            AbsUnderlineSpan testSpan = (AbsUnderlineSpan) otherSpan;
            if (testSpan.isUnderline() != this.isUnderline())
                return false;

            return true;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Setting false actively removes underline applied by an earlier span to the same
            // text; no measure override is needed since underline does not change glyph metrics.
            ds.setUnderlineText(underline);
        }
    }

    public static class ETextUnderlineSpan extends AbsUnderlineSpan implements ITextSpan {
        public ETextUnderlineSpan(boolean underline) {
            super(underline);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_TEXT_UNDERLINE;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    public static class EStrokeUnderlineSpan extends AbsUnderlineSpan implements IStrokeSpan {
        public EStrokeUnderlineSpan(boolean underline) {
            super(underline);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_STROKE_UNDERLINE;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    /**
     * Inline image described by a name and a size, which together form its serialized state; the
     * drawable itself is fetched from ImageProvider with this span.
     */
    public static abstract class AbsImageSpan extends DynamicDrawableSpan implements ISpan {
        private String name;

        /**
         * The 40 by 40 default applies to spans built with the no-argument constructor, which is
         * what createSpan uses for an empty data array.
         */
        private int width = 40;

        private int height = 40;

        /**
         * Used only through its setter and getter here; it is not part of getData, so it is
         * dropped when the span is recreated.
         */
        private Editable editable;

        /**
         * Leaves name null and keeps the platform default vertical alignment, ALIGN_BOTTOM,
         * whereas the three-argument constructor aligns to the baseline.
         */
        public AbsImageSpan() {
        }

        public AbsImageSpan(String name, int width, int height) {
            super(DynamicDrawableSpan.ALIGN_BASELINE);
            this.name = name;
            this.width = width;
            this.height = height;
        }

        public void setEditable(Editable editable) {
            this.editable = editable;
        }

        public Editable getEditable() {
            return editable;
        }

        /**
         * Changes the size that getData reports, so a later clone keeps the new size.
         */
        public void setWidthHeight(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public String getName() {
            return name;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String[] getData() {
            // Always three entries, even for a span built without a name, so rebuilding goes
            // through createSpan's three-argument branch with null at index 0.
            return new String[] {
                name, String.valueOf(width), String.valueOf(height)
            };
        }

        @Override
        public boolean equals(ISpan otherSpan) {
            // Defers to the inherited equals(Object), so unlike the other spans the match is not
            // decided by comparing name and size.
            return super.equals(otherSpan);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                int y, int bottom, Paint paint) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }

        @Override
        public Drawable getDrawable() {
            // Called by the DynamicDrawableSpan base whenever it needs the drawable for sizing or
            // drawing; the span passes itself to the provider.
            return ImageProvider.getInstance().loadImage(this);
        }
    }

    /**
     * Its two constructors match createSpan's two image branches: no arguments for empty data, and
     * name, width and height otherwise.
     */
    public static class ETextImageSpan extends AbsImageSpan implements ITextSpan {
        public ETextImageSpan() {
        }

        public ETextImageSpan(String name, int width, int height) {
            super(name, width, height);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_TEXT_IMAGESPAN;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    public static class EStrokeImageSpan extends AbsImageSpan implements IStrokeSpan {
        public EStrokeImageSpan() {
        }

        public EStrokeImageSpan(String name, int width, int height) {
            super(name, width, height);
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_STROKE_IMAGESPAN;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }

    /**
     * Unlike the other bases, it extends no platform span, so it does not change how text is
     * painted; it only carries a color int that getStrokeColor returns.
     */
    private static abstract class AbsStrokeColorSpan implements ISpan {
        private int strokeColor;

        public AbsStrokeColorSpan(int strokeColor) {
            this.strokeColor = strokeColor;
        }

        public int getStrokeColor() {
            return strokeColor;
        }
    }

    /**
     * The only span whose getData and equals live in the concrete class, since its base is private
     * and has no type id; its data is the color int as a decimal string.
     */
    public static class EStrokeColorSpan extends AbsStrokeColorSpan implements IStrokeSpan {
        public EStrokeColorSpan(int color) {
            super(color);
        }

        @Override
        public String[] getData() {
            return new String[] {
                String.valueOf(getStrokeColor())
            };
        }

        @Override
        public boolean equals(ISpan otherSpan) {
            if (this.getTypeId() != otherSpan.getTypeId())
                return false;

            // The cast holds because SPANTYPE_STROKE_STROKECOLOR is returned only by this class.
            EStrokeColorSpan testSpan = (EStrokeColorSpan) otherSpan;
            if (testSpan.getStrokeColor() != this.getStrokeColor())
                return false;

            return true;
        }

        @Override
        public int getTypeId() {
            return SPANTYPE_STROKE_STROKECOLOR;
        }

        @Override
        public ISpan cloneSpan() {
            return recreateSpan(this);
        }
    }
}
