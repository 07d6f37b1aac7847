/*
 * Shows a searchable list of cities grouped under section letters, and returns the city the user
 * picks to the caller as a SortModel in the "city" extra with result code 1. onCreate injects
 * views and clicks, builds and sorts the list, hands it to SortAdapter, then attaches a text
 * watcher that filters by substring. City models come from the application cache when present,
 * otherwise from the bundled citiesid.txt asset, and each gets a section letter before sorting. On
 * the first resume a single location lookup runs. Its result is shown in addressText and stored as
 * that view's tag, so tapping it returns the located city just as a list tap does.
 */
package cn.evnonex.keyu.activites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.beans.CharacterParser;
import cn.evnonex.keyu.beans.MyGaoDeSDK;
import cn.evnonex.keyu.beans.PinyinComparator;
import cn.evnonex.keyu.beans.SideBar;
import cn.evnonex.keyu.beans.SortAdapter;
import cn.evnonex.keyu.beans.SortModel;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.OnClick;
import cn.evnonex.keyu.inject.ViewInjector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeCityActivity extends BaseActivity implements View.OnClickListener {

    private SideBar sideBar;
    private TextView dialogText;
    private ListView cityList;
    private List<SortModel> sortedCities;
    private SortAdapter adapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    @BindView(id = R.id.tv_dwaddress)
    private TextView addressText;

    @BindView(id = R.id.et_editaddress)
    private EditText addressEdit;

    /**
     * Names in this array are put under the HOT_CITY section by isHotCity whatever their pinyin
     * is. Matching is exact string equality.
     */
    public static final String[] hotCities = new String[]{
            "北京", "天津", "上海", "广州", "重庆", "西安", "南京", "武汉", "成都", "沈阳", "大连", "杭州", "青岛", "济南", "厦门", "福州", "长沙"
    };

    @Override
    @OnClick(ids = {R.id.tv_dwaddress})
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_dwaddress:
                // This tag is set only after locating succeeds in onResume; a tap before that returns nothing.
                SortModel model = (SortModel) v.getTag();
                if (model == null) {
                    break;
                }

                Intent data = new Intent();
                // Sends the same result as a list item tap: the model under "city" and result code
                // 1.
                data.putExtra("city", model);
                setResult(1, data);
                finish();
                break;
        }
    }

    public void changecityClickBack(View v) {
        onBackPressed();
    }

    private Handler handler = new Handler();


    /**
     * Cleared once the first lookup is scheduled, so coming back to this screen does not start
     * another lookup for the same instance.
     */
    boolean needLocate = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (needLocate) {
            // The lookup starts 500 ms after resume rather than at once. If the screen closes
            // first, onDestroy removes it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyGaoDeSDK sdk = new MyGaoDeSDK(ChangeCityActivity.this);
                    sdk.setmLocationListener(new MyGaoDeSDK.LocationListener() {
                        // On failure addressText keeps its text and its tag stays null, so tapping
                        // it does nothing.
                        @Override
                        public void locationFailed() {


                        }

                        @Override
                        public void locationSuccess(String city) {
                            KeyuApplication app = (KeyuApplication) getApplication();
                            // Stores the city on the application object, where FirstActivity also
                            // writes it, so other screens read the latest located city.
                            app.city = city;
                            // sortedCities is already built here, because initViews runs in
                            // onCreate before any resume.
                            SortModel sortModel = MyGaoDeSDK.amaToSortData(city, sortedCities);
                            addressText.setTag(sortModel);
                            addressText.setText(sortModel.getName());
                        }
                    });
                    sdk.onStartDingWei();
                }
            }, 500);
            needLocate = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_city);
        // Pan mode shifts the window when the keyboard opens, so the focused search box stays
        // visible without resizing the list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Fills the @BindView fields and wires the @OnClick method. This must come before
        // setupSearch, which uses addressEdit.
        ViewInjector.injectViews(this, getWindow().getDecorView());
        ViewInjector.injectClicks(this, getWindow().getDecorView());


        initViews();

        setupSearch();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Static call; stops locating started through MyGaoDeSDK. A start still pending is dropped.
        handler.removeCallbacksAndMessages(null);
        MyGaoDeSDK.stopLocation();
    }

    private void initViews() {

        characterParser = CharacterParser.getInstance();

        // The comparator is given the HOT_CITY label so it can recognise that section apart from
        // the single letters.
        pinyinComparator = new PinyinComparator(HOT_CITY);

        sideBar = findViewById(R.id.sidrbar);
        dialogText = findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // The side bar's star entry stands for the hot-city section, so it is mapped to
                // HOT_CITY. Like every letter, only its first character goes to
                // getPositionForSection. A result of -1 means no section was found, and the list
                // stays where it is.
                letter = "★".equals(letter) ? HOT_CITY : letter;

                int position = adapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    cityList.setSelection(position);
                }

            }
        });

        cityList = findViewById(R.id.country_lvcountry);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SortModel model = (SortModel) adapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("city", model);
                setResult(1, data);
                finish();
            }
        });

        KeyuApplication application = (KeyuApplication) getApplication();
        // When FirstActivity went through locateAndNavigate, the parsed asset list is already
        // cached on the application; otherwise the asset is read here. Either way,
        // assignSortLetters sets letters on those model objects themselves.
        if (application.sortModels != null) {
            sortedCities = assignSortLetters(application.sortModels);
        } else {
            List<SortModel> sourceData = loadCitiesFromAssets();
            sortedCities = assignSortLetters(sourceData);
        }

        // Sorts in place. The search filter walks sortedCities in order, so filtered results keep
        // this order.
        Collections.sort(sortedCities, pinyinComparator);
        adapter = new SortAdapter(this, sortedCities);
        cityList.setAdapter(adapter);

    }

    private static final String HOT_CITY = "热门城市";

    /**
     * Each asset line is split on commas. Field 0 becomes the id, after being re-decoded from
     * ISO-8859-1 bytes as UTF-8 and losing a leading '?'. Field 2 becomes the name, and field 1 is
     * not read. An IOException stops reading and returns the models parsed so far.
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

    /**
     * Sets each model's section letter in place and returns a new list holding the same objects,
     * so cached application models are changed too. Hot cities get HOT_CITY. Others get the
     * upper-cased first letter of their pinyin: a name whose pinyin begins with "b" lands under
     * "B". A first character outside A–Z also sends the city to HOT_CITY.
     */
    private List<SortModel> assignSortLetters(List<SortModel> sourceData) {
        List<SortModel> sortedData = new ArrayList<>();

        for (int i = 0; i < sourceData.size(); i++) {
            SortModel sortModel = sourceData.get(i);

            if (isHotCity(sortModel.getName())) {
                sortModel.setSortLetters(HOT_CITY);
            } else {

                String pinyin = characterParser.getSelling(sortModel.getName());
                String sortString = pinyin.substring(0, 1).toUpperCase();

                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters(HOT_CITY);
                }

            }

            sortedData.add(sortModel);
        }
        return sortedData;
    }

    private void setupSearch() {
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A fresh list is built on every text change and replaces the adapter's data.
                List<SortModel> filteredData = new ArrayList<>();

                int size = s.length();

                // An empty query restores the full sorted list. Otherwise a city is kept when its
                // name contains the query anywhere, so a single character keeps every name that
                // contains it. The length test only skips names too short to hold the query.
                if (size == 0) {
                    filteredData.addAll(sortedCities);
                } else {
                    for (SortModel sortModel : sortedCities) {
                        String cityName = sortModel.getName();

                        if (cityName.length() >= size) {
                            int index = cityName.indexOf(s.toString());
                            if (index != -1) {
                                filteredData.add(sortModel);
                            }
                        }
                    }
                }

                adapter.updateListView(filteredData);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Linear scan over hotCities. A null name never matches, because equals is called on the array
     * element.
     */
    private boolean isHotCity(String cityName) {
        boolean result = false;

        for (String str : hotCities) {
            if (str.equals(cityName)) {
                result = true;
                break;
            }
        }
        return result;
    }

}
