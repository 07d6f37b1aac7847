package com.xiaosu.lib.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the permission library's request builder: b.a(context).b(permission)
 * .a(messages).a(flag).a(listener).a().a() reports onGrant when the permission is held, else
 * onDenied(permission, false). It grants nothing by itself.
 */
public class b {
    private final Context context;
    private String permission;
    private a_2 listener;

    private b(Context context) {
        this.context = context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    public b b(String permission) {
        this.permission = permission;
        return this;
    }

    public b a(String[] messages) {
        return this;
    }

    public b a(boolean flag) {
        return this;
    }

    public b a(a_2 listener) {
        this.listener = listener;
        return this;
    }

    public Request a() {
        return new Request();
    }

    public class Request {
        public void a() {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                listener.onGrant();
            } else {
                listener.onDenied(permission, false);
            }
        }
    }
}
