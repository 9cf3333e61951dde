/*
 * Centered dialog that shows a localized title above the text given at construction. onCreate
 * finds and fills the views, sets them as content, and only then adjusts the content margins and
 * the window size, so those adjustments exist only once the dialog has been created.
 */
package org.normebex.ui.components.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import x260ky.m720gs.a2m0t.wz00h.R

class KnockTipDialog(context: Context, val contentStr: String) :
    Dialog(context, R.style.loadingDialog) {
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = View.inflate(context, R.layout.dialog_knock_tip, null)
        titleView = view.findViewById(R.id.title)
        contentView = view.findViewById(R.id.content)
        titleView.text = LocaleController.getString("introduce", R.string.knock_tip_title)
        contentView.text = contentStr
        setContentView(view)
        // The existing params object is changed in place, giving the content a 15dp margin on
        // every side.
        val contentLayoutParams = contentView.layoutParams as ConstraintLayout.LayoutParams
        contentLayoutParams.setMargins(
            AndroidUtilities.dp(15f),
            AndroidUtilities.dp(15f),
            AndroidUtilities.dp(15f),
            AndroidUtilities.dp(15f)
        )
        val window = window!!
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.CENTER
        // Fixed 288dp width with wrapping height, so long text makes the dialog taller rather than
        // wider.
        layoutParams.width = AndroidUtilities.dp(288f)
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
    }

}
