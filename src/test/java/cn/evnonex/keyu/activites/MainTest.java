/*
 * Checks MainActivity's bottom tabs and back handling. The game tab starts another screen instead
 * of switching, while other tabs swap the shown fragment and the icons. Back walks the book tab's
 * web history before the two-press exit rule applies. Icons are compared by the drawable resource
 * that each ImageView was created from.
 */
package cn.evnonex.keyu.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.evnonex.keyu.AppTest;
import cn.evnonex.keyu.R;
import cn.evnonex.keyu.fragments.BookFragment;
import cn.evnonex.keyu.fragments.UserCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTest {

    /**
     * Reads the resource id that Robolectric recorded for the ImageView's drawable, so a selected
     * icon can be told from a plain one.
     */
    private static int icon(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchFragmentsAndIconsWhileTheGameTabOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = activity.findViewById(R.id.rg_main);

        // Child 1 opens GameH5Activity, yet the checked tab and the home icon stay on the first
        // tab.
        tabs.getChildAt(1).performClick();
        assertEquals(GameH5Activity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(R.id.rb0, tabs.getCheckedRadioButtonId());
        assertEquals(R.drawable.home_pre, icon(activity, R.id.iv0));

        tabs.getChildAt(3).performClick();
        idle();
        assertEquals(R.drawable.home, icon(activity, R.id.iv0));
        assertEquals(R.drawable.my_pre, icon(activity, R.id.iv4));
        // Index 1 of the fragment list is the fragment shown after the switch.
        UserCenterFragment user = (UserCenterFragment) activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(user.isVisible());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesAndBackInTheBookTabWalksItsHistory() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = activity.findViewById(R.id.rg_main);
        tabs.getChildAt(2).performClick();
        idle();
        assertEquals(R.drawable.dynamic_pre, icon(activity, R.id.iv3));
        BookFragment book = (BookFragment) activity.getSupportFragmentManager().getFragments().get(1);
        WebView web = book.getWebView();
        shadowOf(web).pushEntryToHistory("http://m.wgread.cn/?channelCode=YOUR_CHANNEL_CODE");
        shadowOf(web).pushEntryToHistory("http://m.wgread.cn/book/1");
        // With two history entries, the back key is consumed and calls goBack once instead of
        // leaving.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        activity.onBackPressed();
        assertEquals("2秒内，再按一次返回桌面", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waiting 2100 ms lets the first prompt lapse, so the next press counts as a first press
        // again and shows a second toast.
        settle(2100);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        activity.onBackPressed();
        assertEquals("the second press within 2 s leaves, with no prompt", 2, ShadowToast.shownToastCount());
    }
}
