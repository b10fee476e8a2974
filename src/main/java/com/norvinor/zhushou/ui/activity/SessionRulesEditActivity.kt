/*
 * Lets the user edit a session's rules as UBB rich text, submit them, and return the new text to
 * the caller. Submitting runs a chain. Local images found in the UBB are compressed with Luban and
 * uploaded in one request, and their local paths in the text are replaced with the returned links.
 * The text is then posted, and if that post fails, the uploaded links are sent for deletion. One
 * loading view spans the chain, and every failure path dismisses it. A global layout listener
 * resizes the editor layout whenever the visible window height changes, such as when the keyboard
 * opens or closes.
 */
package com.norvinor.zhushou.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import com.norvinor.core.utils.StatusBarUtils
import com.norvinor.zhushou.R
import com.norvinor.zhushou.http.BaseJsonCallback
import com.norvinor.zhushou.http.JsonCallback
import com.norvinor.zhushou.http.MyOkGo
import com.norvinor.zhushou.data.entity.BaseJsonEntity
import com.norvinor.zhushou.data.entity.UploadEntity
import com.norvinor.zhushou.prefs.AppPreferences
import com.norvinor.zhushou.util.toast.DialogUtils
import com.norvinor.zhushou.util.display.DisplayUtils
import com.norvinor.zhushou.util.ui.activity.BaseActivity
import com.alibaba.fastjson.JSON
import com.chinalwb.are.ImageSource
import com.chinalwb.are.UbbReader
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Bold
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Image
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.PostRequest
import java.io.File
import java.io.IOException
import kotlinx.android.synthetic.main.activity_session_editor.*
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class SessionRulesEditActivity :BaseActivity() {

    companion object {

        const val PARAM_SESSION_ID = "sessionId"

        const val PARAM_CONTENT = "content"

    }

    /**
     * Read lazily from the launching intent and may be null; it is sent unchanged as the SessionId
     * parameter.
     */
    private val mSessionId by lazy {
        intent.getStringExtra(PARAM_SESSION_ID)
    }

    /**
     * Defaults to an empty string, so the editor starts blank when the caller passes no content.
     */
    private val mContent by lazy {
        intent.getStringExtra(PARAM_CONTENT) ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session_editor)
        showToast("修改版规")
        // The submit action is the tip bar's retry button, so the tip is shown with it.
        showMessage("提交", true, false)
        setOnRetryListener(object : View.OnClickListener {
            // A click within 500 ms of the last accepted click is ignored; for example, clicks at
            // 1000 and 1400 ms start only one submit.
            private var lastClickTime = 0L

            override fun onClick(view: View?) {
                if (System.currentTimeMillis() - lastClickTime <= 500) {
                    return
                }
                lastClickTime = System.currentTimeMillis()
                val content = editText.ubb
                val paths = ArrayList<String>()
                // Only sources that ImageSource.isLocal accepts are collected, so links already
                // uploaded stay in the text as they are.
                UbbReader(activity, content).imageSources.forEach {
                    if (ImageSource.isLocal(it)) {
                        paths.add(it)
                    }
                }
                // With no local images the text is submitted directly, with null links, so a
                // rejected submit has nothing to delete.
                if (paths.isNotEmpty()) {
                    compressImages(paths,content)
                } else {
                   submitExplain(content,null)
                }
            }
        })
        editText.fromUbb(mContent)
        editToolbar.addToolbarItem(ARE_ToolItem_Bold())
        editToolbar.addToolbarItem(ARE_ToolItem_Image())
        editText.setToolbar(editToolbar)
        editLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Starts at -1 so the first layout pass always differs from it and sets the height.
            private var lastVisibleHeight = -1

            override fun onGlobalLayout() {
                val rect = Rect()
                //获取当前界面可视部分
                editLayout.getWindowVisibleDisplayFrame(rect)
                val heightDiffer = Math.abs(rect.height() - lastVisibleHeight)
                if (heightDiffer == 0) {
                    return
                }
                val lp = editLayout.layoutParams
                // A small change, up to the navigation bar height plus 40 px, shifts the height by
                // the difference: with a 120 px bar, going from 1800 to 1760 gives 40 ≤ 160, so
                // the height drops by 40. A larger change, such as the keyboard or the first pass
                // from -1, sets the height to the visible height minus the layout's top plus the
                // status bar height.
                if (heightDiffer <= DisplayUtils.getNavigationBarHeight(this@SessionRulesEditActivity) + 40) {
                    lp.height = lp.height + rect.height() - lastVisibleHeight
                } else {
                    lp.height = rect.height() - editLayout.top + StatusBarUtils.getStatusBarHeight(this@SessionRulesEditActivity)
                }

                lastVisibleHeight = rect.height()
                editLayout.layoutParams = lp
            }
        })
    }

    private object NonEmptyFilter : CompressionPredicate{
        override fun apply(path: String): Boolean {
            return path.isNotEmpty()
        }
    }

    private fun compressImages(paths:List<String>,content:String){
        showLoadingView()
        val files = ArrayList<File>()
        Luban.with(this).apply {
            load(paths)
            // Luban leaves images smaller than 200 KB uncompressed.
            ignoreBy(200)
            setTargetDir(DialogUtils.getTargetDir())
            filter(NonEmptyFilter)
            setCompressListener(object : OnCompressListener{
                override fun onStart() {

                }

                // Called once per compressed image; the upload starts when the count of finished
                // files reaches the number of paths.
                override fun onSuccess(file: File) {
                    files.add(file)
                    if (files.size==paths.size){
                        uploadImages(paths,files,content)
                    }
                }

                // Any compression error ends the chain with a toast and dismisses the loading
                // view.
                override fun onError(e: Throwable?) {
                    dismissLoadingView()
                    DialogUtils.showToast(this@SessionRulesEditActivity,"图片上传出错")
                }

            })
        }.launch()
    }

    private fun uploadImages(paths: List<String>, files: List<File>, content: String) {
        val request: PostRequest<UploadEntity> = MyOkGo.post(
            "https://file.appstore.example/UploadImage.ashx",
            this
        )

        // Each file is sent as its own parameter named by its index: pic0, pic1, and so on.
        files.forEachIndexed { index, file ->
            request.params("pic$index", file)
        }
        request.execute(object : JsonCallback<UploadEntity>(activity) {
            override fun onSuccess(response: Response<UploadEntity>?) {
                if (response == null) {
                    return
                }
                val data = response.body() ?: return
                if (data.code == 0) {
                    val links = ArrayList<String>()
                    // fileLink is a '|'-separated list, and empty pieces are dropped, so "a|b|"
                    // yields two links.
                    for (string in data.fileLink.split("|")) {
                        if (string.isNotEmpty()) {
                            links.add(string)
                        }
                    }
                    // Links are matched to paths by index, and every occurrence of a path in the
                    // text is replaced by its link.
                    if (links.size == paths.size) {
                        var output = content
                        paths.forEachIndexed { index, s ->
                            output = output.replace(s, links[index])
                        }
                        // The raw link string is passed on so that a rejected submit can delete
                        // the uploaded images. The submit starts after this callback's onFinish,
                        // which closes the upload's dialog, so its own dialog stays open.
                        editLayout.post { submitExplain(output, data.fileLink) }

                    } else {
                        DialogUtils.showErrorToast(activity, "上传图片出错")
                        dismissLoadingView()
                    }
                } else {
                    DialogUtils.showErrorToast(activity, "上传图片出错")
                    dismissLoadingView()
                }
            }

            // Runs after success and error alike, so the upload's loading view is always closed.
            override fun onFinish() {
                super.onFinish()
                dismissLoadingView()
            }

            override fun onError(response: Response<UploadEntity>?) {
                super.onError(response)
                dismissLoadingView()
            }

            // Parses the raw body with fastjson and returns null when there is no body.
            @Throws(IOException::class)
            override fun convertResponse(response: okhttp3.Response?): UploadEntity? {
                val body = response?.body()
                if (body != null) {
                    val data = body.string()
                    return JSON.parseObject(data, UploadEntity::class.java)
                }
                return null

            }
        })
    }

    /**
     * 提交版规
     */
    private fun submitExplain(explain:String,fileLinks: String?){
        // On code 0 it shows the server message, returns the text as a RESULT_OK extra and
        // finishes. Otherwise it shows the server message or a default and deletes any images
        // uploaded for this submit.
        showLoadingView("数据提交中……")
        val request: PostRequest<BaseJsonEntity> = MyOkGo.post("https://service.appstore.example/v99/Method/Post.aspx")
        request.params("Act", "EditExplain")
            .params("UserId", AppPreferences.getUserId())
            .params("SessionId", mSessionId)
            .params("Explain",explain)
            .execute(object :BaseJsonCallback<BaseJsonEntity>(this, BaseJsonEntity::class.java){
                override fun onSuccess(response: Response<BaseJsonEntity>?) {
                    if (response != null && response.body()?.code == 0) {
                        val msg = response.body()?.message ?: "提交成功"
                        DialogUtils.showToast(this@SessionRulesEditActivity,msg)
                        // The key "content" matches PARAM_CONTENT, so the caller reads the result
                        // under the same name it passed in.
                        val intent = Intent()
                        intent.putExtra("content",explain)
                        setResult(Activity.RESULT_OK,intent)
                        finish()
                    } else {
                        val msg = "提交失败"
                        DialogUtils.showToast(this@SessionRulesEditActivity,response?.body()?.message ?: msg)
                        deleteImages(fileLinks)
                    }

                }

                // A network or parse error also removes the uploaded images.
                override fun onError(response: Response<BaseJsonEntity>?) {
                    super.onError(response)
                    deleteImages(fileLinks)
                }

            })
    }

    /**
     * With null or empty links it only dismisses the loading view. Otherwise it posts the whole
     * '|'-separated string as picLinks, ignores the outcome, and dismisses the loading view when
     * the request finishes.
     */
    private fun deleteImages(links: String?) {
        if (links.isNullOrEmpty()) {
            dismissLoadingView()
            return
        }
        val request = MyOkGo.post<BaseJsonEntity>("https://file.appstore.example/MarketHandle.aspx", this)
        request.params("Act", "DelPics")
            .params("picLinks", links)
            .execute(object : BaseJsonCallback<BaseJsonEntity>(this, BaseJsonEntity::class.java) {
                override fun onSuccess(response: Response<BaseJsonEntity>?) {
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissLoadingView()
                }

            })
    }

    /**
     * Results are forwarded to the toolbar so its items can handle results of the activities they
     * start.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 使用本控件提供的Activity处理结果的方法
        editToolbar.onActivityResult(requestCode, resultCode, data)
    }
}
