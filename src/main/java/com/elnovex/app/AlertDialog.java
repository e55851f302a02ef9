/*
 * Custom dialog that shows a title, a message and up to two buttons in its own layout, set up
 * either through the nested Builder or through setters on the dialog. Settings live in an
 * AlertController.AlertParams object, and the builder hands its own instance to the dialog in
 * setParams. onCreate inflates the layout, copies the stored values into the views and only then
 * creates a Handler. Setters called before that just store values; setters called afterwards post
 * a message that refreshes the matching view on the handler's thread. Button clicks go through
 * performClick, which subclasses override.
 */
package com.elnovex.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.app.AlertController;
import com.elnovex.R;

public class AlertDialog extends Dialog implements DialogInterface {

    /**
     * These are message codes for mHandler, and each one names the stored value to push into its
     * view. Only this class's handler receives them.
     */
    private final int MSG_ICON_CHANGED = 0;
    private final int MSG_TITLE_CHANGED = 1;
    private final int MSG_MESSAGE_CHANGED = 2;
    private final int MSG_BUTTON_OK_CHANGED = 3;

    /**
     * This stays null until the end of onCreate, and sendMessage uses the null to tell a dialog
     * whose views are not built yet from one whose views are.
     */
    private Handler mHandler;

    protected AlertController.AlertParams mParams;
    /**
     * A value of -1 means the default alert layout is used; subclasses and the builder may replace
     * it before onCreate.
     */
    public int mLayoutResId = -1;
    /**
     * A value of -1 means no size was given, so the window keeps its layout-defined size in that
     * dimension.
     */
    protected int mWidth = -1;
    protected int mHeight = -1;

    public static class Builder {
        /**
         * Collects settings before the dialog exists. create hands this same object to the dialog
         * rather than a copy, so later builder calls still reach that dialog.
         */
        protected AlertController.AlertParams P;
        protected int mLayoutResId = -1;
        protected int mWidth = -1;
        protected int mHeight = -1;

        public Builder(Context context) {
            P = new AlertController.AlertParams(context);
        }

        public Builder setTitle(int titleId) {
            P.mTitle = P.mContext.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            P.mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            P.mMessage = P.mContext.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            P.mIconId = iconId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            P.mIcon = icon;
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            P.mPositiveButtonText = P.mContext.getText(textId);
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            P.mNegativeButtonText = P.mContext.getText(textId);
            P.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            P.mNegativeButtonText = text;
            P.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            P.mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setLayout(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(P.mContext);
            setParams(dialog);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Subclass builders share this method, so each create only has to construct its own dialog
         * type. Cancelable and the cancel listener go straight to Dialog, whose own cancel
         * handling uses them.
         */
        protected void setParams(AlertDialog dialog) {
            dialog.mParams = P;
            dialog.mLayoutResId = mLayoutResId;
            dialog.mWidth = mWidth;
            dialog.mHeight = mHeight;
            dialog.setCancelable(P.mCancelable);
            dialog.setOnCancelListener(P.mOnCancelListener);
        }
    }

    public AlertDialog(Context context) {
        super(context);
        mParams = new AlertController.AlertParams(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This has to come before setContentView, as Android requires for window features. The
        // transparent background lets the layout draw its own frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        // setLayout below may replace this content view with a resized copy, so the view lookups
        // that follow must come after it.
        setContentView(mLayoutResId != -1 ? mLayoutResId : R.layout.ebenap_dlg_alert);
        setLayout();
        setIcon();
        setTitle();
        setMessage();
        setPositiveButtonText();
        setNegativeButtonText();
        // Clicks on both buttons funnel into performClick by their id. A layout that lacks either
        // button still works, because setOnClickListener skips views it cannot find.
        setOnClickListener(new int[] {
                R.id.ebenap_btn_ok, R.id.ebenap_btn_cancel
        }, new View.OnClickListener() {

            public void onClick(View view) {
                performClick(view.getId());
            }
        });
        // The handler is created last, so the setup calls above apply stored values directly and
        // no message is queued before the views exist.
        createHandler();
    }

    @Override
    public void setTitle(int titleId) {
        // Also passes the title to Dialog, then stores it and queues a view refresh once the
        // handler exists.
        super.setTitle(titleId);
        mParams.mTitle = mParams.mContext.getText(titleId);
        sendMessage(MSG_TITLE_CHANGED);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mParams.mTitle = title;
        sendMessage(MSG_TITLE_CHANGED);
    }

    public void setMessage(int messageId) {
        mParams.mMessage = mParams.mContext.getText(messageId);
        sendMessage(MSG_MESSAGE_CHANGED);
    }

    public void setMessage(CharSequence message) {
        mParams.mMessage = message;
        sendMessage(MSG_MESSAGE_CHANGED);
    }

    public void setIcon(int iconId) {
        mParams.mIconId = iconId;
        sendMessage(MSG_ICON_CHANGED);
    }

    public void setIcon(Drawable icon) {
        mParams.mIcon = icon;
        sendMessage(MSG_ICON_CHANGED);
    }

    /**
     * Set the dialog layout
     */
    public void setLayout(int width, int height) {
        // The size only takes effect in onCreate's private setLayout, so calling this on a dialog
        // that is already shown does not resize it.
        mWidth = width;
        mHeight = height;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setPositiveButton(int textId, OnClickListener listener) {
        mParams.mPositiveButtonText = mParams.mContext.getText(textId);
        mParams.mPositiveButtonListener = listener;
        Log.v("shd", "mParams.mPositiveButtonText =" + mParams.mPositiveButtonText + "");
    }

    public void setPositiveButton(CharSequence text, OnClickListener listener) {
        mParams.mPositiveButtonText = text;
        mParams.mPositiveButtonListener = listener;
        sendMessage(MSG_BUTTON_OK_CHANGED);
    }

    /**
     * Stores the text and listener without queuing a refresh, so the cancel label shows them only
     * when onCreate applies mParams.
     */
    public void setNegativeButton(int textId, OnClickListener listener) {
        mParams.mNegativeButtonText = mParams.mContext.getText(textId);
        mParams.mNegativeButtonListener = listener;
    }

    public void setNegativeButton(CharSequence text, OnClickListener listener) {
        mParams.mNegativeButtonText = text;
        mParams.mNegativeButtonListener = listener;
    }

    /**
     * Hides each button that has no listener and centers the other one if it has a listener. For
     * example, with only a positive listener, cancel becomes GONE and OK moves to the center; with
     * no listener at all, both buttons are hidden. The button views must already exist, so this
     * has to run after setContentView.
     */
    public void adjustButtons() {
        if (mParams.mPositiveButtonListener == null) {
            findViewById(R.id.ebenap_btn_ok).setVisibility(View.GONE);
            if (mParams.mNegativeButtonListener != null) {
                centerInParent(R.id.ebenap_btn_cancel);
            }
        }
        if (mParams.mNegativeButtonListener == null) {
            findViewById(R.id.ebenap_btn_cancel).setVisibility(View.GONE);
            if (mParams.mPositiveButtonListener != null) {
                centerInParent(R.id.ebenap_btn_ok);
            }
        }
    }

    /**
     * Both buttons dismiss the dialog whether or not a listener is set. The listener runs before
     * dismiss, so it still sees the dialog open. Any other id is ignored.
     */
    protected void performClick(int id) {
        switch (id) {
            case R.id.ebenap_btn_ok: {
                if(mParams.mPositiveButtonListener != null) {
                    mParams.mPositiveButtonListener.onClick(AlertDialog.this, id);
                }
                dismiss();
                break;
            }
            case R.id.ebenap_btn_cancel: {
                if(mParams.mNegativeButtonListener != null) {
                    mParams.mNegativeButtonListener.onClick(AlertDialog.this, id);
                }
                dismiss();
                break;
            }
        }
    }

    private void setOnClickListener(int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * The view must exist and sit in a RelativeLayout. Margins are cleared so they do not push the
     * button off center.
     */
    private void centerInParent(int id) {
        View view = findViewById(id);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getLayoutParams());
        lp.setMargins(0, 0, 0, 0);
        lp.alignWithParent = true;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(lp);
    }

    private void createHandler() {
        // The no-argument Handler binds to the looper of the thread running onCreate, so setters
        // called on other threads have their view updates handled on that thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ICON_CHANGED: {
                        setIcon();
                        break;
                    }
                    case MSG_TITLE_CHANGED: {
                        setTitle();
                        break;
                    }
                    case MSG_MESSAGE_CHANGED: {
                        setMessage();
                        break;
                    }
                    case MSG_BUTTON_OK_CHANGED: {
                        setPositiveButtonText();
                        break;
                    }
                }
            }
        };
    }

    private void setLayout() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dimming behind the dialog is always turned off, whether or not a size was given.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Example: mWidth 600 and mHeight -1 give a content view at least 600 wide and a window
        // width of 600, while the window height stays as it was.
        if (mWidth != -1 || mHeight != -1) {
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater
                    .inflate(mLayoutResId != -1 ? mLayoutResId : R.layout.ebenap_dlg_alert, null);
            if (mWidth != -1) {
                view.setMinimumWidth(mWidth);
            }
            if (mHeight != -1) {
                view.setMinimumHeight(mHeight);
            }
            // This replaces the content view set in onCreate, so every later findViewById call
            // sees this inflated copy.
            setContentView(view);
            if (mWidth != -1) {
                lp.width = mWidth;
            }
            if (mHeight != -1) {
                lp.height = mHeight;
            }
            getWindow().setAttributes(lp);
        }
    }

    private void setIcon() {
    }

    private void setTitle() {
        // A null title leaves the text view unchanged, so setting a null title after display keeps
        // the old text.
        if (mParams.mTitle != null) {
            TextView title = (TextView) findViewById(R.id.ebenap_alert_title);
            if (title != null)
                title.setText(mParams.mTitle);
        }
    }

    /**
     * Protected so a subclass can send the message to a different view.
     */
    protected void setMessage() {
        if (mParams.mMessage != null) {
            TextView msg = (TextView) findViewById(R.id.ebenap_alert_message);
            if (msg != null)
                msg.setText(mParams.mMessage);
        }
    }

    protected void setPositiveButtonText() {
        if (mParams.mPositiveButtonText != null) {
            Button button = (Button) findViewById(R.id.ebenap_btn_ok);
            if (button != null) {
                button.setText(mParams.mPositiveButtonText);
            }
        }
    }

    protected void setNegativeButtonText() {
        if (mParams.mNegativeButtonText != null) {
            Button button = (Button) findViewById(R.id.ebenap_btn_cancel);
            if (button != null) {
                button.setText(mParams.mNegativeButtonText);
            }
        }
    }

    /**
     * Before onCreate the handler is null and this just returns; the value is already stored in
     * mParams for onCreate to apply.
     */
    private void sendMessage(int what) {
        if (mHandler == null) {
            return;
        }
        mHandler.sendEmptyMessage(what);
    }
}
