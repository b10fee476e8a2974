package com.norvinor.zhushou.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The download records on SQLite, one row per app id and version code. The records read are kept
 * as live objects, so that the download threads and the screens share one object per download.
 */
public class DownloadDao {
    private static final ParserConfig BY_FIELD = new ParserConfig(true);
    private static final List<DownloadEntity> records = new ArrayList<>();
    private static AppDataBase loadedFrom;

    /** All records, in the order they were stored. */
    public static synchronized List<DownloadEntity> getAll(Context context) {
        AppDataBase db = AppDataBase.Companion.getInstance(context);
        if (db != loadedFrom) {
            records.clear();
            try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT data FROM download ORDER BY rowid", null)) {
                while (cursor.moveToNext()) {
                    records.add(JSON.parseObject(cursor.getString(0), DownloadEntity.class, BY_FIELD, JSON.DEFAULT_PARSER_FEATURE));
                }
            }
            loadedFrom = db;
        }
        return new ArrayList<>(records);
    }

    /** Stores a new record, or replaces the one for the same app and version. */
    public static synchronized void insert(Context context, DownloadEntity entity) {
        getAll(context);
        loadedFrom.getWritableDatabase().insertWithOnConflict("download", null, values(entity), SQLiteDatabase.CONFLICT_REPLACE);
        keep(entity);
    }

    /** Stores the changes of a record; a record that was deleted stays deleted. */
    public static synchronized void update(Context context, DownloadEntity entity) {
        getAll(context);
        if (loadedFrom.getWritableDatabase().update("download", values(entity), "app_id = ? AND version_code = ?", key(entity)) > 0) {
            keep(entity);
        }
    }

    public static synchronized void delete(Context context, AppEntity entity) {
        getAll(context);
        loadedFrom.getWritableDatabase().delete("download", "app_id = ? AND version_code = ?", key(entity));
        int index = indexOf(entity);
        if (index >= 0) {
            records.remove(index);
        }
    }

    private static ContentValues values(DownloadEntity entity) {
        ContentValues values = new ContentValues();
        values.put("app_id", entity.getAppId());
        values.put("version_code", entity.getVersionCode());
        values.put("data", JSON.toJSONString(entity, AppDataBase.BY_FIELD));
        return values;
    }

    private static String[] key(AppEntity entity) {
        return new String[]{String.valueOf(entity.getAppId()), String.valueOf(entity.getVersionCode())};
    }

    private static int indexOf(AppEntity entity) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getAppId() == entity.getAppId() && records.get(i).getVersionCode() == entity.getVersionCode()) {
                return i;
            }
        }
        return -1;
    }

    private static void keep(DownloadEntity entity) {
        int index = indexOf(entity);
        if (index >= 0) {
            records.set(index, entity);
        } else {
            records.add(entity);
        }
    }
}
