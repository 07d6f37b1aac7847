/*
 * Tests the channel panel of MainActivity and the header of its news home. It checks how many
 * channels start selected, and adding, deleting, dragging and picking channels while the tab
 * strip, the pages and the current page stay in step. It also covers the weather header and the
 * login checks on sign-in and shop. start puts the channel list on KeyuApplication before building
 * the activity. Edit-mode taps find views by grid position, so several steps settle first to let
 * the grids lay out.
 */
package cn.evnonex.keyu.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.evnonex.keyu.AppTest;
import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.LoginActivity;
import cn.evnonex.keyu.activites.MainActivity;
import cn.evnonex.keyu.activites.ShopingH5Activity;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.beans.SortModel;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsHomeTest extends AppTest {
    /**
     * Eight channels, of which six start selected.
     */
    private static final String[] CHANNELS = {"推荐", "热点", "科技", "体育", "娱乐", "财经", "汽车", "军事"};

    private MainActivity start() {
        ((KeyuApplication) app()).cityList = Arrays.asList(CHANNELS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static RadioGroup tabs(MainActivity activity) {
        // The tab strip is the first child of the tab bar container.
        return (RadioGroup) ((LinearLayout) activity.findViewById(R.id.ll_activity_tabbar_content)).getChildAt(0);
    }

    private static String tabText(MainActivity activity, int index) {
        return ((RadioButton) tabs(activity).getChildAt(index)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends a single touch event whose down time equals its event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void channelPanelAddsDeletesDragsAndSelectsKeepingTabsAndPagesInStep() {
        MainActivity activity = start();
        // With eight channels, six start as tabs and the other two wait in the unselected grid.
        assertEquals("8 channels select 6", 6, tabs(activity).getChildCount());
        GridView other = activity.findViewById(R.id.gv_nochangedmoudles);
        GridView selected = activity.findViewById(R.id.gv_changedmoudles);
        ViewPager pager = activity.findViewById(R.id.viewpager_zixun);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();

        activity.findViewById(R.id.ibtn_showmodule).performClick();
        settle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_changemoudles).getVisibility());
        // Opening the panel hides the scrolling tab bar.
        assertEquals(View.GONE, activity.findViewById(R.id.hs_activity_tabbar).getVisibility());

        View add = withText(other, "+汽车");
        // Adding from the unselected grid appends the channel as the last tab and page, leaving
        // one item in that grid.
        add.performClick();
        assertEquals(7, tabs(activity).getChildCount());
        assertEquals("汽车", tabText(activity, 6));
        assertEquals(7, pages.getCount());
        assertEquals(1, other.getAdapter().getCount());

        activity.findViewById(R.id.btn_moudleeditor).performClick();
        settle(100);
        ((ViewGroup) selected.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(6, tabs(activity).getChildCount());
        assertEquals("科技", tabText(activity, 1));
        assertEquals("热点", other.getAdapter().getItem(0));

        // The fragment is kept so the test can check that it moves with its channel.
        Fragment first = pages.getItem(0);
        settle(100);
        View from = selected.getChildAt(0);
        View to = selected.getChildAt(2);
        // A long press on the first cell and a release over the third cell's centre drag the first
        // channel to index 2; its fragment and the current page follow it.
        selected.getOnItemLongClickListener().onItemLongClick(selected, from, 0, 0);
        touch(selected, MotionEvent.ACTION_UP, to.getLeft() + to.getWidth() / 2f, to.getTop() + to.getHeight() / 2f);
        assertEquals("推荐", tabText(activity, 2));
        assertSame(first, pages.getItem(2));
        assertEquals(2, pager.getCurrentItem());

        activity.findViewById(R.id.btn_moudleeditor).performClick();
        // Outside edit mode a tap picks a channel: the pager switches at once, and after 600 ms
        // the panel closes with that tab checked.
        selected.performItemClick(selected.getChildAt(3), 3, 3);
        assertEquals(3, pager.getCurrentItem());
        settle(600);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_changemoudles).getVisibility());
        assertTrue(((RadioButton) tabs(activity).getChildAt(3)).isChecked());
    }

    @Test
    public void deletingTheSelectedFirstChannelKeepsTheSelectionOnTheFirstTab() {
        MainActivity activity = start();
        GridView selected = activity.findViewById(R.id.gv_changedmoudles);
        activity.findViewById(R.id.ibtn_showmodule).performClick();
        activity.findViewById(R.id.btn_moudleeditor).performClick();
        settle(100);
        ((ViewGroup) selected.getChildAt(0)).getChildAt(1).performClick();
        activity.findViewById(R.id.ibtn_showmodule).performClick();
        settle(600);
        // The next channel takes tab 0, stays checked, and the pager stays on page 0.
        assertEquals("热点", tabText(activity, 0));
        assertTrue(((RadioButton) tabs(activity).getChildAt(0)).isChecked());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager_zixun)).getCurrentItem());

        activity.findViewById(R.id.ibtn_showmodule).performClick();
        activity.findViewById(R.id.btn_moudleeditor).performClick();
        // Five channels remain after the first deletion, and each is removed from index 0 in turn.
        for (int left = 5; left > 0; left--) {
            settle(100);
            ((ViewGroup) selected.getChildAt(0)).getChildAt(1).performClick();
        }
        activity.findViewById(R.id.ibtn_showmodule).performClick();
        settle(600);
        assertEquals("every channel deleted", 0, tabs(activity).getChildCount());
        // With no channels left, tapping the news tab must not fail, and the pager stays empty.
        activity.findViewById(R.id.rb0).performClick();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager_zixun)).getAdapter().getCount());
    }

    @Test
    public void fewerThanSixChannelsAreAllSelectedAndMoreThanTwelveHalf() {
        ((KeyuApplication) app()).cityList = Arrays.asList(CHANNELS).subList(0, 4);
        MainActivity four = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(4, tabs(four).getChildCount());
        assertEquals(0, ((GridView) four.findViewById(R.id.gv_nochangedmoudles)).getAdapter().getCount());
        String[] many = new String[25];
        for (int i = 0; i < many.length; i++) {
            many[i] = "频道" + i;
        }
        ((KeyuApplication) app()).cityList = Arrays.asList(many);
        MainActivity lots = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(12, tabs(lots).getChildCount());
        assertEquals(13, ((GridView) lots.findViewById(R.id.gv_nochangedmoudles)).getAdapter().getCount());
    }

    @Test
    public void weatherHeaderShowsTheLocatedCitysWeather() {
        grantAll();
        SortModel beijing = new SortModel();
        beijing.setName("北京");
        beijing.setId("101010100");
        KeyuApplication application = (KeyuApplication) app();
        // The located city 北京市 is matched to the SortModel named 北京, whose name and weather id
        // drive the header.
        application.sortModels = Collections.singletonList(beijing);
        application.city = "北京市";
        MainActivity activity = start();
        waitFor(() -> "北京".contentEquals(((TextView) activity.findViewById(R.id.tv_city)).getText()));
        // The temperature ends with a degree sign, and the condition text equals the one stored on
        // the application.
        assertTrue(((TextView) activity.findViewById(R.id.tv_temp)).getText().toString().endsWith("°"));
        assertEquals(application.weather.getCond(), ((TextView) activity.findViewById(R.id.tv_weather)).getText().toString());
    }

    @Test
    public void signInAndShopNeedALoginThenSignInShowsTheRuleDialog() throws Exception {
        MainActivity activity = start();
        // While logged out, sign-in shows a toast and opens login, and shop opens login too.
        activity.findViewById(R.id.tv_signin).performClick();
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.btn_shoping).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login("13800000001");
        activity.findViewById(R.id.btn_shoping).performClick();
        assertEquals(ShopingH5Activity.class.getName(), nextStarted().getComponent().getClassName());
        // Once logged in, sign-in shows the rule dialog; the wait accepts only a support
        // AlertDialog that is showing.
        activity.findViewById(R.id.tv_signin).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tv_signrule).getRootView();
        // Day one is checked and day two is not; the seventh box reads day 7 with 20 points.
        assertTrue(((CheckBox) dialog.findViewById(R.id.cb0)).isChecked());
        assertEquals(false, ((CheckBox) dialog.findViewById(R.id.cb1)).isChecked());
        assertEquals("第7天\n20积分", ((CheckBox) dialog.findViewById(R.id.cb6)).getText().toString());
        // The sign-in label hides after signing in.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_signin).getVisibility());
    }
}
