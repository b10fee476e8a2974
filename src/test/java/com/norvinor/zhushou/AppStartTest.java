/*
 * Starts the app under Robolectric and checks three things: the application object is
 * AppApplication, its static context and main handler are set, and each activity the manifest
 * declares names a class that can be loaded.
 */
package com.norvinor.zhushou;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationStartsAndActivitiesResolve() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(AppApplication.class, app.getClass());
        // The static accessor must hand back the very object that Robolectric created.
        assertSame(app, AppApplication.getmApplicationContext());
        assertNotNull(AppApplication.getMainHandler());
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // activities is null when the manifest declares none, and then the loop is skipped.
        if (activities != null) {
            for (ActivityInfo info : activities) {
                // ClassNotFoundException fails the test when a declared name has no class behind
                // it.
                Class.forName(info.name);
            }
        }
    }
}
