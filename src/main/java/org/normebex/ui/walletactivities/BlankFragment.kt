/*
 * Fragment that builds no view: createView just returns the inherited fragmentView as it stands.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.view.View
import org.normebex.ui.ActionBar.BaseFragment

class BlankFragment : BaseFragment() {

    override fun createView(context: Context?): View {
        return fragmentView
    }
}
