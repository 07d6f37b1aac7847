package com.zzhoujay.richtext.a;

import com.zzhoujay.richtext.a_2;

/**
 * Stand-in for the rich-text library's image callback: init, size ready, image ready, loading
 * and failure.
 */
public interface b {
    void a(a_2 holder);

    void a(a_2 holder, int imageWidth, int imageHeight);

    void a(a_2 holder, int width, int height, a_2.b size);

    void b(a_2 holder);

    void a(a_2 holder, Exception e);
}
