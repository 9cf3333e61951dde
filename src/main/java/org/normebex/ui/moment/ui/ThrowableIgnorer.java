package org.normebex.ui.moment.ui;

import o6.g_2;

public final class ThrowableIgnorer implements g_2 {
    @Override
    public final void accept(Object obj) {
        // Does nothing except the cast, so a non-Throwable argument throws ClassCastException.
        Throwable th = (Throwable) obj;
    }
}
