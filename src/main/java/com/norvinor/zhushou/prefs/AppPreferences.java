/*
 * Stores the app's settings and cached user state as typed key-value pairs in the
 * SharedPreferences returned by the inherited getPreferences(). Each setter opens an editor, puts
 * a value and calls apply(). apply() updates the in-memory map at once and writes to disk in the
 * background, so a getter called right after a setter already sees the new value. The user id,
 * session key and two notice flags are kept in AccountStore under the application context instead.
 * Several keys are built from a fixed prefix plus caller arguments, so a getter and its setter
 * must build exactly the same string. Getters return a per-key default when nothing is stored, and
 * the moderator and gold lookups first check isUserIdEmpty().
 */
package com.norvinor.zhushou.prefs;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.norvinor.core.manager.account.AccountStore;
import com.norvinor.zhushou.AppApplication;
import com.norvinor.zhushou.data.entity.ModeratorAuthorityType;
import com.norvinor.zhushou.util.DateUtils;
import com.norvinor.zhushou.util.StringUtils;
import com.norvinor.zhushou.util.prefs.BasePreferences;

import java.util.Map;

public class AppPreferences extends BasePreferences {

    /**
     * Prefix of every moderator authority key, whose full form is prefix + subject id + "_" + enum
     * name. hasAnyModeratorAuthority and clearModeratorAuthorities find entries by this prefix
     * alone, so no other key written here may start with it.
     */
    private static String moderatorAuthorityPrefix = "moderator_authority_";
    /**
     * Prefix for per-simulator emulator type ints, followed by the caller's simulatorKey, for
     * example "EMU_TYPE_" + "gba" gives "EMU_TYPE_gba".
     */
    private static String emuTypePrefix = "EMU_TYPE_";
    /**
     * Prefix for per-simulator emulator strings, kept separate from emuTypePrefix so the int and
     * the string for one simulatorKey never share a key.
     */
    private static String emuSimulatorPrefix = "EMU_SIMULATOR_";

    public static void setUserHonorName(String honorName) {
        // Same editor, put and apply() pattern as the other plain setters; getUserHonorName reads
        // this key back with "" as its default.
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("user_honor_name", honorName);
        spe.apply();
    }

    public static void setUserAvatar(String avatar) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("user_avatar", avatar);
        spe.apply();
    }

    public static void setUserAccount(String account) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("user_account", account);
        spe.apply();
    }

    /**
     * Only delegates, so a call through the legacy name also notifies UserIdHolder and writes to
     * AccountStore exactly as setUserId does.
     */
    @Deprecated()
    public static void setUserIdLegacy(String userId) {
        setUserId(userId);
    }

    public static void setSessionKey(String key) {
        // The session key is stored in AccountStore, not in getPreferences(), so clearing these
        // preferences leaves it in place.
        AccountStore.setSessionKey(AppApplication.getmApplicationContext(), key);
    }

    public static void setUserNickName(String nickName) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("user_nick_name", nickName);
        spe.apply();
    }

    public static void setUserMobile(String mobile) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("user_mobile", mobile);
        spe.apply();
    }

    /**
     * The holder is notified before AccountStore is written. On a null id, getUserId() therefore
     * still returns the outgoing id, which is what gets passed to onUserIdCleared.
     */
    public static void setUserId(String userId) {
        // A null id clears the current user; the previous id is handed over before it is replaced
        if (userId == null) {
            UserIdHolder.onUserIdCleared(getUserId());
        } else {
            UserIdHolder.onUserIdChanged(userId);
        }
        AccountStore.setUserId(
                AppApplication.getmApplicationContext(),
                userId);
    }

    public static void setDownloadRetry(boolean isDownloadRetry) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("download_retry", isDownloadRetry);
        spe.apply();
    }

    public static void setImageHost(String imageHost) {
        SharedPreferences.Editor spe = getPreferences().edit();
        // getImageHost reads this exact key spelling, so the setter and the getter must be changed
        // together or stored hosts stop being found.
        spe.putString("iamge_host", imageHost);
        spe.apply();
    }

    public static void setJingmoInstall(boolean isInstall) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("jingmo_install", isInstall);
        spe.apply();
    }

    public static void setAntiKill(boolean isAntiKill) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("anti_kill", isAntiKill);
        spe.apply();
    }

    /**
     * The default is true, so a device that never called setAntiKill counts as enabled.
     */
    public static boolean isAntiKill() {
        return getPreferences().getBoolean("anti_kill", true);
    }

    public static void setNewGameEnabled(boolean setNewGame) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("new_game", setNewGame);
        editor.apply();
    }

    public static void setShengxinInstall(boolean isShengxinInstall) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("shengxin_install", isShengxinInstall);
        spe.apply();
    }

    public static void setShengxinCloseInstall(boolean isShengxinInstall) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("shengxinclose_install", isShengxinInstall);
        spe.apply();
    }

    public static void setShengxinStateInstall(boolean isShengxinStateInstall) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("shengxinstate_install", isShengxinStateInstall);
        spe.apply();
    }

    public static void setTestVersion(boolean isTestVersion) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("test_version", isTestVersion);
        spe.apply();
    }

    /**
     * Stores the current epoch milliseconds. getRemindResetTime returns 0 until this has run once,
     * so any elapsed-time check against it treats a missing value as very old.
     */
    public static void updateRemindResetTime() {

        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putLong("last_check_remindreset", System.currentTimeMillis());
        spe.apply();
    }

    /**
     * Stores the current epoch milliseconds, read back by getLastCheckUpdateTime with 0 when it
     * has never been stored.
     */
    public static void updateCheckTime() {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putLong("last_check_update", System.currentTimeMillis());
        spe.apply();
    }

    public static void setArticleType(String articleType) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("article_type", articleType);
        spe.apply();
    }

    public static void setTopicHistoryRecord(String historyRecord) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("topic_history_record", historyRecord);
        spe.apply();
    }

    public static void setArticleHistoryRecord(String historyRecord) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("article_history_record", historyRecord);
        spe.apply();
    }

    public static void setAutoInstallRemind(boolean isAutoInstallRemind) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("auto_installremind", isAutoInstallRemind);
        spe.apply();
    }

    public static void setHistoryRecord(String historyRecord) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("history_record", historyRecord);
        spe.apply();
    }

    public static void setSdsPath(int sdsPath) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putInt("sds_path", sdsPath);
        spe.apply();
    }

    /**
     * The key is per user: with user id "42" the value goes to "aiwu_mysubject_42", and with no id
     * to plain "aiwu_mysubject". getMySubject builds the key the same way, so after the user
     * changes it reads a different entry.
     */
    public static void setMySubject(String mySubject) {
        String userSuffix = "";
        if (!StringUtils.isEmpty(getUserIdLegacy())) {
            userSuffix = "_" + getUserIdLegacy();
        }
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("aiwu_mysubject" + userSuffix, mySubject);
        spe.apply();
    }

    /**
     * The boolean is concatenated into the key, so system and non-system versions are stored apart
     * as "RECORD_VERSIONtrue" and "RECORD_VERSIONfalse".
     */
    public static void setRecordVersion(boolean isSystem, int version) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putInt("RECORD_VERSION" + isSystem, version);
        spe.apply();
    }

    /**
     * Keyed like setRecordVersion, giving "RECORD_VERSION_NAMEtrue" or "RECORD_VERSION_NAMEfalse".
     */
    public static void setRecordVersionName(boolean isSystem, String versionName) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("RECORD_VERSION_NAME" + isSystem, versionName);
        spe.apply();
    }

    /**
     * The concatenation runs left to right, so isSystem true and version 12 give the key
     * "RECORD_VERSION_TIPtrue12". Each version therefore keeps its own tip flag.
     */
    public static void setRecordVersionTip(boolean isSystem, int version, boolean versionTip) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("RECORD_VERSION_TIP" + isSystem + version, versionTip);
        spe.apply();
    }

    public static void setAppUpdate(boolean isUpdate) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("app_update", isUpdate);
        spe.apply();
    }

    public static void setDelApk(boolean isDelApk) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("del_apk", isDelApk);
        spe.apply();
    }

    public static void setDefaultNoVolume(boolean isDefaultNoVolume) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("default_no_volume", isDefaultNoVolume);
        spe.apply();
    }

    public static void setFavUpdate(boolean isUpdate) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("fav_update", isUpdate);
        spe.apply();
    }

    public static void setFullScreen(boolean isFullScreen) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("IS_FULL", isFullScreen);
        spe.apply();
    }

    public static void setNoNoticeDialog(boolean isNoNoticeDialog) {
        // The toggle flag is set to true whatever value is passed. After the first call,
        // isNoticeDialogAllowed depends only on the stored no_notice_dialog value.
        AccountStore.putBoolean(AppApplication.getmApplicationContext(), "is_notice_toggle_by_user", true);
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("no_notice_dialog", isNoNoticeDialog);
        spe.apply();
    }

    public static void setNeverOpenJingMo(boolean neverOpenJingMo) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("NeverOpenJingMo", neverOpenJingMo);
        spe.apply();
    }

    public static void setPlayWifi(boolean isPlayWifi) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("play_wifi", isPlayWifi);
        spe.apply();
    }

    public static void setBusinessAdvert(boolean isBusinessAdvert) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("business_advert", isBusinessAdvert);
        spe.apply();
    }

    public static void setBusinessAdvertVideo(boolean isBusinessAdvert) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("business_advert_video", isBusinessAdvert);
        spe.apply();
    }

    public static void setWifiRemind(boolean isWifiRemind) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("wifi_remind", isWifiRemind);
        spe.apply();
    }

    public static void setWifiAutoPlay(boolean isWifiAutoPlay) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("wifi_auto_play", isWifiAutoPlay);
        spe.apply();
    }

    public static void setNotificationPermission(boolean isNotificationPermission) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("notification_permission", isNotificationPermission);
        spe.apply();
    }

    public static void setMobileIp(String mobileIp) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("Mobile_Ip", mobileIp);
        spe.apply();
    }

    public static void setAiwuFeedbackTime(String feedbackTime) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("aiwu_feedback_time", feedbackTime);
        spe.apply();
    }

    public static void setEmotionShow(boolean isShow) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean("EMOTION_SHOW", isShow);
        spe.apply();
    }

    public static void setDailyDownload(String dailyDownload) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("daily_download", dailyDownload);
        spe.apply();
    }

    public static void setDailySearchGame(String dailySearchGame) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("daily_SearchGame", dailySearchGame);
        spe.apply();
    }

    public static void setDailyShare(String dailyShare) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("daily_Share", dailyShare);
        spe.apply();
    }

    /**
     * Although the parameter is named like a string, an int is stored, and getIgnoreUpdateMarket
     * returns 0 when nothing is stored.
     */
    public static void setIgnoreUpdateMarket(int packageNumStr) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putInt("ignore_update_market", packageNumStr);
        spe.apply();
    }

    public static void setAppUpdateFilter(String packages) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("app_update_filter", packages);
        spe.apply();
    }

    public static void setVideoHost(String videoHost) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("video_host", videoHost);
        spe.apply();
    }

    public static void setAppHost(String appHost) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("app_host", appHost);
        spe.apply();
    }

    public static void setNoticeAlertId(long noticeAlertId) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putLong("Notice_AlertId", noticeAlertId);
        spe.apply();
    }

    /**
     * Only counts from 1 to 5 are stored. For example, 8 or 0 returns without writing, and the
     * previous value stays (3 if none was ever stored).
     */
    public static void setDownloadThread(int threadCount) {
        if (threadCount > 5) {
            return;
        }
        if (threadCount < 1) {
            return;
        }
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putInt("download_thread", threadCount);
        spe.apply();
    }

    public static void setAdInfo(String adInfo) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("ad_info", adInfo);
        spe.apply();
    }

    public static void setNoticeAlertNum(int noticeAlertNum) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putInt("Notice_AlertNum", noticeAlertNum);
        spe.apply();
    }

    public static void setNoticeIgnoreNum(int noticeIgnoreNum) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putInt("notice_ignore_num", noticeIgnoreNum);
        spe.apply();
    }

    /**
     * Caller-chosen keys share one namespace with the fixed keys of this class, so a matching key
     * overwrites that setting. Among these methods, only this one can write the "boot" key that
     * isBootEnabled reads.
     */
    public static void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Generic string write, read back by getStringValue with null as the default. It shares the
     * same namespace as saveBoolean.
     */
    public static void setStringValue(String key, String value) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString(key, value);
        spe.apply();
    }

    /**
     * Returns true unconditionally, without touching storage.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Marks a favourite id as synced by storing "1" under "FavSync_" + fid. isFavSynced treats any
     * non-empty value as synced.
     */
    public static void setFavSynced(String fid) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("FavSync_" + fid, "1");
        spe.apply();
    }

    public static void setIgnoreNoticeId(long ignoreNoticeId) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putLong("ignore_notice_id", ignoreNoticeId);
        spe.apply();
    }

    public static void setEmuType(String emuType) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("emu_type", emuType);
        spe.apply();
    }

    /**
     * The alert time is kept per alert id, so each alert has its own entry "AppNotice_AlertTime_"
     * + alertId.
     */
    public static void setAppNoticeAlertTime(String alertId, String alertTime) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("AppNotice_AlertTime_" + alertId, alertTime);
        spe.apply();
    }

    public static void setLoginCountdownTime(long countdownTime) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putLong("login_countdowntime", countdownTime);
        spe.apply();
    }

    public static void setCommentColdTime(long commentColdTime) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong("Comment_ColdTime", commentColdTime);
        editor.apply();
    }

    /**
     * Per-alert counter read back by getAppNoticeAlertNum, which returns 1 for an alert that has
     * never been stored.
     */
    public static void setAppNoticeAlertNum(String alertId, int alertNum) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putInt("AppNotice_AlertNum_" + alertId, alertNum);
        spe.apply();
    }

    public static void setSkinColorCustomX(float x) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putFloat("aiwu_skin_color_customx", x);
        spe.apply();
    }

    public static void setSkinColorCustomY(float y) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putFloat("aiwu_skin_color_customy", y);
        spe.apply();
    }

    public static void setSkinColorCustomValue(int value) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putInt("aiwu_skin_color_value_custom", value);
        spe.apply();
    }

    public static void setSkinColorValue(int value) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putInt("aiwu_skin_color_value", value);
        spe.apply();
    }

    /**
     * The key joins both parts with underscores, for example key "home" and subKey "2" give
     * "AppFav_List_home_2". getAppFavList must receive the same pair.
     */
    public static void setAppFavList(String key, String subKey, String favList) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("AppFav_List_" + key + "_" + subKey, favList);
        spe.apply();
    }

    public static void setCommentTag(String tags) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("comment_tag", tags);
        spe.apply();
    }

    /**
     * Returns null rather than "" when nothing is stored, like several string getters here, so
     * callers must handle null.
     */
    public static String getHomeList() {
        return getPreferences().getString("home_list", null);
    }

    public static String getDailySearchGame() {
        return getPreferences().getString("daily_SearchGame", null);
    }

    /**
     * Mirrors the key building in setMySubject, and returns null when the current user has no
     * stored value.
     */
    public static String getMySubject() {
        String key = "aiwu_mysubject";
        if (!StringUtils.isEmpty(getUserIdLegacy())) {
            key += "_" + getUserIdLegacy();
        }
        return getPreferences().getString(key, null);
    }

    public static String getAiwuFeedbackTime() {
        return getPreferences().getString("aiwu_feedback_time", null);
    }

    /**
     * Returns null for any key never written through setStringValue.
     */
    public static String getStringValue(String key) {
        return getPreferences().getString(key, null);
    }

    public static String getDailyDownload() {
        return getPreferences().getString("daily_download", null);
    }

    public static String getDailyShare() {
        return getPreferences().getString("daily_Share", null);
    }

    /**
     * This getter defaults to "" while getHistoryRecord defaults to null, so the three history
     * getters differ on a missing value.
     */
    public static String getTopicHistoryRecord() {
        return getPreferences().getString("topic_history_record", "");
    }

    public static String getArticleType() {
        return getPreferences().getString("article_type", "");
    }

    public static String getArticleHistoryRecord() {
        return getPreferences().getString("article_history_record", "");
    }

    public static String getHistoryRecord() {
        return getPreferences().getString("history_record", null);
    }

    public static String getEmuType() {
        return getPreferences().getString("emu_type", "");
    }

    public static void setMobileArea(String mobileArea) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString("Mobile_Area", mobileArea);
        spe.apply();
    }

    public static String getUserAccount() {
        return getPreferences().getString("user_account", "");
    }

    public static String getUserAvatar() {
        return getPreferences().getString("user_avatar", "");
    }

    public static String getUserHonorName() {
        return getPreferences().getString("user_honor_name", "");
    }

    @Deprecated
    public static String getUserIdLegacy() {
        return getUserId();
    }

    /**
     * Reads from AccountStore, the same store setSessionKey writes to.
     */
    public static String getSessionKey() {
        return AccountStore.getSessionKey(AppApplication.getmApplicationContext());
    }

    /**
     * getUserIdLegacy, isUserIdEmpty, getMySubject and the moderator and gold checks all depend on
     * this AccountStore lookup.
     */
    public static String getUserId() {
        return AccountStore.getUserId(
                AppApplication.getmApplicationContext());
    }

    public static String getUserMobile() {
        return getPreferences().getString("user_mobile", "");
    }

    public static String getUserNickName() {
        return getPreferences().getString("user_nick_name", "");
    }

    /**
     * When no filter is stored, a fixed package name is returned as the default.
     */
    public static String getAppUpdateFilter() {
        return getPreferences().getString("app_update_filter", "com.tencent.mobileqq");
    }

    /**
     * The built-in host is used until setVideoHost stores another value.
     */
    public static String getVideoHost() {
        return getPreferences().getString("video_host", "https://video.appmedia.example");
    }

    public static String getImageHost() {
        return getPreferences().getString("iamge_host", "https://p.appcdn.example");
    }

    public static String getMobileIp() {
        return getPreferences().getString("Mobile_Ip", "");
    }

    public static String getAdInfo() {
        return getPreferences().getString("ad_info", null);
    }

    public static String getMobileArea() {
        return getPreferences().getString("Mobile_Area", "");
    }

    /**
     * The default is computed on every call from the current time rounded down to the hour. For
     * example, a call at 14:37 with no stored value returns that day's date with "14:00".
     */
    public static String getNewGameTime() {
        return getPreferences().getString("new_game_time", DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:00"));
    }

    public static String getCommentTag() {
        // The default is a pipe-separated list of tags, returned until setCommentTag stores
        // another.
        return getPreferences().getString("comment_tag", "画面|玩法|音乐|操控|剧情|亮点|缺点|上手难度|注意事项");
    }

    public static String getAppHost() {
        return getPreferences().getString("app_host", "https://d.appcdn.example");
    }

    public static String getAppNoticeAlertTime(String alertId) {
        return getPreferences().getString("AppNotice_AlertTime_" + alertId, null);
    }

    public static String getAppFavList(String key, String subKey) {
        return getPreferences().getString("AppFav_List_" + key + "_" + subKey, null);
    }

    public static long getNoticeAlertId() {
        return getPreferences().getLong("Notice_AlertId", 0);
    }

    public static long getLoginCountdownTime() {
        return getPreferences().getLong("login_countdowntime", 0);
    }

    public static long getRemindResetTime() {
        return getPreferences().getLong("last_check_remindreset", 0);
    }

    public static long getLastCheckUpdateTime() {
        return getPreferences().getLong("last_check_update", 0);
    }

    /**
     * getLong throws if the key holds a value of another type. The catch then removes the entry,
     * so later reads fall through to the stored default of 0 instead of failing again.
     */
    public static long getCommentColdTime() {
        SharedPreferences sp = getPreferences();
        try {
            return sp.getLong("Comment_ColdTime", 0);
        } catch (Exception e) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("Comment_ColdTime");
            editor.apply();
        }
        return 0;
    }

    public static long getIgnoreNoticeId() {
        // Returns -1 when nothing is stored, which keeps it apart from an id of 0 that was
        // actually saved.
        return getPreferences().getLong("ignore_notice_id", -1);
    }

    public static int getNoticeAlertNum() {
        // Returns 1 when nothing is stored.
        return getPreferences().getInt("Notice_AlertNum", 1);
    }

    public static int getAppNoticeAlertNum(String alertId) {
        return getPreferences().getInt("AppNotice_AlertNum_" + alertId, 1);
    }

    public static int getNoticeIgnoreNum() {
        return getPreferences().getInt("notice_ignore_num", 0);
    }

    /**
     * A non-int value under the key makes getInt throw, and the same default colour is then
     * returned. Unlike getCommentColdTime, the entry is not removed, so each call takes the catch
     * again.
     */
    public static int getSkinColorValue() {
        int colorValue;
        try {
            colorValue = getPreferences().getInt("aiwu_skin_color_value", Color.parseColor("#ef6c8c"));
        } catch (Exception e) {
            colorValue = Color.parseColor("#ef6c8c");

        }
        return colorValue;
    }

    /**
     * Returns 0 when no custom colour is stored.
     */
    public static int getSkinColorCustomValue() {
        return getPreferences().getInt("aiwu_skin_color_value_custom", 0);
    }

    /**
     * Must use the same isSystem value as setRecordVersion to hit "RECORD_VERSIONtrue" or
     * "RECORD_VERSIONfalse". Returns 0 when nothing is stored.
     */
    public static int getRecordVersion(boolean isSystem) {
        return getPreferences().getInt("RECORD_VERSION" + isSystem, 0);
    }

    public static float getSkinColorCustomX() {
        return getPreferences().getFloat("aiwu_skin_color_customx", 0);
    }

    public static float getSkinColorCustomY() {
        return getPreferences().getFloat("aiwu_skin_color_customy", 0);
    }

    public static int getSdsPath() {
        return getPreferences().getInt("sds_path", 0);
    }

    public static int getIgnoreUpdateMarket() {
        return getPreferences().getInt("ignore_update_market", 0);
    }

    /**
     * The default of 3 lies inside the 1 to 5 range that setDownloadThread accepts.
     */
    public static int getDownloadThread() {
        return getPreferences().getInt("download_thread", 3);
    }

    public static boolean isEmotionShow() {
        return getPreferences().getBoolean("EMOTION_SHOW", false);
    }

    public static boolean isJingmoInstall() {
        return getPreferences().getBoolean("jingmo_install", false);
    }

    public static boolean isShengxinInstall() {
        return getPreferences().getBoolean("shengxin_install", false);
    }

    public static boolean isShengxinStateInstall() {
        return getPreferences().getBoolean("shengxinstate_install", false);
    }

    public static boolean isShengxinCloseInstall() {
        return getPreferences().getBoolean("shengxinclose_install", false);
    }

    public static boolean isTestVersion() {
        return getPreferences().getBoolean("test_version", false);
    }

    /**
     * Returns a boxed Boolean built from the stored flag, false when no tip was stored for that
     * isSystem and version pair.
     */
    public static Boolean getRecordVersionTip(boolean isSystem, int version) {
        return getPreferences().getBoolean("RECORD_VERSION_TIP" + isSystem + version, false);
    }

    /**
     * Both an absent or empty id and the literal "0" count as no user. For example, null, "" and
     * "0" give true, and "42" gives false.
     */
    public static boolean isUserIdEmpty() {
        String userId = getUserId();
        return TextUtils.isEmpty(userId) || "0".equals(userId);
    }

    public static boolean isDownloadRetry() {
        return getPreferences().getBoolean("download_retry", true);
    }

    public static boolean isImageDisplayed() {
        // The key "ndisplay_image" is read with a default of false.
        return getPreferences().getBoolean("ndisplay_image", false);
    }

    public static boolean isAutoInstallRemind() {
        return getPreferences().getBoolean("auto_installremind", true);
    }

    public static boolean isAppUpdate() {
        return getPreferences().getBoolean("app_update", true);
    }

    public static boolean isDelApk() {
        return getPreferences().getBoolean("del_apk", true);
    }

    public static boolean isDefaultNoVolume() {
        return getPreferences().getBoolean("default_no_volume", true);
    }

    public static boolean isFavUpdate() {
        return getPreferences().getBoolean("fav_update", false);
    }

    public static boolean isFullScreen() {
        return getPreferences().getBoolean("IS_FULL", false);
    }

    /**
     * A trace of the three cases. With neither flag set, the result is true. With only the
     * download-online flag set, it is false. When the user has toggled, it is the stored
     * no_notice_dialog, defaulting to true.
     */
    public static boolean isNoticeDialogAllowed() {
        boolean isDownloadOnline = AccountStore.getBoolean(
                AppApplication.getmApplicationContext(), "is_notice_download_online_game");
        boolean isToggleByUser = AccountStore.getBoolean(
                AppApplication.getmApplicationContext(), "is_notice_toggle_by_user");
        // With neither flag set the dialog is allowed; otherwise only the user's own choice counts
        return isToggleByUser || isDownloadOnline
                ? isToggleByUser && getPreferences().getBoolean("no_notice_dialog", true)
                : true;
    }

    public static boolean isNeverOpenJingMo() {
        return getPreferences().getBoolean("NeverOpenJingMo", false);
    }

    public static boolean isPlayWifi() {
        return getPreferences().getBoolean("play_wifi", true);
    }

    public static boolean isWifiAutoPlay() {
        return getPreferences().getBoolean("wifi_auto_play", false);
    }

    public static boolean isNotificationPermission() {
        return getPreferences().getBoolean("notification_permission", true);
    }

    public static boolean isNewGame() {
        return getPreferences().getBoolean("new_game", true);
    }

    public static boolean isWifiRemind() {
        return getPreferences().getBoolean("wifi_remind", true);
    }

    /**
     * Defaults to true until saveBoolean("boot", false) is called.
     */
    public static boolean isBootEnabled() {
        return getPreferences().getBoolean("boot", true);
    }

    public static boolean isBusinessAdvert() {
        return getPreferences().getBoolean("business_advert", true);
    }

    public static boolean isBusinessAdvertVideo() {
        return getPreferences().getBoolean("business_advert_video", true);
    }

    /**
     * Any non-empty stored string counts as synced, and a missing entry reads as "", which gives
     * false.
     */
    public static boolean isFavSynced(String fid) {
        return !StringUtils.isEmpty(getPreferences().getString("FavSync_" + fid, ""));
    }

    /**
     * Returns false whenever no user is set, even if an authority key from an earlier user is
     * still stored. Otherwise it looks up the exact subject and enum-name key written by
     * setModeratorAuthority.
     */
    public static Boolean isModeratorAuthority(String fid, ModeratorAuthorityType authorityType) {
        if (isUserIdEmpty()) {
            return false;
        }
        return getPreferences().getBoolean(moderatorAuthorityPrefix + fid + "_" + authorityType.name(), false);
    }

    /**
     * Only the presence of a prefixed key is checked, not its value. This works because
     * setModeratorAuthority only ever writes true and clearModeratorAuthorities deletes entries
     * rather than writing false.
     */
    public static Boolean hasAnyModeratorAuthority() {

        if (isUserIdEmpty()) {
            return false;
        }
        Map<String, ?> allConfig = getPreferences().getAll();
        // An empty store means no authority, so the result is false without scanning.
        if (allConfig == null || allConfig.size() == 0) return false;
        for (Map.Entry<String, ?> item : allConfig.entrySet()) {
            if (item.getKey().startsWith(moderatorAuthorityPrefix)) {
                return true;
            }
        }
        return false;
    }

    public static Boolean getBooleanValue(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Returns "" when no emulator string is stored for this simulatorKey.
     */
    public static String getEmuSimulatorOf(String simulatorKey) {
        return getPreferences().getString(emuSimulatorPrefix + simulatorKey, "");
    }

    /**
     * Returns -1 when no emulator type is stored for this simulatorKey.
     */
    public static int getEmuTypeOf(String simulatorKey) {
        return getPreferences().getInt(emuTypePrefix + simulatorKey, -1);
    }

    /**
     * Returns 0 when no user is set, whatever amount is stored, so gold cached for a previous user
     * is not shown.
     */
    public static Long getUserGold(String appName) {
        if (isUserIdEmpty()) {
            return 0L;
        }
        return getPreferences().getLong("user_gold_" + appName, 0L);
    }

    /**
     * A null or empty key is ignored, so nothing is written in that case.
     */
    public static void removeKey(String key) {
        if (!StringUtils.isEmpty(key)) {
            SharedPreferences.Editor spe = getPreferences().edit();
            spe.remove(key);
            spe.apply();
        }
    }

    /**
     * Removes every entry that starts with the moderator authority prefix, whichever user or
     * subject it belongs to. This makes hasAnyModeratorAuthority return false afterwards.
     */
    public static void clearModeratorAuthorities() {
        Map<String, ?> allConfig = getPreferences().getAll();
        if (allConfig == null || allConfig.size() == 0) return;
        for (Map.Entry<String, ?> item : allConfig.entrySet()) {
            if (item.getKey().startsWith(moderatorAuthorityPrefix)) {
                // Each matching key is removed through removeKey, which uses its own editor and
                // apply() per entry.
                removeKey(item.getKey());

            }
        }
    }

    /**
     * The int code is mapped to an enum constant. If getValue yields null, nothing is stored.
     * Otherwise true is written under the prefix + subjectId + "_" + enum name key that
     * isModeratorAuthority reads.
     */
    public static void setModeratorAuthority(String subjectId, int authorityType) {
        ModeratorAuthorityType moderatorAuthorityType = ModeratorAuthorityType.getValue(authorityType);
        if (moderatorAuthorityType == null) return;
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putBoolean(moderatorAuthorityPrefix + subjectId + "_" + moderatorAuthorityType.name(), true);
        spe.apply();
    }

    /**
     * gold must not be null, because it is unboxed for putLong. The key is built per appName and
     * matches getUserGold.
     */
    public static void setUserGold(String appName, Long gold) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong("user_gold_" + appName, gold);
        editor.apply();
    }

    /**
     * Writes under emuTypePrefix + simulatorKey, the key getEmuTypeOf reads with its default of
     * -1.
     */
    public static void setEmuTypeOf(String simulatorKey, int emuType) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putInt(emuTypePrefix + simulatorKey, emuType);
        spe.apply();
    }

    /**
     * Writes under emuSimulatorPrefix + simulatorKey, the key getEmuSimulatorOf reads with its
     * default of "".
     */
    public static void setEmuSimulator(String simulatorKey, String emu) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString(emuSimulatorPrefix + simulatorKey, emu);
        spe.apply();
    }
}
