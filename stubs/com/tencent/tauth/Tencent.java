package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's Tencent entry class: only hands a login activity result to the listener.
 */
public class Tencent {

    /**
     * This stub ignores requestCode and always returns true, whereas the QQ SDK answers only its
     * own request codes.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (resultCode == Activity.RESULT_OK && response != null) {
            try {
                listener.onComplete(new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(resultCode, e.getMessage(), response));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, data == null ? null : data.getStringExtra("key_error_msg"),
                    data == null ? null : data.getStringExtra("key_error_detail")));
        }
        return true;
    }
}
