/*
 * Builds GET requests with query parameters and sends them through one shared OkHttpClient. Each
 * JSON answer becomes an ObjectResult passed to a BaseCallback. Callers chain get(), url() and
 * params(), then build(), which adds the parameters in insertion order, and execute(), which
 * queues the call. Network failures and parse failures both reach onError.
 */
package com.xuan.xuanhttplibrary.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET requests to the app's server. Answers are {"resultCode", "resultMsg", "data"}; callbacks
 * run on the main thread.
 */
public class HttpUtils {
    /**
     * One client for the whole process, so every request shares its connections and its dispatcher
     * threads.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private String url;
        /**
         * LinkedHashMap keeps the parameters in order. Setting the same key twice keeps its first
         * position but takes the last value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public GetBuilder params(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * The two flags are part of the callers' signature; this server needs no extra parameters.
         */
        public RequestCall build(boolean flag1, boolean flag2) {
            // HttpUrl.get throws IllegalArgumentException for a malformed url, before any request
            // is sent.
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return new RequestCall(new Request.Builder().url(builder.build()).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public <T> void execute(BaseCallback<T> callback) {
            Handler handler = new Handler(Looper.getMainLooper());
            sClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(() -> callback.onError(call, e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The body is read in full on OkHttp's thread. A missing body, text that
                        // is not JSON, or data that does not fit the callback's class throws here,
                        // and the error goes to onError.
                        JSONObject json = JSON.parseObject(response.body().string());
                        ObjectResult<T> result = new ObjectResult<>();
                        // A missing resultCode reads as 0, which is not CODE_SUCCESS.
                        result.setResultCode(json.getIntValue("resultCode"));
                        result.setResultMsg(json.getString("resultMsg"));
                        result.setData(json.getObject("data", callback.getClazz()));
                        handler.post(() -> callback.onResponse(result));
                    } catch (Exception e) {
                        handler.post(() -> callback.onError(call, e));
                    } finally {
                        // Closing in finally releases the connection whether parsing succeeded or
                        // threw.
                        response.close();
                    }
                }
            });
        }
    }
}
