/*
 * Shows the list of users that a visibility setting covers. onFragmentCreate reads a "state" code
 * and a comma-separated "allowList" of user ids from the arguments, picks the title text from the
 * state, and for state "3" drops the current user's id. createView builds the action bar and a
 * vertical list inside an inflated layout. The inner adapter resolves each id through the messages
 * controller into an avatar and name row. When no list was parsed, it shows a single row for the
 * current user instead.
 */
package org.normebex.ui.moment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.view.swiperefresh.SwipeRefreshLayout;

import x260ky.m720gs.a2m0t.wz00h.R;

public class AllowListFragment extends BaseFragment {
    private RecyclerListView recyclerView;
    private AllowListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null when there are no arguments or when state is "2". The adapter then shows one row
     * for the current user instead of a list.
     */
    private List<String> allowList;

    /**
     * Used as the action bar title in createView. It stays null for any state other than "2", "3"
     * or "4".
     */
    private String visibilityText;
    /**
     * allowList 的uid格式，以逗号分隔，例如：100,101,102
     */

    @Override
    public boolean onFragmentCreate() {
        // Without arguments both fields stay null, so the screen has no title and shows only the
        // current user.
        if (arguments != null) {
            String state = arguments.getString("state");
            // State "2" never reads allowList, which is what makes the adapter fall back to a
            // single row for the current user.
            if (state.equals("2")) {
                visibilityText = org.normebex.messenger.LocaleController.getString("onlyVisToYourself", R.string.onlyVisToYourself);
            } else {
                String allowListStr = arguments.getString("allowList");
                // For example "100,101,102" splits into ["100", "101", "102"]; entries are kept as
                // strings and parsed only when a row is bound.
                String[] arr = allowListStr.split(",");
                // Copied into an ArrayList because the list returned by Arrays.asList is
                // fixed-size, and the remove below would throw UnsupportedOperationException on
                // it.
                allowList = new ArrayList<>(Arrays.asList(arr));

                if (state.equals("3")) {
                    visibilityText = org.normebex.messenger.LocaleController.getString("Visiablefriend", R.string.Visiablefriend);
                    //从列表中去除自己
                    for (int i = 0; i < allowList.size(); i++) {
                        // The client id is turned into a decimal string to match the split
                        // entries. With "100,101,102" and client id 101, the list becomes [100,
                        // 102].
                        if (allowList.get(i).equals("" + getUserConfig().getClientUserId())) {
                            allowList.remove(allowList.get(i));
                            // Returns as soon as the first match is removed, so only one copy of
                            // the user's own id is dropped.
                            return true;
                        }
                    }
                } else if (state.equals("4")) {
                    // State "4" keeps the current user's id in the list if it is present.
                    visibilityText = org.normebex.messenger.LocaleController.getString("INVisiablefriend", R.string.INVisiablefriend);
                }
            }
        }
        return true;
    }

    @Override
    public View createView(Context context) {
        // Title and back icon both take their color from the same theme key, so the header stays
        // uniform.
        actionBar.setTitle(visibilityText);
        actionBar.setBackIconDrawable(Theme.getThemedDrawable(context, R.drawable.ic_ab_back, Theme.getColor("location_momentLocationCancle")));
        actionBar.setCenterTextColor(Theme.getColor("location_momentLocationCancle"));


        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;

        // Inflated with a null parent, so the layout params come from the addView call below
        // rather than from the XML root.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_recyclerlistview, null);
        frameLayout.addView(v, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeToLoadLayout);
        // Pull-to-refresh is turned off because the list is filled once from the arguments and
        // never reloaded.
        swipeRefreshLayout.setEnabled(false);

        recyclerView = (RecyclerListView) v.findViewById(R.id.swipe_target);
        recyclerView.setVerticalScrollBarEnabled(true);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setGlowColor(AvatarDrawable.getDefaultColor(5));

        adapter = new AllowListAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        return fragmentView;
    }

    /**
     * Binds one row per allowList entry, or a single row for the current user when allowList is
     * null.
     */
    private class AllowListAdapter extends RecyclerView.Adapter {
        private Context context;

        public AllowListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Returns 1 for the null case so the current-user row still appears. An empty
            // allowList would give 0 rows.
            return allowList != null ? allowList.size() : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates AllowListViewHolder.
            AllowListViewHolder holder1 = (AllowListViewHolder) holder;
            TLRPC.User user = null;
            if (allowList != null) {
                try {
                    // getUser may also return null for an id that is not cached. That case falls
                    // through to the same "Unknown" row as a parse failure.
                    user = getMessagesController().getUser(Integer.parseInt(allowList.get(position)));
                } catch (Exception e) {
                    // A non-numeric id is shown as an unknown user.
                    user = null;
                }
            } else {
                user = getUserConfig().getCurrentUser();
            }

            holder1.avatarView.setRoundRadius(AndroidUtilities.dp(37));
            // This default is kept when no user is found. In that case no avatar image is set on
            // the recycled view.
            String name = "Unknown";
            if (user != null) {
                name = UserObject.getUserName(user);
                TLRPC.FileLocation photo = null;
                if (user.photo != null) {
                    photo = user.photo.photo_small;
                }
                AvatarDrawable avatarDrawable = new AvatarDrawable(user, false);
                holder1.avatarView.setImage(photo, "37_37", avatarDrawable);
            }
            // INVISIBLE rather than GONE keeps the avatar's space, so unknown rows line up with
            // the others.
            holder1.avatarView.setVisibility(user != null ? View.VISIBLE : View.INVISIBLE);
            holder1.nameView.setText(name);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_allowlist, null);
            v.findViewById(R.id.divider).setBackgroundColor(Theme.getColor("divider"));
            return new AllowListViewHolder(v);
        }

        private class AllowListViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public BackupImageView avatarView;

            public AllowListViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.itemname);
                nameView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                avatarView = (BackupImageView) itemView.findViewById(R.id.itemavatar);
            }
        }
    }
}
