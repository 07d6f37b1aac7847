/*
 * Splash screen that picks the next screen: MainActivity, GuideActivity on first open, or
 * FirstADActivity with the first ad article. Every transition is posted on handler with a delay
 * and runs only while isAlive is true. onDestroy clears that flag instead of removing callbacks,
 * so a late timer does nothing. With a network connection it fetches a city list, caches the asset
 * city models, locates the device, and only then chooses. A five-second timer posted first is the
 * fallback when no other path has navigated in time.
 */
package cn.evnonex.keyu.activites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.beans.MyGaoDeSDK;
import cn.evnonex.keyu.beans.SortModel;
import cn.evnonex.keyu.beans.ZixunBean;
import cn.evnonex.keyu.utils.ApiRequest;
import cn.evnonex.keyu.utils.NetworkUtils;
import cn.evnonex.keyu.utils.ZixunParser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends BaseActivity {

    private Handler handler = new Handler();
    /**
     * Set to false in onDestroy. Every posted runnable checks it, so none starts an activity after
     * this one is gone.
     */
    private boolean isAlive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Fallback: if nothing else has finished this screen within 5 s, go to MainActivity with a
        // delay notice. Once another path has finished the activity, isAlive is false and this
        // does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAlive) {
                    Toast.makeText(FirstActivity.this, "网络延迟...", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(FirstActivity.this, MainActivity.class));
                    finish();
                }
            }
        }, 5000);


        // Without a connection, both requests and locating are skipped, and MainActivity opens
        // after 2 s.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAlive) {
                        startActivity(new Intent(FirstActivity.this, MainActivity.class));
                        finish();
                    }
                }
            }, 2000);
        } else {
            ApiRequest.requestItemList(FirstActivity.this, new ApiRequest.ApiCallback() {
                @Override
                public void onError() {
                    Toast.makeText(FirstActivity.this, "网络连接不可用", Toast.LENGTH_SHORT).show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAlive) {
                                startActivity(new Intent(FirstActivity.this, MainActivity.class));
                                finish();
                            }
                        }
                    }, 2000);
                }

                @Override
                public void onSuccess(String responseText) {
                    // The "item" array is stored on the application as cityList. A null body, a
                    // missing key or bad JSON leaves cityList unchanged, and locating and
                    // navigation continue regardless.
                    if (responseText != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseText);
                            if (jsonObject.has("item")) {
                                String item = jsonObject.getString("item");

                                KeyuApplication application = (KeyuApplication) getApplication();
                                application.cityList = new Gson().fromJson(item, new TypeToken<List<String>>() {
                                }.getType());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    locateAndNavigate();
                }
            });
        }
    }

    /**
     * Caches the parsed asset cities on the application so ChangeCityActivity can reuse them, then
     * starts locating. Either locating outcome leads on to choosing the next screen.
     */
    private void locateAndNavigate() {

        ((KeyuApplication) getApplication()).sortModels = loadCitiesFromAssets();

        SharedPreferences preferences = getSharedPreferences("keyu_sp", MODE_PRIVATE);

        // Defaults to true, so an install with no stored flag goes to GuideActivity. Nothing in
        // this class writes the flag.
        final boolean isFirstOpen = preferences.getBoolean("appIsFirstOpen", true);

        final MyGaoDeSDK sdk = new MyGaoDeSDK(this);
        sdk.setmLocationListener(new MyGaoDeSDK.LocationListener() {

            // Proceed only once, whether locating succeeded or failed.
            boolean pending = true;

            private void proceedAfterLocation() {
                if (pending) {
                    pending = false;

                    if (isFirstOpen) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAlive) {
                                    startActivity(new Intent(FirstActivity.this, GuideActivity.class));
                                    finish();
                                }
                            }
                        }, 1000);
                    } else {
                        // Returning users get an ad check. The first article opens FirstADActivity
                        // after 1 s. A null or empty list, or a request error, goes to
                        // MainActivity via navigateToMain. A null body, a missing "articles" key
                        // or a JSONException posts nothing, leaving navigation to the 5 s
                        // fallback.
                        ApiRequest.requestAdArticles(FirstActivity.this, new ApiRequest.ApiCallback() {
                            @Override
                            public void onError() {

                                navigateToMain();
                            }

                            @Override
                            public void onSuccess(String responseText) {
                                if (responseText != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseText);

                                        if (jsonObject.has("articles")) {
                                            String articlesString = jsonObject.getString("articles");
                                            final List<ZixunBean> articles = ZixunParser.parseList(articlesString);

                                            if (articles != null && articles.size() > 0) {
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (isAlive) {
                                                            // Only the first article is shown.
                                                            // FirstActivity.this is named because this, inside
                                                            // the Runnable, refers to the Runnable.
                                                            FirstADActivity.start(FirstActivity.this, articles.get(0));
                                                            FirstActivity.this.finish();
                                                        }
                                                    }
                                                }, 1000);
                                            } else {
                                                navigateToMain();
                                            }

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void locationFailed() {
                proceedAfterLocation();
            }

            @Override
            public void locationSuccess(String city) {
                KeyuApplication app = (KeyuApplication) getApplication();
                // The located city is stored on the application before proceeding, so the screens
                // opened next can read it.
                app.city = city;

                proceedAfterLocation();
            }
        });
        sdk.onStartDingWei();
    }

    /**
     * Shared 2 s path to MainActivity for ad-request outcomes that have no ad to show.
     */
    private void navigateToMain() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAlive) {
                    startActivity(new Intent(FirstActivity.this, MainActivity.class));
                    finish();
                }
            }
        }, 2000);
    }

    /**
     * Same parsing as ChangeCityActivity. Lines are split on commas: the id is field 0, re-decoded
     * from ISO-8859-1 bytes as UTF-8 with a leading '?' dropped, and the name is field 2. An
     * IOException returns the models read so far.
     */
    private List<SortModel> loadCitiesFromAssets() {
        List<SortModel> sourceData = new ArrayList<>();
        try {
            InputStream inputStream = getAssets().open("citiesid.txt");

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] strings = line.split(",");

                SortModel sortModel = new SortModel();
                sortModel.setName(strings[2]);

                String id;

                try {
                    id = new String(strings[0].getBytes("iso-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    id = "";
                }

                if (id.charAt(0) == '?') {
                    id = id.substring(1);
                }


                sortModel.setId(id);
                sourceData.add(sortModel);
            }

            bufferedReader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sourceData;
    }

    @Override
    protected void onDestroy() {
        // Cleared before the rest of teardown, so any runnable still queued on handler becomes a
        // no-op. Locating is stopped through the static MyGaoDeSDK call.
        isAlive = false;
        super.onDestroy();
        MyGaoDeSDK.stopLocation();
    }
}
