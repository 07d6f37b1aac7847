/*
 * Extends the standard GSY player with a cover picture: loadCover adds an ImageView on its first
 * call, shows the placeholder at once, then loads the URL into the view over it.
 */
package cn.evnonex.keyu.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.evnonex.keyu.utils.ImageLoader;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The video player with a cover picture behind its controls.
 */
public class SampleCoverVideo extends StandardGSYVideoPlayer {
    private ImageView coverImage;

    public SampleCoverVideo(Context context) {
        super(context);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public void loadCover(String url, int placeholder) {
        if (coverImage == null) {
            coverImage = new ImageView(getContext());
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Index 0 puts the cover below the player's other children so the controls draw over
            // it; -1 by -1 means MATCH_PARENT in both directions.
            addView(coverImage, 0, new LayoutParams(-1, -1));
        }
        coverImage.setImageResource(placeholder);
        ImageLoader.load(getContext(), url, coverImage);
    }
}
