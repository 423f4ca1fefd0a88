/*
 * Keeps one static progress dialog for the whole app: showing first dismisses the current one, and
 * dismissing clears the reference so a second dismiss does nothing.
 */
package com.sk.weichat.helper;

import android.app.Activity;
import android.app.ProgressDialog;

import com.sk.weichat.R;

/**
 * The one progress dialog shown while a request runs.
 */
public class DialogHelper {
    private static ProgressDialog mProgressDialog;

    public static void showDefaulteMessageProgressDialog(Activity activity) {
        showMessageProgressDialog(activity, activity.getString(R.string.please_wait));
    }

    public static void showMessageProgressDialog(Activity activity, String message) {
        // Dismissing first makes a new message replace the dialog on screen instead of stacking a
        // second one.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
