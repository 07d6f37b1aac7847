/*
 * Settings screen: it shows the cache size, checks the server for a newer version, downloads and
 * installs it, clears the cache, opens password change and store rating, and logs out. onCreate
 * binds views and clicks and then calls refreshCacheSize, which also starts the version check. The
 * check stores the server's version string in latestVersion and shows the "new" marker when it
 * differs from the installed versionName. showUpdateDialog reads only that marker's visibility,
 * and downloadApk passes latestVersion on. A downloaded package goes to the system installer only
 * if its package name and signatures match this app.
 */
package cn.evnonex.keyu.activites.mycenter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.BaseActivity;
import cn.evnonex.keyu.activites.mycenter.settings.AboutOurActivity;
import cn.evnonex.keyu.activites.mycenter.settings.UpdatePasswordActivity;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.utils.ApiRequest;
import cn.evnonex.keyu.utils.CacheUtil;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.OnClick;
import cn.evnonex.keyu.inject.ViewInjector;

import com.xiaosu.lib.permission.OnRequestPermissionsCallBack;
import com.xiaosu.lib.permission.PermissionCompat;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @BindView(id = R.id.tv_TotalCacheSize)
    private TextView cacheSizeText;
    @BindView(id = R.id.tv_new)
    private TextView newVersionText;

    /**
     * Set from the version reply and null until one succeeds; downloadApk passes it on as it is.
     */
    private String latestVersion;
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler=new Handler();

    /** 设置缓存大小 */
    private void refreshCacheSize(){
        // An error from CacheUtil is printed and leaves the label unchanged; the version check
        // still runs.
        try {
            String cacheSize = CacheUtil.getCacheSize(this);
            cacheSizeText.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkLatestVersion(); //检查最新版本
    }

    private void checkLatestVersion(){
        // Hidden first, so a failed check or an equal version leaves no marker.
        newVersionText.setVisibility(View.GONE); //默认是最新版
        ApiRequest.checkVersion(this, new ApiRequest.ApiCallback() {
            @Override
            public void onError() {
                Toast.makeText(SettingActivity.this, "版本号获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String responseStr) {
                if(responseStr != null){
                    Log.e("response", responseStr);
                    try {
                        JSONObject jo = new JSONObject(responseStr);
                        // Expects an object such as {"android":"1.2.0"}. Other keys are ignored,
                        // and a missing key leaves latestVersion as it was.
                        if(jo.has("android")){
                            latestVersion = jo.getString("android");
                            if(latestVersion != null){
                                String curVersion = getCurrentVersion();
                                // This is plain string inequality, not an ordering: installed
                                // "1.2.0" against server "1.1.9" still shows the marker, and so
                                // does a null current version.
                                if(!latestVersion.equals(curVersion)){
                                    newVersionText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showUpdateDialog(){
        // The marker's visibility is the only record of an update, so before the check returns
        // this reports the app as up to date.
        if(newVersionText.getVisibility() == View.VISIBLE){
            new AlertDialog.Builder(this).setTitle("下载新版本")
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            downloadApk();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .create()
                    .show();
        }
        else{
            Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }

    /** 下载APK */
    private void downloadApk(){
        // The download starts only in onGrant; onDenied just shows a toast.
        PermissionCompat.create(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .explain("下载需要存储权限")
                .retry(true)
                .callBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        // A non-cancelable dialog with a blank message serves as the progress
                        // display. It closes on error or at progress 1.0.
                        final AlertDialog progressDialog = new AlertDialog.Builder(SettingActivity.this)
                                .setMessage("")
                                .create();
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        //下载
                        ApiRequest.downloadApk(SettingActivity.this, latestVersion, new ApiRequest.DownloadCallback() {
                            @Override
                            public void onError() {
                                progressDialog.dismiss();
                                Toast.makeText(SettingActivity.this, "下载失败，请重试", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onProgress(float progress) {
                                if(progress != 1.0f) {
                                    // progress is a fraction, and the int cast truncates: 0.375
                                    // shows "37%".
                                    progressDialog.setMessage("下载中请稍候..." + ((int) (progress * 100)) + "%");
                                }
                                else{
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onComplete(File apkFile) {
                                if(apkFile != null){
                                    // A package that fails the check gets the same toast as a
                                    // network error and is never opened.
                                    if(!isSignedLikeThisApp(apkFile)){
                                        Toast.makeText(SettingActivity.this, "下载失败，请重试", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0更新文件
                                        uri = FileProvider.getUriForFile(SettingActivity.this, "cn.evnonex.keyu.fileprovider", apkFile);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        uri = Uri.fromFile(apkFile);
                                    }
                                    // The package-archive MIME type sends the intent to the system
                                    // installer.
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    startActivity(intent);
                                }
                            }
                        });
                    }

                    @Override
                    public void onDenied(String permission, boolean retry) {
                        Toast.makeText(SettingActivity.this, "存储权限获取失败，请手动获取", Toast.LENGTH_SHORT).show();
                    }
                })
                .build().request();
    }

    /** 校验安装包与当前应用的包名和签名一致 */
    private boolean isSignedLikeThisApp(File apkFile){
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo archive = manager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            if(archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null){
                return false;
            }
            if(!this.getPackageName().equals(archive.packageName)){
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the installed package's versionName, or null if the lookup throws.
     */
    public String getCurrentVersion(){
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 更改密码 */
    public void settingClickUpdatePassword(View view) {
        // A null token means logged out, and the password screen opens only with a token.
        KeyuApplication application = (KeyuApplication)getApplication();
        if(application.requestToken == null){
            Toast.makeText(this, "请登录后进行以下操作", Toast.LENGTH_SHORT).show();
            return;
        }
        UpdatePasswordActivity.start(SettingActivity.this);
    }

    //清理缓存
    public void settingClickDataClean(View view) {
        // The cache is cleared at once, before the dialog appears. The dialog and the 800 ms delay
        // are only for display, after which the label is set to "0K" rather than measured again.
        CacheUtil.clearCache(this);
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "清理缓存中，请稍候...");
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                progressDialog.dismiss();
                cacheSizeText.setText("0K");
            }
        },800);

    }
    /** 关于我们 */
    public void settingClickAboutOur(View view) {
        AboutOurActivity.start(this);
    }

    //去评分
    public void settingClickScore(View view) {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "尚未安装应用市场，无法评分", Toast.LENGTH_SHORT).show();
        }
    }

    /** 退出登录 */
    public void settingClickLoginout(View view) {
        KeyuApplication application = (KeyuApplication)getApplication();
        // Logout clears only the user and token held on the application object; no request is sent
        // here.
        application.user = null;
        application.requestToken = null;
        Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
    }

    /** 点击返回 */
    public void settingClickBack(View view){
        this.onBackPressed();
    }

    @Override
    @OnClick(ids={R.id.ll_updateVersion})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_updateVersion: {
                showUpdateDialog();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ViewInjector.injectViews(this, getWindow().getDecorView());
        ViewInjector.injectClicks(this, getWindow().getDecorView());
        // Must follow injection, since it writes to cacheSizeText and newVersionText.
        refreshCacheSize();
    }
}
