/*
 * Shared base for the activity tests. It starts each screen through Robolectric's full lifecycle,
 * follows the intent one screen starts to open the next, stores a remembered login, and builds the
 * cookie the app is expected to set. startShop runs a ShopServer on a free port and points the
 * JVM's http proxy properties at it, so the app's plain-HTTP calls reach it; the server is stopped
 * after each test.
 */
package com.elnolin.app.elnolin.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elnolin.app.elnolin.R;
import com.elnolin.app.elnolin.util.SPUtils;
import com.elnolin.app.elnolin.widget.ProgressWebView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import shop.ShopServer;

/** Starts the app's activities as the app joins them, and the shop API stand-in behind the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTesting {
    /**
     * Address the tests expect shop pages to load at, whatever app host the link named.
     */
    static final String HOME = "http://203.0.113.10/";
    ShopServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    void startShop(Map<String, String> users, List<Map<String, String>> orders) throws Exception {
        // Port 0 lets the server pick a free port, read back by getPort for the proxy setting.
        server = new ShopServer(0, users, orders);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    static void remember(String phone, String pwd) {
        SPUtils.put(RuntimeEnvironment.getApplication(), "phone", phone);
        SPUtils.put(RuntimeEnvironment.getApplication(), "pwd", pwd);
        SPUtils.put(RuntimeEnvironment.getApplication(), "isrember", "1");
    }

    /** The cookie the shop site expects, encoded here with the JDK's Base64 */
    static String cookie(String phone, String pwd) {
        Base64.Encoder b64 = Base64.getEncoder();
        // Phone and password are each Base64-encoded and joined with their rember_ labels and flag
        // 1, and that whole string is encoded again after Cookie=.
        return "Cookie=" + b64.encodeToString(("rember_username:" + b64.encodeToString(phone.getBytes())
                + ";rember_password:" + b64.encodeToString(pwd.getBytes()) + ";rember_flag:1")
                .getBytes(StandardCharsets.UTF_8));
    }

    static ProgressWebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that the given one started last, started in turn */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // If nothing was started this fails with a NullPointerException; a different class fails
        // the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Runs the main looper until the condition holds, while the app's HTTP calls go on */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 10 seconds; idling the main looper each round runs what the
        // OkHttp threads posted with runOnUiThread, which is what lets the condition become true.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }
}
