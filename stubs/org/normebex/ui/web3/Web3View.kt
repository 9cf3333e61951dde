package org.normebex.ui.web3

import android.widget.FrameLayout
import org.normebex.ui.ActionBar.BaseFragment

/**
 * Stand-in for the web3 wallet page, an outside wallet engine that is not rebuilt here: an empty
 * page beside the wallet that takes the events the wallet screens send it. The wallet screens only
 * show it when the server turns web3 on (MessagesController.web3Enabled).
 */
class Web3View(fragment: BaseFragment) : FrameLayout(fragment.parentActivity) {

    /** An app event for the page, e.g. "appActived" with the app's state. */
    fun sendEvent(name: String, data: Any?) {
    }

    fun reload() {
    }
}
