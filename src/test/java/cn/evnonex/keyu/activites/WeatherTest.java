/*
 * Checks WeatherActivity's refresh and city change against the test server: the current
 * temperature, an hourly strip and a seven-day list. The chosen city is stored in
 * KeyuApplication.weather. The second test replaces both forecast replies through answer(), to get
 * fixed values and a condition name that has no icon.
 */
package cn.evnonex.keyu.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evnonex.keyu.AppTest;
import cn.evnonex.keyu.R;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.beans.SortModel;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeatherTest extends AppTest {

    /**
     * Reads the text of the TextView with the given id as a String.
     */
    private static String text(WeatherActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void refreshWithoutACityShowsBeijingNowHourlyFromTheNextHourAndSevenDays() {
        grantAll();
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        activity.weatherClickRefresh(null);
        LinearLayout hours = activity.findViewById(R.id.ll_dateofweather);
        ListView week = activity.findViewById(R.id.lv_weatherofweek);
        // Both lists fill later, so the test waits until the week has seven rows and the first
        // hour reads 现在 before asserting.
        waitFor(() -> week.getCount() == 7 && "现在".equals(((TextView) hours.getChildAt(0).findViewById(R.id.tv_hour)).getText().toString()));

        assertEquals("北京", ((KeyuApplication) app()).weather.getCity());
        assertEquals("101010100", ((KeyuApplication) app()).weather.getId());
        assertTrue(text(activity, R.id.tv_shishitemp).endsWith("°"));
        // The second slot is the next hour and wraps at midnight: at 23 o'clock, (23 + 1) % 24 =
        // 0, so the label is 0时.
        int next = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        assertEquals(next + "时", ((TextView) hours.getChildAt(1).findViewById(R.id.tv_hour)).getText().toString());
        assertEquals("now and the 23 hours after it", 24, hours.getChildCount());
        String[] weeks = app().getResources().getStringArray(R.array.ch_weeks);
        // DAY_OF_WEEK counts from 1 for Sunday, so subtracting 1 indexes ch_weeks; on a Monday it
        // reads weeks[1].
        assertEquals(weeks[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1],
                ((TextView) week.getAdapter().getView(0, null, week).findViewById(R.id.tv_week)).getText().toString());
        assertTrue(text(activity, R.id.tv_dayofweek).endsWith("今天"));
    }

    @Test
    public void aCityPickedInChangeCityIsShownAndLoadedEvenWithConditionsThatHaveNoIcon() {
        grantAll();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.HOUR_OF_DAY, 1);
        // The hourly reply has one entry dated an hour ahead in epoch seconds, so the strip holds
        // now plus that hour, two children.
        answer("/api/forecast_hourly", "{\"hourly\":[{\"icon\":\"小雨\",\"temp\":\"9\",\"date\":\"" + next.getTimeInMillis() / 1000 + "\"}]}");
        String day = "{\"icon\":\"小雨\",\"high\":\"12\",\"low\":\"3\"}";
        // Seven identical days fill the week list, each with a high of 12 and a low of 3.
        answer("/api/forecast_daily", "{\"daily\":[" + String.join(",", Collections.nCopies(7, day)) + "]}");
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        activity.findViewById(R.id.tv_address).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChangeCityActivity.class.getName(), request.getComponent().getClassName());

        SortModel hangzhou = new SortModel();
        hangzhou.setName("杭州");
        hangzhou.setId("101210101");
        // Result code 1 with a SortModel under city sets the address text and loads that city's
        // id.
        shadowOf(activity).receiveResult(request, 1, new Intent().putExtra("city", hangzhou));
        assertEquals("杭州", text(activity, R.id.tv_address));
        LinearLayout hours = activity.findViewById(R.id.ll_dateofweather);
        ListView week = activity.findViewById(R.id.lv_weatherofweek);
        waitFor(() -> week.getCount() == 7 && hours.getChildCount() == 2);
        assertEquals("101210101", ((KeyuApplication) app()).weather.getId());
        // High and low are joined as 12°/3°.
        assertEquals("12°/3°", ((TextView) week.getAdapter().getView(0, null, week).findViewById(R.id.tv_highandlow)).getText().toString());
    }
}
