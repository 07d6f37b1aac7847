/*
 * Builds the HTTP client once per process start, with 60-second connect and read timeouts and a
 * disk cache. Every OkHttpUtils call and every Picasso image load then uses this client. The class
 * also holds app-wide state in public fields that screens read and replace, such as the request
 * token and the current user.
 */
package cn.evnonex.keyu.app;

import cn.evnonex.keyu.beans.SortModel;
import cn.evnonex.keyu.beans.UserBean;
import cn.evnonex.keyu.beans.WeatherBean;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.mob.MobApplication;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class KeyuApplication extends MobApplication {


    /**
     * The cache lies in the app's own cache directory, which onCreate knows, with a
     * 20 * 1024 * 1024 = 20,971,520 byte limit.
     */
    private static String cachePath = "caches";
    private static Cache httpCache;

    /**
     * Sent as the X-REQUEST-TOKEN header by requests that other classes make.
     */
    public String requestToken;
    public UserBean user;//用户信息
    public List<SortModel> sortModels;
    public WeatherBean weather;
    public String city;
    public List<String> cityList;
    public String clientId;
    public String reportId;

    @Override
    public void onCreate() {
        super.onCreate();
        //okhttputils配置初始化
        httpCache = new Cache(new File(getCacheDir(), cachePath), 20 * 1024 * 1024L);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .cache(httpCache)
                .addInterceptor(new ServerSetting(System.getProperty("keyu.server")))
                .build();
        // Makes this client the one all OkHttpUtils requests use. The Picasso singleton set below
        // reuses it, and Picasso accepts a singleton only once, so that call belongs here in
        // onCreate.
        OkHttpUtils.initClient(okHttpClient);
        // Pictures come through the same client.
        Picasso.setSingletonInstance(new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(okHttpClient)).build());
    }
}
