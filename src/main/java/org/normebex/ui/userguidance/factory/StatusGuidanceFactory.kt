/*
 * Builds the status guide. It adds a pointer made by buildArrowView with -1 as its first argument,
 * a localized text and a Got It button, in that order and centered horizontally, then returns the
 * root.
 */
package org.normebex.ui.userguidance.factory

import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import org.normebex.messenger.LocaleController
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.ResultCallback
import x260ky.m720gs.a2m0t.wz00h.R

class StatusGuidanceFactory : BaseGuidanceFactory() {
    override fun buildGuide(btnClickCallback: ResultCallback?): View {
        val pointerView = buildArrowView(-1, 50, R.drawable.icon_guide_pt_3, 50)
        // The pointer takes a 110-high slot with offset 190, and it uses side values of 50. The
        // text below uses the same side values of 50, so both stay in one centered column.
        addToRoot(pointerView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, 110, Gravity.CENTER_HORIZONTAL, 50, 190, 50, 0))
        // No placeholder is substituted here. The localized string is parsed as HTML as it is.
        val content = buildTextView(Html.fromHtml(LocaleController.getString("UserGuidanceStatusStep1", R.string.UserGuidanceStatusStep1)))
        addToRoot(content, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, 55, Gravity.CENTER_HORIZONTAL, 50, 11, 50, 0))
        val bottomBtn = buildButton(LocaleController.getString("GotIt", R.string.GotIt), R.drawable.user_guidance_blue_btn_bg, btnClickCallback)
        addToRoot(bottomBtn, LayoutHelper.createLinear(113, 38, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0))
        return rootLayout() as View
    }
}
