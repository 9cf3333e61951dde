/*
 * Shows the profile screen for one user, mainly bots, from a user id passed in the fragment
 * arguments. onFragmentCreate reads the user from cache, registers notification observers, starts
 * the async loads and counts the list rows with recomputeRows. createView then builds the list, a
 * collapsing header with avatar, name and status, and a row of floating action buttons. The list's
 * scroll position sets scrollOffset, and updateHeaderLayout turns it into a 0 to 1 fraction that
 * moves and scales the header views and crossfades the action bar's menu items with the floating
 * buttons. Notifications and async replies reread the user, recount rows and rebind the adapter,
 * while screen transitions drive the same header state through setAnimationProgress.
 */
package org.normebex.ui.chat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.FragmentFactory;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.LocaleFormatter;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BackDrawable;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.SimpleTextView;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.BotSquare.BotSquareController;
import org.normebex.ui.BotSquare.db.BotSquareData;
import org.normebex.ui.Cells.AlbumGridCell;
import org.normebex.ui.Cells.MenuItemCell;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.Contact.CountryInfo;
import org.normebex.ui.DefaultErrorHandler;
import org.normebex.ui.EditContactFragment;
import org.normebex.ui.MemberRightsSheet;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.ProfileEditFragment;
import org.normebex.ui.ShareFragment;
import org.normebex.ui.SharedMediaView;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.UserFullCallback;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.SnackView;
import org.normebex.ui.components.VerifiedDrawable;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.components.voip.VoipHelper;
import org.normebex.ui.moment.db.dbmodel.SettingDM;
import org.normebex.ui.moment.util.RxTransformers;
import org.normebex.ui.nearby.NearbyCache;
import org.normebex.ui.walletactivities.DigitalWalletActivity;

import x260ky.m720gs.a2m0t.wz00h.R;

import srv.contact.Contact;

/**
 * Receives the notification ids registered in onFragmentCreate through didReceivedNotification.
 * onFragmentDestroy removes them again; the ids guarded by userId there are removed only when
 * userId is non-zero.
 */
public class BotProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Ids of the right-hand action bar items, dispatched in the menu listener set up in
     * createView. SHARE and SHORTCUT are sub-items of the OTHER overflow item, which
     * updateActionButtons adds only for bots.
     */
    private static final int ADD_ACTION_ID = 1;
    private static final int EDIT_ACTION_ID = 2;
    private static final int CALL_ACTION_ID = 3;
    private static final int CHAT_ACTION_ID = 4;
    private static final int OTHER_ACTION_ID = 5;
    private static final int SHARE_ACTION_ID = 6;
    private static final int SHORTCUT_ACTION_ID = 7;

    private ListAdapter adapter;
    private ActionBarMenuItem addButton;
    private ActionBarMenuItem editButton;
    private ActionBarMenuItem callButton;
    private ActionBarMenuItem chatButton;
    /**
     * How far the header is expanded, in pixels, from 0 (collapsed) to dp(90) (fully expanded).
     * updateScrollOffset reads it from the first list row, and setAnimationProgress overwrites it
     * on each transition frame.
     */
    private int scrollOffset;
    /**
     * Target that setAnimationProgress scales by progress. It is dp(90) when opening and the
     * current scrollOffset when closing, so the header grows from 0 on open and shrinks back to 0
     * on close.
     */
    private int animationOffset;
    /**
     * Checked in onFragmentDestroy to decide whether the NearbyCache distances are cleared.
     */
    private boolean firstOpen = true;
    /**
     * Adapter positions of the menu rows. recomputeRows resets every one to -1, which matches no
     * adapter position, so a missing row is skipped by the click handler, isEnabled and the
     * binder.
     */
    private int notificationsRow;
    private int sharedMediaRow;
    private int blacklistRow;
    private int shareContactRow;
    private int removeFriendRow;
    private int usernameRow;
    private int starFriendRow;
    private int walletRow;
    private int addToGroupRow;
    private int botAboutRow;
    private int searchRow;
    /**
     * User id from the arguments. With 0, onFragmentCreate returns false and isEnabled disables
     * every row.
     */
    private int userId;
    /**
     * Optional dialog id from the arguments. When non-zero it is used instead of userId for the
     * mute state, the media count match and the shared media screen, and its upper 32 bits name
     * the encrypted chat.
     */
    private long dialogId;
    /**
     * When non-zero, createView adds a bottom bar that opens the member-rights sheet for this
     * chat.
     */
    private int banChatId;
    /**
     * Hides the add, call and chat menu items and the floating action buttons.
     */
    private boolean privateBanned;
    private boolean isBlocked = false;
    private boolean isStarFriend = false;
    private boolean isSelf = false;
    /**
     * Total number of adapter rows, shadow spacers included, as counted by recomputeRows.
     */
    private int itemCount = 0;

    /**
     * Set only by a forward transition that uses the custom animation. While it is set,
     * updateScrollOffset does nothing and updateHeaderLayout leaves the list margin alone, so only
     * the animation moves scrollOffset.
     */
    private boolean transitionRunning;
    /**
     * Records that userProfileChanged arrived during a transition, so onTransitionAnimationEnd
     * rebuilds the menu afterwards.
     */
    private boolean pendingRefresh;
    /**
     * Set through enableAnimations. It gates the custom transition and the shadow flag updates in
     * updateScrollOffset.
     */
    private boolean animationsEnabled;
    private float animationProgress;
    /**
     * Height of the final shadow row. It starts at dp(7) and only grows in updateHeaderLayout, so
     * the list can scroll far enough to collapse the header even when there are few rows.
     */
    private int bottomInsetPx = AndroidUtilities.dp(7);

    private AvatarDrawable avatarDrawable;
    private BackupImageView avatarView;
    private SimpleTextView nameView;
    private TextView statusView;
    private ImageView starIcon;
    private LinearLayout titleContainer;
    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    private HeaderBackgroundView headerBackground;
    private ActionButtonsView actionButtons;

    /**
     * Cached user. It is reread from MessagesController on user, contact, profile and star
     * notifications.
     */
    private TLRPC.User user;
    /**
     * Set from userInfoLoaded. shareBot uses its user_id to look up the about text.
     */
    private TLRPC.ChatInfo userFull;
    /**
     * Set by loadUserFullInfo. It supplies the location and the country code for the status line.
     */
    private TLRPC2.UserFull userFullInfo;
    /**
     * Non-null only when dialog_id names an encrypted chat. It adds the newMessagesReceived
     * observer and the premium drawable next to the name.
     */
    private TLRPC.EncryptedChat encryptedChat;
    /**
     * Participant record for chat_id or ban_chat_id, loaded asynchronously. Its banned_rights
     * prefill the rights sheet.
     */
    private TLRPC.ChatFullInfo chatParticipant;
    private SettingDM settingDM;
    /**
     * Starts true. With animations enabled, updateScrollOffset sets it to scrollOffset != 0. The
     * custom transition and the transitionRunning flag apply only while it is true.
     */
    private boolean showActionBarShadow = true;
    private boolean botLoading;

    /**
     * Sent to the moments controller in onFragmentDestroy whenever it is non-null.
     */
    Contact.PrivateSetting.Builder privateSettingBuilder = Contact.PrivateSetting.newBuilder();

    public BotProfileActivity(Bundle args) {
        super(args);
    }

    public static void ignoreError(Throwable throwable) {
    }

    private static void ignoreErrorSilently(Throwable throwable) {
    }

    public static void startAnimation(AnimatorSet animatorSet) {
        animatorSet.start();
    }

    private static void startAnimatorSet(AnimatorSet animatorSet) {
        animatorSet.start();
    }

    /**
     * Scales and fades the add, call and chat menu items together, where 1 means fully shown and 0
     * hidden. The null checks are needed because updateActionButtons creates each item only for
     * some users.
     */
    private void setHeaderButtonsProgress(float progress) {
        if (addButton != null) {
            addButton.setScaleX(progress);
            addButton.setScaleY(progress);
            addButton.setAlpha(progress);
        }
        if (callButton != null) {
            callButton.setScaleX(progress);
            callButton.setScaleY(progress);
            callButton.setAlpha(progress);
        }
        if (chatButton != null) {
            chatButton.setScaleX(progress);
            chatButton.setScaleY(progress);
            chatButton.setAlpha(progress);
        }
        // At exactly 1 each item also gets a spring from scale 0.9 with start velocity 1.1 on both
        // axes. A damping ratio of 0.3 is below 1, so the scale overshoots 1 and settles, which
        // gives a small bounce when the items reappear.
        if (progress == 1.0f) {
            if (addButton != null) {
                SpringAnimation spring = new SpringAnimation(addButton, DynamicAnimation.SCALE_X, 1.0f).setStartValue(0.9f).setStartVelocity(1.1f);
                spring.getSpring().setDampingRatio(0.3f);
                spring.start();

                SpringAnimation spring2 = new SpringAnimation(addButton, DynamicAnimation.SCALE_Y, 1.0f).setStartValue(0.9f).setStartVelocity(1.1f);
                spring2.getSpring().setDampingRatio(0.3f);
                spring2.start();
            }
            if (callButton != null) {
                SpringAnimation spring = new SpringAnimation(callButton, DynamicAnimation.SCALE_X, 1.0f).setStartValue(0.9f).setStartVelocity(1.1f);
                spring.getSpring().setDampingRatio(0.3f);
                spring.start();

                SpringAnimation spring2 = new SpringAnimation(callButton, DynamicAnimation.SCALE_Y, 1.0f).setStartValue(0.9f).setStartVelocity(1.1f);
                spring2.getSpring().setDampingRatio(0.3f);
                spring2.start();
            }
            if (chatButton != null) {
                SpringAnimation spring = new SpringAnimation(chatButton, DynamicAnimation.SCALE_X, 1.0f).setStartValue(0.9f).setStartVelocity(1.1f);
                spring.getSpring().setDampingRatio(0.3f);
                spring.start();

                SpringAnimation spring2 = new SpringAnimation(chatButton, DynamicAnimation.SCALE_Y, 1.0f).setStartValue(0.9f).setStartVelocity(1.1f);
                spring2.getSpring().setDampingRatio(0.3f);
                spring2.start();
            }
        }
    }

    /**
     * Reads the header expansion from the list. The list has top padding dp(90) and clipToPadding
     * off, so at rest row 0 has top dp(90) and scrollOffset is dp(90). Scrolling up lowers it, and
     * once row 0 is above the top or out of view it is 0. Does nothing while a transition animates
     * scrollOffset.
     */
    private void updateScrollOffset() {
        if (listView.getChildCount() <= 0 || transitionRunning) {
            return;
        }
        View child = listView.getChildAt(0);
        RecyclerListView.ListViewHolder holder = (RecyclerListView.ListViewHolder) listView.findContainingViewHolder(child);
        int top = child.getTop();
        int newOffset = 0;
        // Example: after scrolling 30 dp, row 0's top is dp(60), so newOffset is dp(60). If the
        // first attached child is some later row, newOffset stays 0 and the header is collapsed.
        if (top >= 0 && holder != null && holder.getAdapterPosition() == 0) {
            newOffset = top;
        }
        // Only a real change redraws the header background and lays out the header, so scroll
        // ticks that leave the header unchanged cost nothing.
        if (scrollOffset != newOffset) {
            scrollOffset = newOffset;
            headerBackground.invalidate();
            if (animationsEnabled) {
                showActionBarShadow = scrollOffset != 0;
            }
            updateHeaderLayout();
        }
    }

    /**
     * Rebuilds the right-hand menu from scratch on each call, so it can simply be run again after
     * contact, block or profile changes. Without a user id or a cached user the menu stays empty.
     */
    private void updateActionButtons() {
        ActionBarMenu menu = actionBar.getRightMenu();
        menu.clearItems();

        if (userId == 0) {
            return;
        }

        if (user == null) {
            return;
        }
        // For other users: when privateBanned is set only the edit item can appear. Otherwise the
        // add item goes to non-contact non-bots, the call item appears only when the cached full
        // user allows calls, and the chat item always appears.
        if (getUserConfig().getClientUserId() != userId) {
            if (!privateBanned) {
                if (!user.contact && !user.bot) {
                    addButton = menu.addItem(ADD_ACTION_ID, R.drawable.btn_personallist_add_b);
                }

                TLRPC.TLUserFull userFull = getMessagesController().getUserFull(userId);
                if (userFull != null && userFull.phone_calls_available) {
                    callButton = menu.addItem(CALL_ACTION_ID, R.drawable.btn_personallist_call_b);
                }

                chatButton = menu.addItem(CHAT_ACTION_ID, R.drawable.btn_personallist_chat_b);
            }

            if (user.contact) {
                editButton = menu.addItem(EDIT_ACTION_ID, R.drawable.btn_personallist_edit);
            }

            // New items must start at the scale the header already implies. Example: scrollOffset
            // dp(45) gives 0.5, and 1 - 0.5 / 0.65 ≈ 0.23. From 0.65 upward the items get 0 and
            // stay hidden.
            float progress = (float) scrollOffset / AndroidUtilities.dp(90);
            setHeaderButtonsProgress(progress < 0.65f ? 1f - progress / 0.65f : 0);
        } else {
            // On one's own profile only the chat item is offered.
            chatButton = menu.addItem(CHAT_ACTION_ID, R.drawable.btn_personallist_chat_b);

            float progress = (float) scrollOffset / AndroidUtilities.dp(90);
            setHeaderButtonsProgress(progress < 0.65f ? 1f - progress / 0.65f : 0);
        }
        // Bots also get an overflow item holding Share and add-to-home-screen.
        if (user.bot) {
            ActionBarMenuItem other = menu.addItem(OTHER_ACTION_ID, R.drawable.ic_ab_other);
            other.addSubItem(SHARE_ACTION_ID, LocaleController.getString("Share", R.string.Share));
            other.addSubItem(SHORTCUT_ACTION_ID, LocaleController.getString("addToMainScreen", R.string.AddToBMainPage));
        }
    }

    /**
     * Defers the scroll and header recalculation to just before the next frame, when the views
     * have their new sizes. The listener removes itself after one run and returns true so that
     * frame is still drawn. Nothing happens before createView has built the view.
     */
    private void updateOnPreDraw() {
        if (fragmentView == null) {
            return;
        }
        fragmentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (fragmentView != null) {
                    updateScrollOffset();
                    updateHeaderLayout();
                    fragmentView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    private void createShortcut(long did) {
        AndroidUtilities.addShortcut(currentAccount, getParentActivity(), did);
    }

    /**
     * A configuration change alters view sizes, so the header is recomputed on the next pre-draw.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateOnPreDraw();
    }

    @Override
    protected AnimatorSet onCustomTransitionAnimation(boolean isOpen, final Runnable callback) {
        if (!animationsEnabled || !showActionBarShadow) {
            return null;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(180);
        listView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (isOpen) {
            // Opening grows the header from collapsed to fully expanded, since
            // setAnimationProgress sets scrollOffset = dp(90) × progress. Progress is set to 0
            // first so the first frame already shows the start state.
            animationOffset = AndroidUtilities.dp(90);
            setAnimationProgress(0);

            ArrayList<Animator> animators = new ArrayList<>();
            // ObjectAnimator finds the animationProgress setter and getter by name through
            // reflection, which is why both carry @Keep.
            animators.add(ObjectAnimator.ofFloat(this, "animationProgress", 0.0f, 1.0f));

            animatorSet.playTogether(animators);
        } else {
            // Closing shrinks the header from wherever the user left it. Example: scrollOffset
            // dp(40) falls to 0 as progress goes from 1 to 0.
            animationOffset = scrollOffset;

            ArrayList<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(this, "animationProgress", 1.0f, 0.0f));

            animatorSet.playTogether(animators);
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listView.setLayerType(View.LAYER_TYPE_NONE, null);
                callback.run();
            }
        });

        animatorSet.setInterpolator(new DecelerateInterpolator());

        // The start is posted 50 ms later on the UI thread, while the set is returned at once so
        // the caller holds it before it runs.
        AndroidUtilities.runOnUIThreadDelayed(animatorSet::start, 50);
        return animatorSet;
    }

    @Override
    public void onDialogDismiss(Dialog dialog) {
        // Stops any fling still running when a dialog closes.
        if (listView != null) {
            listView.stopScroll();
        }
    }

    @Override
    public boolean onFragmentCreate() {
        userId = arguments.getInt("user_id", 0);
        int chatId = arguments.getInt("chat_id", 0);

        privateBanned = arguments.getBoolean("privateBanned");
        banChatId = arguments.getInt("ban_chat_id", 0);

        if (userId != 0) {
            dialogId = arguments.getLong("dialog_id", 0);
            if (dialogId != 0) {
                // The encrypted chat id sits in the upper 32 bits. Example: dialog id 5 << 32 =
                // 21474836480 shifts back to 5. The shortcut menu builds the same form in reverse.
                encryptedChat = getMessagesController().getEncryptedChat((int) (dialogId >> 32));
            }

            user = getMessagesController().getUser(userId);
            if (user == null) {
                return false;
            }

            // On one's own profile recomputeRows builds nothing but a single shadow row.
            isSelf = userId == getUserConfig().getClientUserId();

            getNotificationCenter().addObserver(this, NotificationCenter.userUpdated);
            getNotificationCenter().addObserver(this, NotificationCenter.contactsUpdated);
            getNotificationCenter().addObserver(this, NotificationCenter.blockedUsersChanged);
            getNotificationCenter().addObserver(this, NotificationCenter.userInfoLoaded);
            getNotificationCenter().addObserver(this, NotificationCenter.userProfileChanged);
            if (encryptedChat != null) {
                getNotificationCenter().addObserver(this, NotificationCenter.newMessagesReceived);
            }

            isBlocked = getMessagesController().blockedUsers.contains(userId);

            // botLoading records that the bot profile request below was issued.
            if (user.bot) {
                botLoading = true;
                getFileLoader().loadUserProfile(user.id, true, classGuid);
            }

            loadUserFullInfo();

            // The participant in chat_id is requested only when it is not known yet. The reply
            // sets chatParticipant and recounts the rows on the UI thread.
            if (chatId != 0 && chatParticipant == null) {
                TLRPC.Chat chat = getMessagesController().getChat(chatId);
                if (chat != null) {
                    getMessagesController().loadChatForUser(chat, getMessagesController().getUser(userId),
                            (response, error) -> loadParticipantAndRefresh(response, error));
                }
            }

            // Requests media counts. The answer comes back as mediaCountsLoaded and rebinds the
            // shared media row.
            SharedMediaType.getInstance(currentAccount).getMediaCount(userId, SharedMediaType.ALL, classGuid, true);

            getNotificationCenter().addObserver(this, NotificationCenter.mediaCountsLoaded);
            getNotificationCenter().addObserver(this, NotificationCenter.userUpdated);
            getNotificationCenter().addObserver(this, NotificationCenter.closeChats);

            getNotificationCenter().addObserver(this, NotificationCenter.userDetailsChanged);
            getNotificationCenter().addObserver(this, NotificationCenter.starFriendUpdated);

            recomputeRows();

            return true;
        }
        return false;
    }

    @Override
    public ActionBarView createActionBar(Context context) {
        ActionBarView actionBar = new ActionBarView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return super.onTouchEvent(event);
            }
        };
        actionBar.setThemeBackground(AvatarDrawable.getProfileBackColor(5), false);
        actionBar.setIconColor(Theme.getColor("actionBarWhiteIcon"), false);
        actionBar.setIconColor(Theme.getColor("actionBarActionModeDefaultIcon"), true);
        actionBar.setBackDrawable(new BackDrawable(false));
        actionBar.setBackEnabled(false);
        actionBar.setAnimationsEnabled(false);
        actionBar.setStatusBarEnabled(true);
        return actionBar;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.mediaCountsLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.userUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
        getNotificationCenter().removeObserver(this, NotificationCenter.starFriendUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.userDetailsChanged);
        if (userId != 0) {
            getNotificationCenter().removeObserver(this, NotificationCenter.contactsUpdated);
            getNotificationCenter().removeObserver(this, NotificationCenter.blockedUsersChanged);
            getNotificationCenter().removeObserver(this, NotificationCenter.userInfoLoaded);
            getNotificationCenter().removeObserver(this, NotificationCenter.userProfileChanged);
            getMessagesController().removeLoadingUser(userId);
            getMessagesController().unsubscribeUserStatus(userId);
            if (encryptedChat != null) {
                getNotificationCenter().removeObserver(this, NotificationCenter.newMessagesReceived);
            }
        }
        if (firstOpen) {
            NearbyCache.Companion.clearDistances();
        }
        if (privateSettingBuilder != null) {
            savePrivateSettings(privateSettingBuilder);
        }
    }

    public void sendContactToDialogs(final ArrayList<Long> dids, int type) {
        TLRPC.User contact = getMessagesController().getUser(userId);
        LoadingDialog dialog = new LoadingDialog(getParentActivity());
        showDialog(dialog);
        if (type == 0) {
            for (long did : dids) {
                getSendMessagesHelper().sendContact(contact, did, null, null, null);
            }
        } else if (type == 1) {
            String link = "https://" + MessagesController.linkPrefix + "/" + contact.username;
            for (long did : dids) {
                getSendMessagesHelper().sendMessage(link, did, null, null, false, null, null, null);
            }
        }
        dialog.restartAnimation();
    }

    @Override
    public View createView(Context ctx) {
        Theme.initResources(ctx);
        hasActionBar = true;
        scrollOffset = AndroidUtilities.dp(90);
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(final int id) {
                if (getParentActivity() == null) {
                    return;
                }
                // Id -1 is the back item.
                if (id == -1) {
                    finishFragment();
                } else if (id == SHARE_ACTION_ID) {
                    shareBot();
                } else if (id == SHORTCUT_ACTION_ID) {
                    try {
                        long did = 0;
                        // Builds the shortcut's dialog id: the encrypted chat id shifted into the
                        // upper 32 bits, otherwise the plain user id. With neither there is no
                        // target and nothing is done.
                        if (encryptedChat != null) {
                            did = ((long) encryptedChat.id) << 32;
                        } else if (userId != 0) {
                            did = userId;
                        } else {
                            return;
                        }
                        // When a shortcut already exists the add call still runs, followed by a
                        // toast asking the user to delete the old one.
                        if (AndroidUtilities.shortcutExists(currentAccount, did)) {
                            AndroidUtilities.addShortcut(currentAccount, getParentActivity(), did);
                            AndroidUtilities.showToast(LocaleController.getString("CreateSortcutHasExsitsPleaseDelete", R.string.CreateSortcutHasExsitsPleaseDelete));
                        } else {
                            createShortcut(did);
                        }
                    } catch (Exception e) {
                        FileLog.logError(e);
                    }
                } else if (id == ADD_ACTION_ID) {
                    // Taps on a menu item that the header has shrunk below 0.2 scale are ignored,
                    // since the item is then nearly invisible.
                    if (addButton.getScaleX() > 0.2) {
                        addContact();
                    }
                } else if (id == EDIT_ACTION_ID) {
                    if (editButton.getScaleX() > 0.2) {
                        // One's own profile opens the profile editor. Anyone else opens the
                        // contact editor with the user id.
                        if (getContactsController().isSelfUser(userId)) {
                            presentFragment(new ProfileEditFragment());
                        } else {
                            Bundle args = new Bundle();
                            args.putInt("user_id", userId);
                            presentFragment(new EditContactFragment(args));
                        }
                    }
                } else if (id == CALL_ACTION_ID) {
                    if (callButton.getScaleX() > 0.2 && user != null) {
                        VoipHelper.startCall(BotProfileActivity.this, user);
                    }
                } else if (id == CHAT_ACTION_ID) {
                    openConversation(false);
                }
            }
        });
        updateActionButtons();

        adapter = new ListAdapter(ctx);

        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setSmall(true);

        fragmentView = new FrameLayout(ctx) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }

            // Each layout pass recomputes scrollOffset from the list, so the header follows the
            // list after any relayout.
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                updateScrollOffset();
            }
        };
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        listView = new RecyclerListView(ctx, null, null) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        // The item animator, layout animation and predictive animations are all off, so rebinding
        // through notifyDataSetChanged changes rows in place. clipToPadding off lets rows draw
        // inside the dp(90) top padding that the expanded header covers.
        listView.setTag(6);
        listView.setVerticalScrollBarEnabled(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);

        layoutManager = new LinearLayoutManager(ctx) {

            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setGlowColor(AvatarDrawable.getDefaultColor(5));
        listView.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
        listView.setAdapter(adapter);
        // Dispatches on the row positions from recomputeRows. A position that matches none of them
        // goes to openDialogPicker, which acts only on the username row.
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                if (getParentActivity() == null) {
                    return;
                }
                if (position == walletRow) {
                    presentFragment(new DigitalWalletActivity());
                } else if (position == blacklistRow) {
                    // Blocks or unblocks at once, and unblocking a bot also sends /start to it.
                    // isBlocked itself changes only when blockedUsersChanged arrives.
                    if (user == null || !(view instanceof MenuItemCell)) {
                        return;
                    }
                    MenuItemCell cell = (MenuItemCell) view;
                    if (!isBlocked) {
                        getMessagesController().blockUser(userId);
                    } else {
                        getMessagesController().unblockUser(userId);
                        if (user.bot) {
                            getSendMessagesHelper().sendMessage("/start", userId, null, null, false, null, null, null);
                        }
                    }
                    cell.showSwitch(isBlocked);
                } else if (position == sharedMediaRow) {
                    Bundle args = new Bundle();
                    // The shared media screen gets dialogId when there is one, otherwise the user
                    // id.
                    if (userId != 0) {
                        args.putLong("dialog_id", dialogId != 0 ? dialogId : userId);
                    }
                    SharedMediaView fragment = new SharedMediaView(args);
                    presentFragment(fragment);
                } else if (position == notificationsRow) {
                    MenuItemCell cell = (MenuItemCell) view;
                    // The switch shows the muted state: a muted dialog is unmuted and its switch
                    // cleared, anything else is muted and its switch set. dialogId wins over
                    // userId, so an encrypted chat keeps its own mute state.
                    long did = 0;
                    if (dialogId != 0) {
                        did = dialogId;
                    } else if (userId != 0) {
                        did = userId;
                    }
                    if (getNotificationsController().isDialogMuted(did)) {
                        cell.showSwitch(false);
                        getMessagesController().unmuteDialog(did);
                    } else {
                        cell.showSwitch(true);
                        getMessagesController().muteDialog(did);
                    }
                } else if (position == removeFriendRow) {
                    if (user == null) {
                        return;
                    }
                    if (getParentActivity() == null) {
                        return;
                    }
                    AlertDialog2.AlertDialogBuilder builder1 = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                    // Confirming deletes the user from contacts and closes this profile. Cancel
                    // only closes the dialog.
                    builder1.setPositiveButton(LocaleFormatter.formatString("AreYouSureDeleteContact", R.string.AreYouSureDeleteContact, builder1, "AppName", R.string.AppName, "OK", R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ArrayList<TLRPC.User> users = new ArrayList<>();
                            users.add(user);
                            getContactsController().deleteContacts(users);
                            finishFragment();
                        }
                    });
                    builder1.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                    showDialog(builder1.create());
                } else if (position == shareContactRow) {
                    ShareFragment fragment = new ShareFragment();
                    fragment.setSelectionCallback(dids -> sendContactToDialogs(dids, 0));
                    presentFragment(fragment);
                } else if (position == starFriendRow) {
                    if (view instanceof MenuItemCell) {
                        MenuItemCell cell = (MenuItemCell) view;
                        isStarFriend = !cell.isSwitchChecked();
                        cell.showSwitch(isStarFriend);
                        AndroidUtilities.runOnUIThreadDelayed(() -> setStarFriend(isStarFriend), 200);
                    }
                } else if (position == addToGroupRow) {
                    // Asks for up to 100 chats starting at max id 0, then opens a group picker
                    // (dialogsType 4) that leaves out every returned chat. Picking groups calls
                    // addBotToChats with the same loading dialog. An empty input user ends it
                    // before any request is sent.
                    LoadingDialog dialog = new LoadingDialog(getParentActivity());

                    final TLRPC.ChatHistoryRequest req = new TLRPC.ChatHistoryRequest();
                    req.user_id = getMessagesController().getInputUser(userId);
                    if (req.user_id instanceof TLRPC.TL_inputUserEmpty) {
                        dialog.dismiss();
                        return;
                    }
                    req.limit = 100;
                    req.max_id = 0;

                    // the loading dialog only shows up if the request takes longer than 150 ms
                    final Disposable flowable = io.reactivex.Observable.timer(150, TimeUnit.MILLISECONDS).compose(RxTransformers.ioMainTransformer()).subscribe(it -> showDialog(dialog), Throwable::printStackTrace);
                    final int reqId = getConnectionsManager().sendRequest(req, (response, error) -> {
                        // The reply is handled on the UI thread. The timer is disposed first so a
                        // fast reply never shows the dialog, and the dialog is dismissed in case
                        // it already appeared. On error only the dialog goes away.
                        AndroidUtilities.runOnUIThread(() -> {
                            flowable.dispose();
                            dialog.dismiss();
                            if (error == null) {
                                TLRPC.ChatsResponse res = (TLRPC.ChatsResponse) response;
                                // The returned chats go into the cache before the picker opens, so
                                // their ids can be skipped there.
                                getMessagesController().putChats(res.chats, false);
                                ShareFragment fragment = new ShareFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("dialogsType", 4);
                                bundle.putString("slogan", LocaleController.getString("addToGroup", R.string.addToGroup));
                                bundle.putString("searchHint", LocaleController.getString("SearchGroup", R.string.SearchGroups));
                                bundle.putString("sendText", LocaleController.getString("Add", R.string.Add));
                                fragment.setArguments(bundle);
                                ArrayList<Integer> ignoreChatIds = new ArrayList<>();
                                for (TLRPC.Chat chat : res.chats) {
                                    ignoreChatIds.add(chat.id);
                                }
                                fragment.setIgnoreChatIds(ignoreChatIds);
                                fragment.setSelectionCallback(dids -> {
                                    addBotToChats(dialog, dids);
                                });
                                presentFragment(fragment);
                            }
                        });
                    });
                    // Binds the request to this fragment's classGuid.
                    getConnectionsManager().bindRequestToGuid(reqId, classGuid);
                } else if (position == searchRow) {
                    openConversation(true);
                } else {
                    openDialogPicker(position);
                }
            }
        });

        listView.setOnItemLongClickListener((view, position) -> onListItemLongClick(view, position));
        // With a ban chat id, a 51 dp bar at the bottom opens the member-rights sheet. The
        // participant is requested here too if onFragmentCreate did not already have it.
        if (banChatId != 0) {
            if (chatParticipant == null) {
                TLRPC.Chat chat = getMessagesController().getChat(banChatId);
                if (chat != null) {
                    getMessagesController().loadChatForUser(chat, getMessagesController().getUser(userId),
                            (response, error) -> loadParticipant(response, error));
                }
            }

            FrameLayout bottomView = new FrameLayout(ctx) {
                @Override
                protected void onDraw(Canvas canvas) {
                    // Draws the divider drawable along the top edge, then fills the rest of the
                    // bar with the divider paint.
                    int h = Theme.dividerDrawable.getIntrinsicHeight();
                    Theme.dividerDrawable.setBounds(0, 0, getMeasuredWidth(), h);
                    Theme.dividerDrawable.draw(canvas);
                    canvas.drawRect(0, h, getMeasuredWidth(), getMeasuredHeight(), Theme.dividerPaint);
                }
            };
            bottomView.setWillNotDraw(false);
            frameLayout.addView(bottomView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 51, Gravity.LEFT | Gravity.BOTTOM));

            bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is prefilled with the loaded participant's banned rights, or none
                    // if the participant has not arrived yet. Any change removes this profile from
                    // the stack.
                    MemberRightsSheet rightsSheet = new MemberRightsSheet(userId, banChatId, null, chatParticipant != null ? chatParticipant.banned_rights : null, 1, true);
                    rightsSheet.setDelegate(new MemberRightsSheet.Delegate() {
                        @Override
                        public void onRightsChanged(int rights, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned, String rank) {
                            removeSelfFromStack();
                        }
                    });
                    presentFragment(rightsSheet);
                }
            });

            TextView textView = new TextView(ctx);
            textView.setTextColor(Theme.getColor("windowBackgroundWhiteRedText"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            textView.setText(LocaleController.getString("BanFromTheGroup", R.string.BanFromTheGroup));
            bottomView.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 1, 0, 0));

            // Top padding dp(90) is the room the expanded header takes above row 0, and
            // updateScrollOffset reads it back from that row's top. The 48 dp bottom padding and
            // glow offset keep the last rows clear of the ban bar.
            listView.setPadding(0, AndroidUtilities.dp(90), 0, AndroidUtilities.dp(48));
            listView.setBottomGlowOffset(AndroidUtilities.dp(48));
        } else {
            listView.setPadding(0, AndroidUtilities.dp(90), 0, 0);
        }

        headerBackground = new HeaderBackgroundView(ctx);
        headerBackground.setBackgroundColor(AvatarDrawable.getDefaultColor(5));
        frameLayout.addView(headerBackground);

        frameLayout.addView(actionBar);

        avatarView = new BackupImageView(ctx);
        avatarView.setRoundRadius(AndroidUtilities.dp(21));
        avatarView.setPivotX(0);
        avatarView.setPivotY(0);
        // A 42 dp round avatar pinned top-left with its pivot at 0,0, so the scale set in
        // updateHeaderLayout grows it right and down from its corner.
        frameLayout.addView(avatarView, LayoutHelper.createFrame(42, 42, Gravity.TOP | Gravity.LEFT, 64, 0, 0, 0));
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the big photo in the photo viewer, with photoViewerProvider supplying the
                // avatar as the start and end place of the transition.
                if (userId != 0) {
                    TLRPC.User user = getMessagesController().getUser(userId);
                    if (user == null || user.photo == null || user.photo.photo_big == null) {
                        return;
                    }
                    PhotoViewer.getInstance().setParentActivity(getParentActivity());
                    PhotoViewer.getInstance().openPhoto(user.photo.photo_big, photoViewerProvider);
                }
            }
        });

        titleContainer = new LinearLayout(ctx);
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        // The title's top in dp is half the action bar height plus the status bar height, minus 9.
        // The status bar pixels are turned into dp first so they can be added to the dp action bar
        // height.
        int statusBarDp = AndroidUtilities.px2dp(actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0.0f);
        int titleTop = ActionBarView.getActionBarHeightDp() / 2 + statusBarDp - 9;
        frameLayout.addView(titleContainer, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 118, titleTop, 48, 0));

        nameView = new SimpleTextView(ctx, null);
        nameView.setTextColor(Theme.getColor("profile_title"));
        nameView.setTextSize(18);
        nameView.setGravity(Gravity.LEFT);
        nameView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        nameView.setLetterSpacing(-AndroidUtilities.dp(1.3f));
        titleContainer.addView(nameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        statusView = new TextView(ctx);
        statusView.setMaxLines(1);
        statusView.setEllipsize(TextUtils.TruncateAt.END);
        statusView.setTextColor(Theme.getColor("profile_title"));
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusView.setGravity(Gravity.LEFT);
        titleContainer.addView(statusView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        starIcon = new ImageView(ctx);
        starIcon.setImageDrawable(Theme.starIconDrawable);
        // The star starts at scale 0. updateHeaderLayout then sets its scale and alpha from the
        // expansion fraction.
        starIcon.setScaleX(0);
        starIcon.setScaleY(0);
        starIcon.setImageAlpha(255);
        frameLayout.addView(starIcon, LayoutHelper.createFrame(14, 14, Gravity.RIGHT | Gravity.TOP, 0, titleTop, 15, 0));

        actionButtons = new ActionButtonsView(ctx);
        // Floating buttons report their child index as the position: 0 add, 1 call, 2 chat.
        actionButtons.setItemClickListener((parent, view, position, id) -> onActionButtonClick(parent, view, position, id));
        frameLayout.addView(actionButtons, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT, 0, 0, 15, 0));

        // Places the header views once before the first scroll event. Each later scroll recomputes
        // the offset through updateScrollOffset.
        updateHeaderLayout();
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateScrollOffset();
            }
        });

        adapter.notifyDataSetChanged();

        // The snack view is added last so it draws above everything. UsernameCopyListener shows
        // its copy message there.
        snackView = new SnackView(ctx);
        frameLayout.addView(snackView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));

        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, final Object... args) {
        if (id == NotificationCenter.userUpdated) {
            user = getMessagesController().getUser(userId);

            // Bits 1, 2 and 4 of the mask rebuild the subtitle, the rows and the list. Bit 0x400
            // refreshes only the subtitle.
            int mask = (Integer) args[0];
            if (userId != 0) {
                if ((mask & 2) != 0 || (mask & 1) != 0 || (mask & 4) != 0) {
                    updateSubtitle();
                    recomputeRows();
                    adapter.notifyDataSetChanged();
                }
                if ((mask & 0x400) != 0) {
                    updateSubtitle();
                }
            }
        } else if (id == NotificationCenter.userInfoLoaded) {
            // Only info for this user is taken. The adapter check covers a reply that arrives
            // before createView.
            TLRPC.ChatInfo info = (TLRPC.ChatInfo) args[0];
            if (info.user_id == userId) {
                this.userFull = info;
                recomputeRows();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.contactsUpdated) {
            user = getMessagesController().getUser(userId);
            updateActionButtons();
            ActionButtonsView buttons = this.actionButtons;
            if (buttons != null) {
                buttons.updateButtonVisibility();
            }
            loadUserFullInfo();
        } else if (id == NotificationCenter.mediaCountsLoaded) {
            // The count belongs to this screen when its dialog id matches dialogId, or userId when
            // dialogId is 0.
            long did = (Long) args[0];
            long currentDid = dialogId;
            if (currentDid == 0 && userId != 0) {
                currentDid = userId;
            }
            if (did == currentDid) {
                // Only the shared media row is rebound, found by its adapter position among the
                // attached children. If it is off screen nothing happens, and it picks up the data
                // when it is next bound.
                if (listView != null) {
                    int count = listView.getChildCount();
                    for (int a = 0; a < count; a++) {
                        View child = listView.getChildAt(a);
                        RecyclerListView.ListViewHolder holder = (RecyclerListView.ListViewHolder) listView.getChildViewHolder(child);
                        if (holder.getAdapterPosition() == sharedMediaRow) {
                            adapter.onBindViewHolder(holder, sharedMediaRow);
                            break;
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.blockedUsersChanged) {
            // The menu and floating buttons are rebuilt only when the blocked state really
            // changed.
            boolean newValue = getMessagesController().blockedUsers.contains(userId);
            if (isBlocked != newValue) {
                isBlocked = newValue;
                updateActionButtons();
                ActionButtonsView buttons = this.actionButtons;
                if (buttons != null) {
                    buttons.updateButtonVisibility();
                }
            }
        } else if (id == NotificationCenter.closeChats) {
            removeSelfFromStack();
        } else if (id == NotificationCenter.userProfileChanged) {
            int uid = (Integer) args[0];
            if (uid == userId) {
                user = getMessagesController().getUser(userId);
                // During a transition the menu rebuild waits for onTransitionAnimationEnd, while
                // the floating buttons and rows still update now.
                if (!transitionRunning) {
                    updateActionButtons();
                } else {
                    pendingRefresh = true;
                }
                ActionButtonsView buttons = this.actionButtons;
                if (buttons != null) {
                    buttons.updateButtonVisibility();
                }
                recomputeRows();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.newMessagesReceived) {
            // In the matching encrypted chat, a message that sets the self-destruct timer rebinds
            // the list.
            if (((Long) args[0]).longValue() == dialogId) {
                ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[1];
                for (int a = 0; a < arr.size(); a++) {
                    MessageObject obj = arr.get(a);
                    if (encryptedChat != null) {
                        if (obj.messageOwner.action instanceof TLRPC.TLMessageActionEncryptedMy && obj.messageOwner.action.encryptedAction instanceof TLRPC.TL_decryptedMessageActionSetMessageTTL) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.starFriendUpdated) {
            if (user != null) {
                user = getMessagesController().getUser(userId);
            }
            // args[0] false means the star change failed, so the local flag set by the click is
            // undone and the list rebound.
            boolean r = (boolean) args[0];
            if (!r) {
                isStarFriend = !isStarFriend;
                updateSubtitle();
                adapter.notifyDataSetChanged();
            }
            updateSubtitle();
        } else if (id == NotificationCenter.userDetailsChanged) {
            updateSubtitle();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TLRPC.User user = getMessagesController().getUser(userId);
        if (user == null || getParentActivity() == null) {
            return;
        }
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                VoipHelper.startCall(currentAccount, user, getParentActivity(), getMessagesController().getUserFull(user.id), 1);
            } else {
                VoipHelper.showPermissionDenied(getParentActivity(), null);
            }
        } else if (requestCode == 102) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                VoipHelper.startCall(currentAccount, user, getParentActivity(), getMessagesController().getUserFull(user.id), 2);
            } else {
                if (getParentActivity().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    VoipHelper.showCameraDenied(getParentActivity(), null);
                } else if (getParentActivity().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    VoipHelper.showPermissionDenied(getParentActivity(), null);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateSubtitle();
        updateOnPreDraw();
    }

    /**
     * Maps the positions from recomputeRows onto two view types: 1 for menu rows and 0 for the
     * shadow spacers between them.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        public ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            // Uses the same set of positions as getItemViewType, so only menu rows react to taps
            // and spacers never do. A user id of 0 disables everything.
            return userId != 0 && (position == usernameRow || position == walletRow || position == addToGroupRow || position == botAboutRow || position == shareContactRow || sharedMediaRow == position || position == notificationsRow || position == starFriendRow || position == blacklistRow || position == removeFriendRow || position == searchRow);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == usernameRow || position == walletRow || position == addToGroupRow || position == botAboutRow || position == shareContactRow || sharedMediaRow == position || position == notificationsRow || position == starFriendRow || position == blacklistRow || position == removeFriendRow || position == searchRow) {
                return 1;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new ShadowCell(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 1:
                    view = new MenuItemCell(parent.getContext());
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
                    break;
                case 2:
                    view = new AlbumGridCell(parent.getContext());
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                default:
                    view = new View(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TLRPC.User user = getMessagesController().getUser(userId);
            switch (holder.getItemViewType()) {
                case 0: {
                    // The last position is the bottom spacer, whose height bottomInsetPx can grow.
                    // Every other spacer is 13 dp.
                    if (position == itemCount - 1) {
                        ((ShadowCell) holder.itemView).setHeight(bottomInsetPx);
                    } else {
                        ((ShadowCell) holder.itemView).setHeight(AndroidUtilities.dp(13));
                    }
                    break;
                }
                case 1: {
                    MenuItemCell textCell = (MenuItemCell) holder.itemView;
                    // Cells are recycled across rows, so each bind resets the cell and sets the
                    // divider, arrow and highlight back to defaults before the row sets its own
                    // content.
                    textCell.reset();
                    textCell.setDividerVisible(true);
                    textCell.showArrow(true);
                    textCell.setHighlighted(false);
                    if (position == usernameRow) {
                        String text;
                        // A missing or empty username shows a dash. The username row has no arrow
                        // because a tap there opens the share picker rather than another screen.
                        if (user == null || TextUtils.isEmpty(user.username)) {
                            text = "-";
                        } else {
                            text = user.username;
                        }
                        textCell.showArrow(false);
                        textCell.setLeftTextAndIcon(text, Theme.usernameIconDrawable);
                    } else if (position == walletRow) {
                        textCell.setLeftTextAndIcon(LocaleController.getString("OpenWallet", R.string.OpenWallet), textCell.getContext().getResources().getDrawable(R.drawable.digital_wallet));
                    } else if (position == addToGroupRow) {
                        textCell.setLeftTextAndIcon(LocaleController.getString("addToGroup", R.string.addToGroup), Theme.addToGroupIconDrawable);
                    } else if (position == botAboutRow) {
                        // The about text comes from the bot square data. recomputeRows creates
                        // this row only when that text is non-empty.
                        BotSquareData data = BotSquareController.Companion.getInstance(classGuid, currentAccount).findBotByUid(userId);
                        String about = data != null ? data.getAbout() : null;
                        textCell.setLeftTextAndIcon(about, Theme.aboutIconDrawable);
                    } else if (position == sharedMediaRow) {
                        textCell.setLeftTextAndIcon(LocaleController.getString("SharedMedia", R.string.SharedMedia), Theme.sharedMediaIconDrawable);
                    } else if (position == shareContactRow) {
                        textCell.setLeftTextAndIcon(LocaleController.getString("ShareContact_v1", R.string.ShareContact_v1), Theme.contactIconDrawable);
                    } else if (position == blacklistRow) {
                        textCell.setLeftTextAndIcon(LocaleController.getString("AddToBlackListRow", R.string.AddToBlackListRow), Theme.blacklistIconDrawable);
                        textCell.showSwitch(isBlocked);
                    } else if (position == removeFriendRow) {
                        textCell.setCenterText(LocaleController.getString("RemoveFriend", R.string.RemoveFriend), Theme.getColor("key_personalinfo_icon_red_delete_color"));
                    } else if (position == starFriendRow) {
                        textCell.setLeftTextAndIcon(LocaleController.getString("SetStarFriend", R.string.SetStarFriend), Theme.starFriendIconDrawable);
                        // The star switch follows the cached user's star flag, not isStarFriend.
                        textCell.showSwitch(BotProfileActivity.this.user.star);
                    } else if (position == notificationsRow) {
                        long did = 0;
                        if (dialogId != 0) {
                            did = dialogId;
                        } else if (userId != 0) {
                            did = userId;
                        }
                        textCell.setLeftAndRightText(LocaleController.getString("ProfileMessageNotifications", R.string.ProfileMessageNotifications), "", Theme.notificationIconDrawable);
                        textCell.showSwitch(getNotificationsController().isDialogMuted(did));
                    } else if (position == searchRow) {
                        textCell.setLeftTextAndIcon(LocaleController.getString("SearchChatRecord", R.string.SearchChatRecord), Theme.searchIconDrawable);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Requests the full user. The callback may run off the UI thread, so it only stores the field
     * there and posts the subtitle, row and list refresh to the UI thread. An empty reply or an
     * error leaves everything as it was.
     */
    private void loadUserFullInfo() {
        if (user == null) {
            return;
        }
        getMessagesController().loadFullUser(user, classGuid, true, new UserFullCallback() {
            @Override
            public void onUserFull(Object... args) {
                if (args == null || args.length == 0) {
                    return;
                }
                userFullInfo = (TLRPC2.UserFull) args[0];
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSubtitle();
                        recomputeRows();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onUserFullError(String messge) {
            }
        });
    }

    /**
     * Turns scrollOffset into diff = scrollOffset / dp(90), from 0 (collapsed) to 1 (expanded),
     * and places every header view from it. It runs after each scroll change, on layout, on
     * pre-draw and on every transition frame through setAnimationProgress.
     */
    private void updateHeaderLayout() {
        int exrtraH = actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0;
        int newTop = exrtraH + ActionBarView.getActionBarHeight();
        // The list's top margin is status bar plus action bar height. It is written only when it
        // differs, because setLayoutParams asks for a new layout, and that layout calls back into
        // this method.
        if (listView != null && !transitionRunning) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
            if (layoutParams.topMargin != newTop) {
                layoutParams.topMargin = newTop;
                listView.setLayoutParams(layoutParams);
            }
        }
        float diff = scrollOffset / (float) AndroidUtilities.dp(90);

        int statusBarH = actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0;
        float avatarStartY = statusBarH + ActionBarView.getActionBarHeight() / 2;

        int exStraH = actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0;
        // titleStartY - avatarStartY is how far the title and star move down at full expansion:
        // half the action bar height plus 45 dp, less half the title block's height.
        float titleStartY = exStraH + ActionBarView.getActionBarHeight() + AndroidUtilities.dp(45) - ((float) titleContainer.getMeasuredHeight() / 2);

        // The floating buttons are centred on the header's lower edge, which sits scrollOffset
        // below the action bar.
        actionButtons.setTranslationY(newTop + scrollOffset - (actionButtons.getMeasuredHeight() / 2));

        // Crossfades the two button sets: the floating buttons get (diff - 0.35) / 0.65 and the
        // menu items 1 - diff / 0.65. At diff 0.5 both come out near 0.23. At diff 0.2 the menu
        // items are at about 0.69 and the floating ones at 0. At diff 1 the floating ones reach 1
        // and spring.
        actionButtons.applyProgress(diff > 0.35f ? (diff - 0.35f) / 0.65f : 0);
        setHeaderButtonsProgress(diff < 0.65f ? 1f - diff / 0.65f : 0);

        // The star icon fades and grows with diff, so it is invisible when the header is
        // collapsed.
        starIcon.setImageAlpha((int) (diff * 255.0f));
        starIcon.setScaleX(diff);
        starIcon.setScaleY(diff);
        starIcon.setTranslationX(-AndroidUtilities.dp(29) * diff);
        starIcon.setTranslationY((titleStartY - avatarStartY) * diff + AndroidUtilities.dp(3));
        if (avatarView != null) {
            listView.setTopGlowOffset(scrollOffset);
            float s1 = (1 + diff);
            int start = actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0;
            // At diff 0 the 42 dp avatar is centred in the action bar (half the bar height plus
            // the status bar, minus 21 dp). At diff 1 it moves down by another half bar height
            // plus 27 dp. Math.ceil keeps it on whole pixels.
            float avatarY = AndroidUtilities.density * 27 * diff + (s1 * (ActionBarView.getActionBarHeight() / 2.0f) + start - 21 * AndroidUtilities.density);
            // The avatar grows from 42 to 60 dp: scale 1 at diff 0, 51 / 42 ≈ 1.21 at diff 0.5 and
            // 60 / 42 ≈ 1.43 at diff 1.
            float s2 = 42.0f + 18.0f * diff;
            float sc = s2 / 42.0f;
            avatarView.setScaleX(sc);
            avatarView.setScaleY(sc);
            avatarView.setTranslationX(-AndroidUtilities.dp(47) * diff);
            avatarView.setTranslationY((float) Math.ceil(avatarY));
            // The collapsed title width leaves room for the menu items and the 118 dp left margin,
            // while the expanded width is the bar width less 147 dp. diff picks a point between
            // the two, so 0.5 gives the midpoint.
            int width = actionBar.getMeasuredWidth() - actionBar.getRightMenu().getMeasuredWidth() - AndroidUtilities.dp(118);
            int width2 = actionBar.getMeasuredWidth() - AndroidUtilities.dp(147);
            ViewGroup.LayoutParams layoutParams = titleContainer.getLayoutParams();
            layoutParams.width = (int) (width + (width2 - width) * diff);
            titleContainer.setLayoutParams(layoutParams);

            titleContainer.requestLayout();
            // The status line shrinks from 14 dp text to nothing and fades out as the header
            // collapses.
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * diff);
            statusView.setAlpha(diff);

            titleContainer.setTranslationX(-AndroidUtilities.dp(29) * diff);
            float mask = (titleStartY - avatarStartY) * diff;
            titleContainer.setTranslationY(mask);
        }
        // grow the bottom shadow row so the list can still be scrolled up to the collapsed header
        if (layoutManager.findLastCompletelyVisibleItemPosition() == itemCount - 2 && scrollOffset > 0 && scrollOffset > bottomInsetPx - AndroidUtilities.dp(7)) {
            bottomInsetPx = scrollOffset + AndroidUtilities.dp(7);
            adapter.notifyDataSetChanged();
            updateHeaderLayout();
        }

        // With privateBanned set the floating buttons stay hidden, however far the header expands.
        if (privateBanned) {
            actionButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Positions are the floating button indexes: 0 adds the contact, 1 calls the user when cached,
     * 2 opens the chat.
     */
    private void onActionButtonClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0: {
                addContact();
                break;
            }
            case 1: {
                TLRPC.User user = getMessagesController().getUser(userId);
                if (user != null) {
                    if (getParentActivity() == null) {
                        return;
                    }
                    VoipHelper.startCall(this, user);
                }
                break;
            }
            case 2: {
                openConversation(false);
                break;
            }
        }
    }

    /**
     * When a chat with this user is already in the fragment stack, it goes back there instead of
     * opening a second one, and a true argument first posts openChatSearch. Otherwise a new chat
     * opens if checkCanOpenChat allows it.
     */
    private void openConversation(boolean b) {
        if (getParentActivity() == null) {
            return;
        }
        if (userId != 0) {
            ChatActivity chat = (ChatActivity) parentLayout.getFragmentOfType(ChatActivity.class);
            if (chat != null && chat.getCurrentUser() != null && chat.getCurrentUser().id == userId) {
                if (b) {
                    getNotificationCenter().postNotificationName(NotificationCenter.openChatSearch);
                }
                finishFragment();
            } else {
                TLRPC.User user = getMessagesController().getUser(userId);
                if (user != null && !(user instanceof TLRPC.UserEmpty)) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", userId);
                    if (!getMessagesController().checkCanOpenChat(args, this)) {
                        return;
                    }
                    // After this, closeChats no longer reaches didReceivedNotification, so the
                    // notification cannot remove this profile through removeSelfFromStack.
                    getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
                    presentFragment(FragmentFactory.createFragment(getNotificationCenter(), NotificationCenter.closeChats, new Object[0], args), true);
                }
            }
        }
    }

    /**
     * The loading dialog stays and restarts its animation when the contact check reports true, and
     * is dismissed when it reports false.
     */
    private void addContact() {
        if (getParentActivity() == null) {
            return;
        }
        LoadingDialog dialog = new LoadingDialog(getParentActivity());
        showDialog(dialog);
        getContactsController().checkIsContact(user, new ResultCallback() {
            @Override
            public void onResult(Object... args) {
                if ((Boolean) args[0]) {
                    dialog.restartAnimation();
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    private void savePrivateSettings(Contact.PrivateSetting.Builder privateSettingBuilder) {
        getMomentsController().updatePrivateSetting(privateSettingBuilder, settings -> onPrivateSettingsChanged(settings), new DefaultErrorHandler());
    }

    /**
     * Builds an input user from the id and the cached user's access hash, so the user must still
     * be in cache when the delayed call runs.
     */
    private void setStarFriend(boolean isStarFriend) {
        this.isStarFriend = isStarFriend;
        if (userId != 0) {
            final TLRPC.InputUser inputUser = new TLRPC.TLInputUserContactMy();
            inputUser.user_id = userId;
            inputUser.access_hash = getMessagesController().getUser(userId).access_hash;
            getContactsController().setStarred(this.isStarFriend, inputUser);
        }
    }

    /**
     * Shares a plain-text link through the system chooser, with request code 500. The bot's about
     * text goes in front when userInfoLoaded has arrived and the cached full user has one. An
     * exception is logged and nothing is shared.
     */
    private void shareBot() {
        try {
            TLRPC.User user = getMessagesController().getUser(userId);
            if (user == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            TLRPC.TLUserFull fullInfo = this.userFull != null ? getMessagesController().getUserFull(this.userFull.user_id) : null;
            if (this.userFull != null && fullInfo != null && !TextUtils.isEmpty(fullInfo.about)) {
                intent.putExtra(Intent.EXTRA_TEXT, String.format("%s https://" + MessagesController.linkPrefix + "/%s", fullInfo.about, user.username));
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, String.format("https://" + MessagesController.linkPrefix + "/%s", user.username));
            }
            startActivityForResult(Intent.createChooser(intent, LocaleController.getString("BotShare", R.string.BotShare)), 500);
        } catch (Exception e) {
            FileLog.logError(e);
        }
    }

    /**
     * Is measured as action bar plus status bar plus dp(90) tall, but fills only down to action
     * bar plus status bar plus scrollOffset, so the coloured area follows the header's expansion.
     * The parent layout then draws its fragment overlay at that lower edge.
     */
    private class HeaderBackgroundView extends View {
        private Paint paint = new Paint();

        public HeaderBackgroundView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int start = getMeasuredHeight() - AndroidUtilities.dp(90);
            canvas.drawRect(0, 0, getMeasuredWidth(), start + scrollOffset, paint);
            if (parentLayout != null) {
                parentLayout.drawFragmentOverlay(canvas, start + scrollOffset);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int start = ActionBarView.getActionBarHeight() + (actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0);
            setMeasuredDimension(width, AndroidUtilities.dp(90) + start);
        }

        @Override
        public void setBackgroundColor(int color) {
            // The colour goes to the paint used in onDraw, not to the view background. It
            // invalidates only on a real change, which matters because setAnimationProgress calls
            // this on every frame.
            if (color != paint.getColor()) {
                paint.setColor(color);
                invalidate();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateSubtitle() {
        if (avatarView == null || nameView == null) {
            return;
        }
        String newString = null;
        int connectionState = getConnectionsManager().getConnectionState();
        // Connection states 2, 1, 5 and 4 map to the waiting, connecting, updating and proxy
        // texts. Any other state leaves newString null, and the user's own status is shown
        // instead.
        if (connectionState == 2) {
            newString = LocaleController.getString("WaitingForNetwork", R.string.WaitingForNetwork);
        } else if (connectionState == 1) {
            newString = LocaleController.getString("Connecting", R.string.Connecting);
        } else if (connectionState == 5) {
            newString = LocaleController.getString("Updating", R.string.Updating);
        } else if (connectionState == 4) {
            newString = LocaleController.getString("ConnectingToProxy", R.string.ConnectingToProxy);
        }
        if (userId != 0) {
            TLRPC.User user = getMessagesController().getUser(userId);
            if (user == null) {
                updateOnPreDraw();
                return;
            }

            TLRPC.FileLocation photo = null;
            TLRPC.FileLocation photoBig = null;
            if (user.photo != null) {
                photo = user.photo.photo_small;
                photoBig = user.photo.photo_big;
            }
            avatarDrawable.setInfo(user);
            avatarView.setImage(photo, "50_50", avatarDrawable);

            String newStatus;
            String newName = UserObject.getUserName(user);
            // One's own profile and ordinary users show their formatted status. Bots show the
            // official text when verified and the robot text otherwise.
            if (user.id == getUserConfig().getClientUserId()) {
                newStatus = LocaleController.formatUserStatus(currentAccount, user);
            } else if (this.user.bot) {
                if (user.verified) {
                    newStatus = LocaleController.getString("OfficialBot", R.string.OfficialBot);
                } else {
                    newStatus = LocaleController.getString("robot", R.string.ChatRobot);
                }
            } else {
                newStatus = LocaleController.formatUserStatus(currentAccount, user);
            }

            if (!nameView.getText().equals(newName)) {
                nameView.setText(newName);
            }
            SpannableStringBuilder statusString;
            // For a phone number that splits into parts, the location is the detail info's
            // location, or else the short country name for the first part. Bots never show it, and
            // the chosen text gets emoji drawn at 20 dp.
            String[] arr = AndroidUtilities.splitPhoneNumber(user.phone);
            CharSequence countryString = null;
            if (arr != null && arr.length > 0) {
                String location = null;

                if (userFullInfo != null && userFullInfo.userDetailInfo != null && !TextUtils.isEmpty(userFullInfo.userDetailInfo.getLocation())) {
                    location = userFullInfo.userDetailInfo.getLocation();
                } else {
                    CountryInfo countryInfo = AndroidUtilities.findCountryByPhone(arr[0]);
                    if (countryInfo != null) {
                        location = countryInfo.getShortName();
                    }
                }

                if (!TextUtils.isEmpty(location) && !this.user.bot) {
                    countryString = EmojiUtils.replaceEmoji(AndroidUtilities.normalizeName(location), statusView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
                }
            }

            // The status line is the location, a space if there was one, then either the
            // connection text or the status text. The status text is added only when the view's
            // current text differs from it.
            statusString = new SpannableStringBuilder(countryString == null ? "" : countryString);
            if (newString != null) {
                statusString.append(countryString != null ? " " : "").append(newString);
            } else {
                if (!statusView.getText().equals(newStatus)) {
                    statusString.append(countryString != null ? " " : "").append(newStatus);
                }
            }

            statusView.setText(statusString);

            Drawable premium = this.encryptedChat != null ? Theme.premiumDrawable : null;
            VerifiedDrawable verifiedDrawable = null;
            // The id rule here matches the one in recomputeRows that drops the block row.
            if (user.verified || this.user.bot && this.user.id % 1000 == 0 || this.user.id == 10100822) {
                verifiedDrawable = new VerifiedDrawable(Theme.verifiedBackground, Theme.verifiedForeground);
            }
            nameView.setPremiumDrawable(premium);
            nameView.setVerifiedDrawable(verifiedDrawable);

            // The avatar is hidden while the photo viewer shows its big photo. willHidePhotoViewer
            // shows it again.
            avatarView.getImageReceiver().setVisible(!PhotoViewer.getInstance().isShowingImage(photoBig), false);
            starIcon.setVisibility(user.star ? View.VISIBLE : View.GONE);

            // The flag for the detail info's country code goes left of the status text, except for
            // bots and special users.
            if (userFullInfo != null && userFullInfo.userDetailInfo != null && getParentActivity() != null && !user.bot && !UserObject.isSpecialUser(user)) {
                Drawable drawable = AndroidUtilities.getCountryFlag(getParentActivity(), userFullInfo.userDetailInfo.getCountryCode());
                statusView.setCompoundDrawables(drawable, null, null, null);
                statusView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
            }

            updateOnPreDraw();
        }
    }

    /**
     * Lets the photo viewer animate from and back to the avatar. A location matches only when
     * local_id, volume_id and dc_id all equal those of the user's big photo. A match returns the
     * avatar's window position, image receiver, current bitmap as thumbnail and current scale.
     * Anything else returns null.
     */
    private PhotoViewer.PhotoOpenInfo photoViewerProvider = new PhotoViewer.PhotoViewerAdapter() {

        @Override
        public PhotoViewer.PhotoPlaceholder getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            if (fileLocation == null) {
                FileLog.debug("fileLocation is null");
                return null;
            }
            TLRPC.FileLocation photoBig = null;
            if (userId != 0) {
                TLRPC.User user = getMessagesController().getUser(userId);
                if (user != null && user.photo != null && user.photo.photo_big != null) {
                    photoBig = user.photo.photo_big;
                }
            }
            if (photoBig != null && photoBig.local_id == fileLocation.local_id && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                int[] coords = new int[2];
                avatarView.getLocationInWindow(coords);
                PhotoViewer.PhotoPlaceholder object = new PhotoViewer.PhotoPlaceholder();
                object.viewX = coords[0];
                object.viewY = coords[1] - 0;
                object.parentView = avatarView;
                object.imageReceiver = avatarView.getImageReceiver();
                if (userId != 0) {
                    object.dialogId = userId;
                }
                object.thumb = object.imageReceiver.getBitmap();
                FileLog.debug("object.thumb:" + object.thumb);
                object.size = -1;
                object.scale = avatarView.getScaleX();
                return object;
            }
            FileLog.debug("photoBig is null");
            return null;
        }

        @Override
        public void willHidePhotoViewer() {
            avatarView.getImageReceiver().setVisible(true, true);
        }
    };

    @Keep
    public float getAnimationProgress() {
        return animationProgress;
    }

    @Override
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        if (!backward && animationsEnabled && showActionBarShadow) {
            transitionRunning = false;
            if (pendingRefresh) {
                updateActionButtons();
            }
        }

        getNotificationCenter().setAnimationInProgress(false);
    }

    @Override
    protected void onTransitionAnimationStart(boolean isOpen, boolean backward) {
        if (!backward && animationsEnabled && showActionBarShadow) {
            transitionRunning = true;
        }
        getNotificationCenter().setAllowedNotificationsDuringAnimation(new int[]{NotificationCenter.dialogsUpdated, NotificationCenter.closeChats, NotificationCenter.mediaCountsLoaded});
        getNotificationCenter().setAnimationInProgress(true);
    }

    /**
     * Draws one frame of the custom transition. The list fades in and slides from dp(48) to 0
     * (progress 0.5 gives dp(24)). The header colour blends from actionBarDefault to profile
     * colour 5, and scrollOffset is animationOffset × progress. It ends with a full header layout.
     */
    @Keep
    public void setAnimationProgress(float progress) {
        animationProgress = progress;
        listView.setAlpha(progress);
        listView.setTranslationX(AndroidUtilities.dp(48) - AndroidUtilities.dp(48) * progress);

        int color2 = AvatarDrawable.getDefaultColor(5);
        int color1 = Theme.getColor("actionBarDefault");

        int red1 = Color.red(color1);
        int green1 = Color.green(color1);
        int blue1 = Color.blue(color1);

        // Each channel moves linearly. Example: red 40 going to 200 at progress 0.25 gives 40 +
        // 160 × 0.25 = 80.
        int red = (int) ((Color.red(color2) - red1) * progress);
        int green = (int) ((Color.green(color2) - green1) * progress);
        int blue = (int) ((Color.blue(color2) - blue1) * progress);
        headerBackground.setBackgroundColor(Color.rgb(red1 + red, green1 + green, blue1 + blue));
        scrollOffset = (int) (animationOffset * progress);

        color2 = AvatarDrawable.getProfileColorForId(userId);
        color1 = AvatarDrawable.getProfileBackColorForId(userId);
        // The avatar placeholder colour blends from the user's back colour to its front colour
        // only when the two differ.
        if (color2 != color1) {
            red = (int) ((Color.red(color2) - Color.red(color1)) * progress);
            green = (int) ((Color.green(color2) - Color.green(color1)) * progress);
            blue = (int) ((Color.blue(color2) - Color.blue(color1)) * progress);

            avatarDrawable.setColor(Color.rgb(Color.red(color1) + red, Color.green(color1) + green, Color.blue(color1) + blue));
            avatarView.invalidate();
        }

        updateHeaderLayout();
    }

    /**
     * Takes the requested flag only on devices that are not low on RAM and when the
     * view_animations setting is on (default true). Otherwise animationsEnabled keeps its value.
     * Returns this for chaining.
     */
    public BotProfileActivity enableAnimations(boolean use) {
        SharedPreferences preferences = getMessagesController().getMainSettings();
        if (!AndroidUtilities.isLowRamDevice() && preferences.getBoolean("view_animations", true)) {
            animationsEnabled = use;
        }
        return this;
    }

    /**
     * A row of three round floating buttons in the order add, call, chat. Each button's tag is its
     * child index, which becomes the position passed to the listener.
     */
    private class ActionButtonsView extends LinearLayout {
        private AdapterView.OnItemClickListener itemClickListener;
        private float progress;
        private List<View> buttons = new ArrayList<>();

        public ActionButtonsView(Context context) {
            super(context);
            setupButtons();
        }

        private void setupButtons() {
            // Without a cached user no buttons are added.
            if (user == null) {
                return;
            }
            setOrientation(HORIZONTAL);
            addButton(R.drawable.btn_personallist_add_b);
            addButton(R.drawable.btn_personallist_call_b);
            addButton(R.drawable.btn_personallist_chat_b);

            updateButtonVisibility();
        }

        public void addButton(int icon) {
            FrameLayout buttonLayout = new FrameLayout(getContext());
            buttonLayout.setTag(getChildCount());
            ImageView iconView = new ImageView(getContext());
            iconView.setImageResource(icon);
            iconView.setColorFilter(Theme.getColor("key_global_light_color"));
            buttonLayout.addView(iconView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(AndroidUtilities.dp(100));
            drawable.setColor(Theme.getColor("key_personalinfo_float_bg"));
            buttonLayout.setElevation(AndroidUtilities.dp(4));
            buttonLayout.setBackground(drawable);

            addView(buttonLayout, LayoutHelper.createLinear(44, 44, 5, 5, 5, 5));
            buttons.add(buttonLayout);

            buttonLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on a button shrunk to 0.1 scale or less are ignored.
                    if (itemClickListener != null && v.getScaleX() > 0.1) {
                        itemClickListener.onItemClick(null, v, (Integer) v.getTag(), 0);
                    }
                }
            });
        }

        public void setItemClickListener(AdapterView.OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        /**
         * Hides the add button for contacts, bots, special users and restricted users. The call
         * button shows only when the cached full user allows calls and the user is not restricted.
         * Visible buttons take the last progress scale so they match the header's current state.
         */
        public void updateButtonVisibility() {
            TLRPC.User user = getMessagesController().getUser(userId);
            if (user != null && (user.contact || user.bot || UserObject.isSpecialUser(user) || getUserConfig().isRestricted(user))) {
                getChildAt(0).setVisibility(GONE);
            } else {
                getChildAt(0).setVisibility(VISIBLE);
                getChildAt(0).setScaleX(progress);
                getChildAt(0).setScaleY(progress);
            }

            TLRPC.TLUserFull userFull = getMessagesController().getUserFull(userId);
            if (userFull != null && userFull.phone_calls_available && !getUserConfig().isRestricted(user)) {
                getChildAt(1).setVisibility(VISIBLE);
                getChildAt(1).setScaleX(progress);
                getChildAt(1).setScaleY(progress);
            } else {
                getChildAt(1).setVisibility(GONE);
            }

            getChildAt(2).setScaleX(progress);
            getChildAt(2).setScaleY(progress);
        }

        /**
         * Stores the progress so updateButtonVisibility can reuse it, then scales and fades all
         * buttons. At exactly 1 each button gets the same underdamped spring as the menu items,
         * bouncing from 0.9 to 1.
         */
        public void applyProgress(float diff) {
            progress = diff;
            for (View view : buttons) {
                view.setScaleX(diff);
                view.setScaleY(diff);
                view.setAlpha(diff);
            }
            if (diff == 1.0f) {
                for (View view : buttons) {
                    if (view != null) {
                        SpringAnimation spring = new SpringAnimation(view, DynamicAnimation.SCALE_X, 1.0f).setStartValue(0.9f).setStartVelocity(1.1f);
                        spring.getSpring().setDampingRatio(0.3f);
                        spring.start();

                        SpringAnimation spring2 = new SpringAnimation(view, DynamicAnimation.SCALE_Y, 1.0f).setStartValue(0.9f).setStartVelocity(1.1f);
                        spring2.getSpring().setDampingRatio(0.3f);
                        spring2.start();
                    }
                }
            }
        }
    }

    private void onPrivateSettingsChanged(SettingDM settingDM) {
        getNotificationCenter().postNotificationName(NotificationCenter.privateSettingsSaved);
    }

    /**
     * Lays out menu rows with shadow spacers between groups, and every position left unassigned is
     * a type 0 spacer. Example for a non-contact bot with about text, a username and group adding,
     * but no wallet: about 1, username 3, add-to-group 5, notifications 7, shared media 9, block
     * 11, search 13, itemCount 15. So 0, 2, 4 … 14 are spacers, and 14 is the bottom inset row.
     */
    private void recomputeRows() {
        starFriendRow = -1;
        sharedMediaRow = -1;
        notificationsRow = -1;
        usernameRow = -1;
        walletRow = -1;
        addToGroupRow = -1;
        botAboutRow = -1;
        shareContactRow = -1;
        blacklistRow = -1;
        removeFriendRow = -1;
        searchRow = -1;
        itemCount = 0;

        if (userId != 0) {
            if (!isSelf) {
                TLRPC.User user = getMessagesController().getUser(userId);
                BotSquareData botSquareData = BotSquareController.Companion.getInstance(classGuid, currentAccount).findBotByUid(userId);
                boolean hasUsername = user != null && !TextUtils.isEmpty(user.username);

                // positions skipped here are bound as shadow rows
                if (this.user != null && this.user.bot && botSquareData != null && !TextUtils.isEmpty(botSquareData.getAbout())) {
                    // A leading spacer is added once, before whichever of the about and username
                    // rows comes first.
                    if (itemCount == 0) {
                        itemCount++;
                    }
                    botAboutRow = itemCount++;
                }
                if (hasUsername) {
                    if (itemCount > 0) {
                        itemCount++;
                    }
                    usernameRow = itemCount++;
                }

                if (UserObject.isBotWithWallet(this.user)) {
                    walletRow = itemCount++;
                }

                if (this.user.bot && !this.user.bot_nochats && !UserObject.isInBotGroup(currentAccount, this.user.id)) {
                    itemCount++;
                    addToGroupRow = itemCount++;
                }
                if (this.user.contact) {
                    itemCount++;
                    shareContactRow = itemCount++;
                }

                // One spacer closes the first group if anything was added to it.
                if (itemCount != 0) {
                    itemCount++;
                }
                // Bots get notifications before shared media, each followed by a spacer. Other
                // users get notifications straight after the shared media spacer.
                if (this.user.bot) {
                    notificationsRow = itemCount;
                    itemCount += 2;
                }
                sharedMediaRow = itemCount;
                itemCount += 2;
                if (userId != getUserConfig().getClientUserId() && !this.user.bot) {
                    notificationsRow = itemCount++;
                }
                // The star toggle appears only for contacts.
                if (user != null && user.contact) {
                    starFriendRow = itemCount++;
                }
                if (!UserObject.isSpecialUser(user) || this.user.bot) {
                    // Ids that are multiples of 1000, and the one fixed id, never get a block row.
                    // The same ids of bots get the verified badge in updateSubtitle.
                    if (this.user.id % 1000 != 0 && this.user.id != 10100822) {
                        blacklistRow = itemCount;
                        itemCount += 2;
                    }
                }
                if (this.user.contact) {
                    itemCount++;
                    removeFriendRow = itemCount++;
                }
                // The search row is always the last menu row for other users.
                itemCount++;
                searchRow = itemCount - 1;
            }
            // The final spacer; on one's own profile it is the only row.
            itemCount++;
        }
    }

    /**
     * A long press on the username row offers Copy through UsernameCopyListener when a username
     * exists. Any other row falls through to openDialogPicker. Returns whether the press was
     * handled.
     */
    private boolean onListItemLongClick(View view, int row) {
        if (row == usernameRow) {
            TLRPC.User user = getMessagesController().getUser(userId);
            if (user != null) {
                String username = user.username;
                if (username != null) {
                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                    builder.setItems(new CharSequence[]{LocaleController.getString("Copy", R.string.Copy)}, new UsernameCopyListener(BotProfileActivity.this, username));
                    showDialog(builder.create());
                    return true;
                }
            }
            return false;
        }
        return openDialogPicker(row);
    }

    /**
     * For the username row it opens a picker with dialogsType 3 and sends to the chosen dialogs.
     * Every other row returns false.
     */
    private boolean openDialogPicker(int position) {
        if (position == usernameRow) {
            ShareFragment fragment = new ShareFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("dialogsType", 3);
            fragment.setArguments(bundle);
            fragment.setSelectionCallback((dids -> onForwardTargetsSelected(dids)));
            presentFragment(fragment);
            return true;
        }
        return false;
    }

    /**
     * Bots are sent as a contact card (type 0), other users as a link (type 1).
     */
    private void onForwardTargetsSelected(ArrayList<Long> dids) {
        sendContactToDialogs(dids, !user.bot ? 1 : 0);
    }

    /**
     * Groups have negative dialog ids: did -123 gives chatId 123. For each chosen group it checks
     * that the chat can be opened, posts closeChats with this fragment's own observer removed
     * first so it survives, and adds the bot. A failed check returns at once, so later groups are
     * not added.
     */
    private void addBotToChats(LoadingDialog dialog, ArrayList<Long> dids) {
        showDialog(dialog);
        for (long did : dids) {
            final Bundle args = new Bundle();
            args.putBoolean("scrollToTopOnResume", true);
            int chatId = -(int) did;
            args.putInt("chat_id", chatId);
            if (!getMessagesController().checkCanOpenChat(args, BotProfileActivity.this)) {
                return;
            }
            getNotificationCenter().removeObserver(BotProfileActivity.this, NotificationCenter.closeChats);
            getNotificationCenter().postNotificationName(NotificationCenter.closeChats);
            getMessagesController().addUserToChat(chatId, user, null, 0, null, BotProfileActivity.this);
        }
        AndroidUtilities.runOnUIThread(dialog::restartAnimation);
    }

    private void loadParticipant(TLObject participantRsp, TLRPC.RpcError error) {
        // A null response is ignored. The cast and the field write happen on the UI thread.
        if (participantRsp != null) {
            AndroidUtilities.runOnUIThread(() -> {
                applyParticipant(participantRsp);
            });
        }
    }

    private void applyParticipant(TLObject participantRsp) {
        TLRPC.ChannelParticipantResponse rsp = (TLRPC.ChannelParticipantResponse) participantRsp;
        chatParticipant = rsp.participant;
    }

    /**
     * Same as loadParticipant, but also recounts the rows once the participant is stored.
     */
    private void loadParticipantAndRefresh(TLObject participantRsp, TLRPC.RpcError error) {
        if (participantRsp != null) {
            AndroidUtilities.runOnUIThread(() -> {
                applyParticipantAndRefresh(participantRsp);
            });
        }
    }

    private void applyParticipantAndRefresh(TLObject participantRsp) {
        TLRPC.ChannelParticipantResponse rsp = (TLRPC.ChannelParticipantResponse) participantRsp;
        chatParticipant = rsp.participant;
        recomputeRows();
    }
}
