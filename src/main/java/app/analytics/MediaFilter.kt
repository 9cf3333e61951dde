package app.analytics

/**
 * The analytics events an EventTracker reports.
 */
enum class MediaFilter {
    REGISTERED
}
