/*
 * Forwards verification events to TatoLoginFragment. onCodeSent hands the captcha response to
 * bridgeHandleCaptcha. onCaptchaAnswer requests the code again with the captcha token and answer,
 * through the email or phone bridge.
 */
package org.normebex.ui.tatologin

import org.normebex.tgnet.TlRpcApi
import org.normebex.ui.registeverify.RegisterVerifyManager

class CodeSentCallback(
    private val isEmail: Boolean,
    private val fragment: TatoLoginFragment,
    private val forSignIn: Boolean
) : RegisterVerifyManager.VerifyCallback() {
    override fun onCodeSent(sendcode: TlRpcApi.PT_auth_sentCodeCaptcha) {
        TatoLoginFragment.bridgeHandleCaptcha(fragment,sendcode, isEmail, forSignIn)
    }

    /**
     * isEmail is fixed at construction, so one instance always resends through the same channel.
     */
    override fun onCaptchaAnswer(answer: String, token: String) {
        if (isEmail) {
            TatoLoginFragment.bridgeSendEmailCode(fragment,fragment.email, forSignIn, token, answer)
        } else {
            TatoLoginFragment.bridgeSendPhoneCode(fragment,fragment.phoneNumber, fragment.countryCode, token, answer)
        }
    }

}
