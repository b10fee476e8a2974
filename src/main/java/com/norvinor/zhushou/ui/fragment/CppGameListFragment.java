/*
 * Lists the apps for the id held in cpId, paged by POST, and once a second redraws the download
 * state of every visible row, reacting to changes of network type. Pages accumulate in appList,
 * and after each success the adapter is refilled with the whole list. A handler message with what
 * 1 is first sent in onViewCreated and re-sent by handleMessage; it drives refreshDownloadStates.
 * That method compares the current network type with networkState from the previous tick, may
 * cancel or restart downloads, and records the ones it stopped in pausedTasks. When the change
 * calls for it, a dialog lets the user restart those stopped downloads.
 */
package com.norvinor.zhushou.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.AppListEntity;
import com.norvinor.zhushou.data.entity.CpInfoEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.http.JsonCallback;
import com.norvinor.zhushou.http.RequestFactory;
import com.norvinor.zhushou.ui.OnRecycleViewScrollListener;
import com.norvinor.zhushou.ui.adapter.AppListAdapter;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.util.AppDownloadHelper;
import com.norvinor.zhushou.util.StringUtils;
import com.norvinor.zhushou.util.handler.MessageListener;
import com.norvinor.zhushou.util.handler.WeakHandler;
import com.norvinor.zhushou.util.network.downloads.DownloadTaskManager;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.toast.NetworkUtils;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;
import com.leto.game.fcm.R;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

public class CppGameListFragment extends Fragment implements MessageListener {
    /**
     * Sent as cpId in each request. setCpId must be called before onViewCreated, which loads page
     * 1 at once, or 0 is sent.
     */
    private long cpId = 0;
    private BaseActivity activity;

    private AppListAdapter adapter;
    private View emptyView;
    private RecyclerView recyclerView;
    private boolean loading;
    /**
     * Network type seen by the previous tick, -1 until the first one; every tick compares against
     * it and then overwrites it.
     */
    private int networkState = -1;
    // The downloads that a tick stops for the network change: "继续" restarts only these, once.
    private final List<DownloadEntity> pausedTasks = new ArrayList<>();
    protected WeakHandler<MessageListener> handler;
    /**
     * Holds every page loaded so far, the last page index the server reported and whether all apps
     * have been fetched.
     */
    private final AppListEntity appList = new AppListEntity();

    private final OnRecycleViewScrollListener scrollListener = new OnRecycleViewScrollListener() {
        @Override
        protected void onLoadMore() {
            // No request is made once a short page has set hasGetAll; otherwise the next page is
            // one past the index the server last reported.
            if (!CppGameListFragment.this.appList.isHasGetAll()) {
                CppGameListFragment.this.loadCpInfo(CppGameListFragment.this.appList.getPageIndex() + 1);
            }

        }
    };

    /**
     * Runs on each handler tick. It works out from the network type whether downloads must be
     * stopped or restarted. It then walks the rows currently attached to the RecyclerView, not the
     * adapter's data, and updates each one's button, speed text and detail area from the download
     * found for its app and version.
     */
    private void refreshDownloadStates() {
        RecyclerView listView = this.recyclerView;
        if (listView != null) {
            int childCount = listView.getChildCount();
            int network = NetworkUtils.getNetworkType(this.activity);
            boolean needStop = false;
            // A stop is needed on every tick while the type is -1, but for type 0 only on the tick
            // where it first appears. A start is needed only on the tick where type 1 first
            // appears. Since networkState starts at -1, the first tick already counts as a change:
            // type 0 then stops downloads and type 1 restarts them.
            if (network == -1) {
                needStop = true;
            }

            if (network == 0 && this.networkState != network) {
                needStop = true;
            }

            boolean needStart = false;
            if (network == 1 && this.networkState != network) {
                needStart = true;
            }

            // Checked over all downloads before the row loop, so it reflects the state before this
            // tick cancels anything. It stays true only when no download has status 0.
            boolean isAllPause = true;
            Iterator iterator = DownloadManager.getDownloads().iterator();

            while (iterator.hasNext()) {
                DownloadEntity download = (DownloadEntity) iterator.next();
                if (download.getStatus() == 0) {
                    isAllPause = false;
                    break;
                }
            }

            for (int i = 0; i < childCount; ++i) {
                View gridChild = this.recyclerView.getChildAt(i);
                // Rows whose layout lacks the download button are skipped.
                ProgressButtonColor btnDownload = gridChild.findViewById(R.id.btn_download);
                TextView txtSpeed = gridChild.findViewById(R.id.app_list_speed);
                LinearLayout linearSpeed = gridChild.findViewById(R.id.app_list_detail);
                if (btnDownload != null) {
                    // The app for a row is read from the button's tag; a row without one is shown
                    // greyed with a fixed download label.
                    AppEntity appEntity = (AppEntity) btnDownload.getTag();
                    if (appEntity == null) {
                        btnDownload.setCurrentText("下载");
                        btnDownload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.showToast(CppGameListFragment.this.activity, "");
                            }
                        });
                        btnDownload.setmBackgroundColor(Color.GRAY);
                    } else {
                        // url stays empty unless the file link is non-empty and contains neither
                        // '#' nor 'http'. Only an empty url lets the row show download state, so a
                        // link containing 'http', for example, is handled here, while any other
                        // non-empty link leaves the row untouched.
                        String url = !StringUtils.isEmpty(appEntity.getFileLink()) && !appEntity.getFileLink().toLowerCase().contains("#") && !appEntity.getFileLink().toLowerCase().contains("http") ? appEntity.getFileLink() : "";
                        if (StringUtils.isEmpty(url)) {
                            DownloadEntity downloadEntity = DownloadManager.findDownload(appEntity.getAppId(), appEntity.getVersionCode());
                            // With no download record the row shows the idle state; status 2 maps
                            // to button state 3. Both hide the speed text and show the detail
                            // area.
                            if (downloadEntity == null) {
                                txtSpeed.setText("");
                                txtSpeed.setVisibility(View.GONE);
                                linearSpeed.setVisibility(View.VISIBLE);
                                btnDownload.setState(0);
                                btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(this.activity, appEntity));
                            } else if (downloadEntity.getStatus() == 2) {
                                txtSpeed.setText("");
                                txtSpeed.setVisibility(View.GONE);
                                linearSpeed.setVisibility(View.VISIBLE);
                                btnDownload.setState(3);
                                btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(this.activity, appEntity));
                            } else {
                                // A status-0 download is cancelled, saved with status 1 and
                                // remembered in pausedTasks whenever the network calls for a stop
                                // or a start. On a start it is then set back to 0, started again
                                // and saved, so its status is 0 again.
                                if (downloadEntity.getStatus() == 0 && (needStop || needStart)) {
                                    downloadEntity.setStatus(1);
                                    DownloadTaskManager.cancel(this.activity, downloadEntity);
                                    DownloadDao.update(this.activity, downloadEntity);
                                    pausedTasks.add(downloadEntity);
                                    if (needStart) {
                                        downloadEntity.setStatus(0);
                                        DownloadTaskManager.download(this.activity, downloadEntity);
                                        DownloadDao.update(this.activity, downloadEntity);
                                    }
                                }

                                txtSpeed.setVisibility(View.VISIBLE);
                                linearSpeed.setVisibility(View.GONE);
                                long downloadSize = downloadEntity.getDownloadSize();
                                // The current size is copied into downloadBeforeSize on every
                                // tick, and a size of 0 shows the waiting text instead of a
                                // remaining-time estimate.
                                downloadEntity.setDownloadBeforeSize(downloadSize);
                                if (downloadSize == 0L) {
                                    txtSpeed.setText(R.string.download_waiting);
                                } else {
                                    txtSpeed.setText(AppInfoUtil.formatRemainingTime(downloadSize, downloadEntity.getmCurrentSpeed(), appEntity.getSize()));
                                }

                                switch (downloadEntity.getStatus()) {
                                    case 0:
                                        btnDownload.setState(1);
                                        // Progress is a whole percent of the total size, e.g. 30
                                        // of 120 bytes gives 25. The multiply happens before the
                                        // divide so the fraction is not truncated to 0.
                                        btnDownload.setProgress("", downloadSize * 100L / downloadEntity.getSize());
                                        break;
                                    case 1:
                                        btnDownload.setState(2);
                                        btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(this.activity, appEntity));
                                        break;
                                    // Any status other than 0 and 1 that reaches here resets the
                                    // row to the idle look, hiding the speed text again.
                                    default:
                                        btnDownload.setState(0);
                                        txtSpeed.setVisibility(View.GONE);
                                        linearSpeed.setVisibility(View.VISIBLE);
                                        btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(this.activity, appEntity));
                                }
                            }
                        }
                    }
                }
            }

            // The dialog appears only when the previous tick saw type 1, this tick calls for a
            // stop, some download had status 0 before the loop, and the wifi reminder preference
            // is on. For example, it appears on a move from type 1 to type 0 while a download is
            // active.
            if (needStop && this.networkState == 1 && !isAllPause && AppPreferences.isWifiRemind()) {
                DialogUtils.showDialog(this.activity, "网络提醒",
                        "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Continue restarts each visible download that the network change
                                // stopped; one the user paused stays. It reads the rows attached
                                // now, and skips a row without an app as the tick does.
                                for (int i = 0; i < CppGameListFragment.this.recyclerView.getChildCount(); ++i) {
                                    View gridChild = CppGameListFragment.this.recyclerView.getChildAt(i);
                                    ProgressButtonColor btnDownload = gridChild.findViewById(R.id.btn_download);
                                    TextView txtSpeed = gridChild.findViewById(R.id.app_list_speed);
                                    LinearLayout linearSpeed = gridChild.findViewById(R.id.app_list_detail);
                                    if (btnDownload != null && btnDownload.getTag() != null) {
                                        AppEntity appEntity = (AppEntity) btnDownload.getTag();
                                        DownloadEntity downloadEntity = DownloadManager.findDownload(appEntity.getAppId(), appEntity.getVersionCode());
                                        if (downloadEntity == null) {
                                            txtSpeed.setText("");
                                            txtSpeed.setVisibility(View.GONE);
                                            linearSpeed.setVisibility(View.VISIBLE);
                                            btnDownload.setState(0);
                                            btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(CppGameListFragment.this.activity, appEntity));
                                        } else if (downloadEntity.getStatus() == 2) {
                                            txtSpeed.setText("");
                                            txtSpeed.setVisibility(View.GONE);
                                            linearSpeed.setVisibility(View.VISIBLE);
                                            btnDownload.setState(3);
                                            btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(CppGameListFragment.this.activity, appEntity));
                                        } else if (pausedTasks.remove(downloadEntity)) {
                                            downloadEntity.setStatus(0);
                                            // The task is cancelled before being started again,
                                            // then the record is saved with status 0.
                                            DownloadTaskManager.cancel(CppGameListFragment.this.activity, downloadEntity);
                                            DownloadTaskManager.download(CppGameListFragment.this.activity, downloadEntity);
                                            DownloadDao.update(CppGameListFragment.this.activity, downloadEntity);
                                            txtSpeed.setVisibility(View.VISIBLE);
                                            linearSpeed.setVisibility(View.GONE);
                                            long downloadSize = downloadEntity.getDownloadSize();
                                            downloadEntity.setDownloadBeforeSize(downloadSize);
                                            if (downloadSize == 0L) {
                                                txtSpeed.setText(R.string.download_waiting);
                                            } else {
                                                txtSpeed.setText(AppInfoUtil.formatRemainingTime(downloadSize, downloadEntity.getmCurrentSpeed(), appEntity.getSize()));
                                            }

                                            switch (downloadEntity.getStatus()) {
                                                case 0:
                                                    btnDownload.setState(1);
                                                    btnDownload.setProgress("", downloadSize * 100L / downloadEntity.getSize());
                                                    break;
                                                case 1:
                                                    btnDownload.setState(2);
                                                    btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(CppGameListFragment.this.activity, appEntity));
                                                    break;
                                                default:
                                                    btnDownload.setState(0);
                                                    txtSpeed.setVisibility(View.GONE);
                                                    linearSpeed.setVisibility(View.VISIBLE);
                                                    btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(CppGameListFragment.this.activity, appEntity));
                                            }
                                        }
                                    }
                                }

                            }
                        }, "取消", null);
            }

            // Stored last so the next tick can tell whether the network type changed.
            this.networkState = network;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Each tick refreshes, drops any pending message 1 so only one stays queued, and schedules
        // the next one a second later.
        if (msg.what == 1) {
            this.refreshDownloadStates();
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessageDelayed(1, 1000L);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = (BaseActivity) this.getActivity();
        return inflater.inflate(R.layout.fragment_cp_game_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = view.findViewById(R.id.cp_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addOnScrollListener(this.scrollListener);
        this.adapter = new AppListAdapter(this.activity);
        this.adapter.setShowDeveloper(false);
        this.adapter.setShowRanking(false);
        this.recyclerView.setAdapter(this.adapter);
        // The empty view's id comes from a different R class than the other views.
        this.emptyView = view.findViewById(com.ledong.lib.minigame.R.id.emptyView);
        this.loadCpInfo(1);
        // The first tick comes one second after the view is created, once page 1 has been
        // requested.
        this.handler = new WeakHandler(this);
        this.handler.sendEmptyMessageDelayed(1, 1000L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the once-a-second refresh started in onViewCreated.
        this.handler.removeMessages(1);
    }

    public void loadCpInfo(final int pageIndex) {
        // While a request is in flight, further calls, including load-more from scrolling, do
        // nothing and are not queued.
        if (!this.loading) {
            PostRequest<CpInfoEntity> request = RequestFactory.post("https://api.example/v99/Info/CpDetail.aspx", this.activity);
            request.params("cpId", this.cpId);
            request.params("UserId", AppPreferences.getUserIdLegacy());
            request.params("Page", pageIndex);
            request.execute(new JsonCallback<CpInfoEntity>(this.activity) {
                @Override
                public CpInfoEntity convertResponse(Response response) throws Throwable {
                    CpInfoEntity cpInfoEntity = new CpInfoEntity();
                    cpInfoEntity.parseResult(response.body().string());
                    return cpInfoEntity;
                }

                @Override
                public void onStart(Request<CpInfoEntity, ? extends Request> request) {
                    CppGameListFragment.this.loading = true;
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<CpInfoEntity> response) {
                    super.onError(response);
                    if (CppGameListFragment.this.appList.getApps().size() <= 0 && CppGameListFragment.this.emptyView != null) {
                        CppGameListFragment.this.emptyView.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<CpInfoEntity> response) {
                    CpInfoEntity entity = response.body();
                    if (entity.getCode() == 0) {
                        // The page index is taken from the response, not from the requested
                        // pageIndex. An index of 1 or less clears the accumulated apps first, so a
                        // reload of page 1 replaces the list rather than appending to it.
                        CppGameListFragment.this.appList.setPageIndex(entity.getPageIndex());
                        if (entity.getPageIndex() <= 1) {
                            CppGameListFragment.this.appList.getApps().clear();
                        }

                        // All apps count as fetched once a page comes back shorter than the page
                        // size, e.g. 4 apps with a page size of 20.
                        CppGameListFragment.this.appList.setHasGetAll(entity.getAppEntityList().size() < entity.getPageSize());
                        CppGameListFragment.this.appList.getApps().addAll(entity.getAppEntityList());
                        // The adapter is emptied and given the full accumulated list each time,
                        // then redrawn in full, rather than receiving only the new page.
                        CppGameListFragment.this.adapter.clearApps();
                        CppGameListFragment.this.adapter.addApps(CppGameListFragment.this.appList.getApps());
                        CppGameListFragment.this.adapter.notifyDataSetChanged();
                        if (CppGameListFragment.this.appList.getApps().size() <= 0) {
                            CppGameListFragment.this.emptyView.setVisibility(View.VISIBLE);
                        } else {
                            CppGameListFragment.this.emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-zero code leaves the list and paging state unchanged and shows the
                        // server's message.
                        DialogUtils.showToast(CppGameListFragment.this.activity, entity.getMessage());
                    }

                }

                @Override
                public void onFinish() {
                    CppGameListFragment.this.loading = false;
                }
            });
        }
    }

    public void setCpId(long cpId) {
        this.cpId = cpId;
    }
}
