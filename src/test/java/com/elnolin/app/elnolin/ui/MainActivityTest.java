/*
 * Tests MainActivity, the shop's WebView screen: which page opens first and with what cookie, how
 * the WebViewClient routes links, the offline view, back-key history, the share bridge that pages
 * reach as elnolin, and the resume and pause reports both MainActivity and BuluoActivity send to
 * StatService.
 */
package com.elnolin.app.elnolin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.elnolin.app.elnolin.R;
import com.elnolin.app.elnolin.util.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class MainActivityTest extends ActivityTesting {

    @Test
    public void opensTheHomePageAndClearsCookiesWithoutALogin() {
        // A stale cookie is set first, so the null check below shows that starting without a
        // remembered login clears cookies.
        CookieManager.getInstance().setCookie(HOME, "old=1");
        MainActivity main = start(MainActivity.class, null);
        assertEquals(HOME, shadowOf(webView(main)).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie(HOME));
    }

    @Test
    public void opensTheRememberedShopWithTheLoginCookie() {
        // A remembered shopid replaces HOME as the first page, and the remembered login becomes
        // its cookie.
        SPUtils.put(RuntimeEnvironment.getApplication(), "shopid", HOME + "shop?hash=42");
        remember("13800000000", "secret");
        MainActivity main = start(MainActivity.class, null);
        assertEquals(HOME + "shop?hash=42", shadowOf(webView(main)).getLastLoadedUrl());
        assertEquals(cookie("13800000000", "secret"), CookieManager.getInstance().getCookie(HOME + "shop?hash=42"));
    }

    @Test
    public void linksLoadInPlaceOrOpenTheirScreens() {
        remember("13800000000", "secret");
        MainActivity main = start(MainActivity.class, null);
        WebView view = webView(main);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Example: app.shopsite.example/shop?hash=7 returns false, loads as HOME + shop?hash=7,
        // and is stored as shopid with the login cookie.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://app.shopsite.example/shop?hash=7"));
        assertEquals(HOME + "shop?hash=7", shadowOf(view).getLastLoadedUrl());
        assertEquals(HOME + "shop?hash=7", SPUtils.getAll(main).get("shopid"));
        assertEquals(cookie("13800000000", "secret"), CookieManager.getInstance().getCookie(HOME + "shop?hash=7"));

        // Login paths on other app hosts, here ios, also open LoginActivity; an external page
        // opens BuluoActivity with its address in the url extra.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://ios.shopsite.example/shop/login"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(view, "http://buluo.qq.com/p/1"));
        Intent buluo = shadowOf(main).getNextStartedActivity();
        assertEquals(BuluoActivity.class.getName(), buluo.getComponent().getClassName());
        assertEquals("http://buluo.qq.com/p/1", buluo.getStringExtra("url"));
        // Settlement opens PayDemoActivity and leaves the WebView on the last shop page, as the
        // next assert shows.
        assertTrue(client.shouldOverrideUrlLoading(view, HOME + "shop/sett"));
        assertEquals(PayDemoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HOME + "shop?hash=7", shadowOf(view).getLastLoadedUrl());

        // logout drops both remembered fields and the cookie, and reloads the current page once.
        assertTrue(client.shouldOverrideUrlLoading(view, HOME + "shop/logout"));
        assertFalse(SPUtils.getAll(main).containsKey("phone"));
        assertFalse(SPUtils.getAll(main).containsKey("pwd"));
        assertNull(CookieManager.getInstance().getCookie(HOME + "shop?hash=7"));
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void offlineScreenReloadsOnTap() {
        MainActivity main = start(MainActivity.class, null);
        WebView view = webView(main);
        View offline = main.findViewById(R.id.ll1);
        // The four-argument onReceivedError is driven here, while BuluoActivityTest drives the
        // request-based one.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", HOME);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, view.getVisibility());
        offline.performClick();
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void backKeyWalksHistoryThenLeaves() {
        MainActivity main = start(MainActivity.class, null);
        WebView view = webView(main);
        // Two history entries allow one step back: the first press goes back, the second finds no
        // earlier page and finishes the activity.
        shadowOf(view).pushEntryToHistory(HOME);
        shadowOf(view).pushEntryToHistory(HOME + "goods/1");
        // Both down and up are dispatched, as a real key press would be.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(up);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(up);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageSharesThroughTheShareSheet() {
        MainActivity main = start(MainActivity.class, null);
        // The bridge is fetched under the name elnolin; share takes the URL, an empty second
        // argument, the subject and the text.
        MainActivity.JsInteration js = (MainActivity.JsInteration) shadowOf(webView(main)).getJavascriptInterface("elnolin");
        js.share(HOME + "goods/1", "", "好货", "快来看");
        // Idling the looper runs whatever the bridge posted to the main thread before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("好货", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the description, a newline, then the URL.
        assertEquals("快来看\n" + HOME + "goods/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pagesReportResumeAndPause() {
        // events is static, so it is cleared to keep earlier tests' entries out.
        StatService.events.clear();
        // setup then pause takes each activity through resume and pause once, giving the four
        // entries in order.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        ActivityController<BuluoActivity> buluo = Robolectric.buildActivity(BuluoActivity.class,
                new Intent().putExtra("url", "http://buluo.qq.com/p/1")).setup().pause();
        assertEquals(Arrays.asList("resume:MainActivity", "pause:MainActivity",
                "resume:BuluoActivity", "pause:BuluoActivity"), StatService.events);
    }
}
