package org.normebex.ui.main

import android.animation.ValueAnimator
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.animation.doOnEnd
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ImageReceiver
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.browser.DrawableUtils
import org.normebex.messenger.hide
import org.normebex.messenger.show
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.components.shadowlayout.ShadowLayout
import org.normebex.ui.myviews.DotCounterView

/**
 * Main panel for the discovery list. It also registers as a NotificationCenter delegate, so it can
 * receive notifications.
 */
class DiscoveryView : MainPanelView, NotificationCenter.NotificationCenterDelegate {

    private var recyclerView: RecyclerView? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var listAdapter: RecyclerListView.SelectionAdapter? = null

    private var loadedCount = 0
    private var discoveryMode2 = 0
    private var defaultMode = 0
    private val initialValue: Int

    private var bannerHeight = 0
    private var firstCompleteItem = 0
    private var bottomOffset = 0
    private var gameCenterRow = 0
    private var bannerPosition = 0
    private var emptyRow = 0
    private var botRow = 0
    private var addStickerRow = 0
    private var expanded = false
    private var showBot = false
    private var appMarketEnabled = false

    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    private var knockKnockEnabled = false
    private var botMallEnabled = false
    private var gameCenterLoaded = false
    private var appletShown = false

    private lateinit var scrollView: NestedScrollView

  
    private var momentAdapter: DiscoveryAdapter? = null

  
    /**
     * Binds two view types. Type 0 is the moments header with a horizontal list. Type 1 is an
     * entry row, and its content is chosen by comparing the adapter position with the per-entry
     * position fields.
     */
    private inner class ListAdapter : RecyclerListView.SelectionAdapter() {

        inner class ImageHolder(v: View) : RecyclerView.ViewHolder(v) {
            val imageReceiver = ImageReceiver()
        }

        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            position: Int
        ) {
            
                // View type 1 must be backed by ImageHolder, because that branch casts the holder
                // to it.
                when (viewHolder.itemViewType) {
                0 -> {

                    val item = viewHolder.itemView
                    // These locals are created fresh on every bind. The scroll listener, the
                    // animator and its end callback all capture them, so each bind starts
                    // collapsed at an offset of 0.
                    var isExpanded = false
                    var scrolledX = 0

                      val shadowLayout = item.findViewById<ShadowLayout>(R.id.shadow_mot)
                        val textView = item.findViewById<TextView>(R.id.tv_moment_tip)
                        val shadowStartView = item.findViewById<View>(R.id.shadowStartView)
                        
                        val smallMomentsView = item.findViewById<ImageView>(R.id.smallMomentsView)
                        val line_moments = item.findViewById<View>(R.id.line_moments)

                        val shape3 = GradientDrawable()

                        //圆角，颜色
                        shape3.setColor(Theme.getColor("key_dayffffff_night3c3c3e"))
                        // The eight values are x/y radius pairs for top-left, top-right,
                        // bottom-right and bottom-left. Only the top-left pair is 17dp on both
                        // axes. Bottom-right has a 17dp x radius but a 0 y radius.
                        shape3.cornerRadii = floatArrayOf(
                            AndroidUtilities.dpf(17f),
                            AndroidUtilities.dpf(17f),
                            0f,
                            0f,
                            AndroidUtilities.dpf(
                                17f
                            ),
                            0f,
                            0f,
                            0f
                        )

                        line_moments.background = shape3


                        textView?.let {
                            it.text=LocaleController.getString(
                                "createDynamic",
                                R.string.createDynamic
                            )
                        }

                        textView?.setTextColor(Theme.getColor("key_day666666_nightbbbbbb"))

                        val add_moment = item.findViewById<LinearLayout>(R.id.add_moment);
                        add_moment?.let {
                            it.setOnClickListener { view -> openMomentsSend(view) }
                        }
                        // Runs from 0 to 1 over 200ms. animateExpand receives each fraction
                        // together with the current direction.
                        val valueAnimator = ValueAnimator.ofFloat(0.0f, 1f)
                        valueAnimator.duration = 200
                        // The shadow is made visible before the animation starts, so it stays on
                        // screen while animating. It is hidden here only after an expand has
                        // finished.
                        valueAnimator.doOnEnd {
                            shadowLayout?.visibility = if (isExpanded) View.GONE else View.VISIBLE
                        }
                        valueAnimator.addUpdateListener{  valueAnimator: ValueAnimator ->
                            animateExpand(isExpanded, smallMomentsView, valueAnimator)
                        }
                        line_moments.setOnClickListener { view -> openMomentsList(view) }

                        val rcy_moment =
                            item.findViewById<RecyclerView>(R.id.rcy_moment)
                        // Overwrites the recyclerView field with this header's horizontal list.
                        recyclerView = rcy_moment
                        val gridLayoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)

                        recyclerView?.layoutManager = gridLayoutManager
                        momentAdapter = DiscoveryAdapter()
                        recyclerView?.adapter = momentAdapter

                        // 横向滑动后展开，回到起点时收起
                        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                super.onScrolled(recyclerView, dx, dy)

                                // The total horizontal offset from the start decides the state.
                                // For example, scrolling +120 expands (120 > 0), and scrolling
                                // -120 afterwards returns to 0 and collapses.
                                scrolledX += dx
                                val shouldExpand = scrolledX > 0
                                // A direction change that happens while the animator is running is
                                // ignored. It is picked up on the next onScrolled call after the
                                // animation ends, if the offset still disagrees with isExpanded.
                                if (shouldExpand != isExpanded && !valueAnimator.isRunning) {
                                    isExpanded = shouldExpand
                                    shadowLayout?.visibility = View.VISIBLE
                                    smallMomentsView?.visibility = View.VISIBLE
                                    valueAnimator.start()
                                }
                            }
                        })

                        recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {

                            // Claiming ACTION_MOVE sends the rest of that gesture to onTouchEvent
                            // below, which does nothing. Item views inside the list therefore stop
                            // receiving the gesture once it moves. Down and up events are not
                            // claimed, so taps still reach the items.
                            override fun onInterceptTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent): Boolean {

                                val action=motionEvent.action;
                                if(action==MotionEvent.ACTION_MOVE){
                                    return true
                                }

                                return false
                            }

                            override fun onTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) {
                            }

                            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                            }
                        })




                }

                1 -> {

                    val imageHolder = viewHolder as ImageHolder
                    val item = viewHolder.itemView
                    val textView: TextView? =
                        item.findViewById(R.id.tvTips)
                    val itemDotView: DotCounterView? =
                        item.findViewById(R.id.dotView)
                    val nearbyDotCounterView: DotCounterView? =
                        item.findViewById(R.id.nearbydotView)
                    val layoutIcon: LinearLayout? = item.findViewById(R.id.layoutIcon)
                    val iconV2: ImageView? = layoutIcon?.findViewById<ImageView>(R.id.icon2)
                    val imageView3: ImageView? = layoutIcon?.findViewById<ImageView>(R.id.iconForMiniProgram)
                    val frame_dot: DotCounterView? = item.findViewById(R.id.stickerDotView)
                    val miniprogramDotView : DotCounterView? = item.findViewById(R.id.miniprogramDotView)
                    val layout_discovery: LinearLayout? = item.findViewById(R.id.layout_discovery)
                    // handle arrow
                    val arrowImg: ImageView? = item.findViewById(R.id.arrowImg)

                    arrowImg?.let {
                        // MULTIPLY tints the arrow image with the theme arrow color.
                        val filter = PorterDuffColorFilter(Theme.getColor(Theme.key_arrowColor), PorterDuff.Mode.MULTIPLY)
                        arrowImg.colorFilter = filter
                    }

                    val recycler_view_expider_default = item.findViewById<RecyclerView>(R.id.rcy_expand)

                    // Nested scrolling is off so this inner list does not take part in the outer
                    // container's nested scrolling. The tag records which adapter position the
                    // list was last bound for.
                    recycler_view_expider_default?.isNestedScrollingEnabled = false
                    recycler_view_expider_default?.tag = position

                    // The decoration is created once and then reused. Its parent check compares
                    // against the rcy_expand list captured on that first creation, so the 1dp
                    // bottom gap only applies inside that particular list.
                    if (itemDecoration == null) {
                        itemDecoration = object : RecyclerView.ItemDecoration() {
                            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                                super.getItemOffsets(outRect, view, parent, state)
                                if (parent == recycler_view_expider_default) {
                                    outRect.bottom = AndroidUtilities.dp(1f)
                                }
                            }
                        }
                    }
                    // Removed before it can be added again below. This keeps a rebound holder from
                    // stacking the same decoration more than once.
                    if (itemDecoration != null && recycler_view_expider_default != null) {
                        recycler_view_expider_default.removeItemDecoration(itemDecoration!!)
                    }
                    // rcy_expand must exist in this layout, and its parent must be a LinearLayout.
                    // A missing view makes this cast fail on null, and a different parent makes
                    // the cast fail.
                    val lp1 = recycler_view_expider_default?.layoutParams as LinearLayout.LayoutParams
                    // Holders are recycled between positions. Only the robot row gets 16dp side
                    // margins and the decoration, and every other row resets its margins to 0.
                    if (position == robotPosition) {
                        lp1.leftMargin = AndroidUtilities.dp(16f)
                        lp1.rightMargin = AndroidUtilities.dp(16f)
                        if (itemDecoration != null) {
                            recycler_view_expider_default.addItemDecoration(itemDecoration!!)
                        }
                    } else {
                        lp1.leftMargin = 0
                        lp1.rightMargin = 0
                    }

                    //============收集ImageView ================
                    if (arrowImg != null) {
                        // Keyed by adapter position, and filled only for rows that contain an
                        // arrow.
                        iconViews[position] = arrowImg
                        iconStates[position] = true
                    }
                    
                    val frame_miniApplet  = item.findViewById<FrameLayout>(R.id.frame_dot)
                    // 重置红点数，默认隐藏
                    miniprogramDotView?.clearText()
                    nearbyDotCounterView?.clearText()
                    nearbyDotCounterView?.setAlertColor()
                    nearbyDotCounterView?.setTextSize4(AndroidUtilities.dp(12f))
                    nearbyDotCounterView?.setTextColor(Color.parseColor("#ffffff"))
                    layoutIcon?.visibility= View.VISIBLE
                    itemDotView?.visibility = View.GONE
                    textView?.visibility = View.GONE
                    iconV2?.visibility = View.GONE
                    frame_miniApplet?.visibility = View.GONE
                    imageView3?.visibility = View.GONE
                    frame_dot?.clearText()

                    // 分割线颜色
                    val dividerView = item.findViewById<View>(R.id.dividerView)
                    dividerView?.setBackgroundColor(Theme.getColor("divider_global"))



                    val iconImg: ImageView? = item.findViewById(R.id.iconImg)
                    val textName: TextView? = item.findViewById(R.id.textName)
                    val newText = item.findViewById<TextView>(R.id.newText)
                    val nearbyNewText = item.findViewById<TextView>(R.id.nearbyNewText)
                    val shape2 = GradientDrawable()

                    // The returned radius is applied to the same drawable it was passed.
                    val ops = DrawableUtils.applyColorAndRadius(
                        "key_greeter_nearbypeo_newtext",
                        shape2,
                        5f
                    )
                    shape2.cornerRadius = ops
                    nearbyNewText?.setTextColor(if (Theme.isLightTheme()) Color.BLACK else Color.WHITE)
                    nearbyNewText?.background = shape2
                    textName?.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))

                    // Default collapsed state for every row: the inner list is hidden and the
                    // arrow is rotated 270 degrees.
                    recycler_view_expider_default.visibility = View.GONE
                    arrowImg?.rotation = 270f
                    // The position fields are checked in this order. If two of them hold the same
                    // value, only the first matching branch runs.
                    if (position == shakePosition) {
                        iconImg?.setImageResource(R.drawable.icon_discover_shake)
                        textName?.text = LocaleController.getString(
                            "ShakeMoment",
                            R.string.ShakeMoment
                        )


                    } else if (position == scanPosition) {
                        iconImg?.setImageResource(R.drawable.icon_discover_scan)
                        textName?.text = LocaleController.getString("Scan", R.string.Scan)

                    } else if (position == morePosition) {
                        iconImg?.setImageResource(R.drawable.icon_discover_more)
                        textName?.text = LocaleController.getString("More", R.string.More)

                    }

                    else if (position == knockPosition) { // knock
                        val bm: Drawable? = Theme.getTintedDrawable(
                            context,
                            R.drawable.icon_discover_knocktalk_door,
                            Theme.getColor("listMenuIconColor")
                        )
                        iconImg?.setImageDrawable(bm)
                        textName?.text = LocaleController.getString(
                            "knock",
                            R.string.knockknock
                        )


                        // The "new" label is shown only while the knock controller reports a new
                        // knock.
                        if (!activity.getKnockController().hasNewKnock()) {
                            nearbyNewText?.hide()
                        } else {
                            nearbyNewText?.show()
                        }
                    } else if (position == fansPosition) {
                        iconImg?.setImageResource(R.drawable.icon_discover_fans)
                        textName?.text = LocaleController.getString("FansX", R.string.FansX)
                        frame_miniApplet?.visibility = View.VISIBLE
                        recycler_view_expider_default.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false )

                    } else if(position==girlLivePosition){
                        iconImg?.setImageResource(R.drawable.icon_discover_gamevlog)
                        textName?.text = LocaleController.getString("GirlLive", R.string.GirlLive)
                        // A new adapter is created on every bind and replaces the previous one in
                        // the field.
                        girlLiveAdapter = ItemAdapter()
                        val recycler = recycler_view_expider_default
                        recycler.visibility = View.GONE
                        val layoutManager =  LinearLayoutManager(recycler.context,LinearLayoutManager.HORIZONTAL, false )
                        recycler.layoutManager = layoutManager
                        recycler.adapter = girlLiveAdapter
                    }
                    else if (position == nearbyPeoplePosition){ //nearbypoeple
                        val miniAppletEntity = activity.getNearbyController().getNearbyUnread()
                        frame_miniApplet?.visibility = View.VISIBLE

                        // When there is no unread entry, the counter is set to 0.
                        miniAppletEntity?.let {
                            nearbyDotCounterView?.setCount(it.count)
                        } ?: run {
                            nearbyDotCounterView?.setCount(0)
                        }

                        iconImg?.setImageResource(R.drawable.icon_discover_peoplenearby)
                        textName?.text = LocaleController.getString("NearbyPeoples", R.string.NearbyPeoples)
                        val recycler = recycler_view_expider_default
                        val layoutManager =  LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false )
                        recycler.layoutManager = layoutManager
                        nearbyAdapter = NearByAdapter()
                        recycler.adapter = nearbyAdapter

                    }
                    else if (position == cloudPosition ){   //MyCloudDisk
                        textName?.text = LocaleController.getString("MyCloudDisk", R.string.MyCloudDisk)
                        val bm: Drawable? = Theme.getTintedDrawable(
                            context,
                            R.drawable.icon_discover_cloud,
                            Theme.getColor("listMenuIconColor")
                        )
                        iconImg?.setImageDrawable(bm)
                    }
                    else if (position == stickerPosition ){
                        iconImg?.setImageResource(R.drawable.icon_discover_stickers)
                        textName?.text = LocaleController.getString("StickerStore", R.string.StickerStore)
                        val favSticker = activity.getStickersController().getFavoriteStickers()
                        // The badge frame is shown only when there is at least one favorite
                        // sticker.
                        if (favSticker.size > 0) {
                            frame_miniApplet?.visibility = View.VISIBLE
                            nearbyDotCounterView?.resetSize()
                        }else{
                            frame_miniApplet?.visibility = View.GONE
                        }
                        val recycler = recycler_view_expider_default
                        val layoutManager =  LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false )
                        recycler.layoutManager = layoutManager
                        stickerAdapter = StickerAdapter()
                        recycler.adapter = stickerAdapter

                    }
                    else if (position == miniProgramPosition) {
                        iconImg?.setImageResource(R.drawable.icon_discover_applet)
                        textName?.text = LocaleController.getString("MiniProgram", R.string.MiniProgram)
                        bindAppletDots(miniprogramDotView, imageView3, textView)
                        frame_miniApplet?.visibility = View.VISIBLE
                        val recycler = recycler_view_expider_default
                        val layoutManager =  LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false )
                        recycler.layoutManager = layoutManager
                        miniProgramAdapter = MiniProgramAdapter()
                        recycler.adapter = miniProgramAdapter
                    }
                    else if (position == gameCenterPosition){   //游戏中心
                        iconImg?.setImageResource(R.drawable.icon_discover_gamecenter)
                        textName?.text = LocaleController.getString("GameCenter", R.string.GameCenter)
                        //right reddot
                        val tipsInfo = activity.getNotificationDotController().getDotData("game_center")
                        // first says whether dot data applies, and second carries that data, which
                        // may still be null. Style 2 shows an icon in place of the dot frame. Any
                        // other style shows the frame.
                        if (tipsInfo.first) {
                            val notificationDotData = tipsInfo.second
                            if (notificationDotData != null) {
                                if (notificationDotData.style == 2) {
                                    frame_miniApplet?.visibility = View.GONE
                                    iconV2?.visibility = View.VISIBLE
                                    // An iconId of 0 means there is no remote icon, so the bundled
                                    // icon_new drawable is used instead.
                                    if (notificationDotData.iconId != 0L) {
                                        // The ImageReceiver belongs to the holder. Its delegate is
                                        // replaced on each bind, so loaded images go to the iconV2
                                        // of the current row.
                                        imageHolder.imageReceiver.setDelegate { imageReceiver, set, thumb ->
                                            setImageDeferred(iconV2, imageReceiver, set, thumb)
                                        }

                                        val receiver = imageHolder.imageReceiver
                                        val locationThumb = TLRPC.FileLocationImpl()
                                        // Only volume_id is set, using the dot's iconId. canCdn
                                        // permits the file to be fetched through a CDN.
                                        locationThumb.volume_id =
                                            notificationDotData.iconId
                                        locationThumb.canCdn = true
                                        receiver.setImage(
                                            locationThumb,
                                            null,
                                            null,
                                            null, 0
                                        )

                                    } else {
                                        iconV2?.setImageResource(R.drawable.icon_new)
                                    }

                                } else {
                                    nearbyDotCounterView?.resetSize()
                                    frame_miniApplet?.visibility = View.VISIBLE
                                }
                            }
                        }
                        val recycler = recycler_view_expider_default
                        val layoutManager =  LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false )
                        recycler.layoutManager = layoutManager
                        gameCenterAdapter = EnterNowAdapter()
                        recycler.adapter = gameCenterAdapter
                    }
                    else if (position == appPosition) {
                        iconImg?.setImageResource(R.drawable.icon_discover_app)
                        textName?.text = LocaleController.getString("AppMarket", R.string.AppMarket)

                    } else if (position == storyPosition) {
                        iconImg?.setImageResource(R.drawable.icon_discover_dynamic)
                        textName?.text = LocaleController.getString("MyStory", R.string.MyStory)

                    } else if (position == robotPosition) {
                        iconImg?.setImageResource(R.drawable.icon_discover_robot)
                        textName?.text = LocaleController.getString("RobotMall", R.string.RobotMall)

                        val recycler = recycler_view_expider_default

                        var rows =  2
                        // Two spans. With the default vertical orientation, robot items fill two
                        // columns.
                        val layoutManager =  GridLayoutManager(context,rows)
                        recycler.layoutManager = layoutManager
                        robotAdapter = RobotsAdapter()
                        recycler.adapter = robotAdapter


                        rows = (robotItems.size + 2) / 2

                    }
                    else if (position == walletPosition) {
                        val bm: Drawable? = Theme.getTintedDrawable(
                            context,
                            R.drawable.icon_discover_money,
                            Theme.getColor("listMenuIconColor")
                        )
                        iconImg?.setImageDrawable(bm)
                        textName?.text = LocaleController.getString(
                            "LegalWallet",
                            R.string.LegalWallet
                        )

                    }

                }


            }
        }
    }


}
