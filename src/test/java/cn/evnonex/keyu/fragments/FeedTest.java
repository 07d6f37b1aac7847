/*
 * Tests the news list in the first channel page of MainActivity. It covers refreshing from the
 * news tab, the refresh marker row, opening a row by its type, loading more by dragging, hiding a
 * row as not interesting, and recovery after failed or unexpected replies. firstPage sets the
 * channel list before building the activity and stores the activity in main, so each test calls it
 * before using main.
 */
package cn.evnonex.keyu.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.evnonex.keyu.AppTest;
import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.MainActivity;
import cn.evnonex.keyu.activites.kuaike.ADInfoActivity;
import cn.evnonex.keyu.activites.kuaike.ZiXunTuWenInfoActivity;
import cn.evnonex.keyu.activites.kuaike.ZiXunVideoInfoActivity;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.app.ServerSetting;
import cn.evnonex.keyu.beans.ZixunBean;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Arrays;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedTest extends AppTest {

    /**
     * Set by firstPage and used to reach the news tab button.
     */
    private MainActivity main;

    /** The first channel's page, 推荐, once MainActivity shows it. */
    private View firstPage() {
        ((KeyuApplication) app()).cityList = Arrays.asList("推荐", "热点", "科技");
        // The channel list is set first because the tabs and pages are built from it during setup.
        MainActivity activity = main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewPager pager = activity.findViewById(R.id.viewpager_zixun);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }

    private static ZixunBean row(ListView list, int position) {
        return (ZixunBean) list.getAdapter().getItem(position);
    }

    /**
     * Clicks with a null view and returns the class name of the started activity, or null when
     * none started.
     */
    private static String tap(ListView list, int position) {
        list.performItemClick(null, position, position);
        Intent intent = nextStarted();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Sends a down at fromY and an up at toY 300 ms later, both at x 50, with no move events in
     * between.
     */
    private static void pull(View layout, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void tappingTheNewsTabRefreshesNewRowsAboveTheMarkerAndTapsOpenTheScreenOfTheirType() {
        View page = firstPage();
        ListView list = page.findViewById(R.id.lv);
        // Ten articles from the first page plus the marker row make 11, with the marker at index
        // 10 as view type 6.
        waitFor(() -> list.getCount() == 11);
        assertEquals("the first page then the refresh marker", 6, list.getAdapter().getItemViewType(10));

        main.findViewById(R.id.rb0).performClick();
        // The tab refresh adds two rows above the marker, so the count goes from 11 to 13 and the
        // marker moves to index 2.
        waitFor(() -> list.getCount() == 13);
        assertEquals(6, list.getAdapter().getItemViewType(2));
        assertEquals("周末去哪儿：近郊露营指南（续）", row(list, 1).getTitle());

        assertEquals(ZiXunTuWenInfoActivity.class.getName(), tap(list, 3));
        assertEquals(ZiXunVideoInfoActivity.class.getName(), tap(list, 6));
        assertEquals("广告", row(list, 10).getTags().get(0));
        // Row 10 is tagged as an ad, and that tag, not the row's type, decides which screen opens.
        assertEquals("an ad opens the ad screen whatever its type", ADInfoActivity.class.getName(), tap(list, 10));
        // Tapping the marker starts no screen but runs another refresh.
        assertEquals("the marker refreshes", null, tap(list, 2));
        waitFor(() -> list.getAdapter().getItemViewType(0) == 6);
        assertEquals("no newer rows: only the marker moves to the top", 13, list.getCount());
    }

    @Test
    public void loadMoreAppendsAndNotInterestedRemovesARow() {
        View page = firstPage();
        ListView list = page.findViewById(R.id.lv);
        waitFor(() -> list.getCount() == 11);
        // Scrolling to the last row and then dragging up 300 pixels loads more rows, which are
        // appended after the marker, so the marker stays at index 10.
        list.setSelection(10);
        settle(100);
        pull(page.findViewById(R.id.srl), 400, 100);
        waitFor(() -> list.getCount() == 13);
        assertEquals(6, list.getAdapter().getItemViewType(10));

        list.setSelection(0);
        settle(100);
        String second = row(list, 1).getTitle();
        // The close icon on the first visible row opens a confirm dialog; confirming removes that
        // row at once, so 13 becomes 12 and the old second row moves up.
        list.getChildAt(0).findViewById(R.id.iv_cha).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("我们将减少该类资讯的推荐", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getCount());
        assertEquals(second, row(list, 0).getTitle());
    }

    @Test
    public void aFailedFirstLoadShowsTheNoDataViewWhichRetriesOnTapAndABadReplyEndsItsRefresh() {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        // The ServerSetting interceptor points requests at port 9 on localhost, so the first load
        // fails and the no-data view shows.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(new ServerSetting("http://127.0.0.1:9")).build());
        View page = firstPage();
        View noData = page.findViewById(R.id.ll_nodata);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);

        OkHttpUtils.initClient(client);
        // Tapping the no-data view retries the load with the normal client back in place.
        noData.performClick();
        ListView list = page.findViewById(R.id.lv);
        waitFor(() -> list.getCount() == 11);
        assertNotEquals(View.VISIBLE, noData.getVisibility());

        answer("/api/articles", "{\"err\":\"busy\"}");
        main.findViewById(R.id.rb0).performClick();
        View header = ((ViewGroup) page.findViewById(R.id.srl)).getChildAt(0);
        // The pull header shows as soon as the tab is tapped and hides once the error reply
        // arrives.
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(() -> header.getVisibility() == View.GONE);
        // The client is restored before the next reply is scripted.
        OkHttpUtils.initClient(client);
        // A single article whose extra is empty must still bind into a row without failing.
        answer("/api/articles", "{\"articles\":[{\"id\":93,\"title\":\"无图\",\"view_type\":1,\"extra\":{}}]}");
        main.findViewById(R.id.rb0).performClick();
        waitFor(() -> list.getCount() > 11);
        assertEquals("无图", row(list, 0).getTitle());
        assertNotNull(list.getAdapter().getView(0, null, list));
    }
}
