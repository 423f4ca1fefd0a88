/*
 * Shows short toasts from either a string resource or plain text. showErrorNet is the resource
 * form with the net_exception string.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.widget.Toast;

import com.sk.weichat.R;

/**
 * Short toasts.
 */
public class ToastUtil {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorNet(Context context) {
        showToast(context, R.string.net_exception);
    }
}
