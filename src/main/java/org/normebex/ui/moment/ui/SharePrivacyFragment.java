/*
 * Lets the user pick who can see a shared item: everyone, only themselves, only a chosen list of
 * users, or everyone except a chosen list. A four-row list shows these choices, and each row's
 * position equals its privacy constant. Tapping a list row opens a user picker, whose result
 * replaces selectedIds. updatePrivacyLists turns selectedIds into a comma-separated id string kept
 * in shareUsers or excludeUsers, and the adapter reads those fields to show the selected names.
 * Removed users are dropped from the selection through a notification observer, and the confirm
 * button hands the state, ids and both strings to the delegate.
 */
package org.normebex.ui.moment.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.GroupCreateActivity;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.cells.CheckableTextCell;

import x260ky.m720gs.a2m0t.wz00h.R;

public class SharePrivacyFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * The four privacy values double as row positions in PrivacyAdapter, so reordering them
     * changes which row stands for which choice.
     */
    public static final int PRIVACY_PUBLIC = 0;
    public static final int PRIVACY_PRIVATE = 1;
    public static final int PRIVACY_SHARE_LIST = 2;
    public static final int PRIVACY_EXCLUDE_LIST = 3;

    private static final int DEFAULT_PRIVACY = PRIVACY_PRIVATE;

    private PrivacySelectionDelegate shareCallback;
    private RecyclerListView recyclerView;
    private PrivacyAdapter adapter;

    /**
     * Stays -1 only when the fragment gets no arguments, and then no row is checked because no
     * position equals it.
     */
    private int privacyState = -1;
    /**
     * Comma-separated ids built by updatePrivacyLists; once that method runs with a list row
     * selected, at most one of shareUsers and excludeUsers is non-empty.
     */
    private String shareUsers = "";
    private String excludeUsers = "";
    /**
     * User ids for whichever list row is active; this same list object is what the confirm button
     * hands to the delegate.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    SharePrivacyFragment(Bundle args) {
        super(args);
    }

    /**
     * Unchecks, with animation, every attached child whose child index differs from privacyState;
     * rows bound later get their checked state from onBindViewHolder instead.
     */
    private void clearOtherSelections() {
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i != privacyState) {
                View child = recyclerView.getChildAt(i);
                if (child instanceof CheckableTextCell) {
                    ((CheckableTextCell) child).setChecked(false, true);
                }
            }
        }
    }

    /**
     * A null or empty result keeps the earlier ids in place, but the strings and the list are
     * rebuilt either way.
     */
    private void onSelectedIdsReceived(ArrayList ids) {
        if (ids != null && ids.size() > 0) {
            selectedIds = ids;
        }
        updatePrivacyLists();
    }

    /**
     * Switching to another row first clears selectedIds and rebuilds the strings while
     * privacyState still holds the old row, which empties that row's string; only then is the new
     * state stored and the row checked. Example: moving from the share list to Private sets
     * shareUsers to "" before privacyState becomes 1.
     */
    private void onPrivacyItemClick(View view, int position) {
        if (privacyState != position) {
            selectedIds.clear();
            updatePrivacyLists();

            privacyState = position;
            ((CheckableTextCell)view).setChecked(true, true);
            clearOtherSelections();
        }

        // Either list row opens the picker on every tap, including a repeat tap on the row already
        // chosen, and passes it the current ids; the boolean key in the bundle differs by row.
        if (position == PRIVACY_SHARE_LIST || position == PRIVACY_EXCLUDE_LIST) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(position == PRIVACY_SHARE_LIST ? "isAlwaysShare" : "isNeverShare", true);
            bundle.putIntegerArrayList("ids", selectedIds);
            GroupCreateActivity groupCreateActivity = new GroupCreateActivity(bundle);
            groupCreateActivity.setUseGlobalSearch(false);
            groupCreateActivity.setUseLink(false);

            // The picker's result comes back through onSelectedIdsReceived, which updates the ids
            // and the strings.
            groupCreateActivity.setDelegate(list -> onSelectedIdsReceived(list));
            presentFragment(groupCreateActivity);
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Joins the ids with commas and skips zeros, so [12, 0, 7] gives "12,7". The result goes to
     * shareUsers or excludeUsers, depending on the state, and the other string is cleared; in the
     * Public or Private state both strings are left as they were. The adapter refresh is posted to
     * the UI thread.
     */
    private void updatePrivacyLists() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < selectedIds.size(); i++) {
            Integer item = selectedIds.get(i);
            if (item == 0) {
                continue;
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(item);
        }

        if (privacyState == PRIVACY_SHARE_LIST) {
            shareUsers = stringBuilder.toString();
            excludeUsers = "";
        } else if (privacyState == PRIVACY_EXCLUDE_LIST) {
            excludeUsers = stringBuilder.toString();
            shareUsers = "";
        }

        AndroidUtilities.runOnUiThread(this::refreshAdapter);
    }

    @Override
    public boolean onFragmentCreate() {
        if(arguments != null) {
            // A missing "state" falls back to Public, and the optional "list" seeds the selection.
            privacyState = arguments.getInt("state", PRIVACY_PUBLIC);
            ArrayList<Integer> temp = arguments.getIntegerArrayList("list");
            if (temp != null) {
                selectedIds.addAll(temp);
            }
        }
        // Registered here and removed in onFragmentDestroy, so these two calls have to stay
        // paired.
        getNotificationCenter().addObserver(this, NotificationCenter.userRemoved);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.userRemoved);
    }

    public void setDelegate(final PrivacySelectionDelegate delegate) {
        if (delegate != null) {
            shareCallback = delegate;
        }
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setAnimationsEnabled(true);
        actionBar.setTitle(LocaleController.getString("Share to", R.string.ShareTo));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener(){

            // Id -1 is the back icon, and id 1 is the confirm text button added below.
            @Override
            public void onMenuItemClick(int id) {
                if(id == -1)
                    finishFragment();
                else if(id == 1){
                    // If a list state has no ids, confirm leaves the screen open and does not call
                    // the delegate. Example: a share list holding only [0] builds "" and so blocks
                    // confirm.
                    if (privacyState == PRIVACY_SHARE_LIST && TextUtils.isEmpty(shareUsers)) {
                        return;
                    }
                    if (privacyState == PRIVACY_EXCLUDE_LIST && TextUtils.isEmpty(excludeUsers)) {
                        return;
                    }
                    if (shareCallback != null) {
                        shareCallback.onPrivacyChosen(privacyState, selectedIds, shareUsers, excludeUsers);
                    }
                    finishFragment();
                }
            }
        });
        ActionBarMenu actionMenu = actionBar.getRightMenu();
        TextView button = new TextView(context);
        button.setText(LocaleController.getString("Sure", R.string.OK));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        button.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        button.setLayoutParams(LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 15,0.0f));
        button.setGravity(Gravity.CENTER_VERTICAL);
        // The text button is registered under id 1, which matches the confirm branch of the menu
        // listener.
        actionMenu.addItemWithView(1, button);


        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout)fragmentView;

        recyclerView = new RecyclerListView(context,null,null);
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        recyclerView.setBackgroundColor(Theme.getColor("moment_windowBackgroundColor"));
        recyclerView.setVerticalScrollBarEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setGlowColor(AvatarDrawable.getColorForId(5));
        adapter = new PrivacyAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener((view, position) -> onPrivacyItemClick(view, position));
        // Builds the strings from the ids read in onFragmentCreate, so the first bind already
        // shows them.
        updatePrivacyLists();
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.userRemoved) {
            int userId = (int)args[0];
            // Removes every copy of the removed user. The i-- re-checks the element that shifted
            // into slot i, and the comparison unboxes the Integer so ids compare by value.
            for (int i = 0; i < selectedIds.size(); i++) {
                if (selectedIds.get(i) == userId) {
                    selectedIds.remove(i);
                    i--;
                }
            }
            updatePrivacyLists();
        }
    }

    public interface PrivacySelectionDelegate {
        public void onPrivacyChosen(int state, ArrayList<Integer> selectedIds, String shareUsers, String excludeUsers);
    }


    /**
     * Always four rows of one view type; each bind recomputes a row's checked state from
     * privacyState.
     */
    private class PrivacyAdapter extends RecyclerView.Adapter {

        private Context context;
        PrivacyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            return (position >= 0 && position < 4) ? 0: -1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Builds "First Last, First Last" from all selected ids, and a missing last name adds
            // no trailing space. Both list rows get the same text, but each row shows it only when
            // its own id string is non-empty.
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < selectedIds.size(); i++) {
                Integer item = selectedIds.get(i);
                stringBuilder.append(getMessagesController().getUser(item).first_name);
                String last = getMessagesController().getUser(item).last_name;
                if (!TextUtils.isEmpty(last)) {
                    stringBuilder.append(" ");
                    stringBuilder.append(last);
                }
                if (i < selectedIds.size() - 1) {
                    stringBuilder.append(", ");
                }
            }

            switch (holder.getItemViewType()) {
                case 0: {
                    CheckableTextCell name = (CheckableTextCell) holder.itemView;
                    if (position == PRIVACY_PUBLIC) {

                        name.setItem(LocaleController.getString("Public", R.string.PublicState), LocaleController.getString("All friends", R.string.AllFriends), 0, true);
                        name.setDetailVisible(false);
                    } else if (position == PRIVACY_PRIVATE) {
                        name.setItem(LocaleController.getString("Private", R.string.privateState), LocaleController.getString("Just me", R.string.JustMe), 0,true);
                        name.setDetailVisible(false);
                    } else if (position == PRIVACY_SHARE_LIST) {
                        name.setItem(LocaleController.getString("Share List", R.string.ShareList), LocaleController.getString("Just selected friends", R.string.JustSelectedFriends), R.drawable.icon_right, true);
                        name.setDetailVisible(!TextUtils.isEmpty(shareUsers));
                        name.setDetailText(stringBuilder.toString());
                    } else if (position == PRIVACY_EXCLUDE_LIST) {
                        name.setItem(LocaleController.getString("Do Not Share List", R.string.DoNotShareList),LocaleController.getString("Exclude selected friends", R.string.ExcludeSelectedFriends), R.drawable.icon_right, true);
                        name.setDetailVisible(!TextUtils.isEmpty(excludeUsers));
                        name.setDetailText(stringBuilder.toString());
                    }

                    name.setChecked(position == privacyState, true);
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    CheckableTextCell checkableTextCell = new CheckableTextCell(context);
                    holder = new PrivacyViewHolder(checkableTextCell);
                    break;
            }
            return holder;
        }

        private class PrivacyViewHolder extends RecyclerView.ViewHolder {
            public PrivacyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
