/*
 * Prints the stack trace of the Exception it receives and returns null, for use as a Kotlin
 * one-argument callback.
 */
package org.normebex.ui.moment.viewholder;

import kotlin.jvm.functions.Function1;

public final class ExceptionStackTraceFunction implements Function1 {
  @Override
  public final Object invoke(Object exception) {
    ((Exception)exception).printStackTrace();
    return null;
  }
}
