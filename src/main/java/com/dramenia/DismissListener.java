/*
 * Click listener that closes the dialog it was given at construction whenever the clicked view
 * fires.
 */
package com.dramenia;

import android.app.AlertDialog;
import android.view.View;

class DismissListener implements View.OnClickListener {
    private final AlertDialog dialog;

    DismissListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
