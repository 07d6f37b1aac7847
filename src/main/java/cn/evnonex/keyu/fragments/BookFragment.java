/*
 * Embeds a mobile reading site in a WebView whose settings, clients, progress bar and title
 * handling are set up once in onCreateView before the first load. Each load clears the WebView's
 * cache, history and form data. When the application holds a request token, it then writes session
 * and profile cookies for the site before calling loadUrl. onResume compares the application's
 * current token with the one cached in this fragment and reloads the site when StrUtils reports
 * them different, so a login or logout made on another screen refreshes the page. Toolbar clicks
 * step back through WebView history or reload, and each hidden-state change records a visit
 * through ApiRequest.
 */
package cn.evnonex.keyu.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.OnClick;
import cn.evnonex.keyu.inject.ViewInjector;
import cn.evnonex.keyu.utils.ApiRequest;
import cn.evnonex.keyu.utils.StrUtils;
import cn.evnonex.keyu.utils.UserHelper;

public class BookFragment extends Fragment implements View.OnClickListener {


    @BindView(id = R.id.tv_title)
    private TextView titleView;
    @BindView(id = R.id.ibtn_finish)
    private ImageButton finishButton;

    private ProgressBar progressBar;

    /**
     * Set in onCreateView and null until then.
     */
    private KeyuApplication appInstance;

    private WebView webView;
    /**
     * Token last adopted in onResume, and the value the cookies are written from, rather than the
     * application's own field; null until the first onResume adopts one.
     */
    private String token;

    /**
     * Clearing cache, history and form data first means pages cached under a previous session are
     * not shown again and the back button cannot return to them.
     */
    private void loadHomePage() {
        KeyuApplication mApplication = (KeyuApplication) getActivity().getApplication();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        // Cookies are written only when there is a session; a logged-out load gets no cookies from
        // this fragment.
        if (mApplication.requestToken != null) {
            syncCookies(getActivity(), "http://m.wgread.cn/?channelCode=YOUR_CHANNEL_CODE", mApplication);
        }
        webView.loadUrl("http://m.wgread.cn/?channelCode=YOUR_CHANNEL_CODE");

    }


    /**
     * 同步一下cookie
     */
    private void syncCookies(Context context, String url, KeyuApplication mApplication) {

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url)) {
            return;
        }

        Log.e(">>>", url);
        // Nickname and avatar come from the application's user through UserHelper and are sent as
        // cookies alongside the token.
        String avatarurl = UserHelper.getAvatarUrl(mApplication.user);
        String nickname = UserHelper.getNickname(mApplication.user);

        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // Each setCookie call adds one name=value pair for the URL, so these four calls leave
            // four separate cookies rather than replacing one another.
            cookieManager.setCookie(url, "token=" + this.token);
            cookieManager.setCookie(url, "tChannel=ZYSC");
            cookieManager.setCookie(url, "third_user_nickname=" + nickname);
            cookieManager.setCookie(url, "third_user_avatar=" + avatarurl);
            cookieManager.setAcceptCookie(true);
            // flush writes the cookies to persistent storage so they are in place before loadUrl
            // sends the request.
            cookieManager.flush();
        } catch (Exception e) {
        }
    }


    private void initWebView(View rootView) {
        progressBar = rootView.findViewById(R.id.progressBar);
        webView = rootView.findViewById(R.id.wv_game);
        // 支持js代码交互
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);

        // 缩放操作
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().supportMultipleWindows(); // 多窗口

        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setNeedInitialFocus(true);

        // 缩放操作
        webView.getSettings().setBuiltInZoomControls(true); // 设置支持缩放
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed-content mode exists only from Lollipop on; older versions keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("url", url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load every link, keeping navigation
                // inside this fragment instead of handing it to another app.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书校验失败时中止加载

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100, and the bar stays visible below 100 and hides at
                // completion: 45 shows it, 100 hides it.
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
                // The back button is hidden only when the title equals this literal; any other
                // title, including an empty one, shows it.
                if ("酷爱小说".equals(title)) {
                    finishButton.setVisibility(View.GONE);
                } else {
                    finishButton.setVisibility(View.VISIBLE);
                }
                super.onReceivedTitle(view, title);
            }
        });
    }


    /**
     * Returns null until onCreateView has run.
     */
    public WebView getWebView() {
        return this.webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nevel, container, false);
        appInstance = (KeyuApplication) getActivity().getApplication();
        // Injection runs before loadHomePage so that titleView and finishButton are set before the
        // chrome client can report a title.
        ViewInjector.injectViews(this, rootView);
        // 初始化浏览器视图
        initWebView(rootView);
        // 去加载home页面
        loadHomePage();
        ViewInjector.injectClicks(this, rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // appInstance is set in onCreateView; a call before the view exists records nothing.
        if (appInstance != null && appInstance.requestToken != null)
            ApiRequest.recordVisit(getActivity(), appInstance.requestToken, "book");
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyuApplication mApplication = (KeyuApplication) getActivity().getApplication();
        // On a change, the new token is cached first so that loadHomePage writes it into the token
        // cookie.
        if (StrUtils.isDifferent(mApplication.requestToken, this.token)) {
            this.token = mApplication.requestToken;
            loadHomePage();
        }
    }

    @OnClick(ids = {R.id.ibtn_finish, R.id.ibtn_refresh})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_finish:
                // With no history the click does nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.ibtn_refresh:
                webView.reload();
                break;
        }
    }
}
