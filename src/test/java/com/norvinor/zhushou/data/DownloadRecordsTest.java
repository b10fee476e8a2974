/*
 * Writes download records through DownloadDao and reads them back through DownloadManager. Setting
 * AppDataBase's static instance to null acts as a restart. The test checks the stored fields,
 * matching by version, the record count, and that a deleted record stays gone.
 */
package com.norvinor.zhushou.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvinor.zhushou.data.database.AppDataBase;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.prefs.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DownloadRecordsTest {
    /** Drops the open database, as a new start of the app does. */
    static void reopen() throws Exception {
        // The private static field must keep this name; MarksAndAppCacheTest also calls reopen,
        // and the next getInstance opens the database anew.
        Field instance = AppDataBase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static DownloadEntity download(long appId, int versionCode) {
        DownloadEntity entity = new DownloadEntity();
        entity.setAppId(appId);
        entity.setVersionCode(versionCode);
        return entity;
    }

    @Test
    public void recordsAreKeptAndReadBackAfterARestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DownloadEntity running = download(7, 3);
        running.setStatus(0);
        DownloadDao.insert(context, running);
        DownloadDao.insert(context, download(8, 1));
        // Before a restart, the lookup returns the same object that was inserted.
        assertSame(running, DownloadManager.findDownload(7, 3));

        running.setStatus(1);
        running.setApkDownloadSize(4096);
        running.setCancelZip(true);
        // The changes reach the database only through update; after reopen a different object
        // holds them.
        DownloadDao.update(context, running);
        reopen();

        DownloadEntity read = DownloadManager.findDownload(7, 3);
        assertNotSame(running, read);
        assertEquals(1, read.getStatus());
        // The value stored with setApkDownloadSize reads back through getDownloadSize.
        assertEquals(4096, read.getDownloadSize());
        assertTrue(read.isCancelZip());
        // ANY_VERSION matches app 7 whatever its version; version 4 matches nothing.
        assertEquals(read, DownloadManager.findDownload(7, DownloadManager.ANY_VERSION));
        assertNull(DownloadManager.findDownload(7, 4));
        assertEquals(2, DownloadManager.getDownloadCount());

        // The record removed here stays gone after the update and the restart, and only app 8's
        // record is left.
        DownloadManager.deleteDownload(context, read);
        DownloadDao.update(context, read);
        reopen();
        assertNull(DownloadManager.findDownload(7, 3));
        assertEquals(1, DownloadManager.getDownloads().size());
    }
}
