/*
 * Checks and removes follow rows through the application-wide database, keyed by app id and type.
 */
package com.norvinor.zhushou.data.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvinor.zhushou.AppApplication;

/** The apps the user follows, by app id and type (0 for games). */
public class FollowDao {
    public static boolean exists(long appId, int type) {
        try (Cursor cursor = db().rawQuery("SELECT 1 FROM follow WHERE app_id = ? AND type = ?",
                new String[]{String.valueOf(appId), String.valueOf(type)})) {
            // True when at least one row matches; try-with-resources closes the cursor either way.
            return cursor.moveToFirst();
        }
    }

    public static void delete(long appId, int type) {
        db().delete("follow", "app_id = ? AND type = ?", new String[]{String.valueOf(appId), String.valueOf(type)});
    }

    private static SQLiteDatabase db() {
        // Relies on AppApplication.onCreate having stored the application context.
        return AppDataBase.Companion.getInstance(AppApplication.getmApplicationContext()).getWritableDatabase();
    }
}
