/*
 * Builds a welcome screen from an inflated layout, fills its app name, slogan and start button
 * with localized strings, gives the button a rounded background in the theme's main color, and
 * forwards taps on it to a caller-supplied callback.
 */
package org.normebex.ui.tatologin

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BaseFrameLayout
import x260ky.m720gs.a2m0t.wz00h.R

class WelcomeView(context: Context) : BaseFrameLayout(context) {

    private val appNameView: TextView
    private val sloganView: TextView
    private val startButton: TextView

    /**
     * Set by the owner; while it is null, tapping the start button does nothing.
     */
    var startAction: (() -> Unit)? = null

    init {
        // Inflation must come first: the findViewById lookups below read views that this call
        // attaches to this layout.
        inflate(context, R.layout.view_tato_welcome, this)
        appNameView = findViewById(R.id.tv_app_name)
        sloganView = findViewById(R.id.tv_slogan)
        startButton = findViewById(R.id.btn_start)

        appNameView.text = LocaleController.getString("AppName", R.string.AppName)
        sloganView.text = LocaleController.getString("StartSlogan", R.string.StartSlogan)
        startButton.text = LocaleController.getString("TatoStartChat", R.string.TatoStartChat)

        val background = GradientDrawable()
        background.cornerRadius = AndroidUtilities.dp(8f).toFloat()
        background.setColor(Theme.getColor("mainColor"))
        startButton.background = background

        startButton.setOnClickListener {
            onStartClicked(it)
        }
    }

    private fun onStartClicked(view: View) {
        startAction?.invoke()
    }
}
