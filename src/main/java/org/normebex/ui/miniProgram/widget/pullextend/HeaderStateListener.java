package org.normebex.ui.miniProgram.widget.pullextend;

/** Who follows a pull-to-extend header: how far it is pulled and whether a recent item is dragged. */
public interface HeaderStateListener {

    /** ratio: the pull over the collapse distance; shrinking when the pull goes back. */
    void onPullProgress(float ratio, boolean shrinking);

    void onDragStateChanged(boolean dragging);
}
