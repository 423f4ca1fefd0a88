package com.sk.weichat.downloader;

import com.sk.weichat.MyApplication;

import java.io.File;

/**
 * Knows where the app keeps downloaded files: <files dir>/download/<last path segment of the URL>.
 */
public class Downloader {
    private static Downloader instance;

    public static Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    /**
     * The file for that URL's download; it may not exist.
     */
    public File getFile(String url) {
        return new File(new File(MyApplication.getInstance().getFilesDir(), "download"), url.substring(url.lastIndexOf("/") + 1));
    }
}
