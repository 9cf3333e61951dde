/*
 * File callback that ignores the file it is given.
 */
package org.normebex.messenger

import java.io.File

private object NoOpFileConsumer : (File) -> Unit{
    override fun invoke(file: File) {

    }

}
