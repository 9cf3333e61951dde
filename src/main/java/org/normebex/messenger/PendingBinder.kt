package org.normebex.messenger

/** A wallet binding that waits for the pay password. */
interface PendingBinder
