package org.normebex.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.fans.FansXAgentWeb

/**
 * This suppresses the lint check that asks custom views for the standard View constructors.
 */
@SuppressLint("ViewConstructor")
class DiscoveryView : MainPanelView(), NotificationCenter.NotificationCenterDelegate {
    private var appletShown = false


    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var scrollView: NestedScrollView
    private lateinit var fansXWeb: FansXAgentWeb

    private lateinit var listView: RecyclerListView
    private val cacheKey: String
    private var adContainer: FrameLayout? = null
    private var expanded = false
    private var bannerPosition = 0




    private inner class LiveTouchListener : RecyclerListView.SelectionAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = SocialCell(context)
            view.layoutParams = LayoutHelper.recyclerLayoutParams(
                65,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return RecyclerListView.ListViewHolder(view)
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val socialCell = holder.itemView as SocialCell
            val i2 = getNearbyPeoplePosition(this@DiscoveryView)
            // The "more" icon is the default, so a position that matches no row still shows this
            // icon, with an empty label from the else branch.
            var iconRes = R.drawable.icon_discover_more
            // Branches are tried top to bottom, so if two row getters return the same position,
            // the earlier branch wins. The "More" row is checked first.
            val label = when (position) {
                i2 -> {
                    LocaleController.getString(R.string.More)
                }

                getParentLayoutItemId(this@DiscoveryView) -> {
                    iconRes = R.drawable.icon_discover_fans
                    LocaleController.getString(R.string.FansX)
                }

                getLastItemCount(this@DiscoveryView) -> {
                    iconRes = R.drawable.icon_discover_gamevlog
                    LocaleController.getString(R.string.GirlLive)
                }

                getShareItemId(this@DiscoveryView) -> {
                    iconRes = R.drawable.icon_discover_app
                    LocaleController.getString(R.string.AppMarket)
                }

                getMyStoryItemId(this@DiscoveryView) -> {
                    iconRes = R.drawable.icon_discover_dynamic
                    LocaleController.getString(R.string.MyStory)
                }

                getStickerStoreItemId(this@DiscoveryView) -> {
                    iconRes = R.drawable.icon_discover_stickers
                    LocaleController.getString(R.string.StickerStore)
                }

                getAdSlotIndex(this@DiscoveryView) -> {
                    iconRes = R.drawable.icon_discover_applet
                    LocaleController.getString(R.string.MiniProgram)
                }

                getColumnCount(this@DiscoveryView) -> {
                    iconRes = R.drawable.icon_discover_gamecenter
                    LocaleController.getString(R.string.GameCenter)
                }

                getRobotMallItemId(this@DiscoveryView) -> {
                    iconRes = R.drawable.icon_discover_robot
                    LocaleController.getString(R.string.RobotMall)
                }

                getScrollPosition(this@DiscoveryView) -> {
                    iconRes = R.drawable.icon_discover_money
                    LocaleController.getString(R.string.LegalWallet)
                }

                getScanItemId(this@DiscoveryView) -> {
                    iconRes = R.drawable.icon_discover_scan
                    LocaleController.getString(R.string.Scan)
                }

                else -> ""
            }

            socialCell.bind(
                label,
                iconRes
            )
        }

        override fun getItemCount(): Int {
            // The number of grid entries comes from the view, not from the row positions matched
            // in bind.
            return getSocialCount(this@DiscoveryView)
        }
    }


    private inner class StickerListener : RecyclerListView.SelectionAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val p1 = RecyclerView.LayoutParams(
                AndroidUtilities.dpToPx(115.0f),
                AndroidUtilities.dpToPx(152.0f)
            )
            // Only types 1 and 2 get a view. Any other type builds a CellHolder with a null view.
            var view = when (viewType) {
                // Inflating with a null root drops the layout params from the XML root, so the
                // size and margin below must be set in code.
                1 -> View.inflate(
                    getContext(),
                    R.layout.item_discovery_nearby_emty,
                    null
                )

                2 -> View.inflate(
                    getContext(),
                    R.layout.item_discovery_sticker,
                    null
                )

                else -> null
            }
            // The leading cell's 16dp start margin matches the margin used for the leading nearby
            // cell.
            p1.leftMargin = AndroidUtilities.dpToPx(16.0f)
            if (view != null) view.layoutParams = p1
            return CellHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemViewType = holder.itemViewType
            val cellHolder: CellHolder
            if (itemViewType == 1) {
                // Leading entry cell that opens the sticker store
                cellHolder = holder as CellHolder
                // CellHolder fields are nullable, so each one is checked before use.
                if (cellHolder.emptyImage != null) {
                    cellHolder.emptyImage!!.background = Theme.stickerEmptyBackground
                }
                if (cellHolder.emptyMoreText != null) {
                    cellHolder.emptyMoreText!!.text = LocaleController.getString("enterStickerStore", R.string.enterStickerStore)
                }
                if (cellHolder.emptyMoreText != null) {
                    cellHolder.emptyMoreText!!.setTextColor(Theme.getColor(Theme.secondaryTextKey))
                }
                getBackground(cellHolder.itemView)
                // Setting any click listener also makes the view clickable, even though this one
                // does nothing.
                cellHolder.itemView.setOnClickListener { }
            } else if (holder.itemViewType == 2) {
                cellHolder = holder as CellHolder
                if (cellHolder.addStickerImage != null) {
                    cellHolder.addStickerImage!!.background = Theme.stickerCardBackground
                }
                if (cellHolder.addStickerImage != null) {
                    cellHolder.addStickerImage!!.setOnClickListener { }
                }
                getBackground(cellHolder.itemView)
            }
        }

        override fun getItemCount(): Int {
            // Adds one for the leading entry cell at position 0.
            return getStickerList(this@DiscoveryView).size + 1
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        override fun getItemViewType(position: Int): Int {
            // Position 0 is always the store entry cell. The count is the sticker list size plus
            // one, so an empty list shows only that cell.
            return if (position == 0) 1 else if (getStickerList(this@DiscoveryView).size > 0) 2 else 0
        }
    }

    /**
     * One grid entry: a 30x30 icon above a one-line label, with 5dp padding above and below.
     */
    private class SocialCell(context: Context) : LinearLayout(context) {
        val iconView: ImageView
        val titleView: TextView

        init {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            iconView = ImageView(context)
            titleView = TextView(context).apply {
                setTextColor(
                    Theme.getColor(
                        Theme.secondaryTextKey
                    )
                )
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                // Single line plus end ellipsis keeps long labels to one row under the icon.
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.BOTTOM

                // Text auto-sizing exists only from API 26. Older devices keep a fixed 12dip size,
                // cut off with an end ellipsis.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)

                    // Uniform sizes run from 3 to 12 dip in 2dip steps, giving 3, 5, 7, 9 and 11
                    // dip. 12 is not reached by the step.
                    setAutoSizeTextTypeUniformWithConfiguration(
                        3,
                        12,
                        2,
                        TypedValue.COMPLEX_UNIT_DIP
                    )
                }
            }

            setPadding(0, AndroidUtilities.dpToPx(5f), 0, AndroidUtilities.dpToPx(5f))
            addView(iconView, LayoutHelper.linearLayoutParams(30, 30))
            addView(
                titleView,
                LayoutHelper.linearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 6, 0, 0)
            )
        }

        fun bind(value: String, iconRes: Int) {
            titleView.text = value
            iconView.setImageResource(iconRes)
        }
    }

    private inner class AppletTouchListener : RecyclerListView.SelectionAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view: View? = null
            val p = RecyclerView.LayoutParams(
                AndroidUtilities.dpToPx(115.0f),
                AndroidUtilities.dpToPx(152.0f)
            )
            // Type 1 is the leading entry cell and type 2 is a nearby person. Other types leave
            // the view null.
            if (viewType != 1) {
                if (viewType == 2) {
                    view = View.inflate(
                        getContext(),
                        R.layout.item_discovery_nearby,
                        null
                    )
                    // Nearby cells sit 12dp apart, and the leading entry cell gets 16dp instead.
                    p.leftMargin = AndroidUtilities.dpToPx(12.0f)
                }
            } else {
                view = View.inflate(
                    getContext(),
                    R.layout.item_discovery_nearby_emty,
                    null
                )
                p.leftMargin = AndroidUtilities.dpToPx(16.0f)
            }
            if (view != null) {
                view.layoutParams = p
            }
            return CellHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemViewType = holder.itemViewType
            val cellHolder: CellHolder
            if (itemViewType == 1) {
                // Leading entry cell that opens the nearby list
                cellHolder = holder as CellHolder
                if (cellHolder.emptyImage != null) {
                    cellHolder.emptyImage!!.background = Theme.nearbyEmptyBackground
                }
                if (cellHolder.emptyMoreText != null) {
                    cellHolder.emptyMoreText!!.text = LocaleController.getString("moreNearBy", R.string.moreNearBy)
                }
                if (cellHolder.emptyMoreText != null) {
                    cellHolder.emptyMoreText!!.setTextColor(Theme.getColor("key_day262626_nightffffff"))
                }
                getBackground(cellHolder.itemView)
                cellHolder.itemView.setOnClickListener { }
            } else if (holder.itemViewType == 2) {
                cellHolder = holder as CellHolder
                getBackground(cellHolder.itemView)
            }
        }

        override fun getItemCount(): Int {
            // The empty check adds nothing, since it yields the list size either way. The count is
            // the nearby list size plus one leading entry cell, so an empty list still shows one
            // cell.
            return (if (getNearbyList(this@DiscoveryView).isEmpty()) 0 else getNearbyList(this@DiscoveryView).size) + 1
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        override fun getItemViewType(position: Int): Int {
            // Position 0 is always the leading entry cell. With an empty list the count is 1, so
            // only position 0 exists.
            return if (position == 0) 1 else if (getNearbyList(this@DiscoveryView).size > 0) 2 else 0
        }
    }

    private inner class DiscoveryStickerListener : RecyclerListView.SelectionAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Every type inflates the same robots layout, and bind decides which text views are
            // shown.
            val view: View?
            val p1 = RecyclerView.LayoutParams(
                -1,
                AndroidUtilities.dpToPx(62.0f)
            )
            view = View.inflate(
                getContext(),
                R.layout.item_discovery_robots,
                null
            )
            if (view != null) view.layoutParams = p1
            return CellHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cellHolder = holder as CellHolder
            getBackground(cellHolder.itemView)
            cellHolder.itemView.setOnClickListener {
                (holder as CellHolder).itemViewType
            }
            val viewType = cellHolder.itemViewType
            // Each branch sets the visibility of all three text views, so the entry and robot
            // states never mix within a cell.
            if (viewType == 1) {
                // Leading entry cell that opens the robots lobby
                if (cellHolder.enterHallText != null) {
                    cellHolder.enterHallText!!.visibility = View.VISIBLE
                }
                if (cellHolder.botDscText != null) {
                    cellHolder.botDscText!!.visibility = View.GONE
                }
                if (cellHolder.botNameText != null) {
                    cellHolder.botNameText!!.visibility = View.GONE
                }
                if (cellHolder.robotsImage != null) {
                    cellHolder.robotsImage!!.background = Theme.enterLobbyBackground
                }
                if (cellHolder.enterHallText != null) {
                    cellHolder.enterHallText!!.text = LocaleController.getString(
                        "enterLobby",
                        R.string.enterLobby
                    )
                }
                if (cellHolder.enterHallText != null) {
                    cellHolder.enterHallText!!.setTextColor(Theme.getColor(Theme.enterLobbyTextKey))
                }
                // This replaces the listener set just above, for the leading cell only. Robot
                // cells keep the earlier one.
                cellHolder.itemView.setOnClickListener { }
            } else if (viewType == 2) {
                if (cellHolder.enterHallText != null) {
                    cellHolder.enterHallText!!.visibility = View.GONE
                }
                if (cellHolder.botDscText != null) {
                    cellHolder.botDscText!!.visibility = View.VISIBLE
                }
                if (cellHolder.botNameText != null) {
                    cellHolder.botNameText!!.visibility = View.VISIBLE
                }
            }
        }

        override fun getItemCount(): Int {
            // Adds one for the leading lobby entry cell at position 0.
            return getRobotList(this@DiscoveryView).size + 1
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) 1 else if (getRobotList(this@DiscoveryView).size > 0) 2 else 0
        }
    }

    private var layoutManager: LinearLayoutManager? = null
    private var gameLiveAdapter: ItemAdapter? = null
    private var discoveryMode2 = 0
    private var firstCompleteItem = 0
    private var gameCenterRow = 0
    private var emptyRow = 0
    private var botRow = 0
    private var addStickerRow = 0
    private var cameraItemId = 0



}
