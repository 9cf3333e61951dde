/*
 * Returns each downloaded part unchanged while the temporary file channel is still open, and
 * throws to stop the download once that channel is closed.
 */
package org.normebex.messenger

import java.nio.channels.FileChannel
import srv.download.Download

internal class ChannelOpenCheck(
    private val tmpFileChannel: FileChannel
) : (Download.DownPart) -> Download.DownPart {

    override fun invoke(it: Download.DownPart): Download.DownPart {
        if (tmpFileChannel.isOpen) {
            return it
        }
        throw Exception("File channel has been closed, abort current download task")
    }
}
