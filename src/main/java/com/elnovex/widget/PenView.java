/*
 * A pen-settings panel built from an inflated layout: five pen buttons, a preset colour grid and
 * five custom colour slots per pen, a colour picker, width and transparency sliders, and a preview
 * image of a sample stroke. Colour and width changes go through initShowFont (width) or
 * initShowColor (colour). Each of these redraws the preview, stores the value on the current pen,
 * saves it to shared preferences and notifies the OnColorChange listener. initControl wires things
 * in a fixed order: pens are found before their saved state is loaded, and initShowFont builds the
 * preview path before initShowColor fills it. nowPenIdex selects the pen, the palette and the
 * custom-slot preference keys that all these methods use.
 */
package com.elnovex.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Stroke;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.elnovex.R;

import java.io.ByteArrayOutputStream;

public class PenView extends LinearLayout {
    /**
     * Receives the current pen's colour and width each time initShowFont or initShowColor redraws
     * the preview.
     */
    public interface OnColorChange {
        void OnChanged(int color, float width);
    }

    private OnColorChange mOnViewSelected;
    /**
     * Outline of the sample stroke, built by initShowFont and refilled by initShowColor; it is
     * null until initShowFont first runs.
     */
    private Path mPath;

    public void setOnColorChange(OnColorChange l) {
        mOnViewSelected = l;
    }

    /**
     * Pen buttons, indexed 0-4 to match nowPenIdex; each one holds its own colour and width.
     */
    private PenViewImage[] viewPen = new PenViewImage[5];

    private Context mContext;
    /**
     * Pen currently shifted into the selected position; it is slid back when another pen is
     * chosen.
     */
    private PenViewImage mLastView;
    private ImageView mImageFont;
    /**
     * Selected pen index, used to pick the palette, the preference keys and the pen whose colour
     * and width get changed.
     */
    private int nowPenIdex = 0;
    /**
     * Last global colour, loaded by setFristPen and applied by initFont.
     */
    private int nowPenColor = 0x00000000;
    private float nowPenWidth = (float) 0.0;

    /**
     * Inflates the panel layout into this view and then wires the child controls; initControl
     * relies on findViewById, so the inflate and addView must come first.
     */
    public PenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.ebenap_penset, null, false);
        addView(contentView);
        initControl();
    }

    /**
     * Order matters: pens must exist before setFristPen loads their state, mColorPanel and
     * mCustomPanel must be found before initAdapter fills them, and initFont runs last because it
     * draws with the restored pen.
     */
    private void initControl() {
        initPen();
        initColor();
        initCustomColor();
        initButton();
        initSeekBar();
        setFristPen();
        initAdapter();
        initFont();
    }

    /**
     * mImageFont must be found before either preview call. initShowFont runs first because it
     * builds mPath, which initShowColor paints; initShowColor then applies the saved global colour
     * to the current pen.
     */
    private void initFont() {
        mImageFont = (ImageView) findViewById(R.id.ebenap_penset_font_show_image);
        initShowFont(nowPenWidth);
        initShowColor(nowPenColor);
    }

    /**
     * 0 while the preset and custom palettes show, 1 while the More panel shows; the More button
     * toggles it.
     */
    int buttonIndex = 0;
    RelativeLayout mColorPanel;
    RelativeLayout mCustomPanel;
    ColorPickerView mColorPickerView;
    VerticalColor mVerticalColor;

    private void initButton() {
        Button buttona = (Button) findViewById(R.id.ebenap_penset_aaa);
        // Tries to add the current pen colour to the pen's custom slots.
        buttona.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                saveCustomColor();
            }

        });
        // 单击More
        final ImageButton button = (ImageButton) findViewById(R.id.ebenap_penset_button);
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                LinearLayout sLayWidth = (LinearLayout) findViewById(R.id.ebenap_penset_width);
                RelativeLayout sLayRec = (RelativeLayout) findViewById(R.id.ebenap_penset_regulate_color_panel);
                ImageView sImageLine = (ImageView) findViewById(R.id.ebenap_penset_regulate_color_line);
                RelativeLayout sLayCus = (RelativeLayout) findViewById(R.id.ebenap_penset_custom_color_panel);
                LinearLayout sLayMore = (LinearLayout) findViewById(R.id.ebenap_penset_more_color_panel);
                LinearLayout sLayTar = (LinearLayout) findViewById(R.id.ebenap_penset_tran);
                // Switch from the palette view to the More panel.
                if (buttonIndex == 0) {
                    button.setImageResource(R.drawable.ebenap_penset_btn_src_b);
                    sLayRec.setVisibility(View.GONE);
                    sImageLine.setVisibility(View.GONE);
                    sLayCus.setVisibility(View.GONE);
                    sLayMore.setVisibility(View.VISIBLE);
                    // Only pen 4 gets the transparency slider, and both sliders are synced to the
                    // pen's current values.
                    if (nowPenIdex == 4) {

                        sLayWidth.setVisibility(View.VISIBLE);
                        sLayWidth.setVisibility(View.GONE);
                        sLayTar.setVisibility(View.VISIBLE);
                        SeekBar sWidthBar = (SeekBar) findViewById(R.id.ebenap_penset_seekbar_width);
                        // Inverts the width slider's width = progress + 1; the cast truncates, so
                        // width 15 gives progress 14 and 3.5 gives 2.
                        sWidthBar.setProgress((int) viewPen[nowPenIdex].getPenWidth() - 1);
                        SeekBar sTarBar = (SeekBar) findViewById(R.id.ebenap_penset_seekbar_tran);
                        // Alpha is the top byte; progress = 254 - alpha inverts the slider's alpha
                        // = 255 - (progress + 1). For example, alpha 0x6F (111) gives progress
                        // 143, which maps back to 111.
                        int color = viewPen[nowPenIdex].getPenColor();
                        color = (color >> 24) & 0xff;

                        sTarBar.setProgress(255 - color - 1);
                        Log.v("shd", "mTran button" + mTran);

                    }
                    buttonIndex = 1;
                } else {
                    button.setImageResource(R.drawable.ebenap_penset_btn_src_a);
                    initAdapter();
                    sLayWidth.setVisibility(View.GONE);
                    sLayRec.setVisibility(View.VISIBLE);
                    sImageLine.setVisibility(View.VISIBLE);
                    sLayCus.setVisibility(View.VISIBLE);
                    sLayMore.setVisibility(View.GONE);
                    sLayTar.setVisibility(View.GONE);
                    saveCustomColor();
                    buttonIndex = 0;
                }
            }

        });

    }

    /**
     * Restores the palette view's visibility and the More icon; it runs when another pen is chosen
     * and rebuilds nothing itself.
     */
    private void hideMoreColor() {
        final ImageButton button = (ImageButton) findViewById(R.id.ebenap_penset_button);
        button.setImageResource(R.drawable.ebenap_penset_btn_src_a);
        LinearLayout sLayWidth = (LinearLayout) findViewById(R.id.ebenap_penset_width);
        RelativeLayout sLayRec = (RelativeLayout) findViewById(R.id.ebenap_penset_regulate_color_panel);
        ImageView sImageLine = (ImageView) findViewById(R.id.ebenap_penset_regulate_color_line);
        RelativeLayout sLayCus = (RelativeLayout) findViewById(R.id.ebenap_penset_custom_color_panel);
        LinearLayout sLayMore = (LinearLayout) findViewById(R.id.ebenap_penset_more_color_panel);
        LinearLayout sLayTar = (LinearLayout) findViewById(R.id.ebenap_penset_tran);

        sLayWidth.setVisibility(View.GONE);
        sLayRec.setVisibility(View.VISIBLE);
        sImageLine.setVisibility(View.VISIBLE);
        sLayCus.setVisibility(View.VISIBLE);
        sLayMore.setVisibility(View.GONE);
        sLayTar.setVisibility(View.GONE);
    }

    /**
     * Binds the five pen views to indexes 0-4, the order that initAdapter's switch and the
     * viewPenColor/viewPenWidth defaults use.
     */
    private void initPen() {
        // 初始化Pen
        viewPen[0] = (PenViewImage) findViewById(R.id.ebenap_penset_penname_pencil);
        viewPen[1] = (PenViewImage) findViewById(R.id.ebenap_penset_penname_oilpen);
        viewPen[2] = (PenViewImage) findViewById(R.id.ebenap_penset_penname_pen);
        viewPen[3] = (PenViewImage) findViewById(R.id.ebenap_penset_penname_brush);
        viewPen[4] = (PenViewImage) findViewById(R.id.ebenap_penset_penname_mark);
        for (int i = 0; i < 5; i++) {

            viewPen[i].setPenIndex(i);
            // setFristPen, which initControl runs later, reloads each pen from the PenColor<i> and
            // PenWidth<i> keys, so these values hold only until then.
            int colorInt = getIntPreference(mContext, viewPen[i].getPenName(), viewPenColor[i]);
            viewPen[i].setPenColor(colorInt);
            float widthInt = getFloatPreference(mContext, viewPen[i].getPenName(), viewPenWidth[i]);
            viewPen[i].setPenWidth(widthInt);
            viewPen[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PenViewImage penEx = (PenViewImage) v;
                    // Clicking the pen that is already selected does nothing.
                    if (nowPenIdex != penEx.getPenIndex()) {
                        hideMoreColor();
                        nowPenIdex = penEx.getPenIndex();
                        // The new pen's alpha becomes the one applied to picker colours.
                        mTran = (penEx.getPenColor() >> 24) & 0xff;
                        // The previous pen slides from 0 to -50 and the new one from -50 to 0,
                        // each over 300 ms.
                        Animation(mLastView, 0, -50, 300);
                        Animation(penEx, -50, 0, 300);
                        mLastView = penEx;
                        initAdapter();
                        nowPenWidth = penEx.getPenWidth();
                        // Redraws the preview with the new pen's colour and width and saves both,
                        // together with PenIndex.
                        initShowFont(penEx.getPenWidth());
                        Analyze.onEvent(mContext, "ChangePen");
                    }
                }
            });
        }

    }

    private void initColor() {
        mCustomPanel = (RelativeLayout) findViewById(R.id.ebenap_penset_custom_color_panel);
        mColorPanel = (RelativeLayout) findViewById(R.id.ebenap_penset_regulate_color_panel);
    }

    /**
     * Both listeners keep the picked RGB but replace its alpha with mTran, so the transparency set
     * by the slider or by the pen survives a new pick.
     */
    private void initCustomColor() {
        mColorPickerView = (ColorPickerView) findViewById(R.id.ebenap_penset_colorpickerview);
        mVerticalColor = (VerticalColor) findViewById(R.id.ebenap_penset_verticalcolor);
        mColorPickerView.setOnColorChanged(new ColorPickerView.OnColorChangedListener() {

            public void colorChanged(int color) {
                // For example, mTran 111 with a pick of 0xff2867bc gives 0x6F2867BC; the vertical
                // bar is then given the new colour.
                int R = (color >> 16) & 0xff;
                int G = (color >> 8) & 0xff;
                int B = (color >> 0) & 0xff;
                color = Color.argb(mTran, R, G, B);
                Log.v("shd", "mTran " + mTran);
                initShowColor(color);
                mVerticalColor.setColor(color);
            }

        });
        // Same alpha replacement for colours touched on the vertical bar, without passing the
        // colour back to it.
        mVerticalColor.setOnColorTouch(new VerticalColor.OnColorChangedListener() {

            public void colorChanged(int color) {
                int R = (color >> 16) & 0xff;
                int G = (color >> 8) & 0xff;
                int B = (color >> 0) & 0xff;
                color = Color.argb(mTran, R, G, B);
                initShowColor(color);
            }

        });
    }

    private void initSeekBar() {
        SeekBar sWidthBar = (SeekBar) findViewById(R.id.ebenap_penset_seekbar_width);
        // Progress 0-14 maps to widths 1-15 through width = progress + 1.
        sWidthBar.setMax(14);

        sWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int prose, boolean fromUser) {
                initShowFont((float) (prose + 1));
            }

        });
        SeekBar sTarBar = (SeekBar) findViewById(R.id.ebenap_penset_seekbar_tran);
        // Progress 0-240 maps to alpha 254 down to 14 through alpha = 255 - (progress + 1). The
        // pen's RGB is kept, and mTran is updated so later picker colours use the same alpha.
        sTarBar.setMax(240);

        sTarBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int pross, boolean fromUser) {
                int v = viewPen[nowPenIdex].getPenColor();
                int R = (v >> 16) & 0xff;
                int G = (v >> 8) & 0xff;
                int B = (v >> 0) & 0xff;
                v = Color.argb(255 - (pross + 1), R, G, B);
                mTran = 255 - (pross + 1);
                Log.v("shd", "mTran seekbar" + mTran);

                initShowColor(v);
            }
        });
    }

    /**
     * Alpha (0-255) applied to colours from the picker and the vertical bar; it starts opaque.
     */
    private int mTran = 255;

    /**
     * Swatch views of the current palette and of the five custom slots; initAdapter rebuilds them
     * and every swatch click handler reads them.
     */
    View[] viewRecColor;
    View[] viewCustomColor;

    /**
     * Restores the last session: the selected pen index (default 2), the global colour and width,
     * and each pen's own colour and width, falling back to viewPenColor/viewPenWidth. The selected
     * pen is shifted with a zero-length animation and recorded as mLastView, so the first pen
     * change can slide it back.
     */
    private void setFristPen() {

        nowPenIdex = getIntPreference(mContext, "PenIndex", 2);
        nowPenColor = getIntPreference(mContext, "PenColor", 0xff1c1c1c);
        nowPenWidth = getFloatPreference(mContext, "PenWidth", (float) 3.5);
        for (int i = 0; i < 5; i++) {
            int colorInt = getIntPreference(mContext, "PenColor" + i, viewPenColor[i]);
            viewPen[i].setPenColor(colorInt);
            float widthInt = getFloatPreference(mContext, "PenWidth" + i, viewPenWidth[i]);
            viewPen[i].setPenWidth(widthInt);
        }

        Animation(viewPen[nowPenIdex], -50, 0, 0);
        mLastView = viewPen[nowPenIdex];
    }

    /**
     * Rebuilds both swatch panels for the current pen. nowPenIdex must be 0-4, since any other
     * value leaves color null.
     */
    private void initAdapter() {
        int[][] color = null;
        // 根据不同笔设置不同颜色范围
        switch (nowPenIdex) {
        case 0:
            color = penColorPencil;
            break;
        case 1:
            color = penColorOilpen;
            break;
        case 2:
            color = penColorPen;
            break;
        case 3:
            color = penColorWritingbrush;
            break;
        case 4:
            color = penColorWatercolorPen;
            break;

        }
        mColorPanel.removeAllViews();
        mCustomPanel.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        viewRecColor = new View[color.length];
        // Palettes are laid out five to a row in at most two rows; row j, column i fills slot
        // j*5+i.
        int row = (color.length <= 5) ? 1 : 2;
        for (int j = 0; j < row; j++) {
            for (int i = 0; i < 5 && i != color.length; i++) {
                viewRecColor[j * 5 + i] = mInflater.inflate(R.layout.ebenap_penset_gridview_item, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(color[i][1], color[i][2]);
                // Each cell sits 6 px after the previous one: left = 6(i+1) + w*i, so with 44-px
                // cells column 2 lands at 106, and the brush's second cell at 12 + 143 = 155. top
                // = 6 + (h + 6)j, so a second row of 44-px cells starts at 56.
                params.leftMargin = (i == 0) ? 6 * (i + 1) + (color[i][1]) * i : 6 * (i + 1) + (color[i - 1][1]) * i;
                params.topMargin = 6 + (color[i][2]) * j + (j) * 6;
                viewRecColor[j * 5 + i].setBackgroundColor(color[j * 5 + i][0]);

                PenViewImage image = (PenViewImage) viewRecColor[j * 5 + i]
                        .findViewById(R.id.ebenap_penset_color_choose_item);
                image.setLayoutParams(new RelativeLayout.LayoutParams(color[i][1], color[i][2]));
                image.setPenColor(color[j * 5 + i][0]);
                // The swatch that matches the pen's current colour is drawn pressed.
                if (image.getPenColor() == viewPen[nowPenIdex].getPenColor()) {
                    image.setBackgroundResource(R.drawable.ebenap_penset_color_press);
                } else {
                    image.setBackgroundResource(R.drawable.ebenap_penset_color_normal);
                }
                image.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // Clearing every highlight in both panels leaves exactly one swatch
                        // pressed across presets and custom slots.
                        for (int t = 0; t < viewRecColor.length; t++) {
                            PenViewImage image = (PenViewImage) viewRecColor[t]
                                    .findViewById(R.id.ebenap_penset_color_choose_item);
                            image.setBackgroundResource(R.drawable.ebenap_penset_color_normal);
                        }
                        for (int t = 0; t < viewCustomColor.length; t++) {
                            PenViewImage image = (PenViewImage) viewCustomColor[t]
                                    .findViewById(R.id.ebenap_penset_color_choose_item);
                            image.setBackgroundResource(R.drawable.ebenap_penset_color_normal);
                        }
                        PenViewImage penColorEx = (PenViewImage) v;
                        penColorEx.setBackgroundResource(R.drawable.ebenap_penset_color_press);
                        initShowColor(penColorEx.getPenColor());
                        Analyze.onEvent(mContext, "ChangePenColor");
                    }
                });
                mColorPanel.addView(viewRecColor[j * 5 + i], params);
            }
        }
        // Five fixed 44x44 custom slots per pen, read from the keys Pen<pen>CustomColor<slot>; a
        // stored 0 marks an empty slot, which is disabled.
        viewCustomColor = new View[5];
        int count = 5;
        for (int i = 0; i < count && i != count; i++) {

            viewCustomColor[i] = mInflater.inflate(R.layout.ebenap_penset_gridview_item, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(44, 44);
            params.leftMargin = (i == 0) ? 6 * (i + 1) + (44) * i : 6 * (i + 1) + (44) * i;
            params.topMargin = 6;
            int readColor = getIntPreference(mContext, "Pen" + nowPenIdex + "CustomColor" + i, 0);
            viewCustomColor[i].setBackgroundColor(readColor);

            PenViewImage image = (PenViewImage) viewCustomColor[i].findViewById(R.id.ebenap_penset_color_choose_item);
            image.setLayoutParams(new RelativeLayout.LayoutParams(44, 44));
            image.setPenColor(readColor);
            if (readColor == 0) {
                viewCustomColor[i].setEnabled(false);
                image.setEnabled(false);
            } else {
                viewCustomColor[i].setEnabled(true);
                image.setEnabled(true);
            }

            if (image.getPenColor() == viewPen[nowPenIdex].getPenColor()) {
                image.setBackgroundResource(R.drawable.ebenap_penset_color_press);
            } else {
                image.setBackgroundResource(R.drawable.ebenap_penset_color_normal);
            }
            image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    for (int t = 0; t < viewRecColor.length; t++) {
                        PenViewImage image = (PenViewImage) viewRecColor[t]
                                .findViewById(R.id.ebenap_penset_color_choose_item);
                        image.setBackgroundResource(R.drawable.ebenap_penset_color_normal);
                    }
                    for (int t = 0; t < 5; t++) {
                        PenViewImage image = (PenViewImage) viewCustomColor[t]
                                .findViewById(R.id.ebenap_penset_color_choose_item);
                        image.setBackgroundResource(R.drawable.ebenap_penset_color_normal);
                    }
                    PenViewImage penColorEx = (PenViewImage) v;
                    penColorEx.setBackgroundResource(R.drawable.ebenap_penset_color_press);
                    initShowColor(penColorEx.getPenColor());
                }
            });
            mCustomPanel.addView(viewCustomColor[i], params);
        }
    }

    int transtrProsse = 255;

    // 初始化笔锋
    private void initShowFont(float strokeWidth) {
        // Fixed sample stroke given as x,y pairs, with one pressure in press per pair; points must
        // therefore hold at least twice as many values as press.
        float[] points = { 38.75f, 76.6875f, 40.3125f, 76.875f, 41.4375f, 76.875f, 42.9375f, 76.625f, 44.9375f,
                76.375f, 47.4375f, 75.875f, 50.125f, 75.125f, 53.125f, 74.0625f, 56.25f, 72.8125f, 59.5f, 71.25f,
                62.875f, 69.5f, 66.3125f, 67.5625f, 69.5f, 65.4375f, 72.625f, 63.125f, 75.5625f, 60.875f, 78.25f,
                58.4375f, 80.5f, 56.125f, 82.5625f, 53.875f, 84.125f, 51.625f, 85.375f, 49.5f, 86.0625f, 47.375f,
                86.3125f, 45.5f, 86.0f, 43.8125f, 85.1875f, 42.4375f, 83.875f, 41.125f, 82.0f, 40.0f, 79.75f, 39.125f,
                76.875f, 38.5f, 73.5625f, 38.4375f, 69.8125f, 38.875f, 65.625f, 39.9375f, 61.375f, 41.5625f, 57.25f,
                43.75f, 53.0625f, 46.5625f, 48.9375f, 50.0f, 45.375f, 53.9375f, 42.1875f, 58.375f, 39.625f, 63.125f,
                37.875f, 68.0f, 36.625f, 73.0625f, 36.0f, 78.3125f, 36.4375f, 83.5625f, 37.625f, 88.5f, 39.4375f, 93.0f,
                42.3125f, 96.5625f, 46.0625f, 99.0625f, 50.625f, 100.375f, 56.25f, 100.25f, 62.8125f, 98.25f, 69.9375f,
                94.875f, 78.25f, 89.875f, 86.75f, 84.0f, 95.3125f, 76.9375f, 103.625f, 69.375f, 111.625f, 61.1875f };
        float[] press = { 0.05859375f, 0.4296875f, 0.4570313f, 0.4804688f, 0.5078125f, 0.5234375f, 0.5351563f,
                0.546875f, 0.5507813f, 0.5585938f, 0.5625f, 0.5664063f, 0.5664063f, 0.5625f, 0.5625f, 0.5546875f,
                0.5546875f, 0.5507813f, 0.5507813f, 0.5507813f, 0.546875f, 0.546875f, 0.5507813f, 0.5546875f,
                0.5546875f, 0.5585938f, 0.5625f, 0.5625f, 0.5664063f, 0.5703125f, 0.5703125f, 0.5703125f, 0.5703125f,
                0.5703125f, 0.5742188f, 0.578125f, 0.5820313f, 0.5898438f, 0.59375f, 0.6015625f, 0.6054688f,
                0.6171875f, 0.6210938f, 0.6210938f, 0.6210938f, 0.625f, 0.625f, 0.6171875f, 0.6132813f, 0.5976563f,
                0.5273438f, 0.390625f, 0.25f, 0.09765625f, 0.00390625f };

        int pointCount = press.length;
        Path mOutline = new Path();
        // Stroke builds the outline of the sample at strokeWidth; its points and verbs are then
        // replayed into mPath below.
        Stroke gStroke = new Stroke();
        gStroke.setWidth(strokeWidth);

        gStroke.moveTo(points[0], points[1], press[0]);
        for (int i = 1; i < pointCount; i++) {
            gStroke.lineTo(points[2 * i], points[2 * i + 1], press[i]);
        }
        gStroke.getPath(mOutline);

        float[] pathPoints = Stroke.getPathPoints(mOutline);
        byte[] pathVerbs = Stroke.getPathVerbs(mOutline);
        Bitmap sImage = Bitmap.createBitmap(135, 135, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(sImage);
        Paint paint = new Paint();
        mPath = new Path();
        mPath.setFillType(Path.FillType.WINDING);

        canvas.setBitmap(sImage);
        int potIndex = 0;
        // 0 move, 1 line, 2 quad, 3 cubic, 4 close
        for (int verIndex = 0; verIndex < pathVerbs.length; verIndex++) {
            // potIndex advances by the floats each verb uses: 2 for move and line, 4 for quad
            // (control and end), 6 for cubic, and none for close.
            switch (pathVerbs[verIndex]) {
            case 0:
                mPath.moveTo(pathPoints[potIndex], pathPoints[potIndex + 1]);
                potIndex += 2;
                break;

            case 1:
                mPath.lineTo(pathPoints[potIndex], pathPoints[potIndex + 1]);
                potIndex += 2;
                break;

            case 2:
                mPath.quadTo(pathPoints[potIndex + 0], pathPoints[potIndex + 1], pathPoints[potIndex + 2],
                        pathPoints[potIndex + 3]);
                potIndex += 4;
                break;

            case 3:
                mPath.cubicTo(pathPoints[potIndex], pathPoints[potIndex + 1], pathPoints[potIndex + 2],
                        pathPoints[potIndex + 3], pathPoints[potIndex + 4], pathPoints[potIndex + 5]);
                potIndex += 6;
                break;

            case 4:
                // A close verb starts a new contour at the outline's first point and reads no
                // points, so potIndex stays where it is.
                mPath.moveTo(pathPoints[0], pathPoints[1]);
                break;

            default:
                break;
            }
        }
        // Fills the shape with the current pen's colour; mPath stays in the field so initShowColor
        // can recolour the same shape.
        paint.setColor(viewPen[nowPenIdex].getPenColor());
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawPath(mPath, paint);
        mImageFont.setImageResource(R.color.ebenap_white);

        // The PNG round trip gives the ImageView its own decoded Bitmap, so recycling sImage below
        // leaves the preview intact.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        sImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] data = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        mImageFont.setImageBitmap(bitmap);
        // Stores the width on the current pen, saves the pen's colour and width, then reports them
        // to the listener.
        viewPen[nowPenIdex].setPenWidth(strokeWidth);
        saveChange(viewPen[nowPenIdex].getPenColor(), viewPen[nowPenIdex].getPenWidth());

        sImage.recycle();
        if (mOnViewSelected != null) {
            mOnViewSelected.OnChanged(viewPen[nowPenIdex].getPenColor(), strokeWidth);
        }
    }

    /**
     * Repaints the shape last built by initShowFont in colorInt, so mPath must already exist. It
     * then stores the colour on the current pen, saves it, and notifies the listener with the
     * pen's existing width.
     */
    private void initShowColor(int colorInt) {
        Bitmap sImage = Bitmap.createBitmap(135, 135, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(sImage);
        Paint sPaint = new Paint();

        sPaint.setColor(colorInt);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawPath(mPath, sPaint);
        mImageFont.setImageResource(R.color.ebenap_white);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        sImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] data = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        mImageFont.setImageBitmap(bitmap);
        viewPen[nowPenIdex].setPenColor(colorInt);
        saveChange(viewPen[nowPenIdex].getPenColor(), viewPen[nowPenIdex].getPenWidth());
        sImage.recycle();
        if (mOnViewSelected != null) {
            mOnViewSelected.OnChanged(colorInt, viewPen[nowPenIdex].getPenWidth());
        }
    }

    /**
     * Slides the view vertically from nowY to nowLen over time ms and holds the end position. It
     * also writes nowLen as the top margin so the layout matches; a time of 0 just places the
     * view.
     */
    private void Animation(View view, int nowY, int nowLen, int time) {
        Animation am = new TranslateAnimation(0, 0, nowY, nowLen);
        am.setDuration(time);
        am.setFillAfter(true);
        view.setAnimation(am);
        am.startNow();
        setLastLocation(view, nowLen);
    }

    /**
     * Replaces the view's layout params with wrap-content size, a 5 px left margin and the given
     * top margin.
     */
    private void setLastLocation(View view, int lastLacation) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.topMargin = lastLacation;
        lp.leftMargin = 5;
        view.setLayoutParams(lp);
    }

    /**
     * Adds the current pen's colour to its custom slots when it is neither one of that pen's
     * presets nor already saved. It fills the first empty (0) slot. When all five slots are used,
     * it shifts slots 1-4 down to 0-3, dropping slot 0, and writes the colour to slot 4, so
     * A,B,C,D,E becomes B,C,D,E,new. The panels are then rebuilt to show the change.
     */
    public void saveCustomColor() {
        int[][] color = null;
        // 根据不同笔设置不同颜色范围
        switch (nowPenIdex) {
        case 0:
            color = penColorPencil;
            break;
        case 1:
            color = penColorOilpen;
            break;
        case 2:
            color = penColorPen;
            break;
        case 3:
            color = penColorWritingbrush;
            break;
        case 4:
            color = penColorWatercolorPen;
            break;
        }
        // sHave stays true only if no preset and no saved slot matches the colour.
        boolean sHave = true;
        for (int i = 0; i < color.length; i++) {
            if (viewPen[nowPenIdex].getPenColor() == color[i][0]) {
                sHave = false;
                break;
            }
        }
        for (int i = 0; i < 5; i++) {
            if (viewPen[nowPenIdex].getPenColor() == getIntPreference(mContext,
                    "Pen" + nowPenIdex + "CustomColor" + i, 0)) {
                sHave = false;
                break;
            }
        }
        if (sHave) {
            int[] sReadColor = new int[5];
            boolean sT = true;
            int i = 0;
            // On break, i is the first empty slot.
            for (i = 0; i < 5; i++) {
                sReadColor[i] = getIntPreference(mContext, "Pen" + nowPenIdex + "CustomColor" + i, 0);
                if (sReadColor[i] == 0) {
                    sT = false;
                    break;
                }
            }
            if (!sT) {
                setIntPreference(mContext, "Pen" + nowPenIdex + "CustomColor" + i, viewPen[nowPenIdex].getPenColor());
            } else {
                // After this loop i is 4, so the new colour lands in the last slot.
                for (i = 0; i < 4; i++) {
                    sReadColor[i] = sReadColor[i + 1];
                    setIntPreference(mContext, "Pen" + nowPenIdex + "CustomColor" + i, sReadColor[i]);
                }
                setIntPreference(mContext, "Pen" + nowPenIdex + "CustomColor" + i, viewPen[nowPenIdex].getPenColor());
            }
            initAdapter();
            Analyze.onEvent(mContext, "UseCustomColor");
        }
    }

    /**
     * Writes the global last-used keys, which setFristPen and initFont read, and also the per-pen
     * PenColor<i>/PenWidth<i> keys, so both switching pens and restarting restore the values.
     */
    private void saveChange(int color, float width) {
        setIntPreference(mContext, "PenColor", color);
        setFloatPreference(mContext, "PenWidth", width);
        setIntPreference(mContext, "PenIndex", nowPenIdex);
        setIntPreference(mContext, "PenColor" + nowPenIdex, color);
        setFloatPreference(mContext, "PenWidth" + nowPenIdex, width);
    }

    /**
     * All preference helpers use one file named after the package, in private mode; commit writes
     * synchronously before returning.
     */
    private void setIntPreference(Context context, String name, int value) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    private void setFloatPreference(Context context, String name, float value) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(name, value);
        editor.commit();
    }

    /**
     * The getters return defaultValue when the key has never been written.
     */
    private int getIntPreference(Context context, String name, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return settings.getInt(name, defaultValue);
    }

    private float getFloatPreference(Context context, String name, float defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return settings.getFloat(name, defaultValue);
    }

    /**
     * Default colour for each pen index 0-4 when no per-pen value was saved; pen 4's colour
     * carries alpha 0x6F.
     */
    private int[] viewPenColor = { 0xffffc000, 0xff009bd6, 0xff1c1c1c, 0xff1c1c1c, 0x6FDB326F };
    /**
     * Default width for each pen index 0-4, used under the same rule.
     */
    private float[] viewPenWidth = { (float) 1.5, 2, (float) 3.5, 8, 15 };

    // 铅笔
    private final int[][] penColorPencil = { { 0xff1d1d1d, 44, 44 }, { 0xffab1603, 44, 44 }, { 0xff688037, 44, 44 },
            { 0xff92d050, 44, 44 }, { 0xffffff00, 44, 44 }, { 0xffffc000, 44, 44 }, { 0xffcc3399, 44, 44 },
            { 0xff6f2f9f, 44, 44 }, { 0xff009bd6, 44, 44 }, { 0xff001f5f, 44, 44 } };
    // 油笔
    private final int[][] penColorOilpen = { { 0xff1d1d1d, 44, 44 }, { 0xffab1603, 44, 44 }, { 0xff688037, 44, 44 },
            { 0xff92d050, 44, 44 }, { 0xffffff00, 44, 44 }, { 0xffffc000, 44, 44 }, { 0xffcc3399, 44, 44 },
            { 0xff6f2f9f, 44, 44 }, { 0xff009bd6, 44, 44 }, { 0xff001f5f, 44, 44 } };
    // 钢笔
    // 钢笔其实只有三色
    private final int[][] penColorPen = { { 0xff1c1c1c, 80, 70 }, { 0xff2867bc, 80, 70 }, { 0xffc70505, 80, 70 } };
    // 毛笔
    private final int[][] penColorWritingbrush = { { 0xff1c1c1c, 143, 70 }, { 0xffc70505, 92, 70 } };
    // 水彩笔
    private final int[][] penColorWatercolorPen = { { 0x6FACE92C, 44, 70 }, { 0x6FFC5C1F, 44, 70 },
            { 0x6FDB326F, 44, 70 }, { 0x6F2867BC, 44, 70 }, { 0x6F8337BA, 44, 70 } };

}
