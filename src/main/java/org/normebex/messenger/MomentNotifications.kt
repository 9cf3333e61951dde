package org.normebex.messenger

/** The moments events that the controller posts, under the ids their observers listen to. */
object MomentNotifications {
    /** A cover file is on this device: the album shows its path. */
    const val coverFileLoaded = NotificationCenter.COVER_CHANGED
}
