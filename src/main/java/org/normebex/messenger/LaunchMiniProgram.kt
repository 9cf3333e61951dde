/*
 * A UI action carrying a mini program's id and name, both empty by default.
 */
package org.normebex.messenger

import action.UiAction

data class LaunchMiniProgram(
    val appId: String = "",
    val appName: String = ""
) : UiAction
