/*
 * Turns ItemTouchHelper's drag of a recent item into calls on an ExtendHeaderCallback. A drag
 * starts in onSelectedChanged, which records the item's adapter position and passes on its first
 * BackupImageView. onChildDraw reports each screen position and flips inDeleteArea on entering or
 * leaving the bottom band. clearView ends the drag with onDragReleased and then onDragEnd.
 * dragPosition is the shared state: set at the start, then checked and cleared at the end, so each
 * recorded drag gets at most one end pair.
 */
package org.normebex.ui.miniProgram.widget.pullextend;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.components.BackupImageView;

/**
 * A long-pressed recent mini program is dragged: the header hears where it goes, whether it is
 * over the delete area (the bottom 120dp of the screen), and whether it was let go there.
 */
public class RecentDragCallback extends ItemTouchHelper.Callback {

    /**
     * Told of every step of the drag.
     */
    private final ExtendHeaderCallback header;
    private final int account;
    private boolean inDeleteArea;
    /**
     * NO_POSITION means no drag is under way; clearView uses it to ignore items that were never
     * dragged.
     */
    private int dragPosition = RecyclerView.NO_POSITION;

    public RecentDragCallback(ExtendHeaderCallback header, int account) {
        this.header = header;
        this.account = account;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // All four directions allow dragging, and zero swipe flags turn swiping off, so onSwiped
        // is never reached.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning false keeps the item from swapping places with the row under it: the drag is
        // tracked, not used to reorder.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // At release the state comes as idle with a null holder; that end is left to clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            dragPosition = viewHolder.getAdapterPosition();
            // Reset for each new drag, so an earlier drag's state does not carry over.
            inDeleteArea = false;
            // findImage gives null when the row holds no BackupImageView.
            header.onDragStart(findImage(viewHolder.itemView));
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Only the drag the finger holds counts; the settle animation after release, where
        // isCurrentlyActive is false, reports nothing.
        if (actionState != ItemTouchHelper.ACTION_STATE_DRAG || !isCurrentlyActive) {
            return;
        }
        int[] location = new int[2];
        // Screen coordinates, so they compare directly with the real screen size below.
        viewHolder.itemView.getLocationOnScreen(location);
        header.onDragMove(location[0], location[1]);
        // Example: on a 2400px-tall screen at density 3, 120dp is 360px, so the item counts as
        // over the area once its bottom edge reaches y 2040.
        boolean over = location[1] + viewHolder.itemView.getHeight() >= AndroidUtilities.getRealScreenSize().y - AndroidUtilities.dp(120);
        // Only changes are reported, not every frame spent inside or outside the area.
        if (over != inDeleteArea) {
            inDeleteArea = over;
            if (over) {
                header.onEnterDeleteArea();
            } else {
                header.onLeaveDeleteArea();
            }
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView also comes for holders that were never dragged; with no recorded position it
        // does nothing.
        if (dragPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int position = dragPosition;
        // Cleared before the callbacks, so a second clearView reports nothing more.
        dragPosition = RecyclerView.NO_POSITION;
        header.onDragReleased();
        // Released, then ended, in that order. The position is the adapter position taken when the
        // drag started.
        header.onDragEnd(inDeleteArea, position);
        inDeleteArea = false;
    }

    /**
     * Depth-first search in child order: returns the view itself or the first BackupImageView
     * found, else null.
     */
    private static BackupImageView findImage(View view) {
        if (view instanceof BackupImageView) {
            return (BackupImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BackupImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
