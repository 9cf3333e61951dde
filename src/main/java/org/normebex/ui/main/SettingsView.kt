package org.normebex.ui.main

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import x260ky.m720gs.a2m0t.wz00h.R
import io.dalberia.app.databinding.CellSettingWalletBinding
import java.text.NumberFormat
import java.util.Locale
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UpdateController
import org.normebex.messenger.UserConfig
import org.normebex.messenger.config.AppConfigs2
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.ui.AccountSecurityFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.CallLogActivity
import org.normebex.ui.Cells.SelfAccoutCell
import org.normebex.ui.Cells.SelfInfoCell
import org.normebex.ui.Cells.SelfItemCell
import org.normebex.ui.Cells.ShadowCell
import org.normebex.ui.ChatSettingsFragment
import org.normebex.ui.CloudDiskActivity
import org.normebex.ui.DataSettingsActivity
import org.normebex.ui.SessionsFragment
import org.normebex.ui.LanguageSelectActivity
import org.normebex.ui.LaunchActivity
import org.normebex.ui.NotificationsSettingsActivity
import org.normebex.ui.ProfileEditFragment
import org.normebex.ui.StatesListActivity
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.components.dialog.qrcodeDialog.QrCodeDialog
import org.normebex.ui.moment.MomentManager
import org.normebex.ui.moment.model.Unread
import org.normebex.ui.moment.ui.MomentAlbumActivity
import org.normebex.ui.myviews.DotCounterView
import org.normebex.ui.myviews.StatusView
import org.normebex.ui.premium.PremiumFeatureBottomSheet
import org.normebex.ui.ptactivities.MainActivity_V2
import org.normebex.ui.ptactivities.InnerBrowseActivity
import org.normebex.ui.settings.PrivacySettingsFragment
import org.normebex.ui.settings.AboutSettingsFragment
import org.normebex.ui.settings.DownloadQrCodeFragment
import org.normebex.ui.settings.SignatureEditFragment
import org.normebex.ui.tatologin.TatoLoginFragment
import org.normebex.ui.userguidance.GuidePosition
import org.normebex.ui.userguidance.GuidanceHelper
import org.normebex.ui.wallet.ChargeActivity
import org.normebex.ui.wallet.WithdrawActivity
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.walletactivities.DigitalWalletActivity
import org.normebex.ui.Stories.ui.StoriesFragment

/**
 * Settings panel inside MainActivity_V2. Its list positions come from updateRows, and it listens
 * for notifications only between onHide2 and onBack.
 */
class SettingsView(mainActivity: MainActivity_V2) : MainPanelView(mainActivity),
    NotificationCenter.NotificationCenterDelegate {

    private var rowCount = 0
    /**
     * 0 means no saved uid.
     */
    private var lastUid = 0
    private var unreadCount = 0
    private var unreadListener: UnreadListener? = null
    private var selfInfoCell: SelfInfoCell? = null
    private var dotCounter: DotCounterView? = null
    private var statusView: StatusView? = null
    private var titleView: TextView? = null
    private var listView: RecyclerListView? = null
    private var adapter: SettingsAdapter? = null

    /**
     * A row index of -1 means the row is not shown; it never equals a valid adapter position.
     */
    private var infoRow = -1
    private var headerRow = -1
    private var assetsRow = -1
    /**
     * Keys are adapter positions, values are account ids.
     */
    private val accountRows = SparseArray<Int>()
    private var addAccountRow = -1
    private var dividerRow = -1

    private var deviceRow = -1
    private var callsRow = -1
    private var accountSpacerRow = -1
    private var spacerRow = -1
    private var notificationsRow = -1
    private var chatSettingsRow = -1
    private var languageRow = -1
    private var profileRow = -1
    private var dataSettingsRow = -1
    private var privacyRow = -1
    private var extraRow = -1
    private var myStoryRow = -1
    private var walletSpacerRow = -1
    private var walletBotRow = -1
    private var walletRow = -1
    private var aboutRow = -1
    private var themeRow = -1
    private var customerServiceRow = -1
    private var helpRow = -1
    private var albumRow = -1
    private var cloudDiskRow = -1
    private var qrCodeRow = -1
    private var unlistedRow = -1
    private var premiumRow = -1
    private var shareRow = -1

    private var uidList = ArrayList<String>()
    private var cidList = ArrayList<String>()
    private var authorizationCount: Int? = 0
    /**
     * Captured once at construction; onShow schedules the guide only when this is non-null.
     */
    private var context: Context? = getContext()

    private val cardBackground: GradientDrawable
    private val addIcon: Drawable

    /**
     * Order matters. Rows come first so the adapter has a count. The list setup then creates
     * selfInfoCell, before updateSelfInfo dereferences it.
     */
    init {
        updateRows()

        val frameLayout = FrameLayout(getContext())
        val listContext = frameLayout.getContext()

        setupRecyclerView(frameLayout, listContext)

        addView(frameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        updateSelfInfo()
        requestAuthorizations()

        cardBackground = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dpf2(10f)
            setStroke(AndroidUtilities.dp(0.5f), -4473925)
        }

        addIcon = Theme.createTintedDrawable(-5856606, R.drawable.icon_mine_add_small)
    }

    private fun onItemClick(context: Context, view: View?, position: Int) {
        when (position) {
            // Account security stays reachable while the user config is locked. Every other row
            // returns early when locked.
            profileRow -> {
                mainActivity.presentFragment(AccountSecurityFragment())
            }
            else -> {
                if (mainActivity.getUserConfig().isLocked()) return
                if (position == notificationsRow) {
                    mainActivity.presentFragment(NotificationsSettingsActivity())
                } else if (position == deviceRow) {
                    mainActivity.presentFragment(SessionsFragment())
                } else if (position == callsRow) {
                    mainActivity.presentFragment(CallLogActivity())
                } else if (position == dataSettingsRow) {
                    mainActivity.presentFragment(DataSettingsActivity())
                } else if (position == privacyRow) {
                    mainActivity.presentFragment(PrivacySettingsFragment())
                } else if (position == languageRow) {
                    mainActivity.presentFragment(LanguageSelectActivity())
                } else if (position == chatSettingsRow) {
                    mainActivity.presentFragment(ChatSettingsFragment())
                } else if (position == aboutRow) {
                    mainActivity.presentFragment(AboutSettingsFragment())
                } else if (position == premiumRow) {
                    mainActivity.showDialog(PremiumFeatureBottomSheet(mainActivity, context))
                } else if (position == addAccountRow) {
                    val accountId = UserConfig.getFreeAccount()
                    // With no free account slot (negative) it opens no login screen.
                    if (accountId >= 0) {
                        mainActivity.presentFragment(TatoLoginFragment(accountId, true))
                    }
                } else if (position == myStoryRow) {
                    val bundle = Bundle().apply {
                        putLong("dialog_id", mainActivity.getUserConfig().getClientUserId().toLong())
                        putInt("type", 1)
                    }
                    mainActivity.presentFragment(StoriesFragment(bundle, null))
                } else if (position == walletRow) {
                    mainActivity.presentFragment(DigitalWalletActivity())
                } else if (position == customerServiceRow) {
                    val bundle = Bundle().apply {
                        putString("url", MomentManager.getInstance().getShareUrl())
                        putString("title", LocaleController.getString("CustomerService", R.string.CustomerService))
                    }
                    mainActivity.presentFragment(InnerBrowseActivity(bundle))
                } else if (position == shareRow) {
                    mainActivity.presentFragment(DownloadQrCodeFragment())
                } else if (position == albumRow) {
                    // In tablet mode the album row does nothing.
                    if (AndroidUtilities.isTabletMode) return
                    val bundle = Bundle().apply {
                        putInt("uid", mainActivity.getUserConfig().getClientUserId())
                    }
                    mainActivity.presentFragment(MomentAlbumActivity(bundle))
                } else if (position == cloudDiskRow) {
                    val bundle = Bundle().apply {
                        putInt("user_id", mainActivity.getUserConfig().getClientUserId())
                    }
                    mainActivity.presentFragment(CloudDiskActivity(bundle))
                } else if (position == qrCodeRow) {
                    showQrCodeDialog()
                } else {
                    // Any other position is looked up as an account row. Positions without an
                    // entry, such as spacers and the info row, map to -1 and do nothing.
                    val account = accountRows.get(position) ?: -1
                    if (account >= 0) {
                        (mainActivity.getParentActivity() as LaunchActivity).switchToAccount(account)
                    }
                }
            }
        }
    }

    private fun requestAuthorizations() {
        val req = TLRPC.TL_account_getAuthorizations()
        val reqId = mainActivity.getConnectionsManager().sendRequest(req) { response, error ->
            onAuthorizationsLoaded(response, error)
        }
        mainActivity.getConnectionsManager().bindRequestToGuid(reqId, mainActivity.getClassGuid())
    }

    private fun onAuthorizationsLoaded(response: TLObject?, error: TLRPC.RpcError?) {
        // The response callback is moved onto the UI thread before the count and adapter are
        // touched.
        AndroidUtilities.runOnUIThread {
            updateAuthorizationCount(error, response, this)
        }
    }

    private fun updateAuthorizationCount(error: TLRPC.RpcError?, response: TLObject?, x: SettingsView) {
        // On error the previous count stays; the list is refreshed either way.
        if (error == null) {
            x.authorizationCount = (response as TLRPC.TL_account_authorizations).authorizations.size
        }
        x.adapter?.notifyDataSetChanged()
    }

    private fun onDelayedShow(x: SettingsView) {
        val cx = x.context
        x.showUserGuide(cx!!)
    }

    private fun showUserGuide(context: Context) {
        val avatarLocation = IntArray(2)
        selfInfoCell?.let { cell ->
            cell.getAvatarView()?.let { imageView ->
                imageView.getLocationOnScreen(avatarLocation)
            }
        }

        // The guide box sits 12.5 dp left of and 8 dp above the avatar's screen position and is
        // 240 by 70 dp. At density 2, an avatar at (100, 300) gives (75, 284). If the cell or
        // avatar is missing, the location stays (0, 0).
        val arrayList = ArrayList<org.normebex.ui.userguidance.GuideItem>(2).apply {
            add(org.normebex.ui.userguidance.GuideItem(
                selfInfoCell?.getAvatarView(),
                { onGuideClicked(it) },  // Handle click on guide
                1,
                GuidePosition(
                    avatarLocation[0] - (AndroidUtilities.dp(2.5f) + AndroidUtilities.dp(10f)),
                    AndroidUtilities.dp(2f) + (avatarLocation[1] - AndroidUtilities.dp(10f)),
                    AndroidUtilities.dp(240f),
                    AndroidUtilities.dp(70f)
                )
            ))
        }
    }

    // Method to handle guide click
    private fun onGuideClicked(view: View) {
        dismissGuide()
        mainActivity.presentFragment(ProfileEditFragment())
    }

    /**
     * Needs selfInfoCell, which setupRecyclerView sets. A missing user skips bindUser, but full
     * info is still applied.
     */
    private fun updateSelfInfo() {
        val self = mainActivity.getMessagesController().getUser(mainActivity.getUserConfig().getClientUserId())
        if (self != null) {
            selfInfoCell!!.bindUser(self)
        }
        selfInfoCell!!.updateUserFullInfo(mainActivity.getMessagesController().getSelfUserFull())
    }

    fun refreshConnection() {
        mainActivity.getConnectionsManager().resume()
    }

    fun setUnreadListener(listener: UnreadListener?) {
        this.unreadListener = listener
    }

    /**
     * Shows the QR code dialog.
     */
    fun showQrCodeDialog() {
        val dialog = QrCodeDialog.Builder()
            .setFragment(mainActivity)
            .setType(3)
            .build()
        dialog.show()
    }

    fun setUnreadIndicator(hasUnread: Boolean) {
        dotCounter?.let {
            if (hasUnread) {
                it.setRedColor()
            } else {
                it.clearText()
            }
        }
    }

    /**
     * Rebuilds every row index from scratch. Positions are handed out in display order, so moving
     * an assignment moves that row on screen and in the click, type and bind lookups. With two
     * active accounts and the wallet flag unset: info is 0, divider 1, accounts 2 and 3,
     * add-account 4, help 5, cloud disk 6, then account spacer 7 through about 21. rowCount ends
     * at 22.
     */
    fun updateRows() {
        rowCount = 0
        infoRow = rowCount++
        headerRow = -1
        assetsRow = -1
        dividerRow = rowCount++

        accountRows.clear()
        addAccountRow = -1
        // Accounts take consecutive positions in the order getActiveAccountIds returns them. The
        // first key gets the top divider when bound.
        for (account in UserConfig.getActivatedAccounts()) {
            accountRows.append(rowCount++, account)
        }

        // An add-account row is offered only while fewer than five accounts are active.
        if (accountRows.size() < 5) {
            addAccountRow = rowCount++
        }

        helpRow = rowCount++
        cloudDiskRow = rowCount++

        val sharedPreferences = AppConfigs2
            .getInstance(mainActivity.getAccountId())
            .userConfig2

        // Once the users map holds this id, the wallet flag is stored for the account and nothing
        // here clears it. The wallet rows then stay in later rebuilds even if the id leaves the
        // map.
        if (mainActivity.getMessagesController().users.containsKey(10470579) &&
            !sharedPreferences.getBoolean("wallet_bot_started", false)
        ) {
            sharedPreferences.edit().putBoolean("wallet_bot_started", true).apply()
        }

        // Wallet bot and wallet rows exist together or not at all; walletBotRow renders as a
        // spacer.
        if (sharedPreferences.getBoolean("wallet_bot_started", false)) {
            walletBotRow = rowCount++
            walletRow = rowCount++
        } else {
            walletBotRow = -1
            walletRow = -1
        }

        accountSpacerRow = rowCount++
        callsRow = rowCount++
        deviceRow = rowCount++
        spacerRow = rowCount++
        profileRow = rowCount++
        dataSettingsRow = rowCount++
        privacyRow = rowCount++
        notificationsRow = rowCount++
        chatSettingsRow = rowCount++
        languageRow = rowCount++
        themeRow = rowCount++
        shareRow = rowCount++
        customerServiceRow = rowCount++
        extraRow = rowCount++
        aboutRow = rowCount++

        mainActivity.getUserConfig().isLocked()

        val momConfig = AppConfigs2
            .getInstance(mainActivity.getAccountId())
            .momConfig

        // Restores the last uid saved by the unreadUpdated handler, so the indicator survives a
        // rebuild.
        lastUid = momConfig.getInt("last_uid", 0)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.selfInfoUpdated) {
            updateSelfInfo()
        } else if (id == NotificationCenter.userInfoUpdated) {
            val uid = args[0] as Int
            if (uid == mainActivity.getUserConfig().getClientUserId()) {
                updateSelfInfo()
            }
        } else if (id == NotificationCenter.unreadUpdated) {
            // args[0] is the kind. 0 stores args[1] as the last uid. 1 adds args[1] to the count
            // and appends the uid and cid lists in args[2] and args[3]. 10 clears count and lists.
            // Any other kind changes nothing but still refreshes the list and listener.
            when (args[0] as Int) {
                0 -> {
                    lastUid = args[1] as Int
                    val momConfig = AppConfigs2
                        .getInstance(mainActivity.getAccountId())
                        .momConfig
                    momConfig.edit().putInt("last_uid", lastUid).apply()
                }
                1 -> {
                    unreadCount += args[1] as Int
                    val uids = args[2] as ArrayList<String>
                    val cids = args[3] as ArrayList<String>
                    cidList.addAll(cids)
                    uidList.addAll(uids)
                }
                10 -> {
                    unreadCount = 0
                    cidList.clear()
                    uidList.clear()
                }
            }
            adapter?.notifyDataSetChanged()
            // A saved nonzero lastUid keeps the indicator on even when the count is 0.
            unreadListener?.onUnreadChanged(unreadCount > 0 || lastUid != 0, unreadCount)
        } else if (id == NotificationCenter.unreadMomentsUpdated) {
            val unread = args[0] as Unread
            // A null or empty cid list leaves count, lists and listener untouched. Otherwise the
            // lists are replaced, not appended to, and the count becomes the number of cids.
            if (unread.cids != null && unread.cids.size > 0) {
                unreadCount = unread.cids.size
                uidList = unread.uids
                cidList = unread.cids
                unreadListener?.onUnreadChanged(true, unreadCount)
            }
        } else if (id == NotificationCenter.accountInfoUpdated) {
            updateSelfInfo()
        } else if (id == NotificationCenter.UPDATE_AVAILABLE) {
            if (args[0] is UpdateController.UpdateMessage) {
                // Only UpdateMessage payloads refresh the about row, whose dot reflects
                // UpdateController.
                adapter?.notifyItemChanged(aboutRow)
            }
        } else if (id == NotificationCenter.profileUpdated) {
            updateSelfInfo()
        } else if (id == NotificationCenter.authorizationsDismissed) {
            dismissDialog()
        } else if (id == NotificationCenter.avatarUpdated) {
            selfInfoCell?.let {
                val self = mainActivity.getMessagesController().getUser(mainActivity.getUserConfig().getClientUserId())
                it.bindUser(self)
            }
        } else if (id == NotificationCenter.statusUpdated) {
            adapter?.notifyItemChanged(premiumRow)
        } else if (id == NotificationCenter.walletAssetsUpdated) {
            // A payload that is not wallet assets is logged, and the wallet info is left as it
            // was.
            try {
                val assets = args[0] as WalletModel.Assets
                getWalletInfo().assets = assets
                adapter?.notifyItemChanged(assetsRow)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (id == NotificationCenter.premiumUpdated) {
            // A full rebuild runs only when the wallet row's presence disagrees with the users
            // map. Other premium updates change nothing here.
            if ((walletRow != -1) != mainActivity.getMessagesController().users.containsKey(10470579)) {
                updateRows()
                adapter?.notifyDataSetChanged()
            }
        } else {
            // Every other registered id (mainUserInfoChanged, updateInterfaces,
            // currentUserChanged, USER_INFO_UPDATED, userStatusChanged) just refreshes the self info.
            updateSelfInfo()
        }
    }

    override fun onShow() {
        // Rows are rebuilt before the adapter is told, because the account count or wallet flag
        // may have changed while hidden.
        updateRows()
        adapter?.notifyDataSetChanged()
        updateSelfInfo()
        requestAuthorizations()
        // The guide is scheduled 500 ms later, and only if a context was captured at construction.
        if (context != null) {
            AndroidUtilities.runOnUIThread({ onDelayedShow(this) }, 500L)
        }
    }

    /**
     * Observers are registered here and removed in onBack. UPDATE_AVAILABLE and
     * authorizationsDismissed live on the global center, so they must be removed from that same
     * center.
     */
    override fun onHide2() {
        mainActivity.getMessagesController().loadUserInfo(mainActivity.getUserConfig().getClientUserId())
        mainActivity.getMessagesController().loadFullUserInfo(mainActivity.getUserConfig().getClientUserId())
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.selfInfoUpdated)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.userInfoUpdated)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.mainUserInfoChanged)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.accountInfoUpdated)
        mainActivity.getGlobalNotificationCenter().addObserver(this, NotificationCenter.UPDATE_AVAILABLE)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.profileUpdated)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.avatarUpdated)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.currentUserChanged)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.statusUpdated)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.premiumUpdated)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.walletAssetsUpdated)
        mainActivity.getGlobalNotificationCenter().addObserver(this, NotificationCenter.authorizationsDismissed)
        // A name changed (EditNameFragment) and a status worn (StatesListActivity) show on the header.
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.USER_INFO_UPDATED)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.userStatusChanged)
    }

    override fun onBack() {
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.selfInfoUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.mainUserInfoChanged)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.accountInfoUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.userInfoUpdated)
        mainActivity.getGlobalNotificationCenter().removeObserver(this, NotificationCenter.UPDATE_AVAILABLE)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.profileUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.avatarUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.statusUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.walletAssetsUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.USER_INFO_UPDATED)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.userStatusChanged)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.currentUserChanged)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.premiumUpdated)
        mainActivity.getGlobalNotificationCenter().removeObserver(this, NotificationCenter.authorizationsDismissed)
        mainActivity.getMessagesController().clearCache()
        mainActivity.getMessagesController().refreshCache()
    }

    private fun dismissGuide() {
        GuidanceHelper.markStepDone(mainActivity.getAccountId(), 9)
        mainActivity.getNotificationCenter().postNotificationName(NotificationCenter.guideDismissed)
    }

    private fun placeholder() {
    }

    private fun dismissDialog() {
        val dialog = mainActivity.getVisibleDialog()
        if (dialog != null) {
            dialog.dismiss()
        }
    }

    private fun setupRecyclerView(layout: FrameLayout, context: Context) {
        val cell = SelfInfoCell(context)
        cell.setup(true, mainActivity.getResourcesProvider())
        // The main screen's bar lies over the page: the header starts below it.
        cell.applyStatusBarPadding(true, mainActivity.getActionBarView())
        cell.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom -> onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) }
        selfInfoCell = cell
        dotCounter = cell.dotCounter
        cell.fragment = mainActivity
        if (lastUid != 0) {
            unreadListener?.onUnreadChanged(true, 0)
        }

        // Create the settings list
        val rv = RecyclerListView(context, null, null)
        listView = rv

        rv.setPadding(
            AndroidUtilities.dp(16f),
            0,
            AndroidUtilities.dp(16f),
            0
        )
        rv.setSelectorDrawableColor(0)
        rv.setVerticalScrollBarEnabled(false)
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv.setGlowColor(Theme.getColor("avatar_backgroundActionBarBlue"))
        // Items may draw into the 16 dp side padding while still being laid out inside it.
        rv.setClipToPadding(false)

        // Add view to layout
        layout.addView(
            rv,
            LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT,
                51
            )
        )

        // Apply bottom padding
        applyBottomPadding(rv)

        // Set adapter
        val adapter = SettingsAdapter(context)
        this@SettingsView.adapter = adapter
        rv.adapter = adapter

        // Set listener
        rv.setOnItemClickListener { v, position ->
            onItemClick(context, v, position)
        }
    }

    inner class SettingsAdapter(private val parentActivity: Context?) : RecyclerListView.SelectionAdapter() {

        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            val type = holder.itemViewType
            // Spacer rows are never enabled.
            if (type == 1) return false
            val i = holder.getAdapterPosition()

            // Beyond account rows, only the rows named here report enabled. Others, such as share,
            // cloud disk or my story, report disabled.
            return accountRows.indexOfKey(i) != -1 || i == addAccountRow || i == callsRow || i == deviceRow || i == profileRow || i == privacyRow || i == dataSettingsRow || i == notificationsRow || i == chatSettingsRow || i == languageRow || i == aboutRow || i == customerServiceRow || i == premiumRow
        }

        override fun getItemCount(): Int = rowCount

        /**
         * View type per row. 0 is the shared info cell, 1 a spacer, 3 an account and 4 the wallet
         * card. 21, 22, 23 and 2 pick SelfItemCell position TOP, BOTTOM, ALL and MIDDLE. Rows set
         * to -1 never match, since adapter positions start at 0.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position != infoRow) {
                // Each group must open with a type-21 row and close with a type-22 row. For
                // example, profile is TOP; data, privacy, notifications and chat settings fall
                // through to MIDDLE; language is BOTTOM.
                if (position == spacerRow || position == extraRow || position == dividerRow || position == walletSpacerRow || position == walletBotRow || position == themeRow || position == unlistedRow || position == helpRow || position == accountSpacerRow || position == headerRow) 1
                else if (accountRows.indexOfKey(position) >= 0) 3
                else if (position == assetsRow) 4
                else if (position == albumRow || position == callsRow || position == profileRow || position == shareRow) 21
                else if (position == deviceRow || position == languageRow || position == customerServiceRow || position == addAccountRow) 22
                else if (position == myStoryRow || position == walletRow || position == premiumRow || position == aboutRow || position == cloudDiskRow) 23
                else 2
            } else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemViewType = holder.itemViewType
            if (itemViewType == 0) {
                val infoCell = holder.itemView as SelfInfoCell
                val currentUser = mainActivity.getUserConfig().getCurrentUser()
                infoCell.bindUser(currentUser)
                infoCell.updateUserFullInfo(mainActivity.getMessagesController().getSelfUserFull())
                // A new listener is set on every bind of the info row.
                infoCell.listener = object : SelfInfoCell.SelfInfoListener {
                    override fun onBioClick() {
                        val userFull = mainActivity.getMessagesController().getSelfUserFull()
                        // Bio editing opens only once full user info is loaded. The current bio is
                        // passed as "sign", null when absent.
                        if (userFull != null) {
                            val signatureFragment = SignatureEditFragment()
                            val bundle = Bundle()
                            bundle.putString("sign", userFull.user_full?.about)
                            signatureFragment.arguments = bundle
                            mainActivity.presentFragment(signatureFragment)
                        }
                    }

                    override fun onAvatarClick() {
                        mainActivity.presentFragment(ProfileEditFragment())
                    }

                    override fun onCallClick() {
                        mainActivity.presentFragment(CallLogActivity())
                    }

                    override fun onStatusClick() {
                        mainActivity.presentFragment(StatesListActivity())
                    }
                }
            } else if (itemViewType == 2 || itemViewType == 21 || itemViewType == 22 || itemViewType == 23) {
                bindItem(holder, position)
            } else if (itemViewType == 3) {
                val accountCell = holder.itemView as SelfAccoutCell
                // Only type-3 positions reach here, and those are exactly the keys of accountRows,
                // so the lookup has a value.
                val account: Int = accountRows.get(position)
                // The first account row shows the top divider; the rest get the item background
                // instead.
                if (position == accountRows.keyAt(0)) accountCell.showTopDivider()
                else accountCell.setBackgroundColor(Theme.getColor("global_item_background"))
                accountCell.setAccount(account)
            } else if (itemViewType == 4) {
                (holder.itemView as WalletCell).updateBalance()
            }
        }

        private fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
            val dynamicCell = holder.itemView as SelfItemCell
            // reset() runs before any setter because the same SelfItemCell is rebound to different
            // rows of one view type.
            dynamicCell.reset()

            if (position != addAccountRow) {
                if (position != languageRow) {
                    if (position != chatSettingsRow) {
                        if (position != notificationsRow) {
                            if (position != callsRow) {
                                if (position == deviceRow) {
                                    dynamicCell.setIconResource(R.drawable.icon_setting_equipment)
                                    val string = LocaleController.getString("DevideManagement", R.string.DevideManagement)
                                    // Shows 0 until the authorizations response arrives, and keeps
                                    // the last count if a later request fails.
                                    dynamicCell
                                        .setTitle(string)
                                        .setSubtitle(authorizationCount.toString())
                                } else if (position != profileRow) {
                                    if (position != dataSettingsRow) {
                                        if (position != privacyRow) {
                                            if (position != aboutRow) {
                                                if (position != myStoryRow) {
                                                    if (position != walletRow) {
                                                        if (position != customerServiceRow) {
                                                            if (position != shareRow) {
                                                                if (position == premiumRow) {
                                                                    // premiumExpireTime is multiplied by 1000 to compare
                                                                    // with the clock in milliseconds, so it is held in
                                                                    // seconds. Whole days are truncated: an expiry 2.5
                                                                    // days from now gives 2. A past expiry gives a
                                                                    // negative value, which leaves the subtitle empty.
                                                                    val remainingDays =
                                                                        if (mainActivity.getUserConfig().isPremium() && mainActivity.getUserConfig().premiumExpireTime > 0L) {
                                                                            ((mainActivity.getUserConfig().premiumExpireTime * 1000 - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)).toInt()
                                                                        } else 0

                                                                    dynamicCell.setIconResource(R.drawable.icon_mine_vip)
                                                                    val title = LocaleController.getString("PotatoPremium", R.string.PotatoPremium)
                                                                    val desc = if (remainingDays > 0) {
                                                                        LocaleController.formatString(
                                                                            when (remainingDays) {
                                                                                // Exactly one day takes the singular string; any
                                                                                // other positive count takes the plural.
                                                                                1 -> R.string.PremiumExpireDay
                                                                                else -> R.string.PremiumExpireDays
                                                                            },
                                                                            remainingDays
                                                                        )
                                                                    } else ""

                                                                    dynamicCell
                                                                        .setTitle(title)
                                                                        .setSubtitle(desc)
                                                                } else if (position == albumRow) {
                                                                    dynamicCell.setIconResource(R.drawable.icon_setting_album)
                                                                    val title = LocaleController.getString("Album", R.string.Album)
                                                                    dynamicCell.setTitle(title)
                                                                } else if (position == cloudDiskRow) {
                                                                    dynamicCell.setIconResource(R.drawable.icon_setting_folder)
                                                                    val title = LocaleController.getString("CloudDisk", R.string.CloudDisk)
                                                                    dynamicCell.setTitle(title)
                                                                } else if (position == qrCodeRow) {
                                                                    dynamicCell.setIconResource(R.drawable.icon_setting_code)
                                                                    val title = LocaleController.getString("QrCode", R.string.QrCode)
                                                                    dynamicCell.setTitle(title)
                                                                }
                                                            } else {
                                                                dynamicCell.setIconResource(R.drawable.icon_setting_share)
                                                                val title = LocaleController.getString("ShareToFriend", R.string.ShareToFriend)
                                                                dynamicCell.setTitle(title)
                                                            }
                                                        } else {
                                                            dynamicCell.setIconResource(R.drawable.icon_setting_customerservice)
                                                            val title = LocaleController.getString("ConnectCustomerService", R.string.ConnectCustomerService)
                                                            dynamicCell.setTitle(title)
                                                        }
                                                    } else {
                                                        dynamicCell.setIconResource(R.drawable.icon_setting_wallet)
                                                        val title = LocaleController.getString("MyWallet", R.string.MyWallet)
                                                        dynamicCell.setTitle(title)
                                                    }
                                                } else {
                                                    dynamicCell.setIconResource(R.drawable.icon_setting_mydynamics)
                                                    val title = LocaleController.getString("MyStory", R.string.MyStory)
                                                    dynamicCell.setTitle(title)
                                                }
                                            } else {
                                                // The version stays empty if the package lookup
                                                // fails.
                                                var version = ""
                                                try {
                                                    val pInfo = ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0)
                                                    version = pInfo.versionName
                                                } catch (e: PackageManager.NameNotFoundException) {
                                                    e.printStackTrace()
                                                }

                                                dynamicCell.setIconResource(R.drawable.icon_setting_about)
                                                val title = LocaleController.getString("SettingAboutPt", R.string.SettingAboutPt)
                                                dynamicCell
                                                    .setTitle(title)
                                                    .setSubtitle(version)
                                                    .setBadgeVisible(UpdateController.updateAvailable)
                                            }
                                        } else {
                                            dynamicCell.setIconResource(R.drawable.icon_setting_privacy)
                                            val title = LocaleController.getString("PrivacyPermission", R.string.PrivacyPermission)
                                            dynamicCell.setTitle(title)
                                        }
                                    } else {
                                        dynamicCell.setIconResource(R.drawable.icon_setting_data)
                                        val title = LocaleController.getString("DataSettings", R.string.DataSettings)
                                        dynamicCell.setTitle(title)
                                    }
                                } else {
                                    dynamicCell.setIconResource(R.drawable.icon_setting_account)
                                    val title = LocaleController.getString("AccountSecurity", R.string.AccountSecurity)
                                    dynamicCell.setTitle(title)
                                }
                            } else {
                                dynamicCell.setIconResource(R.drawable.icon_setting_call)
                                val title = LocaleController.getString("RecentCalls", R.string.RecentCalls)
                                dynamicCell.setTitle(title)
                            }
                        } else {
                            dynamicCell.setIconResource(R.drawable.icon_setting_notice)
                            val title = LocaleController.getString("NotificationsAndSounds", R.string.NotificationsAndSounds)
                            dynamicCell.setTitle(title)
                        }
                    } else {
                        dynamicCell.setIconResource(R.drawable.icon_setting_general)
                        val title = LocaleController.getString("SettingChatSetting", R.string.SettingChatSetting)
                        dynamicCell.setTitle(title)
                    }
                } else {
                    dynamicCell.setIconResource(R.drawable.icon_setting_language)
                    val title = LocaleController.getString("Language", R.string.Language)
                    dynamicCell
                        .setTitle(title)
                        .setSubtitle(LocaleController.getCurrentLanguageName())
                }
            } else {
                // The colour span covers the whole label, from 0 to its length.
                val addText = SpannableString(LocaleController.getString("addAccount", R.string.addAccount)).apply {
                    setSpan(
                        ForegroundColorSpan(Theme.getColor("key_global_light_color")),
                        0,
                        length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }

                val drawable = Theme.createTintedDrawable(
                    Theme.getColor("key_global_light_color"),
                    R.drawable.icon_mine_add_big
                )

                // Add-account has an empty subtitle and no arrow, unlike the navigation rows.
                dynamicCell
                    .setIconDrawable(drawable)
                    .setTitle(addText)
                    .setSubtitle("")
                    .setArrowVisible(false)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = when (viewType) {
                0 -> {
                    // The info row always gets the one SelfInfoCell made in setupRecyclerView, so
                    // the list must never hold more than one type-0 row. -1 and -2 are
                    // MATCH_PARENT and WRAP_CONTENT.
                    selfInfoCell!!.apply { setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)) }
                }

                1 -> {
                    ShadowCell(mainActivity.getParentActivity()).apply {
                        setHeight(AndroidUtilities.dp(24f))
                        setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT))
                    }
                }

                2 -> {
                    SelfItemCell(
                        mainActivity.getParentActivity()!!,
                        SelfItemCell.Position.MIDDLE
                    ).apply {
                        setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT))
                    }
                }

                3 -> {
                    SelfAccoutCell(mainActivity.getParentActivity()).apply {
                        setBackgroundColor(Theme.getColor("global_item_background"))
                        // Account rows have a fixed 64 dp height.
                        setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(64f)))
                    }
                }

                4 -> {
                    WalletCell(mainActivity.getParentActivity())
                }

                21 -> {
                    SelfItemCell(
                        mainActivity.getParentActivity()!!,
                        SelfItemCell.Position.TOP
                    ).apply {
                        setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT))
                    }
                }

                22 -> {
                    SelfItemCell(
                        mainActivity.getParentActivity()!!,
                        SelfItemCell.Position.BOTTOM
                    ).apply {
                        setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT))
                    }
                }

                23 -> {
                    SelfItemCell(
                        mainActivity.getParentActivity()!!,
                        SelfItemCell.Position.ALL
                    ).apply {
                        setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT))
                    }
                }

                else -> null
            }

            return RecyclerListView.ListViewHolder(view)
        }
    }

    private fun onLayoutChanged(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
    }

    fun interface UnreadListener {
        fun onUnreadChanged(hasUnread: Boolean, count: Int)
    }

    /**
     * Wallet card for the assets row. Its hidden state is stored in wallet settings rather than
     * only in the cell.
     */
    inner class WalletCell(context: Context) : FrameLayout(context) {
        private val binding: CellSettingWalletBinding = CellSettingWalletBinding.inflate(LayoutInflater.from(context))
        private var balanceText: String = ""
        private var hidden = false

        init {
            addView(binding.root)

            binding.root.setOnClickListener { view ->
                onWalletClick(view)
            }

            binding.valueTitle.setText(
                LocaleController.getString("setting_wallet_value", R.string.setting_wallet_value)
            )

            binding.arrowView.setColorFilter(
                PorterDuffColorFilter(
                    -1,
                    PorterDuff.Mode.MULTIPLY
                )
            )

            binding.walletSendTv.setText(
                LocaleController.getString("wallet_deposit", R.string.wallet_deposit)
            )

            binding.walletReceiveTv.setText(
                LocaleController.getString("wallet_withdraw", R.string.wallet_withdraw)
            )

            binding.hideView.setOnClickListener { view ->
                onHideToggle(view)
            }

            binding.walletSendView.setOnClickListener { view ->
                onDepositClick(view)
            }

            binding.walletReceiveView.setOnClickListener { view ->
                onWithdrawClick(view)
            }
        }

        private fun onWalletClick(view: View?) {
            mainActivity.presentFragment(DigitalWalletActivity())
        }

        private fun onHideToggle(view: View?) {
            hidden = !hidden
            mainActivity.getMomentPreferences().setAssetHideState(hidden)
            // The unmasked text stays in balanceText, so toggling back restores it without
            // recomputing.
            binding.balanceTv.setText(if (hidden) "****" else balanceText)
            binding.hideView.setImageResource(if (hidden) R.drawable.icon_wallet_hide else R.drawable.icon_wallet_visable)
        }

        private fun onDepositClick(view: View?) {
            mainActivity.presentFragment(ChargeActivity())
        }

        private fun onWithdrawClick(view: View?) {
            mainActivity.presentFragment(WithdrawActivity())
        }

        fun updateBalance() {
            // The hidden flag is read from wallet settings on each bind, so a recycled or new card
            // matches the stored choice.
            hidden = mainActivity.getMomentPreferences().isAssetHidden()
            binding.hideView.setImageResource(if (hidden) R.drawable.icon_wallet_hide else R.drawable.icon_wallet_visable)

            val balanceSum = getWalletInfo().assets.sum.balance_sum
            // A balance of "1234.5" in "USD" shows "1,234.5 USD".
            balanceText = balanceSum.formatNumber() + " " + getWalletInfo().assets.sum.currency
            binding.balanceTv.setText(if (hidden) "****" else balanceText)
        }
    }

    /**
     * Formats with US separators and up to 10 fraction digits: "1234567.891" becomes
     * "1,234,567.891". A string that does not parse as a number is returned unchanged.
     */
    fun String.formatNumber(): String {
        return try {
            val number = this.toDouble()
            val nf = NumberFormat.getNumberInstance(Locale.US)
            nf.maximumFractionDigits = 10 // 设置最大小数位数
            nf.format(number)
        } catch (e: NumberFormatException) {
            this
        }
    }
}
