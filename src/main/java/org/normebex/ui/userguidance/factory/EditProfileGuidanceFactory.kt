/*
 * Builds the edit-profile guide by adding views to the layout returned by rootLayout(), in this
 * order: a row with a pointer image and the first step text, a spacer, an arrow, the second step
 * text and a Got It button. Each view goes in through addToRoot, so the order of the calls is the
 * order in which the views are added. Only the button receives btnClickCallback.
 */
package org.normebex.ui.userguidance.factory

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import org.normebex.messenger.LocaleController
import org.normebex.messenger.UserConfig
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.ResultCallback
import x260ky.m720gs.a2m0t.wz00h.R

class EditProfileGuidanceFactory : BaseGuidanceFactory() {
    override fun buildGuide(btnClickCallback: ResultCallback?): View {
        // The context comes from the root layout and may be null. It is passed unchanged to every
        // view created in this method.
        val context: Context? = rootLayout()?.context
        val topPointer = ImageView(context)
        // This horizontal row holds the pointer image, a blank gap view and the title. The row is
        // added to the root as one unit, with its own offsets of 54 and 145.
        android.widget.LinearLayout(context).apply { orientation = android.widget.LinearLayout.HORIZONTAL }.apply {
            topPointer.setImageDrawable(
                context?.resources?.getDrawable(R.drawable.icon_guide_arrow_d)
            )
            addView(topPointer)
            val title = buildTextView(LocaleController.getString("UserGuidanceEditProfileStep1", R.string.UserGuidanceEditProfileStep1))
            // An empty View that is 10 wide acts only as a gap between the pointer and the title.
            addView(View(context),
                LayoutHelper.createLinear(10, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT))
            addView(title)
            addToRoot(this, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, 75, Gravity.LEFT, 54, 145, 0, 0))
        }

        val arrowView = buildArrowView(R.drawable.icon_guide_arrow_l_2, 50, R.drawable.icon_guide_pt_2, 5)
        val spacer = View(context)

        // The spacer height depends on whether the current account has a user: 200 when
        // currentUser is non-null and 190 otherwise. This shifts every view added after the
        // spacer.
        val height = if (UserConfig.getInstance(currentAccount).currentUser != null) {
            200
        }  else {
            190
        }

        addToRoot(spacer, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, height))
        addToRoot(arrowView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, 75, Gravity.LEFT, 54, 10, 0, 0))

        addToRoot(buildTextView(LocaleController.getString("UserGuidanceEditProfileStep1_1", R.string.UserGuidanceEditProfileStep1_1)), LayoutHelper.createLinear(240, 45, Gravity.LEFT, 90, 10, 0, 0))

        addToRoot(buildButton(LocaleController.getString("GotIt", R.string.GotIt), R.drawable.user_guidance_blue_btn_bg, btnClickCallback), LayoutHelper.createLinear(113, 38, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0))
        // The same root that received all the views is returned, cast to View.
        return rootLayout() as View
    }
}
