/*
 * Limits typed decimal input to unsigned numbers with at most `decimals` digits after the point.
 * The default is 2, and setDecimalDigits changes it fluently. Each edit first goes through the
 * superclass digit filter. A lone leading "." becomes "0.". Digits typed straight after a lone "0"
 * are dropped.
 */
package org.normebex.messenger

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.DigitsKeyListener

class DecimalDigitsInputFilter : DigitsKeyListener(false, true) {

  private var decimals = 2

  fun setDecimalDigits(num: Int): DecimalDigitsInputFilter {
    decimals = num
    return this
  }

  override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dStart: Int, dEnd: Int): CharSequence {
    val result = super.filter(source, start, end, dest, dStart, dEnd)
    val c = result ?: source
    // A non-null superclass result replaces the source, so its indices start at 0.
    val cStart = result?.let { 0 } ?: start
    val cEnd = result?.let { it.length } ?: end
    val length = cEnd - cStart
    if (length == 0) {
      return c
    }
    if (c.toString() == "." && dStart == 0) {
      return "0."
    }
    if (c.toString() != "." && dest.toString() == "0" && dStart == dest.length) {
      return ""
    }
    val len = dest.length
    var i = 0
    while (i < dStart) {
      if (dest[i] == '.') {
        // the text already has a dot before the insertion point
        val dotPos = i + 1
        // With decimals 2, dest "1.2" plus "3" at the end gives 3-2+1=2, so it is kept; a further
        // digit gives 3 and is rejected.
        return if (len - dotPos + length <= decimals) SpannableStringBuilder(c, cStart, cEnd) else ""
      }
      i++
    }
    i = cStart
    while (i < cEnd) {
      if (c[i] == '.') {
        // Adds the inserted characters after the new dot to the dest characters after the replaced
        // range.
        if (cEnd - (i + 1) + (len - dEnd) > decimals) {
          return ""
        }
        break
      }
      i++
    }
    return SpannableStringBuilder(c, cStart, cEnd)
  }
}
