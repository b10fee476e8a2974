package com.norvinor.zhushou.prefs;

/**
 * Keeps the id of the signed-in user in memory, told by AppPreferences.setUserId before the stored
 * id changes.
 */
class UserIdHolder {
    private static String currentUserId;

    static synchronized void onUserIdChanged(String newId) {
        currentUserId = newId;
    }

    static synchronized void onUserIdCleared(String previousId) {
        currentUserId = null;
    }
}
