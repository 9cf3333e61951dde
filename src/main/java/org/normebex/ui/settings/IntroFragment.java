/*
 * Shows a settings screen with a spacer row followed by eight introduction topics, and each topic
 * opens an in-app browser page. assignPositions fixes the row indices. The adapter and the click
 * listener both compare positions against these same fields, so they always agree on the
 * numbering. createView builds the action bar and a full-screen list, then loads the MomentInfo
 * whose getters supply each topic's URL. A tap puts that URL into a Bundle with hideTitle set and
 * hands the Bundle to a new InnerBrowseActivity, while onResume rebinds every row.
 */
package org.normebex.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MomentInfo;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.HeaderCell;
import org.normebex.ui.Cells.RoundedIconTextCell;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.ListViewHelper;
import org.normebex.ui.moment.MomentManager;
import org.normebex.ui.ptactivities.InnerBrowseActivity;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * 设置-介绍功能
 */
public class IntroFragment extends BaseFragment {

    /**
     * Every row index starts at -1, so no real adapter position can match a row before
     * assignPositions runs.
     */
    private int headerPos = -1;
    private int addFriendPos = -1;
    private int privateChatPos = -1;
    private int groupCreatePos = -1;
    private int groupAddPos = -1;
    private int momentPos = -1;
    private int redPacketPos = -1;
    private int botUsagePos = -1;
    private int editInfoPos = -1;
    /**
     * Stays -1 until assignPositions runs, so the adapter must not be attached before then.
     */
    private int itemCount = -1;
    private Context context;
    private RecyclerListView listView;
    private IntroAdapter adapter;
    /**
     * Source of every topic URL. It is filled by loadMomentInfo at the end of createView and read
     * by the click listener only when a row is tapped.
     */
    private MomentInfo momentInfo;

    /**
     * Takes the snapshot held by the MomentManager singleton at the time createView runs.
     */
    private void loadMomentInfo() {
        momentInfo = MomentManager.getInstance().getMomentInfo();
    }

    /**
     * Fixed layout: row 0 is the spacer and rows 1 to 8 are the topics in display order. itemCount
     * is 9, so getItemCount covers exactly indices 0 through 8. To reorder topics, change only
     * these numbers, because binding, enabling and click dispatch all read the fields.
     */
    private void assignPositions() {
        headerPos = 0;
        addFriendPos = 1;
        privateChatPos = 2;
        groupCreatePos = 3;
        groupAddPos = 4;
        momentPos = 5;
        redPacketPos = 6;
        botUsagePos = 7;
        editInfoPos = 8;
        itemCount = 9;
    }

    /**
     * Reassigns the same fixed indices and returns true; the list contents do not change here.
     */
    @Override
    public boolean onBackPressed() {
        assignPositions();
        return true;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public View createView(Context context) {
        this.context = context;
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Introduction", R.string.Introduction));
        actionBar.setAllowTitleUpdates(true);
        actionBar.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));

        // Only menu id -1 closes the fragment; any other id is ignored.
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // Must come before setAdapter below; otherwise getItemCount would still report -1.
        assignPositions();
        adapter = new IntroAdapter(context);
        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        FrameLayout layout = (FrameLayout) fragmentView;
        listView = new RecyclerListView(context, null, null);

        listView.setVerticalScrollBarEnabled(false);
        ListViewHelper.setLinearLayoutManager(context, 1, false, listView);
        layout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
        listView.setAdapter(adapter);

        // Each tap builds a fresh Bundle with hideTitle true. The if-chain picks the getter that
        // matches the position, so tapping row 5 stores getMomentUrl() under "url" before the
        // browser fragment is presented.
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("hideTitle", true);
                if (position == addFriendPos) {
                    bundle.putString("url", momentInfo.getAddFriendUrl());
                } else if (position == privateChatPos) {
                    bundle.putString("url", momentInfo.getPrivateChatUrl());
                } else if (position == groupCreatePos) {
                    bundle.putString("url", momentInfo.getGroupCreateUrl());
                } else if (position == groupAddPos) {
                    bundle.putString("url", momentInfo.getGroupAddUrl());
                } else if (position == momentPos) {
                    bundle.putString("url", momentInfo.getMomentUrl());
                } else if (position == redPacketPos) {
                    bundle.putString("url", momentInfo.getRedPacketUrl());
                } else if (position == botUsagePos) {
                    bundle.putString("url", momentInfo.getBotUsageUrl());
                } else if (position == editInfoPos) {
                    bundle.putString("url", momentInfo.getEditInfoUrl());
                }
                presentFragment(new InnerBrowseActivity(bundle));
            }
        });
        // Loaded after the listener is attached, which is enough because the listener reads
        // momentInfo only when a row is tapped.
        loadMomentInfo();

        return fragmentView;
    }

    /**
     * adapter is null until createView has run, hence the check. Rebinding fetches every title
     * again from LocaleController.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Wraps the base link touch handling. Any exception it throws is logged, and false is returned
     * to report the touch as not consumed.
     */
    private static class SafeLinkMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(@NonNull TextView widget, @NonNull Spannable buffer, @NonNull MotionEvent event) {
            try {
                return super.onTouchEvent(widget, buffer, event);
            } catch (Exception e) {
                FileLog.logError(e);
            }
            return false;
        }
    }

    /**
     * Uses view type 0 for the spacer row and 1 for topic rows. Row identity comes entirely from
     * the outer position fields, so the adapter keeps no data of its own.
     */
    private class IntroAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        public IntroAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only the spacer row is excluded from selection; all eight topic rows are enabled.
            return holder.getAdapterPosition() != headerPos;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == headerPos) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    ShadowCell shadowCell = (ShadowCell) holder.itemView;
                    // The spacer is given a fixed height of 20dp on each bind.
                    shadowCell.setHeight(AndroidUtilities.dp(20));
                    break;
                case 1:
                    RoundedIconTextCell textCell = (RoundedIconTextCell) holder.itemView;
                    // Stays empty only for a position that matches no topic field.
                    String title = "";

                    if (position == addFriendPos) {
                        title = LocaleController.getString("IntroAddFriend", R.string.IntroAddFriend);
                    } else if (position == privateChatPos) {
                        title = LocaleController.getString("IntroPrivateChat", R.string.IntroPrivateChat);
                    } else if (position == groupCreatePos) {
                        title = LocaleController.getString("IntroGroupCreate", R.string.IntroGroupCreate);
                    } else if (position == groupAddPos) {
                        title = LocaleController.getString("IntroGroupAdd", R.string.IntroGroupAdd);
                    } else if (position == momentPos) {
                        title = LocaleController.getString("IntroMoment", R.string.IntroMoment);
                    } else if (position == redPacketPos) {
                        title = LocaleController.getString("IntroRedPacket", R.string.IntroRedPacket);
                    } else if (position == botUsagePos) {
                        title = LocaleController.getString("IntroBotUsage", R.string.IntroBotUsage);
                    } else if (position == editInfoPos) {
                        title = LocaleController.getString("IntroEditInfo", R.string.IntroEditInfo);
                    }

                    // The first topic rounds its top corners, and the last topic (editInfoPos)
                    // hides its divider. Every row between them gets square corners.
                    if (position == addFriendPos) {
                        textCell.roundTopCorners();
                    } else if (position == editInfoPos) {
                        textCell.hideDivider();
                    } else {
                        textCell.squareCorners();
                    }
                    // The subtitle argument is always null. The last argument is false only for
                    // the final row, the same row that hides its divider.
                    textCell.setTextContent(title, null, true, (position != editInfoPos));
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout frameLayout;
            // Any view type outside 1 and 2 falls through the shared default label and gets a
            // ShadowCell; type 2 builds a HeaderCell.
            switch (viewType) {
                case 0:
                default:
                    frameLayout = new ShadowCell(context);
                    break;
                case 1:
                    frameLayout = new RoundedIconTextCell(context);
                    break;
                case 2:
                    frameLayout = new HeaderCell(context);
                    break;
            }
            return new RecyclerListView.ListViewHolder(frameLayout);
        }
    }
}
