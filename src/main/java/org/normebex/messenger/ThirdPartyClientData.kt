/*
 * Seven string fields describing a third-party client, all non-null, so every one must be supplied
 * when constructed.
 */
package org.normebex.messenger

import slider.SliderData

data class ThirdPartyClientData(
    val client_id: String,
    val client_name: String,
    val client_type: String,
    val client_icon: String,
    val redirect_uri: String,
    val description: String,
    val resource: String
) : SliderData
