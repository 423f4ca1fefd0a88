package com.rxjava.retrofit;

import com.sk.weichat.MyApplication;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import rx.Subscriber;

/**
 * Splits answers into success (onSuccess) and the rest (isDother); network errors toast.
 */
public abstract class BaseSubscriber<T extends Result> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        ToastUtil.showErrorNet(MyApplication.getInstance());
    }

    @Override
    public void onNext(T t) {
        if (t.getResultCode() == Result.CODE_SUCCESS) {
            onSuccess(t);
        } else {
            isDother(t);
        }
    }

    /**
     * A failed answer: toasts its message.
     */
    protected boolean isDother(T t) {
        ToastUtil.showToast(MyApplication.getInstance(), t.getResultMsg());
        return true;
    }

    public abstract void onSuccess(T t);
}
