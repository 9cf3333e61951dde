package app.analytics

/**
 * Reports the app's analytics events to a tracking service.
 */
interface EventTracker {
    fun trackEvent(event: MediaFilter)
}
