/*
 * Five callbacks for move, reset, complete, prepare and release states.
 */
package org.normebex.ui.moment.componets.fresh;

public interface RefreshStateCallback {

    void onMove(int y, boolean isComplete, boolean automatic);

    void onReset();

    void onComplete();

    void onPrepare();

    void onRelease();

}
