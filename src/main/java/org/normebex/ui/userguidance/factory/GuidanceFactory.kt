/*
 * Declares the guide builders that factories implement, plus reset(). Each builder returns the
 * View to show. All builders take an optional confirm-button callback, and the highlight variants
 * also take a view to highlight and a click callback for it.
 */
package org.normebex.ui.userguidance.factory

import android.view.View
import org.normebex.ui.components.ResultCallback

interface GuidanceFactory {
    fun buildAnimatedGuide(heightLightView: View?, heightLightClickCallback: ResultCallback?, btnClickCallback: ResultCallback?): View
    fun buildTextGuide(btnClickCallback: ResultCallback?): View
    fun buildGuide(btnClickCallback: ResultCallback?): View
    fun buildSimpleGuide(btnClickCallback: ResultCallback?): View
    fun buildHighlightStep(heightLightView: View?, heightLightClickCallback: ResultCallback?, btnClickCallback: ResultCallback?): View
    fun buildHighlightGuide(heightLightView: View?, heightLightClickCallback: ResultCallback?, btnClickCallback: ResultCallback?): View
    fun reset()
}
