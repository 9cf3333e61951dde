package org.normebex.messenger

import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import x260ky.m720gs.a2m0t.wz00h.R

/** Small message helpers for screens. */
object MessagesUtilsHelper {

    /** A message in a dialog with the app's name as title and one OK button, over the fragment. */
    @JvmStatic
    fun showAlert(fragment: BaseFragment, message: String) {
        val activity = fragment.parentActivity ?: return
        val builder = AlertDialog2.Builder(activity)
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
        builder.setMessage(message)
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        fragment.showDialog(builder.create())
    }
}
