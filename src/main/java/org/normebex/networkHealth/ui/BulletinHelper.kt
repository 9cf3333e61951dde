package org.normebex.networkHealth.ui

import android.app.Activity
import android.widget.Toast
import org.normebex.messenger.LocaleController

/** Short notices at the bottom of the screen. */
object BulletinHelper {
    /** Shows the string (by key and resource) as a toast of the given length. */
    @JvmStatic
    fun showTip(key: String, resId: Int, activity: Activity?, duration: Int) {
        activity ?: return
        Toast.makeText(activity, LocaleController.getString(key, resId), duration).show()
    }
}
