package org.normebex.logstatistic

/** A line for the statistics: whose event it is and what happened, e.g. a request's failure. */
open class LogEvent(val userId: Int, val text: String)
