/*
 * Shows the games of one company in a paged list and keeps each visible row's download button in
 * step with its stored download record. initView binds the adapter to the shared items list, loads
 * page 1 and starts a once-per-second message loop. Each requestData call posts the company id,
 * user id and page, reads the company's reply count for the listener, and turns the body into
 * standard module rows. The onSuccess and onError callbacks append results and move the load-more
 * footer, and the load-more listener raises page and calls requestData again. Each tick of the
 * loop runs updateDownloadButtons, which also pauses downloads when the network type changes and
 * can ask to resume them.
 */
package com.norvinor.zhushou.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norvinor.zhushou.util.JsonUtils
import com.norvinor.core.utils.LogUtils
import com.norvinor.core.widget.SwipeRefreshPagerLayout
import com.norvinor.zhushou.http.RequestFactory
import com.norvinor.zhushou.http.ResponseCallback
import com.norvinor.zhushou.data.database.DownloadDao
import com.norvinor.zhushou.data.entity.AppEntity
import com.norvinor.zhushou.data.entity.BaseBodyEntity
import com.norvinor.zhushou.data.entity.DownloadEntity
import com.norvinor.zhushou.data.entity.CompanyEntity
import com.norvinor.zhushou.main.adapter.ModuleStyleAdapter
import com.norvinor.zhushou.main.data.ModuleViewTypeEnum
import com.norvinor.zhushou.main.entity.ModuleStyleItemEntity
import com.norvinor.zhushou.main.model.ModuleItemGameModel
import com.norvinor.zhushou.main.model.ModuleItemModel
import com.norvinor.zhushou.prefs.AppPreferences
import com.norvinor.zhushou.prefs.DownloadManager
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.zhushou.util.AppDownloadHelper
import com.norvinor.zhushou.util.StringUtils
import com.norvinor.zhushou.util.toast.DialogUtils
import com.norvinor.zhushou.util.toast.NetworkUtils
import com.norvinor.zhushou.util.network.downloads.DownloadTaskManager
import com.norvinor.zhushou.util.ui.activity.BaseFragment
import com.norvinor.zhushou.util.handler.MessageListener
import com.norvinor.zhushou.util.handler.WeakHandler
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.leto.game.fcm.R

class CompanyGameFragment : BaseFragment(), MessageListener {
    companion object {
        /**
         * The id travels in the arguments bundle under the same key that onCreate reads back.
         */
        fun newInstance(companyId: Long): CompanyGameFragment {
            val fragment = CompanyGameFragment()
            val args = Bundle()
            args.putLong("arg.param.company.id.name", companyId)
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Stays 0 when the fragment was created without arguments, and that 0 is then sent as cpId.
     */
    private var companyId: Long = 0
    private lateinit var swipeRefreshLayout: SwipeRefreshPagerLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * Last reply count read from the company block of a response, and the value handed to the
     * listener.
     */
    private var replyCount: Int = 0
    /**
     * Optional; when null, the reply count is still stored but nobody is told.
     */
    private var listener: OnReplyCountListener? = null
    interface OnReplyCountListener{
        fun onReplyCountChanged(count: Int)
    }

    fun getOnReplyCountListener(): OnReplyCountListener? {
        return listener;
    }

    fun setOnReplyCountListener(listener: OnReplyCountListener?) {
        this.listener=listener
    }

    override fun getLayoutId(): Int = R.layout.fragment_company_game
    private var page = 1
    private val items = ArrayList<ModuleItemModel>()
    private lateinit var adapter: ModuleStyleAdapter
    /**
     * Only the company id is restored here; views and adapter are set up later in initView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        companyId = if (args != null) {
            args.getLong("arg.param.company.id.name", 0)
        } else {
            0
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // The refresh loop reads this view's rows: it stops with the view, and initView starts it
        // again with the next one.
        handler.removeMessages(1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also cleared here so no pending tick outlives the fragment, even if the view teardown
        // was skipped.
        handler.removeMessages(1)
    }

    /**
     * Messages with what 1 drive the download-button refresh loop in handleMessage.
     */
    private val handler = WeakHandler<MessageListener>(this)
    /**
     * Network type seen on the previous tick. Comparing against it is what makes types 0 and 1
     * count as a change only once.
     */
    private var lastNetworkState = -1
    // The downloads that a tick pauses for the network change: "继续" restarts only these, once.
    private val pausedTasks = ArrayList<DownloadEntity>()

    /**
     * Runs on every tick and looks only at rows attached to the RecyclerView, so off-screen games
     * are neither repainted nor paused.
     */
    private fun updateDownloadButtons() {
        var pausedAny = false
        val childCount = recyclerView.childCount
        val networkType = NetworkUtils.getNetworkType(hostActivity)
        // networkChange 0 means no network change this tick. Type -1 gives 1 on every tick, while types
        // 0 and 1 give 2 and 3 only when they differ from lastNetworkState. Because
        // lastNetworkState starts at -1, the first tick with type 0 or 1 also counts as a change.
        var networkChange = 0
        //网络连接状态发生变化
        if (networkType == -1) {
            networkChange = 1
        }
        if (networkType == 0 && lastNetworkState != networkType) {
            networkChange = 2
        }
        if (networkType == 1 && lastNetworkState != networkType) {
            networkChange = 3
        }
        for (i in 0 until childCount) {
            val childView = recyclerView.getChildAt(i)
            val downloadButton = childView
                    .findViewById<ProgressButtonColor>(R.id.gridView_item_download_button)

            if (null != downloadButton) {
                // The adapter is expected to put the row's AppEntity in the button tag; the cast
                // fails if it holds anything else.
                val app = downloadButton.tag as AppEntity
                val entity = DownloadManager.findDownload(app.appId,
                        app.versionCode)
                var link = app.fileLink
                // After these checks, link stays non-empty only when the original link was
                // non-empty and contained neither "#" nor "http".
                if ((StringUtils.isEmpty(link))) {
                    link = ""
                } else if (link.contains("#", true)) {
                    link = ""
                } else if (link.contains("http", true)) {
                    link = ""
                }
                // An empty link means the button follows the download record; otherwise it becomes
                // a gray "下载" button that opens the link.
                if (StringUtils.isEmpty(link)) {

                    if (entity != null) {
                        // Status 2 is checked first, so those records skip the pause step and the
                        // progress bar.
                        if (entity.status == 2) {
                            downloadButton.setState(3)
                            downloadButton.currentText = AppDownloadHelper.getDownloadStatusText(hostActivity, app)
                        } else {
                            //处理正在下载中状态
                            if (entity.status == 0 && networkChange != 0) {
                                // Pausing sets status 1, cancels the task, saves the record and
                                // remembers the entity for the dialog's "继续".
                                entity.status = 1
                                DownloadTaskManager.cancel(hostActivity, entity)
                                DownloadDao.update(hostActivity, entity)
                                pausedTasks.add(entity)

                                // When the new type is 1 the task is submitted again straight
                                // away. It stays in pausedTasks, and the dialog is never shown for
                                // this change because networkChange is 3.
                                if (networkChange == 3) {

                                    entity.setStatus(0)
                                    DownloadTaskManager.submitTask(hostActivity, entity)
                                    DownloadDao.update(hostActivity, entity)
                                }
                                pausedAny = true

                            }
                            //处理已缓存大小
                            val downloadSize = entity.getDownloadSize()
                            // Records the current size as the starting point before the progress
                            // is drawn.
                            entity.setDownloadBeforeSize(downloadSize)

                            when (entity.status) {
                                0 -> {
                                    downloadButton.setState(1)
                                    // Progress is a percentage of the total size; for example, 300
                                    // downloaded of 1200 gives 25.
                                    downloadButton.setProgress("", 100 * downloadSize / entity.getSize())
                                }

                                1 -> {
                                    downloadButton.setState(2)
                                    downloadButton.currentText = AppDownloadHelper.getDownloadStatusText(hostActivity, app)
                                }
                                else -> {
                                    // Any status other than 0 or 1 lands here and gets the same
                                    // button state as a game with no record.
                                    downloadButton.setState(0)
                                    downloadButton.currentText = AppDownloadHelper.getDownloadStatusText(hostActivity, app)
                                }
                            }
                        }
                    } else {
                        downloadButton.setState(0)
                        downloadButton.currentText = AppDownloadHelper.getDownloadStatusText(hostActivity, app)
                    }
                } else {
                    downloadButton.currentText = "下载"
                    downloadButton.setOnClickListener { v -> DialogUtils.openLink(hostActivity, link) }
                    downloadButton.setmBackgroundColor(Color.GRAY)
                }
            }
        }
        //处理提醒
        if ((networkChange == 1
                        || networkChange == 2)
                && lastNetworkState == 1
                && pausedAny && AppPreferences.isWifiRemind()) {

            DialogUtils.showDialog(hostActivity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续",
                    DialogInterface.OnClickListener { dialog, which ->
                        for (i in 0 until recyclerView.childCount) {
                            val childView = recyclerView.getChildAt(i)
                            val downloadButton = childView
                                    .findViewById<ProgressButtonColor>(R.id.gridView_item_download_button)

                            if (null != downloadButton) {
                                val app = downloadButton.tag as AppEntity
                                val entity = DownloadManager.findDownload(app.appId,
                                        app.versionCode)
                                // remove works as both the test and the bookkeeping: it is true
                                // only while an equal entry is still in pausedTasks, and it takes
                                // that entry out.
                                if (entity != null && entity.status != 2 && pausedTasks.remove(entity)) {
                                    entity.status = 0
                                    // The old task is cancelled before download is called.
                                    DownloadTaskManager.cancel(hostActivity, entity)
                                    DownloadTaskManager.download(hostActivity, entity)
                                    DownloadDao.update(hostActivity, entity)
                                    // Resets the starting point so later progress counts from the
                                    // size already on disk.
                                    entity.downloadBeforeSize = entity.downloadSize
                                }
                                downloadButton.currentText =
                                        AppDownloadHelper.getDownloadStatusText(hostActivity, app)
                            }
                        }
                    }, "取消", null)
        }
        // Saved after the dialog check, because the check above needs the previous tick's type.
        lastNetworkState = networkType
    }

    private fun requestData() {
        // Guards against a page lowered below 1, so the first request is always page 1.
        if (page <= 0) {
            page = 1
        }

        // Page 1 empties the list and shows the loading state; later pages keep the rows already
        // loaded and append to them.
        if (page == 1) {
            swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.LOADING)
            items.clear()
            adapter.notifyDataSetChanged()
        } else {
            swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
        }

        val request = RequestFactory.post<List<ModuleItemModel>>("https://api.game-service.example/v99/Info/CpDetail.aspx", context)
        request.params("cpId", companyId)
        request.params("UserId", AppPreferences.getUserId())
        request.params("Page", page)
        request.execute(object : ResponseCallback<List<ModuleItemModel>>() {
            override fun parseResponse(json: JSON?, result: JSONObject): List<ModuleItemModel>? {
                val companyInfo = result.getJSONArray("CpInfo");
                // Only the first CpInfo entry is read; a missing or empty array leaves replyCount
                // as it was.
                if(null!=companyInfo && companyInfo.size > 0){
                    val company =  JsonUtils.parseObject(companyInfo.getJSONObject(0).toJSONString(), CompanyEntity::class.java)
                    if(null!=company){
                        LogUtils.print("TEST",company.toString())
                        replyCount=company.replyCount
                        // The listener call is posted through the layout's message queue rather
                        // than made inside the parse step.
                        this@CompanyGameFragment.swipeRefreshLayout.post {
                            getOnReplyCountListener()?.onReplyCountChanged(replyCount)
                        }

                    }
                }
                if (json != null) {
                    // A body that cannot be serialised or parsed yields null, and onSuccess then
                    // treats that as an empty page.
                    val appData = json.toJSONString() ?: return null
                    val entities = JsonUtils.parseList(appData, ModuleStyleItemEntity::class.java)
                            ?: return null
                    val result = ArrayList<ModuleItemModel>()
                    for (value in entities) {
                        // Every game becomes a standard-view row with sort 0, with its data
                        // converted into a ModuleItemGameModel.
                        val moduleItemModel = ModuleItemModel()
                        moduleItemModel.moduleViewTypeEnum = ModuleViewTypeEnum.MODULE_STANDARD_VIEW_TYPE
                        moduleItemModel.sort = 0
                        val moduleItemGame = ModuleItemGameModel()
                        moduleItemGame.convertFromStyleItemEntity(value)
                        moduleItemModel.viewData = moduleItemGame
                        result.add(moduleItemModel)
                    }
                    return result
                } else {
                    return null
                }
            }

            override fun onSuccess(t: BaseBodyEntity<List<ModuleItemModel>>) {
                val appList = t.body
                if (null == appList || appList.isEmpty()) {
                    adapter.loadMoreEnd()
                } else {
                    // A short page ends paging; for example, 12 rows with pageSize 20 ends it,
                    // while 20 rows lets the footer load more.
                    if (appList.size < t.pageSize) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                    items.addAll(appList)
                }

                // Called even when nothing was added, so a cleared page 1 is still redrawn.
                adapter.notifyDataSetChanged()
                // The empty message is shown only when the list is empty after page 1 and every
                // later page.
                if (items.isEmpty()) {
                    swipeRefreshLayout.setPageStatus(
                            SwipeRefreshPagerLayout.PageStatus.EMPTY,
                            "未匹配到游戏")
                } else {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                }
            }

            override fun onError(errorCode: Int, msg: String?, t: BaseBodyEntity<List<ModuleItemModel>>?) {
                // Rows that are already loaded stay visible after a failure; only an empty list
                // gets the empty message.
                if (items.isEmpty()) {
                    swipeRefreshLayout.setPageStatus(
                            SwipeRefreshPagerLayout.PageStatus.EMPTY,
                            "未匹配到游戏")
                } else {
                    swipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                }
                // The failed page is asked again when the footer is tapped.
                if (page > 1) page--
                adapter.loadMoreFail()
                // A null message falls back to a fixed error text.
                DialogUtils.showErrorToast(context, msg ?: "获取游戏数据失败")
            }
        })
    }

    override fun initView(view: View) {
        // The layout, RecyclerView and adapter must all be set before requestData, which uses all
        // three.
        swipeRefreshLayout=view.findViewById(R.id.swipeRefreshLayout)
        recyclerView=view.findViewById(R.id.recyclerView)
        swipeRefreshLayout.setEmptyVerticalBias(0.3f)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = ModuleStyleAdapter()
        adapter.bindToRecyclerView(recyclerView)
        // The adapter holds the same items list that the callbacks fill, so notifyDataSetChanged
        // is enough to show new rows.
        adapter.setNewData(items)
        // Each load-more event raises page before requesting, and onError lowers it again.
        adapter.setOnLoadMoreListener({
            page++
            requestData()
        }, recyclerView)
        // Resets paging for a newly created view, since page survives view recreation.
        page = 1
        requestData()
        // Starts the refresh loop; handleMessage keeps it going from here.
        handler.sendEmptyMessage(1)
    }

    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            1 ->{
                updateDownloadButtons()
                // Removing pending ticks before scheduling the next one keeps a single loop
                // running, even when initView sent an extra message.
                handler.removeMessages(1)
                handler.sendEmptyMessageDelayed(1, 1000)
            }
        }
    }
}
