/*
 * Builds a two-page screen for finding people and groups: page 0 searches users by text and
 * otherwise shows share, scan and own-QR-code rows, and page 1 lists groups by a nearby or
 * recommended sort tab, with its own group search. The group page stacks two RecyclerViews that
 * swap roles and slide when the sort changes, so the visible list is always whichever one
 * activeRecycler currently points to. Shared state is pageIndex, sortIndex (negative while a group
 * search runs) and flags that keep location prompts from repeating. Server replies arrive through
 * NotificationCenter observers registered in onFragmentCreate and removed in onFragmentDestroy,
 * and most handlers check pageIndex and sortIndex before touching a list.
 */
package org.normebex.ui.Contact;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.PermissionHelper;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.LocationUtils;
import org.normebex.messenger.config.AppConfig;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.Cells.CreateGroupCell;
import org.normebex.ui.Cells.SearchGroupResultCell;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.GroupCreateActivity;
import org.normebex.ui.UsernameEditFragment;
import org.normebex.ui.chat.ChannelProfileActivity;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.ValueCallback2;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.components.dialog.qrcodeDialog.QrCodeDialog;
import org.normebex.ui.components.qrCode.QrCodeUtils;
import org.normebex.ui.moment.ui.MomentLocationActivity;
import org.normebex.ui.myviews.AlertDialogBuilder;
import org.normebex.ui.myviews.EmptyView;
import org.normebex.ui.myviews.SlidingTabStrip;
import org.normebex.ui.nearby.NearbyCache;
import org.normebex.ui.ptactivities.QrScanActivity;
import org.normebex.ui.userguidance.GuidanceHelper;

/**
 * Receives NotificationCenter events through didReceivedNotification, and gets page changes
 * through onTabSelected from the sort tab listener interface.
 */
public class AddContactFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, SlidingTabStrip.SortTabListener {

    private static final String TAG = "AddContactActivity";
    /**
     * 0 shows the user search page and 1 the group page; only onTabSelected changes it, and the
     * location, paging and search-result code act only when it is 1.
     */
    private int pageIndex = 0;

    /**
     * 0 is nearby and 1 is recommended; while a group search runs it holds -(tab + 1), so -1 means
     * a search started from tab 0 and -2 one started from tab 1.
     */
    private int sortIndex = 0;

    private SlidingTabStrip sortTabs;
    private SearchView groupSearchView;
    /**
     * The visible group list; swapPages exchanges it with inactiveRecycler, so code must read the
     * field at call time instead of keeping its own reference.
     */
    private RecyclerView activeRecycler;
    /**
     * The hidden group list, kept off-screen by settleHiddenPage; it starts INVISIBLE and becomes
     * visible on the first swap.
     */
    private RecyclerView inactiveRecycler;
    private EmptyView groupEmptyView;
    /**
     * Slides between the two pages; while it runs, settleView leaves page offsets alone so it
     * doesn't fight the animation.
     */
    private AnimatorSet tabAnimator;
    private LinearLayout searchUserPage;
    private LinearLayout nearbyPage;
    private SearchView userSearchView;
    private EmptyView userEmptyView;
    private ContactListAdapter contactAdapter;
    /**
     * The cell whose add button was pressed last; the contactAdded notification marks only this
     * cell as added.
     */
    private UserCellView selectedUserCell;

    /**
     * Results of the last user search; the same list instance is cleared and refilled by
     * updateUsers and read by ContactListAdapter by position.
     */
    private List<TLRPC.User> users = new ArrayList<>();
    /**
     * Set by searchUsers for every query and read by onUserClick and onAddUser to choose the
     * values written to NearbyCache.
     */
    private boolean isPhoneQuery;
    private boolean isEmailQuery;
    /**
     * Changed only when a query looks like an email, so after a non-email search it still holds
     * the previous email query.
     */
    String emailQuery;

    /**
     * Becomes true once a non-null nearby list has been shown; after that loadLocation only
     * reapplies the sort instead of looking up the location again.
     */
    private boolean nearbyLoaded = false;
    /**
     * Makes the system location permission prompt appear at most once per fragment instance.
     */
    private boolean permissionRequested = false;
    /**
     * Stops the GPS-off alert from being shown again while one has been shown; only the alert's
     * positive button clears it.
     */
    private boolean gpsDialogShown = false;
    /**
     * Created on first use and reused for every nearby lookup; the nearbyGeoPointLoaded handler
     * closes it through dismissCurrentDialog.
     */
    private LoadingDialog locationDialog;
    /**
     * Becomes true when user settings arrive; until then the QR row hides all of its parts.
     */
    private boolean qrLoaded = false;
    /**
     * Copied from user settings; when false the QR row shows a hidden-code notice instead of the
     * image.
     */
    private boolean qrVisible;
    /**
     * The rendered QR image, replaced by loadQrCode and recycled in onFragmentDestroy.
     */
    private Bitmap qrBitmap;
    /**
     * Slides the two group lists when the sort tab changes; settleHiddenPage does nothing while it
     * runs.
     */
    private AnimatorSet pageSwitchAnimator;

    /**
     * Set when a search page returns no chats, which stops loadMoreGroups from asking for more
     * until performUserSearch starts a new search.
     */
    private boolean searchEmpty = false;

    /**
     * Snaps the hidden group list fully off-screen after a layout pass so a partly moved list
     * never shows beside the visible one. Example: with a width of 1080 and an offset of -500 it
     * becomes -1080, and an offset of 700 becomes 1080; an offset of exactly 0 is left alone.
     */
    private void settleHiddenPage() {
        if (pageSwitchAnimator != null && pageSwitchAnimator.isRunning()) {
            return;
        }
        float hiddenX = inactiveRecycler.getTranslationX();
        int pageWidth = inactiveRecycler.getMeasuredWidth();
        // Only offsets smaller than the width are corrected; a list at or beyond plus or minus the
        // width is already out of view.
        if (Math.abs(hiddenX) < pageWidth) {
            if (hiddenX < 0f) {
                inactiveRecycler.setTranslationX(-pageWidth);
            } else if (hiddenX > 0f) {
                inactiveRecycler.setTranslationX(pageWidth);
            }
        }
    }

    /**
     * Only the GPS provider is checked, so GPS turned off counts as disabled even when other
     * location providers are on.
     */
    private boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) ApplicationLoader.applicationContext.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Runs when no last known location exists, in this order: permission, then GPS state, then the
     * GPS alert. With allowRequest false it does nothing at all, which is how the initial load and
     * the post-permission retry avoid prompting.
     */
    private void requestLocation(boolean allowRequest) {
        if (!allowRequest) {
            return;
        }
        ((GroupListAdapter) activeRecycler.getAdapter()).setSort(sortIndex);
        PermissionHelper permissionHelper = PermissionHelper.INSTANCE;
        // Without permission the prompt is raised once and the method stops; the answer comes back
        // in onRequestPermissionsResultFragment, which retries loadLocation.
        if (!permissionHelper.hasLocationPermission(getParentActivity())) {
            if (!permissionRequested) {
                permissionRequested = true;
                permissionHelper.requestPermissions(getParentActivity(), permissionHelper.getLocationPermissions());
            }
            return;
        }
        // A detached fragment or GPS that is already on leaves nothing to do here.
        if (getParentActivity() == null || isGpsEnabled()) {
            return;
        }
        // Once the alert has been shown it is not shown again until its positive button resets the
        // flag.
        if (gpsDialogShown) {
            return;
        }
        gpsDialogShown = true;

        try {
            // Checks GPS again inside the try, so any failure while building or showing the alert
            // is logged instead of thrown.
            if (isGpsEnabled()) {
                return;
            }
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
            builder.setMessage(LocaleController.getString("GpsDisabledAlert", R.string.GpsDisabledAlert));
            // Clears gpsDialogShown before opening the system location settings so a later attempt
            // can alert again; a failure to start the settings screen is ignored.
            builder.setPositiveButton(LocaleController.getString("ConnectingToProxyEnable", R.string.ConnectingToProxyEnable), (dialog, which) -> {
                if (getParentActivity() == null) {
                    return;
                }

                try {
                    gpsDialogShown = false;
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getParentActivity().startActivity(intent);
                } catch (Exception ignored) {
                    return;
                }
            });
            // Cancel only closes the alert and leaves gpsDialogShown set, so this fragment will
            // not show the alert again.
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            showDialog(builder.create());
        } catch (Exception e) {
            FileLog.error(e);
        }
    }

    /**
     * Called on every page change; it empties both search fields, and for the group page also
     * shows the sort tabs again and leaves search mode, which reloads the list for the restored
     * tab.
     */
    private void resetSearch() {
        if (groupSearchView != null) {
            groupSearchView.clearText();
            sortTabs.setVisibility(View.VISIBLE);
            setSearchMode(false);
        }
        if (userSearchView != null) {
            userSearchView.clearText();
        }
    }

    /**
     * Starts GONE; the adapters' getItemCount methods show or hide it as results change.
     */
    private EmptyView createEmptyView(Context context, String message) {
        EmptyView emptyView = new EmptyView(context);
        emptyView.setMessage(message);
        emptyView.setMessage(message);
        emptyView.setVisibility(View.GONE);
        return emptyView;
    }

    /**
     * Tapping the field while it is not in search mode opens search mode, so the whole bar acts as
     * the entry point.
     */
    private SearchView createSearchView(Context context, String hint) {
        SearchView searchView = new SearchView(context);
        searchView.setNeedCancelButton(true);
        searchView.getEditText().setHint(hint);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchView.isSearchMode()) {
                    searchView.showSearch();
                }
            }
        });
        return searchView;
    }

    /**
     * Runs after each page is measured; a page with a nonzero offset that isn't exactly plus or
     * minus its width is snapped there, so after a resize a hidden page stays fully out of view.
     * Example: width 1080 and offset 300 becomes 1080.
     */
    private void settleView(View view) {
        if (tabAnimator != null && tabAnimator.isRunning()) {
            return;
        }
        // Offset 0 marks the visible page, which stays where it is.
        if (view.getTranslationX() == 0) {
        } else if (view.getTranslationX() > 0 && view.getTranslationX() != view.getMeasuredWidth()) {
            view.setTranslationX(view.getMeasuredWidth());
        } else if (view.getTranslationX() < 0 && view.getTranslationX() != -view.getMeasuredWidth()) {
            view.setTranslationX(-view.getMeasuredWidth());
        }
    }

    /**
     * Works in two async steps: request this account's QR info, then render its link into a 160dp
     * bitmap. A null info or a null bitmap ends quietly and leaves any previous image in place.
     * Called each time user settings finish loading.
     */
    private void loadQrCode() {
        TLRPC.SelfPeer peer = new TLRPC.SelfPeer();
        MessagesController.getInstance(UserConfig.selectedAccount).requestQrCode(peer, new ValueCallback2<TLRPC2.QrCodeInfo>() {
            @Override
            public void onValue(TLRPC2.QrCodeInfo info) {
                if (info == null) {
                    return;
                }
                QrCodeUtils.createQrCode(getParentActivity(), info.link, info.styleId, AndroidUtilities.dp(160.0f), null, new ValueCallback2<Bitmap>() {
                    @Override
                    public void onValue(Bitmap bitmap) {
                        // The adapter is null before onCreateView has built the user page, and
                        // then there is no row to refresh.
                        if (bitmap == null || contactAdapter == null) {
                            return;
                        }
                        int styleId = info.styleId;
                        Bitmap newBitmap;
                        // In the dark theme only styles outside 1 to 5 are tinted white; for
                        // example style 0 is tinted and style 3 keeps its own colors. In the light
                        // theme the bitmap is used as rendered.
                        if (Theme.isDark() && (styleId < 1 || styleId > 5)) {
                            newBitmap = QrCodeUtils.tintBitmap(bitmap, Color.WHITE);
                        } else {
                            newBitmap = bitmap;
                        }
                        // A full refresh rebinds the QR row, which picks the new bitmap from this
                        // field.
                        qrBitmap = newBitmap;
                        contactAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Used as the negative button of the location permission dialog, where it only closes that
     * dialog.
     */
    public static void onNavigateUpClick(AddContactFragment fragment, View link) {
        fragment.dismissCurrentDialog();
    }

    private void onCancelClick(View link) {
        dismissCurrentDialog();
    }

    /**
     * Passes next through to the nearby controller's loadPeers; when the load completes,
     * loadNearbyData redraws the nearby state on the UI thread.
     */
    private void loadNearby(boolean next) {
        getNearbyController().loadPeers(next, this::loadNearbyData);
    }

    /**
     * The back button reports menu id -1, which closes the fragment; other ids are ignored.
     */
    private void setupActionBar(Context context) {
        actionBar.showBackButton();
        actionBar.setTitle(LocaleController.getString("Add_Contact", R.string.Add_Contact));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    AddContactFragment.this.finishFragment();
                }
            }
        });
    }

    /**
     * Builds the group page: search field, sort tabs, and a frame holding both group lists with
     * the empty view on top. Sort tabs are created first because the page adds them, and tab 0 is
     * selected to match the initial sortIndex of 0.
     */
    private LinearLayout createNearbyPage(Context context) {
        createSortTabs(context);
        sortTabs.selectTab(0);
        LinearLayout nearbyPage = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                settleView(this);
                settleHiddenPage();
            }
        };
        nearbyPage.setOrientation(LinearLayout.VERTICAL);
        groupSearchView = createSearchView(context, LocaleController.getString("PleaseEnterGroupID", R.string.PleaseEnterGroupID));
        groupSearchView.setCancelVisible(true);
        nearbyPage.addView(groupSearchView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0.5f, 0f, 0.5f, 0f));
        nearbyPage.addView(sortTabs, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44));
        ViewGroup container = new FrameLayout(context);
        nearbyPage.addView(container, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // The search-result handler reached through performUserSearch; it applies only replies
        // that match the current query.
        ResultCallback searchCallback = this::onSearchResult;
        // One detector shared by both group lists; a fling with negative vertical velocity or a
        // scroll step with negative vertical distance may request the next page of peers.
        GestureDetector detector = new GestureDetector(getParentActivity(), new GestureDetector.SimpleOnGestureListener() {

            private void loadMoreIfNearEnd() {
                // Only the recommended tab on the group page is fed from getPeers(), so other
                // views never page. Example: with 20 peers loaded, last visible position 18 is
                // above 17 and loads more, while 17 does not.
                if (pageIndex == 1 && sortIndex == 1) {
                    int firstVisiblePosition = getNearbyController().getPeers().size();
                    LinearLayoutManager layoutManager = (LinearLayoutManager) activeRecycler.getLayoutManager();
                    if (layoutManager.findLastVisibleItemPosition() > (firstVisiblePosition - 3)) {
                        loadNearby(true);
                    }
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (velocityY < 0) {
                    loadMoreIfNearEnd();
                }
                // Returning the base listener's result lets the list keep handling the same touch
                // for normal scrolling.
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (distanceY < 0) {
                    loadMoreIfNearEnd();
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        // The hidden list is added before the active one, so the active list is drawn above it
        // when both are on screen during a swap.
        inactiveRecycler = createGroupList(context, detector);
        inactiveRecycler.setVisibility(View.INVISIBLE);
        container.addView(inactiveRecycler, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        activeRecycler = createGroupList(context, detector);
        container.addView(activeRecycler, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        String emptyMessage = LocaleController.getString("NoGroupForSearchResult", R.string.NoGroupForSearchResult);
        // Added last so it covers both lists when a search finds nothing.
        groupEmptyView = createEmptyView(context, emptyMessage);
        container.addView(groupEmptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        groupSearchView.setCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onCancelClicked() {
                // With focus, cancel leaves the search and reloads the tab's list; without focus
                // the whole fragment closes.
                if (groupSearchView.hasFocus()) {
                    groupSearchView.clearText();
                    sortTabs.setVisibility(View.VISIBLE);
                    setSearchMode(false);
                    refreshList();
                } else {
                    finishFragment();
                }
            }

            @Override
            public void onSearchSubmitted(CharSequence query) {
                // Queries under five characters are ignored: submitting "abcd" does nothing and
                // "abcde" searches.
                if (query.length() < 5) {
                    return;
                }
                // Hiding the tabs and switching sortIndex to a negative value must happen before
                // the search, because onSearchResult drops every reply while sortIndex is 0 or
                // above.
                sortTabs.setVisibility(View.GONE);
                setSearchMode(true);
                performUserSearch(searchCallback);
            }

            @Override
            public void onQueryChanged(String text) {
            }
        });
        return nearbyPage;
    }

    /**
     * Builds the user page: search field over a frame with the contact list and its empty view.
     * The adapter's row indexes are set before it is attached, since getItemCount and
     * getItemViewType depend on them.
     */
    private LinearLayout createUserSearchPage(Context context) {
        LinearLayout searchPage = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                settleView(this);
            }
        };
        searchPage.setOrientation(LinearLayout.VERTICAL);
        userSearchView = createSearchView(context, LocaleController.getString("SearchUserHint", R.string.SearchUserHint));
        userSearchView.setCancelVisible(true);
        searchPage.addView(userSearchView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0.5f, 0f, 0.5f, 0f));
        ViewGroup resultFrame = new FrameLayout(context);
        searchPage.addView(resultFrame, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 10, 0, 0));
        RecyclerView userList = new RecyclerView(context);
        resultFrame.addView(userList, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        userList.setLayoutManager(new LinearLayoutManager(context));
        // The list background comes from the theme, the same key the rows use.
        userList.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        contactAdapter = new ContactListAdapter();
        contactAdapter.initRowIndexes();
        userList.setAdapter(contactAdapter);
        String emptyText = LocaleController.getString("NoContactForSearchResult", R.string.NoContactForSearchResult);
        userEmptyView = createEmptyView(context, emptyText);
        resultFrame.addView(userEmptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // The search field drives ContactListAdapter between its fixed rows and the result list.
        userSearchView.setCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onCancelClicked() {
                // With focus, cancel only clears the text; without focus it closes the fragment.
                if (userSearchView.hasFocus()) {
                    userSearchView.clearText();
                } else {
                    finishFragment();
                }
            }

            @Override
            public void onSearchSubmitted(CharSequence query) {
                // An empty submit goes back to the fixed rows and hides the empty view without
                // searching.
                if (TextUtils.isEmpty(query)) {
                    contactAdapter.setSearchMode(false);
                    userEmptyView.setVisibility(View.GONE);
                    contactAdapter.notifyDataSetChanged();
                    return;
                }
                // The query is stored before searching because bindUser compares each user's
                // username and phone with it to build the detail line.
                contactAdapter.setSearchMode(true);
                contactAdapter.setSearchText(query.toString());
                searchUsers(query.toString());
            }

            @Override
            public void onQueryChanged(String text) {
                // Clearing the field returns to the fixed rows at once; non-empty edits do nothing
                // until the user submits.
                if (TextUtils.isEmpty(text)) {
                    contactAdapter.setSearchMode(false);
                    userEmptyView.setVisibility(View.GONE);
                    contactAdapter.notifyDataSetChanged();
                }
            }
        });
        return searchPage;
    }

    /**
     * The detector sees each touch first, and only when it reports the event handled does the list
     * skip its own touch handling.
     */
    private RecyclerView createGroupList(Context context, GestureDetector detector) {
        RecyclerView groupList = new RecyclerView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                if (detector.onTouchEvent(e)) {
                    return true;
                }
                return super.onTouchEvent(e);
            }
        };
        groupList.setLayoutManager(new LinearLayoutManager(context));
        // Each list gets its own GroupListAdapter, so each keeps a separate cache of items per
        // sort.
        groupList.setAdapter(new GroupListAdapter());
        groupList.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        return groupList;
    }

    /**
     * Creates two tabs whose positions 0 and 1 match the sortIndex values for nearby and
     * recommended; taps go to setSortIndex with animation, which swaps the two lists.
     */
    private SlidingTabStrip createSortTabs(Context context) {
        sortTabs = new SlidingTabStrip(context, false);
        sortTabs.setTabStyle(0);
        sortTabs.setTabPaddingHorizontal(AndroidUtilities.dp(12.0f));
        sortTabs.setCornerRadius(AndroidUtilities.dp(23.5f));
        sortTabs.setTextSize(14.0f);
        sortTabs.setExpandTabs(true);
        sortTabs.setShowBorder(true);
        sortTabs.setBorderColor(Theme.getColor("key_search_group_sort_border_color"));
        sortTabs.setTabBackgroundColors(0, 0);
        sortTabs.setTextColors(Theme.getColor("key_search_group_sorts_tab_text_unselect_color"), Theme.getColor("key_global_general_text_color"));
        sortTabs.addTab(LocaleController.getString("Nearby", R.string.Nearby));
        sortTabs.addTab(LocaleController.getString("Recommend", R.string.Recommend));
        sortTabs.setOnTabClickListener(sort -> setSortIndex(sort, true));
        return sortTabs;
    }

    private boolean isEmailText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String regexp = "^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$";
        return text.matches(regexp);
    }

    /**
     * Any text starting with 0 to 9 counts as a phone query, so "123abc" does too.
     */
    private boolean startsWithDigit(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        char first = text.charAt(0);
        return first >= '0' && first <= '9';
    }

    /**
     * Same steps as the GPS alert's positive button: clear gpsDialogShown, then open system
     * location settings, ignoring a failure to start them.
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        if (getParentActivity() == null) {
            return;
        }
        try {
            gpsDialogShown = false;
            getParentActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception ignored) {}
    }

    /**
     * Callback from the guidance overlay; its arguments are ignored and the user search field gets
     * fixed pixel padding.
     */
    private void adjustSearchPadding(Object[] args) {
        userSearchView.getEditText().setPadding(10, 28, 0, 0);
    }

    /**
     * Completion handler for loadPeers; refreshNearby touches views, so it is posted to the UI
     * thread.
     */
    private Unit loadNearbyData() {
        AndroidUtilities.runOnUIThread(() -> refreshNearby());
        return null;
    }

    /**
     * args holds the query, the paging offset and the list of chats. A reply is applied only on
     * the group page in search mode, and only if its query equals the current field text after
     * link stripping, so replies to an earlier query are dropped. Offset 0 replaces the list and
     * other offsets append; an empty page sets searchEmpty and ends paging.
     */
    private void onSearchResult(Object[] args) {
        if (pageIndex != 1 || sortIndex >= 0) {
            return;
        }
        String query = (String) args[0];
        int offset = (int) args[1];
        String currentQuery = extractUsername(groupSearchView.getText().toString());
        if (query == null || !query.equals(currentQuery)) {
            return;
        }
        ArrayList chats = (ArrayList) args[2];
        ((GroupListAdapter) activeRecycler.getAdapter()).currentItems();
        ((GroupListAdapter) activeRecycler.getAdapter()).updateSearchResults(query, offset == 0, chats);
        if (chats.isEmpty()) {
            searchEmpty = true;
        }
    }

    private void selectSort(int sort) {
        setSortIndex(sort, true);
    }

    /**
     * Without a picked place an empty location is sent, so group creation still proceeds;
     * otherwise address, name and coordinates are copied over.
     */
    private void onLocationPicked(MomentLocationActivity.LocationInfo info) {
        GroupCreateActivity activity = new GroupCreateActivity();
        TLRPC.LocationBase location;
        if (info == null) {
            location = new TLRPC.EmptyLocation();
        } else {
            location = new TLRPC2.TlGeoLocationInfo();
            location.address = info.address;
            location.name = info.name;
            location._long = info.lng;
            location.lat = info.lat;
        }
        activity.setGroupPlace(location);
        presentFragment(activity);
    }

    /**
     * data[0] is the user list or null; null leaves users empty, and the refresh then makes
     * getItemCount show the empty view.
     */
    private void updateUsers(Object[] data) {
        users.clear();
        if (data[0] != null) {
            ArrayList<TLRPC.User> result = (ArrayList<TLRPC.User>) data[0];
            users.addAll(result);
        } else {
            users.addAll(new ArrayList<>());
        }
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Search replies are moved to the UI thread before they touch users and the adapter.
     */
    private void onUsersLoaded(Object[] args) {
        AndroidUtilities.runOnUIThread(() -> updateUsers(args));
    }

    /**
     * Opens this app's system details page, where location permission can be granted, then closes
     * the permission dialog.
     */
    private void openAppSettings(View link) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getParentActivity().getPackageName(), null);
        intent.setData(uri);
        getParentActivity().startActivity(intent);
        dismissCurrentDialog();
    }

    /**
     * Does nothing when the index is unchanged or the lists have no adapters yet. animate true (a
     * tab tap) swaps the two lists; false (entering or leaving search) reloads the visible list in
     * place.
     */
    private void setSortIndex(int sortIndex, boolean animate) {
        if (sortIndex != this.sortIndex && inactiveRecycler.getAdapter() != null) {
            this.sortIndex = sortIndex;
            if (animate) {
                swapPages();
            } else {
                refreshList();
            }
        }
    }

    /**
     * Fills the visible list for sort 1 from the nearby controller's current peers.
     */
    private void refreshGroups() {
        if (activeRecycler.getAdapter() != null) {
            ((GroupListAdapter) activeRecycler.getAdapter()).setItems(sortIndex, getNearbyController().getPeers());
        }
    }

    /**
     * Caches the user in the messages controller if it is unknown there, then opens a chat by
     * user_id when checkCanOpenChat allows it. Before opening, NearbyCache gets a value and a link
     * chosen by query kind: phone gives -4 and the phone, email gives -13 and emailQuery, and
     * anything else gives -5 and the username.
     */
    private void onUserClick(TLRPC.User user) {
        if (user == null) {
            return;
        }
        Bundle args = new Bundle();
        if (getMessagesController().getUser(user.id) == null) {
            getMessagesController().putUser(user, false);
        }
        args.putInt("user_id", user.id);
        if (!getMessagesController().checkCanOpenChat(args, this)) {
            return;
        }
        if (isPhoneQuery) {
            NearbyCache.Companion.setDistanceInfo(user.id, -4, 0);
            NearbyCache.Companion.setLink(user.id, user.phone);
        } else if (isEmailQuery) {
            NearbyCache.Companion.setDistanceInfo(user.id, -13, 0);
            NearbyCache.Companion.setLink(user.id, emailQuery);
        } else {
            NearbyCache.Companion.setDistanceInfo(user.id, -5, 0);
            NearbyCache.Companion.setLink(user.id, user.username);
        }
        presentFragment(new ChatActivity(args));
    }

    /**
     * Writes the positive values 4, 13 or 5 for the same query kinds, storing a link only for
     * email, then shows a loading dialog and asks the contacts controller to add the user. A
     * detached fragment stops after the NearbyCache write.
     */
    private void onAddUser(TLRPC.User user) {
        if (isPhoneQuery) {
            NearbyCache.Companion.setDistanceInfo(user.id, 4, 0);
        } else if (isEmailQuery) {
            NearbyCache.Companion.setDistanceInfo(user.id, 13, 0);
            NearbyCache.Companion.setLink(user.id, emailQuery);
        } else {
            NearbyCache.Companion.setDistanceInfo(user.id, 5, 0);
        }
        if (getParentActivity() == null) {
            return;
        }
        LoadingDialog dialog = new LoadingDialog(getParentActivity());
        showDialog(dialog);
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(final Object... args) {
                boolean success = (boolean) args[0];
                // Success restarts the dialog animation, which closes it; a failure closes it at
                // once. The button itself changes through the contactAdded notification.
                if (success) {
                    dialog.restartAnimation();
                } else {
                    dialog.dismiss();
                }
            }
        };
        getContactsController().addContactFromUser(user, callback);
    }

    /**
     * Opens a location picker whose choice goes to onLocationPicked, which starts group creation;
     * it also turns the create-group tip setting off.
     */
    private void openCreateGroup() {
        MomentLocationActivity activity = new MomentLocationActivity(null);
        Bundle args = new Bundle();
        args.putBoolean("finishAfterSelect", false);
        args.putBoolean("finishedAfterChatCreated", true);
        activity.setArguments(args);
        activity.onLocationSelected = this::onLocationPicked;
        presentFragment(activity);
        AppConfig.INSTANCE.setCreateGroupTip(false);
    }

    /**
     * Starts a group search from offset 0 and clears searchEmpty so paging can resume; a link in
     * the field is reduced to its last path segment first.
     */
    public void performUserSearch(ResultCallback resultCallback) {
        searchEmpty = false;
        String query = groupSearchView.getText().toString();
        query = extractUsername(query);
        getMessagesController().searchGroups(query, 0, resultCallback);
    }

    /**
     * Asks for the next page using the id of the last loaded chat or channel, or 0 when the search
     * list is empty, and sends the field's text unchanged.
     */
    public void loadMoreGroups(ResultCallback resultCallback) {
        if (searchEmpty) {
            return;
        }
        ArrayList<Object> data = ((GroupListAdapter) activeRecycler.getAdapter()).itemsForSort(-1);
        int lastId = 0;
        if (!data.isEmpty()) {
            Object item = data.get(data.size() - 1);
            if (item instanceof TLRPC.ChannelInfo) {
                lastId = ((TLRPC.ChannelInfo) item).channel_id;
            } else if (item instanceof TLRPC.ChatInfo) {
                lastId = ((TLRPC.ChatInfo) item).chat_id;
            }
        }
        getMessagesController().searchGroups(groupSearchView.getText().toString(), lastId, resultCallback);
    }

    private String extractUsername(String input) {
        String baseUrl = MessagesController.linkPrefix;
        String query = input;
        if (query.contains("https://" + baseUrl + "/")) {
            String name = query.substring(query.lastIndexOf("/") + 1);
            if (name.length() != 0) {
                query = name;
            }
        }
        return query;
    }

    private void searchUsers(String query) {
        isPhoneQuery = startsWithDigit(query);
        isEmailQuery = isEmailText(query);
        if (isEmailQuery) {
            emailQuery = query;
        }
        ResultCallback callback = this::onUsersLoaded;
        getContactsController().searchUsers(query, callback);
    }

    /**
     * Opens the system share chooser with the invite text as both content and chooser title, using
     * request code 500; failures are logged.
     */
    private void shareInvite() {
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            String inviteText = getContactsController().getInviteText(0);
            intent.putExtra("android.intent.extra.TEXT", inviteText);
            getParentActivity().startActivityForResult(Intent.createChooser(intent, inviteText), 500);
        } catch (Exception e) {
            FileLog.error(e);
        }
    }

    /**
     * The badge on tab 1 is updated on every call, shown only when peers exist; the list itself is
     * refilled only while the recommended tab on the group page is visible.
     */
    private void refreshNearby() {
        ArrayList<TLRPC2.PeerTagsUpdate> nearbyPeers = getNearbyController().getPeers();
        if (sortTabs != null) {
            sortTabs.setTabBadgeVisibility(1, nearbyPeers != null && !nearbyPeers.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (pageIndex != 1 || sortIndex != 1) {
            return;
        }
        RecyclerView.Adapter adapter = activeRecycler.getAdapter();
        if (adapter instanceof GroupListAdapter) {
            ((GroupListAdapter) adapter).setItems(sortIndex, nearbyPeers);
        }
    }

    /**
     * One dialog is reused and not shown again while it is already showing, so repeated lookups
     * don't stack dialogs.
     */
    private void showLocationDialog() {
        if (locationDialog == null) {
            locationDialog = new LoadingDialog(getParentActivity());
        }
        if (!locationDialog.isShowing()) {
            showDialog(locationDialog);
        }
    }

    /**
     * Shown after the permission was denied; its buttons open app settings or just close the
     * dialog.
     */
    private void showLocationPermissionDialog() {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        Dialog dialog = builder.create();
        AlertDialogBuilder viewBuilder = new AlertDialogBuilder(getParentActivity());
        viewBuilder.setTitle(LocaleController.getString("NeedLocationService", R.string.NeedLocationService))
                .setMessage(LocaleController.getString("OpenLocationServiceForNearbyGroup", R.string.OpenLocationServiceForNearbyGroup), false)
                .setPositiveButton(LocaleController.getString("OpenLocationService", R.string.OpenLocationService), clickListener -> openAppSettings(clickListener))
                .setNegativeButton(LocaleController.getString("OK", R.string.OK), view -> onNavigateUpClick(this, view));
        builder.setView(viewBuilder);
        dialog.setCancelable(true);
        showDialog(dialog);
    }

    /**
     * Target 0 shows the user page and any other target shows the group page. Without animation it
     * jumps: the visible page goes to 0 and the other to minus its width. With animation, example
     * width 1080: switching to groups slides the user page from 0 to -1080 and the group page from
     * 1080 to 0 over 150 ms. A running slide is cancelled first, and when the slide ends the
     * current sort is reloaded.
     */
    private void animatePageSwitch(int target, boolean animate) {
        if (tabAnimator != null) {
            tabAnimator.cancel();
        }
        boolean addUserVisible = target == 0;
        if (!animate) {
            if (addUserVisible) {
                searchUserPage.setTranslationX(0);
                nearbyPage.setTranslationX(-nearbyPage.getMeasuredWidth());
            } else {
                searchUserPage.setTranslationX(-searchUserPage.getMeasuredWidth());
                nearbyPage.setTranslationX(0);
            }
            return;
        }
        tabAnimator = new AnimatorSet();
        if (addUserVisible) {
            searchUserPage.setTranslationX(searchUserPage.getMeasuredWidth());
            nearbyPage.setTranslationX(0);
        } else {
            searchUserPage.setTranslationX(0);
            nearbyPage.setTranslationX(nearbyPage.getMeasuredWidth());
        }
        // The group page starts INVISIBLE in onCreateView and is made visible the first time it
        // slides in.
        if (nearbyPage.getVisibility() != View.VISIBLE) {
            nearbyPage.setVisibility(View.VISIBLE);
        }
        tabAnimator.playTogether(ObjectAnimator.ofFloat(searchUserPage, "translationX", addUserVisible ? searchUserPage.getMeasuredWidth() : 0, addUserVisible ? 0 : -searchUserPage.getMeasuredWidth()),
                ObjectAnimator.ofFloat(nearbyPage, "translationX", addUserVisible ? 0 : nearbyPage.getMeasuredWidth(), addUserVisible ? -nearbyPage.getMeasuredWidth() : 0));
        tabAnimator.setInterpolator(new AccelerateInterpolator());
        tabAnimator.setDuration(150);
        tabAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                refreshList();
            }
        });
        tabAnimator.start();
    }

    /**
     * Only applies to the nearby sort (0). A null list reapplies the sort to show the cached
     * peers; a real list replaces them and sets nearbyLoaded, so later loadLocation calls skip the
     * location lookup.
     */
    private void setNearbyPeers(ArrayList<TLRPC2.PeerLocatedUpdate> peers) {
        if (sortIndex != 0 || activeRecycler == null) {
            return;
        }
        RecyclerView.Adapter adapter = activeRecycler.getAdapter();
        if (!(adapter instanceof GroupListAdapter)) {
            return;
        }
        if (peers == null) {
            ((GroupListAdapter) adapter).setSort(sortIndex);
        } else {
            ((GroupListAdapter) adapter).setItems(sortIndex, peers);
            nearbyLoaded = true;
        }
    }

    /**
     * Exchanges the two lists, fills the new active one for the current sort, then slides it in
     * from the right while the old one leaves to the left. Example width 1080: the new list goes
     * 1080 to 0 and the old one 0 to -1080 over 150 ms. A running swap is cancelled; on the first
     * swap, when no animator exists yet, the list that started INVISIBLE is made visible.
     */
    private void swapPages() {
        RecyclerView swap = activeRecycler;
        activeRecycler = inactiveRecycler;
        inactiveRecycler = swap;
        refreshList();
        activeRecycler.setTranslationX(activeRecycler.getMeasuredWidth());
        if (pageSwitchAnimator != null) {
            pageSwitchAnimator.cancel();
        } else if (activeRecycler.getVisibility() != View.VISIBLE) {
            activeRecycler.setTranslationX(activeRecycler.getMeasuredWidth());
            activeRecycler.setVisibility(View.VISIBLE);
        }
        pageSwitchAnimator = new AnimatorSet();
        pageSwitchAnimator.playTogether(ObjectAnimator.ofFloat(activeRecycler, "translationX", 0),
                ObjectAnimator.ofFloat(inactiveRecycler, "translationX", -inactiveRecycler.getMeasuredWidth()));
        pageSwitchAnimator.setInterpolator(new AccelerateInterpolator());
        pageSwitchAnimator.setDuration(150);
        pageSwitchAnimator.start();
    }

    // A search is stored as the negative sort index -(sort + 1), so the tab can be restored afterwards.
    private void setSearchMode(boolean enabled) {
        // Entering converts only a non-negative index and leaving only a negative one, so repeated
        // calls do nothing. Example: tab 1 becomes -2, and leaving gives -(-2 + 1) = 1; tab 0
        // becomes -1 and returns to 0. Both go through setSortIndex without animation, which
        // reloads in place.
        if (enabled) {
            if (sortIndex >= 0) {
                setSortIndex(-sortIndex - 1, false);
            }
        } else if (sortIndex < 0) {
            setSortIndex(-(sortIndex + 1), false);
        }
    }

    private void refreshList() {
        // 0 is nearby, 1 is recommended, anything else (search) starts empty.
        switch (sortIndex) {
            case 0:
                // Nearby data needs a location first, so this path may end with a prompt or an
                // async lookup instead of items.
                loadLocation(true);
                break;
            case 1:
                refreshGroups();
                break;
            default:
                ((GroupListAdapter) activeRecycler.getAdapter()).setItems(sortIndex, new ArrayList<>());
                break;
        }
    }

    /**
     * Once nearby data has been shown, only the cached list is reapplied. Otherwise a last known
     * location starts a nearby request, with the loading dialog only when the nearby tab is
     * visible, and the reply arrives as nearbyGeoPointLoaded. With no location, requestLocation
     * decides whether to prompt, depending on allowRequest.
     */
    private void loadLocation(boolean allowRequest) {
        if (nearbyLoaded) {
            setNearbyPeers(null);
            return;
        }
        getLocationHelper();
        Location location = LocationUtils.getLastLocation();
        if (location != null) {
            if (pageIndex == 1 && sortIndex == 0) {
                showLocationDialog();
            }
            getNearbyController().requestGeoPoint(location);
        } else {
            requestLocation(allowRequest);
        }
    }

    @Override
    public void onTabSelected(int position) {
        if (pageIndex == position) {
            return;
        }
        resetSearch();
        pageIndex = position;
        animatePageSwitch(position, true);
    }

    @Override
    public boolean onFragmentCreate() {
        getUserSettings().load();
        getNotificationCenter().addObserver(this, NotificationCenter.contactAdded);
        getNotificationCenter().addObserver(this, NotificationCenter.nearbyGeoPointLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.chatsUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.dialogsUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.qrCodeUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.userSettingsLoaded);
        loadNearby(false);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.contactAdded);
        getNotificationCenter().removeObserver(this, NotificationCenter.nearbyGeoPointLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatsUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.dialogsUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.qrCodeUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.userSettingsLoaded);
        getNearbyController().cancelRequests();
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    @Override
    public View onCreateView(final Context context) {
        FrameLayout root = new FrameLayout(context);
        root.setClickable(true);
        fragmentView = root;
        setupActionBar(context);
        searchUserPage = createUserSearchPage(context);
        root.addView(searchUserPage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        nearbyPage = createNearbyPage(context);
        root.addView(nearbyPage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        if (userSearchView != null && userSearchView.getEditText() != null) {
            ResultCallback callback = this::adjustSearchPadding;
            GuidanceHelper.showGuide(currentAccount, context, null, callback, 1, 3);
        }
        nearbyPage.setVisibility(View.INVISIBLE);
        loadLocation(false);
        loadNearby(true);
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.contactAdded) {
            // Only the last pressed cell changes here; a later rebind reads user.contact instead.
            if (selectedUserCell != null) {
                selectedUserCell.markAdded();
            }
        } else if (id == NotificationCenter.nearbyGeoPointLoaded) {
            ArrayList<TLRPC2.PeerLocatedUpdate> nearbyPeers = null;
            // The loading dialog is closed first. Peers are taken from the first update when it is
            // a PeersUpdate; any other shape counts as an empty result, so setNearbyPeers still
            // marks nearby as loaded and the empty-state cell appears.
            dismissCurrentDialog();
            if (args.length > 0 && args[0] instanceof TLRPC.UpdatesResult) {
                TLRPC.Updates updates = (TLRPC.UpdatesResult) args[0];
                if (updates.updates != null && updates.updates.size() > 0 && updates.updates.get(0) instanceof TLRPC2.PeersUpdate) {
                    TLRPC2.PeersUpdate update = (TLRPC2.PeersUpdate) updates.updates.get(0);
                    nearbyPeers = update.peers != null ? update.peers : null;
                }
            }
            if (nearbyPeers == null) {
                nearbyPeers = new ArrayList<>();
            }
            setNearbyPeers(nearbyPeers);
        } else if (id == NotificationCenter.chatsUpdated) {
            if (activeRecycler.getAdapter() != null) {
                activeRecycler.getAdapter().notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.dialogsUpdated) {
            // Refreshes the active group list on the UI thread, but only while page 0 is selected.
            if (pageIndex == 0) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        activeRecycler.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        } else if (id == NotificationCenter.qrCodeUpdated) {
            if (contactAdapter != null) {
                // Position 3 is qrRow in the fixed row layout (share 0, scan 1, add contact 2, QR
                // 3).
                contactAdapter.notifyItemChanged(3);
            }
        } else if (id == NotificationCenter.userSettingsLoaded) {
            // Stores visibility and marks settings loaded so the QR row leaves its blank state,
            // then starts building the bitmap.
            qrVisible = getUserSettings().qrCodeVisible;
            qrLoaded = true;
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }
            loadQrCode();
        }
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        if (PermissionHelper.INSTANCE.hasLocationPermission(getParentActivity())) {
            loadLocation(false);
        } else {
            showLocationPermissionDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageIndex == 1 && sortIndex == 0) {
            loadLocation(true);
        }
    }

    /**
     * One search-result row: avatar, name, a detail line and an add button that draws its own pill
     * background.
     */
    private static class UserCellView extends LinearLayout {

        private UserCellCallback callback;
        private TextView nameView;
        private TextView detailView;
        private Paint dividerPaint;
        private AvatarDrawable avatarView;
        private BackupImageView avatarImage;
        private TextView addButton;
        private Paint labelPaint;

        public UserCellView(Context context) {
            super(context);
            setWillNotDraw(false);
            setOrientation(LinearLayout.HORIZONTAL);
            // Content is aligned toward the end side, which flips with RTL layout.
            setGravity((LocaleController.isRTL ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);
            setBackgroundColor(Theme.getColor("key_global_item_bg"));
            setPadding(AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15), 0);
            avatarView = new AvatarDrawable();
            avatarImage = new BackupImageView(context);
            avatarImage.setRoundRadius(AndroidUtilities.dp(25));
            LayoutParams layoutParams = new LayoutParams(AndroidUtilities.dp(37), AndroidUtilities.dp(37));
            layoutParams.setMargins(0, 0, AndroidUtilities.dp(5), 0);
            avatarImage.setLayoutParams(layoutParams);
            addView(avatarImage);
            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            addView(textLayout, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL));
            nameView = new TextView(context);
            nameView.setMaxLines(1);
            nameView.setTextColor(Theme.getColor("key_global_general_text_color"));
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            nameView.setGravity((LocaleController.isRTL ? Gravity.END : Gravity.START));
            nameView.setMaxLines(1);
            textLayout.addView(nameView);
            detailView = new TextView(context);
            detailView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            detailView.setGravity((LocaleController.isRTL ? Gravity.END : Gravity.START));
            detailView.setMaxLines(1);
            textLayout.addView(detailView);
            // The pill is redrawn on every draw with colors chosen by clickability, where
            // clickable means not yet added. The corner radius is half the height, so a 28dp
            // button gets 14dp round ends.
            addButton = new AppCompatTextView(context) {

                RectF rect = new RectF();

                @Override
                protected void onDraw(Canvas canvas) {
                    if (isClickable()) {
                        labelPaint.setColor(Theme.getColor("key_add_contact_user_label_status_bg_color_normal"));
                        addButton.setTextColor(Theme.getColor("key_contact_apply_status_text_color"));
                    } else {
                        labelPaint.setColor(Theme.getColor("key_add_contact_user_label_status_bg_color_added"));
                        addButton.setTextColor(Theme.getColor("key_contacts_fragment_text_color_1"));
                    }
                    rect.left = 0;
                    rect.top = 0;
                    rect.right = getMeasuredWidth();
                    rect.bottom = getMeasuredHeight();
                    canvas.drawRoundRect(rect, getMeasuredHeight() / 2, getMeasuredHeight() / 2, labelPaint);
                    super.onDraw(canvas);
                }

            };
            addButton.setLayoutParams(new LayoutParams(AndroidUtilities.dp(57), AndroidUtilities.dp(28)));
            addButton.setGravity(Gravity.CENTER);
            addButton.setOnClickListener(this::onAddClick);
            addView(addButton);
            dividerPaint = new Paint();
            dividerPaint.setColor(Theme.getColor("key_global_divider"));
            labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
        }

        /**
         * Forwards the button tap to the callback set at bind time; with no callback the tap does
         * nothing.
         */
        private void onAddClick(View link) {
            if (callback != null) {
                callback.onClick2();
            }
        }

        public void setCallback(UserCellCallback callback) {
            this.callback = callback;
        }

        /**
         * Turning clickability off also makes onDraw switch to the added colors.
         */
        public void markAdded() {
            addButton.setClickable(false);
            addButton.setText(LocaleController.getString("Added", R.string.Added));
        }

        /**
         * query must not be null, since equalsIgnoreCase is called on it. A case-insensitive
         * username match shows "@" and the username; otherwise a phone ending with the query shows
         * the number, led by a flag emoji when the country code is known, or by the code digits
         * when it isn't; anything else leaves the detail empty. The current account shows a fixed
         * name and no button.
         */
        public void bindUser(TLRPC.User user, String query) {
            if (user == null) {
                return;
            }
            avatarView.setInfo(user);
            TLRPC.FileLocation avatar = null;
            if (UserObject.isDeleted(user)) {
                avatarView.setAvatarType(1);
            } else if (user.photo != null) {
                avatar = user.photo.photo_small;
            }
            avatarImage.setImage(avatar, "50_50", null, avatarView);
            String name = ContactsController.formatNameWithSpace(user.first_name, user.last_name);
            if (user.id == UserConfig.getCurrentUid()) {
                name = LocaleController.getString("MyCloudDisk", R.string.MyCloudDisk);
            }
            nameView.setText(name == null ? "" : name);
            StringBuilder detail = new StringBuilder();
            String phone = user.phone;
            CharSequence countrySpan = null;
            if (query.equalsIgnoreCase(user.username)) {
                detail.append("@").append(user.username);
            } else if (phone != null && phone.endsWith(query)) {
                String countryCode = null;
                String[] parts = AndroidUtilities.splitPhone(phone);
                // The code and the national part are used only when the split gives exactly two
                // parts; otherwise the code is null and the full phone is shown.
                if (parts != null && parts.length == 2) {
                    countryCode = parts[0];
                    phone = parts[1];
                }
                CountryInfo countryInfo = AndroidUtilities.findCountryByCode(countryCode);
                if (countryInfo != null) {
                    String shortName = countryInfo.getShortName();
                    Paint.FontMetricsInt metrics = nameView.getPaint().getFontMetricsInt();
                    countrySpan = EmojiUtils.replaceEmoji(AndroidUtilities.getFlagEmoji(shortName), metrics, AndroidUtilities.dp(20), false);
                } else {
                    String country = countryCode != null ? countryCode : "";
                    detail.append(country);
                }
                detail.append(phone);
            }
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            if (countrySpan != null) {
                spannable.append(countrySpan);
            }
            spannable.append(detail);
            // The color span starts after the flag, so the flag keeps its own rendering.
            int start = countrySpan != null ? countrySpan.length() : 0;
            int color = Theme.getColor("key_global_user_item_user_name_color");
            spannable.setSpan(new ForegroundColorSpan(color), start, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            detailView.setText(spannable);
            // The button reflects user.contact for other users and is hidden for the current
            // account.
            if (UserConfig.getCurrentUid() != user.id) {
                if (user.contact) {
                    addButton.setClickable(false);
                    addButton.setText(LocaleController.getString("Added", R.string.Added));
                } else {
                    addButton.setClickable(true);
                    addButton.setText(LocaleController.getString("Add", R.string.Add));
                }
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The divider line sits 1dp above the bottom edge.
            canvas.drawLine(0, getMeasuredHeight() - AndroidUtilities.dp(1), getMeasuredWidth(), getMeasuredHeight() - AndroidUtilities.dp(1), dividerPaint);
        }

        public interface UserCellCallback {
            void onClick2();
        }
    }

    /**
     * A two-tab pill switcher: tapping the tab that isn't selected flips addUserSelected, recolors
     * both tabs and reports 0 or 1 to selectionListener; tapping the selected tab does nothing.
     */
    private class AddTabSwitcherView extends LinearLayout {

        Paint paint = new Paint();
        boolean addUserSelected = true;
        TextView addUserTab = null;
        TextView addGroupTab = null;
        SelectionListener selectionListener = null;

        public AddTabSwitcherView(Context context) {
            super(context);
            setupTabs(context);
        }

        private void setupTabs(Context context) {
            setWillNotDraw(false);
            setPadding(AndroidUtilities.dp(1), AndroidUtilities.dp(1), AndroidUtilities.dp(1), AndroidUtilities.dp(1));
            setOrientation(LinearLayout.HORIZONTAL);
            paint.setStyle(Paint.Style.FILL);
            // The track color behind the tabs depends on the theme.
            if (Theme.isDark()) {
                paint.setColor(Color.parseColor("#010101"));
            } else {
                paint.setColor(Color.parseColor("#E2E2E2"));
            }
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1);
            addUserTab = new TextView(context);
            addUserTab.setGravity(Gravity.CENTER);
            addUserTab.setText(LocaleController.getString("AddUser", R.string.AddUser));
            addUserTab.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(4), AndroidUtilities.dp(20), AndroidUtilities.dp(4));
            addUserTab.setTextColor(Color.parseColor("#000000"));
            addUserTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            GradientDrawable drawable = new GradientDrawable();
            int arcVal = AndroidUtilities.dp(17);
            // Eight values are the x and y radii of the four corners, all equal.
            drawable.setCornerRadii(new float[]{arcVal, arcVal, arcVal, arcVal, arcVal, arcVal, arcVal, arcVal});
            drawable.setColor(Theme.getColor("key_nearbyTopSelect"));
            addUserTab.setBackground(drawable);
            addView(addUserTab, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 1, 1, 0, 1));
            addUserTab.setOnClickListener(this::onAddUserSelected);
            addGroupTab = new TextView(context);
            addGroupTab.setGravity(Gravity.CENTER);
            addGroupTab.setText(LocaleController.getString("AddGroup", R.string.AddGroup));
            addGroupTab.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(4), AndroidUtilities.dp(20), AndroidUtilities.dp(4));
            addGroupTab.setTextColor(Color.parseColor("#777777"));
            addGroupTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            GradientDrawable drawable1 = new GradientDrawable();
            drawable1.setCornerRadii(new float[]{arcVal, arcVal, arcVal, arcVal, arcVal, arcVal, arcVal, arcVal});
            drawable1.setColor(Theme.getColor(Theme.keyTabUnselectedBackground));
            addGroupTab.setBackground(drawable1);
            addView(addGroupTab, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 1, 1, 1, 1));
            addGroupTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addUserSelected) {
                        addUserSelected = false;
                        updateTabs(false);
                        selectionListener.onSelect(1);
                    }
                }
            });
        }

        private void onAddUserSelected(View link) {
            if (!addUserSelected) {
                addUserSelected = true;
                updateTabs(true);
                selectionListener.onSelect(0);
            }
        }

        /**
         * Recolors the GradientDrawables created in setupTabs, so both tab backgrounds must remain
         * GradientDrawable for the casts to hold.
         */
        private void updateTabs(Boolean isSelectedAddUser) {
            GradientDrawable addUserDrawable = (GradientDrawable) addUserTab.getBackground();
            GradientDrawable addGroupDrawable = (GradientDrawable) addGroupTab.getBackground();
            if (isSelectedAddUser) {
                addUserTab.setTextColor(Color.parseColor("#000000"));
                addGroupTab.setTextColor(Color.parseColor("#777777"));
                addUserDrawable.setColor(Theme.getColor("key_nearbyTopSelect"));
                addGroupDrawable.setColor(Theme.getColor(Theme.keyTabUnselectedBackground));
            } else {
                addUserTab.setTextColor(Color.parseColor("#777777"));
                addGroupTab.setTextColor(Color.parseColor("#000000"));
                addUserDrawable.setColor(Theme.getColor(Theme.keyTabUnselectedBackground));
                addGroupDrawable.setColor(Theme.getColor("key_nearbyTopSelect"));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int arcVal = AndroidUtilities.dp(17);
            canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), arcVal, arcVal, paint);
        }

    }

    /**
     * Runs in two modes: fixed rows (share, scan, a spacer, own QR code), or in search mode a
     * title row followed by one row per found user.
     */
    private class ContactListAdapter extends RecyclerView.Adapter {

        private final int typeDefault = 0;
        private final int typeAction = 1;
        private final int typeTitle = 2;
        private final int typeUser = 3;
        private final int typeQr = 4;

        private int shareRow;
        private int scanRow;
        private int addContactRow;
        private int qrRow;
        private int itemCount;
        private boolean inSearchMode = false;
        private String searchText;

        private void onActionClick(int position, View link) {
            onActionItem(position);
        }

        /**
         * Remembers the cell first so the contactAdded notification can mark it as added.
         */
        private void onAddUserClick(UserCellView cellView, TLRPC.User user) {
            selectedUserCell = cellView;
            onAddUser(user);
        }

        private void onUserRowClick(TLRPC.User user, View link) {
            onUserClick(user);
        }

        /**
         * Only the scan and share rows act here; the spacer and QR rows have no action.
         */
        private void onActionItem(int position) {
            if (position == scanRow) {
                presentFragment(new QrScanActivity());
            } else if (position == shareRow) {
                shareInvite();
            }
        }

        /**
         * Gives share 0, scan 1, add contact 2 and QR 3, with 4 rows in all; it must run before
         * the adapter is attached.
         */
        public void initRowIndexes() {
            int index = 0;
            shareRow = index++;
            scanRow = index++;
            addContactRow = index++;
            qrRow = index++;
            itemCount = index;
        }

        void setSearchMode(boolean enabled) {
            inSearchMode = enabled;
        }

        void setSearchText(String text) {
            searchText = text;
        }

        @Override
        public int getItemCount() {
            if (inSearchMode) {
                if (users.size() == 0) {
                    userEmptyView.setVisibility(View.VISIBLE);
                    return 0;
                }
                userEmptyView.setVisibility(View.GONE);
                return users.size() + 1;
            }
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            if (inSearchMode) {
                return position == 0 ? typeTitle : typeUser;
            }
            return position == shareRow || position == scanRow ? typeAction : position == qrRow ? typeQr : typeDefault;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            int viewType = getItemViewType(position);
            if (viewType == typeAction) {
                ActionItemView itemView = (ActionItemView) holder.itemView;
                if (position == scanRow) {
                    itemView.setContent(R.drawable.icon_contact_sacn, LocaleController.getString("Scan", R.string.Scan));
                } else if (position == shareRow) {
                    itemView.setContent(R.drawable.icon_contact_sharept, LocaleController.getString("SharePotato", R.string.SharePotato));
                }
                holder.itemView.setOnClickListener(view -> onActionClick(position, view));
            } else if (viewType == typeTitle) {
                TextView titleView = (TextView) holder.itemView;
                titleView.setText(LocaleController.getString("Add_Contact", R.string.Add_Contact));
            } else if (viewType == typeUser) {
                UserCellView userCell = (UserCellView) holder.itemView;
                // Position 0 is the title, so users are shifted by one.
                TLRPC.User user = users.get(position - 1);
                userCell.bindUser(user, searchText);
                userCell.setCallback(() -> onAddUserClick(userCell, user));
                userCell.setOnClickListener(view1 -> onUserRowClick(user, view1));
            } else if (viewType == typeQr) {
                ImageView ivQrCodeForDraw = holder.itemView.findViewById(R.id.ivQrCodeForDraw);
                TextView tvQrCodeHide = holder.itemView.findViewById(R.id.tvQrCodeHide);
                tvQrCodeHide.setText(LocaleController.getString("qr_code_permission_denied", R.string.qr_code_permission_denied));
                TextView zoom = holder.itemView.findViewById(R.id.tvZoom);
                // Four states: settings not loaded hides everything; a bitmap with visibility on
                // shows the image and zoom link; visibility off shows the notice; visible but no
                // bitmap yet hides everything.
                if (!qrLoaded) {
                    ivQrCodeForDraw.setVisibility(View.GONE);
                    tvQrCodeHide.setVisibility(View.GONE);
                    zoom.setVisibility(View.GONE);
                } else if (qrBitmap != null && qrVisible) {
                    ivQrCodeForDraw.setImageBitmap(qrBitmap);
                    ivQrCodeForDraw.setVisibility(View.VISIBLE);
                    tvQrCodeHide.setVisibility(View.GONE);
                    zoom.setVisibility(View.VISIBLE);
                } else if (!qrVisible) {
                    ivQrCodeForDraw.setVisibility(View.GONE);
                    tvQrCodeHide.setVisibility(View.VISIBLE);
                    zoom.setVisibility(View.GONE);
                } else {
                    ivQrCodeForDraw.setVisibility(View.GONE);
                    tvQrCodeHide.setVisibility(View.GONE);
                    zoom.setVisibility(View.GONE);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The default type is a 10dp spacer in the divider color, used for the add-contact
            // row.
            View view;
            if (viewType == typeAction) {
                view = new ActionItemView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56)));
            } else if (viewType == typeTitle) {
                TextView titleView = new TextView(parent.getContext());
                view = titleView;
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(20)));
                view.setPadding(AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15), 0);
                titleView.setTextColor(Theme.getColor("key_contacts_fragment_text_color_1"));
                view.setBackgroundColor(Theme.getColor("key_global_divider"));
            } else if (viewType == typeUser) {
                view = new UserCellView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(58)));
            } else if (viewType == typeQr) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_user_qrcode_item_layout, parent, false);
                view.setBackgroundColor(Theme.getColor("key_global_item_bg"));
                TextView tv = view.findViewById(R.id.tv);
                // With no username set, a toast and the username editor appear; otherwise the
                // username is copied, with a toast only when copying succeeds.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getUserConfig().getCurrentUser().username == null) {
                            AndroidUtilities.showToast(LocaleController.getString("PleaseSetPotatoId", R.string.PleaseSetPotatoId));
                            presentFragment(new UsernameEditFragment());
                        } else {
                            if (AndroidUtilities.copyToClipboard(getUserConfig().getCurrentUser().username)) {
                                AndroidUtilities.showToast(LocaleController.getString("CopySuccess", R.string.CopySuccess));
                            }
                        }
                    }
                });
                // The copy icon appears only when a username exists; it is set when the row is
                // created, not on each bind.
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, getUserConfig().getCurrentUser().username == null ? 0 : R.drawable.icon_contact_copy, 0);
                TextView tvZoom = view.findViewById(R.id.tvZoom);
                tvZoom.setText(LocaleController.getString("ClickToZoom", R.string.ClickToZoom));
                // The zoom link and the image both open the same QR dialog, built with type 2.
                tvZoom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QrCodeDialog.Builder builder = new QrCodeDialog.Builder();
                        QrCodeDialog dialog = builder.setFragment(AddContactFragment.this).setType(2).build();
                        dialog.show();
                    }
                });

                FrameLayout qrCodeLayout = view.findViewById(R.id.layoutQrCodeForDraw);
                ImageView ivQrCodeForDraw = view.findViewById(R.id.ivQrCodeForDraw);
                ivQrCodeForDraw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QrCodeDialog.Builder builder = new QrCodeDialog.Builder();
                        QrCodeDialog dialog = builder.setFragment(AddContactFragment.this).setType(2).build();
                        dialog.show();
                    }
                });

                // With no username set the line shows the set-username prompt in grey; otherwise
                // "@" and the username go through the MyUserName format string.
                if (getUserConfig().getCurrentUser().username == null) {
                    tv.setText(LocaleController.getString("PleaseSetPotatoId", R.string.PleaseSetPotatoId));
                    tv.setTextColor(Color.parseColor("#A1A1A1"));
                } else {
                    String userName = getUserConfig().getCurrentUser().username == null ? LocaleController.getString("PleaseSetPotatoId", R.string.PleaseSetPotatoId) : "@" + getUserConfig().getCurrentUser().username;
                    tv.setText(TextUtils.isEmpty(userName) ? LocaleController.getString("MyQrCode", R.string.MyQrCode) + LocaleController.getString("Colon", R.string.Colon) : LocaleController.formatString("MyUserName", R.string.MyUserName, userName));
                    tv.setTextColor(Theme.getColor(Theme.keyUsernameText));
                }
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            } else {
                view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(10)));
                view.setBackgroundColor(Theme.getColor("key_global_divider"));
            }
            return new RecyclerView.ViewHolder(view) {};
        }

    }

    /**
     * Keeps one item list per sort index in a SparseArray, with all search results under -1.
     * sortIndex picks the list shown; tabs always show at least one row, a placeholder when empty,
     * while search shows the real count and toggles the empty view.
     */
    private class GroupListAdapter extends RecyclerView.Adapter {

        private SparseArray<ArrayList<Object>> itemsBySort = new SparseArray<>();
        private int sortIndex = 0;
        private String searchKey = "";

        private ArrayList<Object> currentItems() {
            return itemsForSort(sortIndex);
        }

        /**
         * Returns the cached list for the given sort; when none exists yet, a new empty list is
         * returned and registered in the cache.
         */
        public ArrayList<Object> itemsForSort(int sortIndex) {
            ArrayList<Object> list = itemsBySort.get(sortIndex);
            if (list == null) {
                list = new ArrayList<>();
                itemsBySort.put(this.sortIndex, list);
            }
            return list;
        }

        /**
         * Negative indexes collapse to -1 so all searches share one slot; the list is cleared and
         * refreshed before being refilled, and null items leave it empty.
         */
        public void setItems(int sortIndex, ArrayList items) {
            this.sortIndex = sortIndex < 0 ? -1 : sortIndex;
            currentItems().clear();
            notifyDataSetChanged();
            if (items != null) {
                currentItems().addAll(items);
            }
            notifyDataSetChanged();
        }

        /**
         * Replaces when the reply is the first page or the key differs, otherwise appends.
         * Example: "abc" at offset 0 replaces, a later "abc" page appends, and "abd" replaces even
         * on a later page.
         */
        public void updateSearchResults(String key, boolean replace, ArrayList items) {
            boolean isNewKey = replace || searchKey == null || !searchKey.equals(key);
            if (isNewKey) {
                searchKey = key;
                setItems(-1, items);
            } else {
                sortIndex = -1;
                currentItems().addAll(items);
                notifyDataSetChanged();
            }
        }

        /**
         * Only changes which cached list is shown; no items are added or removed.
         */
        public void setSort(int sort) {
            sortIndex = sort;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (sortIndex < 0) {
                int size = currentItems().size();
                // Both lists share groupEmptyView, so only the adapter of the visible list may
                // toggle it.
                if (groupEmptyView != null && activeRecycler.getAdapter() == this) {
                    groupEmptyView.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
                }
                return size;
            }
            if (groupEmptyView != null) {
                groupEmptyView.setVisibility(View.GONE);
            }
            // An empty tab still reports one row, which holds the placeholder cell.
            return currentItems().isEmpty() ? 1 : currentItems().size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 (placeholder) when the current list is empty, otherwise type 1 (result cell).
            return currentItems().size() == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            if (view instanceof SearchGroupResultCell) {
                SearchGroupResultCell cell = (SearchGroupResultCell) view;
                // Search rows are bound together with searchKey; tab rows get only their data.
                if (sortIndex < 0) {
                    cell.bindKeyedData(searchKey, currentItems().get(position));
                } else {
                    cell.bindData(currentItems().get(position));
                }
            } else if (view instanceof CreateGroupCell) {
                CreateGroupCell cell = (CreateGroupCell) view;
                cell.setLabelText(LocaleController.getString("NoNearbyGroups", R.string.NoNearbyGroups));
                // The create-group button appears only on the nearby tab.
                cell.setButtonVisible(sortIndex == 0);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                view = new CreateGroupCell(parent.getContext()) {
                    @Override
                    public void onClick(@NonNull View v) {
                        AddContactFragment.this.openCreateGroup();
                    }
                };
            } else {
                view = new SearchGroupResultCell(parent.getContext()) {
                    @Override
                    public void onJoinClick(TLRPC.Chat chat) {
                        // Joining adds the current user to the tapped chat.
                        getMessagesController().addUserToChat(chat.id, getUserConfig().getCurrentUser(), null, 0, null, AddContactFragment.this);
                    }

                    @Override
                    public void onChatClick(int chatId) {
                        // For a chat the user isn't in, the channel profile opens; otherwise
                        // checkCanOpenChat must pass, openChatRequested is posted and the chat
                        // opens.
                        Bundle args = new Bundle();
                        if (ChatObject.isNotInChat(getMessagesController().getChat(chatId))) {
                            args.putInt("chat_id", chatId);
                            presentFragment(new ChannelProfileActivity(args));
                        } else {
                            args.putInt("chat_id", chatId);
                            if (!getMessagesController().checkCanOpenChat(args, AddContactFragment.this)) {
                                return;
                            }
                            getNotificationCenter().postNotificationName(NotificationCenter.openChatRequested);
                            presentFragment(new ChatActivity(args), false);
                        }
                    }
                };
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {};
        }

    }

    /**
     * Receives 0 for the add-user tab and 1 for the add-group tab from AddTabSwitcherView.
     */
    private interface SelectionListener {
        void onSelect(int tab);
    }

    /**
     * A row with an icon and a label; its bottom divider starts 68dp in, which equals the icon's
     * 16dp left margin plus 32dp width plus 20dp right margin, so it begins under the label.
     */
    private class ActionItemView extends FrameLayout {

        private final ImageView icon;
        private final TextView label;

        public ActionItemView(@NonNull Context context) {
            super(context);
            setBackgroundColor(Theme.getColor("key_global_item_bg"));
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER_VERTICAL);
            addView(content, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            content.addView(icon, LayoutHelper.createLinear(32, 32, 16f, 0f, 20f, 0f));
            label = new TextView(context);
            label.setMaxLines(1);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            label.setTextColor(Theme.getColor(Theme.keyActionItemText));
            content.addView(label, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            View divider = new View(context);
            divider.setBackgroundColor(Theme.getColor("key_global_divider"));
            addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 0.5f, Gravity.BOTTOM, 68f, 0f, 0f, 0f));
        }

        /**
         * Sets both the icon and the label text; onBindViewHolder calls it for the scan and share
         * rows.
         */
        public void setContent(int iconRes, String title) {
            icon.setImageResource(iconRes);
            label.setText(title);
        }

        public void setLabelColor(int color) {
            label.setTextColor(color);
        }

    }

}
