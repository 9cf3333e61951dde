/*
 * Shows a bot directory as a swipe-to-refresh list. The first row is a two-column grid of the
 * first category's bots, and each later row is one bot from the remaining categories. Categories
 * come from BotSquareController: first from local storage in createView, then from a fetch. Each
 * result replaces the list's adapter. Constructing a BotAdapter refills the fragment-level hotBots
 * and categoryBots lists that both adapters read, so the newest adapter decides what every row
 * shows. Rows look up each bot's user in memory and then in storage to fill the avatar, name,
 * username and the click handlers that open a chat.
 */
package org.normebex.ui.BotSquare

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.normebex.logstatistic.StatisticLogger
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.BotSquare.db.BotSquareCategory
import org.normebex.ui.BotSquare.db.BotSquareData
import org.normebex.ui.ChatActivity
import org.normebex.ui.LaunchActivity
import org.normebex.ui.TextAppender
import org.normebex.ui.chat.ChatLauncher
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.moment.view.swiperefresh.SwipeRefreshLayout
import x260ky.m720gs.a2m0t.wz00h.R

class BotSquareFragment : BaseFragment() {
    private var recyclerView: RecyclerListView? = null
    /**
     * Holds every bot of the last distributed category list; loadData only checks whether it is
     * empty.
     */
    private var allBots: List<BotSquareData> = ArrayList()
    /**
     * Bots of the first category, shown in the grid row; cleared and refilled by distributeBots.
     */
    private val hotBots = ArrayList<BotSquareData>()
    /**
     * Bots of every category after the first, in category order; list position p (p ≥ 1) shows
     * element p-1.
     */
    private val categoryBots = ArrayList<BotSquareData>()
    /**
     * Set only in createView, so every pause reports the time since the view was created.
     */
    private var createdTime = 0L
    private var pausedTime = 0L

    /**
     * Records the span from createdTime to now under the id 4 before passing the pause on.
     */
    override fun onPause() {
        pausedTime = System.currentTimeMillis()
        StatisticLogger.logDuration(4, createdTime, pausedTime)
        super.onPause()
    }

    /**
     * Starts the spinner only when no bots have been distributed yet, for example when the local
     * load found none or has not answered. The fetched categories then get a fresh BotAdapter.
     */
    private fun loadData() {
        if (allBots.isEmpty()) {
            (fragmentView as SwipeRefreshLayout).setRefreshing(true)
        }
        BotSquareController.getInstance(classGuid, currentAccount).fetchCategories { categories: List<BotSquareCategory> ->
            (fragmentView as SwipeRefreshLayout).setRefreshing(false)
            // The spinner is stopped first; the adapter is skipped when the activity or the list
            // is already gone.
            if (parentActivity == null || recyclerView == null) return@fetchCategories
            recyclerView!!.setAdapter(BotAdapter(parentActivity, categories))
        }
    }

    /**
     * The inflated root must be a SwipeRefreshLayout holding a list with id swipe_target, because
     * the casts here, in loadData and in reloadBots depend on it. Local categories are installed
     * if their callback returns while the screen exists, and loadData then asks for fresh ones.
     * Whichever answer arrives later sets the final adapter.
     */
    override fun createView(context: Context): View? {
        fragmentView = LayoutInflater.from(context).inflate(R.layout.layout_recyclerlistview, null)
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("RobotMall", R.string.RobotMall))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Only id -1 closes the screen; other menu ids are ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        recyclerView = fragmentView!!.findViewById<RecyclerListView>(R.id.swipe_target)
        // 16dp on the left and right, no vertical padding, so cards keep side margins and scroll
        // edge to edge.
        recyclerView?.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(0f), AndroidUtilities.dp(16f), 0)
        recyclerView?.setLayoutManager(LinearLayoutManager(parentActivity))
        recyclerView?.setVerticalScrollBarEnabled(false)
        recyclerView?.setGlowColor(AvatarDrawable.getColorForId(5))
        BotSquareController.getInstance(classGuid, currentAccount).loadCategoriesLocal { categories ->
            if (parentActivity == null || recyclerView == null) {
                return@loadCategoriesLocal
            }
            recyclerView!!.setAdapter(BotAdapter(parentActivity, categories))
        }
        (fragmentView as SwipeRefreshLayout).setOnRefreshListener { reloadBots() }
        // Stamped before loadData so the duration logged in onPause covers the first load.
        createdTime = System.currentTimeMillis()
        loadData()
        return fragmentView
    }


    /**
     * Pull-to-refresh path: it does not start the spinner itself. It installs the new adapter and
     * stops the spinner only while an activity is attached.
     */
    private fun reloadBots() {
        BotSquareController.getInstance(classGuid, currentAccount).fetchCategories { categories: List<BotSquareCategory> ->
            if (parentActivity != null) {
                recyclerView?.setAdapter(BotAdapter(parentActivity, categories))
                (fragmentView as SwipeRefreshLayout).setRefreshing(false)
            }
        }
    }

    /**
     * Position 0 is the hot grid and positions 1..n come from categoryBots. Example: categories of
     * 4, 3 and 2 bots give 4 hotBots, 5 categoryBots and an item count of 6, and position 3 binds
     * categoryBots[2].
     */
    inner class BotAdapter(
        var _context: Context,
        private val categories: List<BotSquareCategory>
    ) :
        RecyclerView.Adapter<BotAdapter.BotViewHolder>() {
        /**
         * One holder type serves both row kinds. The message button's style and text are set once
         * here, while the choice between grid and single-bot content is made again on every bind.
         */
        inner class BotViewHolder(val cellView: View) : RecyclerView.ViewHolder(cellView) {
            val headerImage: BackupImageView
            val nameView: TextView
            val usernameView: TextView
            val descriptionView: TextView
            val messageView: TextView
            val dividerView: View
            val categoryView: TextView
            val contentLayout: ConstraintLayout
            val hotGridList: RecyclerListView

            init {
                headerImage = cellView.findViewById<BackupImageView>(R.id.bot_header)
                nameView = cellView.findViewById<TextView>(R.id.bot_name)
                usernameView = cellView.findViewById<TextView>(R.id.bot_username)
                descriptionView = cellView.findViewById<TextView>(R.id.bot_description)
                messageView = cellView.findViewById<TextView>(R.id.bot_message)
                dividerView = cellView.findViewById<View>(R.id.divider)
                categoryView = cellView.findViewById<TextView>(R.id.bot_category)
                contentLayout = cellView.findViewById<ConstraintLayout>(R.id.bot_content)
                hotGridList = cellView.findViewById<RecyclerListView>(R.id.hotGridList)

                // 初始化点击背景
                val background = GradientDrawable()
                background.setColor(Theme.getColor("mainColor")) // 主背景色
                background.setCornerRadius(AndroidUtilities.dpFloat(15f)) // 设置圆角
                messageView.setBackground(background)

                // 设置文字颜色
                messageView.setTextColor(-0x1) // 白色字体
                messageView.setText(LocaleController.getString("sendMsg", R.string.sendMsg))
            }
        }

        /**
         * Distributing in init fills the shared lists before the list first asks for getItemCount.
         */
        init {
            distributeBots()
        }

        /**
         * The first category goes only into hotBots, and later categories are appended to
         * categoryBots in order. An empty category list leaves both lists empty. The new list is
         * assigned to the fragment's allBots at the end, so loadData's empty check counts bots
         * from all categories.
         */
        private fun distributeBots() {
            // 将categories中的机器人分配到所有列表中
            val allBots = ArrayList<BotSquareData>()
            hotBots.clear()
            categoryBots.clear()
            categories.forEachIndexed { index, category ->
                allBots.addAll(category.bots)
                // 将第一个category（热点推荐）的机器人添加到hotBots
                if (index == 0) {
                    hotBots.addAll(category.bots)
                } else {
                    categoryBots.addAll(category.bots)
                }
            }
            this@BotSquareFragment.allBots = allBots
        }

        /**
         * Picks an icon by exact match on four fixed category names; any other name falls back to
         * the hot icon.
         */
        fun getCategoryIcon(bot: BotSquareData): Int {
            return when(bot.categoryName){
                "热门推荐" -> {R.drawable.icon_discover_bot_hot}
                "群聊工具" -> {R.drawable.icon_discover_bot_groupchat}
                "娱乐休闲" -> {R.drawable.icon_discover_bot_entertainment}
                "图片贴纸" ->{R.drawable.icon_discover_bot_image}
                else ->{ R.drawable.icon_discover_bot_hot }
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: BotViewHolder, position: Int) {
            // Styling is reapplied on each bind because recycled holders may have been bound to
            // either row kind.
            holder.headerImage.setRoundRadius(200)
            holder.nameView.setTextColor(Theme.getColor("moment_blackTextColor"))
            holder.usernameView.setTextColor(Color.parseColor("#FFB2B2B2"))
            holder.descriptionView.setTextColor(Color.parseColor("#FFB2B2B2"))
            holder.dividerView.setBackgroundColor(Theme.getColor("divider"))
            holder.categoryView.setTextColor(Theme.getColor("moment_blackTextColor"))

            // Holders move between the grid row and single-bot rows when recycled, so each branch
            // sets the visibility of categoryView, contentLayout, hotGridList and dividerView
            // itself.
            if (position == 0) {
                // Hot list
                val bot = hotBots[0]
                holder.categoryView.setVisibility(View.VISIBLE)
                holder.categoryView.setText(bot.categoryName)
                // The grid row always uses the hot icon instead of asking getCategoryIcon.
                holder.categoryView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_discover_bot_hot, 0, 0, 0)
                holder.categoryView.compoundDrawablePadding = AndroidUtilities.dp(20f)
                holder.contentLayout.setVisibility(View.GONE)
                holder.hotGridList.setVisibility(View.VISIBLE)
                holder.dividerView.setVisibility(View.GONE)

                // Setup RecyclerListView for hot list
                holder.hotGridList.setLayoutManager(GridLayoutManager(holder.hotGridList.getContext(), 2))
                // Each bind of position 0 creates a new HotAdapter over the same hotBots list
                // object.
                holder.hotGridList.setAdapter(HotAdapter(holder.hotGridList.getContext(), hotBots))
                val spacing = AndroidUtilities.dp(10f)
                // A rebound holder already carries the spacing decoration
                if (holder.hotGridList.itemDecorationCount == 0) {
                    holder.hotGridList.addItemDecoration(SpacingItemDecoration(spacing, 2))
                }
            } else {
                // Regular bot item
                val bot = categoryBots[position-1]
                // The category heading is shown only on the first bot of its category.
                holder.categoryView.setVisibility(if (bot.isFirst) View.VISIBLE else View.GONE)
                holder.categoryView.setCompoundDrawablesWithIntrinsicBounds(getCategoryIcon(bot),0,0,0)
                holder.categoryView.compoundDrawablePadding = AndroidUtilities.dp(20f)
                holder.categoryView.setText(bot.categoryName)
                holder.hotGridList.setVisibility(View.GONE)
                holder.contentLayout.setVisibility(View.VISIBLE)
                holder.dividerView.setVisibility(View.VISIBLE)

                val drawable = GradientDrawable()
                val topRadius = if (bot.isFirst) AndroidUtilities.dpFloat(16f) else 0f
                val bottomRadius = if (bot.isLast) AndroidUtilities.dpFloat(16f) else 0f
                // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
                // bottom-left. Rounding the first bot's top and the last bot's bottom by 16dp
                // joins a category's rows into one card, and a single-bot category with both flags
                // gets all four corners rounded.
                val radii = floatArrayOf(
                    topRadius, topRadius,  // 左上
                    topRadius, topRadius,  // 右上
                    bottomRadius, bottomRadius,  // 右下
                    bottomRadius, bottomRadius
                )
                drawable.setColor(Theme.getColor("windowBackgroundWhite"))
                drawable.setCornerRadii(radii)
                holder.contentLayout.setBackground(drawable)

                // The in-memory user is tried first, then the synchronous storage lookup; only a
                // found user gets click handlers, a photo, a name and a username.
                var userConfig: TLRPC.User? = messagesController.getUser(bot.uid)
                if (userConfig == null) {
                    userConfig = messagesStorage.getUserSync(bot.uid)
                }
                // A fresh drawable per bind, so the placeholder never keeps a previous bot's
                // details.
                val avatarDrawable = AvatarDrawable()
                if (userConfig != null) {
                    // 初始化点击事件
                    holder.messageView.setOnClickListener {
                        // This path casts _context to LaunchActivity to present ChatActivity. The
                        // row tap below builds the same arguments but opens the chat through
                        // ChatLauncher.
                        val args = Bundle()
                        args.putInt("user_id", bot.uid)
                        args.putLong("share_contact_dialog_id", userConfig.id.toLong())
                        (_context as LaunchActivity).presentFragment(ChatActivity(args))
                    }
                    holder.contentLayout.setOnClickListener {
                        val args = Bundle()
                        args.putInt("user_id", bot.uid)
                        args.putLong("share_contact_dialog_id",  userConfig.id.toLong())
                        ChatLauncher.openChat(_context, args)
                    }
                    avatarDrawable.setInfo(userConfig)
                    if (userConfig.photo != null) {
                        // The small photo is preferred, and the big one is used only when the
                        // small one is null. avatarDrawable is the placeholder passed with it.
                        var avatar = userConfig.photo.photo_small
                        if (avatar == null) {
                            avatar = userConfig.photo.photo_big
                        }
                        holder.headerImage.setImage(avatar, "100_100", null, avatarDrawable)
                    } else {
                        holder.headerImage.setImageDrawable(avatarDrawable)
                    }
                    holder.nameView.setText(userConfig.first_name)
                    TextAppender.append(
                        StringBuilder("@"),
                        userConfig.username,
                        holder.usernameView
                    )
                } else {
                    // Listeners and texts are cleared because the holder may come from a row whose
                    // user was found.
                    holder.messageView.setOnClickListener(null)
                    holder.contentLayout.setOnClickListener(null)
                    holder.headerImage.setImageDrawable(avatarDrawable)
                    holder.nameView.setText("")
                    holder.usernameView.setText("")
                }

                // The slogan is set whether or not the user was found.
                holder.descriptionView.setText(bot.slogan)
            }
        }

        /**
         * Grid row and single-bot rows inflate the same bot_item layout; no view types are
         * declared.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BotViewHolder {
            val view: View = LayoutInflater.from(_context)
                .inflate(R.layout.bot_item, parent, false)
            return BotViewHolder(view)
        }

        /**
         * Returns 0 whenever the first category has no bots, even if later categories do.
         */
        override fun getItemCount(): Int {
            return if (hotBots.isEmpty()) 0 else 1 + categoryBots.size
        }

        // RecyclerView.Adapter.notifyDataSetChanged is final, so the refresh that redistributes
        // the bots first has a name of its own.
        fun notifyBotsChanged() {
            // Redistributing before the notify keeps the recounted positions consistent with the
            // refilled lists.
            distributeBots()
            notifyDataSetChanged()
        }
    }

    /**
     * Binds the grid cells of the first row, one cell per element of bots, which BotAdapter passes
     * as the fragment's hotBots list.
     */
    inner class HotAdapter(
        var _context: Context,
        var bots: List<BotSquareData>
    ) :
        RecyclerView.Adapter<HotAdapter.HotViewHolder>() {
        inner class HotViewHolder(cell: View) : RecyclerView.ViewHolder(cell) {
            val headerImage: BackupImageView
            val nameView: TextView
            val usernameView: TextView
            val descriptionView: TextView
            val messageView: TextView
            val contentLayout: ConstraintLayout

            /**
             * The message button's rounded background and fixed label are set once per holder.
             */
            init {
                headerImage = cell.findViewById<BackupImageView>(R.id.bot_header)
                nameView = cell.findViewById<TextView>(R.id.bot_name)
                usernameView = cell.findViewById<TextView>(R.id.bot_username)
                descriptionView = cell.findViewById<TextView>(R.id.bot_description)
                messageView = cell.findViewById<TextView>(R.id.bot_message)
                contentLayout = cell.findViewById<ConstraintLayout>(R.id.bot_content)

                // 初始化点击背景
                val background = GradientDrawable()
                background.setColor(Theme.getColor("mainColor")) // 主
                background.setCornerRadius(AndroidUtilities.dpFloat(15f)) // 设置圆角
                messageView.setBackground(background)

                // 设置文字颜色
                messageView.setTextColor(-0x1) // 白色字体
                messageView.setText("对话")
            }
        }

        /**
         * The rounded white card background is applied once at inflation, so binds do not redo it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotViewHolder {
            val view: View = LayoutInflater.from(_context)
                .inflate(R.layout.bot_item_hot, parent, false)
            // 创建背景
            val background = GradientDrawable()
            background.setColor(Theme.getColor("windowBackgroundWhite")) // 背景色
            background.setCornerRadius(AndroidUtilities.dpFloat(16f)) // 设置圆角
            // 将背景应用到 View
            view.setBackground(background)
            return HotViewHolder(view)
        }

        override fun onBindViewHolder(holder: HotViewHolder, position: Int) {
            val bot = bots[position]
            holder.headerImage.setRoundRadius(200)
            holder.nameView.setTextColor(Theme.getColor("moment_blackTextColor"))
            holder.usernameView.setTextColor(Color.parseColor("#FFB2B2B2"))
            holder.descriptionView.setTextColor(Color.parseColor("#FFB2B2B2"))

            // The user lookup order matches BotAdapter: memory first, then synchronous storage.
            // Handlers, avatar, name and username are set only when a user is found.
            var userConfig: TLRPC.User? = messagesController.getUser(bot.uid)
            if (userConfig == null) {
                userConfig = messagesStorage.getUserSync(bot.uid)
            }
            val avatarDrawable = AvatarDrawable()
            if (userConfig != null) {
                // 初始化点击事件
                holder.messageView.setOnClickListener {
                    val args = Bundle()
                    args.putInt("user_id", bot.uid)
                    args.putLong("share_contact_dialog_id", userConfig.id.toLong())
                    (_context as LaunchActivity).presentFragment(ChatActivity(args))
                }
                holder.contentLayout.setOnClickListener {
                    val args = Bundle()
                    args.putInt("user_id", bot.uid)
                    args.putLong("share_contact_dialog_id",  userConfig.id.toLong())
                    ChatLauncher.openChat(_context, args)
                }
                avatarDrawable.setInfo(userConfig)
                if (userConfig.photo != null) {
                    var avatar = userConfig.photo.photo_small
                    if (avatar == null) {
                        avatar = userConfig.photo.photo_big
                    }
                    holder.headerImage.setImage(avatar, "100_100", null, avatarDrawable)
                } else {
                    holder.headerImage.setImageDrawable(avatarDrawable)
                }
                holder.nameView.setText(userConfig.first_name)
                TextAppender.append(StringBuilder("@"), userConfig.username, holder.usernameView)
            }
            holder.descriptionView.setText(bot.slogan)
        }

        override fun getItemCount(): Int {
            return bots.size
        }
    }

    /**
     * With spanCount 2, position 0 gets right spacing (0 % 2 = 0 < 1) and position 1 gets none (1
     * < 1 is false), so the gap lies only between the columns. Every cell gets bottom spacing.
     */
    inner class SpacingItemDecoration(var spacing: Int, var spanCount: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // -1 is RecyclerView's marker for a view with no adapter position; such views get no
            // offsets.
            if (position == -1) {
                return
            }
            // 只有最后一列不需要右边的间隔
            if (position % spanCount < spanCount - 1) {
                outRect.right = spacing
            }
            // 所有元素都需要底部间隔
            outRect.bottom = spacing
        }
    }
}
