/*
 * Decides what a download button shows and what pressing it does, for store apps, app updates and
 * emulator games. Each press looks up the stored DownloadEntity through DownloadManager and
 * compares it with the version installed on the device. It then pauses or resumes the task,
 * cancels an unzip, retries the install from the downloaded file, or starts a fresh download. A
 * new download passes its gates in a fixed order: the old-Android warning, then the mobile-data
 * reminder, then the minimum-SDK confirmation, before DownloadManager or the net-disk check screen
 * takes over. State lives in the DownloadEntity record, saved with DownloadDao after each change,
 * and in AppPreferences flags that choose which install prompts appear.
 */
package com.norvinor.zhushou.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.norvinor.zhushou.AppApplication;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.database.AppDataBase;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.data.entity.EmuGameEntity;
import com.norvinor.zhushou.data.type.GameTypeEnum;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.service.MessageService;
import com.norvinor.zhushou.ui.activity.DTCheckActivity;
import com.norvinor.zhushou.ui.activity.DownloadActivity;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.helper.ZipTaskHelper;
import com.norvinor.zhushou.util.file.ApkFileUtil;
import com.norvinor.zhushou.util.network.downloads.DownloadTaskManager;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.toast.NetworkUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Holds no fields; all the state it acts on lives in download records, the app database and
 * preferences.
 */
public class AppDownloadHelper {
    /**
     * Runs the same flow as checkSdkAndDownload with isNet set to true.
     */
    public static void startDownload(Context context, AppEntity appEntity) {
        checkSdkAndDownload(context, appEntity, true);
    }

    /**
     * Builds the button label. H5 games always show the start label. Without a record, the label
     * comes from comparing the installed version code with the app's. With a record, status 0
     * shows a percentage and status 1 the paused text. Any other status shows the unzip,
     * start-game or install-status text.
     */
    public static String getDownloadStatusText(Context pContext, AppEntity pApp) {
        if (GameTypeEnum.Companion.fromValue(pApp.getGameClassType()) == GameTypeEnum.GAME_TYPE_H5) {
            return pContext.getString(R.string.app_h5_btn_start);
        }
        DownloadEntity mDownload = DownloadManager.findDownload(pApp.getAppId(), pApp.getVersionCode());
        // A result of -1 is treated as not installed, and every branch below tests for it before
        // comparing versions.
        int code = NetworkUtils.getInstalledVersionCode(pContext,pApp.getPackageName());
        String status;
        if (mDownload == null) {
            if (code != -1) {
                if (code == pApp.getVersionCode()) {
                    status = pContext.getString(R.string.DT_START_GAME);
                } else if (code < pApp.getVersionCode()) {
                    status = pContext.getString(R.string.DT_START_UPDATE);
                } else {
                    // An installed version newer than the store's still shows the download label.
                    status = pContext.getString(R.string.DT_START_DOWNLOAD);
                }
            } else {
                status = pContext.getString(R.string.DT_START_DOWNLOAD);
            }
        } else {
            pickStatus:
            if (mDownload.getStatus() == 0) {
                // A zero size would divide by zero below, so it is shown as complete instead.
                if (pApp.getSize() == 0) {
                    status = "100%";
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                    // Example: 512 downloaded of 2048 gives 512 * 100 / 2048 = 25, formatted as
                    // "25.00%".
                    status = decimalFormat.format((float) (mDownload.getDownloadSize() * 100 / pApp.getSize())) + "%";
                }
            } else if (mDownload.getStatus() == 1) {
                status = pContext.getString(R.string.DT_START_PAUSE);
            } else {
                // An unzip counts as running when the unzip size is positive, the zip status is
                // not 1 and the cancel flag is clear.
                if (mDownload.getmUnzipSize() > 0 && mDownload.getZipStatus() != 1 && !mDownload.isCancelZip()) {
                    status = pContext.getString(R.string.dt_unziping);
                    // break pickStatus leaves the labelled if-else with status already set,
                    // skipping the version check and the array lookup below.
                    break pickStatus;
                }
                if (code != -1) {
                    if (code == pApp.getVersionCode()) {
                        status = pContext.getString(R.string.DT_START_GAME);
                        break pickStatus;
                    }
                }
                // The install status indexes this resource array directly, so it must stay within
                // the array's length or the lookup throws ArrayIndexOutOfBoundsException.
                String[] statusTxt = pContext.getResources().getStringArray(R.array.download_status);
                status = statusTxt[mDownload.getInstallStatus()];
            }
        }
        return status;
    }



    /**
     * Label variant keyed by id alone, used by getEmuGameStatusText. It accepts a record of any
     * version and does no installed-package check. Once the record is not downloading, paused or
     * unzipping, it shows the start-game text. The Context comes from the application.
     */
    public static String getDownloadStatusTextById(long pAppId, long pSize) {
        DownloadEntity mDownload = DownloadManager.findDownload(pAppId, DownloadManager.ANY_VERSION);
        Context context = AppApplication.getmApplicationContext();
        String status;
        if (mDownload == null) {
            status = context.getString(R.string.DT_START_DOWNLOAD);
        } else if (mDownload.getStatus() == 0) {
            // Uses the same zero-size guard and percentage formula as above, but against the
            // caller's size. Example: 300 of 1200 gives "25.00%".
            if (pSize == 0) {
                status = "100%";
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                status = decimalFormat.format((float) (mDownload.getDownloadSize() * 100 / pSize)) + "%";
            }
        } else if (mDownload.getStatus() == 1) {
            status = context.getString(R.string.DT_START_PAUSE);
        }
        else {
            if (mDownload.getmUnzipSize() > 0 && mDownload.getZipStatus() != 1 && !mDownload.isCancelZip()) {
                status = context.getString(R.string.DT_UNZIP_APP);
            } else {
                status = context.getString(R.string.DT_START_GAME);
            }
        }
        return status;
    }


    /**
     * First gate before any download. If the app declares a maximum SDK and the device is at or
     * above it, a warning dialog must be accepted; cancel does nothing. A maximum of 0 or less
     * means no limit.
     */
    public static void checkSdkAndDownload(Context context, AppEntity appEntity, Boolean isNet) {
        if (appEntity.getMaxSdkVersion() > 0) {
            if (Build.VERSION.SDK_INT >= appEntity.getMaxSdkVersion()) {
                DialogUtils.showDialog(context, "版本提醒", "此游戏专为旧版Android打造，因此可能无法正常运行。\n请确认是否继续下载。", "继续", (dialog, i) -> {
                    handleDownloadRequest(context, appEntity, isNet);
                }, "取消", null);
            } else {
                handleDownloadRequest(context, appEntity, isNet);
            }
        } else {
            handleDownloadRequest(context, appEntity, isNet);
        }
    }

    /**
     * Routes the press by the stored record for this exact version. With no record, an app already
     * installed at the same version is only refreshed in the database and reported installed; a
     * versionCode of 0 or less skips that check. Otherwise the network gate starts a new download.
     * A record with a negative CN goes to handleExistingDownload, and any other to
     * handleDownloadEntity.
     */
    private static void handleDownloadRequest(Context context, AppEntity appEntity, Boolean isNet) {
        DownloadEntity mDownload = DownloadManager.findDownload(appEntity.getAppId(), appEntity.getVersionCode());
        if (mDownload == null) {
            if(appEntity.getVersionCode() > 0){
                int code = NetworkUtils.getInstalledVersionCode(context, appEntity.getPackageName());
                if(code > -1 && code == appEntity.getVersionCode()){
                    AppDataBase.Companion.getInstance(context).appDao().updateApp(appEntity);
                    AppDataUtils.onAppInstalled(context,appEntity.getPackageName());
                    return;
                }
            }
            checkWifiAndDownload(context, appEntity);
        } else {
            if (mDownload.getCN() < 0) {
                handleExistingDownload(context, appEntity, mDownload);
            } else {
                handleDownloadEntity(context, appEntity, isNet, mDownload);
            }
        }
    }

    /**
     * Clears all progress and unzip state so the task starts from zero. Any running task for the
     * record is cancelled before a new one is started. The record is saved last, so the stored
     * copy holds the reset fields.
     */
    private static void resetAndStartDownload(Context context, DownloadEntity mDownload) {
        mDownload.setCancelZip(false);
        mDownload.setDataDownloadSize(0);
        mDownload.setApkDownloadSize(0);
        mDownload.setDownloadBeforeSize(0);
        mDownload.setZipSize(0);
        mDownload.setZipStatus(0);
        mDownload.setStatus(0);
        DownloadTaskManager.cancel(context, mDownload);
        DownloadTaskManager.download(context, mDownload);
        DownloadDao.update(context, mDownload);
    }

    /**
     * Handles a record with a negative CN. Status 0 is paused (set to 1, saved, task cancelled),
     * status 1 is resumed through submitTask, and a running unzip is flagged for cancel. Otherwise
     * the download is complete. The apk and zip paths are built from CN, rom name and file link,
     * and the next step depends on which file is on disk.
     */
    private static void handleExistingDownload(Context context, AppEntity appEntity, DownloadEntity mDownload) {
        if (mDownload == null) {
            checkWifiAndDownload(context, appEntity);
        } else if (mDownload.getStatus() == 0) {
            mDownload.setStatus(1);
            DownloadDao.update(context, mDownload);
            DownloadTaskManager.cancel(context, mDownload);
        } else if (mDownload.getStatus() == 1) {
            mDownload.setStatus(0);
            DownloadDao.update(context, mDownload);
            DownloadTaskManager.submitTask(context, mDownload);
        } else if (mDownload.getmUnzipSize() > 0 && mDownload.getZipStatus() != 1 && !mDownload.isCancelZip()) {
            // Only sets and saves the cancel flag; the unzip itself is not touched here.
            mDownload.setCancelZip(true);
            DownloadDao.update(context, mDownload);
        }
        else {
            String apkPath = FileLinkUtil.getApkPath(mDownload.getCN(),mDownload.getRomName(),mDownload.getFileLink());
            String zipPath = FileLinkUtil.getZipPath(mDownload);
            // With a positive unzip size the zip is checked first: if it is present, action 5 is
            // broadcast with the record. If only the apk is present, the unzip state is reset and
            // the record is handed to the emulator installer. If neither is present, the download
            // starts again from zero.
            if (mDownload.getmUnzipSize() > 0) {
                if (ApkFileUtil.isFileExists(zipPath)) {
                    Intent unzipIntent = new Intent(BroadcastActions.getAction(context, 5));
                    unzipIntent.putExtra("extra_object", mDownload);
                    context.sendBroadcast(unzipIntent);
                } else if (ApkFileUtil.isFileExists(apkPath)) {
                    mDownload.setCancelZip(false);
                    mDownload.setZipSize(0);
                    mDownload.setZipStatus(0);
                    DownloadDao.update(context, mDownload);
                    EmulatorUtil.Companion.getInstance().installGame(mDownload);
                } else {
                    resetAndStartDownload(context, mDownload);
                }
            } else {
                // For a plain apk, the same action 5 broadcast as in the zip case is sent.
                if (ApkFileUtil.isFileExists(apkPath)) {
                    // 补发广播
                    Intent unzipIntent = new Intent(BroadcastActions.getAction(context, 5));
                    unzipIntent.putExtra("extra_object", mDownload);
                    context.sendBroadcast(unzipIntent);
                } else {
                    resetAndStartDownload(context, mDownload);
                }
            }
        }
    }


    /**
     * Network gate for a new download. When the reminder preference is on and the network type is
     * neither 1 nor negative, a dialog must be accepted first; otherwise it proceeds directly. All
     * three paths do the same thing: for one fixed package name they open DownloadActivity first,
     * then call installOrShowNetDiskCheck with startDownload false, so net-disk apps go through
     * the check screen.
     */
    public static void checkWifiAndDownload(Context context, AppEntity appEntity) {
        if (AppPreferences.isWifiRemind()) {
            int status = NetworkUtils.getNetworkType(context);
            if (status != 1 && status >= 0) {
                DialogUtils.showDialog(context, "网络提醒", "当前使用非wifi流量下载，请确认是否继续", "继续", (dialog, i) -> {
                    if (appEntity.getPackageName().equals("com.norvinor.market")) {
                        context.startActivity(new Intent(context, DownloadActivity.class));
                    }
                    installOrShowNetDiskCheck(context, appEntity, false);
                }, "取消", null);
            } else {
                if (appEntity.getPackageName().equals("com.norvinor.market")) {
                    context.startActivity(new Intent(context, DownloadActivity.class));
                }
                installOrShowNetDiskCheck(context, appEntity, false);
            }
        } else {
            if (appEntity.getPackageName().equals("com.norvinor.market")) {
                context.startActivity(new Intent(context, DownloadActivity.class));
            }
            installOrShowNetDiskCheck(context, appEntity, false);
        }
    }


    /**
     * Thin wrapper; the label depends only on the game's id and file size.
     */
    public static String getEmuGameStatusText(Context context, EmuGameEntity emuGame) {
        return getDownloadStatusTextById(emuGame.getId(), emuGame.getFileSize());
    }

    /**
     * Handles a record with a CN of 0 or more. The installed version is read first because both
     * the null branch and the completed branch compare it. Status 0 pauses, 1 resumes, and a
     * running unzip is flagged for cancel. A completed record is reported installed, downloaded
     * again, unzipped again or passed to the install flow.
     */
    private static void handleDownloadEntity(Context context, AppEntity appEntity, Boolean isNet, DownloadEntity mDownload) {
        int code = NetworkUtils.getInstalledVersionCode(context,appEntity.getPackageName());
        if (mDownload == null) {
            // isNet matters only here: true checks the installed version first, and false always
            // goes to the network gate.
            if (isNet) {
                if(code != -1 && code == appEntity.getVersionCode()){
                    AppDataBase.Companion.getInstance(context).appDao().updateApp(appEntity);
                    AppDataUtils.onAppInstalled(context,appEntity.getPackageName());
                }else{
                    checkWifiAndDownload(context, appEntity);
                }

            } else {
                checkWifiAndDownload(context, appEntity);
            }
        } else if (mDownload.getStatus() == 0) {
            mDownload.setStatus(1);
            DownloadDao.update(context, mDownload);
            DownloadTaskManager.cancel(context, mDownload);
        } else if (mDownload.getStatus() == 1) {
            mDownload.setStatus(0);
            DownloadDao.update(context, mDownload);
            DownloadTaskManager.submitTask(context, mDownload);
        } else if (mDownload.getmUnzipSize() > 0 && mDownload.getZipStatus() != 1 && !mDownload.isCancelZip()) {
            mDownload.setCancelZip(true);
            DownloadDao.update(context, mDownload);
        }
        else {
            if(code != -1 && code == appEntity.getVersionCode()){
                AppDataBase.Companion.getInstance(context).appDao().updateApp(appEntity);
                AppDataUtils.onAppInstalled(context,appEntity.getPackageName());
            }else{
                // Unlike handleExistingDownload, the paths here come from the file link alone.
                String apkPath = FileLinkUtil.getApkPath(mDownload.getFileLink());
                String zipPath = FileLinkUtil.getZipPath(mDownload.getFileLink());
                // 安装文件不存在，需要重新下载
                if (mDownload.getmUnzipSize() > 0 && !ApkFileUtil.isFileExists(zipPath) || mDownload.getmUnzipSize() <= 0 && !ApkFileUtil.isFileExists(apkPath)) {
                    resetAndStartDownload(context, mDownload);
                } else if (mDownload.getmUnzipSize() > 0) {
                    // The zip is present, so the unzip state is cleared and extraction restarted
                    // before the record is saved.
                    mDownload.setCancelZip(false);
                    mDownload.setZipSize(0);
                    mDownload.setZipStatus(0);
                    ZipTaskHelper.startUnzip(context, mDownload);
                    DownloadDao.update(context, mDownload);
                } else {
                    // 校验文件MD5，不一致时发送广播并停止安装
                    if (!mDownload.getFileLink().contains(".25")) {
                        // Links containing ".25" skip the hash check. The stored MD5 is compared
                        // as-is with the upper-cased file hash, so a match needs it stored in
                        // upper case. An empty value on either side skips the comparison, and any
                        // exception while hashing is swallowed so the install goes ahead.
                        try {
                            File file;
                            if (mDownload.getmUnzipSize() > 0) {
                                file = new File(FileLinkUtil.getZipPath(mDownload.getFileLink()));
                            } else {
                                file = new File(FileLinkUtil.getApkPath(mDownload.getFileLink()));
                            }
                            if (file.exists()) {
                                String fileMd5 = ApkFileUtil.getMd5(file);
                                if (!StringUtils.isEmpty(fileMd5) && !StringUtils.isEmpty(mDownload.getMD5()) && !fileMd5.toUpperCase().equals(mDownload.getMD5())) {
                                    Intent md5Intent = new Intent(BroadcastActions.getAction(context, 16));
                                    md5Intent.putExtra("extra_object", mDownload);
                                    // Returning here stops before any install prompt; the action
                                    // 16 broadcast carries the record.
                                    context.sendBroadcast(md5Intent);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // When isJingmoInstall is set, action 11 is broadcast and DownloadActivity
                    // opened instead of any prompt.
                    if (AppPreferences.isJingmoInstall()) {
                        context.sendBroadcast(new Intent(BroadcastActions.getAction(context, 11)));
                        context.startActivity(new Intent(context, DownloadActivity.class));
                    } else {
                        String sysType = NetworkUtils.getSystemType();
                        // A matching system type skips the accessibility prompts and goes straight
                        // to showInstallPermissionPrompt.
                        if (!StringUtils.isEmpty(sysType) && sysType.equals("sys_miui")) {
                            showInstallPermissionPrompt(context, mDownload);
                        } else {
                            // The accessibility prompts appear only when installing is not already
                            // permitted.
                            if (!DialogUtils.isInstallPermitted(context)) {
                                // When isShengxinStateInstall is false and the prompt was never
                                // dismissed, the dialog offers to enable the feature. Both "open"
                                // and "don't remind" set setShengxinInstall(true), so later
                                // presses skip this dialog. "Close" falls back to the permission
                                // prompt.
                                if (!AppPreferences.isShengxinStateInstall()) {
                                    if (!AppPreferences.isShengxinInstall()) {
                                        DialogUtils.showDialog(context, "温馨提示", "开启省心装自动安装应用，无需手动点击", "马上开启", (dialog, i) -> {
                                            AppPreferences.setShengxinInstall(true);
                                            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                        }, "关闭", (dialog, i) -> {
                                            showInstallPermissionPrompt(context, mDownload);
                                        }, true, true, "不再提醒", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppPreferences.setShengxinInstall(true);
                                            }
                                        });
                                    } else {
                                        showInstallPermissionPrompt(context, mDownload);
                                    }
                                } else {
                                    // The state flag is set but the close flag is not, so the
                                    // dialog asks to re-enable the feature. "Close" here installs
                                    // directly without the permission prompt, and "don't remind"
                                    // sets the close flag.
                                    if (!AppPreferences.isShengxinCloseInstall()) {
                                        DialogUtils.showDialog(context, "温馨提示", "省心装意外关闭，是否需要重新开启", "马上开启", (dialog, i) -> {
                                            AppPreferences.setShengxinInstall(true);
                                            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                        }, "关闭", (dialog, i) -> {
                                            MessageService.installDownload(context, mDownload);
                                        }, true, true, "不再提醒", (dialog, i) -> {
                                            AppPreferences.setShengxinCloseInstall(true);
                                        });
                                    } else {
                                        showInstallPermissionPrompt(context, mDownload);
                                    }
                                }
                            } else {
                                showInstallPermissionPrompt(context, mDownload);
                            }
                        }


                    }

                }
            }


        }
    }

    /**
     * Last step before installing. When the close flag is set or the state flag is false, it
     * checks unknown-source permission: if missing, a dialog leads to settings, and otherwise
     * MessageService installs. When the state flag is set and the close flag is not, it shows the
     * re-enable dialog instead, whose "close" installs directly.
     */
    private static void showInstallPermissionPrompt(Context context, DownloadEntity mDownload) {
        if (AppPreferences.isShengxinCloseInstall() || !AppPreferences.isShengxinStateInstall()) {
            if (!DialogUtils.isUnknownSourcesAllowed(context)) {
                DialogUtils.showDialog(context, "申请未知来源安装权限", "您的手机需要授权安装未知来源权限，请先至设置中开启该权限。", "去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast needs context to be an Activity; any other Context throws
                        // ClassCastException when the button is pressed.
                        DialogUtils.openInstallPermissionSettings((Activity) context);
                    }
                }, "取消", null);
            } else {
                MessageService.installDownload(context, mDownload);
            }
        } else {
            DialogUtils.showDialog(context, "温馨提示", "省心装意外关闭，是否需要重新开启", "马上开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppPreferences.setShengxinInstall(true);
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    context.startActivity(intent);
                }
            }, "关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MessageService.installDownload(context, mDownload);
                }
            }, true, true, "不再提醒", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppPreferences.setShengxinCloseInstall(true);
                }
            });
        }
    }

    /**
     * Update flow with the same decisions as handleDownloadEntity. The record is looked up by the
     * old app id and the new version code. The net-disk value is copied onto the new entity before
     * anything reads it.
     */
    public static void handleAppUpdate(Context context, AppEntity appEntity, AppEntity newAppEntity, Boolean isNet) {
        DownloadEntity download = DownloadManager.findDownload(appEntity.getAppId(), newAppEntity.getVersionCode());
        int code = NetworkUtils.getInstalledVersionCode(context, newAppEntity.getPackageName());
        newAppEntity.setNetDisk(appEntity.getNetDisk());
        if (download == null) {
            if (isNet) {
                if(code != -1 && code == newAppEntity.getVersionCode()){
                    // The database refresh and the installed callback use the old entity, here and
                    // in the completed branch.
                    AppDataBase.Companion.getInstance(context).appDao().updateApp(appEntity);
                    AppDataUtils.onAppInstalled(context,appEntity.getPackageName());
                }else{
                    confirmAndStartUpdate(context, appEntity, newAppEntity);
                }
            } else {
                confirmAndStartUpdate(context, appEntity, newAppEntity);
            }
        } else if (download.getStatus() == 0) {
            download.setStatus(1);
            // Here the task is cancelled before the status is saved, the opposite order from
            // handleDownloadEntity.
            DownloadTaskManager.cancel(context, download);
            DownloadDao.update(context, download);
        } else if (download.getStatus() == 1) {
            download.setStatus(0);
            DownloadTaskManager.submitTask(context, download);
            DownloadDao.update(context, download);
        } else if (download.getmUnzipSize() > 0 && download.getZipStatus() != 1 && !download.isCancelZip()) {
            download.setCancelZip(true);
            DownloadDao.update(context, download);
        }
        else {
            if(code != -1 && code == newAppEntity.getVersionCode()){
                AppDataBase.Companion.getInstance(context).appDao().updateApp(appEntity);
                AppDataUtils.onAppInstalled(context,appEntity.getPackageName());
            }else{
                String apkPath = FileLinkUtil.getApkPath(download.getFileLink());

                String zipPath = FileLinkUtil.getZipPath(download.getFileLink());
                // 安装文件不存在，需要重新下载
                if (download.getmUnzipSize() > 0 && !ApkFileUtil.isFileExists(zipPath) || download.getmUnzipSize() <= 0 && !ApkFileUtil.isFileExists(apkPath)) {
                    // Progress is reset in place rather than through resetAndStartDownload, so no
                    // cancel is issued before the download starts.
                    download.setCancelZip(false);
                    download.setDataDownloadSize(0);
                    download.setApkDownloadSize(0);
                    download.setDownloadBeforeSize(0);
                    download.setZipSize(0);
                    download.setZipStatus(0);
                    download.setStatus(0);
                    DownloadTaskManager.download(context, download);
                    DownloadDao.update(context, download);
                } else if (download.getmUnzipSize() > 0) {
                    download.setCancelZip(false);
                    download.setZipSize(0);
                    download.setZipStatus(0);

                    ZipTaskHelper.startUnzip(context, download);
                    DownloadDao.update(context, download);
                } else {
                    // Matches the install flow in handleDownloadEntity, with three differences. No
                    // MD5 check is made, and the matching system type installs directly. Every
                    // "close" or already-dismissed path installs through MessageService without
                    // the unknown-source check.
                    if (AppPreferences.isJingmoInstall()) {
                        context.sendBroadcast(new Intent(BroadcastActions.getAction(context, 11)));
                        context.startActivity(new Intent(context, DownloadActivity.class));
                    } else {
                        String sysType = NetworkUtils.getSystemType();
                        if (!StringUtils.isEmpty(sysType) && sysType.equals("sys_miui")) {
                            MessageService.installDownload(context, download);
                        } else {
                            if (!DialogUtils.isInstallPermitted(context)) {
                                if (!AppPreferences.isShengxinStateInstall()) {
                                    if (!AppPreferences.isShengxinInstall()) {
                                        DialogUtils.showDialog(context, "温馨提示", "开启省心装自动安装应用，无需手动点击", "马上开启", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppPreferences.setShengxinInstall(true);
                                                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                                context.startActivity(intent);
                                            }
                                        }, "关闭", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MessageService.installDownload(context, download);
                                            }
                                        }, true, true, "不再提醒", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppPreferences.setShengxinInstall(true);
                                            }
                                        });
                                    } else {
                                        MessageService.installDownload(context, download);
                                    }
                                } else {
                                    if (!AppPreferences.isShengxinCloseInstall()) {
                                        DialogUtils.showDialog(context, "温馨提示", "省心装意外关闭，是否需要重新开启", "马上开启", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppPreferences.setShengxinInstall(true);
                                                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                                context.startActivity(intent);
                                            }
                                        }, "关闭", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MessageService.installDownload(context, download);
                                            }
                                        }, true, true, "不再提醒", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppPreferences.setShengxinCloseInstall(true);
                                            }
                                        });
                                    } else {
                                        MessageService.installDownload(context, download);
                                    }
                                }
                            } else {
                                MessageService.installDownload(context, download);
                            }

                        }

                    }

                }
            }


        }
    }


    /**
     * Network gate for updates, with the same conditions as checkWifiAndDownload but no
     * package-specific screen. It always passes startDownload true, so the net-disk check screen
     * is skipped.
     */
    private static void confirmAndStartUpdate(Context context, AppEntity appEntity, AppEntity newAppEntity) {
        if (AppPreferences.isWifiRemind()) {
            int status = NetworkUtils.getNetworkType(context);
            if (status != 1 && status >= 0) {
                DialogUtils.showDialog(context, "网络提醒", "当前使用非wifi流量下载，请确认是否继续", "继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        installOrShowNetDiskCheck(context, newAppEntity, true);
                    }
                }, "取消", null);
            } else {
                installOrShowNetDiskCheck(context, newAppEntity, true);
            }
        } else {
            installOrShowNetDiskCheck(context, newAppEntity, true);
        }
    }

    /**
     * Final gate. If the app needs a higher SDK than the device has, a confirm dialog must be
     * accepted first. With startDownload true it downloads directly. With false it downloads
     * directly only when getNetDiskSum is 0, and otherwise opens DTCheckActivity with the entity
     * as "extra_app".
     */
    private static void installOrShowNetDiskCheck(final Context context, final AppEntity appEntity, final boolean startDownload) {
        if (appEntity.getSdkVersion() > Build.VERSION.SDK_INT) {
            DialogInterface.OnClickListener dialogButtonListener = (dialog, which) -> {
                if (startDownload) {
                    DownloadManager.startAppDownload(context, appEntity);
                } else {
                    if (appEntity.getNetDiskSum() == 0) {
                        DownloadManager.startAppDownload(context, appEntity);
                    } else {
                        Intent intent = new Intent(context, DTCheckActivity.class);
                        intent.putExtra("extra_app", appEntity);
                        context.startActivity(intent);
                    }
                }
                // On the dialog path the entity is saved after the download starts or the check
                // screen opens; on the direct path below it is saved before.
                AppDataBase.Companion.getInstance(context).appDao().updateApp(appEntity);
                return;
            };
            DialogUtils.showConfirmDialog(context, context.getString(R.string.downlod_sdk_too_low), dialogButtonListener, null);
        } else {
            AppDataBase.Companion.getInstance(context).appDao().updateApp(appEntity);
            if (startDownload) {
                DownloadManager.startAppDownload(context, appEntity);
            } else {
                if (appEntity.getNetDiskSum() == 0) {
                    DownloadManager.startAppDownload(context, appEntity);
                } else {
                    Intent intent = new Intent(context, DTCheckActivity.class);
                    intent.putExtra("extra_app", appEntity);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Delegates to DownloadManager with the app id and cn; no gates run.
     */
    public static void startDownloadById(Context context, long appId, int cn) {
        DownloadManager.startDownloadTask(context, appId, cn);
    }

    /**
     * Emulator games pass only the network gate, with no SDK or installed-version checks.
     */
    public static void startEmuGameDownload(Context context, EmuGameEntity emuGame) {
        if (AppPreferences.isWifiRemind()) {
            int status = NetworkUtils.getNetworkType(context);
            if (status != 1 && status >= 0) {
                DialogUtils.showDialog(context, "网络提醒", "当前使用非wifi流量下载，请确认是否继续", "继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        DownloadManager.startEmuDownload(context, emuGame);
                    }
                }, "取消", null);
            } else {
                DownloadManager.startEmuDownload(context, emuGame);
            }
        } else {
            DownloadManager.startEmuDownload(context, emuGame);
        }
    }
}
