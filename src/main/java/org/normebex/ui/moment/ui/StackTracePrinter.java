/*
 * Kotlin one-argument callback that prints the stack trace of the Throwable it receives, then
 * returns null.
 */
package org.normebex.ui.moment.ui;

import kotlin.jvm.functions.Function1;

public final class StackTracePrinter implements Function1 {

    @Override
    public final Object invoke(Object throwable) {
        ((Throwable) throwable).printStackTrace();
        return null;
    }

}
