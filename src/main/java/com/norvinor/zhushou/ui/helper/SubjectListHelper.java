/*
 * Drives one paged list. Refresh loads page 1 and scrolling to the end loads the next page. Both
 * go through load, which posts to the favourites endpoint and parses the reply itself. The loading
 * flag lets only one request run at a time. pageIndex and allLoaded come from each reply and steer
 * the next load-more, and the reply's page decides whether rows replace or extend the list.
 */
package com.norvinor.zhushou.ui.helper;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.SubjectListEntity;
import com.norvinor.zhushou.http.JsonCallback;
import com.norvinor.zhushou.http.RequestFactory;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.ui.adapter.SubjectAdapter;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Response;

/**
 * The signed-in user's favourite subjects (User/Favorite.aspx, fType 1) in the list under root:
 * page by page, pull to refresh, and an empty text.
 */
public class SubjectListHelper {
    private final BaseActivity activity;
    private final SwipeRefreshLayout refreshLayout;
    private final EmptyView emptyView;
    private final SubjectAdapter adapter = new SubjectAdapter(null);
    /**
     * The page number the server last returned, not the one that was asked for.
     */
    private int pageIndex;
    private boolean allLoaded;
    private boolean loading;

    public SubjectListHelper(BaseActivity activity, View root) {
        this.activity = activity;
        refreshLayout = root.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this::refresh);
        emptyView = root.findViewById(R.id.emptyView);
        emptyView.setText("还没有收藏任何专题");
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter.bindToRecyclerView(recyclerView);
        // Once the last reply was a short page, load-more ends the list without sending a request.
        adapter.setOnLoadMoreListener(() -> {
            if (allLoaded) {
                adapter.loadMoreEnd(true);
            } else {
                load(pageIndex + 1);
            }
        }, recyclerView);
    }

    public void refresh() {
        load(1);
    }

    private void load(int page) {
        // A request is already out, so this call is dropped. A pull during load-more leaves only
        // the earlier request running, and its onFinish turns the spinner off.
        if (loading) {
            return;
        }
        loading = true;
        // Only page 1 shows the pull spinner; later pages rely on the adapter's load-more footer.
        refreshLayout.setRefreshing(page == 1);
        PostRequest<SubjectListEntity> request = RequestFactory.create("https://service.portal.example/v99/User/Favorite.aspx", activity);
        request.params("UserId", AppPreferences.getUserId());
        request.params("fType", 1);
        request.params("Page", page);
        request.execute(new JsonCallback<SubjectListEntity>(activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<SubjectListEntity> response) {
                SubjectListEntity body = response.body();
                if (body.getCode() != 0) {
                    adapter.loadMoreFail();
                    return;
                }
                pageIndex = body.getPageIndex();
                // A page shorter than the page size is the last one. With a page size of 20, 13
                // subjects set allLoaded and 20 do not.
                allLoaded = body.getSubjects().size() < body.getPageSize();
                // A reply for page 1 or lower replaces the rows and updates the empty text; later
                // pages are appended.
                if (pageIndex <= 1) {
                    adapter.setNewData(body.getSubjects());
                    emptyView.setVisibility(body.getSubjects().isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    adapter.addData(body.getSubjects());
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<SubjectListEntity> response) {
                super.onError(response);
                adapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                // onFinish runs after success or error, so the spinner stops and the next load is
                // allowed either way.
                refreshLayout.setRefreshing(false);
                loading = false;
            }

            @Override
            public SubjectListEntity convertResponse(Response response) throws Throwable {
                SubjectListEntity body = new SubjectListEntity();
                // Reads the raw body text and parses it with the entity's own parseResult.
                body.parseResult(response.body().string());
                return body;
            }
        });
    }
}
