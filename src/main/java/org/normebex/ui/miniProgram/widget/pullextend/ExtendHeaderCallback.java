package org.normebex.ui.miniProgram.widget.pullextend;

import org.normebex.ui.components.BackupImageView;

/**
 * What a pull-to-extend header is told: the pull's offset and its distances, a reset or reload,
 * and the drag of a recent item toward the delete area (RecentDragCallback).
 */
public interface ExtendHeaderCallback {

    void onOffsetChanged(int offset);

    void onHeaderReset();

    void onReload();

    /** How far the pull goes before letting go extends the header. */
    int getTriggerDistance();

    /** How far the pull goes before the header content shows in full. */
    int getCollapseDistance();

    void onDragStart(BackupImageView pressView);

    void onDragMove(int x, int y);

    void onEnterDeleteArea();

    void onLeaveDeleteArea();

    /** The dragged item is let go. */
    void onDragReleased();

    /** The drag has ended; delete when the item was let go in the delete area. */
    void onDragEnd(boolean delete, int position);
}
