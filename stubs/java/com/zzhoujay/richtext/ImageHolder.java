package com.zzhoujay.richtext;

/**
 * Stand-in for the rich-text library's image holder: the size an image is shown at, which the
 * size callback may set.
 */
public class ImageHolder {
    private final String source;
    int width = -1;
    int height = -1;

    ImageHolder(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The loaded image's own size. */
    public static class SizeHolder {
        public final int width;
        public final int height;

        SizeHolder(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
