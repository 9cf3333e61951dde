/*
 * Builds a white screen with a back arrow, a title and one centred notice. The notice's visibility
 * depends only on whether the list handed to the constructor holds anything. The menu listener
 * closes the screen, and the finished frame is both stored in fragmentView and returned.
 */
package org.normebex.ui.Stories.ui

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The stories of one dialog (args: "dialog_id"; "type" 1 is the user's own stories). This build
 * posts no stories, so the screen shows that there is none yet.
 */
class StoriesFragment(args: Bundle?, private val initialStories: List<Any>?) : BaseFragment(args) {

    override fun createView(context: Context): View {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("MyStory", R.string.MyStory))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Only item id -1 does anything here: it closes the screen, and any other id is
                // ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val frame = FrameLayout(context)
        frame.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        val empty = TextView(context)
        empty.text = LocaleController.getString("NoStoryYet", R.string.NoStoryYet)
        empty.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText3))
        // isNullOrEmpty is true for a null list and for an empty one, so both show the notice.
        // StoriesController.open always passes a list, an empty one when it has no stories, so
        // that case shows the notice too; a list holding one story hides it.
        empty.visibility = if (initialStories.isNullOrEmpty()) View.VISIBLE else View.GONE
        frame.addView(empty, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))
        fragmentView = frame
        return frame
    }
}
