/*
 * Shows the user's favourited games as a paged, searchable list with pull-to-refresh, and lets the
 * user check games and remove them from favourites. loadPage posts the page number and keyword and
 * feeds the reply to FavAdapter, keeping paging state in appListEntity and a loading flag that
 * allows one request at a time. A WeakHandler message repeats once a second to redraw each visible
 * row's download button and hint from DownloadManager records. On a network change the same tick
 * pauses running downloads and may ask whether to continue. Checked rows drive the bottom bar
 * through updateSelectionBar, and confirming delete calls cancelFollowSelected, which removes
 * local follow records, posts the removal and reloads page 1.
 */
package com.norvinor.zhushou.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.zhushou.http.JsonCallback;
import com.norvinor.zhushou.http.RequestFactory;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.database.FollowDao;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.AppListEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.ui.adapter.FavAdapter;
import com.norvinor.zhushou.ui.widget.AlertDialogFragment;
import com.norvinor.zhushou.ui.widget.CustomView.DownloadButton;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.ui.widget.page.PageStateLayout;
import com.norvinor.zhushou.util.AppDownloadHelper;
import com.norvinor.zhushou.util.StringUtils;
import com.norvinor.zhushou.util.handler.HandlerCallback;
import com.norvinor.zhushou.util.handler.WeakHandler;
import com.norvinor.zhushou.util.network.downloads.DownloadTaskManager;
import com.norvinor.zhushou.util.network.http.BaseEntity;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.toast.NetworkUtils;
import com.norvinor.zhushou.util.ui.activity.BaseFragment;
import com.leto.game.fcm.R;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Implements HandlerCallback so the WeakHandler created in initView delivers the once-a-second
 * tick to handleMessage.
 */
public class FavGameFragment extends BaseFragment implements HandlerCallback {
    private PageStateLayout pageStateLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout bottomBar;
    /**
     * The delete button in the bottom bar (id download); its text carries the checked count.
     */
    private DownloadButton downloadButton;

    private FavAdapter adapter;
    /**
     * Holds only paging state, the last page index and whether the last page came back short; the
     * rows themselves live in the adapter.
     */
    private final AppListEntity appListEntity = new AppListEntity();

    private WeakHandler<HandlerCallback> handler;
    /**
     * Network type seen on the previous tick; each tick compares against it to detect a change.
     */
    private int lastNetworkState = -1;
    // The downloads that a tick pauses for the network change: "继续" restarts only these, once.
    private final List<DownloadEntity> pausedTasks = new ArrayList<>();
    /**
     * True while a list request is in flight; loadPage returns at once while set and onFinish
     * clears it, so a refresh, search or load-more made meanwhile is dropped.
     */
    private boolean loading;
    private Activity activity;
    /**
     * Search term sent as Key; null is sent as an empty string.
     */
    private String keyword = null;


    @Override
    public void initView(View view) {
        activity = getActivity();
        AppInfoUtil.init(activity);
        handler = new WeakHandler<>(this);
        // Seeded before the first tick so that tick reports a change only if the network differs
        // from the state at start.
        lastNetworkState = NetworkUtils.getNetworkType(activity);
        //初始化
        initViews(view);
        // Starts the refresh loop; handleMessage keeps rescheduling it.
        handler.sendEmptyMessage(1);
        loadPage(1, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fav_game;
    }

    /**
     * Pull-to-refresh reloads page 1 with the spinner showing.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = () -> loadPage(1, true);

    private void initViews(View view) {
        pageStateLayout = view.findViewById(R.id.pageStateLayout);
        // Tapping the error page retries page 1; onError shows that page only when page 1 fails.
        pageStateLayout.setOnPageErrorClickListener(v -> {
            loadPage(1, false);
        });
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(activity.getResources().getColor(R.color.fav_refresh));
        // The spinner background follows the skin colour from AppPreferences.
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                activity));

        bottomBar = view.findViewById(R.id.bottomBar);
        downloadButton = view.findViewById(R.id.download);
        downloadButton.setOnClickListener(clickListener);

        // Starts with no data; loadPage fills it through setNewData or addData.
        adapter = new FavAdapter(null, activity);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setListener(selectChangeListener);
        // Load-more asks for the next page until a short page marks the list complete; after that
        // it only ends the footer.
        adapter.setOnLoadMoreListener(() -> {
            if (!appListEntity.isHasGetAll()) {
                loadPage(appListEntity.getPageIndex() + 1, false);
            } else {
                adapter.loadMoreEnd(true);
            }
        }, recyclerView);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * A search that keeps the term empty stores it without reloading; null clears the term, an
     * unchanged term is ignored, and any other change reloads page 1 with the spinner. Example:
     * term "abc", search(null) sets null and reloads with Key ""; term null, search("") stores ""
     * and returns.
     */
    public void search(String keyword) {
        if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(this.keyword)) {
            this.keyword = keyword;
            return;
        }
        if (keyword == null)
            this.keyword = null;
        else {
            if (keyword.equals(this.keyword))
                return;
            this.keyword = keyword;
        }
        //列表搜索
        loadPage(1, true);
    }

    /**
     * Posts the user id, page number and keyword; isSwipe only decides whether the pull-to-refresh
     * spinner shows during the request.
     */
    private void loadPage(int pageIndex, boolean isSwipe) {
        if (loading)
            return;
        loading = true;
        swipeRefreshLayout.setRefreshing(isSwipe);

        PostRequest request = RequestFactory.create("https://service.portal.example/v99/User/Favorite.aspx", activity);
        request.params("UserId", AppPreferences.getUserIdLegacy());
        request.params("Page", pageIndex);
        request.params("Key", keyword == null ? "" : keyword);
        request.execute(new JsonCallback<AppListEntity>(activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> response) {
                // Content is shown for any parsed reply, even one with a non-zero code.
                pageStateLayout.showContent();
                AppListEntity entity = response.body();
                if (entity.getCode() == 0) {
                    appListEntity.setPageIndex(entity.getPageIndex());
                    // A page shorter than the page size is taken as the last: with page size 20
                    // and 13 apps hasGetAll becomes true and the next load-more ends the footer; a
                    // full last page needs one more, empty, request before the footer ends.
                    appListEntity.setHasGetAll(entity.getApps().size() < entity.getPageSize());

                    // The server's page index, not the requested one, decides between replacing
                    // and appending.
                    if (entity.getPageIndex() <= 1) {
                        adapter.setNewData(entity.getApps());
                        if (entity.getApps().size() <= 0) {
                            pageStateLayout.showEmpty();
                        }
                    } else {
                        adapter.addData(entity.getApps());
                        adapter.loadMoreComplete();
                    }
                } else {
                    // A non-zero code marks the load-more footer failed and leaves the rows as
                    // they were.
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or error: hides the spinner, releases the loading lock and
                // recomputes the bottom bar from the rows now present.
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                updateSelectionBar();
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<AppListEntity> response) {
                super.onError(response);
                if (adapter != null) {
                    adapter.loadMoreFail();
                }
                // pageIndex is the requested page; only a failed first page swaps the list for the
                // error view, later pages fail only in the footer.
                if (pageIndex == 1) {
                    pageStateLayout.showError();
                }
            }

            @Override
            public AppListEntity convertResponse(Response response) throws Throwable {
                AppListEntity result = new AppListEntity();
                // A missing body yields an empty entity instead of throwing; otherwise parseResult
                // reads the JSON text into it.
                if (response.body() != null) {
                    result.parseResult(response.body().string());
                }
                return result;
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // Redraws the rows, then drops any queued tick before queuing the next one a second later,
        // so only one tick is pending at a time.
        if (msg.what == 1) {
            refreshDownloadButtons();
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Redraws only the rows currently attached to the RecyclerView, classifies the network change
     * since the last tick, and may pause running downloads and show the confirm dialog.
     */
    private void refreshDownloadButtons() {
        int childCount = recyclerView.getChildCount();
        int networkState = NetworkUtils.getNetworkType(activity);
        // 0: no change, 1: no network, 2: switched to non-wifi, 3: switched to wifi
        int networkChange;
        // -1 (no network) gives 1 on every tick, not only when it changes; 0 and 1 give 2 or 3
        // only on the tick where they differ from lastNetworkState, e.g. last 1, now 0 gives 2.
        if (networkState == -1)
            networkChange = 1;
        else
            networkChange = 0;
        if (networkState == 0 && lastNetworkState != networkState)
            networkChange = 2;
        if (networkState == 1 && lastNetworkState != networkState)
            networkChange = 3;
        // Set when this tick paused at least one running download.
        boolean needAlert = false;
        for (int i = 0; i < childCount; i++) {
            View convertView = recyclerView.getChildAt(i);
            // Rows without a btn_download view are skipped.
            final ProgressButtonColor downloadButton = convertView.findViewById(R.id.btn_download);
            if (downloadButton != null) {
                TextView tv_hint = convertView.findViewById(R.id.tv_hint);
                LinearLayout layout_update_tips = convertView.findViewById(R.id.layout_update_tips);
                // The row's AppEntity is read from the button tag; findDownload matches app id and
                // version code, so a record for another version counts as none.
                AppEntity entity = (AppEntity) downloadButton.getTag();
                DownloadEntity download = DownloadManager.findDownload(entity.getAppId(), entity.getVersionCode());
                String tempUrl;
                // A link that is empty or contains "#" or "http" (any case) takes the normal
                // download path; any other non-empty link makes the button open it.
                if (StringUtils.isEmpty(entity.getFileLink()) || entity.getFileLink().toLowerCase().contains("#")
                        || entity.getFileLink().toLowerCase().contains("http")) {
                    tempUrl = "";
                } else {
                    tempUrl = entity.getFileLink();
                }
                if (!StringUtils.isEmpty(tempUrl)) {
                    final String link = tempUrl;
                    // the link is opened instead of downloaded
                    downloadButton.setCurrentText("下载");
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.openUrl(activity, link);
                        }
                    });
                    downloadButton.setmBackgroundColor(Color.GRAY);
                } else {
                    if (download != null) {
                        // Status 2 shows the update tips and a status text instead of progress.
                        if (download.getStatus() == 2) {
                            tv_hint.setText("");
                            tv_hint.setVisibility(View.GONE);
                            layout_update_tips.setVisibility(View.VISIBLE);
                            downloadButton.setState(3);
                            downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, entity));
                        } else {
                            // A status 0 download on any network change is marked 1, cancelled,
                            // saved and recorded in pausedTasks; on a switch to wifi it is
                            // resubmitted and saved as 0 in the same tick, so only the other
                            // changes leave it paused.
                            if (download.getStatus() == 0 && networkChange != 0) {
                                download.setStatus(1);
                                DownloadTaskManager.cancel(activity, download);
                                DownloadDao.update(activity, download);
                                pausedTasks.add(download);
                                if (networkChange == 3) {
                                    download.setStatus(0);
                                    DownloadTaskManager.submitTask(activity, download);
                                    DownloadDao.update(activity, download);
                                }
                                needAlert = true;
                            }
                            //更新进度和进度条
                            tv_hint.setVisibility(View.VISIBLE);
                            layout_update_tips.setVisibility(View.GONE);
                            // The current size is copied to the before-size each tick; zero shows
                            // the waiting text, otherwise remaining time comes from size, current
                            // speed and the app's total size.
                            long currentProgress = download.getDownloadSize();
                            download.setDownloadBeforeSize(currentProgress);
                            if (currentProgress == 0) {
                                tv_hint.setText(R.string.download_waiting);
                            } else {
                                tv_hint.setText(AppInfoUtil.formatRemainingTime(currentProgress, download.getmCurrentSpeed(),entity.getSize()));
                            }
                            int status = download.getStatus();
                            switch (status) {
                                case 0:
                                    downloadButton.setState(1);
                                    // Percent by integer division: 512 of 2048 bytes gives 25.
                                    downloadButton.setProgress("", currentProgress * 100 / download.getSize());
                                    break;
                                case 1:
                                    // Status 1 replaces the hint set above with the paused text.
                                    tv_hint.setText(R.string.fav_paused);
                                    downloadButton.setState(2);
                                    downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, entity));
                                    break;
                                // Any other status shows the idle button with the update tips and
                                // status text.
                                default:
                                    downloadButton.setState(0);
                                    tv_hint.setVisibility(View.GONE);
                                    layout_update_tips.setVisibility(View.VISIBLE);
                                    downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, entity));
                                    break;
                            }
                        }
                    } else {
                        // No record for this app and version: idle button and update tips.
                        tv_hint.setText("");
                        tv_hint.setVisibility(View.GONE);
                        layout_update_tips.setVisibility(View.VISIBLE);
                        downloadButton.setState(0);
                        downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, entity));
                    }
                }
            }
        }
        // Shown only when the previous tick was on wifi (1), the network is now gone or non-wifi,
        // a download was paused this tick and the wifi reminder setting is on. Example: last 1,
        // now 0 gives change 2, a status 0 download is paused, needAlert is true, the dialog
        // shows. "取消" passes no listener, so nothing here restarts the paused downloads.
        if ((networkChange == 1 || networkChange == 2)
                && lastNetworkState == 1 && needAlert && AppPreferences.isWifiRemind()) {
            DialogUtils.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On confirm, each download among the rows attached now that the network
                    // change paused is set running and restarted; one the user paused stays paused.
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        View convertView = recyclerView.getChildAt(i);
                        final ProgressButtonColor downloadButton = convertView.findViewById(R.id.btn_download);
                        if (downloadButton != null) {
                            TextView tv_hint = convertView.findViewById(R.id.tv_hint);
                            LinearLayout layout_update_tips = convertView.findViewById(R.id.layout_update_tips);
                            AppEntity fav = (AppEntity) downloadButton.getTag();
                            DownloadEntity download = DownloadManager.findDownload(fav.getAppId(), fav.getVersionCode());
                            if (download != null) {
                                if (download.getStatus() == 2) {
                                    tv_hint.setText("");
                                    tv_hint.setVisibility(View.GONE);
                                    layout_update_tips.setVisibility(View.VISIBLE);
                                } else if (pausedTasks.remove(download)) {
                                    download.setStatus(0);
                                    DownloadTaskManager.cancel(activity, download);
                                    DownloadTaskManager.download(activity, download);
                                    DownloadDao.update(activity, download);
                                    //更新进度和进度条
                                    tv_hint.setVisibility(View.VISIBLE);
                                    layout_update_tips.setVisibility(View.GONE);
                                    long currentProgress = download.getDownloadSize();
                                    download.setDownloadBeforeSize(currentProgress);
                                    if (currentProgress == 0) {
                                        tv_hint.setText(R.string.download_waiting);
                                    } else {
                                        tv_hint.setText(AppInfoUtil.formatRemainingTime(currentProgress, download.getmCurrentSpeed(),fav.getSize()));
                                    }
                                }
                            } else {
                                tv_hint.setText("");
                                tv_hint.setVisibility(View.GONE);
                                layout_update_tips.setVisibility(View.VISIBLE);
                            }
                            // Every attached row's status text is refreshed, whatever its state.
                            downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, fav));
                        }
                    }
                }
            }, "取消", null);
        }
        // Stored last so the next tick compares against this one, which limits a change report to
        // a single tick.
        lastNetworkState = networkState;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the one-second loop ends with the fragment.
        handler.removeMessages(1);
    }

    @Override
    public boolean isNeedBackPressed() {
        // Back while the bar shows clears every check, redraws, hides the bar and consumes the
        // press; otherwise back is left to the host.
        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
            setAllChecked(false);
            adapter.notifyDataSetChanged();
            updateSelectionBar();
            return true;
        }
        return false;
    }

    private void setAllChecked(boolean checked) {
        for (AppEntity entity : adapter.getData()) {
            entity.setChecked(checked);
        }
    }

    /**
     * The adapter calls updateSelectionBar whenever a row's check changes.
     */
    private final FavAdapter.OnSelectionChangedListener selectChangeListener = this::updateSelectionBar;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.download:
                    // Deletion asks first; only the positive button removes the checked games.
                    final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
                    builder.setMessage("即将删除您选中的所有游戏，是否确认继续删除？");
                    builder.setPositiveButton("确认", (dialog, which) -> {
                        cancelFollowSelected();
                        adapter.notifyDataSetChanged();
                        updateSelectionBar();
                        dialog.dismiss();
                    });
                    builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                    builder.show(getChildFragmentManager());
                    break;
                // btn_back finishes the host activity.
                case R.id.btn_back:
                    activity.finish();
                    break;
            }
        }
    };


    private int countChecked() {
        int count = 0;
        for (AppEntity entity : adapter.getData()) {
            if (entity.isChecked())
                count += 1;
        }
        return count;
    }

    //更新底部栏目
    private void updateSelectionBar() {
        // Example: 3 checked rows show the bar with fav_delete_count formatted with "3"; 0 hides
        // the bar and restores the plain text.
        final int count = countChecked();
        if (count <= 0) {
            downloadButton.setCurrentText(getString(R.string.fav_delete));
            bottomBar.setVisibility(View.GONE);
        } else {
            downloadButton.setCurrentText(getString(R.string.fav_delete_count, "" + count));
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    private void cancelFollowSelected() {
        // Checked app ids are joined with a trailing "|": ids 12 and 34 give "12|34|".
        StringBuilder ids = new StringBuilder();
        for (int index = 0; index < adapter.getData().size(); index++) {
            AppEntity entity = adapter.getData().get(index);
            if (entity.isChecked()) {
                ids.append(entity.getAppId()).append("|");
                // Local follow records of type 0 are deleted at once, before the server answers,
                // and stay deleted whatever the reply.
                if (FollowDao.exists(entity.getAppId(), 0)) {
                    FollowDao.delete(entity.getAppId(), 0);
                }
            }
        }
        // Checks are cleared before the request, so the confirm handler's updateSelectionBar hides
        // the bar right away.
        setAllChecked(false);

        // Posts the CancelFollow action with fType 0, the same type as the local records removed
        // above.
        PostRequest request = RequestFactory.create("https://service.portal.example/v99/Method/Post.aspx", activity);
        request.params("Act", "CancelFollow");
        request.params("UserId", AppPreferences.getUserIdLegacy());
        request.params("AppId", ids.toString());
        request.params("fType", 0);
        request.execute(new JsonCallback<BaseEntity>(activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity entity = response.body();
                // Only a zero code reloads page 1; otherwise the removed games stay listed until
                // page 1 is loaded again.
                if (entity.getCode() == 0) {
                    loadPage(1, true);
                }
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity result = new BaseEntity();
                result.parseResult(response.body().string());
                return result;
            }
        });
    }
}
