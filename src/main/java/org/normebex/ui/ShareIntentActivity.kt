/*
 * Receives share intents from other apps and opens a moment composer for shared images. onCreate
 * builds an ActionBarLayout over its own fragment stack, then routes by action and MIME type. One
 * image or several images each create a MomentsSendActivity, present it in that layout and pass it
 * the resolved file paths.
 */
package org.normebex.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.ActionBarLayout
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.moment.ui.MomentsSendActivity

class ShareIntentActivity: BaseActivity(), ActionBarLayout.ActionBarLayoutDelegate {
    private var actionBarLayout: ActionBarLayout? = null
    /**
     * Passed to actionBarLayout.init as the stack the layout presents fragments on.
     */
    private val fragmentStack = ArrayList<BaseFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBarLayout = ActionBarLayout(this)
        actionBarLayout!!.init(fragmentStack)
        setContentView(actionBarLayout)
        // Layout params exist only after setContentView attaches the layout, so full-screen size
        // is set afterwards.
        val layoutParams = actionBarLayout!!.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        actionBarLayout!!.layoutParams = layoutParams
        val intent: Intent = getIntent()
        val action = intent.action
        val type = intent.type
        if (Intent.ACTION_SEND == action && type != null) {
            if ("text/plain" == type) {
                handleSendText(intent)
            } else if (type.startsWith("image/")) {
                handleSendImage(intent)
            }
        } else if (Intent.ACTION_SEND_MULTIPLE == action && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultiple(intent)
            }
        }
    }

    override fun needAddFragmentToStack(
        fragment: BaseFragment?,
        layout: ActionBarLayout?
    ): Boolean {
        return false
    }

    override fun needPresentFragment(
        fragment: BaseFragment?,
        removeLast: Boolean,
        forceWithoutAnimation: Boolean,
        layout: ActionBarLayout?
    ): Boolean {
        return false
    }

    override fun onRebuildAllFragments(layout: ActionBarLayout?) {

    }

    override fun needCloseLastFragment(layout: ActionBarLayout?) : Boolean{
        return false
    }

    override fun onPreIme(): Boolean {
        return false
    }

    private fun handleSendText(intent: Intent) {
        val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
        val subject = intent.getStringExtra(Intent.EXTRA_TITLE)
    }

    private fun handleSendImage(intent: Intent) {
        // The composer is presented before any path is known; a URI that getPath cannot resolve
        // leaves it without photos.
        val imageUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        val fragment = MomentsSendActivity(null)
        actionBarLayout!!.presentFragment(fragment)
        val path = AndroidUtilities.getPath(imageUri)
        if (path != null) {
            fragment.addPhotos(arrayListOf(path))
        }
    }

    private fun handleSendMultiple(intent: Intent) {
        val imageUris: ArrayList<Uri>? = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
        val fragment = MomentsSendActivity(null)
        actionBarLayout!!.presentFragment(fragment)
        // URIs that resolve to no path are dropped, and a missing extra gives an empty list, so
        // addPhotos is skipped.
        val paths = ArrayList(imageUris.orEmpty().mapNotNull { AndroidUtilities.getPath(it) })
        if (paths.isNotEmpty()) {
            fragment.addPhotos(paths)
        }
    }

}
