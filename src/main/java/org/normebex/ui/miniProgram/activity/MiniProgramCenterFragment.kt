/*
 * Lists recommended mini programs page by page and opens one when a notification names it.
 * createView builds the list and asks for page 1; each scroll to the end asks for the page after
 * the last one that loaded. Loaded pages pile up in apps, and the adapter gets a fresh copy of the
 * whole list each time. The fragment observes MINI_PROGRAM_OBJECT from onFragmentCreate to
 * onFragmentDestroy and opens the program that event carries.
 */
package org.normebex.ui.miniProgram.activity

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.miniProgram.MiniProgram
import org.normebex.ui.miniProgram.MiniProgramInfo2
import org.normebex.ui.miniProgram.MiniProgramReporter
import org.normebex.ui.miniProgram.MiniProgramUtils
import org.normebex.ui.miniProgram.adapter.RecommendAdapter
import org.normebex.ui.miniProgram.widget.listview.XRecyclerView
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The mini program center: the backend's recommended mini programs, a page at a time as the list
 * is scrolled to its end; a tapped one opens in its host.
 */
class MiniProgramCenterFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Every item loaded so far across pages; loading page 1 replaces it.
     */
    private val apps = ArrayList<Any>()
    private var adapter: RecommendAdapter? = null
    private var list: XRecyclerView? = null
    /**
     * The last page that loaded, so after a failed load the next scroll retries the same number.
     */
    private var page = 1

    override fun onFragmentCreate(): Boolean {
        // Registered here and removed in onFragmentDestroy on the same account.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.MINI_PROGRAM_OBJECT)
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.MINI_PROGRAM_OBJECT)
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("Recommend", R.string.Recommend))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Only id -1 is handled; it closes the screen.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val frame = FrameLayout(context)
        frame.setBackgroundColor(Theme.getColor("windowBackgroundGray"))
        val recommend = RecommendAdapter()
        recommend.setInActivity(true)
        adapter = recommend
        val listView = XRecyclerView(context, null)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = recommend
        listView.setLoadingListener { loadPage(page + 1) }
        list = listView
        frame.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f))
        fragmentView = frame
        loadPage(1)
        return frame
    }

    private fun loadPage(number: Int) {
        MiniProgramReporter.fetchRecommendList(number) { args ->
            val got = args.firstOrNull() as? List<*>
            // A result that is not a list counts as failure: the list shows its load error and
            // page stays as it was.
            if (got == null) {
                list?.loadMoreError()
                return@fetchRecommendList
            }
            page = number
            // Page 1 starts over, so reloading it does not duplicate rows.
            if (number == 1) apps.clear()
            got.forEach { if (it is MiniProgramInfo2) apps.add(it) }
            // The adapter gets a copy, so later additions to apps reach it only through the next
            // setItems.
            adapter?.setItems(ArrayList(apps))
            // An empty page ends loading; otherwise the list may ask for more.
            if (got.isEmpty()) list?.setNoMore() else list?.loadMoreComplete()
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.MINI_PROGRAM_OBJECT) {
            // The event carries the MiniProgram first and an optional parameter map second;
            // anything else is ignored, as is a host that is not a FragmentActivity.
            val app = args.getOrNull(0) as? MiniProgram ?: return
            val activity = parentActivity as? FragmentActivity ?: return
            @Suppress("UNCHECKED_CAST")
            MiniProgramUtils.openMiniProgramWithParams(activity, app, args.getOrNull(1) as? HashMap<String, String>, -1)
        }
    }
}
