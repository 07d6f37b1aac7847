package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * Stand-in: the url, parameters and headers shared by the GET and POST builders.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Headers.Builder headers = new Headers.Builder();

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T addParams(String key, String value) {
        // A null value is dropped here, while okhttputils stores the key with its null value.
        if (value != null) {
            params.put(key, value);
        }
        return (T) this;
    }

    public T addHeader(String key, String value) {
        headers.add(key, value);
        return (T) this;
    }

    public abstract Request buildRequest();

    public RequestCall build() {
        return new RequestCall(this);
    }
}
