/*
 * Lists the device's phone-book contacts under letter sections and lets the user pick unregistered
 * ones for a bulk SMS invite, or invite or open registered users. onFragmentCreate starts a
 * storage read that builds phone-keyed maps of contact records and users, which setContactMaps
 * hands to refreshSections; buildSections then groups entries on a background queue, and
 * applySections swaps the results in on the UI thread. Search runs filterContacts on the search
 * queue and returns through setSearchResults. applySections and setSearchResults use the adapter
 * and views made in createView. Notifications re-enter the same paths, and selectedContacts drives
 * the bottom panel and the select-all label.
 */
package org.normebex.ui.Contact;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.ui.headers.SectionedAdapter;
import app.ui.headers.StickyHeaderDecoration;

import org.normebex.PhoneFormat.PhoneFormatter;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.ContactsController.ContactEntry;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.Utilities;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.ContactCell2;
import org.normebex.ui.Cells.LayoutUtils;
import org.normebex.ui.SearchUtils;
import org.normebex.ui.chat.ChatLauncher;
import org.normebex.ui.components.EmptyStateView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.myviews.DotCounterView;
import org.normebex.ui.myviews.LetterSectionsView;
import org.normebex.ui.nearby.NearbyCache;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Registered as a notification delegate, so didReceivedNotification gets the four events
 * subscribed in onFragmentCreate until onFragmentDestroy removes them.
 */
public class InviteContactsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    // views
    private LinearLayoutManager layoutManager;
    /**
     * One adapter serves both the sectioned list and the flat search results, switched by its
     * searching flag.
     */
    private ContactsAdapter contactsAdapter;
    private ContactSearchHeader searchBar;
    private TextView selectAllText, countText;
    private EmptyStateView emptyView;
    private LetterSectionsView sectionIndexView;
    private FrameLayout bottomPanel;
    private DotCounterView counterView;
    private LoadingDialog loadingDialog;

    // Data
    private ArrayList<ContactEntry> selectedContacts = new ArrayList<>();
    /**
     * Rows shown while searching; setSearchResults replaces the whole list on the UI thread
     * instead of changing it in place.
     */
    private ArrayList<ContactEntry> searchResults = new ArrayList<>();
    /**
     * Keyed by ContactRecord.phone as stored, while lookups use the digits-only form of an entry's
     * first number, so a lookup finds a user only when both strings are equal.
     */
    private HashMap<String, TLRPC.User> usersByPhone = new HashMap<>();
    /**
     * Same keys as usersByPhone; an entry with no record here is treated as an unregistered
     * phone-book contact.
     */
    private HashMap<String, TLRPC.ContactRecord> contactsByPhone = new HashMap<>();

    /**
     * Section order for the list and the side index; when it is present, the recommended title is
     * at index 0.
     */
    public ArrayList<String> sectionTitles = new ArrayList<>();
    /**
     * Rows per title in sectionTitles; a contact can appear both under its letter and under the
     * recommended title.
     */
    public HashMap<String, ArrayList<ContactEntry>> contactsBySection = new HashMap<>();

    /**
     * Used as a map key next to the letter titles and shown as the first section header.
     */
    private String recommendTitle = LocaleController.getString("Recommend", R.string.Recommend);

    @Override
    public boolean onFragmentCreate() {
        // Each of these subscriptions is removed again in onFragmentDestroy.
        getNotificationCenter().addObserver(this, NotificationCenter.contactsSynced);
        getNotificationCenter().addObserver(this, NotificationCenter.contactsDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.contactInviteSent);
        getNotificationCenter().addObserver(this, NotificationCenter.contactsImported);
        getContactsController().loadContacts(false, 0);
        // The storage read runs on its own queue, so this returns before the maps are filled.
        reloadContacts();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsImported);
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsSynced);
        getNotificationCenter().removeObserver(this, NotificationCenter.contactInviteSent);
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        // Request code 1 matches the request made in createView; only the first result is checked
        // because only one permission is requested.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getContactsController().readPhoneBook();
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("InviteFriends", R.string.InviteFriends));
        // Id 1 links this text item to the branch in onMenuItemClick below.
        selectAllText = actionBar.getRightMenu().addTextItem(1, LocaleController.getString("SelectAll", R.string.SelectAll)).getTextView();
        selectAllText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {

            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    // The shown label is the only select-all state: its text decides whether a tap
                    // clears or selects, and any other text does nothing.
                    if (selectAllText.getText().equals(LocaleController.getString("UnSelectAll", R.string.UnSelectAll))) clearSelection();
                    else if (selectAllText.getText().equals(LocaleController.getString("SelectAll", R.string.SelectAll))) selectAll();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        ViewGroup group = (ViewGroup) fragmentView;
        android.widget.LinearLayout content = new android.widget.LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        group.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        searchBar = new ContactSearchHeader(context);
        searchBar.setCallback(this::shareInviteText);
        searchBar.setSearchListener(new SearchView.SearchViewCallback() {
            @Override
            public void onQueryChanged(String text) {
                // The flag is set before filtering starts, so getItemCount switches to
                // searchResults at once, still holding the previous results until the new ones are
                // posted.
                contactsAdapter.searching = !TextUtils.isEmpty(text);
                contactsAdapter.search(text);
            }
        });

        LinearLayout.LayoutParams fParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fParam.bottomMargin = AndroidUtilities.dp(20);

        content.addView(searchBar, fParam);

        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(layoutManager = new LinearLayoutManager(context));
        listView.setAdapter(contactsAdapter = new ContactsAdapter());
        StickyHeaderDecoration decoration = new StickyHeaderDecoration();
        decoration.setAdapter(contactsAdapter);
        listView.addItemDecoration(decoration);

        // Zero height with weight 1 makes the list take the space the search bar and the views
        // below leave over.
        fParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        content.addView(listView, fParam);

        emptyView = new EmptyStateView(context);
        // The first empty state depends on the controller: a spinner while it is still loading,
        // otherwise the empty message.
        if (getContactsController().isLoading()) {
            emptyView.showProgress();
        } else {
            emptyView.showEmpty();
        }
        emptyView.setText(LocaleController.getString("NoContacts", R.string.NoContacts));
        content.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 81, 0, 0));

        bottomPanel = new FrameLayout(context);
        // The panel stays disabled and invisible until updateBottomBar sees a selection; INVISIBLE
        // keeps its 56dp slot in the layout.
        bottomPanel.setEnabled(false);
        bottomPanel.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        bottomPanel.setVisibility(View.INVISIBLE);
        content.addView(bottomPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56), Gravity.BOTTOM));
        bottomPanel.setElevation(AndroidUtilities.dp(1));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setBackgroundColor(Color.RED);
        linearLayout.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        bottomPanel.addView(linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        counterView = new DotCounterView(context);
        counterView.setBackgroundColor(Theme.getColor("key_global_light_color"));
        counterView.setTextSize(AndroidUtilities.dp(12));
        fParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fParam.setMargins(AndroidUtilities.dp(7), 0, AndroidUtilities.dp(7), 0);
        counterView.setCount(0);

        countText = new TextView(context);
        countText.setTextSize(18);
        countText.setTextColor(Theme.getColor("key_global_light_color"));

        TextView toTelegramText = LayoutUtils.addTextView(linearLayout, countText, fParam, context);
        toTelegramText.setTextColor(Theme.getColor("key_global_light_color"));
        toTelegramText.setTextSize(18);
        toTelegramText.setText(LocaleController.getString("InviteToPotato", R.string.InviteToPotato));
        linearLayout.addView(toTelegramText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        sectionIndexView = new LetterSectionsView(context, false, false, false);
        sectionIndexView.setSectionListener(new LetterSectionsView.SectionListener() {
            @Override
            public void onSectionSelected(String section) {
                if (section != null) {
                    // A letter that has no current section, or whose section has no start
                    // position, is ignored, so the list does not jump.
                    int s = sectionTitles.indexOf(section);
                    if (s < 0) return;
                    int position = contactsAdapter.getSectionStartPosition(s);
                    if (position < 0) return;
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }

            @Override
            public void onSectionsReleased() {
            }
        });

        // The index sits on the trailing edge: START under a right-to-left locale, END otherwise.
        group.addView(sectionIndexView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.START : Gravity.END)));
        // A tap sends one SMS to every selected contact and then closes the fragment.
        bottomPanel.setOnClickListener(this::sendSmsToSelected);
        SearchView.SearchViewCallback searchViewCallback = new SearchView.SearchViewCallback() {
            @Override
            public void onQueryChanged(String query) {
                // A non-empty query filters and shows the no-result text; an empty one clears the
                // results and shows Select All again.
                if (query.length() != 0) {
                    contactsAdapter.searching = true;
                    contactsAdapter.search(query);
                    emptyView.setText(LocaleController.getString("NoResult", R.string.NoResult));
                    selectAllText.setVisibility(View.GONE);
                } else {
                    contactsAdapter.searching = false;
                    setSearchResults(new ArrayList<>());
                    selectAllText.setVisibility(View.VISIBLE);
                }
            }
        };
        searchBar.setSearchTextListener(searchViewCallback);
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag hides the keyboard so it does not cover the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) searchBar.getSearchView().hideKeyboard();
            }
        });

        // Fills the controller's indexTitles and contactsByLetter, which buildSections reads.
        getContactsController().buildSectionIndex(true);
        refreshSections();

        loadingDialog = new LoadingDialog(context);
        // The phone book's entries come with contactsSynced; without the permission it is asked for.
        if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back to onRequestPermissionsResultFragment with request code 1.
            getParentActivity().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            getContactsController().readPhoneBook();
        }
        return fragmentView;
    }

    /**
     * Passing an empty list to setSearchResults also rebuilds the sections, so the cells are bound
     * again and lose their checkmarks.
     */
    private void clearSelection() {
        selectedContacts.clear();
        selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
        setSearchResults(new ArrayList<>());
        updateBottomBar();
    }

    /**
     * Selects each row whose first number maps to no known user, so registered users are never
     * selected and contains() prevents duplicates.
     */
    private void selectAll() {
        for (int i = 0; i < contactsAdapter.getItemCount(); i++) {
            ContactEntry info = contactsAdapter.getContactAt(i);
            // The instanceof check also skips the null that getContactAt returns for positions it
            // cannot map.
            if (info instanceof ContactEntry) {
                // Expects at least one number per entry; get(0) throws on an empty list.
                TLRPC.User u = usersByPhone.get(PhoneFormatter.stripExceptNumbers(info.numbers.get(0)));
                if (u != null) continue;
                if (!selectedContacts.contains(info)) selectedContacts.add(info);
            }
        }
        setSearchResults(new ArrayList<>());
        selectAllText.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
        updateBottomBar();
    }

    private boolean isInvited(int userId) {
        // pendingIds gains an id with each contactInviteSent notification.
        return getContactsController().pendingIds.contains(userId);
    }

    private void reloadContacts() {
        // The read runs on the storage queue, and its results come back through setContactMaps on
        // the UI thread.
        getMessagesStorage().getStorageQueue().postRunnable(this::fetchContacts);
    }

    /**
     * Grouping depends on these maps, so the sections are rebuilt each time they are replaced.
     */
    private void setContactMaps(HashMap users, HashMap contacts) {
        usersByPhone = users;
        contactsByPhone = contacts;
        refreshSections();
    }

    private void fetchContacts() {
        // Entries are re-keyed by phone; when two records share a phone, the one iterated last
        // wins, and HashMap order is not defined.
        HashMap<TLRPC.ContactRecord, TLRPC.User> contacts = getMessagesStorage().getContactRecords();
        HashMap users = new HashMap<String, TLRPC.User>();
        HashMap contactsMap = new HashMap<String, TLRPC.ContactRecord>();
        for (Map.Entry<TLRPC.ContactRecord, TLRPC.User> entry : contacts.entrySet()) {
            contactsMap.put(entry.getKey().phone, entry.getKey());
            users.put(entry.getKey().phone, entry.getValue());
        }
        // The fields are assigned on the UI thread, the same thread that binds rows from them.
        AndroidUtilities.runOnUIThread(() -> setContactMaps(users, contactsMap));
    }

    /**
     * Swaps in the data built by buildSections and then sets the empty view from the search state
     * or from the section count.
     */
    private void applySections(ArrayList sections, HashMap contacts) {
        sectionTitles = sections;
        contactsBySection = contacts;
        contactsAdapter.notifyDataSetChanged();
        sectionIndexView.setSections(sectionTitles);

        if (contactsAdapter.searching) {
            // While searching, only the result count matters; the NoResult text was set by the
            // query callback.
            if (searchResults.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showEmpty();
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if (sectionTitles.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (getContactsController().isLoading()) {
                    emptyView.showProgress();
                } else {
                    emptyView.showEmpty();
                }
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks the controller's letter groups in index order. Example for one letter: Ann has no
     * record and is appended; Bob's record has user_id 0, so he is dropped; Carl and Dan are
     * registered, not contacts and not invited, so they go to positions 0 and 1. The section
     * becomes [Carl, Dan, Ann], and both also go under the recommended title.
     */
    private void buildSections() {
        ArrayList<String> sections = new ArrayList<>();
        HashMap<String, ArrayList<ContactEntry>> contactsMap = new HashMap<>();
        ArrayList<ContactEntry> recommendedList = new ArrayList<>();

        for (int i = 0; i < getContactsController().indexTitles.size(); i++) {
            String title = getContactsController().indexTitles.get(i);
            ArrayList<ContactEntry> letterContacts = getContactsController().contactsByLetter.get(title);
            // A title with no bucket in contactsByLetter produces no section.
            if (letterContacts == null) continue;

            ArrayList<ContactEntry> entries = new ArrayList<>();

            int recommendedCount = 0;

            for (int j = 0; j < letterContacts.size(); j++) {

                ContactEntry contact = letterContacts.get(j);
                // An entry with no record stays as a plain invite candidate.
                TLRPC.ContactRecord contactRecord = contactsByPhone.get(PhoneFormatter.stripExceptNumbers(contact.numbers.get(0)));
                if (contactRecord == null) {
                    entries.add(contact);
                    continue;
                }

                TLRPC.User user = usersByPhone.get(contactRecord.phone);
                // The account's own record is never listed.
                if (contactRecord.user_id == getUserConfig().getClientUserId()) {
                    continue;
                }

                // A record with user_id 0 is dropped.
                if (contactRecord.user_id == 0) {
                    continue;
                }
                // registered users that are not yet contacts and not invited go first, and into the recommended section
                boolean appendRecommend = user == null || user.contact;
                if (appendRecommend) {
                    entries.add(contact);
                } else {
                    if (!isInvited(contactRecord.user_id)) {
                        // Inserting at recommendedCount keeps recommended entries at the head of
                        // the section, in their original order.
                        entries.add(recommendedCount, contact);
                        recommendedList.add(contact);
                        recommendedCount++;
                    } else {
                        entries.add(contact);
                    }
                }
            }

            // Only titles with rows become sections, so the side index lists only those.
            if (!entries.isEmpty()) {
                contactsMap.put(title, entries);
                sections.add(title);
            }
        }
        if (!recommendedList.isEmpty()) {
            contactsMap.put(recommendTitle, recommendedList);
            // The recommended section is placed at index 0, ahead of every letter.
            sections.add(0, recommendTitle);
        }
        // Built on the global queue, then applied on the UI thread.
        AndroidUtilities.runOnUIThread(() -> applySections(sections, contactsMap));
    }

    /**
     * Opens the SMS composer for the entry's first number, with invite text chosen by that
     * contact's rank.
     */
    private void sendSms(ContactEntry c) {
        try {
            StringBuilder sb = new StringBuilder();
            if (sb.length() != 0) sb.append(';');
            sb.append(c.numbers.get(0));
            int rank = c.rank;
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sb));
            intent.putExtra("sms_body", getContactsController().getInviteText(rank));
            // Request code 500 is shared by all three external launches here; MediaController is
            // told that an external intent has started.
            getParentActivity().startActivityForResult(intent, 500);
            MediaController.getInstance().onExternalIntentStarted();
        } catch (Exception e) {
            // A failed launch, such as no app that handles SENDTO, is only logged.
            FileLog.error(e);
        }
    }

    /**
     * Joins every selected first number with ';', for example "111;222". The rank only counts when
     * exactly one contact is selected: two selections use rank 0, and one contact with rank 3 gets
     * getInviteText(3).
     */
    private void sendSmsToSelected(View view) {
        try {
            StringBuilder sb = new StringBuilder();
            int rank = 0;
            ContactEntry c;
            for (int i = 0; i < selectedContacts.size(); i++) {
                c = selectedContacts.get(i);

                if (sb.length() != 0) sb.append(';');
                sb.append(c.numbers.get(0));
                if (i == 0 && selectedContacts.size() == 1) {
                    rank = c.rank;
                }
            }

            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sb.toString()));
            intent.putExtra("sms_body", getContactsController().getInviteText(rank));
            getParentActivity().startActivityForResult(intent, 500);
            MediaController.getInstance().onExternalIntentStarted();
        } catch (Exception e) {
            FileLog.error(e);
        }
        // The fragment closes even when the launch failed.
        finishFragment();
    }

    /**
     * Uses the rank-0 invite text both as the shared text and as the chooser title.
     */
    private void shareInviteText() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String text = getContactsController().getInviteText(0);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            getParentActivity().startActivityForResult(Intent.createChooser(intent, text), 500);
        } catch (Exception e) {
            FileLog.error(e);
        }
    }

    private void updateBottomBar() {
        // The count label is updated on every call, including when the selection is empty.
        countText.setText(String.valueOf(selectedContacts.size()));
        if (selectedContacts.size() > 0) {
            bottomPanel.setEnabled(true);
            bottomPanel.setVisibility(View.VISIBLE);
        } else {
            bottomPanel.setEnabled(false);
            bottomPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshSections() {
        // Sections are always built off the UI thread and applied back on it by buildSections.
        Utilities.globalQueue.postRunnable(this::buildSections);
    }

    /**
     * Called from both the UI thread and searchQueue. The list is swapped in on the UI thread and
     * the adapter is notified at once; applySections then refreshes the empty state.
     */
    private void setSearchResults(final ArrayList<ContactEntry> users) {
        AndroidUtilities.runOnUIThread(() -> {
            searchResults = users;
            contactsAdapter.notifyDataSetChanged();
            refreshSections();
        });
    }

    /**
     * Positions map to section and offset through SectionedAdapter while browsing; while
     * searching, a position indexes searchResults directly. The sticky header decoration reads
     * getSectionHeader.
     */
    class ContactsAdapter extends SectionedAdapter {

        /**
         * Only one row type exists; headers come from the decoration, not from rows.
         */
        final int contactViewType = 1;

        /**
         * Set by the search callbacks; getItemCount and onBindViewHolder branch on it.
         */
        boolean searching = false;

        private ContactEntry getContactAt(int position) {
            int section = getSectionForPosition(position);
            int positionInSection = getPositionInSection(position);
            // Returns null for a section or offset that falls outside the current data.
            if (section < 0 || section > sectionTitles.size() - 1) return null;
            String titleKey = sectionTitles.get(section);
            if (titleKey == null) {
                return null;
            } else {
                ArrayList<ContactEntry> contacts = contactsBySection.get(titleKey);
                if (contacts == null || positionInSection < 0 || positionInSection > contacts.size() - 1) return null;
                else return contacts.get(positionInSection);
            }
        }

        private void toggleHeaderVisibility(int size) {
            // With no rows, Select All and the letter index are hidden.
            if (size == 0) {
                selectAllText.setVisibility(View.GONE);
                sectionIndexView.setVisibility(View.GONE);
            } else {
                selectAllText.setVisibility(View.VISIBLE);
                sectionIndexView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * An entry with no user gets an SMS. A user who is already a contact or already invited is
         * skipped. Otherwise a loading dialog is shown and the add request runs, and its result
         * goes to LoadingDialogCallback.
         */
        private void onInviteClicked(ContactEntry entry, View v) {
            TLRPC.User user = entry.user;
            if (user == null) {
                sendSms(entry);
                return;
            }
            if (user.contact || isInvited(user.id)) return;

            NearbyCache.Companion.setDistanceInfo(entry.user.id, 12, 0);
            LoadingDialog dialog = new LoadingDialog(getParentActivity());
            showDialog(dialog);

            // The callback gets this dialog, not the fragment's loadingDialog field.
            getContactsController().addContactFromUser(entry.user, new LoadingDialogCallback(this, dialog));
        }

        void onContactClick(View v) {
            if (v instanceof ContactCell2) {
                ContactCell2 cell = (ContactCell2) v;
                ContactEntry entry = cell.getContact();
                if (entry == null) return;
                // A registered entry opens its profile instead of being selected.
                if (entry.user != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", entry.user.id);
                    ChatLauncher.openProfile(getParentLayout(), bundle, false, entry.user);
                } else {
                    if (selectedContacts.contains(entry)) {
                        selectedContacts.remove(entry);
                        cell.setChecked(false, true);
                    } else {
                        selectedContacts.add(entry);
                        cell.setChecked(true, true);
                    }
                    // The selection count is compared with all rows, so with five rows the label
                    // turns to UnSelectAll only after all five are selected.
                    if (selectedContacts.size() == contactsAdapter.getItemCount()) {
                        selectAllText.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
                    } else {
                        selectAllText.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                    }
                }
                updateBottomBar();
            }
        }

        @Override
        public String getSectionHeader(int section) {
            if (section >= 0 && section < sectionTitles.size()) return sectionTitles.get(section);
            else return null;
        }

        @Override
        public int getSectionCount() {
            return sectionTitles.size();
        }

        @Override
        public int getItemCountForSection(int section) {
            // Returns 0 when the title or its bucket is missing.
            String sectionName = sectionTitles.get(section);
            if (sectionName == null) {
                return 0;
            }
            ArrayList<ContactEntry> contacts = contactsBySection.get(sectionName);
            if (contacts == null) {
                return 0;
            }
            return contacts.size();
        }

        @Override
        public int getItemCount() {
            // While searching, the count is the result size and the section buckets are ignored.
            if (searching) return searchResults.size();
            if (contactsBySection == null) return 0;

            int itemCount = 0;
            for (String key : sectionTitles) {
                ArrayList<ContactEntry> contacts = contactsBySection.get(key);
                itemCount += contacts == null ? 0 : contacts.size();
            }
            int itemCount2 = itemCount;
            // Each call also posts a header visibility update for the counted total.
            AndroidUtilities.runOnUIThread(() -> toggleHeaderVisibility(itemCount2));
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            return contactViewType;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any other view type would get a blank view, although getItemViewType returns only
            // the contact type.
            View v = viewType == contactViewType ? new ContactCell2(parent.getContext()) : new View(parent.getContext());
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == contactViewType) {
                ContactCell2 cell = (ContactCell2) holder.itemView;
                ContactEntry contact;
                // A search position indexes the results directly, with no section mapping.
                if (searching) contact = searchResults.get(position);
                else contact = getContactAt(position);

                if (contact == null) {
                    return;
                }
                // User and record are looked up again on every bind, so rows show the latest maps.
                String phone = PhoneFormatter.stripExceptNumbers(contact.numbers.get(0));
                contact.user = usersByPhone.get(phone);
                contact.contact = contactsByPhone.get(phone);
                boolean invited = false;
                if (contact.user != null) {
                    invited = isInvited(contact.user.id);
                }
                cell.bindContact(contact, invited);
                cell.setChecked(selectedContacts.contains(contact), false);
                cell.setOnClickListener(this::onContactClick);
                // The invite button is cleared only when the user is both a contact and invited;
                // otherwise onInviteClicked makes the decision.
                if (contact.user != null && contact.user.contact && invited) {
                    cell.setButtonClickListener(null);
                } else {
                    final ContactEntry finalContact = contact;
                    cell.setButtonClickListener(v -> onInviteClicked(finalContact, v));
                }
            }
        }

        public void search(final String query) {
            // A null query clears the results; any other query is filtered on the search queue.
            if (query == null) {
                setSearchResults(new ArrayList<>());
            } else {
                Utilities.searchQueue.postRunnable(() -> filterContacts(query));
            }
        }

        private void filterContacts(String query) {
            // For example, "  Ann " becomes "ann"; a blank query clears the results.
            String search1 = query.trim().toLowerCase();
            if (search1.length() == 0) {
                setSearchResults(new ArrayList<>());
                return;
            }
            String search2 = LocaleController.getInstance().getTranslitString(search1);
            // The transliteration is used as a second query only when it is non-empty and differs
            // from the input.
            if (search1.equals(search2) || search2.length() == 0) {
                search2 = null;
            }
            String[] search = new String[1 + (search2 != null ? 1 : 0)];
            search[0] = search1;
            if (search2 != null) {
                search[1] = search2;
            }
            ContactEntry contact;
            String name;
            String tName;
            ArrayList<ContactEntry> resultArray = new ArrayList<>();

            for (int i = 0; i < getContactsController().sortedContacts.size(); i++) {
                contact = getContactsController().sortedContacts.get(i);

                // Names are matched as the formatted, lowercased full name.
                name = ContactsController.formatName(contact.lastName, contact.firstName, true).toLowerCase();
                tName = LocaleController.getInstance().getTranslitString(name);
                if (name.equals(tName)) {
                    tName = null;
                }
                boolean match = false;
                for (int a = 0; a < search.length; a++) {
                    String q = search[a];
                    // A contact matches when its lowercased name, or the transliteration of that
                    // name, starts with the query or SearchUtils.matchesAfterSeparator accepts it.
                    if (name.startsWith(q) || SearchUtils.matchesAfterSeparator(" ", q, name)
                            || tName != null && (tName.startsWith(q) || SearchUtils.matchesAfterSeparator(" ", q, tName))) {
                        match = true;
                    }

                    // The loop stops at the first matching query, so each contact is added at most
                    // once.
                    if (match) {
                        resultArray.add(contact);
                        break;
                    }
                }
            }
            // Results are handed to the UI thread, where they replace searchResults.
            setSearchResults(resultArray);
        }
    }


    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Loaded contacts rebuild the index and sections. A sync or import also reloads the phone
        // maps, and setContactMaps then rebuilds the sections.
        if (id == NotificationCenter.contactsDidLoad) {
            getContactsController().buildSectionIndex(true);
            refreshSections();
        } else if (id == NotificationCenter.contactsSynced || id == NotificationCenter.contactsImported) {
            getContactsController().buildSectionIndex(true);
            reloadContacts();
        } else if (id == NotificationCenter.contactInviteSent) {
            loadingDialog.restartAnimation();
            if (args.length > 0 && args[0] instanceof Integer) {
                // Once the id is in pendingIds, isInvited returns true, so the rebuilt sections
                // list this contact as a plain entry and no longer under the recommended title.
                getContactsController().pendingIds.add((Integer) args[0]);
                refreshSections();
            }
        } else if (id == NotificationCenter.contactInviteDone) {
            loadingDialog.dismiss();
        }
    }
}
