package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for the refresh library's refresh-layout type handed to its listeners.
 */
public interface h {
}
