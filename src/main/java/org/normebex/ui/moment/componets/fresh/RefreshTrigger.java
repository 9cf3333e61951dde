/*
 * Single-method callback invoked with no arguments to request a refresh.
 */
package org.normebex.ui.moment.componets.fresh;

public interface RefreshTrigger {

    void onRefresh();

}
