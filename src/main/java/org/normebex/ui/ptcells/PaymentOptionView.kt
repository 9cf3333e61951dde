/*
 * A payment-option row that inflates its layout into this RelativeLayout and shows a name plus
 * either a description or an arrow on the trailing side. The constructor binds the child views
 * once. The setters then change visibility and text and return this, so calls can be chained.
 * setDescriptionText and updateArrow(true) each hide the other's view, so whichever runs last
 * decides what the trailing side shows.
 */
package org.normebex.ui.ptcells

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import org.normebex.ui.ActionBar.Theme
import x260ky.m720gs.a2m0t.wz00h.R

class PaymentOptionView : RelativeLayout {

    var nameView: TextView? = null
    var descriptionView: TextView? = null
    var arrowView: ImageView? = null
    var dividingLine: View? = null
    var topDivider: View? = null
    private var selected  = false
    private var expanded = false
    private var pressed = false

    constructor(context: Context?) : this(context, null)
    /**
     * attachToRoot is true, so the layout's children become children of this view and the
     * findViewById calls below can reach them; the view fields stay null until this runs.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Inflate the option layout and bind its views
        LayoutInflater.from(context).inflate(R.layout.item_payment, this, true)

        nameView = findViewById<TextView>(R.id.optionNameView)
        descriptionView = findViewById<TextView>(R.id.optionDescriptionView)
        arrowView = findViewById<ImageView>(R.id.arrowView)
        dividingLine = findViewById<View>(R.id.dividingLineView)
        topDivider = findViewById<View>(R.id.top_divider)

    }
    fun setDescriptionText(value: String): PaymentOptionView {
        arrowView!!.setVisibility(View.GONE)
        descriptionView!!.setVisibility(View.VISIBLE)
        descriptionView!!.setText(value)
        return this
    }

    fun setNameText(value: String): PaymentOptionView {
        nameView!!.setVisibility(View.VISIBLE)
        nameView!!.setText(value)
        return this
    }

    fun updateArrow(show: Boolean): PaymentOptionView {
        if (show) {
            descriptionView!!.setVisibility(View.GONE)
            // The arrow copies this row's own visibility rather than a fixed VISIBLE, and it is
            // tinted with the theme's gray icon colour in MULTIPLY mode.
            arrowView!!.setVisibility(getVisibility())
            arrowView!!.setColorFilter(PorterDuffColorFilter(Theme.getColor("windowBackgroundWhiteGrayIcon"), PorterDuff.Mode.MULTIPLY))
        } else {
            arrowView!!.setVisibility(View.GONE)
        }
        return this
    }

    fun setDividingLineVisible(show: Boolean): PaymentOptionView {
        dividingLine!!.setVisibility(if (show) View.VISIBLE else View.GONE)
        return this
    }

    fun setTopDividerVisible(show: Boolean): PaymentOptionView {
        // This is the only setter that uses a safe call, so a layout without top_divider is
        // tolerated here, while the !! calls elsewhere throw if their view is missing.
        topDivider?.setVisibility(if (show) View.VISIBLE else View.GONE)
        return this
    }
}
