package com.zzhoujay.richtext;

/**
 * Stand-in for the rich-text library's image holder: the size an image is shown at, which the
 * size callback may set.
 */
public class a_2 {
    private final String source;
    int width = -1;
    int height = -1;

    a_2(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    /** Sets the shown width. */
    public void a(int width) {
        this.width = width;
    }

    /** Sets the shown height. */
    public void b(int height) {
        this.height = height;
    }

    /** The loaded image's own size. */
    public static class b {
        public final int width;
        public final int height;

        b(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
