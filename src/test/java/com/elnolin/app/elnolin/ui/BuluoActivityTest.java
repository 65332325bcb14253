/*
 * Tests BuluoActivity, the screen MainActivity opens for links to an external page host. open
 * reaches it as a user would: it passes PAGE to MainActivity's WebViewClient and starts the intent
 * that produced. The tests check loading without the shop cookie, the title and home button, how
 * shop links are routed from inside it, and the offline view.
 */
package com.elnolin.app.elnolin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnolin.app.elnolin.R;
import com.elnolin.app.elnolin.util.SPUtils;

import org.junit.Test;

import java.lang.reflect.Proxy;

public class BuluoActivityTest extends ActivityTesting {
    /**
     * External page; no shop cookie may exist for it.
     */
    static final String PAGE = "http://buluo.qq.com/p/1";
    /**
     * Shop page with a hash query, expected to load in place and be remembered as shopid.
     */
    static final String SHOP = "http://shop.example/shop?hash=9";

    BuluoActivity open() {
        MainActivity main = start(MainActivity.class, null);
        WebView view = webView(main);
        // The return value is ignored; only the intent this call starts matters.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, PAGE);
        return next(main, BuluoActivity.class);
    }

    @Test
    public void opensItsUrlWithoutTheShopCookieAndShowsTheTitle() {
        remember("13800000000", "secret");
        BuluoActivity buluo = open();
        WebView view = webView(buluo);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        // A login is remembered, yet no cookie may be set for the external page.
        assertNull(CookieManager.getInstance().getCookie(PAGE));
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "兴趣部落");
        assertEquals("兴趣部落", ((Toolbar) buluo.findViewById(R.id.toolbar)).getTitle());
        shadowOf(buluo).clickMenuItem(android.R.id.home);
        assertTrue(buluo.isFinishing());
    }

    @Test
    public void followsTheShopLinkRules() {
        remember("13800000000", "secret");
        BuluoActivity buluo = open();
        WebView view = webView(buluo);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // false means the WebView loads the link itself; it is also stored as shopid and gets the
        // login cookie.
        assertFalse(client.shouldOverrideUrlLoading(view, SHOP));
        assertEquals(SHOP, shadowOf(view).getLastLoadedUrl());
        assertEquals(SHOP, SPUtils.getAll(buluo).get("shopid"));
        assertEquals(cookie("13800000000", "secret"), CookieManager.getInstance().getCookie(SHOP));
        // The login path and the barindex page both open LoginActivity, sett opens
        // PayDemoActivity, and logout drops the remembered phone and the shop cookie.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://shop.example/shop/login"));
        assertEquals(LoginActivity.class.getName(), shadowOf(buluo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(view, "http://buluo.qq.com/mobile/barindex.html"));
        assertEquals(LoginActivity.class.getName(), shadowOf(buluo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(view, "http://shop.example/shop/sett"));
        assertEquals(PayDemoActivity.class.getName(), shadowOf(buluo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(view, "http://shop.example/shop/logout"));
        assertFalse(SPUtils.getAll(buluo).containsKey("phone"));
        assertNull(CookieManager.getInstance().getCookie(SHOP));
    }

    @Test
    public void offlineScreenReloadsOnTap() {
        BuluoActivity buluo = open();
        WebView view = webView(buluo);
        View offline = buluo.findViewById(R.id.ll1);
        // WebResourceRequest is an interface, so a dynamic proxy builds one whose every method
        // answers false; only its boolean methods can be called safely.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(view).getWebViewClient().onReceivedError(view, request, null);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, view.getVisibility());
        offline.performClick();
        assertEquals(View.VISIBLE, view.getVisibility());
        // A tap shows the WebView again and reloads it exactly once.
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }
}
