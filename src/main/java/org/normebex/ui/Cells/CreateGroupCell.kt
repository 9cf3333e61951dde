/*
 * Inflates a layout holding a label and a location-group button, then colors both. Button clicks
 * go to the open onClick hook, which does nothing unless a subclass overrides it. Callers then
 * show or hide the button and set the label text.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import io.dalberia.app.databinding.CreateGroupBinding

import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme

import x260ky.m720gs.a2m0t.wz00h.R

open class CreateGroupCell : FrameLayout {

    /**
     * Inflated with attachToParent true, so the root is added to this cell here, before the init
     * block below reads the binding.
     */
    private val binding = CreateGroupBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.labelTextView.setTextColor(-0x4d4d4e)
        binding.createLocationGroup.text = LocaleController.getString("CreateLocationGroup", R.string.CreateLocationGroup)
        binding.createLocationGroup.setTextColor(Theme.getColor("key_global_theme_color"))
        binding.createLocationGroup.setOnClickListener {
            onClick(it)
        }
    }

    constructor(context: Context) : super(context)

    open fun onClick(v: View) {

    }

    fun setButtonVisible(visible: Boolean) {
        binding.createLocationGroup.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLabelText(description: String) {
        binding.labelTextView.text = description
    }

}
