package org.normebex.messenger.config

import java.io.Serializable

/** Settings held for the running app: whether the moments feed must load again when it shows. */
class ConfigHolder : Serializable {
    var isMomentRefreshNeeded: Boolean = false

    companion object {
        @JvmField
        val INSTANCE = ConfigHolder()
    }
}
