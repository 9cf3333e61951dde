package org.normebex.ui.chat;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.HashMap;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.BaseFragment2;
import org.normebex.ui.Cells.UserCell;
import org.normebex.ui.components.LayoutHelper;

public class ChannelProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, BaseFragment2.ChatSelectionCallback {

    HashMap<Integer, Integer> colorCache = new HashMap<>();

    private boolean actionsEnabled;
    private boolean isFirstLayout;
    private float animationProgress;

    interface ItemClickListener {
        void onItemClick2(View view, int position);
    }

    /**
     * Inner, non-static class, so it shares the fragment's isFirstLayout flag and calls the
     * fragment's onParticipantClick.
     */
    private class ListContainerView extends FrameLayout {

        RecyclerView recyclerView;
        MembersAdapter adapter;

        public ListContainerView(@NonNull Context context) {
            super(context);
            recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            recyclerView.setBackgroundColor(Theme.getColor("chats_leftMenuBackground"));

            adapter = new MembersAdapter();
            adapter.setOnMemberClickListener(new ItemClickListener() {
                @Override
                public void onItemClick2(View view, int position) {
                    onParticipantClick(position);
                }
            });

            recyclerView.setAdapter(adapter);
            addView(recyclerView, LayoutHelper.createFrame(-1, -1));
        }

        public void refreshAdapter() {
            // the flag suppresses a single refresh and is then cleared
            if (isFirstLayout) {
                isFirstLayout = false;
                return;
            }

            if (adapter != null) {
                // This rebinds every row, not only the ones that changed.
                adapter.notifyDataSetChanged();
            }
        }

        public void updateCellsMask(int mask) {
            if (recyclerView != null) {
                // Only rows currently attached to the list are visited, so recycled or off-screen
                // rows are not updated here. Children that are not UserCell are skipped.
                int count = recyclerView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child instanceof UserCell){
                        ((UserCell) child).update(mask);
                    }
                }
            }
        }
    }
}
