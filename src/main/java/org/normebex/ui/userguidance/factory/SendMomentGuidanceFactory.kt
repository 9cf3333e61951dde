/*
 * Builds both steps of the send-moment guide. buildAnimatedGuide uses the Step1 text and a
 * transparent Skip button, and buildHighlightStep uses the Step2 text and a blue Got It button.
 * Both methods wrap heightLightView in a highlight and add highlight, pointer, text and button to
 * the root in the same order. The two layouts differ only in small offsets.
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

class SendMomentGuidanceFactory : BaseGuidanceFactory() {
    override fun buildHighlightStep(heightLightView: View?, heightLightClickCallback: ResultCallback?, btnClickCallback: ResultCallback?): View {
        // heightLightView may be null. It is passed with its click callback straight to
        // buildHighlightView, with 0 as the first argument.
        val highLightView = buildHighlightView(0, heightLightView, heightLightClickCallback)
        val pointerLayout = buildPointerView(R.drawable.icon_guide_pt_2, 50, R.drawable.icon_guide_arrow_l)
        // Every "|" in the Step2 string is replaced by a colored font tag around the publish label
        // before HTML parsing, so the label renders inline as a colored word.
        val content = buildTextView(Html.fromHtml(LocaleController.getString("UserGuidanceSendMomentStep2", R.string.UserGuidanceSendMomentStep2).replace("|", "<font color=\"#48ADFF\">${LocaleController.getString("UserGuidancePublish", R.string.UserGuidancePublish)}</font>")))
        val bottomBtn = buildButton(LocaleController.getString("GotIt", R.string.GotIt), R.drawable.user_guidance_blue_btn_bg, btnClickCallback)

        highLightView.apply {
            // The highlight is a right-aligned 43 by 43 box. Its offsets here are 4 and 8,
            // compared with 5 and 7 in the first step.
            addToRoot(this, LayoutHelper.createLinear(43, 43, Gravity.RIGHT, 0, 4, 8, 0))
        }

        pointerLayout.apply {
            addToRoot(this, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, 70, Gravity.RIGHT, 0, 0, 30, 0))
        }

        addToRoot(content, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 20, 16, 20, 0))

        addToRoot(bottomBtn, LayoutHelper.createLinear(113, 38, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0))
        return rootLayout() as View
    }

    override fun buildAnimatedGuide(heightLightView: View?, heightLightClickCallback: ResultCallback?, btnClickCallback: ResultCallback?): View {
        val highLightView = buildHighlightView(0, heightLightView, heightLightClickCallback)
        val pointerLayout = buildPointerView(R.drawable.icon_guide_pt_1, 38, R.drawable.icon_guide_arrow_l)
        // Both replacements run on the raw string before Html.fromHtml, so the parser sees the br
        // tags and the font tag together.
        val content = buildTextView(Html.fromHtml(LocaleController.getString("UserGuidanceSendMomentStep1", R.string.UserGuidanceSendMomentStep1).replace("[br]", "<br/>")
            .replace("|", "<font color=\"#48ADFF\">${LocaleController.getString("UserGuidancePlus", R.string.UserGuidanceCameraButton)}</font>")))
        // In this step the callback is attached to a Skip button on a transparent background
        // instead of Got It.
        val bottomBtn = buildButton(LocaleController.getString("Skip", R.string.Skip), R.drawable.user_guidance_transparent_btn_bg, btnClickCallback)

        highLightView.apply {
            addToRoot(this, LayoutHelper.createLinear(43, 43, Gravity.RIGHT, 0, 5, 7, 0))
        }

        pointerLayout.apply {
            addToRoot(this, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, 70, Gravity.RIGHT, 0, 0, 20, 0))
        }

        addToRoot(content, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 30, 13, 30, 0))

        addToRoot(bottomBtn, LayoutHelper.createLinear(113, 38, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0))

        return rootLayout() as View
    }
}
