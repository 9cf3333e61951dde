/*
 * File callback that ignores the file, for places where a file handler must be given.
 */
package org.normebex.messenger

import java.io.File

internal object NoOpFileHandler : (File) -> Unit {
  override fun invoke(file: File) {
  }
}
