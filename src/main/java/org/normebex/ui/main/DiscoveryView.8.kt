package org.normebex.ui.main

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import x260ky.m720gs.a2m0t.wz00h.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.normebex.logstatistic.StatisticLogger
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.DiscoveryMoment
import org.normebex.messenger.ImageReceiver
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserObject
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.SpacerView
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.moment.ui.MomentDetailFragment
import org.normebex.ui.moment.ui.MomentFragment

class DiscoveryView(activity: LaunchActivity) : MainPanelView(activity),
    NotificationCenter.NotificationCenterDelegate {
    private var momentAdapter: DiscoveryAdapter? = null
    private var discoveryMode = 0
    private var adContainer: FrameLayout? = null
    private var recyclerView: RecyclerView? = null
    private var loadedCount = 0
    private lateinit var listView: RecyclerListView
    private var emptyText: TextView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: RecyclerListView.SelectionAdapter? = null

    private var gameLiveAdapter: ItemAdapter? = null
    private var defaultMode = 0

    /**
     * Evaluated once, when the view is constructed. defaultMode is still 0 then, so this is always
     * 1, and later writes to defaultMode never change it.
     */
    private val columnCount = when (defaultMode) {
        0 -> 1
        else -> 2
    }
    private var bannerPosition: Int = -1

    /**
     * With columnCount at 1, botRow is 2 and addStickerRow is 3.
     */
    private var botRow = columnCount + 1
    private var addStickerRow = columnCount + 2

    private var appMarketEnabled = false
    private lateinit var scrollView: NestedScrollView


    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
    }

    private class ModeSelectDialog(
        context: Context,
        mode: Int,
        delegate: ModeSelectDialog.ModeSelectListener
    ) :
        BottomSheetDialog(context, R.style.BottomDialogStyle) {
        private var functionOption: ModeOption
        private var socialOption: ModeOption
        private var mode = 0
        val confirmButton: TextView


        init {
            this.mode = mode
            val layout = android.widget.LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            val background = GradientDrawable()
            background.setColor(Theme.getColor("key_ffefeef3_ff1b1d1c"))
            // The radii are x/y pairs for top-left, top-right, bottom-right and bottom-left. Only
            // the top corners are rounded, because the sheet rises from the bottom edge.
            background.cornerRadii = floatArrayOf(
                AndroidUtilities.dpFloat(14.0f),
                AndroidUtilities.dpFloat(14.0f),
                AndroidUtilities.dpFloat(14.0f),
                AndroidUtilities.dpFloat(14.0f),
                0.0f,
                0.0f,
                0.0f,
                0.0f
            )
            layout.background = background

            val title = TextView(context)
            title.setTextColor(Theme.getColor(Theme.KEY_TEXT_COLOR))
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            title.gravity = Gravity.CENTER
            title.text =
                LocaleController.getStringRes(R.string.FansModeSelect)

            val confirm = TextView(context)
            confirm.setTextColor(Color.WHITE)
            confirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            confirm.gravity = Gravity.CENTER
            confirm.text =
                LocaleController.getStringRes(R.string.FansModeConfirm)
            // Reports the selection at the moment of the click, not the mode the dialog was opened
            // with.
            confirm.setOnClickListener { view: View? ->
                delegate.onModeSelected(
                    this.mode
                )
                this.dismiss()
            }
            val buttonBackground = GradientDrawable()
            buttonBackground.setColor(Theme.getColor("mainColor"))
            buttonBackground.cornerRadius = AndroidUtilities.dpFloat(8f)
            confirm.background = buttonBackground
            confirmButton = confirm

            val optionContainer = LinearLayout(context)
            optionContainer.orientation = LinearLayout.HORIZONTAL
            optionContainer.gravity = Gravity.CENTER_HORIZONTAL
            val padding = AndroidUtilities.dp(20f)
            optionContainer.setPadding(padding, padding, padding, padding)
            optionContainer.setBackgroundColor(Theme.getColor("key_ffefeef3_ff1b1d1c"))
            // Option 0 is the list/function style and option 1 is the social style. If the initial
            // mode is neither, no option shows the check icon.
            functionOption = ModeOption(context, 0)
            socialOption = ModeOption(context, 1)
            functionOption.updateSelection(mode)
            socialOption.updateSelection(mode)

            functionOption.setOnClickListener { view: View? ->
                this.setMode(
                    0
                )
            }
            socialOption.setOnClickListener { view: View? ->
                this.setMode(
                    1
                )
            }
            optionContainer.addView(functionOption, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0))
            optionContainer.addView(socialOption, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 35, 0, 0, 0))

            layout.addView(title, LayoutHelper.createLinear(-1, 44, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0))
            layout.addView(optionContainer, LayoutHelper.createLinear(-1, -2, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0))
            layout.addView(
                confirm,
                LayoutHelper.createLinear(-1, 52, Gravity.CENTER_HORIZONTAL, 16, 0, 16, 30)
            )
            this.setContentView(layout)
        }

        /**
         * A repeated tap on the selected option returns early, so the icons are not reloaded. Both
         * options are refreshed so that only the chosen one shows its check.
         */
        private fun setMode(mode: Int) {
            if (this.mode == mode) {
                return
            }
            this.mode = mode
            functionOption.updateSelection(mode)
            socialOption.updateSelection(this.mode)
        }


        internal inner class ModeOption
            (context: Context, val mode: Int) : LinearLayout(context) {
            val iconView: ImageView = ImageView(context)
            val checkIcon: ImageView
            val labelView: TextView
            val iconFrame: FrameLayout

            init {
                this.orientation = VERTICAL
                this.gravity = Gravity.CENTER_HORIZONTAL

                checkIcon = ImageView(context)
                checkIcon.setImageResource(R.drawable.btn_checkbox_select)

                labelView = TextView(context)
                labelView.setTextColor(Theme.getColor(Theme.KEY_TEXT_COLOR))
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                labelView.text = LocaleController.getStringRes(
                    if (mode == 0) R.string.FansModeList else R.string.FansModeSocial
                )

                iconFrame = FrameLayout(context)
                iconFrame.addView(iconView)
                iconFrame.addView(
                    checkIcon,
                    LayoutHelper.createFrame(20f, 20f, Gravity.BOTTOM or Gravity.RIGHT, 0f, 0f, 5f, 5f)
                )

                // Fixed 130 x 170 dp frame, so both options keep the same footprint regardless of
                // icon size.
                this.addView(iconFrame, LayoutHelper.createSizedLinear(130, 170))
                this.addView(labelView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0))
            }

            // Swaps between the selected and normal icon, and shows the check overlay only when
            // selected. A mode other than 0 or 1 never sets an icon.
            fun updateSelection(selectedMode: Int) {
                val selected = selectedMode == mode
                when (mode) {
                    0 -> iconView.setImageResource(if (selected) R.drawable.icon_discover_style_function_select else R.drawable.icon_discover_style_function_normal)
                    1 -> iconView.setImageResource(if (selected) R.drawable.icon_discover_style_socialize_select else R.drawable.icon_discover_style_socialize_normal)
                }
                checkIcon.visibility = if (selected) VISIBLE else GONE
            }
        }

        internal interface ModeSelectListener {
            fun onModeSelected(discoveryMode: Int)
        }
    }

    interface Callback {
        fun onCallback()
    }

    private inner class ListAdapter : RecyclerListView.SelectionAdapter() {
        override fun getItemCount(): Int {
            // Modes 1 to 4 give 2 * columnCount + 1 rows, which is 3 with one column. Other modes
            // give 4 rows when the app market is on, otherwise a single row.
            return when (discoveryMode) {
                in 1..4 -> 2 * columnCount + 1
                else -> if (appMarketEnabled) 4 else 1
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        }

        /**
         * In modes 1 to 4, position 0 is the image header (type 1) and position 1 is a spacer
         * (type 2). Positions 2 and 3 become type 3 only when defaultMode matches; otherwise they
         * are type 0.
         */
        override fun getItemViewType(position: Int): Int {
            return when (discoveryMode) {
                in 1..4 -> when (position) {
                    0 -> 1
                    1 -> 2
                    2 -> {
                        if (defaultMode == 1) 3 else 0
                    }

                    // Only reachable when the item count exceeds 3, which needs columnCount of at
                    // least 2.
                    3 -> {
                        if (defaultMode == 2) 3 else 0
                    }

                    else -> 0
                }

                else -> if (appMarketEnabled) 0 else 1
            }
        }

        /**
         * The layouts are inflated into a FrameLayout wrapper, so each row gets RecyclerView
         * params of match_parent width (-1) and wrap_content height (-2).
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View?
            when (viewType) {
                0 -> {
                    view = FrameLayout(context)
                    View.inflate(context, R.layout.item_discovery_moment, view as FrameLayout?)
                    view.setLayoutParams(
                        RecyclerView.LayoutParams(
                            -1,
                            -2
                        )
                    )
                }

                1 -> {
                    view = FrameLayout(context)
                    View.inflate(context, R.layout.item_discovery, view as FrameLayout?)
                    view.setLayoutParams(
                        RecyclerView.LayoutParams(
                            -1,
                            -2
                        )
                    )
                    // Only type 1 gets an ImageHolder, and with it its own ImageReceiver. The
                    // other types use the plain list holder.
                    return ImageHolder(view)
                }

                2 -> {
                    view = SpacerView(context, null)
                    view.setLayoutParams(
                        RecyclerView.LayoutParams(
                            -1,
                            -2
                        )
                    )
                }

                else -> view = null
            }
            return RecyclerListView.ListViewHolder(view)
        }

        internal inner class ImageHolder(v: View) :
            RecyclerView.ViewHolder(v) {
            /**
             * One receiver per holder, so a recycled header reuses its receiver rather than
             * sharing one across rows.
             */
            val imageReceiver: ImageReceiver = ImageReceiver()

        }
    }

    private inner class DiscoveryAdapter : RecyclerListView.SelectionAdapter() {
        private var headerImage: BackupImageView? = null
        private var headerTitle: TextView? = null
        private var hidden = false

        fun getHidden(): Boolean {
            return hidden
        }

        fun setHidden(hidden: Boolean) {
            this.hidden = hidden
        }

        private fun openMomentFragment(discovery: DiscoveryView, view: View) {
            StatisticLogger.logCount(1)
            discovery.activity.presentFragment(
                MomentFragment(Bundle())
            )
        }

        private fun openMoment(moment: DiscoveryMoment, discovery: DiscoveryView, view: View) {
            val bundle = Bundle()
            bundle.putLong("mid", moment.mid)
            // toInt keeps only the low 32 bits of the uid.
            bundle.putInt("uid", moment.uid.toInt())
            discovery.activity.presentFragment(
                MomentDetailFragment(bundle)
            )
        }

        fun hideImage() {
            if (headerImage != null) {
                headerImage!!.visibility = View.INVISIBLE
            }
        }

        fun showImage() {
            if (headerImage != null) {
                headerImage!!.visibility = View.VISIBLE
            }
        }

        fun setLabelAlpha(alpha: Float) {
            if (headerTitle != null) {
                headerTitle!!.alpha = alpha
            }
        }

        /**
         * One row per moment plus the trailing "my circle" entry. A null list counts the same as
         * an empty one. Example: 3 moments give 4 rows, where positions 0 to 2 are moments and 3
         * is the entry.
         */
        override fun getItemCount(): Int {
            return 1 + if (getDiscoveryMoments(this@DiscoveryView).isNullOrEmpty()) {
                0
            } else {
                getDiscoveryMoments(this@DiscoveryView)?.size!!
            }
        }

        /**
         * The last position is always type 2. With no moments, position 0 is that entry.
         */
        override fun getItemViewType(position: Int): Int {
            return if ((itemCount - 1) == position) {
                2
            } else {
                1
            }
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        /**
         * Both types share one layout; onBindViewHolder fills it according to the view type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = FrameLayout(context)
            View.inflate(
                context,
                R.layout.item_discovery_moment_top,
                view as FrameLayout?
            )
            return RecyclerListView.ListViewHolder(view)
        }


        /**
         * Holders are recycled, so the time label and padding are reset on every bind rather than
         * relying on the previous state.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemView = holder.itemView
            val img = itemView.findViewById<BackupImageView>(R.id.img_user_header)
            val momentTip = itemView.findViewById<TextView>(R.id.tv_moment_tip)
            val momentTime = itemView.findViewById<TextView>(R.id.tv_moment_time)
            momentTime.visibility = View.GONE
            val size = AndroidUtilities.dp(26f)
            img.setRoundRadius(size)
            // Only the first row gets a 15 dp left inset.
            if (position == 0) {
                itemView.setPadding(AndroidUtilities.dp(15f), 0, 0, 0)
            } else itemView.setPadding(0, 0, 0, 0)
            when (holder.itemViewType) {
                2 -> {
                    momentTime.visibility = View.GONE
                    // Applying the hidden flag here keeps a rebound entry consistent with the last
                    // hideImage or showImage call.
                    img.visibility = if (this.hidden) View.INVISIBLE else View.VISIBLE
                    img.setImageResource(R.drawable.icon_discover_moments_big)
                    // Keeps the most recently bound entry's views, so hideImage, showImage and
                    // setLabelAlpha can change them without a rebind.
                    headerImage = img
                    headerTitle = momentTip
                    momentTip.text =
                        LocaleController.getString("myCircle", R.string.myCircle)
                    // The title colour follows dark/light mode directly instead of a theme key.
                    momentTip.setTextColor(if (Theme.isDarkTheme()) Color.parseColor("#ffffff") else Color.parseColor(
                        "#000000"
                    ))
                    itemView.setOnClickListener { view: View ->
                        openMomentFragment(this@DiscoveryView, view)
                    }
                }

                1 -> {
                    // Moments occupy the leading positions, so the adapter position is the list
                    // index.
                    val moment = getDiscoveryMoments(this@DiscoveryView)?.get(position)
                    val flags = moment?.flags
                    // Flags are matched by equality, not by bit. 2 is a signature, 4 or 8 is a
                    // status, and anything else (for example 6, or null) falls to the dynamic
                    // label.
                    val momentType = if (flags == 2) {
                        LocaleController.getString(
                            "postSignature",
                            R.string.postSignature
                        )
                    } else {
                        if ((flags == 4) or (flags == 8)) {
                            LocaleController.getString("postStatus", R.string.postStatus)
                        } else {
                            LocaleController.getString(
                                "postDynamic",
                                R.string.postDynamic
                            )
                        }
                    }
                    momentTip.text = momentType
                    momentTip.setTextColor(Theme.getColor("key_day666666_nightbbbbbb"))
                    momentTime.visibility = View.VISIBLE
                    momentTime.text = moment?.timeTip
                    momentTime.setTextColor(if (Theme.isDarkTheme()) Color.parseColor("#777777") else Color.parseColor(
                        "#A6A8AC"
                    ))
                    // Without a user, neither an avatar nor a click handler is assigned on this
                    // bind.
                    if (moment?.user != null) {
                        img.setImage(
                            UserObject.getImageLocation(
                                moment.user,
                                false
                            ), "50_50", AvatarDrawable(moment.user, false)
                        )
                        itemView.setOnClickListener { view: View ->
                            openMoment(
                                moment,
                                this@DiscoveryView,
                                view
                            )
                        }
                    }
                }

                else -> {}
            }
        }
    }
}
