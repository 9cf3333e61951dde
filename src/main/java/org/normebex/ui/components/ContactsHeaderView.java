package org.normebex.ui.components;

/**
 * The contacts page's header rows (search, new friends, requests, nearby, groups, channels,
 * invite): what a tap on each row tells the page.
 */
public class ContactsHeaderView {

    public interface HeaderListener {
        void onSearchClick();

        void onClearClick();

        void onNewFriendsClick();

        void onNearbyClick();

        void onChannelsClick();

        void onGroupsClick();

        void onInviteClick();

        void onSearchFocus(SearchView searchView);

        void onRequestsClick();
    }
}
