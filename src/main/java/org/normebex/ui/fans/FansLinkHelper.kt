package org.normebex.ui.fans

import org.normebex.ui.moment.MomentManager

/** Links of the fans pages: the short links their QR codes hold, and the page of one item. */
object FansLinkHelper {

    /** What a fans short link starts with; after it come "shortLink/", the item's id and "/space". */
    @JvmStatic
    fun getShortLinkPrefix(): String = MomentManager.getInstance().getBaseUrl() + "/fans/"

    /** The fans page of one item of the given type, such as a user's space. */
    @JvmStatic
    fun buildLink(type: String, id: String): String = getShortLinkPrefix() + type + "/" + id
}
