package cn.evnonex.keyu.utils;

import android.content.Context;
import android.widget.ImageView;

import cn.evnonex.keyu.R;

import com.d.a.t;

/**
 * Loads pictures into rows and covers, with default_keyu shown until they arrive.
 */
public class ImageLoader {
    /** A picture shown whole, as the splash ad. */
    public static void loadImage(Context context, String url, ImageView imageView) {
        t.a(context).a(url).a(R.drawable.default_keyu).b(R.drawable.default_keyu).a(imageView);
    }

    /** A picture cropped to fill its view. */
    public static void load(Context context, String url, ImageView imageView) {
        t.a(context).a(url).c().a(R.drawable.default_keyu).b(R.drawable.default_keyu).a(imageView);
    }

    /** The only picture of a row. */
    public static void loadSingle(Context context, String url, ImageView imageView) {
        load(context, url, imageView);
    }
}
