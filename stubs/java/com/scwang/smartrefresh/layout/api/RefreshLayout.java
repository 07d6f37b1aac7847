package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for the refresh library's refresh-layout type handed to its listeners.
 */
public interface RefreshLayout {
}
