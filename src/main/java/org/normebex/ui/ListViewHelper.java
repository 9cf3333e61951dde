package org.normebex.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Lays a list out as a plain vertical or horizontal list. */
public class ListViewHelper {

    public static LinearLayoutManager setLinearLayoutManager(Context context, int orientation, boolean reverseLayout, RecyclerView listView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, orientation, reverseLayout);
        listView.setLayoutManager(layoutManager);
        return layoutManager;
    }
}
