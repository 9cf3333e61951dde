/*
 * Forwards verification events to TatoLoginFragment. Here the resend is triggered by
 * onCodeSentWithCaptcha instead of a separate answer callback. Its token and answer are passed to
 * the email or phone code bridge, and captcha responses still go to bridgeHandleCaptcha.
 */
package org.normebex.ui.tatologin

import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TlRpcApi
import org.normebex.ui.registeverify.RegisterVerifyManager

class CodeSentWithAccountCallback(
    private val isEmail: Boolean,
    private val fragment: TatoLoginFragment,
    private val forSignIn: Boolean
) : RegisterVerifyManager.VerifyCallback() {
    override fun onCodeSent(sendcode: TlRpcApi.PT_auth_sentCodeCaptcha) {
        TatoLoginFragment.bridgeHandleCaptcha(fragment,sendcode, isEmail, forSignIn)
    }
    /**
     * Only token and answer are forwarded, along with the fragment's stored email, or its phone
     * number and country code.
     */
    override fun onCodeSentWithCaptcha(
        sentCode: TLRPC.SentCodeResponse,
        account: String,
        token: String,
        answer: String,
    ) {
        if (isEmail) {
            TatoLoginFragment.bridgeSendEmailCode(fragment,fragment.email, forSignIn, token, answer)
        } else {
            TatoLoginFragment.bridgeSendPhoneCode(fragment,fragment.phoneNumber, fragment.countryCode, token, answer)
        }
    }
}
