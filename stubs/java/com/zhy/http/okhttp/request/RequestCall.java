package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stand-in: runs the built request on OkHttp's threads; a reply with an error status, or no
 * reply, goes to onError.
 */
public class RequestCall {
    private final OkHttpRequestBuilder builder;

    public RequestCall(OkHttpRequestBuilder builder) {
        this.builder = builder;
    }

    public void execute(final StringCallback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Call call;
        try {
            call = utils.getOkHttpClient().newCall(builder.buildRequest());
        } catch (final RuntimeException e) {
            utils.deliver(new Runnable() {
                @Override
                public void run() {
                    // Here a request that cannot be built reaches onError with a null call, while
                    // okhttputils throws it from execute.
                    callback.onError(null, e, 0);
                }
            });
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                utils.deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                final int code = response.code();
                // If reading the body throws, OkHttp only logs it and the callback hears nothing,
                // while okhttputils catches it and calls onError.
                final String body = response.body().string();
                utils.deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (code >= 200 && code < 300) {
                            callback.onResponse(body, 0);
                        } else {
                            callback.onError(call, new IOException("request failed, response code " + code), 0);
                        }
                    }
                });
            }
        });
    }
}
