/*
 * Shows the contact list grouped into lettered sections, with a side letter bar, a search bar that
 * scrolls away with the list, and a separate overlay list for search results. createView stacks
 * the views in one FrameLayout in this order: section list, letter bar, results list, search bar,
 * empty view. Tapping the search bar enters search mode. That hides the action bar, shows the
 * results list and fades the letter bar out; cancel or the back icon reverses it. A pick in either
 * list goes through ContactPickCallback, and the fragment closes when it returns true.
 * contactsDidLoad, observed from onFragmentCreate to onFragmentDestroy, rebuilds the adapter and
 * the letter bar's sections.
 */
package org.normebex.ui.Contact;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.headers.StickyHeaderDecoration;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Adapters.SearchAdapter;
import org.normebex.ui.Contact.adapter.ContactSectionAdapter;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.myviews.EmptyView;
import org.normebex.ui.myviews.LetterSectionsView;
import org.normebex.ui.Cells.ContactCell;

import x260ky.m720gs.a2m0t.wz00h.R;

public class ContactsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private RecyclerView recyclerView;
    private ContactSectionAdapter adapter;
    private StickyHeaderDecoration decoration;
    private EmptyView emptyView;
    private RecyclerListView listView;
    private SearchAdapter searchAdapter;
    /**
     * Read in createView for the adapter's limit, so it must be set before the view is built for
     * that limit to apply; picks are checked against it on every tap.
     */
    private ContactPickCallback selectionCallback;
    private ContactCell placeholderCell;
    private LetterSectionsView sideLetterBar;
    /**
     * Replaced on every mode switch; a running set is cancelled first so two crossfades never
     * drive the same alpha at once.
     */
    private AnimatorSet searchAnimator = new AnimatorSet();
    private SearchView searchView;

    /**
     * Default callback picks nothing (returns false, so the fragment stays open) and reports a
     * limit of 0; callers override both.
     */
    public static class ContactPickCallback {
        public boolean onContactPicked(ContactCell contactCell, TLObject contact) {
            return false;
        }

        public int getSelectionLimit() {
            return 0;
        }
    }

    /**
     * Reverse of openSearchMode: label and action bar come back, the results list is hidden and
     * the letter bar fades back to full alpha.
     */
    private void closeSearchMode() {
        searchView.showLabel();
        actionBar.show(true);
        FileLog.debug("searchView closeSearchMode");
        listView.setVisibility(View.GONE);
        if (searchAnimator.isRunning()) {
            searchAnimator.cancel();
        }

        searchAnimator = new AnimatorSet();
        searchAnimator.playTogether(
            ObjectAnimator.ofFloat(sideLetterBar, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(listView, "alpha", 1f, 0f));
        searchAnimator.start();
    }

    /**
     * With no callback set, taps on section rows do nothing; the fragment only closes when the
     * callback accepts the pick.
     */
    private void handleUserClick(final ContactCell cell, final TLObject contact) {
        if (selectionCallback != null && selectionCallback.onContactPicked(cell, contact)) {
            finishFragment();
        }
    }

    private void onSearchClicked(View v) {
        FileLog.debug("searchView searchView.setOnClickListener");
        // Ignores taps while already searching, so the animation is not restarted on every tap
        // into the field.
        if (!searchView.isSearchMode()) {
            FileLog.debug("searchView OnClickListener");
            listView.setVisibility(View.VISIBLE);
            openSearchMode();
        }
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void openSearchMode() {
        searchView.showSearch();
        this.actionBar.hide(true);
        FileLog.debug("searchView openSearchMode");
        listView.setVisibility(View.VISIBLE);
        if (searchAnimator.isRunning()) {
            searchAnimator.cancel();
        }

        searchAnimator = new AnimatorSet();
        searchAnimator.playTogether(
                ObjectAnimator.ofFloat(sideLetterBar, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(listView, "alpha", 0f, 1f));
        searchAnimator.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Dropping the child views and rebinding after 100 ms makes every row be created again
        // under the new configuration instead of reusing old views.
        recyclerView.removeAllViews();
        recyclerView.postDelayed(() -> refreshAdapter(), 100);
    }

    @Override
    public boolean onFragmentCreate() {
        // Paired with removal in onFragmentDestroy; until then, loads reach
        // didReceivedNotification.
        getNotificationCenter().addObserver(this, NotificationCenter.contactsDidLoad);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsDidLoad);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Contacts", R.string.Contacts));
        actionBar.showDivider();
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            public void onMenuItemClick(int id) {
                // -1 is the back icon: in search mode it only leaves search, otherwise it closes
                // the fragment.
                if (id == -1) {
                    if (searchView.isSearchMode()) {
                        closeSearchMode();
                    } else {
                        finishFragment();
                    }
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        recyclerView = new RecyclerView(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Touches above the search bar's current bottom edge are refused so the overlaid
                // bar gets them; e.g. a 132 px bar shifted by -60 blocks y < 72.
                float downY = ev.getY();
                float limitY = searchView.getMeasuredHeight();
                if (downY < limitY + searchView.getTranslationY()) {
                    return false;
                }
                return super.dispatchTouchEvent(ev);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                // Outside search mode this list owns the shared empty view; listView's onLayout
                // takes over while searching.
                if (!searchView.isSearchMode()) {
                    if (getAdapter() == null || getAdapter().getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        };

        // The 44 dp top padding leaves room for the 44 dp search bar drawn over the list; without
        // clipping, rows still draw under it when scrolled.
        recyclerView.setPadding(0, AndroidUtilities.dp(44), 0, 0);
        recyclerView.setClipToPadding(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        decoration = new StickyHeaderDecoration();
        recyclerView.addItemDecoration(decoration);
        frameLayout.addView(recyclerView, LayoutHelper.createGravityFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));
        LetterSectionsView letterSectionsView = new LetterSectionsView(context, true, false, false);
        sideLetterBar = letterSectionsView;
        frameLayout.addView(letterSectionsView, LayoutHelper.createGravityFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL|Gravity.RIGHT));

        listView = new RecyclerListView(context, null, null) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (searchView.isSearchMode()) {
                    if (getAdapter() == null || getAdapter().getItemCount() == 0) {
                        ContactsFragment.this.emptyView.setVisibility(View.VISIBLE);
                    } else {
                        ContactsFragment.this.emptyView.setVisibility(View.GONE);
                    }
                }
            }
        };
        listView.setLayoutManager(new LinearLayoutManager(context));
        // Starts transparent and gone; openSearchMode fades it in from 0.
        listView.setAlpha(0f);
        listView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        listView.setVisibility(View.GONE);
        // Offset 44 dp so results start below the search bar, matching the section list's padding.
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 44, 0, 0));

        searchView = new SearchView(context);
        searchView.setNeedCancelButton(true);
        searchView.setHint(LocaleController.getString("SearchContactOrUserName", R.string.SearchContactOrUserName));

        frameLayout.addView(searchView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 44));

        emptyView = new EmptyView(context);
        emptyView.setVisibility(View.GONE);
        emptyView.setMessage(LocaleController.getString("NoContacts", R.string.NoContacts));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 44, 0, 0));
        adapter = new ContactSectionAdapter();
        // The selection limit from the callback is passed to the adapter through setChatId.
        if (selectionCallback != null) {
            adapter.setChatId(selectionCallback.getSelectionLimit());
        }

        decoration.setAdapter(adapter);
        recyclerView.setAdapter(adapter);
        // Called after the adapter is attached to both the list and the sticky header decoration,
        // so the first data load lays out with headers.
        adapter.update();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // While row 0 is visible the search bar tracks its bottom edge: translation = bottom -
            // (height + paddingTop). With height 100 and padding 132, bottom 232 gives 0 (bar
            // fully shown), and scrolling 50 px gives bottom 182 and -50. Past row 0 the bar is
            // pinned fully hidden.
            private void updateSearchTranslation() {
                int position = linearLayoutManager.findFirstVisibleItemPosition();
                if (position == 0) {
                    View firstViewHolder = linearLayoutManager.findViewByPosition(0);
                    if (firstViewHolder != null) {
                        int measuredHeight = firstViewHolder.getMeasuredHeight();
                        int limitY = measuredHeight + recyclerView.getPaddingTop();
                        searchView.setTranslationY(firstViewHolder.getBottom() - limitY);

                        // Row 0 still below the top edge selects the "search" entry on the letter
                        // bar; otherwise the section of the first visible row is highlighted.
                        if (firstViewHolder.getTop() > 0) {
                            sideLetterBar.setSelectedSection("search");
                        } else {
                            int section = adapter.getSectionForPosition(position);
                            sideLetterBar.setSelectedSection(adapter.getSectionHeader(section));
                        }
                    }
                } else {
                    int section = adapter.getSectionForPosition(position);
                    sideLetterBar.setSelectedSection(adapter.getSectionHeader(section));

                    if (searchView.getTranslationY() > -searchView.getMeasuredHeight()) {
                        searchView.setTranslationY(-searchView.getMeasuredHeight());
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateSearchTranslation();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateSearchTranslation();
            }
        });

        adapter.setItemClickListener(((contactCell, object) -> {
            handleUserClick(contactCell, object);
        }));
        searchView.setOnClickListener((view) -> {
            onSearchClicked(view);
        });
        searchView.setCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onCancelClicked() {
                closeSearchMode();
            }

            @Override
            public void onQueryChanged(String query) {
                // Only a non-empty query switches the empty message to "no result"; search is
                // still run for an empty query.
                if (query.length() != 0) {
                    searchAdapter.notifyDataSetChanged();
                    if (emptyView != null) {
                        emptyView.setMessage(LocaleController.getString("NoResult", R.string.NoResult));
                    }
                }

                searchAdapter.search(query);
            }
        });

        ArrayList<String> list = new ArrayList<>();
        list.addAll(adapter.getSectionTitles());
        // Entries with an empty title are left off the letter bar; the list is a copy, so the
        // adapter's own titles are untouched.
        list.remove("");
        sideLetterBar.setSections(list);
        sideLetterBar.setSectionListener(new LetterSectionsView.SectionListener() {
            @Override
            public void onTouchUp() {

            }

            @Override
            public void onSectionSelected(String section) {
                // Looks the letter up in the adapter's unfiltered titles, not the bar's copy, so
                // the index matches the adapter's section numbering.
                ArrayList<String> sectionList = adapter.getSectionTitles();
                if (sectionList != null) {
                    int position = sectionList.indexOf(section);
                    // A letter the adapter doesn't know jumps to the very top and shows the search
                    // bar fully.
                    if (position < 0) {
                        linearLayoutManager.scrollToPositionWithOffset(0, -recyclerView.getPaddingTop());
                        searchView.setTranslationY(0);
                    } else {
                        int pst = adapter.getSectionStartPosition(position);
                        // The first section starts at row 0, so the search bar is also shifted up
                        // by the padding height to hide it as the list jumps there.
                        if (pst == 0) {
                            linearLayoutManager.scrollToPositionWithOffset(pst, -recyclerView.getPaddingTop());
                            searchView.setTranslationY(-recyclerView.getPaddingTop());
                        } else {
                            linearLayoutManager.scrollToPositionWithOffset(pst, -recyclerView.getPaddingTop());
                        }
                    }
                }
            }
        });

        searchAdapter = new SearchAdapter(currentAccount, context, null, true, false, false, true, 0);
        listView.setAdapter(searchAdapter);
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                // Results are cast to TLRPC.User; the callback gets no cell for search picks.
                TLRPC.User user = (TLRPC.User) searchAdapter.getItem(position);
                if (selectionCallback != null && selectionCallback.onContactPicked(null, user)) {
                    finishFragment();
                }
            }
        });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change in the results hides the keyboard so the results can be
                // read.
                AndroidUtilities.hideKeyboard(searchView.getEditText());
            }
        });

        this.fragmentView = frameLayout;
        frameLayout.setBackgroundColor(Theme.getColor("fragmentBackground"));
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.contactsDidLoad) {
            adapter.update();
            // Copied before removing the empty title so the adapter's list keeps its entries and
            // indexes.
            ArrayList<String> sections = new ArrayList<>(adapter.getSectionTitles());
            sections.remove("");
            sideLetterBar.setSections(sections);
        }
    }

    public void setSelectionCallback(ContactPickCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }
}
