/*
 * Builds the knock guide. It shows a Lottie door animation inside a circular highlight, then a
 * pointer arrow, a localized hint and a Got It button, added to the root in that order. The
 * animation is loaded synchronously from an asset. If loading throws, the stack trace is printed,
 * the door view stays empty, and the rest of the guide is still built.
 */
package org.normebex.ui.userguidance.factory

import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieAnimationView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.LocaleController
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.ResultCallback
import x260ky.m720gs.a2m0t.wz00h.R

class KnockGuidanceFactory : BaseGuidanceFactory() {
    override fun buildAnimatedGuide(heightLightView: View?, heightLightClickCallback: ResultCallback?, btnClickCallback: ResultCallback?): View {
        val doorView = LottieAnimationView(ApplicationLoader.getAppContext()).also { lottieAnimationView ->
            try {
                // fromAssetSync blocks until the JSON is parsed. When the result has a null value,
                // both setComposition and playAnimation are skipped.
                LottieCompositionFactory.fromAssetSync(ApplicationLoader.getAppContext(), "json/anim/door_hands_initial.json").value?.let { comp ->
                    lottieAnimationView.setComposition(comp)
                    lottieAnimationView.playAnimation()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The door view, not the passed heightLightView, is wrapped with the highlight click
        // callback. The circle drawable then replaces the background of the wrapper.
        val highLightView = buildHighlightView(2, doorView, heightLightClickCallback).apply {
            background = ApplicationLoader.getAppContext().resources.getDrawable(R.drawable.circle_knock_userguidance_bg)
        }

        (doorView.layoutParams as FrameLayout.LayoutParams).apply {
            // This cast only succeeds if doorView already holds FrameLayout.LayoutParams, so this
            // block must run after buildHighlightView. Otherwise the cast throws. The door is then
            // sized to 60 dp square and centered.
            width = AndroidUtilities.dp(60f)
            height = AndroidUtilities.dp(60f)
            gravity = Gravity.CENTER
            // Assigning the modified params back to layoutParams makes the view apply the new size
            // and gravity.
            doorView.layoutParams = this
        }

        val pointer = buildPointerView(R.drawable.icon_guide_arrow_r, 0, 0)
        // "[br]" in the localized text marks a line break
        val content = buildTextView(Html.fromHtml(LocaleController.getString("knock_double_click_into", R.string.knock_double_click_into).replace("[br]", "<br/>")))
        val bottomBtn = buildButton(LocaleController.getString("GotIt", R.string.GotIt), R.drawable.user_guidance_blue_btn_bg, btnClickCallback)

        addToRoot(highLightView, LayoutHelper.createLinear(100, 100, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0))
        addToRoot(pointer, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0))
        addToRoot(content, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0))
        // The button is the only item here with a bottom value (27), which leaves space below the
        // last view.
        addToRoot(bottomBtn, LayoutHelper.createLinear(113, 38, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 27))
        return rootLayout() as View
    }
}
