package org.normebex.ui.moment.ui;

import j7.l_2;

public final class ExceptionIgnorer implements l_2 {
    @Override
    public final Object invoke(Object obj) {
        // The result is unused. A non-Exception argument throws ClassCastException, and null is
        // returned.
        Exception exception = (Exception) obj;
        return null;
    }
}
