/*
 * Creates the outer cell's inner StoryAdapter through a qualified super call and keeps that cell
 * in outerCell.
 */
package org.normebex.ui.Cells;

import android.content.Context;

class StoryGridAdapter extends StoryGridCell.StoryAdapter {

    final StoryGridCell outerCell;

    StoryGridAdapter(final StoryGridCell cell, Context context, boolean archive)
    {

        cell.super(context, archive);
        outerCell = cell;

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
