/*
 * Shows the web page linked from a ZixunBean in a WebView, with a progress bar and the page's own
 * title in the header. onCreate reads the bean from the intent, records a visit for its id,
 * configures the WebView and loads the URL. Links open inside the same WebView, so Back first
 * walks that page history. When started as the first ad, leaving through Back or the close button
 * starts MainActivity before finishing.
 */
package cn.evnonex.keyu.activites.kuaike;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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
import cn.evnonex.keyu.activites.MainActivity;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.OnClick;
import cn.evnonex.keyu.inject.ViewInjector;
import cn.evnonex.keyu.beans.ZixunBean;
import cn.evnonex.keyu.utils.ApiRequest;

public class ADInfoActivity extends BaseActivity implements View.OnClickListener {

    @BindView(id = R.id.progressBar)
    private ProgressBar progressBar;
    @BindView(id = R.id.webview)
    private WebView webView;
    @BindView(id = R.id.tv_title)
    private TextView titleText;
    private ZixunBean zixunBean;
    /**
     * True only when started through startAsFirstAd with isFirstAD set; it makes both exit paths
     * start MainActivity first.
     */
    private boolean firstAd = false;

    public static void start(Context context, ZixunBean zixunBean) {
        Intent it = new Intent(context, ADInfoActivity.class);
        it.putExtra("zixun", zixunBean);
        context.startActivity(it);
    }

    public static void startAsFirstAd(Context context, ZixunBean zixunBean, boolean isFirstAD) {
        Intent it = new Intent(context, ADInfoActivity.class);
        it.putExtra("zixun", zixunBean);
        it.putExtra("isFirstAD", isFirstAD);
        context.startActivity(it);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when there is none. As the
        // first ad there is no screen underneath, so MainActivity is started before it leaves.
        if (webView.canGoBack()) {
            webView.goBack(); //返回上一页面
        } else {
            if (firstAd)
                startActivity(new Intent(this, MainActivity.class));
            super.onBackPressed();
        }
    }

    @OnClick(ids = {R.id.ibtn_finish})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_finish:
                if (firstAd)
                    startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adinfo);
        ViewInjector.injectViews(this, getWindow().getDecorView());
        ViewInjector.injectClicks(this, getWindow().getDecorView());
        zixunBean = getIntent().getParcelableExtra("zixun");
        firstAd = getIntent().getBooleanExtra("isFirstAD", false);
        // The visit is recorded before the page loads, using the bean's numeric id as a string.
        // The "zixun" extra must be present, as both start helpers put it.
        ApiRequest.recordVisit(this, String.valueOf(zixunBean.getId()));
        // The page address comes from the bean's extra data.
        String url = zixunBean.getExtra().get_all().getUrl();
        //网页设置
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);//* 将图片调整到适合webview的大小
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        // A cached copy is used whenever one exists, even if it is stale, and the network is used
        // only on a miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);// * 设置可以访问文件
        webSettings.setNeedInitialFocus(true);// * 当webview调用requestFocus时为webview设置节点
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// * 支持通过JS打开新窗口
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);// *加载图片
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, an https page may not load http sub-resources. Older releases keep the
            // WebView's default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load instead of continuing to the page.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView, which builds the history
                // that onBackPressed walks.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //*更新进度
                progressBar.setProgress(newProgress);
                // The bar hides only at exactly 100 and shows again as soon as a new load reports
                // less.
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
                // A null title keeps the previous header text.
                if (title != null) {
                    titleText.setText(title);
                }
            }
        });
        webView.loadUrl(url);
    }
}
