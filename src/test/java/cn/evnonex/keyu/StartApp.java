/*
 * Walks the app's first launch end to end under Robolectric, printing what each screen shows
 * instead of asserting. The launcher is built with all permissions granted and handed a location
 * fix. Each screen it starts is built from the started intent by open. The walk pages the guide to
 * its end and taps its join text, then reads the main screen's channel tabs and waits for the
 * first news feed and the weather.
 */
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

    /** Builds the screen that the intent names, as the system would, and prints which it is. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        String screen = intent.getComponent().getClassName();
        System.out.println("started " + screen);
        // Robolectric records started intents but does not launch them, so the class is loaded by
        // its name and setup drives it through creation until it is visible, with the intent
        // attached.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(screen), intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        grantAll();
        System.out.println("server " + server.url());
        Robolectric.buildActivity(FirstActivity.class).setup();
        System.out.println("FirstActivity: loading channels, locating");
        // handFix waits until the app has registered a location listener, then delivers the fix to
        // it.
        handFix("北京市");
        Activity guide = open(waitStarted());
        ViewPager guidePager = guide.findViewById(R.id.viewpager);
        System.out.println(guide.getClass().getSimpleName() + ": " + guidePager.getAdapter().getCount() + " pages");
        // Jumps to the last page; withText then searches the whole decor view for the button's
        // text.
        guidePager.setCurrentItem(guidePager.getAdapter().getCount() - 1);
        withText(guide.getWindow().getDecorView(), "马上加入").performClick();
        System.out.println(guide.getClass().getSimpleName() + ": 马上加入 tapped");

        // nextStarted does not wait, so the main screen's intent must already have been recorded
        // by the click.
        Activity main = open(nextStarted());
        // The first child of the tab bar container is read as the RadioGroup of channel buttons.
        RadioGroup tabs = (RadioGroup) ((LinearLayout) main.findViewById(R.id.ll_activity_tabbar_content)).getChildAt(0);
        StringBuilder channels = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            channels.append(((TextView) tabs.getChildAt(i)).getText()).append(' ');
        }
        System.out.println(main.getClass().getSimpleName() + ", news tab: channels " + channels);
        ViewPager pager = main.findViewById(R.id.viewpager_zixun);
        // Item 0 of the news pager's adapter must be a fragment whose view already exists, since
        // its list is looked up directly.
        ListView feed = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.lv);
        // The feed rows and the city both arrive from the server, so the wait covers both; waitFor
        // fails after 10 s.
        waitFor(() -> feed.getCount() > 0 && text(main, R.id.tv_city).length() > 0);
        System.out.println("weather: " + text(main, R.id.tv_city) + " " + text(main, R.id.tv_temp) + " " + text(main, R.id.tv_weather));
        // Prints the first three titles, so the feed must hold at least three rows.
        for (int i = 0; i < 3; i++) {
            System.out.println("row " + (i + 1) + ": " + ((ZixunBean) feed.getAdapter().getItem(i)).getTitle());
        }
    }
}
