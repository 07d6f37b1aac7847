/*
 * Shows the user's points page in a WebView and passes the login token to the page as a "token"
 * cookie for its URL. setupWebView sets the options and clients and then loads the page. onResume
 * reloads it whenever the application token differs from the last one seen, so logging in or out
 * elsewhere refreshes the page. The web client closes the activity when a fixed error page
 * finishes loading. The chrome client drives the progress bar and copies the page title into the
 * header, and Back walks the WebView history before leaving the screen.
 */
package cn.evnonex.keyu.activites.mycenter;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.BaseActivity;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.utils.StrUtils;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.OnClick;
import cn.evnonex.keyu.inject.ViewInjector;

public class MyJiFenActivity extends BaseActivity implements View.OnClickListener {

    @BindView(id = R.id.tv_title)
    private TextView titleView;
    @BindView(id = R.id.progressBar)
    private ProgressBar progressBar;
    @BindView(id = R.id.webview)
    private WebView webView;

    /**
     * The token used for the last load, compared in onResume; it starts as null.
     */
    private String lastToken;
    /**
     * Called once from onCreate after injection, because it uses webView, progressBar and
     * titleView.
     */
    private void setupWebView(){
        // 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        //将图片调整到适合webview的大小
        settings.setUseWideViewPort(true);
        // 支持缩放
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.supportMultipleWindows();
        //关闭webview中缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置可以访问文件
        settings.setAllowFileAccess(true);
        //当webview调用requestFocus时为webview设置节点
        settings.setNeedInitialFocus(true);
        //允许js自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置自适应屏幕，两者合用
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);

        // DOM storage stays off here, and mixed content is blocked where the platform supports
        // that setting.
        settings.setDomStorageEnabled(false);

        // setMixedContentMode exists only from Lollipop on, so older versions skip it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // When this error page finishes loading, the activity closes instead of leaving it
                // on screen.
                if("https://points.example/error".equals(url)){
                    MyJiFenActivity.this.finish();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so that page is not shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url", url);
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e("onJsAlert", url + ";" + message);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Progress runs from 0 to 100: a value of 60 keeps the bar shown and 100 hides it.
                progressBar.setProgress(i);
                // 加载完毕取消 ProgressBar
                if (i == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(webView, i);
            }

            //接受网页的标题
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // A null title is ignored, so the header keeps its previous text.
                if (s != null) {
                    titleView.setText(s);
                }
            }
        });

        // The load comes last so both clients are attached before the first page starts.
        loadPointsPage();
    }

    public static void launch(Context context){
        Intent intent = new Intent(context, MyJiFenActivity.class);
        context.startActivity(intent);
    }

    /**
     * Closes the screen at once and skips the WebView history, unlike the ibtn_back button.
     */
    public void myjifenClickFinish(View v){
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // For example, after following two links, two presses return to the points page and a
        // third leaves the screen.
        if(webView.canGoBack()){
            webView.goBack();
        }
        else{
            super.onBackPressed();
        }
    }

    /**
     * 为webview设置cookie
     */
    private void syncCookies(Context context, String url, String token) {
        // Returns early when the url or the token is null or empty, so a logged-out user gets no
        // cookie.
        if(TextUtils.isEmpty(url)||TextUtils.isEmpty(token)){
            return;
        }
        Log.e(">>>", url);

        try {
            // createInstance is called before getInstance. Exceptions are only printed, so the
            // page still loads without the cookie.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // The cookie value is "token=" followed by the raw token, scoped to the points URL.
            cookieManager.setCookie(url, "token=" + token);
            cookieManager.setAcceptCookie(true);
            // flush writes the cookie out so it is in place before loadUrl runs.
            cookieManager.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cache, history and form data are cleared first, so a reload for a new token does not show
     * the previous user's page or let Back return to it.
     */
    private void loadPointsPage(){
        //清理缓存
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        String url="https://points.example/my_point";
        KeyuApplication application = (KeyuApplication)getApplication();
        // With no token the page loads with no new cookie.
        if(application.requestToken != null){
            syncCookies(this, url, application.requestToken);
        }
        Log.e("url", url);
        webView.loadUrl(url);
    }

    @Override
    @OnClick(ids={R.id.ibtn_back, R.id.ibtn_refresh})
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.ibtn_back:{
                onBackPressed();
                break;
            }
            case R.id.ibtn_refresh:{
                //刷新
                if (webView != null)
                    webView.reload();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ji_fen);

        ViewInjector.injectViews(this, getWindow().getDecorView());
        // Clicks are wired here, and webView must be bound before setupWebView runs.
        ViewInjector.injectClicks(this, getWindow().getDecorView());
        setupWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeyuApplication application = (KeyuApplication)getApplication();
        // Reloads when StrUtils.isDifferent reports a change from lastToken, recording the new
        // token before the load.
        if(StrUtils.isDifferent(application.requestToken, lastToken)){
            lastToken = application.requestToken;
            loadPointsPage();
        }
    }
}
