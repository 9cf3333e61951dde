package org.normebex.logstatistic

/** Turns a statistics record into the text line a log handler sends. */
interface LogParser<T> {
    fun parse(t: T): String
}
