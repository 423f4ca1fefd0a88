package com.xuan.xuanhttplibrary.okhttp.result;

import android.content.Context;

import com.sk.weichat.util.ToastUtil;

/**
 * The common part of every answer. resultCode 1 is success.
 */
public class Result {
    public static final int CODE_SUCCESS = 1;

    private int resultCode;
    private String resultMsg;

    /**
     * false, with a toast of resultMsg, when the answer is not a success.
     */
    public static boolean checkSuccess(Context ctx, Result result) {
        if (result.getResultCode() == CODE_SUCCESS) {
            return true;
        }
        ToastUtil.showToast(ctx, result.getResultMsg());
        return false;
    }

    public static boolean checkError(Result result, int code) {
        return result.getResultCode() == code;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
