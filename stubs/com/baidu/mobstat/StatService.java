// Stand-in for Baidu's StatService, which no registry serves: records each page's resume and pause
// here instead of reporting them.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {
    /** "resume:" or "pause:" and the page's class name, oldest first */
    public static final List<String> events = new ArrayList<>();

    public static void onResume(Context context) {
        events.add("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        events.add("pause:" + context.getClass().getSimpleName());
    }
}
