/*
 * Shows a reading-history web page in a WebView with the cache, database and DOM storage turned
 * on, so the page can keep its state between visits. setupWebView runs from onCreate after view
 * injection: it applies the settings, starts the load and attaches the clients. When navigation
 * starts toward one fixed download address, the WebView steps back, which keeps the user on the
 * history pages.
 */
package cn.evnonex.keyu.activites.mycenter;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.BaseActivity;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.ViewInjector;

public class NovelHistoryH5Activity extends BaseActivity{

    @BindView(id = R.id.webview)
    private WebView webView;

    /**
     * Relies on webView having been injected first.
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
        //优先使用缓存
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //设置可以访问文件
        settings.setAllowFileAccess(true);
        //当webview调用requestFocus时为webview设置节点
        settings.setNeedInitialFocus(true);
        //设置支持缩放
        settings.setBuiltInZoomControls(true);
        //允许js自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置自适应屏幕，两者合用
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.loadUrl("http://m.jingyu.com/bookShelf/record");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                Log.e("url", s);
                // String.equals needs an exact match, so the same address with other query
                // parameters loads as usual.
                if(s.equals("https://m.jingyu.com/download/lastest?osType=android&channel=hyapp1029&webSource=W12&network=wifi")){
                    // Going back returns to the previous history page instead of following the
                    // download link.
                    NovelHistoryH5Activity.this.webView.goBack();
                }
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error cancels the load.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only calls the default, so no progress is shown on screen.
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_history);
        ViewInjector.injectViews(this, getWindow().getDecorView());
        setupWebView();
    }
}
