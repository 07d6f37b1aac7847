package com.scwang.smartrefresh.layout.g;

import com.scwang.smartrefresh.layout.a.h;

/**
 * Stand-in: called when a pull-up load-more starts.
 */
public interface a {
    void a(h refreshLayout);
}
