package com.xiaosu.lib.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the permission library's request: PermissionCompat.create(context)
 * .permissions(permission).explain(messages).retry(flag).callBack(listener).build().request()
 * reports onGrant when the permission is held, else onDenied(permission, false). It grants
 * nothing by itself.
 */
public class PermissionCompat {
    private final Builder builder;

    private PermissionCompat(Builder builder) {
        this.builder = builder;
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }

    public void request() {
        // Only the first permission is checked, and no system dialog is shown, so a missing
        // permission is never asked for. explain and retry have no effect here, unlike the
        // library.
        String permission = builder.permissions[0];
        if (ContextCompat.checkSelfPermission(builder.context, permission) == PackageManager.PERMISSION_GRANTED) {
            builder.callBack.onGrant();
        } else {
            builder.callBack.onDenied(permission, false);
        }
    }

    public static class Builder {
        private final Context context;
        private String[] permissions;
        private OnRequestPermissionsCallBack callBack;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder explain(String... explains) {
            return this;
        }

        public Builder retry(boolean retry) {
            return this;
        }

        public Builder callBack(OnRequestPermissionsCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public PermissionCompat build() {
            return new PermissionCompat(this);
        }
    }
}
