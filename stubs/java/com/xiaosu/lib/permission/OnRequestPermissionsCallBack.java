package com.xiaosu.lib.permission;

/**
 * Stand-in for the permission library's result listener.
 */
public interface OnRequestPermissionsCallBack {
    void onGrant();

    void onDenied(String permission, boolean retry);
}
