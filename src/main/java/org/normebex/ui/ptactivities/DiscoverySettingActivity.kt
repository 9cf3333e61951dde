/*
 * Presents a list of on/off switches for discovery entries, shows only those the account may edit,
 * and saves the choices when the screen pauses. Both the edit permissions and the current choices
 * are read from the account's shared preferences when the fragment is created. Taps on a row only
 * flip the matching boolean field held by the fragment. On pause the flags go to the server in one
 * request, and the response is handled on the UI thread. Only on success are the flags written
 * back to preferences and a change notification posted; on error a dialog shows the server text
 * instead.
 */
package org.normebex.ui.ptactivities

import android.content.Context
import android.content.SharedPreferences
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.NotificationCenter
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.Switch
import org.normebex.ui.components.common.RecyclerListView

/**
 * Every feature has a pair of fields: a canEdit flag that decides whether its row appears, and a
 * show flag that holds the choice. The show flags are the shared state read by the adapter, the
 * request builder and the preference writer.
 */
class DiscoverySettingActivity : BaseFragment() {
    private var listView: RecyclerListView? = null
    private var adapter: DiscoveryListAdapter? = null
    /**
     * Set only in onCreateView, so it stays null until the view exists; the adapter and the error
     * dialog both read it.
     */
    private var context: Context? = null
    private var tipView: TextView? = null

    /**
     * Unlike the other show flags, this one is loaded on its own, away from its canEdit flag,
     * because row visibility for this feature also depends on fansXEnabled.
     */
    private var showFansX = false

    private var preferences: SharedPreferences? = null
    /**
     * One editor is created in onFragmentCreate and reused for every save, so each commit applies
     * whatever this editor has gathered.
     */
    private var editor: SharedPreferences.Editor? = null

    private var canEditUserMoment = false
    private var showUserMoment = false

    private var canEditGameCenter = false
    private var showGameCenter = false

    private var canEditNearbyPeople = false
    private var showNearbyPeople = false

    private var canEditApplet = false
    private var showApplet = false

    private var canEditBotMall = false
    private var showBotMall = false

    private var canEditSticker = false
    private var showSticker = false

    private var canEditMarket = false
    private var showMarket = false

    private var canEditLiveStreaming = false
    private var showLiveStreaming = false

    /**
     * Read from preferences and only used to gate canEditFansX; it is not sent to the server or
     * saved back.
     */
    private var fansXEnabled = false
    private var canEditFansX = false

    private var canEditStory = false
    private var showStory = false

    private var canEditScan = false
    private var showScan = false

    /**
     * Number of visible rows, filled in by computeRowPositions and returned by the adapter's
     * getItemCount.
     */
    private var itemCount = 0
    /**
     * Each row field holds that feature's list position, or -1 when the row is hidden; -1 can
     * never equal a bound position, so hidden rows are never drawn.
     */
    private var momentRow = -1
    private var fansXRow = -1
    private var girlLiveRow = -1
    private var gameCenterRow = -1
    private var storyRow = -1
    private var scanRow = -1
    private var nearbyRow = -1
    private var appletRow = -1
    private var botMallRow = -1
    private var marketRow = -1
    private var stickerRow = -1

    /**
     * Runs on the request's callback thread, so it hands the result to the UI thread before
     * touching dialogs, preferences or notifications.
     */
    private fun onSaveResponse(fragment: DiscoverySettingActivity, response: TLObject?, error: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread(Runnable {
            commitSettings(error, fragment)
        })
    }

    /**
     * Skips the preference write on error, so the stored values keep their old state while the
     * in-memory flags still hold the user's toggles.
     */
    private fun commitSettings(error: TLRPC.RpcError?, fragment: DiscoverySettingActivity) {
        if (error != null) {
            val text = error.text
            fragment.showErrorDialog(text)
            return
        }
        // The unnegated in-memory flags are stored, so the next onFragmentCreate reloads exactly
        // what the switches showed.
        fragment.editor?.putBoolean("showUserMoment", fragment.showUserMoment)
        fragment.editor?.putBoolean("showGameCenter", fragment.showGameCenter)
        fragment.editor?.putBoolean("showNearbyPeople", fragment.showNearbyPeople)
        fragment.editor?.putBoolean("showApplet", fragment.showApplet)
        fragment.editor?.putBoolean("showBotMall", fragment.showBotMall)
        fragment.editor?.putBoolean("showSticker", fragment.showSticker)
        fragment.editor?.putBoolean("showMarket", fragment.showMarket)
        fragment.editor?.putBoolean("showLiveStreaming", fragment.showLiveStreaming)
        fragment.editor?.putBoolean("showFansX", fragment.showFansX)
        fragment.editor?.putBoolean("showStory", fragment.showStory)
        fragment.editor?.putBoolean("showScan", fragment.showScan)
        fragment.editor?.apply()

        // Posted only after a successful save, so listeners never see settings the server
        // rejected.
        NotificationCenter.getInstance(fragment.currentAccount).postNotificationName(NotificationCenter.discoverySettingsChanged)
    }

    // Gives each row the user may edit the next list position; hidden rows get -1
    private fun computeRowPositions() {
        // Positions are handed out in a fixed order, so the row order on screen follows this
        // sequence, not the order of the fields. Example: with only canEditUserMoment,
        // canEditLiveStreaming and canEditScan true, momentRow is 0, girlLiveRow is 1, scanRow is
        // 2 and itemCount ends at 3; all other rows stay -1.
        itemCount = 0
        // itemCount++ returns the old value and then increments, so the first visible row gets 0.
        fansXRow = if (canEditFansX) itemCount++ else -1
        momentRow = if (canEditUserMoment) itemCount++ else -1
        girlLiveRow = if (canEditLiveStreaming) itemCount++ else -1
        gameCenterRow = -1
        gameCenterRow = if (canEditGameCenter) itemCount++ else -1
        storyRow = if (canEditStory) itemCount++ else -1
        scanRow = if (canEditScan) itemCount++ else -1
        nearbyRow = if (canEditNearbyPeople) itemCount++ else -1
        appletRow = if (canEditApplet) itemCount++ else -1
        botMallRow = if (canEditBotMall) itemCount++ else -1
        stickerRow = if (canEditSticker) itemCount++ else -1
        marketRow = if (canEditMarket) itemCount++ else -1
    }

    /**
     * Returns without a dialog when the fragment has no parent activity, since then there is
     * nothing to show it on.
     */
    private fun showErrorDialog(s: String) {
        if (getParentActivity() == null) {
            return
        }

        val builder = AlertDialog2.AlertDialogBuilder(context)
        builder.setPositiveButton(LocaleController.getString("GotIt", R.string.GotIt), null)
        builder.setMessage(s)
        showDialog(builder.create())
    }

    /**
     * Uses a single view type, so every row comes from the same layout and onBindViewHolder alone
     * decides which feature a row shows.
     */
    private inner class DiscoveryListAdapter() : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            // A null holder gives a null position, which matches no row field, so the method
            // returns false.
            val position = holder?.adapterPosition
            return position == momentRow
                    ||position == girlLiveRow
                    ||position == nearbyRow
                    ||position == appletRow
                    ||position == botMallRow
                    ||position == stickerRow
                    ||position == marketRow
                    ||position == gameCenterRow
                    ||position == fansXRow
        }

        override fun getItemCount(): Int {
            return this@DiscoverySettingActivity.itemCount
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemView = holder.itemView
            val iconImg = itemView.findViewById<ImageView?>(R.id.iconImg)
            val textName = itemView.findViewById<TextView?>(R.id.textName)
            val checkBox = itemView.findViewById<Switch?>(R.id.checkBox)
            val arrowImg = itemView.findViewById<ImageView?>(R.id.arrowImg)
            val layoutDiscovery = itemView.findViewById<LinearLayout?>(R.id.layout_discovery)
            val dividerView = itemView.findViewById<View?>(R.id.dividerView)
            // Colors and visibility are set again on each bind because views are recycled and may
            // still hold state from another row.
            dividerView?.setBackgroundColor(Theme.getColor("divider_global"))
            textName?.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
            arrowImg?.visibility = View.GONE
            checkBox?.visibility = View.VISIBLE

            // Hidden rows hold -1 and never match a real position, so each visible position falls
            // into exactly one branch.
            if (position == momentRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_moment)
                textName?.text = LocaleController.getString("Moments", R.string.Moments)
                // Binding sets the switch without animation; only a tap animates it, so scrolling
                // a row back into view does not replay the toggle.
                checkBox?.setChecked(showUserMoment, false)
                // Each bind replaces the click listener, so a recycled view always toggles the
                // flag of the row it now shows. The tap changes only the field; nothing is saved
                // until the fragment pauses.
                layoutDiscovery?.setOnClickListener { view ->
                    showUserMoment = !showUserMoment
                    checkBox?.setChecked(showUserMoment, true)
                }
            } else if (position == girlLiveRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_gamevlog)
                textName?.text = LocaleController.getString("GirlLive", R.string.GirlLive)
                checkBox?.setChecked(showLiveStreaming, false)
                layoutDiscovery?.setOnClickListener { view ->
                    showLiveStreaming = !showLiveStreaming
                    checkBox?.setChecked(showLiveStreaming, true)
                }
            } else if (position == gameCenterRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_gamecenter)
                textName?.text = LocaleController.getString("GameCenter", R.string.GameCenter)
                checkBox?.setChecked(showGameCenter, false)
                layoutDiscovery?.setOnClickListener { view ->
                    showGameCenter = !showGameCenter
                    checkBox?.setChecked(showGameCenter, true)
                }
            } else if (position == nearbyRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_peoplenearby)
                textName?.text = LocaleController.getString("NearbyPeoples", R.string.NearbyPeoples)
                checkBox?.setChecked(showNearbyPeople, false)
                layoutDiscovery?.setOnClickListener { view ->
                    showNearbyPeople = !showNearbyPeople
                    checkBox?.setChecked(showNearbyPeople, true)
                }
            } else if (position == appletRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_applet)
                textName?.text = LocaleController.getString("MiniProgram", R.string.MiniProgram)
                checkBox?.setChecked(showApplet, false)
                layoutDiscovery?.setOnClickListener { view ->
                    showApplet = !showApplet
                    checkBox?.setChecked(showApplet, true)
                }
            } else if (position == botMallRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_robot)
                textName?.text = LocaleController.getString("RobotMall", R.string.RobotMall)
                checkBox?.setChecked(showBotMall, false)
                layoutDiscovery?.setOnClickListener { view ->
                    showBotMall = !showBotMall
                    checkBox?.setChecked(showBotMall, true)
                }
            } else if (position == stickerRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_stickers)
                textName?.text = LocaleController.getString("StickerStore", R.string.StickerStore)
                checkBox?.setChecked(showSticker, false)
                layoutDiscovery?.setOnClickListener { view ->
                    showSticker = !showSticker
                    checkBox?.setChecked(showSticker, true)
                }
            } else if (position == marketRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_app)
                textName?.text = LocaleController.getString("AppMarket", R.string.AppMarket)
                checkBox?.setChecked(showMarket, false)
                layoutDiscovery?.setOnClickListener { view ->
                    showMarket = !showMarket
                    checkBox?.setChecked(showMarket, true)
                }
            } else if (position == fansXRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_fans)
                textName?.text = LocaleController.getString("FansX", R.string.FansX)
                checkBox?.setChecked(showFansX, false)
                layoutDiscovery?.setOnClickListener { view ->
                    showFansX = !showFansX
                    checkBox?.setChecked(showFansX, true)
                }
            } else if (position == storyRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_dynamic)
                textName?.text = LocaleController.getString("MyStory", R.string.MyStory)
                checkBox?.setChecked(showStory, false)
                layoutDiscovery?.setOnClickListener { view ->
                    showStory = !showStory
                    checkBox?.setChecked(showStory, true)
                }
            } else if (position == scanRow) {
                iconImg?.setImageResource(R.drawable.icon_discover_scan)
                textName?.text = LocaleController.getString("Scan", R.string.Scan)
                checkBox?.setChecked(showScan, false)
                layoutDiscovery?.setOnClickListener { view ->
                    showScan = !showScan
                    checkBox?.setChecked(showScan, true)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Reads the fragment's stored context, which onCreateView sets before it attaches this
            // adapter.
            val context = this@DiscoverySettingActivity.context
            var moreView: FrameLayout? = null

            if (context != null) {
                moreView = FrameLayout(context)
            }

            // The item layout is inflated into a FrameLayout wrapper, and that wrapper is the view
            // the holder keeps.
            View.inflate(this@DiscoverySettingActivity.context, R.layout.item_discovery, moreView)
            // Full width and content height, so rows stack vertically in the LinearLayoutManager.
            moreView?.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            moreView?.setBackgroundColor(Theme.getColor("global_item_background"))
            return RecyclerListView.ListViewHolder(moreView)
        }
    }

    /**
     * Runs on every pause whether or not a switch changed, so reopening and leaving the screen
     * sends the current state again.
     */
    private fun submitSettings() {
        val fragment = this@DiscoverySettingActivity
        val req = TLRPC.TL_setDiscoverySettings()
        // Each request field is filled with the logical negation of the matching in-memory flag,
        // while commitSettings stores the flags themselves.
        req.show_applet = !fragment.showApplet
        req.show_bot_mall = !fragment.showBotMall
        req.show_market = !fragment.showMarket
        req.show_game_center = !fragment.showGameCenter
        req.show_user_moment = !fragment.showUserMoment
        req.show_live_streaming = !fragment.showLiveStreaming
        req.show_nearby_people = !fragment.showNearbyPeople
        req.show_sticker = !fragment.showSticker
        req.show_fansx = !fragment.showFansX
        req.show_stories = !fragment.showStory
        req.show_scan = !fragment.showScan
        // The callback captures this fragment, so the result is written to this instance's fields
        // and editor even after the view is gone.
        getConnectionsManager().sendRequest(req) { response, error -> onSaveResponse(fragment, response, error) }
    }

    override fun onFragmentCreate(): Boolean {
        // Called before the preferences are read; this method then loads whatever values are
        // stored at that moment.
        MessagesController.getInstance(currentAccount).loadDiscoverySettings()
        preferences = getAccountInstance().getPreferences()
        editor = preferences?.edit()

        // Every key defaults to false, so on an account with no stored values no row is editable
        // and the list is empty.
        canEditUserMoment = preferences?.getBoolean("canEditUserMoment", false) ?: false
        showUserMoment = preferences?.getBoolean("showUserMoment", false) ?: false

        canEditGameCenter = preferences?.getBoolean("canEditGameCenter", false) ?: false
        showGameCenter = preferences?.getBoolean("showGameCenter", false) ?: false

        canEditNearbyPeople = preferences?.getBoolean("canEditNearbyPeople", false) ?: false
        showNearbyPeople = preferences?.getBoolean("showNearbyPeople", false) ?: false

        canEditApplet = preferences?.getBoolean("canEditApplet", false) ?: false
        showApplet = preferences?.getBoolean("showApplet", false) ?: false

        canEditBotMall = preferences?.getBoolean("canEditBotMall", false) ?: false
        showBotMall = preferences?.getBoolean("showBotMall", false) ?: false

        canEditSticker = preferences?.getBoolean("canEditSticker", false) ?: false
        showSticker = preferences?.getBoolean("showSticker", false) ?: false

        canEditMarket = preferences?.getBoolean("canEditMarket", false) ?: false
        showMarket = preferences?.getBoolean("showMarket", false) ?: false

        canEditLiveStreaming = preferences?.getBoolean("canEditLiveStreaming", false) ?: false
        showLiveStreaming = preferences?.getBoolean("showLiveStreaming", false) ?: false

        showFansX = preferences?.getBoolean("showFansX", false) ?: false

        fansXEnabled = preferences?.getBoolean("fansXEnabled", false) ?: false
        // Editable only when both stored flags are true; for example canEditFansX true with
        // fansXEnabled false hides the row.
        canEditFansX = (preferences?.getBoolean("canEditFansX", false) ?: false) && fansXEnabled

        canEditStory = preferences?.getBoolean("canEditStory", false) ?: false
        showStory = preferences?.getBoolean("showStory", false) ?: false

        canEditScan = preferences?.getBoolean("canEditScan", false) ?: false
        showScan = preferences?.getBoolean("showScan", false) ?: false

        // Returning true lets the fragment go on being created.
        return true
    }

    override fun onFragmentPause() {
        super.onFragmentPause()

        // Calls super first and then sends the request; the list's state is not touched here.
        submitSettings()
    }

    override fun onCreateView(context: Context): View? {
        val fragment = this@DiscoverySettingActivity
        // Stored so the adapter's onCreateViewHolder and showErrorDialog, which receive no context
        // of their own, can use it.
        fragment.context = context

        fragmentView = FrameLayout(context)
        val frameLayout = fragmentView as FrameLayout?

        // Title
        actionBar.setTitle(LocaleController.getString("DiscoverySetting", R.string.DiscoverySetting))

        // Back
        actionBar.setBackButtonImage(R.drawable.icon_nav_close)
        actionBar.setItemsColor(Theme.getColor("actionBarDefaultIcon"), false)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // The back button reports id -1, which closes the fragment and in turn triggers
                // the pause that saves the settings.
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        // list adapter
        listView = RecyclerListView(context, null, null)
        listView?.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        // Wrap-content sizing lets the list take only the height of its rows, leaving room for the
        // tip text pinned below.
        frameLayout?.addView(listView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))

        tipView = TextView(context)
        tipView?.setTextSize(12f)
        tipView?.setTextColor(Theme.getColor(Theme.key_settingsTipText))
        tipView?.text = LocaleController.getString("DiscoverySettingTip", R.string.DiscoverySettingTip)
        // The tip is aligned to the bottom center with a 16 bottom margin, inside the same
        // FrameLayout as the list.
        frameLayout?.addView(tipView, LayoutHelper.createFrame(
            LayoutHelper.WRAP_CONTENT,
            -2f,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
            0f,
            0f,
            0f,
            16f))

        adapter = DiscoveryListAdapter()
        listView?.setAdapter(adapter)

        // Row positions are worked out after the adapter is attached but before the first layout
        // pass, which is when getItemCount and onBindViewHolder are first read.
        computeRowPositions()

        TLRPC.TL_setDiscoverySettings()
        return fragmentView
    }
}
