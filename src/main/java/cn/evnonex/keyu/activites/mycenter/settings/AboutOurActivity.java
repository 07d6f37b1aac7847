/*
 * Shows the installed app's version name, prefixed with "V", on the about screen. onCreate fills
 * versionText through the annotation, then showVersion reads the name from PackageManager for this
 * package.
 */
package cn.evnonex.keyu.activites.mycenter.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.BaseActivity;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.ViewInjector;

public class AboutOurActivity extends BaseActivity {
    @BindView(id = R.id.tv_version)
    private TextView versionText;
    public static void start(Context context){
        context.startActivity(new Intent(context,AboutOurActivity.class));
    }
    private void showVersion(){
        String version = getVersionName();
        if(version!=null){
            // A version name of 1.2, for example, is shown as V1.2.
            versionText.setText("V"+version);
        }
    }
    /**
     * Returns null when the package lookup throws (the exception is printed) or when no version
     * name is set; showVersion then leaves the text view unchanged.
     */
    public String getVersionName(){
        String versionName = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    public void aboutourClickBack(View view) {
        onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_our);
        ViewInjector.injectViews(this,getWindow().getDecorView());
        showVersion();
    }
}
