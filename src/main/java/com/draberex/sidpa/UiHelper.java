/*
 * Wraps a Context for progress dialogs and short toasts. Each showProgress call creates a new
 * dialog and keeps only the latest one, so dismissProgress closes that dialog and must come after
 * a showProgress.
 */
package com.draberex.sidpa;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class UiHelper {

    private Context mContext;
    private ProgressDialog progress;

    public UiHelper(Context mContext) {
        this.mContext = mContext;
    }

    public void showProgress(String string) {
        progress = new ProgressDialog(mContext);
        progress.setMessage(string);
        progress.setIndeterminate(true);
        progress.setCancelable(true);
        progress.show();
    }

    public void dismissProgress() {
        progress.dismiss();
    }

    public void toaster(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
