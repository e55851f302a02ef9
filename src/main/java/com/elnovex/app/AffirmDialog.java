/*
 * Alert dialog that asks twice before it confirms. The first OK click does not close it; it swaps
 * in a second title and message through AlertDialog's setTitle and setMessage, which refresh the
 * shown views. Only a later OK click runs the normal positive handling and dismissal.
 */
package com.elnovex.app;

import android.content.Context;

import com.elnovex.R;

/*
 * 需要确认的一次对话框
 */
public class AffirmDialog extends AlertDialog {
    /**
     * This flag is never reset, so once it has swapped the text, every later OK click on this
     * instance goes through the normal handling.
     */
    private boolean mFirstTimeClick = true;
    
    private CharSequence mSecondTimeTitle;
    private CharSequence mSecondTimeMessage;
    
    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
        public AffirmDialog create() {
            AffirmDialog dialog = new AffirmDialog(P.mContext);
            setParams(dialog);
            return dialog;
        }
    }

    public AffirmDialog(Context context) {
        super(context);
    }
    
    public void setSecondTimeTitle(int resId) {
        mSecondTimeTitle = getContext().getText(resId);
    }

    public void setSecondTimeTitle(CharSequence title) {
        mSecondTimeTitle = title;
    }

    public void setSecondTimeMessage(int resId) {
        mSecondTimeMessage = getContext().getText(resId);
    }

    public void setSecontTimeMessage(CharSequence message) {
        mSecondTimeMessage = message;
    }

    protected void performClick(int id) {
        // Cancel is never intercepted. A second title or message left null keeps the current text,
        // because the view refresh skips null values.
        if (mFirstTimeClick && id == R.id.ebenap_btn_ok) {
            mFirstTimeClick = false;
            setTitle(mSecondTimeTitle);
            setMessage(mSecondTimeMessage);
        } else {
            super.performClick(id);
        }
    }

}
