/*
 * Writes ignore marks, a follow row inserted with SQL and an app record stored twice, then
 * simulates a restart. After it, the test checks the ignore lookups and deleteAll, FollowDao, and
 * that the app table holds one row with the later title in its JSON.
 */
package com.norvinor.zhushou.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.norvinor.zhushou.data.database.AppDataBase;
import com.norvinor.zhushou.data.database.FollowDao;
import com.norvinor.zhushou.data.database.IgnoreDatabase;
import com.norvinor.zhushou.data.entity.AppEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarksAndAppCacheTest {
    @Test
    public void ignoredUpdatesFollowsAndAppRecordsSurviveARestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IgnoreDatabase.insert(context, 1, 3);
        IgnoreDatabase.insert(context, 2, 3);
        IgnoreDatabase.insert(context, 2, 4);
        // Of the marks (1,3), (2,3) and (2,4), two remain after this delete.
        IgnoreDatabase.delete(context, 1, 3);
        // The follow row goes in with plain SQL and bound arguments, so FollowDao is tested only
        // on reading and deleting.
        AppDataBase.Companion.getInstance(context).getWritableDatabase()
                .execSQL("INSERT INTO follow (app_id, type) VALUES (?, ?)", new Object[]{9, 0});
        AppEntity app = new AppEntity();
        app.setAppId(9);
        app.setTitle("Chess");
        AppDataBase.Companion.getInstance(context).appDao().updateApp(app);
        app.setTitle("Chess 2");
        // A second updateApp with the same appId replaces the row, as the count of 1 below shows.
        AppDataBase.Companion.getInstance(context).appDao().updateApp(app);
        DownloadRecordsTest.reopen();

        assertFalse(IgnoreDatabase.contains(context, 1, 3));
        assertTrue(IgnoreDatabase.contains(context, 2, 3));
        // deleteAll with 3 removes (2,3) but keeps (2,4), so it matches on the second value.
        IgnoreDatabase.deleteAll(context, 3);
        assertFalse(IgnoreDatabase.contains(context, 2, 3));
        assertTrue(IgnoreDatabase.contains(context, 2, 4));

        assertTrue(FollowDao.exists(9, 0));
        FollowDao.delete(9, 0);
        assertFalse(FollowDao.exists(9, 0));

        // try-with-resources closes the cursor; the data column holds the app as JSON, read with
        // fastjson.
        try (Cursor cursor = AppDataBase.Companion.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT data FROM app", null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Chess 2", JSON.parseObject(cursor.getString(0)).getString("title"));
        }
    }
}
