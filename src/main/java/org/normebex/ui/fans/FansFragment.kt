package org.normebex.ui.fans

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import agent.AgentWeb
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * A fans page on a screen of its own: the web page that the "link" argument names (a fans short
 * link that the QR scanner read, built by FansLinkHelper.buildLink), or the FansX home without one.
 */
class FansFragment(args: Bundle?) : BaseFragment(args) {
    override fun createView(context: Context): View {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("FansX", R.string.FansX))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val frame = FrameLayout(context)
        frame.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        val link = arguments?.getString("link") ?: FansLinkHelper.getShortLinkPrefix()
        val activity = parentActivity
        if (activity != null) {
            AgentWeb.with(activity).setAgentWebParent(frame, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator().createAgentWeb().ready().go(link)
        }
        fragmentView = frame
        return frame
    }
}
