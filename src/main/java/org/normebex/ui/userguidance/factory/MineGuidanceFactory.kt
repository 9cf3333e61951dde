/*
 * Builds the guide that points to the BottomMore entry. It adds a pointer with an arrow, an
 * explanatory text and a Got It button to the root, in that order, and returns the root.
 */
package org.normebex.ui.userguidance.factory

import android.text.Html
import android.view.Gravity
import android.view.View
import org.normebex.messenger.LocaleController
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.ResultCallback
import x260ky.m720gs.a2m0t.wz00h.R

class MineGuidanceFactory : BaseGuidanceFactory() {
    override fun buildAnimatedGuide(heightLightView: View?, heightLightClickCallback: ResultCallback?, btnClickCallback: ResultCallback?): View {
        val pointer = buildPointerView(R.drawable.icon_guide_arrow_l_2, 75, R.drawable.icon_guide_pt_3)
        addToRoot(pointer, LayoutHelper.createLinear(200, 75, Gravity.LEFT, 30, 80, 0, 0))
        // "|" in the localized text is replaced by the highlighted keyword
        val content = buildTextView(Html.fromHtml(LocaleController.getString("UserGuidanceOpenMineStep1", R.string.UserGuidanceOpenMineStep1).replace("|", "<font color=\"#48ADFF\">${LocaleController.getString("BottomMore", R.string.BottomMore)}</font>")))
        // The text sits to the right of the pointer, offset 83, in a fixed 210 by 55 box.
        addToRoot(content, LayoutHelper.createLinear(210, 55, Gravity.LEFT, 83, 13, 0, 0))
        val bottomBtn = buildButton(LocaleController.getString("GotIt", R.string.GotIt), R.drawable.user_guidance_blue_btn_bg, btnClickCallback)
        addToRoot(bottomBtn, LayoutHelper.createLinear(113, 38, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0))
        return rootLayout() as View
    }
}
