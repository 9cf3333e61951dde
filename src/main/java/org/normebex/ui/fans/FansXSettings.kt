package org.normebex.ui.fans

import org.normebex.ui.moment.MomentManager

/** Where the discover tab's FansX page lives and how it is shown. */
class FansXSettings(val url: String, val showProgress: Boolean) {
    companion object {
        /** The fans home page of the server, with a progress bar while it loads. */
        @JvmStatic
        fun getDefault(): FansXSettings = FansXSettings(FansLinkHelper.getShortLinkPrefix(), true)
    }
}
