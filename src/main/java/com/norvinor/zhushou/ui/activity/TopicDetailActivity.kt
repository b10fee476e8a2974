/*
 * Shows one topic and its paged comments, and sends the like, report, delete and reply-toggle
 * requests for it. onCreate reads the extras, wires the views and calls loadTopic, whose callback
 * holds the loaded TopicDetailEntity in topicEntity. The companion's functions take the activity
 * as a parameter, so they work on its shared fields: commentAdapter for the list, commentPageIndex
 * for paging and topicId for every request. updateTopicViews and showManageDialog return early
 * until topicEntity is set, so they only act after a successful load.
 */
package com.norvinor.zhushou.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.lzy.okgo.model.Response
import com.norvinor.zhushou.R
import com.norvinor.zhushou.data.entity.BaseBodyEntity
import com.norvinor.zhushou.data.entity.BaseJsonEntity
import com.norvinor.zhushou.data.entity.CommentEntity
import com.norvinor.zhushou.data.entity.ModeratorAuthorityType
import com.norvinor.zhushou.data.entity.TopicDetailEntity
import com.norvinor.zhushou.http.BaseJsonCallback
import com.norvinor.zhushou.http.RequestFactory
import com.norvinor.zhushou.http.ResponseCallback
import com.norvinor.zhushou.prefs.AppPreferences
import com.norvinor.zhushou.ui.adapter.TopicCommentAdapter
import com.norvinor.zhushou.ui.widget.CustomView.VPSwipeRefreshLayout
import com.norvinor.zhushou.ui.widget.MessagePop
import com.norvinor.zhushou.util.DateUtils
import com.norvinor.zhushou.util.toast.DialogUtils
import com.norvinor.zhushou.util.ui.activity.BaseActivity

/**
 * A topic with its comments: extras topic_id (Long), topic_type (Int) and position (Int, the caller's
 * row). TopicDetailCallback fills the screen; after an edit (request code 19) the topic reloads and
 * goes back to the caller as the result.
 */
class TopicDetailActivity : BaseActivity() {
    /**
     * Stays 0 when the caller passes no "topic_id" extra; every request for the topic and its
     * comments sends this value.
     */
    var topicId: Long = 0
    var topicType = 0
    var sessionId: Long = 0
    var topicEntity: TopicDetailEntity? = null
    val commentAdapter = TopicCommentAdapter()
    var messageTypes: MutableList<MessagePop.MessageType> = mutableListOf()
    /**
     * pageIndex, commentPageIndex and replyPageIndex all start at page 1; getComment sends
     * commentPageIndex and moves it forward one page after each success.
     */
    var pageIndex = 1
    var commentPageIndex = 1
    var replyPageIndex = 1
    var isEditMode = false
    /**
     * Defaults to -1 when the caller passes no row.
     */
    var position = -1
    /**
     * Returns the activity itself as a Context.
     */
    val dialogContext: Context
        get() = this

    /**
     * The layout is set before any findViewById. The first load comes last, after every listener
     * is in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_detail)
        topicId = intent.getLongExtra("topic_id", 0)
        topicType = intent.getIntExtra("topic_type", 0)
        position = intent.getIntExtra("position", -1)
        initSplash()
        findViewById<View>(R.id.title_bar_back).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.rv_comment)
        recyclerView.layoutManager = LinearLayoutManager(this)
        commentAdapter.bindToRecyclerView(recyclerView)
        // Scrolling to the end loads the next comment page and appends it (more = true) rather
        // than replacing the list.
        commentAdapter.setOnLoadMoreListener({ getComment(this, true) }, recyclerView)
        commentAdapter.setOnItemChildLongClickListener(ItemChildLongClickListener(this))
        // A pull to refresh reloads the topic without the loading view, since the swipe indicator
        // already shows progress.
        findViewById<VPSwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { loadTopic(false) }
        // A tap both changes the like state and shows the outcome as a toast.
        findViewById<View>(R.id.tv_like).setOnClickListener { refreshLikeStatus(this, true, true) }
        findViewById<View>(R.id.tv_manage).setOnClickListener { showManageDialog() }
        loadTopic(true)
    }

    /**
     * Only request code 19 with RESULT_OK counts as a finished edit; a cancelled edit or any other
     * request leaves the topic as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            isEditMode = true
            loadTopic(true)
        }
    }

    /**
     * Requests the topic's detail for the current user, and TopicDetailCallback handles the reply;
     * showLoading only chooses whether the loading view appears.
     */
    fun loadTopic(showLoading: Boolean) {
        RequestFactory.post<TopicDetailEntity>(GET_URL, this).params("Act", "TopicDetail").params("TopicId", topicId)
                .params("UserId", AppPreferences.getUserId()).execute(TopicDetailCallback(this, showLoading, this))
    }

    fun showGoodInfo() {
        findViewById<TextView>(R.id.tv_good).text = "本帖已被设为精品"
    }

    fun showRewardInfo() {
        // Fills the reward total from the topic loaded last into the reward line.
        findViewById<TextView>(R.id.tv_reward).text = "本帖共获打赏 ${topicEntity?.rewardTotal} 金币"
    }

    /**
     * Title, author and the menus: moderators of the board may also ban and delete; the author and
     * moderators get the topic's manage button.
     */
    fun updateTopicViews() {
        val entity = topicEntity ?: return
        findViewById<TextView>(R.id.tv_topic_title).text = entity.title
        findViewById<TextView>(R.id.tv_author).text = entity.nickname + "  " + DateUtils.formatTime(entity.postDate, "yyyy-MM-dd HH:mm")
        val moderator = isModerator()
        // The list is rebuilt on each call, so a second load does not add the ban and delete
        // entries twice.
        messageTypes = mutableListOf(MessagePop.MessageType.TYPE_COPY, MessagePop.MessageType.TYPE_REPORT)
        if (moderator) {
            messageTypes.add(MessagePop.MessageType.TYPE_FORBIDDEN)
            messageTypes.add(MessagePop.MessageType.TYPE_DELETE)
        }
        // Only the author or a moderator of the board sees the manage button, which is how the
        // dialog behind it is reached.
        findViewById<View>(R.id.tv_manage).visibility = if (moderator || isAuthor(entity)) View.VISIBLE else View.GONE
    }

    /**
     * Checks the board-ban authority for the board in sessionId, passing the board id as a string.
     */
    private fun isModerator() = AppPreferences.isModeratorAuthority(sessionId.toString(), ModeratorAuthorityType.AUTHORITY_POST_FORBIDDEN)

    /**
     * The stored user id is a string, so the topic's numeric userId is turned into a string before
     * they are compared.
     */
    private fun isAuthor(entity: TopicDetailEntity) = AppPreferences.getUserId() == entity.userId.toString()

    /**
     * The author may edit the topic; the author and moderators may close or open its replies.
     */
    private fun showManageDialog() {
        val entity = topicEntity ?: return
        val builder = AlertDialog.Builder(this).setTitle("管理帖子")
        // Only the author gets the edit button; the reply toggle further down is offered to
        // everyone who can open the dialog.
        if (isAuthor(entity)) {
            builder.setPositiveButton("编辑帖子", EditTopicClickListener(entity, this))
        }
        // The label follows the current state: closed replies offer to open them, open replies
        // offer to close them.
        builder.setNeutralButton(if (entity.isTalkClosed) "开启回复" else "关闭回复", TopicTalkToggleListener(entity, this))
        builder.setNegativeButton("取消", null).show()
    }

    companion object {
        /**
         * Detail, reports and comments are read from GET_URL; the like, delete and reply-toggle
         * requests go to POST_URL.
         */
        private const val GET_URL = "https://service.appstore.example/v99/Method/Get.aspx"
        private const val POST_URL = "https://service.appstore.example/v99/Method/Post.aspx"

        /**
         * Compares the time since postDate with the window in milliseconds: hours = 2 gives
         * 7,200,000 ms, so a topic posted 90 minutes ago is inside it. A postDate in the future
         * gives a negative age and also counts. The L suffix does the product in Long arithmetic.
         */
        fun isPostInXHour(activity: TopicDetailActivity, postDate: Long, hours: Int): Boolean =
                System.currentTimeMillis() - postDate <= hours * 3600_000L

        /**
         * Shows who reported the topic and why in ll_report.
         */
        fun requestReportInfo(activity: TopicDetailActivity, showLoading: Boolean) {
            // The loading view closes in onFinish, which runs after success and after failure
            // alike.
            if (showLoading) activity.showLoadingView()
            RequestFactory.post<JSONArray>(GET_URL, activity).params("Act", "TopicReportInfo").params("TopicId", activity.topicId)
                    .execute(object : ResponseCallback<JSONArray>() {
                        // Keeps the body only when it is a JSON array; any other shape leaves the
                        // body null.
                        override fun parseResponse(json: JSON?, result: JSONObject): JSONArray? = json as? JSONArray

                        override fun onSuccess(data: BaseBodyEntity<JSONArray>) {
                            // An empty or missing body still shows the panel, with a count of 0
                            // and no names.
                            val reports = data.body ?: JSONArray()
                            activity.findViewById<LinearLayout>(R.id.ll_report).visibility = View.VISIBLE
                            // Each report adds one line, "Nickname：Reason", below the count; two
                            // reports give the count line followed by two such lines.
                            activity.findViewById<TextView>(R.id.tv_report).text = "本帖被举报 ${reports.size} 次" + reports.joinToString("") {
                                val report = it as JSONObject
                                "\n" + report.getString("Nickname") + "：" + report.getString("Reason")
                            }
                        }

                        override fun onFinish() {
                            activity.dismissLoadingView()
                        }
                    })
        }

        /**
         * The share button sends the topic's title to the app the user picks.
         */
        fun createShare(activity: TopicDetailActivity, entity: TopicDetailEntity) {
            activity.findViewById<View>(R.id.tv_share).setOnClickListener {
                // The title is read from the entity passed at the time of this call, not from
                // whichever topic is loaded later.
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, entity.title)
                activity.startActivity(Intent.createChooser(send, "分享"))
            }
        }

        fun initBottomInfo(activity: TopicDetailActivity, entity: TopicDetailEntity) {
            // Once replies are closed, the closed notice replaces the comment count.
            activity.findViewById<TextView>(R.id.tv_comment_count).text =
                    if (entity.isTalkClosed) "回复已关闭" else "评论 ${entity.commentCount}"
        }

        /**
         * Reads the like state into tv_like; change first likes or unlikes the topic, and showResult
         * tells the outcome.
         */
        fun refreshLikeStatus(activity: TopicDetailActivity, change: Boolean, showResult: Boolean) {
            // Change 0 only reads the like state; Change 1 asks the server to flip it, and the
            // reply holds the new state either way.
            RequestFactory.post<JSONObject>(POST_URL, activity).params("Act", "TopicLike").params("TopicId", activity.topicId)
                    .params("UserId", AppPreferences.getUserId()).params("Change", if (change) 1 else 0)
                    .execute(object : ResponseCallback<JSONObject>() {
                        override fun parseResponse(json: JSON?, result: JSONObject): JSONObject? = json as? JSONObject

                        override fun onSuccess(data: BaseBodyEntity<JSONObject>) {
                            val liked = data.body.getBooleanValue("Liked")
                            // Shows the state and the count, for example "已赞 5" when the user
                            // likes it and five likes are counted.
                            activity.findViewById<TextView>(R.id.tv_like).text = (if (liked) "已赞 " else "赞 ") + data.body.getIntValue("LikeCount")
                            if (showResult) DialogUtils.showToast(activity, if (liked) "点赞成功" else "已取消点赞")
                        }

                        // With showResult false, as on a silent read, a failure leaves tv_like as
                        // it was and shows nothing.
                        override fun onError(code: Int, message: String?, data: BaseBodyEntity<JSONObject>?) {
                            if (showResult) DialogUtils.showToast(activity, message ?: "操作失败")
                        }
                    })
        }

        /**
         * Loads a page of comments (from page 1 unless more), each followed by its replies.
         */
        fun getComment(activity: TopicDetailActivity, more: Boolean) {
            RequestFactory.post<List<CommentEntity>>(GET_URL, activity).params("Act", "TopicComment").params("TopicId", activity.topicId)
                    .params("Page", activity.commentPageIndex)
                    .execute(object : ResponseCallback<List<CommentEntity>>() {
                        // A body that is not a JSON array parses to null, which onSuccess treats
                        // as an empty page.
                        override fun parseResponse(json: JSON?, result: JSONObject): List<CommentEntity>? =
                                (json as? JSONArray)?.toJavaList(CommentEntity::class.java)

                        override fun onSuccess(data: BaseBodyEntity<List<CommentEntity>>) {
                            val comments = data.body ?: emptyList()
                            // The list is flat: each comment is followed directly by its replies,
                            // so a comment with two replies takes three rows.
                            val rows = ArrayList<Any>()
                            for (comment in comments) {
                                rows.add(comment)
                                comment.replies?.let { rows.addAll(it) }
                            }
                            // A load-more appends the rows; a first load replaces the whole list.
                            if (more) activity.commentAdapter.addData(rows) else activity.commentAdapter.setNewData(rows)
                            // A short page ends paging: with a page size of 20, a page of 12
                            // comments shows the end of the list. The check counts comments only,
                            // not replies.
                            if (comments.size < data.pageSize) activity.commentAdapter.loadMoreEnd() else activity.commentAdapter.loadMoreComplete()
                            // The index moves only after a success, so after a failure the next
                            // load-more asks for the same page again.
                            activity.commentPageIndex++
                        }

                        override fun onError(code: Int, message: String?, data: BaseBodyEntity<List<CommentEntity>>?) {
                            // Marks the load-more as failed so the adapter can offer to retry it.
                            activity.commentAdapter.loadMoreFail()
                        }
                    })
        }

        /**
         * Asks, then deletes the comment: moderator true deletes as the board's moderator, false as
         * its author. The comment and its replies leave the list when the server agrees.
         */
        fun showDeleteConfirmDialog(activity: TopicDetailActivity, comment: CommentEntity, moderator: Boolean) {
            // Nothing is sent until the user confirms; the cancel button has no listener and just
            // closes the dialog.
            DialogUtils.showDialog(activity, "删除评论", "确定删除这条评论吗？", "删除", { _, _ ->
                RequestFactory.post<BaseJsonEntity>(POST_URL, activity).params("Act", "DelComment").params("CommentId", comment.commentId)
                        .params("UserId", AppPreferences.getUserId()).params("Moderator", if (moderator) 1 else 0)
                        .execute(object : BaseJsonCallback<BaseJsonEntity>(activity, BaseJsonEntity::class.java) {
                            override fun onSuccess(response: Response<BaseJsonEntity>) {
                                val result = response.body()
                                DialogUtils.showToast(activity, result.message)
                                // Only code 0 removes the rows; the server's message is toasted
                                // whatever the code.
                                if (result.code == 0) {
                                    activity.commentAdapter.data.remove(comment)
                                    // Replies sit as rows of their own right after their comment,
                                    // so they have to be removed along with it.
                                    comment.replies?.let { activity.commentAdapter.data.removeAll(it) }
                                    activity.commentAdapter.notifyDataSetChanged()
                                }
                            }
                        })
            }, "取消", null)
        }

        /**
         * Closes the topic's replies when they are open, else opens them, then reloads the topic.
         */
        fun closeOrOpenTopicTalk(activity: TopicDetailActivity, entity: TopicDetailEntity) {
            // Close is 1 while replies are open and 0 while they are closed, so each call asks for
            // the state opposite to the one the entity shows.
            RequestFactory.post<BaseJsonEntity>(POST_URL, activity).params("Act", "TopicTalk").params("TopicId", entity.topicId)
                    .params("UserId", AppPreferences.getUserId()).params("Close", if (entity.isTalkClosed) 0 else 1)
                    .execute(object : BaseJsonCallback<BaseJsonEntity>(activity, BaseJsonEntity::class.java) {
                        override fun onSuccess(response: Response<BaseJsonEntity>) {
                            DialogUtils.showToast(activity, response.body().message)
                            // A reload refreshes topicEntity, and with it the closed state that
                            // the manage dialog's label and the bottom bar read.
                            if (response.body().code == 0) activity.loadTopic(false)
                        }
                    })
        }
    }
}
