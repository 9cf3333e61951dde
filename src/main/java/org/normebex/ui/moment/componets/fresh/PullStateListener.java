/*
 * Single-method callback that reports a stop, with no arguments.
 */
package org.normebex.ui.moment.componets.fresh;

public interface PullStateListener {
    void onStop();
}
