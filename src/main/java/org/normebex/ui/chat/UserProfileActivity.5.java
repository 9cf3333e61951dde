package org.normebex.ui.chat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.StatusTextCell;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.ShareFragment;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.SeekBarView;
import org.normebex.ui.components.SnackView;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.nearby.view.OptionsDialog;
import x260ky.m720gs.a2m0t.wz00h.R;

public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private TextView titleView;
    private TextView nameView;
    private TextView locationView;
    private TextView statusView;
    private LinearLayout titleContainer;
    private eightbitlab.com.blurview.BlurView blurView;
    private eightbitlab.com.blurview.BlurTarget blurAlgorithm;
    private StatusTextCell detailsCell;
    private ActionButtonsLayout actionButtons;
    private Context context;
    private ProfileDividerView dividerView;
    private int userId;
    ProfileAdapter adapter;
    private int maxStatusWidth;
    private int maxSubtitleWidth;
    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    private int maxHeight;
    private TLRPC.ChatParticipant participant;
    private Point screenSize;
    private TLRPC.User user;
    private long lastClickTime;
    float animatedFraction;
    private int headerOffset;
    private int listOffset;
    private boolean needLayout = true;
    private boolean isFirstResume = true;
    private boolean canCall;

    private BottomSheet actionBarMenu;

    boolean isLandscape;
    private boolean pendingUpdate;
    boolean isRefreshing;
    private boolean isHeaderPinned;

    private TLRPC.ChatInfo chatInfo2;

    private boolean customizing;
    private int cacheTimeout;

    private float[] alphaRange = { 0f, 1f };

    private int deleteRow;
    private int bottomRow;



    private void shareProfile() {
        try {
            TLRPC.User user = getMessagesController().getUser(userId);
            if (user == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The full user is looked up by chatInfo2.user_id, not by userId. The bio is prefixed
            // to the link only when chatInfo2, that full user and a non-empty about text all
            // exist.
            TLRPC.TLUserFull userFull = chatInfo2 != null ? getMessagesController().getUserFull(chatInfo2.user_id) : null;
            if (chatInfo2 != null && userFull != null && !TextUtils.isEmpty(userFull.about)) {
                intent.putExtra(Intent.EXTRA_TEXT, String.format("%s https://" + getMessagesController().linkPrefix + "/%s", userFull.about, user.username));
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, String.format("https://" + getMessagesController().linkPrefix + "/%s", user.username));
            }
            // Request code 500 is returned to this fragment's onActivityResult. Any failure while
            // building or launching the intent is only logged.
            startActivityForResult(Intent.createChooser(intent, LocaleController.getString("BotShare", R.string.BotShare)), 500);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    private void loadSettings() {
        getNotificationsController()
                .fetchUserSettings(
                        getUserConfig().getClientUserId(),
                        this::updateSettings,
                        this::applySettings,
                        UserProfileActivity::logError
                );
    }

    private void showDialogsPicker() {
        ShareFragment shareFragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("dialogsType", 3);
        shareFragment.setArguments(bundle);
        shareFragment.setDelegate(this::shareWithBotLink);
        presentFragment(shareFragment);
    }

    private void createTitleViews(Context context, FrameLayout frameLayout) {
        titleView = new TextView(context);
        titleView.setTextColor(Theme.getColor(Theme.key_profileTitle));
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. The single-argument setTextSize calls below use
        // sp.
        titleView.setTextSize(1, 28.0f);
        // A pivot at the top-left corner makes any scale on the title grow from that corner
        // instead of from the centre.
        titleView.setPivotX(0.0f);
        titleView.setPivotY(0.0f);
        titleView.setSingleLine();
        titleView.setMaxWidth(maxStatusWidth);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        locationView = new TextView(context);

        locationView.setEllipsize(TextUtils.TruncateAt.END);
        locationView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        locationView.setMaxLines(1);
        locationView.setVisibility(View.GONE);

        nameView = new TextView(context);

        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        nameView.setTextSize(12f);
        nameView.setMaxLines(1);

        statusView = new TextView(context);

        statusView.setEllipsize(TextUtils.TruncateAt.END);
        statusView.setTextColor(Theme.getColor("key_star_sign_text"));
        statusView.setTextSize(9f);
        statusView.setMaxLines(1);
        statusView.setVisibility(View.GONE);

        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        titleContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        blurView = new eightbitlab.com.blurview.BlurView(context);
        // blurAlgorithm must already be set when this runs, because it is handed to the blur view
        // here.
        blurView.setupWith(blurAlgorithm)
                .setBlurRadius(10f)
                .setBlurAutoUpdate(true);
        blurView.setVisibility(View.GONE);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The action buttons are 90 high and are
        // created here, so any code that uses actionButtons must run after this method.
        frameLayout.addView(blurView, LayoutHelper.createFrame(-1, -2));
        frameLayout.addView(actionButtons = new ActionButtonsLayout(getContext()), LayoutHelper.createFrame(-1, 90));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);

        FrameLayout.LayoutParams locationLayoutParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        locationLayoutParams.setMargins(
                AndroidUtilities.dp(5), 0,
                AndroidUtilities.dp(5), 0
        );

        contentLayout.addView(nameView);
        // Only the location gets side margins, 5dp each, which separate it from the name and
        // status around it.
        contentLayout.addView(locationView, locationLayoutParams);
        contentLayout.addView(statusView);

        detailsCell = new StatusTextCell(context);
        detailsCell.setVisibility(View.GONE);

        titleContainer.addView(titleView, LayoutHelper.createFrame(-2, -2));
        titleContainer.addView(contentLayout, LayoutHelper.createFrame(-2, -2));
        titleContainer.addView(detailsCell, LayoutHelper.createFrame(-2, -2, Gravity.TOP, 0, 2, 0, 0));

        frameLayout.addView(titleContainer, LayoutHelper.createLinear(-2, -2));
    }

    private void addTopView(Context context, FrameLayout frameLayout) {
        frameLayout.addView(dividerView = new ProfileDividerView(context));
    }

    private void openDialog(long did) {
        AndroidUtilities.openChatDialog(currentAccount, getParentActivity(), did);
    }

    private PopupWindow actionPopup;

    private LinearLayout contentLayout;

    private void showCopyPopup(@androidx.annotation.NonNull View anchor, int xOff, int yOff, String text) {

        // The popup and its listener are built only on the first call and reused afterwards.
        if (this.actionPopup == null) {
            this.actionPopup = MomentMediaHelper.getInstance().createOrientedMenuPopup(context, new MomentMediaHelper.MenuItem2[]{
                    new MomentMediaHelper.MenuItem2(0, LocaleController.getString("", R.string.Copy)),
            }, new MomentMediaHelper.PopupActionListener() {
                @Override
                public void onSelect(int position) {
                    UserProfileActivity.this.actionPopup.dismiss();
                    if (AndroidUtilities.addToClipboard(text)) {
                        SnackView.Companion.show(UserProfileActivity.this.fragmentView,
                                LocaleController.getString("userNameCopied", R.string.userNameCopied),
                                SnackView.SnackAction.COPY_TEXT);
                    }
                }

                @Override
                public void onDismiss() {

                }
            }, 1);
        }
        // The popup is shifted 100dp left and up from the given offsets.
        this.actionPopup.showAtLocation(anchor, Gravity.TOP, xOff - AndroidUtilities.dp(100),
                yOff - AndroidUtilities.dp(100));
    }

    /**
     * This must run before createTitleViews, which reads maxStatusWidth; until then the title max
     * width is 0. For example, 1080 px at density 3 gives 1080 - 300 = 780 px for status and 1080
     * - 495 = 585 px for subtitles.
     */
    private void updateScreenSize() {
        Point size = new Point();
        getParentActivity().getWindowManager().getDefaultDisplay().getSize(size);
        screenSize = size;
        // Landscape is judged from the display size, while the width limits come from
        // displayMetrics.
        isLandscape = size.x > size.y;
        maxStatusWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(100);
        maxSubtitleWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(165);

    }

    private void showCustomNotificationsDialog() {
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(getParentActivity(), false);
        actionBarMenu = builder.create();
        actionBarMenu.setDelegate(new BottomSheet.AlertDialogDelegate() {
            @Override
            public void onClosed() {
                // Closing the sheet by any path restores full child alpha and clears the
                // customizing state and the cached max height.
                setChildAlphas(1.0f);
                customizing = false;
                maxHeight = 0;
            }

            @Override
            public void onOpenAnimationEnd() {

            }

            @Override
            public void onOpenAnimationStart() {

            }

            @Override
            public boolean canDismiss() {
                return true;
            }
        });

        LinearLayout linearLayout = new LinearLayout(getParentActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout header = new RelativeLayout(getParentActivity());

        linearLayout.addView(header, LayoutHelper.createLinear(-1, -2));

        TextView cancelBtn = new TextView(getParentActivity());
        cancelBtn.setLines(1);
        cancelBtn.setSingleLine(true);
        cancelBtn.setText(LocaleController.getString("Cancel", R.string.Cancel));
        cancelBtn.setTextColor(Theme.getColor("divider"));
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBarMenu.dismiss();
            }
        });
        header.addView(cancelBtn, LayoutHelper.createRelative(-2, -2, 20, 10, 0, 0, 9));

        TextView okBtn = new TextView(getParentActivity());
        okBtn.setLines(1);
        okBtn.setSingleLine(true);
        okBtn.setText(LocaleController.getString("OK", R.string.OK));
        okBtn.setTextColor(Theme.getColor("key_day007ee5_nightd2d2d2"));
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed first, then the chosen timeout is saved for this user.
                // The action buttons are redrawn last so they show the new value.
                actionBarMenu.dismiss();
                getMessagesController().setCacheTimeout(userId, cacheTimeout);
                actionButtons.refresh(0);
            }
        });
        header.addView(okBtn, LayoutHelper.createRelative(-2, -2, 0, 10, 20, 0, 11));

        TextView titleBtn = new TextView(getParentActivity());
        titleBtn.setLines(1);
        titleBtn.setSingleLine(true);
        titleBtn.setText(LocaleController.getString("CustomNotifications", R.string.CustomNotifications));
        titleBtn.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"));
        titleBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        header.addView(titleBtn, LayoutHelper.createRelative(-2, -2, 0, 10, 0, 0, 14));

        View divider = new View(getParentActivity());
        divider.setBackgroundColor(Theme.getColor("divider"));
        linearLayout.addView(divider, LayoutHelper.createLinear(-1, 1, 0, 20, 0, 0));

        TextView descriptionText = new TextView(getParentActivity());
        descriptionText.setSingleLine(false);
        descriptionText.setText(LocaleController.getString("CustomizeDescription", R.string.CustomizeDescription));
        descriptionText.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        linearLayout.addView(descriptionText, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 20, 30, 20, 0));

        RelativeLayout alignLayout = new RelativeLayout(getParentActivity());

        TextView hour1 = new TextView(getParentActivity());
        hour1.setText("1" + LocaleController.getString("Hour", R.string.Hour));
        hour1.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        hour1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        alignLayout.addView(hour1, LayoutHelper.createRelative(-2, -2, 20, 40, 0, 0, 9));

        TextView hour2 = new TextView(getParentActivity());
        hour2.setText("7" + LocaleController.getString("Day", R.string.Day));
        hour2.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        hour2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        alignLayout.addView(hour2, LayoutHelper.createRelative(-2, -2, 0, 40, 20, 0, 11));

        linearLayout.addView(alignLayout, LayoutHelper.createLinear(-1, -2));

        TextView hourChooser = new TextView(getParentActivity());
        hourChooser.setLines(1);
        hourChooser.setSingleLine(true);
        hourChooser.setText("1 " + LocaleController.getString("Hour", R.string.Hour));
        hourChooser.setTextColor(Theme.getColor("key_day007ee5_nightd2d2d2"));
        hourChooser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        SeekBarView seekBar = new SeekBarView(getParentActivity());
        seekBar.setColors(Theme.getColor("player_progressBackground"), Theme.getColor("key_day007ee5_nightd2d2d2"));
        seekBar.setThumbSize(16, 12);
        seekBar.setReportChanges(true);
        seekBar.setDelegate(new SeekBarView.SeekBarViewDelegate() {
            @Override
            public void onProgressChanged(float progress) {
                // first half of the bar picks 1-24 hours, second half 1-7 days; stored in seconds
                if (progress < 0.5f) {
                    // Worked example for the first half: progress 0 gives 1 hour (3600 s), and
                    // 0.25 gives (int)(11.5) + 1 = 12 hours (43200 s). The cast truncates, so just
                    // below 0.5 gives 22 + 1 = 23 hours.
                    int time = (int)(progress / 0.5f * 23) + 1;
                    hourChooser.setText(time + " " + LocaleController.getString("Hour", R.string.Hour));
                    // cacheTimeout changes only when the bar reports a change. The OK button saves
                    // whatever value this field holds at that moment.
                    cacheTimeout = time * 60 * 60;
                } else {
                    // Worked example for the second half: 0.5 gives 1 day (86400 s), 0.75 gives 3
                    // + 1 = 4 days (345600 s), and 1.0 gives 6 + 1 = 7 days (604800 s).
                    int time = (int)((progress - 0.5f) / 0.5f * 6) + 1;
                    hourChooser.setText(time + " " + LocaleController.getString("Day", R.string.Day));
                    cacheTimeout = time * 24 * 60 * 60;
                }
            }
        });

        linearLayout.addView(seekBar, LayoutHelper.createLinear(-1, 50, 20, 20, 20, 0));
        linearLayout.addView(hourChooser, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 0, 15, 0, 10));

        builder.setCustomView(linearLayout);
        actionBarMenu.show();
    }

    private void showOptionsMenu(int pos) {
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(getParentActivity(), false);
        actionBarMenu = builder.create();

        ArrayList<OptionsDialog.OptionItem> options = new ArrayList<>();
        GradientDrawable optionRound = new GradientDrawable();
        // GradientDrawable takes four x/y radius pairs in the order top-left, top-right,
        // bottom-right, bottom-left. Only the top corners are rounded by 20dp; the bottom ones
        // stay square.
        optionRound.setCornerRadii(new float[]{
                AndroidUtilities.dp(20), AndroidUtilities.dp(20),
                AndroidUtilities.dp(20), AndroidUtilities.dp(20),
                0, 0, 0, 0
        });
        optionRound.setColor(Theme.getColor("discoveryItemBackground"));

        GradientDrawable cancelRound = new GradientDrawable();
        cancelRound.setColor(Theme.getColor("discoveryItemBackground"));

        // pos 0 offers voice call (id 1), video call (id 2) and cancel (id -1). pos 1 lists the
        // action-button ids, and any other pos shows nothing.
        if (pos == 0) {
            options.add(new OptionsDialog.OptionItem(LocaleController.getString("ChatVoiceCall", R.string.ChatVoiceCall), ContextCompat.getColor(context, R.color.color007ee5), optionRound, 1));
            options.add(new OptionsDialog.OptionItem(LocaleController.getString("videoCall", R.string.videoCall), ContextCompat.getColor(context, R.color.color007ee5), cancelRound, 2));
            options.add(new OptionsDialog.OptionItem(""));
            options.add(new OptionsDialog.OptionItem(LocaleController.getString("Cancel", R.string.Cancel), ContextCompat.getColor(context, R.color.color007ee5), cancelRound, -1));
        } else if (pos == 1) {

            ArrayList<Integer> menuIds = actionButtons.getButtonIds();

            boolean first = true;
            for (Integer idx : menuIds) {

                // Id 3 is left out here as in applySelection. Only the first listed item gets the
                // top-rounded background; the rest use the plain one.
                if (idx != 3) {
                    GradientDrawable smallRound;
                    if (first) {
                        smallRound = optionRound;
                        first = false;
                    } else {
                        smallRound = cancelRound;
                    }
                    options.add(new OptionsDialog.OptionItem(getRowTitle(idx), ContextCompat.getColor(context, R.color.color007ee5), smallRound, idx));
                }

            }
            options.add(new OptionsDialog.OptionItem(""));
            // Cancel uses Integer.MIN_VALUE so its id cannot clash with any button id passed
            // through above.
            options.add(new OptionsDialog.OptionItem(LocaleController.getString("Cancel", R.string.Cancel), ContextCompat.getColor(context, R.color.color007ee5), cancelRound, Integer.MIN_VALUE));
        } else {
            return;
        }

        OptionsDialog optionsDialog = new OptionsDialog(context, options);
        // pos is captured so the click handler knows which menu produced the selection.
        optionsDialog.setOnItemClickListener((view, adapterPosition, position) -> onCallOptionClicked(pos, view, adapterPosition, position));

        builder.setCustomView(optionsDialog);
        builder.setApplyTopPadding(false);
        builder.setApplyBottomPadding(false);

        actionBarMenu.setCanDismissWithSwipe(false);
        actionBarMenu.setDimBehind(true);
        showDialog(actionBarMenu);
    }

    private void updateChatState() {
        ArrayList<BaseFragment> fragmentStack = getParentLayout().fragmentsStack;
        TLRPC.Chat chat = null;

        // The stack is scanned from the bottom, and only the first ChatActivity found is used.
        // bottomRow changes only when that chat is encrypted.
        for (BaseFragment fragment : fragmentStack) {
            if (fragment instanceof ChatActivity) {
                ChatActivity chatActivity = (ChatActivity) fragment;
                chat = chatActivity.getCurrentChat();
                if (chatActivity.getCurrentEncryptedChat() != null) {
                    bottomRow = chatActivity.getCurrentEncryptedChat().id;
                }
                break;
            }
        }

        // Calling is allowed only when a chat was found. The participant is fetched at most once,
        // because later calls skip the load while participant is set.
        canCall = chat != null;
        if (canCall && participant == null) {
            getMessagesController()
                    .loadParticipant(chat, user, this::onUserFetched);
        }
    }

    private void applySelection(ActionButtonsLayout.ActionButton actionButton) {
        // The popup is rebuilt from scratch on every selection, so rows from a previous button set
        // never linger.
        popupLayout.removeInnerViews();
        isHeaderPinned = false;

        ArrayList<Integer> popupItems = actionButtons.getButtonIds();
        for (Integer pos : popupItems) {
            if (pos != 3) {
                // Button id 3 never gets a row. The second argument is false only for the id that
                // sits last in the list.
                addActionRow(pos, popupItems.indexOf(pos) != popupItems.size() - 1);
            }
        }
        showPopupMenu(actionButton);
    }

    private void onEncryptedChatCreated(Object[] data) {
        NotificationCenter center = getNotificationCenter();
        int notificationId = NotificationCenter.encryptedChatCreated;
        // The observer is removed and pending posts are cancelled before opening the chat. Without
        // this, a repeated notification would present a second ChatActivity.
        center.removeObserver(this, notificationId);
        getNotificationCenter().cancelPending(notificationId);

        // data[0] must be a TLRPC.EncryptedChat; any other payload throws ClassCastException here.
        TLRPC.EncryptedChat encryptedChat = (TLRPC.EncryptedChat) data[0];
        Bundle extras = new Bundle();
        extras.putInt("enc_id", encryptedChat.id);
        presentFragment(new ChatActivity(extras), true);
    }

    private void showSearch() {
        // The search view is created once and reused afterwards. On reuse it is shown again and
        // reset so an old query does not carry over.
        if (actionBar.getSearchView() == null) {
            actionBar.createSearchView(LocaleController.getString("", R.string.Search), new SearchView.SearchViewCallback() {
                @Override
                public void onCollapsed() {
                    onTabHidden();
                }

                @Override
                public void onCancelClicked() {
                    onTabShown();
                    restoreHeader();
                }

                @Override
                public void onQueryChanged(String newQuery) {
                    setSearchText(newQuery);
                }
            });
        } else {
            actionBar.getSearchView().setVisibility(View.VISIBLE);
            actionBar.getSearchView().reset();
        }

        onTabResumed();
        actionBar.getSearchView().requestInputFocus();

        // The title block is hidden while searching; the cancel callback calls restoreHeader.
        titleContainer.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    public static void presentDialog(UserProfileActivity activity, LoadingDialog dialog, Long mediaId) {
        activity.showDialog(dialog);
    }

    /**
     * alphaRange is {0, 1}, so the lerp passes the animated fraction through unchanged. For
     * example, 0.3 stays 0.3.
     */
    private void updateAnimation(ValueAnimator animation) {
        animatedFraction = animation.getAnimatedFraction();
        updateExpandProgress(AndroidUtilities.lerp(alphaRange, animatedFraction));
    }

}
