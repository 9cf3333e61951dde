/*
 * Kotlin one-argument callback that casts its argument to Exception, then returns null.
 */
package org.normebex.ui.moment.ui;

import kotlin.jvm.functions.Function1;

public final class ExceptionIgnorer implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        Exception exception = (Exception) obj;
        return null;
    }
}
