package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Stand-in: receives a request's body as text, or the failure, on the main thread.
 */
public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
