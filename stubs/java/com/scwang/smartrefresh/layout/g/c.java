package com.scwang.smartrefresh.layout.g;

import com.scwang.smartrefresh.layout.a.h;

/**
 * Stand-in: called when a pull-down refresh starts.
 */
public interface c {
    void a_(h refreshLayout);
}
