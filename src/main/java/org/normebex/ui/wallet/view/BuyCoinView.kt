/*
 * Builds the coin purchase panel. It inflates a data-bound layout, creates a BuyCoinViewModel2
 * over the host fragment and that binding, and wires three lists: coin types in a 3-column grid,
 * pay channels in a horizontal row and rates in a vertical list. Each list's adapter is also
 * handed to the view model so it can feed it. BuyCoinStyle gathers the theme colours, drawables
 * and the two spanned help texts that the layout binds to, and those texts carry clickable spans
 * that call back into the view model or push a fragment on the host. Loading starts at the very
 * end of construction, once every adapter is attached.
 */
package org.normebex.ui.wallet.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.dalberia.app.databinding.BuyCoinViewBinding

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController.getString
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.VirtualCurrencyActivity
import org.normebex.ui.wallet.adapter.BuyCoinPayIconAdapter
import org.normebex.ui.wallet.adapter.BuyCoinRateListAdapter
import org.normebex.ui.wallet.adapter.CoinTypeAdapter
import org.normebex.ui.wallet.viewModel.BuyCoinViewModel2

import x260ky.m720gs.a2m0t.wz00h.R

class BuyCoinView (context: Context, val baseFragment: BaseFragment, defaultCoinType: String): FrameLayout(context) {

  /**
   * Declared with an initializer above the init block, so it already holds the constructor
   * argument when the rate adapter is built there.
   */
  var coinType: String = defaultCoinType
  private var hostContext: Context? = null
  private lateinit var binding: BuyCoinViewBinding
  var viewModel: BuyCoinViewModel2
  private var style: BuyCoinStyle
  /**
   * Its null initializer runs before the init block because property initializers and init blocks
   * run in source order; moving this declaration below init would wipe the adapter assigned there.
   */
  private var coinAdapter: CoinTypeAdapter? = null

  init {
    binding = BuyCoinViewBinding.inflate(LayoutInflater.from(context))
    // The view model must exist before the style and the adapters, since both take it as an
    // argument.
    viewModel = BuyCoinViewModel2(baseFragment, binding)
    style = BuyCoinStyle()
    coinAdapter = CoinTypeAdapter(style, viewModel)
    // The same adapter instance goes to the view model and to the grid, so whatever the view model
    // puts into it shows in the list.
    viewModel.payTypeAdapter = coinAdapter
    binding.style = BuyCoinStyle()
    binding.viewModel = viewModel
    binding.coinList.layoutManager = GridLayoutManager(context, 3)
    binding.coinList.adapter = coinAdapter
    binding.payIconList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    val payIconAdapter = BuyCoinPayIconAdapter(context, viewModel)
    viewModel.channelAdapter = payIconAdapter
    binding.payIconList.adapter = payIconAdapter
    // Without LinkMovementMethod the ClickableSpans in the question texts would be drawn but would
    // never receive taps.
    binding.questionText.movementMethod = LinkMovementMethod.getInstance()
    binding.rateList.layoutManager = LinearLayoutManager(context)
    val rateAdapter = BuyCoinRateListAdapter(coinType)
    viewModel.rateListAdapter = rateAdapter
    binding.rateList.adapter = rateAdapter
    addView(binding.root)
    // Runs last so the view model's results land in adapters that are already attached to their
    // lists.
    viewModel.loadOrderPayType(baseFragment.currentAccount, coinType)
  }

  /**
   * Inner so that its text builders can reach the outer viewModel and baseFragment. Every value is
   * read from Theme once, when an instance is constructed, so a later theme switch only shows up
   * in a new instance.
   */
  inner class BuyCoinStyle {
    val mainTextColor = Theme.getColor("key_buy_coin_main_text")
    val selectedTextColor = Theme.getColor("key_buy_coin_selected_text")
    val promptTextColor = Theme.getColor("key_buy_coin_prompt_text")
    val roundedShape = Theme.createRoundRectDrawable(AndroidUtilities.dp(10f), Theme.getColor(Theme.KEY_ACCENT))
    val checkedButtonBackground = createStateDrawable(Theme.getColor("key_buy_coin_checked_button_bg"))
    /**
     * A ColorStateList takes the first state set that matches, so enabled views get the
     * checked-text colour and disabled ones get the unchecked-text colour.
     */
    val buttonTextColors = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        ),
        intArrayOf(
            Theme.getColor("key_buy_coin_button_checked_text"),
            Theme.getColor("key_buy_coin_button_unchecked_text")
        )
    )
    val containerColor = Theme.getColor("key_buy_coin_container_bg")
    val cornerlessBackground = createBorderedDrawable(Theme.getColor("key_buy_coin_container_bg"))
    val roundedBackground = createBorderedDrawable(
        Theme.getColor("key_buy_coin_container_bg"),
        AndroidUtilities.dp(10f).toFloat()
    )
    val promptBackground = createBorderedDrawable(
        Theme.getColor("key_buy_coin_container_bg"),
        AndroidUtilities.dp(10f).toFloat()
    )
    val underlineColor = Theme.getColor("key_buy_coin_edit_underline")
    /**
     * Built eagerly, but the spans read the view model only when tapped, so help data loaded after
     * construction is still used.
     */
    val questionText: SpannableStringBuilder = buildQuestionText()
    val walletQuestionText: SpannableStringBuilder = buildWalletQuestionText()
    val questionTextColor = Theme.getColor("key_buy_coin_question_text")
    val sectionBackground = createBorderedDrawable(Theme.getColor("graySection"))
  }

  /**
   * Joins a red notice, four plain prompt strings, a help link, the localized "or" word and a
   * support link into one text. The help link opens VirtualCurrencyActivity with the recharge help
   * URL. The support link opens the online service and carries a BadgeIconSpan over its whole
   * text.
   */
  fun buildQuestionText(): SpannableStringBuilder {
    val sb = SpannableStringBuilder()
    val noticeText = SpannableString(getString("buyCoinQuestionText1", R.string.buyCoinQuestionText1))
    // Exclusive at both ends, so text added at either edge does not take the colour.
    noticeText.setSpan(ForegroundColorSpan(Theme.getColor("key_red_notice_color")), 0, noticeText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    sb.append(noticeText)
    sb.append(getString("buyCoinQuestionText2", R.string.buyCoinQuestionText2))
    sb.append(getString("buyCoinQuestionText3", R.string.buyCoinQuestionText3))
    sb.append(getString("buyCoinQuestionText4", R.string.buyCoinQuestionText4))
    sb.append(getString("buyCoinQuestionText5", R.string.buyCoinQuestionText5))
    val helpLink = SpannableString(getString("buyCoinQuestionHelp", R.string.buyCoinQuestionHelp))
    helpLink.setSpan(object : ClickableSpan() {
      override fun onClick(v: View) {
        // A null or empty help URL makes the tap do nothing instead of opening a page with no
        // address.
        if (viewModel.getRechargeHelp().isNullOrEmpty()) {
          return
        }
        val bundle = Bundle()
        bundle.putString("url", viewModel.getRechargeHelp())
        baseFragment.presentFragment(VirtualCurrencyActivity(bundle))
      }

      // Replaces the default link look with no underline and the accent colour instead of the link
      // colour.
      override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        ds.color = Theme.getColor(Theme.KEY_ACCENT)
      }
    }, 0, helpLink.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    sb.append(helpLink)
    // Padded with spaces because the neighbouring strings are appended with no separator.
    sb.append(" " + getString("buyCoinOr", R.string.buyCoinOr) + " ")
    val csText = getString("buyCoinSupport", R.string.buyCoinSupport)
    val supportLink = SpannableString(csText)
    val icon = Theme.getTintedDrawable(Theme.getColor(Theme.KEY_ACCENT), R.drawable.icon_customer)
    icon!!.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
    supportLink.setSpan(object : ClickableSpan() {
      override fun onClick(widget: View) {
        viewModel.openOnlineService()
      }

      override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        ds.color = Theme.getColor(Theme.KEY_ACCENT)
      }
    }, 0, csText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    // INCLUSIVE_EXCLUSIVE lets the badge span grow if text is inserted at its start, unlike the
    // exclusive click span over the same range.
    supportLink.setSpan(
        BadgeIconSpan(
            Theme.getColor(Theme.KEY_BADGE_BACKGROUND),
            Color.WHITE
        ),
        0, csText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    sb.append(supportLink)
    return sb
  }

  /**
   * Wallet variant of buildQuestionText. The second prompt string has its "u1" marker replaced
   * with the highlighted wallet name, and a different fourth prompt string is used. Its help link
   * opens the online service instead of a URL page.
   */
  fun buildWalletQuestionText(): SpannableStringBuilder {
    val qt = getString("buyCoinQuestionText2_", R.string.buyCoinQuestionText2_)
    val walletPart = SpannableStringBuilder(qt)
    // Replace the "u1" placeholder with the highlighted wallet name
    val nameStart = walletPart.indexOf("u1")
    val walletText = getString("EEWallet", R.string.EEWallet)
    walletPart.replace(nameStart, nameStart + 2, walletText)
    // The range is taken after the replacement, so it covers the inserted name. For example,
    // nameStart 5 and a name of 8 chars colour chars 5 to 13. The colour is fixed and ignores the
    // theme.
    walletPart.setSpan(ForegroundColorSpan(-543488), nameStart, nameStart + walletText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    val sb = SpannableStringBuilder()
    val noticeText = SpannableString(getString("buyCoinQuestionText1", R.string.buyCoinQuestionText1))
    noticeText.setSpan(ForegroundColorSpan(Theme.getColor("key_red_notice_color")), 0, noticeText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    sb.append(noticeText)
    sb.append(walletPart)
    sb.append(getString("buyCoinQuestionText3", R.string.buyCoinQuestionText3))
    sb.append(getString("buyCoinQuestionText4_", R.string.buyCoinQuestionText4_))

    val helpLink = SpannableString(getString("buyCoinQuestionHelp", R.string.buyCoinQuestionHelp))
    // Unlike the general text, tapping help here goes to the online service, which is the same
    // action as the support link.
    helpLink.setSpan(object : ClickableSpan() {
      override fun onClick(v: View) {
        viewModel.openOnlineService()
      }

      override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        ds.color = Theme.getColor(Theme.KEY_ACCENT)
      }
    }, 0, helpLink.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    sb.append(helpLink)
    sb.append(" " + getString("buyCoinOr", R.string.buyCoinOr) + " ")
    val csText = getString("buyCoinSupport", R.string.buyCoinSupport)
    val supportLink = SpannableString(csText)
    val icon = Theme.getTintedDrawable(Theme.getColor(Theme.KEY_ACCENT), R.drawable.icon_customer)
    icon!!.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
    supportLink.setSpan(object : ClickableSpan() {
      override fun onClick(widget: View) {
        viewModel.openOnlineService()
      }

      override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        ds.color = Theme.getColor(Theme.KEY_ACCENT)
      }
    }, 0, csText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    supportLink.setSpan(
        BadgeIconSpan(
            Theme.getColor(Theme.KEY_BADGE_BACKGROUND),
            Color.WHITE
        ),
        0, csText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    sb.append(supportLink)
    return sb
  }

}
