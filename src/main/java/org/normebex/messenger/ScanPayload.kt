package org.normebex.messenger

/** What the QR scanner is opened with for an address scan (its "scanJson" argument): the tip it shows. */
class ScanPayload(val tips: String, val type: Int)
