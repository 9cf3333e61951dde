package org.normebex.ui.moment.componets.spannable;

/**
 * Receives a single int offset through onOffset.
 */
public interface OffsetListener {
    void onOffset(int offset);
}
