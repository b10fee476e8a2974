/*
 * Shows one paged list of replies for the id held in cpId, fetched by POST and appended page by
 * page through a quick adapter with load-more. initViews wires the adapter and starts page 1. Each
 * later page is requested from the load-more listener, one past the page index that the last
 * successful response reported. The loading flag is set when a request starts and cleared when it
 * finishes, and any loadReplies call made in between is dropped. A tap hands the reply's user id
 * and nickname to the ReplyClickListener, and a long press on a child view opens a MessagePop
 * offering copy or report.
 */
package com.norvinor.zhushou.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvinor.zhushou.data.entity.RepliesEntity;
import com.norvinor.zhushou.data.entity.ReplyEntity;
import com.norvinor.zhushou.http.JsonCallback;
import com.norvinor.zhushou.http.RequestFactory;
import com.norvinor.zhushou.ui.ReplyClickListener;
import com.norvinor.zhushou.ui.adapter.CompanyReplyAdapter;
import com.norvinor.zhushou.ui.widget.MessagePop;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ledong.lib.minigame.R;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

public class CpCommentFragment extends Fragment {
    /**
     * Sent as the cpId parameter of every request. setCpId must run before the view is created,
     * since initViews loads page 1 at once; otherwise 0 is sent.
     */
    private long cpId = 0;
    private BaseActivity activity;

    private CompanyReplyAdapter adapter;
    private MessagePop messagePop;
    private View emptyView;
    private RecyclerView recyclerView;
    private boolean loading = false;
    /**
     * Set from each successful page: true when it held fewer replies than the page size, e.g. 7
     * replies with a page size of 10. After that, load-more just ends.
     */
    private boolean lastPage;
    private int pageIndex;
    private ReplyClickListener replyClickListener;
    /**
     * The user id of the last tapped reply, kept here as well as passed on to the listener.
     */
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = (BaseActivity) this.getActivity();
        return inflater.inflate(R.layout.fragment_cp_comment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initViews(view);
    }

    private void initViews(View view) {
        this.messagePop = new MessagePop(this.activity, false);
        this.recyclerView = view.findViewById(R.id.cp_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        this.recyclerView.setLayoutManager(layoutManager);
        this.emptyView = view.findViewById(R.id.emptyView);
        this.adapter = new CompanyReplyAdapter(null);
        // bindToRecyclerView attaches the adapter to the list, which the load-more listener below
        // also receives.
        this.adapter.bindToRecyclerView(this.recyclerView);
        this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ReplyEntity item = (ReplyEntity) adapter.getData().get(position);
                if (item != null) {
                    CpCommentFragment.this.userId = item.getUserId();
                    if (CpCommentFragment.this.replyClickListener != null) {
                        CpCommentFragment.this.replyClickListener.onReplyClick(CpCommentFragment.this.userId, item.getNickname());
                    }

                }
            }
        });
        this.adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                ReplyEntity item = (ReplyEntity) adapter.getData().get(position);
                if (item == null) {
                    return false;
                } else {
                    CharSequence text;
                    // The copied text is what the pressed view shows when it is a TextView; for
                    // any other child it falls back to the reply's content built as spanned text.
                    if (view instanceof TextView) {
                        text = ((TextView) view).getText();
                    } else {
                        text = item.getContentSpanned(view.getContext());
                    }

                    // The listener is set anew on each long press so the lambda captures this
                    // press's text and item; one pop is shared by all rows.
                    CpCommentFragment.this.messagePop.setMessageSelectListener((pop, index, type) -> {
                        if (type == MessagePop.MessageType.TYPE_COPY) {
                            CpCommentFragment.this.messagePop.copyText(text.toString());
                        } else if (type == MessagePop.MessageType.TYPE_REPORT) {
                            CpCommentFragment.this.messagePop.report(item);
                        }

                    });
                    CpCommentFragment.this.messagePop.show(view, true);
                    return true;
                }
            }
        });
        this.adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (CpCommentFragment.this.lastPage) {
                    CpCommentFragment.this.adapter.loadMoreEnd();
                } else {
                    // The next page is asked for; only a successful response moves the counter, to
                    // the page index the server reports.
                    CpCommentFragment.this.loadReplies(CpCommentFragment.this.pageIndex + 1);
                }

            }
        }, this.recyclerView);
        this.loadReplies(1);
    }

    public void setCpId(long cpId, ReplyClickListener replyClickListener) {
        this.cpId = cpId;
        this.replyClickListener = replyClickListener;
    }

    public void loadReplies(final int page) {
        // A call while a request is in flight does nothing; it is not queued.
        if (!this.loading) {
            PostRequest<RepliesEntity> request = RequestFactory.post("https://api.example/v99/Method/Get.aspx", this.activity);
            request.params("act", "CpReply");
            request.params("cpId", this.cpId);
            request.params("Page", page);
            request.execute(new JsonCallback<RepliesEntity>(this.activity) {
                @Override
                public RepliesEntity convertResponse(Response response) throws Throwable {
                    RepliesEntity replies = new RepliesEntity();
                    replies.parseResult(response.body().string());
                    return replies;
                }

                @Override
                public void onStart(Request<RepliesEntity, ? extends Request> request) {
                    CpCommentFragment.this.loading = true;
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<RepliesEntity> response) {
                    super.onError(response);
                    // An error leaves pageIndex and lastPage as they were, so the next load-more
                    // asks for the same page again.
                    CpCommentFragment.this.adapter.loadMoreFail();
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<RepliesEntity> response) {
                    RepliesEntity rootReplies = response.body();
                    // Any non-zero code counts as a failed page, so the adapter's load-more shows
                    // its failure state.
                    if (rootReplies.getCode() == 0) {
                        CpCommentFragment.this.lastPage = rootReplies.getReplies().size() < rootReplies.getPageSize();
                        CpCommentFragment.this.pageIndex = rootReplies.getPageIndex();
                        // Page 1 replaces the adapter's data and toggles the empty view; later
                        // pages append and end the load-more spinner.
                        if (rootReplies.getPageIndex() == 1) {
                            if (rootReplies.getReplies().size() <= 0) {
                                CpCommentFragment.this.emptyView.setVisibility(View.VISIBLE);
                            } else {
                                CpCommentFragment.this.emptyView.setVisibility(View.GONE);
                            }

                            CpCommentFragment.this.adapter.setNewData(rootReplies.getReplies());
                        } else {
                            CpCommentFragment.this.adapter.addData(rootReplies.getReplies());
                            CpCommentFragment.this.adapter.loadMoreComplete();
                        }
                    } else {
                        CpCommentFragment.this.adapter.loadMoreFail();
                    }

                }

                @Override
                public void onFinish() {
                    CpCommentFragment.this.loading = false;
                }
            });
        }
    }
}
