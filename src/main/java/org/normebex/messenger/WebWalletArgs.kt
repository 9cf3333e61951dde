package org.normebex.messenger

/** The arguments the web wallet page hands to the app's JS bridge, as JSON. */

/** Opens an app screen: target "POTATO" with the screen's path in href. */
class OpenViewArgs(val target: String? = null, val href: String = "")

/** Opens a web page (or, for target "app", another app) with the page's title and bar settings. */
class OpenUrlArgs(
    val target: String? = null,
    val href: String = "",
    val title: String? = null,
    val showNav: Int = 1,
    val enableGestureClosure: Int = 1
)

/** Puts text on the clipboard under the given label. */
class ClipboardArgs(val type: String? = null, val data: String? = null)

/** Shares a text or, for type "imgData", an image given as a data URL in content. */
class ShareArgs(
    val type: String? = null,
    val content: String = "",
    val title: String? = null,
    val desc: String? = null,
    val imgUrl: String? = null
)

/** The user a page was opened for, as the page reads it. */
class FriendInfo(val id: Int, val firstName: String?, val lastName: String?)
