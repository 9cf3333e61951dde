package org.normebex.ui.fans

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import agent.AgentWeb
import org.normebex.ui.ActionBar.BaseFragment

/**
 * The FansX page under the discover tab's app bar: a web page that is built the first time it is
 * made active and shows only while it is active and the tab lays its entries out in a row.
 */
class FansXAgentWeb(private val context: Context, private val fragment: BaseFragment, private val appBarLayout: AppBarLayout) {
    private val container = FrameLayout(context)
    private var settings: FansXSettings? = null
    private var agentWeb: AgentWeb? = null
    private var active = false
    private var horizontal = false

    /** Puts the page's frame into the coordinator, scrolling under the app bar. */
    fun attach(parent: CoordinatorLayout, settings: FansXSettings) {
        this.settings = settings
        val lp = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lp.behavior = AppBarLayout.ScrollingViewBehavior()
        parent.addView(container, lp)
        updateVisibility()
    }

    fun setActive(active: Boolean) {
        this.active = active
        if (active && agentWeb == null) {
            val activity = fragment.getParentActivity()
            val s = settings
            if (activity != null && s != null) {
                var builder = AgentWeb.with(activity).setAgentWebParent(container, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                if (s.showProgress) builder = builder.useDefaultIndicator()
                agentWeb = builder.createAgentWeb().ready().go(s.url)
            }
        }
        updateVisibility()
    }

    fun setHorizontalLayout(horizontal: Boolean) {
        this.horizontal = horizontal
        updateVisibility()
    }

    fun getAgentWeb(): AgentWeb? = agentWeb

    /** Loads the page again from its address. */
    fun reload() {
        val s = settings ?: return
        agentWeb?.getUrlLoader()?.loadUrl(s.url)
    }

    private fun updateVisibility() {
        container.visibility = if (active && horizontal) View.VISIBLE else View.GONE
    }
}
