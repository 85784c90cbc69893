/*
 * Keeps the login token in private SharedPreferences; init must run first. A missing or empty
 * token counts as signed out.
 */
package com.solneto.xbqcore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 本地缓存：保存登录凭证
 */
public class CacheUtils {
    private static final String KEY_LOGIN_TOKEN = "login_token";
    private static SharedPreferences preferences;

    public static void init(Context instance) {
        preferences = instance.getSharedPreferences("xbq_cache", Context.MODE_PRIVATE);
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getLoginToken());
    }

    public static String getLoginToken() {
        return preferences.getString(KEY_LOGIN_TOKEN, "");
    }

    public static void setLoginToken(String token) {
        // apply() writes to disk in the background, but the new value is readable from preferences
        // at once.
        preferences.edit().putString(KEY_LOGIN_TOKEN, token).apply();
    }
}
