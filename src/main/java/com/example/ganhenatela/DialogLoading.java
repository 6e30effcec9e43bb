/*
 * Shows a non-cancelable loading dialog, inflated from loading_dialog, over an activity and
 * records whether it is showing. startDialogLoading needs the constructor that takes an activity,
 * and it must run before dimissDialog, because the dialog field stays null until then. Each start
 * builds a new dialog and overwrites the reference.
 */
package com.example.ganhenatela;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;

public class DialogLoading {

    private Activity activity;
    private AlertDialog dialog;
    private Boolean showing;

    DialogLoading(Activity activity) {
        this.activity = activity;
        this.showing = false;
    }

    DialogLoading() {
        this.showing = false;
    }

    void startDialogLoading() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);

        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        dialogBuilder.setView(layoutInflater.inflate(R.layout.loading_dialog, null));

        dialogBuilder.setCancelable(false);

        this.dialog = dialogBuilder.create();
        this.dialog.show();

        this.showing = true;
    }

    void dimissDialog() {
        this.dialog.dismiss();
        this.showing = false;
    }

    Boolean isShowing() {
        return showing;
    }
}
