package org.normebex.ui.moment.messenger

/**
 * Only type and original are required; unset fields are empty, never null.
 */
data class LinkResult(
    val type: LinkType,
    val original: String,
    val displayText: String = "",
    val actionUrl: String = "",
    val scheme: String = "",
    val host: String = "",
    val path: String = "",
    val fragment: String = "",
    val queryParams: Map<String, String> = emptyMap(),
)
