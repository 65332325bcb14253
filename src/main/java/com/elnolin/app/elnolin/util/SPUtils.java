/*
 * Stores string values in one private SharedPreferences file, looked up again from the given
 * Context on every call. Writes use apply, which updates the in-memory values at once and saves to
 * disk later, so a getAll right after put already sees the new value.
 */
package com.elnolin.app.elnolin.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 保存在手机里的数据
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public static Map<String, ?> getAll(Context context) {
        return sp(context).getAll();
    }
}
