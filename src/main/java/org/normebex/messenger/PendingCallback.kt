package org.normebex.messenger

/** What runs once a pending wallet operation is confirmed. */
interface PendingCallback
