/*
 * Adds, removes and checks ignore_update rows, each call fetching the writable database of the
 * shared AppDataBase for the context.
 */
package com.norvinor.zhushou.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The apps whose updates the user ignores, by app id and category (3 for app updates). */
public class IgnoreDatabase {
    public static void insert(Context context, long appId, int category) {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("category", category);
        // With the primary key on (app_id, category), ignoring an app twice leaves the one row and
        // raises no error.
        db(context).insertWithOnConflict("ignore_update", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static void delete(Context context, long appId, int category) {
        db(context).delete("ignore_update", "app_id = ? AND category = ?", new String[]{String.valueOf(appId), String.valueOf(category)});
    }

    public static void deleteAll(Context context, int category) {
        // Clears every app of the category; for example, category 3 un-ignores all app updates at
        // once.
        db(context).delete("ignore_update", "category = ?", new String[]{String.valueOf(category)});
    }

    public static boolean contains(Context context, long appId, int category) {
        try (Cursor cursor = db(context).rawQuery("SELECT 1 FROM ignore_update WHERE app_id = ? AND category = ?",
                new String[]{String.valueOf(appId), String.valueOf(category)})) {
            // True when a matching row exists.
            return cursor.moveToFirst();
        }
    }

    private static SQLiteDatabase db(Context context) {
        return AppDataBase.Companion.getInstance(context).getWritableDatabase();
    }
}
