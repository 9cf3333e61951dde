/*
 * Builds the story guide as a new FrameLayout on each call, without addToRoot or rootLayout. The
 * frame holds a vertical column with a pointer image, white 16 dip centered text and a Got It
 * button. It also holds a mirrored arrow pinned to the top right. The method returns only this
 * frame, and only btnClickCallback is wired, to the button.
 */
package org.normebex.ui.userguidance.factory

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.LocaleController
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.ResultCallback
import x260ky.m720gs.a2m0t.wz00h.R

class StoryGuidanceFactory : BaseGuidanceFactory() {

    /**
     * The context is fetched from ApplicationLoader once, when the factory is created, and reused
     * for every view this class builds.
     */
    val context: Context = ApplicationLoader.getAppContext()

    override fun buildAnimatedGuide(heightLightView: View?, heightLightClickCallback: ResultCallback?, btnClickCallback: ResultCallback?): View {

        val addStoryBtn = FrameLayout(context).apply {
            val topImageView = ImageView(context).apply {
                setImageResource(R.drawable.icon_guide_pt_2)
            }
            val textView = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                text = LocaleController.getString(R.string.OpenStoryGuideText)
            }
            val bottomBtn = buildButton(LocaleController.getString("GotIt", R.string.GotIt), R.drawable.user_guidance_blue_btn_bg, btnClickCallback)
            // The column centers its children horizontally. The button sits 20 below the text, and
            // the text sits 10 below the image.
            val firstStepLinearLayout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                addView(topImageView)
                addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0))
                addView(bottomBtn, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0))
            }

            val hiintArrowView = ImageView(context).apply {
                setImageResource(R.drawable.icon_guide_arrow_r)
                // scaleX of -1 mirrors the right-pointing arrow drawable horizontally, so it
                // points the other way.
                scaleX = -1f
            }
            // Gravity.TOP or Gravity.CENTER combines the flags bitwise. The height WRAP_CONTENT is
            // converted with toFloat because createFrame takes a float here. The column starts 90
            // from the top.
            addView(firstStepLinearLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.TOP or Gravity.CENTER, 0f, 90f, 0f, 0f))
            // The arrow is placed on its own with offsets 55 and 68, so moving the column does not
            // move it.
            addView(hiintArrowView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.TOP or Gravity.RIGHT, 0f, 55f, 68f, 0f))
        }

        return addStoryBtn
    }
}
