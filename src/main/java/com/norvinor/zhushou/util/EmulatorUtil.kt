/*
 * Keeps an in-memory table of emulator types parsed from a JSON string in app preferences, and
 * uses it to map a game record's type code and package name to an emulator app, which it then
 * launches, pins shortcuts for, installs (unzips) games for, deletes games through, or downloads.
 * The table is filled once in the singleton's init and refilled by loadEmulatorList, and every
 * lookup uses the absolute value of the type code. Games are started through an explicit intent to
 * a fixed activity class in the emulator package, carrying path, action code and game extras.
 * Deleting JAVA-type games hands their paths to the emulator with action 2 and request code 1024,
 * parks the games and callback in pending fields, and finishes either in onActivityResult or at
 * once when the emulator cannot be started.
 */
package com.norvinor.zhushou.util

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment
import android.support.v4.content.pm.ShortcutInfoCompat
import android.support.v4.content.pm.ShortcutManagerCompat
import android.support.v4.graphics.drawable.IconCompat
import com.norvinor.zhushou.AppApplication
import com.norvinor.zhushou.data.database.DownloadDao
import com.norvinor.zhushou.data.entity.DownloadEntity
import com.norvinor.zhushou.data.entity.EmuGameTypeEntity
import com.norvinor.zhushou.data.entity.EmuSimulator
import com.norvinor.zhushou.prefs.AppPreferences
import com.norvinor.zhushou.prefs.GameDownloadHelper
import com.norvinor.zhushou.prefs.DownloadManager
import com.norvinor.zhushou.prefs.TaskExecutor
import com.norvinor.zhushou.ui.widget.ProgressDialog
import com.norvinor.zhushou.util.file.ApkFileUtil
import com.norvinor.zhushou.util.broadcast.BroadcastActions
import com.norvinor.zhushou.util.toast.ApkInstallUtil
import com.norvinor.zhushou.util.toast.DialogUtils
import com.norvinor.zhushou.util.toast.FileDirUtil
import com.norvinor.zhushou.util.toast.NetworkUtils
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.norvinor.zhushou.http.MyOkGo
import java.io.File
import kotlin.math.abs

/**
 * 模拟器操作工具（单例）
 */
class EmulatorUtil {

    /**
     * Backing list for every lookup; setEmulatorList changes it in place, so the reference
     * returned by getEmuTypeList keeps seeing updates.
     */
    private val emulatorList: ArrayList<EmuGameTypeEntity> by lazy {
        ArrayList<EmuGameTypeEntity>()
    }

    // 等待模拟器返回结果后执行的回调及待删除的游戏
    private var pendingCallback: (() -> Unit)? = null
    /**
     * Both pending fields are set together by deleteEmuGame and cleared together by clearPending;
     * onActivityResult does nothing unless both are non-null, and a second deletion batch
     * overwrites the first.
     */
    private var pendingGames: List<DownloadEntity>? = null

    /**
     * Runs once when InstanceHolder builds the singleton; an empty preference string leaves the
     * table empty and a parse failure is only logged.
     */
    init {
        val emuTypeJson = AppPreferences.getEmuType()
        if (emuTypeJson.isNotEmpty()) {
            try {
                val list = JSON.parseArray(emuTypeJson, EmuGameTypeEntity::class.java)
                setEmulatorList(list)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** 根据模拟器类型获取模拟器名称 */
    fun getEmuNameByType(emuType: Int): String {
        // Negative codes match their positive counterparts, e.g. -3 and 3 both match type 3.
        val type = abs(emuType)

        for (item in emulatorList) {
            if (item.emuType == type) {
                return item.emuName
            }
        }
        // Fallback label when no entry matches, including when the table was never loaded.
        return "未知模拟器类型"
    }

    /** 获取配置在本地的模拟器配置 */
    fun loadEmulatorList(): List<EmuGameTypeEntity> {
        // Re-reads preferences, refreshes the cache through setEmulatorList and returns the
        // freshly parsed list; on empty or unparseable JSON it returns a new empty list and leaves
        // the cache untouched.
        val emuTypeJson = AppPreferences.getEmuType()
        if (emuTypeJson.isNotEmpty()) {
            try {
                val list = JSON.parseArray(emuTypeJson, EmuGameTypeEntity::class.java)
                setEmulatorList(list)
                return list
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ArrayList()
    }

    /**
     * 创建快捷方式
     * @param item 待创建到桌面快捷方式的游戏
     */
    fun createShortcut(context: Context, item: DownloadEntity) {
        // findSimulator can fall back to the type's default emulator when the game's package name
        // is not listed, so a shortcut may target a different app than the one recorded.
        val simulator = findSimulator(item.cn, item.packageName)
        if (simulator == null) {
            DialogUtils.showToast(context, "未找到该类型")
            return
        }

        // Checked before loading the icon so unsupported launchers get a message without any
        // network or disk work.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            DialogUtils.showErrorToast(context, "不支持发送快捷方式")
            return
        }
        // The shortcut is only requested once Glide delivers the bitmap; a failed load produces no
        // shortcut and no message.
        Glide.with(context).asBitmap().load(ImageLoader.getImageUrl(item.icon))
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {

                    // An unpacked file name means the archive was extracted, so the shortcut
                    // points at that file instead of the archive.
                    val path =
                        if (!item.unzipFileName.isNullOrEmpty()) FileLinkUtil.getZipPath(item) else FileLinkUtil.getEmuFileName(
                            item.cn, item.romName, item.fileLink
                        )

                    // Carries only the path and action 0 (launch), not the name, id or cheat
                    // extras that startEmulatorActivity adds.
                    val launchIntent =
                        Intent(Intent.ACTION_VIEW).setClassName(
                            simulator.packageName,
                            "com.norvinor.EntryActivity"
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("extraMarketPath", path).putExtra("extraMarketAction", 0)

                    // The game title serves as the shortcut id as well as the label, so games with
                    // the same title share one id.
                    @Suppress("DEPRECATION")
                    val shortcutInfo =
                        ShortcutInfoCompat.Builder(context, item.title).setIcon(
                            IconCompat.createWithBitmap(resource)
                        ).setShortLabel(item.title).setIntent(launchIntent).build()
                    // A null callback means the code is not told whether the user accepted the
                    // pin.
                    ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null)
                }

                // The bitmap is only used inside onResourceReady, so there is nothing to release
                // here.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    /**
     * Returns the live cached list, not a copy; changes made by callers affect every later lookup.
     */
    fun getEmuTypeList(): ArrayList<EmuGameTypeEntity> {
        return emulatorList
    }

    fun setEmulatorList(list: List<EmuGameTypeEntity>) {
        // An empty list is ignored, so an empty parse result keeps the previous table instead of
        // wiping it.
        if (list.isEmpty()) return
        emulatorList.clear()
        emulatorList.addAll(list)
    }

    /**
     * Same absolute-value matching as getEmuNameByType; the first matching entry wins.
     */
    fun getEmuTypeEntity(emuType: Int): EmuGameTypeEntity? {
        val type = abs(emuType)
        return emulatorList.find {
            it.emuType == type
        }
    }

    /** 判断模拟器是否已安装 */
    fun isEmulatorInstalled(emulatorPackageName: String): Boolean {
        // Treats a version code of -1 as not installed; uses the application context so it works
        // without an Activity.
        return NetworkUtils.getInstalledVersionCode(
            AppApplication.getmApplicationContext(), emulatorPackageName
        ) != -1
    }

    /**
     * Resolution order: an exact package-name match within the type wins, otherwise the first
     * entry flagged default, otherwise null; an unknown type also gives null. Example: entries [A
     * default, B] with package B give B, with package C give A.
     */
    fun findSimulator(emuType: Int, packageName: String): EmuSimulator? {
        val type = abs(emuType)
        var defaultEmulator: EmuSimulator? = null

        val entity = emulatorList.find {
            it.emuType == type
        } ?: return null

        for (item in entity.simulator) {
            // Only the first default entry is remembered; later defaults are ignored.
            if (defaultEmulator == null && item.isDefault) {
                defaultEmulator = item
            }

            // Returns on the first exact match whether it comes before or after the default entry.
            if (item.packageName == packageName) {
                return item
            }
        }
        return defaultEmulator
    }

    /**
     * 启动游戏
     * @param game 待启动游戏
     */
    fun launchGame(context: Context, game: DownloadEntity) {
        val entity = getEmuTypeEntity(game.cn)

        val simulator = findSimulator(game.cn, game.packageName)

        // Both the type entry and an emulator must resolve before any path is built.
        if (entity == null || simulator == null) {
            DialogUtils.showToast(context, "未找到该模拟器类型")
            return
        }
        // Uses the extracted location when unzipFileName is set, otherwise the downloaded file
        // path, the same rule as createShortcut.
        val path =
            if (!game.unzipFileName.isNullOrEmpty()) FileLinkUtil.getZipPath(game) else FileLinkUtil.getEmuFileName(
                game.cn, game.romName, game.fileLink
            )

        launchEmulator(
            context,
            path,
            game.title,
            game.appId,
            game.cheat,
            simulator
        )
    }

    /**
     * 安装游戏
     * @param game 待安装游戏
     */
    fun installGame(game: DownloadEntity) {
        // Takes no context parameter, so toasts, database writes and the broadcast all use the
        // application context.
        val context = AppApplication.getmApplicationContext()
        val emulatorPath = FileLinkUtil.getEmuFileName(game.cn, game.romName, game.fileLink)
        // The downloaded archive must exist before anything is recorded.
        if (!isFileExists(emulatorPath)) {
            DialogUtils.showToast(context, "未找到该游戏,安装游戏失败")
            return
        }

        // 大概解压文件大小
        val unzipSize = ApkFileUtil.getUnzipSize(emulatorPath)
        // The estimated size is stored and the record inserted before the space check, so the
        // record exists even when installation is refused.
        game.setmUnzipSize(unzipSize)
        DownloadDao.insert(context, game)

        // When the estimate exceeds free storage, the record is flagged cancelZip and nothing is
        // extracted.
        if (unzipSize > NetworkUtils.getAvailableSize(context)) {
            game.setCancelZip(true)
            DownloadDao.update(context, game)

            DialogUtils.showToast(context, "SD卡储存空间不足,安装游戏失败")

            return
        }
        // Extraction runs on TaskExecutor off the main thread; user feedback is posted back
        // through the main handler.
        TaskExecutor.getInstance().execute(object : Runnable {
            override fun run() {
                val unzipDir = ApkFileUtil.unzip(
                    emulatorPath,
                    FileLinkUtil.getExtractPath(game.cn, game.romName, game.fileLink),
                    game
                )

                // A non-empty result from unzip means success: the archive is deleted, zip status
                // set to 1 and the extracted name saved, which makes launchGame and createShortcut
                // switch to getZipPath.
                if (unzipDir.isNotEmpty()) {
                    File(emulatorPath).delete()
                    game.setZipStatus(1)
                    game.unzipFileName = unzipDir
                    DownloadDao.update(context, game)
                } else {
                    // On failure the archive is kept and the record marked cancelled.
                    game.setCancelZip(true)
                    DownloadDao.update(context, game)
                }

                AppApplication.getMainHandler().post(object : Runnable {
                    override fun run() {
                        if (unzipDir.isNotEmpty()) {
                            val path = FileLinkUtil.getZipPath(game)
                            if (path.isNotEmpty()) {
                                // Success is announced as a broadcast whose action comes from
                                // BroadcastActions code 5, with the game under "extra_object".
                                val intent = Intent(BroadcastActions.getAction(context, 5))
                                intent.putExtra("extra_object", game)
                                context.sendBroadcast(intent)
                            } else DialogUtils.showToast(context, "找不到游戏安装路径，启动失败")
                        } else DialogUtils.showToast(context, "安装游戏失败")
                    }
                })
            }
        })
    }

    /**
     * @param filePath 游戏文件路径，可以为文件路径也可以为目录路径
     * @param gameName 游戏名称
     * @param gameId    游戏id
     * @param cheat 金手指代码
     * @param emulator 模拟器
     */
    fun launchEmulator(
        context: Context,
        filePath: String,
        gameName: String?,
        gameId: Long,
        cheat: String?,
        emulator: EmuSimulator
    ) {
        // Accepts a file or a directory; nothing reaches the emulator unless the path exists.
        if (!isFileExists(filePath)) {
            DialogUtils.showToast(context, "未找到该游戏")
            return
        }
        // Action 0 is the launch action, as opposed to 2 used by launchEmulatorWithGames for
        // multiple paths.
        startEmulatorActivity(context, emulator, filePath, gameName, gameId, cheat, 0)
    }

    /**
     * 删除模拟器类型的游戏
     * @param context 上下文
     * @param data 选中游戏列表
     * @param fragment 发起删除的 Fragment（可为空），模拟器的结果回到它的 onActivityResult
     * @param callback 处理完成后的回调
     */
    @JvmOverloads
    fun deleteEmuGame(context: Context, data: List<DownloadEntity>, fragment: Fragment? = null, callback: () -> Unit) {
        // Splits the selection: JAVA-type games with a file link go through the emulator, other
        // resolvable games are deleted now, and games whose type or emulator cannot be resolved
        // are skipped.
        val javaGames = ArrayList<DownloadEntity>()
        val downloadList = ArrayList<DownloadEntity>()

        for (item in data) {
            val simulator = findSimulator(item.cn, item.packageName)
            val emuType = getEmuTypeEntity(item.cn)

            if (emuType != null && simulator != null) {
                if (emuType.emuType == EmuType.JAVA.emuType && !item.fileLink.isNullOrEmpty()) {
                    javaGames.add(item)
                    continue
                }
                downloadList.add(item)
            }
        }

        if (downloadList.isNotEmpty()) {
            downloadList.forEach { game ->
                if (game.fileLink.isNullOrEmpty()) {
                    // Games without a file link are removed through GameDownloadHelper; games with
                    // one are cancelled and then deleted through DownloadManager.
                    GameDownloadHelper.instance.deleteGame(context, game)
                } else {
                    DownloadManager.cancel(context, game, false)
                    DownloadManager.delete(context, game)
                }
            }
        }

        if (javaGames.isNotEmpty()) {
            // Set before launching so onActivityResult, or the failure lambda through
            // clearPending, can finish the batch later.
            pendingCallback = callback
            pendingGames = javaGames

            var defaultEmulator: EmuSimulator? = null
            var gameType: EmuGameTypeEntity? = null
            val filePaths = ArrayList<String>()

            for (item in javaGames) {
                // Emulator and type come from the first game that resolves both; later games reuse
                // them, so all paths go to one emulator.
                if (gameType == null || defaultEmulator == null) {
                    defaultEmulator = findSimulator(item.cn, item.packageName)
                    gameType = getEmuTypeEntity(item.cn)
                }
                filePaths.add(
                    if (item.fileLink.isNullOrEmpty()) item.unzipFileName
                        ?: "" else FileLinkUtil.getEmuFileName(item.cn, item.romName, item.fileLink)
                )
            }

            // The lambda runs only if the emulator is missing or the launch throws; it deletes at
            // once and clearPending calls the caller's callback. After a successful launch nothing
            // is deleted here; that waits for onActivityResult.
            if (defaultEmulator != null) launchEmulatorWithGames(
                context, filePaths, defaultEmulator, fragment
            ) {
                javaGames.forEach { game ->
                    if (game.fileLink.isNullOrEmpty()) {
                        GameDownloadHelper.instance.deleteGame(context, game)
                    } else {
                        DownloadManager.cancel(context, game, false)
                        DownloadManager.delete(context, game)
                    }
                }
                clearPending()
            } else {
                javaGames.forEach { game ->
                    if (game.fileLink.isNullOrEmpty()) {
                        GameDownloadHelper.instance.deleteGame(context, game)
                    } else {
                        DownloadManager.cancel(context, game, false)
                        DownloadManager.delete(context, game)
                    }
                }
                clearPending()
            }
        } else {
            // Without JAVA games the callback runs synchronously, after the immediate deletions
            // above.
            callback()
        }
    }

    /**
     * 在Fragment或Activity的onActivityResult中调用此方法，
     * 处理模拟器返回结果。
     */
    fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        // The host Fragment or Activity must forward its result here; calls with nothing pending
        // are ignored.
        if (pendingCallback == null || pendingGames == null) return
        // Only RESULT_OK with request code 1024 completes; any other result leaves the pending
        // games and callback in place.
        if (resultCode != Activity.RESULT_OK || requestCode != 1024) {
            return
        }
        // Always goes through DownloadManager because deleteEmuGame only parks games that have a
        // file link.
        pendingGames?.forEach { game ->
            DownloadManager.cancel(context, game, false)
            DownloadManager.delete(context, game)
        }
        // Calls the caller's callback, then resets both pending fields.
        clearPending()
    }

    /**
     * 启动模拟器处理模拟器类游戏
     * @param context 上下文，为 Activity 时以请求码 1024 启动，结果需交给 [onActivityResult] 处理
     * @param filePaths 游戏文件路径
     * @param simulator 模拟器
     * @param fragment 不为空时由它以请求码 1024 启动
     * @param callback 模拟器未安装或启动失败时的回调
     */
    private fun launchEmulatorWithGames(
        context: Context,
        filePaths: ArrayList<String>,
        simulator: EmuSimulator,
        fragment: Fragment?,
        callback: () -> Unit
    ) {
        // Any exception, such as a missing target activity, is handled like an uninstalled
        // emulator by calling callback.
        try {
            if (!isEmulatorInstalled(simulator.packageName)) {
                callback()
                return
            }
            val name = ComponentName(
                simulator.packageName,
                "com.norvinor.EntryActivity"
            )
            val intent = Intent()
            intent.component = name
            // Sends the whole path list as a string-list extra with action 2, unlike the single
            // path used for launching.
            intent.putExtra("extraMarketPath", filePaths)
            intent.putExtra("extraMarketAction", 2)
            // A fragment is preferred so the result returns to it, then an Activity context; any
            // other context gets a plain start that returns no result.
            if (fragment != null) fragment.startActivityForResult(
                intent, 1024
            )
            else if (context is Activity) context.startActivityForResult(
                intent, 1024
            )
            else context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            callback()
        }
    }

    /**
     * 清理待处理的变量和回调
     */
    private fun clearPending() {
        // The callback runs before the fields are reset.
        pendingCallback?.invoke()
        pendingCallback = null
        pendingGames = null
    }

    /**
     * True for directories as well as files.
     */
    fun isFileExists(filePath: String): Boolean {
        return File(filePath).exists()
    }

    /**
     * 启动具体的模拟器
     * @param context 活动上下文
     * @param simulator 模拟器
     * @param path 游戏文件路径，可以为文件路径也可以为目录路径
     * @param gameName 游戏名称
     * @param gameId    游戏id
     * @param cheat 金手指代码
     * @param action 操作类型
     */
    private fun startEmulatorActivity(
        context: Context,
        simulator: EmuSimulator,
        path: String,
        gameName: String?,
        gameId: Long,
        cheat: String?,
        action: Int
    ) {
        try {
            val localVersionCode = NetworkUtils.getInstalledVersionCode(
                context, simulator.packageName
            )
            // Version gate: an installed code below the required one returns silently, e.g.
            // required 120 and installed 110. A missing app reports -1, so it also stops here
            // whenever the required code is 0 or more.
            if (localVersionCode < simulator.versionCode) return
            if (!isEmulatorInstalled(simulator.packageName)) return
            val name = ComponentName(
                simulator.packageName,
                "com.norvinor.EntryActivity"
            )

            val intent = Intent()
            intent.component = name
            intent.putExtra("extraMarketPath", path)
            intent.putExtra("extraMarketAction", action)
            intent.putExtra("extraMarketGameName", gameName)
            intent.putExtra("extraMarketGameId", gameId)
            intent.putExtra("extraMarketCheat", cheat)
            // NEW_TASK lets this start from a non-Activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // If the target activity already runs in its task, activities above it are cleared and
            // it receives the new intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            context.startActivity(intent)
        } catch (e: Exception) {
            // Failures are only logged; the user sees no message.
            e.printStackTrace()
        }
    }

    /**
     * Codes match emuType in the stored configuration and the absolute type code on game records;
     * only JAVA is referenced in this class. Some types list no extensions.
     */
    enum class EmuType(val emuType: Int, val extensions: Array<String>) {
        JAVA(1, arrayOf("jar")), PSP(2, arrayOf("iso", "cso", "elf", "zip")), GBA(
            3, arrayOf("gba", "zip")
        ),
        FC(4, arrayOf()), // nes
        ARCADE(5, arrayOf()), SFC(6, arrayOf()), // snes
        MAME(7, arrayOf("zip")), MamePlus(8, arrayOf()), NDS(9, arrayOf("zip", "nds")), GBC(
            10, arrayOf("gb", "gbc", "zip")
        ),
        MD(11, arrayOf()) // Genesis
    }

    /**
     * 下载模拟器
     * @param entity 模拟器实体类
     * @param isUpdate 是否为更新模拟器
     * @param context 下载模拟器所处的上下文
     * @param callback 下载模拟器的回调函数
     */
    fun downloadEmulator(entity: EmuSimulator, isUpdate: Boolean, context: Context, callback: InstallCallback?) {
        var link = entity.fileLink
        // Any link containing "http" is used as is; other links are treated as relative and
        // prefixed with the app host.
        if (!link.contains("http")) link = AppPreferences.getAppHost() + link

        val dialog = ProgressDialog(context)
        // The dialog cannot be dismissed by the user; onFinish closes it after success or error.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setTitle(if (isUpdate) "更新模拟器" else "安装模拟器")
        dialog.setMessage("下载模拟器中,安装模拟器后将继续操作")

        // 对话框关闭时取消该上下文下的下载请求
        dialog.setOnDismissListener {
            // The request below is tagged with the same context, so this cancels it when the
            // dialog closes.
            MyOkGo.getInstance().cancelTag(context)
        }
        dialog.show()
        val window = dialog.getWindow()
        if (window != null) {
            DialogUtils.setWindowAlpha(window, 0.8f)
        }
        val dir =
            FileDirUtil.getStorageRoot(context) + "/Android/data/com.norvinor.market/emu/"

        val request =
            MyOkGo.get<File>(link).headers("Referer", "http://www.download-site.example/")
        request.tag(context).execute(object : FileCallback(dir, "") {
            override fun onSuccess(response: Response<File>?) {
                val body = response?.body()
                if (body != null) {
                    // A missing file or digest mismatch deletes the download and reports failure
                    // instead of installing.
                    if (!checkEmulatorMd5(body, entity.md5)) {
                        body.delete()
                        DialogUtils.showToast(context, "下载模拟器文件校验失败，请重新下载")
                        callback?.onFailure()
                        return
                    }
                    ApkInstallUtil.install(context, body.path)
                    // onSuccess fires right after the file is handed to ApkInstallUtil.install; a
                    // null body reports neither callback.
                    callback?.onSuccess()
                }
            }

            override fun onError(response: Response<File>?) {
                super.onError(response)
                DialogUtils.showToast(context, "下载出错")
                callback?.onFailure()
            }

            override fun onFinish() {
                super.onFinish()
                // Closing here also triggers the dismiss listener's cancelTag.
                dialog.dismiss()
            }

            override fun downloadProgress(progress: Progress?) {
                super.downloadProgress(progress)
                if (progress != null) {
                    // fraction runs from 0 to 1 and is scaled to a whole percent, e.g. 0.437
                    // becomes 43.
                    dialog.setProgress((progress.fraction * 100).toInt())
                }
            }
        })
    }

    /**
     * Lets the caller continue its operation after the emulator download succeeds or fails.
     */
    interface InstallCallback {
        fun onFailure()
        fun onSuccess()
    }

    /**
     * 校验模拟器文件
     * @param emuFile 待校验文件
     * @param emuMd5 待校验文件md5
     */
    private fun checkEmulatorMd5(emuFile: File, emuMd5: String): Boolean {
        if (!emuFile.exists()) {
            return false
        }
        val md5 = ApkFileUtil.getMd5(emuFile)

        // Compared ignoring case, so upper- and lowercase hex digests match.
        return md5.equals(emuMd5, true)
    }

    companion object {
        /**
         * The single shared instance; InstanceHolder creates it, running init and loading the
         * table once.
         */
        val instance: EmulatorUtil = InstanceHolder.getInstance()
    }

    private object InstanceHolder {
        private val holder = EmulatorUtil()
        fun getInstance(): EmulatorUtil {
            return holder
        }
    }
}
