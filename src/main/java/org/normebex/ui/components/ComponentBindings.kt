/*
 * Data binding adapters that let layout XML attributes drive image, list, chart, scrolling-banner
 * and background setup on views. Generated binding code calls each annotated function when its
 * attribute is bound, passing the view and the bound value, and the function hands that value to
 * the view's own setter. The functions keep no state and do not depend on each other.
 */
package org.normebex.ui.components

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Consumer
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.view.ChartView
import org.normebex.ui.wallet.view.TextBannerView
import x260ky.m720gs.a2m0t.wz00h.R

object ComponentBindings {
    /**
     * Image binding adapters
     */
    @BindingAdapter("imgClick")
    @JvmStatic
    fun bindImgClick(view: BackupImageView, click: Consumer<View>) {
        // The consumer receives the clicked image view itself, not a value derived from it.
        view.setOnClickListener {
            click.accept(view)
        }
    }

    @BindingAdapter("drawableEnd")
    @JvmStatic
    fun bindDrawableEnd(tv: TextView, drawable: Drawable?) {
        // compoundDrawables returns four slots, and only the end slot is replaced. The other three
        // are passed back so existing icons stay, and a null drawable clears the end slot.
        val oldDraw = tv.compoundDrawables
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
            oldDraw[0],
            oldDraw[1],
            drawable,
            oldDraw[3]
        )
    }


    @BindingAdapter("imgUrl")
    @JvmStatic
    fun bindImageUrl(view: BackupImageView, url: String) {
        // An empty URL returns early, so the view keeps whatever image and corner radius it
        // already had.
        if (url.isEmpty()) return
        view.setRoundRadius(AndroidUtilities.dp(6f))
        view.setImage(url, null, null)
    }

    @BindingAdapter("imageStroke")
    @JvmStatic
    fun bindImageStroke(view: BackupImageView, enabled: Boolean) {
        view.setStrokeEnabled(enabled)
    }

    @BindingAdapter("imageBitmap")
    @JvmStatic
    fun bindImageBitmap(view: ImageView, bitmap: Bitmap?) {
        view.setImageBitmap(bitmap)
    }

    @BindingAdapter("imageDrawable")
    @JvmStatic
    fun bindImageDrawable(view: ImageView, drawable: Drawable) {
        view.setImageDrawable(drawable)
    }

    /**
     * Recyclerview binding adapters
     */
    @BindingAdapter("adapter")
    @JvmStatic
    fun bindAdapter(view: RecyclerView, adapter: RecyclerView.Adapter<*>?) {
        // A null adapter leaves the currently attached adapter in place instead of detaching it.
        if (adapter != null) {
            view.adapter = adapter
        }
    }


    /**
     * ChartView binding adapters
     */
    @BindingAdapter("chartData")
    @JvmStatic
    fun bindChartData(view: ChartView, data: WalletModel.ChartModel) {
        view.setData(data)
    }

    @BindingAdapter("chartColor")
    @JvmStatic
    fun bindChartColor(view: ChartView, color: Int) {
        view.setLineColor(color)
    }

    @BindingAdapter("chartGradient")
    @JvmStatic
    fun bindChartGradient(view: ChartView, res: Int) {
        view.setBackgroundResource(res)
    }

    @BindingAdapter("looperRes")
    @JvmStatic
    @SuppressLint("RtlHardcoded")
    fun bindLooperRes(view: TextBannerView, res: ArrayList<WalletModel.AssetDetails.AssetInfoItem>) {
        // mutate gives this banner its own drawable state, so later changes to it do not spread to
        // other users of the same resource.
        val drawable =
            view.context.resources.getDrawable(R.drawable.btn_dw_home_ad).mutate()
        view.setItemsWithIcon(
            res,
            drawable,
            12, Gravity.LEFT
        )
    }

    @BindingAdapter("looperInterval")
    @JvmStatic
    fun bindLooperInterval(view: TextBannerView, interval: Int) {
        view.setInterval(interval)
    }

    @BindingAdapter("looperClick")
    @JvmStatic
    fun bindLooperClick(view: TextBannerView, consumer: Consumer<String>) {
        // Only the string from the banner listener is forwarded; its second argument is dropped.
        view.setListener { s, _ -> consumer.accept(s) }
    }

    @BindingAdapter("bgRes")
    @JvmStatic
    fun bindBgRes(view: View, res: Int) {
        view.setBackgroundResource(res)
    }
    @BindingAdapter("bgColor")
    @JvmStatic
    fun bindBgColor(view: View, color: Int) {
        view.setBackgroundColor(color)
    }
    @BindingAdapter("bgDrawable")
    @JvmStatic
    fun bindBgDrawable(view: View, res: Drawable) {
        view.background = res
    }
    @BindingAdapter("bgSelector")
    @JvmStatic
    fun bindBgSelector(view: View, res: StateListDrawable) {
        view.setBackgroundDrawable(res)
    }
}
