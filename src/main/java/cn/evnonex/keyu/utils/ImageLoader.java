package cn.evnonex.keyu.utils;

import android.content.Context;
import android.widget.ImageView;

import cn.evnonex.keyu.R;

import com.squareup.picasso.Picasso;

/**
 * Loads pictures into rows and covers, with default_keyu shown until they arrive.
 */
public class ImageLoader {
    /** A picture shown whole, as the splash ad. */
    public static void loadImage(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).placeholder(R.drawable.default_keyu).error(R.drawable.default_keyu).into(imageView);
    }

    /** A picture resized to its view. */
    public static void load(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).fit().placeholder(R.drawable.default_keyu).error(R.drawable.default_keyu).into(imageView);
    }

    /** The only picture of a row. */
    public static void loadSingle(Context context, String url, ImageView imageView) {
        load(context, url, imageView);
    }
}
