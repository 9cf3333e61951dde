/*
 * RxJava consumer that casts each received value to Throwable and discards it.
 */
package org.normebex.ui.moment.ui;

import io.reactivex.functions.Consumer;

public final class ThrowableIgnorer implements Consumer {
    @Override
    public final void accept(Object obj) {
        Throwable th = (Throwable) obj;
    }
}
