/*
 * Shows the signed-in user's profile (avatar, nickname, gender, birthday and area) and lets the
 * user edit it. onCreate fills the annotated fields through ViewInjector and looks up the rest by
 * id. It then fills the text views from the application's user record, and reads and flattens the
 * bundled city asset into three parallel lists that feed the address picker. Each picker or gender
 * button sets its text view at once and posts the new value with the application's request token.
 * A reply that parses into a user replaces the application's shared user object, and the nickname
 * is reread on every resume.
 */
package cn.evnonex.keyu.activites.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.BaseActivity;
import cn.evnonex.keyu.activites.mycenter.updateuser.UpdateNickNameActivity;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.ViewInjector;
import cn.evnonex.keyu.beans.UserBean;
import cn.evnonex.keyu.utils.UserHelper;
import cn.evnonex.keyu.callback.ResponseCallback;
import cn.evnonex.keyu.utils.ApiRequest;
import cn.evnonex.keyu.utils.PhotoPicker;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * genderLayout is filled by ViewInjector through the annotation, while avatarView and the
     * other three TextViews are filled in bindViews; onCreate runs both before anything reads
     * these fields.
     */
    @BindView(id = R.id.ll_changeGender)
    private View genderLayout;
    private ImageView avatarView;
    private TextView genderText, nicknameText, birthdayText;
    @BindView(id = R.id.tv_address)
    private TextView addressText;
    /**
     * Holds the parsed asset only between loadCityData and parseCityData; parseCityData sets it
     * back to null once the lists are built.
     */
    private JSONArray cityJson;
    /**
     * The three lists are indexed in parallel: provinceNames[p], cities[p][c] and areas[p][c][a]
     * belong to the same place, which is the nested shape OptionsPickerView.setPicker takes for a
     * three-level picker.
     */
    private ArrayList<String> provinceNames = new ArrayList<>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();
    /**
     * Each value is written only when present, so a missing one leaves the layout's default text;
     * an uploaded avatar (AvatarBean) takes priority over a third-party avatar URL.
     */
    private void loadUserInfo(){
        // app.user is dereferenced without a check, so this screen expects a user record to be set
        // before it opens.
        UserBean.ExtraBean extraBean = ((KeyuApplication) getApplication()).user.getExtra();
        if(extraBean != null){
            String address = extraBean.getArea();
            if(address != null) {
                addressText.setText(address);
            }
            String gender = extraBean.getSex();
            if(gender!=null) {
                genderText.setText(gender);
            }
            String birthday = extraBean.getBirthday();
            if(birthday!=null){
                birthdayText.setText(birthday);
            }
            UserBean.ExtraBean.AvatarBean avatarBean = extraBean.getAvatar();
            if(avatarBean!=null) loadAvatar(avatarBean);
            //如果第三方登陆头像
            else if(extraBean.getAvatarurl()!=null){
                Picasso.with(this).load(extraBean.getAvatarurl()).fit().placeholder(R.drawable.default_keyu).error(R.drawable.default_keyu).into(avatarView);
            }
        }
    }
    private void loadAvatar(UserBean.ExtraBean.AvatarBean avatar){
        // The image address is built from the avatar's file key plus a .jpg suffix; fit() scales
        // it to avatarView, and the default drawable shows while loading and when loading fails.
        String fileURL = "https://app.example/upload/"+avatar.getFile_key()+".jpg";
        Picasso.with(this).load(fileURL).fit().placeholder(R.drawable.default_keyu).error(R.drawable.default_keyu).into(avatarView);
    }
    private void updateArea(String area){
        final KeyuApplication app = (KeyuApplication) getApplication();
        // Unlike updateBirthday and updateSex, this goes through ApiRequest.updateProfile with the
        // field name "area"; onError is empty, so after a failed save the text view still shows
        // the picked address while app.user keeps the old one.
        ApiRequest.updateProfile(this, app.requestToken, "area", area, new ApiRequest.Callback() {
            @Override
            public void onError() {

            }
            @Override
            public void onSuccess(String response) {
                // On success, app.user is replaced by the server's copy. A reply without a user
                // record keeps the old user.
                UserBean user = UserHelper.parseUser(response);
                if(user!=null) app.user = user;
            }
        });
    }
    /**
     * Called from onResume rather than onCreate, so returning from UpdateNickNameActivity shows
     * whatever nickname app.user holds at that moment.
     */
    private void loadNickname(){
        UserBean.ExtraBean extraBean = ((KeyuApplication) getApplication()).user.getExtra();
        if(extraBean!=null){

            String nickname = extraBean.getNickname();
            if(nickname!=null){
                nicknameText.setText(nickname);
            }
        }
    }
    private void updateBirthday(String birthday){
        final KeyuApplication app = (KeyuApplication) getApplication();
        // Posts only the birthday field with the token header; ResponseCallback's own onResponse
        // runs first, then a parsed user replaces app.user and a failed parse keeps the old one.
        OkHttpUtils.post().url("https://app.example/api/update_profile")
                .addHeader("X-REQUEST-TOKEN", app.requestToken)
                .addParams("birthday",birthday)
                .build().execute(new ResponseCallback(this) {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                UserBean user = UserHelper.parseUser(response);
                if(user!=null) app.user = user;
            }
        });
    }
    private void bindViews(){
        avatarView = findViewById(R.id.riv_avatar);
        genderText = findViewById(R.id.tv_gender);
        nicknameText = findViewById(R.id.tv_nickname);
        birthdayText = findViewById(R.id.tv_birthday);
    }
    private void updateSex(String sex){
        final KeyuApplication app = (KeyuApplication) getApplication();
        // Same request pattern as updateBirthday, with "sex" as the posted field.
        OkHttpUtils.post().url("https://app.example/api/update_profile")
                .addHeader("X-REQUEST-TOKEN",app.requestToken)
                .addParams("sex",sex).build().execute(new ResponseCallback(this) {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                UserBean user = UserHelper.parseUser(response);
                if(user!=null) app.user = user;
            }
        });
    }
    private void loadCityData(){
        AssetManager am = getAssets();
        try {
            InputStream is = am.open("city.json");
            // The whole asset is read in one go into a buffer sized by available(); any exception
            // is printed and leaves cityJson null.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            // The bytes are decoded as GBK, so the asset must be stored in that encoding for the
            // names to come out right.
            String result = new String(buffer,"GBK");
            cityJson = new JSONArray(result);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void uploadAvatar(String imagePath){
        final KeyuApplication app = (KeyuApplication) getApplication();
        // Sends the picked image as multipart field "file" with file name "userAvatar"; the reply
        // replaces app.user when it parses, but avatarView itself is not reloaded here.
        OkHttpUtils.post().url("https://app.example/api/avatar_upload")
                .addHeader("X-REQUEST-TOKEN", app.requestToken)
                .addFile("file", "userAvatar", new File(imagePath))
                .build()
                .execute(new ResponseCallback(this) {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        UserBean user = UserHelper.parseUser(response);
                        if(user!=null) app.user = user;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                });
    }
    /**
     * Expects an array of provinces, each with "name" and a "city" array whose entries have "name"
     * and an "area" array of strings. For example
     * [{"name":"P","city":[{"name":"C","area":["A1","A2"]}]}] gives provinceNames [P], cities
     * [[C]] and areas [[[A1,A2]]].
     */
    private void parseCityData(){
        try {
            for (int i = 0; i < cityJson.length(); i++){
                JSONObject jo1 = cityJson.getJSONObject(i);
                String provinceName = jo1.getString("name");
                ArrayList<String> cityList = new ArrayList<>();//省内城市
                ArrayList<ArrayList<String>> areaList = new ArrayList<>();//所有区域
                JSONArray ja1 = jo1.getJSONArray("city");
                for (int j = 0; j < ja1.length(); j++){
                    JSONObject jo2 = ja1.getJSONObject(j);
                    String cityName = jo2.getString("name");
                    cityList.add(cityName);//城市
                    ArrayList<String> cityArea = new ArrayList<>();//区域
                    JSONArray ja2 = jo2.getJSONArray("area");
                    for (int k = 0; k < ja2.length(); k++){
                        String areaName = ja2.getString(k);
                        cityArea.add(areaName);
                    }
                    areaList.add(cityArea);
                }
                // A province is appended only after all its cities parse, so a JSONException
                // mid-province drops that province and every later one while keeping the lists
                // aligned.
                provinceNames.add(provinceName);
                cities.add(cityList);
                areas.add(areaList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cityJson = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; PhotoPicker.getImagePath turns the request code and result
        // intent into a file path, and null means there is nothing to upload.
        switch (resultCode){
            case Activity.RESULT_OK:
                String imagePath = PhotoPicker.getImagePath(requestCode, data, this);
                if(imagePath!=null){
                    uploadAvatar(imagePath);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Every click routed to this listener is handed to PhotoPicker.
        PhotoPicker.handleClick(v,this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ViewInjector.injectViews(this,getWindow().getDecorView());
        bindViews();
        loadUserInfo();
        // Must run before parseCityData, which reads the cityJson this call fills.
        loadCityData();
        parseCityData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] per, int[] grantedResults) {
        // Lets PhotoPicker continue its flow once the user answers a permission request.
        PhotoPicker.onPermissionsResult(requestCode, grantedResults, this);
        super.onRequestPermissionsResult(requestCode, per, grantedResults);
    }

    @Override
    protected void onResume() {
        loadNickname();
        super.onResume();
    }

    /**
     *@desc 地址选择
     */
    public void userinfoClickAddress(View view) {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View view) {
                // Joins the three picked names with hyphens; indices (0,1,2) give
                // provinceNames[0]-cities[0][1]-areas[0][1][2], all valid because the picker was
                // built from these same lists.
                String address = provinceNames.get(options1)+"-"+cities.get(options1).get(options2)+"-"+areas.get(options1).get(options2).get(options3);
                addressText.setText(address);
                updateArea(address);
            }
        }).setCancelColor(Color.GRAY).setTitleText("选择地址").setSubmitColor(getResources().getColor(R.color.colorMain)).build();
        pvOptions.setPicker(provinceNames,cities,areas);
        pvOptions.show();
    }

    /**
     *@desc 头像选择
     */
    public void userinfoClickAvatar(View view) {
        PhotoPicker.showPicker(this, avatarView);
    }

    /**
     *@desc 返回按钮
     */
    public void userinfoClickBack(View view) {
        onBackPressed();
    }
    /**
     *@desc 生日日期选择
     */
    public void userinfoClickBirthDay(View view) {
        // The calendar set to now is the picker's upper bound and the start bound is null, so a
        // future birthday cannot be chosen.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {
                // Only year, month and day columns are shown (setType), and the result is
                // formatted with a four-digit year and two-digit month and day.
                String dstr = new SimpleDateFormat("yyyy-MM-dd").format(date);
                birthdayText.setText(dstr);
                updateBirthday(dstr);
            }
        }).setType(new boolean[]{true,true,true,false,false,false}).setLabel("年   ","月    ","日    ","时","分","秒").setTitleText("选择生日").setSubmitColor(getResources().getColor(R.color.colorMain)).setCancelColor(Color.GRAY).setRangDate(null,calendar).build();
        pvTime.show();
    }
    public void userinfoClickGenderLayoutVisible(View view) {
        // Slides the panel up from one own height below its place to its place over 300 ms while
        // making it visible.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1.0F,Animation.RELATIVE_TO_SELF,0);
        translateAnimation.setDuration(300);
        genderLayout.setAnimation(translateAnimation);
        genderLayout.setVisibility(View.VISIBLE);
    }
    public void userinfoClickGenderLayoutGone(View view) {
        // The reverse slide: from its place down by its own height, ending gone.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1.0F);
        translateAnimation.setDuration(300);
        genderLayout.setAnimation(translateAnimation);
        genderLayout.setVisibility(View.GONE);
    }

    /**
     *@desc 性别选择 弹出窗口
     */
    public void userinfoClickGender(View view) {
        userinfoClickGenderLayoutVisible(view);
    }
    /**
     *@desc 选择性别男
     */
    public void userinfoClickGenderBoy(View view) {
        // The text is set before the request, so the label stays even if the save fails; the
        // gender panel then slides away.
        genderText.setText("男");
        updateSex("男");
        userinfoClickGenderLayoutGone(view);
    }
    /**
     *@desc 选择性别女
     */
    public void userinfoClickGendergirl(View view) {
        genderText.setText("女");
        updateSex("女");
        userinfoClickGenderLayoutGone(view);
    }
    public void userinfoClickNickName(View view) {
        // Nickname editing happens in UpdateNickNameActivity; loadNickname in onResume shows the
        // result on return.
        startActivity(new Intent(this,UpdateNickNameActivity.class));
    }
}
