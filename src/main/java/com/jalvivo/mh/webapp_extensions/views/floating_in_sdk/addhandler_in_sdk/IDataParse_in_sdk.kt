/*
 * Declares a parser that converts an object of type T into a DataModels_in_sdk FloatingItem.
 */
package com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.addhandler_in_sdk

import com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.DataModels_in_sdk

/**
 * @description：数据解析接口
 */
interface IDataParse_in_sdk<T> {
    fun parse(obj: T): DataModels_in_sdk.FloatingItem
}
