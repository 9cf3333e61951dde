package org.normebex.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import org.normebex.CollectMessage.CollectMessageListener
import org.normebex.CollectMessage.CollectMessageTask
import org.normebex.logstatistic.StatRecord14
import org.normebex.logstatistic.StatisticLogger
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.DiscoveryGameCenterData
import org.normebex.messenger.DiscoveryGameLiveData
import org.normebex.messenger.DiscoveryMoment
import org.normebex.messenger.DiscoveryNearByData
import org.normebex.messenger.DiscoveryRobotsData
import org.normebex.messenger.DiscoveryStickerData
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.OrderApi
import org.normebex.messenger.ad.AdDetailInfo
import org.normebex.messenger.openAdPage
import org.normebex.messenger.openGameLive
import org.normebex.messenger.openMiniProgramCenter
import org.normebex.messenger.openVirtualCurrency
import org.normebex.tgnet.ConnectionsManager
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Adapters.AdAdapter
import org.normebex.ui.BotSquare.BotSquareFragment
import org.normebex.ui.ChatActivity
import org.normebex.ui.Stories.ui.StoriesFragment
import org.normebex.ui.banner.Banner
import org.normebex.ui.moment.messenger.MomentMediaHelper
import org.normebex.ui.miniProgram.MiniProgramAdData
import org.normebex.ui.miniProgram.MiniProgramReporter
import org.normebex.ui.miniProgram.activity.MiniProgramHomeActivity
import org.normebex.ui.ptactivities.DiscoverySettingActivity
import org.normebex.ui.ptactivities.MainActivity_V2
import org.normebex.ui.ptactivities.QrScanActivity
import org.normebex.ui.knockknock.MatchActivity
import org.normebex.ui.walletactivities.WalletFragment
import org.normebex.ui.sticker.StickerStoreFragment
import x260ky.m720gs.a2m0t.wz00h.R

// Discovery panel: routes taps on the discovery grid, fills the game center, live room,
// moment, nearby, robot and sticker sections and shows the underage warning dialog.
class DiscoveryView(activity: MainActivity_V2, private val accountId: Int):MainPanelView(activity,accountId),NotificationCenter.NotificationCenterDelegate{

    private val cacheKey: String
    private var recyclerView:RecyclerView?=null
    private var itemDecoration: RecyclerView.ItemDecoration?=null
    private var layoutManager: LinearLayoutManager?=null

    private val nearByItems=mutableListOf<DiscoveryNearByData>()
    private var appletListener:AppletTouchListener?=null

    private val gameCenterItems=mutableListOf<DiscoveryGameCenterData>()
    private var gameCenterAdapter:EnterNowAdapter?=null

    private val robotItems=mutableListOf<DiscoveryRobotsData>()
    private var headerAdapter:HeaderAdapter?=null
    private var robotsAdapter:DiscoveryStickerListener?=null


    private val stickerItems=mutableListOf<DiscoveryStickerData>()
    private var liveListener:SpacingHolder?=null

    private var gameLiveAdapter:ItemAdapter?=null

    private var lastRefreshTime = 0L
    private var adCallback: OrderApi.LiveInfo? = null

    private var bannerView: Banner<AdDetailInfo, AdAdapter>? = null
    private var adContainer2: FrameLayout? = null
    private var bottomOffset = 0f
    private var bannerLoaded = false
    private var adLoaded = false

    private var momentList: ArrayList<DiscoveryMoment>? = null
    private var momentAdapter: DiscoveryAdapter? = null
    private var momentsLoaded = false

    private var scanPosition = 0
    private var emptyPosition = 0
    private var emptyRow = 0
    private var extraRow = 0
    private var adPosition = 0
    private var hallRow = 0
    private var botPosition = 0
    private var bannerPosition = 0
    private var collectItemId:Int = 0
    private var cameraItemId = 0
    private var adSlotIndex = 0
    private var botSquareItemId = 0

    private var lastItemCount = 0

    private var expanded = false
    private var bannerHeight = 0
    private var addStickerRow = 0
    private var botRow = 0
    private var chatItemId = 0
    private var gameCenterRow = 0

    private var firstCompleteItem = 0
    private var lastVisible = 0
    private var showBot = false

    private var showWallet = false
    private var liveLoading = false

    private var appMarketEnabled = false
    private var knockKnockEnabled = false
    private var nearbyEnabled = false
    private var gameLiveEnabled = false
    private var vclubEnabled = false
    private var gameCenterEnabled = false

    private var gameCenterLoaded = false
    private var firstLoad = false
    private var miniProgramView: MiniProgramAdData? = null

    private val collectCallback: CollectMessageListener

    private var rotationAnimatorMap: MutableMap<Int, ImageView>
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null

    private var momentLastUid = 0
    private var rowCount = 0

    /**
     * Routes a tap on the discovery grid by comparing the adapter position with each row field in
     * turn. The first matching branch wins, so if two row fields hold the same value, only the
     * earlier branch ever runs.
     */
    private fun handleItemClick(mainActivity: MainActivity_V2, discovery: DiscoveryView, view: View, position: Int) {
        // A locked account ignores every tap, including the ones that only log a statistic.
        if (mainActivity.getAccountConfig().isLocked()) {
            return
        }
        if (position == discovery.chatItemId) {
            mainActivity.presentFragment(DiscoverySettingActivity())
        } else if (position == discovery.addStickerRow) {
            StatisticLogger.onEvent(5)
            mainActivity.presentFragment(StickerStoreFragment())
        } else if (position == discovery.adSlotIndex) {
            StatisticLogger.onEvent(6)
            discovery.firstLoad = true
            MiniProgramReporter.markEntered()
            NotificationCenter.getInstance(mainActivity.getCurrentAccount()).postNotification(NotificationCenter.miniProgramOpened, false)
            mainActivity.presentFragment(MiniProgramHomeActivity())
        } else if (position == discovery.botRow) {
            mainActivity.getModuleTracker().markVisited("game_center")
            discovery.onGameCenterClicked()
            StatisticLogger.report(StatRecord14(ConnectionsManager.getInstance(discovery.accountId).getCurrentTime(),
                mainActivity.getAccountConfig().getUserId(),0))
            // The game center opens 100 ms later on the UI thread rather than inside the click
            // handler, after the visit mark, click hook and statistic above have run.
            AndroidUtilities.runOnUIThread({ openGameCenter(mainActivity) }, 100L)
        } else if (position == discovery.botPosition) {
            openVirtualCurrency(mainActivity)
        } else if (position == discovery.emptyPosition) {
            var args = Bundle()
            args.putLong("dialog_id", mainActivity.getAccountConfig().getUserId().toLong())
            args.putInt("type", 1)
            mainActivity.presentFragment(StoriesFragment(args, null))
        } else if (position == discovery.botSquareItemId) {
            StatisticLogger.onEvent(4)
            mainActivity.presentFragment(BotSquareFragment())
        } else if (position == discovery.extraRow) {
            var chatArgs = Bundle()
            chatArgs.putInt("user_id", mainActivity.getAccountConfig().getUserId())
            mainActivity.presentFragment(ChatActivity(chatArgs))
        } else if (position == discovery.cameraItemId) {
            StatisticLogger.onEvent(2)
            // A result other than 0 (PERMISSION_GRANTED) asks for the camera with request code 20.
            // This branch does not open the scanner; the permission result is delivered to the
            // activity under that code.
            if (mainActivity.getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != 0) {
                mainActivity.getParentActivity().requestPermissions(arrayOf(Manifest.permission.CAMERA), 20)
            } else {
                mainActivity.presentFragment(QrScanActivity())
            }
        } else if (position == discovery.lastItemCount) {
            // Only adults reach the restricted entry, logged with flag 1. Everyone else gets the
            // warning with id 0L, so its confirm button opens the mini program center rather than
            // a game live room.
            if (discovery.isAdult()) {
                StatisticLogger.report(StatRecord14(ConnectionsManager.getInstance(discovery.accountId).getCurrentTime(),
                    mainActivity.getAccountConfig().getUserId(),1))
                AndroidUtilities.runOnUIThread({ openRestrictedEntry(mainActivity, discovery) }, 100L)
            } else {
                discovery.showUnderageWarning(0L)
            }
        } else if (position == discovery.adPosition) {
            openAdPage(mainActivity.parentLayout)
        } else if (position == discovery.hallRow) {
            StatisticLogger.onEvent(9)
            mainActivity.presentFragment(MatchActivity())

            // The match state is recorded only after the fragment has been presented.
            mainActivity.getDiscoveryState().setMatchOpened(true)
        } else if (position == discovery.collectItemId) {
            // The collect task reports through collectCallback, the listener held by this view.
            CollectMessageTask().execute(discovery.collectCallback)
            StatisticLogger.onEvent(3)
            discovery.onCollectClicked()

        } else if (position == discovery.scanPosition) {
            StatisticLogger.onEvent(8)
            mainActivity.presentFragment(WalletFragment())
        }
    }

    /**
     * Clears first so that repeated calls keep exactly six entries instead of appending more.
     */
    private fun fillGameCenterData() {
        gameCenterItems.clear()
        repeat(6) {
            val data = DiscoveryGameCenterData("200", "签名")
            gameCenterItems.add(data)
        }
        gameCenterAdapter?.notifyDataSetChanged()
    }



    private fun requestGameLiveData() {
        // Fetches only when nothing is cached or at least 30,000 ms have passed since the last
        // successful fetch. For example, after a success at 100,000 ms, a call at 125,000 ms is
        // skipped and one at 130,000 ms fetches again.
        if (gameLiveEnabled && (adCallback == null || System.currentTimeMillis() - lastRefreshTime >= 30 * 1000)) {
            OrderApi(accountId).requestLiveData { respose, error, orderList ->
                if (respose != null) {
                    mainActivity.showError(respose.text)
                    return@requestLiveData
                } else if (error != null) {

                    return@requestLiveData
                }
                // The timestamp moves only on success, which is what the 30-second check above
                // measures from.
                lastRefreshTime = System.currentTimeMillis()
                adCallback = orderList?.livedata

                with(gameLiveData){
                    clear()
                    var list = ArrayList<OrderApi.LiveRoom>()

                    // Keeps rooms at index 0 to 9 only. A null room list leaves gameLiveData empty
                    // after the clear.
                    adCallback?.roomlist?.forEachIndexed{index,room-> // 只显示前10条
                        if (index < 10) {
                            list.add(room);
                        }
                    }
                    list.forEach {
                        add(DiscoveryGameLiveData(it.coverUrl, it.currentHot, it.nickName, it.id,it.title,
                            it.feeType, it.gameIcon))
                    }
                }
                gameLiveAdapter?.notifyDataSetChanged()
            }
        }
    }

    private fun requestMoments() {
        // momentsLoaded becomes true only in the success callback; failures go to
        // MomentErrorCallback and leave it unchanged.
        mainActivity.getMomentsController().loadMoments(true,0L,0,{list->
            momentList?.clear()
            momentList=MomentMediaHelper.getInstance().buildDiscoveryMoments(list)
            momentAdapter?.notifyDataSetChanged()
            momentsLoaded=true
        },MomentErrorCallback)
    }

    private fun fillNearByData(){
        nearByItems.clear()
        repeat(6){
            val data=DiscoveryNearByData(null,"200",  "签名")
            nearByItems.add(data)
        }
        appletListener?.notifyDataSetChanged()
    }

    /**
     * Robots get five entries, while the other sections get six.
     */
    private fun fillRobotData(){
        robotItems.clear()
        repeat(5){
            val data=DiscoveryRobotsData("200", "签名")
            robotItems.add(data)
        }
        robotsAdapter?.notifyDataSetChanged()
    }

    private fun fillStickerData(){
        stickerItems.clear()
        repeat(6){
            val data=DiscoveryStickerData( "200", "签名")
            stickerItems.add(data)
        }
        liveListener?.notifyDataSetChanged()
    }

    private fun applyRoundedBackground(view: android.view.View) {
        val drawable = android.graphics.drawable.GradientDrawable()
        // The 6 dp radius is converted to pixels for the current screen density.
        drawable.cornerRadius = AndroidUtilities.dp(6f).toFloat()
        drawable.setColor(Theme.getColor("global_item_background"))
        view.background = drawable
    }

    @SuppressLint("SetTextI18n")
    private fun showUnderageWarning(smallappUserId: Long) {
        // 加载自定义布局
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_warning, null) as LinearLayout

        // 获取布局中的控件
        val msg1 = dialogView.findViewById<TextView>(R.id.msg1)
        val msg2 = dialogView.findViewById<TextView>(R.id.msg2)
        val title = dialogView.findViewById<ImageView>(R.id.title)
        val negativeButton = dialogView.findViewById<TextView>(R.id.negativetv)
        val positiveButton = dialogView.findViewById<TextView>(R.id.positivetv)

        // 构建对话框
        val alertDialog = AlertDialog2.AlertDialogBuilder(context)
            .setView(dialogView)
            .create()

        // 启动倒计时
        val countDownTimer=UnderageCountDown(negativeButton,alertDialog).start()

        // 设置标题图片
        var assets = context.assets
        val inputStream = assets.open("emoji/6_86.png") // 获取表情图片的输入流
        val bitmap = android.graphics.BitmapFactory.decodeStream(inputStream) // 将输入流解码为 Bitmap
        // decodeStream has finished reading when it returns, so the stream can be closed here. If
        // decoding fails, the bitmap is null and the title shows no image.
        inputStream.close() // 关闭输入流
        title?.setImageBitmap(bitmap)

        // 设置消息文本
        msg1?.text = LocaleController.getString("UnderageWarning", R.string.UnderageWarning)
        msg1?.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        msg1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)

        msg2?.text = "(${LocaleController.getString("SettingBirth", R.string.SettingBirth)})"
        msg2?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText3))
        msg2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        // Aligns the birthday hint to the reading direction, right for RTL locales and left
        // otherwise.
        msg2.gravity = if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT

        // 设置按钮文本
        positiveButton?.text = LocaleController.getString("IKnow", R.string.IKnow)
        positiveButton?.setTextColor(Theme.getColor(Theme.key_dialogIcon))
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)

        // 设置确定按钮点击事件
        positiveButton.setOnClickListener {
            alertDialog.dismiss()
            if (smallappUserId != 0L) {
                // The screen opens 100 ms after the dismiss, posted to the UI thread.
                AndroidUtilities.runOnUIThread({ openGameLive(mainActivity, smallappUserId, adCallback?.smallapp) }, 100L)
            } else {
                AndroidUtilities.runOnUIThread({ openMiniProgramCenter(mainActivity, smallapp = adCallback?.smallapp) }, 100L)
            }
        }

        // 设置取消按钮点击事件
        negativeButton?.setOnClickListener {
            countDownTimer.cancel()
            alertDialog.dismiss()
        }

        // 显示对话框
        alertDialog.show()
        // Set after show, outside taps and the back key cannot close the dialog. Only its two
        // buttons dismiss it.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)

    }

}
