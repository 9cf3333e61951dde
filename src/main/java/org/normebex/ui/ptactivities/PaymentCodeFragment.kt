/*
 * Shows the inflated payment layout under a header bar whose menu id -1 closes the screen, with a
 * ConsumingTouchListener on the root view.
 */
package org.normebex.ui.ptactivities

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ConsumingTouchListener
import x260ky.m720gs.a2m0t.wz00h.R

class PaymentCodeFragment: BaseFragment() {
    override fun createView(context: Context?): View {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setAllowTitleUpdates(false)
        actionBar.setTitle("收付款")
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        // Inflates the same layout resource that PaymentVerifyFragment uses, without attaching it
        // to a parent.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_payment_code_vertify_layout_old, null, false)
        fragmentView.setOnTouchListener(ConsumingTouchListener())
        return fragmentView
    }

    companion object{
        /**
         * Returns true for every view and event, whatever arguments it gets.
         */
        fun consumeTouch(view: View, event: MotionEvent?) : Boolean {
            return true
        }
    }
}
