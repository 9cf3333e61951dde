/*
 * Supplies an authentication callback for the platform BiometricPrompt. All four overrides only
 * call the superclass, so every event gets the base behaviour. The internal constructor means it
 * can only be created inside this module.
 */
package org.normebex.ui

import android.hardware.biometrics.BiometricPrompt

class BiometricCallback internal constructor() : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
        super.onAuthenticationError(errorCode, errString)
    }

    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
    }

    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
        super.onAuthenticationHelp(helpCode, helpString)
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
        super.onAuthenticationSucceeded(result)
    }
}
