/*
 * Tests PayDemoActivity against a ShopServer holding one user with a paid order A1 and an unpaid
 * order A2 of 88.00. settle opens the screen through MainActivity's sett link. One test logs in
 * first and expects the unpaid order to be shown and paid; the other expects the server's login
 * message and the screen closing.
 */
package com.elnolin.app.elnolin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.elnolin.app.elnolin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import payment.PayService;

public class PayDemoActivityTest extends ActivityTesting {
    MainActivity main;

    @Before
    public void startShop() throws Exception {
        Map<String, String> paid = new HashMap<>();
        paid.put("userid", "13800000000");
        paid.put("orderid", "A1");
        paid.put("paystate", "1");
        // The open order keeps the paid one's userid and differs in orderid, paystate and
        // totalprice.
        Map<String, String> open = new HashMap<>(paid);
        open.put("orderid", "A2");
        open.put("paystate", "0");
        open.put("totalprice", "88.00");
        startShop(Collections.singletonMap("13800000000", "secret"), Arrays.asList(paid, open));
        main = start(MainActivity.class, null);
    }

    @After
    public void unpaid() {
        // Set back to false so the next test starts unpaid.
        PayService.setPaid(false);
    }

    PayDemoActivity settle() {
        WebView view = webView(main);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://app.shopsite.example/shop/sett");
        return next(main, PayDemoActivity.class);
    }

    @Test
    public void showsTheOpenOrderAndPaysIt() throws Exception {
        remember("13800000000", "secret");
        PayDemoActivity pay = settle();
        // The pay button turns enabled only after the order reply is shown, so it serves as the
        // readiness signal.
        waitFor(() -> pay.findViewById(R.id.btn_pay).isEnabled());
        assertEquals("订单号：A2", ((TextView) pay.findViewById(R.id.tv_orderid)).getText().toString());
        assertEquals("金额：88.00", ((TextView) pay.findViewById(R.id.tv_total)).getText().toString());

        // Unpaid, the first tap toasts and keeps the screen open; after setPaid(true) a tap
        // finishes it and MainActivity reloads once.
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        PayService.setPaid(true);
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(pay.isFinishing());
        assertEquals(1, shadowOf(webView(main)).getReloadInvocations());
    }

    @Test
    public void withoutALoginTheServerMessageShowsAndItCloses() throws Exception {
        PayDemoActivity pay = settle();
        waitFor(pay::isFinishing);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
