/*
 * Shows a premium purchase summary as a list of six rows (service, duration, USDT-TRC20 balance,
 * new expiry date, a spacer and the tier description) above a confirm button. The button opens
 * PremiumBuyConfirmActivity with the chosen tier and the coin-mode flag. Row positions are
 * assigned in onCreateView and read by the inner adapter, so the adapter reports zero rows until
 * the view is built. Balance and premium-info notifications refresh single rows. The currency-icon
 * notification ends the progress shown while coin info for the tier is requested, and it decides
 * whether coin buying is supported. Observers are added in onFragmentCreate and removed with the
 * same ids in onFragmentDestroy.
 */
package org.normebex.ui.premium

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.wallet.WalletBaseFragment
import org.normebex.ui.wallet.model.CurrencyIconRes
import org.normebex.ui.wallet.model.fetchMainInfo
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.utils.WalletActions
import java.math.BigDecimal
import java.math.RoundingMode
import x260ky.m720gs.a2m0t.wz00h.R

class PremiumBuyActivity : WalletBaseFragment(), NotificationCenter.NotificationCenterDelegate {
    lateinit var listview: RecyclerListView
    lateinit var listAdapter: PremiumBuyAdapter

    /**
     * Row positions stay -1 and the count stays 0 until onCreateView numbers them, so no position
     * matches a row before then.
     */
    private var rowCount = 0
    private var serviceRowIndex = -1
    private var timeRowIndex = -1
    private var balanceRowIndex = -1
    private var expireRowIndex = -1
    private var separatorRowIndex = -1
    private var addressRowIndex = -1
    /**
     * Set from the currency-icon notification and read when the buy button is tapped, so a tap
     * before that notification arrives passes false.
     */
    private var buyCoinsSupported = false
    /**
     * Expected to be set before onCreateView: the coin-info request runs only when it is non-null,
     * and the expiry row dereferences it with !!.
     */
    var subscriptionTier: PremiumTier? = null

    override fun onFragmentCreate(): Boolean {
        // These three ids match the removals in onFragmentDestroy and the branches in
        // didReceivedNotification.
        notificationCenter.addObserver(this, NotificationCenter.walletBalanceUpdated)
        notificationCenter.addObserver(this, NotificationCenter.premiumInfoUpdated)
        notificationCenter.addObserver(this, NotificationCenter.currencyIconLoaded)
        return true
    }

    private fun loadAssets() {
        WalletActions.fetchAssets(accountId, this)
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.walletBalanceUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.premiumInfoUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.currencyIconLoaded)
    }

    override fun onCreateView(context: Context?): View {
        val rootLayout = android.widget.LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        rootLayout.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(20f), AndroidUtilities.dp(16f), AndroidUtilities.dp(20f))
        fragmentView = rootLayout
        actionBar.setTitle(LocaleController.getStringByKey("PremiumBuy", R.string.PremiumBuy))
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Id -1 is treated as the back action and closes this fragment.
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        // Numbers the rows 0 to 5 in display order, which gives rowCount 6. Reordering these lines
        // reorders the list, and getItemViewType finds the spacer through separatorRowIndex.
        var i = 0
        serviceRowIndex = i++
        timeRowIndex = i++
        balanceRowIndex = i++
        expireRowIndex = i++
        separatorRowIndex =i++
        addressRowIndex = i++
        rowCount = i

        listview = RecyclerListView(context, null, null)
        listview.setLayoutManager(LinearLayoutManager(context))
        listAdapter = PremiumBuyAdapter()
        listview.setAdapter(listAdapter)
        rootLayout.addView(listview)

        val buyButton = TextView(context)
        buyButton.setTextColor(Color.WHITE)
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        val shape = GradientDrawable()
        shape.setCornerRadius(AndroidUtilities.dpFloat(22f).toFloat())
        shape.setColor(Theme.getColor(Theme.keyButtonBackground))
        buyButton.setBackground(shape)
        buyButton.setGravity(Gravity.CENTER)
        buyButton.setText(LocaleController.getString(R.string.PremiumBuyConfirm))
        // Reads subscriptionTier and buyCoinsSupported at tap time, so the confirm screen gets
        // whatever the notifications have set by then.
        buyButton.setOnClickListener {
            presentFragment(PremiumBuyConfirmActivity().also {
                it.subscriptionTier = subscriptionTier
                it.coinMode = buyCoinsSupported
            })
        }

        loadAssets()
        // All four callbacks are no-ops, so rows are refreshed only through the observed
        // notifications.
        fetchMainInfo(accountId, {}, {}, {}, {})
        // The progress shown here is hidden when currencyIconLoaded arrives. With no tier, no
        // request is made and no progress appears.
        subscriptionTier?.let {
            showProgress(onCancel = {})
            walletRequestManager.requestCoinInfo(it.coinType)
        }

        val buyButtonLayout = LayoutHelper.createLinear(240, 44, Gravity.CENTER_HORIZONTAL, 0, 36, 0, 0)
        rootLayout.addView(buyButton, buyButtonLayout)
        return fragmentView
    }

    /**
     * Maps each observed id to its work: balance and premium-info updates rebind one row each, and
     * the icon result closes the progress and sets the coin flag.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletBalanceUpdated) {
            listAdapter.notifyItemChanged(balanceRowIndex)
        } else if (id == NotificationCenter.premiumInfoUpdated) {
            listAdapter.notifyItemChanged(expireRowIndex)
        } else if (id == NotificationCenter.currencyIconLoaded) {
            hideProgress()
            // Expects a CurrencyIconRes as the first argument. The flag becomes true only when the
            // first icon entry has buy_coins_support equal to 1, and a null or empty list leaves
            // the previous value.
            val iconInfo = args[0] as CurrencyIconRes
            if (!iconInfo.icon_info.isNullOrEmpty()) {
                buyCoinsSupported = iconInfo.icon_info?.get(0)?.buy_coins_support == 1
            }
        }
    }

    inner class PremiumBuyAdapter : RecyclerListView.SelectionAdapter() {
        /**
         * Rows are display-only and never selectable.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            return false
        }

        override fun getItemCount(): Int {
            return rowCount
        }

        /**
         * Only the spacer row uses type 1; every other row is a PremiumBuyCell of type 0.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == separatorRowIndex) {
                return 1
            }
            return 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = if (viewType == 1) {
                View(parentActivity).apply {
                    // Plain spacer view of height 20 from LayoutHelper that separates the details
                    // card from the description card.
                    this.layoutParams = LayoutHelper.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20)
                }
            } else {
                PremiumBuyCell(parentActivity)
            }
            return RecyclerListView.ListViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Spacer holders need no binding. The type argument to bind picks the rounded corners:
            // 0 for the top row of a card, 1 for its bottom row, 2 for a standalone card and -1
            // for square middle rows.
            if (holder.itemViewType == 0) {
                val cell = holder.itemView as PremiumBuyCell

                if (position == serviceRowIndex) {
                    val title = LocaleController.getString(R.string.PremiumService)
                    val value = LocaleController.getString(R.string.PremiumServiceValue)
                    cell.bind(title, value, 0, true)
                } else if (position == timeRowIndex) {
                    val title = LocaleController.getString(R.string.PremiumTime)
                    // Uses the singular text only when months is exactly 1; a null tier falls
                    // through to the plural text.
                    val resId = if (subscriptionTier?.months == 1) R.string.PremiumOrderMonth else R.string.PremiumOrderMonths
                    val value = LocaleController.formatString(resId, subscriptionTier?.months)
                    cell.bind(title, value, -1, true)
                } else if (position == balanceRowIndex) {
                    val wallet = getWalletInfo()
                    val assetBalances = wallet.assets.balance
                    // Only the first USDT-TRC20 entry is shown, truncated to two decimals, so
                    // 12.3456 becomes 12.34. With no match the row shows the currency code alone.
                    val assetBalancesList = assetBalances.filter {
                        it.currencyCode == "USDT-TRC20"
                    }
                    var balance = ""
                    if (assetBalancesList.isNotEmpty()) {
                        balance = BigDecimal(assetBalancesList[0].amount).setScale(2, RoundingMode.DOWN).toString()
                    }
                    val title = LocaleController.getString(R.string.PremiumBalance)
                    cell.bind(title, balance + " " + "USDT-TRC20", -1, true)
                } else if (position == expireRowIndex) {
                    // Extends an existing expiry, or starts from now when none is stored, adding
                    // months as 30-day blocks; for example, 3 months is 3*30*86400 = 7,776,000
                    // seconds.
                    val formattedExpireTime = if (userConfig.premiumExpireTime > 0) {
                        // The stored expiry is added in the same unit as the period, then scaled
                        // by 1000 to match the milliseconds the else branch builds from
                        // System.currentTimeMillis().
                        val expireTime = (userConfig.premiumExpireTime + ( subscriptionTier!!.months * 30 * 24 * 60 * 60)) * 1000L
                        AndroidUtilities.formatDate(expireTime, "yyyy-MM-dd")
                    } else {
                        val timePeriod = (subscriptionTier!!.months * 30 * 24 * 60 * 60 * 1000L)
                        AndroidUtilities.formatDate(System.currentTimeMillis() + timePeriod, "yyyy-MM-dd")
                    }
                    val title = LocaleController.getString(R.string.PremiumExpireTime)
                    val value = LocaleController.formatString(R.string.PremiumOrderExpireTime, formattedExpireTime)
                    // Last row of the details card, so its bottom corners are rounded and it has
                    // no divider.
                    cell.bind(title, value, 1, false)
                } else if (position == addressRowIndex) {
                    // The tier description sits alone in its own fully rounded card with an empty
                    // value.
                    cell.bind(subscriptionTier?.description, "", 2, false)
                }
            }
        }

        /**
         * A 44dp row with a title at the start, a value at the end, a background whose corners
         * bind reshapes, and an optional divider at the bottom.
         */
        inner class PremiumBuyCell(context: Context) : FrameLayout(context) {
            val titleView = TextView(context)
            val valueView = TextView(context)
            var showDivider = false
            /**
             * The drawable becomes the cell's own background, so corner changes made in bind show
             * without replacing it.
             */
            val backgroundDrawable = GradientDrawable().also { this.background = it }

            init {
                this.setPadding(AndroidUtilities.dp(16f), 0, 0, 0)
                backgroundDrawable.setColor(Theme.getColor(Theme.keyCellBackground))
                titleView.setTextColor(Theme.getColor(Theme.keyCellText))
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                titleView.setGravity(Gravity.CENTER)

                valueView.setTextColor(Theme.getColor(Theme.keyCellText))
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                valueView.setGravity(Gravity.CENTER)

                this.addView(titleView, LayoutHelper.createFrameGravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.START))
                this.addView(valueView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.CENTER_VERTICAL or Gravity.END, 0f, 0f, 16f, 0f))
            }

            fun bind(title: String?, value: String, type: Int, showDivider: Boolean) {
                // Stored for onDraw. Recycled cells get both the flag and the corners reset on
                // every bind.
                this.showDivider = showDivider
                titleView.setText(title)
                valueView.setText(value)

                when(type) {
                    0 -> {
                        // Radii come in x/y pairs for top-left, top-right, bottom-right and
                        // bottom-left, so this rounds only the top corners.
                        backgroundDrawable.setCornerRadii(
                            floatArrayOf(
                                AndroidUtilities.dpFloat(8f).toFloat(),
                                AndroidUtilities.dpFloat(8f).toFloat(),
                                AndroidUtilities.dpFloat(8f).toFloat(),
                                AndroidUtilities.dpFloat(8f).toFloat(),
                                0f,
                                0f,
                                0f,
                                0f
                            )
                        )
                    }
                    1 -> {
                        // Same pair order as above, rounding only the bottom corners.
                        backgroundDrawable.setCornerRadii(
                            floatArrayOf(
                                0f,
                                0f,
                                0f,
                                0f,
                                AndroidUtilities.dpFloat(8f).toFloat(),
                                AndroidUtilities.dpFloat(8f).toFloat(),
                                AndroidUtilities.dpFloat(8f).toFloat(),
                                AndroidUtilities.dpFloat(8f).toFloat()
                            )
                        )
                    }
                    2 -> {
                        backgroundDrawable.setCornerRadius(AndroidUtilities.dpFloat(8f).toFloat())
                    }
                    else -> {
                        backgroundDrawable.setCornerRadius(0f)
                    }
                }
            }

            override fun onDraw(canvas: Canvas) {
                super.onDraw(canvas)
                if (showDivider) {
                    // The line runs from a 16dp inset to the right edge, 1dp above the bottom.
                    canvas.drawLine(AndroidUtilities.dpFloat(16f).toFloat(), (measuredHeight - AndroidUtilities.dpFloat(1f).toFloat()), measuredWidth.toFloat(), (measuredHeight - AndroidUtilities.dpFloat(1f).toFloat()),
                        Paint(Theme.dividerPaint)
                    )
                }
            }

            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                val w = MeasureSpec.getSize(widthMeasureSpec)
                // Keeps the parent's width but forces a 44dp height regardless of the height spec.
                setMeasuredDimension(w, AndroidUtilities.dp(44f))
            }
        }
    }
}
