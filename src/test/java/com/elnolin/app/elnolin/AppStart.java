/*
 * Boots the app under Robolectric as a launcher would and prints what it shows. When the phone
 * system property is set, it first stores phone, pwd and isrember through SPUtils, like a
 * remembered login. It then resolves the package's launch intent to an activity class, runs it
 * through setup, and prints the URL its WebView last loaded and the cookie CookieManager holds for
 * that URL.
 */
package com.elnolin.app.elnolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elnolin.app.elnolin.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here (not a test: Surefire runs it only when asked, see the README): Robolectric
 * launches the manifest's launcher activity and prints what its screen holds. With -Dphone and -Dpwd
 * a login is remembered first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (System.getProperty("phone") != null) {
            SPUtils.put(app, "phone", System.getProperty("phone"));
            SPUtils.put(app, "pwd", System.getProperty("pwd", ""));
            SPUtils.put(app, "isrember", "1");
        }
        // The launcher activity comes from the manifest, so its class is taken from the intent's
        // component rather than named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        System.out.println(activity.getClass().getSimpleName() + " is up, its WebView loaded " + url);
        System.out.println("cookie handed to the shop host: " + CookieManager.getInstance().getCookie(url));
    }
}
