/*
 * Tests LoginActivity as opened from MainActivity's login link, against a ShopServer that knows
 * one user, 13800000000 with password secret. logIn fills the phone and password fields and taps
 * the login button. The tests cover remembering a good login, the toasts for blank, refused and
 * failed logins, the register and forgot links, and the back and home actions.
 */
package com.elnolin.app.elnolin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.elnolin.app.elnolin.R;
import com.elnolin.app.elnolin.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;

public class LoginActivityTest extends ActivityTesting {
    MainActivity main;
    LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        startShop(Collections.singletonMap("13800000000", "secret"), Collections.emptyList());
        main = start(MainActivity.class, null);
        WebView view = webView(main);
        // A /shop/login path on an app host is expected to open LoginActivity.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://app.shopsite.example/shop/login");
        login = next(main, LoginActivity.class);
    }

    void logIn(String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void rightPasswordRemembersTheLoginAndReloadsTheShop() throws Exception {
        // The remember-me box is ticked first, and this test then expects phone, pwd and isrember
        // to be stored.
        login.findViewById(R.id.login_checkbox_rememberMe).performClick();
        logIn("13800000000", "secret");
        // Login runs asynchronously, so results are read only after the screen finishes;
        // MainActivity's WebView should then reload once and carry the login cookie for HOME.
        waitFor(login::isFinishing);
        Map<String, ?> sp = SPUtils.getAll(main);
        assertEquals("13800000000", sp.get("phone"));
        assertEquals("secret", sp.get("pwd"));
        assertEquals("1", sp.get("isrember"));
        assertEquals(1, shadowOf(webView(main)).getReloadInvocations());
        assertEquals(cookie("13800000000", "secret"), CookieManager.getInstance().getCookie(HOME));
    }

    @Test
    public void emptyOrRefusedLoginsToastAndRememberNothing() throws Exception {
        // A one-space password counts as empty: the toast appears at once and the server gets no
        // request.
        logIn("13800000000", " ");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests);

        logIn("13800000000", "wrong");
        // Waits for the toast to change from the empty-input text, then expects the server's
        // refusal text.
        waitFor(() -> !"请输入账号和密码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(SPUtils.getAll(main).containsKey("phone"));
        assertFalse(login.isFinishing());

        // With the server stopped, the proxy port refuses connections, which should give the
        // network-failure toast.
        server.stop();
        logIn("13800000000", "secret");
        waitFor(() -> "登录失败，请查看网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SPUtils.getAll(main).containsKey("phone"));

        // An HttpServer with no contexts answers every request with an error status, which must
        // also count as a failed login.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errorPage.start();
        System.setProperty("http.proxyPort", String.valueOf(errorPage.getAddress().getPort()));
        // Reset so the wait below can only pass on a toast from this attempt, not the one left by
        // the stopped server.
        ShadowToast.reset();
        logIn("13800000000", "secret");
        waitFor(() -> "登录失败，请查看网络".equals(ShadowToast.getTextOfLatestToast()));
        errorPage.stop(0);
        assertFalse(SPUtils.getAll(main).containsKey("phone"));
    }

    @Test
    public void registerAndForgotOpenTheirPagesInTheShop() {
        login.findViewById(R.id.btn_regedit).performClick();
        assertEquals("http://shop.example/shop/regstep1", shadowOf(webView(main)).getLastLoadedUrl());
        assertTrue(login.isFinishing());
        // The register link finished the first LoginActivity, so a fresh one is started for the
        // forgot link.
        login = start(LoginActivity.class, null);
        login.findViewById(R.id.txt_fpassword).performClick();
        assertEquals("http://shop.example/shop/forgot", shadowOf(webView(main)).getLastLoadedUrl());
        assertTrue(login.isFinishing());
    }

    @Test
    public void backReloadsTheShopAndHomeCloses() {
        // Back reloads the shop page; the home item only finishes, so the reload count stays at 1.
        login.onBackPressed();
        assertEquals(1, shadowOf(webView(main)).getReloadInvocations());
        login = start(LoginActivity.class, null);
        shadowOf(login).clickMenuItem(android.R.id.home);
        assertTrue(login.isFinishing());
        assertEquals(1, shadowOf(webView(main)).getReloadInvocations());
    }
}
