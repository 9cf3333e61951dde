/*
 * Function object that asks the fragment, through bridgeSwitchStep, to switch to step 5 with true.
 */
package org.normebex.ui.tatologin

internal class LoginCodeStepAction(private val fragment: TatoLoginFragment) : () -> Unit {
    override fun invoke() {
        TatoLoginFragment.bridgeSwitchStep(fragment, 5, true)
    }
}
