/*
 * Single entry point for one floating window: it requests and checks the permission to draw over
 * other apps, builds the window through FloatWindow_in_sdk's builder, and forwards show, hide,
 * move and teardown calls to the instance FloatWindow_in_sdk.get() returns. Objects passed to
 * insertFloating go down a chain of BaseAddHandler_in_sdk built when this object is first used,
 * and a success shows the window. Calls made through get() with a safe call do nothing until
 * initFloatWindow has built a window.
 */
package com.jalvivo.mh.webapp_extensions.views.floating_in_sdk

import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.BounceInterpolator
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import x260ky.m720gs.a2m0t.wz00h.R
import com.jalvivo.mh.webapp_extensions.WebApplication
import com.jalvivo.mh.webapp_extensions.utils.DeviceUtils
import com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.addhandler_in_sdk.BaseAddHandler_in_sdk
import com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.addhandler_in_sdk.PlayerViewHandler
import com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.view_in_sdk.FloatWindow_in_sdk
import kotlin.jvm.JvmStatic

object FloatWindowUtils_in_sdk {
    const val TAG = "FloatWindowUtils"

    /**
     * Window size from DeviceUtils.dp; initFloatWindow also uses the width to set the window
     * against the right edge.
     */
    val VIDEO_VIEW_FLOATING_WIDTH = DeviceUtils.dp(300f)
    val VIDEO_VIEW_FLOATING_HEIGHT = DeviceUtils.dp(178f)

    /**
     * Head of the handler chain that insertFloating asks; set by initHandlers.
     */
    private var firstHandler: BaseAddHandler_in_sdk? = null
    private var handlers: ArrayList<BaseAddHandler_in_sdk> = ArrayList()
    /**
     * Shared by every caller of isCanClick and updated on each call.
     */
    private var lastClickTime: Long = 0
    private const val MIN_CLICK_DELAY_TIME = 500
    private var x: Int = 0
    private var y: Int = 0

    const val MAX_SAVE_COUNT = 5

    /**
     * Must stay below the handlers declaration: properties and init blocks run in source order, so
     * the list has to exist before initHandlers uses it.
     */
    init {
        initHandlers()
    }

    /**
     * Opens the overlay permission screen under REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION. For the
     * device makers DeviceUtils checks here, a failed launch falls back to the app details page
     * with the same request code; elsewhere the failure is only logged.
     */
    @JvmStatic
    fun reqOverlayPermission(activity: FragmentActivity) {
        if (DeviceUtils.isVivo() || DeviceUtils.isLenovo()) {
            try {
                val overlayIntent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.packageName)
                )
                activity.startActivityForResult(overlayIntent, REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION)
            } catch (e: Exception) {
                Log.d(TAG, ":e.getMessage()=" + e.message)

                try {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", activity.packageName, null)
                    activity.startActivityForResult(intent, REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION)
                } catch (e1: Exception) {
                    Log.d(TAG, ":e1.getMessage()=" + e1.message)
                }
            }

        } else {
            try {
                val overlayIntent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.packageName)
                )
                activity.startActivityForResult(overlayIntent, REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION)
            } catch (e: Exception) {
                Log.d(TAG, ":e.getMessage()=" + e.message)
            }

        }
    }

    /**
     * The positive button calls reqOverlayPermission; the negative one only closes the dialog.
     */
    @JvmStatic
    fun showPermissionReqDialog(activity: FragmentActivity) {
        val builder = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        builder.setMessage(activity.resources.getString(R.string.PermissionDrawAboveOtherAppsForFloating))
        builder.setTitle(activity.resources.getString(R.string.AuthorizedAccess))
            .setPositiveButton(activity.resources.getString(R.string.PermissionOpenSettings)) { _, _ -> reqOverlayPermission(activity) }
            .setNegativeButton(activity.resources.getString(R.string.cancel), null)

        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * 初始化链
     */
    private fun initHandlers() {
        if (handlers == null) {
            handlers = ArrayList()
        }

        //添加播放器的处理
        handlers.add(PlayerViewHandler())

        // With handlers A, B, C the loop sets A→B at i = 1 and B→C at i = 2; a single handler gets
        // no link.
        for (i in handlers.indices) {
            if (i > 0) {
                //获取后一个handler
                val behindHandler = handlers[i]
                //获取前一个handler并setNext
                handlers[i - 1].setNextHandler(behindHandler)
            }
        }
        // Throws if the list is empty, which would fail the object's initialization.
        firstHandler = handlers[0]
    }

    /**
     * 请求悬浮窗权限的请求码
     */
    const val REQUEST_ACTION_MANAGE_OVERLAY_PERMISSION = 111


    @JvmStatic
    fun hasPermission(context: Context?): Boolean {
        return Settings.canDrawOverlays(context)
    }

    /**
     * Reads an app-op by its numeric code through reflection on AppOpsManager.checkOp and reports
     * true only for MODE_ALLOWED; one device maker is allowed without a check, and a null context
     * or any exception gives false.
     */
    private fun hasPermissionBelowMarshmallow(context: Context?): Boolean {
        return try {
            if (DeviceUtils.isOppo()) {
                return true
            }
            if (context != null) {
                val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                val method = AppOpsManager::class.java.getMethod(
                    "checkOp", java.lang.Integer.TYPE, Integer.TYPE, String::class.java
                )
                val result =
                    method.invoke(manager, 24, Binder.getCallingUid(), context.applicationContext.packageName) as Int
                result == AppOpsManager.MODE_ALLOWED
            } else {
                false
            }
        } catch (ignore: Exception) {
            false
        }

    }

    /**
     * Probes by adding a zero-size, non-focusable, non-touchable view and removing it at once; an
     * exception from either step means false. The window type is TYPE_APPLICATION_OVERLAY from API
     * 26 up, TYPE_SYSTEM_ALERT below.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun hasPermissionForO(context: Context): Boolean {
        return try {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val toast = View(context)
            val params = WindowManager.LayoutParams(
                0, 0,
                if (Build.VERSION.SDK_INT >= 26)
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT
            )
            toast.layoutParams = params
            windowManager.addView(toast, params)
            windowManager.removeViewImmediate(toast)
            true
        } catch (e: Exception) {
            Log.e(TAG, "hasPermissionForO e:$e")
            false
        }

    }

    /**
     * Uses the probe on API 26 exactly and the settings query on all other levels.
     */
    private fun hasPermissionOnActivityResult(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {//8.0
            hasPermissionForO(context)
        } else Settings.canDrawOverlays(context)
    }

    /**
     * Exceptions from FloatWindow_in_sdk.destroy are swallowed.
     */
    @JvmStatic
    fun destroyFloatWindow() {
        removeObserver()
        try {
            FloatWindow_in_sdk.destroy()
        } catch (e: Exception) {
        }

    }

    /**
     * Does nothing in landscape.
     */
    @JvmStatic
    fun addView() {
        if (isLandscape()) {
            return
        }
        FloatWindow_in_sdk.get()?.addView()
    }

    /**
     * If hide throws, the sub-view is not removed and the exception is swallowed.
     */
    @JvmStatic
    fun hidden() {
        try {
            FloatWindow_in_sdk.get()?.hide()
            FloatWindow_in_sdk.get()?.removeSubView()
        } catch (e: Exception) {
        }

    }

    @JvmStatic
    fun show() {
        FloatWindow_in_sdk.get()?.show()
    }

    @JvmStatic
    fun isShowing(): Boolean {
        return FloatWindow_in_sdk.get()?.isShowing ?: false
    }

    private fun addObserver() {
    }


    private fun removeObserver() {
    }

    /**
     * 外部传参
     * 插入悬浮组件
     */
    @JvmStatic
    fun insertFloating(obj: Any): Boolean {
        // Only a PlayerViewHandler at the head is asked; an exception is logged and leaves the
        // result false.
        var isAdd = false
        try {
            if (firstHandler != null && firstHandler is PlayerViewHandler) {
                isAdd = firstHandler?.handlerAddPlayerView(obj)!!
            }
        } catch (err: Exception) {
            Log.e(TAG, "insertFloating error: $err")
        }

        // A rejected object leaves the window's visibility unchanged.
        if (isAdd) {
            FloatWindow_in_sdk.get()?.show()
        }
        return isAdd
    }

    /**
     * 外部传参
     * 是否悬浮组件
     */
    @JvmStatic
    fun isInFloating(obj: Any): Boolean {
        FloatWindow_in_sdk.get()
        return false
    }

    /**
     * 外部传参
     * 删除悬浮组件对象
     */
    @JvmStatic
    fun removedFromFloating(obj: Any) {
        FloatWindow_in_sdk.get()?.removeSubView()
    }

    /**
     * A 2400 by 1080 screen counts as landscape; a square screen counts as portrait.
     */
    @JvmStatic
    fun isLandscape(): Boolean {
        return DeviceUtils.getRealScreenSize().x > DeviceUtils.getRealScreenSize().y
    }

    @JvmStatic
    fun dismiss() {
        FloatWindow_in_sdk.get()?.dismiss()
    }

    /**
     * With the last call at 1000 ms, a call at 1300 ms returns false since 300 < 500, and one at
     * 1800 ms returns true because it is measured from 1300; the timestamp moves on every call, so
     * taps always under 500 ms apart are all refused.
     */
    @JvmStatic
    fun isCanClick(): Boolean {
        val mCurrentClickTime = System.currentTimeMillis()
        val isCanClick = (mCurrentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME
        lastClickTime = mCurrentClickTime
        return isCanClick
    }

    /**
     * Places the window at the right edge: with a 1080-pixel screen and a width of 900, startX is
     * 180. Each builder step is a safe call, so a null from any step ends the chain without
     * building; exceptions are logged only when they have a message.
     */
    @JvmStatic
    fun initFloatWindow(clickListener: View.OnClickListener?, clickOnCenterListener: View.OnClickListener) {
        val floatView = View.inflate(WebApplication.getInstance().getApplication(), R.layout.floating_view_layout, null)
        floatView.setOnClickListener {
        }

        try {
            val startX = DeviceUtils.getRealScreenSize().x - VIDEO_VIEW_FLOATING_WIDTH
            val startY = DeviceUtils.dp(67f)
            FloatWindow_in_sdk.with(WebApplication.getInstance().getApplication())
                ?.setView(floatView)
                ?.setWidth(VIDEO_VIEW_FLOATING_WIDTH)
                ?.setHeight(VIDEO_VIEW_FLOATING_HEIGHT)
                ?.setX(startX)
                ?.setY(startY)
                ?.setViewStateListener(object : ViewStateListener_in_sdk {
                    override fun onPositionUpdate(x: Int, y: Int) {
                    }

                    override fun onShow() {
                    }

                    override fun onHide() {
                    }

                    override fun onDismiss() {
                    }

                    override fun onMoveAnimStart() {
                    }

                    override fun onMoveAnimEnd() {
                    }

                    override fun onBackToDesktop() {
                    }

                    // Center taps go to clickOnCenterListener, others to the optional
                    // clickListener, both given the inflated view.
                    override fun onClick(isOnCenter: Boolean) {
                        if (isOnCenter) {
                            clickOnCenterListener.onClick(floatView)
                        } else {
                            clickListener?.onClick(floatView)
                        }
                    }
                })
                ?.setMoveStyle(500, BounceInterpolator())
                ?.setDesktopShow(false)
                ?.build()
        } catch (e: Exception) {
            if (e.message != null) {
                Log.e(TAG, "${e.message}")
            }
        }

        addObserver()
    }

    /**
     * No effect when no window exists.
     */
    @JvmStatic
    fun updateLocation(x: Int, y: Int) {
        FloatWindow_in_sdk.get()?.updateXY(x, y)
    }
}
