/*
 * The fetchRecentUseList reply, whose data list size sets MiniProgramUtils.appStarted.
 */
package org.normebex.ui.miniProgram

data class RecentUseData(
    val data: ArrayList<MiniProgram>
) : AdResponse()
