/*
 * Tests the app's web-page screens. Each screen is built, after a login where it needs one, and
 * the test checks the address it loads, its token cookie and its mixed-content setting. Page
 * events are fed to the chrome and view clients by hand, since the shadow WebView only records
 * what it is asked to load. Visits are checked through the records the test server keeps.
 */
package cn.evnonex.keyu.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.evnonex.keyu.AppTest;
import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.mycenter.MyJiFenActivity;
import cn.evnonex.keyu.activites.mycenter.NovelHistoryH5Activity;
import cn.evnonex.keyu.activites.mycenter.ZhangHaoBindActivity;
import cn.evnonex.keyu.app.KeyuApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class H5Test extends AppTest {

    private static WebView web(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void shopLoadsWithTheTokenCookieAndHandlesTheLoginAlertAndTheErrorPage() throws Exception {
        // login signs in on the server and stores the token and user in the app before the screen
        // is built.
        String token = login("13500000001");
        ShopingH5Activity activity = Robolectric.buildActivity(ShopingH5Activity.class).setup().get();
        WebView web = web(activity, R.id.wv_game);
        assertEquals("https://app-server.example/shop", shadowOf(web).getLastLoadedUrl());
        // The token cookie must already be set for the shop address when the page loads.
        assertEquals("token=" + token, CookieManager.getInstance().getCookie("https://app-server.example/shop"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "商城");
        assertEquals("商城", title(activity));

        boolean[] confirmed = {false};
        JsResult result = new JsResult(done -> confirmed[0] = done.getResult());
        // An alert with this login prompt must be consumed (true), confirmed through the JsResult,
        // and open the login screen.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "请登录后在执行下列操作，谢谢！", result));
        assertTrue(confirmed[0]);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Navigating to the error address must sign the user out: a toast, a cleared token, the
        // shop loaded again, and the cookie emptied to "token=".
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app-server.example/error");
        assertEquals("您的帐号在其他地方登录", ShadowToast.getTextOfLatestToast());
        assertNull(((KeyuApplication) app()).requestToken);
        assertEquals("https://app-server.example/shop", shadowOf(web).getLastLoadedUrl());
        assertEquals("the old login's token is gone", "token=", CookieManager.getInstance().getCookie("https://app-server.example/shop"));
    }

    @Test
    public void pointsPageCarriesTheTokenAndClosesOnItsErrorPage() throws Exception {
        String token = login("13500000002");
        MyJiFenActivity activity = Robolectric.buildActivity(MyJiFenActivity.class).setup().get();
        WebView web = web(activity, R.id.webview);
        assertEquals("https://points.example/my_point", shadowOf(web).getLastLoadedUrl());
        assertEquals("token=" + token, CookieManager.getInstance().getCookie("https://points.example/my_point"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Progress below 100 shows the bar, and 100 hides it with GONE.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // When the error page finishes loading, the activity closes.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://points.example/error");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gameRecordsTheVisitAndAsksBeforeLeaving() throws Exception {
        login("13500000003");
        // Keeping the count means the wait below needs at least one record made after the screen
        // opened, plus a game visit record.
        int records = server.records.size();
        GameH5Activity activity = Robolectric.buildActivity(GameH5Activity.class).setup().get();
        assertEquals("http://game.11h5.com/?chid=1124", shadowOf(web(activity, R.id.wv_game)).getLastLoadedUrl());
        waitFor(() -> server.records.size() > records && server.records.contains("visit type=game"));
        // Back asks before leaving; the positive button confirms, and idle runs what the click
        // queued before finishing is checked.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookTabSetsItsCookiesAndRecordsTheVisit() throws Exception {
        String token = login("13500000004");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.rg_main)).getChildAt(2).performClick();
        idle();
        String url = "http://m.wgread.cn/?channelCode=YOUR_CHANNEL_CODE";
        assertEquals(url, shadowOf(web(main, R.id.wv_game)).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(url);
        // The cookies for the book page must carry both the token and the phone number as the
        // nickname.
        assertTrue(cookies, cookies.contains("token=" + token) && cookies.contains("third_user_nickname=13500000004"));
        ((RadioGroup) main.findViewById(R.id.rg_main)).getChildAt(0).performClick();
        idle();
        // The book visit record is awaited after switching back to the first tab.
        waitFor(() -> server.records.contains("visit type=book"));
    }

    @Test
    public void busTicketsNovelHistoryAndBindingScreensLoadTheirPages() {
        // These screens are built without a login.
        ChePiaoH5Activity tickets = Robolectric.buildActivity(ChePiaoH5Activity.class).setup().get();
        WebView web = web(tickets, R.id.wv_game);
        assertEquals("https://wx.17u.cn/chinamobilebus", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "汽车票");
        assertEquals("汽车票", title(tickets));
        tickets.findViewById(R.id.ibtn_finish).performClick();
        assertTrue(tickets.isFinishing());

        NovelHistoryH5Activity novels = Robolectric.buildActivity(NovelHistoryH5Activity.class).setup().get();
        assertEquals("http://m.jingyu.com/bookShelf/record", shadowOf(web(novels, R.id.webview)).getLastLoadedUrl());

        ZhangHaoBindActivity binding = Robolectric.buildActivity(ZhangHaoBindActivity.class).setup().get();
        // The binding screen's back handler accepts a null view and finishes.
        binding.zhanghaobindClickBack(null);
        assertTrue(binding.isFinishing());
    }
}
