package org.normebex.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.FragmentFactory;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.browser.DrawableUtils;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.BaseFragment2;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.SizeUtils;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.FragmentState;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;

public class ChannelProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, BaseFragment2.ChatSelectionCallback {

    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    private ActionBarPopupWindow actionBarPopup;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private ButtonRow headerButtons;
    private BottomTabsLayout bottomTabsLayout;
    float headerOffset;
    private boolean loadingUsers;
    private boolean menuVisible;
    private TLRPC.Chat chat;
    private AvatarDrawable avatarDrawable;
    private DividerView dividerView;
    private int chatId;
    private long dialogId;
    boolean isExpanded;
    int expandState;
    private float animationProgress;
    private int adminsPosition;
    private int adminsRow2;
    private int bannedPosition;
    private int geoFooterRow;
    private int membersRow;
    private TLRPC.ChatInvite channelInfo;
    private String inviteHash;
    private FragmentState fragmentState;
    boolean headerStuck;
    private SharedMediaLayout.MediaHeader mediaHeader;
    private float scrollOffset;
    RecyclerListView listView;
    boolean isExpanded2;
    private TLRPC.ExportedInviteBase exportedInvite;
    AvatarImageView avatarView;
    private TLRPC.ChatFull chatFull;
    private TLRPC.ChatReactions availableReactions;
    private boolean[] loadingFlags = new boolean[1];
    private boolean isAnimationEnabled = true;
    HashMap<Integer, Integer> itemHeights = new HashMap<>();
    private ArrayList<ViewGroup> pages = new ArrayList<>();
    private TLRPC2.GameTagField boundChannel = null;
    int[] selectedMenuIndex = new int[1];

    private class ProfilePagerAdapter extends PagerAdapter {
        public ProfilePagerAdapter() {
        }

        @Override
        public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
            // The view is only removed from the container and stays in pages, so it can be added
            // again later.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup collection, int position) {
            // A View can have only one parent, and addView throws if it already has one. The page
            // is therefore detached from any earlier container first.
            View view = pages.get(position);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            collection.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page views themselves serve as the pager's item keys, so they are compared by
            // identity.
            return view == object;
        }
    }

    interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    @Keep
    public float getAnimationProgress() {
        return animationProgress;
    }

    @Override
    protected void onTransitionAnimationStart(boolean isOpen, boolean backward) {
        if (isOpen) {
            // On a forward open with a nonzero expandState, the header starts collapsed.
            // onTransitionAnimationEnd sets it expanded again.
            if (!backward && expandState != 0 && isAnimationEnabled) {
                isExpanded = false;
                fragmentView.requestLayout();
            }
            // Layout is unfrozen for the transition and frozen again when the open transition
            // ends.
            getActionBar().setLayoutFrozen(false);
        }
    }

    @Override
    protected void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        // Re-expands only at the end of a forward open or a backward close, and not when
        // isExpanded2 is set.
        if ((!isOpen && backward || isOpen && !backward) && expandState != 0 && isAnimationEnabled && !isExpanded2) {
            isExpanded = true;
        }
        if (isOpen) {
            // Observers are registered only after the open transition finishes, so no updates
            // arrive mid-animation.
            getActionBar().addObservers(new int[]{NotificationCenter.chatInfoUpdated, NotificationCenter.openChatRequested});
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
        // A dialog counts as set as soon as chatId is nonzero.
        return chatId != 0;
    }

    public void setChatFull(TLRPC.ChatFull chatFull2) {
        chatFull = chatFull2;
        // A null chatFull keeps the previous reactions and invite, but boundChannel is still
        // recomputed from null.
        if (chatFull2 != null) {
            availableReactions = chatFull2.available_reactions;
        }
        boundChannel = ChatObject.getBoundChannel(currentAccount, chatFull2);
        if (chatFull != null) {
            // The migrated-from chat becomes the dialog only when no dialog id is set yet, and it
            // is stored negated.
            if (chatFull.migrated_from_chat_id != 0 && dialogId == 0L) {
                dialogId = -chatFull.migrated_from_chat_id;
            }
            // Only ExportedChatInvite instances replace the stored invite. Other values leave the
            // previous invite.
            if (chatFull.exported_invite instanceof TLRPC.ExportedChatInvite) {
                exportedInvite = chatFull.exported_invite;
            }
        }
    }

    public void setChatInvite(TLRPC.ChatInvite invite, String hash) {
        channelInfo = invite;
        inviteHash = hash;
    }

    @Override
    public void restoreSelfArgs(Bundle args) {
        // Nothing is reloaded or restored until a chatId is set. The path is restored only if
        // fragmentState already exists.
        if (chatId != 0) {
            getMessagesController().loadChat(chatId, null, false);
            if (fragmentState != null) {
                fragmentState.path = args.getString("path");
            }
        }
    }

    @Override
    public void saveSelfArgs(Bundle args) {
        if (chatId != 0) {
            // A null path is not written, so a restore reads back null for that key.
            if (fragmentState != null && fragmentState.path != null) {
                args.putString("path", fragmentState.path);
            }
        }
    }

    @Keep
    public void setAnimationProgress(float progress) {
        animationProgress = progress;
        listView.setAlpha(progress);
        // Slides the list from 48dp to 0 as progress goes from 0 to 1. At progress 0.5 the offset
        // is 24dp.
        listView.setTranslationX(AndroidUtilities.dp(48.0F) - AndroidUtilities.dp(48.0F) * progress);
        boolean isChannel = ChatObject.isChannel(chatId, currentAccount);
        int channelColorId = 5;
        // Broadcast channels (channels that are not megagroups) use the fixed color index 5.
        // Groups and megagroups use chatId.
        int backColor = AvatarDrawable.getProfileBackColor(isChannel && !chat.megagroup ? 5 : chatId);
        int actionBarColor = Theme.getColor("actionBarDefault");
        int red = Color.red(actionBarColor);
        int green = Color.green(actionBarColor);
        int blue = Color.blue(actionBarColor);
        // This is a linear blend per channel from the action bar color toward the profile color.
        // For a red channel going from 0 to 200 at progress 0.25, the delta is 50. The int cast
        // truncates toward zero.
        int redDelta = (int) ((Color.red(backColor) - red) * progress);
        int greenDelta = (int) ((Color.green(backColor) - green) * progress);
        int blueDelta = (int) ((Color.blue(backColor) - blue) * progress);
        dividerView.setBackgroundColor(Color.rgb(red + redDelta, green + greenDelta, blue + blueDelta));

        int targetTextColor = AvatarDrawable.getProfileTextColor(ChatObject.isChannel(chatId, currentAccount) && !chat.megagroup ? 5 : chatId);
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
            subtitleColor = AvatarDrawable.getSubtitleColor(!ChatObject.isChannel(chatId, currentAccount) || chat.megagroup ? chatId : channelColorId);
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

        // The scroll offset scales with progress, from 0 up to the full headerOffset.
        scrollOffset = headerOffset * progress;
        int selectedColor = AvatarDrawable.getProfileColor(chatId);
        int defaultColor = AvatarDrawable.getSecondaryColor(chatId);
        // The avatar is recolored only when the two colors differ. Otherwise its current color is
        // left as is.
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
        // The result, whether a response or an error, is handed to onInviteChecked from the
        // request callback.
        getConnectionsManager().sendRequest(request, (response, error) -> onInviteChecked(response, error));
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
        // The id is negated and split into halves. For chatId 5: did = -5, lowerId = -5 and highId
        // = -1, because the shift sign-extends. A positive chatId therefore always takes the
        // lowerId < 0 branch. A chatId of 0 gives lowerId 0 and lands in the enc_id branch with
        // highId 0.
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
                    // For a migrated chat, the old negative id goes into migrated_to, and lowerId
                    // is replaced by the negated channel id. The chat_id put below is then the
                    // channel id rather than the original chat.
                    lowerId = -migratedChat.migrated_to.channel_id;
                }
                args.putInt("chat_id", -lowerId);
            }
        } else {
            args.putInt("enc_id", highId);
        }
        args.putInt("message_id", messageObject.getId());
        presentFragment(FragmentFactory.create(NotificationCenter.getInstance(currentAccount), NotificationCenter.openChatRequested, new Object[0], args), true, false);
    }

    public boolean canDeleteMessages() {
        // The creator may always delete. Anyone else needs admin rights with delete_messages. Null
        // rights mean no.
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
            // Assumes the pager's current item is a valid index into pages.
            ViewGroup page = pages.get(bottomTabsLayout.viewPager.getCurrentItem());
            if (page instanceof SharedMediaLayout) {
                SharedMediaLayout mediaLayout = (SharedMediaLayout) page;
                if (mediaLayout.isActionModeShowed()) {
                    mediaLayout.closeActionMode();
                }
            }
        }
    }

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
            setPadding(DrawableUtils.applyBackground("windowBackgroundWhite", buttonBackground, 16.0F), AndroidUtilities.dp(10.0F), AndroidUtilities.dp(16.0F), AndroidUtilities.dp(bottomPadding));
        }

        public GradientDrawable buttonBackground = new GradientDrawable();
        private int buttonColor = Theme.getColor("mainColor");

        private ArrayList<ActionButton> buttons = new ArrayList<>();

        private void rebuildButtons() {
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
                addView(button, LayoutHelper.createLinear(-1, -1, 1.0F));
                buttons.add(button);
                // A spacer is added between buttons but not after the last one. N buttons give 2N
                // - 1 children, with button i at child index 2i.
                if (i != visibleCount - 1) {
                    Space space = new Space(getContext());
                    addView(space, LayoutHelper.createLinear(10, -2));
                }
            }
        }

        private int visibleButtonCount() {
            // Caps the visible buttons at maxButtons. Seven ids with a max of 3 show 3. Ids past
            // the cap still exist in buttonIds.
            return Math.min(buttonIds.size(), maxButtons);
        }

        private void onButtonClicked(ActionButton button, View view) {
            onButtonPressed(button);
        }

        private void onButtonPressed(ActionButton button) {
            // A press is ignored while the icon is scaled below 0.8 on X.
            if (button.iconView.getScaleX() < 0.8) {
                return;
            }
            handleMenuAction(button.buttonId);
        }

        public int computeWidth() {
            int visibleCount = visibleButtonCount();
            int fixedTotal = AndroidUtilities.dp(30.0F) * visibleCount;
            // The fixed part is 30dp per visible button. For example, three buttons give 90dp,
            // passed along with 4 and a count of 6.
            return SizeUtils.computeScaledDimension(4.0F, visibleButtonCount() * 2, fixedTotal);
        }

        public ArrayList<Integer> getHiddenIds() {
            // Reuses and returns the same list on every call, so a caller's earlier result is
            // overwritten. The list runs from ACTION_LINK to the end, including ACTION_LINK
            // itself. If ACTION_LINK is absent, the list is empty.
            menuIds.clear();
            int itemIndex = buttonIds.indexOf(ACTION_LINK);
            if (itemIndex >= 0) {
                for (int i = itemIndex; i < buttonIds.size(); i++) {
                    menuIds.add(buttonIds.get(i));
                }
            }
            return menuIds;
        }

        public void handleMenuAction(int actionId) {
            switch (actionId) {
                case ACTION_NOTIFY: {
                    popupLayout.removeInnerViews();
                    menuVisible = true;
                    addActionItem(0, R.drawable.icon_dropdown_menu_unmute, LocaleController.getString("TurnOnNotifications", R.string.TurnOnNotifications));
                    addActionItem(2, R.drawable.icon_dropdown_menu_mute_1h, LocaleController.formatString("MuteFor", R.string.MuteFor, LocaleController.formatPluralString("Hours", 1)));
                    addActionItem(3, R.drawable.icon_dropdown_menu_mute_2d, LocaleController.formatString("MuteFor", R.string.MuteFor, LocaleController.formatPluralString("Days", 2)));
                    addActionItem(4, R.drawable.icon_dropdown_menu_mute, LocaleController.getString("CloseNotifyPermanent", R.string.CloseNotifyPermanent));
                    addActionItem(5, R.drawable.icon_dropdown_menu_mute_set, LocaleController.getString("NotificationsCustom", R.string.NotificationsCustom));
                    // buttons alternate with spacers, so the child index is doubled
                    View view = headerButtons.getChildAt(buttonIds.indexOf(ACTION_NOTIFY) * 2);
                    // Entry 0 ("turn on notifications") is shown only when the dialog is muted.
                    if (getMessagesController().isDialogMuted(getDialogId())) {
                        popupLayout.getItemAt(0).setVisibility(View.VISIBLE);
                    } else {
                        popupLayout.getItemAt(0).setVisibility(View.GONE);
                    }
                    setCheckedMenuItem(view);
                    break;
                }
                case ACTION_MUTE_2D:
                    AndroidUtilities.openChatInfo(currentAccount, ChannelProfileActivity.this, chatId, 0, true);
                    break;
                case ACTION_MUTE_PERMANENT:
                    showExitDialog();
                    break;
                case ACTION_LINK:
                    populateActionMenu((ActionButton) headerButtons.getChildAt(buttonIds.indexOf(ACTION_LINK) * 2));
                    break;
                case ACTION_SEARCH:
                    openSearch();
                    break;
                case ACTION_EDIT:
                    openEditor();
                    break;
                case ACTION_LEAVE:
                    showLeaveChannelDialog();
                    break;
                case ACTION_SILENT:
                    getMessagesController().setDialogPinned(getDialogId(), !isPinnedDialog(), null, 0L);
                    break;
                case ACTION_SHOW_ITEM:
                    popupLayout.getSwipeBack().openForeground(selectedMenuIndex[0]);
                    break;
                default:
                    break;
            }
        }

        public void updateButtons() {
            buttonIds.clear();
            // A hidden chat leaves buttonIds empty and hides the row. The existing button views
            // are not rebuilt here.
            if (ChatObject.isHidden(chat)) {
                setVisibility(View.GONE);
                return;
            }
            setVisibility(View.VISIBLE);
            buttonIds.add(ACTION_NOTIFY);
            // ACTION_MUTE_DEFAULT has the value 3, the same as ACTION_MUTE_2D, so pressing this
            // button runs the ACTION_MUTE_2D case in handleMenuAction.
            buttonIds.add(ACTION_MUTE_DEFAULT);
            // With maxButtons 3 there are exactly two ids at this point, so 2 > 2 is false and
            // ACTION_LINK is appended at index 2. That makes it the third and last visible button.
            if (buttonIds.size() > maxButtons - 1) {
                buttonIds.add(maxButtons - 1, ACTION_LINK);
            } else {
                buttonIds.add(ACTION_LINK);
            }
            if (ChatObject.hasLinkedChat(chat)) {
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
            // Keeps the "turn on notifications" entry in sync with the mute state while the
            // notification menu is open.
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
            if (notifyIndex < getChildCount()) {
                // Uses the raw id index as the child index, without the doubling that
                // handleMenuAction applies.
                ActionButton button = (ActionButton) getChildAt(notifyIndex);
                button.setIcon(muted ? R.drawable.icon_info_unmute : R.drawable.icon_info_mute);
                button.setLabel(LocaleController.getString("", muted ? R.string.closeGroupNotification : R.string.openGroupNotification));
                // setLabel ignores empty text, so this second label replaces the first one
                // whenever its string is non-empty.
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
                addView(labelView, LayoutHelper.createLinear(-2, -2, 1, 0, 4, 0, 0));
            }

            public void setIcon(int iconRes) {
                iconView.setImageResource(iconRes);
            }

            public void setLabel(String label) {
                // A null or empty label leaves the previous text in place.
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
                // An id of -1 keeps the button's layout slot (INVISIBLE rather than GONE) but
                // disables it.
                if (id == -1) {
                    setVisibility(View.INVISIBLE);
                    setEnabled(false);
                    return;
                }
                // Re-enables only a button that was hidden, so other buttons keep their enabled
                // state.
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
        private float emptyHeight;
        private Context context;

        ParticipantAdapter(Context context) {
            this.context = context;
        }

        private RecyclerView.LayoutParams createItemLayoutParams(int height) {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    height
            );
            // 16dp side margins with no vertical margin. The height comes from the caller.
            layoutParams.setMargins(
                    AndroidUtilities.dp(16.0F),
                    0,
                    AndroidUtilities.dp(16.0F),
                    0
            );
            return layoutParams;
        }

        private void refreshLayout() {
            onScrolled2();
        }

        private void scheduleLayoutRefresh() {
            // Defers the refresh to a later run of the main thread's message loop instead of
            // running it during the current call.
            listView.post(() -> refreshLayout());
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            // Rows are clickable only once a chatId is set, and only at the admin, banned, geo
            // footer or member positions.
            return chatId != 0 && (position == adminsPosition
                    || position == adminsRow2
                    || position == bannedPosition
                    || position == geoFooterRow
                    || position == membersRow);
        }
    }
}
