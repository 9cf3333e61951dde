/*
 * Builds the attach menu shown under a chat's input: a paged grid of action tiles, with a hint
 * label and a toast view laid over it. On construction, init inflates the layout and links the
 * page indicator to the pager. bindAdapter then takes the current chat, user and encrypted chat
 * from the ChatActivity and builds either the two photo actions or the filtered full menu, and
 * updateLayout sizes the pager from the item count. Tapping a tile posts attachMenuItemClicked
 * with the item's id, and a matching chatInfoUpdated notification rebuilds the menu. The observer
 * registered in init stays until detachFromNotifications removes it.
 */
package org.normebex.ui.components.ChatAttachView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.normebex.messenger.config.AppConfig;
import org.normebex.messenger.config.AppConfigs2;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.qrcode.util.DrawableUtils;
import org.normebex.messenger.query.DataQueryHelper;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.ToastView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.ChatActivity;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Also acts as a nested-scrolling child by forwarding every NestedScrollingChild call to one
 * lazily created helper, and as a NotificationCenter observer for the current account.
 */
public class ChatAttachLayout2 extends FrameLayout implements NestedScrollingChild, NotificationCenter.NotificationCenterDelegate {

    private static final String TAG = "ChatAttachViewChild";
    private static final int DEFAULT_PADDING = 16;
    /**
     * Tiles per row in the pager, and also the divisor for each tile's width in calcItemWidth.
     */
    private static final int COLUMN_COUNT = 4;
    /**
     * Passed to the pager as the gap between pages.
     */
    private static final int PAGE_SPACING = 12;
    private View rootView;
    private NestedScrollingChildHelper nestedScrollHelper;
    private ChatActivity chatActivity;
    private TLRPC.Chat chat;
    private TLRPC.User user;
    private TLRPC.ChatFull chatFullInfo;
    private TLRPC.EncryptedChat encryptedChat;
    private Context context;
    private ToastView toastView;
    private TextView hintView;
    private AnimatorSet animatorSet;
    private Runnable hideRunnable;
    /**
     * Shared by the hint's fade-in and fade-out animations.
     */
    private DecelerateInterpolator interpolator = new DecelerateInterpolator();
    /**
     * Written only by buildMenuItems; updateLayout reads it to choose 2 or 3 rows and to decide
     * whether the page indicator shows, so the menu must be built before the resize.
     */
    private int itemCount;
    /**
     * Records which background style onMeasure last applied: -1 none yet, 1 rounded outline with
     * elevation, 0 flat; this keeps the styling from being reapplied on every measure pass.
     */
    private int outlineState = -1;
    /**
     * Held as Object and cast back to ViewOutlineProvider in onMeasure, only on devices that
     * support elevation.
     */
    private Object outlineProvider;
    /**
     * True only inside onMeasure; while it is set, requestLayout calls are dropped.
     */
    private boolean measuring;
    private int lastWidth;
    /**
     * Recomputed from the display size in init and calcItemHeight, and set from the configuration
     * in onConfigurationChanged.
     */
    private boolean isPortrait = true;
    private BottomPagesView bottomPagesView;
    private GridViewPager viewPager;
    private boolean isSecretChat = true;
    /**
     * When true, the two-item photo menu is built instead of the full menu, onMeasure leaves the
     * background alone, and light-theme icons get a fixed tint.
     */
    private boolean fromKnock;
    private boolean isChannel;
    /**
     * Holds the number of grid rows, not columns: 2 or 3 as chosen in updateLayout, and
     * calcItemHeight divides the usable height by it.
     */
    private int columns = 2;
    private int currentAccount;

    /**
     * currentAccount must be assigned before init, because init registers the observer and
     * bindAdapter reads per-account singletons for that account.
     */
    public ChatAttachLayout2(int currentAccount, Context context, ChatActivity activity, boolean fromKnock) {
        super(context);
        this.currentAccount = currentAccount;
        this.fromKnock = fromKnock;
        init(context, activity);
    }

    /**
     * Builds the two-tile menu with ids 0 and 1. The TreeMap orders the tiles by id, not by array
     * position. This path leaves itemCount unchanged, so it keeps its previous value (0 on first
     * build).
     */
    private ArrayList<AttachItem> buildPhotoItems() {
        Map<Integer, AttachItem> groups = new TreeMap<>();

        CharSequence[] actionNames = new CharSequence[]{
                LocaleController.getString("Album", R.string.Album),
                LocaleController.getString("ChatCamera", R.string.ChatCamera),
        };

        int[] actionIds = new int[]{
                0, 1
        };
        Drawable[] icons = new Drawable[]{
                context.getResources().getDrawable(R.drawable.btn_photo),
                context.getResources().getDrawable(R.drawable.btn_potaograph),
        };
        /**
         * 相册
         * 拍摄
         */
        for (int i = 0, size = Math.min(2, actionNames.length); i < size; ++i) {
            AttachItem group = new AttachItem();
            group.setTitle(actionNames[i].toString());
            group.setIcon(icons[i]);
            group.setId(actionIds[i]);
            groups.put(actionIds[i], group);
        }

        ArrayList<AttachItem> items = new ArrayList<>(groups.size());
        for (Map.Entry<Integer, AttachItem> entry : groups.entrySet()) {
            items.add(entry.getValue());
        }
        return items;
    }

    /**
     * Gives each tile's height by taking the usable screen height, subtracting 50dp in portrait or
     * 35dp in landscape, and dividing by the row count. Example: 1200px usable, portrait, density
     * 2 gives 1200 - 100 = 1100, and with 2 rows 1100 / 2 = 550px per tile. As a side effect it
     * also refreshes isPortrait from the display size.
     */
    private int calcItemHeight() {
        int minHeight = 0;
        Point size = AndroidUtilities.displaySize;
        this.isPortrait = size.x < size.y;
        int usableHeight = AndroidUtilities.getUsableHeight() + minHeight;
        if (isPortrait) {
            usableHeight -= AndroidUtilities.dp(50);
        } else {
            usableHeight -= AndroidUtilities.dp(35);
        }
        return usableHeight / columns;
    }

    /**
     * Splits the display width into four equal tile widths; for example, 1080px gives 270px, and
     * integer division drops any remainder.
     */
    private int calcItemWidth() {
        return AndroidUtilities.displaySize.x / COLUMN_COUNT;
    }

    /**
     * Creates the helper on first use with nested scrolling turned on, so each
     * NestedScrollingChild override below always has a helper to delegate to.
     */
    private NestedScrollingChildHelper getNestedHelper() {
        if (nestedScrollHelper == null) {
            nestedScrollHelper = new NestedScrollingChildHelper(this);
            nestedScrollHelper.setNestedScrollingEnabled(true);
        }
        return nestedScrollHelper;
    }

    /**
     * Cancels any pending hide timer, then fades the hint to transparent over 300ms. The view is
     * set INVISIBLE only when this set ends while it is still the current animation.
     */
    private void hideHint() {
        if (hideRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(hideRunnable);
            hideRunnable = null;
        }
        if (hintView == null) {
            return;
        }
        // Replaces any running show animation in the field; the older set's listeners then fail
        // their equals check and leave the shared state alone.
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(hintView, "alpha", 0.0f));
        animatorSet.setInterpolator(interpolator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Clears the field only if it still refers to this set, so cancelling an older
                // animation cannot wipe out the reference to a newer one.
                if (animatorSet != null && animatorSet.equals(animation)) {
                    animatorSet = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A superseded animation returns here without touching the hint's visibility.
                if (animatorSet == null || !animatorSet.equals(animation)) {
                    return;
                }
                animatorSet = null;
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
            }
        });
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * Order matters here. rootView is added before updateLayout reads its layout params, which are
     * still null after a parentless inflate. bindAdapter runs before updateLayout so that
     * itemCount is already set.
     */
    private void init(Context c, ChatActivity activity) {
        this.context = c;
        this.chatActivity = activity;
        // Clips the view to a rounded rectangle with a 6dp radius, placed inside the padding and
        // sized from the measured size; it is installed in onMeasure.
        outlineProvider = new ViewOutlineProvider() {
            @RequiresApi(21)
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(view.getPaddingLeft(), view.getPaddingTop(), view.getMeasuredWidth() - view.getPaddingRight(), view.getMeasuredHeight() - view.getPaddingBottom(), AndroidUtilities.dp(6));
            }
        };

        // 获取屏幕的方向
        Point point = AndroidUtilities.displaySize;
        this.isPortrait = point.x < point.y;
        // Inflated with no parent, so it gets no layout params until addView below supplies
        // defaults, which updateLayout then forces to MATCH_PARENT.
        rootView = View.inflate(c, R.layout.chat_attach_view_layout, null);
        bottomPagesView = rootView.findViewById(R.id.bottomPagesView);
        viewPager = rootView.findViewById(R.id.viewPager);
        viewPager.setColumnCount(COLUMN_COUNT);
        viewPager.setPageSpacing(PAGE_SPACING);
        // Only scroll progress is used here: the indicator receives the page index plus its
        // fractional offset, so halfway from page 0 to page 1 it gets (0, 0.5).
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 传递位置和偏移量给指示器
                bottomPagesView.setPageOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        bottomPagesView.setViewPager(viewPager);
        addView(rootView);


        // Hint label pinned to the bottom-right corner at 32dp tall; it starts INVISIBLE and is
        // faded in by showHint.
        hintView = new TextView(c);
        hintView.setBackgroundDrawable(Theme.createRoundRectDrawable(AndroidUtilities.dp(3), Theme.getColor("chat_gifSaveHintBackground")));
        hintView.setTextColor(Theme.getColor("chat_gifSaveHintText"));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        hintView.setPadding(AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10), 0);
        hintView.setText(LocaleController.getString("AttachBotsHelp", R.string.AttachBotsHelp));
        hintView.setGravity(Gravity.CENTER_VERTICAL);
        hintView.setVisibility(View.INVISIBLE);
        hintView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.scroll_tip, 0, 0, 0);
        hintView.setCompoundDrawablePadding(AndroidUtilities.dp(8));
        addView(hintView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, 32, Gravity.BOTTOM | Gravity.RIGHT, 5, 0, 5, 5));

        // Overlay pinned to the top-left with white 14dp text on a dark rounded background; it
        // starts INVISIBLE.
        toastView = new ToastView(c);
        toastView.setBackgroundDrawable(Theme.createRoundRectDrawable(AndroidUtilities.dp(3), 0xff464646));
        toastView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        toastView.setGravity(Gravity.CENTER_VERTICAL);
        toastView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        toastView.setTextColor(Color.WHITE);
        toastView.setVisibility(View.INVISIBLE);
        addView(toastView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 14, 0, 14, 0));

        // With all arguments null, the chat, user and encrypted chat come only from chatActivity.
        bindAdapter(null, null, null);
        updateLayout();

        // This registration lasts until detachFromNotifications removes it.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.chatInfoUpdated);

    }

    /**
     * Starts from thirteen actions (ids 3 to 15) keyed in a TreeMap and removes those that do not
     * fit the current chat, user, encrypted chat and the account's wallet state. The remaining
     * tiles are returned in id order. Removing a missing key does nothing, so several rules can
     * safely drop the same id. The final count is also stored in itemCount.
     */
    private ArrayList<AttachItem> buildMenuItems() {
        AppConfigs2.Companion companion = AppConfigs2.Companion;
        Map<Integer, AttachItem> groups = new TreeMap<>();

        CharSequence[] actionNames = new CharSequence[]{
                LocaleController.getString("Gallery", R.string.Gallery),
                LocaleController.getString("AttachRedpacket", R.string.AttachRedpacket),//红包
                LocaleController.getString("ChatTransfer", R.string.ChatTransfer),
                LocaleController.getString("SecretChat", R.string.SecretChat),
                LocaleController.getString("ChatCall", R.string.ChatCall),
                LocaleController.getString("ChatLocation", R.string.ChatLocation),
                LocaleController.getString("ChatBusinessCard", R.string.ChatBusinessCard),
                LocaleController.getString("ChatMusic", R.string.ChatMusic),
                LocaleController.getString("ChatMyCloudDisk", R.string.ChatMyCloudDisk),
                LocaleController.getString("ChatDocument", R.string.ChatDocument),
                LocaleController.getString("ChatRobot", R.string.ChatRobot),
                LocaleController.getString("ChatTrading", R.string.ChatTrading),
                LocaleController.getString("VOTE", R.string.VOTE)
        };

        // Ids pair with names by index: 3 Gallery, 4 red packet, 5 transfer, 6 secret chat, 7
        // call, 8 location, 9 business card, 10 music, 11 cloud disk, 12 document, 13 robot, 14
        // trading, 15 vote. The removal rules below use these numbers.
        int[] actionIds = new int[]{
                3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15
        };
        Drawable[] icons = new Drawable[]{
                context.getResources().getDrawable(R.drawable.icon_chat_photo),
                context.getResources().getDrawable(R.drawable.icon_chat_redpacket),
                context.getResources().getDrawable(R.drawable.icon_chat_transfer),
                context.getResources().getDrawable(R.drawable.icon_chat_menu_privatechat),
                context.getResources().getDrawable(R.drawable.icon_chat_call),
                context.getResources().getDrawable(R.drawable.icon_chat_location),
                context.getResources().getDrawable(R.drawable.icon_chat_namecard),
                context.getResources().getDrawable(R.drawable.icon_chat_music),
                context.getResources().getDrawable(R.drawable.icon_chat_cloud),
                context.getResources().getDrawable(R.drawable.icon_chat_file),
                context.getResources().getDrawable(R.drawable.icon_chat_robot),
                context.getResources().getDrawable(R.drawable.icon_chat_trade),
                context.getResources().getDrawable(R.drawable.icon_chat_vote)
        };
        // As with the photo menu, names, icons and ids must stay aligned by index; Math.min caps
        // the loop at thirteen.
        for (int i = 0, size = Math.min(13, actionNames.length); i < size; ++i) {
            AttachItem group = new AttachItem();
            group.setTitle(actionNames[i].toString());
            group.setIcon(icons[i]);
            group.setId(actionIds[i]);
            groups.put(actionIds[i], group);
        }

        // Account-scoped preferences; this is where the wallet flag below is read and persisted.
        SharedPreferences customUserPrefs = companion.getInstance(currentAccount).getUserConfig2();
        boolean walletBotStarted = customUserPrefs.getBoolean("wallet_bot_started", false);
        // Once the known-bot list contains the listed id, the flag is set to true and passed to
        // putBoolean under the same key. This check is skipped whenever the stored flag is already
        // true.
        if (!walletBotStarted) {
            if (MessagesController.getInstance(currentAccount).users.containsKey(10470579)) {
                walletBotStarted = true;
                customUserPrefs.edit().putBoolean("wallet_bot_started", true).apply();
            }
        }
        // 钱包机器人未启动时不显示这些项
        if (!walletBotStarted) {
            groups.remove(4);
            groups.remove(5);
            groups.remove(14);
        }
        // isGroup is just chat != null, so any chat, channels included, counts as a group for the
        // rules below.
        boolean isChannel = ChatObject.isChannel(chat);
        boolean isChatA = ChatObject.isLimitedGroup(chat);
        boolean isGroup = chat != null;
        boolean isSuperGroup = ChatObject.isSupergroup(chat);
        boolean isBroadcast;
        if (isSuperGroup && chat.broadcast) {
            isBroadcast = true;
        } else {
            isBroadcast = false;
        }
        boolean isUser = UserObject.isServiceUser(user);
        boolean isFreind = ChatObject.isFriend(user);
        boolean isMy = UserObject.isUserSelf(user);
        boolean isSecretChat = encryptedChat != null;

        // True only for a one-to-one chat with another user who is not a service user, a friend or
        // the current user, outside a secret chat. It controls the secret chat tile (6) and the
        // trading tile (14).
        boolean isUserAndNoBotAndNoFreindior = false;
        if (user != null && !isSecretChat && !isUser && !isFreind && !isMy) {
            isUserAndNoBotAndNoFreindior = true;
        }
        // A restricted chat loses the red packet (4), robot (13) and music (10) tiles.
        if (chatActivity != null && chatActivity.isChatRestricted()) {
            groups.remove(4);
            groups.remove(13);
            groups.remove(10);
        }
        if (!isUserAndNoBotAndNoFreindior) {
            groups.remove(6);
        }
        // The call tile (7) is removed for groups and channels, and again below for broadcasts,
        // friends, service users and the current user.
        if (isGroup || isChannel) {
            groups.remove(7);
        }
        if (isBroadcast || isFreind || isUser || isMy) {
            groups.remove(7);
        }
        // The business card tile (9) is hidden in secret chats.
        if (isSecretChat) {
            groups.remove(9);
        }

        // Because && binds tighter than ||, walletInfo only matters when it is loaded: a non-null
        // walletInfo without hasRedpacket removes the tile, while a null walletInfo does not
        // remove it through this clause.
        if (isBroadcast || isFreind || isUser || isMy || isSecretChat || !hasWalletFeature(isChannel)
                || MessagesController.getInstance(currentAccount).walletInfo != null && !MessagesController.getInstance(currentAccount).walletInfo.hasRedpacket) {
            groups.remove(4);
        }

        SharedPreferences mainPrefs = companion.getDefault().getMainConfig();
        boolean showWallet = mainPrefs.getBoolean("showWallet", false);
        // The transfer tile (5) needs a non-bot user other than the current user and id 777000, no
        // encrypted chat, and the global showWallet switch turned on. If all of these hold, it
        // still needs a loaded walletInfo with hasDigitalWallet.
        if (user == null || user.bot || encryptedChat != null || user.id == UserConfig.getInstance(currentAccount).getClientUserId() || user.id == 777000 || !showWallet) {
            groups.remove(5);
        } else {
            if (MessagesController.getInstance(currentAccount).walletInfo == null || !MessagesController.getInstance(currentAccount).walletInfo.hasDigitalWallet) {
                groups.remove(5);
            }
        }

        // The trading tile (14) needs the wallet enabled, a user that passes the one-to-one check
        // above, and that user's entry in contactsById; without a user it is always removed.
        if (!MessagesController.getInstance(currentAccount).isWalletEnabled()) {
            groups.remove(14);
        } else if (user != null) {
            ContactsController contactsController = ContactsController.getInstance(currentAccount);
            TLRPC.ContactRecord rec = contactsController.contactsById.get(user.id);
            if (!isUserAndNoBotAndNoFreindior || rec == null) {
                groups.remove(14);
            }
        } else {
            groups.remove(14);
        }

        // The vote tile (15) appears only when a chat is set.
        if (!isGroup) {

            groups.remove(15);
        }
        // Limited groups also lose the red packet (4), vote (15), business card (9) and location
        // (8) tiles.
        if (isChatA) {
            groups.remove(4);
            groups.remove(15);
            groups.remove(9);
            groups.remove(8);
        }

        ArrayList<AttachItem> items = new ArrayList<>(groups.size());
        for (Map.Entry<Integer, AttachItem> entry : groups.entrySet()) {
            items.add(entry.getValue());
        }
        itemCount = items.size();
        return items;
    }


    /**
     * Reloads the chat, user, full chat info, channel flag and encrypted chat from chatActivity,
     * then lets each non-null argument override its field. A null argument keeps the activity's
     * value, or the earlier value when chatActivity is null. Each call creates a new adapter and
     * gives it to the pager.
     */
    private void bindAdapter(TLRPC.Chat currentChat, TLRPC.User currentUser, TLRPC.EncryptedChat currentEncryptedChat) {
        if (chatActivity != null) {
            chat = chatActivity.getCurrentChat();
            user = chatActivity.getCurrentUser();
            chatFullInfo = chatActivity.getCurrentChatFull();
            isChannel = chatActivity.isChannelChat();
            encryptedChat = chatActivity.getCurrentEncryptedChat();
        }
        if (currentChat != null) {
            chat = currentChat;
        }
        if (currentUser != null) {
            this.user = currentUser;
        }
        if (currentEncryptedChat != null) {
            encryptedChat = currentEncryptedChat;
        }
        // Only the buildMenuItems path updates itemCount; the photo path keeps whatever count was
        // last stored.
        List<AttachItem> items = fromKnock ? buildPhotoItems() : buildMenuItems();
        GridItemAdapter<AttachItem> adapter = new MenuItemAdapter(R.layout.chat_attach_item_view_layout, items);
        viewPager.setGridAdapter(adapter);
        adapter.notifyDataChanged();
    }

    /**
     * Sizes the grid from itemCount: more than 8 items gives 3 rows, otherwise 2. The pager is
     * four tile widths wide and rows tile heights tall, and the indicator shows only past 12
     * items. Example: 13 items gives 3 rows with the indicator visible; 8 items gives 2 rows with
     * it hidden.
     */
    private void updateLayout() {
        // After detachFromNotifications nulls rootView, later calls from onConfigurationChanged or
        // refreshChat stop here.
        if (viewPager == null || rootView == null) {
            return;
        }
        this.columns = itemCount > (COLUMN_COUNT * 2) ? 3 : 2;

        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(layoutParams);


        // The casts require the inflated layout to place the pager inside a FrameLayout and the
        // page indicator inside a LinearLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        params.width = calcItemWidth() * COLUMN_COUNT;
        // calcItemHeight divides by the same row count, so the height comes back to about the
        // usable height minus integer rounding; for example, 1100 / 3 = 366, then 366 * 3 = 1098.
        params.height = calcItemHeight() * columns;
        viewPager.setLayoutParams(params);

        LinearLayout.LayoutParams pagesParams = (LinearLayout.LayoutParams) bottomPagesView.getLayoutParams();
        pagesParams.bottomMargin = AndroidUtilities.dp(isPortrait ? 12 : 5);
        bottomPagesView.setLayoutParams(pagesParams);
        bottomPagesView.setVisibility(itemCount > (COLUMN_COUNT * 3) ? VISIBLE : GONE);
        // Rebinding lets each tile pick up the new size from calcItemWidth and calcItemHeight
        // after an orientation change.
        if (viewPager.getGridAdapter() != null) {
            viewPager.getGridAdapter().notifyDataChanged();
        }
        viewPager.requestLayout();
        rootView.requestLayout();
        requestLayout();
    }

    /**
     * Returns without showing anything when the account has no attach bots or AppConfig says the
     * hint is hidden. Otherwise it fades the hint in over 300ms.
     */
    private void showHint() {
        if (DataQueryHelper.getInstance(currentAccount).attachBots.isEmpty()) {
            return;
        }
        if (AppConfig.INSTANCE.isHintHidden()) {
            return;
        }
        hintView.setVisibility(View.VISIBLE);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(hintView, "alpha", 0.0f, 1.0f));
        animatorSet.setInterpolator(interpolator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (animatorSet != null && animatorSet.equals(animation)) {
                    animatorSet = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animatorSet == null || !animatorSet.equals(animation)) {
                    return;
                }
                animatorSet = null;
                // Once the fade-in finishes as the current animation, a runnable is scheduled for
                // 2 seconds later; when it runs, it only clears hideRunnable, and hideHint cancels
                // it if called first.
                AndroidUtilities.runOnUIThread(hideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The identity check makes a runnable that hideRunnable no longer points
                        // to do nothing.
                        if (hideRunnable != this) {
                            return;
                        }
                        hideRunnable = null;
                    }
                }, 2000);
            }
        });
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * buildMenuItems passes the chat's channel flag. For channels the result needs group or
     * supergroup red packets; for anything else it needs private or channel red packets. Otherwise
     * the result is false.
     */
    private boolean hasWalletFeature(boolean isSuper) {
        boolean isGchat = false;
        if (isSuper) {
            if (!(MessagesController.getInstance(currentAccount).hasGroupRedpacket || MessagesController.getInstance(currentAccount).hasSuperGroupRedpacket)) {
                isGchat = false;
            } else {
                isGchat = true;
            }
        } else {
            if (MessagesController.getInstance(currentAccount).hasPrivateRedpacket || MessagesController.getInstance(currentAccount).hasChannelRedpacket) {
                isGchat = true;
            }
        }
        return isGchat;
    }


    /**
     * Fetches the latest copy of the chat by id and rebuilds the menu and layout from it. If
     * nothing is cached, the current menu is kept. chat must be non-null, which
     * didReceivedNotification checks before calling.
     */
    private void refreshChat() {
        TLRPC.Chat newChat = MessagesController.getInstance(currentAccount).getChat(chat.id);
        if (newChat == null) {
            return;
        }
        bindAdapter(newChat, null, null);
        updateLayout();
    }


    /**
     * Rebuilds only for chatInfoUpdated when bit 0x2000 is set in the integer at args[0] and the
     * current chat is a supergroup; other notifications and flag values are ignored.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.chatInfoUpdated) {
            int flags = (int) args[0];
            if (chat != null) {
                boolean isSuperGroup = (flags & 0x2000) != 0;
                if (isSuperGroup && ChatObject.isSupergroup(chat)) {
                    refreshChat();
                }
            }
        }
    }


    /**
     * Binds each AttachItem into a tile sized from the screen, themed for day or night, and wired
     * to post its id on click.
     */
    private class MenuItemAdapter extends GridItemAdapter<AttachItem> {

        public MenuItemAdapter(int layoutId, List<AttachItem> data) {
            super(layoutId, data);
        }

        @Override
        public void bindItem(View contentView, int position, AttachItem item) {
            if (item == null) {
                return;
            }
            if (contentView == null) {
                return;
            }
            // Disabled items stay in the grid but are drawn at 20% opacity.
            if (item.isEnabled()) {
                contentView.setAlpha(1.0f);
            } else {
                contentView.setAlpha(0.2f);
            }
            // Replaces the tile's layout params with fixed pixel sizes on every bind, so the tile
            // follows the current screen dimensions.
            contentView.setLayoutParams(new ViewGroup.LayoutParams(calcItemWidth(), calcItemHeight()));
            FrameLayout mImgLayout = contentView.findViewById(R.id.iv_img_layout);
            mImgLayout.setBackground(context.getResources().getDrawable(Theme.isDark() ? R.drawable.chat_menu_circle_bg_night : R.drawable.chat_menu_circle_bg_day));
            ImageView mImg = contentView.findViewById(R.id.iv_img);
            TextView mName = contentView.findViewById(R.id.tv_name);
            mName.setText(item.getTitle());
            mName.setTextColor(Theme.getColor("key_chat_attach_view_text_color"));
            mImg.setImageDrawable(item.getIcon());
            // Icons are tinted only in the light theme; fromKnock menus use a fixed color instead
            // of the theme color.
            if (!Theme.isDark()) {
                DrawableUtils.tintImage(mImg, fromKnock ? Color.parseColor("#babae2") : Theme.getColor("key_chat_attach_view_icon_bg"));
            }
            // This is set after setupItemView's own click listener, so it replaces that listener.
            // Clicks on these tiles go out as attachMenuItemClicked carrying the item id.
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.attachMenuItemClicked, item.getId());
                }
            });
        }
    }

    /**
     * Only portrait or landscape change isPortrait; any other orientation value leaves it as it
     * was before the layout is redone.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        }
        updateLayout();
    }

    /**
     * Each intercept check asks every ancestor not to intercept the rest of the gesture, so
     * horizontal page swipes stay with this view and its pager.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (lastWidth != right - left) {
            lastWidth = right - left;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Applies background styling once per mode using outlineState: a rounded outline, clipping and
     * 2dp elevation where elevation is supported, otherwise a flat theme color. fromKnock skips
     * the background in both cases. It then measures with exact width and height taken from the
     * incoming specs.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set first so that the background and params changes below cannot trigger requestLayout
        // while measuring.
        measuring = true;
        if (AndroidUtilities.supportsElevation) {
            if (outlineState != 1) {
                setOutlineProvider((ViewOutlineProvider) outlineProvider);
                setClipToOutline(true);
                setElevation(AndroidUtilities.dp(2));
                if (!fromKnock) {
                    setBackgroundResource(R.drawable.smiles_popup);
                    // MULTIPLY blends the theme color into the popup drawable's colors.
                    getBackground().setColorFilter(new PorterDuffColorFilter(Theme.getColor("key_keyboard_popu_bg_color"), PorterDuff.Mode.MULTIPLY));
                }
                outlineState = 1;
            }
        } else {
            if (outlineState != 0) {
                setOutlineProvider(null);
                setClipToOutline(false);
                setElevation(0);
                if (!fromKnock) {
                    setBackgroundColor(Theme.getColor("key_keyboard_popu_bg_color"));
                }
                outlineState = 0;
            }
        }

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Writing the width into LinearLayout params requires the parent to be a LinearLayout;
        // otherwise the cast throws.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.width = width;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
        measuring = false;
    }

    @Override
    public void requestLayout() {
        // Requests made while measuring are dropped, so changes made inside onMeasure do not
        // schedule another layout pass.
        if (measuring) {
            return;
        }
        super.requestLayout();
    }

    /**
     * Besides removing the observer, nulling rootView makes later updateLayout calls return early.
     */
    public void detachFromNotifications() {
        rootView = null;
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.chatInfoUpdated);
    }

    /**
     * Every NestedScrollingChild method from here on delegates to the shared helper from
     * getNestedHelper.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        getNestedHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getNestedHelper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        getNestedHelper().stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getNestedHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return getNestedHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getNestedHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getNestedHelper().isNestedScrollingEnabled();
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getNestedHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getNestedHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }
}
