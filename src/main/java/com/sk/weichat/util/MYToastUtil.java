package com.sk.weichat.util;

import android.widget.Toast;

import com.sk.weichat.MyApplication;

/**
 * Short toasts that need no caller context.
 */
public class MYToastUtil {

    public static void showTip(String text) {
        Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
