/*
 * Tells whether a path names an existing file; a null or empty path gives false.
 */
package com.sk.weichat.util;

import android.text.TextUtils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
