/*
 * Callback for a fetched cover file that posts coverFileLoaded, with the file's path, through the
 * controller's notification center.
 */
package org.normebex.messenger

import java.io.File

internal class CoverFileSaver(private val controller: MomentsProtoController) : Function1<File,Unit>{
  override operator fun invoke(it : File) {
    onFileReady(it)
  }


  fun onFileReady(file: File) {
    controller.getNotificationCenter().postNotification(MomentNotifications.coverFileLoaded, file.path)
  }


}
