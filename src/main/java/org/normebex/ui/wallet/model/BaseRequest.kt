package org.normebex.ui.wallet.model

import com.google.gson.Gson

/** Common part of the wallet server's requests: each goes out as the JSON of its fields. */
open class BaseRequest {
    fun toJson(): String = Gson().toJson(this)
}
