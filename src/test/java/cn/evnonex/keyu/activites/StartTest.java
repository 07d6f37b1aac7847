/*
 * Follows the launch path from FirstActivity with permissions granted. It loads the channel and
 * city data into KeyuApplication, then opens the guide on the first open or the first splash ad on
 * later opens. It goes straight to MainActivity when there is no network. The keyu_sp flag
 * appIsFirstOpen chooses between guide and ad, and the guide's join button clears it.
 */
package cn.evnonex.keyu.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.evnonex.keyu.AppTest;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.beans.ZixunBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {

    @Test
    public void firstOpenLoadsChannelsAndCitiesThenGuideWhoseButtonOpensMain() throws Exception {
        grantAll();
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        // The 北京市 fix is handed over after setup, and waitStarted returns the screen FirstActivity
        // then opens.
        handFix("北京市");
        Intent guide = waitStarted();
        first.destroy();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        KeyuApplication app = (KeyuApplication) app();
        // The channel list starts with 推荐, and the first city id is the one WeatherTest later
        // expects for Beijing.
        assertEquals("推荐", app.cityList.get(0));
        assertEquals("101010100", app.sortModels.get(0).getId());

        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ((android.support.v4.view.ViewPager) activity.findViewById(cn.evnonex.keyu.R.id.viewpager)).setCurrentItem(2);
        withText(activity.getWindow().getDecorView(), "马上加入").performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(app.getSharedPreferences("keyu_sp", Context.MODE_PRIVATE).getBoolean("appIsFirstOpen", true));
    }

    @Test
    public void laterOpenWithoutAFixShowsTheFirstAdWhichGoesToMainAfterThreeSeconds() throws Exception {
        grantAll();
        // commit writes the flag before FirstActivity reads it, so this launch skips the guide.
        app().getSharedPreferences("keyu_sp", Context.MODE_PRIVATE).edit().putBoolean("appIsFirstOpen", false).commit();
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        handFix(null);
        Intent ad = waitStarted();
        first.destroy();
        assertEquals(FirstADActivity.class.getName(), ad.getComponent().getClassName());
        ZixunBean zixun = ad.getParcelableExtra("zixun");
        assertEquals("开屏广告1", zixun.getTitle());

        Robolectric.buildActivity(FirstADActivity.class, ad).setup();
        // At 2500 ms nothing has started yet; the start of MainActivity follows after that.
        settle(2500);
        assertEquals(null, nextStarted());
        Intent main = waitStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void offlineStartGoesToMainAfterTwoSeconds() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, 1500 ms pass with no new screen, and only then does a screen
        // start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(FirstActivity.class).setup();
        settle(1500);
        assertEquals(null, nextStarted());
        assertNotNull(waitStarted());
    }
}
