package org.normebex.ui.wallet

import android.app.Activity
import org.normebex.messenger.AndroidUtilities

/** Tells the host activity that a wallet page paused: the keyboard the page may have opened closes. */
fun Activity.onFragmentPaused() {
    AndroidUtilities.hideKeyboard(this)
}
