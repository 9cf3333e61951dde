/*
 * Lists pending contact applications with a search bar on top. A single adapter callback drives
 * every row action: inviting, opening a chat, accepting or deleting an application. While open it
 * marks applications read, and it refreshes the adapter on load and update notifications. Search
 * mode switches adapter.searching and the empty view; cancel or back leaves it.
 */
package org.normebex.ui.Contact;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.Contact.adapter.NewFriendsAdapter;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.myviews.EmptyView;
import org.normebex.ui.nearby.NearbyCache;

import x260ky.m720gs.a2m0t.wz00h.R;

public class NewFriendsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private RecyclerView recyclerView;
    private SearchView searchView;
    private EmptyView emptyView;
    private EmptyView searchEmptyView;
    private NewFriendsAdapter adapter;

    /**
     * Swaps the normal empty view back in before clearing the text, then gives the adapter empty
     * result lists, which ends searching with nothing left over.
     */
    private void clearSearch() {
        searchView.showLabel();
        adapter.searching = false;
        emptyView.setVisibility(View.GONE);
        searchEmptyView.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);

        searchView.getEditText().setText("");
        adapter.showResults(new ArrayList<>(), new ArrayList<>());
    }

    @Override
    public boolean onBackPressed() {
        if (adapter.searching) {
            clearSearch();
            // Returning false keeps the fragment open while the back press only leaves search.
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.newFriendsDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.contactsDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.newFriendsUpdated);

        // Applications are marked read as soon as the screen opens, then reloaded; the load result
        // arrives as newFriendsDidLoad.
        getContactsController().markAllApplyRead();
        getContactsController().loadContactApplies(true);

        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();

        getNotificationCenter().removeObserver(this, NotificationCenter.newFriendsDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.newFriendsUpdated);
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("NewFriends", R.string.NewFriends));
        actionBar.setBackDrawable(Theme.actionBarBackDrawable);
        actionBar.getRightMenu().addItem(1, Theme.addContactDrawable);
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    presentFragment(new AddContactFragment());
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NewFriendsAdapter();
        recyclerView.setAdapter(adapter);
        // The 48 dp top margin keeps the list below the 48 dp search bar.
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 48, 0, 0));

        searchView = new SearchView(context);
        searchView.setNeedCancelButton(true);
        frameLayout.addView(searchView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)));

        emptyView = new EmptyView(context, R.drawable.icon_default_newcontact);
        emptyView.setVisibility(View.GONE);
        emptyView.setMessage(LocaleController.getString("NoNewFriends", R.string.NoNewFriends));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 49, 0, 84, 0, 0));
        // Starts as the adapter's empty view; search mode swaps in searchEmptyView and clearSearch
        // swaps it back.
        adapter.setEmptyView(emptyView);

        searchEmptyView = new EmptyView(context);
        searchEmptyView.setVisibility(View.GONE);
        searchEmptyView.setMessage(LocaleController.getString("NoContactForSearchResult", R.string.NoContactForSearchResult));
        frameLayout.addView(searchEmptyView);

        adapter.setCallback(new ResultCallback() {
            @Override
            public void onResult(Object... args) {
                // The callback's argument shape picks the action: no arguments opens invites; a
                // User first (with args[1] as the row position) opens a chat; one Integer accepts
                // that application; two values delete the application whose id is args[1]. The
                // User check comes first, so a User with two arguments still opens the chat.
                if (args == null || args.length == 0) {
                    presentFragment(new InviteContactsFragment());
                } else if (args[0] instanceof TLRPC.User) {
                    int itemPosition = (int) args[1];
                    Bundle bundle = new Bundle();
                    int userId = ((TLRPC.User) args[0]).id;
                    bundle.putInt("user_id", userId);
                    // Stores distance info for this user, keyed by user id and row position,
                    // before the chat opens.
                    NearbyCache.Companion.setDistanceInfo(userId, itemPosition, 0);

                    if (getMessagesController().checkCanOpenChat(bundle, NewFriendsFragment.this)) {
                        presentFragment(new ChatActivity(bundle));
                    }
                } else if (args.length == 1) {
                    if (getParentActivity() == null) {
                        return;
                    }
                    final LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
                    // The loading dialog is shown before the accept request starts; only a true
                    // first result restarts its animation.
                    showDialog(loadingDialog);

                    if (args[0] instanceof Integer) {
                        getContactsController().acceptContactApply((int) args[0], NewFriendsFragment.this, new ResultCallback() {
                            @Override
                            public void onResult(Object... objects) {
                                // The adapter refresh is posted to the UI thread.
                                AndroidUtilities.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.update();
                                    }
                                });
                                if ((boolean) objects[0]) {
                                    loadingDialog.restartAnimation();
                                }
                            }
                        });
                    }
                } else if (args.length == 2) {
                    int type = (int) args[0];
                    int id = (int) args[1];
                    ArrayList<Integer> list = new ArrayList<>();
                    list.add(id);

                    getContactsController().deleteContactApplies(list);
                }
            }
        });

        searchView.setCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onCancelClicked() {
                // First cancel with text only clears the field; a second cancel on an empty field
                // leaves search.
                if (TextUtils.isEmpty(searchView.getEditText().getText().toString())) {
                    clearSearch();
                } else {
                    searchView.getEditText().setText("");
                }
            }

            @Override
            public void onQueryChanged(String query) {
                adapter.search(query);
            }
        });

        // 点击切换搜索界面
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchView.isSearchMode()) {
                    emptyView.setVisibility(View.GONE);
                    searchEmptyView.setVisibility(View.GONE);
                    // Entering search hides both empty views and shows an empty result set until a
                    // query is typed.
                    adapter.searching = true;
                    adapter.setEmptyView(searchEmptyView);

                    searchView.showSearch();
                    adapter.showResults(new ArrayList<>(), new ArrayList<>());
                }
            }
        });

        this.fragmentView = frameLayout;
        // Loads the list once the view exists.
        adapter.update();
        return this.fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.newFriendsDidLoad || id == NotificationCenter.contactsDidLoad) {
            // Observers are registered in onFragmentCreate, before createView builds the adapter,
            // so a notification can arrive while it is still null.
            if (adapter != null) {
                adapter.update();
            }
            // Marks again after a load, so applications that have just arrived count as seen while
            // the screen is open.
            getContactsController().markAllApplyRead();
        } else if (id == NotificationCenter.newFriendsUpdated) {
            if (adapter != null) {
                adapter.update();
            }
        }
    }
}
