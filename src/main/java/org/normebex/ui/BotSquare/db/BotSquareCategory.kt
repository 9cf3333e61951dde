/*
 * LitePal-persisted category pairing a name with its list of bots.
 */
package org.normebex.ui.BotSquare.db

import org.litepal.crud.LitePalSupport

data class BotSquareCategory(
    var name: String = "",
    var bots: MutableList<BotSquareData> = mutableListOf()
) : LitePalSupport()
