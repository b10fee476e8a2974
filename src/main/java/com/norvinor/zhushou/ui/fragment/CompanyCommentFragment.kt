/*
 * Shows a paged list of replies for one company and lets the user answer, copy or report them.
 * newInstance stores the company id in the arguments, onCreate reads it back, and initView builds
 * the list and calls refresh, so the lateinit views and adapter exist before any request runs.
 * Each request either clears the shared replies list (page 1) or appends to it, then notifies the
 * adapter and sets the pager status. Taps on a row or its reply container pass the author's id and
 * nickname to the registered OnReplyClickListener, and long presses open a copy/report pop.
 */
package com.norvinor.zhushou.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.norvinor.zhushou.util.JsonUtils
import com.norvinor.core.widget.SwipeRefreshPagerLayout
import com.norvinor.zhushou.R
import com.norvinor.zhushou.http.RequestFactory
import com.norvinor.zhushou.http.ResponseCallback
import com.norvinor.zhushou.data.entity.BaseBodyEntity
import com.norvinor.zhushou.data.entity.ReplyEntity
import com.norvinor.zhushou.ui.adapter.CompanyReplyAdapter
import com.norvinor.zhushou.ui.widget.MessagePop
import com.norvinor.zhushou.util.ui.activity.BaseFragment
import com.norvinor.zhushou.util.toast.DialogUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter

class CompanyCommentFragment : BaseFragment() {

    companion object {
        /**
         * The argument key must match the one read in onCreate; a fragment built without this
         * factory ends up with company id 0.
         */
        fun newInstance(companyId: Long): CompanyCommentFragment {
            val fragment = CompanyCommentFragment()
            val bundle = Bundle()
            bundle.putLong("arg.param.company.id.name", companyId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var companyId: Long = 0
    private lateinit var swipeRefreshLayout: SwipeRefreshPagerLayout
    private lateinit var recyclerView: RecyclerView
    /** 空数据提示 */
    private val emptyTip: String by lazy { resources.getString(R.string.list_empty_tip_reply) }
    private var replyListener: OnReplyClickListener? = null
    /**
     * One-based page index: load-more raises it, refresh resets it to 1, and a failed later page
     * lowers it again.
     */
    private var page = 1
    /**
     * The adapter is given this list in initView, and requestReplies clears and fills it before
     * each notifyDataSetChanged.
     */
    private val replies = ArrayList<ReplyEntity>()
    private lateinit var adapter: CompanyReplyAdapter
    /**
     * Lazy, so the pop is built on the first long press, once the fragment has a context, and then
     * reused for every later long press.
     */
    private val messagePop: MessagePop by lazy { MessagePop(context, false) }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val arguments = arguments
        companyId = if (arguments != null) arguments.getLong("arg.param.company.id.name", 0) else 0
    }

    fun getOnReplyClickListener(): OnReplyClickListener? {
        return replyListener
    }

    /**
     * Setting page to 1 makes requestReplies empty the list and show the loading state instead of
     * appending.
     */
    fun refresh() {
        page = 1
        requestReplies()
    }

    fun setOnReplyClickListener(listener: OnReplyClickListener?) {
        replyListener = listener
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_list
    }

    override fun initView(view: View) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)

        swipeRefreshLayout.setEmptyVerticalBias(0.3f)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        adapter = CompanyReplyAdapter()
        adapter.bindToRecyclerView(recyclerView)
        adapter.setNewData(replies)
        // Raises the page before requesting, so after page 1 has loaded, reaching the list end
        // asks for page 2.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            page++
            requestReplies()
        }, recyclerView)

        adapter.setOnItemClickListener { quickAdapter, _, position ->
            val reply = quickAdapter.data[position] as ReplyEntity?
            reply?.let {
                val replyListener = getOnReplyClickListener()
                replyListener?.onReplyTo(it.userId, it.nickname)
            }
        }

        adapter.setOnItemChildClickListener { quickAdapter, view, position ->
            if (view.id == R.id.ll_reply_container) {
                val reply = quickAdapter.data[position] as ReplyEntity?
                reply?.let {
                    val replyListener = getOnReplyClickListener()
                    replyListener?.onReplyTo(it.userId, it.nickname)
                }
            }
        }

        adapter.setOnItemChildLongClickListener(ReplyLongClickListener())

        refresh()
    }

    /**
     * 评论、回复文字书信息长按监听事件
     */
    private inner class ReplyLongClickListener : BaseQuickAdapter.OnItemChildLongClickListener {
        /**
         * Returns true so the long press is consumed.
         */
        override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
            // 文本长按事件
            val reply = adapter.data[i] as ReplyEntity?
            reply?.let {
                // 使用长按打开待操作（复制、举报）按钮
                val content: CharSequence = if (view is TextView) {
                    view.text
                } else {
                    it.getContentSpanned(view.context)
                }

                // The listener is replaced on each long press so that the callback copies or
                // reports the reply that was just pressed.
                messagePop.setMessageSelectListener(MessagePop.MessageSelectListener { _, _, type ->
                    if (type == MessagePop.MessageType.TYPE_COPY) {
                        // 复制
                        messagePop.copyText(content.toString())
                    } else if (type == MessagePop.MessageType.TYPE_REPORT) {
                        // 举报
                        messagePop.report(it)
                    }
                })

                messagePop.show(view, true)
            }
            return true
        }
    }

    private fun requestReplies() {
        // A negative page falls back to a fresh first-page load.
        if (page < 0) {
            page = 1
        }

        // 第一页加载数据时，用户体验使用非下拉刷新的方式进行加载提示，而下一页时使用adapter的方式进行提示
        if (page == 1) {
            // Clearing here is what makes a refresh replace the list instead of adding duplicates
            // to it.
            replies.clear()
            adapter.notifyDataSetChanged()
            swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.LOADING)
        } else {
            swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
        }
        val request = RequestFactory.post<List<ReplyEntity>>("https://service.example/v99/Method/Get.aspx", context)
        request.params("act", "CpReply")
        request.params("cpId", companyId)
        request.params("Page", page)
        request.execute(object : ResponseCallback<List<ReplyEntity>>() {
            // A missing content node yields a null body, which onSuccess treats as the end of the
            // data.
            override fun parseResponse(contentJson: JSON?, jObject: JSONObject): List<ReplyEntity>? {
                val json = contentJson?.toJSONString()
                json?.let {
                    return JsonUtils.parseList(it, ReplyEntity::class.java)
                }
                return null
            }

            override fun onSuccess(data: BaseBodyEntity<List<ReplyEntity>>) {
                val newReplies = data.body
                if (newReplies == null || newReplies.isEmpty()) {
                    adapter.loadMoreEnd()
                } else {
                    //兼容当小于一页数目时，无法触发加载更多的情况
                    if (newReplies.size < data.pageSize) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                    replies.addAll(newReplies)
                }
                adapter.notifyDataSetChanged()

                // Chosen from the whole accumulated list, so an empty later page still leaves the
                // earlier replies showing.
                if (replies.isEmpty()) {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.EMPTY, emptyTip)
                } else {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                }
            }

            // The page counter never drops below 1: if page 3 fails it goes back to 2, and the
            // next load-more raises it to 3 again.
            override fun onError(code: Int, message: String?, data: BaseBodyEntity<List<ReplyEntity>>?) {
                if (replies.isEmpty()) {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.EMPTY, emptyTip)
                } else {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                }
                // The failed page is asked again when the footer is tapped.
                if (page > 1) page--
                adapter.loadMoreFail()
                // Uses the fixed message when the server supplies none.
                DialogUtils.showToast(context, message?:"获取评论数据失败")
            }
        })
    }

    /**
     * The host sets this through setOnReplyClickListener to receive the author id and nickname of
     * a tapped reply.
     */
    interface OnReplyClickListener {
        fun onReplyTo(authorId: String, nickName: String)
    }
}
