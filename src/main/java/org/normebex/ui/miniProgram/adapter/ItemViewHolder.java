/*
 * Row holder for a mini-program tile that caches the icon, name and container views of the item
 * layout, so binding does not look them up again. The icon is given a round radius of 60dp once,
 * when the holder is created.
 */
package org.normebex.ui.miniProgram.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.components.BackupImageView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class ItemViewHolder  extends RecyclerView.ViewHolder {

    BackupImageView iconView;
    TextView nameView;
    LinearLayout itemLayout;


    public ItemViewHolder(View itemView) {

        super(itemView);

        iconView = itemView.findViewById(R.id.iv_img);
        iconView.setRoundRadius(AndroidUtilities.dp(60));

        nameView = itemView.findViewById(R.id.tv_name);
        itemLayout = itemView.findViewById(R.id.layoutItem);
    }

}
