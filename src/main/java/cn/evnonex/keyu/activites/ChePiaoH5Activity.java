/*
 * Hosts a fixed ticketing web page in a WebView, with a title bar, a progress bar, a refresh
 * button and back navigation through the page history. onCreate injects the title view and click
 * handler before initWebView, because the chrome client writes page titles into titleText. start
 * is the entry point other screens use to open it.
 */
package cn.evnonex.keyu.activites;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.OnClick;
import cn.evnonex.keyu.inject.ViewInjector;

public class ChePiaoH5Activity extends BaseActivity implements View.OnClickListener {

    @BindView(id = R.id.tv_title)
    private TextView titleText;

    private WebView webView;
    private ProgressBar progressBar;

    private void initWebView() {
        progressBar = findViewById(R.id.progressBar);

        webView = findViewById(R.id.wv_game);
        WebSettings settings = webView.getSettings();

        // JavaScript, DOM storage and automatic window opening are enabled. Cached content is
        // preferred over the network when present.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.supportMultipleWindows();
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setDomStorageEnabled(true);

        // Mixed-content mode exists only from API 21. Older versions keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Any certificate error cancels the load, so such a page is not shown.
                handler.cancel();
            }

            // Returning false makes the WebView load every link itself instead of handing it to
            // another app. Each URL is only logged.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url", url);
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again for any lower value, such
                // as when a reload starts.
                if (newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The header shows each page's own title as it arrives.
                titleText.setText(title);
                super.onReceivedTitle(view, title);
            }
        });

        webView.loadUrl("https://wx.17u.cn/chinamobilebus");
    }

    @Override
    @OnClick(ids = {R.id.ibtn_finish, R.id.ibtn_refresh})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibtn_finish:
                finish();
                break;
            case R.id.ibtn_refresh:
                if (webView != null){
                    webView.reload();
                }
                break;
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ChePiaoH5Activity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Only when there is no page to return to does the
        // activity handle the key and close. webView is set in onCreate, before any key event
        // arrives.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            WebSettings settings = webView.getSettings();
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_che_piao_h5);

        ViewInjector.injectViews(this, getWindow().getDecorView());
        ViewInjector.injectClicks(this, getWindow().getDecorView());

        initWebView();

    }

}
