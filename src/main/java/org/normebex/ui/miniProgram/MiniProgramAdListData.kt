/*
 * An immutable page of AppInfo entries with paging counters, usable as SliderData.
 */
package org.normebex.ui.miniProgram

import slider.SliderData
import java.util.ArrayList

data class MiniProgramAdListData(val total: Int, val total_page: Int, val current_page: Int, val page_size: Int, val apps: ArrayList<AppInfo>): SliderData {
}
