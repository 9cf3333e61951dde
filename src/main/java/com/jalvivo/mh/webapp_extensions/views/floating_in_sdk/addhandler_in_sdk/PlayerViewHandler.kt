/*
 * Chain handler accepting only Views, which it inserts via insertList; other objects return false,
 * so handlerAdd passes them along.
 */
package com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.addhandler_in_sdk

import android.view.View

class PlayerViewHandler : BaseAddHandler_in_sdk() {
    override fun add(obj: Any): Boolean {
        return if (obj is View) {
            insertList(obj)
        } else false
    }
}
