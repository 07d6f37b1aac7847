package com.shuyu.gsyvideoplayer;

/**
 * Plain stand-in for the video player's manager: which list row plays, under which tag, and mute.
 * No media is played.
 */
public class GSYVideoManager {
    private static final GSYVideoManager manager = new GSYVideoManager();
    private int playPosition = -1;
    private String playTag = "";
    private boolean needMute;

    public static GSYVideoManager instance() {
        return manager;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }

    /** Nothing plays, so there is nothing to pause. */
    public static void onPause() {
    }

    public static void onResume() {
    }
}
