/*
 * An immutable record of an app id, an app name and a class name.
 */
package org.normebex.ui.miniProgram

data class UsedActivity(
    val appId: String,
    val appName: String,
    val className: String
)
