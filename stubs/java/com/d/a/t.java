package com.d.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the image loader: t.a(context).a(url).c().a(placeholder).b(error).a(imageView)
 * shows the placeholder, fetches the picture through the app's HTTP client, decodes it and sets
 * it on the main thread, or the error image when that fails.
 */
public class t {
    private String url;
    private boolean centerCrop;
    private int placeholder;
    private int error;

    public static t a(Context context) {
        return new t();
    }

    public t a(String url) {
        this.url = url;
        return this;
    }

    public t c() {
        centerCrop = true;
        return this;
    }

    public t a(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public t b(int error) {
        this.error = error;
        return this;
    }

    public void a(final ImageView imageView) {
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        if (centerCrop) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            show(imageView, null);
            return;
        }
        utils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(imageView, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                Bitmap bitmap = response.isSuccessful()
                        ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                deliver(imageView, bitmap);
            }
        });
    }

    private void deliver(final ImageView imageView, final Bitmap bitmap) {
        OkHttpUtils.getInstance().deliver(new Runnable() {
            @Override
            public void run() {
                show(imageView, bitmap);
            }
        });
    }

    private void show(ImageView imageView, Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (error != 0) {
            imageView.setImageResource(error);
        }
    }
}
