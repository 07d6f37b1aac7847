/*
 * Builds each server request as an OkHttpUtils builder under a fixed base URL and hands it to
 * send, which calls onStart and then routes the library's reply into an ApiCallback. Calls that
 * need a logged-in user add the token as the X-REQUEST-TOKEN header. checkSignIn and updateProfile
 * wrap their caller's callback to reshape the reply or the callback type, and the record and
 * report calls pass no callback at all. downloadApk instead runs its own OkHttp call on a new
 * thread and posts progress back through OkHttpUtils.deliver.
 */
package cn.evnonex.keyu.utils;

import android.content.Context;

import cn.evnonex.keyu.callback.ResponseCallback;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's requests to its server, each through OkHttpUtils, the token in X-REQUEST-TOKEN.
 */
public class ApiRequest {
    private static final String API = "https://app.example/api/";

    /** Replies of a request: onStart before it is sent, then the body or the failure. */
    public static abstract class ApiCallback {
        /**
         * Empty by default; send calls it on the calling thread before the request is built and
         * run.
         */
        public void onStart() {
        }

        public abstract void onSuccess(String response);

        public void onError() {
        }
    }

    /**
     * The two-method form used by updateProfile, where both methods must be implemented, unlike
     * ApiCallback.
     */
    public interface Callback {
        void onError();

        void onSuccess(String response);
    }

    public interface DownloadCallback {
        void onError();

        /** From 0 to 1. */
        void onProgress(float progress);

        void onComplete(File file);
    }

    /**
     * A null callback makes the request fire and forget. The ResponseCallback made here has no
     * context, so a failure shows no toast; its base onError only prints the stack trace before
     * the callback's onError runs.
     */
    private static void send(OkHttpRequestBuilder builder, final ApiCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        builder.build().execute(new ResponseCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /** The channel list: {"item": [...]}. */
    public static void requestItemList(Context context, ApiCallback callback) {
        send(OkHttpUtils.get().url(API + "items"), callback);
    }

    /** The ad articles: {"total", "articles": [...]}. */
    public static void requestAdArticles(Context context, ApiCallback callback) {
        send(OkHttpUtils.get().url(API + "articles/ads"), callback);
    }

    /** One page of a channel's articles from offset: {"total", "articles": [...]}. */
    public static void requestZixun(Context context, String offset, String category, String clientId, String net,
                                    String sex, String source, ApiCallback callback) {
        send(OkHttpUtils.get().url(API + "articles").addParams("offset", offset).addParams("category", category)
                .addParams("client_id", clientId).addParams("net", net).addParams("sex", sex)
                .addParams("source", source), callback);
    }

    /** Articles recommended beside the article with id exclude: {"total", "articles": [...]}. */
    public static void getRecommendArticles(Context context, String category, String city, String net, String sex,
                                            String total, String exclude, ApiCallback callback) {
        send(OkHttpUtils.get().url(API + "articles/recommend").addParams("category", category)
                .addParams("city", city).addParams("net", net).addParams("sex", sex)
                .addParams("total", total).addParams("exclude", exclude), callback);
    }

    /** onSuccess gets "true" when today is signed, else "false". */
    public static void checkSignIn(Context context, String token, final ApiCallback callback) {
        // The reply is parsed here so the caller sees only the signed flag as text: {"signed":
        // true} becomes "true". A reply that is not JSON or lacks a boolean signed is passed on as
        // onError.
        send(OkHttpUtils.get().url(API + "sign_in").addHeader("X-REQUEST-TOKEN", token), new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    callback.onSuccess(String.valueOf(new JSONObject(response).getBoolean("signed")));
                } catch (JSONException e) {
                    callback.onError();
                }
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    /** Signs today: {"signDay": consecutive days}. */
    public static void signIn(Context context, String token, ApiCallback callback) {
        send(OkHttpUtils.post().url(API + "sign_in").addHeader("X-REQUEST-TOKEN", token), callback);
    }

    /** {"summary", "start", "end"}. */
    public static void getSignRule(Context context, ApiCallback callback) {
        send(OkHttpUtils.get().url(API + "sign_rule"), callback);
    }

    /** Records a visit of the user to a part of the app: "book", "game", "news" or "video". */
    public static void recordVisit(Context context, String token, String type) {
        // No callback, so nothing reaches the caller whatever the outcome.
        send(OkHttpUtils.post().url(API + "visits").addHeader("X-REQUEST-TOKEN", token).addParams("type", type), null);
    }

    /** Records a visit of an ad. */
    public static void recordVisit(Context context, String adId) {
        send(OkHttpUtils.post().url(API + "ads/visit").addParams("id", adId), null);
    }

    public static void reportEvent(Context context, String reportId, String type) {
        send(OkHttpUtils.post().url(API + "events").addParams("report_id", reportId).addParams("type", type), null);
    }

    public static void sendFeedback(Context context, String token, String content, ApiCallback callback) {
        send(OkHttpUtils.post().url(API + "feedback").addHeader("X-REQUEST-TOKEN", token)
                .addParams("content", content), callback);
    }

    /** The latest version: {"android": versionName}. */
    public static void checkVersion(Context context, ApiCallback callback) {
        send(OkHttpUtils.get().url(API + "version"), callback);
    }

    /** Sets one profile field; the reply is the whole user. */
    public static void updateProfile(Context context, String token, String key, String value, final Callback callback) {
        // The field name comes from the caller and is sent as the form parameter's name, for
        // example key nickname together with its value.
        send(OkHttpUtils.post().url(API + "update_profile").addHeader("X-REQUEST-TOKEN", token)
                .addParams(key, value), new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    /** Downloads the APK of version into the app's files, reporting progress on the main thread. */
    public static void downloadApk(final Context context, final String version, final DownloadCallback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Request request = new Request.Builder().url(API + "apk/" + version).build();
        // The download runs on its own thread because execute blocks, and every callback is posted
        // back through deliver.
        new Thread() {
            @Override
            public void run() {
                // The file sits in the app's files folder and is named after the version; an
                // existing file of that name is overwritten.
                final File file = new File(context.getFilesDir(), "keyu-" + version + ".apk");
                // try-with-resources closes the response, and with it the body, on every path,
                // errors included.
                try (Response response = utils.getOkHttpClient().newCall(request).execute()) {
                    ResponseBody body = response.body();
                    // A non-2xx code is turned into an IOException so that it ends in onError like
                    // a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("download failed, response code " + response.code());
                    }
                    // contentLength is -1 when the server gives no length, and then no
                    // intermediate progress is reported.
                    long total = body.contentLength();
                    long done = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at the end of the stream, which ends the loop.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // For a 20000-byte file, the first 8192-byte read gives 8192 / 20000 =
                            // 0.4096. The last chunk, where done reaches total, is skipped so that
                            // 1.0 is reported once, just before onComplete.
                            if (total > 0 && done < total) {
                                final float progress = (float) done / total;
                                utils.deliver(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(progress);
                                    }
                                });
                            }
                        }
                    }
                    utils.deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(1.0f);
                            callback.onComplete(file);
                        }
                    });
                } catch (IOException e) {
                    // Failures while opening, reading, writing or checking the status all end here
                    // in one onError call, and onComplete is then not called.
                    e.printStackTrace();
                    utils.deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                }
            }
        }.start();
    }
}
