package org.normebex.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.DialogMessages;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.NotificationHelper;
import org.normebex.messenger.query.MediaDataController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BackDrawable;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.BaseFragment2;
import org.normebex.ui.Cells.CheckBoxCell2;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.ChatInfoLoader;
import org.normebex.ui.components.HeaderCell;
import org.normebex.ui.components.Interpolators;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SeekBarView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.dialog.qrcodeDialog.QrCodeDialog;

public class ChannelProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, BaseFragment2.ChatSelectionCallback {

    private int chatId;
    private int menuState;
    private boolean isAnimationEnabled = true;

    private boolean[] loadingFlags = new boolean[1];
    HashMap<Integer, Integer> colorCache = new HashMap<>();

    private long dialogId;
    private TLRPC.Chat chat;
    private TLRPC.ChatFull chatFull;

    private boolean fromNearby;
    private TLRPC.InputChannel channelRequest;

    /**
     * One message loader is kept for each media type.
     */
    private DialogMessages[] loaders = new DialogMessages[MediaDataController.MEDIA_TYPE_COUNT];

    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    private ActionBarMenuItem rightActionButton;
    private FrameLayout headerContainer;
    private LinearLayout headerLayout;
    private LinearLayout avatarContainer;


    AvatarImageView avatarView;
    private ImageFilterView avatarView2;

    private TextView subtitleView;
    RecyclerListView listView;
    androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    ParticipantAdapter adapter;

    // Header and layout state
    HeaderCell floatingButton;

    private ButtonRow headerView;
    private BottomTabsLayout footerView;
    private DividerView divider;
    private ActionBarPopupWindow actionBarPopup;

    // Profile data state
    private ArrayList<Integer> participantOrder;
    private HashMap<Integer, TLRPC.ChatParticipant> participantsById = new HashMap<>();


    // Layout and state flags
    float headerOffset;

    boolean isFullscreen;
    boolean isExpanded2;
    private boolean isScrollingToTop;
    private boolean hasMoreHistory = false;
    boolean canEdit;
    private boolean actionModeActive;
    private BottomSheet customNotificationsSheet;
    boolean headerStuck;
    private boolean menuVisible;
    ActionBarMenuItem editItem;
    private ChatInfoLoader fragmentState;
    int expandState;
    int chatTypeFlag;
    /**
     * The value is in seconds; the default of 3600 matches the "1 Hour" label shown before the bar
     * moves.
     */
    private int autoDeletePeriod = 60 * 60;
    private float scrollOffset;
    private float baseTranslationY;
    private float touchStartX;
    private float touchStartY;
    private Rect touchRect = new Rect();
    /**
     * The offset used for the expanded header position.
     */
    final int bottomPadding = AndroidUtilities.dp(250.0F);

    private TLRPC.ChannelInfo channelInfo;


    /**
     * The pager shows views that already exist in pages and reuses them instead of inflating new
     * ones.
     */
    private class ProfilePagerAdapter extends PagerAdapter {
        public ProfilePagerAdapter() {
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = pages.get(position);
            // A View can have only one parent, so a page still attached elsewhere is detached
            // before being added here.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return view == o;
        }
    }



    private void scrollListToTop(View view) {
        if (!isFullscreen && hasBigPhoto()) {
            isScrollingToTop = true;
            headerStuck = true;
            View childAt = listView.getChildAt(0);
            if (childAt != null) {
                RecyclerView.ViewHolder holderForChild = listView.findContainingViewHolder(childAt);
                if (holderForChild != null) {
                    Integer colorBg = colorCache.get(holderForChild.getAdapterPosition());
                    if (colorBg != null) {
                        // The cached value for the top child's adapter position adjusts the
                        // distance, and the negative sign scrolls up. For example, padding 600,
                        // top 200, action bar 150 and cache 50 give -(600 - 200 - 150 + 50) = -300
                        // px.
                        listView.smoothScrollBy(0, -(listView.getPaddingTop() - childAt.getTop() - actionBar.getMeasuredHeight() + colorBg), Interpolators.SMOOTH_SCROLL);
                        // Returning here skips openProfilePhoto; without a cached value the method
                        // falls through and opens the photo, with the scroll flags already set.
                        return;
                    }
                }
            }
        }
        openProfilePhoto();
    }

    private void showInviteDialog() {
        // Restricted chats get no invite dialog.
        if (chat.restricted) return;

        new QrCodeDialog.Builder()
                .setFragment(this)
                .setChatId(chat.id)
                .setTitle(chat.title)
                .setType(1)
                .setStyle(2)
                .setLink(getInviteLink())
                .build().show();
    }

    private void showClearHistoryDialog() {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", x260ky.m720gs.a2m0t.wz00h.R.string.AppName));
        builder.setMessage(LocaleController.getString("AreYouSureClearHistory", x260ky.m720gs.a2m0t.wz00h.R.string.AreYouSureClearHistory));
        CheckBoxCell2 cb = new CheckBoxCell2(getContext());
        cb.setPadding(0, 0, 0, AndroidUtilities.dp(20));
        cb.setOnClickListener(v -> toggleCheckBox(cb, v));
        // This reduces to a channel where the user is the creator, or an admin whose rights
        // include delete_messages. For other chats the checkbox is still passed to the confirm
        // handler but is never shown.
        if (ChatObject.isChannel(chat) && !(!chat.creator && (!ChatObject.isAdmin(chat) || chat.admin_rights == null || !chat.admin_rights.delete_messages))) {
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
        customNotificationsSheet = builder.create();
        customNotificationsSheet.setDismissListener(new BottomSheet.BottomSheetDelegate() {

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

            // Every dismissal, whether by Cancel, OK or an outside tap, resets menuState to 0.
            @Override
            public void onDismiss() {
                menuState = 0;
            }
        });
        LinearLayout mainLayout = new LinearLayout(getParentActivity());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout optionsLayout = new RelativeLayout(getParentActivity());
        mainLayout.addView(optionsLayout, LayoutHelper.createLinear(-1, -2));
        TextView cancel = new TextView(getParentActivity());
        cancel.setLines(1);
        cancel.setSingleLine(true);
        cancel.setText(LocaleController.getString("Cancel", x260ky.m720gs.a2m0t.wz00h.R.string.Cancel));
        cancel.setTextColor(Theme.getColor("divider"));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Cancel closes the sheet without changing the mute state.
        cancel.setOnClickListener(view -> customNotificationsSheet.dismiss());
        optionsLayout.addView(cancel, LayoutHelper.createRelative(-2, -2, 20, 10, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT));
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
                // The sheet closes first, then the dialog is muted for autoDeletePeriod seconds
                // and the header shows the returned state.
                headerView.setMuteState(getNotificationsController().muteDialogFor(getDialogId(), autoDeletePeriod));
            }
        });
        optionsLayout.addView(setTitle, LayoutHelper.createRelative(-2, -2, 0, 10, 20, 0, RelativeLayout.ALIGN_PARENT_RIGHT));
        TextView reportText = new TextView(getParentActivity());
        reportText.setLines(1);
        reportText.setSingleLine(true);
        reportText.setText(LocaleController.getString("CustomNotifications", x260ky.m720gs.a2m0t.wz00h.R.string.CustomNotifications));
        reportText.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"));
        reportText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        optionsLayout.addView(reportText, LayoutHelper.createRelative(-2, -2, 0, 10, 0, 0, RelativeLayout.CENTER_HORIZONTAL));

        View separatorView = new View(getParentActivity());
        separatorView.setBackgroundColor(Theme.getColor("divider"));
	    mainLayout.addView(separatorView, LayoutHelper.createLinearWithMargins(-1, 1, 0, 20, 0, 0));

        TextView textView = new TextView(getParentActivity());
        textView.setSingleLine(false);
        textView.setText(LocaleController.getString("CustomizeDescription", x260ky.m720gs.a2m0t.wz00h.R.string.CustomizeDescription));
        textView.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mainLayout.addView(textView, LayoutHelper.createLinearWithGravity(-2, -2, Gravity.CENTER_HORIZONTAL, 20, 30, 20, 0));

        RelativeLayout termsLayout = new RelativeLayout(getParentActivity());
        TextView minLabel = new TextView(getParentActivity());
        minLabel.setText("1" + LocaleController.getString("Hour", x260ky.m720gs.a2m0t.wz00h.R.string.Hour));
        minLabel.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"));
        minLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        termsLayout.addView(minLabel, LayoutHelper.createRelative(-2, -2, 20, 40, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT));
        TextView maxMin = new TextView(getParentActivity());
        maxMin.setText("7" + LocaleController.getString("Day", x260ky.m720gs.a2m0t.wz00h.R.string.Day));
        maxMin.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"));
        maxMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        termsLayout.addView(maxMin, LayoutHelper.createRelative(-2, -2, 0, 40, 20, 0, RelativeLayout.ALIGN_PARENT_RIGHT));
        mainLayout.addView(termsLayout, LayoutHelper.createLinear(-1, -2));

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
                    // In the first half of the bar, 0.25 gives (int) 11.5 + 1 = 12 hours, stored
                    // as 43200 seconds; just below 0.5 gives 23 hours.
                    int value = (int) (23*progress*2) + 1;
                    minValue.setText(value + " " + LocaleController.getString("Hour", x260ky.m720gs.a2m0t.wz00h.R.string.Hour));
                    autoDeletePeriod = value * 60 * 60;
                } else {
                    // In the second half, 0.5 gives 1 day, 0.75 gives (int) 3.0 + 1 = 4 days
                    // (345600 seconds), and 1.0 gives 7 days.
                    int value = (int) (6*(progress - 0.5F)*2) + 1;
                    minValue.setText(value + " " + LocaleController.getString("Day", x260ky.m720gs.a2m0t.wz00h.R.string.Day));
                    autoDeletePeriod = value * 24 * 60 * 60;
                }
            }
        });

        mainLayout.addView(seekBarView, LayoutHelper.createLinearWithMargins(-1, 50, 20, 20, 20, 0));
        mainLayout.addView(minValue, LayoutHelper.createLinearWithGravity(-2, -2, Gravity.CENTER_HORIZONTAL, 0, 15, 0, 10));

        builder.setCustomView(mainLayout);
        customNotificationsSheet.show();
    }

    private void onTopButtonClick(View view) {
        openChannelMoments();
    }

    private void populateActionMenu(ButtonRow.ActionButton btn) {
        // Items from the previous opening, and any open swipe-back submenu, are cleared before the
        // menu is rebuilt.
        popupLayout.removeInnerViews();
        if (popupLayout.getSwipeBack() != null) {
            popupLayout.getSwipeBack().closeForeground();
        }
        menuVisible = false;
        ArrayList<Integer> items = headerView.getHiddenIds();
        for(int id : items) {
            // Id 6 is never listed in this popup, and id 14 becomes an 8 dp spacer instead of an
            // item.
            if (id == 6) {
                continue;
            }
            if(id == 14) {
                FrameLayout v = new FrameLayout(getContext());
                v.setBackgroundColor(Theme.getColor(Theme.KEY_POPUP_SPACER));
                popupLayout.addItemView(v, LayoutHelper.createLinear(-1, 8));
                continue;
            }
            int pos = items.indexOf(id);
            // The divider test uses the id's position in the full hidden list, skipped ids
            // included. A duplicate id takes the position of its first occurrence.
            boolean addDivider = pos != items.size() - 1;
            addMenuItem(id, addDivider);
        }
        showPopupMenu(btn);
    }

    public void setActionModeVisible(boolean flag) {
        actionModeActive = flag;
        // Without an edit item, only the flag changes and no views are touched.
        if (editItem != null) {
            if (flag) {
                // The Cancel text item is created once with id 1 and afterwards only toggled; it
                // is white over a big photo.
                if (rightActionButton == null) {
                    rightActionButton = actionBar.getRightMenu().addTextItem(1, LocaleController.getString("Cancel", x260ky.m720gs.a2m0t.wz00h.R.string.Cancel));
                    rightActionButton.getTextView().setTextColor(hasBigPhoto() ? 0xffffffff : Theme.getColor("actionBarDefaultIcon"));
                } else {
                    rightActionButton.setVisibility(0);
                }
                editItem.setVisibility(8);
            } else {
                editItem.setVisibility(0);
                if (rightActionButton != null) {
                    rightActionButton.setVisibility(8);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // fragmentState is created only when chatId is non-zero, so this guard keeps results from
        // reaching a null loader.
        if (chatId != 0) {
            fragmentState.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean handleBackPress() {
        ViewGroup page = getCurrentPageView();
        if (page instanceof SharedMediaLayout) {
            SharedMediaLayout mediaLayout = (SharedMediaLayout) page;
            // The toolbar's action mode is turned off before the media page closes its own.
            if (actionModeActive) {
                setActionModeVisible(false);
            }
            if (mediaLayout.closeActionMode()) {
                // When the media page closed its action mode, the press stops here and super is
                // not called.
                return false;
            }
        }
        return super.handleBackPress();
    }

    public long getDialogId() {
        // Chats use the negative of their id as the dialog id, matching the loaders created with
        // -chatId.
        return -chatId;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateScreenSize();
        // After a size change, the list is scrolled so the first item's top sits at bottomPadding
        // again.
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
            layoutParams.topMargin = isFullscreen ? 800 : AndroidUtilities.dp(400);
            headerContainer.setLayoutParams(layoutParams);
        }
        if(footerView != null) {
            footerView.setTabScrollable(!isFullscreen);
        }
        // Open popups and the notification sheet are closed on every configuration change.
        if(actionBarPopup != null && actionBarPopup.isShowing()) {
            actionBarPopup.dismiss();
        }
        if(customNotificationsSheet != null) {
            customNotificationsSheet.dismiss();
        }
        // The layout check runs 100 ms later, not within this call.
        handler.postDelayed(() -> observeLayoutReady(), 100);
    }

    @Override
    protected AnimatorSet createTransitionAnimator(final boolean isOpen, final Runnable a) {
        // A custom animator is built only when expandState is non-zero, animations are enabled and
        // the header is not expanded; otherwise null is returned.
        if (expandState != 0 && isAnimationEnabled && !isExpanded2) {
            AnimatorSet set = new AnimatorSet();
            set.setDuration(expandState == 2 ? 250 : 180);
            listView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            actionBar.getRightMenu().setAnimationMode(10);
            if (isOpen) {
                if (expandState != 2) {
                    // Opening starts the header at bottomPadding, except for expandState 2, which
                    // keeps its current offset.
                    headerOffset = bottomPadding;
                }
                setAnimationProgress(0f);
                ArrayList<Animator> animators = new ArrayList<>();
                // ObjectAnimator finds the property "animationProgress" by name and calls
                // setAnimationProgress(float) on this fragment, so renaming that setter breaks the
                // transition.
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
                // Closing starts from the current scroll offset, so the header collapses from
                // where the user left it.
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
                    // The caller's callback runs at the end of both the open and the close
                    // animation, after the hardware layer is released.
                    a.run();
                    // After the first expandState 2 transition, the state drops to 1, so later
                    // transitions use the 180 ms path and keep the avatar hidden behind the
                    // floating button.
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
            // The set is returned unstarted and begins 50 ms later on the UI thread.
            AndroidUtilities.runOnUIThread(set::start, 50);
            return set;
        }
        return null;
    }

    public RecyclerListView getListView() {
        return listView;
    }

    @Override
    protected void onDialogDismiss(Dialog dialog) {
        if(listView != null) {
            listView.refreshViews();
        }
    }

    private Point maxSize;
    private float baseTranslationX;

    public Point getTouchPoint() {
        return maxSize;
    }

    @Override
    public boolean initChannelData() {
        // A missing chat_id reads as 0, and the method then returns false.
        chatId = arguments.getInt("chat_id", 0);
        fromNearby = arguments.getBoolean("fromNearby", false);
        if (this.chatId != 0) {
            for (int i1 = 0; i1 < loaders.length; i1++) {
                this.loaders[i1] = new DialogMessages(-this.chatId);
                DialogMessages loader = this.loaders[i1];
                int[] iArr = loader.boundaryIds;
                iArr[0] = -this.chatId == 0 ? 0x80000000 : 0x7FFFFFFF;
                // The second boundary starts at migrated_from_max_id only when both a dialog id
                // and full chat info are present.
                if (this.dialogId != 0 && this.chatFull != null) {
                    iArr[1] = this.chatFull.migrated_from_max_id;
                    loader.sendFlags[1] = false;
                }
            }
            // The extra media type is marked as fully loaded, so it never requests more pages.
            loaders[MediaDataController.MEDIA_TYPE_EXTRA].endReached = true;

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
                if (this.chat == null) {
                    // If storage had no chat, the chat carried in channelInfo is used; if that is
                    // also missing, the fragment refuses to open.
                    chat = channelInfo != null ? channelInfo.chat : null;
                }
                if (this.chat == null) {
                    return false;
                }
                getMessagesController().putChat(chat, true);
            }
            canEdit = hasBigPhoto();
            if (this.chat.megagroup) {
                this.loadParticipants(true, true);
            } else {
                // Broadcast channels keep no participant map, so readers of participantsById must
                // handle null.
                participantsById = null;
            }

            this.getNotificationCenter().addObserver(this, NotificationCenter.CHAT_INFO_LOADED);

            participantOrder = new ArrayList<>();
            updateParticipantsList();

            this.fragmentState = new ChatInfoLoader();
            this.fragmentState.delegate = this::applyProfileUpdate;
            this.fragmentState.parentFragment = this;

            // Full chat info is requested under this fragment's classGuid, so replies can be
            // matched to it.
            getMessagesController().loadFullChat(this.chatId, this.classGuid, true);
            channelRequest = new TLRPC.InputChannelById();
            channelRequest.channel_id = this.chatId;

            // Dialogs are requested only when both the list and the map are empty.
            if (getMessagesController().dialogs.size() == 0 && getMessagesController().dialogsMap.size() == 0) {
                getMessagesController().loadDialogs(1, true);
            }
            hasMoreHistory = getMessagesController().hasMoreHistory(channelRequest, null);

            this.getMessagesController().refreshChannel(this.chatId);
            if (this.chatId > 0) {
                getMediaDataController().getMediaCount(-this.chatId, MediaDataController.MEDIA_TYPE_MAIN, this.classGuid, true);
                if (dialogId != 0) {
                    getMediaDataController().getMediaCount(dialogId, MediaDataController.MEDIA_TYPE_MAIN, this.classGuid, true);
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
            updateRowPositions();
            return true;
        }
        return false;
    }

    @Override
    public void didSelectDialogs(BaseFragment2 fragment, ArrayList<Long> dids, CharSequence message, boolean param) {
        // Only the first selected dialog is used, and an empty list throws.
        long did = dids.get(0);
        Bundle bundle = new Bundle();
        bundle.putBoolean("scrollToTopOnResume", true);
        // Only the low 32 bits of the dialog id are checked: positive means a user, negative a
        // chat, and zero an encrypted chat whose id sits in the high 32 bits. For example, -123
        // opens chat_id 123, and 5L << 32 opens enc_id 5.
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
        // The observer is removed before the same notification is posted on the next line, so this
        // fragment does not receive its own post.
        getNotificationCenter().removeObserver(this, NotificationCenter.USER_DID_UPDATE);
        presentFragment(NotificationHelper.postAndCreateChat(getNotificationCenter(), NotificationCenter.USER_DID_UPDATE, new Object[0], bundle), true);
        updateTitle();
    }

    @Override
    protected ActionBarView createActionBar(Context context)  {
        ActionBarView v1 = new ActionBarView(context) {

        	@Override
          	public boolean onTouchEvent(MotionEvent event) {
                // A touch inside the avatar's hit rect is not consumed by the action bar.
                avatarView.getHitRect(touchRect);
                if(touchRect.contains((int)event.getX(), (int)event.getY())) {
              		return false;
                }
        	  	return super.onTouchEvent(event);
        	}
    	};
        v1.setBackgroundColor(0);
        // Broadcast channels take their color from the fixed key 5; other chats use their own id.
        v1.setThemeBackground(AvatarDrawable.getColorForId(ChatObject.isChannelById(chatId, currentAccount) && !chat.megagroup ? 5 : chatId), false);
        v1.setBackDrawable(new BackDrawable(false));
        v1.setBackEnabled(false);
        v1.setAnimationsEnabled(false);
        v1.setClipEnabled(true);
        // The status bar area is drawn only on phones.
        v1.setStatusBarEnabled(!AndroidUtilities.isTablet());
        return v1;
    }
}
