/*
 * Reads and writes typed values in the private preferences file "weichat". Each call opens the
 * file through the given context. A getter returns the default the caller passes when the key is
 * missing.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's SharedPreferences file "weichat".
 */
public class PreferenceUtils {

    private static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences("weichat", Context.MODE_PRIVATE);
    }

    public static int getInt(Context ctx, String key, int defValue) {
        return sp(ctx).getInt(key, defValue);
    }

    public static void putInt(Context ctx, String key, int value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after it already sees the new value.
        sp(ctx).edit().putInt(key, value).apply();
    }

    public static String getString(Context ctx, String key) {
        // A missing key reads as the empty string.
        return getString(ctx, key, "");
    }

    public static String getString(Context ctx, String key, String defValue) {
        return sp(ctx).getString(key, defValue);
    }

    public static void putString(Context ctx, String key, String value) {
        sp(ctx).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return sp(ctx).getBoolean(key, defValue);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        sp(ctx).edit().putBoolean(key, value).apply();
    }
}
