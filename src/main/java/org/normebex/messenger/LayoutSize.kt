/*
 * Wraps a four-slot IntArray, zero-filled unless another array is passed.
 */
package org.normebex.messenger

class LayoutSize(val layoutSize:IntArray = IntArray(4))
