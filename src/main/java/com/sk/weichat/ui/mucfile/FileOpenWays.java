/*
 * Builds a view intent for one local file and passes it to whichever app can show it. If no app
 * can, it shows a toast instead. The activity given at construction is used to make the content
 * URI, to look up the string and to start the intent.
 */
package com.sk.weichat.ui.mucfile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.sk.weichat.R;
import com.sk.weichat.util.ToastUtil;

import java.io.File;

/**
 * Opens a local file in another app (ACTION_VIEW with the MIME type of its extension, through the
 * app's FileProvider).
 */
public class FileOpenWays {
    private Activity mActivity;

    public FileOpenWays(Activity activity) {
        mActivity = activity;
    }

    public void openFiles(String filePath) {
        File file = new File(filePath);
        String name = file.getName();
        // The extension is the text after the last dot, in lower case. A name with no dot makes
        // lastIndexOf return -1, so the whole name is looked up. An unknown extension gives null.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf(".") + 1).toLowerCase());
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // Without this grant the app that receives the intent cannot read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(mActivity, mActivity.getString(R.string.share_no_app));
        }
    }
}
