/*
 * Sends the login SMS request through Retrofit and RxJava. sendLoginSms gets the service from
 * service(), runs the HTTP call on the io scheduler and delivers the answer on the main thread to
 * a BaseSubscriber. service() keeps one Retrofit service and rebuilds it only when the configured
 * server address changes. That lets a server switch take effect on the next request without a
 * restart.
 */
package com.rxjava.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.Code;
import com.sk.weichat.ui.base.CoreManager;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Retrofit requests on the current server address; results arrive on the main thread.
 */
public class RXNetManager {
    private static final RXNetManager INSTANCE = new RXNetManager();
    /**
     * An Executor that posts each task to the main looper, so the subscriber's callbacks
     * (including its toasts) run on the UI thread.
     */
    private static final Scheduler MAIN = Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));
    private String mApiUrl;
    private Service mService;

    public static RXNetManager getInstance() {
        return INSTANCE;
    }

    public void sendLoginSms(Map<String, String> params, BaseSubscriber<ObjectResult<Code>> subscriber) {
        service().sendLoginSms(params)
                .subscribeOn(Schedulers.io())
                .observeOn(MAIN)
                .subscribe(subscriber);
    }

    private Service service() {
        String apiUrl = CoreManager.getInstance(MyApplication.getInstance()).getConfig().apiUrl;
        // mApiUrl starts as null, so the first call always builds the service, and each later
        // change of the configured address builds a new one.
        if (!apiUrl.equals(mApiUrl)) {
            // Retrofit rejects a base URL whose path does not end with "/", so the configured
            // apiUrl must keep its trailing slash.
            mService = new Retrofit.Builder().baseUrl(apiUrl)
                    .addConverterFactory(new Retrofit2ConverterFactory())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build().create(Service.class);
            mApiUrl = apiUrl;
        }
        return mService;
    }

    interface Service {
        /**
         * The path is relative and is appended to the base URL, and each map entry becomes one
         * query parameter.
         */
        @GET("basic/randcode/sendSms")
        Observable<ObjectResult<Code>> sendLoginSms(@QueryMap Map<String, String> params);
    }
}
