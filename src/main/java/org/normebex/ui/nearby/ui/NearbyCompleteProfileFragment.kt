/*
 * Shows a profile-completion screen inflated from a data-binding layout, with one theme color
 * passed in through a ColorHolder bound into that layout.
 */
package org.normebex.ui.nearby.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import io.dalberia.app.databinding.ActivityNearbyCompleteProfileBinding
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import x260ky.m720gs.a2m0t.wz00h.R

class NearbyCompleteProfileFragment : BaseFragment() {
    private lateinit var binding: ActivityNearbyCompleteProfileBinding
    private val colorHolder: ColorHolder = ColorHolder()

    override fun onFragmentCreate(): Boolean {
        return true
    }

    override fun onCreateView(context: Context): View {
        actionBar.setAnimationsEnabled(false)

        val inflater = LayoutInflater.from(context)
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_nearby_complete_profile, null, false)
        fragmentView = binding.root
        // The holder can only be set after inflation, once the binding exists.
        binding.colorHolder = (colorHolder)
        return fragmentView
    }

    // Theme colors bound into the layout
    open class ColorHolder {
        /**
         * The theme color is read once, when the holder is constructed with the fragment, so later
         * theme changes do not reach it.
         */
        var color = Theme.getColor("key_nearbyInformationBg")
    }
}
