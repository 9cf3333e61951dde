/*
 * Bottom sheet that hosts the premium preview and refreshes premium info when created. Picking a
 * tier opens PremiumBuyActivity on the host fragment with that tier, and closing dismisses the
 * sheet. On every show the sheet is expanded fully.
 */
package org.normebex.ui.premium

import android.content.Context
import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.normebex.ui.ActionBar.BaseFragment
import x260ky.m720gs.a2m0t.wz00h.R

class PremiumFeatureBottomSheet (
    baseFragment: BaseFragment,
    context: Context
): BottomSheetDialog(context, R.style.BottomDialogStyle) {
    init {
        baseFragment.messagesController.loadPremiumInfo()

        val preview = object : PremiumPreviewView(context, baseFragment) {
            override fun onPurchase(tier: PremiumTier?) {
                baseFragment.presentFragment(PremiumBuyActivity().apply {
                    subscriptionTier = tier
                })
            }

            override fun onClose() {
                this@PremiumFeatureBottomSheet.dismiss()
            }
        }
        setOnShowListener { expandBottomSheet(di = it) }
        setContentView(preview)
    }

    /**
     * Expands the sheet through the dialog's own behavior and again through the behavior found on
     * the design_bottom_sheet view. Collapsed is skipped, so the sheet has no half-height stop.
     */
    private fun BottomSheetDialog.expandBottomSheet(di: DialogInterface) {
        behavior.apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
            isHideable = true
        }

        window?.let {
            val bottomSheet = it.decorView.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
        }
    }
}
