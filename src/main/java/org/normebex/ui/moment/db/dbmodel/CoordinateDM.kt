/*
 * Stored place record, linked from a moment by its id. The secondary constructor sets every field
 * except id.
 */
package org.normebex.ui.moment.db.dbmodel

import org.litepal.crud.LitePalSupport

/** The place a moment was posted from. */
class CoordinateDM() : LitePalSupport() {
    var id: Long = 0
    var name: String = ""
    var country: String = ""
    var city: String = ""
    var address: String = ""
    var lat: Float = 0f
    var lng: Float = 0f

    constructor(name: String, country: String, city: String, address: String, lat: Float, lng: Float) : this() {
        this.name = name
        this.country = country
        this.city = city
        this.address = address
        this.lat = lat
        this.lng = lng
    }
}
