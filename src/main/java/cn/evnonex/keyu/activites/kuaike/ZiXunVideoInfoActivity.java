/*
 * Shows one video article: a 16:9 player with cover image, title, up to three short tags and a
 * publish time, followed by a list of related articles fetched from the server and built by hand
 * into a LinearLayout. The article, module and total arrive through the Intent built by start and
 * are read in onCreate, which then binds the article, loads the related list and wires the scroll
 * listener. The player's setup in initVideoPlayer, the prepared and paused flags, and the
 * OrientationUtils instance are shared with the lifecycle, back and configuration callbacks, which
 * use them to decide whether to rotate, pause, resume or release. Tapping a related item opens the
 * matching detail screen and closes this one, except for items tagged as ads.
 */
package cn.evnonex.keyu.activites.kuaike;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.BaseActivity;
import cn.evnonex.keyu.activites.mycenter.ContactusActivity;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.beans.UserBean;
import cn.evnonex.keyu.beans.ZixunBean;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.OnClick;
import cn.evnonex.keyu.inject.ViewInjector;
import cn.evnonex.keyu.callback.StandardVideoCallback;
import cn.evnonex.keyu.utils.ApiRequest;
import cn.evnonex.keyu.utils.DensityUtils;
import cn.evnonex.keyu.utils.ImageLoader;
import cn.evnonex.keyu.utils.NetworkUtils;
import cn.evnonex.keyu.utils.ScreenUtils;
import cn.evnonex.keyu.utils.TimeUtil;
import cn.evnonex.keyu.video.SampleCoverVideo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZiXunVideoInfoActivity extends BaseActivity implements View.OnClickListener {
    @BindView(id = R.id.scrollView)
    private ScrollView scrollView;
    @BindView(id = R.id.ll_detail)
    private LinearLayout detailLayout;
    @BindView(id = R.id.ll_tags)
    private LinearLayout tagsLayout;
    @BindView(id = R.id.tv_time)
    private TextView timeView;

    @BindView(id = R.id.tv_datitle)
    private TextView shortTitleView;
    @BindView(id = R.id.tv_title)
    private TextView titleView;

    @BindView(id = R.id.standarPlayer)
    private SampleCoverVideo videoPlayer;
    /**
     * Created in initVideoPlayer only, so it stays null when the article has no video URL; the
     * callbacks that use it check for null where the player may not exist.
     */
    private OrientationUtils orientationUtils;
    /**
     * Set once the player reports onPrepared; gates both the rotation handling in
     * onConfigurationChanged and the release in onDestroy.
     */
    private boolean prepared;
    /**
     * True between onPause and onResume, so a configuration change while the screen is in the
     * background is not passed to the player.
     */
    private boolean paused;
    private KeyuApplication app;

    /**
     * The article being shown, read from the "zixun" extra; may be null, in which case only the
     * related list is loaded.
     */
    private ZixunBean article;
    private String module;
    /**
     * Passed through unchanged to the recommendation request and to every detail screen opened
     * from here, defaulting to 0 when the extra is missing.
     */
    private int total;
    /**
     * Built on the main thread when the activity is constructed, so runnables posted to it from
     * worker threads run on the UI thread.
     */
    private Handler handler = new Handler();


    /**
     * Gives the player a 16:9 box at full screen width, e.g. a width of 1080 px gives 1080 * 9 /
     * 16 = 607 px after integer division.
     */
    private void fixVideoHeight() {
        int width = ScreenUtils.getScreenWidth(this);
        int height = width * 9 / 16;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        videoPlayer.setLayoutParams(params);
    }

    // 启动视频详情activity
    public static void start(Context context, ZixunBean zixunInfo, String module, int total) {
        // The extra keys "zixun", "moudle" and "total" must match the keys read in onCreate, or
        // the new screen receives null or 0.
        context.startActivity(new Intent(context, ZiXunVideoInfoActivity.class)
                .putExtra("zixun", zixunInfo)
                .putExtra("moudle", module)
                .putExtra("total", total));
    }

    /**
     * Fills a list item's duration label for a video article and leaves the label as it was when
     * the article has no extra, no _all block or no video URL.
     */
    private void showVideoDuration(final TextView durationView, ZixunBean articleArg) {
        ZixunBean.ExtraBean extra = articleArg.getExtra();
        if (extra == null) {
            return;
        }
        ZixunBean.ExtraBean.AllBean allBean = extra.get_all();
        if (allBean == null) {
            return;
        }
        final String videoUrl = allBean.getVideo_url();
        if (videoUrl == null) {
            return;
        }
        // MediaPlayer.prepare blocks while it opens the remote stream, so it runs on its own
        // thread and not on the UI thread.
        new Thread(){
            @Override
            public void run() {
                super.run();
                final MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(videoUrl);
                    mp.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Without a prepared stream there is no duration to show.
                    mp.release();
                    return;
                }
                // getDuration returns milliseconds; the value is captured in a final local so the
                // posted runnable can read it after the player is released below.
                final int duration = mp.getDuration();
                // Views may only be touched on the UI thread, so the text update is posted to the
                // main-thread handler; the label becomes visible only when formatDuration yields a
                // non-null string.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String time = TimeUtil.formatDuration(duration);
                        if (time != null) {
                            durationView.setText(time);
                            durationView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                mp.release();
            }
        }.start();

    }

    /**
     * Configures the header player and must run after the views are injected, since it reads and
     * changes videoPlayer directly.
     */
    private void initVideoPlayer(List<String> imgs, String videoUrl, String videoTitle) {
        hideTitleBar();
        orientationUtils = new OrientationUtils(this, videoPlayer);
        // Rotation stays off until onPrepared turns it on, so turning the device before playback
        // starts does not switch to landscape.
        orientationUtils.setEnable(false);
        String imgUrl;
        // The cover uses only the first image; with no images the player keeps its default cover.
        if (imgs != null && imgs.size() > 0) {
            imgUrl = imgs.get(0);
            videoPlayer.loadCover(imgUrl, R.drawable.my_bg);
        }

        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        // The builder applies these options to videoPlayer in build at the end of the chain;
        // setCacheWithPlay(false) plays the URL directly instead of caching it while playing.
        gsyVideoOption.setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1)
                .setUrl(videoUrl)
                .setCacheWithPlay(false)
                .setVideoTitle(videoTitle)
                .setStandardVideoAllCallBack(new StandardVideoCallback() {
                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        super.onAutoComplete(url, objects);
                    }

                    @Override
                    public void onClickStartError(String url, Object... objects) {
                        super.onClickStartError(url, objects);
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        // objects[0] and objects[1] are read without a length check, so these log
                        // lines rely on the player library passing at least two arguments.
                        Debuger.printfError("***** onEnterFullscreen **** " + objects[0]);//title
                        Debuger.printfError("***** onEnterFullscreen **** " + objects[1]);//当前非全屏player
                    }

                    @Override
                    public void onPrepared(String url, Object... objects) {
                        Debuger.printfError("***** onPrepared **** " + objects[0]);//title
                        Debuger.printfError("***** onPrepared **** " + objects[1]);//当前非全屏player
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(true);
                        prepared = true;
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        Debuger.printfError("***** onQuitFullscreen **** " + objects[0]);//title
                        Debuger.printfError("***** onQuitFullscreen **** " + objects[1]);//当前全屏player
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                })
                .setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean lock) {
                        if (orientationUtils != null) {
                            //配合下方的onConfigurationChanged
                            orientationUtils.setEnable(!lock);
                        }
                    }
                })
                .build(videoPlayer);

        // The fullscreen button first rotates the screen through orientationUtils and then opens
        // the player in a full window with action bar and status bar hidden.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                orientationUtils.resolveByClick();

                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                videoPlayer.startWindowFullscreen(ZiXunVideoInfoActivity.this, true, true);

            }
        });
    }

    /**
     * View.setOnScrollChangeListener exists only from API 23, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void bindScrollTitle() {
        // Copies the full title into the short title bar once the page has scrolled past that
        // bar's height plus 5 dp, and clears it otherwise; e.g. with a measured height of 60 px
        // and 5 dp converting to 15 px, scrollY 76 shows the title and 75 clears it.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > shortTitleView.getMeasuredHeight() + DensityUtils.dp2px(ZiXunVideoInfoActivity.this, 5)) {
                    shortTitleView.setText(titleView.getText());
                } else {
                    shortTitleView.setText("");
                }
            }
        });
    }

    // 加载资讯内容
    private void bindArticle() {
        // The related list is requested before the null check, so it still loads when no article
        // was passed in; the request then carries no article id.
        loadRelatedArticles();
        if (article == null) {
            return;
        }
        List<String> tags;
        int createdAt;
        tags = article.getTags();
        // At most three tags are looked at; a missing tag list gives a bound of 0 and no tags.
        int bound = tags == null ? 0 : tags.size();
        if (bound > 3) {
            bound = 3;
        }
        for (int i = 0; i < bound; i++) {
            TextView tvTag = new TextView(this);
            String tagContent = tags.get(i);
            // Tags of five or more characters are skipped but still use up one of the three slots,
            // e.g. tags of lengths 2, 6, 3, 4 show only the first and third.
            if (tagContent.length() < 5) {
                tvTag.setText(tagContent);
                tvTag.setSingleLine();
                tvTag.setMaxWidth(DensityUtils.dp2px(this, 75));
                tvTag.setTextColor(getResources().getColor(R.color.colorUserText));
                tvTag.setBackgroundResource(R.drawable.shape_yuanjiaoshi);
                tvTag.setPadding(
                        DensityUtils.dp2px(this, 10),
                        DensityUtils.dp2px(this, 10),
                        DensityUtils.dp2px(this, 10),
                        DensityUtils.dp2px(this, 10));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The left margin depends on the index i, so every tag after index 0 is spaced 10
                // dp from whatever precedes it.
                if (i != 0) {
                    layoutParams.setMargins(DensityUtils.dp2px(this, 10), 0, 0, 0);
                }
                tvTag.setLayoutParams(layoutParams);
                tagsLayout.addView(tvTag);
            }
        }
        createdAt = article.getCreated_at();
        // Appending three zeros scales the value by 1000 as text, e.g. 1500000000 becomes
        // "1500000000000", which is the string TimeUtil.formatTime receives; append keeps any text
        // already in the view.
        String timeTxt = createdAt + "000";
        timeView.append(TimeUtil.formatTime(timeTxt));

        // 视频url
        ZixunBean.ExtraBean extra = article.getExtra();
        // Each missing piece on the way to the video URL ends binding here, leaving the page
        // without a player setup or title text.
        if (extra == null) {
            return;
        }
        ZixunBean.ExtraBean.AllBean allBean = extra.get_all();
        if (allBean == null) {
            return;
        }
        String videoUrl = allBean.getVideo_url();

        // 视频图片
        List<String> imgs = allBean.getImages();
        if (videoUrl == null) {
            return;
        }
        String httpsVideoUrl = videoUrl;
        if (!videoUrl.startsWith("https")) {
            httpsVideoUrl = videoUrl.replaceFirst("^http", "https");
        }

        String videoTitle = article.getTitle();
        titleView.setText(videoTitle);

        // The title set just above is also handed to the player as its video title.
        initVideoPlayer(imgs, httpsVideoUrl, videoTitle);
    }

    // 加载相关文章列表
    private void loadRelatedArticles() {
        // The label, the city from the application, the user's sex and the paging values together
        // form the recommendation request.
        String networkType = "非WIFI";
        int type = NetworkUtils.getNetworkType(this);
        // 1 表示 WIFI
        if (type == 1) {
            networkType = "WIFI";
        }

        // Read again from getApplication here because bindArticle runs before any use of the app
        // field in this method would be ordered.
        KeyuApplication application = (KeyuApplication) getApplication();

        String gender = null;
        if (application.user != null) {
            UserBean.ExtraBean extra = application.user.getExtra();
            if (extra != null) {
                gender = extra.getSex();
            }
        }

        // gender stays null when no user is logged in or the user has no extra. total and the
        // current article id, when there is one, are sent as strings.
        ApiRequest.getRecommendArticles(this, module, application.city, networkType, gender,
                String.valueOf(total),article == null ? null : String.valueOf(article.getId()), new ApiRequest.ApiCallback() {
                    @Override
                    public void onStart() {

                    }

                    // Builds one row for a related article from its view type, fills title, ad
                    // tag, images or duration, makes it clickable and appends it plus a divider to
                    // detailLayout.
                    private void addArticleItem(ZixunBean zixun, int position) {
                        int type = zixun.getViewType();
                        LayoutInflater inflater = getLayoutInflater();
                        View convertView;
                        ImageView iv0;
                        ImageView iv1;
                        ImageView iv2;
                        TextView tvTime;
                        // Each case picks the layout and the views that layout holds; views a
                        // layout lacks are set to null so the steps below can skip them.
                        switch (type) {
                            // 大图
                            case 0:
                                convertView = inflater.inflate(R.layout.lv_itemzx_1bigtu, null);
                                iv0 = convertView.findViewById(R.id.iv_img0);
                                iv1 = null;
                                iv2 = null;
                                tvTime = null;
                                break;
                            // 单图
                            case 1:
                                convertView = inflater.inflate(R.layout.lv_itemzx_1tu, null);
                                iv0 = convertView.findViewById(R.id.iv_img0);
                                iv1 = null;
                                iv2 = null;
                                tvTime = null;
                                break;
                            // 3图
                            case 2:
                                convertView = inflater.inflate(R.layout.lv_itemzx_3tu, null);
                                iv0 = convertView.findViewById(R.id.iv_img0);
                                iv1 = convertView.findViewById(R.id.iv_img1);
                                iv2 = convertView.findViewById(R.id.iv_img2);
                                tvTime = null;
                                break;
                            // 视频(小)
                            case 3:
                            // Types 3 and 5 share the small video layout, which alone carries a
                            // duration label.
                            case 5:
                                convertView = inflater.inflate(R.layout.lv_itemzx_xiaovideo, null);
                                tvTime = convertView.findViewById(R.id.tv_time);
                                iv0 = convertView.findViewById(R.id.iv_img0);
                                iv1 = null;
                                iv2 = null;
                                break;
                            // 无图
                            case 4:
                                convertView = inflater.inflate(R.layout.lv_itemzx_onlytitle, null);
                                iv0 = null;
                                iv1 = null;
                                iv2 = null;
                                tvTime = null;
                                break;
                            default:
                                // Any other view type adds nothing, neither row nor divider.
                                return;
                        }
                        TextView tvTag = convertView.findViewById(R.id.tv_tag);
                        TextView tvTitle = convertView.findViewById(R.id.tv_title);
                        ImageView ivCha = convertView.findViewById(R.id.iv_cha);
                        TextView tvCommentCount = convertView.findViewById(R.id.tv_commentcount);
                        if (tvCommentCount != null) {
                            int commentCount = (int) (Math.random() * 10000 + 100);
                            tvCommentCount.setText(commentCount + "");
                        }

                        // The ad label is hidden by default and shown only when the first tag is
                        // exactly "广告".
                        tvTag.setVisibility(View.GONE);
                        List<String> tags = zixun.getTags();
                        if (tags != null && tags.size() > 0
                                && "广告".equals(tags.get(0))) {
                            tvTag.setVisibility(View.VISIBLE);
                            tvTag.setText("广告");
                        }

                        tvTitle.setText(zixun.getTitle());
                        // The view type stored as the tag is what the click handler reads to
                        // choose which screen to open.
                        convertView.setTag(type);

                        if (ivCha != null) {
                            ivCha.setVisibility(View.GONE);
                        }

                        if (tvTime != null) {
                            showVideoDuration(tvTime, zixun);
                        }

                        // Video rows always load the first image with center crop and no
                        // single-image special case; all other rows go through loadImages.
                        if ((iv0 != null) && (type == 3 || type == 5)) {
                            iv0.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ZixunBean.ExtraBean extra = zixun.getExtra();
                            if (extra != null) {
                                ZixunBean.ExtraBean.AllBean allBean = extra.get_all();
                                if (allBean != null) {
                                    List<String> imgUrls = allBean.getImages();
                                    if (imgUrls != null && imgUrls.size() > 0) {
                                        String imgUrl = imgUrls.get(0);
                                        ImageLoader.load(ZiXunVideoInfoActivity.this, imgUrl, iv0);
                                    }
                                }
                            }
                        } else {
                            loadImages(zixun, iv0, iv1, iv2);
                        }

                        setItemClick(zixun, convertView);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(DensityUtils.dp2px(ZiXunVideoInfoActivity.this, 15), 0,
                                DensityUtils.dp2px(ZiXunVideoInfoActivity.this, 15), 0);
                        convertView.setLayoutParams(params);
                        // Rows are appended in arrival order; nothing removes earlier rows, so
                        // each successful response adds to the list.
                        detailLayout.addView(convertView);

                        // A 1 dp divider with the same 15 dp side margins follows every row,
                        // including the last.
                        View disLine = new View(ZiXunVideoInfoActivity.this);
                        disLine.setBackgroundColor(getResources().getColor(R.color.colorFg));
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(ZiXunVideoInfoActivity.this, 1));
                        params2.setMargins(DensityUtils.dp2px(ZiXunVideoInfoActivity.this, 15), 0,
                                DensityUtils.dp2px(ZiXunVideoInfoActivity.this, 15), 0);
                        disLine.setLayoutParams(params2);
                        detailLayout.addView(disLine);

                    }

                    private void setItemClick(final ZixunBean zixun, View convertView) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag set in addArticleItem is always one of 0 to 5, since
                                // other types never get a row.
                                int zixunType = (Integer) v.getTag();
                                switch (zixunType) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 4:
                                        List<String> tags = zixun.getTags();
                                        // Ad items open the ad screen and return before finish, so
                                        // this screen stays open beneath it.
                                        if (tags != null && tags.size() != 0 && "广告".equals(tags.get(0))) {
                                            ADInfoActivity.start(ZiXunVideoInfoActivity.this, zixun);
                                            return;
                                        } else {
                                            ZiXunTuWenInfoActivity.start(ZiXunVideoInfoActivity.this, zixun, module, total);
                                        }
                                        break;
                                    case 3:
                                    case 5:
                                        // Video items open a new instance of this activity with
                                        // the same module and total.
                                        ZiXunVideoInfoActivity.start(ZiXunVideoInfoActivity.this, zixun, module, total);
                                        break;
                                }
                                // Reached for every non-ad item, so the current detail screen is
                                // replaced rather than stacked.
                                finish();
                            }
                        });
                    }


                    // Does nothing when the row has no first image view, which covers the
                    // title-only layout.
                    private void loadImages(ZixunBean zixun, ImageView iv0, ImageView iv1, ImageView iv2) {
                        ZixunBean.ExtraBean extra = zixun.getExtra();

                        if (iv0 != null && extra != null && extra.get_all() != null) {
                            ZixunBean.ExtraBean.AllBean allBean = extra.get_all();
                            List<String> imgUrls = allBean.getImages();
                            if (imgUrls != null && imgUrls.size() > 0) {
                                // One image uses loadSingle; two images fill only the first view;
                                // three or more also fill the second and third views when the
                                // layout has them.
                                if (imgUrls.size() == 1) {
                                    ImageLoader.loadSingle(ZiXunVideoInfoActivity.this, imgUrls.get(0), iv0);
                                } else {
                                    ImageLoader.load(ZiXunVideoInfoActivity.this, imgUrls.get(0), iv0);
                                    if (imgUrls.size() >= 3) {
                                        if (iv1 != null && iv2 != null) {
                                            ImageLoader.load(ZiXunVideoInfoActivity.this, imgUrls.get(1), iv1);
                                            ImageLoader.load(ZiXunVideoInfoActivity.this, imgUrls.get(2), iv2);
                                        }
                                    }
                                }
                            } else {
                                // The pics list is used with the same rules only when images is
                                // missing or empty.
                                List<String> pics = allBean.getPics();
                                if (pics != null && pics.size() > 0) {
                                    if (pics.size() == 1) {
                                        ImageLoader.loadSingle(ZiXunVideoInfoActivity.this, pics.get(0), iv0);
                                    } else {
                                        ImageLoader.load(ZiXunVideoInfoActivity.this, pics.get(0), iv0);
                                        if (pics.size() >= 3) {
                                            if (iv1 != null && iv2 != null) {
                                                ImageLoader.load(ZiXunVideoInfoActivity.this, pics.get(1), iv1);
                                                ImageLoader.load(ZiXunVideoInfoActivity.this, pics.get(2), iv2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The index is passed along with each article; a null or empty list adds
                    // nothing.
                    private void addArticles(List<ZixunBean> zixuns) {
                        if (zixuns != null && zixuns.size() > 0) {
                            for (int i = 0; i < zixuns.size(); i++) {
                                ZixunBean zixun = zixuns.get(i);
                                addArticleItem(zixun, i);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.has("articles")) {
                                    String articlesTxt = json.getString("articles");
                                    Gson gson = new Gson();
                                    List<ZixunBean> zixunList = gson.fromJson(
                                            articlesTxt, new TypeToken<List<ZixunBean>>() {
                                            }.getType());

                                    addArticles(zixunList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
    }

    /**
     * Called at the start of initVideoPlayer so the player's own title and back button stay
     * hidden; the page has its own back button and title views.
     */
    private void hideTitleBar() {
        TextView titleTextView = videoPlayer.getTitleTextView();
        titleTextView.setVisibility(View.GONE);

        View backButton = videoPlayer.getBackButton();
        backButton.setVisibility(View.GONE);
    }

    /**
     * While the player is in a full window that window's player is the active one, so pause,
     * resume and release act on it instead of the embedded player.
     */
    private GSYVideoPlayer getCurrentPlayer() {
        if (videoPlayer.getFullWindowPlayer() != null) {
            return videoPlayer.getFullWindowPlayer();
        }
        return videoPlayer;
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    @OnClick(ids = {R.id.ibtn_back, R.id.btn_copyright})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_copyright:
                ContactusActivity.launch(this);
                break;
        }
    }

    /**
     * Rotation is forwarded to the player only after it is prepared and while the screen is in the
     * foreground, so it can switch to or from fullscreen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (prepared && !paused) {
            videoPlayer.onConfigurationChanged(this, newConfig, orientationUtils);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zi_xun_video_info);
        // Views must be injected before any of the steps below, since they all read the bound
        // fields.
        ViewInjector.injectViews(this, getWindow().getDecorView());
        if (videoPlayer != null) {
            fixVideoHeight();
        }

        app = (KeyuApplication) getApplication();
        article = getIntent().getParcelableExtra("zixun");
        module = getIntent().getStringExtra("moudle");
        total = getIntent().getIntExtra("total", 0);

        // The visit is recorded only when an article was passed and the application already holds
        // a request token.
        if (article != null && app.requestToken != null) {
            ApiRequest.recordVisit(this, app.requestToken, "video");
        }

        // Binding runs before the scroll listener and click injection; bindArticle may return
        // early, but the calls below still run.
        bindArticle();
        bindScrollTitle();
        ViewInjector.injectClicks(this, getWindow().getDecorView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only if it reached onPrepared; orientation listeners are released
        // whenever they were created.
        if (prepared) {
            getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    protected void onPause() {
        // The active player is paused before the activity's own pause handling, then the paused
        // flag stops rotation handling until onResume.
        getCurrentPlayer().onVideoPause();
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        // Resuming the active player and clearing the flag lets onConfigurationChanged pass
        // rotations to the player again.
        getCurrentPlayer().onVideoResume();
        super.onResume();
        paused = false;
    }

}
