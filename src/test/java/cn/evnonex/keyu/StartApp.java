package cn.evnonex.keyu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.evnonex.keyu.activites.FirstActivity;
import cn.evnonex.keyu.activites.GuideActivity;
import cn.evnonex.keyu.activites.MainActivity;
import cn.evnonex.keyu.beans.ZixunBean;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: the launcher under Robolectric with the replacement server, going on by
 * itself as a new user's first open does, printing each screen and what it shows.
 */
public class StartApp extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        grantAll();
        System.out.println("server " + server.url());
        Robolectric.buildActivity(FirstActivity.class).setup();
        System.out.println("FirstActivity: loading channels, locating");
        handFix("北京市");
        Intent guide = waitStarted();
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        System.out.println("GuideActivity: 3 pages");
        ((ViewPager) guideActivity.findViewById(R.id.viewpager)).setCurrentItem(2);
        withText(guideActivity.getWindow().getDecorView(), "马上加入").performClick();
        System.out.println("GuideActivity: 马上加入 tapped");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        RadioGroup tabs = (RadioGroup) ((LinearLayout) main.findViewById(R.id.ll_activity_tabbar_content)).getChildAt(0);
        StringBuilder channels = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            channels.append(((TextView) tabs.getChildAt(i)).getText()).append(' ');
        }
        System.out.println("MainActivity, news tab: channels " + channels);
        ViewPager pager = main.findViewById(R.id.viewpager_zixun);
        ListView feed = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.lv);
        waitFor(() -> feed.getCount() > 0 && text(main, R.id.tv_city).length() > 0);
        System.out.println("weather: " + text(main, R.id.tv_city) + " " + text(main, R.id.tv_temp) + " " + text(main, R.id.tv_weather));
        for (int i = 0; i < 3; i++) {
            System.out.println("row " + (i + 1) + ": " + ((ZixunBean) feed.getAdapter().getItem(i)).getTitle());
        }
    }
}
