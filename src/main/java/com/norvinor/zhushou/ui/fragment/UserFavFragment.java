/*
 * Shows another user's favourite apps as a paged list and, once a second, repaints the download
 * controls of the rows on screen. initViews wires pull-to-refresh and load-more to loadFavorites,
 * which uses the loading flag to block overlapping requests and then replaces or appends adapter
 * data according to the page index the server returns. onViewCreated starts a WeakHandler loop in
 * which message 1 calls refreshDownloadButtons and posts itself again, and onDestroy removes it.
 * refreshDownloadButtons compares the current network type with lastNetworkState to pause, restart
 * or ask about running downloads, and shares pausedTasks with the dialog it may open.
 */
package com.norvinor.zhushou.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.zhushou.http.JsonCallback;
import com.norvinor.zhushou.http.RequestFactory;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.AppListEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.ui.adapter.FavAdapter;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.util.AppDownloadHelper;
import com.norvinor.zhushou.util.StringUtils;
import com.norvinor.zhushou.util.network.downloads.DownloadTaskManager;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.toast.NetworkUtils;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;
import com.norvinor.zhushou.util.handler.MessageListener;
import com.norvinor.zhushou.util.handler.WeakHandler;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.leto.game.fcm.R;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class UserFavFragment extends Fragment implements MessageListener {
    private BaseActivity activity;
    /**
     * Sent as toUserId. It stays 0 unless setUserId runs before onViewCreated triggers the first
     * load.
     */
    private long userId = 0;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private FavAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private WeakHandler<MessageListener> handler;
    /**
     * Network type seen on the previous tick. It starts at -1, so the first tick on wifi or mobile
     * counts as a change. It is written only at the end of refreshDownloadButtons, so the dialog
     * check still sees the old value.
     */
    private int lastNetworkState = -1;
    // The downloads that a tick pauses for the network change: "继续" restarts only these, once.
    private final List<DownloadEntity> pausedTasks = new ArrayList<>();
    /**
     * Holds only paging state, the last page index and whether everything has been fetched. The
     * items themselves live in the adapter.
     */
    private final AppListEntity appList = new AppListEntity();
    /**
     * True while a request is in flight. loadFavorites returns early while it is set, and onFinish
     * clears it.
     */
    private boolean loading;
    /**
     * Page most recently requested, read by the 404 branch to decide whether to clear the list.
     */
    private int currentPage = 0;

    //<editor-fold desc="下载监听逻辑">
    private void refreshDownloadButtons() {
        // Walks only the rows currently attached to the RecyclerView, not the whole adapter. Each
        // row's DownloadEntity is found from the AppEntity stored as the button tag. handleMessage
        // calls this every second, so all of it repeats on each tick.
        final int childCount = recyclerView.getChildCount();
        // 网络类型：-1 无网络，0 移动网络，1 wifi
        int networkState = NetworkUtils.getNetworkType(activity);
        boolean isNetworkChanged = false;
        // Being offline counts as a change on every tick, not just the first. Any download still
        // at status 0 is therefore paused on each tick while there is no network.
        if (networkState == -1) {
            isNetworkChanged = true;
        }
        //网络切换判断
        if (networkState == 0 && lastNetworkState != networkState) {
            isNetworkChanged = true;
        }
        if (networkState == 1 && lastNetworkState != networkState) {
            isNetworkChanged = true;
        }

        // Set when this tick paused at least one download. It is one of the conditions for the
        // reminder dialog.
        boolean pausedAny = false;
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.getChildAt(i);
            ProgressButtonColor downloadButton = view.findViewById(R.id.btn_download);
            if (downloadButton == null) continue;
            TextView sizeView = view.findViewById(R.id.tv_hint);
            LinearLayout preBtnView = view.findViewById(R.id.layout_update_tips);
            AppEntity appEntity = (AppEntity) downloadButton.getTag();
            // Null when the app has never been queued for download. The row then gets the idle
            // look in the else branch below.
            DownloadEntity download = DownloadManager.findDownload(appEntity.getAppId(), appEntity.getVersionCode());
            String fileUrl = "";
            // A file link that is empty or contains "#" or "http" leaves fileUrl empty, and the
            // row gets the normal download handling. Any other non-empty link text is kept and
            // takes the gray-button branch instead.
            if (StringUtils.isEmpty(appEntity.getFileLink()) || appEntity.getFileLink().toLowerCase().contains("#") || appEntity.getFileLink().toLowerCase().contains("http")) {
                fileUrl = "";
            } else {
                fileUrl = appEntity.getFileLink();
            }
            final String finalFileUrl = fileUrl;
            if (StringUtils.isEmpty(finalFileUrl)) {
                if (download != null) {
                    // 下载状态：0 下载中，1 暂停，2 完成
                    // 下载完成，安装
                    if (download.getStatus() == 2) {
                        sizeView.setText("");
                        sizeView.setVisibility(View.GONE);
                        preBtnView.setVisibility(View.VISIBLE);
                        downloadButton.setState(3);
                        downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                    } else {
                        // 网络变化时暂停正在进行的下载
                        if (isNetworkChanged && download.getStatus() == 0) {
                            download.setStatus(1);
                            DownloadTaskManager.cancel(activity, download);
                            DownloadDao.update(activity, download);
                            pausedTasks.add(download);
                            //设置Wifi环境下，自动继续下载
                            if (networkState == 1) {
                                download.setStatus(0);
                                DownloadTaskManager.download(activity, download);
                                DownloadDao.update(activity, download);
                            }
                            pausedAny = true;
                        }

                        sizeView.setVisibility(View.VISIBLE);
                        preBtnView.setVisibility(View.GONE);
                        // On every tick, the downloaded size read now is also written into the
                        // shared DownloadEntity as its before-size.
                        final long currentSize = download.getDownloadSize();
                        download.setDownloadBeforeSize(currentSize);
                        // 刚刚添加到队列中，等待下载
                        if (currentSize == 0) {
                            sizeView.setText(R.string.download_waiting);
                        } else {
                            sizeView.setText(AppInfoUtil
                                    .formatRemainingTime(currentSize, download.getmCurrentSpeed(), appEntity
                                            .getSize()));
                        }

                        // The status is read again after the network block may have changed it. A
                        // download paused on this tick therefore already shows as paused, with
                        // button state 2.
                        switch (download.getStatus()) {
                            case 0:
                                downloadButton.setState(1);
                                // Progress is a whole percentage from long integer division. For
                                // example, 512 of 2048 bytes gives 512*100/2048 = 25.
                                downloadButton.setProgress("", currentSize * 100 / download.getSize());
                                break;
                            case 1:
                                sizeView.setText(R.string.download_pause);
                                downloadButton.setState(2);
                                downloadButton.setCurrentText(AppDownloadHelper
                                        .getDownloadStatusText(activity, appEntity));
                                break;
                            // Any status other than 0 or 1 here resets the row to the idle look
                            // with button state 0.
                            default:
                                downloadButton.setState(0);
                                sizeView.setVisibility(View.GONE);
                                preBtnView.setVisibility(View.VISIBLE);
                                downloadButton.setCurrentText(AppDownloadHelper
                                        .getDownloadStatusText(activity, appEntity));
                        }
                    }
                } else {
                    sizeView.setText("");
                    sizeView.setVisibility(View.GONE);
                    preBtnView.setVisibility(View.VISIBLE);
                    downloadButton.setState(0);
                    downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                }
            } else {
                // Rows with a kept file link get a gray "下载" button whose click only shows that
                // link text in a message. No download state is read or changed for them.
                downloadButton.setCurrentText("下载");
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showMessage(activity, finalFileUrl);
                    }
                });
                downloadButton.setmBackgroundColor(Color.GRAY);
            }
        }

        // 从wifi切换到移动网络或断网且有下载被暂停时，提醒用户
        if ((networkState == -1 || networkState == 0)
            && lastNetworkState == 1 && pausedAny && AppPreferences.isWifiRemind()) {
            // The dialog opens only when this tick paused something, the previous tick was on
            // wifi, the network is now mobile or gone, and the wifi reminder preference is on. It
            // fires only on the tick right after leaving wifi, so it does not repeat while the
            // device stays off wifi.
            DialogUtils.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)",
                    "继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs when "continue" is pressed. It reads the rows attached now.
                            // Each download that the network change paused is cancelled and
                            // restarted at status 0, even on mobile data; one the user paused stays.
                            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                                View view = recyclerView.getChildAt(i);
                                ProgressButtonColor downloadButton = view.findViewById(R.id.btn_download);
                                if (downloadButton == null) continue;
                                TextView sizeView = view.findViewById(R.id.tv_hint);
                                LinearLayout preBtnView = view.findViewById(R.id.layout_update_tips);
                                AppEntity appEntity = (AppEntity) downloadButton.getTag();
                                DownloadEntity download = DownloadManager.findDownload(appEntity.getAppId(), appEntity.getVersionCode());
                                if (download != null) {
                                    if (download.getStatus() != 2) {
                                        // List.remove returns true only if pausedTasks holds an
                                        // equal entry, and it also drops that entry. A later press
                                        // therefore does not restart the same download again.
                                        if (pausedTasks.remove(download)) {
                                            download.setStatus(0);
                                            DownloadTaskManager.cancel(activity, download);
                                            DownloadTaskManager.download(activity, download);
                                            DownloadDao.update(activity, download);
                                        }
                                        sizeView.setVisibility(View.VISIBLE);
                                        preBtnView.setVisibility(View.GONE);
                                        final long currentSize = download.getDownloadSize();
                                        download.setDownloadBeforeSize(currentSize);
                                        // 刚刚添加到队列中，等待下载
                                        if (currentSize == 0) {
                                            sizeView.setText(R.string.download_waiting);
                                        } else {
                                            sizeView.setText(AppInfoUtil
                                                    .formatRemainingTime(currentSize, download.getmCurrentSpeed(), appEntity
                                                            .getSize()));
                                        }
                                    } else {
                                        sizeView.setText("");
                                        sizeView.setVisibility(View.GONE);
                                        preBtnView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    sizeView.setText("");
                                    sizeView.setVisibility(View.GONE);
                                    preBtnView.setVisibility(View.VISIBLE);
                                }
                                // Every attached row, including those with no download, gets its
                                // status text refreshed.
                                downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, appEntity));
                            }
                        }
                    }, "取消", null);
        }
        lastNetworkState = networkState;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message 1 is handled. It runs one refresh, removes any queued copy and posts one
        // new copy a second later, so at most one tick is pending.
        switch (msg.what) {
            case 1:
                refreshDownloadButtons();
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
        }
    }
    //</editor-fold>

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is cached once and must be a BaseActivity, or the cast throws.
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        return inflater.inflate(R.layout.activity_list, container, false);
    }

    @Override
    public void onDestroy() {
        // Removing the pending message 1 stops the self-reposting loop that onViewCreated started.
        handler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The handler must exist before the first message is sent. sendEmptyMessage then runs the
        // first refresh with no delay, after initViews has set up recyclerView.
        handler = new WeakHandler<>(this);
        initViews(view);
        handler.sendEmptyMessage(1);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.aiwu_color_theme));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // A blank ImageView 10dp tall is added as the list header, giving space above the first
        // row.
        ImageView imageView = new ImageView(activity);
        int height = getResources().getDimensionPixelSize(R.dimen.dp_10);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                height);
        imageView.setLayoutParams(params);
        // The adapter starts with no data; loadFavorites fills it.
        adapter = new FavAdapter(null, activity);
        adapter.bindToRecyclerView(recyclerView);
        adapter.addHeaderView(imageView);
        emptyView = view.findViewById(com.ledong.lib.minigame.R.id.emptyView);
        emptyView.setText("该用户还未收藏任何应用");
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more asks for the page after the last one the server returned, for example
                // page 3 after index 2. This continues until a short page or a 404 marks the list
                // complete.
                if (!appList.isHasGetAll()) {
                    loadFavorites(appList.getPageIndex() + 1, false);
                } else {
                    adapter.loadMoreEnd(true);
                }
            }
        }, recyclerView);
        refreshLayout.setOnRefreshListener(refreshListener);
        // The first page loads as soon as the views exist, with the refresh spinner shown.
        loadFavorites(1, true);
    }

    //<editor-fold desc="瀑布流">
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh always reloads page 1, which replaces the adapter data on success.
            loadFavorites(1, true);
        }
    };

    /**
     * Takes effect on the next request only, so it must be set before the view is created to
     * affect the first load.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    private void loadFavorites(int page, boolean showProgressDialog) {
        // A call made while a request is in flight is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        // Later pages turn off any visible refresh spinner. Page 1 shows the spinner only if
        // asked, and clears the all-fetched flag so load-more works again after a refresh.
        if (page > 1) {
            //刷新时不用显示
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        } else {
            refreshLayout.setRefreshing(showProgressDialog);
            appList.setHasGetAll(false);
        }
        currentPage = page;
        PostRequest<AppListEntity> postRequest = RequestFactory.create("https://api.example/v99/User/Favorite.aspx", activity);

        //<editor-fold desc="私有参数">
        postRequest.params("toUserId",userId);
        postRequest.params("Page", page);
        //</editor-fold>

        postRequest.execute(new JsonCallback<AppListEntity>(activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> result) {
                AppListEntity body = result.body();
                if (body.getCode() == 0) {
                    appList.setPageIndex(body.getPageIndex());
                    // A page shorter than the server's page size is taken as the last one. With a
                    // page size of 20 and 7 apps, everything counts as fetched. A page that is
                    // exactly full leads to one more request.
                    appList.setHasGetAll(body.getApps().size() < body.getPageSize());
                    // The page index in the response, not the one requested, decides whether data
                    // is replaced or appended.
                    if (body.getPageIndex() <= 1) {
                        adapter.setNewData(body.getApps());
                        emptyView.setVisibility(body.getApps().size() > 0 ? View.GONE : View.VISIBLE);
                    } else {
                        adapter.addData(body.getApps());
                        adapter.loadMoreComplete();
                    }
                } else {
                    // Any non-zero code, 404 included, marks load-more as failed before the 404
                    // branch below runs.
                    adapter.loadMoreFail();
                }
                //错误页
                if (body.getCode() == 404) {
                    // On a 404 the list is cleared and the empty view shown only when the request
                    // was for page 1. Load-more stops for any 404.
                    if (currentPage <= 1) {
                        adapter.setNewData(null);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    appList.setHasGetAll(true);
                }
            }

            @Override
            public void onFinish() {
                // Runs after the request ends, resetting the spinner and the loading flag so the
                // next request can go through.
                refreshLayout.setRefreshing(false);
                loading = false;
            }

            @Override
            public AppListEntity convertResponse(Response response) throws Throwable {
                // The response body is read as one string and handed to parseResult on a new
                // entity.
                AppListEntity body = new AppListEntity();
                body.parseResult(response.body().string());
                return body;
            }
        });
    }
    //</editor-fold>
}
