/*
 * Click listener that first sends feedback using the context held statically in UMFeedbackService,
 * then dismisses the dialog given at construction.
 */
package com.dramenia;

import android.app.AlertDialog;
import android.view.View;

import com.dramenia.util.FeedbackSender;

class SendAndDismissListener implements View.OnClickListener {
    private final AlertDialog dialog;

    SendAndDismissListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
    	FeedbackSender.send(UMFeedbackService.context);
        this.dialog.dismiss();
    }
}
