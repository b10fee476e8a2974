/*
 * Shows another user's published subject entries as a paged list with pull-to-refresh and
 * load-more. loadSubjects is the single entry point: it drops calls when there is no positive user
 * id or a request is already running. It then hands off to requestSubjects, whose callback updates
 * allLoaded, currentPage and the adapter from the reply. The loading flag is set in loadSubjects
 * and cleared in onFinish, so at most one request is outstanding.
 */
package com.norvinor.zhushou.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.zhushou.http.JsonCallback;
import com.norvinor.zhushou.http.RequestFactory;
import com.norvinor.zhushou.data.entity.SubjectListEntity;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.ui.adapter.SubjectAdapter;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ledong.lib.minigame.R;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Response;

public class UserSubjectFragment extends Fragment {
    private BaseActivity activity;
    private long userId = 0;
    private RecyclerView recyclerView;
    private View emptyHint;
    private EmptyView emptyView;
    private SubjectAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private boolean loading;
    /**
     * True once a page came back with fewer items than the page size. Load-more then ends instead
     * of sending a request.
     */
    private boolean allLoaded;
    /**
     * The last page received: load-more asks for the one after it. It is set to the server's page
     * index on success.
     */
    private int currentPage = 1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is cached once and must be a BaseActivity, or the cast throws.
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        return inflater.inflate(R.layout.activity_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.aiwu_color_theme));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        emptyHint = view.findViewById(R.id.rl_empty_hint);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ImageView imageView = new ImageView(activity);
        int height = getResources().getDimensionPixelSize(R.dimen.dp_10);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                height);
        imageView.setBackgroundColor(getResources().getColor(R.color.global_bg_color_2));
        imageView.setLayoutParams(params);
        adapter = new SubjectAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.addHeaderView(imageView);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Once allLoaded is set, the footer shows the end; otherwise the page after
                // currentPage is requested.
                if (allLoaded) {
                    adapter.loadMoreEnd(true);
                } else {
                    loadSubjects(currentPage + 1, false);
                }
            }
        }, recyclerView);
        emptyView = view.findViewById(com.ledong.lib.minigame.R.id.emptyView);
        emptyView.setText("该用户并没有发表任何专题");
        refreshLayout.setOnRefreshListener(refreshListener);
        // The first load shows no spinner, and nothing is sent if setUserId has not given a
        // positive id by this point.
        loadSubjects(1, false);
    }

    private void requestSubjects(int page) {
        PostRequest<SubjectListEntity> postRequest = RequestFactory.create("https://api.example/v99/Info/AlbumList.aspx", activity);

        //<editor-fold desc="私有参数">
        postRequest.params("Act","OtherUserAlbum");
        postRequest.params("Page", page);
        postRequest.params("toUserId",userId);
        //</editor-fold>

        postRequest.execute(new JsonCallback<SubjectListEntity>(activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<SubjectListEntity> result) {
                SubjectListEntity body = result.body();
                if (body.getCode() == 0) {
                    // For example, a page size of 10 with 4 subjects sets allLoaded, while a full
                    // page leaves it false.
                    allLoaded = body.getSubjects().size() < body.getPageSize();
                    currentPage = body.getPageIndex();
                    // A page index of 1 or less replaces the list and shows the empty view only
                    // when the page has no subjects. Higher pages are appended.
                    if (body.getPageIndex() <= 1) {
                        if (body.getSubjects().size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                        adapter.setNewData(body.getSubjects());
                    } else {
                        adapter.addData(body.getSubjects());
                        adapter.loadMoreComplete();
                    }
                } else {
                    // A non-zero code shows the server's message and marks load-more as failed.
                    // allLoaded and currentPage keep their old values.
                    DialogUtils.showMessage(activity, body.getMessage());
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<SubjectListEntity> response) {
                super.onError(response);
                // On a request error the hint view appears only if no items have been loaded yet.
                // Items already shown stay.
                if (adapter.getData().size() <= 0) {
                    emptyHint.setVisibility(View.VISIBLE);
                }
                adapter.loadMoreFail();
            }

            @Override
            public SubjectListEntity convertResponse(Response response) throws Throwable {
                SubjectListEntity body = new SubjectListEntity();
                body.parseResult(response.body().string());
                return body;
            }
        });
    }

    //<editor-fold desc="瀑布流">
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh reloads page 1 with the spinner, and onFinish hides it again.
            loadSubjects(1, true);
        }
    };

    public void setUserId(long userId) {
        this.userId = userId;
    }

    private void loadSubjects(int page, boolean showProgressDialog) {
        // With no positive user id nothing is requested, and the loading flag is left unset.
        if (userId <= 0) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        // Only page 1 touches the spinner.
        if (page <= 1) {
            refreshLayout.setRefreshing(showProgressDialog);
        }
        // The error hint is hidden before every request. onError shows it again only if the list
        // is still empty.
        emptyHint.setVisibility(View.INVISIBLE);
        requestSubjects(page);
    }
    //</editor-fold>
}
