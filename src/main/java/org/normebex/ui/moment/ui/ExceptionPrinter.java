package org.normebex.ui.moment.ui;

import j7.l_2;

public final class ExceptionPrinter implements l_2 {
    @Override
    public final Object invoke(Object obj) {
        ((Exception) obj).printStackTrace();
        // A null or non-Exception argument throws before the stack trace is printed.
        return null;
    }
}
