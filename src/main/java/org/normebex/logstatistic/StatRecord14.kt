package org.normebex.logstatistic

/** A visit to the game center: when (server time, seconds), by whom, and from where (0 the main screen's tab, 1 the discover page's restricted entry). */
data class StatRecord14(val time: Int, val userId: Int, val source: Int)
