/*
 * Inflates a layout and looks up a phone label, a code field and a button by id. It styles the
 * field as a centred single line of digits with a themed cursor, then wires the button to
 * onVerifyClick. The header bar's menu id -1 finishes the fragment, and allowBackPress always
 * returns true.
 */
package org.normebex.ui.ptactivities

import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.ConsumingTouchListener
import org.normebex.ui.components.EditTextBoldCursor
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Verification-code screen. The verify button moves on to the payment code screen
 * (PaymentCodeFragment) in its place; the entered code is not read here.
 */
class PaymentVerifyFragment : BaseFragment() {
    private var phoneText: TextView? = null
    private var codeInput: EditTextBoldCursor? = null
    private var verifyButton: Button? = null



    override fun allowBackPress(): Boolean {
        return true
    }


    override fun onFragmentClosed() {
        super.onFragmentClosed()
    }

    override fun createView(context: Context): View? {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setAllowTitleUpdates(false)
        actionBar.setTitle("验证")
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        // Uses the same layout resource as PaymentCodeFragment, which the button later opens.
        val view = LayoutInflater.from(context).inflate(R.layout.activity_payment_code_vertify_layout_old, null, false)
        fragmentView = view
        view.setOnTouchListener(ConsumingTouchListener())

        // The layout must contain userPhone, inputVertifyCode and vertifyCode, because codeInput
        // and verifyButton are dereferenced with !! right after the lookup.
        phoneText = view.findViewById(R.id.userPhone)
        codeInput = view.findViewById(R.id.inputVertifyCode)
        verifyButton = view.findViewById(R.id.vertifyCode)

        codeInput!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        codeInput!!.hint = "验证码"
        // The top padding of 10 is raw pixels, while the bottom padding goes through dp.
        codeInput!!.setPadding(0, 10, 0, AndroidUtilities.dp(16f))
        codeInput!!.setTextColor(-14145496)
        codeInput!!.setHintTextColor(-5526613)
        codeInput!!.setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
        // Together with setLines and setSingleLine, this limits the field to one line, and
        // TYPE_CLASS_NUMBER brings up a numeric keyboard.
        codeInput!!.setMaxLines(1)
        codeInput!!.setLines(1)
        codeInput!!.gravity = Gravity.CENTER_HORIZONTAL
        codeInput!!.setSingleLine(true)
        codeInput!!.inputType = InputType.TYPE_CLASS_NUMBER
        codeInput!!.typeface = Typeface.DEFAULT
        // The cursor color is read from the theme key windowBackgroundWhiteBlackText each time the
        // view is created.
        codeInput!!.setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        codeInput!!.setCursorSize(AndroidUtilities.dp(20f))
        codeInput!!.setCursorWidth(1.5f)

        // The button gets a rounded-rectangle background with radius 10.
        verifyButton!!.setBackground(Theme.createRoundRectDrawable(10, -10049793))
        verifyButton!!.setOnClickListener { onVerifyClick() }
        return fragmentView

    }


    private fun onVerifyClick() {
        presentFragment(PaymentCodeFragment(), true)
    }

    companion object {
        /**
         * Returns true for any view and event.
         */
        fun consumeTouch(view: View, event: MotionEvent): Boolean {
            return true
        }
    }


}
