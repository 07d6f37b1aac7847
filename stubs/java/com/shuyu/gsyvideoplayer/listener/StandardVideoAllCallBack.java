package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for the player's callback interface: objects[0] is the title, objects[1] the player.
 */
public interface StandardVideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onClickStartIcon(String url, Object... objects);

    void onClickStartError(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
