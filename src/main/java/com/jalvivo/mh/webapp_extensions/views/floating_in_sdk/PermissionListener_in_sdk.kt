package com.jalvivo.mh.webapp_extensions.views.floating_in_sdk

/**
 * 权限监听回调
 */
interface PermissionListener_in_sdk {
    /**
     * 请求用户给予悬浮窗的权限时，用户选择了“同意”
     */
    fun onSuccess()

    /**
     * 请求用户给予悬浮窗的权限时，用户选择了“拒绝”
     */
    fun onFail()
}
