/*
 * Adds a typed data payload to the resultCode and resultMsg that Result holds.
 */
package com.xuan.xuanhttplibrary.okhttp.result;

/**
 * An answer with data.
 */
public class ObjectResult<T> extends Result {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
