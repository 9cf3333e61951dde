/*
 * Ignores each File it receives; fills a required file callback.
 */
package org.normebex.messenger

import java.io.File

internal object NoopFileConsumer : Function1<File, Unit> {
    override fun invoke(file: File) {
        // no-op
    }
}
