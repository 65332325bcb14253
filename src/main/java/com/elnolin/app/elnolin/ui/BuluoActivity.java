/*
 * Hosts a web page in a ProgressWebView and bridges it to native screens. onCreate prepares the
 * cookie store and calls initWebView, which installs a client that intercepts shop URLs, exposes a
 * JavaScript bridge, writes a login cookie from stored credentials and loads the intent's URL.
 * Intercepted login URLs open LoginActivity, logout clears stored credentials, a shop/sett URL
 * opens PayDemoActivity, and any other link gets a fresh cookie before loading. A load error swaps
 * the page for the ll1 panel, and tapping that panel restores and reloads the page.
 */
package com.elnolin.app.elnolin.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.elnolin.app.elnolin.R;
import com.elnolin.app.elnolin.util.Base64;
import com.elnolin.app.elnolin.util.SPUtils;
import com.elnolin.app.elnolin.widget.ProgressWebView;

import java.util.Map;

public class BuluoActivity extends AppCompatActivity {
    ProgressWebView webView;
    String cookie;
    String url;
    /**
     * Shared by setCookie, reloadUrl and the page client, so it must be assigned in onCreate
     * before initWebView runs.
     */
    CookieManager cookieManager;
    private LinearLayout ll1;
    /**
     * Built on the main thread, so tasks posted from the JavaScript bridge run on the main thread.
     */
    Handler handler = new Handler();
    OnekeyShare oks;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buluo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        // Must run before the CookieSyncManager.getInstance() calls in initWebView and reloadUrl,
        // because on older releases getInstance fails unless createInstance ran first.
        CookieSyncManager.createInstance(this);

        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);


        // Runs before ll1 is assigned. This works because the client reads ll1 only in load
        // callbacks, and those arrive after onCreate returns.
        initWebView();
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes what onReceivedError did and retries the current page.
                ll1.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });

    }

    /**
     * Writes the cookie only when a non-empty phone is stored and the target host is shop.example.
     * A null url means the page currently shown. The unbraced if covers just the setCookie call,
     * so a stored phone with another host leaves existing cookies alone. With no stored phone,
     * every cookie is removed instead. The cookie value is Base64 of a string holding the Base64
     * phone, the Base64 pwd and the raw isrember value.
     */
    void setCookie(String url) {
        Map<String, String> user = (Map<String, String>) SPUtils.getAll(this);
        if (user.get("phone") != null && user.get("phone").length() > 0) {
            if (isShopHost(url == null ? webView.getUrl() : url))
            cookieManager.setCookie(url == null ? webView.getUrl()
                            : url
                    , "Cookie=" + Base64.encode(("rember_username:" + Base64.encode(user.get("phone").getBytes()) + ";rember_password:" + Base64.encode(user.get("pwd").getBytes()) + ";rember_flag:" + user.get("isrember")).getBytes()) + ";");
        } else {
            // removeAllCookies exists from Lollipop on. Older releases use removeAllCookie
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(null);
            } else
                cookieManager.removeAllCookie();
        }
    }

    private boolean isShopHost(String url) {
        return url != null && "shop.example".equals(Uri.parse(url).getHost());
    }

    /**
     * 重新加载
     */
    public void reloadUrl() {
        setCookie(null);
        if (webView.getUrl().indexOf("http://shop.example/shop/") >= 0) {
            webView.goBack();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
            webView.reload();
        }
    }

    /**
     * 重新加载
     */
    public void reloadUrl(String url) {
        webView.loadUrl(url);
    }

    private void initWebView() {
        webView = (ProgressWebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Any reported error, including one for a sub-resource, hides the page and shows
                // the ll1 panel.
                ll1.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the URL was dealt with here and the WebView does not
                // navigate to it itself.
                boolean handled = true;
                //拦截url进行处理
                if (url.indexOf("shop.example/shop?hash") >= 0) {
                    SPUtils.put(BuluoActivity.this, "shopid", url);
                }
                if (url.indexOf("shop.example/shop/login") >= 0) {
                    Intent intent = new Intent(BuluoActivity.this, LoginActivity.class);
                    BuluoActivity.this.startActivity(intent);
                } else if (url.indexOf("buluo.qq.com/mobile/barindex.html") >= 0) {
                    Intent intent = new Intent(BuluoActivity.this, LoginActivity.class);
                    BuluoActivity.this.startActivity(intent);
                } else if (url.indexOf("http://shop.example/shop/logout") >= 0) {
                    SPUtils.remove(BuluoActivity.this, "phone");
                    SPUtils.remove(BuluoActivity.this, "pwd");
                    SPUtils.remove(BuluoActivity.this, "isrember");
                    // Credentials are removed first so that reloadUrl finds no phone and clears
                    // all cookies.
                    reloadUrl();
                } else if (url.indexOf("http://shop.example/shop/sett") >= 0) {
                    Intent intent = new Intent(BuluoActivity.this, PayDemoActivity.class);
                    BuluoActivity.this.startActivity(intent);
                } else {
                    // For an ordinary link, the cookie is rewritten for that exact URL and
                    // committed before loading.
                    handled = false;
                    setCookie(url);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.flush();
                    } else {
                        CookieSyncManager.getInstance().sync();
                    }
                    view.loadUrl(url);
                }
                return handled;
            }
        });


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);          //支持缩放
        webSettings.setBuiltInZoomControls(true);   //启用内置缩放装置
        webSettings.setUseWideViewPort(true);       //将图片调整到合适的大小
        webSettings.setLoadWithOverviewMode(true);  //支持内容重新布局
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new chromeClient());
        // 添加js
        webView.addJavascriptInterface(new JsInteration(), "elnolin");
        SPUtils.getAll(this);
        // The intent URL is used both for the initial cookie and for the first load, so the cookie
        // is in place before loadUrl.
        setCookie(getIntent().getStringExtra("url"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        url = getIntent().getStringExtra("url");
        webView.loadUrl(url);

        ShareSDK.initSDK(this);
        oks = new OnekeyShare();

    }

    class chromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100, while Activity.setProgress expects 0 to
            // 10000, so 45 becomes 4500.
            setProgress(newProgress * 100);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            setTitle(title);
            super.onReceivedTitle(view, title);
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history only while the page is visible and has history. When the
        // error panel is showing or there is no history, the default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && webView.getVisibility() == View.VISIBLE) {
            webView.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * javascript交互
     */
    class JsInteration {

        @JavascriptInterface
        public void share(final String url, final String imgurl, final String title, final String desc) {
            //点击分享按钮的回调
            handler.post(new Runnable() {
                @Override
                public void run() {
                    oks.disableSSOWhenAuthorize();

                    // 分享标题
                    oks.setTitle(title);
                    // 分享文本
                    oks.setText(desc);
                    // 图片的网络路径
                    if(imgurl.length()>0)
                    oks.setImageUrl(imgurl);
                    // 分享链接
                    oks.setUrl(url);
                    oks.setSiteUrl(url);
                    // 启动分享GUI
                    oks.show(BuluoActivity.this);
                }
            });
        }

        @JavascriptInterface
        public void qrcode() {
            //打开扫码界面
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent openCameraIntent = new Intent(BuluoActivity.this, QRCodeActivity.class);
                    startActivity(openCameraIntent);
                }
            });
        }
    }


}
