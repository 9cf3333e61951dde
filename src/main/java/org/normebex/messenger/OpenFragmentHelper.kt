package org.normebex.messenger

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import java.util.Locale

import org.normebex.messenger.browser.BrowserLauncher
import org.normebex.ui.ActionBar.ActionBarLayout
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.VirtualCurrencyActivity
import org.normebex.ui.components.BulletinFactory
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.fans.FansFragment
import org.normebex.ui.miniProgram.activity.MiniProgramHomeActivity
import org.normebex.ui.moment.MomentManager
import org.normebex.ui.ptactivities.MainActivity_V2
import org.normebex.ui.wallet.AssetDetailActivity
import org.normebex.ui.wallet.ChargeActivity
import org.normebex.ui.wallet.WithdrawActivity
import org.normebex.ui.walletactivities.DigitalWalletActivity

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Open wallet page, reuse if already opened
 */
fun openWalletPage(parentLayout: ActionBarLayout) {
    // Check if WithdrawActivity is already opened
    val existingFragment = parentLayout.findFragment(WithdrawActivity::class.java)
    // Reusing an open WithdrawActivity avoids stacking a second copy. When a new one is created,
    // prepareToPresent always runs before presentFragment.
    if (existingFragment != null) {
        // Already opened, reuse it
        parentLayout.showExistingFragment(WithdrawActivity::class.java)
    } else {
        // Not opened, create new one
        parentLayout.prepareToPresent()
        parentLayout.presentFragment(WithdrawActivity())
    }
}

/**
 * Open wallet page from BaseFragment
 */
fun openWalletPage(fragment: BaseFragment) {
    // Uses the fragment's own parentLayout, so the page opens in that fragment's stack.
    openWalletPage(fragment.parentLayout)
}

/**
 * Shows the text as a bulletin with a clickable "@Wallet" link, or as a toast if the text has no such link.
 */
fun showWalletLinkBulletin(fragment: BaseFragment, text: String) {
    // Only the first "@Wallet" becomes a link. Without one, a plain toast is shown and no bulletin
    // is built.
    val linkTextIndex = text.indexOf("@Wallet")
    if (linkTextIndex < 0) {
        AndroidUtilities.showToast(text, fragment.getContext())
        return
    }
    val linkTextColor = Theme.getColor(Theme.walletLinkColorKey)
    val message = SpannableStringBuilder(text)
    val clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            openWalletSheet(fragment)
        }

        // Replaces the default link styling with the theme's wallet color and no underline. The
        // color is read once, when the bulletin is built.
        override fun updateDrawState(ds: TextPaint) {
            ds.color = linkTextColor
            ds.isUnderlineText = false
        }
    }
    // The span covers exactly the first "@Wallet" match, e.g. "Go to @Wallet" links indices 6 to
    // 13. Text typed at either edge stays outside it.
    message.setSpan(clickableSpan, linkTextIndex, linkTextIndex + "@Wallet".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    val bulletin = BulletinFactory.SimpleLayout(fragment.getContext(), null)
    bulletin.setLayoutBackground(ContextCompat.getColor(fragment.getContext(), R.color.bulletinWalletBg))
    bulletin.setMinimumHeight(0)
    bulletin.imageView.setVisibility(View.GONE)
    bulletin.textView.setLayoutParams(LayoutHelper.createFrame(-1f, -2f, Gravity.CENTER, 16f, 10f, 16f, 10f))
    bulletin.textView.setSingleLine(false)
    bulletin.textView.setGravity(Gravity.CENTER)
    bulletin.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
    bulletin.textView.setText(message)
    // Without LinkMovementMethod, taps on the ClickableSpan would not reach onClick.
    bulletin.textView.setMovementMethod(LinkMovementMethod.getInstance())
    // show() runs before the parent lookup below. That parent gets 8dp side margins only if it is
    // a ViewGroup with FrameLayout params; otherwise the margins are skipped.
    BulletinFactory.make(fragment, bulletin, 5000).show()
    (bulletin.parent as? ViewGroup)?.let { parent ->
        val params = parent.layoutParams as? FrameLayout.LayoutParams
        params?.leftMargin = AndroidUtilities.dp(8f)
        params?.rightMargin = AndroidUtilities.dp(8f)
        parent.requestLayout()
    }
}

/**
 * Open virtual currency page, reuse if already opened
 * Note: Fragment is always VirtualCurrencyActivity, only URL changes
 */
fun openVirtualCurrency(parentLayout: ActionBarLayout) {
    // Check if VirtualCurrencyActivity is already opened
    val existingFragment = parentLayout.findFragment(VirtualCurrencyActivity::class.java)
    // Reuse requires the open page's originalUrl to equal the current URL. On a mismatch a new
    // instance is presented instead.
    if (existingFragment != null && existingFragment.originalUrl == MomentManager.getInstance().getVirtualCurrencyUrl()) {
        // Already opened, reuse it
        parentLayout.showExistingFragment(VirtualCurrencyActivity::class.java)
    } else {
        // Not opened or different URL, create new one with current MomentManager URL
        parentLayout.prepareToPresent()
        val currencyArgs = android.os.Bundle()
        currencyArgs.putString("url", MomentManager.getInstance().getVirtualCurrencyUrl())
        currencyArgs.putBoolean("showNav", false)
        currencyArgs.putBoolean("swipeBackEnabled", false)
        parentLayout.presentFragment(VirtualCurrencyActivity(currencyArgs))
    }
}

/**
 * Open virtual currency page from BaseFragment
 */
fun openVirtualCurrency(fragment: BaseFragment) {
    openVirtualCurrency(fragment.parentLayout)
}

/**
 * Open wallet page with coinType parameter
 * @param parentLayout The parent layout
 * @param coinType The coin type (e.g., "usdt-trc20", "usdh-trc20")
 */
fun openCoinTypeWallet(parentLayout: ActionBarLayout, coinType: String?) {
    // Only the exact lowercase strings "usdt-trc20" and "usdh-trc20" pass. Null or "USDT-TRC20"
    // shows the unsupported dialog and returns.
    if (coinType != "usdt-trc20" && coinType != "usdh-trc20") {
        val builder = AlertDialog2(parentLayout.getContext(), 0)
        builder.setMessage(LocaleController.getString("BuyCoinTypeNotSupported", R.string.BuyCoinTypeNotSupported))
        builder.setCancelable(true)
        builder.setButton(DialogInterface.BUTTON_POSITIVE, LocaleController.getString("OK", R.string.OK), ::dismissDialog)
        builder.show()
        return
    }
    // Check if AssetDetailActivity is already opened
    val existingFragment = parentLayout.findFragment(AssetDetailActivity::class.java)
    // An open AssetDetailActivity is reused only when it was opened for the requested coinType.
    if (existingFragment != null && existingFragment.getArguments()?.getString("coinType") == coinType?.uppercase(Locale.ROOT)) {
        // Already opened, reuse it
        parentLayout.showExistingFragment(AssetDetailActivity::class.java)
    } else {
        // Not opened or different coin type, create new one with coinType argument
        parentLayout.prepareToPresent()
        val fragment: BaseFragment = AssetDetailActivity()
        val args = android.os.Bundle()
        // coinType is non-null past the check. Locale.ROOT keeps the result independent of device
        // locale, so "usdt-trc20" becomes "USDT-TRC20".
        args.putString("coinType", coinType?.uppercase(Locale.ROOT))
        fragment.setArguments(args)
        parentLayout.presentFragment(fragment)
    }
}

/**
 * Open wallet page from BaseFragment with coinType parameter
 */
fun openCoinTypeWallet(fragment: BaseFragment, coinType: String) {
    openCoinTypeWallet(fragment.parentLayout, coinType)
}

/**
 * Matches the button-listener signature. A null dialog is ignored.
 */
private fun dismissDialog(dialog: DialogInterface?, which: Int) {
    dialog?.dismiss()
}

/**
 * Open wallet home page, reuse if already opened
 */
fun openWalletHome(parentLayout: ActionBarLayout) {
    val existingFragment = parentLayout.findFragment(ChargeActivity::class.java)
    if (existingFragment != null) {
        // Already opened, reuse it
        parentLayout.showExistingFragment(ChargeActivity::class.java)
    } else {
        // Not opened, create new one
        parentLayout.prepareToPresent()
        parentLayout.presentFragment(ChargeActivity())
    }
}

/**
 * Open wallet home page from BaseFragment
 */
fun openWalletHome(fragment: BaseFragment) {
    openWalletHome(fragment.parentLayout)
}

fun openWalletActivity(parentLayout: ActionBarLayout) {
    val existingFragment = parentLayout.findFragment(MainActivity_V2::class.java)
    if (existingFragment != null) {
        // Presents DigitalWalletActivity only when MainActivity_V2 is in this layout, and always
        // as a new instance. Otherwise nothing happens.
        val activity = DigitalWalletActivity()
        parentLayout.presentFragment(activity)
    }
}

/**
 * Removes two fragments and notifies listeners
 */
fun popToSecondLevel(fragment: BaseFragment) {
    val fragmentsToClose = 2
    fragment.removeFragments(fragmentsToClose)
    fragment.getNotificationCenter().postNotificationName(org.normebex.messenger.NotificationCenter.stackPopped)
}

/**
 * Removes all but one fragment of this fragment's layout stack and notifies listeners
 */
fun popToTopFragment(fragment: BaseFragment) {
    val layout = fragment.parentLayout
    // Passes the stack size minus one, e.g. 3 for a stack of 4 fragments.
    val targetIndex = layout.fragmentsStack.size - 1
    fragment.removeFragments(targetIndex)
    // stackPopped is posted only after removeFragments has been called.
    fragment.getNotificationCenter().postNotificationName(org.normebex.messenger.NotificationCenter.stackPopped)
}

/**
 * Open fans page
 */
fun openFansPage(parentLayout: ActionBarLayout, bundle: Bundle? = null) {
    openFansPage(parentLayout, bundle, false)
}

/**
 * Open fans page
 */
fun openFansPage(parentLayout: ActionBarLayout, bundle: Bundle? = null, withAnimation: Boolean = false) {
    // Both branches push a fresh FansFragment, so an existing one on the stack never prevents
    // adding another.
    if (parentLayout.hasFragment(FansFragment::class.java)) {
        parentLayout.presentFragment(FansFragment(bundle), false, !withAnimation)
    } else {
        parentLayout.presentFragment(FansFragment(bundle), false, !withAnimation)
    }
}
/**
 * Open moment page in the browser
 */
fun openMomentPage(fragment: BaseFragment) {
    val url = MomentManager.getInstance().getMomentUrl()
    BrowserLauncher.openUrl(fragment.parentLayout.getContext(), url)
}
fun openGameLive(parentLayout: ActionBarLayout, roomId: Long? = null, appData: OrderApi.AppData? = null) {
    var finalUrl = MomentManager.getInstance().getGameLiveUrl()
    if (roomId != null) {
        // Parameters are appended with "&", with roomid before the appData ones. For example,
        // roomId 42 adds "&roomid=42".
        finalUrl += "&roomid=$roomId"
    }
    if (appData != null) {
        finalUrl += "&token=${appData.getToken()}&entryUid=${appData.getEntryUid()}&appletid=${appData.getAppid()}&url=${android.net.Uri.encode(appData.getUrl())}"
    }
    FileLog.p("openGameLive url = ${finalUrl.substringBefore("&token=")}")
    BrowserLauncher.openUrl(parentLayout.getContext(), finalUrl)
}

fun openGameLive(fragment: BaseFragment, roomId: Long? = null, appData: OrderApi.AppData? = null) {
    openGameLive(fragment.parentLayout, roomId, appData)
}

/**
 * Open mini program page, reuse if already opened
 */
fun openMiniProgram(parentLayout: ActionBarLayout) {
    // Check if mini program activity is already opened
    val existingFragment = parentLayout.findFragment(MiniProgramHomeActivity::class.java)
    if (existingFragment != null) {
        // Already opened, reuse it
        parentLayout.showExistingFragment(MiniProgramHomeActivity::class.java)
    } else {
        // Not opened, create new one
        parentLayout.prepareToPresent()
        parentLayout.presentFragment(MiniProgramHomeActivity())
    }
}

/**
 * Open mini program page from BaseFragment
 */
fun openMiniProgram(fragment: BaseFragment) {
    openMiniProgram(fragment.parentLayout)
}

fun openWebPage(parentLayout: ActionBarLayout) {
    val url = MomentManager.getInstance().getWebPageUrl()
    BrowserLauncher.openUrl(parentLayout.getContext(), url)
}

fun openWebPage(fragment: BaseFragment) {
    openWebPage(fragment.parentLayout)
}

fun openWalletSheet(fragment: BaseFragment) {
    // Looks up "Wallet" through the MessagesController of the fragment's current account.
    org.normebex.messenger.MessagesController.getInstance(fragment.getCurrentAccount()).openByUserName("Wallet", fragment, 1)
}

fun setMainActivityEnabled(parentLayout: ActionBarLayout) {
    val existingFragment = parentLayout.findFragment(MainActivity_V2::class.java)
    // Welcome mode is switched on only when MainActivity_V2 is in this layout.
    if (existingFragment != null) {
        existingFragment.showWelcomeMode(true)
    }
}

/**
 * Opens the app market (the apps the server advertises) in the browser.
 */
fun openAdPage(parentLayout: ActionBarLayout) {
    BrowserLauncher.openUrl(parentLayout.getContext(), MomentManager.getInstance().getBaseUrl() + "/market")
}

/**
 * Opens the mini program center; with a live room's app data the center opens that app's page.
 */
fun openMiniProgramCenter(fragment: BaseFragment, smallapp: OrderApi.AppData? = null) {
    val url = smallapp?.getUrl()
    val activity = fragment.getParentActivity()
    if (!url.isNullOrEmpty() && activity is androidx.fragment.app.FragmentActivity &&
        org.normebex.ui.miniProgram.MiniProgramUtils.openUrlIfMiniProgram(activity, url, -1)) {
        return
    }
    fragment.presentFragment(org.normebex.ui.miniProgram.activity.MiniProgramCenterFragment())
}

/**
 * Opens the moments page in the browser for an app (its app data signs the page in), from the
 * given entry (source).
 */
fun openMomentPageForApp(fragment: BaseFragment, roomId: Long?, smallapp: OrderApi.AppData?, source: Int, extra: String?) {
    var url = MomentManager.getInstance().getMomentUrl() + "&source=$source"
    if (roomId != null) {
        url += "&roomid=$roomId"
    }
    if (smallapp != null) {
        url += "&token=${smallapp.getToken()}&entryUid=${smallapp.getEntryUid()}&appletid=${smallapp.getAppid()}"
    }
    if (extra != null) {
        url += "&$extra"
    }
    BrowserLauncher.openUrl(fragment.parentLayout.getContext(), url)
}
