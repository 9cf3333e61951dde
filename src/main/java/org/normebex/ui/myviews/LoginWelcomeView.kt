/*
 * Shows the post-login welcome screen whose start button hands the stored authorization to the
 * callback. The init block styles the accent-coloured rounded button and the text colours.
 * restoreState reads "isRegister" and "authorization" from the bundle, keeps the authorization for
 * the button and switches between a greeting with the user's first name and a plain "welcome back"
 * line. Until restoreState supplies an authorization, a click passes null.
 */
package org.normebex.ui.myviews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import io.dalberia.app.databinding.LayoutLoginWelcomeBinding

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.TextAppender
import org.normebex.ui.components.BaseFrameLayout
import org.normebex.ui.components.ResultCallback

import x260ky.m720gs.a2m0t.wz00h.R

class LoginWelcomeView(context: Context, val callback: ResultCallback) : BaseFrameLayout(context) {

    private var binding: LayoutLoginWelcomeBinding;

    /**
     * Null until restoreState finds a matching serialized value in the bundle.
     */
    private var authorization: TLRPC.AuthorizationResponse? = null;

    init {
        binding = LayoutLoginWelcomeBinding.bind(
            inflate(context, R.layout.layout_login_welcome, this)
        )
        binding.root.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        val background = GradientDrawable();
        background.cornerRadius = AndroidUtilities.dp(20f).toFloat();
        background.setColor(Theme.getColor(Theme.COLOR_ACCENT))

        binding.botStart.background = background;
        binding.botStart.setTextColor(Theme.getColor(Theme.COLOR_ON_ACCENT))
        binding.botStart.text = LocaleController.getString("BotStart",R.string.BotStart)
        // Reads the field at click time, so the value from the latest restoreState is what the
        // callback receives.
        binding.botStart.setOnClickListener {
            callback.onResult(authorization)
        }
        binding.botStart.setWidth(AndroidUtilities.dp(140f));
        binding.botStart.setHeight(AndroidUtilities.dp(40f));
        binding.welcomeBack.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        binding.userName.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        binding.welcomeBackTip.setTextColor(Color.parseColor("#B2B2B2"))
        binding.welcomeBackTip.text = LocaleController.getString("welcomeBackTip",R.string.welcomeBackTip)
    }

    override fun restoreState(bundle: Bundle?, force: Boolean) {
        // A null bundle or a missing key both give false.
        val isRegister = bundle?.getBoolean("isRegister",false) ?: false;
        // The safe cast yields null if the key is absent or holds another type.
        authorization = bundle?.getSerializable("authorization") as? TLRPC.AuthorizationResponse

        // The cast requires the container's parent to be a LinearLayout, otherwise it throws
        // ClassCastException.
        val layoutParams = binding.container.layoutParams as LinearLayout.LayoutParams

        // Reset to 37dp on every call so a previous register state's 13dp margin does not persist.
        layoutParams.bottomMargin = AndroidUtilities.dp(37f);

        // The register branch shows the name line and tightens the margin to 13dp to keep it close
        // to the greeting; the other branch hides it and keeps 37dp.
        if(isRegister) {
            TextAppender.append(StringBuilder("Hi,"), authorization?.user?.first_name, binding.userName);
            binding.userName.visibility = View.VISIBLE
            layoutParams.bottomMargin = AndroidUtilities.dp(13f);
            binding.welcomeBack.text = LocaleController.getString("welcomeBacks",R.string.welcomeBacks)
        } else  {
            binding.welcomeBack.text = LocaleController.getString("welcomeBack",R.string.welcomeBack)
            binding.userName.visibility = View.GONE
        }
    }
}
