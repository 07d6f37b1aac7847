/*
 * Gives each player callback an empty body, so a caller can subclass it and override only the
 * events it needs instead of implementing the whole StandardVideoAllCallBack interface.
 */
package cn.evnonex.keyu.callback;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

/**
 * The player callback with nothing to do, for callers to override what they need.
 */
public class StandardVideoCallback implements StandardVideoAllCallBack {
    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onClickStartIcon(String url, Object... objects) {
    }

    @Override
    public void onClickStartError(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }
}
