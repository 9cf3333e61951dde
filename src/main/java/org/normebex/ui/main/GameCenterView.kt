/*
 * Hosts the game center as a mini program page inside a main panel: the game center URL from
 * MomentManager is parsed into a MiniProgram, and once the view is attached a MiniProgramFragment
 * for it is committed into this view. Visibility and the active state together decide whether the
 * page's audio runs. Visibility and the page's screen_shot setting decide FLAG_SECURE on the
 * window. Notifications reach this view only between onHide2, which adds the observers, and
 * onBack, which removes them; they carry screenshot settings, share-menu requests and orientation
 * changes. A share request fills a ShareDialog whose items call back into the click handlers, and
 * each handler dismisses the dialog.
 */
package org.normebex.ui.main

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.miniProgram.MiniProgram
import org.normebex.ui.miniProgram.MiniProgramUtils
import org.normebex.ui.miniProgram.ShareDialog
import org.normebex.ui.miniProgram.activity.MiniProgramFragment
import org.normebex.ui.moment.MomentManager
import org.normebex.ui.ptactivities.MainActivity_V2

import x260ky.m720gs.a2m0t.wz00h.R

class GameCenterView(mainActivity: MainActivity_V2) : MainPanelView(mainActivity) {
    /**
     * Created once by initWebFragment and reused after that; it stays null until the view attaches
     * with a non-empty URL that parses, and until then audio and orientation calls do nothing.
     */
    private var webFragment: MiniProgramFragment? = null
    /**
     * Parsed from the game center URL in init and again in every initWebFragment call; its appId
     * filters incoming notifications and builds the copied link.
     */
    private var gameInfo: MiniProgram? = null
    private var ready = true
    private var active = true
    /**
     * Taken from the third argument of the latest share request that has more than two arguments,
     * and passed on when sharing to friends or moments.
     */
    private var shareHideFlag = false
    /**
     * Kept while the panel is hidden, so FLAG_SECURE comes back when the panel shows again.
     */
    private var screenShotDisabled = false
    private var sharePopup: ShareDialog? = null
    private var backEnabled = true
    /**
     * Set to true once loadGameCenter finds a non-empty URL.
     */
    private var isShown = false

    init {
        val homePage = MomentManager.getInstance().gameCenterUrl
        gameInfo = MiniProgramUtils.parseAppUrl(homePage)
        ready = true
        active = true
        setBackgroundColor(0xff323738.toInt())
        setPadding(0, 0, 0, AndroidUtilities.dp(86f))
        setBackgroundColor(0xff222222.toInt())
    }

    /**
     * The flag is stored even while the panel is hidden, because a hidden panel stays paused
     * whatever its value is; setVisible reads the stored value when the panel shows again.
     */
    fun setActive(active: Boolean) {
        this.active = active
        if (!visible) {
            return
        }
        updateAudioState()
    }

    override fun setVisible(visible: Boolean) {
        this.visible = visible
        // While the panel shows, the game center is the mini program on top: its page's share call
        // asks for that before the share menu (miniProgramShowShareMenu) is posted.
        gameInfo?.appId?.let { if (visible) MiniProgramUtils.pushAppId(it) else MiniProgramUtils.removeAppState(it) }
        updateAudioState()
        // Hiding clears FLAG_SECURE even if the page disabled screenshots, and showing sets it
        // again from screenShotDisabled.
        setSecureFlag(visible && screenShotDisabled)
        activity.actionBar.visibility =
            if (visible) View.GONE else View.VISIBLE
    }

    /**
     * Does nothing when the URL is null or empty. Otherwise it makes sure the fragment exists,
     * gives this view the container id and commits the fragment synchronously.
     */
    private fun loadGameCenter() {
        val link = MomentManager.getInstance().gameCenterUrl
        if (link?.isNotEmpty() == true) {
            isShown = true
            initWebFragment()
            // The id has to be on this view before the transaction, because replace looks up the
            // container view by this id.
            if (id != R.id.home_game_center_container) {
                id = R.id.home_game_center_container
            }
            val transaction = (activity.parentActivity as FragmentActivity).supportFragmentManager.beginTransaction()
            // Below API 26 the transaction is always committed. From API 26 it is skipped once the
            // fragment manager has saved its state, where commitNow would throw
            // IllegalStateException.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !(activity.parentActivity as FragmentActivity).supportFragmentManager.isStateSaved) {
                webFragment?.let { transaction.replace(R.id.home_game_center_container, it).commitNow() }
            }
            // Runs after the commit so the new page's audio matches the current visible and active
            // state.
            updateAudioState()
        }
    }

    /**
     * Audio plays only when the panel is both visible and active; every other combination pauses
     * it.
     */
    private fun updateAudioState() {
        if (visible && active) {
            webFragment?.resumeAppAudio()
        } else {
            webFragment?.pauseAppAudio()
        }
    }

    /**
     * The flag goes on the host activity's window, so it covers the whole screen and not only this
     * panel.
     */
    private fun setSecureFlag(secure: Boolean) {
        if (secure) {
            activity.parentActivity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity.parentActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.miniProgramSetting) {
            // For miniProgramSetting the arguments are message, body and app id, in that order;
            // settings for any other app id are ignored.
            if (args[2] as String != gameInfo?.appId) {
                return
            }
            val msg = args[0] as String
            val body = args[1] as String
            // Only "screen_shot" is handled. A body of "disable" sets FLAG_SECURE while the panel
            // shows, and any other value clears it.
            if (msg == "screen_shot") {
                updateScreenShotFlag(body)
            }
        } else if (id == NotificationCenter.miniProgramShowShareMenu) {
            // An empty argument list is ignored; otherwise the first two arguments are the share
            // message and the app id.
            if (args.isEmpty()) {
                return
            }
            val message = args[0] as String
            val appId = args[1] as String
            if (gameInfo == null || appId != gameInfo?.appId) {
                return
            }
            // With only two arguments, sharing is allowed and the previous shareHideFlag is kept.
            // With more, the third argument gives the hide flag and the fourth whether sharing is
            // allowed.
            var canShared = true
            if (args.size > 2) {
                shareHideFlag = args[2] as Boolean
                canShared = args[3] as Boolean
            }
            if (!canShared) {
                return
            }

            // An open dialog is closed first; the same ShareDialog instance is reused and its
            // items are overwritten by index.
            sharePopup?.dismissDialog()

            if (sharePopup == null) {
                sharePopup = ShareDialog(context)
            }

            // Each item is a label, an icon and a click listener; the listeners capture this
            // request's message or appId.
            val sendToFriends = Triple<String, Drawable, View.OnClickListener?>(
                LocaleController.getString("sendtofriends", R.string.sendtofriends),
                Theme.webShareFriendDrawable,
                View.OnClickListener {
                    onSendToFriendsClick(
                        this,
                        message,
                        it
                    )
                }
            )

            val sendToMoments = Triple<String, Drawable, View.OnClickListener?>(
                LocaleController.getString("sendtomoments", R.string.sendtomoments),
                Theme.webShareMomentsDrawable,
                View.OnClickListener {
                    onSendToMomentsClick(
                        this,
                        message,
                        it
                    )
                }
            )

            val addToHome = Triple<String, Drawable, View.OnClickListener?>(
                LocaleController.getString("AddToHome", R.string.AddToHome),
                Theme.webAddToDesktopDrawable,
                View.OnClickListener { onAddToHomeClick(this, it) }
            )

            val floating = Triple<String, Drawable, View.OnClickListener?>(
                LocaleController.getString("floating", R.string.floating),
                Theme.webShareFloatingDrawable,
                View.OnClickListener { onFloatingClick(this, it) }
            )

            val report = Triple<String, Drawable, View.OnClickListener?>(
                LocaleController.getString("FeedbackAndReport", R.string.FeedbackAndReport),
                Theme.webReportDrawable,
                View.OnClickListener {
                    onReportClick(
                        this,
                        appId,
                        it
                    )
                }
            )

            val copyLink = Triple<String, Drawable, View.OnClickListener?>(
                LocaleController.getString("CopyLink", R.string.CopyLink),
                Theme.webCopyLinkDrawable,
                View.OnClickListener { onCopyLinkClick(this, it) }
            )

            // An empty label with a transparent icon and no listener fills the slot after the
            // first three items.
            val shareLine = Triple("", Theme.transparent, null)

            // Indexes run on without gaps: copyLink lands at index 5 without the floating item and
            // at 6 with it.
            var index = 0
            sharePopup?.putItem(index++, sendToFriends)
            sharePopup?.putItem(index++, sendToMoments)
            sharePopup?.putItem(index++, addToHome)
            sharePopup?.putItem(index++, shareLine)
            // The floating item is offered only while the page is showing a video view at the
            // moment the menu is built.
            if (webFragment?.showingVideoViewInWeb() == true) {
                sharePopup?.putItem(index++, floating)
            }
            sharePopup?.putItem(index++, report)
            sharePopup?.putItem(index, copyLink)

            // The dialog's url field receives the game's name, not a link.
            sharePopup?.url = gameInfo?.name
            sharePopup?.imageUrl = gameInfo?.iconUrl
            // A bitmap is loaded and set as the dialog icon only when an icon URL is present;
            // otherwise the icon is left as it was.
            if (gameInfo?.iconUrl.isNullOrEmpty().not()) {
                val bitmap = AndroidUtilities.loadBitmap(gameInfo?.iconUrl)
                val drawable = BitmapDrawable(bitmap)
                sharePopup?.icon = drawable
            }
            sharePopup?.show()
        } else if (id == NotificationCenter.screenOrientationPortrait || id == NotificationCenter.screenOrientationLandscape) {
            // Passes true for landscape and false for portrait.
            webFragment?.screenOrientationChange(id == NotificationCenter.screenOrientationLandscape)
        }
    }

    private fun updateScreenShotFlag(flag: String) {
        // Applied to the window at once, but set only while the panel shows.
        screenShotDisabled = flag == "disable"
        setSecureFlag(visible && screenShotDisabled)
    }

    /**
     * Removes the same five observers that onHide2 adds; the two calls must be paired, or
     * notifications keep reaching this view.
     */
    override fun onBack() {
        activity.notificationCenter.removeObserver(this, NotificationCenter.miniProgramSetting)
        activity.notificationCenter.removeObserver(this, NotificationCenter.miniProgramShowShareMenu)
        activity.notificationCenter.removeObserver(this, NotificationCenter.miniProgramStateChanged)
        activity.notificationCenter.removeObserver(this, NotificationCenter.screenOrientationPortrait)
        activity.notificationCenter.removeObserver(this, NotificationCenter.screenOrientationLandscape)
    }

    /**
     * Share menus, screenshot settings and orientation changes reach this view only after this
     * call.
     */
    override fun onHide2() {
        activity.notificationCenter.addObserver(this, NotificationCenter.miniProgramSetting)
        activity.notificationCenter.addObserver(this, NotificationCenter.miniProgramShowShareMenu)
        activity.notificationCenter.addObserver(this, NotificationCenter.miniProgramStateChanged)
        activity.notificationCenter.addObserver(this, NotificationCenter.screenOrientationPortrait)
        activity.notificationCenter.addObserver(this, NotificationCenter.screenOrientationLandscape)
    }

    /**
     * Loading waits until the view is attached, so the fragment transaction can find this view by
     * its container id.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadGameCenter()
    }

    /**
     * Parses the current URL into gameInfo on every call, but creates the fragment only once and
     * only when parsing succeeds. If no icon is cached for the app id, the mini program is
     * launched first. setupMainFragment gets a key made of the app id, the client user id and a
     * trailing comma: app id abc with user 42 gives abc42,.
     */
    private fun initWebFragment() {
        val link = MomentManager.getInstance().gameCenterUrl
        gameInfo = MiniProgramUtils.parseAppUrl(link)

        if (webFragment == null && gameInfo != null) {
            webFragment = MiniProgramFragment()
            if (MiniProgramUtils.getAppIcon(gameInfo!!.appId) == null) {
                MiniProgramUtils.launchMiniProgram(context, gameInfo!!)
            }
            MiniProgramUtils.setupMainFragment(
                gameInfo!!.appId + activity.userConfig.clientUserId + ","
            )
            webFragment?.setAppID(gameInfo?.appId)
            webFragment?.setCloseButtonHidden(true)
            // A back press on the page finishes the hosting fragment through onBackPressed.
            webFragment?.setOnBackPressedListener { onBackPressed(this) }
        }
    }

    /**
     * Clears backEnabled, then asks the main activity to finish its current fragment.
     */
    private fun onBackPressed(gameCenter: GameCenterView) {
        gameCenter.backEnabled = false
        gameCenter.activity.finishFragment()
    }

    /**
     * Posts the share message with the current shareHideFlag for another observer to handle, then
     * closes the dialog.
     */
    private fun onSendToFriendsClick(gameCenter: GameCenterView, message: String, view: View) {
        gameCenter.activity.notificationCenter.postNotificationName(
            NotificationCenter.shareMiniProgramToFriends,
            message,
            gameCenter.shareHideFlag
        )
        gameCenter.sharePopup?.dismissDialog()
    }

    /**
     * Posts the message the same way as onSendToFriendsClick, but with the moments notification.
     */
    private fun onSendToMomentsClick(gameCenter: GameCenterView, message: String, view: View) {
        gameCenter.activity.notificationCenter.postNotificationName(
            NotificationCenter.shareMiniProgramToMoments,
            message,
            gameCenter.shareHideFlag
        )
        gameCenter.sharePopup?.dismissDialog()
    }

    /**
     * Creates a home-screen shortcut for gameInfo through the host FragmentActivity.
     */
    private fun onAddToHomeClick(gameCenter: GameCenterView, view: View) {
        MiniProgramUtils.createShortcut(gameCenter.activity.parentActivity as FragmentActivity, gameCenter.gameInfo)
        gameCenter.sharePopup?.dismissDialog()
    }

    /**
     * Moves the page's video into a floating view.
     */
    private fun onFloatingClick(gameCenter: GameCenterView, view: View) {
        gameCenter.webFragment?.floatingVideoView()
        gameCenter.sharePopup?.dismissDialog()
    }

    /**
     * Posts the app id for reporting, then closes the dialog.
     */
    private fun onReportClick(gameCenter: GameCenterView, appId: String, view: View) {
        gameCenter.activity.notificationCenter.postNotificationName(
            NotificationCenter.reportMiniProgram,
            appId
        )
        gameCenter.sharePopup?.dismissDialog()
    }

    /**
     * The copied text is a fixed prefix followed by the app id, and a toast confirms the copy.
     */
    private fun onCopyLinkClick(gameCenter: GameCenterView, view: View) {
        AndroidUtilities.addToClipboard(
            "https://share.example/startapp/" +
                    gameCenter.gameInfo?.appId
        )
        AndroidUtilities.showToast(LocaleController.getString("CopySuccess", R.string.CopySuccess))
        gameCenter.sharePopup?.dismissDialog()
    }

}
