package org.normebex.ui.main

import android.app.Dialog
import android.os.CountDownTimer
import android.widget.TextView
import org.normebex.messenger.LocaleController
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The under-age warning's countdown: the cancel button shows the seconds left, and the warning
 * closes by itself when they run out.
 */
class UnderageCountDown(private val button: TextView?, private val dialog: Dialog) : CountDownTimer(5000L, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        val seconds = (millisUntilFinished + 999) / 1000
        button?.text = LocaleController.getString("Cancel", R.string.Cancel) + " (" + seconds + ")"
    }

    override fun onFinish() {
        button?.text = LocaleController.getString("Cancel", R.string.Cancel)
        if (dialog.isShowing) dialog.dismiss()
    }
}
