/*
 * A mutable SliderData record whose three strings default to empty and whose discovery_version has
 * no default.
 */
package org.normebex.ui.miniProgram

import slider.SliderData

data class MiniProgramAdData(var app_id: String = "", var logo: String = "", var discovery_pro: String = "", var discovery_version: Int): SliderData {
}
