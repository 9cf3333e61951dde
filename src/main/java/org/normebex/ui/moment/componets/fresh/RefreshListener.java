/*
 * Single-method callback invoked with no arguments to report a refresh.
 */
package org.normebex.ui.moment.componets.fresh;

public interface RefreshListener {
    void onRefresh();
}
