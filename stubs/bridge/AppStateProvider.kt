package bridge

import android.content.Context

/**
 * Stand-in for the web3 engine's bridge: the app state the wallet page hands the web3 page when
 * it shows (the engine itself is not rebuilt).
 */
object AppStateProvider {
    @JvmStatic
    fun getAppState(context: Context): Map<String, Any> = mapOf("active" to true, "package" to context.packageName)
}
