/*
 * Shows current conditions, an hourly strip and a seven-day list for one city, fetched through
 * MyWeatherSDK from three endpoints. loadWeather starts the current-conditions request at once and
 * the daily request 500 ms later. The current-conditions response stores its WeatherBean in
 * KeyuApplication.weather, and only then is the hourly request sent, because the hourly strip
 * needs that bean as its first "现在" item. The same stored bean also supplies the city on the next
 * onCreate and on refresh. A new city comes back from ChangeCityActivity through onActivityResult.
 */
package cn.evnonex.keyu.activites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.ViewInjector;
import cn.evnonex.keyu.beans.MyWeatherSDK;
import cn.evnonex.keyu.beans.SortModel;
import cn.evnonex.keyu.beans.WeatherBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends BaseActivity {

	@BindView(id = R.id.tv_address)
	private TextView addressText;
	@BindView(id = R.id.tv_shishitemp)
	private TextView tempText;
	@BindView(id = R.id.tv_shishicond)
	private TextView condText;
	@BindView(id = R.id.tv_dailyhigh)
	private TextView dailyHighText;
	@BindView(id = R.id.tv_dailylow)
	private TextView dailyLowText;
	@BindView(id = R.id.tv_dayofweek)
	private TextView dayOfWeekText;
	private LinearLayout hourContainer;
	private ListView weekList;
	private WeatherAdapter adapter;
	/**
	 * Keys are condition words compared exactly against WeatherBean.getIcon(); text with no key
	 * leaves the ImageView's current image in place.
	 */
	private Map<String, Integer> iconMap;
	/**
	 * Static, so every instance of this activity shares it; it is used only to post the delayed
	 * daily request.
	 */
	private static Handler handler = new Handler();
	/**
	 * Passed to startActivityForResult in weatherClickAddress and checked again in
	 * onActivityResult to recognise the city picker's result.
	 */
	public static int cityRequestCode = 1;

	private void initIconMap() {
		iconMap = new HashMap<>();
		iconMap.put("晴", R.drawable.zz_qing);
		iconMap.put("多云", R.drawable.zz_duoyun);
		iconMap.put("阴", R.drawable.zz_yin);
		iconMap.put("雨", R.drawable.zz_yu);
		iconMap.put("雷电", R.drawable.zz_lei);
		iconMap.put("雪", R.drawable.zz_xue);
		iconMap.put("风", R.drawable.zz_feng);
		iconMap.put("雾", R.drawable.zz_wu);
		iconMap.put("霾", R.drawable.zz_wumai);
	}

	/**
	 * The daily request does not depend on the other two and is only staggered by 500 ms; the
	 * hourly request is chained from the current-conditions response in requestWeather instead.
	 */
	private void loadWeather(final SortModel model) {
		requestWeather(model, "http://p.wdata.app-sage.com/api/cond");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestWeather(model, " http://p.wdata.app-sage.com/api/forecast_daily");
			}
		}, 500L);
	}

	/**
	 * Each call makes its own MyWeatherSDK whose listener remembers which uri it served, so one
	 * listener class can send each response to the matching parser.
	 */
	private void requestWeather(final SortModel model, final String uri) {
		MyWeatherSDK sdk = new MyWeatherSDK(this, new MyWeatherSDK.WeatherResultListener() {
			@Override
			public void onResponse(String json) {
				// The case labels must equal, character for character, the strings passed in by
				// loadWeather and by this listener, or the response is silently dropped.
				switch (uri) {
				case "http://p.wdata.app-sage.com/api/cond":
					showCurrentWeather(json, model);
					// Sent only after showCurrentWeather, so application.weather is already set
					// when buildHourlyList reads it; if the current response was null or
					// unparsable, the hourly strip is not rebuilt.
					requestWeather(model, "http://p.wdata.app-sage.com/api/forecast_hourly");
					break;
				case " http://p.wdata.app-sage.com/api/forecast_daily":
					parseDailyForecast(json, model);
					break;
				case "http://p.wdata.app-sage.com/api/forecast_hourly":
					parseHourlyForecast(json, model);
					break;
				}
			}
		});
		sdk.getWeatherInfo(model, uri);
	}

	/**
	 * Copies the city name and id from the request model onto the bean before storing it app-wide;
	 * restoreSavedCity and weatherClickRefresh rebuild a SortModel from those two fields.
	 */
	private void showCurrentWeather(String json, SortModel model) {
		if (json != null) {
			WeatherBean bean = MyWeatherSDK.weatherShiToBean(json);
			if (bean != null) {
				KeyuApplication application = (KeyuApplication) getApplication();
				bean.setCity(model.getName());
				bean.setId(model.getId());
				application.weather = bean;
				tempText.setText(bean.getTemp() + "°");
				condText.setText(bean.getCond());
			}
		}
	}

	/**
	 * Needs at least seven entries in weatherList, with index 0 meaning today; fewer would throw
	 * from get(i).
	 */
	private void showDailyForecast(List<WeatherBean> weatherList) {
		String[] weeks = getResources().getStringArray(R.array.ch_weeks);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		List<WeatherBean> list = new ArrayList<>();
		for (int i = 0; i < 7; ++i) {
			WeatherBean bean = weatherList.get(i);
			// DAY_OF_WEEK runs 1 (Sunday) to 7. With day = 4, i = 0 gives weeks[3], and i = 4
			// wraps to (3 + 4) % 7 = 0, the Sunday entry.
			bean.setWeek(weeks[(day - 1 + i) % 7]);
			list.add(bean);
		}
		adapter.setData(list);
	}

	private void showDate() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sf.format(c.getTime());
		int week = c.get(Calendar.DAY_OF_WEEK); // 1：周日， 2：周一，...
		String[] weeks = getResources().getStringArray(R.array.ch_weeks);
		// For example, DAY_OF_WEEK 2 reads weeks[1], matching the numbering in the comment above.
		dayOfWeekText.setText(date + "\t\t" + weeks[week - 1] + "\t\t今天");
	}

	private void parseDailyForecast(String json, SortModel model) {
		if (json != null) {
			try {
				JSONObject object = new JSONObject(json);
				if (object.has("daily")) {
					JSONArray dailyArray = object.getJSONArray("daily");
					List<WeatherBean> weatherList = new Gson().fromJson(
							dailyArray.toString(),
							new TypeToken<ArrayList<WeatherBean>>() {
							}.getType());
					// The first daily entry fills today's high and low in the header, and the
					// whole list then goes on to the weekly ListView.
					WeatherBean bean = weatherList.get(0);
					dailyHighText.setText(bean.getHigh()+"°");
					dailyLowText.setText(bean.getLow()+"°");
					showDailyForecast(weatherList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds at most 24 items: the stored current bean labelled "现在", then consecutive hourly
	 * entries starting from the next clock hour.
	 */
	private void buildHourlyList(List<WeatherBean> weatherList) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, 1);
		// Adding one hour first means that at 14:35 the target hour is 15, and at 23:10 it wraps
		// to 0.
		int hour = c.get(Calendar.HOUR_OF_DAY);
		boolean flag = false;
		List<WeatherBean> list = new ArrayList<>();
		KeyuApplication application = (KeyuApplication) getApplication();
		WeatherBean bean0 = application.weather;
		// Without current conditions there is no "现在" item and the strip is left as it is.
		if (bean0 == null) {
			return;
		}
		bean0.setDate("现在");
		list.add(bean0);
		for (WeatherBean bean : weatherList) {
			// Appending "000" turns the seconds timestamp in getDate() into milliseconds, e.g.
			// "1700000000" becomes 1700000000000.
			c.setTimeInMillis(Long.parseLong(bean.getDate() + "000"));
			int hourInterval = c.get(Calendar.HOUR_OF_DAY);
			// Entries before the first match are skipped; once flag is set, every later entry is
			// kept whatever its hour. If no entry matches, only the "现在" item is rendered.
			if (hour == hourInterval) {
				flag = true;
			}
			if (!flag) {
				continue;
			}
			bean.setDate(hourInterval + "时");
			list.add(bean);
			// The limit of 24 includes the "现在" item, so at most 23 hourly entries follow it.
			if (list.size() == 24) {
				break;
			}
		}
		renderHourly(list);
	}

	/**
	 * Runs only when an earlier load in this process stored a bean; otherwise the screen stays
	 * empty until refresh or a city is picked.
	 */
	private void restoreSavedCity() {
		KeyuApplication application = (KeyuApplication) getApplication();
		if (application.weather != null) {
			addressText.setText(application.weather.getCity());
			SortModel model = new SortModel();
			model.setName(application.weather.getCity());
			model.setId(application.weather.getId());
			loadWeather(model);
		}
	}

	private void parseHourlyForecast(String json, SortModel model) {
		if (json != null) {
			try {
				JSONObject object = new JSONObject(json);
				if (object.has("hourly")) {
					JSONArray hourlyArray = object.getJSONArray("hourly");
					List<WeatherBean> weatherList = new Gson().fromJson(
							hourlyArray.toString(),
							new TypeToken<ArrayList<WeatherBean>>() {
							}.getType());
					buildHourlyList(weatherList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the container first, so the 24 blank placeholders from initViews, or an earlier
	 * strip, are replaced by exactly one view per list item.
	 */
	private void renderHourly(List<WeatherBean> list) {
		hourContainer.removeAllViews();
		for (WeatherBean bean : list) {
			View v = getLayoutInflater().inflate(R.layout.ll_item_weather,
					null);
			TextView tempText = v.findViewById(R.id.tv_temp);
			TextView hourText = v.findViewById(R.id.tv_hour);
			ImageView imageView = v.findViewById(R.id.iv_icon);
			tempText.setText(bean.getTemp()+"°");
			hourText.setText(bean.getDate());
			String icon = bean.getIcon();
			if (icon != null && iconMap.containsKey(icon)) {
				imageView.setImageResource(iconMap.get(icon));
			}
			hourContainer.addView(v);
		}
	}

	private void initViews() {
		hourContainer = findViewById(R.id.ll_dateofweather);
		// Placeholder rows keep the strip's size before any data arrives.
		for (int i = 0; i < 24; ++i) {
			View v = getLayoutInflater().inflate(R.layout.ll_item_weather,
					null);
			hourContainer.addView(v);
		}
		weekList = findViewById(R.id.lv_weatherofweek);
		initAdapter();
	}

	private void initAdapter() {
		adapter = new WeatherAdapter(new ArrayList<WeatherBean>());
		weekList.setAdapter(adapter);
	}

	private class WeatherAdapter extends BaseAdapter {
		private class ViewHolder {
			@BindView(id = R.id.tv_week)
			public TextView weekText;
			@BindView(id = R.id.tv_highandlow)
			public TextView highLowText;
			@BindView(id = R.id.iv_icon)
			public ImageView iconView;

			public ViewHolder(View v) {
				ViewInjector.injectViews(this, v);
			}
		}

		private List<WeatherBean> items;

		public WeatherAdapter(List<WeatherBean> items) {
			this.items = items;
		}

		public void setData(List<WeatherBean> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// Each inflated row keeps its ViewHolder in the tag, so a recycled convertView skips
			// view injection.
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.lv_item_weatherofweek,
						null);
				holder = new ViewHolder(v);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			WeatherBean bean = items.get(position);
			if (bean != null) {
				holder.weekText.setText(bean.getWeek());
				holder.highLowText.setText(String.format("%s°/%s°",
						bean.getHigh(), bean.getLow()));
				String icon = bean.getIcon();
				if (icon != null && iconMap.containsKey(icon)) {
					holder.iconView.setImageResource(iconMap.get(icon));
				}
			}
			return v;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picker's result code 1 is handled, and that result must carry a "city"
		// parcelable, which is read here without a null check.
		if (requestCode == cityRequestCode && resultCode == 1) {
			SortModel model = data.getParcelableExtra("city");
			addressText.setText(model.getName());
			loadWeather(model);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
		ViewInjector.injectViews(this, getWindow().getDecorView());
		initIconMap();
		initViews();
		showDate();
		restoreSavedCity();
	}

	public void weatherClickFinish(View view) {
		finish();
	}

	public void weatherClickAddress(View view) {
		startActivityForResult(new Intent(this, ChangeCityActivity.class),
				cityRequestCode);
	}

	/**
	 * With no stored bean, a fixed default city name and id are used; otherwise the last loaded
	 * city is fetched again.
	 */
	public void weatherClickRefresh(View view) {
		KeyuApplication application = (KeyuApplication) getApplication();
		SortModel model = new SortModel();
		if (application.weather == null) {
			model.setName("北京");
			model.setId("101010100");
		} else {
			model.setName(application.weather.getCity());
			model.setId(application.weather.getId());
		}
		loadWeather(model);
	}
}
