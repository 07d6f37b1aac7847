/*
 * Shows a shop web page in a WebView and hands the app's login token to it as a "token" cookie set
 * on the shop URL. initWebView configures settings and clients and then calls loadShopUrl. That
 * method clears cache, history and form data, writes the cookie from KeyuApplication.requestToken,
 * or an empty one, and loads the page. Navigating to the error URL logs the user out and reloads
 * the shop, while certain JavaScript alert texts open the login screen or show a toast. onResume
 * compares the application token with cachedToken, reloads the shop with a new cookie when they
 * differ, and then reloads the WebView.
 */
package cn.evnonex.keyu.activites;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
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
import android.widget.Toast;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.utils.StrUtils;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.OnClick;
import cn.evnonex.keyu.inject.ViewInjector;

/**
 * 商城网页
 */

public class ShopingH5Activity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    @BindView(id = R.id.tv_title)
    private TextView titleView;
    /**
     * The token seen at the last onResume; it starts null, so the first onResume compares
     * requestToken against null.
     */
    private String cachedToken;
    /**
     * Serves both as the URL the cookie is set on and as the page that is loaded.
     */
    private String shopUrl="https://app-server.example/shop";
    private void initWebView() {
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.wv_game);
        // 设置WebView属性，能够执行Javascript脚本
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        // Together with clearCache in loadShopUrl, this makes every load fetch from the network
        // rather than show another user's cached page.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);//自动加载图片
        webSettings.setDomStorageEnabled(false);//不开启DOM存储。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 在5.0之后解决
            // 该页面带着token,不允许https页面从http获取资源
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // When the error URL finishes loading as a page, the activity closes.
                if("https://app-server.example/error".equals(url)){
                    finish();
                }
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//证书无效时不加载
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link to the error URL clears the stored user and token and loads the shop
                // again with an empty cookie.
                if("https://app-server.example/error".equals(url)){
                    Toast.makeText(ShopingH5Activity.this,"您的帐号在其他地方登录",Toast.LENGTH_SHORT).show();
                    KeyuApplication application= (KeyuApplication) ShopingH5Activity.this.getApplication();
                    // With requestToken cleared, loadShopUrl empties the token cookie, so the
                    // shop reloads without the old login.
                    application.user=null;
                    application.requestToken=null;
                    loadShopUrl();
                }
                // Returning false lets the WebView load every URL itself; nothing is blocked here.
                return false;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Only these exact alert texts are handled here; any other message goes to the
                // default alert handling.
                if("请登录后在执行下列操作，谢谢！".equals(message)){
                    Toast.makeText(ShopingH5Activity.this,message,Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ShopingH5Activity.this, LoginActivity.class));
                    /***
                     * 点击确定按钮的时候，result.confirm();会执行清除正在显示弹出框
                     */
                    result.confirm();
                }else if("您的帐号在其他地方登录".equals(message)){
                    Toast.makeText(ShopingH5Activity.this,message,Toast.LENGTH_SHORT).show();
                    result.confirm();
                }else{
                    return super.onJsAlert(view, url, message, result);
                }
                // Returning true tells the WebView the alert is handled, so no native dialog
                // appears for the two known messages.
                return true;
            }

            // 显示加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible for any value below 100 and is hidden only at 100.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            //获取Web页中的标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });
        // 加载商城网页
        loadShopUrl();
    }
    private void setTokenCookie(Context context,String url,String code){
        // Only the url is tested, so an empty code still writes "token=", which is how loadShopUrl
        // clears a login.
        if(TextUtils.isEmpty(url)||TextUtils.isEmpty(url)){
            return;
        }
        Log.e(">>>",url);
        // Any exception while writing the cookie is ignored, and loadShopUrl goes on to load the
        // page without it.
        try{
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(url,"token=" + code);
            cookieManager.setAcceptCookie(true);
            // flush writes the cookie to persistent storage before loadUrl runs.
            cookieManager.flush();
        }catch(Exception e){

        }

    }
    /**
     * 加载商城网页
     */
    private void loadShopUrl() {
        // Clearing before the cookie is set and the page is loaded keeps the previous session's
        // pages, back history and form entries out of the new one.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        KeyuApplication application = (KeyuApplication) getApplication();
        if (application.requestToken!= null) {
            setTokenCookie(this,shopUrl, application.requestToken);
        } else {
            // An empty token cookie replaces the previous user's login.
            setTokenCookie(this,shopUrl,"");
        }
        Log.e("url",shopUrl);
        webView.loadUrl(shopUrl);
    }

    //捕获回退键，判断如果网页有上一页，则网页回到上一页，否则退出Activity
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(ids = {R.id.ibtn_finish, R.id.ibtn_refresh, R.id.ibtn_back})
    @Override
    public void onClick(View v) {
        // Refresh reloads the current page and keeps the existing cookie; only loadShopUrl
        // rewrites it.
        switch (v.getId()) {
            case R.id.ibtn_finish:
                finish();
                break;
            case R.id.ibtn_refresh:
                webView.reload();
                break;
            case R.id.ibtn_back:
                // Unlike the back key, this button closes the screen when the WebView has no
                // history.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoping_h5);
        // initWebView finds its own views with findViewById and starts the first load before the
        // annotation injection runs.
        initWebView();
        ViewInjector.injectViews(this,getWindow().getDecorView());
        ViewInjector.injectClicks(this,getWindow().getDecorView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeyuApplication application= (KeyuApplication) getApplication();
        // 如果token不一样说明用户已经切换，要重新加载url
        if(StrUtils.isDifferent(application.requestToken,cachedToken)){
            // Storing the token first means later resumes reload the shop only when the token
            // changes again.
            cachedToken=application.requestToken;
            loadShopUrl();
        }
        if (webView != null) {
            // Runs on every resume, including right after loadShopUrl, so the current page is
            // always fetched again.
            webView.reload();
        }
    }
}
