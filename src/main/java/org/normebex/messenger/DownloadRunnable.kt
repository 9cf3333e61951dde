/*
 * Bundles the arguments for MomentsProtoController.startAudioUpload into a Runnable, so the call
 * can run later on another thread.
 */
package org.normebex.messenger

import java.io.File
import java.nio.channels.FileChannel

import kotlin.jvm.internal.Ref

import srv.download.Download

class DownloadRunnable(
    val task: MomentsProtoController,
    val resume: Boolean,
    val builder: Download.GameFileReq.Builder,
    val listener: Download.FileReq.Builder,
    val ch: FileChannel,
    val start: Ref.LongRef,
    val url: String,
    val fileName: String,
    val file: File,
    val taskerId: String
) : Runnable {
    override fun run() {
        // start is passed as the same Ref.LongRef object, so the caller shares its value.
        MomentsProtoController.startAudioUpload(task, resume, builder, listener, ch, start, url, fileName, file, taskerId)
    }

}
