package com.zzhoujay.richtext.callback;

import com.zzhoujay.richtext.ImageHolder;

/**
 * Stand-in for the rich-text library's image callback.
 */
public interface ImageFixCallback {
    void onInit(ImageHolder holder);

    /** The image is loaded: a size set on the holder now is the size it is shown at. */
    void onImageReady(ImageHolder holder, int width, int height);

    void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight, ImageHolder.SizeHolder sizeHolder);

    void onLoading(ImageHolder holder);

    void onFailure(ImageHolder holder, Exception e);
}
