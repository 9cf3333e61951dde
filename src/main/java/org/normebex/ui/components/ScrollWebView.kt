/*
 * A WebView that reports each scroll change to one optional listener, passing the new and old
 * horizontal and vertical offsets after the base class has handled it.
 */
package org.normebex.ui.components

import android.content.Context
import android.webkit.WebView

class ScrollWebView(context: Context): WebView(context) {
    private var scrollListener:OnScrollListener?=null

    fun setOnScrollListener(listener: OnScrollListener){
        this.scrollListener = listener
    }

    interface OnScrollListener{
        fun onScrolled(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.onScrolled(l, t, oldl, oldt)

    }
}
