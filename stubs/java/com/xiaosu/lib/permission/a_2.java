package com.xiaosu.lib.permission;

/**
 * Stand-in for the permission library's result listener.
 */
public interface a_2 {
    void onGrant();

    void onDenied(String permission, boolean noLongerAsk);
}
