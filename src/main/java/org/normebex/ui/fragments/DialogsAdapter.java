/*
 * Feeds a RecyclerView with one account's conversation list for one folder. In the main folder,
 * recommended-contact rows can sit on top; a loading footer or a chat-count row and spacer rows
 * follow the dialogs. Every position goes through the same offset: rows below the recommended-user
 * count are recommendations, and the rest index into the dialog list from MessagesController, so
 * getItemCount, getItemViewType, getItem and toDialogPosition must agree. Recommendation buttons
 * send server requests whose callbacks return to the UI thread, share the selectedUser field and
 * refresh the list.
 */
package org.normebex.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tato.ui.recommend.ChatRecommendFriendItemView;

import java.util.ArrayList;
import java.util.Collections;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.DialogUtils;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.DialogCell;
import org.normebex.ui.Cells.LoadingCell;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.Stories.StoriesPlaceProvider;
import org.normebex.ui.chat.UserProfileActivity;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.components.DecorDrawable;
import org.normebex.ui.nearby.NearbyCache;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Also serves as the delegate of every DialogCell it creates; of those callbacks only openStory
 * acts, and canClickButtonInside answers false.
 */
public class DialogsAdapter extends RecyclerListView.SelectionAdapter implements DialogCell.DialogCellDelegate {

    public static final int VIEW_TYPE_DIALOG = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    public static final int VIEW_TYPE_SEARCH = 2;
    /**
     * Marks the row that shows the chat count; it is a row type, not the number of types.
     */
    public static final int VIEW_TYPE_COUNT = 3;
    private  static final int FOLDER_MAIN = 0;
    private  static final int FOLDER_ARCHIVE = 1;
    /**
     * selectMode values: 0 shows no checkboxes, 1 shows them only on header dialogs,
     * SELECT_MODE_ADS on selectable non-header dialogs, and SELECT_MODE_ALL on every dialog row
     * while also emptying the recommendations.
     */
    private  static final int SELECT_MODE_ALL = 3;
    private  static final int SELECT_MODE_ADS = 2;
    /**
     * Rows past the count row; one or two of these pad the end of the list, sized in onMeasure
     * below.
     */
    private  static final int VIEW_TYPE_SPACER = 10;
    /**
     * Row type for recommended contacts at the top of the main folder, drawn by
     * ChatRecommendFriendItemView; ad dialog items still use DialogCell.
     */
    private  static final int VIEW_TYPE_AD = 11;
    private  static final String TAG = "DialogAdapter";

    private BaseFragment fragment;
    private Context context;
    /**
     * Passed in as the constructor's viewType; FOLDER_MAIN adds recommendation rows and an extra
     * spacer row.
     */
    private int folderId;

    private boolean reordering;
    /**
     * Updated as a side effect of every getItemCount call and read by isCountChanged.
     */
    private int lastItemCount;

    /**
     * Only used on tablets, to highlight the conversation currently open beside the list.
     */
    private long openDialogId;
    private boolean highlightPinned;
    private boolean animating;

    private int selectMode = 0;
    /**
     * Replaced in the constructor by the caller's list, so checked states and clearSelection act
     * on the caller's own list.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();
    /**
     * Checked state for ad items, kept apart from selectedIds and replaced wholesale by
     * setSelectedAds.
     */
    private ArrayList<TLRPC.AdItem> selectedAds = new ArrayList<>();

    private DecorDrawable decorDrawable;
    /**
     * The recommendation row bound most recently; updateTopBackground recolours only this view.
     */
    private ChatRecommendFriendItemView recommendView;

    /**
     * Read once when the adapter is created, so a later change of the selected account does not
     * move this adapter.
     */
    private int currentAccount = UserConfig.selectedAccount;

    public DialogsAdapter(BaseFragment controller, Context context, int viewType,  ArrayList<Long> selected) {
        fragment = controller;
        this.context = context;
        folderId = viewType;
        selectedIds = selected;

    }

    private class DialogViewHolder extends RecyclerView.ViewHolder {

        public DialogViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared by the profile, add and dismiss paths; each one sets it from getItem before use, and
     * onRemoveResult resets it before removing.
     */
    private TLRPC2.ContactUser selectedUser;

    /**
     * Shows a loading dialog, sends a contact-apply request for the recommended user at this row,
     * and routes the reply through onContactApplyResponse.
     */
    private void sendContactRequest(int position){
            if(context == null){
                return;
            }
            // A one-element array lets the dismiss listener read the request id that is only known
            // after sendRequest returns.
            int[] requestId = {0};
            LoadingDialog loadingDialog = new LoadingDialog(context);
            loadingDialog.setCanceledOnTouchOutside(true);
            // Any dismissal of the loading dialog, by outside touch or by the result handling,
            // cancels the request by that id.
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ConnectionsManager.getInstance(currentAccount).cancelRequest(requestId[0], false);
                    try{
                        loadingDialog.dismiss();
                    }catch (Exception e){
                        FileLog.e(e);
                    }

                }
            });
            loadingDialog.show();
            // The cast needs a recommendation row; a dialog position would fail here.
            selectedUser = (TLRPC2.ContactUser) getItem(position);
            TLRPC.InputUser inputUser = new TLRPC.InputUserContact();
            inputUser.user_id = selectedUser.user_id;
            inputUser.access_hash = selectedUser.access_hash;

            TLRPC2.InputPeerWrapper inputPeerWrapper = new TLRPC2.InputUserWrapper();
            inputPeerWrapper.inputUser = inputUser;

            TLRPC2.ContactApplyRequest req = new TLRPC2.ContactApplyRequest();
            req.contactApplyFrom = inputPeerWrapper;


            // The callback arrives off the UI thread, so onContactApplyResponse reposts it before
            // the dialog is touched.
            requestId[0] = ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> onContactApplyResponse(req, loadingDialog, response, error));

    }


    private ArrayList<TLRPC.Dialog2> getDialogsList(){
        return MessagesController.getInstance(currentAccount).getDialogs(folderId);
    }

    /**
     * Ad items are matched by their ad id in hiddenAdIds, and an ad without adInfo never counts as
     * hidden; every other entry is matched by dialog id in hiddenDialogIds.
     */
    private boolean isHiddenDialog(TLRPC.Dialog2 dialog2) {
        if(dialog2 instanceof TLRPC.AdItem){
            return ((TLRPC.AdItem) dialog2).adInfo == null ? false : MessagesController.getInstance(currentAccount).hiddenAdIds.contains(((TLRPC.AdItem) dialog2).adInfo.getId());
        }
        return MessagesController.getInstance(currentAccount).hiddenDialogIds.contains(dialog2.id);
    }

    /**
     * Only membership of the dialog id in selectedIds decides; ad items take their checked state
     * from selectedAds in onBindViewHolder instead.
     */
    private boolean isDialogSelected(int pos, TLRPC.Dialog2 dialog) {
        return selectedIds.contains((dialog).id);
    }

    /**
     * On error the loading dialog is dismissed. On success it plays its end animation, which
     * dismisses it.
     */
    private void onContactAddResult(TLRPC.RpcError error, TLRPC2.ContactApplyRequest req, LoadingDialog loadingDialog) {
        if (error != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                FileLog.e(e);
            }
            AlertsCreator.processError(currentAccount, error, null, req, 0);
        } else {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.contactApplySent);
            loadingDialog.restartAnimation();
        }
    }

    /**
     * Moves the result onto the UI thread because onContactAddResult dismisses a dialog and posts
     * a notification.
     */
    private void onContactApplyResponse(TLRPC2.ContactApplyRequest req, LoadingDialog loadingDialog, TLObject response, TLRPC.RpcError error){
        AndroidUtilities.runOnUIThread(() -> {
            onContactAddResult(error,req,loadingDialog);
        });
    }

    private void onProfileClick(int position,View view){
        openUserProfile(position);
    }

    private void onAddClick(int position,View view){
        sendContactRequest(position);
    }

    private void onDismissClick(int position,View view){
        hideRecommendation(position);
    }

    /**
     * Runs only after a successful delete and removes whatever selectedUser holds, then rebinds
     * every row because all positions after it shift by one.
     */
    private void removeRecommendation(TLRPC.RpcError error){
        if(error == null){
            getRecommendedUsers().remove(selectedUser);
            notifyDataSetChanged();
        }
    }

    /**
     * Puts the user captured at request time back into selectedUser, since another click may have
     * replaced the field while the request was in flight.
     */
    private void onRemoveResult(TLRPC2.ContactUser user, TLRPC.RpcError error){
        AndroidUtilities.runOnUIThread(() -> {
            selectedUser = user;
            removeRecommendation(error);
        });
    }

    /**
     * Copies the recommendation's id, names, access hash and photo into a stub user handed to the
     * profile screen, along with a user_id argument.
     */
    private void openUserProfile(int position){
        selectedUser = (TLRPC2.ContactUser) getItem(position);
        TLRPC.User user = new TLRPC.TLUserStub();
        user.id = selectedUser.user_id;
        user.first_name = selectedUser.first_name;
        user.last_name = selectedUser.last_name;
        user.access_hash = selectedUser.access_hash;
        user.photo = selectedUser.photo;
        Bundle args = new Bundle();
        args.putInt("user_id", selectedUser.user_id);

        UserProfileActivity userProfileActivity = new UserProfileActivity(args);
        userProfileActivity.setCurrentUser(user);

        NearbyCache.Companion.setDistanceInfo(user.id,11,0);
        ((LaunchActivity) context).getActionBarLayout().getLastFragment().presentFragment(userProfileActivity);
    }

    /**
     * Turns a list position into a dialog index. With 3 recommended users in the main folder, row
     * 5 gives 2; rows 0 to 2 come back unchanged, so a result is a dialog index only for rows past
     * the recommendations.
     */
    private int toDialogPosition(int position){
        if(getRecommendedUsers().size() > 0 && folderId == FOLDER_MAIN){
            if(position>=getRecommendedUsers().size()){
                return position - getRecommendedUsers().size();
            }
        }
        return position;
    }

    /**
     * Sends a delete request for the user at this row; the local copy makes the callback remove
     * that user even if selectedUser changes meanwhile.
     */
    private void hideRecommendation(int position){
        selectedUser = (TLRPC2.ContactUser) getItem(position);
        TLRPC2.DeleteContactRequest deleteContactRequest = new TLRPC2.DeleteContactRequest();
        deleteContactRequest.user_id = selectedUser.user_id;
        TLRPC2.ContactUser user = selectedUser;

        ConnectionsManager.getInstance(currentAccount).sendRequest(deleteContactRequest, (response, error) -> onRemoveResult(user, error));
    }

    /**
     * Only the first dialog decides, because the loop breaks after one pass: a pinned first dialog
     * gives the top colour, otherwise the item colour. An empty list leaves the colour unchanged.
     */
    private void updateTopBackground(){
        if(getRecommendedUsers().size() > 0){
            for (TLRPC.Dialog2 dialog : getDialogsList()) {
                if(dialog.pinned){
                    recommendView.setBackgroundColor(Theme.getColor("key_recommend_friends_dialog_top"));
                }else{
                    recommendView.setBackgroundColor(Theme.getColor("key_recommend_friends_dialog_item_bg"));
                }
                break;
            }
        }


    }

    /**
     * Clears the caller's list in place; the null check covers a null list passed to the
     * constructor.
     */
    public void clearSelection(){
        if(selectedIds!=null) {
            selectedIds.clear();
        }
    }

    /**
     * In select-all mode a fresh empty list is returned, which hides the recommendations and
     * removes the position offset everywhere else.
     */
    public ArrayList<TLRPC2.ContactUser> getRecommendedUsers(){
        return selectMode == SELECT_MODE_ALL ? new ArrayList<>(0) : MessagesController.getDefaultInstance().recommendedUsers;
    }


    /**
     * With 2 recommended users in the main folder, row 1 returns the second user and row 4 returns
     * dialog 2. Rows outside the dialog list, such as footer, count or spacer rows, return null.
     */
    public Object getItem(int position) {
        if(getRecommendedUsers().size() > 0 && folderId == FOLDER_MAIN){
            if(position < getRecommendedUsers().size()){
                return getRecommendedUsers().get(position);
            }else{
                position = position - getRecommendedUsers().size();
            }
        }

        ArrayList<TLRPC.Dialog2> arrayList = getDialogsList();
        return position < 0 || position >= arrayList.size() ? null : arrayList.get(position);
    }

    /**
     * Also reports a change whenever the last count was exactly one row, the size of a folder
     * showing only its footer or count row.
     */
    public boolean isCountChanged() {
        return lastItemCount != getItemCount() || lastItemCount == 1;
    }

    @Override
    public int getItemCount() {
        // A logged-out account shows no rows at all.
        if(UserConfig.getInstance(currentAccount).isLoggedOut()){
            return 0;
        }

        int count = 0;
        if(folderId == FOLDER_MAIN){
            count = count + getRecommendedUsers().size();
        }
        count = count + getDialogsList().size();

        // An empty folder that is still loading shows nothing, not even the footer.
        if (getDialogsList().size() == 0 && MessagesController.getInstance(currentAccount).getDialogsLoading().get(folderId)) {
            return 0;
        } else {
            // Adds one row after the dialogs: the loading footer while more can be fetched, or the
            // count row once the end is reached and something exists.
            if (!MessagesController.getInstance(currentAccount).getDialogsEndReached().get(folderId) || count > 0) {
                count++;
            }
        }

        // Example: main folder, 2 recommendations, 5 dialogs, end reached gives 7 plus the count
        // row = 8, then 9 here and 10 below. Rows 8 and 9 become spacers.
        if (folderId == 0 && count != 0) {
            count++;
        }

        // Even an empty main folder with the end reached keeps this one row, which getItemViewType
        // makes the count row.
        if (folderId == FOLDER_MAIN) {
            count ++;
        }
        lastItemCount = count;
        return count;
    }

    /**
     * Ids come from the position, not the dialog: with 2 recommendations, row 5 gets id 3.
     */
    @Override
    public long getItemId(int position) {
        return toDialogPosition(position);
    }

    /**
     * Footer and count rows cannot be selected; dialog, recommendation and spacer rows can.
     */
    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        if (type==VIEW_TYPE_FOOTER) return false;
        return (type != VIEW_TYPE_COUNT);
    }

    /**
     * After removing the recommendation offset, index == dialog count is the footer while loading
     * or the count row once the end is reached, larger indexes are spacers, and smaller ones are
     * dialogs.
     */
    @Override
    public int getItemViewType(int position) {
        if(getRecommendedUsers().size() > 0 && folderId == FOLDER_MAIN){
            if(position <getRecommendedUsers().size()){
                return VIEW_TYPE_AD;
            }else{
                 position = position - getRecommendedUsers().size();
            }
        }
        if (!MessagesController.getInstance(currentAccount).getDialogsEndReached().get(folderId) && position == getDialogsList().size()) {
            return VIEW_TYPE_FOOTER;
        }else if(MessagesController.getInstance(currentAccount).getDialogsEndReached().get(folderId) && position == getDialogsList().size()){
            return VIEW_TYPE_COUNT;
        }else if(position > getDialogsList().size()){
            return VIEW_TYPE_SPACER;
        }
        return VIEW_TYPE_DIALOG;
    }



    public void setReordering(boolean value) {
        reordering = value;
    }

    /**
     * Swaps pinnedNum between the two dialogs so the pin order follows the drag, then swaps them
     * in the list before notifying, so rebinding reads the new order. With one recommendation,
     * moving row 4 to 3 swaps dialogs 3 and 2.
     */
    @Override
    public void notifyItemMoved(int fromPosition, int toPosition) {
        ArrayList<TLRPC.Dialog2> dialogs;
        dialogs = getDialogsList();

        int fromDialogPosition = toDialogPosition(fromPosition);
        int toDialogPosition = toDialogPosition(toPosition);

        TLRPC.Dialog2 fromDialog = dialogs.get(fromDialogPosition);
        TLRPC.Dialog2 toDialog = dialogs.get(toDialogPosition);

        int oldNum = fromDialog.pinnedNum;
        fromDialog.pinnedNum = toDialog.pinnedNum;
        toDialog.pinnedNum = oldNum;
        Collections.swap(dialogs, fromDialogPosition, toDialogPosition);
        super.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onButtonLongPress(DialogCell cell) {

    }

    public void setDecorDrawable(DecorDrawable decorDrawable) {
        this.decorDrawable = decorDrawable;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_DIALOG:
                DialogCell cell = (DialogCell) holder.itemView;


                // The dialog index drives both the separator choice and the index given to the
                // cell.
                int pos = toDialogPosition(position);

                // The last dialog is drawn without a separator.
                cell.useSeparator = pos != getDialogsList().size() - 1;
                TLRPC.Dialog2 dialog = (TLRPC.Dialog2) getItem(position);

                if (AndroidUtilities.isTablet()) {
                    cell.setDialogSelected(dialog.id == openDialogId);
                }

                // Checkbox visibility follows selectMode as described at SELECT_MODE_ALL.
                if(selectMode == SELECT_MODE_ALL){
                cell.setCheckBoxVisible(true);
                }else if (dialog instanceof TLRPC.TgDialogHeader && selectMode == 1 || !(dialog instanceof TLRPC.TgDialogHeader) && selectMode == SELECT_MODE_ADS && DialogUtils.isSelectable(dialog)){
                cell.setCheckBoxVisible(true);

                }else{
                    cell.setCheckBoxVisible(false);
                }

                // Ad items get their ad binding and checked state from selectedAds; every other
                // dialog gets the self flag, the pin highlight, its dialog binding and its checked
                // state from selectedIds.
                if(dialog instanceof TLRPC.AdItem){
                    cell.setAdItem((TLRPC.AdItem) dialog, pos);
                    cell.setChecked(selectedAds.contains(dialog),false);
                }else{
                if (UserConfig.getInstance(currentAccount).getClientUserId() == dialog.id) {
                    cell.setIsSelf(true);
                } else {
                    cell.setIsSelf(false);
                }

                    cell.setHighlightPinned(highlightPinned);

                cell.setDialog(dialog, pos, 0, folderId);
                cell.setChecked(isDialogSelected(position, dialog),false);
                }
                // Изменение видимости диалога в сообщениях
                if(isHiddenDialog(dialog)){
                    // A hidden entry keeps its row but collapses to GONE, so positions elsewhere
                    // stay in step with the dialog list.
                    cell.setVisibility(View.GONE);
                }else{
                    cell.setVisibility(View.VISIBLE);
                }
                break;
            case VIEW_TYPE_SEARCH:
                SearchView cell3 = (SearchView) holder.itemView;
                break;
            case VIEW_TYPE_FOOTER:
                LoadingCell cell2 = (LoadingCell) holder.itemView;
                // The footer hides only for one particular connection state together with the end
                // being reached; otherwise it shows.
                if (ConnectionsManager.getInstance(currentAccount).getConnectionState() == 3 && MessagesController.getInstance(currentAccount).getDialogsEndReached().get(folderId)) {
                    cell2.setVisibility(View.GONE);
                } else {
                    cell2.setVisibility(View.VISIBLE);
                }
                break;
            case VIEW_TYPE_COUNT:
                TextView countTextView = (TextView) holder.itemView;
                int count = 0;

                if (getDialogsList() != null) {
                    // A header entry at the front of the main folder is not counted: 6 entries
                    // with a header first show 5.
                    if(folderId == FOLDER_MAIN && getDialogsList().size() > 0 && getDialogsList().get(0) instanceof TLRPC.TgDialogHeader){
                        count = getDialogsList().size() -1;
                    }else{
                        count = getDialogsList().size();
                    }
                    String countText = String.format(LocaleController.getString("ChatCount", R.string.ChatCount), count);
                    countTextView.setText(countText);
                    // A count of zero hides the label but keeps the row.
                    countTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                }

                break;
            case VIEW_TYPE_AD:
                recommendView = (ChatRecommendFriendItemView) holder.itemView;
                if(getRecommendedUsers().size() > 0) {
                    // Recolours before binding, so each recommendation row's colour reflects the
                    // current first dialog.
                    updateTopBackground();
                    recommendView.bind((TLRPC2.ContactUser) getItem(position));

                    // Only the last recommendation row shows the long bottom line that separates
                    // the block from the dialogs.
                    if (position != getRecommendedUsers().size() - 1) {
                        recommendView.longBottomLine.setVisibility(View.GONE);
                    } else {
                        recommendView.longBottomLine.setVisibility(View.VISIBLE);
                    }

                    // The listeners capture this bind's position, and each click handler looks up
                    // the user again with getItem at that position.
                    recommendView.setOnItemClickListener(view -> {
                        onProfileClick(position,view);
                    });
                    recommendView.setOnAddClickListener(view -> {
                        onAddClick(position,view);
                    });
                    recommendView.setOnRemoveClickListener(view -> {
                        onDismissClick(position,view);
                    });
                }
                break;
        }

    }

    /**
     * Case 0 and case 1 are VIEW_TYPE_DIALOG and VIEW_TYPE_FOOTER written as literals.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                DialogCell cell = new DialogCell(currentAccount, context, true);
                // The decor drawable is only handed to cells at creation, so setDecorDrawable must
                // come before cells are built.
                cell.setDecorDrawable(decorDrawable);
                cell.setDelegate(this);
                cell.attachFragment(true, fragment);
                view = cell;

                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                view.setBackgroundColor(Theme.getColor("dialog_item_background"));
                break;
            case 1:
                view = new LoadingCell(context,null);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                break;
            case VIEW_TYPE_SEARCH:
                SearchView searchView = new SearchView(parent.getContext());
                searchView.setNeedCancelButton(true);
                searchView.setHint(LocaleController.getString("SearchContactOrUserName", R.string.SearchContactOrUserName));
                view = searchView;
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                break;

            case VIEW_TYPE_COUNT:
                TextView countTextView = new TextView(context);

                countTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);;
                countTextView.setPadding(0, AndroidUtilities.dp(13f), 0, AndroidUtilities.dp(13f));
                countTextView.setGravity(Gravity.CENTER);
                countTextView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

                countTextView.setTextColor(Theme.getColor("key_contacts_count"));
                view = countTextView;
                break;
            case VIEW_TYPE_SPACER:
                View spacerView = new View(context){
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // Sizes the spacer so the list can scroll an extra archive row, or fill
                        // the screen, when the dialogs are short.
                        int count = getDialogsList().size();
                        boolean isArchive = MessagesController.getInstance(currentAccount).hasHiddenArchive();
                        View view = (View) getParent(); //recyclerview in this case
                        int blockAttrs = view.getPaddingTop();
                        int paddingHight = 0;
                        // Without dialogs, or with neither top padding on the parent nor a hidden
                        // archive, the spacer measures zero.
                        if (count != 0 && (blockAttrs != 0 || isArchive)) {
                            // The available height falls back from the measure spec to the
                            // parent's measured height, then to the display height minus action
                            // bar and status bar.
                            int actionBar = MeasureSpec.getSize(heightMeasureSpec);
                            if(actionBar == 0){
                                actionBar = view.getMeasuredHeight();
                            }
                            if(actionBar == 0){
                                actionBar = AndroidUtilities.displaySize.y - ActionBarView.getActionBarHeight() - AndroidUtilities.statusBarHeight;
                            }

                            // Row height is 72dp without a hidden archive, and with one it is 90dp
                            // for up to 3 dialogs, otherwise 75dp.
                            int dialogHeight = AndroidUtilities.dp(isArchive ?  count <= 3 ? 90:75 : 72);

                            // Adds one pixel for each gap between rows.
                            int allDialogs = (dialogHeight * count) + (count - 1);

                            int archiveHeight = isArchive ? dialogHeight + 1 : 0;

                            // At density 1 with a hidden archive, 5 dialogs and 1000px available:
                            // 379px of rows, so the spacer is 1000 - 379 + 76 = 697px, less the
                            // status bar if the parent has top padding.
                            if(allDialogs < actionBar){
                                paddingHight = actionBar-allDialogs + archiveHeight;
                                if(blockAttrs != 0){
                                    paddingHight-= AndroidUtilities.statusBarHeight;
                                    if(paddingHight < 0){ paddingHight = 0; }
                                }
                            }else{
                                // When the rows already overflow, the spacer only makes up what is
                                // missing of one archive row, and nothing once the overflow
                                // reaches that height.
                                int offset = allDialogs-(actionBar);
                                if(offset < archiveHeight){

                                    paddingHight = archiveHeight - offset;

                                    if(blockAttrs != 0){
                                        paddingHight-=AndroidUtilities.statusBarHeight;
                                    }
                                    if(paddingHight < 0){
                                        paddingHight = 0;
                                    }
                                }
                            }

                        }
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), paddingHight);
                    }
                };
                view = spacerView;
                break;
            case VIEW_TYPE_AD:
                ChatRecommendFriendItemView adView = new ChatRecommendFriendItemView(context);

                adView.setBackgroundColor(Theme.getColor("key_recommend_friends_dialog_item_bg"));
                adView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

                view = adView;
                break;
            default:
                break;
        }
        return new DialogViewHolder(view);
    }

    /**
     * Reapplies the reorder state and the dialog index each time a cell attaches, since a recycled
     * cell may carry values from an earlier row.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder.itemView instanceof DialogCell) {

            DialogCell cell = (DialogCell) holder.itemView;
            cell.onReorderStateChanged(reordering, false);
            cell.setDialogIndex(toDialogPosition(holder.getAdapterPosition()));
            cell.checkCurrentDialogIndex();
        }
    }

    @Override
    public boolean canClickButtonInside() {
        return false;
    }

    @Override
    public void openHiddenStories() {
    }

    @Override
    public void showChatPreview(DialogCell cell) {

    }

    public void setHighlightPinned(boolean b) {
        highlightPinned = b;
    }

    @Override
    public void onButtonClicked(DialogCell cell) {

    }

    /**
     * Opens the story viewer only when the dialog has stories; the close callback is set first so
     * it is in place when the viewer opens.
     */
    @Override
    public void openStory(DialogCell cell, Runnable callback) {
        if(MessagesController.getInstance(currentAccount).getStoriesController().hasStories(cell.getDialogId())){
            fragment.getStoryViewer().setOnCloseListener(callback);
            fragment.getStoryViewer().open(fragment.getContext(),cell.getDialogId(), StoriesPlaceProvider.of((RecyclerListView) cell.getParent()));
        }
    }

    public void setOpenDialogId(long dialogId) {
        openDialogId = dialogId;
    }

    public void setSelectedAds(ArrayList<TLRPC.AdItem> ads) {
        selectedAds = ads;
    }

    /**
     * Rebinds everything because the mode changes checkboxes and, for select-all, removes the
     * recommendation rows and shifts every position.
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }
}
