/*
 * Kotlin one-argument function that casts its input to Float and always returns null.
 */
package org.normebex.ui.moment.ui;

import kotlin.jvm.functions.Function1;

public final class NullFloatFunction implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        Float value = (Float) obj;
        return null;
    }
}
