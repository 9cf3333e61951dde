/*
 * Runs three OAuth-style requests and one image download off the caller's thread, and always
 * reports the outcome back on the UI thread through a NotificationCenter event. The three OAuth
 * calls are posted to a TaskQueue: authorizing a third-party client, exchanging the returned
 * ApplyAuthResponse's sessionId for a token, and fetching client details. Each worker builds a
 * request with RequestBuilder2, runs it synchronously on the shared HttpHelper client and parses
 * the body into a model object. It then posts to the NotificationCenter instance chosen by id.
 * Failures are swallowed, so a notification follows every call, and the force flag is only carried
 * through to it.
 */
package org.normebex.ui.oauth

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.TaskQueue
import org.normebex.messenger.okhttp.HttpHelper
import org.normebex.messenger.okhttp.HttpMethod
import org.normebex.messenger.okhttp.HttpParams
import org.normebex.messenger.okhttp.RequestConfig
import org.normebex.messenger.okhttp.builder.RequestBuilder2
import org.normebex.ui.moment.MomentManager
import org.normebex.ui.oauth.model.AuthToken
import org.normebex.ui.oauth.model.OAuthModels.ApplyAuthResponse
import org.normebex.ui.oauth.model.OAuthModels.ThirdPartyClientResponse

/**
 * Only one instance exists: the constructor is private and InstanceHolder creates the controller
 * on first access to getInstance.
 */
class OauthController private constructor() {

    /**
     * Despite its name, this is used here only as the worker queue that runs the OAuth requests.
     */
    val logger: TaskQueue = TaskQueue("oauth")

    /**
     * The arguments are reordered for postApplyAuth, which takes applyAuth and openId before id.
     */
    fun applyAuthAsync(id: Int, applyAuth: ApplyAuthResponse, openId: Int, force: Boolean) {
        logger.postRunnable { postApplyAuth(applyAuth, openId,id, force) }
    }

    /**
     * Same as authorizeClient with force set to false.
     */
    fun authorizeClientDefault(id: Int, client: ThirdPartyClientResponse?) {
        authorizeClient(id,client,false);
    }
    fun authorizeClient(id: Int, client: ThirdPartyClientResponse?, force: Boolean) {
        logger.postRunnable { postAuthorization(client, id, force) }
    }

    /**
     * Each call starts a new Thread instead of using the queue, so downloads never wait behind
     * OAuth requests, and nothing limits how many run at once.
     */
    fun loadBitmap(id: Int, url: String?) {
        Thread { downloadBitmap(url, id) }.start()
    }

    fun fetchClientInfoDefault(id: Int, clientId: String){
        fetchClientInfo(id, clientId, false)
    }

    fun fetchClientInfo(id: Int, clientId: String, force: Boolean) {
        logger.postRunnable{ postClientInfoRequest(clientId,id, force)}
    }

    /**
     * Same as applyAuthAsync with force set to false.
     */
    fun applyAuthDefault(id: Int, applyAuth: ApplyAuthResponse, openId: Int) {
        applyAuthAsync(id,applyAuth,openId,false);
    }

    private object InstanceHolder {
        val controller = OauthController()
    }

    companion object {
        val idNone = 0
        /**
         * This evaluates to 101, so the three ids below are 701, 702 and 703.
         */
        val idLoginBase = 100 + 1
        val idApplyAuth: Int = idLoginBase + 600
        val idTokenLoad: Int = idLoginBase + 601
        val idClientLoad: Int = idLoginBase + 602

        fun getInstance(): OauthController {
            return InstanceHolder.controller
        }

        /**
         * Posts session_id and open_id to the token URL and dispatches the parsed AuthToken. The
         * body is read only on a successful status; any exception leaves result empty.
         */
        private fun postApplyAuth(applyAuth: ApplyAuthResponse, openId: Int, id: Int, force: Boolean) {
            var response: AuthToken = AuthToken()
            var result = ""

            try {
                val builder = RequestBuilder2()
                builder.setMethod(HttpMethod.POST)
                builder.addUrl(MomentManager.getInstance().getTokenUrl())
                val params = HttpParams()
                params.put("session_id", applyAuth.sessionId)
                params.put("open_id", openId)
                builder.addParams(params)
                // execute blocks the queue's thread until the server answers or the call fails.
                val resp = HttpHelper.getInstance(null).getClient().newCall(HttpHelper.buildPostRequest(builder).build()).execute()
                if (resp.isSuccessful) {
                    try {
                        result = resp.body!!.string()
                    } catch (e: Exception) {
                        // an unreadable body leaves the result empty
                    }
                }
                // Closing releases the response even when reading the body failed, because that
                // failure is caught inside.
                resp.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // This runs in finally, so parse is called even with an empty result and a
                // notification is posted on every outcome.
                response = response.parse(result) as AuthToken
                AndroidUtilities.runOnUIThread(Runnable { dispatchAuthToken(id, response,applyAuth, force) })
            }
        }

        private fun dispatchAuthToken(id: Int, authToken: AuthToken, applyAuth: ApplyAuthResponse, force: Boolean) {
            // The applyAuth clientId is sent along so listeners can tell which client the token
            // belongs to.
            NotificationCenter.getInstance(id).postNotificationName(NotificationCenter.oauthTokenLoaded, authToken, applyAuth.clientId, force)
        }

        /**
         * Requests a token-type authorization for the client with a fixed state of "1". A null
         * client fails at client!!, which the outer catch absorbs, so an empty result is still
         * parsed and dispatched.
         */
        private fun postAuthorization(client: ThirdPartyClientResponse?, id: Int,  force: Boolean) {
            var response: ApplyAuthResponse = ApplyAuthResponse()
            var result = ""

            try {
                val builder = RequestBuilder2()
                builder.setMethod(HttpMethod.POST)
                builder.addUrl(MomentManager.getInstance().getAuthorizeUrl())
                val params = HttpParams()
                params.put("response_type", "token")
                params.put("client_id", client!!.clientId)
                params.put("redirect_uri", client.redirectUri)
                params.put("state", "1")
                builder.addParams(params)
                val resp = HttpHelper.getInstance(null).getClient().newCall(HttpHelper.buildPostRequest(builder).build()).execute()
                if (resp.isSuccessful) {
                    try {
                        result = resp.body!!.string()
                    } catch (e: Exception) {
                        // an unreadable body leaves the result empty
                    }
                }
                resp.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Parses whatever text was collected, empty or not, into the ApplyAuthResponse
                // that is dispatched.
                response = response.parse(result) as ApplyAuthResponse
                AndroidUtilities.runOnUIThread(Runnable { dispatchAuthResult(id, response, force) })
            }
        }

        private fun dispatchAuthResult(id: Int, auth: ApplyAuthResponse, force: Boolean) {
            NotificationCenter.getInstance(id).postNotificationName(NotificationCenter.oauthApplyAuthLoaded, auth, force)
        }

        /**
         * Buffers the whole body in memory, then decodes it. The bitmap stays null on a failed
         * status, a read error or data BitmapFactory cannot decode, and that null is still
         * dispatched.
         */
        private fun downloadBitmap(url: String?, id: Int) {
            var bitmap: Bitmap? = null
            try {
                val builder = RequestBuilder2()
                builder.setMethod(HttpMethod.GET)
                builder.addUrl(url)
                var stream: InputStream? = null
                val response = HttpHelper.getInstance(null).getClient().newCall(HttpHelper.buildGetRequest(builder).build()).execute()
                if (response.isSuccessful) {
                    try {
                        stream = response.body!!.byteStream()
                        val chunk = ByteArray(1024)
                        var bytesRead: Int
                        val outputStream = ByteArrayOutputStream()
                        // also stores each read count before the comparison; -1 marks end of
                        // stream.
                        while (stream.read(chunk).also { bytesRead = it } != -1) {
                            outputStream.write(chunk, 0, bytesRead)
                        }
                        bitmap = BitmapFactory.decodeStream(ByteArrayInputStream(outputStream.toByteArray()))
                    } catch (e: Exception) {
                        // a failed read leaves the bitmap empty
                    } finally {
                        // Closes the body stream whether or not decoding succeeded.
                        stream?.close()
                    }
                }
                response.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // This is posted from finally, so listeners receive a result, possibly null, for
                // every download.
                AndroidUtilities.runOnUIThread(Runnable { dispatchBitmap(id, bitmap) })
            }
        }

        private fun dispatchBitmap(id: Int, bitmap: Bitmap?) {
            NotificationCenter.getInstance(id).postNotificationName(NotificationCenter.oauthBitmapLoaded, bitmap)
        }

        /**
         * Loads the third-party client's details in the language of the current locale.
         */
        private fun postClientInfoRequest(clientId: String, id: Int, force: Boolean) {
            FileLog.d("OauthController loadClientInfo ");

            var response: ThirdPartyClientResponse = ThirdPartyClientResponse();
            val localeInfo: LocaleController.LocaleInfo? = LocaleController.getInstance().currentLocaleInfo
            var result = ""
            // Uses the current locale's shortName, or an empty lang value when no locale info is
            // set.
            val lang = if (localeInfo != null) LocaleController.getInstance().currentLocaleInfo.shortName else "";
            try {
                val builder = RequestBuilder2()
                builder.setMethod(HttpMethod.GET)
                // clientId is appended straight after the base URL without escaping: base B,
                // clientId 42 and shortName en give B42?lang=en.
                builder.addUrl("${MomentManager.getInstance().getClientInfoUrl()}${clientId}?lang=${lang}");
                // Of the requests in this file, only this one attaches a RequestConfig.
                builder.addConfig(RequestConfig())
                val resp = HttpHelper.getInstance(null).getClient().newCall(HttpHelper.buildGetRequest(builder).build()).execute()
                FileLog.d("OauthController loadClientInfo response ${resp}")
                if (resp.isSuccessful) {
                    try {
                        result = resp.body!!.string()
                    } catch (e: Exception) {
                        // an unreadable body leaves the result empty
                    }
                }
                resp.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // As in the other workers, an empty result is still parsed and dispatched.
                response = response.parse(result) as ThirdPartyClientResponse;
                AndroidUtilities.runOnUIThread(Runnable { dispatchClientInfo(id, response, clientId, force) })
            }
        }

        /**
         * clientId is passed separately so listeners can match the event even when the parsed info
         * came out empty.
         */
        private fun dispatchClientInfo(id: Int, info: ThirdPartyClientResponse, clientId: String, force: Boolean) {
            NotificationCenter.getInstance(id).postNotificationName(NotificationCenter.oauthClientInfoLoaded, info,clientId, force)
        }
    }
}
