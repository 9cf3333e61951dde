/*
 * Collects share targets in a sorted map, and on show() builds a bottom sheet around a
 * WebShareAlertView and displays it. Callers add entries with putItem before show(). Each show()
 * rebuilds the view and the dialog from the current map, so items added afterwards appear only on
 * the next show(). The header icon comes from icon if it is set, and otherwise from imageUrl,
 * loaded asynchronously in the activity's lifecycle scope. Showing and dismissing post
 * shareDialogShown and shareDialogDismissed through the NotificationCenter of the selected
 * account.
 */
package org.normebex.ui.miniProgram

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.ui.ActionBar.BottomSheet
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.myviews.WebShareAlertView
import java.util.TreeMap

class ShareDialog(private val context: Context){
    private var dialog: Dialog? = null
    /**
     * Keyed by sort order. TreeMap iterates keys in ascending order, so items put with orders 3,
     * 1, 2 are shown as 1, 2, 3, and a repeated order replaces the earlier item.
     */
    private var items: TreeMap<Int, Triple<String, Drawable, View.OnClickListener?>>? = null
    private var shareView: WebShareAlertView? = null
    var url: String? = null
    var imageUrl: String? = null
    var icon: Drawable? = null

    init {
        initItems()
    }

    private fun buildDialog(context: Context) {
        val builder = BottomSheet.BottomSheetBuilder(context, false)

        val itemList = items ?: TreeMap()
        val itemNames = arrayOfNulls<String>(itemList.size)
        val itemIcons = arrayOfNulls<Drawable>(itemList.size)
        val itemCallbacks: Array<View.OnClickListener?> = arrayOfNulls<View.OnClickListener>(itemList.size)
        var i = 0
        // Flattens the map values into three parallel arrays in key order, so index i of each
        // array describes the same item.
        for ((first, second, third) in itemList.values) {
            itemNames[i] = first
            itemIcons[i] = second
            itemCallbacks[i] = third
            i++
        }

        shareView = WebShareAlertView(context, itemNames, itemIcons, itemCallbacks, false)
        shareView?.setCancelListener { dismissDialog() }
        // Swipe and outside-touch dismissal are turned off, so the sheet closes through the cancel
        // listener or dismissDialog().
        val dialog = builder.setCustomView(shareView).create().apply {
            setCanDismissWithSwipe(false)
            setCanceledOnTouchOutside(false)
            setApplyTopPadding(true)
            setApplyBottomPadding(false)
        }
        this.dialog = dialog

        this.dialog?.setOnDismissListener { dialogInterface -> onDialogDismissed(dialogInterface) }
    }

    private fun onDialogDismissed(di: DialogInterface) {
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.shareDialogDismissed)
    }

    private fun initItems() {
        this.items = TreeMap()
    }

    fun putItem(sortOrder: Int, itemDetails: Triple<String, Drawable, View.OnClickListener?>) {
        this.items?.put(sortOrder, itemDetails)
    }

    fun dismissDialog() {
        this.dialog?.dismiss()
    }

    fun show() {
        // A new view and dialog are built on every call, and they replace the references held in
        // shareView and dialog.
        buildDialog(this.context)
        this.dialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
        // Each of the four theme icons gets the same multiply filter, colored from
        // key_webShareIcon2.
        Theme.webShareIcon1.setColorFilter(Theme.getColor("key_webShareIcon2"), PorterDuff.Mode.MULTIPLY)
        Theme.webShareIcon2.setColorFilter(Theme.getColor("key_webShareIcon2"), PorterDuff.Mode.MULTIPLY)
        Theme.webShareIcon3.setColorFilter(Theme.getColor("key_webShareIcon2"), PorterDuff.Mode.MULTIPLY)
        Theme.webShareIcon4.setColorFilter(Theme.getColor("key_webShareIcon2"), PorterDuff.Mode.MULTIPLY)

        shareView?.url = url
        // An explicit icon takes priority, and imageUrl is used only when icon is null.
        icon?.let {
            shareView?.icon = it
        } ?: imageUrl?.let {
            // Only HTTP/HTTPS URLs are loaded
            if (it.startsWith("http://") || it.startsWith("https://")) {
                // Load the drawable in a coroutine bound to the activity's lifecycle
                val activity = context as? AppCompatActivity
                // Without an AppCompatActivity context there is no lifecycle scope, so the image
                // is not loaded.
                if (activity != null) {
                    activity.lifecycleScope.launch {
                        val drawable = org.normebex.messenger.ImageLoader.loadDrawable(
                            Glide.with(context).asDrawable(), activity, it
                        )
                        // Storing the result in icon lets a later show() use it directly without
                        // loading again. The result may arrive after the refresh() below has
                        // already run.
                        icon = drawable
                        shareView?.icon = drawable
                    }
                }
            }
            // If URL doesn't have valid scheme, silently ignore
        }
        shareView?.refresh()
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.shareDialogShown)
    }
}
