package org.normebex.ui.components;

/** Hands one value back to whoever asked for it. */
public interface ValueCallback2<T> {
    void onValue(T value);
}
