/*
 * Routes mini-program launches: URLs starting with the webapp, pt or tt startapp prefixes, or with
 * appid, are parsed into MiniProgram objects, given a host activity class taken from a rotating
 * queue of names, and started with an intent that carries the app's fields and init parameters.
 * Launching, bringing to front and closing all share this object's mutable state: the activity
 * queue, two stacks of opened app ids and objects, and an appId-to-LaunchAppData map that is
 * persisted per account. initWebApplication should run first so initStacks fills the queue, though
 * pickActivityClass refills it when it runs empty. Closing an app removes it from the stacks,
 * returns its host name to the head of the queue and posts a NotificationCenter event. Helpers
 * also store icons and recent lists as Gson JSON, send signed heartbeat requests on a timer, and
 * send external URLs either to the system browser or to in-app notifications.
 */
package org.normebex.ui.miniProgram

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import com.jalvivo.mh.webapp_extensions.AppControl
import com.jalvivo.mh.webapp_extensions.WebApplication
import com.jalvivo.mh.webapp_extensions.fragments.MainFragment
import com.jalvivo.mh.webapp_extensions.listener.DOWNLOAD_MODE
import com.jalvivo.mh.webapp_extensions.matisse.engine.impl.GlideEngine
import com.jalvivo.mh.webapps.webEngine.impl.DefaultWebEngine
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.ChatInviteRequest
import org.normebex.messenger.ConfigManager
import org.normebex.messenger.ErrorLog
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.messenger.Utilities
import org.normebex.messenger.config.AppConfig
import org.normebex.messenger.config.AppConfigs
import org.normebex.messenger.config.AppConfigs2
import org.normebex.messenger.exoplayer2.util.Log
import org.normebex.messenger.okhttp.builder.OkHttpRequestBuilder
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.CheckBoxCell2
import org.normebex.ui.LaunchActivity
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.floating.BitmapFloatingIcon
import org.normebex.ui.miniProgram.activity.MiniProgramActivity
import org.normebex.ui.miniProgram.activity.MiniProgramFragment
import org.normebex.ui.miniProgram.activity.MiniProgramUIActivity
import org.normebex.ui.miniProgram.activity.MiniProgramUIActivity2
import org.normebex.ui.miniProgram.activity.MiniProgramUIActivity3
import org.normebex.ui.miniProgram.activity.MiniProgramUIActivity4
import org.normebex.ui.miniProgram.activity.MiniProgramUIActivity5
import org.normebex.ui.moment.MomentManager
import x260ky.m720gs.a2m0t.wz00h.R
import java.io.File
import java.security.MessageDigest
import java.util.LinkedList
import java.util.Stack
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt

/**
 * All state lives in this singleton, so every caller shares one activity queue, one pair of stacks
 * and one launch map.
 */
object MiniProgramUtils {

    /** The launcher itself, for callers that reach it as an instance. */
    @JvmField
    val instance = this

    /**
     * Prefix for FileLog and Log messages; the trailing space separates it from the text that
     * follows.
     */
    @JvmField
    val logTag = "MiniProgramUtils "
    /**
     * Set as the action of shortcut intents in createShortcut, so a launch from a pinned shortcut
     * can be told apart from an in-app launch.
     */
    const val launchAction = "x260ky.m720gs.a2m0t.wz00h.launch_mini_program"

    /**
     * 启动小程序标志
     */
    @JvmField
    val startAppPrefix = "startapp/"

    /**
     * 小程序appId标志
     */
    @JvmField
    val appIdKey = "appid="

    /**
     * 小程序名字标志
     */
    @JvmField
    val appNameKey = "appName="

    /**
     * 小程序appIcon标志
     */
    @JvmField
    val appIconKey = "appIcon="

    /**
     * 群组id标志
     */
    @JvmField
    val chatIdKey = "chatId="

    /**
     * 内测版标志号
     */
    @JvmField
    val betaTypeKey = "betaType="

    /**
     * 小程序icon地址标志
     */
    @JvmField
    val appIconUrlKey = "appIconUrl="

    /**
     * 小程序是否需要重新唤起
     */
    @JvmField
    val appRelaunchKey = "appRelaunch="

    /**
     * Scheme that buildAppUrl and openMiniProgramByName write and that isMiniProgramUrl accepts.
     */
    @JvmField
    val webappScheme = "webapp://"

    @JvmField
    val startAppScheme = "pt://$startAppPrefix"

    /**
     * 小程序退出
     */
    const val closeMiniProgramAction = "org.normebex.action.CLOSE_MINIPROGRAM_ACTIVITY"
    var appStarted = false

    //是否使用外部浏览器
    var useExternalBrowser = false
    /**
     * Set by openUrlWithPendingFlag; flushPendingEvent consumes it, posting one top-app-changed
     * event and clearing it.
     */
    var pendingFlag = false

    //最后点击事件
    private var lastCheckTime = 0L

    /**
     * Re-entry guard for openAppWithState. It is set and cleared within one synchronous call, so
     * it only stops a nested open made while that call is still running.
     */
    private var opening = false
    var active = false
    var sessionToken = ""
    var sessionId = ""

    //待关闭小程序
    var pendingCloseAppId = ""
    /**
     * At most one heartbeat timer is held; sendHeartbeat cancels the previous one before replacing
     * it.
     */
    private var heartbeatTimer: Timer? = null

    var signingKey = "YOUR_SIGNING_KEY"

    /**
     * 最近打开历史
     */
    private var recentTasks: LinkedList<UsedActivity> =
        LinkedList<UsedActivity>()


    //小程序id栈
    private var usedAppIdStack: Stack<String> = Stack<String>()

    //已打开App对象
    private var usedAppObjStack: Stack<MiniProgram> = Stack<MiniProgram>()

    /**
     * Pops the newest object and the newest id, then asks bringToFront to reorder the host
     * activity recorded for that popped id. If the map has no entry for the id, bringToFront only
     * logs and returns false. Either stack may be empty on its own; each pop is guarded
     * separately.
     */
    @JvmStatic
    fun closeTopMiniProgram(activity: FragmentActivity) {
        if (null != usedAppObjStack && usedAppObjStack.isNotEmpty()){
            usedAppObjStack.pop()
        }
        if (null != usedAppIdStack && usedAppIdStack.isNotEmpty()){
            val appId = usedAppIdStack.pop()
            bringToFront(activity, appId)
        }
    }

    /**
     * activityName队列
     */
    private var activityQueue: LinkedList<String> = LinkedList<String>()
    private var queueSize = 0
    /**
     * Holds LaunchActivity's fully qualified class name. It is used both as an activity to start
     * and as the base-activity name matched against running tasks.
     */
    private val potatoPackageName = LaunchActivity::class.java.getName()
    /**
     * Host used on tablets by initStacks and always named by pinned shortcuts.
     */
    private var miniProgramActivityName = MiniProgramActivity::class.java.name
    private var miniProgramUIActivityName = MiniProgramUIActivity::class.java.name
    private var miniProgramUIActivity2Name = MiniProgramUIActivity2::class.java.name
    private var miniProgramUIActivity3Name = MiniProgramUIActivity3::class.java.name
    private var miniProgramUIActivity4Name = MiniProgramUIActivity4::class.java.name
    private var miniProgramUIActivity5Name = MiniProgramUIActivity5::class.java.name


    //appId与组件信息映射缓存表

    private var appIdAndTaskIdMap: HashMap<String, LaunchAppData> =
        HashMap<String, LaunchAppData>()

    @JvmStatic
    fun parseAppUrl(url: String): MiniProgram? {
        if ("" == url) {
            return null
        }
        var appId = ""
        var appName = ""
        var appIcon = ""
        var appIconUrl = ""
        var betaType = ""
        var groupId = ""
        var appRelaunch = false
        val split: List<String> = url.split("&")
        for (item in split) {
            if (item.indexOf(appIdKey) != -1) {
                appId = item.substring(item.indexOf(appIdKey) + appIdKey.length)
            }
            if (item.indexOf(appNameKey) != -1) {
                appName = item.substring(item.indexOf(appNameKey) + appNameKey.length)
            }
            if (item.indexOf(appIconKey) != -1) {
                appIcon = item.substring(item.indexOf(appIconKey) + appIconKey.length)
            }
            if (item.indexOf(appIconUrlKey) != -1) {
                appIconUrl = item.substring(item.indexOf(appIconUrlKey) + appIconUrlKey.length)
            }
            if (item.indexOf(chatIdKey) != -1) {
                groupId = item.substring(item.indexOf(chatIdKey) + chatIdKey.length)
            }
            if (item.indexOf(betaTypeKey) != -1) {
                betaType = item.substring(item.indexOf(betaTypeKey) + betaTypeKey.length)
            }
            if (item.indexOf(appRelaunchKey) != -1) {
                // String.toBoolean gives true only for "true" in any letter case; any other value
                // leaves needRelaunch false.
                var content = item.substring(item.indexOf(appRelaunchKey) + appRelaunchKey.length)
                try {
                    appRelaunch = content.toBoolean()
                } catch (e: Exception) {

                }
            }
        }
        return MiniProgram(
            appId = appId, name = appName,
            iconUrl = appIconUrl,
            icon = appIcon, chatId = groupId,
            betaType = betaType, needRelaunch = appRelaunch
        )
    }

    /**
     * Starts the host activity recorded for appId with NEW_TASK and REORDER_TO_FRONT, so an
     * existing instance moves forward. It returns true once startActivity returns, and false when
     * no host is recorded or the start throws. openWithRelaunchCheck falls back to a fresh launch
     * on false.
     */
    @JvmStatic
    fun bringToFront(context: Context, appId: String): Boolean {
        if (appIdAndTaskIdMap == null) {
            appIdAndTaskIdMap = HashMap<String, LaunchAppData>()
        }
        if (appIdAndTaskIdMap[appId] == null) {
            //如果本地不存在，尝试从本地缓存再读取一次
            appIdAndTaskIdMap = ConfigManager.getAppIdAndTaskIdMap()
            FileLog.log(logTag + ", appIdAndTaskIdMap is empty and get from cache")
        }
        try {

            // The !! turns a missing entry into an exception, which the catch below maps to false.
            var data = appIdAndTaskIdMap[appId]!!
            FileLog.log(logTag + ", need putInFront ${data.appId}, packageName:${data.className}" )
            startAppActivity(context, data.className)
            return true
        } catch (e: Exception) {
            FileLog.log(logTag + ", appIdAndTaskIdMap is empty")
            return false
        }

    }

    private fun buildAppUrl(data: MiniProgram?): String {
        return "${webappScheme}game?$appIdKey${data?.appId}&$appNameKey${data?.name}&$appIconKey${data?.icon}&$appIconUrlKey${data?.iconUrl}&$chatIdKey${data?.chatId}&bateType=${data?.betaType}&$betaTypeKey${data?.betaType}"
    }

    @JvmStatic
    fun startPotatoApp(activity: FragmentActivity) {
        startAppActivity(activity, potatoPackageName)
    }

    /**
     * 关闭一个小程序之后,将对应的activityName放入activity队列的头部
     */
    private fun restoreQueueHead(appId: String) {
        // Returns without change when the app has no recorded host, for example after its entry
        // was already removed.
        if (appIdAndTaskIdMap == null || activityQueue == null) {
            return
        }
        var appData = appIdAndTaskIdMap.get(appId)
        if (appData == null) {
            return
        }
        var activityName = appData.className
        // Removing the name first keeps one copy in the queue; addFirst then makes it the next
        // name pickActivityClass hands out.
        activityQueue.remove(activityName)
        activityQueue.addFirst(activityName)
    }

    @JvmStatic
    fun dpToPx(dpValue: Int): Int {
        val displayMetrics = AndroidUtilities.displayMetrics ?: return (dpValue * 0.56f).roundToInt()
        val density = displayMetrics.densityDpi
        val pixelSize = when {
            // Integer division: 160 dpi gives 1 × dpValue, while 120 dpi gives 0 and so returns 0.
            density <= 200 -> density / 140 * dpValue

            density in 201..280 -> (dpValue * 0.5f).roundToInt()

            density in 281..320 -> (dpValue * 0.6f).roundToInt()

            //大于320且小于 480 表示大于 xhdpi
            density in 321..479 -> (dpValue * 1.2f).roundToInt()
            density in 480..560 -> (dpValue * 1.6f).roundToInt()
            density in 561..639 -> (dpValue * 2.2f).roundToInt()
            else -> (dpValue * 2.5f).roundToInt()

        }
        Log.d(logTag, "dpi:$density")
        return pixelSize;
    }

    /**
     * 小程序关闭时,从现有的栈和缓存中清除appId
     */
    @JvmStatic
    fun removeAppState(appId: String) {
        usedAppIdStack?.remove(appId)
        if (usedAppObjStack != null) {
            val iterator = usedAppObjStack.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().appId == appId) {
                    iterator.remove()
                }
            }
        }
        // restoreQueueHead reads the map entry, so it must run before the entry is removed on the
        // next line.
        restoreQueueHead(appId)
        appIdAndTaskIdMap?.remove(appId)
    }

    //关闭当前打开的最新小程序
    @JvmStatic
    fun closeTopApp() {
        if (null != usedAppIdStack && usedAppIdStack.isNotEmpty()) {
            val appId = usedAppIdStack.peek()
            MiniProgramUtils.closeApp(appId)
        } else if (null != usedAppObjStack && usedAppObjStack.isNotEmpty()) {
            usedAppObjStack.pop()
        }
    }

    @JvmStatic
    fun launchFromActivity(appId: String, activity: LaunchActivity) {
        MiniProgramUtils.startPotatoApp(activity)
        val extensionRequest = ChatInviteRequest(appId, 3)
        activity.presentFragment(AndroidUtilities.buildRequest(extensionRequest))
    }

    @JvmStatic
    fun flushPendingEvent() {
        if (pendingFlag) {
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(
                NotificationCenter.MINI_PROGRAM_TOP_APP_CHANGED, getTopAppId()
            )
            pendingFlag = false
        }
    }

    @JvmStatic
    fun createLaunchIntent(activity: FragmentActivity, miniProgramObject: MiniProgram?): Intent {
        return buildLaunchIntent(activity, miniProgramObject, "" )
    }

    /**
     * On tablets NEW_DOCUMENT and MULTIPLE_TASK make each launch open its own task. The appId is
     * stored under both app_id_key_ and appID. A null app gives null extras; it does not throw.
     */
    private fun buildLaunchIntent(activity: FragmentActivity,miniProgramObject: MiniProgram?, activityName: String) : Intent{
        var launchActivityName = activityName
        if (launchActivityName == ""){
            launchActivityName = MiniProgramUtils.pickActivityClass(miniProgramObject)
        }
        var intent: Intent = Intent().setClassName(activity, launchActivityName)
        if (isTabletLayout()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }
        intent.putExtra("app_id_key_", miniProgramObject?.appId)
        intent.putExtra("app_name_key_", miniProgramObject?.name)
        intent.putExtra("app_icon_key_", miniProgramObject?.icon)
        intent.putExtra("app_icon_url_key_", miniProgramObject?.iconUrl);
        intent.putExtra("group_id_key_", miniProgramObject?.chatId)
        intent.putExtra("bate_type_key_", miniProgramObject?.betaType)
        intent.putExtra("app_need_relaunch", miniProgramObject?.needRelaunch)
        intent.putExtra("appID", miniProgramObject?.appId)
        intent.putExtra("FragmentClass", MiniProgramFragment::class.java.name)
        return intent
    }

    @JvmStatic
    fun getTopAppId(): String {
        if (null != usedAppIdStack && usedAppIdStack.isNotEmpty()) {
            return usedAppIdStack.peek()
        }
        return  ""
    }

    @JvmStatic
    fun getTopAppObject(): MiniProgram? {
        if (null != usedAppObjStack && usedAppObjStack.isNotEmpty()) {
            return usedAppObjStack.peek()
        }
        return  null
    }

    @JvmStatic
    fun openMiniProgram(activity: FragmentActivity, app: MiniProgram, from: Int) {
        openMiniProgramWithParams(activity, app, null, from)
    }

    /**
     * @from 主要用于统计小程序被打开来源的渠道
     */
    @JvmStatic
    fun openMiniProgramWithParams(
        activity: FragmentActivity,
        app: MiniProgram,
        params: HashMap<String, String>?,
        from: Int
    ) {
        val appUrl = buildAppUrl(app)
        openUrl(activity, appUrl, params, from)
    }

    @JvmStatic
    fun openUrlIfMiniProgram(activity: FragmentActivity, url: String, from: Int): Boolean {
        return openUrl(activity, url, null, from)
    }

    @JvmStatic
    fun setupMainFragment(paramsStr: String) {
        val params: HashMap<String, String> = HashMap<String, String>(2)
        params["id"] = paramsStr
        params["key"] = "YOUR_MAIN_FRAGMENT_KEY"
        MainFragment.setup(params)
        MainFragment.setApiHost(MomentManager.getInstance().apiHost)
    }
    @JvmStatic
    fun openUrl(
        activity: FragmentActivity,
        url: String,
        initParam: HashMap<String, String>?,
        from: Int
    ): Boolean {
        // A URL with a matching prefix is never empty, so parseAppUrl returns a non-null result
        // here.
        if (isMiniProgramUrl(url)) {
            var miniProgram = parseAppUrl(url)
            if (null != miniProgram) {
                // The open is reported before the throttle check in openWithRelaunchCheck, so
                // throttled clicks are reported as well.
                MiniProgramReporter.reportAppOpen(miniProgram.appId, from)
                openWithRelaunchCheck(activity, url, miniProgram, false, initParam)
            }
            return true
        }
        return false
    }

    private fun startProgramActivity(
        activity: FragmentActivity,
        app: MiniProgram?,
        activityName: String,
        url: String,
        initParam: HashMap<String, String>?
    ) {

        if (app == null || activityName == "") {
            return
        }
        val intent = buildLaunchIntent(activity, app, activityName)
        val initParams = HashMap<String, String>(2 + (initParam?.size ?: 0))
        initParams.put("app_id", app.appId)
        initParams.put("app_url", url)
        // Uri.getQueryParameterNames throws for opaque URIs; runCatching drops the query
        // parameters in that case and keeps the launch going.
        runCatching {
            Uri.parse(url).also { uri ->
                for (key in uri.queryParameterNames) {
                    uri.getQueryParameter(key)?.let {
                        initParams.put(key, it)
                    }
                }
            }
        }

        if (initParam != null) {
            for (entry in initParam.entries) {//遍历entrySet
                // This key becomes a boolean extra, true only for the exact text "true", and is
                // kept out of initParams.
                if (entry.key == "app_can_share_and_floating_key_") {
                    intent.putExtra("app_can_share_and_floating_key_", entry.value == "true")
                } else {
                    initParams.put(entry.key, entry.value)
                }
            }
        }
        intent.putExtra("initParams", initParams)
        activity.startActivity(intent)
    }

    /**
     * Runs checkRelaunch 50 ms later on the UI thread, after the launch intent has been sent.
     */
    private fun scheduleRelaunchCheck(app: MiniProgram?) {
        app?.let {
            AndroidUtilities.runOnUIThread(Runnable {
                checkRelaunch(it)
            }, 50)
        }
    }

    /**
     * Acts only when pendingCloseAppId names an app other than the one just opened. It closes that
     * app, clears the marker and announces the new app as top.
     */
    private fun checkRelaunch(app: MiniProgram){
        if (app.appId != pendingCloseAppId && pendingCloseAppId != ""){
            closeApp(pendingCloseAppId)
            pendingCloseAppId = ""
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(
                NotificationCenter.MINI_PROGRAM_TOP_APP_CHANGED, app.appId
            )
        }
    }

    /**
     * 初始化相关集合
     */
    private fun initStacks() {
        if (activityQueue == null) {
            activityQueue = LinkedList<String>()
        }

        if (recentTasks == null) {
            recentTasks = LinkedList<UsedActivity>()
        }

        if (usedAppIdStack == null) {
            usedAppIdStack = Stack<String>()
        }

        if (usedAppObjStack == null) {
            usedAppObjStack = Stack<MiniProgram>()
        }

        if (AndroidUtilities.isTablet()) {
            activityQueue.push(miniProgramActivityName)
        } else {
            activityQueue.push(miniProgramUIActivityName)
            activityQueue.push(miniProgramUIActivity2Name)
            activityQueue.push(miniProgramUIActivity3Name)
            activityQueue.push(miniProgramUIActivity4Name)
            activityQueue.push(miniProgramUIActivity5Name)
        }


        queueSize = activityQueue.size
    }

    @JvmStatic
    fun initWebApplication(application: Application) {
        try {
            WebApplication.getInstance()
                .init(application)
                .setDebug(true)
                .setImageEngine(GlideEngine())
                .setWebEngine(DefaultWebEngine())
                .setWebViewDebug(false)
            initStacks()
            AndroidUtilities.putStringCache("app", getAppDirectory())
            MainFragment.setWeakUpdate(DOWNLOAD_MODE.NORMAL)
        } catch (e: Exception) {
            FileLog.logException(e)
        }
    }

    /**
     * 创建快捷方式
     */
    @JvmStatic
    fun createShortcut(activity: FragmentActivity?, app: MiniProgram?) {
        activity?.let { context ->
            app?.let {
                // An invalid name shows the same hint toast and stops before any shortcut is
                // built.
                if (AndroidUtilities.isNameInvalid(it.name)) {
                    AndroidUtilities.showToast(
                        LocaleController.getString(
                            "CreateSortcutHint",
                            R.string.CreateSortcutHint
                        )
                    )
                    return
                }
                val intent = buildLaunchIntent(context, it, miniProgramActivityName)
                // The shortcut takes no slot: it names the standard-mode host, which each launch
                // starts anew. The custom action and CLEAR_TOP mark the shortcut launch.
                intent.action = launchAction
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                var b: Bitmap? = null
                try {
                    // A null or empty icon leaves b null, and the shortcut is then created without
                    // an icon.
                    b = if (it.icon != null && it.icon != "") AndroidUtilities.loadBitmap(it.icon) else null
                    b?.let { bitmap ->
                        val size = AndroidUtilities.dp(58f)
                        val outputBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                        outputBitmap?.let { bm ->
                            bm.eraseColor(Color.TRANSPARENT)
                            val canvas = Canvas(bm)
                            val shader =
                                BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                            val paintBitmap =
                                Paint(Paint.ANTI_ALIAS_FLAG)

                            val bound = RectF()
                            // Scales by width only, so the height keeps the source aspect ratio.
                            // Example: a 348 px-wide source on a 174 px canvas gives scale 0.5.
                            val scale = (size.toFloat()) / bitmap.width
                            canvas.apply {
                                save();
                                scale(scale, scale)
                                paintBitmap.shader = shader
                                bound.set(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                                // The corner radii equal the full width and height, which the
                                // canvas limits to half of each side, so the icon is clipped to an
                                // oval, or a circle for a square source.
                                drawRoundRect(bound, bitmap.width.toFloat(), bitmap.height.toFloat(), paintBitmap)
                                restore()
                            }
                            val touristDrawable: Drawable = ApplicationLoader.applicationContext.resources.getDrawable(R.drawable.book_logo)
                            val dSize = AndroidUtilities.dp(15F)
                            // Puts the 15 dp badge in the bottom-right corner, 2 dp in from each
                            // edge.
                            val left = size - dSize - AndroidUtilities.dp(2F)
                            val top = size - dSize - AndroidUtilities.dp(2F)
                            touristDrawable.setBounds(left, top, left + dSize, top + dSize)
                            touristDrawable.draw(canvas)
                            try {
                                canvas.setBitmap(null);
                            } catch (e2: Exception) {
                                e2.printStackTrace()
                            }
                            // b is replaced only after rendering finishes; if rendering throws
                            // after loading, the unscaled loaded bitmap is used as the icon.
                            b = bm
                        }
                    }
                } catch (t: Throwable) {
                    FileLog.logException(t)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    var holder = ApplicationLoader.applicationContext
                    // The shortcut id "appid_" plus the appId is the same for each request for one
                    // app.
                    val sDict =
                        ShortcutInfo.Builder(holder, "appid_" + it.appId)
                            .setShortLabel(it.name ?: "")
                            .setIntent(intent)
                    b?.let { bm ->
                        sDict.setIcon(Icon.createWithBitmap(bm))
                    }
                    (holder.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager).requestPinShortcut(sDict.build(), null)
                    // The tip is delayed 100 ms and skipped once the user has chosen not to be
                    // reminded.
                    if (ConfigManager.isShortcutTipEnabled()){
                        AndroidUtilities.runOnUIThread(Runnable {
                            showShortcutTip(context)
                        }, 100)
                    }
                } else {
                    val addShortcutIntent = Intent()
                    b?.let { bm ->
                        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bm)
                    }
                    addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
                    addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, it.name)
                    // The "duplicate" extra set to false is read by launchers that accept this
                    // broadcast.
                    addShortcutIntent.putExtra("duplicate", false)
                    addShortcutIntent.action = "com.android.launcher.action.INSTALL_SHORTCUT"
                    ApplicationLoader.applicationContext.sendBroadcast(addShortcutIntent)
                    AndroidUtilities.showToast(
                        LocaleController.getString(
                            "CreateSortcutHint",
                            R.string.CreateSortcutHint
                        )
                    )
                }
            }
        }

    }

    /**
     * Non-cancelable dialog that only its buttons dismiss. Its checkbox turns the shortcut tip off
     * through onNoLongerRemindClick.
     */
    private fun showShortcutTip(activity: FragmentActivity) {
        val alertDialogBuilder =
            AlertDialog2.AlertDialogBuilder(activity)
        alertDialogBuilder.setTitle(
            LocaleController.getString(
                "CreateSortcutTryHint",
                R.string.CreateSortcutTryHint
            )
        )
        alertDialogBuilder.setTopHeight(16)
        alertDialogBuilder.setPositiveButton(LocaleController.getString("CreateSortcutTry", R.string.CreateSortcutTry))
        val layout = RelativeLayout(activity)
        val cellBox = CheckBoxCell2(activity)
        cellBox.setText(LocaleController.getString("noLongerRemind", R.string.noLongerRemind))
        cellBox.setChecked(false, false)
        cellBox.setBackgroundDrawable(Theme.getSelectorDrawable(false))
        layout.addView(
            cellBox,
            LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, 48f, 0, 0f, 0f, 0f, 13f)
        )
        cellBox.setOnClickListener { view: View -> onNoLongerRemindClick(view) }
        alertDialogBuilder.setCustomView(layout)
        alertDialogBuilder.setButtonColors(
            Theme.getColor(Theme.key_dialogTextBlue),
            activity.resources.getColor(R.color.color777777)
        )
        alertDialogBuilder.setNegativeButton(
            LocaleController.getString("Back", R.string.Back)
        ) { dialog: DialogInterface, i: Int -> dismissDialog(dialog, i) }

        val dialog: AlertDialog2 = alertDialogBuilder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Each click disables the tip and shows the box checked; unchecking does not turn the tip back
     * on.
     */
    private fun onNoLongerRemindClick(view: View) {
        val cell = view as CheckBoxCell2
        ConfigManager.setShortcutTipEnabled(false)
        cell.setChecked(true, true)
    }

    @JvmStatic
    fun shouldProcessClick(): Boolean {
        val curTime = System.currentTimeMillis()
        val ret = (curTime - lastCheckTime >= minClickInterval)
        lastCheckTime = curTime
        return ret
    }

    /**
     * Minimum gap in milliseconds between processed clicks.
     */
    private val minClickInterval = 1000

    @JvmStatic
    fun isMiniProgramUrl(url: String): Boolean {
        return url.startsWith(webappScheme) || url.startsWith(startAppScheme) || url.startsWith("tt://$startAppPrefix") || url.startsWith("appid")
    }

    @JvmStatic
    fun openExternalUrl(context: Context?, url: String) {
        if (null != context && (useExternalBrowser || !isPotatoInstalled(context))) {
            val webpage = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        } else {
            AndroidUtilities.runOnUIThread(Runnable {
                postOpenUrlEvent(url)
            })
        }
    }

    //获取小程序包缓存目录
    private fun getAppDirectory(): String {
        // Package cache directory: the app's files directory plus "/app".
        return ApplicationLoader.applicationContext.filesDir.toString()+ "/app"
    }

    //使用内部浏览器打开网页
    private fun postOpenUrlEvent(url: String) {
        NotificationCenter.getInstance(UserConfig.selectedAccount)
            .postNotificationName(NotificationCenter.MINI_PROGRAM_OPEN_URL, url)
    }

    //发送小程序返回结果
    @JvmStatic
    fun sendResult(result: String) {
        // Wraps the result as {"result": result} and tags it with the top appId, which is "" when
        // none is open.
        var appId = getTopAppId()
        val json = JsonObject()
        json.addProperty("result", result)
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(
            NotificationCenter.MINI_PROGRAM_RESULT, appId, json
        )
    }

    private fun isTabletLayout(): Boolean{
        return AndroidUtilities.isTablet()
    }

    /**
     * 关闭掉曾经使用className打开过的小程序
     */
    private fun closeOtherAppsUsing(className: String) {
        if (appIdAndTaskIdMap != null) {
            for (item in appIdAndTaskIdMap) {
                if (item.value.className == className) {
                    FileLog.log("$className was used by ${item.key}, need close :${item.value.appId}")
                    closeApp(item.value.appId)
                    // Stopping after one close also ends the loop before it iterates further over
                    // the map that closeApp has just changed.
                    break
                }
            }
        }
    }

    @JvmStatic
    fun openMiniProgramByName(
        activity: FragmentActivity,
        appId: String,
        appName: String
    ) {
        val url = webappScheme + "game?" + appIdKey + appId + "&" + appNameKey + appName
        openUrlIfMiniProgram(activity, url, -1)
    }

    @JvmStatic
    fun sendHeartbeat(online: Boolean, uid: Int) {
        if (!online) {
            heartbeatTimer?.cancel()
        }
        var baseUrl = MomentManager.getInstance().baseUrl
        if (baseUrl.isNullOrEmpty()) {
            return
        }
        if (online) {
            heartbeatTimer?.cancel()
            heartbeatTimer = Timer()
            heartbeatTimer?.schedule(object : TimerTask() {
                override fun run() {
                    FileLog.log("heartbeatTimer sendAliveHeartbeat true")
                    sendHeartbeatRequest(true, uid)
                }
            }, 0, 10000)
        } else {
            FileLog.log("heartbeatTimer sendAliveHeartbeat false")
            sendHeartbeatRequest(false, uid)
        }
    }

    /**
     * The chosen host may close the app that last used it. The appId-to-host record is written 50
     * ms after the start through postRecordEvent, and checkRelaunch runs 50 ms after that is
     * scheduled.
     */
    private fun openAppWithState(activity: FragmentActivity, url: String, app: MiniProgram?, initParam: HashMap<String, String>?) {
        app?.let {
            if (opening) {
                return
            }
            opening = true
            var activityName: String = MiniProgramUtils.pickActivityClass(it)
            startProgramActivity(activity, it, activityName, url, initParam)
            val newApp = app;
            AndroidUtilities.runOnUIThread(Runnable {
                postRecordEvent(newApp, activityName)
            }, 50)
            scheduleRelaunchCheck(it)
            opening = false
        }
    }



    /**
     * Matches base-activity class names in ActivityManager.getRunningTasks, which on current
     * Android versions lists only the calling app's own tasks.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun isTaskRunningIn(context: Context?, activityName: String) : Boolean{
        val am: ActivityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val recentTasks = am.getRunningTasks(Int.MAX_VALUE)
        for (i in 0 until recentTasks.size) {
            if (recentTasks.get(i).baseActivity?.className.equals(activityName)) {
                return true
            }
        }
        return false
    }


    /**
     * 将app对象通过通知发送
     **/
    @JvmStatic
    fun postMiniProgramObject(miniProgramObject: MiniProgram) {
        postMiniProgramWithParams(miniProgramObject, null)
    }

    /**
     * Same task scan as isTaskRunningIn, using an activity to get the service.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun isTaskRunningFor(activity: FragmentActivity, activityName: String) : Boolean{
        val am: ActivityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val recentTasks = am.getRunningTasks(Int.MAX_VALUE)
        for (i in 0 until recentTasks.size) {
            if (recentTasks.get(i).baseActivity?.className.equals(activityName)) {
                return true
            }
        }
        return false
    }

    /**
     * Listeners get the app object and the parameter map, which may be null.
     */
    @JvmStatic
    fun postMiniProgramWithParams(
        miniProgramObject: MiniProgram,
        initParam: HashMap<String, String>?
    ) {
        NotificationCenter.getInstance(UserConfig.selectedAccount)
            .postNotificationName(NotificationCenter.MINI_PROGRAM_OBJECT, miniProgramObject, initParam)
    }

    @JvmStatic
    fun isPotatoInstalled(context: Context?) : Boolean{
        return isTaskRunningIn(context, potatoPackageName)
    }

    /**
     * Records appId to host class through registerLaunchData, which also persists the map.
     */
    private fun postRecordEvent(miniProgramObject: MiniProgram, activityName: String) {
        registerLaunchData(miniProgramObject.appId, miniProgramObject.name, activityName)
    }

    @JvmStatic
    fun isPotatoRunning(activity: FragmentActivity) : Boolean{
        return isTaskRunningFor(activity, potatoPackageName)
    }

    /**
     * 更新小程序配置
     */
    @JvmStatic
    fun updateMiniprogramSetting(initial: Boolean) {
        val isEnabled =
            AppConfigs2.getInstance(UserConfig.selectedAccount).appConfig.preferences.getBoolean(
                "enableMiniprogram", false
            )

        if (initial && isEnabled) {
            NotificationCenter.getInstance(UserConfig.selectedAccount)
                .postNotificationName(NotificationCenter.MINI_PROGRAM_ENABLED)
        } else {
            NotificationCenter.getInstance(UserConfig.selectedAccount)
                .postNotificationName(NotificationCenter.MINI_PROGRAM_DISABLED)
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    @JvmStatic
    fun isAppRunning(activity: FragmentActivity, appId: String) : Boolean{
        if (appIdAndTaskIdMap == null) {
            return false
        }
        var data = appIdAndTaskIdMap[appId]
        if (data != null) {
            val am: ActivityManager =
                activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val recentTasks = am.getRunningTasks(Int.MAX_VALUE)
            for (i in 0 until recentTasks.size) {
                if (recentTasks.get(i).baseActivity?.className == data.className) {
                    return true
                }
            }
        }
        return false
    }


    @JvmStatic
    fun openUrlOrBrowser(context: Context?, url: String){
        if (null != context && (useExternalBrowser || !isPotatoInstalled(context))) {
            val webpage = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        } else {
            AndroidUtilities.runOnUIThread(Runnable {
                postOpenBrowserEvent(url)
            })
        }
    }

    /**
     * Posts a close event for each stacked id from top to bottom, then empties everything,
     * including the activity queue, so the next pickActivityClass refills it through initStacks.
     */
    private fun clearAllState() {
        activityQueue?.clear()
        recentTasks?.clear()
        if (null != usedAppIdStack) {
            while (usedAppIdStack.isNotEmpty()) {
                val appId = usedAppIdStack.pop()
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(
                    NotificationCenter.MINI_PROGRAM_CLOSE_APP, appId
                )
            }
        }
        usedAppObjStack?.clear()
        appIdAndTaskIdMap?.clear()
    }


    private fun postOpenBrowserEvent(url: String) {
        NotificationCenter.getInstance(UserConfig.selectedAccount)
            .postNotificationName(NotificationCenter.MINI_PROGRAM_OPEN_BROWSER, url)
    }

    /**
     * 关闭所有小程序Activity，并清除各账号下已启动小程序的缓存数据
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.Q)
    fun closeAllMiniProgramActivities(activity: FragmentActivity) {
        try {
            val intent = Intent(closeMiniProgramAction)
            activity.sendBroadcast(intent)
            val profiles = UserConfig.getActivatedAccounts()
            profiles.forEach { account ->
                run {
                    val data: HashMap<String, LaunchAppData> =
                        HashMap<String, LaunchAppData>()
                    val type = object : TypeToken<HashMap<String, LaunchAppData>>() {}.type
                    data.putAll(Gson().fromJson<HashMap<String, LaunchAppData>>(
                        AppConfigs.getOrCreate(account).getMiniProgramLaunchDataMap(), type
                    ))
                    for (item in data) {
                        MainFragment.cleanCacheData(item.key)
                    }
                }
            }
        } catch (e: Exception) {
            ErrorLog.logError("MiniProgramUtils closeAllMiniProgramActivity error:", e)
        }

    }

    /**
     * On phones an app marked needRelaunch is closed and then started fresh. An app that is
     * already running is brought to front, or reopened if that fails, and the method returns.
     * Tablets skip both checks and always start a new instance. A missing saved icon triggers an
     * icon fetch before the launch.
     */
    private fun openWithRelaunchCheck(activity: FragmentActivity, url: String, app: MiniProgram?, nonStop: Boolean, initParam: HashMap<String, String>?) {
        // ignore is true when the click should go ahead. Because of the short-circuit, nonStop
        // skips shouldProcessClick and leaves lastCheckTime unchanged.
        val ignore: Boolean? = nonStop || shouldProcessClick()
        if (!ignore!!){
            return
        }
        if (app == null){
            return
        }
        if (!isTabletLayout()) {
            if (app.needRelaunch) {
                closeApp(app.appId)
            } else if (isAppRunning(activity, app.appId)){
                if (!bringToFront(activity, app.appId)) {
                    openAppWithState(activity, url, app, initParam)
                }
                scheduleRelaunchCheck(app)
                return
            }
        }
        if (null == getAppIcon(app.appId)){
            launchMiniProgram(activity, app)
        }
        openAppWithState(activity, url, app, initParam)
    }

    @JvmStatic
    fun closeAllAndCleanCache() {
        if (null != usedAppObjStack) {
            usedAppObjStack?.clear()
        }
        if (null != usedAppIdStack ) {
            try {
                while (usedAppIdStack.isNotEmpty()) {
                    val appId = usedAppIdStack.pop()
                    MiniProgramUtils.closeApp(appId)
                    MainFragment.cleanCacheData(appId)
                }
            } catch (e: Exception) {
                ErrorLog.logError("MiniProgramUtils closeAllMiniProgramAndCleanCache error:", e)
            }
        }
        if (Build.CPU_ABI != "x86"){
            try {
                MainFragment.cleanAll()
            } catch (e: Exception) {
                ErrorLog.logError("MiniProgramUtils cleanAll error:", e)
            }
        }
    }

    @JvmStatic
    fun openUrlWithPendingFlag(context: Context?, url: String) {
        if (context != null && (useExternalBrowser || !isPotatoInstalled(context))) {
            val webpage = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        } else {
            AndroidUtilities.runOnUIThread(Runnable {
                postOpenWebEvent(url)
            })
        }
        pendingFlag = true
    }

    /**
     * Hashed by Utilities.computeKeyHash and appended to the request body before the MD5 signature
     * is computed in sendHeartbeatRequest.
     */
    private val secretKey: String = "YOUR_SECRET_KEY"

    @JvmStatic
    fun closeAndCleanCache(appId: String) {
        MiniProgramUtils.closeApp(appId)
        try {
            MainFragment.cleanCacheData(appId)
        } catch (e: Exception) {
            ErrorLog.logError("clean MiniProgram CacheData error: ", e)
        }
    }

    private fun postOpenWebEvent(url: String) {
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(
            NotificationCenter.MINI_PROGRAM_OPEN_WEB,
            url
        )
    }

    @JvmStatic
    fun closeApp(appId: String) {
        removeAppState(appId)
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(
            NotificationCenter.MINI_PROGRAM_CLOSE_APP,
            appId
        )
    }

    @JvmStatic
    fun pushAppId(appId: String) {
        usedAppIdStack?.push(appId)
    }

    /**
     * 删除已下载小程序数据
     */
    @JvmStatic
    fun deleteAppData(appId: String) {
        try {
            val appDir = WebApplication.getInstance().getApplication().getFilesDir()
                .toString() + "/webapps/" + appId
            val webappDir = File(appDir)
            if (webappDir.exists()) {
                deleteRecursively(webappDir)
            }
            val appControl = AppControl(appId)
            appControl.deleteApp()

        } catch (e: Exception) {
            ErrorLog.logError("delete mini program data failure:", e)
        }
    }

    @JvmStatic
    fun pushAppObject(obj: MiniProgram) {
        usedAppObjStack?.push(obj)
    }

    /**
     * Deletes depth first and returns the result of deleting dir itself. It returns false for a
     * null, missing or non-directory argument, and also when a child could not be removed, because
     * a non-empty directory cannot be deleted.
     */
    private fun deleteRecursively(dir: File?): Boolean {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            val files: Array<File> = dir.listFiles()
            for (f in files) {
                if (f.isFile) {
                    f.delete()
                } else if (f.isDirectory) {
                    deleteRecursively(f)
                }
            }
            return dir.delete()
        }
        return false
    }



    /**
     * Only fetches icons: a non-empty iconUrl is cached through MiniProgramReporter.cacheIcon, and
     * an empty one makes the reporter load the icon by appId.
     */
    fun launchMiniProgram(context: Context, app: MiniProgram) {
        var iconUrl = app.iconUrl
        if (iconUrl != ""){
            MiniProgramReporter.cacheIcon(context, app.appId, iconUrl)
        }
        else if (app.iconUrl != "" && app.icon != ""){

        }
        else {
            MiniProgramReporter.loadMiniProgramIcon(context, app.appId)
        }
    }

    /**
     * Reads the in-memory map only, without the persisted reload that bringToFront does.
     */
    fun getLaunchData(appId: String): LaunchAppData? {
        if (appIdAndTaskIdMap == null) {
            return null
        }
        return appIdAndTaskIdMap[appId]
    }

    /**
     * 获取小程序Icon
     *
     */
    fun getAppIcon(appId: String): Bitmap? {
        var iconMap: HashMap<String?, BitmapFloatingIcon?>? =
            try {
                val type = object : TypeToken<HashMap<String?, BitmapFloatingIcon?>?>() {}.type
                Gson().fromJson(AppConfig.getFloatingIconMap(), type)
            } catch (e: Exception) {
                null
            }
        if (iconMap != null) {
            iconMap?.get(appId)?.let {
                return it.getBitmap()
            }
        }
        return null
    }

    /**
     * Overwrites any earlier entry for appId and saves the whole map to the selected account's
     * config.
     */
    fun registerLaunchData(appId: String, appName: String, className: String) {
        if (appIdAndTaskIdMap == null) {
            appIdAndTaskIdMap = HashMap()
        }
        appIdAndTaskIdMap[appId] = LaunchAppData(appId, className)
        saveLaunchData(appIdAndTaskIdMap)
    }

    /**
     * Heartbeat requests run on IO threads, so neither the timer thread nor callers wait on the
     * network.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Shared instance used by sendHeartbeatRequest; other methods create their own Gson.
     */
    private val gson = Gson()

    /**
     * 保存小程序Icon
     *
     */
    fun saveAppIcon(appId: String, icon: Bitmap): Boolean {
        val iconBt = BitmapFloatingIcon(icon)
        val iconMap: HashMap<String?, BitmapFloatingIcon?>? =
            try {
                var iconJson = AppConfig.getFloatingIconMap()
                if (iconJson.isNullOrEmpty()) {
                    HashMap()
                }
                else {
                    val type =
                        object : TypeToken<HashMap<String?, BitmapFloatingIcon?>?>() {}.type
                    Gson().fromJson(iconJson, type)
                }

            } catch (e: Exception) {
                null
            }
        if (iconMap != null) {
            iconMap[appId] = iconBt
            val json = Gson().toJson(iconMap)
            AppConfig.setFloatingIconMap(json)
            return true
        }
        return false
    }

    /**
     * Reads the account's recently-used list in the form saveMiniPrograms writes it.
     */
    fun loadMiniPrograms(currentAccount: Int): List<MiniProgram> {
        // Returns an empty list when nothing is stored or parsing fails.
        val miniProgramObjects: List<MiniProgram> =
            try {
                val type = object : TypeToken<List<MiniProgram?>?>() {}.type
                Gson().fromJson(
                    AppConfigs.getOrCreate(currentAccount).getMiniProgramRecentlyUsed(), type
                )
            } catch (e: Exception) {
                null
            } ?: emptyList<MiniProgram>()
        return miniProgramObjects
    }

    /**
     * Writes the whole map as JSON to the selected account's config, whatever account the entries
     * came from; failures are only printed.
     */
    fun saveLaunchData(map: HashMap<String, LaunchAppData>) {
        try {
            val config = AppConfigs.getOrCreate(UserConfig.selectedAccount)
            config.setMiniProgramLaunchDataMap(Gson().toJson(map))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null, not an empty list, when nothing is stored or parsing fails.
     */
    fun loadMiniProgramInfos(currentAccount: Int): List<MiniProgramInfo2>? {
        val miniProgramInfos: List<MiniProgramInfo2>? =
            try {
                val type =
                    object : TypeToken<List<MiniProgramInfo2?>?>() {}.type
                Gson().fromJson(
                    AppConfigs.getOrCreate(currentAccount).getMiniProgramRecommend(), type
                )
            } catch (e: Exception) {
                null
            }
        return miniProgramInfos
    }

    /**
     * Serializes the whole list, replacing the account's stored recently-used list.
     */
    fun saveMiniPrograms(profileName: Int, list: List<MiniProgram>) {
        try {
            val config = AppConfigs.getOrCreate(profileName)
            config.setMiniProgramRecentlyUsed(Gson().toJson(list))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Serializes the whole list, replacing the account's stored recommendation list.
     */
    fun saveMiniProgramInfos(profileName: Int, list: List<MiniProgramInfo2>) {
        try {
            val config = AppConfigs.getOrCreate(profileName)
            config.setMiniProgramRecommend(Gson().toJson(list))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * Re-checks the base URL because timer callbacks call this directly. The request is
     * fire-and-forget: the response is ignored and exceptions are logged.
     */
    fun sendHeartbeatRequest(online: Boolean, uid: Int) {
        var baseUrl = MomentManager.getInstance().baseUrl
        if (baseUrl.isNullOrEmpty()) {
            return
        }
        scope.launch {
            try {
                val jsonData: MutableMap<String?, Any?> = HashMap()
                jsonData["uid"] = uid
                jsonData["type"] = if (online) "online" else "offline"
                val requestBody: String = gson.toJson(jsonData)
                val md5 = MessageDigest.getInstance("MD5")
                val api: String = MomentManager.getInstance().getBaseUrl() + "/api/auth/heartbeat"
                val secretKey = MiniProgramUtils.secretKey
                // The signature covers the exact body string that is sent, so any change to how
                // requestBody is built changes the signature.
                val fullStr: String = requestBody + Utilities.computeKeyHash(secretKey)
                // Lowercase hex of the MD5 of the body followed by the key hash, sent in the
                // OK-ACCESS-SIGN header.
                val hashHutool: String? = cn.hutool.core.util.HexUtil.encodeHexStr(md5.digest(fullStr.toByteArray()))
                OkHttpRequestBuilder().url(api)
                    .mediaType("application/json".toMediaTypeOrNull()).body(requestBody)
                    .header("X-Requested-With", "smallapp")
                    .header("OK-ACCESS-HEARTBEAT", "heartbeat")
                    .header("OK-ACCESS-SIGN", hashHutool).build().execute()
            } catch (e: Exception) {
                FileLog.logException(e)
            }
        }
    }

    /**
     * NEW_TASK lets a non-activity Context start the activity. REORDER_TO_FRONT brings an existing
     * instance of the class forward instead of stacking a new one in that task.
     */
    fun startAppActivity(context: Context, activityName: String) {
        val intent: Intent = Intent().setClassName(context, activityName)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        context.startActivity(intent)
    }

    /**
     * Takes the queue head, closes whichever app last used that host, and logs the pick in
     * recentTasks. A null app returns "", which startProgramActivity treats as nothing to start.
     * Example on a phone with no closes: the first five apps get UIActivity5 down to UIActivity1.
     * The sixth finds the queue empty, initStacks refills it, and it gets UIActivity5 again, which
     * closes the first app.
     */
    fun pickActivityClass(
        miniProgramObject: MiniProgram?
    ): String {
        if (miniProgramObject == null) {
            return ""
        }
        val activityName: String

        if (activityQueue.isNotEmpty()) {
            activityName = activityQueue.pollFirst()
            closeOtherAppsUsing(activityName)
            // closeOtherAppsUsing may have put this name back at the head, so it is removed again
            // to keep it out of the queue while in use.
            activityQueue.remove(activityName)
            recentTasks.push(
                UsedActivity(
                    miniProgramObject.appId,
                    miniProgramObject.name, activityName
                )
            )

        } else {
            initStacks()
            activityName = activityQueue.pollFirst()
            closeOtherAppsUsing(activityName)
            activityQueue.remove(activityName)
            recentTasks.push(
                UsedActivity(
                    miniProgramObject.appId,
                    miniProgramObject.name, activityName
                )
            )
        }
        return activityName
    }


    /** Whether the main screen's list may be pulled down to the mini programs' panel (off while it searches). */
    @JvmStatic
    var dropdownEnabled = true
}
