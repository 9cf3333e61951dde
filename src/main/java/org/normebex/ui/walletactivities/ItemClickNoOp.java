/*
 * Recycler list item-click listener that ignores both the clicked view and its position.
 */
package org.normebex.ui.walletactivities;

import android.view.View;

import org.normebex.ui.components.common.RecyclerListView.OnItemClickListener;

public final class ItemClickNoOp implements OnItemClickListener {
    @Override
    public void onItemClick(View view, int position) {
    }
}
