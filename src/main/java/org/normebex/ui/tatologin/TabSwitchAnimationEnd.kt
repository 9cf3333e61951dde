/*
 * Cleans up after a step transition animation: it hides the animated view, resets its horizontal
 * offset and prepares the view for the given step.
 */
package org.normebex.ui.tatologin

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class TabSwitchAnimationEnd(
    private val view: View,
    private val step: Int,
    private val fragment: TatoLoginFragment
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
        view.translationX = 0f
        // Step 1 resets the tab page, and steps 2, 3, 5 and 6 focus an input. Other step values
        // only get the hide and reset.
        when (step) {
            1 -> fragment.loginTabView.resetCurrentPage()
            2 -> fragment.otpCodeView.focusInput()
            3 -> fragment.profileView.focusFirstName()
            5 -> fragment.passwordView.focusPassword()
            6 -> fragment.recoveryCodeView.focusCodeInput()
        }
    }
}
