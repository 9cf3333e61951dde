package org.normebex.ui.main

import android.animation.ValueAnimator
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlin.jvm.internal.Ref
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.logstatistic.StatisticLogger
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ImageReceiver
import org.normebex.messenger.NotificationCenter
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.miniProgram.MiniProgramUtils
import org.normebex.ui.moment.ui.MomentFragment
import org.normebex.ui.moment.ui.MomentsSendActivity
import org.normebex.ui.myviews.DotCounterView

class DiscoveryView : MainPanelView(), NotificationCenter.NotificationCenterDelegate {

    private var layoutHelper: LinearLayoutManager? = null
    private var listAdapter: RecyclerListView.SelectionAdapter? = null
    private var expandHandler: ExpandHandler? = null
    private var sectionAdapter: SectionAdapter? = null
    private var momentPosition = 0
    private val itemSpacing: Int
    private var nearbyRow = 0
    private var momentsRow = 0
    private var gameCenterRow = 0
    private var miniProgramRow = 0
    private var robotsRow = 0
    private var stickerRow = 0
    private var hallRow = 0
    private var botRow = 0
    private var shareRow = 0
    private var moreRow = 0
    private var inviteRow = 0
    private var topShadowRow = 0
    private var sectionShadowRow = 0
    private var bottomShadowRow = 0
    private var footerRow = 0
    private var nearbyListRow = 0
    private var gameCenterListRow = 0
    private var robotsListRow = 0
    private val itemSize: Int
    private var isLoaded = false
    private var isExpanded = false
    private var needRefresh = false
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var isAttached = false
    private var isFirstLayout = false
    private var rowCount = 0
    private var promoDismissed = false
    private var isScrolling = false
    private lateinit var listView: RecyclerListView

    inner class CellHolder(itemView: View?) : RecyclerListView.ListViewHolder(itemView) {
        var emptyImg: ImageView? = itemView?.findViewById(R.id.img_nearby_emty)
        var robotsImg: ImageView? = itemView?.findViewById(R.id.img_robots)
        var tvEmptyMore: TextView? = itemView?.findViewById(R.id.tv_nearby_emty_more)
        var imgGameCenter: ImageView? = itemView?.findViewById(R.id.img_game_center)
        var imgAddSticker: ImageView? = itemView?.findViewById(R.id.img_add_sticker)
        var tvGameCenterName: TextView? = itemView?.findViewById(R.id.tv_game_center_name)
        var tvEnterTheHall: TextView? = itemView?.findViewById(R.id.tv_enter_the_hall)
        var tvBotName: TextView? = itemView?.findViewById(R.id.tv_bot_name)
        var tvBotDsc: TextView? = itemView?.findViewById(R.id.tv_bot_dsc)
    }

    class SpacingDecoration(var spacingPx: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val itemPosition = parent.getChildAdapterPosition(view)
            val adapter = parent.adapter

            // The last item gets no right offset; with no adapter attached, every item gets the
            // spacing.
            if (!(adapter != null && itemPosition == adapter.itemCount - 1)) {
                outRect.right = spacingPx // 如果不是最后一个项目，就添加间距
            }
        }
    }

    private inner class ListAdapter : RecyclerListView.SelectionAdapter() {

        inner class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imageReceiver = ImageReceiver()
        }

        // Shows the mini program promo text and logo when promo data is available and not dismissed.
        private fun bindMiniProgramPromo(dotView: DotCounterView?, iconView: ImageView?, textView: TextView?) {
            if (dotView != null && iconView != null && textView != null) {
                // Holders are reused, so everything is hidden first; otherwise a promo from an
                // earlier bind would stay visible.
                dotView.hide()
                textView.visibility = View.GONE
                iconView.visibility = View.GONE
                val adData = miniProgramAdData
                // The promo shows only when both the app id and the promo text are non-empty and
                // it has not been dismissed.
                if (adData != null && activity.getParentActivity() != null && adData.app_id != ""
                    && adData.discovery_pro != "" && !promoDismissed
                ) {
                    textView.visibility = View.VISIBLE
                    dotView.show()
                    textView.text = adData.discovery_pro
                    // Without a context the text still shows, but the logo stays hidden.
                    if (this@DiscoveryView.context != null) {
                        iconView.visibility = View.VISIBLE
                        // A cached logo is set at once; otherwise Glide loads it asynchronously
                        // with a circle crop and the listener sets it.
                        val bitmap: Bitmap? = MiniProgramUtils.getCachedLogo(adData.app_id)
                        if (bitmap != null) {
                            iconView.setImageBitmap(bitmap)
                        } else {
                            Glide.with(this@DiscoveryView.context).asBitmap().listener(LogoLoadListener(iconView))
                                .load(adData.logo).apply(RequestOptions.circleCropTransform()).submit()
                        }
                    }
                }
            }
        }

        private fun openMomentsSend(view: View?) {
            activity.presentFragment(MomentsSendActivity(Bundle()))
        }

        private fun onLogoImageSet(view: ImageView?, receiver: ImageReceiver, set: Boolean, thumb: Boolean) {
            // The bitmap is always applied on the UI thread, whatever thread the receiver reports
            // from.
            AndroidUtilities.runOnUIThread {
                view?.setImageBitmap(receiver.getBitmap())
            }
        }

        // Moves and resizes the icon between its collapsed and expanded place while the list expands or collapses.
        private fun onExpandAnimationUpdate(expend: Ref.BooleanRef, view: ImageView, animator: ValueAnimator) {
            // Collapsing reverses the fraction, so the same formulas run the icon back from the
            // expanded place to the collapsed one.
            val animatedFraction = if (expend.element) {
                animator.animatedFraction
            } else {
                1 - animator.animatedFraction
            }
            // While expandListView is null, an update leaves the icon, its size and the handler
            // progress unchanged.
            if (expandListView != null) {
                // At full expansion this works out to -dp(3) horizontally and, below, -dp(24)
                // vertically, since 65 - 12 - 50 = 3 and 97 - 23 - 50 = 24; at fraction 0 both are
                // zero.
                val translationX = (-(AndroidUtilities.dp(65.0f) - AndroidUtilities.dp(12.0f) - AndroidUtilities.dp(50.0f)) - 0.0f) *
                    animatedFraction + 0.0f
                val translationY = (-(AndroidUtilities.dp(97.0f) - AndroidUtilities.dp(23.0f) - AndroidUtilities.dp(50.0f)) - 0.0f) *
                    animatedFraction + 0.0f
                view.translationX = translationX
                view.translationY = translationY
                val layoutParams = view.layoutParams
                val startSize = AndroidUtilities.dp(26.0f).toFloat()
                // The size grows linearly from dp(26) to dp(50), so at fraction 0.5 it is dp(38),
                // and width and height stay equal.
                val size = ((AndroidUtilities.dp(50.0f) - startSize) * animatedFraction + startSize).toInt()
                layoutParams.width = size
                layoutParams.height = size
                view.layoutParams = layoutParams
                // The handler gets the same fraction as the icon, so the two move in step.
                expandHandler?.setProgress(animatedFraction)
            }
        }

        private fun openMoments(view: View?) {
            StatisticLogger.report(1)
            activity.presentFragment(MomentFragment(Bundle()))
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            val position = holder?.adapterPosition
            // A null holder gives a null position, which matches no row, so it is disabled; shadow
            // and footer rows are never clickable.
            return position == nearbyRow || position == momentsRow || position == gameCenterRow
                || position == miniProgramRow || position == robotsRow || position == stickerRow
                || position == hallRow || position == botRow || position == shareRow
                || position == moreRow || position == inviteRow
        }

        override fun getItemCount(): Int {
            return rowCount
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                // The moment position is checked first, so it gets type 0 even if it equals
                // another row index.
                momentPosition -> 0
                nearbyRow, gameCenterRow, momentsRow, robotsRow, miniProgramRow, hallRow, stickerRow, shareRow,
                botRow, moreRow, inviteRow, topShadowRow, sectionShadowRow, bottomShadowRow, footerRow -> 1
                // Any position not matched above also yields type 2.
                nearbyListRow, gameCenterListRow, robotsListRow, botListRow, stickerListRow -> 2
                hallListRow -> 2
                else -> 2
            }
        }
    }
}
