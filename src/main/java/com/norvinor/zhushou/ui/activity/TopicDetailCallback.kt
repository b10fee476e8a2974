/*
 * Network callback that loads one topic's detail and parses the raw response body into a
 * TopicDetailEntity with fastjson. On a zero result code it stores the entity on the activity and
 * refreshes each part of the detail screen, then loads the first page of comments. Calls arrive in
 * order: onStart (optional loading splash), then onSuccess or onError, then onFinish, which always
 * hides the splash and stops the pull-to-refresh spinner. A non-zero code shows a non-cancelable
 * dialog whose button finishes the activity. All screen state is read from and written to the
 * shared TopicDetailActivity instance.
 */
package com.norvinor.zhushou.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.norvinor.zhushou.R
import com.norvinor.zhushou.http.JsonCallback
import com.norvinor.zhushou.data.entity.ModeratorAuthorityType
import com.norvinor.zhushou.data.entity.TopicDetailEntity
import com.norvinor.zhushou.prefs.AppPreferences
import com.norvinor.zhushou.ui.widget.AlertDialogFragment
import com.norvinor.zhushou.ui.widget.CustomView.VPSwipeRefreshLayout
import com.norvinor.zhushou.ui.widget.TopicContentView
import com.norvinor.zhushou.ui.widget.page.PageStateLayout
import com.norvinor.zhushou.util.ui.ActivityViews
import com.alibaba.fastjson.JSON
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

class TopicDetailCallback internal constructor(val activity: TopicDetailActivity, private val showLoading: Boolean, context: Context) : JsonCallback<TopicDetailEntity>(context) {

    /**
     * Reads the body once as a string; a null response or body yields null, and onSuccess then
     * shows content but skips every update.
     */
    override fun convertResponse(response: okhttp3.Response?): TopicDetailEntity? {
        val responseBody = response?.body()
        if (responseBody != null) {
            val result = responseBody.string()
            return JSON.parseObject(result, TopicDetailEntity::class.java)
        }
        return null
    }

    override fun onStart(request: Request<TopicDetailEntity, out Request<Any, Request<*, *>>>) {
        super.onStart(request)

        // When showLoading is false no splash is shown here; onFinish hides it in either case.
        if (showLoading) {
            activity.HiddenSplash(true)
        }
    }

    override fun onError(response: Response<TopicDetailEntity>?) {
        super.onError(response)
        // Switches the page state layout to its error view; clearing the splash and refresh
        // spinner is left to onFinish.
        activity.findViewById<PageStateLayout>(R.id.pageStateLayout).showError()
    }

    override fun onSuccess(response: Response<TopicDetailEntity>?) {
        val pageStateLayout = activity.findViewById<PageStateLayout>(R.id.pageStateLayout)
        // Content is shown before the code is checked, so a non-zero code or an empty body still
        // leaves the content view visible.
        pageStateLayout.showContent()

        val responseBody = response?.body()
        if (responseBody != null) {
            if (responseBody.code == 0) {
                val topicDetailEntity = responseBody

                // topicEntity is stored first because later steps, such as the edit result below
                // and the ban action in MessagePopActionListener, read it from the activity.
                activity.topicEntity = topicDetailEntity
                // If copying the session id throws, the session id falls back to 0 instead of
                // aborting the rest of the screen update.
                try {
                    activity.sessionId = topicDetailEntity.sessionId
                } catch (e: Exception) {
                    e.printStackTrace()
                    activity.sessionId = 0
                }
                // The report panel is hidden in every case except status 110 with post-forbidden
                // moderator authority for this session; in that case requestReportInfo is asked
                // for the report details instead.
                if (topicDetailEntity.status == 110) {//举报状态帖子
                    if (AppPreferences.isModeratorAuthority(topicDetailEntity.sessionId.toString(), ModeratorAuthorityType.AUTHORITY_POST_FORBIDDEN)) {
                        TopicDetailActivity.requestReportInfo(activity, false)
                    } else {
                        val llReport = activity.findViewById<LinearLayout>(R.id.ll_report)
                        llReport.visibility = View.GONE
                    }
                } else {
                    val llReport = activity.findViewById<LinearLayout>(R.id.ll_report)
                    llReport.visibility = View.GONE
                }
                // The featured panel is visible only for status 25 when the user holds the same
                // post-forbidden authority for the session. For example, status 25 without that
                // authority gives GONE, and so does any other status.
                if (topicDetailEntity.status == 25) {//精品状态帖子
                    if (AppPreferences.isModeratorAuthority(topicDetailEntity.sessionId.toString(), ModeratorAuthorityType.AUTHORITY_POST_FORBIDDEN)) {
                        val rlGood = activity.findViewById<RelativeLayout>(R.id.rl_good)
                        rlGood.visibility = View.VISIBLE
                        activity.showGoodInfo()
                    } else {
                        val rlGood = activity.findViewById<RelativeLayout>(R.id.rl_good)
                        rlGood.visibility = View.GONE
                    }
                } else {
                    val rlGood = activity.findViewById<RelativeLayout>(R.id.rl_good)
                    rlGood.visibility = View.GONE
                }
                // Only a reward total of exactly 0 hides the reward row; any other value, negative
                // included, shows the row and fills it through showRewardInfo.
                if (topicDetailEntity.rewardTotal == 0) {
                    val rewardLayout = activity.findViewById<RelativeLayout>(R.id.rewardLayout)
                    rewardLayout.visibility = View.GONE
                } else {
                    val rewardLayout = activity.findViewById<RelativeLayout>(R.id.rewardLayout)
                    rewardLayout.visibility = View.VISIBLE
                    activity.showRewardInfo()
                }

                activity.updateTopicViews()


                TopicDetailActivity.createShare(activity, topicDetailEntity)

                // The title view and the right image may be absent from the layout. When present,
                // the title shows the session name, and both open the session's detail screen.
                val titleView = ActivityViews.getTitleView(activity.activity)
                if (titleView != null) {
                    titleView.text = topicDetailEntity.sessionName
                    titleView.setOnClickListener(SessionNameClickListener(topicDetailEntity, this@TopicDetailCallback))
                }
                val rightImage = ActivityViews.getRightImage(activity.activity)
                if (rightImage != null) {
                    rightImage.visibility = View.VISIBLE
                    rightImage.setOnClickListener(SessionIconClickListener(topicDetailEntity, this@TopicDetailCallback))
                }

                activity.findViewById<TopicContentView>(R.id.topic_content_view).setContent(topicDetailEntity.content)

                TopicDetailActivity.initBottomInfo(activity, topicDetailEntity)

                TopicDetailActivity.refreshLikeStatus(activity, false, false)

                // All three paging counters are reset to 1 before comments are fetched, so a
                // reload restarts paging from the first page.
                activity.pageIndex = 1
                activity.commentPageIndex = 1
                activity.replyPageIndex = 1
                // The author id is set before getComment so the adapter already has it when the
                // new comments arrive.
                activity.commentAdapter.setAuthorId(topicDetailEntity.userId)
                TopicDetailActivity.getComment(activity, false)

                // In edit mode the refreshed entity is set as the activity result, with action
                // "edit" and the list position, so the caller receives the updated topic.
                if (activity.isEditMode) {
                    val intent = Intent()
                    intent.putExtra("action", "edit")
                    intent.putExtra("position", activity.position)
                    intent.putExtra("topic_detail_entity", activity.topicEntity)
                    activity.setResult(Activity.RESULT_OK, intent)
                }
            } else {
                // Falls back to a fixed message when the server message is null or empty. Back
                // press and outside touch cannot close the dialog, so it is closed through its
                // button, which finishes the activity.
                val builder = AlertDialogFragment.Builder(activity.dialogContext)
                builder.setMessage(if (TextUtils.isEmpty(responseBody.message)) "加载帖子信息出错" else responseBody.message)
                builder.setPositiveButton("知道了", FinishOnErrorClickListener(this))

                builder.setCancelable(false)
                builder.setCanceledOnTouchOutside(false)
                builder.show(activity.supportFragmentManager)
            }
        }
    }

    override fun onFinish() {
        super.onFinish()
        // Runs after both success and error, so the splash and the refresh spinner are cleared
        // whatever the outcome.
        activity.HiddenSplash(false)
        activity.findViewById<VPSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }
}
