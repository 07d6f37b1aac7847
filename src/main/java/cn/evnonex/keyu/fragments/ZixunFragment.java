/*
 * Shows a paged news list for one category inside a pull-to-refresh layout, with seven row layouts
 * that include inline video players. onCreateView inflates the layout, injects views, builds the
 * adapter and scroll listener, then wires refresh, load-more and row clicks. The first onResume,
 * or becoming visible with nothing loaded, calls autoRefresh, and its listener calls loadData.
 * loadData sends the shared offset, the category and client details through ApiRequest, then
 * appends the parsed rows for load-more or puts them above a refresh marker row for
 * pull-to-refresh. Video rows are bound with the play tag "ZixunAdapter" and their list position,
 * which the scroll listener uses to release playback once that row leaves the screen outside
 * landscape; onPause and onDestroy pause and release the player.
 */
package cn.evnonex.keyu.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.kuaike.ADInfoActivity;
import cn.evnonex.keyu.activites.kuaike.ZiXunTuWenInfoActivity;
import cn.evnonex.keyu.activites.kuaike.ZiXunVideoInfoActivity;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.beans.UserBean;
import cn.evnonex.keyu.beans.ZixunBean;
import cn.evnonex.keyu.callback.StandardVideoCallback;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.OnClick;
import cn.evnonex.keyu.inject.ViewInjector;
import cn.evnonex.keyu.utils.ApiRequest;
import cn.evnonex.keyu.utils.DensityUtils;
import cn.evnonex.keyu.utils.ImageLoader;
import cn.evnonex.keyu.utils.NetworkUtils;
import cn.evnonex.keyu.utils.ScreenUtils;
import cn.evnonex.keyu.utils.ZixunParser;
import cn.evnonex.keyu.video.SampleCoverVideo;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZixunFragment extends Fragment implements View.OnClickListener {

    @BindView(id = R.id.ll_nodata)
    private View noDataView; //无数据视图
    private ListView listView;
    private ZixunAdapter adapter;
    private KeyuApplication application;
    private String category;

    private SmartRefreshLayout refreshLayout;
    /**
     * Sent as the page offset with every request, for pull-to-refresh as well as load-more; each
     * reply that holds "articles" adds pageSize, so after two such replies the next request sends
     * "20". It stays 0 until then, which setUserVisibleHint and onError read as nothing loaded
     * yet.
     */
    private int offset=0;   //分页偏移
    private final int pageSize=10;  //分页大小
    /**
     * Overwritten from the reply's "total" field when present, and passed on to both detail
     * screens.
     */
    private int total=0;    //总记录数

    /**
     * Used only in onResume, to delay the first auto refresh.
     */
    private Handler handler=new Handler();
    /**
     * Cleared on the first onResume so the delayed auto refresh is posted once per fragment
     * instance.
     */
    private boolean firstLoad=true;
    /**
     * Set by onConfigurationChanged; while it is true the scroll listener leaves playback alone,
     * so a video playing in landscape is not released by scroll events.
     */
    boolean landscape;    //横屏

    private void setListeners(){
        //刷新和加载
        ClassicsHeader header=new ClassicsHeader(getActivity());
        refreshLayout.setRefreshHeader(header);
        // Both listeners call loadData; the kind of request decides only where the new rows go,
        // not which offset is sent.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //下拉刷新
                listView.setSelection(0);   //返回顶部
                loadData(false);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                //上拉加载
                loadData(true);
            }
        });

        //lv条目的点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's view type picks the action: type 6 starts another refresh, and every
                // other type goes on to open a detail screen.
                int type=adapter.getItemViewType(position);
                if(type==6){
                    //更新
                    refreshLayout.autoRefresh();
                }else{
                    ZixunBean bean=(ZixunBean) adapter.getItem(position);
                    if(bean==null){
                        return;
                    }
                    //判断资讯类型(0广告、其他)
                    List<String> tags=bean.getTags();
                    // Ads are checked first: when the first tag equals "广告" the ad screen opens
                    // whatever the row's view type, so a type 3 ad never reaches the video screen.
                    if(tags!=null && tags.size()!=0){
                        if("广告".equals(tags.get(0))){
                            //广告
                            ADInfoActivity.start(getActivity(),bean);
                            return;
                        }
                    }
                    // Types 0, 1, 2 and 4 open the text-and-image detail and types 3 and 5 the
                    // video detail; any other value does nothing. Category and total go along with
                    // the row.
                    switch (type){
                        //图文类型
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                            ZiXunTuWenInfoActivity.start(getActivity(),bean,category,total);
                            break;
                        //视频类型
                        case 3:
                        case 5:
                            ZiXunVideoInfoActivity.start(getActivity(),bean,category,total);
                            break;
                    }
                }
            }
        });
    }

    private void initData(){
    }

    //如果刷新，则加载数据
    public void refresh(){
        // Lets outside code start the same path as a pull-down; refreshLayout must already exist,
        // so call it only after onCreateView.
        refreshLayout.autoRefresh();
    }

    private void initViews(View view){
        listView=view.findViewById(R.id.lv);
        refreshLayout=view.findViewById(R.id.srl);

        // The adapter is kept as a field across view recreation, so rows already loaded are shown
        // again when the view is rebuilt.
        if(adapter==null){
            adapter=new ZixunAdapter(getActivity());
        }

        listView.setAdapter(adapter);

        //用户看完当前视频位置即销毁，通过滚动事件判断，当前播放的item若已离开屏幕，释放所有视频
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //firstVisibleItem表示第一个条目的索引，visibleItemCount表示屏幕上可见的条目总数，totalItemCount表示列表的条目总数
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This is first plus count, one past the last visible index: with firstVisibleItem
                // 4 and 3 visible rows it is 7.
                int lastVisibleItem= firstVisibleItem + visibleItemCount;
                int playPosition = GSYVideoManager.instance().getPlayPosition();
                // getPlayPosition is the index given to setPlayPosition in bindVideo; only
                // non-negative positions are checked.
                if(playPosition>=0){
                    //对应的播放列表TAG
                    int position = GSYVideoManager.instance().getPlayPosition();
                    // Players bound in bindVideo carry the tag "ZixunAdapter", so the check
                    // restricts release to playback started from this list.
                    if (GSYVideoManager.instance().getPlayTag().equals("ZixunAdapter")) {
                        // With the range 4 to 7, a playing position of 2 or 9 releases all videos
                        // and redraws the rows; positions 4 through 7 keep playing.
                        if((position<firstVisibleItem || position>lastVisibleItem)) {
                            if (!landscape) {
                                GSYVideoPlayer.releaseAllVideos();
                                // Redrawing runs getView again, so visible video rows are set up
                                // through bindVideo once more.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }

    //加载服务端数据。如果是上拉加载，则是向下追加；如果是下拉刷新，则是向上追加
    private void loadData(boolean isLoadMore){
        // The whole request is skipped when the fragment is not attached, since the network type,
        // the application and the request all need the activity.
        if(getActivity()!=null){
            // The network label sent is "WIFI" when NetworkUtils reports type 1 and "非WIFI"
            // otherwise.
            String net="非WIFI";
            //1为WIFI
            if(NetworkUtils.getNetworkType(getActivity())==1){
                net="WIFI";
            }
            KeyuApplication app=(KeyuApplication) getActivity().getApplication();
            // sex stays null when app.user or its extra is null, and is sent as it is.
            String sex=null;
            if(app.user!=null){
                UserBean.ExtraBean extra=app.user.getExtra();
                if(extra!=null){
                    sex=extra.getSex();
                }
            }
            // Every request sends the current offset as a string, the category and "Android"; the
            // reply or the failure comes back through the callback.
            ApiRequest.requestZixun(getActivity(), String.valueOf(offset), category, app.clientId, net, sex, "Android", new ApiRequest.ApiCallback() {
                @Override
                public void onSuccess(String res) {
                    // Hidden on any reply, even one that then fails to parse.
                    noDataView.setVisibility(View.GONE);
                    try{
                        JSONObject json=new JSONObject(res);

                        // "total" and "articles" are read independently; a reply without
                        // "articles" leaves the rows and the offset unchanged.
                        if(json.has("total")){
                            total=json.getInt("total");
                        }
                        if(json.has("articles")){
                            String articles=json.getString("articles");
                            List<ZixunBean> list= ZixunParser.parseList(articles);
                            // Load-more appends at the bottom; pull-to-refresh puts the new rows
                            // above the refresh marker.
                            if(isLoadMore){
                                adapter.addItems(list);
                            }else{
                                adapter.insertItemsAtTop(list);
                            }
                            // Offset moves by pageSize, not by the number of rows parsed, so a
                            // page of 7 rows still advances it by 10.
                            offset+=pageSize;
                        }
                    }catch (JSONException e){
                        // A malformed reply is only logged; the rows stay as they were and the
                        // finally block still ends both animations.
                        e.printStackTrace();
                    }finally {
                        // Refresh and load-more end on every reply, so the next one can start.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }
                }

                @Override
                public void onError() {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    // The no-data view appears only while no page has been loaded; after any
                    // successful page, a failure keeps the existing rows on screen.
                    if(offset==0){
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_zixun,container,false);
        application=(KeyuApplication) getActivity().getApplication();
        // Injection runs before initViews and setListeners, and click injection runs last, after
        // the list and refresh layout are wired.
        ViewInjector.injectViews(this,view);
        initViews(view);
        initData();
        setListeners();
        ViewInjector.injectClicks(this,view);
        return view;
    }

    public void setCategory(String category){
        // Read at each request and each detail launch, so set it before the first refresh.
        this.category=category;
    }

    //为true且尚未加载过数据时自动刷新
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        // This can run before onCreateView; the null checks then skip the auto refresh, and the
        // delayed refresh posted by the first onResume still runs.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            //尚未加载数据时才自动刷新
            if(offset==0) {
                if (refreshLayout != null && listView != null) {
                    refreshLayout.autoRefresh();
                }
            }
        }
        // The list is redrawn on every visibility change, whether the fragment is shown or hidden.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    //首次调用时延迟触发自动刷新
    @Override
    public void onResume(){
        super.onResume();
        if(firstLoad){
            firstLoad=false;
            // The refresh is posted 210 ms later rather than run at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            },210);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pauses the shared GSY video manager whenever the fragment pauses.
        GSYVideoManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases all players through the static GSYVideoPlayer call when the fragment is
        // destroyed.
        GSYVideoPlayer.releaseAllVideos();
    }


    /**
     * The annotation and the switch both name ll_nodata, so tapping the no-data view starts a
     * refresh; other views reaching this listener are ignored.
     */
    @OnClick(ids = R.id.ll_nodata)
    @Override
    public void onClick(View view) {
        switch(view.getId()){

            case R.id.ll_nodata:
                refreshLayout.autoRefresh();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int screenOrientation=newConfig.orientation;
        // Any orientation other than landscape, undefined included, counts as not landscape for
        // the scroll listener.
        if(screenOrientation!= Configuration.ORIENTATION_LANDSCAPE){
            landscape=false;
        }else{
            landscape=true;
        }
    }

    /**
     * Holds the rows in load order plus one shared refresh marker; getView picks one of seven
     * layouts by the row's view type and fills in images, tags and video, and bindVideo reuses
     * this adapter's option builder for every video row.
     */
    private class ZixunAdapter extends BaseAdapter{
        private Context context;
        private List<ZixunBean> items=new ArrayList<>();
        /**
         * The same marker object is reused on each pull-to-refresh; insertItemsAtTop takes it out
         * and puts it back, so it sits between the newest batch and the older rows.
         */
        private ZixunBean refreshMarker=new ZixunBean();    //刷新标记对象
        /**
         * One builder serves every video row; bindVideo reconfigures it before each build.
         */
        private GSYVideoOptionBuilder videoOptionBuilder;

        public ZixunAdapter(Context context){
            refreshMarker.setRefresh(true); //刷新
            videoOptionBuilder=new GSYVideoOptionBuilder();
            this.context=context;
        }

        /**
         * position is the index captured when the row was bound; removing it shifts every later
         * row up by one.
         */
        public void removeItem(int position){
            items.remove(position);
            notifyDataSetChanged();
        }

        public void addItems(List<ZixunBean> bs){
            items.addAll(bs);
            notifyDataSetChanged();
        }

        //在顶部插入项
        public void insertItemsAtTop(List<ZixunBean> bs){
            // Trace: after a first refresh [A, B, M] and a load-more [A, B, M, C], a refresh with
            // [X, Y] removes M to give [A, B, C], inserts M as [M, A, B, C], then adds the batch
            // to give [X, Y, M, A, B, C].
            items.remove(refreshMarker);
            items.add(0,refreshMarker); //顶部开始即一个刷新标记
            items.addAll(0,bs);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when rows are inserted at the top or removed.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            //7种类型
            return 7;
        }

        @Override
        public int getItemViewType(int position) {
            ZixunBean bean=items.get(position);
            // A null row is drawn as type 0.
            if(bean==null){
                //默认
                return 0;
            }
            return bean.getViewType();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ZixunBean bean=items.get(position);
            ViewHolder v;
            // New views are inflated only when no recycled view is offered; a recycled view comes
            // from the same type, so its ViewHolder matches the layout.
            if(convertView==null){
                int type= getItemViewType(position);
                LayoutInflater inflater=getActivity().getLayoutInflater();
                switch(type){
                    case 0:
                        convertView=inflater.inflate(R.layout.lv_itemzx_1bigtu, null);
                        //代码调整图片的宽高,填满宽度，按照16:9的比例进行显示
                        ImageView iv=convertView.findViewById(R.id.iv_img0);
                        // The type 0 picture fills the screen width minus 20dp at 16:9: on a 1080
                        // px screen where 20dp is 60 px, the width is 1020 and the height
                        // 1020*9/16 = 573 after integer division.
                        int screenWidth= ScreenUtils.getScreenWidth(getActivity());
                        int width=screenWidth-DensityUtils.dp2px(getActivity(),20.0f);
                        int height=width*9/16;
                        iv.setLayoutParams(new LinearLayout.LayoutParams(width,height));
                        break;
                    case 1:
                        convertView=inflater.inflate(R.layout.lv_itemzx_1tu,null);
                        break;
                    case 2:
                        convertView=inflater.inflate(R.layout.lv_itemzx_3tu, null);
                        break;
                    case 3:
                        convertView=inflater.inflate(R.layout.lv_itemzx_bigvideo, null);
                        break;
                    case 4:
                        convertView=inflater.inflate(R.layout.lv_itemzx_onlytitle,null);
                        break;
                    case 5:
                        convertView=inflater.inflate(R.layout.lv_itemzx_xiaovideo,null);
                        break;
                    case 6:
                        convertView=inflater.inflate(R.layout.lv_refresh_item,null);
                        break;
                }
                if(convertView!=null){
                    // The ViewHolder is stored in the view's tag, so recycled views skip the
                    // lookups.
                    v=new ViewHolder(convertView);
                    convertView.setTag(v);
                }else{
                    v=null;
                }
            }else{
                v=(ViewHolder) convertView.getTag();
            }

            // Pictures are reset to the default drawable and the tag hidden before binding, so a
            // recycled row never keeps the previous row's image or tag while new ones load.
            if(v.imageMain!=null) {
                v.imageMain.setImageResource(R.drawable.default_keyu);
            }
            if(v.imageSecond!=null){
                v.imageSecond.setImageResource(R.drawable.default_keyu);
            }
            if(v.imageThird!=null){
                v.imageThird.setImageResource(R.drawable.default_keyu);
            }
            if(v.tagText!=null){
                v.tagText.setVisibility(View.GONE);
            }
            //设置内容
            if(bean!=null){
                TextView titleView=convertView.findViewById(R.id.tv_title);
                if(titleView!=null && bean!=null){
                    titleView.setText(bean.getTitle());
                }
                if(v.commentCount!=null){
                    // Shows a random number: (int)(Math.random()*10000.0) is 0 to 9999, adding 100
                    // gives 100 to 10099, and the int sum becomes a string only afterwards.
                    String count=(int)(Math.random()*10000.0)+100+"";
                    v.commentCount.setText(count);
                }

                ZixunBean.ExtraBean extra=bean.getExtra();
                // Entries from "images" take precedence, and "pics" is used only when images is
                // null or empty. One picture goes through loadSingle, two load only the first, and
                // three or more fill the first three slots when the layout has them.
                if(v.imageMain !=null && extra!=null && extra.get_all()!=null){
                    ZixunBean.ExtraBean.AllBean allBean=extra.get_all();
                    List<String> images=allBean.getImages();
                    if(images!=null && images.size()>0){
                        if(images.size()==1){
                            //1张图片
                            ImageLoader.loadSingle(getActivity(), images.get(0), v.imageMain);
                        }else{
                            ImageLoader.load(getActivity(), images.get(0), v.imageMain);
                            if(images.size()>=3){
                                if(v.imageSecond !=null && v.imageThird!=null){
                                    ImageLoader.load(getActivity(), images.get(1), v.imageSecond);
                                    ImageLoader.load(getActivity(), images.get(2), v.imageThird);
                                }
                            }
                        }
                    }else{
                        //无images时使用pics
                        List<String> pics=allBean.getPics();
                        if(pics!=null && pics.size()>0){
                            if(pics.size()==1){
                                //一张图片
                                ImageLoader.loadSingle(getActivity(),pics.get(0),v.imageMain);
                            }else{
                                ImageLoader.load(getActivity(),pics.get(0),v.imageMain);
                                if(pics.size()>=3){
                                    if(v.imageSecond !=null && v.imageThird !=null){
                                        ImageLoader.load(getActivity(),pics.get(1),v.imageSecond);
                                        ImageLoader.load(getActivity(),pics.get(2),v.imageThird);
                                    }
                                }
                            }
                        }
                    }
                }

                //关闭视图的监听
                if(v.closeView!=null){
                    // The listener captures the bound position; the child index is that position
                    // minus the first visible one. The dialog's y is the row's top minus 140dp
                    // plus its height, so a row at top 500 with height 300, where 140dp is 420 px,
                    // gives 380.
                    v.closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View closeView) {
                            int fv=listView.getFirstVisiblePosition();
                            View view= listView.getChildAt(position - fv);
                            if(view!=null){
                                //定位
                                showUnlikeDialog(position,view.getTop()-DensityUtils.dp2px(getActivity(),140.0f)+view.getMeasuredHeight());
                            }
                        }
                    });
                }

                //设置tag显示内容
                if(v.tagText!=null){
                    // The text is cleared first because append adds to it; tags are joined with
                    // "-", so ["广告", "A"] becomes "广告-A".
                    v.tagText.setText("");
                    List<String> tags=bean.getTags();
                    if(tags!=null){
                        if(tags.size()==0){
                            v.tagText.setVisibility(View.GONE);
                        }else{
                            //类型： 广告
                            if("广告".equals(tags.get(0))){
                                v.tagText.setVisibility(View.VISIBLE);
                            }
                            for(int i=0;i<tags.size();i++){
                                v.tagText.append(tags.get(i));
                                if(i+1!=tags.size()){
                                    v.tagText.append("-");
                                }
                            }
                        }
                    }
                }

                //视频播放
                if(v.videoPlayer!=null && getActivity()!=null){
                    //根据屏幕宽度调整宽高，按16:9显示
                    int screenWidth= ScreenUtils.getScreenWidth(getActivity());
                    // The video width is the screen width minus 30dp at 16:9: on a 1080 px screen
                    // where 30dp is 90 px, that is 990 by 556.
                    int width=screenWidth-DensityUtils.dp2px(getActivity(),30.0f);
                    int height=width*9/16;
                    LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(width,height);
                    v.videoPlayer.setLayoutParams(param);
                    // bindVideo runs on every getView, so a video row scrolled back into view has
                    // its player configured again.
                    bindVideo(position,bean,v.videoPlayer);
                }

                //点击视频播放区域
                if(v.videoClickArea!=null){
                    v.videoClickArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the video area opens the video detail screen through
                            // paperzhandkai, with the fragment's category and total.
                            paperzhandkai(bean);
                        }
                    });
                }
            }
            return convertView;
        }

        private void paperzhandkai(ZixunBean bean){
            //视频条目点击，展开页面
            ZiXunVideoInfoActivity.start(getActivity(),bean,category,total);
        }

        /**
         * getView null-checks every field before use, so one holder class serves all seven
         * layouts.
         */
        private class ViewHolder{
            @BindView(id = R.id.iv_img0)
            ImageView imageMain;  //0.中图，1.小图中 2.小图右
            @BindView(id = R.id.iv_img1)
            ImageView imageSecond;
            @BindView(id = R.id.iv_img2)
            ImageView imageThird;
            @BindView(id = R.id.iv_cha)
            ImageView closeView;  //关闭视图
            @BindView(id = R.id.standarGsyPlayer)
            SampleCoverVideo videoPlayer;  //视频播放view
            @BindView(id = R.id.ll_videoclick)
            View videoClickArea;  //播放区域
            @BindView(id = R.id.tv_tag)
            TextView tagText;    //tag
            @BindView(id = R.id.tv_commentcount)
            TextView commentCount;  //评论数量（测试）

            public ViewHolder(View view){
                ViewInjector.injectViews(this,view);
            }
        }
    }

    /**
     * Does nothing unless the row has both a title and a video url. Otherwise it sets the cover
     * from the first image, configures the shared builder with the url, the title, the play tag
     * "ZixunAdapter" and the row index that the scroll listener compares with the visible range,
     * and builds it onto this player.
     */
    private void bindVideo(final int index, final ZixunBean bean, final SampleCoverVideo videoPlayer){
        //属性设置
        String title=null;
        String url=null;
        List<String> images=null;
        title=bean.getTitle();
        ZixunBean.ExtraBean extra=bean.getExtra();
        if(extra!=null){
            ZixunBean.ExtraBean.AllBean allBean=extra.get_all();
            if(allBean!=null){
                url=allBean.getVideo_url();
                images=allBean.getImages();
            }
        }

        //属性注入
        if(title!=null && url!=null){
            if(images!=null && images.size()>0){
                //设置封面
                videoPlayer.loadCover(images.get(0),R.drawable.my_bg);
            }
            adapter.videoOptionBuilder.setIsTouchWiget(false).setUrl(url).setVideoTitle(title)
                    .setCacheWithPlay(true).setRotateViewAuto(true).setLockLand(true)
                    .setPlayTag("ZixunAdapter").setShowFullAnimation(true).setNeedLockFull(true)
                    .setPlayPosition(index).setStandardVideoAllCallBack(new StandardVideoCallback(){
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                            if (!videoPlayer.isIfCurrentIsFullscreen()) {
                                GSYVideoManager.instance().setNeedMute(false);
                            }

                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            GSYVideoManager.instance().setNeedMute(false);

                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                            GSYVideoManager.instance().setNeedMute(false);
                        }

                        @Override
                        public void onClickStartIcon(String url, Object... objects) {
                            super.onClickStartIcon(url, objects);

                            //上报事件
                            if(getActivity()!=null){
                                application=(KeyuApplication) getActivity().getApplication();
                                if(application.reportId!=null){
                                    ApiRequest.reportEvent(getActivity(),application.reportId,"video");
                                }
                            }
                        }
                    }).build(videoPlayer);

            //不显示title
            videoPlayer.getTitleTextView().setVisibility(View.GONE);
            //不显示返回按钮
            videoPlayer.getBackButton().setVisibility(View.GONE);
            //设置全屏按键功能
            videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //全屏
                    startFullscreen(videoPlayer);
                }
            });
        }
    }

    private void startFullscreen(StandardGSYVideoPlayer standardGsyPlayer){
        // Fullscreen opens in the adapter's context, which is the activity passed when initViews
        // created the adapter.
        standardGsyPlayer.startWindowFullscreen(ZixunFragment.this.adapter.context, true, true);
    }

    /**
     * Moves the dialog vertically by offsetY through its window attributes before showing it.
     * Confirm dismisses it, shows a toast and removes the row at the given position; nothing is
     * sent to the server.
     */
    private void showUnlikeDialog(final int position, int offsetY){
        //show dialog
        LayoutInflater inflater=getActivity().getLayoutInflater();
        View view=inflater.inflate(R.layout.dialog_unlike, null);
        //Dialog对象
        android.support.v7.app.AlertDialog dialog=new android.support.v7.app.AlertDialog.Builder(getActivity(),R.style.my_alertDialog)
                .setView(view).create();
        Window window=dialog.getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.y=offsetY;
        window.setAttributes(lp);
        dialog.show();
        Button yesBtn=view.findViewById(R.id.btn_confirm);
        // The dialog is kept in the button's tag so the listener can reach and dismiss it, and the
        // tag is cleared afterwards.
        yesBtn.setTag(dialog);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                //进行删除的操作
                ((android.support.v7.app.AlertDialog) button.getTag()).dismiss();
                button.setTag(null);
                //toast提示
                Toast.makeText(getActivity(),"我们将减少该类资讯的推荐",Toast.LENGTH_SHORT).show();
                adapter.removeItem(position);
            }
        });
    }
}
