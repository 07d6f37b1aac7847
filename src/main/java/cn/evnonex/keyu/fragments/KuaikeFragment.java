/*
 * Builds a news screen whose selected channels appear as a scrolling row of radio-button tabs over
 * a ViewPager of ZixunFragment pages, plus an edit panel with a drag-sortable grid of selected
 * channels and a grid of channels not yet selected. The lists channels and pages, and the tags on
 * the tab buttons, are kept in step by index, and currentIndex ties together the checked tab, the
 * pager item and the drag grid's highlight. Adding, dragging and deleting channels each update
 * those lists, then notify the adapters or rebuild the tabs. A header shows weather cached on the
 * application object and a sign-in label whose visibility follows a server check. onCreateView
 * must run loadChannels and computeTabWidth before the views and tabs are built, and initViews
 * before initTabs, because later steps read what earlier ones create.
 */
package cn.evnonex.keyu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.LoginActivity;
import cn.evnonex.keyu.activites.ShopingH5Activity;
import cn.evnonex.keyu.activites.WeatherActivity;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.beans.MyGaoDeSDK;
import cn.evnonex.keyu.beans.MyWeatherSDK;
import cn.evnonex.keyu.beans.SignRuleBean;
import cn.evnonex.keyu.beans.SortModel;
import cn.evnonex.keyu.beans.WeatherBean;
import cn.evnonex.keyu.beans.views.DragAdapter;
import cn.evnonex.keyu.beans.views.DragGridView;
import cn.evnonex.keyu.utils.ApiRequest;
import cn.evnonex.keyu.utils.DensityUtils;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.ViewInjector;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the weather area, shopping button, sign-in label, edit button
 * and menu icon, and onClick tells them apart by view id.
 */
public class KuaikeFragment extends Fragment implements View.OnClickListener {

    private Button editButton;//编辑
    private BaseAdapter otherAdapter;
    /**
     * Channel names not shown as tabs, listed in otherGrid with a "+" prefix; a channel deleted
     * from the selected set is put back at the front of this list.
     */
    private List<String> otherChannels;
    /**
     * Selected channel names; entry i matches pages entry i and the tab tagged i. On a drag it is
     * replaced by the list the DragAdapter passes back.
     */
    private List<String> channels;
    private ImageView menuIcon;
    private DragAdapter dragAdapter;
    private GridView otherGrid;
    private DragGridView channelGrid;
    private View editPanel;
    /**
     * Whether the edit panel is showing; only toggleEditPanel flips it, and onPause and
     * onHiddenChanged close an open panel.
     */
    private boolean panelOpen = false;
    /**
     * Whether the drag grid is in edit mode; while true, taps on grid items are ignored, and
     * closing the panel sets it back to false.
     */
    private boolean editing = false;
    private RadioGroup tabGroup;
    private HorizontalScrollView tabScroll;
    /**
     * Index of the selected channel, shared by the checked tab, the pager item and the drag
     * adapter's highlight.
     */
    private int currentIndex;
    /**
     * Left edge in pixels of the last selected tab, inside the scrolling row, used to work out how
     * far to scroll.
     */
    private float tabLeft;
    /**
     * Pixel width given to every tab button; computeTabWidth sets it before any tab is created.
     */
    private int tabWidth;
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * One ZixunFragment per selected channel, in the same order as channels; ChannelPagerAdapter
     * serves pages from this list.
     */
    private List<Fragment> pages;
    /**
     * Posts the delayed tab re-check that runs after the edit panel closes.
     */
    private Handler handler = new Handler();
    /**
     * The BindView fields are filled by ViewInjector.injectViews in onCreateView and stay null
     * before it runs.
     */
    @BindView(id = R.id.tv_temp)
    private TextView tempText;
    @BindView(id = R.id.tv_city)
    private TextView cityText;
    @BindView(id = R.id.tv_weather)
    private TextView weatherText;
    @BindView(id = R.id.tv_signin)
    private TextView signInText;
    @BindView(id = R.id.iv_weathicon)
    private ImageView weatherIcon;
    /**
     * Maps a weather condition text to the drawable shown for it.
     */
    private Map<String, Integer> weatherIcons;

    /**
     * Keys must match the icon text of a WeatherBean exactly; showWeather looks icons up by
     * containsKey, so an unknown condition leaves the icon view as it was.
     */
    private void initWeatherIcons() {
        weatherIcons = new HashMap<String, Integer>();
        weatherIcons.put("晴",
                R.drawable.hei_qing);
        weatherIcons.put("多云",
                R.drawable.hei_yun);
        weatherIcons.put("阴",
                R.drawable.hei_yin);
        weatherIcons.put("雨",
                R.drawable.hei_yu);
        weatherIcons.put("雷电",
                R.drawable.hei_lei);
        weatherIcons.put("雪",
                R.drawable.hei_xue);
        weatherIcons.put("风",
                R.drawable.hei_feng);
        weatherIcons.put("雾",
                R.drawable.hei_wu);
        weatherIcons.put("霾",
                R.drawable.hei_wumai);
    }

    /**
     * Hides the sign-in label only when the server says the user has already signed in today; with
     * no token, or any other result, the label is shown.
     */
    private void updateSignInState() {

        KeyuApplication app = (KeyuApplication) getActivity().getApplication();
        if (app.requestToken != null) {
            // The result comes back asynchronously; onError changes nothing, so the label keeps
            // its last state.
            ApiRequest.checkSignIn(getActivity(), app.requestToken, new ApiRequest.ApiCallback() {
                @Override
                public void onError() {

                }

                @Override
                public void onSuccess(String result) {
                    // Only the exact text "true" counts as signed in; null or any other text shows
                    // the label.
                    if (result != null && "true".equals(result)) {
                        signInText.setVisibility(View.GONE);
                    } else {
                        signInText.setVisibility(View.VISIBLE);

                    }
                }

            });
        } else {
            signInText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing without a city on the application; otherwise it converts the city through
     * MyGaoDeSDK.amaToSortData against app.sortModels and starts an asynchronous weather request.
     */
    private void loadCity() {
        KeyuApplication app = (KeyuApplication) getActivity().getApplication();
        if (app.city != null) {
            requestWeather(MyGaoDeSDK.amaToSortData(app.city, app.sortModels));
        }
    }

    /**
     * 创建频道数据
     */
    private void loadChannels() {
        // The channel titles come from the application's city list when it exists, and otherwise
        // from the moudles string array.
        KeyuApplication app = (KeyuApplication) getActivity().getApplication();

        String[] itemTitles = null;
        if (app.cityList != null) {

            itemTitles = app.cityList.toArray(new String[]{});
        } else {
            itemTitles = getResources().getStringArray(R.array.moudles);
        }
        int channelsLength = itemTitles.length;
        this.channels = new ArrayList<>();
        otherChannels = new ArrayList<>();
        pages = new ArrayList<>();

        // Decides how many leading titles become tabs: fewer than 6 titles keeps them all, 6 to 12
        // keeps 6, and more than 12 keeps half, rounded down. For example, 4 gives 4, 10 gives 6
        // with 4 left over, 13 gives 6, and 20 gives 10.
        int channelPageSize = channelsLength < 6 ? channelsLength : (
                channelsLength < 6 || channelsLength > 12 ? (channelsLength / 2) : 6);

        // Each of the first channelPageSize titles gets a ZixunFragment page at the same index,
        // and the rest go to otherChannels.
        for (int i = 0; i < channelsLength; i++) {
            String item = itemTitles[i];
            if (i < channelPageSize/*分页大小*/) {
                this.channels.add(item);
                ZixunFragment zixunFragment = new ZixunFragment();
                zixunFragment.setCategory(item);
                pages.add(zixunFragment);
            } else {
                otherChannels.add(item);
            }
        }

    }

    /**
     * 计算文字标签宽度
     */
    private void computeTabWidth() {

        // Takes the screen width less 50 dp and divides it by 5.5, so about five and a half tabs
        // fit. For example, 1080 px with 50 dp = 150 px gives (1080 - 150) / 5.5 = 169 px after
        // truncation.
        WindowManager wm = getActivity().getWindowManager();
        tabWidth = (int) ((wm.getDefaultDisplay().getWidth()
                - DensityUtils.dp2px(getActivity(), 50.0F)) / 5.5);
    }

    /**
     * 加载签到规则
     */
    private void loadSignRule(final int days) {

        // The rules are parsed with Gson into a SignRuleBean and shown with the given day count; a
        // null result shows nothing, and an error shows a toast.
        ApiRequest.getSignRule(getActivity(), new ApiRequest.ApiCallback() {
            @Override
            public void onError() {
                Toast.makeText(getActivity(), "积分规则获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    SignRuleBean signRuleBean = new com.google.gson.Gson().fromJson(result, SignRuleBean.class);
                    showSignDialog(signRuleBean, days);
                }
            }

        });

    }

    /**
     * 显示签到界面
     * 7个checkbox
     * 7个imageview
     */
    private void showSignDialog(SignRuleBean signRuleBean, int days) {

        // The user has just signed in, so the label is hidden as soon as the dialog opens.
        signInText.setVisibility(View.GONE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_signin, null, false);
        final android.support.v7.app.AlertDialog dialog
                = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.my_alertDialog).setView(view).create();
        dialog.show();
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog only if it is still showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        TextView summaryText = view.findViewById(R.id.tv_signrule);
        summaryText.setText(signRuleBean.getSummary());

        // Days 1 to 6 show the start points from the rule, and day 7 shows the end points.
        List<CheckBox> checkBoxes = new ArrayList<>();
        CheckBox cb0 = view.findViewById(R.id.cb0);
        cb0.setText(String.format("第%d天\n%d积分", 1, signRuleBean.getStart()));
        checkBoxes.add(cb0);
        CheckBox cb1 = view.findViewById(R.id.cb1);
        cb1.setText(String.format("第%d天\n%d积分", 2, signRuleBean.getStart()));
        checkBoxes.add(cb1);
        CheckBox cb2 = view.findViewById(R.id.cb2);
        cb2.setText(String.format("第%d天\n%d积分", 3, signRuleBean.getStart()));
        checkBoxes.add(cb2);
        CheckBox cb3 = view.findViewById(R.id.cb3);
        cb3.setText(String.format("第%d天\n%d积分", 4, signRuleBean.getStart()));
        checkBoxes.add(cb3);
        CheckBox cb4 = view.findViewById(R.id.cb4);
        cb4.setText(String.format("第%d天\n%d积分", 5, signRuleBean.getStart()));
        checkBoxes.add(cb4);
        CheckBox cb5 = view.findViewById(R.id.cb5);
        cb5.setText(String.format("第%d天\n%d积分", 6, signRuleBean.getStart()));
        checkBoxes.add(cb5);
        CheckBox cb6 = view.findViewById(R.id.cb6);
        cb6.setText(String.format("第%d天\n%d积分", 7, signRuleBean.getEnd()));
        checkBoxes.add(cb6);

        List<ImageView> imageViews = new ArrayList<>();
        imageViews.add(view.findViewById(R.id.iv0));
        imageViews.add(view.findViewById(R.id.iv1));
        imageViews.add(view.findViewById(R.id.iv2));
        imageViews.add(view.findViewById(R.id.iv3));
        imageViews.add(view.findViewById(R.id.iv4));
        imageViews.add(view.findViewById(R.id.iv5));
        imageViews.add(view.findViewById(R.id.iv6));

        // Checks the first days boxes and shows their marks; days is expected to be from 0 to 7,
        // because only seven boxes exist, and 0 or less checks none.
        for (int i = 0; i < days; i++) {

            checkBoxes.get(i).setChecked(true);
            imageViews.get(i).setVisibility(View.VISIBLE);
        }


    }

    /**
     * 请求天气信息
     */
    private void requestWeather(final SortModel sortModel) {
        // The listener parses the JSON into a WeatherBean and stores it on the application, so
        // refreshWeather can show it again on later resumes. City name and id come from sortModel,
        // not from the response.
        MyWeatherSDK myWeatherSDK = new MyWeatherSDK(getActivity(), new MyWeatherSDK.WeatherResultListener() {
            @Override
            public void onResponse(String result) {

                KeyuApplication app = (KeyuApplication) getActivity().getApplication();
                app.weather = new com.google.gson.Gson().fromJson(result, WeatherBean.class);
                app.weather.setCity(sortModel.getName());
                app.weather.setId(sortModel.getId());
                showWeather(app.weather);
            }
        });
        // Starts the request for this model; the listener above runs only when a result arrives.
        myWeatherSDK.getWeatherInfo(sortModel, "http://p.wdata.app-sage.com/api/cond");

    }

    /**
     * 显示天气数据
     */
    private void showWeather(WeatherBean weatherBean) {

        // A null bean leaves the header texts as they were.
        if (weatherBean != null) {

            tempText.setText(weatherBean.getTemp() + "°");
            cityText.setText(weatherBean.getCity());
            weatherText.setText(weatherBean.getCond());
            String icon = weatherBean.getIcon();
            // Only an icon among the keys put in initWeatherIcons has a resource id to show.
            if (icon != null && weatherIcons.containsKey(icon)) {

                weatherIcon.setImageResource(weatherIcons.get(icon));
            }


        }

    }

    /**
     * 添加GridView的数据
     */
    private void setupGrid() {
        // Each cell shows "+" and a channel name, and tapping the label moves that channel into
        // the selected set.
        this.otherAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return otherChannels.size();
            }

            @Override
            public Object getItem(int position) {
                return otherChannels.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // Reuses the recycled cell's holder when there is one, so the layout is inflated
                // only for new cells.
                ViewHolder viewHolder;
                if (convertView == null) {

                    viewHolder = new ViewHolder();
                    convertView = getActivity().getLayoutInflater().inflate(
                            R.layout.adapter_unmygridview_item, null);
                    viewHolder.label = convertView.findViewById(
                            R.id.text_item);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                final String localItem = otherChannels
                        .get(position);

                viewHolder.label.setText("+" + localItem);

                // The listener is set again on every bind, because a recycled label may now hold a
                // different position.
                viewHolder.label.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //加入已选频道
                        channels.add(localItem);
                        // The new page and channel are appended at the same index. The tab's tag
                        // is channels.size() - 1, its new index; for example, with 6 selected
                        // channels the new tab gets tag 6. All three adapters are then notified.
                        ZixunFragment zixunFragment = new ZixunFragment();
                        zixunFragment.setCategory(localItem);
                        pages.add(zixunFragment);
                        otherChannels.remove(position);
                        RadioButton radioButton = new RadioButton(getActivity());
                        radioButton.setButtonDrawable(android.R.color.transparent);
                        radioButton.setBackgroundResource(R.drawable.selector_bg_radiobtn);
                        radioButton.setTextColor(getResources().getColorStateList(
                                R.color.radiobtn_text_color));
                        // Every tab uses the same tabWidth and layout weight as the tabs built in
                        // initTabs and rebuildTabs.
                        radioButton.setLayoutParams(new LinearLayout.LayoutParams(tabWidth,
                                LinearLayout.LayoutParams.MATCH_PARENT, 17));
                        radioButton.setGravity(Gravity.CENTER);
                        radioButton.setText(localItem);
                        radioButton.setTextSize(17);
                        radioButton.setTag(channels.size() - 1);
                        tabGroup.addView(radioButton);
                        pagerAdapter.notifyDataSetChanged();
                        dragAdapter.notifyDataSetChanged();
                        otherAdapter.notifyDataSetChanged();
                    }
                });

                return convertView;
            }

            class ViewHolder {
                TextView label;
            }
        };

        otherGrid.setAdapter(otherAdapter);

    }


    /**
     * Paging with a swipe checks the tab at the same index, which runs the tab listener and
     * updates currentIndex, the scroll and the drag highlight.
     */
    private void setupPager() {
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Relies on the tab children being in the same order as the pages.
                tabGroup.check(tabGroup.getChildAt(position).getId());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * 初始化ViewPager
     */
    private void initViews(View view) {

        // otherGrid needs otherChannels, and the drag grid needs channels, so loadChannels must
        // already have run. The pager and drag adapter are created here, before initTabs checks
        // its first tab.
        editButton = view.findViewById(R.id.btn_moudleeditor);
        editButton.setOnClickListener(this);

        otherGrid = view.findViewById(R.id.gv_nochangedmoudles);
        setupGrid();

        view.findViewById(R.id.ll_weather).setOnClickListener(this);

        viewPager = view.findViewById(R.id.viewpager_zixun);
        channelGrid = view.findViewById(R.id.gv_changedmoudles);
        menuIcon = view.findViewById(R.id.ibtn_showmodule);
        menuIcon.setOnClickListener(this);
        editPanel = view.findViewById(R.id.ll_changemoudles);
        setupDragGrid();
        setupPager();
    }

    private class ChannelPagerAdapter extends FragmentPagerAdapter {

        FragmentManager fragmentManager;

        ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and re-request every page after
            // notifyDataSetChanged, so a reordered or shortened pages list is shown as it now is.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager holds no fragment
            // tagged with the item id, so each fragment in pages is handed over once.
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        // Pages move when channels are dragged or deleted, so each keeps its own id, not its
        // position, as the tag its fragment is found by.
        @Override
        public long getItemId(int position) {
            return pages.get(position).hashCode();
        }
    }

    /**
     * 初始化tab标签
     */
    private void initTabs(final View view) {

        // The RadioGroup is made in code and fills the scroll row's content layout; every tab
        // button goes inside it.
        tabScroll = view.findViewById(R.id.hs_activity_tabbar);
        tabContainer = view.findViewById(R.id.ll_activity_tabbar_content);
        this.tabGroup = new RadioGroup(getActivity());
        tabGroup.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tabGroup.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.addView(tabGroup);

        //标签

        for (int i = 0; i < this.channels.size(); i++) {
            String tab = channels.get(i);
            RadioButton radioButton = new RadioButton(getActivity());
            //去掉白色圆点
            radioButton.setButtonDrawable(android.R.color.transparent);

            radioButton.setBackgroundResource(R.drawable.selector_bg_radiobtn);
            radioButton.setTextColor(getResources().getColorStateList(
                    R.color.radiobtn_text_color));
            radioButton.setLayoutParams(new LinearLayout.LayoutParams(tabWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT, 17));
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setTextSize(17);
            radioButton.setText(tab);
            // The tag is the index into channels and pages that the checked-change listener reads
            // back.
            radioButton.setTag(i);

            tabGroup.addView(radioButton);

        }

        // When a tab is checked, it selects the page of that index and scrolls the row until the
        // tab is in view. For example, with row width 900, scrollX 0, tabWidth 169 and a tab at
        // left 845: 845 > 900 - 169 = 731, so the row scrolls to 845 - 900 + 169 = 114 and the
        // tab's right edge meets the row's. If scrollX is past tabLeft, the tab is off to the
        // left, and the row scrolls to the tab's left edge.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // radioButton在标签中的位置
                int radioId = group.getCheckedRadioButtonId();
                // RadioGroup gives child buttons added without an id a generated one, and that id
                // is what is looked up here in the fragment's root view.
                RadioButton mRadioButton = view.findViewById(radioId);
                currentIndex = (Integer) mRadioButton.getTag();
                tabLeft = mRadioButton.getLeft();
                int scrollX = tabScroll.getScrollX();
                int tabScrollWidth = tabScroll.getWidth();
                int scrollViewWidth = tabScrollWidth + scrollX;

                if (tabLeft > scrollViewWidth - tabWidth) {

                    tabScroll.smoothScrollTo(
                            (int) (tabLeft - tabScrollWidth + tabWidth), 0);
                }
                if (scrollX > tabLeft)
                    tabScroll.smoothScrollTo((int) tabLeft, 0);

                viewPager.setCurrentItem(currentIndex);
                dragAdapter.setChannel(currentIndex);
            }
        });


        // Checking the first tab runs the listener, so page 0 is selected and highlighted;
        // viewPager and dragAdapter must already exist.
        if (channels.size() > 0)
            tabGroup.check(tabGroup.getChildAt(0).getId());


    }

    /**
     * 配置GridView
     */
    private void setupDragGrid() {


        // The adapter gets the channels list and shows it in the drag grid; its drag and delete
        // callbacks keep channels, pages and tabs in step.
        dragAdapter = new DragAdapter(getActivity(), channels, true);

        // 拖动排序频道
        dragAdapter.setOnDragListener(new DragAdapter.DragListener() {

            @Override
            public void onDrag(List<String> localData, int start, int end) {

                // Takes the reordered list from the adapter and rebuilds the tabs, so tab tags
                // match the new order.
                channels = localData;

                rebuildTabs();

                // Moves the dragged page from start to end. For example, with [A,B,C,D], start 1
                // and end 3: insert at 4 gives [A,B,C,D,B], and removing index 1 gives [A,C,D,B].
                // With start 3 and end 1: insert at 1 gives [A,D,B,C,D], and removing index 4
                // gives [A,D,B,C].
                Fragment startFragment = pages.get(start);

                if (start < end) {
                    pages.add(end + 1, startFragment);
                    pages.remove(start);
                } else {
                    pages.add(end, startFragment);
                    pages.remove(start + 1);
                }
                pagerAdapter.notifyDataSetChanged();

                // Keeps the same channel selected: the dragged one follows to end, and others
                // shift by one when the drag crosses them. For example, current 2 with a drag from
                // 0 to 3 becomes 1, and current 2 with a drag from 3 to 0 becomes 3.
                if (start == currentIndex) {
                    currentIndex = end;
                } else if (start > currentIndex && end <= currentIndex) {

                    currentIndex++;
                } else if (start < currentIndex && end >= currentIndex) {

                    currentIndex--;
                }
                viewPager.setCurrentItem(currentIndex);
                dragAdapter.setChannel(currentIndex);
            }
        });

        // 删除某个频道
        dragAdapter.setOnDeleteListener(new DragAdapter.DeleteListener() {
            @Override
            public void onDelete(int deletePosition) {

                // Removes the channel from the selected list and puts it at the front of
                // otherChannels, then rebuilds the tabs and drops the page at the same index, so
                // all three lists stay aligned.
                String del = channels.get(deletePosition);
                channels.remove(deletePosition);
                dragAdapter.setListDate(channels);
                dragAdapter.notifyDataSetChanged();
                otherChannels.add(0, del);
                otherAdapter.notifyDataSetChanged();
                rebuildTabs();
                pages.remove(deletePosition);
                pagerAdapter.notifyDataSetChanged();

                // Steps the selection back when a channel at or before it is deleted, unless it
                // already equals the new last index or is the first. For example, 5 channels with
                // current 2 and delete 1 leave 4 channels and current 1. With current 4 and delete
                // 4, current becomes 3. With current 0 and delete 0, current stays 0.
                if (currentIndex > 0 && currentIndex != channels.size() - 1 && deletePosition <= currentIndex) {
                    currentIndex = currentIndex - 1;
                }
                viewPager.setCurrentItem(currentIndex);
                dragAdapter.setChannel(currentIndex);
            }

        });

        channelGrid.setAdapter(dragAdapter);

        // Outside edit mode, tapping a channel selects its page and closes the panel.
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // In edit mode, taps are left to the drag adapter.
                if (editing)
                    return;
                currentIndex = position;
                viewPager.setCurrentItem(position);
                dragAdapter.setChannel(currentIndex);

                toggleEditPanel();

            }

        });


    }

    //重建标签
    private void rebuildTabs() {

        // Recreates every tab from channels, with tag i for index i, after a drag or a delete
        // changes order or count; the new buttons get new ids.
        this.tabGroup.removeAllViews();
        for (int i = 0; i < channels.size(); i++) {

            String tab = channels.get(i);
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setBackgroundResource(R.drawable.selector_bg_radiobtn);
            radioButton.setTextColor(getResources().getColorStateList(
                    R.color.radiobtn_text_color));
            radioButton.setLayoutParams(new LinearLayout.LayoutParams(tabWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT, 17));
            radioButton.setTextSize(17);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tab);
            radioButton.setTag(i);

            tabGroup.addView(radioButton);

        }

    }

    /**
     * 签到
     */
    private void doSignIn() {


        // Without a token, it shows a toast and opens LoginActivity instead of calling the server.
        KeyuApplication app = (KeyuApplication) getActivity().getApplication();

        if (app.requestToken == null) {
            Toast.makeText(app, "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }

        ApiRequest.signIn(getActivity(), app.requestToken,

                new ApiRequest.ApiCallback() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess(String result) {

                        if (result != null) {

                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                // Only a response carrying signDay opens the rule dialog, with
                                // that many days checked; any other JSON, or a parse error, shows
                                // nothing.
                                if (jsonObject.has("signDay")) {
                                    // 签到成功
                                    int signDay = jsonObject.getInt("signDay");

                                    loadSignRule(signDay);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                    }


                });

    }

    /**
     * 显示天气信息
     */
    private void refreshWeather() {

        // Shows the weather cached on the application; if none has arrived yet, it is null and
        // showWeather leaves the header alone.
        KeyuApplication app = (KeyuApplication) getActivity().getApplication();

        showWeather(app.weather);

    }

    /**
     * 点击事件
     */
    private void bindClicks(View view) {


        // tv_signin is also injected as signInText; here it only gets the click listener.
        view.findViewById(R.id.tv_signin).setOnClickListener(this);
        view.findViewById(R.id.btn_shoping).setOnClickListener(this);


    }

    /**
     * 刷新当前页
     */
    public void refreshCurrentPage() {

        // This local shadows the field and takes the pager's own current item.
        int currentIndex = viewPager.getCurrentItem();
        // Every page is created as a ZixunFragment in this class, so the cast holds.
        // With no channels there is no page to refresh.
        if (channels.size() > 0) {
            ZixunFragment zixunFragment = (ZixunFragment) pages.get(currentIndex);
            zixunFragment.refresh();
        }
    }

    /**
     * 编辑频道
     */
    public void toggleEditPanel() {

        // Opening slides the panel in from one panel-height above over 200 ms and hides the tab
        // row. Closing slides the panel up, shows the tab row, leaves edit mode, and then
        // re-selects the current tab.
        panelOpen = !panelOpen;

        if (panelOpen) {


            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0);
            translateAnimation.setDuration(200);
            editPanel.setAnimation(translateAnimation);
            editPanel.setVisibility(View.VISIBLE);
            tabScroll.setVisibility(View.GONE);
            menuIcon.setImageResource(R.drawable.zz_menu);
        } else {

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            translateAnimation.setDuration(200);
            editPanel.setAnimation(translateAnimation);
            editPanel.setVisibility(View.GONE);
            tabScroll.setVisibility(View.VISIBLE);
            menuIcon.setImageResource(R.drawable.zz_menu);
            editButton.setText("编辑");
            editing = false;
            dragAdapter.setEditor(editing);
            // Runs after 500 ms, past the 200 ms animation, which gives the tab row made visible
            // here a layout pass, so getLeft returns the button's real offset.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With no channels there is no child to check.
                    if (channels.size() > 0) {
                        // Checking the tab also runs the tab listener, which resyncs the pager and
                        // the drag highlight to currentIndex.
                        tabGroup.check(tabGroup.getChildAt(currentIndex).getId());
                        RadioButton radioButton = (RadioButton) tabGroup.
                                findViewById(tabGroup.getChildAt(currentIndex).getId());
                        tabLeft = radioButton.getLeft();
                        Log.e("mCurret", tabLeft + "");
                        // Scrolls so the current tab sits at the row's left edge.
                        tabScroll.smoothScrollTo((int) tabLeft,0);
                    }
                }
            },500);

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kuaike, container, false);
        // Fills the BindView fields; the weather and sign-in views used later depend on this.
        ViewInjector.injectViews(this, view);
        initWeatherIcons();

        // The weather request and channel loading come first, because the views and tabs built
        // next read tabWidth, channels and otherChannels.
        loadCity();
        loadChannels();


        computeTabWidth();
        initViews(view);
        initTabs(view);

        // 绑定点击事件
        bindClicks(view);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        // Fragment passes true when the fragment becomes hidden, so an open panel is closed, and
        // video playback pauses on hide and resumes on show.
        if (panelOpen)
            toggleEditPanel();
        if (isVisibleToUser)
            GSYVideoManager.onPause();
        else
            GSYVideoManager.onResume();
        super.onHiddenChanged(isVisibleToUser);
    }

    @Override
    public void onResume() {

        // Each resume shows the cached weather and asks the server again for the sign-in state.
        refreshWeather();
        updateSignInState();
        super.onResume();
    }

    @Override
    public void onPause() {

        // An open edit panel is closed whenever the fragment pauses.
        if (panelOpen)
            toggleEditPanel();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.ll_weather: {

                startActivity(new Intent(getActivity(), WeatherActivity.class));
                break;
            }

            case R.id.btn_shoping: {

                // Shopping needs a login token; without one, a toast is shown and LoginActivity is
                // opened.
                KeyuApplication app = (KeyuApplication) getActivity().getApplication();
                if (app.requestToken != null)
                    startActivity(new Intent(getActivity(), ShopingH5Activity.class));
                else {
                    Toast.makeText(app, "您还未登录，请登录后操作", Toast.LENGTH_SHORT).show();
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            }

            case R.id.tv_signin: {

                doSignIn();
                break;
            }
            case R.id.btn_moudleeditor:

                // Switches edit mode, sets the button text to match, and tells the drag adapter,
                // which changes how its items behave.
                editing = !editing;
                if (editing)
                    editButton.setText("完成");
                else
                    editButton.setText("编辑");
                dragAdapter.setEditor(editing);
                break;
            case R.id.ibtn_showmodule:
                toggleEditPanel();
                break;
        }
    }
}
