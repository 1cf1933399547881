/*
 * Shows a web page in a WebView, taking the title, address, optional address prefix and a login
 * flag from the Intent extras that createIntent sets. When the flag is set, the first load goes
 * through AutoLoginUrlTask, which appends account parameters to url and loads it. Otherwise the
 * page loads directly. MyWebViewClient keeps navigation inside the WebView and turns links whose
 * path ends in .apk into downloads. It also shows a progress dialog while each page loads and
 * reveals a retry view on load errors.
 */
package com.pelverix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.util.StringUtil;
import com.pelverix.util.old.Utilities;

import java.net.MalformedURLException;
import java.net.URL;

import roboguice.inject.InjectView;

public class WebViewActivity extends SupperActivity implements OnClickListener {

    @InjectView(R.id.act_webview_wv)
    protected WebView webView;
    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    /**
     * Target address. AutoLoginUrlTask reads and rewrites it, so it must be set before that task
     * starts.
     */
    String url = null;

    boolean checkLogin = false;

    @Override
    protected int getContentView() {
        return R.layout.act_webview;
    }

    public static Intent createIntent(Context context, String title, String url, boolean checkLogin) {
        return createIntent(context, title, url, checkLogin, null);
    }

    public static Intent createIntent(Context context, String title, String url, boolean checkLogin,
                                      String prefix) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("check_login", checkLogin);
        if (prefix != null)
            intent.putExtra("prefix", prefix);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorUrl = null;
        retryView.setVisibility(View.GONE);
        retryView.setOnClickListener(this);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new MyWebViewClient());

        checkLogin = getIntent().getBooleanExtra("check_login", false);
        url = getIntent().getStringExtra("url");
        // Without an address nothing is loaded and the WebView stays blank, though the client and
        // retry view are already set up.
        if (url == null || url.trim().length() == 0)
            return;

        String prefix = getIntent().getStringExtra("prefix");

        if (!TextUtils.isEmpty(prefix)) {
            url = prefix + url;
        }

        if (!checkLogin) {
            webView.loadUrl(url);
        } else {
            new AutoLoginUrlTask(this, this).execute();
        }

    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String title = getIntent().getStringExtra("title");
        ActionBarMenu menu = new ActionBarMenu(title);
        return menu;
    }

    /**
     * Last address that failed to load. MyWebViewClient.onReceivedError writes it and the retry
     * view's click handler reads it.
     */
    private volatile String errorUrl = null;

    @Override
    public void onClick(View v) {
        if (v == retryView) {
            // Taps do nothing until a failure has been recorded. The view is hidden as soon as the
            // reload starts, and onReceivedError shows it again if the reload fails too.
            if (errorUrl != null && errorUrl.trim().length() > 0) {
                webView.loadUrl(errorUrl);
                retryView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history and leaves the activity only when
        // there is nothing left to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            retryView.setVisibility(View.GONE);
            if (url == null || url.trim().length() == 0)
                return true;
            url = url.trim();
            String regUrl = url;
            try {
                URL urlObj = new URL(url);
                String path = urlObj.getPath() == null ? "" : urlObj.getPath();
                regUrl = urlObj.getProtocol() + "://" + urlObj.getAuthority() + path;
                regUrl = StringUtil.toLowerSafe(regUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            //点击下载apk
            if (regUrl != null) {
                if (regUrl.endsWith(".apk")) {
                    String filename = Utilities.getFileNameFromUrl(regUrl);
                    // When no name can be taken from the path, one is built from the full original
                    // address plus ".apk". The download itself uses the original address, query
                    // included.
                    if (TextUtils.isEmpty(filename)) {
                        filename = Utilities.createFileNameFromUrl(url) + ".apk";
                    }
                    MainActivity.downloadApkFile(getApplicationContext(), url, filename, filename, "墨韵阁[每日一荐]");
                    return true;
                }
            }
            // Loads the address in this view and returns true, so links don't leave the WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            //这里跳入失败页面
            super.onReceivedError(view, errorCode, description, failingUrl);
            errorUrl = failingUrl;
            retryView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            WebViewActivity.this.showProgressDialog("努力加载中...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view,url);
            WebViewActivity.this.closeProgressDialog();
        }

    }

}
