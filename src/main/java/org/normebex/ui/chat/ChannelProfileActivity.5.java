package org.normebex.ui.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import io.dalberia.app.databinding.DialogNicknameBinding;

import kotlin.Unit;
import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.DialogMarkRequest;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.browser.StrokeHelper;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.ActionBarMenu2;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarMenuSubItem;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.ThemeDrawables;
import org.normebex.ui.Cells.CheckBoxCell2;
import org.normebex.ui.ChannelEditActivity;
import org.normebex.ui.ChatSelectActivity;
import org.normebex.ui.ChatSettingsActivity;
import org.normebex.ui.ChatUsersActivity;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SnackView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.messenger.MomentMediaHelper;

// Profile screen for channels and groups.
public class ChannelProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, ChatSelectActivity.ChatSelectionCallback {
    private TextView titleView;
    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    private ImageView copyIcon;
    private ActionBarPopupWindow actionBarPopup;
    private TextView subtitleView;
    private TextView statusView;
    private LinearLayout headerLayout;
    private int menuState;
    private eightbitlab.com.blurview.BlurView blurView;
    private Drawable backgroundDrawable;
    private ButtonRow headerView;
    private Drawable badgeAltIcon;
    private Drawable locationIcon;
    private TLRPC.Chat chat;
    ActionBarMenuItem editItem;
    private AvatarDrawable avatarDrawable;
    private ActionBarMenuItem rightActionButton;
    private DividerView dividerView;
    GradientDrawable editBackground;
    private int chatId;
    private TLRPC.Dialog chatDialog;
    boolean ignoreScroll;
    int collapseMode;
    private int linkRow;
    private int membersRow;
    private int adminsRow;
    private int bannedRow;
    private int editRow;
    private int detailsRow;
    private int settingsRow;
    Context context;
    private float touchX;
    private float avatarStartY;
    private float touchY;
    private String inviteHash;
    private float avatarStartScale;
    PopupWindow actionPopup;
    private boolean fromNearby;
    private float scrollOffset;
    RecyclerListView listView;
    androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    private float headerStartY;
    AvatarImageView avatarView;
    private float x1;
    private TLRPC.ChatFull chatFull;
    private ImageFilterView avatarView2;
    private float y1;
    private LinearLayout avatarContainer;
    private boolean scrolled = true;
    private boolean animateAvatar = true;
    final int bottomPadding = AndroidUtilities.dp(250.0F);
    private int lastLocationColor = Integer.MIN_VALUE;
    private int lastAccentColor = Integer.MIN_VALUE;
    private boolean needsLayout = true;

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
            // A View can have only one parent, so it is detached from any earlier container first;
            // adding it while still attached would throw IllegalStateException.
            View view = pages.get(position);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity check is enough because instantiateItem returns the page view itself as the
            // key object.
            return view == object;
        }

    }

    private void applyCollapseProgress(float progress) {
        // The status bar height is added only when the action bar draws under it.
        int headerTop = ActionBarView.getCurrentActionBarHeight() + (actionBar.occupiesStatusBar() ? AndroidUtilities.statusBarHeight : 0);
        AvatarImageView avatar = avatarView;
        float maxRadius = AndroidUtilities.dpf(50.0F);
        avatar.setCornerRadius((int) ((0.0F - maxRadius) * progress + maxRadius));

        // Alignment switches from centred to start once the header is more than halfway collapsed.
        if (progress > 0.5) {
            headerLayout.setGravity(Gravity.START);
        } else {
            headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // Below bottomPadding the title stays at 16; above it, it shrinks from 20 at progress 0 to
        // 16 at progress 1.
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
        // Left offset that centres the header, e.g. a 1080 px screen and a 400 px header give 340.
        float centeredX = (AndroidUtilities.displayMetrics.widthPixels - headerWidth) / 2.0F;
        float collapsedX = AndroidUtilities.dpf(20.0F) - headerLayout.getLeft();
        float top = headerTop;
        float bottom = scrollOffset + top;
        int headerHeight = headerLayout.getMeasuredHeight();
        // Puts the header so that it and headerView below it end exactly at the bottom edge.
        float collapsedY = bottom - (headerView.getMeasuredHeight() + headerHeight);
        float controlX = ((collapsedX - centeredX) / 2.0F + (margin + centeredX));
        float startY = this.headerStartY;
        float controlY = ((collapsedY - startY) / 2.0F + (margin + startY));

        // Header moves along a quadratic Bezier curve from its expanded to its collapsed position
        float inverse = 1.0F - progress;
        float inverseSquared = inverse * inverse;
        float cross = inverse * 2.0F * progress;
        float progressSquared = progress * progress;
        float headerX = collapsedX * progressSquared + (controlX * cross + centeredX * inverseSquared);
        float headerY = progressSquared * collapsedY + (cross * controlY + inverseSquared * startY);

        // Icon animation
        float iconStartX = AndroidUtilities.dp(34.0F);
        // Moves from 34dp at progress 0 to 31dp minus half the screen width at 1, e.g. 93 − 540 =
        // −447 px on a 1080 px screen at density 3.
        float iconX = (-AndroidUtilities.displayMetrics.widthPixels / 2.0F + AndroidUtilities.dp(31.0F) - iconStartX) * progress
                + iconStartX;
        float iconStartY = AndroidUtilities.dp(68.0F) + this.avatarStartY;
        float iconY = ((collapsedY - iconStartY) * progress + iconStartY);

        ViewGroup.LayoutParams iconLayoutParams = avatarView2.getLayoutParams();
        // The icon shrinks from 32dp to 22dp and its padding from 6dp to 4dp as progress goes from
        // 0 to 1.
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
        // Keeps headerView directly under the header layout.
        headerView.setTranslationY(headerLayout.getMeasuredHeight() + headerY);

        // Blur view settings
        if (progress == 1.0F) {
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

        // Text colours blend from theme colours at progress 0 to pure white at progress 1.
        titleView.setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), Color.WHITE, progress));
        copyIcon.setColorFilter(ColorUtils.blendARGB(Theme.getColor("key_profile_name_copy_icon_color"), Color.WHITE, progress));
        subtitleView.setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), Color.WHITE, progress));
        statusView.setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), Color.WHITE, progress));

        // Header container colors
        headerView.setColors(ColorUtils.blendARGB(Theme.getColor("key_profile_container_bg"), 0x29000000, progress), ColorUtils.blendARGB(Theme.getColor("mainColor"), Color.WHITE, progress));

        // Location Icon color
        int locationColor = ColorUtils.blendARGB(Theme.getColor("key_profile_location"), Color.WHITE, progress);
        // The filter is rebuilt only when the blended colour changes, so repeated frames at the
        // same progress allocate no new filter object.
        if (locationColor != lastLocationColor) {
            lastLocationColor = locationColor;
            locationIcon.setColorFilter(new PorterDuffColorFilter(locationColor, PorterDuff.Mode.MULTIPLY));
        }

        // Chat type icon color
        int accentColor = ColorUtils.blendARGB(Theme.getColor(Theme.key_chatTypeIcon), Color.WHITE, progress);
        // Same caching as the location colour; both drawables share one accent filter colour.
        if (accentColor != lastAccentColor) {
            lastAccentColor = accentColor;
            backgroundDrawable.setColorFilter(new PorterDuffColorFilter(accentColor, PorterDuff.Mode.MULTIPLY));
            badgeAltIcon.setColorFilter(new PorterDuffColorFilter(accentColor, PorterDuff.Mode.MULTIPLY));
        }

        // Action bar colors
        actionBar.setIconColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), Color.WHITE, progress), false);

        if (editItem != null) {
            // Alpha runs 0 to 255 with progress; the int cast truncates, so 0.5 gives 127.
            editBackground.setAlpha((int) (255.0F * progress));
            editItem.getTitleView().setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), Color.WHITE, progress));
        }

        if (rightActionButton != null) {
            rightActionButton.getTitleView().setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), Color.WHITE, progress));
        }

        avatarView.setProgress(progress);

        // Final transformations
        float scaleX = (listView.getMeasuredWidth() * 1.0F / AndroidUtilities.dp(100.0F) - avatarStartScale) * progress + avatarStartScale;
        float scaleY = ((scrollOffset + top) / AndroidUtilities.dp(100.0F) - avatarStartScale) * progress + avatarStartScale;
        avatarView.setScaleX(scaleX);
        avatarView.setScaleY(scaleY);
        // At progress 1 the avatar's vertical offset becomes half the header height, minus
        // avatarStartY, plus 13dp; at 0 it stays at avatarStartY.
        avatarView.setTranslationY(((scrollOffset + top) / 2.0F - avatarStartY + AndroidUtilities.dp(13.0F) - avatarStartY) * progress + avatarStartY);
    }

    private void onProfileResult(TLRPC.TLUpdateChatNickname request, TLObject response, TLRPC.RpcError error) {
        // Updates are processed only on success, and the cast assumes a successful response is
        // always TLRPC.Updates. The UI handler runs in both cases.
        if (error == null) {
            TLRPC.Updates updates = (TLRPC.Updates) response;
            getMessagesController().processUpdates(updates, false);
        }
        AndroidUtilities.runOnUIThread(() -> handleJoinResponse(error, response, request));
    }

    private void setChatIcon(TLRPC.Chat c, TextView simpleTextView) {
        if (ChatObject.isChannel(c)) {
            if (simpleTextView != null) {
                // Megagroups get backgroundDrawable and other channels badgeAltIcon; non-channel
                // chats are left unchanged.
                simpleTextView.setCompoundDrawablesWithIntrinsicBounds(ChatObject.isMegagroup(c) ? backgroundDrawable : badgeAltIcon, null, null, null);
                simpleTextView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
            }
        }
    }

    private void addMenuItem(int ItemID, boolean divider) {
        final ActionBarMenu2 menuItem = new ActionBarMenu2(getParentActivity());

        // Items 4 and 11 use the delete-group text colour for both colours.
        if (ItemID == 4 || ItemID == 11) {
            menuItem.setColors(Theme.getColor("key_profile_delete_group_text"), Theme.getColor("key_profile_delete_group_text"));
        }

        // For item 13 the auto-delete popup opens while the item is being added, not on click.
        if (ItemID == 13) {
            showAutoDeletePopup(getContext());
        }

        menuItem.setTextAndIcon(getMenuTitle(ItemID), getMenuIconRes(ItemID));
        menuItem.setTag(Integer.valueOf(ItemID));
        menuItem.setNeedDivider(divider);
        popupLayout.addView(menuItem);

        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item id is read back from the tag set when the item was built.
                int i = (Integer) v.getTag();
                menuState = i;
                // Item 13 leaves the popup open when clicked; every other item closes it.
                if (actionBarPopup != null && actionBarPopup.isShowing() && ItemID != 13) {
                    actionBarPopup.dismiss();
                }
                headerView.selectItem(i);
            }
        });
    }

    private void showAnonymousNick(TLObject response) {
        String nickname = null;
        // Any other response, including null, leaves the nickname null; the dialog still opens
        // with that value.
        if (response instanceof TLRPC2.ChatParticipantNick) {
            TLRPC2.ChatParticipantNick participantNick = (TLRPC2.ChatParticipantNick) response;
            nickname = participantNick.nickname;
        }
        showNicknameDialog(nickname);
    }

    private void ellipsizeTitle() {
        if (titleView == null || titleView == null) {
            return;
        }

        // Reset only when it differs, so repeated calls leave the view alone.
        if (titleView.getEllipsize() != TextUtils.TruncateAt.END) {
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    private void addActionItem(int ItemID, int res, String text) {
        ActionBarMenuSubItem subMenuItem = new ActionBarMenuSubItem(getParentActivity(), false, false, false);
        subMenuItem.setItemColor(Theme.getColor("key_010101_ffffff"));
        subMenuItem.setTextAndIcon(text, res, null);
        subMenuItem.setTag(Integer.valueOf(ItemID));

        // Item 5 gets an 8-high divider above it; items other than 4 and 5 are compact.
        if (ItemID == 5) {
            View divider = new FrameLayout(getContext());
            divider.setBackgroundColor(Theme.getColor(Theme.key_popupDivider));
            popupLayout.addItemView(divider, LayoutHelper.create(-1, 8));
        } else if (ItemID != 4) {
            subMenuItem.setCompact();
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

                // Id 0 unmutes, 4 mutes with no duration, and 5 opens the custom settings sheet
                // instead of changing the mute state.
                if (i == 0) {
                    headerView.setNotificationState(getNotificationsController().setMuted(getDialogId(), false));
                } else if (i == 1) {
                    // Durations are in seconds: 120 is 2 minutes, 3600 is 1 hour and 172800 is 48
                    // hours.
                    headerView.setNotificationState(getNotificationsController().muteFor(getDialogId(), 120));
                } else if (i == 2) {
                    headerView.setNotificationState(getNotificationsController().muteFor(getDialogId(), 3600));
                } else if (i == 3) {
                    headerView.setNotificationState(getNotificationsController().muteFor(getDialogId(), 172800));
                } else if (i == 4) {
                    headerView.setNotificationState(getNotificationsController().setMuted(getDialogId(), true));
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
        // True only for tab 0.
        secondTabState = tab == 0;
    }

    private void requestNickChange(String randomNickName) {
        TLRPC.TLUpdateChatNickname req = new TLRPC.TLUpdateChatNickname();
        // The request is keyed by the invite hash, so inviteHash must be set before calling.
        req.hash = inviteHash;
        req.nickName = randomNickName;
        getConnectionsManager().sendRequest(req, (response, error) -> onProfileResult(req, response, error), 2);
    }

    private static void toggleCheckBox(CheckBoxCell2 cell, View view) {
        cell.setChecked(!cell.isChecked(), true);
    }

    private void shareChat() {
        TLRPC.Chat currentChat = chat;
        // Sharing runs only for chats with a public username; the text is the title, a newline,
        // then the invite link.
        if (currentChat != null && !TextUtils.isEmpty(currentChat.username)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, chat.title + "\n" + getInviteLink());
            getParentActivity().startActivity(Intent.createChooser(intent, LocaleController.getString("Share", R.string.Share)));
        }
    }

    private Unit clearHistory(CheckBoxCell2 cell) {
        getMessagesController().submitDialogRequest(new DialogMarkRequest(getDialogId(), 1, cell.isChecked()));
        return null;
    }

    private boolean canShowAction() {
        // All four must hold: the user is in the chat, has the permission, did not come from
        // nearby, and the chat is not anonymous.
        return !ChatObject.isNotInChat(chat) && ChatObject.hasPermission(currentAccount, chat, chatFull, getBannedRights()) && !fromNearby && !chat.anonymous;
    }

    private boolean ensureDialog() {
        // The lookup is cached once found; if the dialog is absent it stays null and is retried on
        // the next call.
        if (chatDialog == null) {
            chatDialog = MessagesController.getInstance(currentAccount).dialogs.get(getDialogId());
        }
        return chatDialog != null;
    }

    private void confirmClearHistory(CheckBoxCell2 checkBox, DialogInterface dialogInterface, int i) {
        SnackView.Helper.show(snackContainer, null, LocaleController.getString("HistoryCleared", R.string.HistoryCleared), null, null, true, () -> clearHistory(checkBox));
    }

    private boolean isPinnedDialog() {
        TLRPC.Dialog dialog = chatDialog;
        // Non-folder dialogs count as folder 0, so only dialogs pinned outside a folder report
        // true.
        final int folderId = dialog instanceof TLRPC.FolderDialog
                ? ((TLRPC.FolderDialog) dialog).folder_id
                : 0;
        // Expects chatDialog to be set; call ensureDialog first.
        return folderId == 0 && dialog.pinned;
    }

    private void onMenuItemClick(View v, int id, float x, float y) {
        // Row ids are compared in order, so they must be distinct or an earlier branch takes the
        // click. The link row also requires canAddParticipants.
        if (id == linkRow && canAddParticipants()) {
            showInviteDialog();
        } else if (id == membersRow || id == adminsRow) {
            Bundle args = new Bundle();
            args.putInt("chat_id", chatId);
            if (id == adminsRow) {
                args.putInt("type", ChatUsersActivity.TYPE_ADMINS);
            } else if (id == membersRow) {
                args.putInt("type", ChatUsersActivity.TYPE_MEMBERS);
            }
            presentFragment(new ChatUsersActivity(args));
        } else if (id == bannedRow) {
            Bundle args = new Bundle();
            args.putInt("chat_id", chatId);
            args.putInt("type", ChatUsersActivity.TYPE_BANNED);
            presentFragment(new ChatUsersActivity(args));
        } else if (id == detailsRow) {
            presentFragment(new ChannelDetailsActivity(chatId, chatFull));
        } else if (id == editRow) {
            ChannelEditActivity editChannelActivity = new ChannelEditActivity(chatId);
            editChannelActivity.setInfo(chatFull);
            presentFragment(editChannelActivity);
        } else if (id == settingsRow) {
            Bundle args = new Bundle();
            args.putInt("chat_id", chatId);
            ChatSettingsActivity fragment = new ChatSettingsActivity(args);
            fragment.setInfo(chatFull);
            presentFragment(fragment);
        }
    }

    private boolean showMenuPopup(View v, int id) {
        if (id == linkRow) {
            // The copy popup is created once and reused on later long presses.
            if (actionPopup == null) {
                actionPopup = MomentMediaHelper.getInstance().createCopyPopup(v.getContext(), new CopyLinkCallback(this));
            }
            // Shown 50dp up and left of the last recorded touch point.
            actionPopup.showAtLocation(v, Gravity.TOP | Gravity.START, (int) touchX - AndroidUtilities.dp(50), (int) touchY - AndroidUtilities.dp(50));
        }
        // Always consumes the long press, even for rows that show nothing.
        return true;
    }

    private void showNicknameDialog(String randomNickName) {
        DialogNicknameBinding nameBinding = DialogNicknameBinding.inflate(LayoutInflater.from(context));
        AlertDialog2 dialog = new AlertDialog2.AlertDialogBuilder(context).setView(nameBinding.getRoot()).create();

        nameBinding.avatarImage.setImage(ChatObject.getPhotoLocation(chat, true), "100_100", avatarDrawable);

        Drawable drawable = ThemeDrawables.get(context, R.drawable.popup_fixed_alert);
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
                nameBinding.confirmButton.setEnabled(!TextUtils.isEmpty(s.toString()));
                // Counts down from 20, e.g. 5 characters show 15.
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
        // The listener is attached before this text is set, so the initial nickname already sets
        // the confirm button and the counter.
        nameBinding.nicknameInput.setText(randomNickName);

        nameBinding.counterText.setTextColor(Theme.getColor(Theme.key_dialogTextSecondary));

        GradientDrawable roundBorder = new GradientDrawable();
        roundBorder.setStroke(StrokeHelper.strokeWidth(Theme.key_inputBorder, roundBorder, 1.0f), Theme.getColor("key_dayededed_night414141"));
        roundBorder.setCornerRadius(AndroidUtilities.dp(5));
        nameBinding.inputContainer.setBackground(roundBorder);

        // Set after the initial text, so this neutral hint replaces whatever the listener chose
        // for the starting nickname, even an empty one.
        nameBinding.hintText.setTextColor(Theme.getColor(Theme.key_dialogTextSecondary));
        nameBinding.hintText.setText(LocaleController.getString("PleaseEnterYourNickNameInAnonymousGroup", R.string.PleaseEnterYourNickNameInAnonymousGroup));

        nameBinding.divider.setBackgroundColor(865310619);

        nameBinding.confirmButton.setTextColor(Theme.getColor("key_global_light_color"));

        nameBinding.confirmButton.setText(LocaleController.getString("Completed", R.string.Completed));

        nameBinding.confirmButton.setOnClickListener(view -> submitNickname(nameBinding, dialog, view));

        nameBinding.cancelButton.setTextColor(Theme.getColor(Theme.key_dialogTextSecondary));

        nameBinding.cancelButton.setText(LocaleController.getString("Cancel", R.string.Cancel));
        nameBinding.cancelButton.setOnClickListener(view -> dialog.dismiss());

        dialog.setDismissOnTouchOutside(true);

        dialog.show();
    }

    final void updateScrollOffset() {
        if (listView.getChildCount() > 0 && !ignoreScroll) {
            View firstChild = listView.getChildAt(0);
            RecyclerView.ViewHolder holder = listView.findContainingViewHolder(firstChild);
            int top = firstChild.getTop();
            int position = holder != null ? holder.getAdapterPosition() : -1;
            // Only the first adapter item, while not scrolled past its top, gives an offset
            int offset = top < 0 || position != 0 ? 0 : top;
            // Skips the invalidate and header relayout when the offset has not changed.
            if (scrollOffset != offset) {
                scrollOffset = offset;
                dividerView.invalidate();
                // The scrolled flag is only updated when collapseMode is non-zero; otherwise it
                // keeps its last value.
                if (collapseMode != 0) {
                    scrolled = scrollOffset != 0.0F;
                }
                updateHeaderLayout();
            }
        }
    }
}
