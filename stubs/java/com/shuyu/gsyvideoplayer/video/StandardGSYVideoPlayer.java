package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Plain stand-in for the standard player: title text, back button, fullscreen button and a start
 * control over a dark frame. startWindowFullscreen adds a full-window player to the activity and
 * backFromWindowFull removes it.
 */
public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    private TextView titleTextView;
    private ImageView backButton;
    private ImageView fullscreenButton;
    private TextView startButton;
    private StandardGSYVideoPlayer fullWindowPlayer;
    private boolean ifCurrentIsFullscreen;
    private StandardGSYVideoPlayer origin;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        addView(titleTextView, new LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        addView(backButton, new LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullscreenButton, new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
        startButton = new TextView(context);
        startButton.setText("▶");
        startButton.setTextColor(Color.WHITE);
        startButton.setTextSize(32);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay();
            }
        });
        addView(startButton, new LayoutParams(-2, -2, Gravity.CENTER));
    }

    @Override
    public void setUp(String url, String title, String playTag, int playPosition,
                      com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack callBack) {
        super.setUp(url, title, playTag, playPosition, callBack);
        titleTextView.setText(title);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public View getStartButton() {
        return startButton;
    }

    public boolean isIfCurrentIsFullscreen() {
        return ifCurrentIsFullscreen;
    }

    public StandardGSYVideoPlayer getFullWindowPlayer() {
        return fullWindowPlayer;
    }

    /**
     * hideActionBar and hideStatusBar are ignored in this stub, while the library hides those bars
     * around the full-window player.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean hideActionBar, boolean hideStatusBar) {
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        StandardGSYVideoPlayer full = new StandardGSYVideoPlayer(context);
        full.setUp(url, title, playTag, playPosition, callBack);
        full.ifCurrentIsFullscreen = true;
        full.origin = this;
        full.setTag(FULL);
        content.addView(full, new ViewGroup.LayoutParams(-1, -1));
        fullWindowPlayer = full;
        if (callBack != null) {
            callBack.onEnterFullscreen(url, title, full);
        }
        return full;
    }

    private static final String FULL = "gsy_full_window_player";

    public static boolean backFromWindowFull(Context context) {
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        View full = content == null ? null : content.findViewWithTag(FULL);
        if (full == null) {
            return false;
        }
        content.removeView(full);
        StandardGSYVideoPlayer player = (StandardGSYVideoPlayer) full;
        player.origin.fullWindowPlayer = null;
        if (player.callBack != null) {
            player.callBack.onQuitFullscreen(player.url, player.title, player);
        }
        return true;
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!ifCurrentIsFullscreen && fullWindowPlayer == null) {
                startWindowFullscreen(activity, true, true);
            }
        } else {
            backFromWindowFull(activity);
        }
    }
}
