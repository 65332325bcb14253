/*
 * Shows the shop site in a WebView and decides where each navigation goes. On creation it writes a
 * login cookie built from saved preferences, then loads the last saved shop page or the site root.
 * Each navigation has its alias hosts rewritten to the shop host, and then either opens a native
 * screen, clears saved credentials on logout, or refreshes the cookie and loads the page. Pages
 * call back through a JavaScript bridge for sharing and QR scanning, and EventBus events trigger
 * reloads. The cookie manager must be set up before initWebView, because setCookie uses it.
 */
package com.elnolin.app.elnolin.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.elnolin.app.elnolin.R;
import com.elnolin.app.elnolin.model.Response;
import com.elnolin.app.elnolin.model.Url;
import com.elnolin.app.elnolin.util.Base64;
import com.elnolin.app.elnolin.util.SPUtils;
import com.elnolin.app.elnolin.widget.ProgressWebView;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Registers on EventBus in onCreate and unregisters in onDestroy, so the onEventMainThread
 * handlers only receive events between those two calls.
 */
public class MainActivity extends AppCompatActivity {

    ProgressWebView webView;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted here from
     * the JavaScript bridge thread can safely touch views.
     */
    Handler handler = new Handler();
    /**
     * A single instance is reused for every share, so settings from an earlier share stay in
     * place, such as an image URL when a later call passes an empty one.
     */
    OnekeyShare oks;

    String cookie;
    CookieManager cookieManager;

    /**
     * Error panel that replaces the WebView when a load fails; tapping it brings the WebView back
     * and reloads the page.
     */
    private LinearLayout ll1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);

        // The pre-Lollipop branches later call CookieSyncManager.getInstance().sync(), which needs
        // this instance to exist first.
        CookieSyncManager.createInstance(this);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        initWebView();

        ll1= (LinearLayout) findViewById(R.id.ll1);
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll1.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
    }

    // Remembered login is handed to the shop site as a Base64-encoded cookie; without it all cookies are cleared
    void setCookie(String stringUrl)
    {
        // Keys phone, pwd and isrember hold the remembered login; the logout branch removes all
        // three.
        Map<String,String> sp=(Map<String,String>)SPUtils.getAll(this);

        // A non-empty phone marks the user as logged in; a missing or empty one takes the clearing
        // branch.
        if(sp.get("phone")!=null&&sp.get("phone").length()>0) {
            // A null argument means the page currently shown, which is what reloadUrl() passes.
            String target=stringUrl==null?webView.getUrl():stringUrl;
            if(isShopHost(target)) {
                // The username and password are each Base64-encoded, joined with the flag, and the
                // whole string is encoded again and stored under the cookie name "Cookie".
                String cookie="Cookie="+Base64.encode(("rember_username:"+Base64.encode((sp.get("phone")).getBytes())+";rember_password:"+Base64.encode(sp.get("pwd").getBytes()) + ";rember_flag:" + sp.get("isrember")).getBytes())+";";

                cookieManager.setCookie(target, cookie);
            }
        } else {
            // Every WebView cookie is removed, not only the shop's. On API 21+ the call runs
            // asynchronously with no callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(null);
            } else {
                cookieManager.removeAllCookie();
            }
        }
    }

    /**
     * Matches the exact host only. Subdomains, other hosts and URLs with no parsable host all
     * return false.
     */
    private boolean isShopHost(String url)
    {
        if(url==null)
            return false;
        String host=Uri.parse(url).getHost();
        return "203.0.113.10".equals(host);
    }

    public void reloadUrl()
    {
        setCookie(null);
        // On a shop page it steps back in history instead of reloading, and it does not flush the
        // cookie that was just written.
        if(webView.getUrl().indexOf("/shop/")>=0) {
            webView.goBack();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Flushing before the reload makes the new or cleared cookies visible to the
                // request that follows.
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
            webView.reload();
        }
    }

    public void reloadUrl(String strUrl)
    {
        // replaceAll treats its first argument as a regex, so the dots match any character. Both
        // alias hosts end up on the shop host, which isShopHost recognises.
        String url=strUrl.replaceAll("app.shopsite.example","203.0.113.10").replaceAll("ios.shopsite.example","203.0.113.10");

        webView.loadUrl(url);
    }

    private void initWebView() {
        webView = (ProgressWebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Once the WebView is hidden, onKeyDown stops navigating web history, so Back
                // falls through to the default handling.
                ll1.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String rawUrl) {
                // Returning true stops the WebView from loading the original URL itself.
                boolean handled=true;
                String url=rawUrl.replaceAll("app.shopsite.example","203.0.113.10").replaceAll("ios.shopsite.example","203.0.113.10");

                // Saved before any branch runs, so the last visited shop entry page becomes the
                // start page on the next launch.
                if(url.indexOf("/shop?hash")>=0)
                    SPUtils.put(MainActivity.this,"shopid",url);
                if(url.indexOf("/shop/login")>=0) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else if(url.indexOf("buluo.qq.com")>=0&&url.indexOf("buluo.qq.com/mobile/barindex.html")<0){
                    Intent intent = new Intent(MainActivity.this, BuluoActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else  if(url.indexOf("buluo.qq.com/mobile/barindex.html")>=0){
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);

                } else if(url.indexOf("/shop/logout")>=0){
                    // With these keys gone, reloadUrl's setCookie call takes the clearing branch
                    // and removes all cookies.
                    SPUtils.remove(MainActivity.this,"phone");
                    SPUtils.remove(MainActivity.this,"pwd");
                    SPUtils.remove(MainActivity.this,"isrember");
                    reloadUrl();
                } else if(url.indexOf("/shop/sett")>=0) {
                    Intent intent = new Intent(MainActivity.this, PayDemoActivity.class);
                    startActivity(intent);
                } else {
                    // The cookie is written for the exact URL about to load, so the request sends
                    // it.
                    setCookie(url);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.flush();
                    } else {
                        CookieSyncManager.getInstance().sync();
                    }

                    view.loadUrl(url);

                    handled=false;
                }

                return handled;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);

        // Pages reach this object as window.elnolin, calling elnolin.share(...) and
        // elnolin.qrcode().
        webView.addJavascriptInterface(new JsInteration(), "elnolin");

        // The cookie is written for the same URL that is loaded below: the saved shopid, or the
        // site root when none is saved.
        Map<String,String> sp=(Map<String,String>)SPUtils.getAll(this);
        if(sp.get("shopid")!=null&&sp.get("shopid").length()>0) {
            setCookie(sp.get("shopid"));
        } else {
            setCookie("http://203.0.113.10/");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }

        if (sp.get("shopid") != null && sp.get("shopid").length() > 0) {
            webView.loadUrl(sp.get("shopid"));
        } else
            webView.loadUrl("http://203.0.113.10/");
        // The SDK is initialised before OnekeyShare is created and before any share call uses it.
        ShareSDK.initSDK(this);
        oks = new OnekeyShare();
    }

    class JsInteration {

        @JavascriptInterface
        public void share(final String url, final String imgurl, final String title, final String desc) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    oks.disableSSOWhenAuthorize();
                    oks.setTitle(title);
                    oks.setText(desc);
                    // An empty imgurl skips the image, leaving any image set by an earlier share.
                    if (imgurl.length() > 0) {
                        oks.setImageUrl(imgurl);
                    }
                    oks.setUrl(url);
                    oks.setSiteUrl(url);
                    oks.show(MainActivity.this);
                }
            });
        }

        @JavascriptInterface
        public void qrcode() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this, QRCodeActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res=true;

        // Back goes through web history only while the WebView is shown and has somewhere to
        // return; otherwise the default handling runs, which can close the activity.
        if(keyCode==KeyEvent.KEYCODE_BACK&&webView.canGoBack()&&webView.getVisibility()==View.VISIBLE) {
            webView.goBack();
        } else
            res=super.onKeyDown(keyCode,event);
        return res;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // StatService pause and resume calls are paired with the activity lifecycle.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    /**
     * Any Response posted on EventBus refreshes the cookie from preferences and reloads the
     * current page.
     */
    public void onEventMainThread(Response response)
    {
        reloadUrl();
    }

    /**
     * A posted Url is loaded through the same host rewrite used for navigations.
     */
    public void onEventMainThread(Url url)
    {
        reloadUrl(url.getUrl());
        Log.d("URL:","onEventMainThread() returned: " + url.getUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering lets the bus drop its reference to this activity and stop delivering
        // events to it.
        EventBus.getDefault().unregister(this);
    }
}
