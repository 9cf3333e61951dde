/*
 * Row holder for a list header that caches its R.id.header TextView, which MiniProgramAdapter
 * resizes during binding.
 */
package org.normebex.ui.miniProgram.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.header);
    }
}
