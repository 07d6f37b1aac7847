/*
 * Tests the article, video and ad detail screens with articles fetched from the test server and
 * parsed by ZixunParser. Helpers fetch a channel's list, register each video's length with
 * ShadowMediaPlayer so durations can show, and build the intent extras the detail screens read.
 * The tests check the shown parts, the recommended or related lists that fill after a reply, and
 * which screen each tap or back press opens. They also check the splash ad's timer.
 */
package cn.evnonex.keyu.activites.kuaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.evnonex.keyu.AppTest;
import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.FirstADActivity;
import cn.evnonex.keyu.activites.MainActivity;
import cn.evnonex.keyu.activites.mycenter.ContactusActivity;
import cn.evnonex.keyu.beans.ZixunBean;
import cn.evnonex.keyu.utils.ZixunParser;
import cn.evnonex.keyu.video.SampleCoverVideo;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class DetailTest extends AppTest {

    /**
     * URL-encodes the category so names such as 推荐 survive the query string, then parses the
     * reply's articles array.
     */
    private static List<ZixunBean> articles(String category) throws Exception {
        return ZixunParser.parseList(new JSONObject(post("/api/articles?category="
                + URLEncoder.encode(category, "UTF-8"), null, null)).getString("articles"));
    }

    /** The channel's articles, their videos 1:35 long as the device's player would find. */
    private static List<ZixunBean> channel(String category) throws Exception {
        List<ZixunBean> list = articles(category);
        for (ZixunBean item : list) {
            String video = item.getExtra().get_all().getVideo_url();
            if (video != null) {
                // 95_000 ms is 1 min 35 s, which the related list shows as 1:35; items with no
                // video URL get no entry.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(95_000, 0));
            }
        }
        return list;
    }

    private static Intent detail(Class<?> screen, ZixunBean article, String category) {
        // Fills the zixun, moudle and total extras that the detail screens read; total is always
        // 12 here.
        return new Intent(app(), screen).putExtra("zixun", article).putExtra("moudle", category).putExtra("total", 12);
    }

    @Test
    public void articleDetailShowsItsPartsAndRecommendationsThatOpenTheirOwnDetail() throws Exception {
        ZixunBean article = channel("推荐").get(0);
        ZiXunTuWenInfoActivity activity = Robolectric.buildActivity(ZiXunTuWenInfoActivity.class,
                detail(ZiXunTuWenInfoActivity.class, article, "推荐")).setup().get();
        assertEquals(article.getTitle(), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.ll_tags)).getChildCount());
        assertTrue(((TextView) activity.findViewById(R.id.tv_time)).getText().toString().startsWith("2025-12-16"));
        LinearLayout content = activity.findViewById(R.id.ll_content);
        // The sample body yields three children in ll_content, and the third holds the closing
        // sentence.
        assertEquals("one view a paragraph", 3, content.getChildCount());
        assertEquals("本文为示例资讯内容。", ((TextView) content.getChildAt(2)).getText().toString().trim());

        LinearLayout recommended = activity.findViewById(R.id.ll_recommendzixun);
        // Recommendations arrive later; the first of the eight matches the channel's second
        // article, not the one shown.
        waitFor(() -> recommended.getChildCount() == 8);
        assertEquals(articles("推荐").get(1).getTitle(),
                ((TextView) recommended.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        ScrollView scroll = activity.findViewById(R.id.scrollView);
        // Scrolling 400 pixels down puts the title into tv_datitle.
        scroll.scrollTo(0, 400);
        assertEquals(article.getTitle(), ((TextView) activity.findViewById(R.id.tv_datitle)).getText().toString());

        activity.findViewById(R.id.btn_copyright).performClick();
        assertEquals(ContactusActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A recommendation opens a new detail screen for that article and finishes the current
        // one.
        recommended.getChildAt(0).performClick();
        Intent next = nextStarted();
        assertEquals(ZiXunTuWenInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(articles("推荐").get(1).getId(), ((ZixunBean) next.getParcelableExtra("zixun")).getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoDetailPlaysInlineGoesFullscreenAndListsRelatedVideosWithDurations() throws Exception {
        List<ZixunBean> list = channel("科技");
        ZixunBean video = list.get(5);
        ZiXunVideoInfoActivity activity = Robolectric.buildActivity(ZiXunVideoInfoActivity.class,
                detail(ZiXunVideoInfoActivity.class, video, "科技")).setup().get();
        SampleCoverVideo player = activity.findViewById(R.id.standarPlayer);
        // The player's URL is the video URL with each http turned into https, since String.replace
        // changes every match.
        assertEquals(video.getExtra().get_all().getVideo_url().replace("http", "https"), player.getUrl());
        assertEquals(video.getTitle(), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(player.getCoverImage());

        LinearLayout related = activity.findViewById(R.id.ll_detail);
        waitFor(() -> related.getChildCount() == 8 && withText(related, "1:35") != null);

        player.getStartButton().performClick();
        assertTrue(player.isPlaying());
        player.getFullscreenButton().performClick();
        assertNotNull(player.getFullWindowPlayer());
        // The first back leaves fullscreen, and the second finishes the screen.
        activity.onBackPressed();
        assertFalse("back leaves fullscreen first", activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashAdTapOpensTheAdPageAsFirstAdWhoseCloseOpensMain() throws Exception {
        ZixunBean ad = ZixunParser.parseList(new JSONObject(post("/api/articles/ads", null, null)).getString("articles")).get(0);
        ActivityController<FirstADActivity> left = Robolectric.buildActivity(FirstADActivity.class,
                new Intent(app(), FirstADActivity.class).putExtra("zixun", ad)).setup();
        // A first splash is left by back and torn down fully, so its timer is also checked to open
        // nothing later.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        FirstADActivity splash = Robolectric.buildActivity(FirstADActivity.class,
                new Intent(app(), FirstADActivity.class).putExtra("zixun", ad)).setup().get();
        splash.findViewById(R.id.iv_img).performClick();
        Intent adPage = nextStarted();
        // The tap starts the ad page with isFirstAD true, and 3100 ms later no further start has
        // happened.
        assertTrue(adPage.getBooleanExtra("isFirstAD", false));
        settle(3100);
        assertEquals("the tap, and leaving by back, stop the timer", null, nextStarted());

        // visits is the record count before the page opens, so the wait needs both the ad id
        // record and a larger total.
        int visits = server.records.size();
        ADInfoActivity activity = Robolectric.buildActivity(ADInfoActivity.class, adPage).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(ad.getExtra().get_all().getUrl(), shadowOf(web).getLastLoadedUrl());
        waitFor(() -> server.records.contains("ad id=" + ad.getId()) && server.records.size() > visits);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        activity.findViewById(R.id.ibtn_finish).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second ad page with no page history also goes to MainActivity on back and finishes.
        ADInfoActivity again = Robolectric.buildActivity(ADInfoActivity.class, adPage).setup().get();
        again.onBackPressed();
        assertEquals("back with no page history", MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void detailScreensShowAnArticleWithoutTagsOrNoneAndRecommendationsWithoutImages() {
        // Two recommendations with an empty extra, of view types 1 and 2, replace the server's
        // reply.
        answer("/api/articles/recommend", "{\"articles\":[{\"id\":90,\"title\":\"无图\",\"view_type\":1,\"extra\":{}},"
                + "{\"id\":91,\"title\":\"三图\",\"view_type\":2,\"extra\":{}}]}");
        // Built with no intent, this screen still fills its recommendation list.
        LinearLayout none = Robolectric.buildActivity(ZiXunTuWenInfoActivity.class).setup().get().findViewById(R.id.ll_recommendzixun);
        // An article with no extra at all shows no tags on either detail screen.
        ZixunBean bare = ZixunParser.parseList("[{\"id\":92,\"title\":\"无标签\",\"view_type\":1}]").get(0);
        ZiXunTuWenInfoActivity text = Robolectric.buildActivity(ZiXunTuWenInfoActivity.class,
                detail(ZiXunTuWenInfoActivity.class, bare, "推荐")).setup().get();
        assertEquals("无标签", ((TextView) text.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(0, ((LinearLayout) text.findViewById(R.id.ll_tags)).getChildCount());
        ZiXunVideoInfoActivity video = Robolectric.buildActivity(ZiXunVideoInfoActivity.class,
                detail(ZiXunVideoInfoActivity.class, bare, "科技")).setup().get();
        assertEquals(0, ((LinearLayout) video.findViewById(R.id.ll_tags)).getChildCount());
        LinearLayout recommended = text.findViewById(R.id.ll_recommendzixun);
        LinearLayout related = video.findViewById(R.id.ll_detail);
        // The two canned entries yield four children in each of the three lists.
        waitFor(() -> none.getChildCount() == 4 && recommended.getChildCount() == 4 && related.getChildCount() == 4);
        assertNotNull(withText(related, "三图"));
    }
}
