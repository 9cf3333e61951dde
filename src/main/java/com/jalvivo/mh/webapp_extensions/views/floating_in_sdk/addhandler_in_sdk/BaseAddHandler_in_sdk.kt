/*
 * Chain-of-responsibility base for adding objects to the floating window. handlerAdd tries this
 * handler's add and, only when it returns false, passes the object to the handler given to
 * setNextHandler. insertList hands a View to the FloatWindow_in_sdk singleton.
 */
package com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.addhandler_in_sdk

import android.view.View
import com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.view_in_sdk.FloatWindow_in_sdk

/**
 * @description：handler 处理接口
 */
abstract class BaseAddHandler_in_sdk {
    private var nextHandler: BaseAddHandler_in_sdk? = null
    fun handlerAdd(obj: Any) {
        if (!add(obj)) {
            nextHandler?.handlerAdd(obj)
        }
    }

    fun handlerAddPlayerView(obj: Any?): Boolean {
        return if (obj == null) {
            false
        } else add(obj)
    }


    protected abstract fun add(obj: Any): Boolean

    /**
     * Returns true for a null view or when no window exists, and false only when
     * insertFloatingItem rejects the view.
     */
    fun insertList(dataModel: View?): Boolean {
        if (dataModel != null) {
            if (FloatWindow_in_sdk.get() != null) {
                FloatWindow_in_sdk.get()?.let {
                    if (!it.insertFloatingItem(dataModel)) return false
                }
            }
        }
        return true
    }

    fun setNextHandler(nextHandler: BaseAddHandler_in_sdk) {
        this.nextHandler = nextHandler
    }
}
