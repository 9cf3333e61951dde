package org.normebex.ui.moment.ui;

import kotlin.jvm.functions.Function1;

// Accepts a Throwable and ignores it
public final class ThrowableIgnoringCallback implements Function1 {
    @Override
    public final Object invoke(Object argument) {
        // A non-Throwable argument throws ClassCastException here. Null passes the cast.
        Throwable e = (Throwable) argument;
        return null;
    }
}
