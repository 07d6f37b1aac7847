/*
 * Tests the city picker: the grouping and order of its list, the side letter bar, search
 * filtering, choosing a row, and matching a located city against the rows. Each test builds a
 * fresh ChangeCityActivity and reads the rows straight from the list adapter. The last test also
 * delivers a location fix through handFix, then checks that two calls to onStartDingWei start and
 * then stop the shared static location client.
 */
package cn.evnonex.keyu.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evnonex.keyu.AppTest;
import cn.evnonex.keyu.R;
import cn.evnonex.keyu.beans.MyGaoDeSDK;
import cn.evnonex.keyu.beans.PinyinComparator;
import cn.evnonex.keyu.beans.SideBar;
import cn.evnonex.keyu.beans.SortModel;

import com.amap.api.location.AMapLocationClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChangeCityTest extends AppTest {

    /**
     * Collects every adapter item in display order, including the hot group.
     */
    private static List<SortModel> rows(ListView list) {
        List<SortModel> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((SortModel) list.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void citiesAreGroupedHotFirstThenByPinyinAndTheLetterBarJumps() {
        ChangeCityActivity activity = Robolectric.buildActivity(ChangeCityActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.country_lvcountry);
        List<SortModel> rows = rows(list);
        // The expected 52 rows, 17 of them hot, tie the test to the bundled city data.
        assertEquals(52, rows.size());
        for (int i = 0; i < 17; i++) {
            assertEquals("热门城市", rows.get(i).getSortLetters());
        }
        // After the hot group, sort letters must never decrease, and starting from "A" means none
        // may sort before it.
        String previous = "A";
        for (SortModel row : rows.subList(17, rows.size())) {
            assertTrue(row.getName(), row.getSortLetters().compareTo(previous) >= 0);
            previous = row.getSortLetters();
        }
        assertEquals("K", find(rows, "昆明").getSortLetters());
        // Checks that the first character of a multi-character name is read in the word's
        // pronunciation rather than on its own.
        assertEquals("read as a word, not zhang", "C", find(rows, "长春").getSortLetters());
        assertEquals("one-character names too", "P", find(rows, "沛").getSortLetters());
        assertNotNull("the hot group's label heads it", withText(list.getAdapter().getView(0, null, list), "热门城市"));
        PinyinComparator comparator = new PinyinComparator("热门城市");
        // The comparator is given the hot label, and two hot rows must compare as equal in either
        // order.
        assertEquals("two hot cities are equal either way", 0, comparator.compare(rows.get(0), rows.get(1)));
        assertEquals(0, comparator.compare(rows.get(1), rows.get(0)));

        SideBar bar = activity.findViewById(R.id.sidrbar);
        // Runs layout so that the bar has a height before a touch position is derived from it.
        settle(100);
        long now = SystemClock.uptimeMillis();
        // The bar is split into letters.length equal bands, so y = height × 14.5 / count is the
        // middle of band 14; with a height of 540 and 27 entries, y = 290, inside the band from
        // 280 to 300, which the test expects to be N.
        float letterN = bar.getHeight() * 14.5f / SideBar.letters.length;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letterN, 0));
        TextView shown = activity.findViewById(R.id.dialog);
        assertEquals("N", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
        // The jump is read after a further 100 ms of looper time.
        settle(100);
        assertEquals(firstOf(rows, "N"), list.getFirstVisiblePosition());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, letterN, 0));
        // Lifting the finger hides the letter overlay again.
        assertEquals(View.INVISIBLE, shown.getVisibility());
    }

    /**
     * Returns null when the name is absent, so a missing city makes the caller's assertion throw
     * NullPointerException.
     */
    private static SortModel find(List<SortModel> rows, String name) {
        for (SortModel row : rows) {
            if (row.getName().equals(name)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Returns -1 when no row has the letter.
     */
    private static int firstOf(List<SortModel> rows, String letter) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getSortLetters().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aLocatedCityMatchesOnItsFirstTwoCharactersOrAOneCharacterNameWhole() {
        ChangeCityActivity activity = Robolectric.buildActivity(ChangeCityActivity.class).setup().get();
        List<SortModel> rows = rows((ListView) activity.findViewById(R.id.country_lvcountry));
        // A name with a suffix matches on its first two characters, a one-character name matches
        // whole, and a city that is not listed gives a row named "定位失败".
        assertEquals("101280601", MyGaoDeSDK.amaToSortData("深圳市", rows).getId());
        assertEquals("101190804", MyGaoDeSDK.amaToSortData("沛", rows).getId());
        assertEquals("定位失败", MyGaoDeSDK.amaToSortData("纽约", rows).getName());
    }

    @Test
    public void searchFiltersAndATappedRowIsReturned() {
        ChangeCityActivity activity = Robolectric.buildActivity(ChangeCityActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.country_lvcountry);
        ((EditText) activity.findViewById(R.id.et_editaddress)).setText("州");
        List<SortModel> rows = rows(list);
        assertEquals(9, rows.size());
        for (SortModel row : rows) {
            assertTrue(row.getName().contains("州"));
        }
        // Tapping position 0 must finish with result code 1 and return that row as the "city"
        // parcelable extra.
        list.performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(rows.get(0).getName(), ((SortModel) shadowOf(activity).getResultIntent().getParcelableExtra("city")).getName());
        ((EditText) activity.findViewById(R.id.et_editaddress)).setText("");
        assertEquals(52, list.getAdapter().getCount());
    }

    @Test
    public void theLocatedCityIsMatchedInTheListAndTappingItReturnsIt() throws Exception {
        grantAll();
        ActivityController<ChangeCityActivity> controller = Robolectric.buildActivity(ChangeCityActivity.class).setup();
        ChangeCityActivity activity = controller.get();
        TextView located = activity.findViewById(R.id.tv_dwaddress);
        // A tap before any fix must not finish the activity.
        located.performClick();
        assertFalse("no city before a fix", activity.isFinishing());
        handFix("杭州市");
        // The fix's city shows without its last character, and tapping it then returns the
        // matching row's id.
        assertEquals("杭州", located.getText().toString());
        located.performClick();
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("101210101", ((SortModel) shadowOf(activity).getResultIntent().getParcelableExtra("city")).getId());

        // A second MyGaoDeSDK shares the static mlocationClient, which is read by reflection; the
        // first onStartDingWei must start it and the second stop it, and waitFor awaits each
        // change.
        MyGaoDeSDK sdk = new MyGaoDeSDK(activity);
        sdk.onStartDingWei();
        Field client = MyGaoDeSDK.class.getDeclaredField("mlocationClient");
        client.setAccessible(true);
        AMapLocationClient running = (AMapLocationClient) client.get(null);
        waitFor(running::isStarted);
        sdk.onStartDingWei();
        waitFor(() -> !running.isStarted());
        controller.destroy();
    }
}
