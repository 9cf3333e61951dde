package org.normebex.ui.components;

/** Hands a result back to whoever asked for it. */
public interface ResultCallback {
    void onResult(Object... args);
}
