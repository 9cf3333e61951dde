/*
 * Builds a 56dp profile row in code, all stacked in one FrameLayout on a background rounded 16dp
 * at every corner. A title sits at the start. At the end sit a value text, a status row holding a
 * StatusView and a sign text, and an arrow. Each setter returns the cell so calls can be chained.
 * setSign and setStatus both write the same signText and statusView, so whichever is called last
 * decides what the row shows.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.UserConfig
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.myviews.StatusView

import x260ky.m720gs.a2m0t.wz00h.R

class ProfileRowCell(context: Context) : FrameLayout(context) {
    private val titleText: TextView
    private val valueText: TextView
    private val arrowView: ImageView
    private val statusView: StatusView
    private val signText: TextView
    private val statusRow: LinearLayout

    init {

        titleText = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(Theme.getColor("key_global_general_text_color"))
        }

        valueText = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(Theme.getColor("key_global_light_color"))
        }

        // 箭头ImageView
        arrowView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.btn_menulist_arrow_r)
        }

        statusView = StatusView(context)

        signText = TextView(context).apply {

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)

        }

        statusRow = LinearLayout(context)

        // 设置背景色
        AndroidUtilities.setRoundedBackground(this, AndroidUtilities.dpf(16f), AndroidUtilities.dpf(16f),
            AndroidUtilities.dpf(16f), AndroidUtilities.dpf(16f), Theme.getColor("windowBackgroundWhite"))


        addView(titleText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 56f, Gravity.START, 16f, 0f, 0f, 0f))
        // The 36dp end margin on the value text and the status row leaves room for the 16dp arrow,
        // which itself sits 16dp from the end.
        addView(valueText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 56f, Gravity.END, 0f, 0f, 36f, 0f))
        addView(
            arrowView,
            LayoutHelper.createFrame(16f, 16f, Gravity.END or Gravity.CENTER_VERTICAL, 0f, 0f, 16f, 0f)
        )
        statusRow.orientation = LinearLayout.HORIZONTAL
        statusRow.gravity = Gravity.CENTER_VERTICAL
        statusRow.addView(statusView, LayoutHelper.createLinearWithMargins(16, 16,16, 0,0,8,0))
        statusRow.addView(signText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
        // The 64dp start margin limits how far left the status row can reach, leaving the title's
        // side free.
        addView(statusRow, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 56f, Gravity.END, 64f, 0f, 36f, 0f))
    }

    fun setOnClickAction(onClick: () -> Unit) : ProfileRowCell {
        // Only the value text and the status row get the listener. Taps on the title or the arrow
        // are not routed to onClick.
        valueText.setOnClickListener {  onClick.invoke() }
        statusRow.setOnClickListener {  onClick.invoke() }
        return this
    }

    fun setTitle(lStr: String,  rStr: String,): ProfileRowCell {
        titleText.text = lStr
        // The value text is hidden here, so after setTitle only the title and, if filled, the
        // status row are seen.
        valueText.visibility = GONE
        return this
    }

    fun setSign(str:String?) : ProfileRowCell {
        // The StatusView is always hidden in sign mode, so the row shows text alone.
        statusView.visibility = GONE
        signText.apply {
            // Null or empty shows the localized hint, centered. The text is cleared so that the
            // hint becomes visible.
            if (str.isNullOrEmpty()){
                gravity = Gravity.CENTER
                setHintTextColor(Theme.getColor("key_personalinfo_hint_color"))
                setHint(LocaleController.getString("AddSignHint", R.string.AddSignHint))
                text = ""
            }else{
                gravity = Gravity.START
                setTextColor(Theme.getColor("key_global_general_text_color"))
                text = str
            }

        }

        return this
    }

    fun setStatus(status: TLRPC2.OnlineStatus?): ProfileRowCell{
        // A non-null status shows the StatusView and replaces the sign with the status text from
        // MessagesController for the selected account.
        status?.let {
            statusView.visibility = VISIBLE
            statusView.setStatus(status)
            signText.apply {
                text = MessagesController.getInstance(UserConfig.selectedAccount).getStatusText(status)
                gravity = Gravity.CENTER_VERTICAL
                setTextColor(Theme.getColor("key_global_general_text_color"))
            }
        }?: kotlin.run {
            // With a null status the text is emptied but no hint string is set. The row therefore
            // shows whatever hint was last given, such as the one from setSign.
            statusView.visibility = GONE
            signText.apply {
                gravity = Gravity.CENTER
                text = ""
                setHintTextColor(Theme.getColor("key_personalinfo_hint_color"))
            }
        }

        return this
    }
}
