/*
 * Reads and writes the account values in the private "account" preferences file, opening it
 * through prefs on each call. String getters fall back to "" and getBoolean to false when nothing
 * is stored, and writes use apply, so they return before the file is written.
 */
package com.norvinor.core.manager.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account (user id, session key and account flags), in a preferences file of its
 * own.
 */
public class AccountStore {
    private static final String USER_ID = "user_id";
    private static final String SESSION_KEY = "session_key";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * A null id removes the stored one (sign-out).
     */
    public static void setUserId(Context context, String userId) {
        putString(context, USER_ID, userId);
    }

    public static String getUserId(Context context) {
        // Returns "" rather than null when no id is stored, so a signed-out state reads as an
        // empty string.
        return prefs(context).getString(USER_ID, "");
    }

    public static void setSessionKey(Context context, String key) {
        putString(context, SESSION_KEY, key);
    }

    public static String getSessionKey(Context context) {
        return prefs(context).getString(SESSION_KEY, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private static void putString(Context context, String key, String value) {
        // Null removes the key instead of storing it, so the matching getter returns its ""
        // default afterwards.
        if (value == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putString(key, value).apply();
        }
    }
}
