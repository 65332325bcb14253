// Stand-in for ShareSDK, which no registry serves: only the member the app calls. Nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
