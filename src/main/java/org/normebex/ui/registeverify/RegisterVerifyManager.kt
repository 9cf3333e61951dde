/*
 * Drives the verification steps of sign-up and sign-in: requesting phone or email codes, checking
 * captcha answers and downloading captcha images. Requests go through the ConnectionsManager of
 * the given account. Results of code requests are moved to the UI thread and posted as a single
 * captchaVerifyResult notification that carries either the response object or the RpcError.
 * checkCaptcha works differently: it hands the raw result to the caller's callback without
 * switching threads. Image downloads run on one background queue and report through
 * ImageLoadCallback on the UI thread. An email-code reply whose registered flag differs from the
 * requested mode triggers a resend with the flag the server reported.
 */
package org.normebex.ui.registeverify

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import slider.SliderData
import okhttp3.Request
import okhttp3.ResponseBody
import org.normebex.logstatistic.LogEvent
import org.normebex.logstatistic.StatisticLogger
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.BuildVars
import org.normebex.messenger.DispatchQueue
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.okhttp.HttpHelper
import org.normebex.messenger.okhttp.HttpMethod
import org.normebex.messenger.okhttp.builder.RequestBuilder2
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC.AuthorizationResponse
import org.normebex.tgnet.TLRPC.CaptchaData
import org.normebex.tgnet.TLRPC.RpcError
import org.normebex.tgnet.TLRPC.SentCodeResponse
import org.normebex.tgnet.TlRpcApi.CheckCaptchaRequest
import org.normebex.tgnet.TlRpcApi.PT_auth_sentCodeCaptcha
import org.normebex.tgnet.TlRpcApi.RequestEmailCode
import org.normebex.tgnet.TlRpcApi.SendPhoneCode

/**
 * Shared through getInstance(). Verification images load one at a time on a dedicated background queue.
 */
class RegisterVerifyManager {
   private val dispatchQueue: DispatchQueue

   /**
    * Gives every listener method an empty body, so a subclass overrides only the events it cares
    * about.
    */
   open class VerifyCallback : RegisterVerifyListener {
      override fun onStart() {
      }

      override fun onFinish() {
      }

      override fun onCodeSent(code: PT_auth_sentCodeCaptcha) {
      }

      override fun onCaptchaAnswer(answer: String, token: String) {
      }

      override fun onCaptchaRequired(captchaInfo: PT_auth_sentCodeCaptcha) {
      }

      override fun onError(err: RpcError?) {
      }

      override fun onCodeSentWithCaptcha(sentCode: SentCodeResponse, account: String, token: String, answer: String) {
      }

      override fun onAuthorized(res: AuthorizationResponse) {
      }

      override fun onAuthorizationFailed(authorizaiton: AuthorizationResponse) {
      }
   }

   /**
    * The instance is created when getInstance first touches this holder object, so construction
    * happens on first use rather than at class load.
    */
   private object SingletonHolder {
      val registerManager: RegisterVerifyManager

      init {
         registerManager = RegisterVerifyManager()
      }
   }

   data class UpSliderData(val x: Float) : SliderData

   interface ImageLoadCallback {
      fun onSuccess(bitmap: Bitmap)
      fun onFailure()
   }

   interface RegisterVerifyListener {
      fun onStart()
      fun onFinish()
      fun onCodeSent(code: PT_auth_sentCodeCaptcha)
      fun onCaptchaAnswer(answer: String, token: String)
      fun onCaptchaRequired(captchaInfo: PT_auth_sentCodeCaptcha)
      fun onError(err: RpcError?)
      fun onCodeSentWithCaptcha(sentCode: SentCodeResponse, account: String, token: String, answer: String)
      fun onAuthorized(res: AuthorizationResponse)
      fun onAuthorizationFailed(authorizaiton: AuthorizationResponse)
   }

   /**
    * Forwards the result unchanged, so checkCaptcha callers receive it on the thread the response
    * arrived on.
    */
   private fun invokeCallback(callback: (TLObject?, RpcError?) -> kotlin.Unit, c: TLObject?, qf: RpcError?) {
      callback(c, qf)
   }

   /**
    * Runs on dispatchQueue because execute() blocks until the whole response arrives. The HTTP
    * status is not checked: an error body simply fails to decode later. Any exception, including a
    * failed connection, is reported as onFailure on the UI thread.
    */
   private fun loadImageInBackground(url: String?, downloadDelegate: ImageLoadCallback) {
      try {
         val builder = RequestBuilder2()
         builder.setMethod(HttpMethod.GET)
         builder.addUrl(url)
         val request: Request = HttpHelper.buildGetRequest(builder).build()
         val responseBody: ResponseBody? = HttpHelper.getInstance(null).getClient().newCall(request).execute().body
         val body = if (responseBody != null) responseBody.bytes() else null
         AndroidUtilities.runOnUIThread { deliverBitmap(body, downloadDelegate) }
      } catch (e: Exception) {
         AndroidUtilities.runOnUIThread { notifyDownloadFailed(downloadDelegate) }
      }
   }

   /**
    * decodeByteArray returns null for data it cannot decode, so a missing body and an undecodable
    * body both end in onFailure.
    */
   private fun deliverBitmap(body: ByteArray?, downloadDelegate: ImageLoadCallback) {
      if (body != null) {
         val bitmap = BitmapFactory.decodeByteArray(body, 0, body.size)
         if (bitmap != null) {
            downloadDelegate.onSuccess(bitmap)
         } else {
            downloadDelegate.onFailure()
         }
      } else {
         downloadDelegate.onFailure()
      }
   }

   private fun notifyDownloadFailed(downloadDelegate: ImageLoadCallback) {
      downloadDelegate.onFailure()
   }

   /**
    * Called on the network thread; all handling happens after the hop to the UI thread.
    */
   private fun handleSendCodeResponse(forSignIn: Boolean,
                                      currentAccount: Int,
                                      email: String,
                                      captchaToken: String?,
                                      captchaAnswer: String?,
                                      c: TLObject?,
                                      qf: RpcError?) {
      AndroidUtilities.runOnUIThread { processSendCodeResult(c, forSignIn, currentAccount, email, captchaToken, captchaAnswer, qf) }
   }

   private fun processSendCodeResult(c: TLObject?,
                                     forSignIn: Boolean,
                                     currentAccount: Int,
                                     email: String,
                                     captchaToken: String?,
                                     captchaAnswer: String?,
                                     qf: RpcError?) {
      // For example, a sign-up request (forSignIn false) answered with phone_registered true is
      // sent again with forSignIn true, and only that second reply gets posted.
      if (c is SentCodeResponse) {
         // The server reports a registration state other than the requested one; resend with that state.
         if (c.phone_registered != forSignIn) {
            sendEmailCodeWithCaptcha(currentAccount, email, captchaToken, captchaAnswer, c.phone_registered)
         } else {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.captchaVerifyResult, c)
         }
      } else if (qf == null) {
         NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.captchaVerifyResult, c)
      } else {
         // Only failures in sign-up mode are sent to StatisticLogger; sign-in failures are just
         // posted.
         if (!forSignIn) {
            val logEvent = LogEvent(ConnectionsManager.getInstance(currentAccount).getUserId(),
                    org.normebex.tgnet.TLRPC2.SendEmailCodeRequest.LOG_PREFIX + " " +
                            qf.text)
            StatisticLogger.report(logEvent)
         }
         NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.captchaVerifyResult, qf)
      }
   }

   private fun notifyVerifyResult(currentAccount: Int, c: TLObject?, qf: RpcError?) {
      AndroidUtilities.runOnUIThread { deliverVerifyResult(qf, currentAccount, c) }
   }

   /**
    * The notification carries one payload, either the response or the error. Observers tell them
    * apart by type, not by separate fields.
    */
   private fun deliverVerifyResult(qf: RpcError?, currentAccount: Int, c: TLObject?) {
      if (qf == null) {
         NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.captchaVerifyResult, c)
      } else {
         NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.captchaVerifyResult, qf)
      }
   }

   /**
    * The callback is not moved to the UI thread, so it must post any UI work itself.
    */
   fun checkCaptcha(currentAccount: Int, captchaToken: String, captchaType: Int, captchaAnswer: String, callback: (TLObject?, RpcError?) -> Unit) {
      val req = CheckCaptchaRequest()
      req.captcha_token = captchaToken
      req.check_type = captchaType
      val answer = CaptchaData()
      answer.data = captchaAnswer
      req.captcha_answer = answer
      ConnectionsManager.getInstance(currentAccount).sendRequest(req, { c, qf -> invokeCallback(callback, c, qf) }, 8)
   }

   /**
    * Downloads queued here run one after another, and each callback fires on the UI thread.
    */
   fun loadVerifyImage(url: String?, downloadDelegate: ImageLoadCallback) {
      dispatchQueue.postRunnable { loadImageInBackground(url, downloadDelegate) }
   }

   /**
    * Sends without a captcha. If the server then demands one, the caller retries through
    * sendPhoneCodeWithCaptcha with the token and answer.
    */
   fun sendPhoneCode(currentAccount: Int, phone: String) {
      sendPhoneCodeWithCaptcha(currentAccount, phone, null, null)
   }

   /**
    * Always starts in sign-up mode; processSendCodeResult switches to sign-in when the server
    * reports the address as registered.
    */
   fun sendEmailCode(currentAccount: Int, email: String, captchaToken: String?, captchaAnswer: String?) {
      sendEmailCodeWithCaptcha(currentAccount, email, captchaToken, captchaAnswer, false)
   }

   fun sendEmailCodeWithCaptcha(currentAccount: Int, email: String, captchaToken: String?, captchaAnswer: String?, forSignIn: Boolean) {
      ConnectionsManager.getInstance(currentAccount).cleanup()
      val req = RequestEmailCode()
      req.email = email
      req.api_hash = BuildVars.APP_HASH
      req.api_id = BuildVars.APP_ID
      req.for_sign_in = forSignIn
      // The captcha is attached only when the token is non-empty. A null answer with a token still
      // gives CaptchaData a null data field.
      if (!TextUtils.isEmpty(captchaToken)) {
         req.captcha_token = captchaToken
         val answer = CaptchaData()
         answer.data = captchaAnswer
         req.captcha_answer = answer
      }
      // Passes the original arguments along so that a mode mismatch can be resent with the same
      // email and captcha.
      ConnectionsManager.getInstance(currentAccount).sendRequest(req, { c, qf -> handleSendCodeResponse(forSignIn, currentAccount, email, captchaToken, captchaAnswer, c, qf) }, 11)
   }

   fun sendPhoneCodeWithCaptcha(currentAccount: Int, phone: String, captchaToken: String?, captchaAnswer: String?) {
      ConnectionsManager.getInstance(currentAccount).cleanup()
      val req = SendPhoneCode()
      req.api_hash = BuildVars.APP_HASH
      req.api_id = BuildVars.APP_ID
      req.phone_number = phone
      req.allow_flashcall = false
      if (!TextUtils.isEmpty(captchaToken)) {
         req.captcha_token = captchaToken
         val answer = CaptchaData()
         answer.data = captchaAnswer
         req.captcha_answer = answer
      }
      // Phone results skip the registration check done for email and are posted as they arrive.
      ConnectionsManager.getInstance(currentAccount).sendRequest(req, { c, qf -> notifyVerifyResult(currentAccount, c, qf) }, 11)
   }

   companion object {
      @JvmStatic
      fun getInstance(): RegisterVerifyManager = SingletonHolder.registerManager
   }

   /**
    * Creating the queue here means its worker exists from the first getInstance call, before any
    * image is requested.
    */
   init {
      dispatchQueue = DispatchQueue("loadVerifyImage")
   }
}
