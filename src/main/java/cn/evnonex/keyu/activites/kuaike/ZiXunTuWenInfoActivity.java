/*
 * Shows one article: onCreate reads the article, module and total from the extras written by
 * start, fills the title, up to three tags, the time and the body, then requests recommended
 * articles and lists them below. The body HTML is cut into fragments, and RichText renders each
 * one into its own TextView in contentLayout. Each recommended row is inflated by view type and
 * tagged with it. A click opens an article, ad or video screen with the same module and total.
 * Views come from ViewInjector, so code that fills them must run after injectViews.
 */
package cn.evnonex.keyu.activites.kuaike;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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
import cn.evnonex.keyu.utils.ApiRequest;
import cn.evnonex.keyu.utils.DensityUtils;
import cn.evnonex.keyu.utils.ImageLoader;
import cn.evnonex.keyu.utils.NetworkUtils;
import cn.evnonex.keyu.utils.StringUtil;
import cn.evnonex.keyu.utils.TimeUtil;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.OnClick;
import cn.evnonex.keyu.inject.ViewInjector;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.callback.ImageFixCallback;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//文章详情
public class ZiXunTuWenInfoActivity extends BaseActivity implements View.OnClickListener{

    @BindView(id = R.id.tv_title)
    private TextView titleView;
    @BindView(id = R.id.tv_time)
    private TextView timeView;
    @BindView(id = R.id.scrollView)
    private ScrollView scrollView;
    @BindView(id = R.id.tv_datitle)
    private TextView stickyTitleView;
    @BindView(id = R.id.ll_recommendzixun)
    private LinearLayout recommendLayout;
    @BindView(id = R.id.ll_tags)
    private LinearLayout tagsLayout;
    @BindView(id = R.id.ll_content)
    private LinearLayout contentLayout;

    /**
     * Parcelable read from the "zixun" extra; when it is null the body stays empty and only the
     * recommendations load.
     */
    private ZixunBean article;
    /**
     * Read from the "moudle" extra, sent with the recommendation request and handed on unchanged
     * to whatever screen a recommended row opens.
     */
    private String module;
    private KeyuApplication application;
    /**
     * Read from the "total" extra; sent as a string in the recommendation request and forwarded to
     * the next screen.
     */
    private int total=0;
    /**
     * Created along with the activity on the main thread, so runnables posted to it from
     * showDuration's worker thread update views on the UI thread.
     */
    private Handler handler=new Handler();

    /**
     * Builds the request inputs from the current state and, in the callback, inflates one row per
     * returned article into recommendLayout; onCreate calls it once, as its last step.
     */
    private void loadArticles(){
        int networkType = NetworkUtils.getNetworkType(this);
        String netWorkString="非WIFI";//定义网络状态
        // Only a type of 1 from NetworkUtils gets the WIFI label; every other value is sent as the
        // non-WIFI string.
        if(networkType==1){
            netWorkString="WIFI";
        }
        KeyuApplication keyuApplication = (KeyuApplication) getApplication();
        // Stays null when no user is set or the user has no extra data, and is then sent as null.
        String gender=null;
        if(keyuApplication.user!=null){
            UserBean.ExtraBean extra = keyuApplication.user.getExtra();
            if(extra!=null) {
                gender = extra.getSex();
            }
        }

        // total and the current article id are sent as strings. The id lets the server leave out
        // the article being shown; without an article none is left out.
        ApiRequest.getRecommendArticles(this, module, keyuApplication.city, netWorkString, gender, String.valueOf(total), article==null?null:String.valueOf(article.getId()), new ApiRequest.ApiCallback() {

            // Looks up the length of a row's video so it can be shown on the row. prepare blocks
            // while the stream is read, so the lookup runs on a new thread and hands the result
            // back through handler.
            private void showDuration(final TextView textView,ZixunBean articleItem){
                ZixunBean.ExtraBean zixunExtra = articleItem.getExtra();
                if(zixunExtra!=null){
                    ZixunBean.ExtraBean.AllBean allBean = zixunExtra.get_all();
                    if(allBean!=null){
                        final String videoUrl = allBean.getVideo_url();
                        if(videoUrl!=null){
                            new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    MediaPlayer mediaPlayer = new MediaPlayer();

                                    try {
                                        mediaPlayer.setDataSource(videoUrl);
                                        mediaPlayer.prepare();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // Without a prepared stream there is no duration to show.
                                        mediaPlayer.release();
                                        return;
                                    }

                                    final int duration = mediaPlayer.getDuration();
                                    // Only the int duration leaves the worker thread; formatting
                                    // and the view update happen on the UI thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String time = TimeUtil.formatDuration(duration);
                                            // A null from formatDuration leaves the label as
                                            // inflated, so a row shows a time only when formatting
                                            // returns text.
                                            if(time!=null){
                                                textView.setText(time);
                                                textView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                    // Runs right after posting, so each lookup thread frees its
                                    // player.
                                    mediaPlayer.release();
                                }
                            }.start();
                        }
                    }
                }
            }


            // Inflates one row, chosen by view type. Types 0 and 1 give one image slot in
            // different layouts, 2 gives three, 3 and 5 give an image plus a duration label, and 4
            // has no image. Any other type returns before anything is added. An accepted row gets
            // 15dp side margins and is followed by a 1dp colorFg separator, so each one adds two
            // children to recommendLayout.
            private void addArticle(final ZixunBean articleItem, int index) {
                View articleView;
                TextView tagTextView=null;
                TextView titleTextView=null;
                TextView commentTextView=null;
                ImageView imageView0=null;
                ImageView imageView1=null;
                ImageView imageView2=null;
                ImageView deleteBtn=null;
                TextView timerTextView = null;

                int type=articleItem.getViewType();
                int viewType=type;

                LayoutInflater layoutInflater = getLayoutInflater();
                switch (type){
                    case 0:
                        articleView =layoutInflater.inflate(R.layout.lv_itemzx_1bigtu,null);
                        imageView0 = articleView.findViewById(R.id.iv_img0);
                        break;
                    case 1:
                        articleView =layoutInflater.inflate(R.layout.lv_itemzx_1tu,null);
                        imageView0 = articleView.findViewById(R.id.iv_img0);
                        break;
                    case 2:
                        articleView =layoutInflater.inflate(R.layout.lv_itemzx_3tu,null);
                        imageView0 = articleView.findViewById(R.id.iv_img0);
                        imageView1 = articleView.findViewById(R.id.iv_img1);
                        imageView2 = articleView.findViewById(R.id.iv_img2);
                        break;
                    case 3:
                    case 5:
                        articleView =layoutInflater.inflate(R.layout.lv_itemzx_xiaovideo,null);
                        timerTextView = articleView.findViewById(R.id.tv_time);
                        imageView0 = articleView.findViewById(R.id.iv_img0);
                        break;
                    case 4:
                        articleView =layoutInflater.inflate(R.layout.lv_itemzx_onlytitle,null);
                        break;
                    default:
                        return;
                }
                // These lookups run for every type, so each inflated layout must contain tv_tag
                // and tv_title; iv_cha and tv_commentcount are null-checked.
                tagTextView = articleView.findViewById(R.id.tv_tag);//狭义/广告
                titleTextView = articleView.findViewById(R.id.tv_title);
                deleteBtn = articleView.findViewById(R.id.iv_cha);
                commentTextView = articleView.findViewById(R.id.tv_commentcount);
                //设置评论数
                if(commentTextView!=null) {
                    commentTextView.setText((int) (Math.random() * 10000 + 100) + "");
                }

                // The label is hidden by default and shown only when the first tag equals the
                // literal; bindClick uses the same check to send the row to ADInfoActivity.
                tagTextView.setVisibility(View.GONE);
                List<String> tags = articleItem.getTags();
                if(tags!=null && tags.size()>0 && "广告".equals(tags.get(0))){
                    tagTextView.setVisibility(View.VISIBLE);
                    tagTextView.setText("广告");
                }

                titleTextView.setText(articleItem.getTitle());
                // bindClick's listener reads this type back to choose the target screen.
                articleView.setTag(viewType);

                if(deleteBtn!=null){
                    deleteBtn.setVisibility(View.GONE);
                }

                if(timerTextView!=null){
                    showDuration(timerTextView,articleItem);
                }

                // Video rows load only the first entry of images, center-cropped. Every other type
                // goes through loadImages, which also falls back to pics. For type 4 imageView0 is
                // null, so loadImages does nothing.
                if(imageView0!=null && (viewType==3 || viewType==5) ){
                    imageView0.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ZixunBean.ExtraBean extra = articleItem.getExtra();
                    if(extra!=null){
                        ZixunBean.ExtraBean.AllBean allBean = extra.get_all();
                        if(allBean!=null){
                            List<String> images = allBean.getImages();
                            if(images!= null && images.size()>0){
                                String url = images.get(0);
                                ImageLoader.load(ZiXunTuWenInfoActivity.this,url,imageView0);
                            }
                        }
                    }
                }else {
                    loadImages(articleItem, imageView0, imageView1, imageView2);
                }

                bindClick(articleItem,articleView);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DensityUtils.dp2px(ZiXunTuWenInfoActivity.this,15),0,DensityUtils.dp2px(ZiXunTuWenInfoActivity.this,15),0);
                articleView.setLayoutParams(layoutParams);
                recommendLayout.addView(articleView);

                View view=new View(ZiXunTuWenInfoActivity.this);
                view.setBackgroundColor(getResources().getColor(R.color.colorFg));
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(ZiXunTuWenInfoActivity.this,1));
                layoutParams1.setMargins(DensityUtils.dp2px(ZiXunTuWenInfoActivity.this,15),0,DensityUtils.dp2px(ZiXunTuWenInfoActivity.this,15),0);
                view.setLayoutParams(layoutParams1);
                recommendLayout.addView(view);

            }

            // Opens the screen that matches the row type, then finishes this activity so the new
            // one replaces it. For types 0, 1, 2 and 4, an article whose first tag matches the ad
            // literal returns before finish, so this page stays under the ad screen. Types 3 and 5
            // always go to the video screen.
            private void bindClick(final ZixunBean articleItem,View articleView){
                articleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every row that gets this listener had its tag set in addArticle, so the
                        // unboxing in the switch has a value.
                        Integer type = (Integer) v.getTag();
                        switch (type) {
                            case 0:
                            case 1:
                            case 2:
                            case 4:
                                List<String> tags = articleItem.getTags();
                                if(tags!=null && tags.size()!=0 && "广告".equals(tags.get(0))){
                                    ADInfoActivity.start(ZiXunTuWenInfoActivity.this,articleItem);
                                    return;
                                }else {
                                    // Opens a new instance of this same screen for the clicked
                                    // article, keeping module and total.
                                    ZiXunTuWenInfoActivity.start(ZiXunTuWenInfoActivity.this,articleItem,module,total);
                                }
                                break;
                            case 3:
                            case 5:
                                ZiXunVideoInfoActivity.start(ZiXunTuWenInfoActivity.this,articleItem,module,total);
                                break;
                        }
                        finish();
                    }
                });
            }

            // Takes URLs from images, or from pics when images is null or empty, and fills slots
            // by count. One URL goes to imageView0 through loadSingle. Two URLs load only the
            // first into imageView0. Three or more also fill imageView1 and imageView2 when both
            // slots exist. A one-slot row given four URLs shows just the first.
            private void loadImages(ZixunBean articleItem, ImageView imageView0, ImageView imageView1, ImageView imageView2) {
                ZixunBean.ExtraBean extra = articleItem.getExtra();
                if(imageView0!=null && extra!=null && extra.get_all()!=null){
                    ZixunBean.ExtraBean.AllBean allBean = extra.get_all();
                    List<String> urls = allBean.getImages();
                    if(urls!= null && urls.size()>0){
                        if(urls.size()==1){
                            ImageLoader.loadSingle(ZiXunTuWenInfoActivity.this,urls.get(0),imageView0);
                        }else {
                            ImageLoader.load(ZiXunTuWenInfoActivity.this,urls.get(0),imageView0);
                            if(urls.size()>=3){
                                if(imageView1!=null && imageView2!=null){
                                    ImageLoader.load(ZiXunTuWenInfoActivity.this,urls.get(1),imageView1);
                                    ImageLoader.load(ZiXunTuWenInfoActivity.this,urls.get(2),imageView2);
                                }
                            }
                        }
                    }else {
                        //从pics取网址
                        List<String> urlList = allBean.getPics();
                        if(urlList!=null && urlList.size()>0){
                            if(urlList.size()==1){
                                ImageLoader.loadSingle(ZiXunTuWenInfoActivity.this,urlList.get(0),imageView0);
                            }else {
                                ImageLoader.load(ZiXunTuWenInfoActivity.this,urlList.get(0),imageView0);
                                if(urlList.size()>=3){
                                    if(imageView1!=null && imageView2!=null){
                                        ImageLoader.load(ZiXunTuWenInfoActivity.this,urlList.get(1),imageView1);
                                        ImageLoader.load(ZiXunTuWenInfoActivity.this,urlList.get(2),imageView2);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Rows are appended in the order the server returned them; a null or empty list adds
            // nothing.
            private void addArticles(List<ZixunBean> articles) {
                if(articles!=null && articles.size()>0){
                    for(int i=0;i<articles.size();i++){
                        ZixunBean articleItem = articles.get(i);
                        addArticle(articleItem,i);
                    }
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String json) {
                // Reads the array under the "articles" key and maps it to ZixunBean objects with
                // Gson. A null body or one without that key adds no rows, and a JSONException is
                // only logged.
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("articles")) {
                            String articlesJson = jsonObject.getString("articles");
                            Gson gson = new Gson();
                            List<ZixunBean> articles = gson.fromJson(articlesJson, new TypeToken<List<ZixunBean>>() {
                            }.getType());
                            addArticles(articles);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * The extra keys written here must match those read in onCreate, including the "moudle"
     * spelling; the article travels as a Parcelable.
     */
    public static void start(Context context,ZixunBean article,String moudle,int total){
        Intent intent = new Intent(context, ZiXunTuWenInfoActivity.class)
                .putExtra("zixun",article)
                .putExtra("moudle",moudle)
                .putExtra("total",total);
        context.startActivity(intent);
    }

    //添加富文本
    private void addRichText(String richText){
        // Each fragment gets a new TextView with 17sp text and a 15dp bottom gap. The view is
        // added to contentLayout before RichText fills it, so fragments appear in the order this
        // method is called.
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,0,DensityUtils.dp2px(this,15));
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(getResources().getColor(R.color.colorUserText));
        textView.setTextSize(17);
        textView.setLineSpacing(DensityUtils.dp2px(this,5),1.2f);
        contentLayout.addView(textView);

        //处理富文本
        RichText.from(richText)
                .fix(new ImageFixCallback(){
                    @Override
                    public void onInit(ImageHolder holder) {

                    }

                    // Both sides must be under 50 for the override: a 40x80 image keeps the size
                    // RichText gives it.
                    @Override
                    public void onImageReady(ImageHolder holder, int width, int height) {
                        //小于50的图片按原尺寸显示
                        if(width <50 && height<50){
                            holder.setWidth(width);
                            holder.setHeight(height);
                        }
                    }

                    @Override
                    public void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight, ImageHolder.SizeHolder sizeHolder) {
                    }

                    @Override
                    public void onLoading(ImageHolder holder) {

                    }

                    @Override
                    public void onFailure(ImageHolder holder, Exception e) {

                    }
                })
                .placeHolder(R.color.colorBackground)
                .into(textView);

    }

    /**
     * View.setOnScrollChangeListener exists only from API 23, so onCreate calls this only on M and
     * above; older devices never get the sticky title.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setupScrollListener() {
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // With a 120px title, scrolling to 121 copies the title into the sticky view, and
                // scrolling back to 120 or less clears it.
                if(scrollY > titleView.getMeasuredHeight()){
                    stickyTitleView.setText(titleView.getText());
                }else {
                    stickyTitleView.setText("");
                }
            }
        });
    }

    /**
     * Fills the header and body from article. Title and content are read without a null check, so
     * callers must pass a non-null article, as onCreate does.
     */
    private void populateArticle() {
        titleView.setText(article.getTitle());
        List<String> tags = article.getTags();
        int created_at = article.getCreated_at();
        //配置Tag
        int tagCount=tags==null?0:tags.size()>3?3:tags.size();
        for (int i = 0; i < tagCount; i++) {
            TextView tagView = new TextView(this);
            String tag = tags.get(i);
            if(tag.length()<5){
                tagView.setText(tag);
                tagView.setSingleLine();
                tagView.setMaxWidth(DensityUtils.dp2px(this,75));//文字自适应宽高,设置最大宽度
                tagView.setTextColor(getResources().getColor(R.color.colorUserText));
                tagView.setBackgroundResource(R.drawable.shape_yuanjiaoshi);
                tagView.setPadding(DensityUtils.dp2px(this,10),DensityUtils.dp2px(this,10),DensityUtils.dp2px(this,10),DensityUtils.dp2px(this,10));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                if(i!=0)
                    layoutParams.setMargins(DensityUtils.dp2px(this,10),0,0,0);
                tagView.setLayoutParams(layoutParams);
                tagsLayout.addView(tagView);
            }
        }

        //配置Time
        timeView.append(TimeUtil.formatTime(created_at+"000"));


        //配置文章内容
        String content = article.getContent();
        if(content!= null){
            // All closing p tags are removed, along with every ol and li tag, with or without
            // attributes. The text is then cut at each opening p tag. For "<p>x</p><p><img a/><img
            // b/></p>" this gives "", "x" and "<img a/><img b/>". The blank piece is skipped and x
            // gets one view.
            content=content.replace("</p>","").replaceAll("</?(ol|li)\\b[^>]*>","");
            String[] richTexts = content.split("<p>");
            for (String richText:richTexts
                    ) {
                if(!("".equals(richText.trim()))){
                    // When StringUtil.countOccurrences returns 2 or more for "img", the fragment
                    // is cut again at each "/>". The last example yields "<img a" and "<img b",
                    // each in its own view, with the "/>" delimiters dropped by the split.
                    if(StringUtil.countOccurrences(richText,"img")>=2){
                        String[] imgTexts = richText.split("/>");
                        for (String imgText:imgTexts
                             ) {
                            if(!("".equals(imgText.trim()))){
                                addRichText(imgText);
                            }
                        }
                    }else {
                        addRichText(richText);
                    }
                }
            }
        }
    }

    /**
     * ViewInjector.injectClicks hooks these ids up from the annotation; tapping the sticky title
     * scrolls the page back to the top.
     */
    @Override
    @OnClick(ids = {R.id.tv_datitle,R.id.btn_copyright})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_datitle:
                //使到顶部
                if(scrollView!=null)
                    scrollView.smoothScrollTo(0,0);
                break;
            case R.id.btn_copyright:
                ContactusActivity.launch(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order is needed: the layout is set before injection, the article is drawn only after
        // injection, and loadArticles runs last because it reads the module, total and article set
        // above.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zi_xun_tuwen_info);
        //数据统计
        application = (KeyuApplication) getApplication();
        // The visit is recorded only when the application holds a request token.
        if(application.requestToken!=null)
            ApiRequest.recordVisit(this, application.requestToken, "news");

        Intent intent = getIntent();
        article= (ZixunBean) intent.getParcelableExtra("zixun");
        module = intent.getStringExtra("moudle");
        // total keeps its initial 0 when the extra is absent.
        total=intent.getIntExtra("total",total);

        ViewInjector.injectViews(this,getWindow().getDecorView());


        if(article!=null){
            populateArticle();
        }


        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            setupScrollListener();
        }


        ViewInjector.injectClicks(this,getWindow().getDecorView());
        loadArticles();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both RichText calls run after super.onDestroy, once the text views filled by addRichText
        // are no longer shown.
        RichText.clear(this);
        RichText.recycle();
    }

    /**
     * Finishes the page without opening another screen, unlike a click on a recommended row.
     */
    public void zixunTunwenClickFinish(View view) {
        finish();
    }
}
