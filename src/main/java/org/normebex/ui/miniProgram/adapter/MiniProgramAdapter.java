/*
 * Shows a list of MiniProgram entries as tiles, each with a rounded background in the chosen color
 * plus an icon and name. A static headerCount adds extra positions in front of the items, and
 * binding subtracts it to find the item. getItemViewType returns TYPE_ITEM for every position, so
 * onCreateViewHolder inflates the item layout. Callers register and unregister the adapter for the
 * two mini-program notifications through addObservers and removeObservers, and both notifications
 * reset headerCount to 0.
 */
package org.normebex.ui.miniProgram.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.miniProgram.MiniProgram;

import x260ky.m720gs.a2m0t.wz00h.R;

public class MiniProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NotificationCenter.NotificationCenterDelegate {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private final List<MiniProgram> items = new ArrayList<>();
    /**
     * Color ints default to -1, which is 0xFFFFFFFF, opaque white.
     */
    private int textColor = -1;
    private int backgroundColor = -1;
    /**
     * Static, so its value is shared by every instance. With headerCount 1, position 3 binds
     * items.get(2), and getItemCount is the item count plus headerCount.
     */
    public static int headerCount = 0;

    public void removeObservers() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.miniProgramGlobalChanged);
        NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.miniProgramAccountChanged);
    }

    public void addObservers() {
       NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.miniProgramGlobalChanged);
        NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.miniProgramAccountChanged);

    }

    /**
     * Triggers a full rebind so existing rows pick up the new background. setTextColor does not
     * notify, so a new text color appears only on rows bound afterwards.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.notifyDataSetChanged();
    }

    /**
     * Copies the elements into the adapter's own final list, so later changes to the caller's list
     * are not seen.
     */
    public  void setItems(List<MiniProgram> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Either notification sets headerCount to 0 without notifying the adapter, so the new count
     * applies from the next refresh.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if(id == NotificationCenter.miniProgramGlobalChanged) {
            headerCount = 0;
        } else if(id == NotificationCenter.miniProgramAccountChanged) {
            headerCount = 0;
        }
    }


    @Override
    public int getItemCount() {

        return items == null ? 0 : items.size() + headerCount;

    }

    @Override
    public int getItemViewType(int position) {

            return TYPE_ITEM;

    }


    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder holder1 = (HeaderViewHolder) holder;
            // The header title's height is set to 125dp on small screens and 185dp otherwise, but
            // only when its layout params exist.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder1.titleView.getLayoutParams();
            if(lp != null){
                lp.height = AndroidUtilities.dp(AndroidUtilities.isSmallScreen() ? 125 : 185);
                holder1.titleView.setLayoutParams(lp);
            }
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder holder1 = (ItemViewHolder) holder;
            // Each bind creates a new GradientDrawable, so each row's background uses the current
            // backgroundColor and 16dp corners.
            GradientDrawable itemW = new GradientDrawable();
            itemW.setColor(backgroundColor);
            itemW.setCornerRadius(AndroidUtilities.dp(16));
            holder1.itemLayout.setBackground(itemW);
            holder1.iconView.setImage(items.get(position - headerCount).getIconUrl(), null, null);
            holder1.nameView.setText(items.get(position - headerCount).getName());
            holder1.nameView.setTextColor(textColor);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.miniprogram_recently_list_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mini_program_item_layout_v212, parent, false);
            return new ItemViewHolder(view);
        }
        // Any view type other than the two constants gets a null holder.
        return null;
    }
}
