package org.normebex.ui.moment.ui;

import j7.l_2;

// Accepts a Throwable and ignores it
public final class ThrowableIgnoringCallback implements l_2 {
    @Override
    public final Object invoke(Object argument) {
        // A non-Throwable argument throws ClassCastException here. Null passes the cast.
        Throwable e = (Throwable) argument;
        return null;
    }
}
