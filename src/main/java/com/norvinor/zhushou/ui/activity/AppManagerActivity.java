/*
 * Shows a three-page manager for apps and package files: page 0 lists installed apps, page 1 lists
 * apps with updates next to an ignored list, and page 2 lists installable archives found on
 * storage. Nothing is built until the storage permissions are granted; then initViews creates the
 * pages and tabs, installed apps are filled in or reloaded in the background, a file scan starts,
 * and message 1 begins a tick that repeats every 1500 ms. Each tick, refreshStatus syncs the
 * visible update rows with their DownloadManager records and reacts to changes in network type.
 * The file scan runs on TaskExecutor threads and reports back through presenter messages 3, 9, 5
 * and 6, with canRefresh blocking a second scan until the run ends. The update and ignored lists
 * are always replaced together through changeAppUpdate, and ignore marks are stored in
 * IgnoreDatabase under type 3.
 */
package com.norvinor.zhushou.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.database.IgnoreDatabase;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.data.entity.ZipModel;
import com.norvinor.zhushou.http.JsonCallback;
import com.norvinor.zhushou.http.RequestFactory;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.prefs.TaskExecutor;
import com.norvinor.zhushou.ui.adapter.AmUpdateAdapter;
import com.norvinor.zhushou.ui.adapter.AppFileAdapter;
import com.norvinor.zhushou.ui.adapter.AppListAdapter2;
import com.norvinor.zhushou.ui.adapter.DetailAdapter;
import com.norvinor.zhushou.ui.permission.PermissionCallback;
import com.norvinor.zhushou.ui.permission.PermissionHelper;
import com.norvinor.zhushou.ui.widget.CustomTabLayout.TabLayout;
import com.norvinor.zhushou.ui.widget.CustomView.BorderTextView;
import com.norvinor.zhushou.ui.widget.CustomView.DownloadButton;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButton;
import com.norvinor.zhushou.ui.widget.MyViewPager;
import com.norvinor.zhushou.util.AppDataUtils;
import com.norvinor.zhushou.util.AppDownloadHelper;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.file.ApkFileUtil;
import com.norvinor.zhushou.util.file.UnzipController;
import com.norvinor.zhushou.util.network.downloads.DownloadTaskManager;
import com.norvinor.zhushou.util.network.http.BaseEntity;
import com.norvinor.zhushou.util.thread.UnzipButtonTask;
import com.norvinor.zhushou.util.toast.ApkInstallUtil;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.toast.NetworkUtils;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * Also acts as the PermissionCallback for its own PermissionHelper, so requestPermissionsSuccess
 * and requestPermissionsFail decide whether the screen is built at all.
 */
public class AppManagerActivity extends BaseActivity implements PermissionCallback {
    /**
     * Int extra read in onCreate into startTab: TYPE_UPDATE (1) opens the update page, 2 opens the
     * package page, and any other value, including a missing extra, opens the installed page.
     */
    public static final String EXTRA_TYPE = "extra_type";
    /** 可升级列表 */
    public static final int TYPE_UPDATE = 1;

    /**
     * Network type seen on the previous refreshStatus tick, compared with the values -1, 0 and 1;
     * onCreate seeds it so the first tick compares against the type at launch.
     */
    private int lastNetworkType = -1;
    // The downloads that a tick pauses for the network change: "继续" restarts only these, once.
    private final List<DownloadEntity> pausedTasks = new ArrayList<>();
    /** 存储器路径列表 */
    private String[] storagePaths = null;
    /**
     * Skin colour from AppPreferences, loaded in initViews; it tints the buttons, tab bar, refresh
     * spinners and the placeholder icon of archive rows, so scans must start after initViews.
     */
    private int themeColor;

    private MyViewPager viewPager;
    private LinearLayout bottomBar;
    /**
     * Operate button in the bottom bar; updateSelectionButton sets its label to the number of
     * checked installed apps.
     */
    private DownloadButton downloadButton;
    private RelativeLayout storageLayout;
    private ProgressButton storageProgress;
    private TextView usedSpaceText;
    private TextView freeSpaceText;
    private TabLayout tabLayout;
    private View installedTabView;
    private TextView installedTabText;
    private BorderTextView installedBadge;
    private View updateTabView;
    private TextView updateTabText;
    private BorderTextView updateBadge;
    private View packageTabView;
    private TextView packageTabText;
    /**
     * Holds the update list and its count text; changeAppUpdate makes it visible but never hides
     * it.
     */
    private LinearLayout updateContainer;
    private RecyclerView updateRecyclerView;
    private AmUpdateAdapter updateAdapter;
    private LinearLayout ignoredContainer;
    private RecyclerView ignoredRecyclerView;
    private AmUpdateAdapter ignoredAdapter;
    private TextView updateCountText;
    private TextView ignoredCountText;
    private EmptyView emptyView;
    private PermissionHelper permissionHelper;

    private AppListAdapter2 appListAdapter;
    private SwipeRefreshLayout installedRefresh;
    /**
     * Start page from EXTRA_TYPE, kept until initViews can apply it after the permission grant.
     */
    private int startTab;
    private View mainContentView;
    private SwipeRefreshLayout listRefresh;
    private ListView fileListView;
    private View searchHeaderView;
    private TextView searchHeaderText;
    private AppFileAdapter fileAdapter;
    /**
     * Replaced by a new list on every scanAppFiles run and filled from background threads
     * (scanStorage inserts at the front, scanAndroidData appends, loadZipIcons inserts archives at
     * index 0); fileAdapter receives it on messages 3, 9, 5 and 0.
     */
    private List<Map<String, Object>> appFileList;//apk包文件列表
    /**
     * Non-apk files from both scans; loadZipIcons moves only those whose archive holds a top-level
     * .apk into appFileList.
     */
    private List<Map<String, Object>> zipFileList;//zip文件列表
    /**
     * Free space measured once in initViews; the item click handler refuses to unzip an archive
     * whose unpacked size is larger than this.
     */
    private long availableSpace = 0;//可用的解压空间
    /**
     * Reassigned to a fresh map for every scanned file, so each list row owns its own map even
     * though both scan loops share this field.
     */
    private HashMap<String, Object> fileInfoMap = new HashMap<String, Object>();//文件基本信息
    /**
     * Set false when a scan starts and back to true on message 6 or 0; while it is false,
     * scanAppFiles only stops the spinner.
     */
    private boolean canRefresh = true;//是否可以刷新
    private int zipHeaderCount = 0;
    /**
     * True from the start of a scan until message 3 arrives; while it is set, selecting the
     * package page calls HiddenSplash(true).
     */
    private boolean splashPending = false;
    /**
     * Set once requestAppUpdate has filled both update lists, which turns later calls into no-ops.
     */
    private boolean updateLoaded = false;

    /**
     * Derives a state from the current and previous network types: 1 whenever the type is -1 (even
     * with no change), 2 on a change to 0, 3 on a change to 1, and 0 otherwise. For example, a
     * previous type of 0 and a current type of 1 give state 3, and every running download in view
     * is cancelled, saved as paused, and started again at once. A previous type of 1 and a current
     * type of 0 give state 2: those downloads stay paused and the confirmation dialog may appear.
     */
    private void refreshStatus() {
        // Only rows attached to the RecyclerView are visited, so items scrolled out of view are
        // not synced on this tick.
        int childCount = updateRecyclerView.getChildCount();
        int currentType = NetworkUtils.getNetworkType(activity);
        int state = 0;
        if (currentType == -1) {
            state = 1;
        }
        if (currentType == 0 && lastNetworkType != currentType) {
            state = 2;
        }
        if (currentType == 1 && lastNetworkType != currentType) {
            state = 3;
        }

        boolean pausedAny = false;
        for (int i = 0; i < childCount; i++) {
            View child = updateRecyclerView.getChildAt(i);
            LinearLayout layout = child.findViewById(R.id.ll_layout_update);
            // The layout's tag holds the row's AppEntity; child views without that layout are
            // skipped.
            if (layout == null) continue;
            ProgressButton button = child.findViewById(R.id.downloadButton);
            TextView textDownload = child.findViewById(R.id.textDownload);
            // 同步进度条下载状态
            AppEntity appEntity = (AppEntity) layout.getTag();
            // The record is looked up by both app id and version code, so a download for another
            // version of the same app does not drive this row.
            DownloadEntity downloadEntity = DownloadManager.findDownload(appEntity.getAppId(), appEntity.getVersionCode());
            if (downloadEntity == null || downloadEntity.getStatus() == -1) {
                button.setCurrentText(getString(R.string.download));
                continue;
            }
            // 0: 下载中 1: 暂停
            if (downloadEntity.getStatus() == 0) {
                // Any non-zero state pauses every running download shown: it is cancelled, stored
                // with status 1, and remembered in pausedTasks so the dialog's confirm button can
                // restart it.
                if (state != 0) {
                    downloadEntity.setStatus(1);
                    DownloadTaskManager.cancel(activity, downloadEntity);
                    DownloadDao.update(activity, downloadEntity);
                    pausedTasks.add(downloadEntity);
                    // On a change to type 1, the download just paused is restarted at once, but
                    // its entity stays in pausedTasks.
                    if (state == 3) {
                        downloadEntity.setStatus(0);
                        DownloadTaskManager.download(activity, downloadEntity);
                        DownloadDao.update(activity, downloadEntity);
                    }
                    pausedAny = true;
                }
                AnimationUtils.loadAnimation(activity, R.anim.coin_info_change_anim);
                button.setCurrentText(getString(R.string.download_progress));
                long size = downloadEntity.getDownloadSize();
                // Stores the size seen on this tick in the entity as its previous size.
                downloadEntity.setDownloadBeforeSize(size);
                // With zero bytes the row shows the waiting text; otherwise it shows the remaining
                // time, five spaces, then downloaded size over total size, for example the
                // formatted forms of 5 MB and 20 MB as "5 MB/20 MB".
                if (size == 0) {
                    textDownload.setText(R.string.waiting_download);
                } else {
                    textDownload.setText(AppInfoUtil.formatRemainingTime(size, downloadEntity.getmCurrentSpeed(), appEntity.getSize())
                            + "     " + AppInfoUtil.formatSize(size) + "/" + AppInfoUtil.formatSize(appEntity.getSize()));
                }
            } else if (downloadEntity.getStatus() == 1) {
                textDownload.setText(AppInfoUtil.formatSize(appEntity.getSize()));
                button.setCurrentText("继续");
            } else {
                // 解压状态 1: 解压完成
                if (downloadEntity.getmUnzipSize() > 0) {
                    // Any status other than -1, 0 or 1 is treated as the unzip stage: the
                    // unzip-progress label shows only while unzipped bytes exist, the zip status
                    // is not 1 and the unzip was not cancelled.
                    if (downloadEntity.getZipStatus() != 1 && !downloadEntity.isCancelZip()) {
                        button.setCurrentText(getString(R.string.unzip_progress));
                    } else {
                        button.setText(R.string.unzip);
                        textDownload.setText(AppInfoUtil.formatSize(appEntity.getSize()));
                    }
                } else {
                    button.setText(R.string.unzip);
                    textDownload.setText(AppInfoUtil.formatSize(appEntity.getSize()));
                }
            }
        }
        // The dialog needs three things together: the previous type was 1, this tick moved to -1
        // or 0, and this tick paused at least one download. The preference must also be on. Since
        // lastNetworkType is updated at the end of every tick, one change away from type 1 can
        // raise the dialog at most once.
        if ((state == 1 || state == 2) && lastNetworkType == 1 && pausedAny) {
            if (AppPreferences.isWifiRemind()) {
                // The cancel button has a null listener, so declining leaves the paused downloads
                // paused.
                DialogUtils.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The rows, and their count, are read again at click time.
                        for (int position = 0; position < updateRecyclerView.getChildCount(); position++) {
                            View  child = updateRecyclerView.getChildAt(position);
                            LinearLayout layout = child.findViewById(R.id.ll_layout_update);
                            if (layout == null) continue;
                            ProgressButton button = child.findViewById(R.id.downloadButton);
                            TextView textDownload = child.findViewById(R.id.textDownload);

                            // 同步进度条下载状态
                            AppEntity appEntity = (AppEntity) layout.getTag();
                            DownloadEntity downloadEntity = DownloadManager.findDownload(appEntity.getAppId(), appEntity.getVersionCode());
                            // On confirmation, rows whose record has status -1 are started, and
                            // rows that the network change paused are stopped and then started; a
                            // row the user paused stays. Rows with no record only get their label
                            // reset.
                            if (downloadEntity == null || downloadEntity.getStatus() == -1) {
                                button.setCurrentText(getString(R.string.download));
                                if (downloadEntity != null) {
                                    downloadEntity.setStatus(0);
                                    DownloadTaskManager.download(activity, downloadEntity);
                                    DownloadDao.update(activity, downloadEntity);
                                }
                                continue;
                            }
                            // A running download is only relabelled here, exactly as refreshStatus
                            // does for it.
                            if (downloadEntity.getStatus() == 0) {
                                AnimationUtils.loadAnimation(activity, R.anim.coin_info_change_anim);
                                button.setCurrentText(getString(R.string.download_progress));
                                long size = downloadEntity.getDownloadSize();
                                downloadEntity.setDownloadBeforeSize(size);
                                if (size == 0) {
                                    textDownload.setText(R.string.waiting_download);
                                } else {
                                    textDownload.setText(AppInfoUtil.formatRemainingTime(size, downloadEntity.getmCurrentSpeed(), appEntity.getSize())
                                            + "     " + AppInfoUtil.formatSize(size) + "/" + AppInfoUtil.formatSize(appEntity.getSize()));
                                }
                            } else if (downloadEntity.getStatus() == 1) {
                                textDownload.setText(AppInfoUtil.formatSize(appEntity.getSize()));
                                button.setCurrentText("继续");
                                // Only an entity that a network change paused is found in
                                // pausedTasks; it is removed, cancelled, downloaded again, and
                                // saved with status 0, so a second tap cannot restart it.
                                if (pausedTasks.remove(downloadEntity)) {
                                    downloadEntity.setStatus(0);
                                    DownloadTaskManager.cancel(activity, downloadEntity);
                                    DownloadTaskManager.download(activity, downloadEntity);
                                    DownloadDao.update(activity, downloadEntity);
                                }
                            } else {
                                if (downloadEntity.getmUnzipSize() > 0) {
                                    if (downloadEntity.getZipStatus() != 1 && !downloadEntity.isCancelZip()) {
                                        button.setCurrentText(getString(R.string.unzip_progress));
                                    } else {
                                        button.setText(R.string.unzip);
                                        textDownload.setText(AppInfoUtil.formatSize(appEntity.getSize()));
                                    }
                                } else {
                                    button.setText(R.string.unzip);
                                    textDownload.setText(AppInfoUtil.formatSize(appEntity.getSize()));
                                }
                            }
                        }
                    }
                }, "取消", null);
            }
        }
        // Stored after the loop, so the next tick compares against this one and a single change
        // triggers the pause logic once.
        lastNetworkType = currentType;
    }

    /** 设置每一页的内容 */
    private void setupPages(List<View> pageViews) {
        // The update page is inflated without a parent; DetailAdapter attaches it to the pager
        // later.
        View updatePage = layoutInflater.inflate(R.layout.layout_am_update, null);
        // This empty view belongs to the update page; requestAppUpdate shows it while no update
        // data is available.
        emptyView = updatePage.findViewById(R.id.emptyView);
        // 可升级列表
        updateRecyclerView = updatePage.findViewById(R.id.updateRecyclerView);
        updateRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        updateAdapter = new AmUpdateAdapter(null, activity, false);
        updateAdapter.bindToRecyclerView(updateRecyclerView);
        // Tapping a row's download button hands the entity to AppDownloadHelper.startDownload;
        // progress for that row then comes from the refreshStatus ticks.
        updateAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.downloadButton) {
                    AppEntity appEntity = (AppEntity) adapter.getData().get(position);
                    if (appEntity == null) return;
                    AppDownloadHelper.startDownload(activity, appEntity);
                }
            }
        });
        updateContainer = updatePage.findViewById(R.id.updateContainer);
        updateCountText = updatePage.findViewById(R.id.textView1);
        // Moves every row of the update list into the ignored list: each app gets an ignore record
        // of type 3, and the stored update count drops to 0.
        TextView updateAllButton = updatePage.findViewById(R.id.button18);
        updateAllButton.setTextColor(themeColor);
        updateAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user the button only opens LoginActivity and nothing is
                // ignored.
                if (AppPreferences.isUserIdEmpty()) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
                List<AppEntity> data = updateAdapter.getData();
                // An empty update list leaves everything unchanged.
                if (data.size() < 1) return;
                for (AppEntity entity : data) {
                    IgnoreDatabase.insert(AppManagerActivity.this.activity, entity.getAppId(), 3);
                }
                // Works on a copy of the ignored data so both lists are handed to changeAppUpdate
                // as new lists.
                List<AppEntity> ignoredList = new ArrayList<>(ignoredAdapter.getData());
                ignoredList.addAll(data);
                DownloadManager.setUpdateCount(0);
                changeAppUpdate(new ArrayList<>(), ignoredList);
            }
        });
        // 忽略列表
        ignoredRecyclerView = updatePage.findViewById(R.id.ignoreRecyclerView);
        ignoredRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ignoredAdapter = new AmUpdateAdapter(null, activity, true);
        ignoredAdapter.bindToRecyclerView(ignoredRecyclerView);
        // The button on an ignored row restores it: its ignore record is deleted, and it moves to
        // the end of the update list.
        ignoredAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.downloadButton) {
                    AppEntity appEntity = (AppEntity) adapter.getData().get(position);
                    if (appEntity == null) return;
                    IgnoreDatabase.delete(activity, appEntity.getAppId(), 3);
                    List<AppEntity> updateList = new ArrayList<>(updateAdapter.getData());
                    updateList.add(appEntity);
                    List<AppEntity> ignoreList = new ArrayList<>(ignoredAdapter.getData());
                    ignoreList.remove(appEntity);
                    //设置可升级列表状态
                    int count = DownloadManager.getUpdateCount() + 1;
                    if (count == -1) count = 0;
                    DownloadManager.setUpdateCount(count);
                    changeAppUpdate(updateList, ignoreList);

                }
            }
        });
        ignoredContainer = updatePage.findViewById(R.id.ignoredContainer);
        ignoredCountText = updatePage.findViewById(R.id.textView2);
        TextView clearButton = updatePage.findViewById(R.id.button19);
        clearButton.setTextColor(themeColor);
        // Restores every ignored app: all type-3 ignore records are deleted and the ignored rows
        // are appended after the current update rows; the stored update count is not changed here.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppPreferences.isUserIdEmpty()) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }

                IgnoreDatabase.deleteAll(AppManagerActivity.this.activity, 3);
                List<AppEntity> updateList = new ArrayList<>(updateAdapter.getData());
                updateList.addAll(ignoredAdapter.getData());
                changeAppUpdate(updateList, new ArrayList<>());
            }
        });
        // Inserted at index 1, so the installed page must already be at index 0; initViews then
        // appends the package page as index 2.
        pageViews.add(1, updatePage);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_appmanager);
        // The loading view stays until initViews hides it after the permission grant.
        showDefaultLoading();
        initSplash();
        // Seeds the previous type; without this the first tick would compare against -1, and a
        // current type of 0 would pause running downloads as if the network had changed.
        lastNetworkType = NetworkUtils.getNetworkType(activity);
        // 默认显示的Tab
        startTab = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (permissionHelper == null)
            permissionHelper = new PermissionHelper(this, this);
        // Until requestPermissionsSuccess runs initViews, every view field is still null.
        permissionHelper.request(getPermissionsRequestCode());
    }

    //刷新安装列表的数据
    @Override
    protected void refreshInstalledList() {
        // 获得列表数据
        List<AppEntity> appList = DownloadManager.getInstalledApps();
        // 设置列表数据适配器
        appListAdapter.setData(appList);
        // refreshTabs has an empty body in this class.
        refreshTabs();
        // Both branches set the same title; only the badge depends on the count, and it is hidden
        // for an empty list.
        if (appList.size() <= 0) {
            installedTabText.setText(R.string.title_installed_app);
            installedBadge.setVisibility(View.GONE);
        } else {
            installedTabText.setText(R.string.title_installed_app);
            installedBadge.setVisibility(View.VISIBLE);
            installedBadge.setText("" + appList.size());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending tick so the 1500 ms loop started by message 1 stops with the activity.
        presenter.removeMessages(1);
    }

    /**
     * Replaces the contents of both adapters at once and updates the counts. Callers build new
     * lists, for example a copy plus one moved entry, rather than changing adapter data in place.
     * The tab badge follows the size of the list passed in, not the stored update count.
     */
    public void changeAppUpdate(@NonNull List<AppEntity> list,@NonNull List<AppEntity> ignoredList ){
          // 可升级的应用数量
        updateAdapter.setNewData(list);
        updateUpdateCount(list.size());
        updateCountText.setText(String.format("共%d个应用更新", list.size()));
        ignoredCountText.setText(String.format("共%d个已经忽略的更新", ignoredList.size()));
        // An empty update list hides only the RecyclerView; the container with its count text
        // stays visible. An empty ignored list hides both the list and its container.
        if (list.size() > 0) {
            updateRecyclerView.setVisibility(View.VISIBLE);
            updateContainer.setVisibility(View.VISIBLE);
        } else {
            updateRecyclerView.setVisibility(View.GONE);
        }
        ignoredAdapter.setNewData(ignoredList);
        if (ignoredList.size() > 0) {
            ignoredRecyclerView.setVisibility(View.VISIBLE);
            ignoredContainer.setVisibility(View.VISIBLE);
        } else{
            ignoredRecyclerView.setVisibility(View.GONE);
            ignoredContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Moves the update row at position into the ignored list; position must be a valid index into
     * the update adapter's data. No IgnoreDatabase record is written here.
     */
    public  void ignoreItem(int position){
        AppEntity item = updateAdapter.getData().get(position);
        List<AppEntity> updateList = new ArrayList<>(updateAdapter.getData());
        updateList.remove(item);
        List<AppEntity> ignoreList = new ArrayList<>(ignoredAdapter.getData());
        ignoreList.add(item);
        // The stored update count is only changed for a logged-in user; the tab badge changes
        // either way through changeAppUpdate.
        if(!AppPreferences.isUserIdEmpty())
            DownloadManager.setUpdateCount(updateList.size());
        changeAppUpdate(updateList,ignoreList);
    }

    @Override
    public void onBackPressed() {
        // While the selection bar is showing, back clears the selection on page 0 instead of
        // leaving. On other pages, back does nothing while the bar is up. Before the storage
        // permission the views are not built, and back leaves.
        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
            // Clears every checked flag on DownloadManager's installed list and redraws; with no
            // row checked, updateSelectionButton then hides the bottom bar.
            if (viewPager.getCurrentItem() == 0) {
                // 获得列表数据
                List<AppEntity> appList = DownloadManager.getInstalledApps();
                setCheckedAll(false, appList);
                appListAdapter.notifyDataSetChanged();
                updateSelectionButton(appList);
            }
        } else {
            super.onBackPressed();
        }
    }

    /** 加载可更新列表，已忽略的应用放入忽略列表 */
    public void requestAppUpdate() {
        // Loads only once per activity. When the update list is null or empty, the flag stays
        // false, so the next page selection or list update (onDataUpdated) tries again.
        if (updateLoaded) {
            return;
        }
        List<AppEntity> list = DownloadManager.getUpdateList();
        if (list != null && !list.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            // Sorts DownloadManager's shared list in place before copying it, so the update and
            // ignored lists both keep that order.
            DownloadManager.sortUpdateList(list);
            List<AppEntity> updateList = new ArrayList<>(list);
            List<AppEntity> ignoreList = new ArrayList<>();
            // Each app with a type-3 ignore record moves from the update copy to the ignored list,
            // and the rest stay as updates.
            for (AppEntity entity : list) {
                if (IgnoreDatabase.contains(activity, entity.getAppId(), 3)) {
                    updateList.remove(entity);
                    ignoreList.add(entity);
                }
            }
            changeAppUpdate(updateList, ignoreList);
            updateLoaded = true;
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void requestPermissionsSuccess(int requestCode) {
        // Must run first: everything after it uses the views and adapters that it creates.
        initViews();

        List<AppEntity> list = DownloadManager.getInstalledApps();
        // A cached installed list is shown at once. Otherwise the list is reloaded in the
        // background, and the spinner is shown only if the installed page is the current one.
        if (list != null && list.size() > 0) {
            onDataUpdated();
        } else {
            if (viewPager.getCurrentItem() == 0) {
                installedRefresh.setRefreshing(true);
            }
            reloadInstalledApps();
        }
        // Not forced, so the file-list spinner stays hidden during this first scan.
        scanAppFiles(false);//扫描手机apk、zip文件
        // Starts the tick loop; each message 1 handler posts the next one.
        presenter.sendEmptyMessage(1);
    }

    @Override
    public void requestPermissionsFail(final int requestCode) {
        // The allow button asks again with the same request code, and the exit button closes the
        // activity.
        DialogUtils.showDialog(this, "权限提醒", "星河游戏盒子需要读写文件权限，请点击允许好让助手继续为您服务", "允许", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (permissionHelper != null) {
                    permissionHelper.request(requestCode);
                }
            }
        }, "退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, false, false);
    }


    /**
     * Runs on the scan thread after scanStorage and walks the Android/data directory under each
     * storage root recursively. It uses the same size filters as scanStorage, so it can also find
     * files that the media store does not index.
     */
    private void scanAndroidData() {
        try {
            // If this throws, storagePaths keeps the value that initViews loaded.
            storagePaths = NetworkUtils.getStoragePaths(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (storagePaths == null || storagePaths.length <= 0) {
            return;
        }
        if (activity == null) {
            return;
        }
        PackageManager packageManager = activity.getPackageManager();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String storagePath : storagePaths) {
            String dataPath = storagePath + "/Android/data";
            File dataFile = new File(dataPath);
            // A root without an Android/data directory is skipped.
            if (!dataFile.exists()) {
                continue;
            }
            if (!dataFile.isDirectory()) {
                continue;
            }
            // FileUtils.listFiles takes the extensions without dots and matches them recursively
            // (true).
            Collection files = FileUtils.listFiles(new File(dataPath), new String[]{"apk", "zip", "dpk", "gazip", "xapk", "gpk", "npk", "xpk"}, true);
            if (files != null && files.size() > 0) {
                for (Object file : files) {
                    File myFile = (File) file;
                    String filePath = myFile.getPath();
                    fileInfoMap = new HashMap<String, Object>();
                    if (filePath.toLowerCase().endsWith(".apk")) {
                        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                        // An .apk that PackageManager cannot parse is dropped.
                        if (packageInfo != null) {
                            ApplicationInfo appInfo = packageInfo.applicationInfo;
                            // Pointing both source paths at the archive lets PackageManager load
                            // the label and icon from the uninstalled file.
                            appInfo.sourceDir = filePath;
                            appInfo.publicSourceDir = filePath;
                            String appName = packageManager.getApplicationLabel(appInfo).toString();// 得到应用名
                            String packageName = appInfo.packageName; // 得到包名
                            String version = packageInfo.versionName; // 得到版本信息
                            Drawable icon = packageManager.getApplicationIcon(appInfo);

                            // The status text records whether a package with this name is
                            // installed on the device right now.
                            String status = isPackageInstalled(packageName) ? "已安装" : "未安装";
                            fileInfoMap.put("icon", icon);
                            fileInfoMap.put("FileName", appName);
                            fileInfoMap.put("FileInfo", status);
                            fileInfoMap.put("FileVersion", version + "   " + AppInfoUtil.formatSize(ApkFileUtil.getFileSize(myFile)));
                            fileInfoMap.put("FilePath", myFile.getPath());
                            list.add(fileInfoMap);
                        }
                    } else {
                        // Empty or unreadable sizes (zero or less) are skipped.
                        if (ApkFileUtil.getFileSize(myFile) <= 0) {
                            continue;
                        }
                        //npk游戏必须大于10M
                        boolean isZip = false;
                        // Sizes are compared in KB, so 10240 KB is 10 MB; for example an 8 MB file
                        // gives 8388608 / 1024 = 8192, which is below the limit, so it is skipped.
                        // This check is case-sensitive, while the .zip check lowercases the path.
                        if (filePath.endsWith(".npk") && Long.valueOf(ApkFileUtil.getFileSize(myFile) / 1024) < 10240) {
                            continue;
                        }
                        // Files reaching this branch do not end in .apk in lower case, so each one
                        // is flagged as an archive and goes to zipFileList rather than list.
                        if (!filePath.endsWith(".apk")) {//数据包
                            isZip = true;
                            //小于10M的zip文件跳过
                            if (filePath.toLowerCase().endsWith(".zip")) {
                                if (Long.valueOf(ApkFileUtil.getFileSize(myFile) / 1024) < 10240) {
                                    continue;
                                }
                            }
                        }
                        // Archive rows get the placeholder icon tinted with the theme colour;
                        // loadZipIcons may replace it later with a picture taken from the archive.
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_no_apk_file);
                        drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                        fileInfoMap.put("icon", drawable);
                        fileInfoMap.put("FileName", myFile.getName());
                        fileInfoMap.put("FileInfo", "含数据包游戏");
                        fileInfoMap.put("FileVersion", AppInfoUtil.formatSize(ApkFileUtil.getFileSize(myFile)));
                        fileInfoMap.put("FilePath", myFile.getPath());
                        if (isZip) {
                            fileInfoMap.put("IsZip", isZip);
                            zipFileList.add(fileInfoMap);
                        } else
                            list.add(fileInfoMap);
                    }
                }
            }
        }
        // Added after the media-store results that scanStorage placed in appFileList.
        appFileList.addAll(list);
    }

    /**
     * PackageManager throws when no package of that name is installed, and any exception here is
     * read as not installed.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = this.getPackageManager();
        boolean installed;
        try {
            // The class lock makes calls from different scan threads run this lookup one at a
            // time.
            synchronized (AppManagerActivity.class) {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            }
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }


    /**
     * Runs in the background: it stores the fresh installed list, checks it for updates, then
     * broadcasts action 8.
     */
    private void reloadInstalledApps() {
        // 后台刷新已安装应用列表并发送广播
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DownloadManager.setInstalledApps(NetworkUtils.loadInstalledApps(activity));
                AppDataUtils.checkUpdates(activity);
                //发送通知消息
                Intent intent = new Intent(BroadcastActions.getAction(activity, 8));
                // The broadcast is skipped if the activity reference is already gone when the task
                // finishes.
                if (activity != null)
                    activity.sendBroadcast(intent);
            }
        });
    }

    private void initViews() {
        themeColor = AppPreferences.getSkinColorValue();

        // Read once here; unzip requests are checked against this value for the rest of the
        // activity's life.
        availableSpace = NetworkUtils.getAvailableSize(activity);
        mainContentView = layoutInflater.inflate(R.layout.layout_listview3, null);
        EmptyView fileEmptyView = mainContentView.findViewById(R.id.emptyView);
        // 存储器视图
        storageLayout = mainContentView.findViewById(R.id.storageLayout);
        storageProgress = mainContentView.findViewById(R.id.storageProgress);
        storageProgress.setShowBorder(false);
        storageProgress.setState(1);
        usedSpaceText = mainContentView.findViewById(R.id.textUsedSpace);
        freeSpaceText = mainContentView.findViewById(R.id.textFreeSpace);
        // The views are built: the loading view of onCreate goes.
        hideProgress();
        HiddenSplash(false);
        // The header is attached to the file list by scanStorage and removed again on message 6.
        searchHeaderView = layoutInflater.inflate(R.layout.layout_am_file_listitem_header, null);
        searchHeaderText = searchHeaderView.findViewById(R.id.speicalbutton);
        searchHeaderText.setText("压缩包信息读取中");
        searchHeaderText.setVisibility(View.VISIBLE);

        // 返回键
        View backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);
        // 下载管理
        View downloadBtn = findViewById(R.id.btn_download);
        downloadBtn.setOnClickListener(clickListener);
        // 更多
        View storageBtn = findViewById(R.id.btn_more);
        bottomBar = findViewById(R.id.bottomBar);

        // Hidden until an installed app is checked; onBackPressed uses its visibility to choose
        // between clearing the selection and leaving.
        bottomBar.setVisibility(View.GONE);
        downloadButton = findViewById(R.id.btn_operate);
        downloadButton.setOnClickListener(clickListener);
        storageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileExplorerActivity.startActivity(activity);
            }
        });
        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        List<View> pageViews = new ArrayList<View>();
        View installedPage = layoutInflater.inflate(R.layout.layout_am_installed, null);
        installedRefresh = installedPage.findViewById(R.id.installedRefresh);
        installedRefresh.setColorSchemeColors(getResources().getColor(R.color.refresh_color_2));
        installedRefresh.setProgressBackgroundColorSchemeColor(themeColor);
        installedRefresh.setOnRefreshListener(installedRefreshListener);
        ListView appListView = installedPage.findViewById(R.id.listView);
        appListAdapter = new AppListAdapter2(activity);
        appListAdapter.setAppListListener(appListListener);
        appListView.setAdapter(appListAdapter);
        // The installed page goes in first as index 0, which setupPages relies on.
        pageViews.add(installedPage);
        // 设置每一页的内容
        setupPages(pageViews);

        listRefresh = mainContentView.findViewById(R.id.listView);
        listRefresh.setOnRefreshListener(reloadListener);
        listRefresh.setColorSchemeColors(getResources().getColor(R.color.refresh_color_2));
        listRefresh.setProgressBackgroundColorSchemeColor(themeColor);
        fileListView = mainContentView.findViewById(R.id.itemListView);
        fileListView.setVerticalScrollBarEnabled(false);
        fileListView.setScrollbarFadingEnabled(false);
        fileListView.setFastScrollEnabled(false);
        fileListView.setVerticalScrollBarEnabled(false);
        listRefresh.setOnRefreshListener(reloadListener);
        fileAdapter = new AppFileAdapter(this);
        fileListView.setOnItemClickListener(itemClickListener);
        fileEmptyView.setText("暂无安装包");
        fileListView.setEmptyView(fileEmptyView);
        fileListView.setAdapter(fileAdapter);
        // Appended after setupPages has inserted the update page, so this becomes page 2.
        pageViews.add(mainContentView);
        StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        // Fills storagePaths early; a failure is ignored, and scanAndroidData tries again.
        try {
            storagePaths = NetworkUtils.getStoragePaths(this);
        } catch (Exception e) {
            // 忽略
        }
        List<String> titles = new ArrayList<>();
        titles.add("已安装");
        titles.add("可更新");
        titles.add("安装包");
        DetailAdapter detailAdapter = new DetailAdapter(pageViews);
        detailAdapter.setPageTitles(titles);
        viewPager.setAdapter(detailAdapter);
        installedTabView = layoutInflater.inflate(R.layout.layout_tab_item4, null);
        installedTabText = installedTabView.findViewById(R.id.textView);
        installedBadge = installedTabView.findViewById(R.id.badgeText);
        installedTabText.setBackgroundColor(getResources().getColor(R.color.green));
        installedTabText.setTextColor(Color.WHITE);
        installedTabText.setText("已安装");
        installedTabText.getPaint().setFakeBoldText(true);
        installedBadge.setColors(Color.WHITE, Color.WHITE);
        updateTabView = layoutInflater.inflate(R.layout.layout_tab_item4, null);
        updateTabText = updateTabView.findViewById(R.id.textView);
        updateBadge = updateTabView.findViewById(R.id.badgeText);
        updateTabText.setBackgroundColor(getResources().getColor(R.color.green));
        updateTabText.setTextColor(Color.WHITE);
        updateBadge.setColors(Color.WHITE, Color.WHITE);
        updateTabText.setText("可更新");
        // The badge starts from the stored update count, and changeAppUpdate later replaces it
        // with the size of the loaded list.
        updateUpdateCount(DownloadManager.getUpdateCount());
        packageTabView = layoutInflater.inflate(R.layout.layout_tab_item4, null);
        packageTabText = packageTabView.findViewById(R.id.textView);
        packageTabText.setBackgroundColor(getResources().getColor(R.color.green));
        packageTabText.setTextColor(Color.WHITE);
        packageTabText.setText("安装包");
        tabLayout = findViewById(R.id.bar);
        tabLayout.setBackgroundColor(themeColor);
        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets its custom view. The selection listener below restyles the tab views by
        // position.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.setCustomView(installedTabView);
        tab = tabLayout.getTabAt(1);
        tab.setCustomView(updateTabView);
        tabLayout.getTabAt(2).setCustomView(packageTabView);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        tabLayout.setSelectedTabIndicatorHeight(AppInfoUtil.dp2px(activity, 2.5f));
        int color = Color.parseColor("#bbFFFFFF"); // alpha 73%
        tabLayout.setTabTextColors(color, Color.WHITE);
        // Selected tabs get white bold text; unselected tabs get the translucent colour and plain
        // text. Positions 0, 1 and 2 map to the three custom tab views.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    installedTabText.setTextColor(Color.WHITE);
                    installedTabText.getPaint().setFakeBoldText(true);
                    installedBadge.setColors(Color.WHITE, Color.WHITE);
                }
                if (position == 1) {
                    updateTabText.setTextColor(Color.WHITE);
                    updateTabText.getPaint().setFakeBoldText(true);
                    updateBadge.setColors(Color.WHITE, Color.WHITE);
                }
                if (position == 2) {
                    packageTabText.setTextColor(Color.WHITE);
                    packageTabText.getPaint().setFakeBoldText(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    installedTabText.setTextColor(color);
                    installedTabText.getPaint().setFakeBoldText(false);
                    installedBadge.setFillColors(color, color, color);
                }
                if (position == 1) {
                    updateTabText.setTextColor(color);
                    updateTabText.getPaint().setFakeBoldText(false);
                    updateBadge.setFillColors(color, color, color);
                }
                if (position == 2) {
                    packageTabText.setTextColor(color);
                    packageTabText.getPaint().setFakeBoldText(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
        // Opening a page here also fires the page-change listener, which loads updates for pages 0
        // and 1.
        switch (startTab) {
            case TYPE_UPDATE:
                viewPager.setCurrentItem(1);
                break;
            case 2:
                viewPager.setCurrentItem(2);
                break;
            default:
                viewPager.setCurrentItem(0);
                break;

        }

        // 更新存储空间信息
        long totalSpace = NetworkUtils.getTotalSize();
        // Used space is total minus free space, and both come from NetworkUtils.
        long usedSpace = totalSpace - NetworkUtils.getAvailableSize(activity);
        // Guards the percentage against division by zero; with a total of 0 the storage texts and
        // bar are left unset.
        if (totalSpace != 0) {
            // Computed in long arithmetic before conversion, so the fraction is dropped: for
            // example 1 used out of 3 gives 100 / 3 = 33.
            float usedPercent = ((100 * usedSpace) / totalSpace);
            usedSpaceText.setText("已用空间:" + AppInfoUtil.formatSize(usedSpace));
            freeSpaceText.setText("剩余空间:" + AppInfoUtil.formatSize(totalSpace - usedSpace));
            storageProgress.setProgress(usedPercent);
        }
    }

    /**
     * 读取压缩包中图片资源
     */
    private void loadZipIcons() {
        // Runs after message 9 and changes the search header text while archive icons are read on
        // a background thread.
        searchHeaderText.setText("星河君正在为您更新压缩包信息");
        zipHeaderCount = 1;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With no archives the run ends at once through message 6, which re-enables
                // scanning.
                if (zipFileList == null || zipFileList.size() <= 0) {
                    presenter.sendEmptyMessage(6);
                    return;
                }
                for (Map<String, Object> fileInfo : zipFileList) {
                    if (fileInfo.get("IsZip") == null) continue;
                    File localFile = new File((String) fileInfo.get("FilePath"));
                    HashMap<String, Object> zipInfo = null;
                    try {
                        zipInfo = readZipInfo(localFile);
                        // Archives without a top-level .apk are skipped, and so is any archive
                        // that fails to open or read.
                        if (!zipInfo.containsKey("IsApk")) continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    if (zipInfo == null || zipInfo.size() <= 0) continue;
                    if (zipInfo.get("IsApk") != null) {
                        Drawable pic = (Drawable) zipInfo.get("FilePic");
                        // An archive without a top-level .png keeps the tinted placeholder icon.
                        if (pic == null) {
                            pic = getResources().getDrawable(R.drawable.ic_no_apk_file);
                            pic.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                        }
                        fileInfo.put("icon", pic);
                        // Qualifying archives go to the front of the file list, and message 5
                        // redraws the list after each one.
                        appFileList.add(0, fileInfo);
                        presenter.sendEmptyMessage(5);
                    }
                }
                // Message 6 ends the scan cycle: it sets canRefresh and removes the search header.
                presenter.sendEmptyMessage(6);
            }
        });
    }

    /**
     * A count of zero or less hides the badge; both branches set the same title.
     */
    private void updateUpdateCount(int count) {
        if (count <= 0) {
            updateTabText.setText(R.string.title_update_app);
            updateBadge.setVisibility(View.GONE);
        } else {
            updateTabText.setText(R.string.title_update_app);
            updateBadge.setVisibility(View.VISIBLE);
            updateBadge.setText("" + count);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_back) {
                finish();
            } else if (id == R.id.btn_download) {
                Intent intent = new Intent(AppManagerActivity.this.activity, DownloadActivity.class);
                startActivity(intent);

            } else if (id == R.id.btn_operate) {

                // Selection always works on DownloadManager's installed list, whichever page is
                // showing.
                final List<AppEntity> list = DownloadManager.getInstalledApps();
                // 删除选中的应用，已开启静默安装时直接执行
                if (AppPreferences.isJingmoInstall()) {
                    confirmDelete(list);
                    // 通知数据改变
                    if (viewPager.getCurrentItem() == 0) {
                        appListAdapter.notifyDataSetChanged();
                    } else {
                        updateAdapter.notifyDataSetChanged();
                    }
                    updateSelectionButton(list);
                } else if (!AppPreferences.isJingmoInstall()
                        && AppPreferences.isNeverOpenJingMo()) {
                    // 点击后进入对话框界面，点击确定后删除
                    DialogUtils.showDialog(AppManagerActivity.this.activity, "温馨提示", "确定要删除吗", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmDelete(list);
                            // 通知数据改变
                            if (viewPager.getCurrentItem() == 0) {
                                appListAdapter.notifyDataSetChanged();
                            } else {
                                updateAdapter.notifyDataSetChanged();
                            }
                            updateSelectionButton(list);
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                } else {
                    // Otherwise the user is offered the settings screen; choosing to be reminded
                    // later saves that choice and deletes right away.
                    DialogUtils.showDialog(AppManagerActivity.this.activity, "温馨提示", "开启静默安装可以快速删除游戏(需要root)", "马上开启",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(
                                            AppManagerActivity.this.activity, SettingActivity.class);
                                    startActivity(intent);
                                }
                            }, "以后提醒", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppPreferences.setNeverOpenJingMo(true);

                                    confirmDelete(list);
                                    // 通知数据改变
                                    if (viewPager.getCurrentItem() == 0) {
                                        appListAdapter.notifyDataSetChanged();
                                    } else {
                                        updateAdapter.notifyDataSetChanged();
                                    }
                                    updateSelectionButton(list);
                                }
                            });
                }
            }

        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Pages 0 and 1 both try to load the update lists (a no-op once loaded), hide the
            // bottom bar and the storage strip, and turn the splash off.
            if (position == 0) {
                requestAppUpdate();
                viewPager.setCurrentItem(0);
                bottomBar.setVisibility(View.GONE);
                refreshTabs();
                HiddenSplash(false);
                storageLayout.setVisibility(View.GONE);
            } else if (position == 1) {
                requestAppUpdate();
                viewPager.setCurrentItem(1);
                bottomBar.setVisibility(View.GONE);
                refreshTabs();
                HiddenSplash(false);
                storageLayout.setVisibility(View.GONE);
            } else if (position == 2) {
                bottomBar.setVisibility(View.GONE);
                viewPager.setCurrentItem(2);
                // If a scan started and message 3 has not arrived yet, the splash is shown again
                // over the package page.
                if (splashPending)
                    HiddenSplash(true);
                // The storage usage strip appears only on the package page.
                storageLayout.setVisibility(View.VISIBLE);
            }
        }

    };


    private void scanAppFiles(boolean force) {
        // A scan that is still running blocks a new one; a pull-to-refresh during it only stops
        // the spinner.
        if (!canRefresh) {
            listRefresh.setRefreshing(false);
            return;
        }

        canRefresh = false;
        // Only a forced scan (pull to refresh) shows the spinner.
        listRefresh.setRefreshing(force);
        // New lists drop the old results; the adapter keeps showing the old data until message 3
        // hands over the new list.
        appFileList = new ArrayList<Map<String, Object>>();
        zipFileList = new ArrayList<Map<String, Object>>();
        splashPending = true;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The order matters: the media-store results are shown on message 3, Android/data
                // results are added before message 9, and message 9 then starts the archive icon
                // pass that ends with message 6.
                scanStorage(activity, new String[]{".apk", ".zip", ".dpk", ".gazip", ".xapk", ".gpk", ".npk", ".xpk"});
                presenter.sendEmptyMessage(3);
                scanAndroidData();
                presenter.sendEmptyMessage(9);

            }
        });

    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (appFileList != null && appFileList.size() > 0) {
                // The list's own item at the position: null for the search header.
                HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
                if (map != null && map.size() > 0) {
                    String path = (String) map.get("FilePath");
                    File file = new File(path);
                    // Rows pointing at a directory do nothing.
                    if (file.isDirectory()) {
                        return;
                    }
                    // The loading view is dismissed by message 2, 4 or 10, or directly once an
                    // unzip task starts.
                    showLoadingView();
                    if (path.toLowerCase().endsWith(".apk")) {
                        //直接安装apk文件
                        ApkInstallUtil.install(activity, path);

                        // The install is already handed off, so message 2 only dismisses the
                        // loading view.
                        presenter.sendEmptyMessage(2);
                    } else {
                        // 使用解压功能
                        ZipModel zipModel = UnzipController.parseZip(path);
                        if (zipModel != null) {
                            // An unzip that would need more than the free space measured in
                            // initViews is refused; for example 800 MB to unpack with 500 MB free
                            // sends message 4.
                            if (availableSpace < zipModel.getUnSize()) {
                                presenter.sendEmptyMessage(4);
                                return;
                            }
                            // The task shows its progress in the tapped row, so the loading view goes.
                            UnzipButtonTask unzipButtonTask = new UnzipButtonTask(activity, view, path, zipModel.getExportPath(), zipModel.getUnSize(), false, null);
                            unzipButtonTask.execute();//后台线程执行
                            dismissLoadingView();
                        } else {
                            presenter.sendEmptyMessage(10);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void handleMessage(Message msg) {
        // Message numbers used here: 1 the status tick, 2 install started, 3 media-store scan
        // done, 4 not enough space, 5 an archive icon was read, 6 archive pass done, 9
        // Android/data scan done, 10 unzip failed, and 0 a full reset of the loading and refresh
        // state.
        switch (msg.what) {
            case 1:
                // 刷新下载状态
                refreshStatus();
                // Shows the total download count on the download button, hidden when it is zero.
                TextView textView = findViewById(R.id.textNumber);
                int count = DownloadManager.getDownloadCount();
                textView.setVisibility(count <= 0 ? View.INVISIBLE : View.VISIBLE);
                textView.setText("" + count);
                // Removing first keeps exactly one pending tick, even if message 1 was posted
                // again elsewhere.
                presenter.removeMessages(1);
                presenter.sendEmptyMessageDelayed(1, 1500);
                break;
            case 4:
                // 解压空间不足
                dismissLoadingView();
                DialogUtils.showToast(activity, "您没有可用的解压空间，请清理空间后重试");
                break;
            case 2:
                // 安装已执行
                dismissLoadingView();
                break;
            case 3:
                // 媒体库扫描完成
                fileAdapter.setData(appFileList);
                listRefresh.setRefreshing(false);
                HiddenSplash(false);
                splashPending = false;
                break;
            case 9:
                // 刷新安装包列表
                fileAdapter.setData(appFileList);
                // 压缩包处理
                if (zipFileList != null && zipFileList.size() > 0) {
                    // Archives found by either scan get their icons read next; without archives
                    // the cycle ends straight away.
                    loadZipIcons();
                } else {
                    presenter.sendEmptyMessage(6);
                }
                break;
            case 5:
                // 压缩包图标读取完成
                fileAdapter.setData(appFileList);
                break;
            case 6:
                // 压缩包处理结束
                canRefresh = true;
                fileListView.removeHeaderView(searchHeaderView);
                zipHeaderCount = 0;
                break;
            case 10:
                // 解压失败
                dismissLoadingView();
                DialogUtils.showToast(activity, "该压缩包解压失败，请查看文件是否完整");
                break;
            case 0:
                dismissLoadingView();
                fileAdapter.setData(appFileList);
                listRefresh.setRefreshing(false);
                canRefresh = true;
                break;
            default:
                super.handleMessage(msg);
        }
    }

    private void refreshTabs() {
    }

    private void updateSelectionButton(List<AppEntity> list) {
        // Zero checked rows resets the label and hides the bar; otherwise the label shows the
        // checked count.
        int checkedCount = countChecked(list);// 获得列表选中数量
        if (checkedCount <= 0) {
            downloadButton.setCurrentText(getString(R.string.operate));
            bottomBar.setVisibility(View.GONE);
        } else {
            downloadButton.setCurrentText(getString(R.string.selected, ""
                    + checkedCount));
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPackageRemoved(String packageName) {
        // 应用卸载
        List<DownloadEntity> list = DownloadManager.getDownloads();
        if (list != null && list.size() > 0) {
            for (final DownloadEntity entity : list) {
                // 找到相关的App
                if (packageName.equals(entity.getPackageName())) {
                    entity.setStatus(2);
                    DownloadDao.update(activity, entity);
                }
            }
        }
        List<AppEntity> appList = updateAdapter.getData();
        // The update lists are only rebuilt when the update page has rows.
        if (appList.size() > 0) {
            List<AppEntity> appEntityList = DownloadManager.getUpdateList();
            AppEntity removeEntity = null;
            // If several update entries share the package name, the last one found is removed.
            for (int i = 0; i < appEntityList.size(); i++) {
                AppEntity entity = appEntityList.get(i);
                // 找到相关的App
                if (packageName.equals(entity.getPackageName())) {
                    removeEntity = entity;
                }
            }
            // When nothing matched, removeEntity is null and the list is unchanged.
            appEntityList.remove(removeEntity);
            // As in ignoreItem, the stored count changes only for a logged-in user.
            if(!AppPreferences.isUserIdEmpty())
                DownloadManager.setUpdateCount(appEntityList.size());
            List<AppEntity> updateEntityList = new ArrayList<>(appList);
            for(AppEntity item:appList)
            {
                // Rows are matched by app id; the ignored list is passed through unchanged.
                if (removeEntity != null && item.getAppId() == removeEntity.getAppId()) {
                    updateEntityList.remove(item);
                }
            }
            changeAppUpdate(updateEntityList,new ArrayList<>(ignoredAdapter.getData()));
        }
    }

    @Override
    protected void onDataUpdated() {
        // 获得列表数据
        List<AppEntity> list = DownloadManager.getInstalledApps();
        // 设置列表数据适配器
        appListAdapter.setData(list);
        // Also retries the update lists when an earlier load found nothing.
        requestAppUpdate();

        refreshTabs();
        // Ends the pull-to-refresh that installedRefreshListener started.
        if (installedRefresh.isRefreshing()) {
            installedRefresh.setRefreshing(false);
        }
        if (list.size() <= 0) {
            installedTabText.setText(R.string.title_installed_app);
            installedBadge.setVisibility(View.GONE);
        } else {
            installedTabText.setText(R.string.title_installed_app);
            installedBadge.setVisibility(View.VISIBLE);
            installedBadge.setText("" + list.size());
        }
    }

    @Override
    protected void onAppListChanged(String packageName) {
        // Unlike onDataUpdated, this only refreshes the installed list and its badge.
        List<AppEntity> list = DownloadManager.getInstalledApps();
        appListAdapter.setData(list);
        if (list.size() <= 0) {
            installedTabText.setText(R.string.title_installed_app);
            installedBadge.setVisibility(View.GONE);
        } else {
            installedTabText.setText(R.string.title_installed_app);
            installedBadge.setVisibility(View.VISIBLE);
            installedBadge.setText("" + list.size());
        }
    }

    /**
     * 全部存储器扫描
     */
    private void scanStorage(Context context, String[] types) {
        // This runs on the scan thread, so the header is attached on the UI thread; removing it
        // first means it is never attached twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fileListView.removeHeaderView(searchHeaderView);
                    fileListView.addHeaderView(searchHeaderView);
                    searchHeaderText.setText("星河君正在努力搜索亲的应用");
                }
            });
        }
        // Queries the media store's external files table rather than walking directories.
        Uri external = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA,
                MediaStore.Images.Media.TITLE};
        // Builds one OR of suffix matches on the data column, for example types ".apk" and ".zip"
        // give "_data LIKE '%.apk' OR _data LIKE '%.zip'".
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            if (i != 0) selection.append(" OR ");
            selection.append(MediaStore.Files.FileColumns.DATA);
            selection.append(" LIKE '%");
            selection.append(types[i]);
            selection.append("'");
        }
        // Sorted by modification date ascending; the loop below walks from the last row back, so
        // the newest files come first.
        Cursor cursor = context.getContentResolver().query(external, projection, selection.toString(), null, MediaStore.Files.FileColumns.DATE_MODIFIED);
        // With no cursor the method returns early; the caller still sends message 3 and shows an
        // empty list.
        if (cursor == null) {
            return;
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (cursor.moveToLast()) {
            final PackageManager packageManager = context.getPackageManager();
            do {
                String path = cursor.getString(0);
                File file = new File(path);
                fileInfoMap = new HashMap<String, Object>();
                if (path.toLowerCase().endsWith(".apk")) {
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null) {
                        ApplicationInfo appInfo = packageInfo.applicationInfo;
                        appInfo.sourceDir = path;
                        appInfo.publicSourceDir = path;
                        String appName = packageManager.getApplicationLabel(appInfo).toString();// 得到应用名
                        String packageName = appInfo.packageName; // 得到包名
                        String version = packageInfo.versionName; // 得到版本信息
                        Drawable icon = packageManager.getApplicationIcon(appInfo);
                        String status = isPackageInstalled(packageName) ? "已安装" : "未安装";
                        fileInfoMap.put("icon", icon);
                        fileInfoMap.put("FileName", appName);
                        fileInfoMap.put("FileInfo", status);
                        fileInfoMap.put("FileVersion", version + "   " + AppInfoUtil.formatSize(ApkFileUtil.getFileSize(file)));
                        fileInfoMap.put("FilePath", file.getPath());
                        list.add(fileInfoMap);
                    }
                } else {
                    if (ApkFileUtil.getFileSize(file) <= 0) {
                        // Inside a do-while, continue jumps to moveToPrevious, so a skipped row
                        // still moves the cursor on.
                        continue;
                    }
                    //npk游戏必须大于10M
                    boolean isZip = false;
                    if (path.endsWith(".npk") && Long.valueOf(ApkFileUtil.getFileSize(file) / 1024) < 10240) {
                        continue;
                    }
                    if (!path.endsWith(".apk")) {
                        isZip = true;
                        //小于10M的zip文件跳过
                        if (path.toLowerCase().endsWith(".zip")) {
                            if (Long.valueOf(ApkFileUtil.getFileSize(file) / 1024) < 10240) {
                                continue;
                            }
                        }
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_no_apk_file);
                    drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                    fileInfoMap.put("icon", drawable);
                    fileInfoMap.put("FileName", file.getName());
                    fileInfoMap.put("FileInfo", "含数据包游戏");
                    fileInfoMap.put("FileVersion", AppInfoUtil.formatSize(ApkFileUtil.getFileSize(file)));
                    fileInfoMap.put("FilePath", file.getPath());
                    if (isZip) {
                        fileInfoMap.put("IsZip", isZip);
                        zipFileList.add(fileInfoMap);
                    } else
                        list.add(fileInfoMap);
                }
            } while (cursor.moveToPrevious());
            // Media-store rows go to the front, ahead of anything scanAndroidData appends later.
            appFileList.addAll(0, list);
        }
        cursor.close();
    }

    /**
     * 读取压缩包信息
     */
    private HashMap<String, Object> readZipInfo(File myFile) throws Exception {
        HashMap<String, Object> resMap = new HashMap<String, Object>();
        // Entry names are decoded as GBK by Apache Ant's ZipFile, which takes the encoding as its
        // second argument.
        ZipFile zipFile = new ZipFile(myFile, "GBK");
        Enumeration entries = zipFile.getEntries();
        boolean checkApk = false, checkPng = false;
        // Reading stops as soon as both a top-level .apk and a top-level .png have been seen.
        while (entries.hasMoreElements() && (!checkApk || !checkPng)) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String entryName = entry.getName();
            // Collapses doubled slashes so that a stray empty path segment is not counted as an
            // extra level.
            entryName = entryName.replace("//", "/");
            // 只读取一级目录
            if (!hasAtMostSeparators(entryName, '/', 0) || entry.isDirectory()) {
                continue;
            }

            if (entryName.endsWith(".apk")) {
                resMap.put("IsApk", true);
                checkApk = true;
            } else if (entryName.endsWith(".png")) {
                InputStream in = zipFile.getInputStream(entry);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                Drawable icon = new BitmapDrawable(bitmap);
                resMap.put("FilePic", icon);
                checkPng = true;
            }
        }
        zipFile.close();
        return resMap;
    }

    /**
     * Returns whether c occurs at most count times. With count 0: "a/b" counts one separator and
     * returns 1 <= 0, false; "a/b/c" already returns false at the second separator because 1 > 0.
     */
    private boolean hasAtMostSeparators(String entryName, char c, int count) {
        int separatorCount = 0;
        for (int i = 0; i < entryName.length(); i++) {
            if (entryName.charAt(i) == c) {
                if (separatorCount > count) return false;
                else separatorCount++;
            }
        }
        return separatorCount <= count;
    }


    /**
     * 设置列表选中状态
     */
    private void setCheckedAll(boolean isChecked, List<AppEntity> list) {
        for (AppEntity item : list) {
            item.setChecked(isChecked);
        }
    }

    /**
     * 统计列表中选中的件数
     */
    private int countChecked(List<AppEntity> list) {
        int count = 0;
        for (AppEntity item : list) {
            if (item.isChecked()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public String[] getPermissions() {
        // These are the permissions PermissionHelper asks for; the screen is built only after they
        // are granted.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code 0 is used by onCreate and passed back to the success and failure callbacks.
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results handled by the helper stop here; any other request goes to the base class.
        if (permissionHelper.handleResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    private void confirmDelete(final List<AppEntity> list) {
        // Only a rooted device with silent install on asks for confirmation here; in every other
        // case the checked apps are deleted at once.
        if (AppInfoUtil.isRooted()) {
            if (AppPreferences.isJingmoInstall()) {
                // 点击后进入对话框界面，点击确定后删除
                DialogUtils.showDialog(AppManagerActivity.this, "温馨提示", "确定要删除吗", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteChecked(list);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            } else {
                deleteChecked(list);
            }
        } else {
            deleteChecked(list);
        }
    }

    private void deleteChecked(final List<AppEntity> list) {

        // On the installed page checked apps are uninstalled by package name; on other pages their
        // download is deleted instead.
        for (int i = 0; i < list.size(); i++) {
            AppEntity entity = list.get(i);
            if (entity.isChecked()) {
                // 已安装的列表
                if (viewPager.getCurrentItem() == 0) {
                    // 执行卸载应用
                    AppDataUtils.uninstall(activity, entity.getPackageName());
                } else {
                    // 删除下载任务
                    DownloadManager.deleteDownload(activity, entity);
                }
            }
            // Every entity ends up unchecked, whether or not it was checked, so the selection is
            // cleared after the operation.
            entity.setChecked(false);
        }
    }

    private AppListAdapter2.AppListListener appListListener = new AppListAdapter2.AppListListener() {

        @Override
        public void onCheckedChanged() {
            // 获得列表数据
            List<AppEntity> list = DownloadManager.getInstalledApps();
            updateSelectionButton(list);
        }

        @Override
        public void onOpenDetail(AppEntity appEntity) {
            // Rows with no package name cannot be looked up and are ignored.
            if (appEntity == null) return;
            if (TextUtils.isEmpty(appEntity.getPackageName())) return;
            openAppDetailByPackage(appEntity.getPackageName());
        }
    };



    /**
     * 根据包名打开应用详情页
     *
     * @param packageName packageName
     */
    private void openAppDetailByPackage(String packageName) {
        // Posts Act=getAppId with the package name to the service, which answers with the app id
        // for that package.
        PostRequest<BaseEntity> request = RequestFactory.post("https://service.example/v99/Method/Get.aspx", activity);
        request.params("Act", "getAppId");
        request.params("PackageName", packageName);
        request.execute(new JsonCallback<BaseEntity>(activity) {
            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity entity = new BaseEntity();
                // The raw body is parsed into a BaseEntity, whose code and message drive
                // onSuccess.
                entity.parseResult(response.body().string());
                return entity;
            }

            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request) {
                // The loading view covers the whole request; onFinish dismisses it for success and
                // failure alike.
                showLoadingView();
            }

            @Override
            public void onFinish() {
                dismissLoadingView();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity entity = response.body();
                // Code 0 means the message holds the app id as a decimal string for
                // Long.parseLong. The detail screen gets an AppEntity that carries only this id,
                // under "extra_app". Any other code shows the message as a toast.
                if (entity.getCode() == 0) {
                    //解析成功，进入详情页
                    AppEntity entityApp = new AppEntity();
                    entityApp.setAppId(Long.parseLong(entity.getMessage()));
                    Intent detailIntent = new Intent(activity, AppDetailXuanTingActivity.class);
                    detailIntent.putExtra("extra_app", entityApp);
                    startActivity(detailIntent);
                } else {
                    //toast报错原因
                    DialogUtils.showToast(activity, entity.getMessage());
                }
            }
        });
    }
    private SwipeRefreshLayout.OnRefreshListener installedRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Reloads in the background; the spinner is turned off in onDataUpdated.
            reloadInstalledApps();
        }

    };
    private SwipeRefreshLayout.OnRefreshListener reloadListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A forced scan; if one is already running, canRefresh is false and only the spinner
            // is stopped.
            scanAppFiles(true);//扫描手机apk、zip文件
        }
    };
}
