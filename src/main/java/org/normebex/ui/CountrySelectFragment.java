/*
 * Shows a searchable country picker: a search bar on top, a list of countries grouped under sticky
 * letter headers, and a letter side bar for jumping between sections. CountryAdapter builds the
 * groups once from AndroidUtilities.getCountryMap() and serves either the sectioned list or a flat
 * list of search results, depending on whether filteredContacts is null. A search query is
 * debounced on a Timer, filtered on Utilities.searchQueue, and then posted back to the UI thread
 * before the list redraws. Tapping a row closes the fragment and passes the chosen CountryInfo to
 * the listener set through setSelectionListener, which must be set before any row is tapped.
 */
package org.normebex.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.ui.headers.SectionedAdapter;
import app.ui.headers.StickyHeaderDecoration;

import sorting.SortKeyConverter;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.Utilities;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.KeyValueCell;
import org.normebex.ui.Contact.CountryInfo;
import org.normebex.ui.components.EmptyStateView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.myviews.LetterSectionsView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class CountrySelectFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LetterSectionsView sideBar;
    private CountryAdapter countryAdapter;
    private OnCountrySelectedListener selectionListener;
    /**
     * showPhoneCode decides whether each row shows "+" plus the country code next to the name.
     */
    private boolean isSearchOpen, isFiltering, showPhoneCode;
    private SearchView searchView;
    private EmptyStateView emptyView;
    private LinearLayoutManager layoutManager;
    private StickyHeaderDecoration sectionDecoration;

    /**
     * The phone-code flag is fixed at construction and read on every bind.
     */
    public CountrySelectFragment(boolean showPhoneCode) {
        this.showPhoneCode = showPhoneCode;
    }

    /**
     * Tapping the search bar switches it into search mode once; taps while it is already searching
     * do nothing.
     */
    private void onSearchClicked(View v) {
        if (!searchView.isSearchMode()) {
            searchView.showSearchAnimated(true);
        }
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setSelectionListener(OnCountrySelectedListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public View onCreateView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ChooseCountry", R.string.ChooseCountry));
        actionBar.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button set just above, so it closes the picker.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        isSearchOpen = false;
        isFiltering = false;
        countryAdapter = new CountryAdapter(context);

        FrameLayout ll = new FrameLayout(context);
        fragmentView = ll;
        ll.setBackgroundColor(Theme.getColor("key_f8f8f8_1c1c1e"));

        searchView = new SearchView(getParentActivity());
        searchView.setNeedCancelButton(true);
        searchView.setCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onCancelClicked() {
                // Search may have removed the sticky headers, so they are re-added only when none
                // is attached; adding it again would draw the headers twice.
                if (recyclerView.getItemDecorationCount() == 0) {
                    recyclerView.addItemDecoration(sectionDecoration);
                    countryAdapter.notifyDataSetChanged();
                }
                // Passing null returns the adapter to the full sectioned list and makes any late
                // search results be dropped.
                countryAdapter.search(null);
                isSearchOpen = false;
                isFiltering = false;
                emptyView.setSubtitle(LocaleController.getString("NoResult", R.string.NoResult));
                sideBar.setVisibility(View.VISIBLE);
                searchView.showLabelAnimated(true);
            }

            @Override
            public void onQueryChanged(String query) {
                // The query is lowercased here, and filterContacts lowercases and trims it again.
                query = query.toLowerCase();
                // An empty query restores the headers and the full list instead of filtering for
                // nothing.
                if (TextUtils.isEmpty(query)) {
                    if (recyclerView.getItemDecorationCount() == 0) {
                        recyclerView.addItemDecoration(sectionDecoration);
                        countryAdapter.notifyDataSetChanged();
                    }
                    countryAdapter.search(null);
                } else {
                    // Section headers are hidden while search results are shown
                    recyclerView.removeItemDecoration(sectionDecoration);
                    countryAdapter.search(query);
                }
            }

            @Override
            public void onExpanded() {
                // The side bar is hidden while searching because its letters only match the
                // sectioned list.
                isSearchOpen = true;
                sideBar.setVisibility(View.GONE);
            }
        });
        searchView.setOnClickListener(v -> onSearchClicked(v));
        ll.addView(searchView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 50));

        emptyView = new EmptyStateView(context);
        emptyView.hideImage();
        emptyView.setTextCentered(true);
        emptyView.setSubtitle(LocaleController.getString("NoResult", R.string.NoResult));
        emptyView.setVisibility(View.GONE);
        ll.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(countryAdapter);
        // The decoration reads section names and boundaries from countryAdapter to draw floating
        // 20dp letter headers.
        sectionDecoration = new StickyHeaderDecoration().setAdapter(countryAdapter)
                .setFloating(true).setHeightDp(20.0F).setTextSizeDp(14.0F).setTextColor(Theme.getColor(Theme.key_sectionHeaderText)).setMarginDp(16.0F);
        recyclerView.addItemDecoration(sectionDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Highlights, in the side bar, the letter of the section that holds the first
                // visible row.
                sideBar.setSelectedSection(countryAdapter.getSectionHeader(countryAdapter.getSectionForPosition(
                        layoutManager.findFirstVisibleItemPosition())));
            }
        });

        // The 60dp top margin keeps the list below the 50dp search bar.
        ll.addView(recyclerView, LayoutHelper.createFrameWithMargins(LayoutHelper.MATCH_PARENT, -1.0F, Gravity.TOP, 0.0F, 60.0F, 0.0F, 0.0F));

        sideBar = new LetterSectionsView(context, false, false, false);
        // The side bar gets the adapter's sorted section letters, so its entries match the list
        // headers.
        sideBar.setSections(countryAdapter.sectionNames);
        sideBar.setSectionListener(new LetterSectionsView.SectionListener() {
            @Override
            public void onSectionSelected(String letter) {
                // Letters with no section, or an empty letter, are ignored; otherwise the
                // section's first row is scrolled to the top.
                if (TextUtils.isEmpty(letter)) return;
                int pos = countryAdapter.getSectionPosition(letter);
                if (pos < 0) return;
                layoutManager.scrollToPositionWithOffset(pos, 0);
            }

            @Override
            public void onSectionReleased() {
            }
        });

        ll.addView(sideBar, LayoutHelper.createFrameWithMargins(LayoutHelper.WRAP_CONTENT, -1.0F, Gravity.END | Gravity.CENTER_VERTICAL
                , 0.0F, 0.0F, 10.0F, 0.0F));

        return fragmentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only once onCreateView has run; this redraws all rows on resume.
        if (countryAdapter != null)
            countryAdapter.notifyDataSetChanged();
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(CountryInfo countryInfo);
    }

    /**
     * Groups countries into letter sections for the unfiltered list and holds the current search
     * results for the filtered list.
     */
    public class CountryAdapter extends SectionedAdapter {

        private Context context;
        private HashMap<String, ArrayList<CountryInfo>> sectionMap = new HashMap<>();
        private ArrayList<String> sectionNames = new ArrayList<>();
        private ArrayList<CountryInfo> allContacts = new ArrayList<>();

        /**
         * filteredContacts is null for the sectioned list; otherwise it holds the flat search
         * results, and an empty list brings up the empty-state view.
         */
        private ArrayList<CountryInfo> filteredContacts;
        /**
         * searchTimer holds the latest pending debounce timer, so a newer query can cancel it.
         */
        private Timer searchTimer;
        /**
         * currentQuery is the latest query given to search, or null when no search is active;
         * showFilteredContacts checks it to drop stale results.
         */
        private String currentQuery;

        public CountryAdapter(Context context) {
            this.context = context;
            for (CountryInfo contact : AndroidUtilities.getCountryMap().values()) {
                // The section key is the first character of the uppercased sort key, so a name
                // whose sort key starts with "a" goes under "A".
                String key = SortKeyConverter.getInstance().toSortKey(contact.getName()).toUpperCase();
                if (key.length() > 1)
                    key = key.substring(0, 1);
                ArrayList<CountryInfo> section = sectionMap.get(key);
                if (section == null) {
                    section = new ArrayList<>();
                    sectionMap.put(key, section);
                    // A letter is added to sectionNames only when its section is first created, so
                    // each letter appears once.
                    sectionNames.add(key);
                }
                section.add(contact);
                allContacts.add(contact);
            }
            // Letters are sorted only after every country is placed, and countries are sorted
            // within each section; allContacts keeps the order that getCountryMap().values()
            // returned.
            Collections.sort(sectionNames, String::compareTo);
            for (ArrayList<CountryInfo> section : sectionMap.values()) {
                Collections.sort(section, (o1, o2) -> compareByName(o1, o2));
            }
        }

        /**
         * Ordinal comparison of the name fields, so it is case-sensitive and uppercase letters
         * sort before lowercase ones.
         */
        private static int compareByName(CountryInfo a, CountryInfo b) {
            String firstName = a.name;
            String secondName = b.name;
            return firstName.compareTo(secondName);
        }

        /**
         * The fragment is finished first, then the listener gets the chosen country.
         */
        private void onContactClicked(CountryInfo contact, View view) {
            finishFragment();
            selectionListener.onCountrySelected(contact);
        }

        /**
         * Runs on Utilities.searchQueue and hands its result to the UI thread through
         * postFilteredResults.
         */
        private void filterContacts(String query) {
            String normalizedQuery = query.trim().toLowerCase();
            // A query of only spaces yields an empty result list, which shows the empty-state
            // view.
            if (normalizedQuery.isEmpty()) {
                postFilteredResults(new ArrayList<>());
                return;
            }
            String codeQuery;
            // A leading "+" is stripped for code matching, so "+44" matches countries whose code
            // starts with "44".
            if (normalizedQuery.startsWith("+")) {
                codeQuery = normalizedQuery.substring(1);
            } else {
                codeQuery = normalizedQuery;
            }
            ArrayList<CountryInfo> tmpFilteredList = new ArrayList<>();
            // For zh_cn, names match on the query as given, anywhere in the name and
            // case-sensitive; other languages match a lowercase name prefix, so "ger" matches
            // "Germany".
            if (LocaleController.getInstance().getCurrentLanguage().code.equals("zh_cn")) {
                for (CountryInfo contact : allContacts) {
                    if (contact.name.startsWith(query) || contact.name.contains(query) || contact.countryCode.startsWith(codeQuery)) {
                        tmpFilteredList.add(contact);
                    }
                }
            } else {
                for (CountryInfo contact : allContacts) {
                    if (contact.name.toLowerCase().startsWith(normalizedQuery) || contact.countryCode.startsWith(codeQuery)) {
                        tmpFilteredList.add(contact);
                    }
                }
            }
            postFilteredResults(tmpFilteredList);
        }

        private void showFilteredContacts(ArrayList<CountryInfo> filteredList) {
            // Results that arrive after search(null) cleared currentQuery are discarded, so an old
            // filter cannot replace the full list.
            if (filteredList != null && currentQuery == null) return;
            filteredContacts = filteredList;
            notifyDataSetChanged();
        }

        private void scheduleFilter(String query) {
            // Moves the filtering off the timer thread onto the shared search queue.
            Utilities.searchQueue.postRunnable(() -> filterContacts(query));
        }

        private void postFilteredResults(ArrayList<CountryInfo> filteredList) {
            // Result lists are applied on the UI thread because they change adapter state and
            // redraw the list.
            AndroidUtilities.runOnUIThread(() -> showFilteredContacts(filteredList));
        }

        @Override
        public int getSectionCount() {
            return sectionNames.size();
        }

        @Override
        public String getSectionHeader(int section) {
            return sectionNames.get(section);
        }

        public HashMap<String, ArrayList<CountryInfo>> getSectionMap() {
            return sectionMap;
        }

        /**
         * Returns null for a section or position out of range instead of throwing.
         */
        public CountryInfo getContact(int section, int position) {
            if (section < 0 || section >= sectionNames.size()) return null;
            ArrayList<CountryInfo> contacts = sectionMap.get(sectionNames.get(section));
            if (position < 0 || position >= contacts.size()) return null;
            return contacts.get(position);
        }

        /**
         * Returns the flat list position of the first row in the given letter's section, or -1
         * when the letter has no section.
         */
        public int getSectionPosition(String section) {
            int index = sectionNames.indexOf(section);
            if (index >= 0) {
                return getSectionStartPosition(index);
            }
            return -1;
        }

        /**
         * A null query ends the search right away; any other query is debounced, so only the last
         * query typed within 100ms is filtered.
         */
        public void search(final String query) {
            currentQuery = query;
            if (query == null) {
                filteredContacts = null;
                postFilteredResults(null);
            } else {
                try {
                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }
                } catch (Exception e) {
                    FileLog.error(e);
                }

                // Debounce: the task cancels its own timer and filters once
                final Timer timer = new Timer();
                searchTimer = timer;
                // The task cancels its own timer on its first run, so the 300ms period never
                // repeats and each timer filters once, about 100ms after scheduling.
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            timer.cancel();
                        } catch (Exception e) {
                            FileLog.error(e);
                        }
                        scheduleFilter(query);
                    }
                }, 100L, 300L);
            }
        }

        @Override
        public int getItemCount() {
            // Besides counting rows, this keeps the empty-state view in sync: it is hidden for the
            // full list and shown only for an empty result list.
            if (filteredContacts == null) {
                emptyView.setVisibility(View.GONE);
                return allContacts.size();
            }

            emptyView.setVisibility(filteredContacts.isEmpty() ? View.VISIBLE : View.GONE);
            return filteredContacts.size();
        }

        @Override
        public int getItemCountForSection(int sectionIndex) {
            // Section counts always describe the unfiltered grouping; filtered binds index
            // filteredContacts directly.
            return sectionMap.get(sectionNames.get(sectionIndex)).size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Every bind sets 44dp rows with 16dp side margins, replacing the params set in
            // onCreateViewHolder.
            ViewGroup.MarginLayoutParams lp = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44.0F));
            lp.leftMargin = AndroidUtilities.dp(16.0F);
            lp.rightMargin = AndroidUtilities.dp(16.0F);
            ((KeyValueCell) holder.itemView).setLayoutParams(lp);

            CountryInfo contact;
            boolean dividerVisible = false;

            // In the sectioned list, each section looks like one rounded card: the first row gets
            // rounded top corners, the last row rounded bottom corners and no divider.
            if (filteredContacts == null) {
                ArrayList<CountryInfo> contactsOfSection =
                        sectionMap.get(sectionNames.get(getSectionForPosition(position)));
                contact = contactsOfSection.get(getPositionInSection(position));
                // The divider is hidden on the very last row of the list, in addition to each
                // section's last row below.
                dividerVisible = position != allContacts.size() - 1;
                if (getPositionInSection(position) == 0) {
                    ((KeyValueCell) holder.itemView).setBackground(Theme.createTopBottomRoundedDrawable(AndroidUtilities.dp(10.0F), 0, Theme.getColor("windowBackgroundWhite")));
                } else if (getPositionInSection(position) == contactsOfSection.size() - 1) {
                    ((KeyValueCell) holder.itemView).setBackground(Theme.createTopBottomRoundedDrawable(0, AndroidUtilities.dp(10.0F), Theme.getColor("windowBackgroundWhite")));
                    dividerVisible = false;
                } else {
                    ((KeyValueCell) holder.itemView).setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                }
                // A one-row section ends up with only its bottom corners rounded and no divider;
                // for a section "Q" holding one country, this overrides the top-corner case above.
                if (contactsOfSection.size() == 1) {
                    ((KeyValueCell) holder.itemView).setBackground(Theme.createTopBottomRoundedDrawable(0, AndroidUtilities.dp(10.0F), Theme.getColor("windowBackgroundWhite")));
                    dividerVisible = false;
                }
            } else {
                // Search results form one card: the top is rounded only when no sticky header is
                // attached, and the last row has rounded bottom corners and no divider.
                contact = filteredContacts.get(position);
                dividerVisible = position != filteredContacts.size() - 1;
                if (position == 0 && recyclerView.getItemDecorationCount() == 0) {
                    ((KeyValueCell) holder.itemView).setBackground(Theme.createTopBottomRoundedDrawable(AndroidUtilities.dp(10.0F), 0, Theme.getColor("windowBackgroundWhite")));
                } else if (position == filteredContacts.size() - 1) {
                    ((KeyValueCell) holder.itemView).setBackground(Theme.createTopBottomRoundedDrawable(0, AndroidUtilities.dp(10.0F), Theme.getColor("windowBackgroundWhite")));
                    dividerVisible = false;
                } else {
                    ((KeyValueCell) holder.itemView).setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                }
                // A single result is fully rounded without headers, or bottom-rounded when a
                // header sits above it.
                if (filteredContacts.size() == 1) {
                    if (recyclerView.getItemDecorationCount() == 0) {
                        ((KeyValueCell) holder.itemView).setBackground(Theme.createRoundedDrawable(AndroidUtilities.dp(10.0F), Theme.getColor("windowBackgroundWhite")));
                    } else {
                        ((KeyValueCell) holder.itemView).setBackground(Theme.createTopBottomRoundedDrawable(0, AndroidUtilities.dp(10.0F), Theme.getColor("windowBackgroundWhite")));
                    }
                }
            }

            ((KeyValueCell) holder.itemView).setNameAndCode(contact.name, showPhoneCode ? "+" + contact.countryCode : null).setDividerVisible(dividerVisible);
            // The listener is set again on every bind because a reused holder must report its
            // current country.
            holder.itemView.setOnClickListener(view -> onContactClicked(contact, view));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a KeyValueCell; all rows share one view type.
            KeyValueCell cell = new KeyValueCell(context);
            cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AndroidUtilities.dp(44.0F)));
            cell.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"));

            return new RecyclerView.ViewHolder(cell) {
            };
        }

    }

}
