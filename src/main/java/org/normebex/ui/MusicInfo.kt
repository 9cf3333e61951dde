/*
 * Data record stored through LitePal that pairs a key with an image URL.
 */
package org.normebex.ui

import org.litepal.crud.LitePalSupport

data class MusicInfo(var key: String = "", var imageUrl: String = "") : LitePalSupport() {
}
