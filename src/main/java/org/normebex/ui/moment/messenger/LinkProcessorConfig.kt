/*
 * Holds link-processing settings: one color per link kind plus three on/off switches.
 */
package org.normebex.ui.moment.messenger

import org.normebex.ui.ActionBar.Theme

/**
 * All four colors default to the theme's "mainColor", so link kinds look alike unless a caller
 * overrides them.
 */
data class LinkProcessorConfig(
    val internalLinkColor: Int = Theme.getColor("mainColor"),
    val webLinkColor: Int = Theme.getColor("mainColor"),
    val emailColor: Int = Theme.getColor("mainColor"),
    val phoneColor: Int = Theme.getColor("mainColor"),
    val underlineEnabled: Boolean = true,
    val autoAddProtocol: Boolean = true,
    val showToastOnError: Boolean = true,
)
