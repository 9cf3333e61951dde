/*
 * Sends connection error reports for an address by HTTP POST on an IO coroutine, throttled per
 * address through the shared lastReportTimes map. The first error seen for an address only records
 * the time. Later errors are sent at most once a minute. A failed send is retried once at a fixed
 * URL with the throttle skipped.
 */
package org.normebex.tgnet

import android.os.Build

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import org.normebex.messenger.UserConfig
import org.normebex.messenger.Utilities
import org.normebex.messenger.okhttp.HttpHelper
import org.normebex.messenger.okhttp.HttpMethod
import org.normebex.messenger.okhttp.HttpParams
import org.normebex.messenger.okhttp.builder.RequestBuilder2
import org.normebex.ui.moment.MomentManager

object ConnectErrorReport {

    private val scope = CoroutineScope(Dispatchers.IO)
    private val lastReportTimes = HashMap<String, Long>()

    /**
     * The public entry always passes first = true, the normal throttled path.
     */
    fun report(currentAccount: Int, addr: String?, err: String?) {
        reportThrottled(currentAccount, addr, err, true)
    }

    private fun reportThrottled(
        currentAccount: Int,
        addr: String?,
        err: String?,
        first: Boolean
    ) {
        if (addr == null) return

        // The first error for an address only records the time; later ones are sent at most once a minute
        val lastReportTime = lastReportTimes[addr]
        if (lastReportTime == null) {
            lastReportTimes[addr] = System.currentTimeMillis()
            return
        }

        // Reports for the same address are at least 60000 ms (one minute) apart; anything sooner
        // is dropped, except the second attempt of a report already sent.
        if (first && System.currentTimeMillis() - lastReportTime < 60 * 1000) {
            return
        }

        // Example: a first error at T stores T and sends nothing; another at T+30 s is dropped;
        // one at T+70 s passes, stores T+70 s and sends.
        lastReportTimes[addr] = System.currentTimeMillis()

        scope.launch {
            val builder = RequestBuilder2()
            builder.method(HttpMethod.POST)
            val url = MomentManager.getInstance().baseUrl ?: null
            // The retry call (first = false) and a missing baseUrl both use the URL produced by
            // Utilities.text; otherwise MomentManager's baseUrl is used.
            if (url == null || !first) {
                builder.url(Utilities.text("16A21CF3F8E65001E8EA9A1CEE1968BE35EC12DEFD1194D56E26989E61F0842E1C3F370622F8B0E6B5B9694B65DBC05F"))
            } else {
                builder.url(url)
            }
            val params = HttpParams()
            params.put("appType", 1)
            params.put("appDevice", Build.BRAND + " " + Build.MODEL)
            params.put("appVersion", "3.01.200104")
            params.put("problemIpAddr", addr)
            params.put("problemDesc", err)

            // User id, phone and email are added only when the account has a current user or
            // password settings; a null phone or email becomes an empty string.
            val userConfig = UserConfig.getInstance(currentAccount)
            userConfig.currentUser()?.let { user ->
                params.put("userId", user.id)
                params.put("phone", user.phone ?: "")
            }
            userConfig.passwordSettings?.let { passwordSettings ->
                params.put("email", passwordSettings.email ?: "")
            }

            builder.params(params)

            var client: OkHttpClient? = null
            try {
                client = HttpHelper.getInstance(null).client
                val request = HttpHelper.toRequestBuilder(builder).build()
                // The response is closed right away without being inspected, so any HTTP status
                // counts as sent; only a thrown exception leads to the retry.
                client.newCall(request).execute().close()
            } catch (e: Exception) {
                e.printStackTrace()
                // Only a first attempt retries, so a failing retry ends there; the retry skips the
                // minute check, which would otherwise block it because the time was just stored.
                if (first) {
                    reportThrottled(currentAccount, addr, err, false)
                }
            }
        }
    }

}
