/*
 * Registers a package with the shadow package manager, loads the installed apps into
 * DownloadManager and checks the mapped fields. It then checks that the shared update list sorts
 * by title and that the update count is kept. A second test parses one JSON page of apps.
 */
package com.norvinor.zhushou.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.AppListEntity;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.util.toast.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListsTest {
    @Test
    public void installedAndUpdateListsKeepWhatIsPutThere() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.versionName = "2.1";
        info.versionCode = 21;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The label comes from nonLocalizedLabel, so no string resource is needed.
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(context.getPackageManager()).installPackage(info);

        // The list may hold other packages as well, so the entry is found by package name; if it
        // is missing, game stays null and the test fails.
        DownloadManager.setInstalledApps(NetworkUtils.loadInstalledApps(context));
        AppEntity game = null;
        for (AppEntity app : DownloadManager.getInstalledApps()) {
            if (app.getPackageName().equals("com.example.game")) {
                game = app;
            }
        }
        assertEquals("Game", game.getTitle());
        assertEquals("2.1", game.getVersion());
        assertEquals(21, game.getVersionCode());

        // getUpdateList gives the list that DownloadManager keeps, since what is added here is
        // read back through it below.
        List<AppEntity> updates = DownloadManager.getUpdateList();
        // Cleared so that only the two entries added below are sorted.
        updates.clear();
        AppEntity b = new AppEntity();
        b.setTitle("b");
        AppEntity a = new AppEntity();
        a.setTitle("a");
        // b goes in before a, so the sort has to move a to the front: ascending by title.
        updates.add(b);
        updates.add(a);
        DownloadManager.sortUpdateList(updates);
        assertSame(a, DownloadManager.getUpdateList().get(0));
        DownloadManager.setUpdateCount(2);
        assertEquals(2, DownloadManager.getUpdateCount());
    }

    @Test
    public void aPageOfAppsIsParsed() {
        AppListEntity page = new AppListEntity();
        // Each JSON key maps to its getter; the tag is parsed but not checked.
        page.parseResult("{\"code\":0,\"pageIndex\":2,\"pageSize\":20,\"apps\":[{\"appId\":5,\"title\":\"Chess\",\"size\":1024,\"tag\":\"热门\"}]}");
        assertEquals(0, page.getCode());
        assertEquals(2, page.getPageIndex());
        assertEquals(20, page.getPageSize());
        assertEquals(5, page.getApps().get(0).getAppId());
        assertEquals("Chess", page.getApps().get(0).getTitle());
        assertEquals(1024, page.getApps().get(0).getSize());
    }
}
