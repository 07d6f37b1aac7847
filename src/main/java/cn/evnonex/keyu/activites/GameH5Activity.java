/*
 * Hosts a browser-style game page inside a WebView, with a title bar that mirrors the page title
 * and a progress bar that tracks loading. onCreate builds the layout and wires the refresh and
 * back buttons. When the application already holds a request token, it reports a "game" visit. It
 * then configures and loads the page. Back navigation first walks the WebView's own history and
 * asks to leave only when there is nothing left to go back to.
 */
package cn.evnonex.keyu.activites;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.utils.ApiRequest;
import cn.evnonex.keyu.inject.OnClick;
import cn.evnonex.keyu.inject.ViewInjector;

public class GameH5Activity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_h5);
        // The decor view holds the buttons only after setContentView has run, so this call must
        // come after it.
        ViewInjector.injectClicks(this, getWindow().getDecorView());
        app = (KeyuApplication) getApplication();
        // The token is set by a successful third-party login in LoginActivity; without one the
        // visit is not reported, but the game still loads.
        if (app.requestToken != null) {
            ApiRequest.recordVisit(this, app.requestToken, "game");
        }
        initWebView();
    }

    private void initWebView() {
        titleView = findViewById(R.id.tv_title);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.wv_game);
        webView.setFocusable(true);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        // 设置此属性，可任意比例缩放
        webSetting.setSupportZoom(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.supportMultipleWindows();
        // 设置是否缓存
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 设置可以默认访问文件
        webSetting.setAllowFileAccess(true);
        // 开启接触焦点，可以处理如使用方向键盘等操作
        webSetting.setNeedInitialFocus(true);
        webSetting.setBuiltInZoomControls(true);
        // 支持通过JS打开新窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 将图片调整到合适的大小
        webSetting.setLoadWithOverviewMode(true);
        // 支持自动加载图片
        webSetting.setLoadsImagesAutomatically(true);
        //开启缓存机制
        webSetting.setDomStorageEnabled(true);
        // Mixed-content mode 0 is MIXED_CONTENT_ALWAYS_ALLOW, so the page may load plain-HTTP
        // resources; the setter exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(0);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link navigation inside this WebView instead of
                // handing it to an external browser.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // At exactly 100 the bar disappears; a later page load reports lower values first,
                // which brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });
        // The cache mode set above serves a cached copy of this page when one exists, even a stale
        // one, before going to the network.
        String url = "http://game.11h5.com/?chid=1124";
        webView.loadUrl(url);
    }

    //退出游戏页面
    public void gameh5ClickFinish(View v) {
        // The negative button's empty listener still closes the dialog, since AlertDialog buttons
        // dismiss it by default; only the positive button finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出")
                .setMessage("确认退出游戏界面?").setNegativeButton("再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Game history takes priority. For example, after two in-page navigations the first two
        // back presses step back and the third opens the exit dialog.
        if (webView.canGoBack()) {
            webView.goBack();
        }else{
            gameh5ClickFinish(titleView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the WebView's resources; the field must not be used after this call.
        webView.destroy();
    }

    private KeyuApplication app;

    @OnClick(ids = {R.id.ibtn_refresh, R.id.ibtn_back})
    @Override
    public void onClick(View view) {
        // The on-screen back button goes through onBackPressed, so it also steps through page
        // history before offering to exit.
        switch (view.getId()) {
            case R.id.ibtn_refresh:
                webView.reload();
                break;
            case R.id.ibtn_back:
                onBackPressed();
                break;
        }
    }
}
