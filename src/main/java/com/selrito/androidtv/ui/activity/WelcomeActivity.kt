/*
 * Runs the splash screen: it plays a bundled video over a still image, then fetches start-up data,
 * caches a background image and routes into MainActivity. Launch parameters from a URI or from
 * extras are read in onCreate and carried forward unchanged by enterToMain. initView builds the
 * video surface and starts one coroutine, dataJob, which runs its steps strictly in order: wait
 * for the video to complete, request the enter-app data, download the background, then apply the
 * data. Several steps wait by polling a local flag every 100 ms until a callback clears it.
 */
package com.selrito.androidtv.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.selrito.androidtv.mvp.data.EnterAppData
import com.selrito.androidtv.mvp.data.EnterIntercept
import com.selrito.androidtv.mvp.data.ExitIntercept
import com.selrito.androidtv.utils.hide
import com.selrito.androidtv.utils.show
import com.syvivel.sports.R
import config.AppConfig
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import log.dzlogger
import manager.Analysis
import manager.Options
import manager.Tokens
import manager.UltimateDialog
import net.Api
import net.DownloadCallback
import net.Http
import player.MediaSource
import player.VideoPlayer
import startup.StartupManager
import storage.FileOps
import storage.StoragePaths
import store.Background
import store.InterceptStore
import store.UserPrefs

/***     显示启动页面     ***/
class WelcomeActivity : BaseActivity() {
    // 跳转链接
    private var itemType: String? = null
    /**
     * Like itemType, this is set only by parseScheme, and only when the source holds a value;
     * enterToMain passes it to MainActivity.
     */
    private var itemContent: String? = null
    private var itemExt: String? = null
    private var welcomeImage: ImageView? = null
    private var surfaceFrame: FrameLayout? = null
    /**
     * The start-up pipeline launched in lifecycleScope. It is cancelled before a new one starts,
     * so one pipeline runs at a time, and the scope also cancels it when the activity is
     * destroyed.
     */
    private var dataJob: Job? = null
    private val tag = "WelcomeActivity"
    /**
     * Created with the activity but usable only after init in setPlayerModuleListener; released in
     * onDestroy.
     */
    private val player = VideoPlayer()

    override fun getLayoutId(): Int = R.layout.activity_welcome

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 非任务栈根且被带到前台时直接结束进程
        if (!isTaskRoot && (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            super.finish()
            Process.killProcess(Process.myPid())
            // The return keeps parseScheme and Options.setAgreement from running in a process that
            // is being killed.
            return
        }
        dzlogger.info(tag, "onCreate")
        parseScheme()
        Options.setAgreement(AppConfig.config.showAgreement)
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
        dzlogger.info(tag, "onDestroy")
    }

    override fun onResume() {
        super.onResume()
        dzlogger.info(tag, "onResume")
        // The same key is passed to stageLeave in onStop, so enter and leave pair up for this
        // screen.
        Analysis.stageEnter(tag + "::" + "启动页")
    }

    override fun onStop() {
        super.onStop()
        dzlogger.info(tag, "onStop")
        Analysis.stageLeave(tag + "::" + "启动页")
    }

    override fun initView(savedInstanceState: Bundle?) {
        dzlogger.info(tag, "initView start")
        welcomeImage = findViewById(R.id.welcome_img)
        surfaceFrame = findViewById(R.id.surfFrame)
        setPlayerModuleListener()
        Analysis.initModule()
        StartupManager.init(this)
        dzlogger.info(tag, "initView end")
    }

    private fun setPlayerModuleListener() {
        dzlogger.info(tag, "setPlayerModuleListener")
        // Any earlier surface is removed first, so repeated calls leave exactly one SurfaceView in
        // the frame.
        surfaceFrame?.removeAllViews()
        val newSurfaceView = SurfaceView(this)
        newSurfaceView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        surfaceFrame?.addView(newSurfaceView)
        player.init(this)
        player.setSurfaceView(newSurfaceView)
        // Builds an android.resource URI that names the raw resource by its numeric id under this
        // package.
        val url = "android.resource://" + packageName + "/" + R.raw.welcome
        player.setDataSource(MediaSource(url, ""))
        player.start()
        // The still image covers the surface until the first frame renders and reappears while the
        // video buffers, until the buffering ends.
        player.setOnRenderStartListener(listener = {
            welcomeImage?.hide()
        })
        player.setOnBufferingListener(listener = { _: Long, isBuffering: Boolean ->
            if (isBuffering) {
                welcomeImage?.show()
            } else {
                welcomeImage?.hide()
            }
        })
        // Cancelling the previous pipeline before launching a new one keeps a rebuilt player from
        // being paired with an older coroutine.
        dataJob?.cancel()
        initHandleDataJob()
    }

    /**
     * Makes sure the background image named by pic is cached and recorded in Background,
     * suspending until the download reports finish or error. A blank pic clears the stored path,
     * and an already cached file is reused without touching the stored path. Always returns true.
     */
    private suspend fun downloadBg(pic: String?): Boolean {
        var hasCallback = true
        if (pic.isNullOrBlank()) {
            Background.getInstance(this).setBackgroundPath(null)
            hasCallback = false
        } else {
            // Keeps only the last path segment after turning backslashes into slashes, e.g.
            // img\bg/new.jpg becomes new.jpg, so a new image name means a new cache file.
            val fileName = pic.replace("\\", "/").split("/").last()
            val path = StoragePaths.getAppDataPath() + File.separator + "background" + File.separator + fileName
            val bgFile = File(path)
            dzlogger.info(tag, "bgFile.path ${bgFile.path}")
            if (!bgFile.exists()) {
                // 删除已有的背景图目录
                FileOps.delete(File(StoragePaths.getAppDataPath() + File.separator + "background"))
                // The callbacks clear hasCallback, which releases the polling loop below; success
                // stores the file path and failure stores null.
                Http.downloadFile(pic, bgFile, object : DownloadCallback {
                    override fun onStart(fileSize: Long) {
                        dzlogger.info(tag, "Download onStart:fileSize=$fileSize")
                    }

                    override fun onProgress(progress: Int) {
                        dzlogger.info(tag, "Download progress:$progress")
                    }

                    override fun onFinish(file: File) {
                        Background.getInstance(this@WelcomeActivity).setBackgroundPath(file.path)
                        dzlogger.info(tag, "Download Finish")
                        hasCallback = false
                    }

                    override fun onError(errorInfo: String?) {
                        Background.getInstance(this@WelcomeActivity).setBackgroundPath(null)
                        dzlogger.info(tag, "Download:$errorInfo")
                        hasCallback = false
                    }
                })
            } else {
                hasCallback = false
            }
        }
        // Polls every 100 ms. Because delay suspends, cancelling dataJob ends the wait even if no
        // callback ever arrives.
        while (hasCallback) {
            delay(100)
        }
        return true
    }

    /**
     * Suspends until the player's completion listener fires, checking every 100 ms, then returns
     * true.
     */
    private suspend fun videoJob(): Boolean {
        var videoEnd = true
        player.setOnCompletionListener { videoEnd = false }
        while (videoEnd) {
            delay(100)
            dzlogger.info(tag, "videoJob delay")
        }
        return true
    }

    /**
     * Returns the awaited enter-app data, or null after any failure other than cancellation;
     * handleAppData treats null as going straight to MainActivity.
     */
    private suspend fun enterDataJob(): EnterAppData? {
        return try {
            Api.getEnterAppData().await()
        } catch (e: Exception) {
            // a cancelled job (the screen was left) goes no further
            if (e is CancellationException) throw e
            Api.handleError(e)
            dzlogger.error(tag, "enterDataJob: $e")
            null
        }
    }

    private fun initHandleDataJob() {
        dzlogger.info(tag, "initHandleDataJob")
        dataJob = lifecycleScope.launch {
            // The steps run one after another: the request is sent only after the video finishes,
            // and the background download needs the URL from that response.
            val videoEnd = videoJob()
            val data = enterDataJob()
            val imageEnd = downloadBg(data?.background_image)
            handleAppData(data, videoEnd, imageEnd)
        }
    }

    /**
     * Stores intercepts, notice and token state from the server data and routes to MainActivity,
     * either directly or after the upgrade dialog. Null data skips all storing and navigates at
     * once.
     */
    private fun handleAppData(data: EnterAppData?, videoEnd: Boolean, imageEnd: Boolean) {
        dzlogger.info(tag, "handleAppData")
        if (data == null) {
            enterToMain()
            return
        }
        if (data.is_debug) {
            dzlogger.enableDebug()
        }
        dzlogger.info(tag, "${data.return_msg} | $videoEnd")

        // Only entries whose item_type is "50" are kept, and the first one is stored. No match, an
        // empty list or a null list all store null, so any previously stored value is replaced.
        val tempEnterInterceptList: MutableList<EnterIntercept> = mutableListOf()
        if (!data.enter_intercept_list.isNullOrEmpty()) {
            for (enter in data.enter_intercept_list) {
                if (enter.item_type == "50") {
                    tempEnterInterceptList.add(enter)
                }
            }
            if (tempEnterInterceptList.isNotEmpty()) {
                InterceptStore.getInstance(this).setEnterIntercept(tempEnterInterceptList.first())
            } else {
                InterceptStore.getInstance(this).setEnterIntercept(null)
            }
        } else {
            InterceptStore.getInstance(this).setEnterIntercept(null)
        }

        // Same rule as the enter intercepts: the first entry with item_type "50", otherwise null.
        val tempExitInterceptList: MutableList<ExitIntercept> = mutableListOf()
        if (!data.exit_intercept_list.isNullOrEmpty()) {
            for (exit in data.exit_intercept_list) {
                if (exit.item_type == "50") {
                    tempExitInterceptList.add(exit)
                }
            }
            if (tempExitInterceptList.isNotEmpty()) {
                InterceptStore.getInstance(this).setExitIntercept(tempExitInterceptList.first())
            } else {
                InterceptStore.getInstance(this).setExitIntercept(null)
            }
        } else {
            InterceptStore.getInstance(this).setExitIntercept(null)
        }

        // Only the first notice is kept; an empty or missing list stores null.
        if (!data.notice_list.isNullOrEmpty()) {
            InterceptStore.getInstance(this).setNotice(data.notice_list.first())
        } else {
            InterceptStore.getInstance(this).setNotice(null)
        }

        val infoVersion = data.info_version
        if (infoVersion != null) {
            // Compares as integers: a version_number of "12" against an app version code of 10
            // shows the upgrade dialog, which enters MainActivity from its callback. An equal or
            // lower number, a blank field or no info_version enters directly.
            if (!infoVersion.version_number.isNullOrEmpty() && Integer.parseInt(infoVersion.version_number) > AppUtils.getAppVersionCode()) {
                UltimateDialog.showUpgrade(this, infoVersion, callback = {
                    enterToMain()
                })
            } else {
                enterToMain()
            }
        } else {
            enterToMain()
        }
        // Token handling comes after the routing calls above; it runs whether navigation happens
        // at once or waits on the upgrade dialog.
        val loginInfo = data.login_info
        if (loginInfo != null && loginInfo.is_login_succ) {
            dzlogger.info(tag, "TokenCheck Success")
            Tokens.setToken(loginInfo.token)
        } else {
            dzlogger.info(tag, "TokenCheck Failed")
            // The charge value is read before Tokens.setIsSubscribe and written back after it, so
            // the stored charge ends as it was before this branch.
            val tempCharge = UserPrefs.getInstance(this).getCharge()
            Tokens.setIsSubscribe()
            UserPrefs.getInstance(this).setCharge(tempCharge)
        }
    }

    /**
     * A data URI takes precedence: when it is present, its query parameters are the only source
     * and intent extras are ignored. A missing key leaves the field at its current value rather
     * than clearing it.
     */
    private fun parseScheme() {
        dzlogger.info(tag, "parseScheme")
        val uri = intent.data
        dzlogger.info(tag, "parseScheme uri= $uri")
        if (uri != null) {
            val type = uri.getQueryParameter("item_type")
            val content = uri.getQueryParameter("item_content")
            val ext = uri.getQueryParameter("item_ext")
            type?.let {
                itemType = it
            }
            content?.let {
                itemContent = it
            }
            ext?.let {
                itemExt = it
            }
        } else {
            // Extras are read as Serializable and turned into text with toString, so a non-string
            // extra such as the Int 5 becomes "5".
            val type = intent.getSerializableExtra("item_type")
            val content = intent.getSerializableExtra("item_content")
            val ext = intent.getSerializableExtra("item_ext")
            type?.let {
                itemType = it.toString()
            }
            content?.let {
                itemContent = it.toString()
            }
            ext?.let {
                itemExt = it.toString()
            }
        }
        dzlogger.info(tag, "parseScheme init_itemType= $itemType")
        dzlogger.info(tag, "parseScheme init_itemContent= $itemContent")
        dzlogger.info(tag, "parseScheme init_itemExt= $itemExt")
    }

    /**
     * Passes the three launch values on as string extras, nulls included, then finishes so the
     * splash screen does not stay on the back stack.
     */
    private fun enterToMain() {
        dzlogger.info(tag, "enterToMain")
        val intent = Intent()
        val bundle = Bundle().apply {
            putString("item_type", itemType)
            putString("item_content", itemContent)
            putString("item_ext", itemExt)
        }
        intent.putExtras(bundle)
        intent.setClass(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }
}
