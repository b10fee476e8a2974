/*
 * Starts game package downloads, checks free space and the remote file length, and finishes each
 * one by saving its status, reporting to the service and starting verification and install steps.
 * startDownload registers the task in a static map, then checkRemoteSize sends a GET request. Its
 * DownloadSizeCallback reads the length and hands the transfer to TaskManager with a
 * DownloadProgressCallback, which calls onDownloadFinished once all bytes arrive. The map is
 * shared by every dispatcher instance and blocks a second start for a key while that key stays
 * registered; the finish, error, delete and no-space paths clear it.
 */
package com.norvinor.zhushou.util.thread;

import android.content.Context;
import android.content.Intent;

import com.norvinor.zhushou.AppApplication;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.http.ReportCallback;
import com.norvinor.zhushou.http.RequestFactory;
import com.norvinor.zhushou.downloader.TaskManager;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.data.entity.MissionEntity;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.util.EmulatorUtil;
import com.norvinor.zhushou.util.StringUtils;
import com.norvinor.zhushou.util.network.downloads.BRTask;
import com.norvinor.zhushou.util.toast.NetworkUtils;
import com.norvinor.zhushou.util.queue.KeyedTaskQueue;
import com.norvinor.zhushou.util.file.ApkFileUtil;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.helper.ZipTaskHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

public class DownloadDispatcher {

    private final   KeyedTaskQueue<String, BRTask>                      taskQueue = new KeyedTaskQueue<>();
    private final   Context                                             appContext;
    /**
     * registerTask and removeTask are static synchronized, so their updates to this map lock on
     * the class.
     */
    private static final Map<String, BRTask> tasks      = new HashMap<>();

    public DownloadDispatcher(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Keeps the first task registered under a key: a later call with the same key does nothing,
     * and an empty key or a null task is ignored.
     */
    private static synchronized void registerTask(String key, BRTask task) {
        if (StringUtils.isEmpty(key) || null == task) {
            return;
        }
        if (tasks.containsKey(key)) {
            return;
        }
        tasks.put(key, task);
    }

    /**
     * Unregisters a key so startDownload accepts it again; an empty key is ignored and an unknown
     * key changes nothing.
     */
    public static synchronized void removeTask(String key) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        tasks.remove(key);
    }

    /**
     * Sends a one-way count of a finished download with the app id, the legacy user id and the
     * class id. Any exception while building or sending the request is swallowed, so completion
     * handling goes on.
     */
    private void reportDownloadEnd(long id, long classId) {

        Request request;
        try {
            request = RequestFactory.create("https://service.game-helper.example/v99/Method/Count.aspx", appContext);
            request.params("Act", "DownEnd");
            request.params("AppId", id);
            request.params("UserId", AppPreferences.getUserIdLegacy());
            request.params("ClassId", classId);
            request.execute(new ReportCallback());
        } catch (Exception ex) {
            // reporting failures are ignored
        }
    }

    /**
     * Cancels and deletes the TaskManager entries under both the data URL and the tag, then
     * unregisters each one, skipping empty keys. The BRTask is built only to read those keys, and
     * the method returns true in every case.
     */
    public boolean deleteDownload(Context context, DownloadEntity downloadEntity) {

        BRTask task = new BRTask(downloadEntity);

        if (!StringUtils.isEmpty(task.getDataUrl())) {
            TaskManager.getInstance(context).cancel(task.getDataUrl());
            TaskManager.getInstance(context).delete(task.getDataUrl());
            removeTask(task.getDataUrl());
        }

        if (!StringUtils.isEmpty(task.getTag())) {
            TaskManager.getInstance(context).cancel(task.getTag());
            TaskManager.getInstance(context).delete(task.getTag());
            removeTask(task.getTag());
        }


        return true;
    }

    /**
     * Marks the entity failed with status -1, zero speed and not downloading, saves it, frees both
     * keys for a retry and broadcasts action 15 with the entity. DownloadSizeCallback calls this
     * when the remote length is not positive.
     */
    static void notifyTaskError(final Context context,BRTask task) {
        task.getDownloadEntity().setDownloading(false);
        task.getDownloadEntity().setStatus(-1);
        task.getDownloadEntity().setmCurrentSpeed(0);
        DownloadDao.update(context, task.getDownloadEntity());
        removeTask(task.getTag());
        removeTask(task.getDataUrl());

        Intent intent = new Intent(BroadcastActions.getAction(context, 15));

        intent.putExtra("extra_object", task.getDownloadEntity());
        context.sendBroadcast(intent);
    }

    /**
     * Null tasks, empty keys and keys that are already registered are ignored, so a second call
     * for a running key does nothing.
     */
    public void startDownload(String key, BRTask task) {

        if (task == null) {
            return;
        }

        if (StringUtils.isEmpty(key)) {
            return;
        }

        if (tasks.containsKey(key)) {
            return;
        }
        registerTask(key, task);
        // The space still needed is the entity's total size minus the bytes already on disk; for
        // example, a 500 MB package with 200 MB downloaded needs 300 MB free.
        final long size = task.getDownloadEntity().getSize();

        // For entities with an unzip size, the check uses the target file path and consults only
        // NetworkUtils.getAvailableSize.
        if (task.getDownloadEntity().getmUnzipSize() > 0L) {
            if (NetworkUtils.getAvailableSize(appContext) < size - ApkFileUtil.getSize(task.getTargetFilePath(appContext))) {
                // The no-space tip depends on the stored AppPreferences.getSdsPath() value: a
                // positive value picks the second message, otherwise the first.
                int path = AppPreferences.getSdsPath();
                Intent intent = new Intent(BroadcastActions.getAction(appContext, 6));
                if (path > 0) {
                    intent.putExtra("extra_object", appContext.getString(R.string.tips_no_free_space_game2));
                } else {
                    intent.putExtra("extra_object", appContext.getString(R.string.tips_no_free_space_game1));
                }
                appContext.sendBroadcast(intent);

                // The key is unregistered before returning, so the download can be started again
                // once space is freed.
                removeTask(key);
                return;
            }
        } else {
            long apkSize = size - ApkFileUtil.getSize(task.getFilePath(appContext));
            // Here the start is refused only when both the available size and the free space fall
            // below the remaining bytes.
            if (NetworkUtils.getAvailableSize(appContext) < apkSize && NetworkUtils.getFreeSpace() < apkSize) {
                Intent intent = new Intent(BroadcastActions.getAction(appContext, 6));
                int path = AppPreferences.getSdsPath();
                if (path > 0) {
                    intent.putExtra("extra_object", appContext.getString(R.string.tips_no_free_space_game2));
                } else {
                    intent.putExtra("extra_object", appContext.getString(R.string.tips_no_free_space_game1));
                }
                appContext.sendBroadcast(intent);
                removeTask(key);
                return;
            }
        }
        // Unzip entities fetch the data URL into the target path; other entities fetch the tag URL
        // into the APK file path. The flag tells the callbacks which size field to update.
        if (task.getDownloadEntity().getmUnzipSize() > 0L) {
            String url = task.getDataUrl();
            checkRemoteSize(url, appContext, task.getTargetFilePath(appContext), true, task);
        } else {
            String url = task.getTag();
            checkRemoteSize(url, appContext, task.getFilePath(appContext), false, task);
        }
    }


    /**
     * Reports the daily download task. On response code 0 it stores the current time, which
     * onDownloadFinished compares by calendar day, so later finishes on the same day skip this
     * report. The request is tagged so that onFinish can cancel it by that tag.
     */
    private void reportDailyDown() {

        PostRequest request = OkGo.post("https://service.game-helper.example/v99/User/MyTask.aspx");

        request.tag("dailyDown");

        request.params("UserId", AppPreferences.getUserIdLegacy());

        request.params("Act", "DailyDown");

        request.execute(new AbsCallback<MissionEntity>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<MissionEntity> response) {
                if (response.body().getCode() == 0) {
                    Date currentTime = new Date(System.currentTimeMillis());
                    AppPreferences.setDailyDownload(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(currentTime));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                OkGo.getInstance().cancelTag("dailyDown");
            }

            @Override
            public MissionEntity convertResponse(Response response) throws Throwable {
                MissionEntity responseEntity = new MissionEntity();
                responseEntity.parseResult(response.body().string());
                return responseEntity;
            }
        });
    }


    /**
     * A transfer starts only for entities whose status is 0. The size of the local partial file is
     * read before the request, so the callback can resume from it and compare it with the remote
     * length.
     */
    private void checkRemoteSize(final String url, final Context context, final String filePath, final boolean isUnzip, final BRTask task) {

        if (task.getDownloadEntity().getStatus() != 0) {
            return;
        }

        final long localSize = ApkFileUtil.getSize(filePath);

        GetRequest request = OkGo.get(url);
        request.headers("Referer", "http://www.game-helper.example/");

        request.execute(new DownloadSizeCallback(this,AppApplication.getmApplicationContext(),url,task,context,localSize,filePath,isUnzip));

    }


    /**
     * Marks the entity with status 2, zero speed and not downloading, saves it and frees both
     * keys. It then reports for a non-empty legacy user id, checks the MD5 when asked, broadcasts
     * success and, if auto install is enabled, starts install or unzip.
     */
    final void onDownloadFinished(final Context context, final BRTask task, boolean needCheckMd5) {
        task.getDownloadEntity().setDownloading(false);
        task.getDownloadEntity().setStatus(2);
        task.getDownloadEntity().setmCurrentSpeed(0);
        DownloadDao.update(context, task.getDownloadEntity());
        removeTask(task.getTag());
        removeTask(task.getDataUrl());

        if (!StringUtils.isEmpty(AppPreferences.getUserIdLegacy())) {

            String dailyDownTime = AppPreferences.getDailyDownload();

            // The class id falls back to 666 when getCN() is negative.
            long classId = 666;

            if (task.getDownloadEntity().getCN() >= 0) {
                classId = task.getDownloadEntity().getClassId();
            }
            reportDownloadEnd(task.getDownloadEntity().getAppId(), classId);

            if (!StringUtils.isEmpty(dailyDownTime)) {

                // This pattern stops at minutes, but the stored value also has seconds. parse
                // reads from the start of the string and ignores the trailing seconds, so only
                // year, month and day matter below.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);

                Date olderDate = null;
                try {
                    olderDate = formatter.parse(dailyDownTime);
                    Date currentTime = new Date(System.currentTimeMillis());

                    Calendar earlierdate = Calendar.getInstance();
                    Calendar laterdate = Calendar.getInstance();

                    earlierdate.setTime(olderDate);
                    laterdate.setTime(currentTime);

                    int earlierYear = earlierdate.get(Calendar.YEAR);
                    int earlierMonth = earlierdate.get(Calendar.MONTH);
                    int earlierDay = earlierdate.get(Calendar.DAY_OF_MONTH);

                    int laterYear = laterdate.get(Calendar.YEAR);
                    int laterMonth = laterdate.get(Calendar.MONTH);
                    int laterDay = laterdate.get(Calendar.DAY_OF_MONTH);

                    // The report is sent again only when the stored time falls on a different
                    // calendar day from now. An earlier time on the same day leaves all three
                    // fields equal, and an unparsable stored value skips the report.
                    if (earlierYear != laterYear || earlierMonth != laterMonth || earlierDay != laterDay) {
                        reportDailyDown();
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }


            } else {
                reportDailyDown();
            }
        }

        // The hash is taken from the same file the download wrote: the target path for unzip
        // entities, the APK path otherwise.
        if (needCheckMd5) {
            File file;
            try {

                if (task.getDownloadEntity().getmUnzipSize() > 0L) {
                    file = new File(task.getTargetFilePath(context));
                } else {
                    file = new File(task.getFilePath(context));
                }
                if (file.exists()) {
                    String md5 = ApkFileUtil.getMd5(file);

                    // The computed hash is upper-cased before comparison, and the check passes
                    // when either side is empty. A mismatch broadcasts action 16 with the entity
                    // and returns before the success tip and the install step; an exception here
                    // skips the check.
                    if (!StringUtils.isEmpty(md5) && !StringUtils.isEmpty(task.getDownloadEntity().getMD5()) && !md5.toUpperCase().equals(task.getDownloadEntity().getMD5())) {
                        Intent intent = new Intent(BroadcastActions.getAction(context, 16));
                        intent.putExtra("extra_object", task.getDownloadEntity());
                        context.sendBroadcast(intent);
                        return;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Intent intent = new Intent(BroadcastActions.getAction(context, 6));
        intent.putExtra("extra_object", context.getString(R.string.tips_download_success, task.getDownloadEntity().getTitle()));
        context.sendBroadcast(intent);

        // With auto install enabled, unzip entities with a negative getCN() go to EmulatorUtil.
        // Other unzip entities start unzipping and broadcast action 4, and APK entities broadcast
        // action 5 with the entity.
        if (AppPreferences.isAutoInstallRemind()) {
            if (task.getDownloadEntity().getmUnzipSize() > 0L) {
                Intent extraIntent;
                if (task.getDownloadEntity().getCN() < 0) {
                    EmulatorUtil.Companion.getInstance().installGame(task.getDownloadEntity());
                }else {
                    ZipTaskHelper.startUnzip(context, task.getDownloadEntity());
                    extraIntent = new Intent(BroadcastActions.getAction(context, 4));
                    context.sendBroadcast(extraIntent);
                }
            } else {
                Intent unzipIntent = new Intent(BroadcastActions.getAction(context, 5));
                unzipIntent.putExtra("extra_object", task.getDownloadEntity());
                context.sendBroadcast(unzipIntent);
            }
        }

    }


}
