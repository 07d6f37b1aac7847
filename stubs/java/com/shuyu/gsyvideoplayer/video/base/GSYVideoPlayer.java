package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

/**
 * Plain stand-in for the video player view: it holds what it was set up with and reports start
 * taps to its callback. A video player is not rebuilt; no media is played.
 */
public class GSYVideoPlayer extends FrameLayout {
    protected String url;
    protected String title;
    protected String playTag;
    protected int playPosition;
    protected StandardVideoAllCallBack callBack;
    protected boolean playing;

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url, String title, String playTag, int playPosition, StandardVideoAllCallBack callBack) {
        this.url = url;
        this.title = title;
        this.playTag = playTag;
        this.playPosition = playPosition;
        this.callBack = callBack;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPlaying() {
        return playing;
    }

    protected void startPlay() {
        if (callBack != null) {
            callBack.onClickStartIcon(url, title, this);
        }
        GSYVideoManager.instance().setPlayTag(playTag);
        GSYVideoManager.instance().setPlayPosition(playPosition);
        playing = true;
        if (callBack != null) {
            // onPrepared follows the tap at once because nothing loads; the library calls it only
            // when the media is prepared.
            callBack.onPrepared(url, title, this);
        }
    }

    public void onVideoPause() {
        playing = false;
    }

    public void onVideoResume() {
    }

    public void release() {
        playing = false;
    }

    public static void releaseAllVideos() {
        GSYVideoManager.instance().setPlayPosition(-1);
        GSYVideoManager.instance().setPlayTag("");
    }
}
