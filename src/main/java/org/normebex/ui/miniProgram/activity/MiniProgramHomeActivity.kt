/*
 * Shows the mini programs the user used recently beneath a search layout, and opens one when it is
 * tapped or when a notification asks for it. createView builds a frame holding a title, the recent
 * list with its adapter, an empty-state text and the search layout, then calls loadRecent.
 * loadRecent fills recentApps from the reporter's callback and hands that same list to the
 * adapter, so a clicked position indexes both alike. The observers added in onFragmentCreate and
 * removed in onFragmentDestroy reload the list when it changes, and open a mini program delivered
 * with MINI_PROGRAM_OBJECT.
 */
package org.normebex.ui.miniProgram.activity

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.miniProgram.MiniProgram
import org.normebex.ui.miniProgram.MiniProgramReporter
import org.normebex.ui.miniProgram.MiniProgramSearchLayout
import org.normebex.ui.miniProgram.MiniProgramUtils
import org.normebex.ui.miniProgram.adapter.RecentlyUsedAdapter
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The mini programs of the discover tab: a search over the backend's mini programs above the
 * ones the user used recently (a swipe deletes one from that list). A tapped one opens in its host.
 */
class MiniProgramHomeActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Kept so that onBackPressed can let the search handle back first.
     */
    private var searchLayout: MiniProgramSearchLayout? = null
    private var recentAdapter: RecentlyUsedAdapter? = null
    private var emptyView: TextView? = null
    /**
     * The list the adapter receives through setData; openRecent indexes into it by the clicked
     * position.
     */
    private val recentApps = ArrayList<MiniProgram>()

    override fun onFragmentCreate(): Boolean {
        // Added here and removed in onFragmentDestroy under the same currentAccount, so the pair
        // stays balanced even when the view is rebuilt.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.recentMiniProgramsChanged)
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.MINI_PROGRAM_OBJECT)
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.recentMiniProgramsChanged)
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.MINI_PROGRAM_OBJECT)
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("MiniProgram", R.string.MiniProgram))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Only the back icon's id, -1, closes the fragment.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val frame = FrameLayout(context)
        frame.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))

        val title = TextView(context)
        title.text = LocaleController.getString("recentUsed", R.string.recentUsed)
        title.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText3))
        // Placed 66dp down; the list starts at 90dp, just below this title.
        frame.addView(title, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.TOP or Gravity.LEFT, 16f, 66f, 16f, 0f))

        val list = RecyclerListView(context)
        list.layoutManager = LinearLayoutManager(context)
        // Through this callback the adapter can show the empty text on its own; loadRecent sets
        // that text both ways.
        val adapter = RecentlyUsedAdapter(this) { emptyView?.visibility = View.VISIBLE }
        recentAdapter = adapter
        list.adapter = adapter
        list.setOnItemClickListener { _, position -> openRecent(position) }
        frame.addView(list, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f, Gravity.TOP, 0f, 90f, 0f, 0f))

        val empty = TextView(context)
        empty.text = LocaleController.getString("NoResult", R.string.NoResult)
        empty.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText3))
        empty.visibility = View.GONE
        emptyView = empty
        // Hidden until loadRecent finds no apps.
        frame.addView(empty, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))

        val search = MiniProgramSearchLayout(context)
        search.setInActivity(true)
        searchLayout = search
        // Added last so it lies over the title and the list and fills the frame.
        frame.addView(search, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f))

        fragmentView = frame
        loadRecent()
        return frame
    }

    private fun loadRecent() {
        // The callback's first argument must be a list; anything else leaves the shown list
        // unchanged. Items that are not MiniProgram are skipped, so a list of three holding one
        // other object gives two rows.
        MiniProgramReporter.fetchRecentUseList(UserConfig.getInstance(currentAccount).getClientUserId()) { args ->
            val apps = args.firstOrNull() as? List<*> ?: return@fetchRecentUseList
            recentApps.clear()
            apps.forEach { if (it is MiniProgram) recentApps.add(it) }
            recentAdapter?.setData(recentApps)
            // An empty result shows the empty text, and a later non-empty result hides it again.
            emptyView?.visibility = if (recentApps.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun openRecent(position: Int) {
        // A position past the end of the list does nothing.
        val app = recentApps.getOrNull(position) ?: return
        val activity = parentActivity as? FragmentActivity ?: return
        // A tap while a row's slide is open does not open the app.
        if (recentAdapter?.isSlideOpen == true) return
        MiniProgramUtils.openMiniProgram(activity, app, 1)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.recentMiniProgramsChanged -> loadRecent()
            NotificationCenter.MINI_PROGRAM_OBJECT -> {
                // The app comes first and optional launch params second. A first argument that is
                // not a MiniProgram is ignored; a second that is missing or not a map is passed on
                // as null.
                val app = args.getOrNull(0) as? MiniProgram ?: return
                val activity = parentActivity as? FragmentActivity ?: return
                @Suppress("UNCHECKED_CAST")
                MiniProgramUtils.openMiniProgramWithParams(activity, app, args.getOrNull(1) as? HashMap<String, String>, -1)
            }
        }
    }

    /**
     * The search layout decides first; while there is no search layout, true is returned.
     */
    override fun onBackPressed(): Boolean = searchLayout?.handleBack() ?: true
}
