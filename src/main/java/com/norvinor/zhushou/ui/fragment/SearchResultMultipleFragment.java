/*
 * Shows paged search results for a keyword in a pull-to-refresh list and, once a second, redraws
 * the download button, speed text and detail row of each visible result from the shared download
 * records. search posts the keyword and page, keeps the page number the server returns, and either
 * replaces the list on page 1 or appends to it; load-more asks for the next page until an empty
 * page sets loadEnded. The loading flag keeps one search request in flight at a time. Each
 * non-null search response also checks whether the daily search mission was reported today. The
 * per-second tick pauses running downloads when the network type changes and may ask the user to
 * resume them on mobile data.
 */
package com.norvinor.zhushou.ui.fragment;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.zhushou.http.ResponseCallback;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.zhushou.http.JsonCallback;
import com.norvinor.zhushou.http.RequestFactory;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.data.entity.HomeUiEntity;
import com.norvinor.zhushou.data.entity.MissionEntity;
import com.norvinor.zhushou.data.entity.MyViewEntity;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.ui.activity.NewSearchActivity;
import com.norvinor.zhushou.ui.adapter.SearchResultUiParentAdapter;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.util.AppDownloadHelper;
import com.norvinor.zhushou.util.StringUtils;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.toast.NetworkUtils;
import com.norvinor.zhushou.util.handler.MessageListener;
import com.norvinor.zhushou.util.handler.WeakHandler;
import com.norvinor.zhushou.util.network.downloads.DownloadTaskManager;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.leto.game.fcm.R;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

@SuppressLint("ValidFragment")
public class SearchResultMultipleFragment extends Fragment implements MessageListener {

  /**
   * Host activity, cast once in onCreateView; it is the Context for requests, dialogs and download
   * calls.
   */
  private NewSearchActivity activity;
  /**
   * Drives the one-second refresh with message 1; it is created in onViewCreated, and
   * handleMessage and onDestroyView rely on it existing.
   */
  private WeakHandler<MessageListener> handler;
  private RecyclerView recyclerView;

  private SearchResultUiParentAdapter adapter;
  private EmptyView emptyView;
  private SwipeRefreshLayout refreshLayout;
  /**
   * Network type seen on the previous tick. It starts at -1, so the first tick on type 0 counts as
   * a change: -1 then 0 sets isChangedToMobile and pauses running tasks. The dialog stays hidden
   * on that tick because it also needs the previous value to be 1.
   */
  private int lastNetworkState = -1;

  /**
   * Last keyword passed to search; refresh and load-more reuse it, and while it is empty no search
   * runs.
   */
  private String keyword = "";
  /**
   * Page number from the last successful response, not the one requested; load-more asks for this
   * value plus one.
   */
  private int pageIndex = 0;
  /**
   * True while a request is in flight; search returns early while it is set, and onFinish clears
   * it.
   */
  private boolean loading;
  /**
   * Set once a page comes back empty; load-more then stops requesting until a page-1 search or a
   * pull-to-refresh resets it.
   */
  private boolean loadEnded = false;

  // region 私有方法
  // 刷新下载的状态
  private void refreshDownloadStates() {
    // Only rows attached to the RecyclerView are visited, so off-screen results are not redrawn by
    // this tick.
    final int itemCount = recyclerView.getChildCount();
    int networkState = NetworkUtils.getNetworkType(activity);
    //网络状态没获取到
    boolean isOffline = networkState == -1;
    // A change is judged against the previous tick only, so a switch pauses tasks on one tick;
    // later ticks on the same network leave them alone.
    boolean isChangedToMobile = networkState == 0 && lastNetworkState != networkState;
    boolean isChangedToWifi = networkState == 1 && lastNetworkState != networkState;

    //是否有下载中的任务
    boolean hasRunningTask = false;
    // The tasks that a tick pauses for the network change: "继续" restarts only these, once.
    final List<DownloadEntity> pausedTasks = new ArrayList<>();
    // hasRunningTask is computed over all download records before the loop below pauses any of
    // them, so it reflects the state from before this tick.
    List<DownloadEntity> downloadEntityList = DownloadManager.getDownloads();

    for (DownloadEntity item : downloadEntityList) {
      if (item.getStatus() == 0) {
        hasRunningTask = true;
        break;
      }
    }
    for (int i = 0; i < itemCount; i++) {
      View view = recyclerView.getChildAt(i);

      ProgressButtonColor buttonColor = view.findViewById(R.id.btn_download);
      TextView textView = view.findViewById(R.id.tv_download_speed);
      LinearLayout linearLayout = view.findViewById(R.id.tv_detail);
      if (buttonColor != null) {
        // Rows whose button tag is not an AppEntity are skipped.
        if (!(buttonColor.getTag() instanceof AppEntity)) {
          continue;
        }
        final AppEntity app = (AppEntity) buttonColor.getTag();
        String link = "";
        // A non-empty file link containing neither "#" nor "http" (case-insensitive) sends the app
        // outside the downloader: the button turns grey, reads "下载" and opens the link through
        // DialogUtils.
        if (!StringUtils.isEmpty(app.getFileLink()) && !app.getFileLink().toLowerCase().contains("#") && !app.getFileLink().toLowerCase().contains("http")) {
          link = app.getFileLink();
        }
        if (!StringUtils.isEmpty(link)) {
          buttonColor.setCurrentText("下载");
          final String finalLink = link;
          buttonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              DialogUtils.openLink(activity, finalLink);
            }
          });
          buttonColor.setmBackgroundColor(Color.GRAY);
        } else {
          // Otherwise the record matching both app id and version code decides how the row is
          // drawn; with no record the row takes the not-downloaded state in the final else branch.
          DownloadEntity entity = DownloadManager.findDownload(app.getAppId(), app.getVersionCode());
          if (entity != null) {
            // Status 2 shows button state 3 with the detail row instead of the speed text.
            if (entity.getStatus() == 2) {
              textView.setText("");
              textView.setVisibility(View.GONE);
              linearLayout.setVisibility(View.VISIBLE);
              buttonColor.setState(3);
              buttonColor.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, app));
            } else {
              // A task with status 0 is set to 1, cancelled, saved and remembered for "继续" when
              // the network goes away or changes type. On a switch to Wi-Fi it is started again at
              // once, so it ends at status 0 and the switch below takes case 0.
              if (entity.getStatus() == 0 && (isOffline || isChangedToMobile || isChangedToWifi)) {
                entity.setStatus(1);
                DownloadTaskManager.cancel(activity, entity);
                DownloadDao.update(activity, entity);
                pausedTasks.add(entity);

                if (isChangedToWifi) {
                  entity.setStatus(0);
                  DownloadTaskManager.download(activity, entity);
                  DownloadDao.update(activity, entity);
                }
              }
              textView.setVisibility(View.VISIBLE);
              linearLayout.setVisibility(View.GONE);
              long downloadSize = entity.getDownloadSize();
              entity.setDownloadBeforeSize(downloadSize);

              // With nothing received yet the text shows the waiting string; otherwise it shows
              // the remaining time computed from bytes received, current speed and the app's
              // listed size.
              if (downloadSize == 0) {
                textView.setText(R.string.waiting);
              } else {
                textView.setText(AppInfoUtil.formatRemainingTime(
                        downloadSize, entity.getmCurrentSpeed(), app.getSize()));
              }

              switch (entity.getStatus()) {
                case 0:
                  buttonColor.setState(1);
                  // Progress is a percentage of the record's size, e.g. 300 of 1200 bytes gives
                  // 25.
                  buttonColor.setProgress("", (100 * downloadSize) / entity.getSize()
                  );
                  break;
                // Status 1, including tasks just paused above, shows button state 2 with the
                // status text.
                case 1:
                  buttonColor.setState(2);

                  buttonColor.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, app));
                  break;
                // Any other status shows state 0 and the detail row, the same as an app with no
                // record.
                default:
                  textView.setVisibility(View.GONE);
                  linearLayout.setVisibility(View.VISIBLE);
                  buttonColor.setState(0);
                  buttonColor.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, app));
              }
            }
          } else {
            textView.setText("");
            textView.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            buttonColor.setState(0);
            buttonColor.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, app));
          }
        }
      }
    }
    //首先判断是否有任务处于下载状态
    // 然后再判断网络状态切换是：WIFI->对应流量变化
    if (hasRunningTask && (isChangedToMobile || isOffline) && lastNetworkState == 1
            && AppPreferences.isWifiRemind()) {
      // The dialog appears only when a download was running, the previous tick was type 1, the new
      // state is type 0 or offline, and the Wi-Fi reminder setting is on; e.g. last 1, now 0. "取消"
      // has no listener, so the paused tasks stay paused.
      DialogUtils.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The rows, and their count, are read again at click time.
          for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);

            ProgressButtonColor buttonColor = view.findViewById(R.id.btn_download);
            TextView textView = view.findViewById(R.id.tv_download_speed);
            LinearLayout linearLayout = view.findViewById(R.id.tv_detail);
            if (buttonColor != null) {
              // The record is looked up again because statuses may have changed between the tick
              // and the click.
              AppEntity app = (AppEntity) buttonColor.getTag();
              DownloadEntity entity = DownloadManager.findDownload(app.getAppId(), app.getVersionCode());
              if (entity != null) {
                // Rows whose task has neither status 2 nor an entry in pausedTasks are left
                // untouched here; the next tick draws them.
                if (entity.getStatus() == 2) {
                  textView.setText("");
                  textView.setVisibility(View.GONE);
                  linearLayout.setVisibility(View.VISIBLE);
                  buttonColor.setState(3);
                  buttonColor.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, app));
                } else if (pausedTasks.remove(entity)) {
                  // On "继续", each listed task that the network change paused is set to 0, paused,
                  // started and saved. A task the user paused stays paused.
                  entity.setStatus(0);
                  DownloadTaskManager.cancel(activity, entity);
                  DownloadTaskManager.download(activity, entity);
                  DownloadDao.update(activity, entity);
                  textView.setVisibility(View.VISIBLE);
                  linearLayout.setVisibility(View.GONE);
                  long downloadSize = entity.getDownloadSize();
                  entity.setDownloadBeforeSize(downloadSize);

                  if (downloadSize == 0) {
                    textView.setText(R.string.waiting);
                  } else {
                    textView.setText(AppInfoUtil.formatRemainingTime(
                            downloadSize, entity.getmCurrentSpeed(), app.getSize()));
                  }

                  // The status was just set to 0, so this always takes case 0.
                  switch (entity.getStatus()) {
                    case 0:
                      buttonColor.setState(1);
                      buttonColor.setProgress("", (100 * downloadSize) / entity.getSize()
                      );
                      break;
                    case 1:
                      buttonColor.setState(2);

                      buttonColor.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, app));
                      break;
                    default:
                      buttonColor.setState(0);
                      textView.setVisibility(View.GONE);
                      linearLayout.setVisibility(View.VISIBLE);
                      buttonColor.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, app));
                  }
                }
              } else {
                textView.setText("");
                textView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                buttonColor.setState(0);
                buttonColor.setCurrentText(AppDownloadHelper.getDownloadStatusText(activity, app));
              }
            }
          }
        }
      }, "取消", null);
    }
    // Stored last so the next tick compares against this one.
    lastNetworkState = networkState;
  }
  // endregion

  // region MessageListener实现
  @Override
  public void handleMessage(Message msg) {
    // Only message 1 is handled. Each tick redraws, drops any queued 1 so ticks cannot pile up,
    // and schedules the next one a second later; the loop runs until onDestroyView removes it.
    if (msg.what == 1) {
      refreshDownloadStates();
      handler.removeMessages(1);
      handler.sendEmptyMessageDelayed(1, 1000);
    }
  }
  // endregion

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The host is cast to NewSearchActivity, so the fragment works only inside that activity; an
    // already set field is kept.
    if (activity == null) activity = (NewSearchActivity) getActivity();
    return inflater.inflate(R.layout.fragment_search_result_multiple, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The handler and the views must exist before the first tick is sent, since
    // refreshDownloadStates reads recyclerView at once.
    handler = new WeakHandler<>(this);
    initViews(view);
    handler.sendEmptyMessage(1);
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    // Stops the tick so refreshDownloadStates no longer runs against destroyed views.
    handler.removeMessages(1);
    super.onDestroyView();
  }


  private void initViews(View view) {

    refreshLayout = view.findViewById(R.id.swipe_refresh);
    refreshLayout.setColorSchemeColors(getResources().getColor(R.color.co_active));
    refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
    refreshLayout.setOnRefreshListener(refreshListener);
    refreshLayout.setPadding(0, 0, 0, 0);

    recyclerView = view.findViewById(R.id.recyclerview);
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setNestedScrollingEnabled(false);

    // The adapter starts with no data; search fills it.
    adapter = new SearchResultUiParentAdapter(activity, null);
    adapter.bindToRecyclerView(recyclerView);
    adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override
      public void onLoadMoreRequested() {
        // Once loadEnded is set, reaching the end of the list only marks the footer as finished
        // instead of requesting pageIndex + 1.
        if (!loadEnded) {
          search(pageIndex + 1, keyword, false);
        } else {
          adapter.loadMoreEnd(true);
        }
      }
    }, recyclerView);

    // The empty view id comes from another library's R class; its text is set once here, and
    // search only toggles its visibility.
    emptyView = view.findViewById(com.ledong.lib.minigame.R.id.emptyView);
    emptyView.setText("没有找到该信息");
  }

  /**
   * Reports the daily search mission at most once per calendar day. With no user id nothing
   * happens, with no stored time a request goes out, and otherwise a request goes out only when
   * the stored day differs from today.
   */
  private void checkDailyMission() {
    if (StringUtils.isEmpty(AppPreferences.getUserIdLegacy())) {
      return;
    }
    String lastTime = AppPreferences.getDailySearchGame();
    if (StringUtils.isEmpty(lastTime)) {
      requestDailyMission();
    } else {
      // The stored value is written with seconds; parse(String) reads from the start and ignores
      // the trailing seconds, so this shorter pattern still accepts it.
      DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
      try {
        Date lastDate = format.parse(lastTime);
        Date nowDate = new Date(System.currentTimeMillis());
        Calendar lastCalendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();
        lastCalendar.setTime(lastDate);
        nowCalendar.setTime(nowDate);
        int yearL = lastCalendar.get(Calendar.YEAR);
        int monthL = lastCalendar.get(Calendar.MONTH);
        int dayOfMonthL = lastCalendar.get(Calendar.DAY_OF_MONTH);
        int yearN = nowCalendar.get(Calendar.YEAR);
        int monthN = nowCalendar.get(Calendar.MONTH);
        int dayOfMonthN = nowCalendar.get(Calendar.DAY_OF_MONTH);
        // Only year, month and day are compared, so a time stored at 23:59 triggers a new request
        // one minute later, after midnight.
        if (yearL != yearN || monthL != monthN || dayOfMonthL != dayOfMonthN) {
          requestDailyMission();
        }
      } catch (ParseException e) {
        // An unparsable stored time is only logged; no request is made, and the same failure
        // repeats on every later check.
        e.printStackTrace();
      }
    }
  }

  private void requestDailyMission() {
    // Posts the user id and the mission action; MissionEntity parses the raw reply.
    PostRequest request = RequestFactory.post("https://service.example/v99/User/MyTask.aspx", activity);
    request.params("UserId", AppPreferences.getUserIdLegacy());
    request.params("Act", "DailySearchGame");
    request.execute(new ResponseCallback<MissionEntity>() {
      @Override
      public MissionEntity convertResponse(Response response) throws Throwable {
        MissionEntity entity = new MissionEntity();
        entity.parseResult(response.body().string());
        return entity;
      }

      @Override
      public void onSuccess(com.lzy.okgo.model.Response<MissionEntity> response) {
        int code = response.body().getCode();
        // Only code 0 stores the current time, so a failed report is tried again after the next
        // search response.
        if (code == 0) {
          Date date = new Date(System.currentTimeMillis());
          DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
          AppPreferences.setDailySearchGame(format.format(date));
        }
      }
    });
  }

  public void search(final int page, final String key, boolean typeChanged) {
    // A call marked typeChanged with an unchanged keyword returns at once without searching.
    if (typeChanged && key.equals(keyword)) return;
    // The keyword is stored before the empty and loading checks, so a call rejected because a
    // request is in flight still changes the keyword that refresh and load-more use later.
    keyword = key;
    if (keyword.isEmpty()) return;
    if (loading) return;
    loading = true;

    // Page 1 starts a fresh result set: paging is re-enabled and the refresh spinner shown.
    if (page == 1) {
      loadEnded = false;
      if (refreshLayout != null) refreshLayout.setRefreshing(true);
    }
    PostRequest request = RequestFactory.post("https://search.example/Search_Market.aspx", activity);
    request.params("Page", page);
    request.params("Key", key);
    request.execute(new JsonCallback<HomeUiEntity>(activity) {
      @Override
      public void onSuccess(com.lzy.okgo.model.Response<HomeUiEntity> response) {
        HomeUiEntity entity = response.body();
        if (entity != null) {
          // Runs for every non-null body, whatever its code.
          checkDailyMission();
          if (entity.getCode() == 0) {
            //请求成功
            pageIndex = entity.getPageIndex();
            List<MyViewEntity> list = entity.getUI();
            // An empty page ends paging. An empty page 1 clears the list and shows the empty view.
            if (list.isEmpty()) {
              if (pageIndex == 1) {
                adapter.setNewData(null);
                emptyView.setVisibility(View.VISIBLE);
              }
              loadEnded = true;
              adapter.loadMoreEnd(true);
            } else {
              emptyView.setVisibility(View.GONE);
              showResults(list, entity.getPageIndex() == 1);
            }
          } else {
            // pageIndex is not updated in this branch, so the check uses the page from the last
            // successful response; e.g. after page 3 loaded, a page-1 refresh with a non-zero code
            // leaves the empty view hidden.
            if (pageIndex == 1) {
              emptyView.setVisibility(View.VISIBLE);
            }
            if (adapter != null) {
              adapter.loadMoreFail();
            }
          }
        }
      }

      @Override
      public void onFinish() {
        // Runs after both success and error, so loading is cleared and another search may start.
        loading = false;
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
      }

      @Override
      public void onError(com.lzy.okgo.model.Response<HomeUiEntity> response) {
        super.onError(response);
        // After the callback's own error handling, the footer shows the load failure and the
        // spinner stops.
        adapter.loadMoreFail();
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
      }

      @Override
      public void onStart(Request<HomeUiEntity, ? extends Request> request) {
        // Sets loading again when the request starts; search has already set it.
        loading = true;
      }

      @Override
      public HomeUiEntity convertResponse(Response response) throws Throwable {
        // Reads the raw body and maps it to HomeUiEntity with fastjson.
        return JSON.parseObject(response.body().string(), HomeUiEntity.class);
      }
    });
  }

  private void showResults(List<MyViewEntity> list, boolean refresh) {
    // Sorts the page by its sort value, ascending; equal values keep their server order because
    // Collections.sort is stable. Each page is sorted on its own, so an appended page is not
    // merged into earlier ones.
    Collections.sort(list, new Comparator<MyViewEntity>() {
      @Override
      public int compare(MyViewEntity o1, MyViewEntity o2) {
        if (o1.getSort() > o2.getSort()) {
          return 1;
        } else if (o1.getSort() == o2.getSort()) {
          return 0;
        } else {
          return -1;
        }
      }
    });
    if (refresh) {
      adapter.setNewData(list);
      // After replacing the list, scrolls back to the first result.
      recyclerView.smoothScrollToPosition(0);
    } else {
      adapter.addData(list);
    }
    // Marks the load-more footer as done so the next scroll to the end can request another page.
    adapter.loadMoreComplete();
  }

  private SwipeRefreshLayout.OnRefreshListener refreshListener =
          new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              search(1, keyword, false);
              // Paging is re-enabled even when search returned early, e.g. because a request was
              // still in flight.
              loadEnded = false;
            }
          };

}
