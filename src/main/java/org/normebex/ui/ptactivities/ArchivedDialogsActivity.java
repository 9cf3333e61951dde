/*
 * Shows archived dialogs in a fragment. createView sets up the action bar, then builds a
 * FrameLayout that stacks a DialogsView, the action bar, a bottom selection bar and, when present,
 * a stories view, and then attaches the view's listeners. Selection changes reported by the
 * DialogsView update the bottom bar's count and select-all label, and its action callbacks show or
 * hide action bar menu items. Action bar clicks go back to DialogsView methods, chosen by menu id.
 * Observers registered in onFragmentCreate close the screen or refresh the connection state until
 * onFragmentDestroy removes them.
 */
package org.normebex.ui.ptactivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.main.DialogsView;
import org.normebex.ui.miniProgram.MiniProgramUtils;

public class ArchivedDialogsActivity extends MainActivity_V2 implements NotificationCenter.NotificationCenterDelegate{

    /**
     * Assigned first in createView, because setupActionBar and initContentView both read it to
     * build their views.
     */
    private Context context2;
    /**
     * Holds the dialog list and its selection state. It is null until createAdapter runs, which is
     * why most callbacks check it first.
     */
    private DialogsView dialogsAdapter;
    /**
     * Inflated from delete_contacts_layout and pinned to the bottom. It stays hidden until
     * onHideActions sees that selection is armed.
     */
    private RelativeLayout bottomBar2;
    private FrameLayout fragmentView;
    private static String TAG2 = "ArchivedDialogsActivity";
    private TextView selectedCountView;
    private TextView selectAllView;
    /**
     * Passed to the DialogsView constructor to choose which dialog list it shows.
     */
    private int dialogsType = 1;
    private FragmentManager fragmentManager;

    /**
     * Replaces any earlier DialogsView with a new one of dialogsType, wires its selection callback
     * and then calls onBack on it. It must run before initContentView adds the view to
     * fragmentView.
     */
    private void createAdapter() {
        dialogsAdapter = null;
        dialogsAdapter = new DialogsView(this, dialogsType);
        dialogsAdapter.setSelectionListener(new DialogsView.PositionCallback() {
            @Override
            public void onPositionChanged(int action) {
                // The dialog count is 0 when the list is null. For example, with 5 dialogs, action
                // 5 gives UnSelectAll and action 3 gives SelectAll.
                int dialogsCount = dialogsAdapter.getDialogList() == null ? 0 : dialogsAdapter.getDialogList().size();
                // action is the number of selected dialogs, put into the SelectedTitle format.
                // selectedCountView is not null-checked, so this relies on initBottomBar having
                // run before any selection is reported.
                selectedCountView.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), action));
                if (action >= dialogsCount) {
                    if (selectAllView != null && dialogsAdapter != null) {
                        selectAllView.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
                    }
                } else {
                    if (selectAllView != null && dialogsAdapter != null) {
                        selectAllView.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                    }
                }
            }
        });
        dialogsAdapter.onBack();
    }

    /**
     * Looks up the bar and its children inside the inflated layout, starts the bar hidden with the
     * select-all label, and wires that label as a toggle.
     */
    private void initBottomBar(View view) {
        bottomBar2 = view.findViewById(R.id.layoutDeleteContact);
        bottomBar2.setVisibility(View.GONE);
        bottomBar2.setBackgroundColor(Theme.getColor("bottomBarDefault"));
        selectedCountView = bottomBar2.findViewById(R.id.tvSelected);
        TextView deleteButtonView = bottomBar2.findViewById(R.id.tvDelete);
        // The delete button stays hidden on this screen, so the bar shows only the count and
        // select-all.
        deleteButtonView.setVisibility(View.GONE);
        selectAllView = bottomBar2.findViewById(R.id.tvSelectAll);
        selectAllView.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
        selectAllView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If every dialog is already selected, the selection is cleared and the label
                // becomes SelectAll. Otherwise the visible dialogs are selected and the label
                // becomes UnSelectAll. A null or empty list leaves the label and selection
                // unchanged.
                if(dialogsAdapter != null) {
                    ArrayList<TLRPC.Dialog2> dialogList = dialogsAdapter.getDialogList();
                    if(dialogList != null && !dialogList.isEmpty()){
                        if(dialogsAdapter.isAllSelected()){
                            selectAllView.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                            dialogsAdapter.clearSelection();
                        } else {
                            selectAllView.setText(LocaleController.getString("UnSelectAll", R.string.UnSelectAll));
                            dialogsAdapter.selectVisibleDialogs();
                        }
                    }
                }
            }
        });
    }

    /**
     * Requires context2 to be set. The parent's initActionBarButtons runs first, before
     * contactsButton and actionBarView are given listeners here.
     */
    private void setupActionBar(){
        super.initActionBarButtons(context2);
        contactsButton.setSearchListener(new ActionBarMenuItem.ActionBarItemListener() {
            @Override
            public void onSearchExpand() {
            }

            @Override
            public void onSearchCancel() {actionBarView.closeMenusAndKeyboard();}

            @Override
            public void onSearchCollapse() {
                // isInBackground is true only while search is expanded. After collapse, the list's
                // visibility is restored before the action bar is refreshed.
                isInBackground = false;
                if (dialogsAdapter != null) {dialogsAdapter.updateListVisibility();}
                refreshActionBar();
            }

            @Override
            public void onSearchExpanded() {
                isInBackground = true;
                if (dialogsAdapter != null) {
                    // Search starts with a null query. After that, each text change filters with
                    // the field's full current text, not just the change.
                    dialogsAdapter.startSearch(null);
                }
                refreshMenu(1);
            }

            @Override
            public void onTextChanged(EditText editText) {
                String s = editText.getText().toString();
                if (dialogsAdapter != null) {dialogsAdapter.filterDialogs(s);}
            }
        });
        actionBarView.setBackDrawable(Theme.backDrawable);
        actionBarView.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Every menu click is ignored while no DialogsView exists.
                if (dialogsAdapter == null) return;
                // Id -1 is the back item. When selection is armed it only leaves selection mode;
                // otherwise it closes the fragment.
                if (id == -1) {
                    if (dialogsAdapter.getSelectionArmed()){
                        dialogsAdapter.clearSelectionState(0);
                    } else {
                        finishFragment();
                    }
                } else if (id == searchMenuId || id == qrMenuId) {
                    dialogsAdapter.enterSearchMode();
                }else if (id == archiveId) {
                    dialogsAdapter.hideSelectedAds();
                } else if (id == muteId) {
                    dialogsAdapter.unarchiveSelected();
                }else if (id == unmuteId) {
                    dialogsAdapter.archiveSelected();
                } else if (id == pinId) {
                    dialogsAdapter.startAnimating();
                }else if (id == unpinId) {
                    dialogsAdapter.stopAnimating();
                } else if (id == readAllId) {
                    dialogsAdapter.savePendingIds();
                }else if (id == hideActionId) {
                    dialogsAdapter.deleteSelected();
                } else if (id == clearCacheId) {
                    dialogsAdapter.markSelectedRead();
                }else if (id == setUnreadId) {
                    dialogsAdapter.applySelectedAction();
                } else if (id == setReadId) {
                    dialogsAdapter.applySelectionState();
                }else if (id == groupMenuId) {
                    dialogsAdapter.openFirstSelected();
                } else if (id == privateMenuId) {
                    dialogsAdapter.openFirstSelected();
                }
            }
        });
        actionBarView.setTitle(LocaleController.getString("ArchivedChats", R.string.ArchivedChats));
        // Hides every menu item, then passes a list holding only qrMenuId to updateMenuItemsByIds.
        // It also passes false to updateSecondaryMenuItem for the chat and search items.
        if(actionBarBuilder != null){
            actionBarBuilder.hideAllMenuItems();
            ArrayList<Integer> excluded = new ArrayList<>();
            excluded.add(qrMenuId);
            actionBarBuilder.updateMenuItemsByIds(excluded, false);
            actionBarBuilder.updateSecondaryMenuItem(chatMenuId, false);
            actionBarBuilder.updateSecondaryMenuItem(searchMenuId, false);
        }
        actionBarView.setTitleListener(new ActionBarView.TitleChangedListener() {
            @Override
            public void onTitleChanged(boolean hasOverlayTitle, boolean hasOverlaySubTitle) {
                // A title or subtitle overlay counts as disabled. DialogsView is updated only when
                // this differs from getDragDisabled, so repeated callbacks with the same state do
                // nothing.
                boolean disabled = hasOverlaySubTitle || hasOverlayTitle;
                if(disabled != dialogsAdapter.getDragDisabled()){
                    dialogsAdapter.setIgnoreScroll(disabled);
                    dialogsAdapter.updateConnectionState(false);
                }
            }
        });
    }

    /**
     * Turns DialogsView events into action bar menu changes. It does nothing when the view is
     * null, so createView calls it after initContentView.
     */
    private void setAdapterListener(){
        if(dialogsAdapter != null) {
            dialogsAdapter.setActionListener(new DialogsView.DialogsViewListener() {
                @Override
                public void onItemChanged(int count, boolean isAds, boolean changed) {
                    // A positive count passes the archive and more ids to updateMenuItemsByIds. A
                    // count of 0 passes six ids to updateMenuVisibility and leaves selection mode
                    // if it is armed.
                    if (count > 0) {
                        if(actionBarBuilder != null) {
                            ArrayList<Integer> excluded = new ArrayList<>();
                            excluded.add(archiveId);
                            excluded.add(moreMenuId);
                            actionBarBuilder.updateMenuItemsByIds(excluded, false);
                        }
                    } else {
                        if(actionBarBuilder != null) {
                            ArrayList<Integer> excluded = new ArrayList<>();
                            excluded.add(archiveId);
                            excluded.add(muteId);
                            excluded.add(unmuteId);
                            excluded.add(moreMenuId);
                            excluded.add(pinId);
                            excluded.add(unpinId);
                            actionBarBuilder.updateMenuVisibility(excluded, false);
                        }
                        if(dialogsAdapter != null && dialogsAdapter.getSelectionArmed()){
                            dialogsAdapter.clearSelectionState(0);
                        }
                    }
                }

                @Override
                public void onHideActions() {
                    // Resets the shown count to 0, then switches between selection mode (bar
                    // visible, subtitle hidden, suppressMenu true) and normal mode.
                    if (actionBarView != null && dialogsAdapter != null){
                        if(selectedCountView != null){
                            selectedCountView.setText(String.format(LocaleController.getString("SelectedTitle", R.string.SelectedTitle), 0));
                        }
                        if(dialogsAdapter.getSelectionArmed()){
                            actionBarBuilder.applySelectionMode(true, false);
                            actionBarBuilder.setSubtitleVisible(false);
                            suppressMenu = true;
                            bottomBar2.setVisibility(View.VISIBLE);
                            selectAllView.setText(LocaleController.getString("SelectAll", R.string.SelectAll));
                        } else {
                            actionBarBuilder.applySelectionMode(false, true);
                            actionBarBuilder.setSubtitleVisible(true);
                            bottomBar2.setVisibility(View.GONE);
                            // This applies the zero-count menu state. Selection is not armed in
                            // this branch, so the clearSelectionState step inside onItemChanged is
                            // skipped.
                            onItemChanged(0, false, false);
                            suppressMenu = false;
                        }
                        // refreshMenu runs after either branch so the menu reflects the new
                        // suppressMenu value.
                        refreshMenu(2);
                    }
                }
                @Override
                public void onCountChanged(int count) { }

                @Override
                public void onItemClicked(int count, @Nullable RecyclerView view) { }

                @Override
                public void onLayoutChanged(boolean multi, boolean private_) {
                    if(actionBarBuilder != null){
                        if(multi){
                            if(private_){
                                actionBarBuilder.setSubMenuItemShown(moreMenuId, groupMenuId, false);
                                actionBarBuilder.setSubMenuItemVisibility(moreMenuId, privateMenuId, false);
                            } else {
                                actionBarBuilder.setSubMenuItemShown(moreMenuId,privateMenuId,  false);
                                actionBarBuilder.setSubMenuItemVisibility(moreMenuId, groupMenuId, false);
                            }
                        } else {
                            ArrayList<Integer> excluded = new ArrayList<>(2);
                            excluded.add(privateMenuId);
                            excluded.add(groupMenuId);
                            actionBarBuilder.setSubMenuVisibilityExcept(moreMenuId, excluded, false);
                        }
                    }
                }

                @Override
                public void onDragChanged(boolean dragged) {
                    if(actionBarBuilder != null) {
                        if (dragged) {
                            actionBarBuilder.updateMenuItemVisibility(muteId, false);
                            actionBarBuilder.updateMenuItemById(unmuteId, false);
                        } else {
                            actionBarBuilder.updateMenuItemVisibility(unmuteId, false);
                            actionBarBuilder.updateMenuItemById(muteId, false);
                        }
                    }
                }

                @Override
                public void onFolderChanged(int folderId) {
                }

                @Override
                public void onMenuUpdate(boolean isUnpin, int isArchived) {
                    if(actionBarBuilder != null){
                        if (isUnpin) {
                            actionBarBuilder.updateMenuItemVisibility(pinId, false);
                            actionBarBuilder.updateMenuItemById(unpinId, false);
                        } else {
                            actionBarBuilder.updateMenuItemById(pinId, false);
                            actionBarBuilder.updateMenuItemVisibility(unpinId, false);
                        }
                        if (isArchived == 0) {
                            actionBarBuilder.updateMenuItemById(pinId, false);
                            actionBarBuilder.updateMenuItemById(unpinId, false);
                        }
                    }
                }

                @Override
                public void onEditModeChanged(boolean enter) {
                    if(actionBarBuilder != null){
                        if(!enter){
                            actionBarBuilder.setSubMenuItemVisibility(moreMenuId, clearCacheId, false);
                        } else {
                            actionBarBuilder.setSubMenuItemShown(moreMenuId, clearCacheId, false);
                        }
                    }
                }

                @Override
                public void onFolderChanged(boolean show) {
                    if(actionBarBuilder != null){
                        actionBarBuilder.setSubMenuItemVisibility(moreMenuId, readActionId, false);
                    }
                }

                @Override
                public void onSelectionCleared() { }

                @Override
                public void onActionsChanged(boolean unread) {
                    if(actionBarBuilder != null){
                        if(unread){
                            actionBarBuilder.setSubMenuItemShown(moreMenuId, setReadId, false);
                            actionBarBuilder.setSubMenuItemVisibility(moreMenuId, setUnreadId, false);
                        } else {
                            actionBarBuilder.setSubMenuItemShown(moreMenuId, setUnreadId, false);
                            actionBarBuilder.setSubMenuItemVisibility(moreMenuId, setReadId, false);
                        }
                    }
                }

                @Override
                public void onEnableActions(boolean enable) { }
                @Override
                public void onRefreshingChanged(boolean refreshing) {
                    if(actionBarBuilder != null){
                        if(refreshing){
                            actionBarBuilder.setSubMenuItemVisibility(moreMenuId, hideActionId, false);
                        } else {
                            actionBarBuilder.setSubMenuItemShown(moreMenuId, hideActionId, false);
                        }
                    }
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initContentView(){
        createAdapter();
        fragmentView = new FrameLayout(context2);
        View contentLayout = fragmentView;
        fragmentView.addView(dialogsAdapter, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Inflated with a null parent, so it takes its layout params from the addView call below.
        View view = getParentActivity().getLayoutInflater().inflate(R.layout.delete_contacts_layout, null);
        ((FrameLayout) contentLayout).addView(actionBarView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        FrameLayout.LayoutParams params = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 49);
        params.gravity = Gravity.BOTTOM;
        fragmentView.addView(view, params);
        if (storiesView != null) {
            // Turning off child clipping lets the stories view draw outside its own bounds.
            fragmentView.setClipChildren(false);
            fragmentView.addView(storiesView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 81.0F, Gravity.TOP, 0.0F, 0.0F, 0.0F, 0.0F));
        }
        initBottomBar(view);
    }

    @Override
    public boolean onBackPressed() {
        if(dialogsAdapter != null) {
            return dialogsAdapter.isLoading();
        } else {
            finishFragment();
            return true;
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // Both observers are removed in onFragmentDestroy, and their events arrive in
        // didReceivedNotification.
        getNotificationCenter().addObserver(this, NotificationCenter.finishArchive);
        getNotificationCenter().addObserver(this, NotificationCenter.connectionChanged);
        // The mini program setting is set to false at creation and to true on every resume.
        MiniProgramUtils.updateMiniprogramSetting(false);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MiniProgramUtils.updateMiniprogramSetting(true);
        if(dialogsAdapter != null){
            // On each resume the existing list gets onHide2, and the keyboard is hidden for the
            // currently focused view.
            dialogsAdapter.onHide2();
        }
        AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.finishArchive);
        getNotificationCenter().removeObserver(this, NotificationCenter.connectionChanged);
    }

    @Override
    public void onTransitionAnimationEnd() {

    }

    @Override
    public View createView(Context context) {
        context2 = context;
        setupActionBar();
        fragmentManager = getFragmentManager();
        initContentView();
        setAdapterListener();
        dialogsAdapter.updateConnectionState(false);
        return fragmentView;
    }

    @Override
    public void onEmptyHook() {
        // The title is blank when the client is activated and the stories view has no stories;
        // otherwise it shows ArchivedChats.
        if (getUserConfig().isClientActivated() && !storiesView.hasStories()) {
            actionBarView.setTitle("");
        } else {
            actionBarView.setTitle(LocaleController.getString("ArchivedChats", R.string.ArchivedChats));
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.finishArchive) {
            finishFragment();
        } else if (id == NotificationCenter.connectionChanged) {
            if (dialogsAdapter != null) {dialogsAdapter.updateConnectionState(false);}
        }
    }


}
