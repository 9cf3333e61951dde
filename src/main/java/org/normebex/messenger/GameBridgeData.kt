package org.normebex.messenger

/** A game page's orientation call: action "lock" (with orientation "landscape" or "portrait") or "unlock". */
class OrientationRequest {
    val action: String? = null
    val orientation: String? = null
}

/** The answer to an orientation call, sent to the page as JSON: the orientation now and whether it is locked. */
class OrientationState {
    private var orientation: String = "portrait"
    private var locked: Boolean = false

    fun setOrientation(orientation: String) {
        this.orientation = orientation
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }
}

/**
 * What a game page shares to another app: type "imgData" with content as a data: URL
 * (data:image/png;base64,...), or a title, a text and an image address.
 */
class ThirdPartyShareData {
    var type: String? = null
    var content: String? = null
    var title: String? = null
    var desc: String? = null
    var imgUrl: String? = null
}
