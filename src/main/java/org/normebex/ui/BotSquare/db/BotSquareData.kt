/*
 * LitePal-persisted entry for one bot, holding its display texts, category name, uid, and the
 * isFirst and isLast flags.
 */
package org.normebex.ui.BotSquare.db

import org.litepal.crud.LitePalSupport

data class BotSquareData(
    var slogan: String = "",
    var categoryName: String = "",
    var about: String = "",
    var description: String = "",
    var uid: Int = 0,
    var isFirst: Boolean = false,
    var isLast: Boolean = false
) : LitePalSupport()
