/*
 * Unlike the library, which downloads and caches images with its own loader, each image here is
 * fetched afresh on every into call through the OkHttp client held by OkHttpUtils, so interceptors
 * a test installs there also see these image requests.
 */
package com.zzhoujay.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zzhoujay.richtext.callback.ImageFixCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the rich-text renderer: RichText.from(html).fix(callback).placeHolder(colour)
 * .into(textView) renders the HTML with Android's Html, showing each image as the placeholder
 * colour until it is fetched through the app's HTTP client and sized through the callback.
 * RichText.clear(tag) and RichText.recycle() clear what was bound.
 */
public class RichText {
    private static final Map<Object, List<RichText>> bound = new HashMap<>();
    private final String html;
    private ImageFixCallback callback;
    private int placeholder;
    private volatile boolean cleared;

    private RichText(String html) {
        this.html = html;
    }

    public static RichText from(String html) {
        return new RichText(html);
    }

    public RichText fix(ImageFixCallback callback) {
        this.callback = callback;
        return this;
    }

    public RichText placeHolder(int placeholderColor) {
        this.placeholder = placeholderColor;
        return this;
    }

    public void into(final TextView textView) {
        final Context context = textView.getContext();
        List<RichText> list = bound.get(context);
        if (list == null) {
            list = new ArrayList<>();
            bound.put(context, list);
        }
        list.add(this);
        textView.setText(Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return fetch(textView, source);
            }
        }, null));
    }

    private Drawable fetch(final TextView textView, String source) {
        final ImageHolder holder = new ImageHolder(source);
        final LevelListDrawable drawable = new LevelListDrawable();
        Drawable holding = new ColorDrawable(textView.getResources().getColor(placeholder));
        int width = textView.getResources().getDisplayMetrics().widthPixels;
        holding.setBounds(0, 0, width, width / 2);
        drawable.addLevel(0, 0, holding);
        drawable.setBounds(holding.getBounds());
        if (callback != null) {
            callback.onInit(holder);
        }
        Request request;
        try {
            request = new Request.Builder().url(source).build();
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onFailure(holder, e);
            }
            return drawable;
        }
        if (callback != null) {
            callback.onLoading(holder);
        }
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                OkHttpUtils.getInstance().deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (!cleared && callback != null) {
                            callback.onFailure(holder, e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                OkHttpUtils.getInstance().deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (!cleared) {
                            show(textView, holder, drawable, bitmap);
                        }
                    }
                });
            }
        });
        return drawable;
    }

    private void show(TextView textView, ImageHolder holder, LevelListDrawable drawable, Bitmap bitmap) {
        if (bitmap == null) {
            if (callback != null) {
                callback.onFailure(holder, new IOException("not an image"));
            }
            return;
        }
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        if (callback != null) {
            callback.onSizeReady(holder, imageWidth, imageHeight, new ImageHolder.SizeHolder(imageWidth, imageHeight));
            callback.onImageReady(holder, imageWidth, imageHeight);
        }
        int width = holder.width;
        int height = holder.height;
        if (width < 0 || height < 0) {
            width = textView.getResources().getDisplayMetrics().widthPixels;
            height = imageWidth == 0 ? 0 : width * imageHeight / imageWidth;
        }
        Drawable image = new BitmapDrawable(textView.getResources(), bitmap);
        image.setBounds(0, 0, width, height);
        drawable.addLevel(1, 1, image);
        drawable.setLevel(1);
        drawable.setBounds(0, 0, width, height);
        textView.setText(textView.getText());
    }

    /** Clears what was bound under the tag: images still loading are not shown. */
    public static void clear(Object tag) {
        List<RichText> list = bound.remove(tag);
        if (list != null) {
            for (RichText text : list) {
                text.cleared = true;
            }
        }
    }

    /** Clears everything bound. */
    public static void recycle() {
        for (Object tag : new ArrayList<>(bound.keySet())) {
            clear(tag);
        }
    }
}
