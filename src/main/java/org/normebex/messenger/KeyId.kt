/*
 * A Long key id wrapped as SliderData; equality and hashing follow keyid.
 */
package org.normebex.messenger

import slider.SliderData

data class KeyId(val keyid: Long) : SliderData
