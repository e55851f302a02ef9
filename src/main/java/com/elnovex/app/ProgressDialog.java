/*
 * Dialog that shows a spinner or a horizontal bar with a count and a percentage, built on
 * AlertDialog with its own layout. The progress settings are kept in fields. onCreate first lets
 * AlertDialog set up the layout and texts, then selects the bar for the chosen style, applies
 * indeterminate, max and value to it, and creates a second Handler. As in AlertDialog, setters
 * called before onCreate only store values and later ones post messages, here to this class's own
 * handler, so its codes never mix with the parent's. Button clicks call the listeners without
 * dismissing the dialog.
 */
package com.elnovex.app;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnovex.R;

import java.text.NumberFormat;

public class ProgressDialog extends AlertDialog {
    private final int MSG_PROGRESS_STYLE_CHANGED = 0;
    private final int MSG_INDETERMINATE_CHANGED = 1;
    private final int MSG_PROGRESS_MAX_CHANGED = 2;
    private final int MSG_PROGRESS_VALUE_CHANGED = 3;

    /**
     * This handler is separate from AlertDialog's private one. Both exist after onCreate, and each
     * serves its own message codes.
     */
    private Handler mHandler;

    private TextView mProgressNumber;
    private TextView mProgressPercent;
    private ProgressBar mProgress;

    /**
     * A value of -1 means no style was chosen, so no bar is selected and the progress setters have
     * nothing to update.
     */
    private int mProgressStyle = -1;
    private boolean mIndeterminate = false;
    private int mProgressMax = 0;
    private int mProgressValue = 0;

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public AlertDialog create() {
            AlertDialog dialog = new ProgressDialog(P.mContext);
            setParams(dialog);
            // This is set after setParams because setParams copies the builder's mLayoutResId,
            // which is -1 by default, over the value the constructor chose.
            dialog.mLayoutResId = R.layout.ebenap_dlg_progress;
            return dialog;
        }
    }

    public ProgressDialog(Context context) {
        super(context);
        // AlertDialog.onCreate reads this to pick the content layout.
        mLayoutResId = R.layout.ebenap_dlg_progress;
    }

    public void setProgressStyle(int style) {
        mProgressStyle = style;
        sendMessage(MSG_PROGRESS_STYLE_CHANGED);
    }

    public void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
        sendMessage(MSG_INDETERMINATE_CHANGED);
    }

    public void setMax(int max) {
        mProgressMax = max;
        // The stored value goes back to 0, so a dialog created later starts with an empty bar; a
        // bar already shown only receives the new max.
        mProgressValue = 0;
        sendMessage(MSG_PROGRESS_MAX_CHANGED);
    }

    public void setProgress(int value) {
        mProgressValue = value;
        sendMessage(MSG_PROGRESS_VALUE_CHANGED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressNumber = (TextView) findViewById(R.id.ebenap_progress_number);
        mProgressPercent = (TextView) findViewById(R.id.ebenap_progress_percent);
        // The style must be applied first, because indeterminate, max and progress all act on the
        // bar it selects.
        setProgressStyle();
        setIndeterminate();
        setMax();
        setProgress();
        // Hides the buttons that have no listener, so a progress dialog built without buttons
        // shows none.
        adjustButtons();
        createHandler();
    }

    @Override
    protected void performClick(int id) {
        switch (id) {
            case R.id.ebenap_btn_ok: {
                if (mParams.mPositiveButtonListener != null) {
                    // When the button is a CompoundButton, disabling it before calling the
                    // listener stops a second tap from running the listener again. Without a
                    // listener, the click does nothing.
                    disableButton(id);
                    mParams.mPositiveButtonListener.onClick(ProgressDialog.this, id);
                }
                break;
            }
            case R.id.ebenap_btn_cancel: {
                if (mParams.mNegativeButtonListener != null) {
                    disableButton(id);
                    mParams.mNegativeButtonListener.onClick(ProgressDialog.this, id);
                }
                break;
            }
        }
    }

    private void createHandler() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PROGRESS_STYLE_CHANGED: {
                        setProgressStyle();
                        break;
                    }
                    case MSG_INDETERMINATE_CHANGED: {
                        setIndeterminate();
                        break;
                    }
                    case MSG_PROGRESS_MAX_CHANGED: {
                        setMax();
                        break;
                    }
                    case MSG_PROGRESS_VALUE_CHANGED: {
                        setProgress();
                        break;
                    }
                }
            }
        };
    }

    @Override
    protected void setMessage() {
        TextView view;
        // style 1: horizontal
        if(mProgressStyle == 1){
            view = (TextView) findViewById(R.id.ebenap_alert_message_horizontal);
        }else{
            view = (TextView) findViewById(R.id.ebenap_alert_message);
        }
        if (view != null && mParams.mMessage != null) {
            view.setText(mParams.mMessage);
        }
    }

    // style 1: horizontal bar, style 0: spinner
    private void setProgressStyle() {
        // Any style other than 0 or 1 changes nothing and leaves mProgress as it was.
        if (mProgressStyle == 1) {
            mProgress = (ProgressBar) findViewById(R.id.ebenap_progress_horizontal);
            findViewById(R.id.ebenap_progress_horizontal_panel).setVisibility(View.VISIBLE);
            findViewById(R.id.ebenap_progress_spinner_panel).setVisibility(View.GONE);
        } else if (mProgressStyle == 0) {
            mProgress = (ProgressBar) findViewById(R.id.ebenap_progress_spinner);
            findViewById(R.id.ebenap_progress_spinner_panel).setVisibility(View.VISIBLE);
            findViewById(R.id.ebenap_progress_horizontal_panel).setVisibility(View.GONE);
        }
    }

    private void setIndeterminate() {
        if (mProgress == null) {
            return;
        }
        mProgress.setIndeterminate(mIndeterminate);
    }

    private void setMax() {
        if (mProgress == null) {
            return;
        }
        // Max and value apply only to the horizontal bar; a spinner ignores them.
        if (mProgressStyle != 1) {
            return;
        }
        mProgress.setMax(mProgressMax);
        showProgressPercent();
    }

    private void setProgress() {
        if (mProgress == null) {
            return;
        }
        if (mProgressStyle != 1) {
            return;
        }
        mProgress.setProgress(mProgressValue);
        showProgressPercent();
    }

    private void showProgressPercent() {
        // Reads the values back from the bar rather than from the fields, so the text matches what
        // the bar shows. Example: progress 30 of max 120 gives "30/120" and a fraction of 0.25,
        // which the locale's percent format renders, for example, as "25%". A max of 0 gives 0
        // instead of dividing by zero.
        int progress = mProgress.getProgress();
        int max = mProgress.getMax();
        String format = "%d/%d";
        mProgressNumber.setText(String.format(format, progress, max));
        double percent = max != 0 ? (double) progress / (double) max : 0;
        SpannableString tmp = new SpannableString(NumberFormat.getPercentInstance().format(percent));
        tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mProgressPercent.setText(tmp);
    }

    private void sendMessage(int what) {
        if (mHandler == null) {
            return;
        }
        mHandler.sendEmptyMessage(what);
    }

    /**
     * Checking the button and disabling it only works on a CompoundButton; any other view is left
     * untouched.
     */
    private void disableButton(int id) {
        View view = findViewById(id);
        if (view instanceof CompoundButton) {
            CompoundButton btn = (CompoundButton) view;
            btn.setChecked(true);
            btn.setEnabled(false);
        }
    }
}
