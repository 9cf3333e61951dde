/*
 * Value callback that casts each received value to String and then discards it.
 */
package org.normebex.ui;

import android.webkit.ValueCallback;

public final class StringValueCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object result) {
        String str = (String) result;
    }
}
