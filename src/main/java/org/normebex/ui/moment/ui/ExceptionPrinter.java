/*
 * Kotlin one-argument callback that prints the given Exception's stack trace and returns null.
 */
package org.normebex.ui.moment.ui;

import kotlin.jvm.functions.Function1;

public final class ExceptionPrinter implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        ((Exception) obj).printStackTrace();
        return null;
    }
}
