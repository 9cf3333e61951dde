/*
 * Reads and writes the is_remind flag in the shared auto-startup file; the flag reads as true
 * until it is first set.
 */
package org.normebex.messenger.config

fun isRemind(): Boolean {
    return AppConfigs2.autoStartupConfig.getBoolean("is_remind", true)
}
fun setRemind(remind:Boolean) {
    AppConfigs2.autoStartupConfig.edit().putBoolean("is_remind", remind).apply()
}
