/*
 * Shows the user's wallet email and a button to change it. createView sets up the action bar and
 * the inflated binding, then calls requestEmail. requestEmail sends a "check" request with the
 * client user id as Gson JSON through request code 5. The callback goes through onEmailResponse,
 * which hands the values to applyEmailResponse on the UI thread. That method either fills
 * emailText or shows an error alert mapped from errno, and tapping the change button opens
 * ChangePayEmailActivity with type 0.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.google.gson.Gson
import x260ky.m720gs.a2m0t.wz00h.R
import io.dalberia.app.databinding.ChangeEmailBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.ModelReq
import org.normebex.messenger.EmailResponse
import org.normebex.messenger.wallet.WalletErrors
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme

class EmailChangeFragment : BaseFragment() {

    private var binding: ChangeEmailBinding? = null
    /**
     * Holds the email from the last ERR_OK response; it is set only in applyEmailResponse.
     */
    private var email: String? = null

    private fun onChangeEmailClicked(view: View?) {
        val bundle = Bundle()
        bundle.putInt("type", 0)
        presentFragment(ChangePayEmailActivity(bundle))
    }

    private fun requestEmail() {
        val userId = userConfig.clientUserId
        val args = ModelReq.CheckRequest(userId, "check")
        val gson = Gson()
        val json = gson.toJson(args)
        // The callback's values are handed to onEmailResponse, which posts the handling to the UI
        // thread before any view is touched.
        walletRequestManager.requestPayment(5, json) {
            onEmailResponse(
                it
            )
        }
    }

    private fun onEmailResponse(values: Array<Any?>?) {
        AndroidUtilities.runOnUIThread {
            applyEmailResponse(
                values
            )
        }
    }

    private fun applyEmailResponse(values: Array<Any?>?) {

        // values must be non-null with at least one element; a null first element leaves errno
        // null, so it takes the error branch.
        val emailResponse = values!![0] as EmailResponse?
        if (emailResponse?.errno == "ERR_OK") {
            email = emailResponse?.email
            // Relies on binding having been set in createView before the request was sent.
            binding?.emailText!!.setText(email)
        } else {
            showErrorAlert(WalletErrors.getErrorMessage(emailResponse?.errno), null)
        }
    }

    override fun createView(context: Context): View? {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.title = LocaleController.getString("PayEmail", R.string.PayEmail)
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(i: Int) {
                // Only item id -1 closes the fragment; other ids do nothing.
                if (i == -1) {
                    finishFragment()
                }
            }
        })

        binding = ChangeEmailBinding.inflate(LayoutInflater.from(context))
        binding?.root?.setBackgroundColor(Theme.getColor("key_walletBg"))
        binding?.let {
            it.emailText.setTextColor(Theme.getColor("key_dayb2b2b2_night777777"))
            it.emailText.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
            it.hintText.setTextColor(Theme.getColor(Theme.HINT_TEXT_KEY))
            it.hintText.text =
                LocaleController.getString("ChangeEmailHint", R.string.ChangeEmailHint)
            it.changeButton.setTextColor(Theme.getColor(Theme.BUTTON_TEXT_KEY))
            it.changeButton.text = LocaleController.getString("ChangeEmail", R.string.ChangeEmail)
            it.changeButton.setOnClickListener { x: View? -> onChangeEmailClicked(x) }
        }
        // Sent before fragmentView is assigned; the reply is applied later through binding, which
        // already exists at this point.
        requestEmail()
        fragmentView = binding?.root
        return fragmentView
    }
}
