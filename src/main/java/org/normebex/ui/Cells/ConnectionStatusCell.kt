/*
 * Inflates a layout into this ConstraintLayout and offers setters for its title, divider
 * visibility, height and a status circle whose color follows a NetworkSpeed value. The three views
 * are looked up once from init, so every setter can use them. setStatus loads the circle drawable
 * again on each call, tints it and installs it as the circle's background.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import network.NetworkSpeed
import org.normebex.messenger.LocaleController
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Custom view for connection status display
 */
class ConnectionStatusCell(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    /**
     * Other classes can read the title view, but only this class assigns it.
     */
    lateinit var textView: TextView
        private set
    private lateinit var statusCircle: View
    private lateinit var divider: View

    init {
        initViews()
    }

    private fun initViews() {
        // The layout is inflated with this view as its root, so the findViewById calls below
        // search its children and must come after this line.
        inflate(context, R.layout.cell_connection_type, this)
        textView = findViewById(R.id.connection_text)
        statusCircle = findViewById(R.id.status_circle)
        divider = findViewById(R.id.divider)
    }

    /**
     * The view must already have layout params, for example after a parent has added it. Assigning
     * them back makes the new height take effect.
     */
    fun setHeight(height: Int) {
        val params = layoutParams
        params.height = height
        layoutParams = params
    }

    /**
     * The default title is looked up from LocaleController each time the method is called without
     * an argument.
     */
    fun setTitle(title: String = LocaleController.getString("NetworkCheck", R.string.NetworkCheck)) {
        textView.text = title
    }

    fun setDividerVisible(visible: Boolean) {
        divider.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setStatus(status: NetworkSpeed) {
        val drawable = AppCompatResources.getDrawable(
            context,
            R.drawable.network_health_states
        )

        // The when is used as a value, so it has to cover every NetworkSpeed constant, and a new
        // constant needs a color here.
        val color = when (status) {
            NetworkSpeed.FAST -> ContextCompat.getColor(context, R.color.color06B464)
            NetworkSpeed.SLOW -> ContextCompat.getColor(context, R.color.colorff9700)
            NetworkSpeed.DISCONNECTED -> ContextCompat.getColor(context, R.color.colorff3b30)
            NetworkSpeed.UNKNOWN -> ContextCompat.getColor(context, R.color.color999999)
        }

        // If the drawable cannot be loaded, the circle keeps whatever background it had before.
        drawable?.let {
            DrawableCompat.setTint(it, color)
            statusCircle.background = it
        }
    }

}
