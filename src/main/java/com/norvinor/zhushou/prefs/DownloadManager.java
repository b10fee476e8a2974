package com.norvinor.zhushou.prefs;

import android.content.Context;

import com.norvinor.zhushou.AppApplication;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.http.ReportCallback;
import com.norvinor.zhushou.http.RequestFactory;
import com.lzy.okgo.request.base.Request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.norvinor.zhushou.data.entity.EmuGameEntity;
import com.norvinor.zhushou.util.file.ApkFileUtil;
import com.norvinor.zhushou.util.network.downloads.BRTask;
import com.norvinor.zhushou.util.network.downloads.DownloadTaskManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The download records, the installed apps and the apps with an update, as the screens read them. */
public class DownloadManager {
    /** Passed as the version code, finds the app's download of any version. */
    public static final int ANY_VERSION = -666;

    private static volatile List<AppEntity> installedApps = new ArrayList<>();
    private static final List<AppEntity> updateList = new ArrayList<>();
    private static int updateCount;

    public static DownloadEntity findDownload(long appId, int versionCode) {
        for (DownloadEntity entity : getDownloads()) {
            if (entity.getAppId() == appId && (versionCode == ANY_VERSION || entity.getVersionCode() == versionCode)) {
                return entity;
            }
        }
        return null;
    }

    public static List<DownloadEntity> getDownloads() {
        return DownloadDao.getAll(AppApplication.getmApplicationContext());
    }

    /** The downloads not finished yet. */
    public static int getDownloadCount() {
        int count = 0;
        for (DownloadEntity entity : getDownloads()) {
            if (entity.getStatus() != 2) {
                count++;
            }
        }
        return count;
    }

    /** Removes the app's download record. */
    public static void deleteDownload(Context context, AppEntity entity) {
        DownloadDao.delete(context, entity);
    }

    public static List<AppEntity> getInstalledApps() {
        return installedApps;
    }

    public static void setInstalledApps(List<AppEntity> apps) {
        installedApps = apps;
    }

    /** The apps that have an update; callers add and remove entries in it. */
    public static List<AppEntity> getUpdateList() {
        return updateList;
    }

    /** Sorts the apps by title. */
    public static void sortUpdateList(List<AppEntity> list) {
        final Collator collator = Collator.getInstance();
        Collections.sort(list, (a, b) -> collator.compare(String.valueOf(a.getTitle()), String.valueOf(b.getTitle())));
    }

    public static int getUpdateCount() {
        return updateCount;
    }

    public static void setUpdateCount(int count) {
        updateCount = count;
    }

    /** Tells the server that the download's file link is dead. */
    public static void reportBrokenLink(Context context, DownloadEntity entity) {
        Request request = RequestFactory.create("https://service.game-helper.example/v99/Method/Count.aspx", context);
        request.params("Act", "BrokenLink");
        request.params("AppId", entity.getAppId());
        request.params("FileLink", entity.getFileLink());
        request.execute(new ReportCallback());
    }

    /** Makes the app's download record (status 0, or the one already there) and starts the download. */
    public static void startAppDownload(Context context, AppEntity app) {
        DownloadEntity download = findDownload(app.getAppId(), app.getVersionCode());
        if (download == null) {
            download = JSON.parseObject(JSON.toJSONString(app, new SerializeConfig(true)), DownloadEntity.class,
                    new ParserConfig(true), JSON.DEFAULT_PARSER_FEATURE);
            DownloadDao.insert(context, download);
        }
        download.setStatus(0);
        DownloadDao.update(context, download);
        DownloadTaskManager.download(context, download);
    }

    /** Starts again the stored download of the app (any version). */
    public static void startDownloadTask(Context context, long appId, int cn) {
        DownloadEntity download = findDownload(appId, ANY_VERSION);
        if (download != null) {
            download.setStatus(0);
            DownloadDao.update(context, download);
            DownloadTaskManager.download(context, download);
        }
    }

    /** Starts again the stored download of the emulator game, or makes its record from the game and starts it. */
    public static void startEmuDownload(Context context, EmuGameEntity game) {
        if (findDownload(game.getId(), ANY_VERSION) == null) {
            JSONObject record = new JSONObject().fluentPut("appId", game.getId()).fluentPut("title", game.getGameName())
                    .fluentPut("icon", game.getIcon()).fluentPut("size", game.getFileSize())
                    .fluentPut("CN", -game.getEmuType()).fluentPut("fileLink", game.getFileLink())
                    .fluentPut("packageName", ""); // a ROM has none: its emulator is the type's default
            DownloadDao.insert(context, JSON.parseObject(record.toJSONString(), DownloadEntity.class,
                    new ParserConfig(true), JSON.DEFAULT_PARSER_FEATURE));
        }
        startDownloadTask(context, game.getId(), -1);
    }

    /** Deletes the download's file. */
    public static void deleteApk(Context context, DownloadEntity download) {
        BRTask task = new BRTask(download);
        ApkFileUtil.deleteFile(download.getmUnzipSize() > 0 ? task.getTargetFilePath(context) : task.getFilePath(context));
    }

    /** Stops the download; with deleteFile its file goes too. */
    public static void cancel(Context context, DownloadEntity download, boolean deleteFile) {
        DownloadTaskManager.cancel(context, download);
        if (deleteFile) {
            deleteApk(context, download);
        }
    }

    /** Removes the download's record. */
    public static void delete(Context context, DownloadEntity download) {
        deleteDownload(context, download);
    }
}
