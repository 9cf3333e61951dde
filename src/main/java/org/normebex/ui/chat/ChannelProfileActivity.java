/*
 * Builds the profile screen of a group or channel. The screen is a RecyclerListView of info rows
 * that ends in a tab pager holding a member list and shared-media pages. Above it sits a header of
 * avatar, title, subtitle, labels and a row of action buttons. onFragmentCreate reads chat_id,
 * gets the chat (from storage on a worker thread if it is not cached), asks for full info and
 * registers NotificationCenter observers. didReceivedNotification then stores chatFull and runs
 * updateParticipantsList, updateInfo and updateRowPositions, whose row indexes ParticipantAdapter
 * reads. Scrolling feeds scrollOffset into updateHeaderLayout, which places the header and starts
 * headerAnimator; applyCollapseProgress draws that animator's frames.
 */
package org.normebex.ui.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import x260ky.m720gs.a2m0t.wz00h.R;
import kotlin.Unit;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.AvatarMerger;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.DialogsActivity;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.VerifiedDrawable;
import org.normebex.ui.moment.ui.MomentLocationActivity;
import org.normebex.ui.myviews.LoadingView;
import org.normebex.ui.nearby.NearbyCache;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import androidx.annotation.NonNull;
import io.dalberia.app.databinding.DialogNicknameBinding;
import java.util.concurrent.Semaphore;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.MemberRightsSheet;
import org.normebex.ui.components.AlertsCreator;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.core.graphics.ColorUtils;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.Cells.ListUtils;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.HeaderCell;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.SharedMediaLayout;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import androidx.core.content.ContextCompat;
import org.normebex.messenger.ChatInviteRequest;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.GroupCreateActivity;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.components.BulletinFactory;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.PopupWindow;
import androidx.recyclerview.widget.RecyclerView;
import org.normebex.messenger.DialogMarkRequest;
import org.normebex.messenger.MessagesController;
import org.normebex.ui.ActionBar.ActionBarMenu2;
import org.normebex.ui.ActionBar.ActionBarMenuSubItem;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.Cells.CheckBoxCell2;
import org.normebex.ui.ChatUsersActivity;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.SnackView;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import org.normebex.messenger.DialogMessages;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.query.MediaDataController;
import org.normebex.ui.ActionBar.BackDrawable;
import org.normebex.ui.components.ImageUpdater;
import org.normebex.ui.components.Interpolators;
import org.normebex.ui.components.SeekBarView;
import org.normebex.ui.components.dialog.qrcodeDialog.QrCodeDialog;
import android.view.VelocityTracker;
import androidx.recyclerview.widget.LinearLayoutManager;
import eightbitlab.com.blurview.BlurTarget;
import eightbitlab.com.blurview.BlurView;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.ui.ChatActivity;
import android.widget.Space;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import org.normebex.messenger.FragmentFactory;
import org.normebex.messenger.browser.DrawableUtils;
import org.normebex.ui.SizeUtils;
import android.text.SpannableString;
import org.normebex.ui.Cells.ActionRowCell;
import org.normebex.ui.Cells.GroupLabelCell;
import org.normebex.ui.Cells.GroupParticipantsCell;
import org.normebex.ui.Cells.InfoRowCell;
import org.normebex.ui.Cells.UserStatsCell;
import org.normebex.ui.chat.profile.ExpandableBioView;
import org.normebex.ui.chat.profile.ProfileDetailRow;
import org.normebex.ui.moment.messenger.TextLinkifier;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import org.normebex.messenger.ImageReceiver;
import android.text.TextPaint;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import io.dalberia.app.databinding.ItemMemberBinding;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.Stories.StoryController;
import org.normebex.ui.Cells.UserCell2;

/**
 * The fragment is a NotificationCenterDelegate, so didReceivedNotification receives the chat,
 * member, tag and media events registered in onFragmentCreate and onResume. It is also a
 * DialogsActivityDelegate, so didSelectDialogs can open a chat picked in a DialogsActivity. Most
 * state is kept in plain fields shared by the header, the adapters and the notification handler,
 * and is touched only on the main thread after the network callbacks hop there.
 */
public class ChannelProfileActivity extends BaseFragment  implements NotificationCenter.NotificationCenterDelegate, DialogsActivity.DialogsActivityDelegate {

    /** args: chat_id, the group or channel shown; fromNearby when a nearby list opened it. */
    public ChannelProfileActivity(Bundle args) {
        // BaseFragment stores the bundle as arguments; onFragmentCreate reads chat_id and
        // fromNearby from it, and returns false when chat_id is 0, so the screen is not opened.
        super(args);
    }

    /**
     * The action-button row under the title. createView creates it and adds it to the root.
     * observeLayoutReady replaces it with the list row at headerRow when that row is a ButtonRow.
     * updateHeaderLayout moves it every frame, and the menu code calls selectItem and setMuteState
     * on it.
     */
    private ButtonRow headerView;
    /**
     * The tab strip and pager, created lazily by ParticipantAdapter when it first builds a type 8
     * row. Later binds reuse this one instance, so every page in pages lives inside it. Before
     * that row exists it is null, and callers check for that.
     */
    private BottomTabsLayout footerView;

    /**
     * The chat being shown. updateInfo and the CHAT_INFO_DID_LOAD handler replace it with
     * MessagesController's copy when one exists. onFragmentCreate returns false if it stays null,
     * so the later code reads it without checks.
     */
    private TLRPC.Chat chat;
    /**
     * Full chat info. It arrives after the view is built, through setChatFull or
     * CHAT_INFO_DID_LOAD, so most readers test it for null first. Its participants list is what
     * participantOrder indexes into.
     */
    private TLRPC.ChatFull chatFull;
    /**
     * Invite preview set by setChatInvite. When present, onAddClick joins through the invite hash
     * rather than adding the current user. updateInfo also uses it for the location footer and the
     * tag label.
     */
    private TLRPC.ChatInvite channelInfo;
    /**
     * Dialog id of the group this chat migrated from. setChatFull fills it once from
     * migrated_from_chat_id while it is still 0. When it is non-zero, media counts and media loads
     * are also requested for it.
     */
    private long dialogId;
    /**
     * Positive chat id from the arguments; getDialogId returns its negative, the dialog id used
     * for mute, pin and TTL calls.
     */
    private int chatId;
    private AvatarDrawable avatarDrawable;
    private String chatTitle;
    Context context;
    /**
     * Participants keyed by user id, filled by fillParticipantsMap for megagroups. getBannedRights
     * reads the own user's entry from it. onFragmentCreate sets it to null for non-megagroups, and
     * getBannedRights tests for that.
     */
    private HashMap<Integer, TLRPC.ChatParticipant> participantsById = new HashMap<>();
    private DividerView divider;
    HeaderCell floatingButton;
    AvatarImageView avatarView;
    private LoadingView loadingView;
    private FrameLayout rootView;
    private SnackView snackView;
    private boolean keepContent;
    private boolean secondTabState;
    /**
     * Bound to the main looper so a posted runnable runs on the UI thread. onConfigurationChanged
     * uses it to run observeLayoutReady 100 ms later, after the new layout pass.
     */
    private final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());

    /** The members' users came: the list orders them again. */
    private void onParticipantsLoaded(boolean admin, int delay, TLObject response, TLRPC.RpcError error) {
        // The loader calls back on a network thread; runOnUIThread moves the work to the main
        // thread, after delay ms. The delay is 300 on a reload with a non-empty participantsMap
        // and 0 otherwise, see loadParticipants. loadingUsers is cleared whatever the response, so
        // a failed request does not block later loads.
        AndroidUtilities.runOnUIThread(() -> {
            loadingUsers = false;
            if (response instanceof TLRPC.ParticipantsList) {
                // The users are stored before the order is rebuilt, because compareParticipants
                // and the member rows look users up by id in MessagesController.
                getMessagesController().putUsers(((TLRPC.ParticipantsList) response).users, false);
                updateParticipantsList();
            }
        }, delay);
    }

    /** Orders the members for the list as compareParticipants says, then rebuilds the rows. */
    private void updateParticipantsList() {
        // participantOrder holds indexes into chatFull.participants.participants, in display
        // order. It is cleared and refilled on every call, so positions always refer to the
        // current list.
        if (participantOrder == null) {
            participantOrder = new ArrayList<>();
        }
        participantOrder.clear();
        if (chatFull != null && chatFull.participants != null) {
            // Starts from the identity order: a list of three participants gives [0, 1, 2] before
            // sorting.
            for (int a = 0; a < chatFull.participants.participants.size(); a++) {
                participantOrder.add(a);
            }
            // An exception thrown while sorting is logged here, so the page refresh below still
            // runs.
            try {
                java.util.Collections.sort(participantOrder, this::compareParticipants);
            } catch (Exception e) {
                FileLog.error(e);
            }
        }
        // refreshPages calls this while the profile's list binds its rows: the member page is
        // refreshed after that pass, so its new layout reaches the window.
        AndroidUtilities.runOnUIThread(() -> {
            // Only ListContainerView pages hold the member list; the SharedMediaLayout pages are
            // left alone.
            for (ViewGroup page : pages) {
                if (page instanceof ListContainerView) {
                    ((ListContainerView) page).refreshAdapter();
                }
            }
        });
    }

    /** The media action bar came up: the tabs keep their last rows clear of it. */
    private Unit updateHeaderPadding() {
        View tabs = footerView;
        // It returns Unit.INSTANCE because it is handed to setOnShown as a Kotlin function. Only
        // the bottom padding changes, to the action view's measured height; left, top and right
        // stay as they were.
        if (tabs != null && animationListener != null) {
            tabs.setPadding(tabs.getPaddingLeft(), tabs.getPaddingTop(), tabs.getPaddingRight(), animationListener.getMeasuredHeight());
        }
        return Unit.INSTANCE;
    }

    /** How long the chat's messages are kept: a choice sets it at once. */
    private void showAutoDeletePopup(Context context) {
        if (context == null) {
            return;
        }
        // Periods are in seconds: 0 for off, 86400 for one day, 604800 for seven days and 2678400
        // for thirty-one days. Index 0 gets the "never" label and the rest get formatDuration
        // labels. The dialog's which indexes this same array, so labels and values stay aligned.
        final int[] periods = {0, 24 * 60 * 60, 7 * 24 * 60 * 60, 31 * 24 * 60 * 60};
        CharSequence[] items = new CharSequence[periods.length];
        items[0] = LocaleController.getString("AutoDeleteNever", R.string.AutoDeleteNever);
        for (int a = 1; a < periods.length; a++) {
            items[a] = LocaleController.formatDuration(periods[a]);
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
        builder.setItems(items, (dialog, which) -> showAutoDeleteToast(periods[which]));
        showDialog(builder.create());
    }

    private void createPopupMenu() {
        // Builds the popup and its layout. createView calls it once, and showPopupMenu calls it
        // again only if actionBarPopup is null. Items are added later by addMenuItem and
        // addActionItem, which write into popupLayout.
        popupLayout = new ActionBarPopupWindow.ActionBarPopupWindowLayout(context, getResourceProvider());
        actionBarPopup = new ActionBarPopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable plus focusable lets a tap outside the popup close it, and lets the
        // popup take key events such as back.
        actionBarPopup.setOutsideTouchable(true);
        actionBarPopup.setFocusable(true);
    }

    /** Opens the menu the popup layout holds under the button. */
    private void showPopupMenu(View anchor) {
        if (actionBarPopup == null) {
            createPopupMenu();
        }
        // The popup opens as a drop-down under the given view; callers pass the button that opened
        // it.
        actionBarPopup.showAsDropDown(anchor);
    }

    /** The tab page under the header has rows to scroll. */
    private boolean isPageScrollable() {
        RecyclerView page = footerView == null ? null : footerView.getCurrentRecyclerView();
        // Either direction counts. A page whose rows all fit returns false, so onScrolled keeps
        // search mode off for it.
        return page != null && (page.canScrollVertically(1) || page.canScrollVertically(-1));
    }

    private void applyAnimatedFraction(ValueAnimator animator) {
        // Update listener for headerAnimator, which always runs from 0 to 1. lerpArray maps that
        // fraction between animValues[0] and animValues[1], which updateHeaderLayout sets to the
        // current value and the target before each start. For example, animValues {0.4, 0} at
        // fraction 0.5 gives 0.2. startProgress keeps the raw fraction so a reversal can resume
        // from it.
        startProgress = animator.getAnimatedFraction();
        applyCollapseProgress(AndroidUtilities.lerpArray(animValues, startProgress));
    }

    private void onBioExpanded() {
        // The bio row changes height when it expands; requestLayout makes the list measure it
        // again so the rows below move down.
        if (listView != null) {
            listView.requestLayout();
        }
    }

    /** The copy mark beside the title copies the group's name. */
    private void copyTitle() {
        // The toast shows only when addToClipboard reports success; a null chat skips both.
        if (chat != null && AndroidUtilities.addToClipboard(chat.title)) {
            showToast(LocaleController.getString("TextCopied", R.string.TextCopied));
        }
    }

    /** Searches the shared media page shown in the tabs, in a search field over the header. */
    private void showSearch() {
        // Nothing happens on the member page or when no page is selected; search works only on
        // SharedMediaLayout pages.
        ViewGroup page = getCurrentPageView();
        if (!(page instanceof SharedMediaLayout)) {
            return;
        }
        SharedMediaLayout media = (SharedMediaLayout) page;
        // The search view is built once and reused. The callbacks look up the current page on
        // every event instead of keeping media, so after a tab switch the query goes to the newly
        // selected page.
        if (actionBar.getSearchView() == null) {
            actionBar.setupSearchView(LocaleController.getString("Search", R.string.Search), new SearchView.SearchViewCallback() {
                @Override
                public void onQueryChanged(String s) {
                    ViewGroup current = getCurrentPageView();
                    if (current instanceof SharedMediaLayout) {
                        ((SharedMediaLayout) current).filterSearch(s);
                    }
                }

                @Override
                public void onCancelClicked() {
                    ViewGroup current = getCurrentPageView();
                    if (current instanceof SharedMediaLayout) {
                        ((SharedMediaLayout) current).closeSearch();
                    }
                    hideSearchView();
                }
            });
        }
        media.startSearch();
        actionBar.getSearchView().setVisibility(View.VISIBLE);
        // Header and title are hidden while the search field shows; hideSearchView makes them
        // visible again.
        headerLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        actionBar.getSearchView().focusAndShowKeyboard();
    }

    /** Refreshes the rows, and whether the header container shows for the chat. */
    private void updateListAdapter() {
        // The adapter is created in createView, so calls before the view exists (such as from
        // onFragmentCreate) only recount rows.
        if (adapter != null) {
            adapter.notifyAllChanged();
        }
    }

    /**
     * Row indexes read by ParticipantAdapter, recomputed by updateRowPositions. -1 means the row
     * is absent. getItemViewType and isEnabled compare a position against these fields, and the
     * first match decides.
     */
    private int headerRow;
    private int aboutRow;
    private int membersRow;
    private int geoPosition;
    private int notificationsRow;
    private int adminsRow;
    private int adminsRow2;
    private int blockedRow;
    private int actionsRow;
    private int infoSectionRow;
    private int leaveRow;
    private int adminsPosition;
    private int blacklistRow;
    private int bannedPosition;
    private int availableReactionsPosition;
    private int geoFooterRow;
    private int settingsSectionRow;
    /**
     * Running row counter in updateRowPositions. Its final value is the adapter's item count,
     * returned by getItemCount.
     */
    int chatTypeFlag2;
    /**
     * Password settings from the request sent by loadChatFull; onTransferResponse stores them here
     * and pads new_salt.
     */
    private TLRPC.PasswordSettingsBase chatStatus;
    private float headerOffset2 = 0;
    private TextView titleView;
    private TextView subtitleView;
    private TextView statusView;
    /**
     * Header offset used while isExpanded. createTransitionAnimator sets it to bottomPadding or to
     * the current scrollOffset, and setAnimationProgress scales it into scrollOffset.
     */
    private float headerOffset;

    private ImageFilterView avatarView2;
    private LinearLayout actionsLayout;
    private LinearLayout footerLayout;
    private float baseTranslationY;
    /**
     * Starts at -1. Subtitles append an online count only when it is above 1, and the megagroup
     * branch of updateInfo also needs it above 0.
     */
    private int onlineCount = -1;
    androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    /**
     * Users from a CONTACTS_LOADED event, listed after the participants. participantIndexById maps
     * a participant position to an index in this list for rows with no ChatParticipant.
     */
    private ArrayList<TLRPC.User> contactUsers = new ArrayList<>();

    private SparseArray<Integer> rowIndexMap = new SparseArray<>();
    private ArrayList<Integer> participantOrder;
    private SparseArray<Integer> participantIndexById = new SparseArray<>();
    /**
     * MembersAdapter counts participant rows only while this is true.
     */
    private boolean animateAvatar = true;

    /**
     * Whether MembersAdapter shows the add-member row at position 0. updateInfo sets it from
     * canShowAction and rebuilds the member list when it changes, because every member position
     * shifts by one.
     */
    private boolean hasAddButton = false;
    /**
     * Game tag of the chat from ChatObject.getGameTag. When set, its name shows as a yellow label
     * in the header and in the headerRow cell.
     */
    private TLRPC2.GameTagField boundChannel = null;
    private boolean needsLayoutFlag = true;
    /**
     * Reset to 0 by updateRowPositions. The filler row (type 7) subtracts it when sizing
     * emptyHeight.
     */
    private int lastAction;


    /**
     * Pager adapter over the shared pages list. Pages are created once in setupPages and reused,
     * so instantiateItem takes a page out of any old parent before adding it, and destroyItem only
     * removes it from the container.
     */
    private class ProfilePagerAdapter extends PagerAdapter {

        public ProfilePagerAdapter() {}

        @Override
        public void destroyItem(@androidx.annotation.NonNull ViewGroup container, int position, @androidx.annotation.NonNull Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @androidx.annotation.NonNull
        @Override
        public Object instantiateItem(@androidx.annotation.NonNull ViewGroup container, int position) {
            ViewGroup view = pages.get(position);
            // A page can still be attached to the pager from an earlier adapter; addView throws
            // IllegalStateException for a view that already has a parent.
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@androidx.annotation.NonNull View view, @androidx.annotation.NonNull Object object) {
            // instantiateItem returns the page itself as the key, so identity is the match.
            return view == object;
        }
    }

    /**
     * Refreshes the header for the current chat. It returns until createView has built avatarView
     * and titleView. It works out a connection-status text which, when set, takes the subtitle's
     * place. It then reloads chat, builds the subtitle from member and online counts, and sets
     * title, verified mark, type icon, avatar, location footer and labels. It ends with
     * updateHeaderLayout, since the sizes may have changed.
     */
    private void updateInfo() {
        if (avatarView == null) {
            return;
        }
        if (titleView == null) {
            return;
        }
        needsLayoutFlag = true;
        // States 2, 1, 5 and 4 map to WaitingForNetwork, Connecting, Updating and
        // ConnectingToProxy. Any other state leaves statusText null, and the chat's own subtitle
        // is shown.
        int currentConnectionState = getConnectionsManager().getConnectionState();
        String statusText = null;
        if (currentConnectionState == 2) {
            statusText = LocaleController.getString("WaitingForNetwork", R.string.WaitingForNetwork);
        } else if (currentConnectionState == 1) {
            statusText = LocaleController.getString("Connecting", R.string.Connecting);
        } else if (currentConnectionState == 5) {
            statusText = LocaleController.getString("Updating", R.string.Updating);
        } else if (currentConnectionState == 4) {
            statusText = LocaleController.getString("ConnectingToProxy", R.string.ConnectingToProxy);
        }
        // The member page's rows shift with the add row, so they are bound again when it comes or goes.
        boolean addButton = canShowAction();
        if (addButton != hasAddButton) {
            hasAddButton = addButton;
            updateParticipantsList();
        }

        // With chatId 0 the header is left as it is.
        if (chatId != 0) {
            // Labels are rebuilt from scratch below on every call; clearing first keeps them from
            // piling up.
            actionsLayout.removeAllViews();
            // The controller's copy wins when it has one; otherwise chat1 falls back to the held
            // chat, which onFragmentCreate made non-null.
            TLRPC.Chat chat1 = getMessagesController().getChat(chatId);
            if (chat1 != null) {
                chat = chat1;
            } else {
                chat1 = chat;
            }

            // avatarView2 is the small round group-type badge drawn next to the avatar;
            // updateHeaderLayout and applyCollapseProgress move and scale it.
            avatarView2.setElevation(context.getResources().getDimension(R.dimen.groupIconElevation));
            avatarView2.setTranslationZ(context.getResources().getDimension(R.dimen.groupIconZ));
            avatarView2.setBackground(context.getResources().getDrawable(R.drawable.dialog_list_group_circle_bg));
            avatarView2.setImageDrawable(Theme.groupIconDrawable);
            String newSubtitle;
            // For a channel-type chat with full info, megagroups with at most 200 members show the
            // exact count, with the online count added when more than one is online. Larger ones
            // use formatShortNumber, which returns short text and puts the number used for the
            // plural form into result[0]. The digits of result[0] in the plural string are then
            // replaced by the short text. If result[0] were 15 and the text "15K", "15 members"
            // would read "15K members".
            if (ChatObject.isChannel(chat1)) {
                if (chatFull != null && (chat.megagroup || (chatFull.participants_count != 0 && !chat.admin && !chatFull.can_view_participants))) {
                    if (chat.megagroup) {
                        if (chatFull.participants_count <= 200) {
                            if (onlineCount > 1 && chatFull.participants_count >= 0) {
                                // Negative counts are clamped to 0 before formatting.
                                newSubtitle = String.format("%s, %s", LocaleController.formatPluralString("Members", chatFull.participants_count < 0 ? 0 : chatFull.participants_count), LocaleController.formatPluralString("OnlineCount", onlineCount));
                            } else {
                                newSubtitle = LocaleController.formatPluralString("Members", chatFull.participants_count < 0 ? 0 : chatFull.participants_count);
                            }
                        } else {
                            int[] result = new int[1];
                            String shortNumber = LocaleController.formatShortNumber(chatFull.participants_count < 0 ? 0 : chatFull.participants_count, result);
                            if (chat.megagroup) {
                                newSubtitle = LocaleController.formatPluralString("Members", result[0]).replace(String.format("%d", result[0]), shortNumber);
                            } else {
                                newSubtitle = LocaleController.formatPluralString("Subscribers", result[0]).replace(String.format("%d", result[0]), shortNumber);
                            }
                        }
                    } else {
                        int[] result = new int[1];
                        String shortNumber = LocaleController.formatShortNumber(chatFull.participants_count < 0 ? 0 : chatFull.participants_count, result);
                        if (chat.megagroup) {
                            newSubtitle = LocaleController.formatPluralString("Members", result[0]).replace(String.format("%d", result[0]), shortNumber);
                        } else {
                            newSubtitle = LocaleController.formatPluralString("Subscribers", result[0]).replace(String.format("%d", result[0]), shortNumber);
                        }
                    }
                } else {
                    // Without full info (or for a channel whose member list is not offered), a
                    // megagroup shows the lowercase "loading" text, and a channel shows public or
                    // private.
                    if (chat.megagroup) {
                        newSubtitle = LocaleController.getString("Loading", R.string.Loading).toLowerCase();
                    } else {
                        // 0x40: the chat has a public username
                        if ((chat1.flags & 0x40) != 0) {
                            newSubtitle = LocaleController.getString("ChannelPublic", R.string.ChannelPublic).toLowerCase();
                        } else {
                            newSubtitle = LocaleController.getString("ChannelPrivate", R.string.ChannelPrivate).toLowerCase();
                        }
                    }
                }
            } else {
                // Basic groups start from the chat's count and switch to the size of the loaded
                // participant list once chatFull exists.
                int count = chat1.participants_count;
                if (chatFull != null) {
                    count = chatFull.participants.participants.size();
                }
                // Same rule as for megagroups: the online part appears only when more than one
                // member is online.
                if (count >= 0 && onlineCount > 1) {
                    newSubtitle = String.format("%s, %s", LocaleController.formatPluralString("Members", count), LocaleController.formatPluralString("OnlineCount", onlineCount));
                } else {
                    newSubtitle = LocaleController.formatPluralString("Members", count);
                }
            }

            if (chat1.title != null) {
                // The title is set only when its text differs, so an unchanged title does not
                // trigger a new text layout.
                if (!titleView.getText().equals(chat1.title)) {
                    chatTitle = chat1.title;
                    titleView.setText(chatTitle);
                }
            }

            // Verified chats get the mark on the right with 5 dp padding; the else branch clears
            // drawables so a mark from an earlier state goes away.
            if (chat1.verified) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, new VerifiedDrawable(Theme.verifiedDrawable, Theme.verifiedCheckDrawable), null);
                titleView.setCompoundDrawablePadding(AndroidUtilities.dp(5.0F));
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // Puts the lock or unlock icon before the subtitle for channel-type chats; basic
            // groups keep whatever drawable the view had.
            setChatIcon(chat1, subtitleView);

            // A connection status always takes precedence over the member-count subtitle.
            if (statusText != null) {
                subtitleView.setText(statusText);
            } else {

                // This second test decides what reaches the view. A megagroup with at most 200
                // members and someone online shows newSubtitle. Other channel-type chats with full
                // info and a non-zero count rebuild the short-number text. Everything else shows
                // newSubtitle.
                if (chat.megagroup && chatFull != null && chatFull.participants_count <= 200 && onlineCount > 0) {
                    if (!subtitleView.getText().equals(newSubtitle)) {
                        subtitleView.setText(newSubtitle);
                    }
                } else {
                    if (ChatObject.isChannel(chat) && chatFull != null && chatFull.participants_count != 0 && (chat.megagroup || chat.broadcast)) {
                        int[] result = new int[1];
                        String shortNumber = LocaleController.formatShortNumber(chatFull.participants_count < 0 ? 0 : chatFull.participants_count, result);
                        if (chat.megagroup) {
                            subtitleView.setText(LocaleController.formatPluralString("Members", result[0]).replace(String.format("%d", result[0]), shortNumber));
                        } else {
                            subtitleView.setText(LocaleController.formatPluralString("Subscribers", result[0]).replace(String.format("%d", result[0]), shortNumber));
                        }
                    } else {
                        if (!subtitleView.getText().equals(newSubtitle)) {
                            subtitleView.setText(newSubtitle);
                        }
                    }
                }
            }

            // fileLocationBig is kept even when a merged bitmap is shown, because the PhotoViewer
            // check below needs it.
            TLRPC.FileLocation fileLocation = null;
            TLRPC.FileLocation fileLocationBig = null;
            boolean mergedAvatar = false;
            if (chat1.photo != null) {
                fileLocation = chat1.photo.photo_small;
                fileLocationBig = chat1.photo.photo_big;

                if (chat1.photo.users != null) {
                    // A photo that lists users is drawn as one bitmap merged from their avatars,
                    // 42 dp square.
                    Bitmap avatar = AvatarMerger.loadMergedAvatar(chat1.photo.users, AndroidUtilities.dp(42.0F), AndroidUtilities.dp(42.0F));
                    if (avatar != null) {
                        avatarView.setImageBitmap(avatar);
                        // The merged bitmap stays as the avatar; the single photo below is not
                        // set over it.
                        mergedAvatar = true;
                    }
                }
            }

            // Without a merged bitmap, avatarDrawable (filled from chat1) is the placeholder while
            // the small photo loads with the "50_50" filter. A chat without a photo passes a null
            // location and keeps the placeholder.
            if (!mergedAvatar) {
                avatarDrawable.setInfo(chat1);
                avatarView.setImage(fileLocation, "50_50", avatarDrawable);
            }
            // The small avatar is hidden while the photo viewer is showing this chat's big photo.
            avatarView.getImageReceiver().setVisible(!PhotoViewer.getInstance().isShowingImage(fileLocationBig), false);
            // The HeaderCell shows the full-size photo when the header is pulled open; it gets
            // both the big and the small location.
            floatingButton.setPhotos(getChatPhotoBig(), getSmallPhoto());

            // Admins see the footer line with the chat description in statusView. Others see it
            // only when the invite preview carries a non-empty address.
            if (ChatObject.hasAdminRights(chat)) {
                footerLayout.setVisibility(View.VISIBLE);
                statusView.setText(ChatObject.getDescription(chatFull));
            } else {
                if (channelInfo == null || channelInfo.inputGeoPoint == null || TextUtils.isEmpty(channelInfo.inputGeoPoint.address)) {
                    footerLayout.setVisibility(View.GONE);
                } else {
                    footerLayout.setVisibility(View.VISIBLE);
                }
            }

            // The && conditions bind before ||, so the game label is considered when the chat has
            // tag codes or the user may change info, and it is added only if boundChannel is set.
            if (chatFull != null && chatFull.tagCodes != null && !chatFull.tagCodes.isEmpty() || ChatObject.canChangeInfo(chat)) {
                if (boundChannel != null) {
                    actionsLayout.addView(createLabel(2, boundChannel.name, R.drawable.icon_list_game), LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 22, Gravity.CENTER_VERTICAL, 5.0F, 0.0F, 0.0F, 0.0F));
                }
            }

            // A public link shows as a blue type 1 label with no icon (-1). Otherwise the invite
            // preview's tags are joined with commas into one label.
            if (ChatObject.hasPublicLink(chat)) {
                actionsLayout.addView(createLabel(1, ChatObject.getPublicLink(chatFull), -1), LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 22, Gravity.CENTER_VERTICAL, 5.0F, 0.0F, 0.0F, 0.0F));
            } else {
                if (channelInfo != null && channelInfo.tagCodes.size() > 0) {
                    actionsLayout.addView(createLabel(1, TextUtils.join(", ", getMessagesController().resolveTags(channelInfo.tagCodes)), -1), LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 22, Gravity.CENTER_VERTICAL, 5.0F, 0.0F, 0.0F, 0.0F));
                }
            }
            // Texts and labels may have changed size, so the header is placed again.
            updateHeaderLayout();
        }
    }

    private void pickLocation() {
        // Only connection state 3 lets the picker open; any other state shows InternetError. Users
        // who cannot change info are stopped next.
        if (getConnectionsManager().getConnectionState() != 3) {
            AndroidUtilities.showToast(LocaleController.getString("InternetError", R.string.InternetError));
            return;
        }
        if (!ChatObject.canChangeInfo(chat)) return;

        MomentLocationActivity activity = new MomentLocationActivity(null);
        Bundle args = new Bundle();
        // finishAfterSelect false keeps the picker open after a choice; the listener closes it
        // itself with finishFragment.
        args.putBoolean("finishAfterSelect", false);
        activity.setArguments(args);
        activity.locationListener = new MomentLocationActivity.LocationSelectListener() {
            @Override
            public void onLocationSelected(MomentLocationActivity.LocationInfo values) {
                activity.finishFragment();
                if ( chat  == null) {
                    return;
                }
                // A null selection sends a location whose fields keep their defaults.
                TLRPC.LocationBase location = new TLRPC2.TlGeoLocationInfo();
                if (values != null) {
                    location.name = values.name;
                    location.address = values.address;
                    location.lat = values.lat;
                    location._long = values.lng;
                }

                // Channel-type chats are addressed with an InputPeer holding channel_id, basic
                // groups with an InputChat holding chat_id; both carry access_hash.
                TLRPC.InputChannel channel;
                if (ChatObject.isChannel(chat)) {
                    channel = new TLRPC.InputPeer();
                    channel.channel_id = chat.id;
                    channel.access_hash = chat.access_hash;
                }else {
                    channel = new TLRPC.InputChat();
                    channel.chat_id = chat.id;
                    channel.access_hash = chat.access_hash;
                }

                // The CHAT_TAG_UPDATED handler with tag 2 is where a received location is stored
                // into chatFull.geoPoint.
                getMessagesController().setChatLocation(channel,location);
            }
        };
        presentFragment(activity);
    }

    private Unit adjustBottomPadding() {
        // Counterpart of updateHeaderPadding for setOnHidden: the tabs lose the bottom padding
        // once the media action bar is hidden.
        View tabs = footerView;
        if (tabs != null) {
            tabs.setPadding(tabs.getPaddingLeft(), footerView.getPaddingTop(), footerView.getPaddingRight(), 0);
        }
        return null;
    }

    private void updateRowPositions() {
        // Every index is reset to -1 and chatTypeFlag2 to 0. Rows are then numbered by
        // post-incrementing chatTypeFlag2, so each assigned index is the count before it and the
        // final value is the item count.
        rowIndexMap.clear();
        aboutRow = -1;
        headerRow = -1;
        membersRow = -1;
        geoPosition = -1;
        notificationsRow = -1;
        adminsRow = -1;
        adminsRow2 = -1;
        blockedRow = -1;
        actionsRow = -1;
        infoSectionRow = -1;
        leaveRow = -1;
        lastAction = 0;
        adminsPosition = -1;
        blacklistRow = -1;
        bannedPosition = -1;
        availableReactionsPosition = -1;
        geoFooterRow = -1;
        settingsSectionRow = -1;
        chatTypeFlag2 = 0;

        if (chatId > 0) {
            // Broadcast layout: index 0 is reserved, then adminsRow when there is a username or
            // public link, then aboutRow when the about text is non-empty. A spacer follows either
            // of them. Six management rows come next for those who can change the username, then a
            // spacer and leaveRow. For a non-admin viewing a public channel with about text:
            // adminsRow 1, aboutRow 2, spacers 3 and 4, leaveRow 5, count 6.
            if (chat != null && ChatObject.isBroadcast(chat)) {
                chatTypeFlag2++;
                if (!TextUtils.isEmpty(chat.username) || ChatObject.hasPublicLink(chat)) {
                    adminsRow = chatTypeFlag2++;
                }

                if (chatFull != null && !chatFull.about.isEmpty()) {
                    aboutRow = chatTypeFlag2++;
                }

                if (adminsRow != -1 || aboutRow != -1) {
                    chatTypeFlag2++;
                }

                // The six management rows are numbered in this order, so their positions follow
                // each other: adminsPosition, blacklistRow, bannedPosition,
                // availableReactionsPosition, geoFooterRow, settingsSectionRow.
                if (ChatObject.canChangeUsername(chat)) {
                    adminsPosition = chatTypeFlag2++;
                    blacklistRow = chatTypeFlag2++;
                    bannedPosition = chatTypeFlag2++;
                    availableReactionsPosition = chatTypeFlag2++;
                    geoFooterRow = chatTypeFlag2++;
                    settingsSectionRow = chatTypeFlag2++;
                }

                // one spacer row precedes the leave row
                chatTypeFlag2++;
                leaveRow = chatTypeFlag2++;
            } else {
                // index 0 is reserved here too; the member and media tabs follow it
                chatTypeFlag2++;
                // actionsRow is the row that holds the tab pager (view type 8), so non-broadcast
                // chats get a two-row list: the reserved index 0 and the tabs.
                actionsRow = chatTypeFlag2++;
            }
        } else if (chatId < 0 && !ChatObject.isChannel(chat)) {
            // A negative chatId on a non-channel chat counts one row per ordered participant,
            // unless the participant list is a TlChatParticipantsForbidden.
            if (chatFull != null && !(chatFull.participants instanceof TLRPC.TlChatParticipantsForbidden)) {
                chatTypeFlag2 += participantOrder.size();
            }
        }

        // updateListAdapter notifies the whole adapter and also shows or hides the join button for
        // the current membership.
        updateListAdapter();
    }

    private void editTags() {
        // Only users who can change the username may edit tags, and not in megagroups that have a
        // public link.
        if (!ChatObject.canChangeUsername(chat) || (ChatObject.isMegagroup(chat) && ChatObject.hasPublicLink(chat))) {
            return;
        }

        final ContactsSelectActivity selectActivity = new ContactsSelectActivity();

        selectActivity.setListener(new ContactsSelectActivity.Listener() {
            @Override
            public void onTagsSelected(ArrayList<Integer> tags) {
                // The picker closes itself before the request is sent. A null chat by then drops
                // the selection.
                selectActivity.finishFragment();
                if ( chat  == null) {
                    return;
                }

                TLRPC.InputChannel  channel;
                if (ChatObject.isChannel(chat)) {
                    channel = new TLRPC.InputPeer();
                    channel.channel_id = chat.id;
                    channel.access_hash = chat.access_hash;
                }else {
                    channel = new TLRPC.InputChat();
                    channel.chat_id = chat.id;
                    channel.access_hash = chat.access_hash;
                }
                // Same addressing as pickLocation: InputPeer for channel-type chats, InputChat for
                // basic groups. The CHAT_TAG_UPDATED handler with tag 1 is where a tag list is
                // stored.
                getMessagesController().setChatTags(channel,tags);
            }
        });
        selectActivity.setMode(ContactsSelectActivity.ContactsSelectMode.FOR_EDIT);

        if (chatFull != null) {
            // The picker starts from the current tag codes when full info is loaded, and from none
            // otherwise.
            selectActivity.setSelectedTags(chatFull.tagCodes);
        }
        presentFragment(selectActivity);
    }

    private void onAddClick(View v) {
        // Join path. With an invite preview, an anonymous group first checks the invite, and its
        // answer opens the nickname dialog through showAnonymousNick. Other groups send the
        // nickname update with an empty name right away, and handleJoinResponse opens the chat.
        // Without a preview, the current user is added to the chat directly.
        if (channelInfo != null) {
            if (chat.anonymous) {
                checkInvite();
            } else {
                requestNickChange("");
            }
        } else {
            getMessagesController().addUserToChat(chatId, getUserConfig().getCurrentUser(), null, 0, null, this);
        }
    }

    private void openMembersList() {
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);

        ChatMembersFragment fragment = new ChatMembersFragment(args);
        // The members screen gets the loaded full info so it can start from the list already held.
        fragment.setChatInfo2(chatFull);
        presentFragment(fragment);
    }

    private void fillParticipantsMap() {
        // Only megagroups fill the map. A repeated user id keeps the later participant.
        if (chat == null || !chat.megagroup) {
            return;
        }

        if (chatFull != null && chatFull.participants != null) {
            for (int a = 0; a < chatFull.participants.participants.size(); a++) {

                TLRPC.ChatParticipant participant = chatFull.participants.participants.get(a);
                participantsById.put(participant.user_id, participant);
            }
        }
    }

    private void onDialogConfirm(DialogInterface dialog, int which) {
        // Result 0 takes the leave branch of updateUserAccess, which closes chats and asks for the
        // dialog to be deleted.
        updateUserAccess(0);
    }

    private void onParticipantClick(int position) {
        // 11 is the "view all members" row. MembersAdapter passes it as 11 with or without the add
        // row: with it the cell is at 12 and 12 - 1 is passed, without it the cell is at 11.
        if (position == 11) {
            openMembersList();
            return;
        }
        ArrayList<TLRPC.ChatParticipant> participants = ChatObject.getParticipants(chatFull);
        // With a sort order, the list position is mapped through participantOrder to an index in
        // the raw participant list. A position past the order opens nothing.
        if (!participantOrder.isEmpty()) {
            if (position < participantOrder.size()) {
                position = participantOrder.get(position);
            } else {
                return;
            }
        }
        TLRPC.ChatParticipant param = position >= 0 && position < participants.size() ? participants.get(position) : null;
        // Rows with no ChatParticipant take their user from contactUsers through
        // participantIndexById; with no contact users the id is 0.
        int user_id = param != null ? param.user_id : contactUsers.size() > 0 ? contactUsers.get(participantIndexById.get(position)).id : 0;
        // Id 0 and the own user never open a profile.
        if (user_id == 0 || user_id == getUserConfig().getClientUserId()) {
            return;
        }
        TLRPC.User user = getMessagesController().getUser(user_id);
        if (user == null) {
            return;
        }
        // In anonymous groups only contacts can be opened.
        if (chat.anonymous && !user.contact) return;
        Bundle args = new Bundle();

        // In a broadcast channel, a non-contact's profile opens with privateBanned set and the
        // chat id.
        if (ChatObject.isChannel(chat) && !ChatObject.isMegagroup(chat) && !user.contact) {
            args.putBoolean("privateBanned", true);
            args.putInt("chat_id", chat.id);
        }
        args.putInt("user_id", user_id);
        if (chat != null){
            // A distance entry linking the user to this chat is recorded in NearbyCache before the
            // profile opens.
            NearbyCache.Companion.setDistanceInfo(user_id, 6, chat.id);
        }
        ChatLauncher.openProfile(getParentActivity(), args);

    }

    private void observeLayoutReady() {
        if (rootView == null) {
            return;
        }

        // If the list has laid out the row at headerRow and it is a ButtonRow, that row becomes
        // headerView.
        if (headerRow != -1 && layoutManager != null) {
            View v = layoutManager.findViewByPosition(headerRow);
            if (v instanceof ButtonRow) {
                headerView = (ButtonRow) v;
            }
        }

        // The listener waits for the next pre-draw, when layout is done and sizes are known. It
        // then reads the scroll offset and places the header once, and removes itself, so it runs
        // a single time. Returning true lets the draw go on.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (rootView != null) {
                    updateScrollOffset();
                    updateHeaderLayout();
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }


    private void onTransferResponse(TLRPC.RpcError error, TLObject response) {
        // Response to the account password request from loadChatFull; the loading cover goes away
        // whatever the result.
        loadingView.hideOnUiThread();
        if (error == null) {
            try {
                chatStatus = (TLRPC.PasswordSettingsBase) response;

                // new_salt is copied into an array 8 bytes longer, so its last 8 bytes are zero.
                byte[] newSalt = new byte[chatStatus.new_salt.length + 8];
                System.arraycopy(chatStatus.new_salt, 0, newSalt, 0, chatStatus.new_salt.length);
                chatStatus.new_salt = newSalt;

                // A Password with a recovery option opens ChatMembersFragment with type 1.
                // Otherwise a confirm dialog appears, whose OK runs onDialogConfirm.
                if (chatStatus instanceof TLRPC.Password && chatStatus.has_recovery) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("chat_id", chatId);
                    bundle.putInt("type", 1);
                    ChatMembersFragment fragment = new ChatMembersFragment(bundle);
                    fragment.setChatInfo2(chatFull);
                    presentFragment(fragment);
                } else {
                    showConfirmDialog(LocaleController.getString("TransferGroupHint", R.string.TransferGroupHint), LocaleController.getString("EnableVerification", R.string.EnableVerification), this::onDialogConfirm, LocaleController.getString("", R.string.Cancel), (dialog, which) -> dialog.dismiss());
                }

            } catch (Exception e) {
                // Any exception, such as a failed cast for another response type, is printed and
                // the response dropped.
                e.printStackTrace();
            }
        }
    }
    private BottomTabsLayout tabsLayout;
    private ArrayList<ViewGroup> pageViews = new ArrayList<>();
    ParticipantAdapter listAdapter;
    AvatarImageView avatarImage;
    private float extraHeight;
    private float startY;

    private float startX;
    private int inviteLinkRow;
    private GradientDrawable translucentBackground;
    /**
     * Guards loadParticipants: set when a request goes out, cleared in onParticipantsLoaded, so
     * only one load runs at a time.
     */
    private boolean loadingUsers;
    private int rowCount;
    /**
     * Hash sent with EditNicknameRequest by submitNickname.
     */
    private String nicknameHash;
    /**
     * Input channel passed to isGroupSaved for the save entry's title and icon.
     */
    private TLRPC.InputChannel inputChannel;
    private int selectedTtlPeriod = 3600;

    /**
     * Invite link used by getInviteLink when the chat has no username. CHAT_INFO_DID_LOAD,
     * setChatFull or loadChannelFull fill it.
     */
    private TLRPC.ExportedChatInvite exportedInvite;
    private Point displaySize;
    /**
     * Users handed to addUsersToChat, keyed by the request time in milliseconds. CONTACTS_LOADED
     * looks them up by that key and either shows them or drops the entry.
     */
    private HashMap<Long, ArrayList<TLRPC.User>> participantsMap = new HashMap<>();


    private void loadChannelFull() {
        // Nothing is fetched once an invite is known.
        if( exportedInvite != null )
            return;

        TLRPC.GetFullChannelRequest req = new TLRPC.GetFullChannelRequest();
        req.channel = getMessagesController().getInputChannel( chatId );
        // The callback comes on a network thread; the work below runs on the main thread.
        getConnectionsManager().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.RpcError error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            // A successful response is the full info, which holds the invite.
                            exportedInvite = ((TLRPC.ChatFull)response).exported_invite;
                        } else if (error.text.equals("CHANNEL_RESTRICTED") || error.text.equals("CHAT_RESTRICTED")) {
                            AlertsCreator.processError(currentAccount, error, ChannelProfileActivity.this, req);
                        }
                        // The info row is rebound in every case, so it shows the link if one
                        // arrived.
                        if( adapter != null )
                            adapter.notifyItemChanged(infoMenuId);
                    }
                });
            }
        });
    }

    private void dispatchLoadResult(TLObject res, TLRPC.RpcError err) {
        // The response callback runs off the main thread; onTransferResponse touches views, so it
        // is posted to the UI thread.
        AndroidUtilities.runOnUIThread(() -> onTransferResponse(err, res));
    }

    private int getChannelIconRes(TLRPC.Chat chat) {
        // Returns the same channel icon for any chat.
        return R.drawable.icon_groupinfo_channel;
    }

    private int getMenuIconRes(int id) {
        // Icon per menu id, using the ids getMenuTitle and ButtonRow share. Ids 13, 12, 5 and 1
        // choose their icon from live state: auto-delete on or off from ttl_period, pinned or not,
        // saved or not, muted or not. 11 and 4 keep the disband icon, and an unlisted id gives 0.
        int v = R.drawable.icon_dropdown_menu_disbandgroup;
        switch (id) {
            case 13:
                v = chatFull != null && chatFull.ttl_period != 0 ?  R.drawable.icon_dropdown_menu_adjust : R.drawable.icon_dropdown_menu_clearchat_on;
                break;
            case 12:
                v = isPinnedDialog() ? R.drawable.icon_dropdown_menu_unpin
                        : R.drawable.icon_dropdown_menu_pin;
                break;
            case 11:
            case 4:
                break;
            case 9:
                v = R.drawable.icon_dropdown_menu_clear;
                break;
            case 8:
                v = R.drawable.icon_dropdown_menu_report;
                break;
            case 6:
                v = R.drawable.icon_info_more;
                break;
            case 5:
                v =getMessagesController().isGroupSaved(inputChannel, null) ? R.drawable.btn_group_info_unsavegroup_36
                        : R.drawable.btn_group_info_savegroup_36;
                break;
            case 3:
                v = R.drawable.icon_info_search;
                break;
            case 1:
                v =getMessagesController().isDialogMuted( getDialogId() ) ?
                        R.drawable.icon_info_mute :
                        R.drawable.icon_info_unmute;
                break;
            default:
                v = 0;
                break;
        }

        return v;
    }

    private Drawable getChatIcon(TLRPC.Chat chat) {
        return Theme.chatAvatarDrawable;
    }

    private void loadChatInfoSync(Semaphore semaphore) {
        // Runs on the worker queue. onFragmentCreate blocks on the semaphore until release, so
        // chat is read there only after this assignment.
        chat =  getMessagesStorage().getChatSync(chatId);
        // A caller waiting on the semaphore is released only after chat has been assigned.
        semaphore.release();
    }

    private void loadParticipants(boolean reload, boolean admin) {
        // This returns while a load is already running or before chatFull is known. The && binds
        // tighter, so a null map only blocks admin loads.
        if( loadingUsers ||
                participantsMap == null && admin || chatFull == null )
            return;

        loadingUsers = true;
        // A reload of a non-empty map delays the result by 300 ms, otherwise 0:
        // onParticipantsLoaded posts with this delay.
        int delay = !participantsMap.isEmpty() && reload ? 300 : 0;

        // An admin load asks for the admin list; otherwise recent participants are fetched.
        TLRPC.ChannelParticipantsFilter filter = admin ?
                new TLRPC.ChannelParticipantsAdmins() :
                new TLRPC.ChannelParticipantsRecent();

        // Offset 0 and limit 200, so at most 200 participants come per load. The request id is
        // bound to this fragment's classGuid.
        int req = getMessagesController().loadChannelParticipants(chatId, filter, 0, 200, (response, error) -> onParticipantsLoaded( admin, delay, response, error));
        getConnectionsManager().bindRequestToGuid( req, classGuid );
    }

    private TLRPC.FileLocation getChatPhotoBig() {
        // Null when the chat has no photo; chat itself must be set.
        return chat.photo != null ? chat.photo.photo_big : null;
    }

    private void applyProfileUpdate(TLRPC.InputFile file, TLRPC.PhotoSize smallSize, TLRPC.PhotoSize bigSize) {
        // ImageUpdater delegate: only the uploaded file goes to changeChatAvatar, and only when a
        // chat id is set.
        if (chatId != 0)
            getMessagesController().changeChatAvatar(chatId, file);
    }

    private void onNicknameSet(TLObject nick, AlertDialog2 dialog, String name) {
        // A LoginSuccessResponse means the nickname was accepted: the dialog closes and the join
        // is sent with that name. Any other response shows the not-available toast and keeps the
        // dialog open.
        if( nick instanceof TLRPC.LoginSuccessResponse ) {
            dialog.dismiss();
            requestNickChange( name );
        } else {
            showToast(LocaleController.getString("GroupNickNameNotAvailable", R.string.GroupNickNameNotAvailable));
        }
    }

    final String getInviteLink() {
        // A username gives a link built from linkPrefix and the username. Otherwise the exported
        // invite's link is used, else the empty string. The info row shows plain text for an empty
        // link.
        String link = "";
        if( !TextUtils.isEmpty( chat.username ) )
            link = "https://" + getMessagesController().linkPrefix + "/" + chat.username;
        else if( exportedInvite != null)
            link = exportedInvite.link;
        return link;
    }

    private void onNicknameResult(AlertDialog2 dialog, String name, TLObject resp, TLRPC.RpcError err) {
        // The request callback runs off the main thread; the dialog and toast are handled on the
        // UI thread.
        AndroidUtilities.runOnUIThread(() -> onNicknameSet(resp, dialog, name));
    }

    private GradientDrawable getTranslucentBackground() {
        // Built once and cached: a linear gradient from the translucent header color to
        // transparent. applyCollapseProgress sets it as the action bar background when the photo
        // is fully open.
        if (translucentBackground == null) {
            translucentBackground = new GradientDrawable();
            translucentBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            translucentBackground.setColors(new int[]{Theme.getColor("key_profile_translucent_bg"), 0});
        }
        return translucentBackground;
    }

    private ViewGroup getCurrentPageView() {
        // The index comes from the tab strip's selection, which follows the pager through
        // setupWithViewPager. With no tabs yet the result is null.
        if( footerView == null || footerView.tabLayout.getSelectedTabPosition() > pages.size() - 1 )
            return null;

        return pages.get( footerView.tabLayout.getSelectedTabPosition() );
    }

    private void applyAdminRights( TLRPC.ChannelParticipant user, ArrayList ids, int idx, TLRPC.ChatParticipant part, int result, TLRPC.ChatAdminRights rights, TLRPC.ChatBannedRights banned, String rank  ) {
        // MemberRightsSheet delegate. The new rights are written onto the member's
        // ChannelParticipant first.
        user.admin_rights = rights;
        user.banned_rights = banned;

        // When the chosen action was 0 (set as admin) and the participant is a
        // TL_chatChannelParticipant, its inner participant is replaced: Admin for result 1,
        // Regular otherwise. Inviter, user id, date and rank are copied in so the local list
        // reflects the change.
        if( (Integer)ids.get(idx) == 0 && part instanceof TLRPC.TL_chatChannelParticipant ) {
            TLRPC.TL_chatChannelParticipant user_ = (TLRPC.TL_chatChannelParticipant)part;

            if( result == 1 )
                user_.channelParticipant = new TLRPC.ChannelParticipantAdmin();
            else user_.channelParticipant = new TLRPC.ChannelParticipantRegular();

            user_.channelParticipant.inviter_id = getUserConfig().getClientUserId();
            user_.channelParticipant.user_id = user_.user_id;
            user_.channelParticipant.date = user_.date;
            user_.channelParticipant.rank = rank;
        }
    }

    private void submitNickname(DialogNicknameBinding binding, AlertDialog2 dialog, View view) {
        // An empty name is ignored and the dialog stays open.
        String name = binding.nicknameEdit.getText().toString();
        if (TextUtils.isEmpty(name))
            return;

        TLRPC2.EditNicknameRequest req = new TLRPC2.EditNicknameRequest();
        req.hash = nicknameHash;
        req.nickName = name;
        // The reply goes through onNicknameResult to onNicknameSet on the UI thread.
        getConnectionsManager().sendRequest(req, (response, error) -> onNicknameResult( dialog, name, response, error ));
    }

    private static void dismissDialog( AlertDialog2 dialog, View view ) {
        dialog.dismiss();
    }

    private GradientDrawable createTranslucentGradient() {
        // A new drawable on each call, running from transparent to the translucent color, the
        // reverse order of getTranslucentBackground.
        GradientDrawable g = new GradientDrawable();
        g.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        g.setColors(new int[]{0, Theme.getColor("key_profile_translucent_bg")});
        return g;
    }

    private void onMemberActionSelected(ArrayList ids, int idx, TLRPC.ChatParticipant part, TLRPC.ChannelParticipant admin, boolean canToggle, DialogInterface dialog, int which) {
        // Actions come from showMemberMenu: 0 set as admin, 1 kick from supergroup, 2 kick from
        // group.
        int action = (Integer)ids.get(which);
        if( action == 2 ) {
            // For action 2, idx holds the user id that showMemberMenu passes, so updateUserAccess
            // removes that user from the chat.
            updateUserAccess( idx );
            return;
        }

        BaseFragment fragment;

        if( action == 0 ) {
            // Set-as-admin opens MemberRightsSheet with the member's current rights. Its flag is
            // the negation of canToggle, which showMemberMenu passes as isMe.
            fragment = new MemberRightsSheet(
                    part.user_id,
                    chatId,
                    admin.admin_rights,
                    admin.banned_rights,
                    admin.rank,
                    false,
                    (Integer)ids.get( which ),
                    !canToggle );

            ((MemberRightsSheet)fragment).setDelegate( (rights, rightsAdmin, rightsBanned, rank) -> applyAdminRights( admin, ids, which, part, rights, rightsAdmin, rightsBanned, rank ) );

        } else {

            // Kicks open ChannelRightsEditor with the chat's default banned rights; its delegate
            // is removeBannedParticipant.
            fragment = new ChannelRightsEditor( currentAccount,
                    admin.user_id,
                    chatId,
                    admin.admin_rights,
                    admin.banned_rights,
                    chatFull.defaultBannedRight, (Integer)ids.get(which),
                    true,
                    false );

            ((ChannelRightsEditor)fragment).setDelegate( (rights, rightsAdmin, rightsBanned) -> removeBannedParticipant( admin, ids, which, part, rights, rightsAdmin, rightsBanned )  );
        }
        presentFragment( fragment );
    }

    // Creators and admins sort first, then members by online status.
    private int compareParticipants(Integer i1, Integer i2) {
        TLRPC.ChatParticipant p1 = null;
        TLRPC.ChatParticipant p2 = null;

        // p1 is read from i2 and p2 from i1. Returning 1 when p1 ranks higher therefore puts i2
        // before i1, and higher-ranked members come first.
        if (i2 < chatFull.participants.participants.size())
            p1 = chatFull.participants.participants.get(i2);

        if (i1 < chatFull.participants.participants.size()) {
            p2 = chatFull.participants.participants.get(i1);
        }

        // An index past the participant list falls back to contactUsers through
        // participantIndexById.
        TLRPC.User u1 = p1 != null ? getMessagesController().getUser(chatFull.participants.participants.get(i2).user_id) : contactUsers.get(participantIndexById.get(i2));
        TLRPC.User u2 = p2 != null ? getMessagesController().getUser(chatFull.participants.participants.get(i1).user_id) : contactUsers.get(participantIndexById.get(i1));

        if (ChatObject.isChannel(chat)) {
            if (p1 != null && p2 != null) {
                // Channel-type chats rank by the inner ChannelParticipant: creator, then admin,
                // then the rest. When both are admins the role checks are skipped and online
                // status decides.
                if (!(((TLRPC.TL_chatChannelParticipant) p1).channelParticipant instanceof TLRPC.ChannelParticipantAdmin) || !(((TLRPC.TL_chatChannelParticipant) p2).channelParticipant instanceof TLRPC.ChannelParticipantAdmin)) {
                    if (((TLRPC.TL_chatChannelParticipant) p1).channelParticipant instanceof TLRPC.ChannelParticipantCreator) {
                        return 1;
                    } else if (((TLRPC.TL_chatChannelParticipant) p2).channelParticipant instanceof TLRPC.ChannelParticipantCreator) {
                        return -1;
                    } else if (((TLRPC.TL_chatChannelParticipant) p1).channelParticipant instanceof TLRPC.ChannelParticipantAdmin) {
                        return 1;
                    } else if (((TLRPC.TL_chatChannelParticipant) p2).channelParticipant instanceof TLRPC.ChannelParticipantAdmin) {
                        return -1;
                    }
                }
            } else if (p1 != null && (((TLRPC.TL_chatChannelParticipant) p1).channelParticipant instanceof TLRPC.ChannelParticipantCreator)) {
                return 1;
            } else if (p2 != null && (((TLRPC.TL_chatChannelParticipant) p2).channelParticipant instanceof TLRPC.ChannelParticipantCreator)) {
                return -1;
            } else if (p1 != null && ((TLRPC.TL_chatChannelParticipant) p1).channelParticipant instanceof TLRPC.ChannelParticipantAdmin) {
                return 1;
            } else if (p2 != null && ((TLRPC.TL_chatChannelParticipant) p2).channelParticipant instanceof TLRPC.ChannelParticipantAdmin) {
                return -1;
            }
        } else {
            if (p1 != null && p2 != null) {
                // Basic groups: the creator ranks first, then a ChatParticipantUser ahead of other
                // kinds. Two ChatParticipantUser entries fall through to the status comparison.
                if (!(p1 instanceof TLRPC.ChatParticipantUser) || !(p2 instanceof TLRPC.ChatParticipantUser)) {
                    if (p1 instanceof TLRPC.ChatParticipantCreator) {
                        return 1;
                    } else if (p2 instanceof TLRPC.ChatParticipantCreator) {
                        return -1;
                    } else if (p1 instanceof TLRPC.ChatParticipantUser) {
                        return 1;
                    } else if (p2 instanceof TLRPC.ChatParticipantUser) {
                        return -1;
                    }
                }
            } else if (p1 != null && p1 instanceof TLRPC.ChatParticipantCreator || p1 instanceof TLRPC.ChatParticipantUser) {
                return 1;
            } else if (p2 != null && p2 instanceof TLRPC.ChatParticipantCreator || p2 instanceof TLRPC.ChatParticipantUser) {
                return -1;
            }
        }

        int st1 = 0;
        if (u1 != null && u1.status != null) {
            // The own user and users in onlineUsers are ranked as if their status expired 50000
            // past the current server time. This keeps them ahead of ordinary online members.
            if (u1.id == getUserConfig().getClientUserId()) st1 = getConnectionsManager().getCurrentTime() + 50000;
            else if( getMessagesController().onlineUsers.containsKey(u1.id) ) st1 = getConnectionsManager().getCurrentTime() + 50000;
            else st1 = u1.status.expires;
        }

        int st2 = 0;
        if (u2 != null && u2.status != null) {
            if (u2.id == getUserConfig().getClientUserId()) st2 = getConnectionsManager().getCurrentTime() + 50000;
            else if( getMessagesController().onlineUsers.containsKey(u2.id) ) st2 = getConnectionsManager().getCurrentTime() + 50000;
            else st2 = u2.status.expires;
        }
        // Ranking by status: two positive values order by larger first; two negative values order
        // the one closer to zero first. Positive beats negative, and any non-zero beats 0 (no
        // status), which sorts last. For example, the own user at now+50000 comes before a member
        // whose status expires at now+300.
        if (st1 > 0 && st2 > 0) {
            if (st1 > st2) {
                return 1;
            } else if (st1 < st2) {
                return -1;
            }
            return 0;
        } else if (st1 < 0 && st2 < 0) {
            if (st1 > st2) {
                return 1;
            } else if (st1 < st2) {
                return -1;
            }
            return 0;
        } else if (st1 < 0 && st2 > 0 || st1 == 0 && st2 != 0) {
            return -1;
        } else if (st2 < 0 && st1 > 0 || st2 == 0 && st1 != 0) {
            return 1;
        }

        return 0;
    }

    private String getMenuTitle(int id) {
        // Title per menu id, using the ids of getMenuIconRes; an unlisted id gives "".
        String title = "";
        switch (id) {
            case 13:
                title = !(chatFull != null && chatFull.ttl_period != 0) ?
                        LocaleController.getString("AutoDeleteMessages1",  R.string.AutoDeleteMessages1) :
                        LocaleController.getString("AutoDeleteMessages2",  R.string.AutoDeleteMessages2);
                break;
            case 12:
                title = LocaleController.getString("",
                        isPinnedDialog() ?
                                R.string.UnpinMessage : R.string.PinMessage);
                break;
            case 11:
                title = LocaleController.getString("DeleteAndExit", R.string.DeleteAndExit);
                break;
            case 4:
                title = LocaleController.getString("ExitChannel", R.string.ExitChannel);
                break;
            case 9:
                title = LocaleController.getString("clearChat", R.string.clearChat);
                break;
            case 8:
                title = LocaleController.getString("ChannelReport", R.string.ChannelReport);
                break;
            case 6:
                title = LocaleController.getString("More", R.string.More);
                break;
            case 5:
                title = getMessagesController().isGroupSaved( inputChannel, null )
                        ?LocaleController.getString("cancelSaveGroupToContact", R.string.cancelSaveGroupToContact)
                        : LocaleController.getString("Save", R.string.Save);
                break;
            case 3:
                title = LocaleController.getString("Search", R.string.Search);
                break;
            case 1:
                title = getMessagesController().isDialogMuted( getDialogId() ) ?
                        LocaleController.getString("", R.string.cancelSlience) :
                        LocaleController.getString("", R.string.Slience);
                break;
        }
        return title;
    }

    private void removeBannedParticipant(TLRPC.ChannelParticipant admin, ArrayList ids, int idx, TLRPC.ChatParticipant part, int result, TLRPC.ChatAdminRights rights, TLRPC.ChatBannedRights banned) {
        // ChannelRightsEditor delegate. The new rights are always written onto the participant
        // object.
        admin.admin_rights = rights;
        admin.banned_rights = banned;
        // The local list changes only when the chosen action was 1 (kick from supergroup) and the
        // editor returned 0, and only in megagroups with a loaded list.
        if( (Integer)ids.get(idx) == 1 && (result == 0 )) {
            if( chat.megagroup ) {
                if( chatFull != null && chatFull.participants != null ) {
                    boolean updated = false;
                    // The first pass matches by the inner participant's user id and also lowers
                    // participants_count. The second pass matches by the outer user_id. Each
                    // removes at most one entry.
                    for( int i = 0; i < chatFull.participants.participants.size(); ++i ) {
                        if( ((TLRPC.TL_chatChannelParticipant) chatFull.participants.participants.get(i)).channelParticipant.user_id == part.user_id ) {
                            chatFull.participants_count--;
                            chatFull.participants.participants.remove(i);
                            updated = true;
                            break;
                        }
                    }
                    for(int i = 0; i < chatFull.participants.participants.size(); ++i ){
                        if(chatFull.participants.participants.get(i).user_id == part.user_id){
                            chatFull.participants.participants.remove((int)i);
                            updated = true;
                            break;
                        }
                    }
                    // chatFullUpdated is posted only when something was removed.
                    if( updated )
                        getNotificationCenter().postNotificationName(NotificationCenter.chatFullUpdated, chatFull, 0, true, null);
                }
            }
        }
    }

    private void showLeaveChannelDialog() {
        AlertDialog2.AlertDialogBuilder b = new AlertDialog2.AlertDialogBuilder(getParentActivity());

        // Broadcast channels get the channel-leave text; megagroups and basic groups get the
        // delete-and-exit text.
        if( ChatObject.isChannel(chat) && !chat.megagroup )
            b.setMessage( ChatObject.isChannel(chat) ?
                    LocaleController.getString("ChannelLeaveAlert",   R.string.ChannelLeaveAlert) :
                    LocaleController.getString("AreYouSureDeleteAndExit",  R.string.AreYouSureDeleteAndExit));
        else b.setMessage(LocaleController.getString(
                "AreYouSureDeleteAndExit",  R.string.AreYouSureDeleteAndExit));

        b.setTitle(LocaleController.getString("AppName",  R.string.AppName));
        // OK leaves through updateUserAccess(0); Cancel has no listener and just closes the
        // dialog.
        b.setPositiveButton(LocaleController.getString("OK",  R.string.OK), (dialog, which) -> updateUserAccess(0));
        b.setNegativeButton(LocaleController.getString("Cancel",  R.string.Cancel), null);
        showDialog(b.create());
    }
	private LinearLayout headerLayout;
	private eightbitlab.com.blurview.BlurView blurView;
	private ImageView copyIcon;
	private float avatarTranslateY;
	private float baseTranslationX;
	private float anchorOffset;
	private Drawable backgroundDrawable;
	private LinearLayout avatarContainer;
	private Drawable badgeAltIcon;
	private Drawable locationIcon;
	
	/**
	 * 250 dp: the list's top padding, the resting scrollOffset that createView sets, and the
	 * distance over which the header shrinks to the bar.
	 */
	final int bottomPadding=AndroidUtilities.dp(250.0F);

	/**
	 * Values 0, 1 and 2 as read by createTransitionAnimator and updateHeaderLayout. The transition
	 * switches 2 to 1 when it ends, and updateUserAccess resets it to 0.
	 */
	int expandState;
	int mode;

	/**
	 * Pages shown by the pager: an optional member list first, then six media pages, filled by
	 * setupPages. The pager adapter, getCurrentPageView and onResume all read this list.
	 */
	private ArrayList<ViewGroup> pages = new ArrayList<>();
	boolean isExpanded;
	private boolean isAnimationEnabled = true;
	boolean canEdit;
	private boolean forceExpanded;

	private float animationProgress;
	/**
	 * Start and end values for headerAnimator; updateHeaderLayout rewrites both before each run.
	 */
	private float[] animValues = new float[]{0f, 1f};

	private ValueAnimator headerAnimator;
	private int animDuration;
	private float collapseFraction;
	private float scrollOffset;
	boolean isExpanded2, isFullscreen;
	/**
	 * Lets the action bar background switch once per crossing of scrollOffset 0 rather than on
	 * every frame.
	 */
	private int backgroundState;
	float startProgress;
	private float bottomOffset;

	private TLRPC.ChatReactions availableReactions;
	private TLRPC.PasswordSettingsBase passwordSettings;
	private boolean needsLayout = true, loading;
	private PhotoViewer.PhotoOpenInfo photoProvider = new PhotoViewer.PhotoViewerAdapter();
	/**
	 * Last vertical velocity in px/s from the list's VelocityTracker; updateHeaderLayout turns it
	 * into the speed factor f.
	 */
	private float flingVelocity;
	RecyclerListView listView;
	/**
	 * Set before the photo expands so the photo viewer opens once the header is pulled past the
	 * screen width; cleared after that open or on collapse.
	 */
	boolean shouldOpenPhoto;

	private void updateHeaderLayout()
	{
		int actionBarHeight = ActionBarView.getActionBarHeight();
		int top = actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0;
		// actionBarHeight now includes the status bar when the bar draws under it.
		actionBarHeight += top;

		if (!isExpanded && listView != null)
		{
			// While not expanded, the list's top margin follows the bar height; it is written only
			// when it differs, to avoid a layout pass per frame.
			final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();

			if (layoutParams.topMargin != actionBarHeight)
			{
				layoutParams.topMargin = actionBarHeight;
				listView.setLayoutParams(layoutParams);
			}

		}

		if(needsLayout)
		{
			// measure(0, 0) measures unspecified to get the header's natural size after text or
			// size changes; needsLayout limits this to frames where something changed.
			headerLayout.measure(0, 0);
			needsLayout = false;
		}

		if (avatarView != null)
		{
			float currentY = scrollOffset;

			// Progress from 0 when the first row reaches the top to 1 at rest: with scrollOffset
			// at half of bottomPadding it is 0.5, and any pull past rest stays at 1.
			var progress = Math.min(1, scrollOffset / bottomPadding);

			listView.setTopGlowOffset((int) currentY);

			// Overscroll glow is off while the header is pulled between rest and the full-photo
			// height.
			listView.setOverScrollMode(currentY > bottomPadding && currentY < listView.getMeasuredWidth() - actionBarHeight ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);

			// Avatar Y runs from -bottomPadding + top at progress 0 to top + bar height - 20 dp at
			// progress 1.
			avatarTranslateY = AndroidUtilities.lerp(-bottomPadding, 0, progress) + (top + (ActionBarView.getActionBarHeight() - AndroidUtilities.dp(20f)) * progress);
			float yOffset = AndroidUtilities.statusBarHeight + AndroidUtilities.dp(4f);
			float yOffset2 = actionBarHeight + AndroidUtilities.dp(85f);
			// Title block Y runs from status bar + 4 dp at progress 0 to bar + 85 dp at progress
			// 1.
			baseTranslationY = AndroidUtilities.lerp(yOffset, yOffset2, progress);

			// During the open transition the header follows headerOffset instead of the list.
			float targetY = isExpanded ? headerOffset : currentY;

			if (targetY > bottomPadding || isExpanded2)
			{
				// How far the pull has gone from rest toward a square photo, whose height is the
				// list width minus the bar. With width 1080, bar 200 and bottomPadding 700, the
				// range is 180, so a target of 718 gives 0.1.
				collapseFraction = Math.max(0f, Math.min(1f, (targetY - bottomPadding) / (float) (listView.getMeasuredWidth() - actionBarHeight - bottomPadding)));

				// The avatar grows linearly from scale 1 to 1.119 while collapseFraction goes from
				// 0 to 0.1 and then holds: 0.05 gives 1.0595.
				anchorOffset = 1 + 0.119047619f * Math.min(1, collapseFraction * 10);


				// Past rest, the title block moves down with the pull.
				baseTranslationY += (targetY - bottomPadding);

				// speed factor for the expand/collapse animation, taken from the fling velocity
				final float f = Math.min(AndroidUtilities.dpf2(2000), Math.max(AndroidUtilities.dpf2(1100), Math.abs(flingVelocity))) / AndroidUtilities.dpf2(1100);

				// Below 0.1 (unless forceExpanded) the photo closes back into the avatar; at 0.1
				// or more it opens.
				if (!forceExpanded && !(collapseFraction >= 0.1f))
				{
					if (isExpanded2)
					{
						isExpanded2 = false;
						shouldOpenPhoto = false;

						headerAnimator.cancel();

						// The reverse run starts from the value interpolated at startProgress, so
						// the animation resumes where it stopped. Its duration scales with the
						// distance left to 0: fromValue = 0.4 and f = 1 give 100 ms.
						final float fromValue = AndroidUtilities.lerpArray(animValues, startProgress);
						animValues[0] = fromValue;
						animValues[1] = 0f;

						// In landscape the reverse runs with zero duration, so the avatar returns
						// at once.
						if(!isFullscreen)
							headerAnimator.setDuration((long) (fromValue * 250.0f / f));
						else
							headerAnimator.setDuration(0);

						// The photo the HeaderCell is showing becomes the avatar's placeholder, so
						// the switch back does not flash an empty circle.
						BackupImageView imageView = floatingButton.getCurrentImageView();
						if(imageView!=null)
							avatarView.setPlaceholderDrawable(imageView.getImageReceiver().getDrawable());

						avatarView.setFadeAlpha(1);
						avatarView.setVisibility(View.VISIBLE);
						floatingButton.setVisibility(View.GONE);

						headerAnimator.start();
					}

					// Static placement happens only while no animation runs; during one,
					// applyCollapseProgress positions the views.
					if (headerAnimator == null || !headerAnimator.isRunning())
					{
						headerOffset2 = (AndroidUtilities.displayMetrics.widthPixels - headerLayout.getMeasuredWidth()) / 2f;

						headerLayout.setTranslationX(headerOffset2);
						avatarView.setScaleX(anchorOffset);
						avatarView.setScaleY(anchorOffset);

						headerLayout.setTranslationY(baseTranslationY);
						headerView.setTranslationY(baseTranslationY + headerLayout.getMeasuredHeight());
						avatarView.setTranslationY(avatarTranslateY);

						avatarView2.setTranslationX(AndroidUtilities.dp(34));
						avatarView2.setTranslationY(avatarTranslateY + AndroidUtilities.dp(68));

						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarView.getLayoutParams();
						// The avatar is set back to 100 dp square only when it differs, so a still
						// header does not relayout each frame.
						if(layoutParams.width!=AndroidUtilities.dp(100) || layoutParams.height!=AndroidUtilities.dp(100))
						{
							layoutParams.width = AndroidUtilities.dp(100);
							layoutParams.height = AndroidUtilities.dp(100);
							avatarView.setLayoutParams(layoutParams);
						}
					}
				}
				else
				{

					if (!isExpanded2)
					{
						isExpanded2 = true;

						headerAnimator.cancel();

						final float fromValue = AndroidUtilities.lerpArray(animValues, startProgress);
						animValues[0] = fromValue;
						animValues[1] = 1.0f;
						// The expand duration scales with the distance left to 1. For example, fromValue
						// = 0.25 and f = 1.25 give 150 ms.
						headerAnimator.setDuration((long) (((1.0f - fromValue) * 250.0f) / f));

						// At the start the avatar copies the HeaderCell's first image; at the end
						// the avatar is cleared and hidden and the HeaderCell shown. The listener
						// removes itself, so each expand adds and runs it once.
						headerAnimator.addListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationStart(Animator animation)
							{
								avatarView.setImageLocation(floatingButton.getImageLocation(0), null, avatarView.getImageReceiver().getDrawable());
								floatingButton.resetCurrentItem();
							}

							@Override
							public void onAnimationEnd(Animator animation)
							{
								headerAnimator.removeListener(this);

								avatarView.resetImage();
								avatarView.setVisibility(View.GONE);

								floatingButton.setVisibility(View.VISIBLE);

							}
						});
						headerAnimator.start();
					}

					// Bottom edge of the photo area: the pull distance plus the bar height.
					final float headerBottom = targetY + actionBarHeight;

					ViewGroup.LayoutParams layoutParams = floatingButton.getLayoutParams();
					final int measuredWidth = listView.getMeasuredWidth();
					final int measuredHeight = (int) headerBottom;
					// The HeaderCell is sized to the full width and that height; requestLayout
					// runs only when either differs.
					if (layoutParams.width != measuredWidth || layoutParams.height != measuredHeight)
					{
						layoutParams.width = measuredWidth;
						layoutParams.height = measuredHeight;
						floatingButton.requestLayout();
					}

					// Once the animation ends, the open-photo style is applied directly: white
					// texts, title block at the left 20 dp and anchored just above the button row,
					// blur behind both, translucent bar.
					if (!headerAnimator.isRunning())
					{
						float extraTranslation = 0f;

						if (isExpanded)
						{
							if (expandState == 2)
							{
								// During the expandState 2 transition the text rises from 50 dp
								// below as animationProgress goes to 1.
								extraTranslation = -(1.0f - animationProgress) * AndroidUtilities.dp(50f);
							}
						}



						titleView.setTextSize(16);
						subtitleView.setTextSize(14);
						statusView.setTextSize(14);
						needsLayout = true;

						titleView.setTextColor(Color.WHITE);
						copyIcon.setColorFilter(Color.WHITE);
						subtitleView.setTextColor(Color.WHITE);
						statusView.setTextColor(Color.WHITE);

						headerView.setColors(0x29000000, Color.WHITE);

						headerLayout.setGravity(Gravity.START);

						headerOffset2 = (float) (AndroidUtilities.dpf2(20f) - headerLayout.getLeft());

						headerLayout.setTranslationX(headerOffset2);
						headerLayout.setTranslationY(headerBottom - (headerLayout.getMeasuredHeight() + headerView.getMeasuredHeight()) + extraTranslation);

						avatarView2.setTranslationY(headerBottom - ((headerLayout.getMeasuredHeight() + headerView.getMeasuredHeight())) + extraTranslation);
						// The badge moves to the left edge: half the screen width to the left of
						// its centered spot, plus 31 dp.
						avatarView2.setTranslationX(-AndroidUtilities.displayMetrics.widthPixels / 2f + AndroidUtilities.dp(31));

						ViewGroup.LayoutParams layoutParams1 = avatarView2.getLayoutParams();
						layoutParams1.width = AndroidUtilities.dp(22);
						layoutParams1.height = AndroidUtilities.dp(22);
						avatarView2.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));

						avatarContainer.setPadding(AndroidUtilities.dp(26), 0, 0, 0);

						ViewGroup.LayoutParams layoutParams2 = blurView.getLayoutParams();
						// The blur strip covers the title block and the button row.
						layoutParams2.height = headerLayout.getMeasuredHeight() + headerView.getMeasuredHeight();

						blurView.setTranslationY(headerBottom - (headerLayout.getMeasuredHeight() + headerView.getMeasuredHeight()) + extraTranslation);
						blurView.setVisibility(View.VISIBLE);

						headerView.setTranslationY(headerBottom - headerView.getMeasuredHeight());

						actionBar.setBackground(createTranslucentGradient());

						backgroundDrawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_headerIcon), PorterDuff.Mode.MULTIPLY));

						badgeAltIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_headerIcon), PorterDuff.Mode.MULTIPLY));
						locationIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_headerIcon), PorterDuff.Mode.MULTIPLY));
					}

					// The viewer opens only once scrollOffset reaches the screen width, the viewer
					// is not already visible and shouldOpenPhoto was set; clearing the flag first
					// keeps it from opening again on the next frame.
					if (scrollOffset >= AndroidUtilities.displayMetrics.widthPixels && !PhotoViewer.getInstance().isVisible())
					{
						if(shouldOpenPhoto)
						{
							shouldOpenPhoto=false;
							PhotoViewer.getInstance().setParentActivity(getParentActivity());
							PhotoViewer.getInstance().openPhoto(chat.photo.photo_big, photoProvider);
						}
					}

				}
			}

			// Open transition into the photo. The title block sits centred in the bar. The
			// avatar's corner radius runs from 50 dp to 0, its Y from the bar line to 0, and its
			// scale from 1 to about 2.43 at animationProgress 1.
			if (isExpanded && expandState == 2)
			{
				final float v = actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0;
				float baseY = (v + ActionBarView.getActionBarHeight() / 2f - (21 * AndroidUtilities.density));
				float headerY = baseY + actionBar.getTranslationY();
				headerLayout.setTranslationX(0);
				headerLayout.setTranslationY(((float) Math.floor(headerY)) + AndroidUtilities.dp(1.3f));
				anchorOffset = 1 + 1.4285714285714f * animationProgress;

				final float v1 = AndroidUtilities.dpf2(50);

				avatarView.setRoundRadius((int) ((0 - v1) * animationProgress + v1));

				final float ceilY = (float) Math.ceil(headerY);
				avatarView.setTranslationY((0f - ceilY) * animationProgress + ceilY);
				avatarView.setScaleX(anchorOffset);
				avatarView.setScaleY(anchorOffset);
				actionBar.setIconColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), Color.WHITE, animationProgress), false);

				final FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) avatarView.getLayoutParams();
				final float v2 = AndroidUtilities.dpf2(100);

				// Layout size before scaling, so after scaling by anchorOffset the avatar reaches
				// scrollOffset + bar height at progress 1.
				layoutParams1.width = layoutParams1.height = (int) ((((scrollOffset + actionBarHeight) / anchorOffset) - v2) * animationProgress + v2);

				avatarView.requestLayout();
			}
			else if (currentY <= bottomPadding)
			{
				// Below rest the avatar shrinks from scale 1 at bottomPadding to 0.5 at 0; halfway
				// gives 0.75.
				anchorOffset = AndroidUtilities.lerp(1.0f, 0.5f, (bottomPadding - currentY) / (float) bottomPadding);

				// The bar takes the discovery background on reaching offset 0 and goes transparent
				// again on leaving it.
				if (currentY == 0 && backgroundState == 0)
				{
					backgroundState = 1;
					actionBar.setBackgroundColor(Theme.getColor("discoveryBackground"));
				}
				else if (currentY != 0 && backgroundState == 1)
				{
					backgroundState = 0;
					actionBar.setBackgroundColor(0);
				}

				if (headerAnimator == null || !headerAnimator.isRunning())
				{
					avatarView.setScaleX(anchorOffset);
					avatarView.setScaleY(anchorOffset);
					avatarView.setTranslationY((float) Math.ceil(avatarTranslateY));

					// The badge follows the avatar, with its offset scaled like the avatar.
					avatarView2.setTranslationY((float) Math.ceil((avatarTranslateY + AndroidUtilities.dp(68)) * anchorOffset));
					avatarView2.setTranslationX(AndroidUtilities.dp(34) * anchorOffset);

					avatarView2.setScaleX(anchorOffset);
					avatarView2.setScaleY(anchorOffset);

				}

				// The badge stays hidden below progress 0.5 and then takes progress as its alpha.
				// Footer and labels fade in with progress.
				avatarView2.setAlpha(0.0f + (progress < 0.5f ? 0.0f : progress) * (1.0f - 0.0f));
				footerLayout.setAlpha(0.0f + progress * (1.0f - 0.0f));
				actionsLayout.setAlpha(0.0f + progress * (1.0f - 0.0f));

				// Alpha 2·progress − 1 is 0 at progress 0.5 and 1 at rest. The title grows from 16
				// to 20 sp over the same range.
				headerView.setAlpha(-1.0f + progress * (1.0f * 2));
				titleView.setTextSize(16 + 4 * progress);

				needsLayout = true;

				// The copy mark shows only from progress 0.5 up.
				if(progress<0.5)
				{
					copyIcon.setVisibility(View.GONE);
				}
				else
				{
					copyIcon.setVisibility(View.VISIBLE);
				}

				headerOffset2 = (AndroidUtilities.displayMetrics.widthPixels - headerLayout.getMeasuredWidth()) / 2f;

				if (headerAnimator == null || !headerAnimator.isRunning())
				{
					headerLayout.setTranslationX(headerOffset2);
					headerLayout.setTranslationY(baseTranslationY);
					headerView.setTranslationY(baseTranslationY + headerLayout.getMeasuredHeight());
				}
			}
		}
	}

	private TLRPC.ChatBannedRights getBannedRights()
	{
		// The own user's banned rights in this chat. The result is null when the map is null, the
		// entry is not a ChannelParticipantEntry, or it has no inner participant. canShowAction
		// reads invite_user from it.
		if (participantsById != null)
		{
			final TLRPC.ChatParticipant chatParticipant = participantsById.get(getUserConfig().getClientUserId());
			if (chatParticipant instanceof TLRPC.ChannelParticipantEntry)
			{
				final TLRPC.ChatFullInfo channelParticipant = ((TLRPC.ChannelParticipantEntry) chatParticipant).channelParticipant;
				if (channelParticipant != null)
				{
					return channelParticipant.banned_rights;
				}
			}
		}
		return null;
	}

	private boolean canAddParticipants()
	{
		// Without full info nobody may add participants.
		if (chatFull == null)
		{
			return false;
		}
		// Megagroups only, for admins or the creator, while the member count is below
		// maxGroupMembers.
		if (ChatObject.isChannel(chat) && chat.megagroup && (chat.admin_rights != null || chat.creator) && (chatFull == null || chatFull.participants_count < getMessagesController().maxGroupMembers))
		{
			return true;
		}
		return false;
	}

	private TLRPC.FileLocation getSmallPhoto()
	{
		// Null when the chat has no photo.
		return chat.photo != null ? chat.photo.photo_small : null;
	}

	private FrameLayout createHeaderFrame(int type, String caption)
	{
		// A label with no icon, -1 being createLabel's marker for none.
		return createLabel(type, caption, -1);
	}

	private boolean showMemberMenu(View view, int participantIdx)
	{
		if (getParentActivity() == null)
		{
			return false;
		}

		// The row position maps through participantOrder, as in the member list, when an order
		// exists; out-of-range indexes give null.
		TLRPC.ChatParticipant chatParticipant =  participantOrder.isEmpty() ?
				(participantIdx >= 0 && participantIdx < chatFull.participants.participants.size() ? chatFull.participants.participants.get(participantIdx) : null) :
				(participantOrder.get(participantIdx) < 0 || participantOrder.get(participantIdx) >= chatFull.participants.participants.size() ? null : chatFull.participants.participants.get(participantOrder.get(participantIdx)));

		final int userId = chatParticipant.user_id;

		// The own user gets no menu, and neither does a user flagged self.
		if (userId == getUserConfig().getCurrentUserId())
		{
			return false;
		}

		TLRPC.User user = getMessagesController().getUser(userId);

		if (user != null && user.self)
		{
			return false;
		}

		boolean canEditAdmin = false;
		TLRPC.ChannelParticipant channelParticipant = null;

		if (ChatObject.isChannel(chat))
		{
			channelParticipant = ((TLRPC.ChannelParticipantEntry) chatParticipant).channelParticipant;
			// && binds before ||: the creator can edit anyone. Others can edit a member who is
			// neither admin nor creator, or an admin marked can_edit.
			canEditAdmin = chat.creator || !(channelParticipant instanceof TLRPC.ChannelParticipantAdmin) && !(channelParticipant instanceof TLRPC.ChannelParticipantCreator) || channelParticipant.can_edit;
		}

		final TLRPC.ChannelParticipant channelParticipant2 = channelParticipant;

		final boolean isMe = (channelParticipant2 instanceof TLRPC.ChannelParticipantCreator) && userId == getUserConfig().getCurrentUserId();

		final AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());

		final ArrayList<String> items = new ArrayList<>();
		final ArrayList<Integer> actions = new ArrayList<>();

		// Only megagroups get entries; for any other chat the list stays empty and false is
		// returned.
		if (chat.megagroup)
		{
			// In anonymous groups, the creator is offered just the kick entry.
			if (chat.anonymous && chat.creator)
			{
				ListUtils.addLocalizedEntry("KickFromGroup", R.string.KickFromGroup, items, 2, actions);
			}
			else
			{

				if (ChatObject.canAddAdmins(chat) && canEditAdmin)
				{
					ListUtils.addLocalizedEntry("SetAsAdmin", R.string.SetAsAdmin, items, 0, actions);
				}



				if (!(chat.creator && userId == getUserConfig().getCurrentUserId()))
				{
					// Kick entries need block rights and edit rights, and are not offered for
					// special users; they add actions 1 and 2.
					if (ChatObject.canBlockUsers(chat) && canEditAdmin && !UserObject.isSpecialUser(currentAccount, getMessagesController().getUser(chatParticipant.user_id)))
					{
						items.add(LocaleController.getString("KickFromSupergroup", R.string.KickFromSupergroup));
						actions.add(1);

						items.add(LocaleController.getString("KickFromGroup", R.string.KickFromGroup));
						actions.add(2);
					}
				}

			}
		}

		// With no entries, false leaves the long click unconsumed.
		if (items.isEmpty())
		{
			return false;
		}

		// The user id is passed as idx, so action 2 removes that user in updateUserAccess.
		builder.setItems(items.toArray(new CharSequence[0]),
				(dialogInterface, which) -> onMemberActionSelected(actions, userId, chatParticipant, channelParticipant2, isMe, dialogInterface, which));

		builder.setCancelable(true).create().show();

		return true;
	}




	private void openChatSettings()
	{
		Bundle args = new Bundle();
		args.putInt("chat_id", chatId);
		final GroupManageFragment fragment = new GroupManageFragment(args);
		// The settings screen gets the loaded full info.
		fragment.setChatInfo(chatFull);
		presentFragment(fragment);
	}

	private void notifyGroupChanged()
	{
		// Only a SharedMediaLayout page is reset; the member page is skipped.
		ViewGroup child = getCurrentPageView();

		if (child instanceof SharedMediaLayout)
		{
			((SharedMediaLayout) child).resetSearchAndRefresh();
		}
	}

	private String chatTitle(TLRPC.Chat chat)
	{
		// Label per chat type: anonymous group, supergroup, channel for channel-type chats, plain
		// group otherwise. The flags are read from this.chat, not the argument.
		return ChatObject.isChannel(chat) ?
				(this.chat.anonymous ? LocaleController.getString("AnonymousGroup", R.string.AnonymousGroup) :
						this.chat.megagroup ? LocaleController.getString("SuperGroupIntroTitle", R.string.SuperGroupIntroTitle) : LocaleController.getString("Channel", R.string.Channel)) : LocaleController.getString("GroupIntroTitle", R.string.GroupIntroTitle);
	}

	private void loadChatFull()
	{
		// The loading cover shows until onTransferResponse hides it.
		loadingView.showOnUiThread();

		TLRPC.TL_account_getPassword req = new TLRPC.TL_account_getPassword();

		// The password request's result reaches onTransferResponse on the UI thread through
		// dispatchLoadResult.
		getConnectionsManager().sendRequest(req, (response, error) -> dispatchLoadResult(response, error), 10);
	}
    private boolean isFirstLayout;

    private ActionBarMenuItem actionBarContainer;
    ActionBarMenuItem editItem;
    GradientDrawable editBackground;

    private boolean hasPhoto;
    private int maxTitleWidth = 0;
    private int subtitleMaxWidth = 0;
    int chatTypeFlag;
    boolean layoutReady;
    /**
     * Per adapter position, an extra scroll distance read by scrollListToTop; a position with no
     * entry makes it open the photo instead.
     */
    HashMap<Integer, Integer> colorCache = new HashMap<>();
    private boolean actionModeActive;
    /**
     * Display size from updateScreenSize; getTouchPoint returns it.
     */
    private Point maxSize;
    private FrameLayout headerContainer;

    /**
     * The media selection bar at the bottom of the root, built by buildPopupMenu; its shown and
     * hidden callbacks adjust the tabs' padding.
     */
    private SharedMediaLayout.FileActionView animationListener;

    private FrameLayout createLabel(int type, String val, int icon) {
        // Type 1 is blue on the label background, type 2 yellow on yellow; any other type keeps
        // the blue defaults set here.
        int color = Color.parseColor("#007ee5");
        int bgColor = Theme.getColor("key_group_info_label_bg");
        FrameLayout group = new FrameLayout(context);
        group.setMinimumWidth(AndroidUtilities.dp(55));
        group.setPadding(AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4), 0);
        switch (type) {
            case 1 -> {
                color = Color.parseColor("#007ee5");
                bgColor = Theme.getColor("key_group_info_label_bg");
            }
            case 2 -> {
                color = Theme.getColor("key_profile_tag_yellow");
                bgColor = Theme.getColor("key_profile_tag_bg_yellow");
            }
        }

        group.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(2), bgColor));
        TextView lab = new TextView(context);
        lab.setTextColor(color);
        lab.setTextSize(11);
        lab.setText(val);
        lab.setGravity(Gravity.CENTER);
        // -1 means no icon. Icons are tinted to the text color and sized 12 dp square, with 4 dp
        // before the text.
        if (icon != -1) {
            Drawable mutate = Theme.getTintedDrawable(color, icon);
            mutate.setBounds(0, 0, AndroidUtilities.dp(12), AndroidUtilities.dp(12));
            lab.setCompoundDrawables(mutate, null, null, null);
            lab.setCompoundDrawablePadding(AndroidUtilities.dp(4));
        }
        group.addView(lab, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return group;
    }

    private void refreshGroupHeader() {
        ViewGroup viewGroup = getCurrentPageView();
        // Only a SharedMediaLayout page has a header to refresh.
        if (viewGroup instanceof SharedMediaLayout should) {
            should.refreshHeader();
        }
    }

    final boolean hasBigPhoto() {
        return chat != null && chat.photo != null && chat.photo.photo_big != null;
    }

    private void clearGroupSelection() {
        ViewGroup viewGroup = getCurrentPageView();
        if (viewGroup instanceof SharedMediaLayout should) {
            should.clearSelection();
        }
    }

    private void filterGroupView(String query) {
        ViewGroup viewGroup = getCurrentPageView();
        if (viewGroup instanceof SharedMediaLayout should) {
            should.filter(query);
        }
    }

    private void hideSearchView() {
        // Acts only while the field is visible. The text is cleared so the next search starts
        // empty, and header and title come back.
        if (actionBar.getSearchView() != null && actionBar.getSearchView().getVisibility() == View.VISIBLE) {
            actionBar.getSearchView().setVisibility(View.GONE);
            actionBar.getSearchView().clearText();
            headerLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void addParticipantsToGroup() {
        // History counts as visible to new members when the chat is a group and the full info does
        // not hide prehistory; this picks the tip shown in the picker and the sync page.
        boolean channelEnabled = ChatObject.isGroup(chat) && (chatFull != null && !chatFull.hidden_prehistory);
        ArrayList<Integer> users = new ArrayList<>();
        // Current member ids go to the picker so it can mark people already in the chat.
        if (chatFull != null && chatFull.participants != null && chatFull.participants.participants != null) {
            for (int a = 0; a < chatFull.participants.participants.size(); a++) {
                users.add(chatFull.participants.participants.get(a).user_id);
            }
        }
        Bundle args = new Bundle();
        args.putInt("tip_show_for", channelEnabled ? 1 : 2);
        args.putInt("chatType", 4);
        args.putInt("chatId", chatId);
        args.putIntegerArrayList("ids", users);
        args.putBoolean("addToGroup", true);
        // Basic groups pick one user at a time; channel-type chats allow several.
        args.putBoolean("singleSelect", !ChatObject.isChannel(chat));
        args.putBoolean("checkMessasgeSync", (ChatObject.isGroup(chat) && chatFull != null && !chatFull.hidden_prehistory));
        GroupCreateActivity fragment = new GroupCreateActivity(args);
        fragment.setMessageSyncDelegate((ids, isEnable, chatInfo) -> {
            // the users are added at once unless the history they may see has to be chosen first
            if ((chat.flags & 64) != 0 || (channelEnabled && !chatFull.hidden_prehistory && chatFull.pre_history_day != -1)) {
                ArrayList<TLRPC.InputUser> result = new ArrayList<>();
                ArrayList<TLRPC.User> usersToShare = new ArrayList<>();
                if (ids != null && ids.size() != 0) {
                    for (int a = 0; a < ids.size(); a++) {
                        int id = ids.get(a);
                        TLRPC.User user = getMessagesController().getUser(id);
                        result.add(getMessagesController().getInputUser(user));
                        usersToShare.add(user);
                    }
                }
                // Basic groups also pass the first picked user on its own; channel-type chats pass
                // null.
                TLRPC.User user = !ChatObject.isChannel(chat) && ids != null && !ids.isEmpty() ? getMessagesController().getUser(ids.get(0)) : null;
                long requestTime = System.currentTimeMillis();
                // The picked users are kept under the request time; a CONTACTS_LOADED event with
                // that key shows or drops them.
                participantsMap.put(requestTime, usersToShare);
                getMessagesController().addUsersToChat(chatId, user, result, chatFull, 0, null, true, this, 0);
            } else {
                Bundle syncArgs = new Bundle();
                syncArgs.putInt("tip_show_for", channelEnabled ? 1 : 2);
                GroupMsgSyncFragment groupMsgSyncFragment = new GroupMsgSyncFragment(syncArgs);
                // The sync page returns [day, date]: day -1 means history stays hidden, and the
                // users are added with show false.
                groupMsgSyncFragment.setResultCallback(args1 -> {
                    if (args1.length > 1) {
                        boolean show = true;
                        int preHistoryDay = (int) args1[0];
                        long preHistoryDate = (long) args1[1];
                        if (preHistoryDay == -1) {
                            show = false;
                        }

                        if(chatFull != null) {
                            chatFull.hidden_prehistory = !show;
                            chatFull.pre_history_day = preHistoryDay;
                            chatFull.pre_history_date = preHistoryDate;
                        }

                        ArrayList<TLRPC.InputUser> result = new ArrayList<>();
                        ArrayList<TLRPC.User> usersToShare = new ArrayList<>();
                        if (ids != null && ids.size() != 0) {
                            for (int a = 0; a < ids.size(); a++) {
                                int id = ids.get(a);
                                TLRPC.User user = getMessagesController().getUser(id);
                                result.add(getMessagesController().getInputUser(user));
                                usersToShare.add(user);
                            }
                        }
                        TLRPC.User user = !ChatObject.isChannel(chat) && ids != null && !ids.isEmpty() ? getMessagesController().getUser(ids.get(0)) : null;
                        long requestTime = System.currentTimeMillis();
                        participantsMap.put(requestTime, usersToShare);
                        getMessagesController().addUsersToChat(chatId, user, result, chatFull, 0, null, show, this, 0);
                    }

                    // The picker closes 200 ms after the sync page reports back, whether or not
                    // users were added.
                    AndroidUtilities.runOnUIThread(() -> fragment.finishFragment(), 200);

                });
                presentFragment(groupMsgSyncFragment);
            }
        });
        presentFragment(fragment);
    }

    private void setupActionBar() {
        setSearchMode(false);
        // -1 is opaque white, used over a big photo; otherwise the default icon color.
        actionBar.setItemsColor(!hasBigPhoto() ? Theme.getColor("actionBarDefaultIcon")
                : -1, false);
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {


            @Override
            public void onMenuItemClick(int id) {
                // Menu ids: -1 closes, 1 is Edit (or Cancel while the media action mode is on,
                // which then acts as back), 2 opens search.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    if (actionModeActive) {
                        onBackPressed();
                    } else {
                        openChatSettings();
                    }
                } else if (id == 2) {
                    showSearch();
                }
            }
        });
    }

    private void openProfilePhoto() {
        // Opens the big photo in the shared PhotoViewer; chats without one do nothing.
        if (hasBigPhoto()) {
            PhotoViewer.getInstance().setParentActivity(getParentActivity());
            PhotoViewer.getInstance().openPhoto(chat.photo.photo_big, photoProvider);
        }
    }


    private void buildHeaderViews(FrameLayout mainContainer) {
        // createView already put the title row into headerLayout and set avatarContainer to it.
        // Here a new vertical headerLayout wraps that row as its first child, followed by
        // subtitle, location footer and labels.
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        headerLayout.addView(avatarContainer, LayoutHelper.createFrameWithMargins(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 2));
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        subtitleView.setTextSize(14);
        subtitleView.setAlpha(1f);
        subtitleView.setMaxLines(1);
        subtitleView.setMaxWidth(maxTitleWidth);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        headerLayout.addView(subtitleView, LayoutHelper.createFrameWithMargins(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 2));
        footerLayout = new LinearLayout(context);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The footer starts hidden; updateInfo decides whether it shows.
        footerLayout.setVisibility(View.GONE);
        headerLayout.addView(footerLayout, LayoutHelper.createFrameWithMargins(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 2));
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(locationIcon);
        footerLayout.addView(imageView, LayoutHelper.createLinear(14, 14, Gravity.CENTER_VERTICAL));
        statusView = new TextView(context);
        statusView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        statusView.setTextSize(12);
        statusView.setEllipsize(TextUtils.TruncateAt.END);
        statusView.setMaxWidth(maxTitleWidth);
        statusView.setMaxLines(1);
        statusView.setEllipsize(TextUtils.TruncateAt.END);
        footerLayout.addView(statusView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        actionsLayout = new LinearLayout(context);
        headerLayout.addView(actionsLayout, LayoutHelper.createFrameWithMargins(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 4));
        mainContainer.addView(headerLayout, LayoutHelper.createFrameDefault(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void openChatLink(){
        // Opens a report screen for this chat, with one type value for channel-type chats and
        // another for the rest.
        presentFragment(AndroidUtilities.createReportFragment(new ChatInviteRequest(String.valueOf(chat.id),
                2, ChatObject.isChannel(chat) ? 3 : 2)));
    }

    private void buildPopupMenu(FrameLayout mainContainer) {
        animationListener = new SharedMediaLayout.FileActionView(context);
        // The bar's show and hide callbacks pad and unpad the tabs so rows are not hidden under
        // it.
        animationListener.setOnShown(this::updateHeaderPadding);
        animationListener.setOnHidden(this::adjustBottomPadding);
        ImageView imageView = animationListener.getDeleteButton();
        if (imageView != null) {
            // Delete and share buttons show only with the matching rights in this chat.
            animationListener.getDeleteButton().setVisibility(ChatObject.canDeleteMessages(chat) ? View.VISIBLE : View.GONE);
        }

        if (animationListener.getShareButton() != null) {
            animationListener.getShareButton().setVisibility(ChatObject.canShareMessages(chat) ? View.VISIBLE : View.GONE);
        }

        animationListener.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewGroup viewGroup = getCurrentPageView();
                if (viewGroup instanceof SharedMediaLayout should) {
                    // Bar positions 0 to 3 forward, delete, share and save the selection on the
                    // current media page.
                    switch (position) {
                        case 0:
                            should.forwardSelected();
                            break;
                        case 1:
                            should.deleteSelected();
                            break;
                        case 2:
                            should.shareSelected(null);
                            break;
                        case 3:
                            should.saveSelected();
                            break;
                    }
                }
            }
        });
        animationListener.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        mainContainer.addView(animationListener, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The bar starts collapsed and unanimated.
        animationListener.collapse(false);
    }

    private void setSearchMode(boolean mode) {
        // Leaving search mode hides the search icon and field and resets the media page. Members
        // who may change info get an Edit item, created once; for non-members it is hidden.
        if (!mode) {
            if (actionBarContainer != null && actionBarContainer.getVisibility() == View.VISIBLE) {
                actionBarContainer.setVisibility(View.GONE);
                hideSearchView();
                notifyGroupChanged();
            }

            if (!ChatObject.isNotInChat(chat)) {
                if (editItem == null) {
                    if (ChatObject.canChangeInfo(chat)) {
                        editBackground = new GradientDrawable();
                        editBackground.setCornerRadius(AndroidUtilities.dp(16));
                        editBackground.setColor(Color.parseColor("#33000000"));
                        // The Edit pill starts transparent; applyCollapseProgress raises its alpha
                        // as the photo opens.
                        editBackground.setAlpha(0);
                        editItem = actionBar.createMenu().addTextItem(1, LocaleController.getStringRes(x260ky.m720gs.a2m0t.wz00h.R.string.Edit));
                        editItem.getTextView().setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(4), AndroidUtilities.dp(12), AndroidUtilities.dp(4));
                        editItem.getTextView().setBackground(editBackground);
                    }
                }
            } else {
                if (editItem != null) {
                    editItem.setVisibility(View.GONE);
                }
            }
        } else {
            // Entering search mode hides Edit and shows the search icon, which gets menu id 2 and
            // is created on first use.
            if (editItem != null) {
                editItem.setVisibility(View.GONE);
            }
            if (actionBarContainer == null) {
                Drawable drawable = Theme.getThemedDrawable(context, x260ky.m720gs.a2m0t.wz00h.R.drawable.icon_information_search, Theme.getColor(Theme.key_searchIconColor));
                actionBarContainer = actionBar.createMenu().addIconItem(2, drawable);
            } else {
                actionBarContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void buildJoinButton(FrameLayout mainContainer) {
        TextView joinText = new TextView(context);
        joinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(30));
        joinText.setText(LocaleController.getString("JoinGroup", x260ky.m720gs.a2m0t.wz00h.R.string.JoinGroup));
        joinText.setTextColor(Color.WHITE);
        Drawable drawable =
                ContextCompat.getDrawable(
                        context,
                        x260ky.m720gs.a2m0t.wz00h.R.drawable.btn_group_info_add
                );
        if(drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            joinText.setCompoundDrawables(drawable, null, null, null);
        }
        // The join button lives in headerContainer, which starts hidden; notifyAllChanged shows it
        // to non-members.
        headerContainer = new FrameLayout(context);
        headerContainer.setWillNotDraw(false);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(Theme.isDarkTheme() ? x260ky.m720gs.a2m0t.wz00h.R.drawable.btn_group_info_addgroup_bg_night : x260ky.m720gs.a2m0t.wz00h.R.drawable.btn_group_info_addgroup_bg);
        imageView.setOnClickListener(this::onAddClick);
        headerContainer.addView(imageView, LayoutHelper.createFrameSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerContainer.addView(joinText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        headerContainer.setVisibility(View.GONE);
        // A private chat with chatTypeFlag 2 places the button at a top margin; otherwise it sits
        // at the bottom with a 20 margin.
        if(TextUtils.isEmpty(chat.username) && (chatTypeFlag == 2)){
            mainContainer.addView(headerContainer, LayoutHelper.createFrameWithMargins(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, !isFullscreen ? 550 : AndroidUtilities.dpf(800), 0, 0));
        }else{
            mainContainer.addView(headerContainer, LayoutHelper.createFrameWithMargins(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 20));
        }
    }

    private void showAutoDeleteToast(int autoDeleteValue) {
        long did = getDialogId();
        // The TTL is applied first; the confirmation bulletin shows only when full info is loaded.
        getMessagesController().setDialogHistoryTTL(did, autoDeleteValue);
        if (chatFull != null) {
            // A positive period shows the enabled bulletin with its duration; 0 shows the disabled
            // one.
            if (autoDeleteValue > 0) {
                BulletinFactory.of(this).createSimpleBulletin(x260ky.m720gs.a2m0t.wz00h.R.raw.fire_on, AndroidUtilities.replaceTags(LocaleController.formatString("AutodeleteTimerEnabledForChats", x260ky.m720gs.a2m0t.wz00h.R.string.AutodeleteTimerEnabledForChats, LocaleController.formatDuration(autoDeleteValue), LocaleController.formatPluralString("Chats", 1, 1)))).show();
            } else {
                BulletinFactory.of(this).createSimpleBulletin(x260ky.m720gs.a2m0t.wz00h.R.raw.fire_off, LocaleController.formatString("AutodeleteTimerDisabledForChats", x260ky.m720gs.a2m0t.wz00h.R.string.AutodeleteTimerDisabledForChats, LocaleController.formatPluralString("Chats", 1, 1))).show();
            }
        }
    }

    private void updateScreenSize() {
        Point size = new Point();
        getParentActivity().getWindowManager().getDefaultDisplay().getSize(size);
        maxSize = size;
        // isFullscreen means wider than tall, that is landscape.
        isFullscreen = size.x > size.y;
        // Title and status may use the screen width minus 120 dp; the subtitle limit keeps 200 dp
        // free.
        maxTitleWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(120);
        subtitleMaxWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(200);
    }


    private void updateUserAccess(int result) {
        // A non-zero value is a user id, removed from the chat.
        if (result != 0) {
            getMessagesController().deleteUserFromChat(chatId, getMessagesController().getUser(result), chatFull);
        } else {
            // Leave path: this fragment stops observing closeChats, then posts it (with the dialog
            // id on tablets), closes without animation and asks for the dialog to be deleted.
            getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
            if (!AndroidUtilities.isTablet()) {
                getNotificationCenter().postNotificationName(NotificationCenter.closeChats);
            } else {
                getNotificationCenter().postNotificationName(NotificationCenter.closeChats, -(long) chatId);
            }
            expandState = 0;
            finishFragment(false);
            getNotificationCenter().postNotificationName(NotificationCenter.needDeleteDialog, (long) -chatId, false, chatFull, false);
        }
    }

    private void handleJoinResponse(TLRPC.RpcError error, TLObject response, TLRPC.TLUpdateChatNickname req) {
        // A reply that arrives after another screen was opened on top is ignored.
        if (getParentLayout().getLastFragment() != this) {
            return;
        }
        if (error == null) {
            TLRPC.TlResult res = (TLRPC.TlResult) response;
            if (res.chats.isEmpty() == false) {
                // The first returned chat is marked joined and stored with its users before it is
                // opened in place of this screen.
                TLRPC.Chat ch = res.chats.get(0);
                ch.left = false;
                ch.kicked = false;
                getMessagesController().putUsers(res.users, false);
                getMessagesController().putChats(res.chats, false);

                Bundle bundle = new Bundle();
                bundle.putInt("chat_id", ch.id);
                // If the chat cannot be opened, this screen stays.
                if (!getMessagesController().checkCanOpenChat(bundle, this)) {
                    return;
                }
                presentFragment(FragmentFactory.createFragment(getNotificationCenter(), NotificationCenter.closeChats, new Object[]{}, bundle), true);
                getNotificationCenter().postNotificationName(NotificationCenter.chatOpened);
            }
        } else {
            // Restriction errors get an alert; other errors go through processError with the
            // request.
            if (error.text.equals("CHANNEL_RESTRICTED") || error.text.equals("CHAT_RESTRICTED")) {
                AlertsCreator.showErrorAlert(this, error);
            } else {
                AlertsCreator.processError(currentAccount, error, this, req);
            }
        }
    }
    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    private ActionBarPopupWindow actionBarPopup;
    /**
     * Id of the last menu entry clicked; closing the custom-notifications sheet sets it back to 0.
     */
    private int menuState;
    private ActionBarMenuItem rightActionButton;
    private DividerView dividerView;
    private TLRPC.Dialog2 chatDialog;
    boolean ignoreScroll;
    int collapseMode;
    private int linkRow;
    private int bannedRow = -1;
    private int editRow = -1;
    private int detailsRow = -1;
    private int settingsRow = -1;
    /**
     * Raw screen coordinates of the last touch-down on an info row, used to place the copy popup
     * by showMenuPopup.
     */
    private float touchX;
    private float avatarStartY;
    private float touchY;
    private String inviteHash;
    private float avatarStartScale;
    PopupWindow actionPopup;
    private boolean fromNearby;
    private float headerStartY;
    private float x1;
    private float y1;
    private boolean scrolled = true;
    /**
     * Integer.MIN_VALUE as "none yet" makes the first applyCollapseProgress call set both color
     * filters.
     */
    private int lastLocationColor = Integer.MIN_VALUE;
    private int lastAccentColor = Integer.MIN_VALUE;

    private void applyCollapseProgress(float progress) {
        // Frames of headerAnimator: progress 0 is the round avatar header, 1 the full-width photo
        // with white text over a blur strip.
        int headerTop = ActionBarView.getCurrentActionBarHeight() + (actionBar.occupiesStatusBar() ? AndroidUtilities.statusBarHeight : 0);
        AvatarImageView avatar = avatarView;
        float maxRadius = AndroidUtilities.dpf(50.0F);
        // Corner radius from 50 dp at 0 to square at 1.
        avatar.setRoundRadius((int) ((0.0F - maxRadius) * progress + maxRadius));

        // The title block switches from centred to left alignment halfway.
        if (progress > 0.5) {
            headerLayout.setGravity(Gravity.START);
        } else {
            headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // Below rest the title stays 16 sp; past rest it shrinks from 20 to 16 sp with progress.
        if (scrollOffset < bottomPadding) {
            titleView.setTextSize(16.0F);
        } else {
            titleView.setTextSize(AndroidUtilities.lerp(20, 16, progress));
        }
        subtitleView.setTextSize(AndroidUtilities.lerp(12, 14, progress));
        statusView.setTextSize(AndroidUtilities.lerp(12, 14, progress));

        needsLayout = true;

        // Position calculations
        float margin = AndroidUtilities.dpf(8.0F);
        float headerWidth = headerLayout.getMeasuredWidth();
        float centeredX = (AndroidUtilities.displayMetrics.widthPixels - headerWidth) / 2.0F;
        float collapsedX = AndroidUtilities.dpf(20.0F) - headerLayout.getLeft();
        float top = headerTop;
        float bottom = scrollOffset + top;
        int headerHeight = headerLayout.getMeasuredHeight();
        float collapsedY = bottom - (headerView.getMeasuredHeight() + headerHeight);
        // Control point halfway between the start and the end, pushed 8 dp further in each axis so
        // the path bends. With start X 100, end X 20 and a margin of 8 px, controlX is 68.
        float controlX = ((collapsedX - centeredX) / 2.0F + (margin + centeredX));
        float startY = this.headerStartY;
        float controlY = ((collapsedY - startY) / 2.0F + (margin + startY));

        // Header moves along a quadratic Bezier curve from its expanded to its collapsed position
        float inverse = 1.0F - progress;
        float inverseSquared = inverse * inverse;
        float cross = inverse * 2.0F * progress;
        float progressSquared = progress * progress;
        // Quadratic Bezier: the weights (1−t)², 2(1−t)t and t² sum to 1. At t 0.5 they are 0.25,
        // 0.5 and 0.25.
        float headerX = collapsedX * progressSquared + (controlX * cross + centeredX * inverseSquared);
        float headerY = progressSquared * collapsedY + (cross * controlY + inverseSquared * startY);

        // Icon animation
        float iconStartX = AndroidUtilities.dp(34.0F);
        // The badge moves from 34 dp to half the screen width left of centre plus 31 dp.
        float iconX = (-AndroidUtilities.displayMetrics.widthPixels / 2.0F + AndroidUtilities.dp(31.0F) - iconStartX) * progress
                + iconStartX;
        float iconStartY = AndroidUtilities.dp(68.0F) + this.avatarStartY;
        float iconY = ((collapsedY - iconStartY) * progress + iconStartY);

        ViewGroup.LayoutParams iconLayoutParams = avatarView2.getLayoutParams();
        // The badge shrinks from 32 to 22 dp and its padding from 6 to 4 dp.
        iconLayoutParams.width = AndroidUtilities.lerp(AndroidUtilities.dp(32.0F), AndroidUtilities.dp(22.0F), progress);
        iconLayoutParams.height = AndroidUtilities.lerp(AndroidUtilities.dp(32.0F), AndroidUtilities.dp(22.0F), progress);
        int iconPadding = AndroidUtilities.lerp(AndroidUtilities.dp(6.0F), AndroidUtilities.dp(4.0F), progress);
        avatarView2.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        avatarView2.setTranslationX(iconX);
        avatarView2.setTranslationY(iconY);
        AndroidUtilities.dpf(45.0F);
        avatarContainer.setPadding(AndroidUtilities.lerp(0, AndroidUtilities.dp(26.0F), progress), 0, 0, 0);

        headerLayout.setTranslationX(headerX);
        headerLayout.setTranslationY(headerY);
        headerView.setTranslationY(headerLayout.getMeasuredHeight() + headerY);

        // Blur view settings
        if (progress == 1.0F) {
            // The blur strip and translucent bar appear only at exactly 1, the animation's last
            // frame; any other value hides them.
            ViewGroup.LayoutParams blurLayoutParams = blurView.getLayoutParams();
            int layoutHeight = headerLayout.getMeasuredHeight();
            blurLayoutParams.height = headerView.getHeight() + layoutHeight;
            blurView.setTranslationY(headerY);
            blurView.setVisibility(View.VISIBLE);
            actionBar.setBackground(getTranslucentBackground());
        } else {
            blurView.setVisibility(View.GONE);
            actionBar.setBackground(null);
        }

        titleView.setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), Color.WHITE, progress));
        copyIcon.setColorFilter(ColorUtils.blendARGB(Theme.getColor("key_profile_name_copy_icon_color"), Color.WHITE, progress));
        subtitleView.setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), Color.WHITE, progress));
        statusView.setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), Color.WHITE, progress));

        // Header container colors
        headerView.setColors(ColorUtils.blendARGB(Theme.getColor("key_profile_container_bg"), 0x29000000, progress), ColorUtils.blendARGB(Theme.getColor("mainColor"), Color.WHITE, progress));

        // Location Icon color
        int locationColor = ColorUtils.blendARGB(Theme.getColor("key_profile_location"), Color.WHITE, progress);
        // Color filters are rebuilt only when the blended color changes, not on every frame.
        if (locationColor != lastLocationColor) {
            lastLocationColor = locationColor;
            locationIcon.setColorFilter(new PorterDuffColorFilter(locationColor, PorterDuff.Mode.MULTIPLY));
        }

        // Chat type icon color
        int accentColor = ColorUtils.blendARGB(Theme.getColor(Theme.key_chatTypeIcon), Color.WHITE, progress);
        if (accentColor != lastAccentColor) {
            lastAccentColor = accentColor;
            backgroundDrawable.setColorFilter(new PorterDuffColorFilter(accentColor, PorterDuff.Mode.MULTIPLY));
            badgeAltIcon.setColorFilter(new PorterDuffColorFilter(accentColor, PorterDuff.Mode.MULTIPLY));
        }

        // Action bar colors
        actionBar.setIconColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), Color.WHITE, progress), false);

        // The Edit pill's background alpha follows progress, for example 128 at 0.5 (after the int
        // cast, 127).
        if (editItem != null) {
            editBackground.setAlpha((int) (255.0F * progress));
            editItem.getTitleView().setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), Color.WHITE, progress));
        }

        if (rightActionButton != null) {
            rightActionButton.getTitleView().setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), Color.WHITE, progress));
        }

        // The avatar's own image fades in with progress over the small avatar; see
        // AvatarImageView.onDraw.
        avatarView.setFadeAlpha(progress);

        // Final transformations
        float scaleX = (listView.getMeasuredWidth() * 1.0F / AndroidUtilities.dp(100.0F) - avatarStartScale) * progress + avatarStartScale;
        float scaleY = ((scrollOffset + top) / AndroidUtilities.dp(100.0F) - avatarStartScale) * progress + avatarStartScale;
        avatarView.setScaleX(scaleX);
        avatarView.setScaleY(scaleY);
        avatarView.setTranslationY(((scrollOffset + top) / 2.0F - avatarStartY + AndroidUtilities.dp(13.0F) - avatarStartY) * progress + avatarStartY);
    }

    private void onProfileResult(TLRPC.TLUpdateChatNickname request, TLObject response, TLRPC.RpcError error) {
        // Updates are applied on the network thread before the UI part runs.
        if (error == null) {
            TLRPC.Updates updates = (TLRPC.Updates) response;
            getMessagesController().processUpdates(updates, false);
        }
        AndroidUtilities.runOnUIThread(() -> handleJoinResponse(error, response, request));
    }

    private void setChatIcon(TLRPC.Chat c, TextView simpleTextView) {
        // Channel-type chats get an icon before the subtitle: the lock for megagroups, the unlock
        // for broadcast channels. Basic groups are left as they are.
        if (ChatObject.isChannel(c)) {
            if (simpleTextView != null) {
                simpleTextView.setCompoundDrawablesWithIntrinsicBounds(ChatObject.isMegagroup(c) ? backgroundDrawable : badgeAltIcon, null, null, null);
                simpleTextView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
            }
        }
    }

    private void addMenuItem(int ItemID, boolean divider) {
        final ActionBarMenu2 menuItem = new ActionBarMenu2(getParentActivity());

        // Leave and delete entries (4 and 11) are shown in red.
        if (ItemID == 4 || ItemID == 11) {
            menuItem.setColors(Theme.getColor("key_profile_delete_group_text"), Theme.getColor("key_profile_delete_group_text"));
        }

        menuItem.setTextAndIcon(getMenuTitle(ItemID), getMenuIconRes(ItemID));
        // The id is kept as the view tag, and the click reads it back from there.
        menuItem.setTag(Integer.valueOf(ItemID));
        menuItem.setNeedDivider(divider);
        popupLayout.addView(menuItem);

        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (Integer) v.getTag();
                menuState = i;
                // Every entry except 13 closes the popup; 13 keeps it and opens the auto-delete
                // dialog. selectItem ignores 13.
                if (actionBarPopup != null && actionBarPopup.isShowing() && ItemID != 13) {
                    actionBarPopup.dismiss();
                }
                headerView.selectItem(i);
                // Item 13 opens the auto-delete popup.
                if (ItemID == 13) {
                    showAutoDeletePopup(getContext());
                }
            }
        });
    }

    private void showAnonymousNick(TLObject response) {
        // A response that is not a ChatParticipantNick gives a null nickname, and the dialog opens
        // empty.
        String nickname = null;
        if (response instanceof TLRPC2.ChatParticipantNick) {
            TLRPC2.ChatParticipantNick participantNick = (TLRPC2.ChatParticipantNick) response;
            nickname = participantNick.nickname;
        }
        showNicknameDialog(nickname);
    }

    private void ellipsizeTitle() {
        // Nothing to do without the title view.
        if (titleView == null || titleView == null) {
            return;
        }

        if (titleView.getEllipsize() != TextUtils.TruncateAt.END) {
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    private void addActionItem(int ItemID, int res, String text) {
        ActionBarMenuSubItem subMenuItem = new ActionBarMenuSubItem(getParentActivity(), false, false, false);
        subMenuItem.setItemColor(Theme.getColor("key_010101_ffffff"), Theme.getColor("key_010101_ffffff"));
        subMenuItem.setTextAndIcon(text, res, null);
        subMenuItem.setTag(Integer.valueOf(ItemID));

        // Entry 5 gets an 8 dp divider above it; entries other than 4 and 5 get a 40 dp minimum
        // height.
        if (ItemID == 5) {
            View divider = new FrameLayout(getContext());
            divider.setBackgroundColor(Theme.getColor(Theme.key_popupDivider));
            popupLayout.addItemView(divider, LayoutHelper.create(LayoutHelper.MATCH_PARENT, 8));
        } else if (ItemID != 4) {
            subMenuItem.setMinimumHeight(AndroidUtilities.dp(40));
        }
        popupLayout.addView(subMenuItem);

        subMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (Integer) v.getTag();
                menuState = i;
                if (actionBarPopup != null && actionBarPopup.isShowing()) {
                    actionBarPopup.dismiss();
                }

                // Entries: 0 unmutes; 1, 2 and 3 mute for 120, 3600 and 172800 seconds (3600 and
                // 172800 match the one-hour and two-day labels); 4 mutes for good; 5 opens the
                // custom sheet. Each result updates the notify button.
                if (i == 0) {
                    headerView.setMuteState(getNotificationsController().setMuted(getDialogId(), false));
                } else if (i == 1) {
                    headerView.setMuteState(getNotificationsController().muteFor(getDialogId(), 120));
                } else if (i == 2) {
                    headerView.setMuteState(getNotificationsController().muteFor(getDialogId(), 3600));
                } else if (i == 3) {
                    headerView.setMuteState(getNotificationsController().muteFor(getDialogId(), 172800));
                } else if (i == 4) {
                    headerView.setMuteState(getNotificationsController().setMuted(getDialogId(), true));
                } else if (i == 5) {
                    showCustomNotificationsSheet();
                }
            }
        });
    }

    private void onUserResult(TLObject response, TLRPC.RpcError error) {
        AndroidUtilities.runOnUIThread(() -> showAnonymousNick(response));
    }

    private void setTabFlag(int tab) {
        // True exactly when the first tab is selected.
        secondTabState = tab == 0;
    }

    private void requestNickChange(String randomNickName) {
        TLRPC.TLUpdateChatNickname req = new TLRPC.TLUpdateChatNickname();
        req.hash = inviteHash;
        req.nickName = randomNickName;
        // The reply goes through onProfileResult to handleJoinResponse on the UI thread.
        getConnectionsManager().sendRequest(req, (response, error) -> onProfileResult(req, response, error), 2);
    }

    private static void toggleCheckBox(CheckBoxCell2 cell, View view) {
        cell.setChecked(!cell.isChecked(), true);
    }

    private void shareChat() {
        TLRPC.Chat currentChat = chat;
        // Sharing needs a username; the text is the title, a newline and the invite link.
        if (currentChat != null && !TextUtils.isEmpty(currentChat.username)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, chat.title + "\n" + getInviteLink());
            getParentActivity().startActivity(Intent.createChooser(intent, LocaleController.getString("Share", R.string.Share)));
        }
    }

    private Unit clearHistory(CheckBoxCell2 cell) {
        // Clears this dialog's history, for everyone when the checkbox was ticked.
        getMessagesController().submitDialogRequest(new DialogMarkRequest(getDialogId(), 1, cell.isChecked()));
        return null;
    }

    private boolean canShowAction() {
        // The add-member row needs membership, add rights, no invite ban, a screen not opened from
        // nearby, and a non-anonymous chat.
        return !ChatObject.isNotInChat(chat) && ChatObject.canAddUsers(chat) && (getBannedRights() == null || !getBannedRights().invite_user) && !fromNearby && !chat.anonymous;
    }

    private boolean ensureDialog() {
        // The dialog is looked up once and cached; true when it is known.
        if (chatDialog == null) {
            chatDialog = MessagesController.getInstance(currentAccount).dialogs.get(getDialogId());
        }
        return chatDialog != null;
    }

    private void confirmClearHistory(CheckBoxCell2 checkBox, DialogInterface dialogInterface, int i) {
        // clearHistory is handed to the snack as its action and a no-op as its other callback.
        SnackView.SnackViewHelper.show(snackView, LocaleController.getString("HistoryCleared", R.string.HistoryCleared), null, null, true, () -> clearHistory(checkBox), () -> Unit.INSTANCE);
    }

    private boolean isPinnedDialog() {
        TLRPC.Dialog dialog = chatDialog;
        // A dialog in a folder other than 0 never counts as pinned here.
        final int folderId = dialog instanceof TLRPC.FolderDialog
                ? ((TLRPC.FolderDialog) dialog).folder_id
                : 0;
        return folderId == 0 && dialog.pinned;
    }

    private void onMenuItemClick(View v, int id, float x, float y) {
        // Rows map to screens: link (with add rights) to the invite dialog, members to the member
        // list, admins and banned to ChatUsersActivity, details to info, edit to the edit screen,
        // settings to management.
        if (id == linkRow && canAddParticipants()) {
            showInviteDialog();
        } else if (id == membersRow) {
            // All members: the member list the "view all members" row opens too.
            openMembersList();
        } else if (id == adminsRow) {
            Bundle args = new Bundle();
            args.putInt("chat_id", chatId);
            args.putInt("type", ChatUsersActivity.TYPE_ADMINS);
            presentFragment(new ChatUsersActivity(args));
        } else if (id == bannedRow) {
            Bundle args = new Bundle();
            args.putInt("chat_id", chatId);
            args.putInt("type", ChatUsersActivity.TYPE_BANNED);
            presentFragment(new ChatUsersActivity(args));
        } else if (id == detailsRow) {
            Bundle args = new Bundle();
            args.putInt("chat_id", chatId);
            presentFragment(new GroupInfoFragment(args));
        } else if (id == editRow) {
            Bundle args = new Bundle();
            args.putInt("chat_id", chatId);
            GroupInfoEditActivity editChannelActivity = new GroupInfoEditActivity();
            editChannelActivity.setChatInfo(chatFull);
            editChannelActivity.setArguments(args);
            presentFragment(editChannelActivity);
        } else if (id == settingsRow) {
            Bundle args = new Bundle();
            args.putInt("chat_id", chatId);
            GroupManageFragment fragment = new GroupManageFragment(args);
            fragment.setChatInfo(chatFull);
            presentFragment(fragment);
        }
    }

    private boolean showMenuPopup(View v, int id) {
        // Only the link row opens the copy popup, created once and reused; every long click is
        // reported as handled.
        if (id == linkRow) {
            if (actionPopup == null) {
                actionPopup = MomentMediaHelper.getInstance().createCopyPopup(v.getContext(), new CopyLinkCallback(this));
            }
            // The popup is placed 50 dp up and left of the last touch, in screen coordinates.
            actionPopup.showAtLocation(v, Gravity.TOP | Gravity.START, (int) touchX - AndroidUtilities.dp(50), (int) touchY - AndroidUtilities.dp(50));
        }
        return true;
    }

    private void showNicknameDialog(String randomNickName) {
        DialogNicknameBinding nameBinding = DialogNicknameBinding.inflate(LayoutInflater.from(context));
        AlertDialog2 dialog = new AlertDialog2.AlertDialogBuilder(context).setView(nameBinding.getRoot()).create();

        nameBinding.avatarImage.setImage(ChatObject.getAvatarLocation(chat, true), "100_100", avatarDrawable);

        // mutate keeps the color filter from changing the shared drawable used elsewhere.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.popup_fixed_alert).mutate();
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Theme.getColor("dialogBackground"), PorterDuff.Mode.MULTIPLY);
        drawable.setColorFilter(colorFilter);
        nameBinding.contentContainer.setBackground(drawable);

        nameBinding.titleText.setText(chat.title);
        nameBinding.titleText.setTextColor(Theme.getColor(Theme.key_dialogTextPrimary));

        nameBinding.aboutText.setText(chatFull.about);
        nameBinding.aboutText.setTextColor(Theme.getColor(Theme.key_dialogTextPrimary));

        nameBinding.nicknameInput.setTextColor(Theme.getColor(Theme.key_dialogTextPrimary));
        nameBinding.nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled only for a non-empty name, and the counter shows 20 minus the
                // length; "abc" shows 17.
                nameBinding.confirmButton.setEnabled(!TextUtils.isEmpty(s.toString()));
                nameBinding.counterText.setText(Integer.toString(20 - s.toString().length()));

                if (TextUtils.isEmpty(s.toString())) {
                    nameBinding.hintText.setText(LocaleController.getString("GroupNickNameCannotBeEmpty", R.string.GroupNickNameCannotBeEmpty));
                    nameBinding.hintText.setTextColor(Theme.getColor("key_text_red"));
                } else {
                    nameBinding.hintText.setText(LocaleController.getString("PleaseEnterYourNickNameInAnonymousGroup", R.string.PleaseEnterYourNickNameInAnonymousGroup));
                    nameBinding.hintText.setTextColor(Theme.getColor(Theme.key_dialogTextSecondary));
                }
            }
        });
        // Setting the text runs the watcher, so button, counter and hint match the suggested name
        // from the start.
        nameBinding.nicknameInput.setText(randomNickName);

        nameBinding.counterText.setTextColor(Theme.getColor(Theme.key_dialogTextSecondary));

        GradientDrawable roundBorder = new GradientDrawable();
        roundBorder.setStroke(AndroidUtilities.dp(1), Theme.getColor("key_dayededed_night414141"));
        roundBorder.setCornerRadius(AndroidUtilities.dp(5));
        nameBinding.inputContainer.setBackground(roundBorder);

        nameBinding.hintText.setTextColor(Theme.getColor(Theme.key_dialogTextSecondary));
        nameBinding.hintText.setText(LocaleController.getString("PleaseEnterYourNickNameInAnonymousGroup", R.string.PleaseEnterYourNickNameInAnonymousGroup));

        nameBinding.divider.setBackgroundColor(865310619);

        nameBinding.confirmButton.setTextColor(Theme.getColor("key_global_light_color"));

        nameBinding.confirmButton.setText(LocaleController.getString("Completed", R.string.Completed));

        // Confirm sends the name to the server; the dialog closes only once the name is accepted.
        nameBinding.confirmButton.setOnClickListener(view -> submitNickname(nameBinding, dialog, view));

        nameBinding.cancelButton.setTextColor(Theme.getColor(Theme.key_dialogTextSecondary));

        nameBinding.cancelButton.setText(LocaleController.getString("Cancel", R.string.Cancel));
        nameBinding.cancelButton.setOnClickListener(view -> dialog.dismiss());

        dialog.setDismissOnTouchOutside(true);

        dialog.show();
    }

    final void updateScrollOffset() {
        if (listView.getChildCount() > 0 && !ignoreScroll) {
            // The offset comes from the first attached child; ignoreScroll freezes it.
            View firstChild = listView.getChildAt(0);
            RecyclerView.ViewHolder holder = listView.findContainingViewHolder(firstChild);
            int top = firstChild.getTop();
            int position = holder != null ? holder.getAdapterPosition() : -1;
            // Only the first adapter item, while not scrolled past its top, gives an offset
            int offset = top < 0 || position != 0 ? 0 : top;
            if (scrollOffset != offset) {
                scrollOffset = offset;
                // The divider's painted height depends on scrollOffset, so it is redrawn.
                dividerView.invalidate();
                // With a non-zero collapseMode, scrolled records whether the list is away from
                // offset 0.
                if (collapseMode != 0) {
                    scrolled = scrollOffset != 0.0F;
                }
                updateHeaderLayout();
            }
        }
    }

    private boolean[] loadingFlags = new boolean[1];
    private TLRPC.InputChannel channelRequest;

    /**
     * One loader per shared media type, created in onFragmentCreate; MESSAGES_LOADED_BATCH fills
     * the MEDIA one.
     */
    private DialogMessages[] loaders = new DialogMessages[SharedMediaType.COUNT];
    ParticipantAdapter adapter;
    private boolean isScrollingToTop;
    private boolean hasMoreHistory = false;
    private BottomSheet customNotificationsSheet;
    boolean headerStuck;
    private boolean menuVisible;
    private ImageUpdater fragmentState;
    private int autoDeletePeriod = 60 * 60;
    private float touchStartX;
    private float touchStartY;
    private Rect touchRect = new Rect();



    private void scrollListToTop(View view) {
        // In portrait with a big photo, a tap on the avatar scrolls by the first row's cached
        // extra distance and sets headerStuck for the snap logic.
        if (!isFullscreen && hasBigPhoto()) {
            isScrollingToTop = true;
            headerStuck = true;
            View childAt = listView.getChildAt(0);
            if (childAt != null) {
                RecyclerView.ViewHolder holderForChild = listView.findContainingViewHolder(childAt);
                if (holderForChild != null) {
                    Integer colorBg = colorCache.get(holderForChild.getAdapterPosition());
                    if (colorBg != null) {
                        listView.smoothScrollBy(0, -(listView.getPaddingTop() - childAt.getTop() - actionBar.getMeasuredHeight() + colorBg), Interpolators.SMOOTH_SCROLL);
                        return;
                    }
                }
            }
        }
        // Landscape, no big photo or no cached distance all end here, opening the photo (which
        // does nothing without a big photo).
        openProfilePhoto();
    }

    private void showInviteDialog() {
        // Restricted chats show no QR dialog.
        if (chat.restricted) return;

        new QrCodeDialog.Builder()
                .setFragment(this)
                .setMode(chat.id)
                .setContent(chat.title)
                .setType(1)
                .setStyle(2)
                .setLabel(getInviteLink())
                .build().show();
    }

    private void showClearHistoryDialog() {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", x260ky.m720gs.a2m0t.wz00h.R.string.AppName));
        builder.setMessage(LocaleController.getString("AreYouSureClearHistory", x260ky.m720gs.a2m0t.wz00h.R.string.AreYouSureClearHistory));
        CheckBoxCell2 cb = new CheckBoxCell2(getContext());
        cb.setPadding(0, 0, 0, AndroidUtilities.dp(20));
        cb.setOnClickListener(v -> toggleCheckBox(cb, v));
        // "Clear for all" is offered only in channel-type chats where the user is creator or an
        // admin with delete rights. The box exists either way, and confirmClearHistory reads its
        // state.
        if (ChatObject.isChannel(chat) && !(!chat.creator && (!ChatObject.hasAdminRights(chat) || chat.admin_rights == null || !chat.admin_rights.delete_messages))) {
            cb.setText(LocaleController.getString("ClearForAll", x260ky.m720gs.a2m0t.wz00h.R.string.ClearForAll));
            builder.setCustomView(cb);
        }
        builder.setPositiveButton(LocaleController.getString("OK", x260ky.m720gs.a2m0t.wz00h.R.string.OK), (di, i1) -> confirmClearHistory(cb, di, i1));
        builder.setNegativeButton(LocaleController.getString("Cancel", x260ky.m720gs.a2m0t.wz00h.R.string.Cancel), null);
        showDialog(builder.create());
    }

    private boolean onViewLongClick(View v) {
        openProfilePhoto();
        return false;
    }

    private void showCustomNotificationsSheet() {
        BottomSheet.Builder builder = new BottomSheet.Builder(getParentActivity(), false);
        // The sheet is built anew each time and kept so onConfigurationChanged can close it.
        customNotificationsSheet = builder.create();
        customNotificationsSheet.setDelegate(new BottomSheet.BottomSheetDelegateInterface() {

            @Override
            public void onOpenAnimationStart() {
            }

            @Override
            public void onOpenAnimationEnd() {
            }

            @Override
            public boolean canDismiss() {
                return true;
            }

            @Override
            public void onDismiss() {
                // Closing the sheet resets the last clicked menu id.
                menuState = 0;
            }
        });
        LinearLayout mainLayout = new LinearLayout(getParentActivity());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout optionsLayout = new RelativeLayout(getParentActivity());
        mainLayout.addView(optionsLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        TextView cancel = new TextView(getParentActivity());
        cancel.setLines(1);
        cancel.setSingleLine(true);
        cancel.setText(LocaleController.getString("Cancel", x260ky.m720gs.a2m0t.wz00h.R.string.Cancel));
        cancel.setTextColor(Theme.getColor("divider"));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancel.setOnClickListener(view -> customNotificationsSheet.dismiss());
        optionsLayout.addView(cancel, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 20, 10, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT));
        TextView setTitle = new TextView(getParentActivity());
        setTitle.setLines(1);
        setTitle.setSingleLine(true);
        setTitle.setText(LocaleController.getString("OK", x260ky.m720gs.a2m0t.wz00h.R.string.OK));
        setTitle.setTextColor(Theme.getColor("key_day007ee5_nightd2d2d2"));
        setTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customNotificationsSheet.dismiss();
                // OK mutes for autoDeletePeriod seconds, the field the seek bar writes.
                headerView.setMuteState(getNotificationsController().muteDialogFor(getDialogId(), autoDeletePeriod));
            }
        });
        optionsLayout.addView(setTitle, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 10, 20, 0, RelativeLayout.ALIGN_PARENT_RIGHT));
        TextView reportText = new TextView(getParentActivity());
        reportText.setLines(1);
        reportText.setSingleLine(true);
        reportText.setText(LocaleController.getString("CustomNotifications", x260ky.m720gs.a2m0t.wz00h.R.string.CustomNotifications));
        reportText.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"));
        reportText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        optionsLayout.addView(reportText, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 10, 0, 0, RelativeLayout.CENTER_HORIZONTAL));

        View separatorView = new View(getParentActivity());
        separatorView.setBackgroundColor(Theme.getColor("divider"));
	    mainLayout.addView(separatorView, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, 1, 0, 20, 0, 0));

        TextView textView = new TextView(getParentActivity());
        textView.setSingleLine(false);
        textView.setText(LocaleController.getString("CustomizeDescription", x260ky.m720gs.a2m0t.wz00h.R.string.CustomizeDescription));
        textView.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mainLayout.addView(textView, LayoutHelper.createLinearWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 20, 30, 20, 0));

        RelativeLayout termsLayout = new RelativeLayout(getParentActivity());
        TextView minLabel = new TextView(getParentActivity());
        minLabel.setText("1" + LocaleController.getString("Hour", x260ky.m720gs.a2m0t.wz00h.R.string.Hour));
        minLabel.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"));
        minLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        termsLayout.addView(minLabel, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 20, 40, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT));
        TextView maxMin = new TextView(getParentActivity());
        maxMin.setText("7" + LocaleController.getString("Day", x260ky.m720gs.a2m0t.wz00h.R.string.Day));
        maxMin.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"));
        maxMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        termsLayout.addView(maxMin, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 40, 20, 0, RelativeLayout.ALIGN_PARENT_RIGHT));
        mainLayout.addView(termsLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        TextView minValue = new TextView(getParentActivity());
        minValue.setLines(1);
        minValue.setSingleLine(true);
        minValue.setText("1 " + LocaleController.getString("Hour", x260ky.m720gs.a2m0t.wz00h.R.string.Hour));
        minValue.setTextColor(Theme.getColor("key_day007ee5_nightd2d2d2"));
        minValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        SeekBarView seekBarView = new SeekBarView(getParentActivity());
        seekBarView.setColors(Theme.getColor("player_progressBackground"), Theme.getColor("key_day007ee5_nightd2d2d2"));
        seekBarView.setSize(16, 12);
        seekBarView.setReportChanges(true);
        seekBarView.setDelegate(new SeekBarView.SeekBarViewDelegate() {
            @Override
            public void onProgressChanged(float progress) {

                // first half of the bar picks 1..24 hours, second half 1..7 days
                if (progress < 0.5F) {
                    // First half in hours: 0 gives 1 hour, 0.25 gives (int)11.5 + 1 = 12 hours.
                    int value = (int) (23*progress*2) + 1;
                    minValue.setText(value + " " + LocaleController.getString("Hour", x260ky.m720gs.a2m0t.wz00h.R.string.Hour));
                    autoDeletePeriod = value * 60 * 60;
                } else {
                    // Second half in days: 0.5 gives 1 day, 1.0 gives 7 days.
                    int value = (int) (6*(progress - 0.5F)*2) + 1;
                    minValue.setText(value + " " + LocaleController.getString("Day", x260ky.m720gs.a2m0t.wz00h.R.string.Day));
                    autoDeletePeriod = value * 24 * 60 * 60;
                }
            }
        });

        mainLayout.addView(seekBarView, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, 50, 20, 20, 20, 0));
        mainLayout.addView(minValue, LayoutHelper.createLinearWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 15, 0, 10));

        builder.setCustomView(mainLayout);
        customNotificationsSheet.show();
    }

    private void onTopButtonClick(View view) {
        copyTitle();
    }

    private void populateActionMenu(ButtonRow.ActionButton btn) {
        // The menu is rebuilt on each open, and a swiped-in sub-menu is closed.
        popupLayout.removeInnerViews();
        if (popupLayout.getSwipeBack() != null) {
            popupLayout.getSwipeBack().closeForeground();
        }
        // menuVisible false tells updateButtons this is not the notify popup, so it does not touch
        // item 0.
        menuVisible = false;
        ArrayList<Integer> items = headerView.getHiddenIds();
        for(int id : items) {
            // Id 6 is the "more" button itself; 14 turns into an 8 dp spacer.
            if (id == 6) {
                continue;
            }
            if(id == 14) {
                FrameLayout v = new FrameLayout(getContext());
                v.setBackgroundColor(Theme.getColor(Theme.KEY_POPUP_SPACER));
                popupLayout.addItemView(v, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 8));
                continue;
            }
            int pos = items.indexOf(id);
            // Every entry but the last gets a divider. indexOf finds the first match, so a
            // repeated id takes the divider state of its first copy.
            boolean addDivider = pos != items.size() - 1;
            addMenuItem(id, addDivider);
        }
        showPopupMenu(btn);
    }

    public void setActionModeVisible(boolean flag) {
        // Only matters once the Edit item exists: action mode shows Cancel, created once, and
        // hides Edit; leaving it does the reverse.
        actionModeActive = flag;
        if (editItem != null) {
            if (flag) {
                if (rightActionButton == null) {
                    rightActionButton = actionBar.getRightMenu().addTextItem(1, LocaleController.getString("Cancel", x260ky.m720gs.a2m0t.wz00h.R.string.Cancel));
                    rightActionButton.getTextView().setTextColor(hasBigPhoto() ? 0xffffffff : Theme.getColor("actionBarDefaultIcon"));
                } else {
                    rightActionButton.setVisibility(View.VISIBLE);
                }
                editItem.setVisibility(View.GONE);
            } else {
                editItem.setVisibility(View.VISIBLE);
                if (rightActionButton != null) {
                    rightActionButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (chatId != 0) {
            // The ImageUpdater gets picked or taken photos back through here.
            fragmentState.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        ViewGroup page = getCurrentPageView();
        if (page instanceof SharedMediaLayout) {
            SharedMediaLayout mediaLayout = (SharedMediaLayout) page;
            if (actionModeActive) {
                setActionModeVisible(false);
            }
            // A media page that closes its action mode consumes the back press, and false keeps
            // the screen open.
            if (mediaLayout.closeActionMode()) {
                return false;
            }
        }
        return super.onBackPressed();
    }

    public long getDialogId() {
        // Chats use negative dialog ids: chat 42 is dialog -42.
        return -chatId;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateScreenSize();
        // In landscape with the photo open, the list scrolls so the first row sits at
        // bottomPadding again.
        if (isFullscreen && isExpanded2) {
            View topChild = layoutManager.findViewByPosition(0);
            if (topChild != null) {
                listView.scrollBy(0, topChild.getTop() - bottomPadding);
            }
        }
        if (isFullscreen) {
            ellipsizeTitle();
        }
        if(TextUtils.isEmpty(chat.username) && chatTypeFlag == 2 && headerContainer.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerContainer.getLayoutParams();
            // The join button's top margin is set for the new orientation.
            layoutParams.topMargin = isFullscreen ? 800 : AndroidUtilities.dp(400);
            headerContainer.setLayoutParams(layoutParams);
        }
        if(footerView != null) {
            footerView.setTabsScrollable(!isFullscreen);
        }
        // Open popups and sheets are closed, since their anchors move.
        if(actionBarPopup != null && actionBarPopup.isShowing()) {
            actionBarPopup.dismiss();
        }
        if(customNotificationsSheet != null) {
            customNotificationsSheet.dismiss();
        }
        // Layout is read again 100 ms later, after the new layout pass.
        handler.postDelayed(() -> observeLayoutReady(), 100);
    }

    protected AnimatorSet createTransitionAnimator(final boolean isOpen, final Runnable a) {
        // A custom transition runs only with a non-zero expandState, animations on, and the photo
        // not open; otherwise null leaves the default.
        if (expandState != 0 && isAnimationEnabled && !isExpanded2) {
            AnimatorSet set = new AnimatorSet();
            set.setDuration(expandState == 2 ? 250 : 180);
            // The list draws through a hardware layer while it animates; the end listener turns it
            // off.
            listView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            if (isOpen) {
                if (expandState != 2) {
                    headerOffset = bottomPadding;
                }
                setAnimationProgress(0f);
                ArrayList<Animator> animators = new ArrayList<>();
                // ObjectAnimator drives the "animationProgress" property by reflection, through
                // setAnimationProgress, which is why that setter and its getter are @Keep.
                animators.add(ObjectAnimator.ofFloat(this, "animationProgress", 0f, 1f));
                if (expandState == 2) {
                    actionBar.setThemeBackground(0x40FFFFFF, false);
                }
                headerLayout.setAlpha(0f);
                avatarContainer.setAlpha(0f);
                animators.add(ObjectAnimator.ofFloat(headerLayout, View.ALPHA, 1f));
                animators.add(ObjectAnimator.ofFloat(avatarContainer, View.ALPHA, 1f));
                set.playTogether(animators);
            } else {
                // On close the header starts from where the list is now.
                headerOffset = scrollOffset;
                ArrayList<Animator> animators2 = new ArrayList<>();
                animators2.add(ObjectAnimator.ofFloat(this, "animationProgress", 1f, 0f));
                animators2.add(ObjectAnimator.ofFloat(headerLayout, View.ALPHA, 0f));
                animators2.add(ObjectAnimator.ofFloat(avatarContainer, View.ALPHA, 0f));
                set.playTogether(animators2);
            }

            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listView.setLayerType(View.LAYER_TYPE_NONE, null);
                    a.run();
                    // After an expandState 2 opening, the avatar is hidden and the HeaderCell
                    // takes over with its own enter animation.
                    if(expandState == 2) {
                        expandState = 1;
                        avatarView.setFadeAlpha(1.0f);
                        avatarView.setVisibility(View.GONE);
                        floatingButton.startEnterAnimation();
                        floatingButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            set.setInterpolator(expandState == 2 ? Interpolators.EXPAND_TRANSITION : new DecelerateInterpolator());
            // The set starts 50 ms later but is returned at once for the caller to hold.
            AndroidUtilities.runOnUIThread(set::start, 50);
            return set;
        }
        return null;
    }

    public RecyclerListView getListView() {
        return listView;
    }

    @Override
    public void onDialogDismiss(Dialog dialog) {
        if(listView != null) {
            // Redrawn after a dialog closes so a dimmed frame does not linger.
            listView.invalidate();
        }
    }

    public Point getTouchPoint() {
        return maxSize;
    }

    @Override
    public boolean onFragmentCreate() {
        chatId = arguments.getInt("chat_id", 0);
        fromNearby = arguments.getBoolean("fromNearby", false);
        if (this.chatId != 0) {
            for (int i1 = 0; i1 < loaders.length; i1++) {
                this.loaders[i1] = new DialogMessages(-this.chatId);
                DialogMessages loader = this.loaders[i1];
                int[] iArr = loader.boundaryIds;
                // chatId is non-zero in this branch, so the first boundary is always 0x7FFFFFFF.
                iArr[0] = -this.chatId == 0 ? 0x80000000 : 0x7FFFFFFF;
                // When a migrated dialog and full info are known, the second boundary is the old
                // chat's last message id, and that side's flag is cleared.
                if (this.dialogId != 0 && this.chatFull != null) {
                    iArr[1] = this.chatFull.migrated_from_max_id;
                    loader.sendFlags[1] = false;
                }
            }
            // GIFs have no tab here, so their loader is marked as fully loaded and never requests
            // more pages.
            loaders[SharedMediaType.GIFS].endReached = true;

            this.chat = getMessagesController().getChat(this.chatId);
            if (this.chat == null) {
                // load the chat synchronously on the storage queue
                Semaphore semaphore = new Semaphore(0);
                this.getConnectionsManager().getWorkerQueue().postRunnable(() -> loadChatInfoSync(semaphore));
                try {
                    semaphore.acquire();
                } catch (Exception e) {
                    FileLog.error(e);
                }
                // If storage has no chat, the invite preview's chat is used; without one the
                // screen does not open.
                if (this.chat == null) {
                    chat = channelInfo != null ? channelInfo.chat : null;
                }
                if (this.chat == null) {
                    return false;
                }
                // The chat from storage or the invite is put into MessagesController so later
                // getChat calls find it.
                getMessagesController().putChat(chat, true);
            }
            canEdit = hasBigPhoto();
            if (this.chat.megagroup) {
                // Megagroups start loading admins at once; other chats drop the participant map.
                this.loadParticipants(true, true);
            } else {
                participantsById = null;
            }

            this.getNotificationCenter().addObserver(this, NotificationCenter.CHAT_INFO_LOADED);

            // The order list must exist before the first updateParticipantsList, and before any
            // adapter reads it.
            participantOrder = new ArrayList<>();
            updateParticipantsList();

            this.fragmentState = new ImageUpdater();
            this.fragmentState.delegate = this::applyProfileUpdate;
            this.fragmentState.parentFragment = this;

            // Full info comes back through CHAT_INFO_DID_LOAD.
            getMessagesController().loadFullChat(this.chatId, this.classGuid, true);
            channelRequest = getMessagesController().getInputChannel(this.chatId);

            // An empty dialogs list is loaded so ensureDialog can find pin state.
            if (getMessagesController().dialogs.size() == 0) {
                getMessagesController().loadDialogs(0, 100, true);
            }
            if (this.chatId > 0) {
                // Media counts are requested for the chat and, if known, its migrated predecessor.
                SharedMediaType.getInstance(currentAccount).getMediaCount(-this.chatId, SharedMediaType.MEDIA, this.classGuid, true);
                if (dialogId != 0) {
                    SharedMediaType.getInstance(currentAccount).getMediaCount(dialogId, SharedMediaType.MEDIA, this.classGuid, true);
                }
            }

            this.getNotificationCenter().addObserver(this, NotificationCenter.CHAT_DID_UPDATE);
            this.getNotificationCenter().addObserver(this, NotificationCenter.USER_DID_UPDATE);
            this.getNotificationCenter().addObserver(this, NotificationCenter.MESSAGES_DID_LOAD);
            this.getNotificationCenter().addObserver(this, NotificationCenter.DIALOGS_NEED_RELOAD);
            this.getNotificationCenter().addObserver(this, NotificationCenter.CHANNEL_INFO_UPDATED);
            this.getNotificationCenter().addObserver(this, NotificationCenter.CHAT_INFO_DID_LOAD);
            this.getNotificationCenter().addObserver(this, NotificationCenter.CHAT_ONLINE_COUNT);
            this.getNotificationCenter().addObserver(this, NotificationCenter.MEDIA_DID_LOAD);
            this.getNotificationCenter().addObserver(this, NotificationCenter.PHOTO_DID_LOAD);
            this.getNotificationCenter().addObserver(this, NotificationCenter.CHAT_REMOVED);
            this.getNotificationCenter().addObserver(this, NotificationCenter.CHAT_MEMBERS_DID_CHANGE);
            // Rows are counted before the view exists; createView refreshes the adapter again.
            updateRowPositions();
            return true;
        }
        return false;
    }

    @Override
    public void didSelectDialogs(DialogsActivity fragment, ArrayList<Long> dids, CharSequence message, boolean param) {
        // Lower 32 bits: positive for a user, negative for a chat, zero for an encrypted chat
        // whose id is in the upper 32 bits. Dialog -42 opens chat 42.
        long did = dids.get(0);
        Bundle bundle = new Bundle();
        bundle.putBoolean("scrollToTopOnResume", true);
        int lower_part = (int) did;
        if (lower_part != 0) {
            if (lower_part > 0) {
                bundle.putInt("user_id", (int) did);
            } else {
                bundle.putInt("chat_id", (int) -did);
            }
        } else {
            bundle.putInt("enc_id", (int) (did >> 32));
        }
        if (!getMessagesController().checkCanOpenChat(bundle, fragment)) {
            return;
        }
        // USER_DID_UPDATE is dropped before the chat opens; it is the notification passed to the
        // factory with the bundle.
        getNotificationCenter().removeObserver(this, NotificationCenter.USER_DID_UPDATE);
        presentFragment(FragmentFactory.createFragment(getNotificationCenter(), NotificationCenter.USER_DID_UPDATE, new Object[0], bundle), true);
        updateInfo();
    }

    /**
     * The screen is closed: it stops listening. A closed profile left listening would take the
     * next full info of its group and put its own old member list on it (CHAT_INFO_DID_LOAD).
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // The list covers every id registered in onFragmentCreate and onResume.
        for (int id : new int[]{
                NotificationCenter.CHANNEL_INFO_UPDATED, NotificationCenter.CHAT_DID_UPDATE,
                NotificationCenter.CHAT_INFO_DID_LOAD, NotificationCenter.CHAT_INFO_DID_UPDATE,
                NotificationCenter.CHAT_INFO_LOADED, NotificationCenter.CHAT_MEMBERS_DID_CHANGE,
                NotificationCenter.CHAT_ONLINE_COUNT, NotificationCenter.CHAT_PARTICIPANTS_UPDATED,
                NotificationCenter.CHAT_REACTIONS_UPDATED, NotificationCenter.CHAT_RELOAD_REQUEST,
                NotificationCenter.CHAT_REMOVED, NotificationCenter.CHAT_STATISTICS_LOADED,
                NotificationCenter.CHAT_TAG_UPDATED, NotificationCenter.CONTACTS_LOADED,
                NotificationCenter.CONTACT_SELECTED, NotificationCenter.DIALOGS_NEED_RELOAD,
                NotificationCenter.FINISH_FRAGMENT_REQUEST, NotificationCenter.MEDIA_DID_LOAD,
                NotificationCenter.MESSAGES_DID_LOAD, NotificationCenter.MESSAGES_LOADED_BATCH,
                NotificationCenter.OPEN_CHAT_REQUEST, NotificationCenter.PHOTO_DID_LOAD,
                NotificationCenter.USER_DID_UPDATE}) {
            getNotificationCenter().removeObserver(this, id);
        }
    }

    @Override
    public ActionBarView createActionBar(Context context)  {
        ActionBarView v1 = new ActionBarView(context) {

        	@Override
          	public boolean onTouchEvent(MotionEvent event) {
                // Touches inside the avatar's bounds are not taken by the bar, so they reach the
                // avatar.
                avatarView.getHitRect(touchRect);
                if(touchRect.contains((int)event.getX(), (int)event.getY())) {
              		return false;
                }
        	  	return super.onTouchEvent(event);
        	}
    	};
        v1.setBackgroundColor(0);
        // The bar's theme color comes from the chat id, or from a fixed key for broadcast
        // channels.
        v1.setThemeBackground(AvatarDrawable.getColorForId(ChatObject.isChannel(chat) && !chat.megagroup ? 5 : chatId), false);
        v1.setBackDrawable(new BackDrawable(false));
        v1.setBackEnabled(false);
        v1.setAnimationsEnabled(false);
        v1.setClipEnabled(true);
        v1.setStatusBarEnabled(!AndroidUtilities.isTablet());
        return v1;
    }
    private LinearLayout infoLayout;
    private View actionButtonView;
    int mode2;
    boolean touchActive;
    private TLRPC.User currentUser;
    private int tagsRow;
    private int infoMenuId;
    private TLRPC2.TLRPCChatFull statistics;
    private float headerRatio;
    private Boolean lastStuck = null;

    @Override
    public void onResume() {
        super.onResume();
        // Observers are added on every resume; onFragmentDestroy removes them all.
        getNotificationCenter().addObserver(this, NotificationCenter.CHAT_INFO_DID_UPDATE);
        getNotificationCenter().addObserver(this, NotificationCenter.CHAT_RELOAD_REQUEST);
        getNotificationCenter().addObserver(this, NotificationCenter.FINISH_FRAGMENT_REQUEST);
        getNotificationCenter().addObserver(this, NotificationCenter.CHAT_TAG_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.CHAT_STATISTICS_LOADED);
        getNotificationCenter().addObserver(this, NotificationCenter.CHAT_PARTICIPANTS_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.CONTACTS_LOADED);
        getNotificationCenter().addObserver(this, NotificationCenter.CONTACT_SELECTED);
        getNotificationCenter().addObserver(this, NotificationCenter.MESSAGES_LOADED_BATCH);
        getNotificationCenter().addObserver(this, NotificationCenter.OPEN_CHAT_REQUEST);
        getNotificationCenter().addObserver(this, NotificationCenter.CHAT_REACTIONS_UPDATED);
        if (chatId != 0) {
            getNotificationCenter().addObserver(this, NotificationCenter.CHAT_INFO_DID_LOAD);
            // The ImageUpdater is reset on return from another screen.
            fragmentState.reset();
        }
        // Media pages reload their lists on resume.
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) instanceof SharedMediaLayout) {
                ((SharedMediaLayout) pages.get(i)).refreshList();
            }
        }
    }

    @Override
    public View createView(Context context) {
        Theme.setContext(context);
        this.context = context;
        updateScreenSize();
        keepContent = true;
        // The header starts at rest, matching the list's 250 dp top padding.
        scrollOffset = bottomPadding;

        locationIcon = Theme.getIcon(Theme.getColor("key_profile_location"), R.drawable.icon_info_location);
        backgroundDrawable = Theme.getIcon(Theme.getColor(Theme.key_profile_lockIconColor), R.drawable.icon_info_lock);
        badgeAltIcon = Theme.getIcon(Theme.getColor(Theme.key_profile_lockIconColor), R.drawable.icon_info_unlock);
        setupActionBar();

        adapter = new ParticipantAdapter(context);
        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setSmall(true);

        rootView = new NestedScrollContainer(context);
        FrameLayout root = (FrameLayout) rootView;

        root.setBackgroundColor(Theme.getColor("key_profile_bg"));

        listView = new RecyclerListView(context, null, null) {
            private VelocityTracker velocityTracker;

            // The footer row holding the tabs does not take row selection.
            protected boolean canSelectChild(View child) {
                return child != footerView;
            }

            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                int action = e.getAction();
                // Touch events reset touchActive to false.
                touchActive = false;
                if (action == MotionEvent.ACTION_DOWN) {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    // The tracker records this gesture from touch-down; it is reused, or obtained
                    // once.
                    velocityTracker.addMovement(e);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(e);
                        velocityTracker.computeCurrentVelocity(1000);
                        // Velocity in px/s (units 1000), read by updateHeaderLayout for the expand
                        // speed.
                        flingVelocity = velocityTracker.getYVelocity(e.getPointerId(e.getActionIndex()));
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (velocityTracker != null) {
                        // The tracker is recycled at gesture end and set to null for the next one.
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
                boolean rez = super.onTouchEvent(e);

                // snap the header when the finger is lifted
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && headerStuck) {

                    final View view = layoutManager.findViewByPosition(0);
                    if (view != null) {
                        // With the photo open, the list snaps so the first row's top sits at the
                        // list width minus the bar; otherwise back to bottomPadding.
                        if (isExpanded2) {
                            int barHeight = ActionBarView.getCurrentActionBarHeight() + (actionBar.isStatusBarEnabled() ? AndroidUtilities.STATUS_BAR_HEIGHT : 0);
                            listView.smoothScrollBy(0, view.getTop() - listView.getMeasuredWidth() + barHeight, Interpolators.SCROLL);
                        } else {
                            listView.smoothScrollBy(0, view.getTop() - bottomPadding, Interpolators.SCROLL);
                        }
                    }
                }
                return rez;
            }

            protected void requestChildOnScreen(View child, View focused) {
            }

        };
        listView.setVerticalScrollBarEnabled(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);
        layoutManager = new LinearLayoutManager(context) {

            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                final View view = layoutManager.findViewByPosition(0);
                if (view != null && !loading) {
                    // currentTop is how far the first row sits below its resting place.
                    int currentTop = view.getTop() - bottomPadding;

                    // With geoPosition -1, an upward scroll is clipped at rest: at currentTop 15 a
                    // dy of 25 becomes 15, and at 0 nothing scrolls.
                    if (geoPosition == -1 && dy > 0) {
                        if (dy > currentTop)
                            dy = currentTop;
                        if (currentTop == 0) {
                            return 0;
                        }
                    }
                    if (!headerStuck && currentTop > dy) {
                        if (hasBigPhoto() && !isFullscreen && !AndroidUtilities.isTablet()) {
                            headerStuck = true;
                        }
                        dy = currentTop;
                    } else if (headerStuck) {
                        if (dy < currentTop) {
                            // While stuck and dragged further open, each step is halved for
                            // resistance; a drag of 20 px moves 10 px.
                            if (listView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING && !isExpanded2) {
                                dy /= 2;
                            }
                        } else {
                            // Once dy reaches currentTop the header is released and the scroll
                            // stops at rest.
                            headerStuck = false;
                            dy = currentTop;
                        }
                    }
                }
                // 0 is passed only when geoPosition is set, the row above it is off screen,
                // scrollOffset is at or below 0 and no drag is in progress.
                return super.scrollVerticallyBy(geoPosition == -1 || layoutManager.findViewByPosition(geoPosition - 1) != null || !(scrollOffset <= 0) || listView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING ? dy : 0, recycler, state);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setGlowColor(0);
        listView.setAdapter(adapter);
        // Clicks carry the last recorded touch point.
        listView.setOnItemClickListener((view, position) -> this.onMenuItemClick(view, position, touchX, touchY));
        listView.setOnItemLongClickListener((view, position) -> showMenuPopup(view, position));
        // The top padding leaves room for the header; clipToPadding false lets rows draw into it
        // as they scroll.
        listView.setPadding(0, bottomPadding, 0, 0);

        dividerView = new DividerView(context);
        root.addView(dividerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        root.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));


        avatarView2 = new ImageFilterView(context);
        avatarView2.setBackgroundColor(Color.WHITE);
        avatarView2.setRoundPercent(1f);
        avatarView2.setPadding(AndroidUtilities.dp(6), AndroidUtilities.dp(6), AndroidUtilities.dp(6), AndroidUtilities.dp(6));

        avatarView = new AvatarImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(50));

        // The 100 dp avatar sits centred at the top; updateHeaderLayout sets its translations.
        root.addView(avatarView, LayoutHelper.createFrame(100, 100, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));
        avatarView.setOnClickListener((view) -> scrollListToTop(view));
        avatarView.setOnLongClickListener((view) -> {
            openProfilePhoto();
            return false;
        });

        // The HeaderCell shows the full photo and sits inside a BlurTarget so the BlurView can
        // blur what is behind the text.
        floatingButton = new HeaderCell(context, chatId, actionBar, listView, getResourceProvider());

        BlurTarget blurTarget = new BlurTarget(context);
        blurTarget.addView(floatingButton);
        root.addView(blurTarget);

        // Added after the blur target, the bar draws above the photo.
        root.addView(actionBar);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setMinimumHeight(AndroidUtilities.dp(22));

        titleView = new TextView(context);
        titleView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        titleView.setTextSize(20);
        titleView.setMaxWidth(maxTitleWidth);
        titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        headerLayout.addView(titleView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        copyIcon = new ImageView(context);
        copyIcon.setImageResource(R.drawable.icon_groupinfo_copy);
        copyIcon.setColorFilter(Theme.getColor("key_profile_name_copy_icon_color"));
        headerLayout.addView(copyIcon, LayoutHelper.createFrame(20, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL, 2, 0, 0, 0));

        copyIcon.setOnClickListener(v -> copyTitle());

        blurView = new BlurView(context);
        blurView.setupWith(blurTarget)
                .setBlurRadius(10f)
                .setBlurAutoUpdate(true);
        blurView.setVisibility(View.GONE);
        root.addView(blurView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        headerView = new ButtonRow(context);
        root.addView(headerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 90));
        // The title row becomes avatarContainer; buildHeaderViews then wraps it in a new
        // headerLayout.
        avatarContainer = headerLayout;
        buildHeaderViews(root);
        buildJoinButton(root);
        // The rows were counted before the list existed: this refresh also shows the join button to a non-member.
        updateListAdapter();

        root.addView(avatarView2, LayoutHelper.createFrame(32, 32, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));


        // All header views exist by now; updateInfo returns early without them.
        updateInfo();
        updateHeaderLayout();

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A new drag ellipsizes the title and drops the search field's focus.
                    ellipsizeTitle();
                    if (actionBar.getSearchView() != null) {
                        actionBar.getSearchView().clearFocus();
                    }
                }
                // loading stays set only while the list is settling.
                if (loading && newState != RecyclerView.SCROLL_STATE_SETTLING) {
                    loading = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (footerView != null) {
                    // Search mode follows whether the tabs are pinned at the top and the page can
                    // scroll; lastStuck starts null, so the first call always applies.
                    boolean cur = footerView.getTop() <= 0 && isPageScrollable();
                    if (!Boolean.valueOf(cur).equals(lastStuck)) {
                        lastStuck = cur;
                        setSearchMode(cur);
                        if (!cur) {
                            hideSearchView();
                        }
                    }
                }
                updateScrollOffset();
            }

        });

        headerAnimator = ValueAnimator.ofFloat(0, 1f);
        // Each frame maps the fraction through animValues into applyCollapseProgress.
        headerAnimator.addUpdateListener(animator -> applyAnimatedFraction(animator));
        headerAnimator.setInterpolator(Interpolators.HEADER);
        headerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the animation ends, the bar takes a light overlay over the open photo and
                // its blue selector otherwise.
                actionBar.setThemeBackground(isExpanded2 ? 0x40FFFFFF : Theme.getColor("avatar_actionBarSelectorBlue"), false);
            }
        });

        loadingView = new LoadingView(context);
        // The loading cover shows until the chat's full info arrives.
        loadingView.showOnUiThread();
        root.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        buildPopupMenu(root);
        createPopupMenu();
        actionButtonView = new View(context);
        actionButtonView.setClickable(true);
        actionButtonView.setBackgroundColor(Theme.getColor("key_global_popu_transparent_bg_color"));
        AndroidUtilities.setRippleEffect(actionButtonView);
        // A full-screen overlay added near the top of the stack. It is created disabled, and
        // hidden: nothing shows it, and shown it would cover the screen and take its taps.
        actionButtonView.setEnabled(false);
        actionButtonView.setVisibility(View.GONE);
        root.addView(actionButtonView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        snackView = new SnackView(context);
        root.addView(snackView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));

        return rootView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.CHAT_INFO_DID_UPDATE) {
            // Bits in args[0] choose the work. 0x4000 reloads full info. 0x2000, 8, 0x10, 0x20 or
            // 4 rebuild the member list and header. 0x2000 also recounts rows. 1, 2 or 4 refresh
            // the buttons.
            int mask = (Integer) args[0];
            if (chatId != 0) {
                if ((mask & 0x4000) != 0) {
                    getMessagesController().loadFullChat(chatId, 0, true);
                }
                if ((mask & 0x2000) != 0 || (mask & 8) != 0 || (mask & 0x10) != 0 || (mask & 0x20) != 0 || (mask & 4) != 0) {
                    updateParticipantsList();
                    updateInfo();
                }
                if ((mask & 0x2000) != 0) {
                    updateRowPositions();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (headerView != null) {
                        headerView.updateButtons();
                    }
                }
                if ((mask & 2) != 0 || (mask & 1) != 0 || (mask & 4) != 0) {
                    if (headerView != null) {
                        headerView.updateButtons();
                    }
                }
            }
        } else if (id == NotificationCenter.CHAT_INFO_DID_LOAD) {
            // Full info for other chats is ignored.
            TLRPC.ChatFull loadedChatFull = (TLRPC.ChatFull) args[0];
            if (loadedChatFull.id == chatId) {
                boolean byChannelUsers = (Boolean) args[2];
                if (chatFull == null) {
                    boolean isBasicChatFull = loadedChatFull instanceof TLRPC.TL_chatFull;
                }
                if (chatFull != null && loadedChatFull.participants == null) {
                    // When the new object carries no participant list, the one already held moves
                    // onto it so the list being shown stays.
                    loadedChatFull.participants = chatFull.participants;
                }
                chatFull = loadedChatFull;
                // The group's info is in: the loading cover shown since the screen opened goes.
                if (loadingView != null) {
                    loadingView.hideOnUiThread();
                }
                // The game label and row follow the new full info.
                boundChannel = ChatObject.getGameTag(currentAccount, loadedChatFull);
                TLRPC.Chat newChat = getMessagesController().getChat(chatId);
                if (newChat != null) {
                    chat = newChat;
                }
                updateParticipantsList();
                updateInfo();
                updateRowPositions();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (headerView != null) {
                    headerView.updateButtons();
                }

                // Megagroups fetch participants unless this load already came from the channel
                // participants path; a basic group's full info names its members without their
                // users, which the member list brings.
                if (chat.megagroup && !byChannelUsers) {
                    loadParticipants(true, true);
                } else if (!ChatObject.isChannel(chat) && !byChannelUsers) {
                    loadParticipants(true, false);
                }
                // A chat with no username needs an invite link, taken from the full info if
                // exported and fetched otherwise.
                if (TextUtils.isEmpty(chat.username)) {
                    if (loadedChatFull.exported_invite instanceof TLRPC.TL_chatInviteExported) {
                        exportedInvite = (TLRPC.ExportedChatInvite) loadedChatFull.exported_invite;
                        if (adapter != null) {
                            adapter.notifyItemChanged(infoMenuId);
                        }
                    } else {
                        loadChannelFull();
                    }
                }
            }
        } else if (id == NotificationCenter.FINISH_FRAGMENT_REQUEST) {
            // Screens opened above this one close; a ChannelProfileActivity on top, including this
            // one, stays.
            if (getParentLayout() != null && !(getParentLayout().getLastFragment() instanceof ChannelProfileActivity)) {
                finishFragment();
            }
        } else if (id == NotificationCenter.CONTACTS_LOADED) {
            // args[0] is the request time key from addParticipantsToGroup; args[1] says whether to
            // show those users.
            ArrayList<TLRPC.User> participants = participantsMap.get((Long) args[0]);
            boolean contacts = (Boolean) args[1];
            if (contacts) {
                if (participants != null) {
                    // Showing replaces contactUsers with the users stored for that request;
                    // otherwise the entry is dropped.
                    contactUsers.clear();
                    contactUsers.addAll(participants);
                    updateParticipantsList();
                }
            } else {
                if (participants != null) {
                    participantsMap.remove((Long) args[0]);
                }
            }
        } else if (id == NotificationCenter.CONTACT_SELECTED) {
            // The selected user is kept as currentUser, and MembersAdapter counts one row fewer.
            boolean del = (Boolean) args[1];
            if (del) {
                currentUser = (TLRPC.User) args[0];
                updateParticipantsList();
            }
        } else if (id == NotificationCenter.CHAT_TAG_UPDATED) {
            if (chatFull == null) {
                return;
            }
            if (args.length > 2) {
                // args: the InputChannel, then kind 1 for a tag list or 2 for a location, then the
                // value; events for another chat return early.
                Object object = args[0];
                if (object instanceof TLRPC.InputChannel) {
                    TLRPC.InputChannel channel = (TLRPC.InputChannel) object;
                    if (ChatObject.isChannel(chat)) {
                        if (channel.channel_id != chat.id) {
                            return;
                        }
                    } else if (!ChatObject.isBasicGroup(chat) && channel.chat_id != chat.id) {
                        return;
                    }

                    int tag = (Integer) args[1];
                    if (tag == 1) {
                        ArrayList para = (ArrayList) args[2];
                        chatFull.tagCodes = para;
                        // Each change is written to storage as well as memory.
                        getMessagesStorage().updateChatFullInStorage(chatFull, false);
                        boundChannel = ChatObject.getGameTag(currentAccount, chatFull);
                        if (adapter != null) {
                            adapter.notifyItemChanged(membersRow);
                            adapter.notifyItemChanged(tagsRow);
                        }
                    } else if (tag == 2) {
                        TLRPC.LocationBase location = (TLRPC.LocationBase) args[2];
                        chatFull.geoPoint = location;
                        getMessagesStorage().updateChatFullInStorage(chatFull, false);
                        if (adapter != null) {
                            adapter.notifyItemChanged(notificationsRow);
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.CHAT_STATISTICS_LOADED) {
            statistics = (TLRPC2.TLRPCChatFull) args[0];
            updateRowPositions();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (headerView != null) {
                headerView.updateButtons();
            }
        } else if (id == NotificationCenter.CHAT_RELOAD_REQUEST) {
            getMessagesController().loadFullChat(chatId, classGuid, true);
        } else if (id == NotificationCenter.MESSAGES_LOADED_BATCH) {
            long didl = (Long) args[0];
            // Only batches for this screen's guid and the MEDIA type are taken.
            if ((Integer) args[3] != classGuid) return;
            int dlType = (Integer) args[4];
            if (dlType != SharedMediaType.MEDIA) return;
            loaders[dlType].endReached = false;
            loaders[dlType].messageCount = (int) args[1];
            ArrayList<MessageObject> mo = (ArrayList<MessageObject>) args[2];
            long isFirst = 0;
            long didEncrypted = -chatId;
            boolean isEncrypted = (int) (didEncrypted) == 0;
            // isFirst 0 marks the main dialog and 1 the migrated one; it selects the send flag and
            // boundary.
            isFirst = (didl == didEncrypted) ? 0 : 1;
            for (int a = 0; a < mo.size(); a++) {
                MessageObject messageObject = mo.get(a);
                loaders[dlType].addMessage(messageObject, false, isEncrypted);
            }
            loaders[dlType].sendFlags[(int) isFirst] = (Boolean) args[5];
            // When the main dialog's end is reached and an older dialog exists, 50 more messages
            // are loaded from it, starting at its boundary.
            if (isFirst == 0 && loaders[dlType].sendFlags[(int) isFirst] && dialogId != 0) {
                loaders[dlType].endReached = true;
                SharedMediaType.getInstance(currentAccount).loadMedia(dialogId, 50, loaders[dlType].boundaryIds[1], dlType, true, classGuid);
            }
        } else if (id == NotificationCenter.CHAT_REACTIONS_UPDATED) {
            int chatId = (int) args[0];
            // The event's chat id is a local that hides the field, hence this.chatId.
            if (chatId == this.chatId) {
                chatFull = getMessagesController().getChatFull(chatId);
                if (chatFull != null) {
                    availableReactions = chatFull.available_reactions;
                }
                if (adapter != null) {
                    adapter.notifyItemChanged(availableReactionsPosition);
                }
            }
        } else if (id == NotificationCenter.CHAT_FULL_UPDATED) {
            if (chat != null) {
                // The game tag is refreshed from the held full info, and the tags row rebinds when
                // it exists.
                boundChannel = ChatObject.getGameTag(currentAccount, chatFull);
                if (adapter != null) {
                    if (tagsRow != -1) {
                        adapter.notifyItemChanged(tagsRow);
                    }
                }
            }
        } else if (id == NotificationCenter.OPEN_CHAT_REQUEST) {
            int tt = (int) args[0];
            if (chatId == tt) {
                Bundle chatArgs = new Bundle();
                chatArgs.putInt("chat_id", chatId);
                // Any open chat screen is removed, the chat opens, and this profile takes itself
                // off the stack.
                actionBarLayout.removeFragmentByClass(ChatActivity.class);
                presentFragment(new ChatActivity(chatArgs), true);
                removeSelfFromStack();
            }
        }
    }

    public void applyAnimation(boolean flag) {
        if (animationListener != null) {
            // The media bar hides or shows, and the Cancel/Edit state is reset.
            animationListener.setHiding(flag);
        }
        setActionModeVisible(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Screen size is read again in case it changed while away, and the header is rebuilt.
        updateScreenSize();
        if (footerView != null) {
            footerView.setTabsScrollable(!isFullscreen);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (headerView != null) {
            headerView.updateButtons();
        }
        updateInfo();
        observeLayoutReady();
    }
    private TextView titleTextView;
    private TextView subtitleTextView;
    private ButtonRow headerButtons;
    private BottomTabsLayout bottomTabsLayout;
    private SharedMediaLayout.MediaHeader mediaHeader;
    HashMap<Integer, Integer> itemHeights = new HashMap<>();
    int[] selectedMenuIndex = new int[1];

    interface ItemClickListener {
        void onItemClick2(View view, int position);
    }

    @Keep
    public float getAnimationProgress() {
        return animationProgress;
    }

    @Override
    protected void onTransitionAnimationStart(boolean isOpen, boolean backward) {
        if (isOpen) {
            // While opening, isExpanded is false so the header follows the list; transition end
            // sets it.
            if (!backward && expandState != 0 && isAnimationEnabled) {
                isExpanded = false;
                fragmentView.requestLayout();
            }
            getActionBar().setLayoutFrozen(false);
        }
    }

    @Override
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        // After an open, or a close by going back, the header switches to headerOffset when a
        // custom transition runs.
        if ((!isOpen && backward || isOpen && !backward) && expandState != 0 && isAnimationEnabled && !isExpanded2) {
            isExpanded = true;
        }
        if (isOpen) {
            // The bar's layout is frozen once the screen is open.
            getActionBar().setLayoutFrozen(true);
        }
    }

    public void setMediaHeaderVisible(boolean vis) {
        SharedMediaLayout.MediaHeader header = this.mediaHeader;
        if (header != null && header.getView() != null) {
            this.mediaHeader.getView().setVisibility(vis ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isMediaHeaderActive() {
        SharedMediaLayout.MediaHeader header = this.mediaHeader;
        if (header != null) {
            return header.isActive();
        }
        return false;
    }

    public void setMediaHeaderCount(int count) {
        SharedMediaLayout.MediaHeader header = this.mediaHeader;
        if (header != null) {
            header.setCount(count);
        }
    }

    public boolean isDialogSet() {
        return chatId != 0;
    }

    public void setChatFull(TLRPC.ChatFull chatFull2) {
        // It can be called before or after the view exists. Reactions, game tag, migrated dialog
        // id (once) and invite link are taken from the new info.
        chatFull = chatFull2;
        if (chatFull2 != null) {
            availableReactions = chatFull2.available_reactions;
        }
        boundChannel = ChatObject.getGameTag(currentAccount, chatFull2);
        if (chatFull != null) {
            // dialogId is set only once, the first time a migration source appears.
            if (chatFull.migrated_from_chat_id != 0 && dialogId == 0L) {
                dialogId = -chatFull.migrated_from_chat_id;
            }
            if (chatFull.exported_invite instanceof TLRPC.ExportedChatInvite) {
                exportedInvite = chatFull.exported_invite;
            }
        }
    }

    public void setChatInvite(TLRPC.ChatInvite invite, String hash) {
        // Both are read by onAddClick, checkInvite and requestNickChange.
        channelInfo = invite;
        inviteHash = hash;
    }

    public void restoreSelfArgs(Bundle args) {
        if (chatId != 0) {
            // Full info is reloaded after recreation, and the photo path in progress is restored
            // so the ImageUpdater can finish.
            getMessagesController().loadFullChat(chatId, classGuid, false);
            if (fragmentState != null) {
                fragmentState.currentPicturePath = args.getString("path");
            }
        }
    }

    public void saveSelfArgs(Bundle args) {
        if (chatId != 0) {
            // The path of a photo still being taken is kept across recreation.
            if (fragmentState != null && fragmentState.currentPicturePath != null) {
                args.putString("path", fragmentState.currentPicturePath);
            }
        }
    }

    @Keep
    public void setAnimationProgress(float progress) {
        // Setter for the transition's ObjectAnimator: the list fades in and slides from 48 dp to
        // 0.
        animationProgress = progress;
        listView.setAlpha(progress);
        listView.setTranslationX(AndroidUtilities.dp(48.0F) - AndroidUtilities.dp(48.0F) * progress);
        boolean isChannel = ChatObject.isChannel(chat);
        int channelColorId = 5;
        int backColor = AvatarDrawable.getProfileBackColor(isChannel && !chat.megagroup ? 5 : chatId);
        int actionBarColor = Theme.getColor("actionBarDefault");
        int red = Color.red(actionBarColor);
        int green = Color.green(actionBarColor);
        int blue = Color.blue(actionBarColor);
        // Each color channel moves from the bar color to the profile color; red 0 to 200 at 0.5
        // gives 100.
        int redDelta = (int) ((Color.red(backColor) - red) * progress);
        int greenDelta = (int) ((Color.green(backColor) - green) * progress);
        int blueDelta = (int) ((Color.blue(backColor) - blue) * progress);
        dividerView.setBackgroundColor(Color.rgb(red + redDelta, green + greenDelta, blue + blueDelta));

        int targetTextColor = AvatarDrawable.getProfileTextColor(ChatObject.isChannel(chat) && !chat.megagroup ? 5 : chatId);
        int iconColor = Theme.getColor("actionBarDefaultIcon");
        int actionIconRed = Color.red(iconColor);
        int actionIconGreen = Color.green(iconColor);
        int actionIconBlue = Color.blue(iconColor);
        int iconRedDelta = (int) ((Color.red(targetTextColor) - actionIconRed) * progress);
        int iconGreenDelta = (int) ((Color.green(targetTextColor) - actionIconGreen) * progress);
        int iconBlueDelta = (int) ((Color.blue(targetTextColor) - actionIconBlue) * progress);
        actionBar.setIconColor(Color.rgb(actionIconRed + iconRedDelta, actionIconGreen + iconGreenDelta, actionIconBlue + iconBlueDelta), false);

        int profileTitleColor = Theme.getColor("profile_title");
        int defaultTitleColor = Theme.getColor("actionBarDefaultTitle");
        Color.red(defaultTitleColor);
        Color.green(defaultTitleColor);
        Color.blue(defaultTitleColor);
        Color.alpha(defaultTitleColor);
        Color.red(profileTitleColor);
        Color.green(profileTitleColor);
        Color.blue(profileTitleColor);
        Color.alpha(profileTitleColor);

        int subtitleColor;
        if (loadingFlags[0]) {
            subtitleColor = Theme.getColor(Theme.PROFILE_SUBTITLE_KEY);
        } else {
            subtitleColor = AvatarDrawable.getSubtitleColor(!ChatObject.isChannel(chat) || chat.megagroup ? chatId : channelColorId);
        }
        int defaultSubtitleColor = Theme.getColor(loadingFlags[0] ? Theme.PROFILE_SUBTITLE_KEY : "actionBarDefaultSubtitle");
        Color.red(defaultSubtitleColor);
        Color.green(defaultSubtitleColor);
        Color.blue(defaultSubtitleColor);
        Color.alpha(defaultSubtitleColor);
        Color.red(subtitleColor);
        Color.green(subtitleColor);
        Color.blue(subtitleColor);
        Color.alpha(subtitleColor);

        for (int a = 0; a < 2; a++) {
            TextView textView = titleTextView;
        }

        // The header follows the transition: headerOffset 300 at progress 0.5 gives scrollOffset
        // 150.
        scrollOffset = headerOffset * progress;
        int selectedColor = AvatarDrawable.getProfileColor(chatId);
        int defaultColor = AvatarDrawable.getSecondaryColor(chatId);
        // The avatar color blends only when the two profile colors differ.
        if (selectedColor != defaultColor) {
            int avatarRedDelta = (int) ((Color.red(selectedColor) - Color.red(defaultColor)) * progress);
            int avatarGreenDelta = (int) ((Color.green(selectedColor) - Color.green(defaultColor)) * progress);
            int avatarBlueDelta = (int) ((Color.blue(selectedColor) - Color.blue(defaultColor)) * progress);
            avatarDrawable.setColor(Color.rgb(Color.red(defaultColor) + avatarRedDelta, Color.green(defaultColor) + avatarGreenDelta, Color.blue(defaultColor) + avatarBlueDelta));
            avatarView.invalidate();
        }
        dividerView.invalidate();
        updateHeaderLayout();
    }

    public void checkInvite() {
        TLRPC2.CheckChatInvite request = new TLRPC2.CheckChatInvite();
        request.hash = inviteHash;
        // The reply goes through onUserResult to showAnonymousNick, which opens the nickname
        // dialog.
        getConnectionsManager().sendRequest(request, (response, error) -> onUserResult(response, error));
    }

    public void setMediaHeaderAnimating(boolean isAnima) {
        SharedMediaLayout.MediaHeader header = this.mediaHeader;
        if (header != null) {
            header.setAnimating(isAnima);
        }
    }

    public void openMessage(MessageObject messageObject) {
        Bundle args = new Bundle();
        long did = -chatId;
        // For chat 42, did is -42, lowerId -42 and highId -1 (sign extension), so the negative
        // branch runs. It opens chat 42, or the channel it migrated to with migrated_to set.
        int lowerId = (int) did;
        int highId = (int) (did >> 32);
        if (lowerId != 0) {
            if (highId == 1) {
                args.putInt("chat_id", lowerId);
            } else if (lowerId > 0) {
                args.putInt("user_id", lowerId);
            } else if (lowerId < 0) {
                TLRPC.Chat migratedChat = MessagesController.getInstance(currentAccount).getChat(-lowerId);
                if (migratedChat != null && migratedChat.migrated_to != null) {
                    args.putInt("migrated_to", lowerId);
                    lowerId = -migratedChat.migrated_to.channel_id;
                }
                args.putInt("chat_id", -lowerId);
            }
        } else {
            args.putInt("enc_id", highId);
        }
        args.putInt("message_id", messageObject.getId());
        presentFragment(FragmentFactory.createFragment(NotificationCenter.getInstance(currentAccount), NotificationCenter.openChatRequested, new Object[0], args), true, false);
    }

    public boolean canDeleteMessages() {
        // The creator may always delete; others need admin rights with delete_messages.
        if (!chat.creator) {
            TLRPC.ChatAdminRights adminRights = chat.admin_rights;
            if (adminRights == null || !adminRights.delete_messages) {
                return false;
            }
        }
        return true;
    }

    public void closeActionMode() {
        if (pages != null && bottomTabsLayout != null) {
            ViewGroup page = pages.get(bottomTabsLayout.viewPager.getCurrentItem());
            if (page instanceof SharedMediaLayout) {
                SharedMediaLayout mediaLayout = (SharedMediaLayout) page;
                if (mediaLayout.isActionModeShowed()) {
                    mediaLayout.closeActionMode();
                }
            }
        }
    }

    /**
     * The row under the title shows the first maxButtons ids as buttons; the rest go to the "more"
     * menu. Ids match getMenuTitle and getMenuIconRes. ACTION_MUTE_2D and ACTION_MUTE_DEFAULT are
     * both 3, ACTION_CUSTOM_NOTIFY and ACTION_UNMUTE_DEFAULT both 5.
     */
    private class ButtonRow extends LinearLayout {
        public static final int ACTION_NOTIFY = 1;
        public static final int ACTION_MUTE_2D = 3;
        public static final int ACTION_MUTE_PERMANENT = 4;
        public static final int ACTION_CUSTOM_NOTIFY = 5;
        public static final int ACTION_LINK = 6;
        private static final int ACTION_SEARCH = 8;
        private static final int ACTION_EDIT = 9;
        private static final int ACTION_LEAVE = 11;
        private static final int ACTION_SILENT = 12;
        private static final int ACTION_SHOW_ITEM = 13;
        private static final int ACTION_ALT = 14;
        private static final int ACTION_MUTE_DEFAULT = 3;
        private static final int ACTION_UNMUTE_DEFAULT = 5;
        private int maxButtons = 3;
        private ArrayList<Integer> buttonIds = new ArrayList<>();
        private ArrayList<Integer> menuIds = new ArrayList<>();
        private float buttonWeight = 1f;
        private boolean isSelected = false;

        public ButtonRow(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            buttonBackground.setCornerRadius(AndroidUtilities.dp(16.0F));
            int bottomPadding = 16;
            // DrawableUtils colors the shared button background and returns the left padding.
            setPadding(DrawableUtils.applyColorAndGetPadding("windowBackgroundWhite", buttonBackground, 16), AndroidUtilities.dp(10.0F), AndroidUtilities.dp(16.0F), AndroidUtilities.dp(bottomPadding));
        }

        public GradientDrawable buttonBackground = new GradientDrawable();
        private int buttonColor = Theme.getColor("mainColor");

        private ArrayList<ActionButton> buttons = new ArrayList<>();

        private void rebuildButtons() {
            // Buttons are placed with a 10-wide Space between them, so button i is child 2·i;
            // handleMenuAction relies on this.
            int visibleCount = visibleButtonCount();
            removeAllViews();
            buttons.clear();

            for (int i = 0; i < visibleCount; i++) {
                ActionButton button = new ActionButton(getContext());
                int actionId = buttonIds.get(i);
                button.bindId(actionId);
                button.setBackground(buttonBackground);
                button.setTintColor(buttonColor);
                button.setOnClickListener(v -> onButtonPressed(button));
                addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0F));
                buttons.add(button);
                if (i != visibleCount - 1) {
                    Space space = new Space(getContext());
                    addView(space, LayoutHelper.createLinear(10, -2));
                }
            }
        }

        private int visibleButtonCount() {
            // Six ids with maxButtons 3 show three buttons.
            return Math.min(buttonIds.size(), maxButtons);
        }

        private void onButtonClicked(ActionButton button, View view) {
            onButtonPressed(button);
        }

        private void onButtonPressed(ActionButton button) {
            // Presses are ignored while the icon is scaled below 0.8.
            if (button.iconView.getScaleX() < 0.8) {
                return;
            }
            handleMenuAction(button.buttonId);
        }

        public int computeWidth() {
            int visibleCount = visibleButtonCount();
            int fixedTotal = AndroidUtilities.dp(30.0F) * visibleCount;
            // 30 dp per visible button and twice the count are passed to
            // SizeUtils.computeScaledDimension.
            return SizeUtils.computeScaledDimension(4.0F, visibleButtonCount() * 2, fixedTotal);
        }

        public ArrayList<Integer> getHiddenIds() {
            menuIds.clear();
            // Everything from the "more" id to the end. With the default list [1, 3, 6, 8, 14, 11]
            // this is [6, 8, 14, 11]; populateActionMenu then skips 6 and turns 14 into a spacer.
            int itemIndex = buttonIds.indexOf(ACTION_LINK);
            if (itemIndex >= 0) {
                for (int i = itemIndex; i < buttonIds.size(); i++) {
                    menuIds.add(buttonIds.get(i));
                }
            }
            return menuIds;
        }

        /** Runs an entry of the "more" menu, by the ids getMenuTitle names. */
        public void selectItem(int id) {
            switch (id) {
                case 1:
                    // Toggles mute from the current state and shows the result on the button.
                    setMuteState(getNotificationsController().setMuted(getDialogId(), !getMessagesController().isDialogMuted(getDialogId())));
                    break;
                case 3:
                    showSearch();
                    break;
                case 4:
                case 11:
                    showLeaveChannelDialog();
                    break;
                case 8:
                    openChatLink();
                    break;
                case 9:
                    showClearHistoryDialog();
                    break;
                case 12:
                    if (ensureDialog()) {
                        // Pinning needs the dialog known; the popup path checks this, the button
                        // path does not.
                        getMessagesController().pinDialog(getDialogId(), !isPinnedDialog(), null, 0L);
                    }
                    break;
                default:
                    break;
            }
        }

        public void handleMenuAction(int actionId) {
            switch (actionId) {
                case ACTION_NOTIFY: {
                    // The notify popup is rebuilt each time; menuVisible marks it so updateButtons
                    // can refresh its first entry.
                    popupLayout.removeInnerViews();
                    menuVisible = true;
                    addActionItem(0, R.drawable.icon_dropdown_menu_unmute, LocaleController.getString("TurnOnNotifications", R.string.TurnOnNotifications));
                    addActionItem(2, R.drawable.icon_dropdown_menu_mute_1h, LocaleController.formatString("MuteFor", R.string.MuteFor, LocaleController.formatPluralString("Hours", 1)));
                    addActionItem(3, R.drawable.icon_dropdown_menu_mute_2d, LocaleController.formatString("MuteFor", R.string.MuteFor, LocaleController.formatPluralString("Days", 2)));
                    addActionItem(4, R.drawable.icon_dropdown_menu_mute, LocaleController.getString("CloseNotifyPermanent", R.string.CloseNotifyPermanent));
                    addActionItem(5, R.drawable.icon_dropdown_menu_mute_set, LocaleController.getString("NotificationsCustom", R.string.NotificationsCustom));
                    // buttons alternate with spacers, so the child index is doubled
                    View view = getChildAt(buttonIds.indexOf(ACTION_NOTIFY) * 2);
                    // "Turn on" shows only while muted.
                    if (getMessagesController().isDialogMuted(getDialogId())) {
                        popupLayout.getItemAt(0).setVisibility(View.VISIBLE);
                    } else {
                        popupLayout.getItemAt(0).setVisibility(View.GONE);
                    }
                    showPopupMenu(view);
                    break;
                }
                case ACTION_MUTE_2D:
                    // Id 3 is shown as the search button.
                    showSearch();
                    break;
                case ACTION_MUTE_PERMANENT:
                    showLeaveChannelDialog();
                    break;
                case ACTION_LINK:
                    // The "more" button is child 2·index because of the spacers.
                    populateActionMenu((ActionButton) getChildAt(buttonIds.indexOf(ACTION_LINK) * 2));
                    break;
                case ACTION_SEARCH:
                    showSearch();
                    break;
                case ACTION_EDIT:
                    openChatSettings();
                    break;
                case ACTION_LEAVE:
                    showLeaveChannelDialog();
                    break;
                case ACTION_SILENT:
                    getMessagesController().pinDialog(getDialogId(), !isPinnedDialog(), null, 0L);
                    break;
                case ACTION_SHOW_ITEM:
                    // The swipe-back page for the linked chat opens at the stored index.
                    popupLayout.getSwipeBack().openForeground(selectedMenuIndex[0]);
                    break;
                default:
                    break;
            }
        }

        public void updateButtons() {
            buttonIds.clear();
            // Non-members get no button row.
            if (ChatObject.isNotInChat(chat)) {
                setVisibility(View.GONE);
                return;
            }
            setVisibility(View.VISIBLE);
            buttonIds.add(ACTION_NOTIFY);
            buttonIds.add(ACTION_MUTE_DEFAULT);
            // With two ids already present, the "more" id goes to index 2, the last visible slot
            // of three.
            if (buttonIds.size() > maxButtons - 1) {
                buttonIds.add(maxButtons - 1, ACTION_LINK);
            } else {
                buttonIds.add(ACTION_LINK);
            }
            if (chatFull != null && chatFull.linked_chat_id != 0) {
                buttonIds.add(ACTION_SHOW_ITEM);
            }
            buttonIds.add(ACTION_SEARCH);
            buttonIds.add(ACTION_ALT);
            if (chat.creator) {
                buttonIds.add(ACTION_LEAVE);
            } else {
                buttonIds.add(ACTION_MUTE_PERMANENT);
            }
            rebuildButtons();
            // An open notify popup gets its "turn on" entry updated.
            if (actionBarPopup != null && actionBarPopup.isShowing() && menuVisible) {
                if (getMessagesController().isDialogMuted(getDialogId())) {
                    popupLayout.getItemAt(0).setVisibility(View.VISIBLE);
                } else {
                    popupLayout.getItemAt(0).setVisibility(View.GONE);
                }
            }
        }

        public void setColors(int backgroundColor, int textColor) {
            buttonBackground.setColor(backgroundColor);
            buttonColor = textColor;
            for (ActionButton button : buttons) {
                button.applyColors(backgroundColor, textColor);
            }
        }

        /**
         * Updates the notification button's icon and label.
         *
         * @param muted
         */
        public void setMuteState(boolean muted) {
            int notifyIndex = buttonIds.indexOf(ACTION_NOTIFY);
            // Notify is the first id, so its button is child 0.
            if (notifyIndex < getChildCount()) {
                ActionButton button = (ActionButton) getChildAt(notifyIndex);
                // Muted shows the unmute icon.
                button.setIcon(muted ? R.drawable.icon_info_unmute : R.drawable.icon_info_mute);
                button.setLabel(LocaleController.getString("", muted ? R.string.closeGroupNotification : R.string.openGroupNotification));
                // The second label replaces the first: Slience when muted, cancelSlience
                // otherwise. setLabel skips an empty string.
                button.setLabel(LocaleController.getString("", muted ? R.string.Slience : R.string.cancelSlience));
            }
        }

        public void saveState(boolean animated) {
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }

        class ActionButton extends LinearLayout {
            /**
             * View ids are routed to buttonId through the overridden getId and setId, so the view
             * id equals the action id.
             */
            private int buttonId;
            private GradientDrawable buttonBg = new GradientDrawable();
            public int tintColor = Theme.getColor("mainColor");
            public ImageView iconView;
            public TextView labelView;

            public ActionButton(Context context) {
                super(context);
                buttonBg.setCornerRadius(AndroidUtilities.dp(10.0F));
                setOrientation(LinearLayout.VERTICAL);
                setGravity(Gravity.CENTER);
                iconView = new ImageView(context);
                iconView.setColorFilter(tintColor);
                addView(iconView, LayoutHelper.createLinear(20, 20));
                labelView = new TextView(context);
                labelView.setGravity(Gravity.CENTER);
                labelView.setMaxLines(1);
                labelView.setEllipsize(TextUtils.TruncateAt.END);
                labelView.setTextSize(11.0F);
                labelView.setTextColor(tintColor);
                addView(labelView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 4, 0, 0));
            }

            public void setIcon(int iconRes) {
                iconView.setImageResource(iconRes);
            }

            public void setLabel(String label) {
                if (!TextUtils.isEmpty(label)) {
                    labelView.setText(label);
                }
            }

            public void setIconAndLabel(int iconRes, String label) {
                if (labelView != null) {
                    labelView.setText(label);
                }
                if (iconView != null) {
                    iconView.setImageResource(iconRes);
                }
            }

            public void setTintColor(int color) {
                tintColor = color;
                iconView.setColorFilter(color);
                labelView.setTextColor(tintColor);
            }

            public void bindId(int id) {
                setId(id);
                // -1 hides the slot but keeps its space, and disables it.
                if (id == -1) {
                    setVisibility(View.INVISIBLE);
                    setEnabled(false);
                    return;
                }
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                    setEnabled(true);
                }
                int iconRes = getMenuIconRes(id);
                String label = getMenuTitle(id);
                setIconAndLabel(iconRes, label);
            }

            public void applyColors(int backgroundColor, int textColor) {
                buttonBg.setColor(backgroundColor);
                tintColor = textColor;
                // The button switches to its own 10 dp-radius background in the given color.
                setBackground(buttonBg);
                setTintColor(textColor);
            }

            @Override
            public int getId() {
                return buttonId;
            }

            @Override
            public void setId(int id) {
                buttonId = id;
            }

            @Override
            public void setOnClickListener(@Nullable View.OnClickListener l) {
                super.setOnClickListener(l);
            }
        }
    }

    class ParticipantAdapter extends RecyclerListView.SelectionAdapter {
        /**
         * Rows for the profile list, driven by the row fields; chatTypeFlag2 is the count.
         */
        private float emptyHeight;
        private Context context;

        ParticipantAdapter(Context context) {
            this.context = context;
        }

        private RecyclerView.LayoutParams createItemLayoutParams(int height) {
            // Card rows get 16 dp side margins.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    height
            );
            layoutParams.setMargins(
                    AndroidUtilities.dp(16.0F),
                    0,
                    AndroidUtilities.dp(16.0F),
                    0
            );
            return layoutParams;
        }

        private void refreshLayout() {
            updateScrollOffset();
        }

        private void scheduleLayoutRefresh() {
            // A layout refresh is posted to the list to run after the current pass.
            listView.post(() -> refreshLayout());
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            // Rows are clickable only once a chatId is set, and only at the link, admin, banned,
            // geo footer or member positions.
            return chatId != 0 && (position == linkRow
                    || position == adminsPosition
                    || position == adminsRow2
                    || position == bannedPosition
                    || position == geoFooterRow
                    || position == membersRow);
        }

        /**
         * Corner rounding groups related rows into cards. The info row is fully round alone, or
         * round on top when a members row follows. The members row is round on the bottom when the
         * info row is present. Radii go in pairs: top-left, top-right, bottom-right, bottom-left.
         */
        public Drawable createItemBackground(int position) {
            GradientDrawable backgroundDrawablee = new GradientDrawable();
            backgroundDrawablee.setColor(Theme.getColor("windowBackgroundWhite"));

            if (position == infoMenuId) {
                if (membersRow == -1) {
                    backgroundDrawablee.setCornerRadius(AndroidUtilities.dp(16));
                } else {
                    backgroundDrawablee.setCornerRadii(new float[]{AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                            AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                            0, 0, 0, 0});
                }
            } else if (position == membersRow) {
                if (infoMenuId == -1) {
                    backgroundDrawablee.setCornerRadius(AndroidUtilities.dp(16));
                } else {
                    backgroundDrawablee.setCornerRadii(new float[]{0, 0, 0, 0,
                            AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                            AndroidUtilities.dp(16), AndroidUtilities.dp(16)});
                }
            } else if (position == adminsRow2) {
                backgroundDrawablee.setCornerRadii(new float[]{AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                        AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                        0, 0, 0, 0});
            } else if (position == geoFooterRow) {
                backgroundDrawablee.setCornerRadii(new float[]{0, 0, 0, 0,
                        AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                        AndroidUtilities.dp(16), AndroidUtilities.dp(16)});
            }
            return backgroundDrawablee;
        }

        @Override
        public int getItemCount() {
            // The row count comes from chatTypeFlag2, which updateRowPositions leaves covering every
            // row index set in the fields below.
            return chatTypeFlag2;
        }

        @Override
        public int getItemViewType(int position) {
            // The first match wins. With infoMenuId at its default 0, the reserved index 0 gets
            // type 1, the invite-link row. Positions matching no field get type 0, a 12 dp spacer.
            if (position == infoMenuId || position == adminsRow) {
                return 1;
            } else if (position == membersRow) {
                return 2;
            } else if (position == notificationsRow) {
                return 3;
            } else if (position == geoPosition || position == headerRow) {
                return 4;
            } else if (position == blockedRow) {
                return 5;
            } else if (position == leaveRow) {
                return 6;
            } else if (position == animDuration) {
                return 7;
            } else if (position == actionsRow) {
                return 8;
            } else if (position == buttonsRow) {
                return 10;
            } else if (position == adminsRow2 || position == adminsPosition || position == linkedChatRow || position == geoFooterRow || position == blacklistRow || position == availableReactionsPosition) {
                return 11;
            }
            return 0;
        }

        void notifyAllChanged() {
            // The join button shows to non-members and hides for members on every refresh.
            notifyDataSetChanged();
            if (ChatObject.isNotInChat(chat)) {
                headerContainer.setVisibility(View.VISIBLE);
            } else {
                headerContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 1:
                    InfoRowCell sharedLinkCell = (InfoRowCell) holder.itemView;
                    sharedLinkCell.setShowDivider(membersRow != -1);
                    sharedLinkCell.setBackground(createItemBackground(position));
                    // A non-empty link shows with the share icon; an empty one shows as plain
                    // text.
                    if (position == infoMenuId) {
                        sharedLinkCell.setContentColor(Theme.getColor("mainColor"));
                        if (!TextUtils.isEmpty(getInviteLink())) {
                            sharedLinkCell.showWithIcon(LocaleController.getString("ShareLink", R.string.ShareLink), getInviteLink(), Theme.shareLinkIcon);
                        } else {
                            sharedLinkCell.showPlainText(LocaleController.getString("ShareLink", R.string.ShareLink), getInviteLink());
                        }
                    }
                    break;
                case 2:
                    ExpandableBioView expandableBioView = (ExpandableBioView) holder.itemView;
                    expandableBioView.setBackground(createItemBackground(position));
                    expandableBioView.setExpandListener(() -> onBioExpanded());
                    String about = "";
                    if (chatFull != null) {
                        about = chatFull.about;
                    } else if (channelInfo != null) {
                        about = channelInfo.about;
                    }
                    // Runs of three or more newlines shrink to two: four newlines become three
                    // after one pass and two after the next.
                    while (about.contains("\n\n\n")) {
                        about = about.replace("\n\n\n", "\n\n");
                    }
                    expandableBioView.setText(TextLinkifier.linkify(SpannableString.valueOf(about).toString(), ChannelProfileActivity.this));
                    expandableBioView.setTitle(LocaleController.getString("DescriptionPlaceholder", R.string.DescriptionPlaceholder));
                    break;
                case 3:
                    GroupLabelCell groupLabelCell = (GroupLabelCell) holder.itemView;
                    String cn = "";
                    if (chatFull != null) {
                        // Tag codes are resolved to names and joined with commas.
                        cn = TextUtils.join(", ", getMessagesController().resolveTags(chatFull.tagCodes));
                    } else if (channelInfo != null && channelInfo.tagCodes.size() > 0) {
                        cn = TextUtils.join(", ", getMessagesController().resolveTags(channelInfo.tagCodes));
                    }
                    groupLabelCell.setGroupLabel(
                            cn,
                            ChatObject.canChangeInfo(chat));
                    groupLabelCell.setValueTextSize(AndroidUtilities.scaleSize(22));
                    break;
                case 4:
                    ActionRowCell actionRowCell = (ActionRowCell) holder.itemView;
                    if (position == geoPosition) {
                        // The geo row shows the address or "", and is editable with change-info
                        // rights.
                        actionRowCell.setGeoLocation(chatFull == null || chatFull.geoPoint == null ? "" : chatFull.geoPoint.address, true, false, ChatObject.canChangeInfo(chat), 0);
                    } else if (position == headerRow) {
                        actionRowCell.setTextWithRight(geoPosition != -1, boundChannel == null, boundChannel != null ? boundChannel.name : LocaleController.getString("Unbound", R.string.Unbound));
                    }
                    break;
                case 5:
                    GroupParticipantsCell participantsCell = (GroupParticipantsCell) holder.itemView;
                    participantsCell.setShareVisible(!TextUtils.isEmpty(chat.username));
                    participantsCell.setCurrentAccount(chatId);
                    if (chatFull != null) {
                        participantsCell.updateParticipants(ChatObject.getParticipants(chatFull));
                    }
                    if (channelInfo != null) {
                        // Users from the invite preview are added after the participants.
                        participantsCell.updateUsers(channelInfo.participants);
                    }
                    participantsCell.setListener(new GroupParticipantsCell.ShareListener() {
                        @Override
                        public void onShare() {
                            shareChat();
                        }
                    });
                    break;
                case 6:
                    UserStatsCell userStatsCell = (UserStatsCell) holder.itemView;
                    // Stats fill in only once CHAT_STATISTICS_LOADED has stored them.
                    if (statistics != null) {
                        userStatsCell.setYesterdayCount(statistics.message_count);
                        userStatsCell.setSexRate(statistics.male_female_ratio);
                        userStatsCell.setAverageAgeCount(statistics.average_age);
                    }
                    break;
                case 7:
                    // Filler height so the list can scroll its last rows up under the header
                    float height = AndroidUtilities.getRealDisplayMetrics(getParentActivity()).heightPixels -
                            ActionBarView.getActionBarHeight() -
                            (actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0) -
                            (AndroidUtilities.hasNavigationBar(getParentActivity()) ? AndroidUtilities.getNavigationBarHeight(context) : 0);
                    // Example: height 2000, bottomPadding 750 and lastAction 0 give emptyHeight
                    // 1250. A remainder of 100 dp or less gives 150 dp, and a lastAction past the
                    // height gives 0.
                    if (lastAction < height) {
                        emptyHeight = (height - bottomPadding - lastAction > AndroidUtilities.dp(100)) ? height - bottomPadding - lastAction : AndroidUtilities.dp(150);
                    } else {
                        emptyHeight = 0;
                    }
                    break;
                case 10:
                    buttonRow = (ButtonRow) holder.itemView;
                    buttonRow.updateButtons();
                    break;
                case 11:
                    ProfileDetailRow profileDetailRow = (ProfileDetailRow) holder.itemView;
                    String subtitle = "";
                    profileDetailRow.setBackground(createItemBackground(position));
                    if (position == adminsRow2) {
                        // Admin count, subscriber count, and kicked plus banned count come from
                        // the full info; they stay empty or null until it loads.
                        profileDetailRow.bind(R.drawable.icon_info_group_admin, LocaleController.getString("ChannelAdministrators", R.string.ChannelAdministrators), chatFull != null ? String.format("%d", chatFull.admins_count) : null);
                    } else if (position == adminsPosition) {
                        profileDetailRow.bind(R.drawable.icon_info_group_subscriber, LocaleController.getString("ChannelSubscribers", R.string.ChannelSubscribers), chatFull != null ? String.valueOf(chatFull.participants_count) : subtitle);
                    } else if (position == blacklistRow) {
                        profileDetailRow.bind(R.drawable.icon_info_group_blacklist, LocaleController.getString("ChannelBlacklist", R.string.ChannelBlacklist), chatFull != null ? String.format("%d", chatFull.kicked_count + chatFull.banned_count) : subtitle);
                    } else if (position == availableReactionsPosition) {
                        String value;
                        // No setting, or ReactionsNone, shows "off"; ReactionsSome counts usable
                        // reactions; anything else shows "all".
                        if (availableReactions == null || availableReactions instanceof TLRPC.ChatReactionsNone) {
                            value = LocaleController.getString("ReactionsOff", R.string.ReactionsOff);
                        } else if (availableReactions instanceof TLRPC.ChatReactionsSome) {
                            TLRPC.ChatReactionsSome someReactions = (TLRPC.ChatReactionsSome) availableReactions;
                            int count = 0;
                            for (int a = 0; a < someReactions.reactions.size(); a++) {
                                TLRPC.Reaction reaction = someReactions.reactions.get(a);
                                // Emoji reactions count only when known and active; custom emoji
                                // always count; other kinds are skipped. [active, inactive,
                                // custom] gives 2.
                                if (reaction instanceof TLRPC.ReactionEmoji) {
                                    TLRPC.ReactionEmoji emoji = (TLRPC.ReactionEmoji) reaction;
                                    TLRPC.AvailableReaction r = getMediaDataController().getReactionsMap().get(emoji.emoticon);
                                    if (r == null || r.inactive) {
                                        continue;
                                    }
                                } else if (!(reaction instanceof TLRPC.ReactionCustomEmoji)) {
                                    continue;
                                }
                                count++;
                            }
                            if (count == 0) {
                                value = LocaleController.getString("ReactionsOff", R.string.ReactionsOff);
                            } else {
                                value = String.valueOf(count);
                            }
                        } else {
                            value = LocaleController.getString("ReactionsAll", R.string.ReactionsAll);
                        }
                        profileDetailRow.bind(R.drawable.icon_info_group_expression, LocaleController.getString("Reactions", R.string.Reactions), value);
                    } else if (position == linkedChatRow) {
                        if (chatFull != null) {
                            String label;
                            TLRPC.Chat c = getMessagesController().getChat(chatFull.linked_chat_id);
                            label = c == null ?
                                    LocaleController.getString("groupNone", R.string.groupNone)
                                    : c.title;
                            profileDetailRow.bind(R.drawable.icon_info_group_relatedgroups, LocaleController.getString("AssociatedGroup", R.string.AssociatedGroup), label);
                        }
                    } else if (position == geoFooterRow) {
                        profileDetailRow.bind(R.drawable.icon_info_channelsetting, LocaleController.getString("ManageChannel", R.string.ManageChannel), "");
                    }
                    break;
            }
            // The footer pager is repopulated on a bind only when it has lost its adapter.
            if (footerView != null && footerView.viewPager.getAdapter() != pagerAdapter) {
                footerView.refreshPages();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = new View(context);
                    view.setBackgroundColor(Theme.getColor("key_profile_bg"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(12)));
                    break;
                case 1:
                    view = new InfoRowCell(context);
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                touchX = event.getRawX();
                                touchY = event.getRawY();
                            }
                            return false;
                        }
                    });
                    ViewGroup.MarginLayoutParams infoRowLayoutParams = new RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            AndroidUtilities.dp(61));
                    infoRowLayoutParams.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
                    view.setLayoutParams(infoRowLayoutParams);
                    break;
                case 2:
                    view = new ExpandableBioView(context);
                    ((ExpandableBioView) view).setCanExpand(true);
                    ((ExpandableBioView) view).getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaleSize(30));
                    view.setLayoutParams(createItemLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 3:
                    view = new GroupLabelCell(context);
                    ((GroupLabelCell) view).setTitleTextSize(AndroidUtilities.scaleSize(30));
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
                    break;
                case 4:
                    view = new ActionRowCell(context);
                    ((ActionRowCell) view).setTextSizeSp(AndroidUtilities.scaleSize(30));
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
                    break;
                case 5:
                    view = new GroupParticipantsCell(context);
                    view.setBackground(Theme.createRoundRectDrawable(
                            AndroidUtilities.dp(10),
                            Theme.getColor("key_profile_container_bg")));
                    view.setLayoutParams(createItemLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 6:
                    view = new UserStatsCell(context);
                    view.setBackground(Theme.createRoundRectDrawable(
                            AndroidUtilities.dp(10),
                            Theme.getColor("key_profile_container_bg")));
                    view.setLayoutParams(createItemLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 7:
                    view = new View(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                case 8:
                    // One footer instance is made and reused; it is taken out of any old parent
                    // before being returned.
                    if (footerView == null) {
                        footerView = new BottomTabsLayout(context);
                        footerView.setupPages(context);
                    }
                    if (footerView.getParent() != null) {
                        ((ViewGroup) footerView.getParent()).removeView(footerView);
                    }
                    view = footerView;
                    break;
                case 10:
                    view = new ButtonRow(context);
                    view.setLayoutParams(createItemLayoutParams(AndroidUtilities.dp(58)));
                    break;
                case 11:
                    view = new ProfileDetailRow(context);
                    view.setLayoutParams(createItemLayoutParams(AndroidUtilities.dp(44)));
                    break;
                default: {
                    View spaceView = new View(context);
                    view = spaceView;
                }
            }
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            if (holder.itemView == footerView) {
                // The container forwards nested scrolls to the tabs only while the footer row is
                // attached.
                actionsEnabled = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder.itemView == footerView) {
                actionsEnabled = false;
            }
        }
    }
    private ButtonRow buttonRow;
    private boolean actionsEnabled;
    private int linkedChatRow;
    private int buttonsRow;
    boolean isTransitioning;
    boolean needAvatarAnimation = false;
    private ProfilePagerAdapter pagerAdapter;

    /**
     * Tab strip and pager for the member and media pages, sized to one screen so it fills the view
     * when pinned at the top.
     */
    class BottomTabsLayout extends LinearLayout {

        private ViewPager viewPager;
        private TabLayout tabLayout;

        public BottomTabsLayout(@NonNull Context context) {
            super(context);
            View bottomLayout = LayoutInflater.from(context).inflate(R.layout.layout_groupinfo_bottom, this, false);
            bottomLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            viewPager = bottomLayout.findViewById(R.id.group_viewpager);
            tabLayout = bottomLayout.findViewById(R.id.group_tablayout);
            View v = bottomLayout.findViewById(R.id.divider);
            v.setBackgroundColor(Theme.getColor("key_profile_divider"));
            addView(bottomLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        }

        private void setupTabTitles(boolean isGroupType) {
            tabLayout.removeAllTabs();
            // Seven tabs with the member tab first, six media tabs otherwise; the order matches
            // setupPages.
            int num = isGroupType ? 7 : 6;
            for (int i = 0; i < num; i++) {
                tabLayout.addTab(tabLayout.newTab());
            }
            if (isGroupType) {
                tabLayout.getTabAt(0).setText(LocaleController.getString("Members", R.string.Members));
                tabLayout.getTabAt(1).setText(LocaleController.getString("MediaVideo", R.string.MediaVideo));
                tabLayout.getTabAt(2).setText(LocaleController.getString("MediaPhoto", R.string.MediaPhoto));
                tabLayout.getTabAt(3).setText(LocaleController.getString("MediaDocument", R.string.MediaDocument));
                tabLayout.getTabAt(4).setText(LocaleController.getString("MediaMusic", R.string.MediaMusic));
                tabLayout.getTabAt(5).setText(LocaleController.getString("MediaAudio", R.string.MediaAudio));
                tabLayout.getTabAt(6).setText(LocaleController.getString("MediaLink", R.string.MediaLink));
            } else {
                tabLayout.getTabAt(0).setText(LocaleController.getString("MediaVideo", R.string.MediaVideo));
                tabLayout.getTabAt(1).setText(LocaleController.getString("MediaPhoto", R.string.MediaPhoto));
                tabLayout.getTabAt(2).setText(LocaleController.getString("MediaDocument", R.string.MediaDocument));
                tabLayout.getTabAt(3).setText(LocaleController.getString("MediaMusic", R.string.MediaMusic));
                tabLayout.getTabAt(4).setText(LocaleController.getString("MediaAudio", R.string.MediaAudio));
                tabLayout.getTabAt(5).setText(LocaleController.getString("MediaLink", R.string.MediaLink));
            }
        }

        private void refreshPages() {
            // Setting the adapter again recreates the pager's pages; the titles are written back
            // and the member list refreshed.
            viewPager.setAdapter(pagerAdapter);
            setupTabTitles(pages.get(0) instanceof ListContainerView);
            updateParticipantsList();
        }

        public RecyclerView getCurrentRecyclerView() {
            // The current page's scrolling view: the chat recycler of a media page, the member
            // list's recycler, or null.
            int currentItem = viewPager.getCurrentItem();
            ViewGroup itemView = pages.get(currentItem);
            if (itemView instanceof SharedMediaLayout) {
                return ((SharedMediaLayout) itemView).getChatRecycler();
            } else if (itemView instanceof ListContainerView) {
                return ((ListContainerView) itemView).recyclerView;
            } else {
                return null;
            }
        }

        public void setupPages(Context context) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadii(new float[]{AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), 0, 0, 0, 0});
            tabLayout.setSelectedTabIndicatorColor(Theme.getColor("mainColor"));
            tabLayout.setSelectedTabIndicator(gradientDrawable);
            tabLayout.setSelectedTabIndicatorHeight(AndroidUtilities.dp(3));
            tabLayout.setBackgroundColor(Theme.getColor("key_profile_container_bg"));
            tabLayout.setTabTextColors(Theme.getColor("key_group_tab_textNormal"), Theme.getColor("mainColor"));
            Bundle args = new Bundle();
            // Pages get the negative dialog id and this screen's guid.
            args.putLong("dialog_id", -chatId);
            args.putBoolean("isPrivateChat", ChatObject.isPrivateChat(chat));
            args.putInt("classGuid", classGuid);
            args.putBoolean("showSearch", false);
            pages.clear();
            // Broadcast channels get no member page.
            if (!ChatObject.isBroadcast(chat)) {
                pages.add(new ListContainerView(context));
            }
            SharedMediaLayout video = new SharedMediaLayout(context, args, SharedMediaType.VIDEO, ChannelProfileActivity.this);
            SharedMediaLayout photo = new SharedMediaLayout(context, args, SharedMediaType.PHOTO, ChannelProfileActivity.this);
            SharedMediaLayout document = new SharedMediaLayout(context, args, SharedMediaType.DOCUMENT, ChannelProfileActivity.this);
            SharedMediaLayout music = new SharedMediaLayout(context, args, SharedMediaType.MUSIC, ChannelProfileActivity.this);
            SharedMediaLayout audio = new SharedMediaLayout(context, args, SharedMediaType.AUDIO, ChannelProfileActivity.this);
            SharedMediaLayout link = new SharedMediaLayout(context, args, SharedMediaType.LINK, ChannelProfileActivity.this);
            pages.add(video);
            pages.add(photo);
            pages.add(document);
            pages.add(music);
            pages.add(audio);
            pages.add(link);
            pagerAdapter = new ProfilePagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            setupTabTitles(pages.get(0) instanceof ListContainerView);
            tabLayout.setTabIndicatorFullWidth(false);
            setTabsScrollable(!isFullscreen);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    setTabFlag(tab.getPosition());

                    ViewGroup currentView = getCurrentPageView();
                    // When the tabs are pinned at the top, search mode follows whether the new
                    // page holds media.
                    if (footerView != null) if (footerView.getTop() == 0) {
                        boolean mediaContent = (currentView instanceof SharedMediaLayout) ? ((SharedMediaLayout) currentView).isMediaContentType() : false;
                        notifyGroupChanged();
                        hideSearchView();
                        setSearchMode(mediaContent);
                    }
                    if (currentView instanceof SharedMediaLayout) {
                        ((SharedMediaLayout) currentView).updateAdapter();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // A page being left drops its selection and search, and the Cancel/Edit state
                    // is reset.
                    ViewGroup page = pages.get(tab.getPosition());
                    if (page instanceof SharedMediaLayout) {
                        SharedMediaLayout layout = (SharedMediaLayout) page;
                        layout.clearSelection();
                        layout.closeSearch();
                        setActionModeVisible(false);
                    }
                    if (tab.getCustomView() instanceof TextView) {
                        ((TextView) tab.getCustomView()).setTextColor(Theme.getColor("key_group_tab_textNormal"));
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            if (tabLayout.getTabAt(0) != null) {
                if (tabLayout.getTabAt(0).getCustomView() instanceof TextView) {
                    ((TextView) tabLayout.getTabAt(0).getCustomView()).setTextColor(Theme.getColor("key_group_tab_textSelected"));
                }
            }
            refreshPages();
        }

        public void setTabsScrollable(boolean scrollable) {
            if (tabLayout != null) {
                // Gravity 0 is GRAVITY_FILL. Mode 1 is MODE_FIXED and 0 is MODE_SCROLLABLE, so
                // tabs scroll in portrait and are fixed in landscape.
                tabLayout.setTabGravity(0);
                tabLayout.setTabMode(!scrollable ? 1 : 0);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = getListView().getHeight();

            // The height is the screen height minus the bar, and in portrait also minus the
            // navigation bar; children are measured to exactly that height.
            if (isFullscreen) {
                height = AndroidUtilities.displayMetrics.heightPixels - actionBar.getTotalHeight();
            } else {
                int actionBarHei = ActionBarView.getActionBarHeight() + (actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0);
                int navBarHei = AndroidUtilities.hasNavigationBar(getParentActivity()) ? AndroidUtilities.getNavigationBarHeight(context) : 0;
                height = AndroidUtilities.getDisplayMetrics(getParentActivity()).heightPixels - actionBarHei - navBarHei;
            }

            setMeasuredDimension(width, height);
            int cnt = getChildCount();
            for (int i = 0; i < cnt; i++) {
                View v = getChildAt(i);
                if (v != null && v.getVisibility() != GONE) {
                    measureChildWithMargins(v, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0);
                }
            }
        }
    }

    /**
     * Draws two images: the inherited small avatar while fadeAlpha is below 1, and its own
     * receiver's image (the big photo) faded in by fadeAlpha. At 0.5 both are drawn.
     */
    public class AvatarImageView extends BackupImageView {

        private float fadeAlpha;
        private final RectF bounds = new RectF();
        /**
         * This field hides BackupImageView's receiver of the same name; onDraw reaches the
         * inherited one through super.
         */
        private ImageReceiver imageReceiver;
        private final Paint backgroundPaint;

        public AvatarImageView(Context context) {
            super(context);

            imageReceiver = new ImageReceiver(this);
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(0xff000000);
        }

        @Override
        public void setRoundRadius(int r) {
            super.setRoundRadius(r);
            imageReceiver.setRoundRadius(r);
        }

        public void resetImage() {
            imageReceiver.clearImage();
            fadeAlpha = 0f;
            invalidate();
        }

        public float getFadeAlpha() {
            return fadeAlpha;
        }

        public void setFadeAlpha(float fadeAlpha) {
            this.fadeAlpha = fadeAlpha;
            invalidate();
        }

        public void setImageLocation(TLRPC.FileLocation fileLocation, String filter, Drawable thumb) {
            imageReceiver.setImage(fileLocation, null, filter, thumb, null, null, 0, null, 0);
        }

        public void setPlaceholderDrawable(Drawable drawable) {
            imageReceiver.setImageDrawable(drawable);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            imageReceiver.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            imageReceiver.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (fadeAlpha < 1.0f) {
                super.imageReceiver.setImageCoords(0, 0, getMeasuredWidth(), getMeasuredHeight());
                super.imageReceiver.draw(canvas);
            }

            if (fadeAlpha > 0) {
                if (imageReceiver.getDrawable() != null) {
                    imageReceiver.setImageCoords(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    imageReceiver.setAlpha(fadeAlpha);
                    imageReceiver.draw(canvas);
                } else {
                    bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    // With no overlay image, a black rounded rect fades in instead: alpha 255
                    // times 0.5 gives 127.
                    backgroundPaint.setAlpha((int)(255 * fadeAlpha));
                    canvas.drawRoundRect(bounds, imageReceiver.getRoundRadius(), imageReceiver.getRoundRadius(), backgroundPaint);
                }
            }
        }
    }

    /**
     * Paints the header color band behind the header, down to the bar height plus scrollOffset.
     */
    private class DividerView extends View {

        private Paint paint = new Paint();
        private int color;

        public DividerView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Header color down to the whole-pixel offset, background color for the fractional rest
            int action = ActionBarView.getActionBarHeight() + (actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0);
            // With a 200px bar and scrollOffset 12.6, a is 212.6 and solidBottom is 212: header rows 0 to
            // 212, then a 0.6px background strip.
            float a = action + scrollOffset;
            int solidBottom = (int) (1.0f * a);
            if (solidBottom != 0) {
                paint.setColor(color);
                canvas.drawRect(0, 0, getMeasuredWidth(), solidBottom, paint);
            }
            if (solidBottom != a) {
                int c = Theme.getColor("windowBackgroundWhite");
                paint.setColor(c);
                canvas.drawRect(0, solidBottom, getMeasuredWidth(), a, paint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int baseHeight = MeasureSpec.getSize(widthMeasureSpec);
            this.setMeasuredDimension(width, AndroidUtilities.dp(3) + baseHeight);
        }

        @Override
        public void setBackgroundColor(int newColor) {
            // The color is kept for onDraw rather than set as the View background; it redraws only
            // on a change.
            if (newColor != color) {
                paint.setColor(color = newColor);
                invalidate();
            }
        }
    }
    private static final int MAX_PREVIEW_ROWS =2;
    private LinearLayout titleLayout;
    private TextView statusTextView;
    AvatarImageView avatarImageView;

    /**
     * Sits between the outer list and the active tab page. It takes vertical nested scrolls (axis
     * 2 is SCROLL_AXIS_VERTICAL) only when the tab row exists.
     */
    class NestedScrollContainer extends FrameLayout implements NestedScrollingParent3 {
        private NestedScrollingParentHelper nestedHelper = new NestedScrollingParentHelper(this);
        public NestedScrollContainer(Context context) {
            super(context);
        }
        @Override
        public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
            return super.onNestedPreFling(target, velocityX, velocityY);
        }
        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
            if (target == listView) {
                // Nothing is forwarded while the tab row is absent or detached.
                if (actionsRow == -1 || !actionsEnabled) return;
                boolean isSearchVisible = actionBar.isSearchFieldVisible();
                int offset = footerView.getTop();

                if (dy < 0) {
                    boolean outsideScroll = true;
                    // Scrolling toward the top with the tabs pinned: the inner page scrolls first
                    // until its first row is at its top padding. With row 0 at 20 px above that
                    // padding and dy -50, consumed is -20.
                    if (offset <= 0) {
                        RecyclerView currentRecycler = footerView.getCurrentRecyclerView();
                        int firstChildPosition = ((LinearLayoutManager) currentRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                        if (firstChildPosition != RecyclerView.NO_POSITION) {
                            RecyclerView.ViewHolder holder = currentRecycler.findViewHolderForAdapterPosition(firstChildPosition);
                            int childTop = holder != null ? holder.itemView.getTop() : -1;
                            int paddingTop = currentRecycler.getPaddingTop();
                            if (!(childTop == paddingTop && firstChildPosition == 0)) {
                                consumed[1] = firstChildPosition != 0 ? dy : Math.max(dy, childTop - paddingTop);
                                currentRecycler.scrollBy(0, dy);
                                outsideScroll = false;
                            }
                        }
                    }
                    // With search open, the outer list barely moves: only what the pinned tabs can
                    // take from the offset passes through.
                    if (isSearchVisible) {
                        if (outsideScroll && offset < 0) {
                            consumed[1] = dy - Math.max(offset, dy);
                        } else {
                            consumed[1] = dy;
                        }
                    }
                } else if (isSearchVisible) {
                    RecyclerView currentRecycler = footerView.getCurrentRecyclerView();
                    consumed[1] = dy;
                    // With search open and the tabs below the top, nothing is consumed; otherwise
                    // the whole dy scrolls the inner page.
                    if (offset > 0) {
                        consumed[1] = dy - Math.min(dy, dy);
                    }
                    if (consumed[1] > 0) {
                        currentRecycler.scrollBy(0, consumed[1]);
                    }
                }
            }
        }
        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
 
        }
        @Override
        public void onNestedScrollAccepted(View child, View target, int axes, int type) {
            nestedHelper.onNestedScrollAccepted(child, target,axes);
        }
        @Override
        public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes, int type) {
            // Only vertical scrolls while the tab row exists.
            return actionsRow!=-1&&nestedScrollAxes==2;
        }
        @Override
        public void onStopNestedScroll(View target, int type) {
             nestedHelper.onStopNestedScroll(target);
        }
        @Override
        public void onStopNestedScroll(View child) {
 
        }
        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
            if(target==listView){
                if(actionsRow!=-1&&actionsEnabled){
                    RecyclerView currentRecycler =footerView.getCurrentRecyclerView();
                    int offset = footerView.getTop();
                    // Scroll left over by the outer list goes to the inner page once the tabs sit
                    // at the top.
                    if(offset==0){
                        consumed[1] = dyUnconsumed;
                        currentRecycler.scrollBy(0,dyUnconsumed);
                    }
                }
            }
        }
    }

    private HashMap<Integer, TLRPC.ChatParticipant> participantsMap1 =new HashMap<>();

    private class MembersAdapter extends RecyclerView.Adapter {
        public void setOnMemberClickListener(ItemClickListener groupMemberClickListener) {
            this.listener = groupMemberClickListener;
        }

        @Override
        public int getItemCount() {
            // With more than 10 participants the list shows 10 rows, a shadow and "view all". With
            // the add row: 0 add, 1–10 members, 11 shadow, 12 view all. With 4 members and the add
            // row there are 5 rows.
            int count = hasAddButton ? 1 : 0;
            ArrayList<TLRPC.ChatParticipant> participants = ChatObject.getParticipants(chatFull);
            if (participants != null) {
               if (!participants.isEmpty()&&animateAvatar)
               {
                   if(participants.size()>10){
                     // ten member rows, the shadow row and the action row
                     count += 12;
                   }else{
                       count +=participants.size() ;
                   }
               }
            }

            // A selected contact removes one row; contact users add one each.
            if (currentUser != null) {
                count--;
            }

            if(contactUsers.size()>0) {
                count += contactUsers.size();
            }
            FileLog.debug("getItemCount  qq  " + count);
            return count;
        }
        @Override
        public int getItemViewType(int position) {
            int p = position;
            // The shadow row is at 11 with the add row and at 10 without it.
            if (hasAddButton) {
                if (p == 0) {
                    return 3;
                } else if (p < 11) {
                    return 1;
                } else if (p > 11) {
                    return 2;
                } else {
                    return 0;
                }
            } else {
                if (p < 10) {
                    return 1;
                } else if (p > 10) {
                    return 2;
                } else {
                    return 0;
                }
            }
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 1:
                    ArrayList<TLRPC.ChatParticipant> participants = ChatObject.getParticipants(chatFull);
                    TLRPC.ChatParticipant participant;
                    if (hasAddButton) {
                        // Member positions skip the add row.
                        position = position - 1;
                    }
                    if (!participantOrder.isEmpty()&&position<participantOrder.size()) {
                      if(participantOrder.get(position)<participants.size())
                          participant = participants.get(participantOrder.get(position));
                      else participant=null;
                    } else if (position< participants.size()) {
                        participant = participants.get(position);
                    } else participant=null;
                    ((MemberViewHolder) holder).bind(participant,position);
                    break;

                case 2:
                    // ActionRowCell
                    ActionRowCell actionRowCell = (ActionRowCell) holder.itemView;
                    actionRowCell.showViewAllMembers(ContextCompat.getColor(context, R.color.color007ee5));
                    final int itemPosition = position;
                    actionRowCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           if(listener!=null){
                               // The index passed excludes the add row, so onParticipantClick
                               // always sees 11 for "view all".
                               listener.onItemClick2(v,hasAddButton?itemPosition-1:itemPosition);
                           }
                        }
                    });
                    break;
                case 3:
                    // AddMemberView
                    AddMemberView addMemberView = (AddMemberView) holder.itemView;
                    addMemberView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           // The add row opens the picker through addParticipantsToGroup.
                           addParticipantsToGroup();
                        }
                    });

                    break;
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1:
                    final ItemMemberBinding binding = ItemMemberBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                    return new MemberViewHolder(binding);
                 case 2:
                    ActionRowCell cell= new ActionRowCell(context);
                    cell.setPadding(AndroidUtilities.dpToPx(30), 0, AndroidUtilities.dpToPx(30), 0);
                    cell.setBackground(Theme.getSelectorDrawable(true));
                    cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
                    return new RecyclerView.ViewHolder(cell){};
                case 3:
                    view = new AddMemberView(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56)));
                    return new RecyclerView.ViewHolder(view){};
                default:
                    view = new ShadowCell(context);
                    ((ShadowCell) view).setHeight(AndroidUtilities.dp(10));
                    return new RecyclerView.ViewHolder(view){};
            }
        }
        private ItemClickListener listener;

        private class MemberViewHolder extends RecyclerView.ViewHolder {
            private ItemMemberBinding binding;
            private BackupImageView avatar;
            private AvatarDrawable cornerHelper =new AvatarDrawable();
            /**
             * Handles story rings and touches on the avatar when canOpen is set.
             */
            public StoryController.StoryCallback gestureHelper = new StoryController.StoryCallback(false,null){};
            private int userId;
            private boolean canOpen;

            public MemberViewHolder(@NonNull ItemMemberBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                cornerHelper.setTextSize(AndroidUtilities.dp(13));
                // The avatar is created here and placed left of the name in the row's
                // ConstraintLayout, 37 dp square with 10 dp before the name.
                avatar =new BackupImageView(getParentActivity()){
                    @Override
                    protected void onDraw(Canvas canvas) {
                        if(canOpen){
                            gestureHelper.avatarRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                            StoryController.drawAvatar(userId, canvas, getImageReceiver(), gestureHelper);
                        }else{
                            super.onDraw(canvas);
                        }
                    }
                    @Override
                    public boolean onTouchEvent(MotionEvent event) {
                       if(gestureHelper.checkTouch(event,this)){
                           return true;
                       }
                       return super.onTouchEvent(event);
                    }
                };
                ConstraintLayout.LayoutParams params =new ConstraintLayout.LayoutParams(AndroidUtilities.dp(37),AndroidUtilities.dp(37));
                params.startToStart =ConstraintLayout.LayoutParams.PARENT_ID;
                params.topToTop =ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom =ConstraintLayout.LayoutParams.PARENT_ID;
                params.endToStart=binding.tvName.getId();
                params.setMarginEnd(AndroidUtilities.dp(10));
                avatar.setLayoutParams(params);
                binding.getRoot().addView(avatar);
                binding.tvName.setTextColor(Theme.getColor("key_global_general_text_color"));
                binding.tvStatus.setTextColor(Theme.getColor("key_dayb2b2b2_night777777"));
                binding.tvRank.setTextColor(Theme.getColor("key_dayb2b2b2_night777777"));
                binding.vDivider.setBackgroundColor(Theme.getColor("key_profile_divider"));
                avatar.setRoundRadius(AndroidUtilities.dp(25));

                binding.getRoot().setBackground(Theme.createSelectorDrawable(new android.graphics.drawable.ColorDrawable(Theme.getColor("key_profile_container_bg"))));

                binding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(59)));
             }
            private void clearViews() {
                // Fields are cleared first because rows are recycled between members.
                binding.tvRank.setText("");
                binding.ivBadge.setImageDrawable(null);
                binding.tvStatus.setText("");
                binding.tvName.setText("");
                avatar.setImageDrawable(null);
            }

            private void dispatchClick(int position, View view) {
                if(listener!=null)listener.onItemClick2(view,position);
            }
            private boolean dispatchLongClick(int position, View view){
                // isFirstLayout makes ListContainerView.refreshAdapter skip its next refresh.
                isFirstLayout=true;
                return showMemberMenu(view, position);
            }
            public void bind(TLRPC.ChatParticipant part, int position) {
                clearViews();
                TLRPC.User user=null;
                 if(part!=null) {
                    if (part instanceof TLRPC.ChatChannelParticipant) {
                        TLRPC.ChannelParticipant channelParticipant = ((TLRPC.ChatChannelParticipant) part).channelParticipant;
                        // Creators and admins show their rank or a default title; others hide rank
                        // and badge.
                        if (channelParticipant instanceof TLRPC.ChannelParticipantCreator) {
                            binding.tvRank.setVisibility(View.VISIBLE);
                            binding.tvRank.setText(TextUtils.isEmpty(channelParticipant.rank) ? LocaleController.getString("GroupCreator", R.string.GroupCreator) : channelParticipant.rank);
                        } else if (channelParticipant instanceof TLRPC.ChannelParticipantAdmin) {
                            binding.tvRank.setVisibility(View.VISIBLE);
                            binding.tvRank.setText(TextUtils.isEmpty(channelParticipant.rank) ? LocaleController.getString("GroupAdmin", R.string.GroupAdmin) : channelParticipant.rank);
                        } else {
                            binding.ivBadge.setImageDrawable(null);
                            binding.ivBadge.setVisibility(View.GONE);
                            binding.tvRank.setVisibility(View.GONE);
                        }
                        user= getMessagesController().getUser(channelParticipant.user_id);
                   } else {
                        user = getMessagesController().getUser(part.user_id);
                   }
                 }  
                  else if (!participantOrder.isEmpty()&&position<participantOrder.size()&&
                            participantIndexById.get(participantOrder.get(position)) < contactUsers.size()
                    ) {
                     
                            // A row without a participant takes its user from contactUsers through
                            // the order and index map.
                            user = contactUsers.get(participantIndexById.get(participantOrder.get(position)));
                        }
                 if(user!=null)
                userId=user.id;
                cornerHelper.setInfo(user);
                TLRPC.FileLocation location = UserObject.getPhotoLocation(user, false);
                avatar.setImage(location,"50_50",cornerHelper);

                // A member nickname wins unless the chat shows usernames.
                if (user!=null&&!TextUtils.isEmpty(ChatObject.getMemberNickname(currentAccount,chatId, user.id, true))&&!ChatObject.showsMemberUsernames(chat)) {
                       String nameText=  ChatObject.getMemberNickname(currentAccount,chatId, user.id, true);
                       binding.tvName.setText(nameText);
                } else {
                             String naneText = UserObject.getUserName(user, true);
                             if(ChatObject.showsMemberUsernames(chat)&&user!=null) {
                                 String username= ChatObject.getMemberUsername(currentAccount, chatId,user.id);
                                 if (TextUtils.isEmpty(username)) {
                                         binding.tvName.setText(naneText);
                                 }else{
                                     String at =" (" + username + ")";
                                     String nameText = naneText + at;
                                     TextPaint textPaint = binding.tvName.getPaint();
                                     int maxWidth = binding.nameLayout.getMeasuredWidth() - AndroidUtilities.dp(10);
                                     // shorten the name and the suffix so both fit in one line
                                     if (maxWidth > 0 && textPaint.measureText(nameText) > maxWidth) {
                                         float maxUser = maxWidth / 2f;
                                         if (textPaint.measureText(naneText) > maxUser) {
                                             if (textPaint.measureText(at) > maxUser) {
                                                  naneText = TextUtils.ellipsize(naneText, textPaint, maxUser, TextUtils.TruncateAt.MIDDLE).toString();
                                                  at = TextUtils.ellipsize(at, textPaint, maxUser, TextUtils.TruncateAt.END).toString();
                                             } else{
                                                  naneText = TextUtils.ellipsize(naneText, textPaint,  maxWidth- textPaint.measureText(at), TextUtils.TruncateAt.MIDDLE).toString();
                                             }
                                         } else {
                                             at = TextUtils.ellipsize(at, textPaint,  maxWidth- textPaint.measureText(naneText), TextUtils.TruncateAt.END).toString();
                                         }
                                         nameText = naneText + at;
                                     }

                                     binding.tvName.setText(nameText);
                                 }
                             }else {
                                 binding.tvName.setText(naneText);
                             }
                      }

                    if(user!=null){
                        if(user.premium){
                            binding.tvName.setCompoundDrawablePadding(AndroidUtilities.dp(2));
                            binding.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_setting_sign_vip_list, 0);
                        }else{
                            binding.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        // Story avatars open only in non-anonymous chats.
                        canOpen=!chat.anonymous;
                        if (user.bot) {
                            binding.tvStatus.setTextColor(0xffb2b2b2);
                            // Bots show whether they read history; without a badge, those without
                            // access show "can't read".
                            if (!user.bot_chat_history && binding.ivBadge.getVisibility()!=View.VISIBLE) {
                                binding.tvStatus.setText(LocaleController.getString("BotStatusCantRead", R.string.BotStatusCantRead));
                            } else {
                                binding.tvStatus.setText(LocaleController.getString("BotStatusRead", R.string.BotStatusRead));
                            }
                        } else if(user.id!=getUserConfig().getClientUserId()) {
                            TLRPC.UserStatus status = user.status;
                            // Others show online while their status expires after server time or
                            // they are in onlineUsers; the own user is always online.
                            if (status != null && status.expires > ConnectionsManager.getInstance(UserConfig.selectedAccount).getCurrentTime() || MessagesController.getInstance(UserConfig.selectedAccount).onlineUsers.containsKey(user.id)) {
                                binding.tvStatus.setTextColor(Theme.getColor("windowBackgroundWhiteBlueText"));
                                binding.tvStatus.setText(LocaleController.getString("Online", R.string.Online));
                            } else {
                                binding.tvStatus.setTextColor(0xffb2b2b2);
                                binding.tvStatus.setText(LocaleController.formatUserStatus(UserConfig.selectedAccount, user));
                            }
                        }else{
                            binding.tvStatus.setTextColor(Theme.getColor("windowBackgroundWhiteBlueText"));
                            binding.tvStatus.setText(LocaleController.getString("Online", R.string.Online));
                        }
                    }


                    // Click and long click keep this row's position, already shifted for the add
                    // row.
                    binding.getRoot().setOnClickListener(view -> dispatchClick(position,view));
                    binding.getRoot().setOnLongClickListener(view -> dispatchLongClick(position,view));
                }
         }
    }

    /**
     * The add-member row: icon, label and a divider inset to the text. The adapter sets its click
     * action.
     */
    private class AddMemberView extends FrameLayout {
        public AddMemberView(Context context) {

            super(context);
            setBackgroundColor(Theme.getColor("key_profile_container_bg"));
            icon = new ImageView(context);
            icon.setImageResource(R.drawable.icon_info_invitefriend);
            addView(icon, LayoutHelper.createFrame(22, 22, Gravity.CENTER_VERTICAL, 28, 0, 0, 0));
            label = new TextView(context);
            label.setTextSize(14);
            label.setTextColor(Theme.getColor("mainColor"));
            label.setText(LocaleController.getString("AddMember",R.string.AddMember));
            addView(label, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 67, 0, 0, 0));
            divider = new View(ChannelProfileActivity.this.context);
            divider.setBackgroundColor(Theme.getColor("key_profile_divider"));
            addView(divider, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 0.5f, Gravity.BOTTOM, 67, 0, 0, 0));
        }
        public TextView label;
        public ImageView icon;
        public View divider;
    }

    /**
     * The member tab: a RecyclerView of MembersAdapter whose clicks go to onParticipantClick.
     */
    private class ListContainerView extends FrameLayout {

        RecyclerView recyclerView;
        MembersAdapter adapter;

        public ListContainerView(@NonNull Context context) {
            super(context);
            recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            recyclerView.setBackgroundColor(Theme.getColor("chats_leftMenuBackground"));

            // Row clicks go through ItemClickListener to onParticipantClick with the row index.
            adapter = new MembersAdapter();
            adapter.setOnMemberClickListener(new ItemClickListener() {
                @Override
                public void onItemClick2(View view, int position) {
                    onParticipantClick(position);
                }
            });

            recyclerView.setAdapter(adapter);
            addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        }

        public void refreshAdapter() {
            // the flag suppresses a single refresh and is then cleared
            if (isFirstLayout) {
                isFirstLayout = false;
                return;
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        public void updateCellsMask(int mask) {
            if (recyclerView != null) {
                // Only rows currently attached to the list are visited, so recycled or off-screen
                // rows are not updated here. Children that are not UserCell2 are skipped.
                int count = recyclerView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child instanceof UserCell2){
                        ((UserCell2) child).updateStatus(mask);
                    }
                }
            }
        }
    }

}
