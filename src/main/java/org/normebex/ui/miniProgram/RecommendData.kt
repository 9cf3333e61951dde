/*
 * One page of recommended mini programs with its paging counts, usable as slider data.
 */
package org.normebex.ui.miniProgram

import slider.SliderData

data class RecommendData(
    val total: Int,
    val total_page: Int,
    val current_page: Int,
    val page_size: Int,
    val apps: ArrayList<MiniProgramInfo2>
) : SliderData {
}
