package org.normebex.ui.moment.messenger

/**
 * Link turlarini tanimlayan enum
 */
enum class LinkType {
    /** Internal link */
    INTERNAL,

    /** Web URL */
    WEB,

    /** Email */
    EMAIL,

    /** Phone */
    PHONE,
}
