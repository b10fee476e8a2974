package com.norvinor.zhushou.data.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.serializer.SerializeConfig
import com.norvinor.zhushou.data.entity.AppEntity

/**
 * The app's database: download records, ignored updates, followed apps and the app record cache.
 * Entities are kept as JSON of their fields.
 */
class AppDataBase private constructor(context: Context) : SQLiteOpenHelper(context, "zhushou.db", null, 1) {
    private val appDao = AppDao(this)

    fun appDao(): AppDao = appDao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE download (app_id INTEGER NOT NULL, version_code INTEGER NOT NULL, data TEXT NOT NULL, PRIMARY KEY (app_id, version_code))")
        db.execSQL("CREATE TABLE ignore_update (app_id INTEGER NOT NULL, category INTEGER NOT NULL, PRIMARY KEY (app_id, category))")
        db.execSQL("CREATE TABLE follow (app_id INTEGER NOT NULL, type INTEGER NOT NULL, PRIMARY KEY (app_id, type))")
        db.execSQL("CREATE TABLE app (app_id INTEGER PRIMARY KEY, data TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        /** Writes every field of an entity, with or without a getter. */
        @JvmField
        val BY_FIELD = SerializeConfig(true)
        private var instance: AppDataBase? = null
        private var owner: Context? = null

        /** One database for the application that the context belongs to. */
        @Synchronized
        fun getInstance(context: Context): AppDataBase {
            val app = context.applicationContext
            if (instance == null || owner !== app) {
                instance = AppDataBase(app)
                owner = app
            }
            return instance!!
        }
    }
}

class AppDao(private val db: AppDataBase) {
    /** Stores the app's record, replacing the one kept for its id. */
    fun updateApp(app: AppEntity) {
        val values = ContentValues()
        values.put("app_id", app.appId)
        values.put("data", JSON.toJSONString(app, AppDataBase.BY_FIELD))
        db.writableDatabase.insertWithOnConflict("app", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
