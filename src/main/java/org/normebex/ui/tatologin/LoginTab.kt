package org.normebex.ui.tatologin

import android.view.View

/**
 * 登录入驻 Tab 内容接口
 */
interface LoginTab {
    val title: String
    val tip: String
    val iconRes: Int
    val view: View

    /** Tab 被选中时的回调，可自动聚焦输入框等 */
    fun onShown()
}
