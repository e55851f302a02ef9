/*
 * Intercepts touches on a relative layout and hit-tests its touchable views itself, so a press
 * counts only where the view's background is not fully transparent. On a down event the first view
 * that is hit is marked pressed and brought to front, and the event is consumed. On an up event
 * pressed states are cleared; the hit view is then checked if it is a CompoundButton and reported
 * to the listener by its id. Static helpers set listeners on a group's children and make a group's
 * CompoundButton children act as a single-choice set.
 */
package com.elnovex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class UnformulaLayout extends RelativeLayout {
    private OnItemClickedListener mListener;

    public interface OnItemClickedListener {
        void onItemClicked(int itemId);
    }

    public UnformulaLayout(Context context) {
        super(context);
    }

    public UnformulaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A down event that hits a view is consumed here, so children never receive it; misses
        // fall through to normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && checkItemPressed((int) ev.getX(), (int) ev.getY(), ev.getAction())) {
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            checkItemPressed((int) ev.getX(), (int) ev.getY(), ev.getAction());
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && checkItemClicked((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public static void setOnGroupItemClickLisener(ViewGroup group, OnClickListener l) {
        // Only direct children are covered.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setOnClickListener(l);
        }
    }

    public static void setOnGroupItemTouchLisener(ViewGroup group, OnTouchListener l) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setOnTouchListener(l);
        }
    }

    public static void setSingleCheckListener(final ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View view = group.getChildAt(i);
            if (view instanceof CompoundButton) {
                CompoundButton child = (CompoundButton) view;
                // Touches on a button that is already checked are swallowed, so a tap cannot
                // uncheck it.
                child.setOnTouchListener(new OnTouchListener() {
                    public boolean onTouch(View child, MotionEvent event) {
                        if (child instanceof CompoundButton) {
                            if (((CompoundButton) child).isChecked()) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
                child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking the siblings below fires this listener again with false, and
                        // this return stops that from cascading.
                        if (!isChecked) {
                            return;
                        }
                        for (int i = 0; i < group.getChildCount(); i++) {
                            View child = group.getChildAt(i);
                            // Siblings are matched by id, so a child that shares the checked
                            // button's id, such as two children with no id, is not unchecked.
                            if (child.getId() != buttonView.getId()) {
                                if (child instanceof CompoundButton) {
                                    ((CompoundButton) child).setChecked(false);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing when no view has that id or when the view is not a CompoundButton.
     */
    public static void setItemChecked(ViewGroup group, int id, boolean checked) {
        View view = group.findViewById(id);
        if (view == null) {
            return;
        }
        if (!(view instanceof CompoundButton)) {
            return;
        }
        ((CompoundButton) view).setChecked(checked);
    }

    private boolean checkItemClicked(int x, int y) {
        // A hit returns true, so the up event is not dispatched to the children.
        ArrayList<View> views = getTouchables();
        View clickView = getChickView(views, x, y);
        if (clickView != null) {
            clickView.bringToFront();
            if (clickView instanceof CompoundButton) {
                ((CompoundButton) clickView).setChecked(true);
            }
            if (mListener != null) {
                mListener.onItemClicked(clickView.getId());
            }
            return true;
        }
        return false;
    }

    private boolean checkItemPressed(int x, int y, int action) {
        ArrayList<View> views = getTouchables();
        View clickView = getChickView(views, x, y);
        // Every touchable view except the one hit is unpressed, so at most one view shows as
        // pressed; with no hit, all are cleared.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view.equals(clickView)) {
                clickView.bringToFront();
                if (action == MotionEvent.ACTION_DOWN) {
                    view.setPressed(true);
                } else if (action == MotionEvent.ACTION_UP) {
                    view.setPressed(false);
                }
            } else {
                view.setPressed(false);
            }
        }
        return clickView != null;
    }

    private View getChickView(ArrayList<View> views, int x, int y) {
        // The first view in getTouchables order that passes both tests wins, whichever one is
        // drawn on top.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (isInView(view, x, y)) {
                if (isClickView(view, x, y)) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Rect.contains excludes the right and bottom edges, which keeps the later pixel lookup within
     * 0..width-1 and 0..height-1.
     */
    private boolean isInView(View view, int x, int y) {
        Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect.contains(x, y);
    }

    // A point on a fully transparent pixel of the background does not count as a hit
    private boolean isClickView(View view, int x, int y) {
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            Bitmap bitmap = getBitmap(drawable, view.getWidth(), view.getHeight());
            int pixel = bitmap.getPixel(x - view.getLeft(), y - view.getTop());
            bitmap.recycle();
            // Only a fully transparent pixel with value 0 counts as a miss; a view with no
            // background always counts as a hit.
            if (pixel == Color.argb(0, 0, 0, 0)) {
                return false;
            }
        }
        return true;
    }

    protected Bitmap getBitmap(Drawable drawable, int w, int h) {
        // ARGB_8888 keeps alpha for non-opaque drawables so transparency can be tested. An opaque
        // drawable goes to RGB_565, whose pixels are never transparent, so such views always count
        // as hits.
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG to a file named by the number; any error is ignored.
     */
    protected void saveBitmap(int name, Bitmap bitmap) {
        ByteArrayOutputStream array = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, array);
        try {
            String filename = String.format("/sdcard/%d.png", name);
            FileOutputStream f = new FileOutputStream(filename, true);
            f.write(array.toByteArray());
            f.close();

        } catch (Exception exception) {

        }
    }
}
