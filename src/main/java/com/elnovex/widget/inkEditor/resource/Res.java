/*
 * Keeps twelve editor drawables in public static fields shared by all code in the process. The
 * fields are null until load runs; after that any caller can read them, and a later load
 * overwrites every field with what that call fetched.
 */
package com.elnovex.widget.inkEditor.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.elnovex.R;

/**
 * The editor's drawables: the corner handles of a selection, up and pressed, the text box
 * background and the candidate bar's buttons. load fills them from the library's resources.
 */
public final class Res {
    public static Drawable text_box_bg;
    public static Drawable northwest_up;
    public static Drawable northwest_down;
    public static Drawable southeast_up;
    public static Drawable southeast_down;
    public static Drawable southwest_up;
    public static Drawable southwest_down;
    public static Drawable northeast_up;
    public static Drawable northeast_down;
    public static Drawable button_left;
    public static Drawable button_right;
    public static Drawable button_middle;

    private Res() {
    }

    /**
     * Needs a Context whose resources hold all twelve ids; getDrawable with a null theme loads
     * each without theme attributes and throws Resources.NotFoundException for a missing id,
     * leaving the fields after it unchanged.
     */
    public static void load(Context context) {
        // Resources come from the given context, so the drawables follow that context's
        // configuration, such as screen density.
        Resources res = context.getResources();
        text_box_bg = res.getDrawable(R.drawable.eben_text_box_bg, null);
        northwest_up = res.getDrawable(R.drawable.eben_selection_northwest_up, null);
        northwest_down = res.getDrawable(R.drawable.eben_selection_northwest_down, null);
        southeast_up = res.getDrawable(R.drawable.eben_selection_southeast_up, null);
        southeast_down = res.getDrawable(R.drawable.eben_selection_southeast_down, null);
        southwest_up = res.getDrawable(R.drawable.eben_selection_southwest_up, null);
        southwest_down = res.getDrawable(R.drawable.eben_selection_southwest_down, null);
        northeast_up = res.getDrawable(R.drawable.eben_selection_northeast_up, null);
        northeast_down = res.getDrawable(R.drawable.eben_selection_northeast_down, null);
        button_left = res.getDrawable(R.drawable.eben_candidate_left_button_bg, null);
        button_right = res.getDrawable(R.drawable.eben_candidate_right_button_bg, null);
        button_middle = res.getDrawable(R.drawable.eben_candidate_middle_button_bg, null);
    }
}
