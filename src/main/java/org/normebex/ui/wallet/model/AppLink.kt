package org.normebex.ui.wallet.model

/**
 * Where the wallet app opens (reply to header 9): a web page (href, title, and "1"/"0" flags for
 * the navigation bar and the swipe back), or a mini program (app_id, with its name, icon and the
 * user's session to hand it).
 */
class AppLink : BaseResponse() {
    var href: String = ""
    var title: String = ""
    var showNav: String? = null
    var enableGestureClosure: String? = null
    var app_id: String = ""
    var app_name: String = ""
    var app_icon: String = ""
    var uid: String? = null
    var token: String? = null
    var device_id: String? = null
    var source: String? = null
}
