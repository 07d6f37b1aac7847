package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

/**
 * Stand-in: told when the player's lock is toggled.
 */
public interface LockClickListener {
    void onClick(View view, boolean lock);
}
