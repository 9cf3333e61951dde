/*
 * Holds two Long ids, keyid and randomid, as immutable SliderData with value equality.
 */
package org.normebex.messenger

import slider.SliderData

data class ReqSms(
    val keyid: Long,
    val randomid: Long
) : SliderData
