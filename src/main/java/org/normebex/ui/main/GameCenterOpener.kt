package org.normebex.ui.main

import androidx.fragment.app.FragmentActivity
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.miniProgram.MiniProgramUtils
import org.normebex.ui.moment.MomentManager

/** Opens the game center (a mini program at the server's game center link) from a screen. */
fun openGameCenter(fragment: BaseFragment) {
    val activity = fragment.parentActivity as? FragmentActivity ?: return
    val link = MomentManager.getInstance().gameCenterUrl ?: return
    MiniProgramUtils.openUrlIfMiniProgram(activity, link, 5)
}
