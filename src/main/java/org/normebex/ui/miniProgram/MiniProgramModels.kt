package org.normebex.ui.miniProgram

import slider.SliderData

/**
 * A mini program as links, the launcher's stacks and the host activities carry it: its id, name,
 * icon address (iconUrl) or icon text, the group it was opened from, its beta channel, and whether
 * it is launched afresh each time.
 */
data class MiniProgram(
    val appId: String,
    val name: String,
    val iconUrl: String = "",
    val icon: String = "",
    val chatId: String = "",
    val betaType: String = "",
    val needRelaunch: Boolean = false
)

/** One mini program of the backend's catalogue (recommendations, the app info of one id). */
data class MiniProgramInfo2(
    val appId: String,
    val name: String,
    val logo: String,
    val url: String,
    val desc: String
) : SliderData

/** One hit of a mini program search: its launch link, logo, title and description. */
data class MiniProgramInfo(val link: String, val logo: String, val title: String, val desc: String)

/** An advertised app: opens its external address in the browser. */
data class AppInfo(
    val app_name: String,
    val logo: String,
    val introduction: String,
    val external_url: String,
    val ad_space: Int
)

/** Which host activity class runs a mini program, so it can be brought back to the front. */
data class LaunchAppData(val appId: String, val className: String)

/** The backend's answer envelope: code 0 is success, msg says why not. */
open class AdResponse {
    var code: Int = 0
    var msg: String? = null
}

class AppletInfoResponse(val data: MiniProgramInfo2?) : AdResponse()

class ShareInfoResponse(val data: Map<String, Any?>?) : AdResponse()

class RecommendResponse(val data: RecommendData?) : AdResponse()

class AdListData(val total: Int, val apps: ArrayList<MiniProgramInfo>?)

class AdListResponse(val data: AdListData?) : AdResponse()

class MiniProgramAdResponse(val data: MiniProgramAdData?) : AdResponse()
