package org.normebex.messenger

import java.nio.channels.FileChannel
import kotlin.jvm.internal.Ref
import srv.download.Download

internal class DownloadPartHandler(
    private val controller: MomentsProtoController,
    private val password: Ref.ObjectRef<String>,
    private val tmpFileChannel: FileChannel,
    private val finalFid: String
) : (Download.DownPart) -> Unit {

    override fun invoke(it: Download.DownPart) {
        // The password returned for one part is used for the next one
        controller.callbackHandler.post {
            password.element = controller.decryptDownPart(it, tmpFileChannel, password.element, finalFid)
        }
    }
}
