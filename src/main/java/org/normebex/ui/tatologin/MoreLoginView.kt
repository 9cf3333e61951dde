/*
 * Supplies a login tab whose content is an inflated layout with a single Google sign-in button,
 * and exposes its view, icon, title and empty tip through the LoginTab overrides. The host calls
 * onShown when the tab appears. A tap on the button only forwards to onMoreClick, so the host must
 * assign that callback for the tap to do anything.
 */
package org.normebex.ui.tatologin

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import x260ky.m720gs.a2m0t.wz00h.R

class MoreLoginView(context: Context) : LoginTab {
    /**
     * Inflated with a null parent, so the root's layout params from the XML apply only once the
     * host adds this view to a container.
     */
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.view_tato_content_more, null)
    private val backgroundResId: Int = R.drawable.selector_login_tab_more
    private val loginButton: LinearLayout = rootView.findViewById(R.id.btn_google_login)
    var onMoreClick: (() -> Unit)? = null
    
    init {
        rootView.findViewById<TextView>(R.id.tv_google_login_text).setText(
            LocaleController.getString("useGoogleAccount", R.string.useGoogleAccount)
        )
        val drawable = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dp(8f).toFloat()
            setStroke(AndroidUtilities.dp(1f), Color.parseColor("#DDDDDD"))
            setColor(Color.WHITE)
        }
        loginButton.background = drawable
        // The lambda reads onMoreClick at tap time, so a callback assigned after construction is
        // still used.
        loginButton.setOnClickListener { onMoreClick?.invoke() }
    }
    
    override val view: View get() = rootView
    override val iconRes: Int get() = backgroundResId
    override val tip: String get() = ""
    /**
     * Hides the soft keyboard every time this tab is shown.
     */
    override fun onShown() = AndroidUtilities.hideKeyboard(rootView)
    override val title: String get() = LocaleController.getString("MoreLoginMethod", R.string.MoreLoginMethod)
}
