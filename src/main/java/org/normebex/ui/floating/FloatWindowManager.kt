/*
 * Runs one app-wide floating button for mini program items, which FloatView builds and keeps in
 * FloatView.floatWindow. New items go through a chain of add handlers, and taps on an item go
 * through a chain of click handlers. Both chains are linked once, when the object is first used.
 * Activity callbacks such as onAppForeground, updateFloatingForPage and refreshFloating show the
 * window, or hide and collapse it, depending on the fragment on top. Overlay permission is checked
 * through Settings, a reflective app-ops call or a probe window, and requested through system
 * settings screens.
 */
package org.normebex.ui.floating

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.BounceInterpolator
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.FloatWindowUtils_in_sdk
import java.lang.reflect.Method
import kotlin.jvm.JvmStatic
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.ConfigManager
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.ui.LaunchActivity
import org.normebex.ui.ShareFragment
import org.normebex.ui.floating.FloatingModels.FloatingItem
import org.normebex.ui.floating.FloatingModels.FloatingViewData
import org.normebex.ui.floating.addhandler.AbstractAddHandler
import org.normebex.ui.floating.addhandler.MiniProgramAddHandler
import org.normebex.ui.floating.clickhandler.AbstractClickHandler
import org.normebex.ui.floating.clickhandler.MiniProgramClickHandler
import org.normebex.ui.floating.view.FloatView
import org.normebex.ui.miniProgram.MiniProgram
import org.normebex.ui.moment.ui.MomentsSendActivity
import org.normebex.ui.oauth.OauthLoginFragment

/**
 * As a Kotlin object, every field below is a single process-wide instance shared by all activities
 * that call in.
 */
object FloatWindowManager : NotificationCenter.NotificationCenterDelegate {
    const val TAG: String = "FloatWindowUtils"

    const val MAX_COUNT: Int = 5
    val buttonSize: Int = AndroidUtilities.dp(80.0f)
    val edgeSize: Int = AndroidUtilities.dp(65.0f)
    /**
     * Written only by positionListener, so these hold the last position FloatView reported.
     */
    private var positionX: Int = 0
    private var positionY: Int = 0

    // Add-side chain head
    private var headAddHandler: AbstractAddHandler? = null

    /**
     * Kept in order: each handler is linked to the one after it, and index 0 becomes the head.
     */
    private var addHandlers: ArrayList<AbstractAddHandler> = arrayListOf()

    // Click-side chain head
    private var headClickHandler: AbstractClickHandler? = null

    private var clickHandlers: ArrayList<AbstractClickHandler> = arrayListOf()

    /**
     * Zero at start, so the first tap is always allowed.
     */
    private var lastClickTime = 0L
    private val DEBOUNCE_MS = 500

    /**
     * Runs on first access, so dispatchClick and insertFloating always find a head handler.
     */
    init {
        initAddHandlers()
        initClickHandlers()
    }

    /**
     * Only position updates are handled, and the other callbacks do nothing.
     */
    private val positionListener: FloatViewListener = object : FloatViewListener {
        override fun onPositionUpdate(x: Int, y: Int) {
            positionX = x
            positionY = y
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
    }

    @JvmStatic
    fun isLandscape(): Boolean {
        // A square screen counts as portrait, because equal sizes make this false.
        return AndroidUtilities.getRealScreenSize().x > AndroidUtilities.getRealScreenSize().y
    }

    @JvmStatic
    fun startFloating() {
        // Observers are added before the window starts, so a floatingShow posted during start is
        // still received.
        registerObservers()
        try {
            // Any failure here is swallowed, and the caller learns nothing of it.
            FloatView.start()
        } catch (_: Exception) {
        }
    }

    @JvmStatic
    fun resumeFloating() {
        registerObservers()
        try {
            FloatView.resume()
        } catch (_: Exception) {
        }
    }

    @JvmStatic
    fun onActivityShown(ay: LaunchActivity) {
        // Hides and collapses the window first, then resumes it.
        refreshFloating(ay)
        resumeFloating()
    }

    @JvmStatic
    fun dispatchClick(targetObj: Any?) {
        // Passes the object to the first click handler, which can handle it or pass it down the
        // chain.
        headClickHandler?.also {
            it.handle(targetObj)
        }
    }

    @JvmStatic
    fun requestOverlayPermission(ay: FragmentActivity) {
        // On these ROMs, if the overlay settings screen can't be opened, the app details screen is
        // tried instead. On other ROMs a failure is only logged.
        if (AndroidUtilities.isMiuiRom() || AndroidUtilities.isHuaweiRom()) {
            try {
                val permissionIntent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + ay.getPackageName())
                )
                ay.startActivityForResult(permissionIntent, 112)
            } catch (e: Exception) {
                Log.d(TAG, ":e.getMessage()=" + e.message)
                try {
                    // The fallback opens this app's details page, built from a package Uri.
                    val intent = Intent()
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.setData(Uri.fromParts("package", ay.getPackageName(), null))
                    ay.startActivityForResult(intent, 112)
                } catch (e1: Exception) {
                    Log.d(TAG, ":e1.getMessage()=" + e1.message)
                }
            }
        } else {
            try {
                val permissionIntent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + ay.getPackageName())
                )
                ay.startActivityForResult(permissionIntent, 112)
            } catch (e: Exception) {
                Log.d(TAG, ":e.getMessage()=" + e.message)
            }
        }
    }

    @JvmStatic
    fun canDrawOverlays(context: Context?): Boolean {
        // Delegates straight to the platform check, which needs API 23 or later.
        return Settings.canDrawOverlays(context)
    }

    private fun hasOverlayPermissionOp(context: Context?): Boolean {
        try {
            // On Meizu ROMs this returns true without asking AppOpsManager.
            if (AndroidUtilities.isMeizuRom()) {
                return true
            }

            if (context == null) {
                return false
            }

            var method: Method? = null
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

            // checkOp is looked up by reflection with (int, int, String) parameters, so a missing
            // or changed method throws and the catch returns false.
            method = AppOpsManager::class.java.getMethod(
                "checkOp",
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                String::class.java
            )
            val mode =
                method?.invoke(
                    manager,
                    /*AppOpsManager.OP_SYSTEM_ALERT_WINDOW*/24,
                    Binder.getCallingUid(),
                    context.applicationContext.packageName
                ) as Int
            // Any mode except MODE_ALLOWED, including ignored or default, counts as no permission.
            return mode == AppOpsManager.MODE_ALLOWED
        } catch (ignore: Exception) {
            return false
        }
    }

    @RequiresApi(23)
    private fun hasOverlayPermissionWindow(context: Context): Boolean {
        try {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Probes the permission by adding a real zero-size view that takes no touch or focus.
            val container = View(context)
            val params = WindowManager.LayoutParams(
                0, 0,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT
            )
            container.layoutParams = params
            // If the system refuses the overlay, addView throws and the catch returns false. On
            // success the view is removed at once, so nothing stays on screen.
            wm.addView(container, params)
            wm.removeViewImmediate(container)
            return true
        } catch (ignore: Exception) {
            Log.e("FloatWindowUtils", "hasPermissionForO e:$ignore")
            return false
        }
    }

    private fun hasOverlayPermission(context: Context): Boolean {
        // The window probe is used only when SDK_INT is exactly 26. Every other level uses
        // Settings.canDrawOverlays.
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) hasOverlayPermissionWindow(context) else Settings.canDrawOverlays(
            context
        )
    }

    @JvmStatic
    fun showPermissionDialog(ay: FragmentActivity) {
        // Cancel has no listener and just dismisses. Open settings goes through
        // onPermissionDialogClick.
        val builder = AlertDialog.Builder(ay, x260ky.m720gs.a2m0t.wz00h.R.style.Theme_AppCompat_Light_Dialog_Alert)
        builder.setMessage(
            LocaleController.getString(
                "PermissionDrawAboveOtherAppsForFloating",
                R.string.PermissionDrawAboveOtherAppsForFloating
            )
        )
        builder.setTitle(LocaleController.getString("AuthorizedAccess", R.string.AuthorizedAccess))
            .setPositiveButton(
                LocaleController.getString(
                    "PermissionOpenSettings",
                    R.string.PermissionOpenSettings
                )
            ) { dialog, which -> onPermissionDialogClick(ay, dialog, which) }
            .setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        builder.show()
    }

    /**
     * The dialog and button arguments are ignored, and every click leads to the same permission
     * request.
     */
    private fun onPermissionDialogClick(ay: FragmentActivity, `in`: DialogInterface?, which: Int) {
        requestOverlayPermission(ay)
    }

    @JvmStatic
    fun refreshFloating(ay: Activity) {
        try {
            // Hides first, then collapses, so an expanded list never stays on screen.
            if (FloatView.floatWindow != null) {
                FloatView.floatWindow?.hide()
                FloatView.floatWindow?.collapse()
            }
        } catch (_: Exception) {
        }
    }

    @JvmStatic
    fun updateFloatingForPage(ay: LaunchActivity) {
        try {
            // Hides the window while a share, OAuth login or moment-composing page is on top, or
            // while the SDK's own float window shows. A null action bar layout throws, and the
            // catch leaves the window as it was.
            if (ay.getActionBarLayout()!!
                    .getLastFragment() is ShareFragment || ay.getActionBarLayout()!!
                    .getLastFragment() is OauthLoginFragment || ay.getActionBarLayout()!!
                    .getLastFragment() is MomentsSendActivity || FloatWindowUtils_in_sdk.isShowing()
            ) {
                refreshFloating(ay)
            } else {
                // On any other page the existing window is shown. If none exists, nothing happens.
                showFloatWindow()
            }
        } catch (_: java.lang.Exception) {
        }
    }

    @JvmStatic
    fun onAppForeground(ay: LaunchActivity) {
        // Builds the window first so that the refresh and the page check below have a window to
        // act on.
        showFloatView()
        refreshWindowIfPortrait()
        updateFloatingForPage(ay)
    }

    @JvmStatic
    fun showFloatWindow() {
        FloatView.floatWindow?.show()
    }

    @JvmStatic
    fun refreshFloatingDelayed(ay: LaunchActivity, delayMs: Long) {
        try {
            if (ay.getActionBarLayout()!!
                    .getLastFragment() is ShareFragment || ay.getActionBarLayout()!!
                    .getLastFragment() is OauthLoginFragment || ay.getActionBarLayout()!!
                    .getLastFragment() is MomentsSendActivity
            ) {
                // Only those three pages schedule a delayed hide. Unlike updateFloatingForPage,
                // the SDK window isn't checked and nothing is shown otherwise.
                AndroidUtilities.runOnUIThread({ refreshFloating(ay) }, delayMs)
            }
        } catch (_: java.lang.Exception) {
        }
    }

    @JvmStatic
    fun insertFloating(item: Any): Boolean {
        var add = false
        try {
            // Makes sure a window exists before the handler tries to add to it.
            if (FloatView.floatWindow == null) {
                showFloatView()
            }
            // Only a MiniProgram goes to the head handler, and only when that head is a
            // MiniProgramAddHandler. Any other item gives false.
            if (headAddHandler != null && headAddHandler is MiniProgramAddHandler && item is MiniProgram) {
                add = headAddHandler?.acceptsItem(item)!!
            } else {
                add = false
            }
        } catch (e: Exception) {
            Log.e(TAG, "insertFloating error: $e")
            add = false
        }
        // Notifies observers of floatingChanged on the selected account and shows the window, but
        // only if the window exists.
        if (add) {
            if (FloatView.floatWindow != null) {
                NotificationCenter.getInstance(UserConfig.selectedAccount)
                    .postNotificationName(NotificationCenter.floatingChanged, true);
                FloatView.floatWindow?.show()
            }
        } else {
            // Every false result shows this toast for 3000 ms, whatever caused it: a refused add,
            // a wrong item type or an exception.
            AndroidUtilities.showToast(
                LocaleController.getString(
                    "MaxFloatingItem",
                    R.string.MaxFloatingItem
                ), 3000
            )
        }
        return add
    }

    @JvmStatic
    fun removeFloatingItem(item: Any) {
        // Items match by appId. Anything that isn't a MiniProgram is ignored.
        if (item is MiniProgram) {
            if (FloatView.floatWindow != null) {
                var itemList: ArrayList<FloatingItem>?
                try {
                    itemList = FloatView.floatWindow?.getItemList()
                } catch (e: java.lang.Exception) {
                    itemList = null
                }
                if (itemList != null) {
                    for (i in itemList.indices) {
                        if (itemList[i].targetObj != null) {
                            if (itemList[i].targetObj?.appId.equals(item.appId)) {
                                FloatView.floatWindow?.removeItem(i)
                            }
                        }
                    }
                }
            }
        }
    }

    @JvmStatic
    fun refreshWindowIfPortrait() {
        // In landscape nothing is refreshed, even when items exist.
        if (isLandscape()) {
            return
        }
        if (FloatView.floatWindow != null) {
            val itemList = getFloatingItems()
            // A refresh is skipped when the list is null or empty.
            if (itemList != null && itemList.size > 0) {
                FloatView.floatWindow?.refresh()
            }
        }
    }

    @JvmStatic
    fun getFloatingCount(): Int {
        // Returns 0 both when there is no window and when reading the list fails.
        return if (getFloatingItems() == null) 0 else getFloatingItems()!!.size
    }

    @JvmStatic
    fun checkClickInterval(): Boolean {
        val now = System.currentTimeMillis()
        // Example: a last tap at 1000 ms and a tap now at 1300 ms gives 300 < 500, so the tap is
        // rejected.
        val allowed = (now - lastClickTime) >= DEBOUNCE_MS
        // Updated even for rejected taps. A third tap at 1700 ms is then only 400 ms after 1300
        // and is rejected too.
        lastClickTime = now
        return allowed
    }

    @JvmStatic
    fun containsItem(item: Any): Boolean {
        if (FloatView.floatWindow != null) {
            var itemList: ArrayList<FloatingItem>?
            try {
                itemList = FloatView.floatWindow?.getItemList()
            } catch (e: java.lang.Exception) {
                itemList = null
            }
            if (itemList != null) {
                run {
                    var i = 0
                    val n = itemList.size
                    while (i < n) {
                        if (itemList[i].targetObj != null) {
                            // A MiniProgram matches by its appId, and a String is compared
                            // directly with each appId.
                            if (item is MiniProgram) {
                                if (itemList[i].targetObj?.appId.equals(item.appId)) {
                                    return true
                                }
                            } else if (item is String) {
                                if (itemList[i].targetObj?.appId?.equals(item) == true) {
                                    return true
                                }
                            } else {
                                // Any other item type returns false at the first entry that has a
                                // target object.
                                return false
                            }
                        }
                        i++
                    }
                }
            }
        }
        return false
    }

    @JvmStatic
    fun showFloatView() {
        val v =
            View.inflate(ApplicationLoader.applicationContext, R.layout.floating_view_layout_in_pt, null)
        // Debounced by checkClickInterval, so a tap within 500 ms of the previous one is dropped.
        v.setOnClickListener { v1 ->
            if (checkClickInterval()) {
                if (FloatView.floatWindow != null) {
                    val itemList = getFloatingItems()
                    //悬浮图标是展开的
                    if (FloatView.floatWindow?.isExpanded == true) {
                        FloatView.floatWindow?.collapse()
                        FloatView.floatWindow?.show()
                    } else if (itemList != null && itemList.size == 1) {
                        dispatchClick((itemList[0].targetObj))
                    } else {
                        // With zero or several items, the list is expanded and the button hidden.
                        FloatView.floatWindow?.expand()
                        FloatView.floatWindow?.hide()
                    }
                }
            }
        }
        try {
            // The default spot is 67 dp from the right edge and 67 dp from the top. For example, a
            // 1080 px wide screen at density 3 gives x = 1080 - 201 = 879.
            var startX = AndroidUtilities.getRealScreenSize().x - AndroidUtilities.dpRounded(67f)
            var startY = AndroidUtilities.dpRounded(67f)

            val floatingViewData: FloatingViewData? = getSavedPosition()
            if (floatingViewData != null) {
                // A saved entry with a null currentLocation throws here, and the catch skips
                // building the window.
                startX = floatingViewData.currentLocation!!.x
                startY = floatingViewData.currentLocation!!.y
            }

            // The window is always 67 dp square and can't be dragged. Moves animate over 500 ms
            // with a bounce.
            FloatView.newBuilder(ApplicationLoader.applicationContext)
                ?.setView(v)
                ?.setWidth(AndroidUtilities.dpRounded(67f))
                ?.setHeight(AndroidUtilities.dpRounded(67f))
                ?.setPositionX(startX)
                ?.setPositionY(startY)
                ?.setGravity(Gravity.LEFT, 0, 0)
                ?.setMoveAnimation(500, BounceInterpolator())
                ?.setListener(positionListener)
                ?.setDraggable(false)
                ?.build()
        } catch (_: Exception) {
        }
        // Observers are removed after every build, so floatingShow and floatingRefresh are ignored
        // until startFloating or resumeFloating registers them again.
        unregisterObservers()
    }

    @JvmStatic
    fun getSavedPosition(): FloatingViewData? {
        return try {
            // Read errors become null, so showFloatView falls back to the default position.
            ConfigManager.getFloatingViewData()
        } catch (ignore: Exception) {
            null
        }
    }

    @JvmStatic
    fun dismissFloatWindow() {
        FloatView.floatWindow?.dismiss()
    }

    /**
     * Returns null when there is no window or getItemList throws. Callers treat both the same.
     */
    private fun getFloatingItems(): ArrayList<FloatingItem>? {
        var itemList: ArrayList<FloatingItem>? = null
        try {
            if (FloatView.floatWindow != null) {
                itemList = FloatView.floatWindow?.getItemList()
            }
        } catch (_: Exception) {
        }
        return itemList
    }

    @JvmStatic
    fun onObjectPaused(ay: FragmentActivity, pausingObject: Any) {
        // Pausing or showing any object only hides and collapses the window. The arguments don't
        // change the result.
        refreshFloating(ay)
    }

    @JvmStatic
    fun onObjectShown(ay: FragmentActivity, showingObject: Any) {
        refreshFloating(ay)
    }

    private fun registerObservers() {
        // floatingShow is observed on the global instance, while floatingRefresh is observed on
        // account 0 only.
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.floatingShow)
        NotificationCenter.getInstance(0)
            .addObserver(this, NotificationCenter.floatingRefresh)
    }

    private fun unregisterObservers() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.floatingShow)
        NotificationCenter.getInstance(0)
            .removeObserver(this, NotificationCenter.floatingRefresh)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // floatingShow shows the existing window. floatingRefresh collapses and hides it.
        if (id == NotificationCenter.floatingShow) {
            showFloatWindow()
        } else if (id == NotificationCenter.floatingRefresh) {
            // Collapses before hiding, the same as refreshFloating but in reverse order.
            FloatView.floatWindow?.collapse()
            FloatView.floatWindow?.hide()
        }
    }

    private fun initAddHandlers() {
        if (addHandlers == null) {
            addHandlers = ArrayList<AbstractAddHandler>()
        }
        // Handlers are tried in the order they are added here.
        addHandlers!!.add(MiniProgramAddHandler())
        val last = addHandlers!!.size - 1
        // Each handler at index i > 0 becomes the next of the one before it. With a single handler
        // no links are made.
        for (i in 0..last) {
            if (i > 0) addHandlers!![i - 1].setNext(addHandlers!![i])
        }
        // Index 0 starts the add chain, and insertFloating only calls it.
        headAddHandler = addHandlers!![0]
    }

    private fun initClickHandlers() {
        if (clickHandlers == null) {
            clickHandlers = ArrayList<AbstractClickHandler>()
        }
        clickHandlers!!.add(MiniProgramClickHandler())
        val last = clickHandlers!!.size - 1
        for (i in 0..last) {
            if (i > 0) clickHandlers!![i - 1].setNext(clickHandlers!![i])
        }
        // Index 0 starts the click chain used by dispatchClick.
        headClickHandler = clickHandlers!![0]
    }

}
