/*
 * Lists pending contact applications kept in ContactsController.contactApplies, using a snapshot
 * of their ids taken by update in descending key order. A query is debounced on a Timer. The id
 * snapshot is copied on the UI thread, names are matched on the search queue, and the matching ids
 * and highlighted names are posted back on the UI thread. The public searching flag decides
 * whether counting and binding read the full snapshot or the filtered lists. Each row is a
 * swipeable SlideLayout wrapping a ContactApplyCell, and row taps, accept and swipe-delete are all
 * forwarded to one ResultCallback with different argument shapes.
 */
package org.normebex.ui.Contact.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.Utilities;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.myviews.slidelayout.SlideDeleteView;
import org.normebex.ui.myviews.slidelayout.SlideHelper;
import org.normebex.ui.myviews.slidelayout.SlideLayout;
import org.normebex.ui.ptcells.ContactApplyCell;
import org.normebex.ui.SearchUtils;
import tato.ui.recommend.IconTextItemView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class NewFriendsAdapter extends RecyclerView.Adapter {
    /**
     * Set by the caller; search() does not change it. When true, getItemCount and onBindViewHolder
     * read filteredIds and filteredNames.
     */
    public boolean searching;
    private static final String TAG = "NewFriendsAdapter";
    /**
     * Parallel to filteredNames: index i of both lists describes the same request, and only
     * showResults and the empty-query path change them.
     */
    private ArrayList<Integer> filteredIds = new ArrayList<>();
    private ArrayList<CharSequence> filteredNames = new ArrayList<>();
    private ResultCallback callback;
    /**
     * Pending debounce timer; each new query cancels and replaces it.
     */
    private Timer searchTimer;
    /**
     * One helper instance shared by every row's SlideLayout.
     */
    private SlideHelper slideListener = new SlideHelper();
    /**
     * Snapshot of request ids, refreshed only by update().
     */
    private ArrayList<Integer> allIds = new ArrayList<>();
    private int currentAccount = UserConfig.selectedAccount;

    private View emptyView;

    /**
     * Null when no request has this id or the sender's user is not cached.
     */
    private TLRPC.User getUserForRequest(int requestId){
        TLRPC2.ContactApplication request = ContactsController.getInstance(currentAccount).contactApplies.get(requestId);
        return request != null ? MessagesController.getInstance(currentAccount).getUser((Integer) request.from_id) : null;
    }
    private TLRPC2.ContactApplication getRequest(int requestId){
        TLRPC2.ContactApplication request = ContactsController.getInstance(currentAccount).contactApplies.get(requestId);
        return request;
    }
    private ArrayList<Integer> getRequestIds(){
        // descendingKeySet means the store is a NavigableMap; copying into a new list gives a
        // snapshot ordered from the highest key down.
        return new ArrayList<>(ContactsController.getInstance(currentAccount).contactApplies.descendingKeySet());
    }

    /**
     * The visibility change is posted to the UI thread instead of being applied inside the caller,
     * such as getItemCount.
     */
    private void updateEmptyView(int itemCount) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(emptyView != null){
                    if(itemCount == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void search(final String query) {
        try {
            if (searchTimer != null) {
                searchTimer.cancel();
            }
        }catch (Exception ex){
            FileLog.logError(ex);
        }
        // An empty query clears the filtered lists at once with no delay; searching is left as it
        // was.
        if(TextUtils.isEmpty(query)) {
            filteredIds.clear();
            filteredNames.clear();
            notifyDataSetChanged();
        } else {
            // debounce: the task cancels its own timer before running the search
            final Timer timer = new Timer();
            searchTimer = timer;
            // First run after 200 ms, then every 300 ms, but the task cancels its own timer on the
            // first run, which per Timer semantics makes that run the last, so the search runs
            // once per query.
            searchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        timer.cancel();
                        // Clears the field only if no newer query has already replaced this timer.
                        if (searchTimer == timer) {
                            searchTimer = null;
                        }
                    } catch (Exception ex) {
                        FileLog.logError(ex);
                    }
                    runSearch(query);
                }
            }, 200,300);
        }
    }

    /**
     * allIds is copied on the UI thread, where update changes it, and the background search then
     * reads only the copy.
     */
    private void runSearch(final String query) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Integer> copy = new ArrayList<>();
                copy.addAll(allIds);
                Utilities.searchQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                            // A query that is only whitespace yields an empty result.
                            String search1 = query.trim().toLowerCase();
                            if (search1.length() == 0) {
                                showResults(new ArrayList<>(), new ArrayList<>());
                                return;
                            }
                            // A transliterated form becomes a second query unless it equals the
                            // first or is empty, so search holds one or two entries.
                            String search2 = LocaleController.getInstance().transliterate(search1);
                            if (search1.equals(search2) || search2.length() == 0) {
                                search2 = null;
                            }
                            String[] search = new String[1 + (search2 != null ? 1 : 0)];
                            search[0] = search1;
                            if (search2 != null) {
                                search[1] = search2;
                            }
                            ArrayList<Integer> resultArray = new ArrayList<>();
                            ArrayList<CharSequence> resultArrayNames = new ArrayList<>();
                            for(int i=0;i<copy.size();i++) {
                                Integer requestId = copy.get(i);
                                // Requests whose sender is not cached are left out of the results.
                                TLRPC.User user = getUserForRequest(requestId);
                                if (user == null) {
                                    continue;
                                }
                                String name = ContactsController.formatName(user.first_name, user.last_name, true);
                                name = name.toLowerCase();
                                // The name is also transliterated so each query form can match it;
                                // tName stays null when transliteration changes nothing.
                                String tName = LocaleController.getInstance().transliterate(name);
                                if (name.equals(tName)) {
                                    tName = null;
                                }
                                // 1: matched by name, 2: matched by username
                                int found = 0;
                                for (String q : search) {
                                    // Name matches win over username matches, e.g. name "anna lee"
                                    // with query "an" sets found to 1 through startsWith. The
                                    // username is tested only when no name rule matches that query
                                    // form.
                                    if (name.startsWith(q) || SearchUtils.matchesAfterSeparator(" ",q, name) || (tName != null && (tName.startsWith(q) || SearchUtils.matchesAfterSeparator(" ",q, tName)))) {
                                        found = 1;
                                    } else if (user.username != null && user.username.startsWith(q)) {
                                        found = 2;
                                    }
                                    // The first matching query form ends the loop, so each id is
                                    // added at most once and names stay aligned with ids.
                                    if(found != 0) {
                                        if(found == 1){
                                            resultArrayNames.add(AndroidUtilities.generateSearchName(user.first_name, user.last_name, q));
                                        }else {
                                            // The "@" goes on both the text and the query so the
                                            // highlighted part includes it.
                                            resultArrayNames.add(AndroidUtilities.generateSearchName("@" + user.username, null, "@" + q));
                                        }
                                        resultArray.add(requestId);
                                        break;
                                    }
                                }
                            }
                            // Runs off the UI thread; showResults moves the update back onto it.
                            showResults(resultArray, resultArrayNames);
                    }
                });
            }
        });
    }

    public void setCallback(ResultCallback c) {
        callback = c;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    @Override
    public int getItemCount() {
        if(searching) {
            int itemCount = filteredIds.size();
            updateEmptyView(itemCount);
            return itemCount;
        }
        int itemCount = allIds.size();
        updateEmptyView(itemCount);
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Replaces the filtered lists and refreshes on the UI thread, so it can be called from the
     * search queue.
     */
    public void showResults(final ArrayList<Integer> ids, final ArrayList<CharSequence> names){
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                filteredIds.clear();
                filteredNames.clear();
                filteredIds.addAll(ids);
                filteredNames.addAll(names);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * In onBindViewHolder the user is non-null only when the request is found, so source.source is
     * read only with a request present.
     */
    private void onUserClicked(TLRPC.User user, TLRPC2.ContactApplication source, View cell){
        if(callback != null && user != null) {
            callback.onResult(user, source.source);
        }

    }

    /**
     * The accept callback passes only the id; the array from the cell is not forwarded. Reject
     * passes (pos, id), a tap passes (user, source) and invite passes nothing, so the receiver
     * tells the actions apart by their arguments.
     */
    private void onAcceptClicked(Integer id, Object[] array){
        if(callback != null) {
            callback.onResult(id);
        }
    }

    private void onRejectClicked(Integer id, int pos){
        if(callback != null) {
            callback.onResult(pos, id);
        }
    }

    private void onInviteClicked(View v){
        if(callback != null) {
            callback.onResult();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if(viewType == 1){
            if(searching) {
                // Out-of-range positions or holders that are not SlideLayout are left unbound.
                if (position < 0 || position > filteredIds.size()-1 || !(holder.itemView instanceof SlideLayout)) {
                    return;
                }
            }else if (position < 0 || position > allIds.size()-1 || !(holder.itemView instanceof SlideLayout)){
                return;
            }
            SlideLayout slideLayout = (SlideLayout) holder.itemView;
            ContactApplyCell contactApplyCell = (ContactApplyCell) slideLayout.getContentView();
            TLRPC.User user = null;
            CharSequence name = null;
            Integer id;
            if(searching){
                id = filteredIds.get(position);
                // A highlighted name exists only while searching; in the full list name stays
                // null.
                name = filteredNames.get(position);
            }
            else{
                id = allIds.get(position);
            }
            TLRPC2.ContactApplication source = getRequest(id);
            if(source != null) user = MessagesController.getInstance(currentAccount).getUser(source.from_id);
            contactApplyCell.bind(user, name, source, (Object[] obj) ->{
                onAcceptClicked(id, obj);
            });
            // Copy into a final local because user is reassigned above and lambdas capture only
            // effectively final variables.
            final TLRPC.User fUser = user;
            slideLayout.setOnClickListener(view -> {
                onUserClicked(fUser, source, view);
            });
            // The slide layout supplies pos; it is forwarded together with the request id captured
            // at this bind.
            slideLayout.setOnDeleteListener(pos -> {
                onRejectClicked(id, pos);
            });
        }else if(holder.itemView instanceof InviteHeaderView){
            holder.itemView.setOnClickListener((view) ->{
                onInviteClicked(view);
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // View type 0 builds the invite header; every other type builds a swipeable request row.
        if(viewType == 0){
           view = new InviteHeaderView(parent.getContext());
        }else {
            SlideLayout slideLayout = new SlideLayout(parent.getContext());
            slideLayout.setSlideEnabled(true);
            slideLayout.setSlideHelper(slideListener);
            slideLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            SlideDeleteView deleteView = new SlideDeleteView(slideLayout.getContext());
            deleteView.setContent(null, LocaleController.getString("Delete", R.string.Delete));
            // The delete button is 68 dp wide and fills the row's height.
            deleteView.setLayoutParams(new LinearLayout.LayoutParams(AndroidUtilities.dp(68), ViewGroup.LayoutParams.MATCH_PARENT));
            deleteView.setBackgroundColor(Theme.getColor("key_global_slide_item_delete_bg"));
            slideLayout.addMenuView(deleteView);
            ContactApplyCell contactCell = new ContactApplyCell(parent.getContext());
            contactCell.setNeedDivider(true);
            // The request cell fills the slide layout.
            contactCell.setLayoutParams(LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            slideLayout.setContentView(contactCell);
            view = slideLayout;
        }
        // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * Takes a new snapshot of request ids; an active search is not rerun, so the filtered lists
     * keep their old contents.
     */
    public void update() {
        allIds.clear();
        allIds.addAll(getRequestIds());
        notifyDataSetChanged();
    }

    /**
     * Invite row with its arrow hidden, followed by a 16 dp divider strip, stacked vertically.
     */
    private class InviteHeaderView extends LinearLayout{
        private final IconTextItemView inviteCell;
        public InviteHeaderView(Context context){
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            inviteCell = new IconTextItemView(context, false, false);
            inviteCell.hideArrow();
            inviteCell.setContent(Theme.inviteDrawable, LocaleController.getString("Invite_Your_Contacts", R.string.Invite_Your_Contacts));
            inviteCell.setLayoutParams(LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,64));
            addView(inviteCell);
            View dividerView = new View(context);
            dividerView.setBackgroundColor(Theme.getColor("key_global_divider"));
            dividerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(16)));
            addView(dividerView);
        }

        /**
         * Replaces the invite row's icon and label.
         */
        public void setContent(Drawable icon, String label){
            inviteCell.setContent(icon, label);
        }
    }
}
