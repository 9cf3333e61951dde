/*
 * Single-method callback invoked with no arguments to report a start.
 */
package org.normebex.ui.moment.componets.fresh;

public interface RefreshStartListener {
    void onStart();
}
