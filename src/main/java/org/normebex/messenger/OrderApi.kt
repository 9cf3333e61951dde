package org.normebex.messenger

import com.jalvivo.mh.webapp_extensions.fragments.JsonUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.normebex.tgnet.TLRPC

/**
 * Holds only private response adapters. Each one turns the raw string result of a request into a
 * typed value before the caller sees it.
 */
class OrderApi {

    companion object {

        // Each callback parses the raw JSON response (if any) and hands the result to the caller on the UI thread.

        private class StringArgCallbackA(private val callback: (TLRPC.RpcError?, RequestContext?, ResultA?) -> Unit) :
            Function3<TLRPC.RpcError?, RequestContext?, String?, Unit> {
            /**
             * Runs on the UI thread because invoke posts it there. It passes all three values
             * through unchanged.
             */
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, RequestContext?, ResultA?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: RequestContext?,
                data: ResultA?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: RequestContext?, res: String?) {
                // A null or empty body gives null data and no parse attempt. The body is still
                // parsed when rpcError is set, because rpcError is never checked here. Parsing
                // happens on the calling thread, before the hop to the UI thread.
                val data: ResultA? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, ResultA::class.java) else null

                // The callback fires exactly once per invoke in every case, so callers must handle
                // null data both with and without an error.
                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into ResultB.
         */
        private class StringArgCallbackB(private val callback: (TLRPC.RpcError?, RequestContext?, ResultB?) -> Unit) :
            Function3<TLRPC.RpcError?, RequestContext?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, RequestContext?, ResultB?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: RequestContext?,
                data: ResultB?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: RequestContext?, res: String?) {
                val data: ResultB? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, ResultB::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into ResultC.
         */
        private class StringArgCallbackC(private val callback: (TLRPC.RpcError?, RequestContext?, ResultC?) -> Unit) :
            Function3<TLRPC.RpcError?, RequestContext?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, RequestContext?, ResultC?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: RequestContext?,
                data: ResultC?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: RequestContext?, res: String?) {
                val data: ResultC? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, ResultC::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into ResultD.
         */
        private class StringArgCallbackD(private val callback: (TLRPC.RpcError?, RequestContext?, ResultD?) -> Unit) :
            Function3<TLRPC.RpcError?, RequestContext?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, RequestContext?, ResultD?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: RequestContext?,
                data: ResultD?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: RequestContext?, res: String?) {
                val data: ResultD? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, ResultD::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into ResultE.
         */
        private class StringArgCallbackE(private val callback: (TLRPC.RpcError?, RequestContext?, ResultE?) -> Unit) :
            Function3<TLRPC.RpcError?, RequestContext?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, RequestContext?, ResultE?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: RequestContext?,
                data: ResultE?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: RequestContext?, res: String?) {
                val data: ResultE? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, ResultE::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same null and empty handling as the other adapters, but it also logs the error and
         * context when no body arrives.
         */
        private class WalletUrlCallback(private val callback: (TLRPC.RpcError?, RequestContext?, WalletUrl?) -> Unit) :
            Function3<TLRPC.RpcError?, RequestContext?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, RequestContext?, WalletUrl?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: RequestContext?,
                response: WalletUrl?
            ) {
                callback(rpcError, context, response)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: RequestContext?, res: String?) {

                // isNullOrEmpty smart-casts res to non-null, so fromJson gets a String.
                val response: WalletUrl? = if (!res.isNullOrEmpty()) {
                    JsonUtils.fromJson(res, WalletUrl::class.java)
                } else {
                    // Logged only in the empty branch. A body that arrives together with an
                    // rpcError is decoded and not logged.
                    FileLog.p("getThirdPartWalletUrl： $rpcError $context")
                    null
                }

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, response) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into ResultF.
         */
        private class StringArgCallbackF(private val callback: (TLRPC.RpcError?, RequestContext?, ResultF?) -> Unit) :
            Function3<TLRPC.RpcError?, RequestContext?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, RequestContext?, ResultF?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: RequestContext?,
                data: ResultF?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: RequestContext?, res: String?) {
                val data: ResultF? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, ResultF::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into ResultG.
         */
        private class StringArgCallbackG(private val callback: (TLRPC.RpcError?, RequestContext?, ResultG?) -> Unit) :
            Function3<TLRPC.RpcError?, RequestContext?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, RequestContext?, ResultG?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: RequestContext?,
                data: ResultG?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: RequestContext?, res: String?) {
                val data: ResultG? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, ResultG::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into OrderInfo.
         */
        private class StringArgCallbackH(private val callback: (TLRPC.RpcError?, RequestContext?, OrderInfo?) -> Unit) :
            Function3<TLRPC.RpcError?, RequestContext?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, RequestContext?, OrderInfo?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: RequestContext?,
                data: OrderInfo?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: RequestContext?, res: String?) {
                val data: OrderInfo? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, OrderInfo::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into ResultI.
         */
        private class StringArgCallbackI(private val callback: (TLRPC.RpcError?, RequestContext?, ResultI?) -> Unit) :
            Function3<TLRPC.RpcError?, RequestContext?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, RequestContext?, ResultI?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: RequestContext?,
                data: ResultI?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: RequestContext?, res: String?) {
                val data: ResultI? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, ResultI::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into ResultJ.
         */
        private class StringArgCallbackJ(private val callback: (TLRPC.RpcError?, RequestContext?, ResultJ?) -> Unit) :
            Function3<TLRPC.RpcError?, RequestContext?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, RequestContext?, ResultJ?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: RequestContext?,
                data: ResultJ?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: RequestContext?, res: String?) {
                val data: ResultJ? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, ResultJ::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Unlike the other adapters, this one expects a top-level JSON array and decodes it
         * element by element into a list.
         */
        private class QueryListCallback(private val callback: (TLRPC.RpcError?, RequestContext?, List<QueryListResponse>?) -> Unit) :
            Function3<TLRPC.RpcError?, RequestContext?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, RequestContext?, List<QueryListResponse>?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: RequestContext?,
                data: List<QueryListResponse>?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: RequestContext?, res: String?) {
                // Stays null for a null or empty body, so callers can tell a missing body from
                // "[]", which yields an empty list.
                var data: MutableList<QueryListResponse>? = null
                if (res != null && res.isNotEmpty()) {
                    data = mutableListOf()
                    // A fresh Gson and parser are built on every invoke, so nothing is shared
                    // between responses.
                    val gson = Gson()
                    val parser = JsonParser()
                    // asJsonArray throws IllegalStateException when the body is valid JSON but not
                    // an array, such as an object.
                    val array: JsonArray = parser.parse(res).asJsonArray
                    // Elements keep their array order, so a two-element array gives a two-element
                    // list in the same order.
                    for (item in array) {
                        data.add(gson.fromJson(item, QueryListResponse::class.java))
                    }
                }

                // Handed over as a read-only List, so the callback cannot add to it through its
                // declared type.
                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

    }

}
