package org.normebex.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import x260ky.m720gs.a2m0t.wz00h.R;
import eightbitlab.com.blurview.BlurTarget;
import eightbitlab.com.blurview.BlurView;
import io.reactivex.disposables.Disposable;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.FragmentFactory;
import org.normebex.messenger.DialogMessages;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.ImageReceiver;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC2.UserDetailInfo;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.browser.DrawableUtils;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.messenger.video.MathUtils;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BackDrawable;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.ActionBarDimens;
import org.normebex.ui.ActionBar.ActionBarMenu2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.BotSquare.BotSquareController;
import org.normebex.ui.BotSquare.db.BotSquareData;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.Cells.LoadingCell;
import org.normebex.ui.Cells.MenuItemCell;
import org.normebex.ui.Cells.ShadowSectionCell;
import org.normebex.ui.Cells.StatusTextCell;
import org.normebex.ui.Cells.InfoRowCell;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.Contact.CountryInfo;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.ShareFragment;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.SizeUtils;
import org.normebex.ui.Stories.StoryController;
import org.normebex.ui.chat.profile.ExpandableBioView;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.HeaderCell;
import org.normebex.ui.components.Interpolators;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.SeekBarView;
import org.normebex.ui.components.SnackView;
import org.normebex.ui.components.VerifiedDrawable;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.components.voip.VoipHelper;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.walletactivities.DigitalWalletActivity;
import org.normebex.ui.moment.util.RxTransformers;
import org.normebex.ui.nearby.NearbyCache;

/**
 * Implements NotificationCenterDelegate so didReceivedNotification gets the events registered in
 * onFragmentCreate; the arguments bundle must carry a non-zero user_id, or onFragmentCreate
 * returns false and the fragment is not shown.
 */
public class BotProfileActivity_V2 extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private static final int ADD_CONTACT = 1;
    private static final int SHARE_CONTACT = 3;
    private static final int EDIT_CONTACT = 4;
    private static final int CANCEL_SELECTION = 5;
    private static final int DELETE_CONTACT = 6;
    private static final int BLOCK_CONTACT = 7;
    private static final int SEARCH_MEDIA = 8;
    /**
     * Same value that updateLayout and setExpandProgress pass to actionsBar.setColors as the
     * button background once the header is fully expanded; those calls use the literal rather than
     * this constant.
     */
    private static final int COLOR_DIM = 687865856;
    private TextView statusTextView;
    /**
     * True when the outer list cannot scroll further down; recomputed from canScrollVertically(1)
     * on each touch release in portrait and on each scroll callback.
     */
    private boolean scrolledToBottom;
    private TextView starSignView;
    /**
     * Reset to 0 at the start of each nested pre-scroll pass in NestedScrollLayout.
     */
    int nestedScrollCount;
    private LinearLayout headerLayout;
    private float idTextX;
    /**
     * Cleared on every touch event the outer list receives in its onTouchEvent override.
     */
    boolean touchInProgress;
    private BlurView blurView;
    private boolean layoutDirty;
    private BlurTarget blurTarget;
    FrameLayout avatarContainer;
    private LinearLayout nameRow;
    private StatusTextCell onlineStatusCell;
    private GradientDrawable headerGradient;
    private AvatarDrawable avatarDrawable;
    private ActionBarMenuItem menuItem;
    private ActionBarMenuItem searchItem;
    private ActionBarMenuItem searchButton;
    private float idTextY;
    private TLRPC2.UserFull userFullInfo;
    private ActionBarMenuItem editItem;
    private ProfileHeaderBackground headerBackground;
    /**
     * How far the pull has gone beyond the resting header, clamped to 0..1 in updateLayout; 0.1 is
     * the threshold that switches between the round avatar and the expanded photo.
     */
    private float expandProgress;
    private ChatsListView chatsPage;
    private int userId;
    private float listViewVelocityY;
    private long dialogId;
    /**
     * Runs 0..1 and, through onExpandAnimationUpdate, feeds setExpandProgress; its endpoints live
     * in expandAnimatorValues so a reversal can start from wherever the previous run stopped.
     */
    private ValueAnimator expandAnimator;
    private boolean userBlocked;
    /**
     * Last animated fraction of expandAnimator, kept so updateLayout can recover the current
     * expansion value when it cancels and reverses the animation mid-run.
     */
    float currentExpandAnimatorFraction;
    private BottomSheet muteSheet;
    /**
     * True while the opening transition runs (set in onTransitionAnimationStart, cleared in
     * onTransitionAnimationEnd); updateLayout then leaves the list margin alone and uses
     * initialAnimationExtraHeight instead of scrollY.
     */
    boolean openAnimationInProgress;
    private SharedMediaLayout.ActionsPanel actionsPanel;
    private boolean pendingSearchReset;
    boolean isLandscape;
    /**
     * Non-zero enables the custom open and close transition; the value 2 additionally selects the
     * avatar-growth branch in updateLayout.
     */
    int playProfileAnimation;
    /**
     * Set once the list is dragged down to the resting header on a device that may pull (photo
     * present, portrait, not a tablet); while set, scrollVerticallyBy lets the first row move
     * below headerHeight and a touch release snaps it.
     */
    boolean allowPullingDown;
    /**
     * True while the header shows the full-size photo, i.e. after the pull passed 10% of its
     * range; it picks the snap target on release and the direction of expandAnimator.
     */
    boolean isPulledDown;
    /**
     * Visible header height in pixels: the first row's top while row 0 is on screen, else 0.
     * headerHeight means the header rests fully open, larger values mean it is being pulled.
     */
    private float scrollY;
    /**
     * Header height the transition scales from: headerHeight when opening, the current scrollY
     * when closing; setAnimationProgress multiplies it by the progress.
     */
    float initialAnimationExtraHeight;
    private float avatarX;
    private float animationProgress;
    int savedScrollPosition;
    private boolean isBot;
    int savedScrollOffset;
    private boolean muteMenuActive;
    /**
     * Set when the avatar tap starts a programmatic smooth scroll so scrollVerticallyBy does not
     * clamp it; the scroll listener clears it once the list is no longer settling.
     */
    private boolean ignoreScroll;
    private TLRPC.BotInfo botInfo;
    boolean hasAvatar;
    private ActionBarMenuItem cancelButton;
    private float avatarY;
    HeaderCell headerCell;
    /**
     * Adapter positions of the list rows; -1 means the row is absent. updateRowsIds rebuilds all
     * of them together with rowCount.
     */
    private int aboutRow;
    private float nameX;
    private ProfileTabsView tabsView;
    private boolean tabsAttached;
    private int introRow;
    private float avatarScale;
    private ProfileActionsBar actionsBar;
    private Context context;
    private PopupWindow copyPopup;
    private int usernameRow;
    private float nameY;
    /**
     * Remembers which background the action bar got last (1 = theme background at scrollY 0, 0 =
     * transparent) so updateLayout calls setBackgroundColor only on a change.
     */
    private int actionBarBackgroundState;
    private float touchRawX;
    private float touchRawY;
    /**
     * Widest the title may be, screen width less 100dp from updateScreenSize; the custom status
     * text is capped 60dp narrower.
     */
    private int titleMaxWidth;
    private TLRPC.User user;
    private int tabsRow;
    boolean photoOpenPending;
    private ActionBarPopupWindow.ActionBarPopupWindowLayout menuLayout;
    private ActionBarPopupWindow menuPopup;
    private Rect popupRect;
    private int emptyRow;
    private float nameTextX;
    private ProfileActionsBar.ActionButton muteButton;
    /**
     * Id of the last tapped popup item. It is written before the popup is dismissed so the popup's
     * close listener can read it; 5 leaves the reset to the mute bottom sheet.
     */
    private int menuAction;
    private int actionsRow;
    /**
     * Display size from the last updateScreenSize; showMenuAt compares the anchor's y with half
     * its height to choose above or below.
     */
    private Point screenSize;
    private String pendingText;
    RecyclerListView recyclerView;
    private boolean menuShowing;
    LinearLayoutManager listLayoutManager;
    private int sectionStartRow;
    private float nameTextY;
    BotProfileAdapter listAdapter;
    ProfileAvatarView avatarView;
    private int sectionEndRow;
    private float onlineX;
    private long mergeDialogId;
    private TextView titleView;
    private float onlineY;
    private boolean selectionMode;
    private TextView phoneView;
    private boolean allowProfileAnimation = true;
    private boolean isSelf = false;
    /**
     * Number of adapter rows; getItemCount returns it, so it must change only together with the
     * row indices.
     */
    int rowCount = 0;
    /**
     * Height given to a ShadowCell when it is the last row of the list; other ShadowCells get
     * 13dp.
     */
    private int bottomPadding = AndroidUtilities.dp(7.0F);
    private boolean clearNearbyCache = true;
    /**
     * Start and end values for expandAnimator's fraction. updateLayout rewrites them in place when
     * it reverses, e.g. cancelling at 0.6 while collapsing sets {0.6, 0}, so the next run
     * continues from 0.6 instead of jumping.
     */
    private float[] expandAnimatorValues = {0.0F, 1.0F};
    /**
     * Scroll offsets keyed by adapter position, read when the avatar is tapped to compute how far
     * to smooth-scroll; a position without an entry makes the tap open the photo viewer instead.
     */
    HashMap<Integer, Integer> positionToOffset = new HashMap<>();
    private ArrayList<ViewGroup> tabPages = new ArrayList<>();
    private int narrowWidth = 0;
    /**
     * Custom mute length in seconds applied by the mute sheet's OK button; starts at 3600 (one
     * hour) and is rewritten by the sheet's seek bar.
     */
    private int muteDuration = 3600;
    private int selectedTab = 0;
    /**
     * One DialogMessages per shared media type, indexed by SharedMediaType values;
     * onFragmentCreate fills every slot and mediaDidLoad updates the AUDIO slot.
     */
    private DialogMessages[] sharedMediaData = new DialogMessages[SharedMediaType.TYPES_COUNT];
    private int pageSize = 10;
    private boolean hideAddAndBlackList = false;
    /**
     * Resting top of the first row and the list's top padding; updateLayout measures header
     * progress as scrollY divided by this.
     */
    final int headerHeight = AndroidUtilities.dp(240.0F);
    /**
     * Tells updateLayout to re-measure headerLayout before reading its measured size; set whenever
     * header text or text size changes.
     */
    private boolean needsLayout = true;
    /**
     * Lets PhotoViewer animate from and back to the avatar: it returns a placeholder only for this
     * user's big profile photo and null for any other location.
     */
    private PhotoViewer.PhotoOpenInfo photoViewerProvider = new PhotoViewer.PhotoViewerAdapter() {
        @Override
        public PhotoViewer.PhotoPlaceholder getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            if (fileLocation == null) {
                return null;
            }
            TLRPC.User currentUser;
            TLRPC.UserProfilePhoto photo;
            TLRPC.FileLocation photoBig;
            // Any missing link among userId, cached user, photo or photo_big leaves photoBig null,
            // so the comparison below fails and null is returned.
            if (userId == 0
                    || (currentUser = getMessagesController().getUser(userId)) == null
                    || (photo = currentUser.photo) == null || (photoBig = photo.photo_big) == null) {
                photoBig = null;
            }
            // Locations match when local id, volume id and data center id are all equal.
            if (photoBig != null && photoBig.local_id == fileLocation.local_id
                    && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                int[] location = new int[2];
                // The avatar's window coordinates become the viewer's start position; the scale is
                // read from the container because updateLayout scales the container, not the
                // avatar view.
                avatarView.getLocationInWindow(location);
                PhotoViewer.PhotoPlaceholder object = new PhotoViewer.PhotoPlaceholder();
                object.viewX = location[0];
                object.viewY = location[1] - 0;
                object.parentView = avatarView;
                object.imageReceiver = avatarView.getImageReceiver();
                if (userId != 0) {
                    object.dialogId = userId;
                }
                object.thumb = object.imageReceiver.getBitmapSafe();
                object.size = -1;
                object.radius = avatarView.getImageReceiver().getRoundRadius();
                object.scale = avatarContainer.getScaleX();
                return object;
            }
            return null;
        }

        @Override
        public void willHidePhotoViewer() {
            // updateHeaderInfo hides the avatar image while the viewer shows the big photo; this
            // makes it visible again when the viewer closes.
            avatarView.getImageReceiver().setVisible(true, true);
        }
    };
    /**
     * Story opener that forwards to the base implementation unchanged.
     */
    public StoryController.StoryOpener storyParams = new StoryController.StoryOpener(false, null) {
        @Override
        public void open(long dialogId, Runnable onDone) {
            super.open(dialogId, onDone);
        }
    };
    /**
     * Reused by the action bar's onTouchEvent to hold the avatar bounds, so each touch allocates
     * no Rect.
     */
    private Rect hitRect = new Rect();
    private TextPaint titlePaint = new TextPaint();

    public BotProfileActivity_V2(Bundle args) {
        super(args);
    }

    /**
     * Big profile photo of the user field, passed to the header cell next to the small one.
     */
    private TLRPC.FileLocation getBigPhotoLocation() {
        return UserObject.getProfilePhoto(user, true);
    }

    /**
     * Toggles the shared popup: a tap while it shows just closes it. The window is created on
     * first use and reused, while showMuteMenu or showMoreMenu replace menuLayout's items before
     * each call. A null anchor skips the popup and flips mute directly.
     */
    private void showMenuAt(View view) {
        if (menuLayout == null) {
            return;
        }
        PopupWindow popup = this.menuPopup;
        if (popup != null && popup.isShowing()) {
            this.menuPopup.dismiss();
            return;
        }
        // One-time setup: the close and menu-key handlers attached here stay for every later
        // showing.
        if (this.menuPopup == null) {
            (this.menuPopup = new ActionBarPopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .setAnimationStyle(R.style.PopupWindowAnimation);
            this.menuPopup.setPauseNotifications(true);
            this.menuPopup.setOutsideTouchable(true);
            this.menuPopup.setClippingEnabled(true);
            // Input method mode 2 is PopupWindow.INPUT_METHOD_NOT_NEEDED, so the menu does not
            // interact with the soft keyboard.
            this.menuPopup.setInputMethodMode(2);
            this.menuPopup.setSoftInputMode(0);
            // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so the menu measures to its content up to
            // 1000dp each way.
            menuLayout.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000.0F), Integer.MIN_VALUE),
                    View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000.0F), Integer.MIN_VALUE));
            this.menuPopup.getContentView().setFocusableInTouchMode(true);
            this.menuPopup.setOnCloseListener(new ActionBarPopupWindow.OnCloseListener() {
                @Override
                public void onClose() {
                    // the custom mute sheet (id 5) resets this state itself when it closes
                    if (menuAction != 5) {
                        setActionButtonsAlpha(1.0F);
                        menuShowing = false;
                        menuAction = 0;
                    }
                }
            });
            this.menuPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The hardware menu key closes the popup on its first key-up, ignoring
                    // repeats.
                    if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP
                            && menuPopup != null && menuPopup.isShowing()) {
                        menuPopup.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
        // Measured again on each show because the caller has just rebuilt the items, and the
        // landscape branch below needs the new height.
        menuLayout.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000.0F), Integer.MIN_VALUE),
                View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000.0F), Integer.MIN_VALUE));
        this.menuPopup.setFocusable(true);
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
            // In landscape the menu opens below the anchor when the anchor is in the top half of
            // the screen and above it otherwise; portrait drops it down from the anchor.
            if (isLandscape) {
                if (location[1] < screenSize.y / 2) {
                    this.menuPopup.setAnimationStyle(R.style.PopupWindowAnimation);
                    ActionBarPopupWindow window = this.menuPopup;
                    int left = location[0];
                    // x is the anchor's horizontal center and y lies 32dp below its bottom.
                    // Example: an anchor at (400, 300) sized 120x100 gives x 460 and y 400 plus
                    // 32dp.
                    int x = view.getMeasuredWidth() / 2 + left;
                    int top = location[1];
                    int bottom = view.getMeasuredHeight() + top;
                    window.showAtLocation(view, 0, x, AndroidUtilities.dp(32.0F) + bottom);
                } else {
                    this.menuPopup.setAnimationStyle(R.style.LeftAndBottomPopupWindowAnimation);
                    ActionBarPopupWindow window = this.menuPopup;
                    int left = location[0];
                    // Above the anchor: y is the anchor top minus the menu height minus the anchor
                    // height.
                    window.showAtLocation(view, 0, view.getMeasuredWidth() / 2 + left,
                            location[1] - menuLayout.getMeasuredHeight() - view.getMeasuredHeight());
                }
            } else {
                actionsBar.getLocationOnScreen(location);
                this.menuPopup.setAnimationStyle(R.style.PopupWindowAnimation);
                // Drop-down shifted right by a quarter of the anchor width.
                this.menuPopup.showAsDropDown(view, view.getMeasuredWidth() / 4, 0);
            }
            this.menuPopup.startAnimation();
        } else {
            // Null anchor: mute when notifications are on, unmute when off, then rebind the mute
            // button so its icon and title match.
            if (getNotificationsController().isNotificationsEnabled(userId)) {
                getMessagesController().muteDialog(userId);
            } else {
                getMessagesController().unmuteDialog(userId);
            }
            actionsBar.updateButton(0);
        }
    }

    /**
     * Builds "<location> <country name>" from the full info's location when a country is found for
     * it; otherwise returns the empty string. If emoji replacement yields null the result starts
     * with a space before the country name.
     */
    private String getUsernameSubtitle(MenuItemCell cell) {
        TLRPC2.UserFull fullInfo = userFullInfo;
        String result = "";
        CharSequence prefix = result;
        if (fullInfo != null) {
            UserDetailInfo detailInfo = fullInfo.userDetailInfo;
            if (detailInfo != null && !TextUtils.isEmpty(detailInfo.getLocation())) {
                String phone = userFullInfo.userDetailInfo.getLocation();
                CharSequence emojified = EmojiUtils.replaceEmoji(AndroidUtilities.formatText(phone),
                        cell.getRightTextView().getPaint().getFontMetricsInt(), AndroidUtilities.dp(20.0F), false);
                // The country lookup uses the raw location text, not the emoji-replaced version.
                CountryInfo countryInfo = AndroidUtilities.findCountryInfo(phone);
                if (countryInfo != null) {
                    String countryName = countryInfo.getName();
                    StringBuilder builder = new StringBuilder();
                    if (emojified != null) {
                        prefix = emojified;
                    }
                    result = builder.append((Object) prefix).append(" ").append(countryName).toString();
                    prefix = result;
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the shared menu with the mute choices and anchors it on the mute button. Item 0
     * (turn notifications on) is hidden while notifications are enabled, leaving only the mute
     * options.
     */
    private void showMuteMenu() {
        menuLayout.removeInnerViews();
        muteMenuActive = true;
        addMuteMenuItem(0, R.drawable.icon_dropdown_menu_unmute,
                LocaleController.getString("TurnOnNotifications", R.string.TurnOnNotifications));
        addMuteMenuItem(2, R.drawable.icon_dropdown_menu_mute_1h,
                LocaleController.formatString("MuteFor", R.string.MuteFor, LocaleController.formatPluralString("Hours", 1)));
        addMuteMenuItem(3, R.drawable.icon_dropdown_menu_mute_2d,
                LocaleController.formatString("MuteFor", R.string.MuteFor, LocaleController.formatPluralString("Days", 2)));
        addMuteMenuItem(4, R.drawable.icon_dropdown_menu_mute,
                LocaleController.getString("CloseNotifyPermanent", R.string.CloseNotifyPermanent));
        addMuteMenuItem(5, R.drawable.icon_dropdown_menu_mute_set,
                LocaleController.getString("NotificationsCustom", R.string.NotificationsCustom));
        ProfileActionsBar bar = this.actionsBar;
        // Buttons and 10dp spacers alternate in ProfileActionsBar, so the button for an id sits at
        // child index ids.indexOf(id) * 2.
        muteButton = (ProfileActionsBar.ActionButton) bar.getChildAt(bar.ids.indexOf(0) * 2);
        menuShowing = true;
        if (getNotificationsController().isNotificationsEnabled(userId)) {
            menuLayout.getItemAt(0).setVisibility(View.GONE);
        } else {
            menuLayout.getItemAt(0).setVisibility(View.VISIBLE);
        }
        showMenuAt(muteButton);
    }

    /**
     * Page of the selected tab, or null when there is no tab view or the selected position is past
     * the last page in tabPages.
     */
    private ViewGroup getCurrentTabGroup() {
        ProfileTabsView tabs = this.tabsView;
        if (tabs != null && tabs.tabLayout.getSelectedTabPosition() <= tabPages.size() - 1) {
            return tabPages.get(this.tabsView.tabLayout.getSelectedTabPosition());
        }
        return null;
    }

    /**
     * Refreshes the floating header from the cached user and full info: avatar, name, status line,
     * location or phone, verified or premium badge, star sign and custom status. It marks the
     * header for re-measure and ends with updateLayout so positions follow the new sizes. It does
     * nothing until createView has built the avatar and title views.
     */
    @SuppressLint("SetTextI18n")
    private void updateHeaderInfo() {
        if (avatarView != null && titleView != null) {
            needsLayout = true;
            // A connection problem replaces the status text: states 2, 1, 5 and 4 select the
            // waiting, connecting, updating and proxy strings; any other state shows the user
            // status.
            int connectionState = getConnectionsManager().getConnectionState();
            String connectionText;
            if (connectionState == 2) {
                connectionText = LocaleController.getString("WaitingForNetwork", R.string.WaitingForNetwork);
            } else if (connectionState == 1) {
                connectionText = LocaleController.getString("Connecting", R.string.Connecting);
            } else if (connectionState == 5) {
                connectionText = LocaleController.getString("Updating", R.string.Updating);
            } else if (connectionState == 4) {
                connectionText = LocaleController.getString("ConnectingToProxy", R.string.ConnectingToProxy);
            } else {
                connectionText = null;
            }
            if (userId != 0) {
                TLRPC.User currentUser = getMessagesController().getUser(userId);
                // User not cached yet: only queue a relayout for the next draw and leave the
                // header as it is.
                if (currentUser == null) {
                    updateLayoutOnDraw();
                    return;
                }
                TLRPC.FileLocation photo = UserObject.getProfilePhoto(currentUser, false);
                TLRPC.FileLocation photoBig = UserObject.getProfilePhoto(currentUser, true);
                avatarDrawable.setInfo(currentUser);
                avatarView.setImage(photo, "50_50", avatarDrawable);
                String name = "" + UserObject.getDisplayName(currentUser, true);
                String status;
                // Own profile and ordinary users show their formatted status; bots get the fixed
                // robot string. The bot check reads the user field, not the freshly fetched
                // currentUser.
                if (currentUser.id == getUserConfig().getClientUserId()) {
                    status = LocaleController.formatUserStatus(currentAccount, currentUser);
                } else if (user.bot) {
                    status = LocaleController.getString("robot", R.string.ChatRobot);
                } else {
                    status = LocaleController.formatUserStatus(currentAccount, currentUser);
                }
                // Compared first so an unchanged name does not reset the text.
                if (!titleView.getText().equals(name)) {
                    titleView.setText(name);
                    titlePaint.setTextSize(AndroidUtilities.toPx(AndroidUtilities.sp(32)));
                }
                TLRPC2.UserFull fullInfo = userFullInfo;
                UserDetailInfo detailInfo;
                String phone;
                // Location from the full info wins; without it, the phone format of the country
                // matching the phone's prefix is used when that country is known; otherwise there
                // is no text.
                if (fullInfo != null && (detailInfo = fullInfo.userDetailInfo) != null
                        && !TextUtils.isEmpty(detailInfo.getLocation())) {
                    phone = userFullInfo.userDetailInfo.getLocation();
                } else if (UserObject.hasPhone(currentUser)) {
                    String[] phoneParts = AndroidUtilities.splitPhone(currentUser.phone);
                    if (phoneParts != null && phoneParts.length > 0) {
                        CountryInfo countryInfo = AndroidUtilities.findCountryByCode(phoneParts[0]);
                        if (countryInfo != null) {
                            phone = countryInfo.getPhoneFormat();
                        } else {
                            phone = null;
                        }
                    } else {
                        phone = null;
                    }
                } else {
                    phone = null;
                }
                // Shown only for non-bots with a value; when this check fails phoneView keeps its
                // previous visibility, which starts as GONE in createTitleViews.
                if (!TextUtils.isEmpty(phone) && !user.bot) {
                    CharSequence text = EmojiUtils.replaceEmoji(AndroidUtilities.formatText(phone),
                            phoneView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20.0F), false);
                    if (text != null) {
                        phoneView.setVisibility(View.VISIBLE);
                        phoneView.setText("" + text);
                    } else {
                        phoneView.setVisibility(View.GONE);
                    }
                }
                // Connection text takes priority; the user status is appended only when it differs
                // from what statusTextView already shows.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                if (connectionText != null) {
                    builder.append(connectionText);
                } else if (!statusTextView.getText().equals(status)) {
                    builder.append(status);
                }
                statusTextView.setText(builder);
                Drawable drawable;
                // Premium replaces the verified badge when both apply, since the second assignment
                // overwrites the first.
                if (currentUser.verified) {
                    VerifiedDrawable verifiedDrawable = new VerifiedDrawable(Theme.dialogsVerifiedCheck, Theme.dialogsVerifiedBackground);
                    drawable = verifiedDrawable;
                    drawable.setBounds(0, 0, verifiedDrawable.getIntrinsicWidth(), verifiedDrawable.getIntrinsicHeight());
                } else {
                    drawable = null;
                }
                if (currentUser.premium) {
                    drawable = getContext().getResources().getDrawable(R.drawable.icon_setting_sign_vip);
                    drawable.setBounds(0, 0, AndroidUtilities.dp(20.0F), AndroidUtilities.dp(20.0F));
                }
                if (drawable != null) {
                    titleView.setCompoundDrawables(null, null, drawable, null);
                    titleView.setCompoundDrawablePadding(AndroidUtilities.dp(2.0F));
                } else {
                    titleView.setCompoundDrawables(null, null, null, null);
                }
                // The avatar image is hidden while PhotoViewer displays this big photo, so it does
                // not show twice; willHidePhotoViewer turns it back on.
                avatarView.getImageReceiver().setVisible(!PhotoViewer.getInstance().isShowingImage(photoBig), false);
                TLRPC2.UserFull fullInfo2 = userFullInfo;
                // Star sign applies only to non-bot, non-service users once full info is loaded
                // and the fragment is attached; it hides when there are neither stars nor a sign.
                if (fullInfo2 != null && fullInfo2.userDetailInfo != null && getParentActivity() != null
                        && !currentUser.bot && !UserObject.isServiceUser(currentUser)) {
                    Drawable signDrawable = AndroidUtilities.getSignDrawable(userFullInfo.userDetailInfo.getSign());
                    long starValue = userFullInfo.userDetailInfo.getStars();
                    if (starValue == 0L && signDrawable == null) {
                        starSignView.setVisibility(View.GONE);
                    } else {
                        starSignView.setVisibility(View.VISIBLE);
                        starSignView.setCompoundDrawablesWithIntrinsicBounds(signDrawable, null, null, null);
                        if (starValue != 0L) {
                            String starSign = AndroidUtilities.formatStars(starValue);
                            // Background and padding are applied only when the formatted star text
                            // is non-empty; a sign without stars keeps just its drawable.
                            if (!starSign.isEmpty()) {
                                Drawable background = Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0F),
                                        Theme.getColor("key_star_sign_text_bg"));
                                starSignView.setPadding(AndroidUtilities.dp(6.0F), AndroidUtilities.dp(3.0F),
                                        AndroidUtilities.dp(6.0F), AndroidUtilities.dp(3.0F));
                                starSignView.setBackground(background);
                                starSignView.setText(starSign);
                            }
                            starSignView.setCompoundDrawablePadding(AndroidUtilities.dp(4.0F));
                        }
                    }
                }
                // Custom status row: visible when UserObject reports one, one line with an end
                // ellipsis, at most titleMaxWidth less 60dp wide.
                if (UserObject.getCustomStatus(currentAccount, user) != null) {
                    onlineStatusCell.setVisibility(View.VISIBLE);
                    TLRPC2.OnlineStatus onlineStatus = UserObject.getCustomStatus(currentAccount, user);
                    if (onlineStatus != null) {
                        new SpannableStringBuilder().append(getMessagesController().getStatusText(onlineStatus));
                        onlineStatusCell.setStatus(onlineStatus);
                        onlineStatusCell.getTextView().setMaxLines(1);
                        onlineStatusCell.getTextView().setEllipsize(TextUtils.TruncateAt.END);
                        onlineStatusCell.getTextView().setMaxWidth(titleMaxWidth - AndroidUtilities.dp(60.0F));
                        SpannableStringBuilder statusText = new SpannableStringBuilder(getMessagesController().getStatusText(onlineStatus));
                        onlineStatusCell.setText(statusText);
                    } else {
                        onlineStatusCell.setText(LocaleController.getString("Status", R.string.Status));
                    }
                } else {
                    onlineStatusCell.setVisibility(View.GONE);
                }
                // The header cell gets both sizes of the profile photo from the user field.
                headerCell.setPhotos(getBigPhotoLocation(), getSmallPhotoLocation());
            }
            updateLayout();
        }
    }

    private TLRPC.FileLocation getSmallPhotoLocation() {
        return UserObject.getProfilePhoto(user, false);
    }

    /**
     * Recomputes row indices and rowCount from the user, bot directory data and full info. Every
     * index starts at -1; nothing is added when userId is 0, and the own profile gets no rows.
     * actionsRow and emptyRow are not assigned here, so they stay -1.
     */
    private void updateRowsIds() {
        rowCount = 0;
        actionsRow = -1;
        usernameRow = -1;
        tabsRow = -1;
        emptyRow = -1;
        aboutRow = -1;
        introRow = -1;
        sectionStartRow = -1;
        sectionEndRow = -1;
        if (userId == 0) {
            return;
        }
        if (!isSelf) {
            TLRPC.User currentUser = user;
            boolean hasUsername = currentUser != null && !TextUtils.isEmpty(currentUser.username);
            // Row 0 is skipped as a spacer. Rows matching no index get view type 0, a ShadowCell.
            rowCount++;
            // sectionStartRow marks the first info row whether or not a username row follows.
            // Example with username and about but no intro: spacer 0, username 1, about 2,
            // sectionEndRow 2, spacer 3, tabs 4, rowCount 5.
            sectionStartRow = rowCount;
            if (hasUsername) {
                usernameRow = rowCount++;
            }
            // This sits inside the row rebuild; the full profile is asked for only while it is
            // not known, so a rebuild that its answer triggers asks no more.
            getMessagesController().loadFullUser(user, classGuid, false);
            // The about row appears only when the bot directory has an entry for this user with
            // non-empty about text; the adapter repeats this lookup when binding.
            BotSquareData data = BotSquareController.Companion.getInstance(classGuid, currentAccount).findBotByUid(userId);
            if (data != null && !TextUtils.isEmpty(data.getAbout())) {
                aboutRow = rowCount++;
            }
            TLRPC2.UserFull fullInfo = userFullInfo;
            if (fullInfo != null && !TextUtils.isEmpty(fullInfo.user_full.introduction)) {
                introRow = rowCount++;
            }
            // With no info rows sectionEndRow ends one below sectionStartRow (start 1, end 0), so
            // no position counts as inside the section. The spacer after the section is added only
            // when a username or about row exists, so an intro-only section runs straight into the
            // tabs row.
            int lastRow = rowCount;
            sectionEndRow = lastRow - 1;
            if (usernameRow != -1 || aboutRow != -1) {
                rowCount = lastRow + 1;
            }
            // The tabs row is last; it measures itself to the screen height and passes scrolling
            // on to the pages.
            tabsRow = rowCount++;
        }
    }

    /**
     * Requires both photo sizes and excludes service users; this gates pull-to-expand, avatar taps
     * and white action bar icons.
     */
    final boolean hasProfilePhoto() {
        return UserObject.getProfilePhoto(user, false) != null && UserObject.getProfilePhoto(user, true) != null
                && !UserObject.isServiceUser(user);
    }

    /**
     * Acts only when the search view is visible: hides it, clears its query and brings back the
     * header texts that startSearch hid.
     */
    private void hideSearchView() {
        if (actionBar.getSearchView() != null && actionBar.getSearchView().getVisibility() == View.VISIBLE) {
            actionBar.getSearchView().setVisibility(View.GONE);
            actionBar.getSearchView().clearText();
            headerLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back (-1) closes the fragment, 5 is the Cancel text item added by setSelectionMode, 8 is the
     * search icon added by setSearchMode. Icons are white (-1) over a photo and the theme icon
     * color otherwise.
     */
    private void setupActionBar() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setItemsColor(!hasProfilePhoto() ? Theme.getColor("actionBarDefaultIcon") : -1, false);
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(final int id) {
                if (getParentActivity() == null) {
                    return;
                }
                if (id == -1) {
                    finishFragment();
                } else if (id == 5) {
                    if (selectionMode) {
                        onBackPressed();
                    }
                } else if (id == 8) {
                    startSearch();
                }
            }
        });
        setSearchMode(false);
    }

    /**
     * Creates the 100dp avatar container and the header cell. HeaderCell receives recyclerView, so
     * createRecyclerView must run first; it is wrapped in blurTarget so the blur view built later
     * in createTitleViews can blur it.
     */
    private void createHeaderViews(Context context, FrameLayout frameLayout) {
        avatarContainer = new FrameLayout(context);
        (avatarDrawable = new AvatarDrawable()).setSmall(true);
        (avatarView = new ProfileAvatarView(context)).setRoundRadius(AndroidUtilities.dp(50.0F));
        frameLayout.addView(avatarContainer, LayoutHelper.createFrame(100, 100.0F, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0.0F, 0.0F, 0.0F, 0.0F));
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an avatar with a photo in portrait first scrolls the list down to expand
                // the header; the photo viewer opens only in landscape or when the first visible
                // row has no stored offset.
                if (hasProfilePhoto()) {
                    if (!isLandscape) {
                        // ignoreScroll lets this programmatic scroll bypass the clamping in
                        // scrollVerticallyBy, and allowPullingDown lets the first row go below
                        // headerHeight.
                        ignoreScroll = true;
                        allowPullingDown = true;
                        View childAt = recyclerView.getChildAt(0);
                        if (childAt != null) {
                            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(childAt);
                            if (holder != null) {
                                Integer offset = positionToOffset.get(holder.getAdapterPosition());
                                if (offset != null) {
                                    RecyclerView list = recyclerView;
                                    int offsetValue = offset;
                                    // A negative distance moves content down; it combines the list
                                    // padding, the first child's top, the action bar height and
                                    // the stored offset.
                                    list.smoothScrollBy(0,
                                            -(recyclerView.getPaddingTop() - childAt.getTop()
                                            - actionBar.getMeasuredHeight() + offsetValue), Interpolators.EASE_OUT);
                                    return;
                                }
                            }
                        }
                    }
                    PhotoViewer.getInstance().setParentActivity(getParentActivity());
                    PhotoViewer.getInstance().openPhoto(user.photo.photo_big, photoViewerProvider);
                }
            }
        });
        avatarContainer.addView(avatarView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        ProfileAvatarView avatar = avatarView;
        if (avatar != null) {
            avatar.setHasStories(false);
        }
        // updateLayout later swaps the visibility of this cell and avatarContainer when the expand
        // animation ends or reverses.
        headerCell = new HeaderCell(context, userId, actionBar, recyclerView, getResourceProvider());
        (blurTarget = new BlurTarget(context)).addView(headerCell);
        frameLayout.addView(blurTarget);
    }

    /**
     * Bottom panel acting on the selected items of the current media page: positions 0 to 3 are
     * share, forward, delete and save. It starts collapsed and appears through showActionsPanel.
     */
    private void createActionsPanel(FrameLayout frameLayout) {
        if ((actionsPanel = new SharedMediaLayout.ActionsPanel(context)).getCounterView() != null) {
            actionsPanel.getCounterView().setVisibility(View.VISIBLE);
        }
        actionsPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewGroup group = getCurrentTabGroup();
                // Clicks do nothing when the current page is the chats list, which is not a
                // SharedMediaLayout.
                if (group instanceof SharedMediaLayout) {
                    SharedMediaLayout mediaLayout = (SharedMediaLayout) group;
                    if (position != 0) {
                        if (position != 1) {
                            if (position != 2) {
                                if (position == 3) {
                                    mediaLayout.saveSelected();
                                }
                            } else {
                                mediaLayout.deleteSelected(null);
                            }
                        } else {
                            mediaLayout.forwardSelected();
                        }
                    } else {
                        mediaLayout.shareSelected();
                    }
                }
            }
        });
        actionsPanel.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        frameLayout.addView(actionsPanel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        actionsPanel.collapse(false);
    }

    /**
     * Builds the single expand animator used for both directions; updateLayout sets its endpoints
     * and duration before each start. When it ends, the action bar item highlight color switches
     * according to isPulledDown.
     */
    private void createExpandAnimator() {
        (expandAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).addUpdateListener(animator -> onExpandAnimationUpdate(animator));
        expandAnimator.setInterpolator(Interpolators.EASE_IN_OUT);
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                actionBar.setItemsBackgroundColor(isPulledDown ? 1090519039
                        : Theme.getColor("avatar_actionBarSelectorBlue"), false);
            }

            @Override
            public void onAnimationStart(Animator animation) {}
        });
    }

    /**
     * Creates the outer list. Its touch override tracks drag velocity for the expand animation and
     * snaps the header on release, and its layout manager's scrollVerticallyBy adds resistance and
     * limits to how far the header can be pulled.
     */
    private void createRecyclerView(Context context, FrameLayout frameLayout) {
        (recyclerView = new RecyclerListView(context, null, null) {
            private VelocityTracker velocityTracker;

            @Override
            protected boolean allowSelectChildAtPosition(View child) {
                // The tab row cannot be drawn as a selected child.
                return child != tabsView;
            }

            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                // Action values 0, 2, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_MOVE, ACTION_UP
                // and ACTION_CANCEL.
                int action = e.getAction();
                touchInProgress = false;
                if (action == 0) {
                    VelocityTracker tracker = this.velocityTracker;
                    if (tracker == null) {
                        this.velocityTracker = VelocityTracker.obtain();
                    } else {
                        tracker.clear();
                    }
                    this.velocityTracker.addMovement(e);
                } else if (action == 2) {
                    VelocityTracker tracker = this.velocityTracker;
                    if (tracker != null) {
                        tracker.addMovement(e);
                        // Velocity in pixels per second; updateLayout turns it into a speed factor
                        // for the expand animation.
                        this.velocityTracker.computeCurrentVelocity(1000);
                        listViewVelocityY = this.velocityTracker.getYVelocity(e.getPointerId(e.getActionIndex()));
                    }
                } else if (action == 1 || action == 3) {
                    VelocityTracker tracker = this.velocityTracker;
                    if (tracker != null) {
                        tracker.recycle();
                        this.velocityTracker = null;
                    }
                    // Portrait only: remembers whether the list ended at its bottom when the
                    // finger lifted.
                    if (!isLandscape) {
                        if (!recyclerView.canScrollVertically(1)) {
                            scrolledToBottom = true;
                        } else {
                            scrolledToBottom = false;
                        }
                    }
                }
                // The list handles the event first; the snap below then issues its own smooth
                // scroll.
                boolean result = super.onTouchEvent(e);
                if ((action == 1 || action == 3) && allowPullingDown) {
                    View view = listLayoutManager.findViewByPosition(0);
                    if (view != null) {
                        // Snap on release while pulling: pulled down, the first row moves so its
                        // top sits at list width minus action bar height, making the header a
                        // square as wide as the screen; otherwise it returns to headerHeight.
                        // Example: width 1080 and bar 200 give a target top of 880.
                        if (isPulledDown) {
                            int actionBarHeight = ActionBarView.getCurrentActionBarHeight()
                                    + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0);
                            recyclerView.smoothScrollBy(0,
                                    view.getTop() - recyclerView.getMeasuredWidth() + actionBarHeight, Interpolators.EASE_OUT);
                        } else {
                            recyclerView.smoothScrollBy(0, view.getTop() - headerHeight, Interpolators.EASE_OUT);
                        }
                    }
                }
                return result;
            }

            @Override
            protected void requestChildOnScreen(View child, View focused) {}
        }).setTag(Integer.valueOf(6));
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);
        (listLayoutManager = new LinearLayoutManager(context) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                LinearLayoutManager manager = listLayoutManager;
                View view = manager.findViewByPosition(0);
                if (view != null && !ignoreScroll) {
                    int top = view.getTop() - headerHeight;
                    // Without pulling, the first row cannot pass rest: dy is cut to top, e.g. top
                    // 0 and dy -30 become 0. Reaching rest enables pulling only with a photo, in
                    // portrait and on a phone, so later steps may go further.
                    if (!allowPullingDown && top > dy) {
                        if (hasProfilePhoto() && !isLandscape && !AndroidUtilities.isTablet()) {
                            allowPullingDown = true;
                        }
                        dy = top;
                    } else if (allowPullingDown) {
                        // While pulling, each drag step below rest is halved until the header has
                        // switched to pulled-down, giving resistance; e.g. dy -40 becomes -20.
                        if (dy < top) {
                            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING && !isPulledDown) {
                                dy /= 2;
                            }
                        } else {
                            // Scrolling back up past rest ends pulling and stops exactly at rest.
                            allowPullingDown = false;
                            dy = top;
                        }
                    }
                }
                // Scroll passes through only while the row above the tabs is laid out or the user
                // is dragging; otherwise, e.g. a fling after the tabs fill the screen, the outer
                // list stays put.
                return super.scrollVerticallyBy(listLayoutManager.findViewByPosition(tabsRow - 1) != null
                        || recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING ? dy : 0, recycler, state);
            }

            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        }).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(listLayoutManager);
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
        // The adapter reads the row indices, so updateRowsIds must already have run;
        // onFragmentCreate does this.
        recyclerView.setAdapter(listAdapter = new BotProfileAdapter(context));
        recyclerView.setOnItemClickListener(this::onListItemClick);
        recyclerView.setOnItemLongClickListener(new RecyclerListView.OnItemLongClickListener() {
            private void copyText(String text, DialogInterface dialog, int which) {
                // Only the first dialog item (Copy) copies; the text is the "@username" built by
                // the long click handler.
                if (which == 0) {
                    try {
                        ((ClipboardManager) ApplicationLoader.applicationContext.getSystemService("clipboard"))
                                .setPrimaryClip(ClipData.newPlainText("label", text));
                        SnackView.Companion.show(snackView,
                                LocaleController.getString("userNameCopied", R.string.userNameCopied),
                                SnackView.Type.COPY_TEXT);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                // Long press works on the username row only, and only while the cached user still
                // has a username.
                if (position == usernameRow) {
                    TLRPC.User currentUser = getMessagesController().getUser(userId);
                    if (currentUser != null && currentUser.username != null) {
                        String text = "@" + currentUser.username;
                        AlertDialog2.Builder builder = new AlertDialog2.Builder(getParentActivity());
                        builder.setItems(new CharSequence[]{LocaleController.getString("Copy", R.string.Copy)},
                                (dialog, which) -> copyText(text, dialog, which));
                        showDialog(builder.create());
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
    }

    static boolean isLongClickHandled(BotProfileActivity_V2 fragment, int position) {
        return false;
    }

    /**
     * Creates the name block (title, a row with status, phone and star sign, and custom status)
     * plus the blur strip and the floating action buttons. Views are added to the frame in this
     * order, so the name block draws over the buttons and blur.
     */
    private void createTitleViews(Context context, FrameLayout frameLayout) {
        (titleView = new TextView(context)).setTextColor(Theme.getColor(Theme.key_profile_title));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28.0F);
        titleView.setPivotX(0.0F);
        titleView.setPivotY(0.0F);
        titleView.setSingleLine();
        titleView.setMaxWidth(titleMaxWidth);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        (phoneView = new TextView(context)).setEllipsize(TextUtils.TruncateAt.END);
        phoneView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        phoneView.setMaxLines(1);
        phoneView.setVisibility(View.GONE);
        (statusTextView = new TextView(context)).setEllipsize(TextUtils.TruncateAt.END);
        statusTextView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        statusTextView.setTextSize(12.0F);
        statusTextView.setMaxLines(1);
        (starSignView = new TextView(context)).setEllipsize(TextUtils.TruncateAt.END);
        starSignView.setTextColor(Theme.getColor("key_star_sign_text"));
        starSignView.setTextSize(9.0F);
        starSignView.setMaxLines(1);
        starSignView.setVisibility(View.GONE);
        (headerLayout = new LinearLayout(context)).setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        (blurView = new BlurView(context)).setupWith(blurTarget).setBlurRadius(10.0F).setBlurAutoUpdate(true);
        // The blur strip stays hidden until the header is fully expanded; updateLayout and
        // setExpandProgress show it behind the name and buttons.
        blurView.setVisibility(View.GONE);
        frameLayout.addView(blurView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // These floating buttons are 90dp tall; updateLayoutOnDraw may point actionsBar at a list
        // row instead when actionsRow is set.
        frameLayout.addView(actionsBar = new ProfileActionsBar(getContext()), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 90));
        (nameRow = new LinearLayout(context)).setOrientation(LinearLayout.HORIZONTAL);
        nameRow.setGravity(Gravity.CENTER_VERTICAL);
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(AndroidUtilities.dp(5.0F), 0, AndroidUtilities.dp(5.0F), 0);
        nameRow.addView(statusTextView);
        nameRow.addView(phoneView, params);
        nameRow.addView(starSignView);
        (onlineStatusCell = new StatusTextCell(context)).setVisibility(View.GONE);
        headerLayout.addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        headerLayout.addView(nameRow, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        headerLayout.addView(onlineStatusCell, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0F, Gravity.TOP, 0.0F, 2.0F, 0.0F, 0.0F));
        frameLayout.addView(headerLayout, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
    }

    /**
     * Static bridge used by the forward picker's callback; sends the user as a contact card (type
     * 0).
     */
    public static void shareUserToDialogs(BotProfileActivity_V2 fragment, ArrayList list) {
        fragment.shareToDialogs(list, 0);
    }

    private void createBackgroundView(Context context, FrameLayout frameLayout) {
        frameLayout.addView(headerBackground = new ProfileHeaderBackground(context));
    }

    /**
     * Refreshes screen-dependent values; landscape means width greater than height. createView,
     * onResume and onConfigurationChanged call it so orientation changes reach the layout code.
     */
    private void updateScreenSize() {
        Point point = new Point();
        getParentActivity().getWindowManager().getDefaultDisplay().getSize(point);
        screenSize = point;
        isLandscape = point.x > point.y;
        // narrowWidth is screen width less 165dp.
        titleMaxWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(100.0F);
        narrowWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(165.0F);
    }

    private void dismissProgress(LoadingDialog loadingDialog, Long time) throws Exception {
        showDialog(loadingDialog);
    }

    public static void showLoadingDialog(BotProfileActivity_V2 fragment, LoadingDialog loadingDialog, Long time) {
        fragment.showDialog(loadingDialog);
    }

    /**
     * Adds the user to each chosen group. Dialog ids are converted with -(int)did, so a dialog id
     * of -42 gives chat id 42. The loop stops at the first chat that cannot be opened, and the
     * loading dialog is hidden afterwards on the UI thread.
     */
    private void onGroupsSelected(LoadingDialog loadingDialog, ArrayList list) {
        showDialog(loadingDialog);
        for (Long dialogId : (ArrayList<Long>) list) {
            long did = dialogId;
            Bundle bundle = new Bundle();
            bundle.putBoolean("scrollToTopOnResume", true);
            int chatId = -(int) did;
            bundle.putInt("chat_id", chatId);
            if (!getMessagesController().checkCanOpenChat(bundle, this)) {
                break;
            }
            NotificationCenter notificationCenter = getNotificationCenter();
            int closeChats = NotificationCenter.closeChats;
            // Unregistering before posting closeChats keeps this fragment from removing itself
            // through its own notification.
            notificationCenter.removeObserver(this, closeChats);
            getNotificationCenter().postNotificationName(closeChats);
            getMessagesController().addUserToChat(chatId, user, null, 0, null, this);
        }
        AndroidUtilities.runOnUIThread(loadingDialog::hide);
    }

    public static void handleItemClick(BotProfileActivity_V2 fragment, View view, int position) {
        fragment.getParentActivity();
    }

    /**
     * Handles the common-chats reply on the UI thread. The 150 ms timer is disposed first so the
     * progress dialog cannot appear after the answer. On success the chats are cached and a group
     * picker opens that excludes these already shared groups; on error nothing else happens.
     */
    private void onCommonChatsLoaded(Disposable disposable, LoadingDialog loadingDialog, TLRPC.RpcError error,
            TLObject response) {
        disposable.dispose();
        loadingDialog.dismiss();
        if (error == null) {
            TLRPC.TL_messages_chats res = (TLRPC.TL_messages_chats) response;
            getMessagesController().putChats(res.chats, false);
            ShareFragment fragment = new ShareFragment();
            Bundle bundle = new Bundle();
            // dialogsType 4 configures ShareFragment for picking groups; the strings set its
            // header, search hint and send button.
            bundle.putInt("dialogsType", 4);
            bundle.putString("slogan", LocaleController.getString("addToGroup", R.string.addToGroup));
            bundle.putString("searchHint", LocaleController.getString("SearchGroup", R.string.SearchGroups));
            bundle.putString("sendText", LocaleController.getString("Add", R.string.Add));
            fragment.setArguments(bundle);
            ArrayList<Integer> ignoreChatIds = new ArrayList<>();
            for (TLRPC.Chat chat : res.chats) {
                ignoreChatIds.add(Integer.valueOf(chat.id));
            }
            fragment.setIgnoreChatIds(ignoreChatIds);
            fragment.setSelectionCallback(list -> onGroupsSelected(loadingDialog, list));
            presentFragment(fragment);
        }
    }

    /**
     * Network callback; hops to the UI thread because the follow-up touches dialogs and fragments.
     */
    private void onCommonChatsResponse(Disposable disposable, LoadingDialog loadingDialog, TLObject response,
            TLRPC.RpcError error) {
        AndroidUtilities.runOnUIThread(() -> onCommonChatsLoaded(disposable, loadingDialog, error, response));
    }

    /**
     * Stores the raw fraction for later reversal and passes the value between the two endpoints to
     * setExpandProgress.
     */
    private void onExpandAnimationUpdate(ValueAnimator animator) {
        setExpandProgress(AndroidUtilities.interpolate(expandAnimatorValues,
                currentExpandAnimatorFraction = animator.getAnimatedFraction()));
    }

    private void shareUser(ArrayList list) {
        shareToDialogs(list, 0);
    }

    /**
     * Non-bots are shared as a link (type 1), bots as a contact card (type 0).
     */
    private void onDialogsSelected(ArrayList list) {
        shareToDialogs(list, !user.bot ? 1 : 0);
    }

    /**
     * Asks for the full user with true as the third argument, unlike the call in updateRowsIds;
     * skipped while the user is unknown.
     */
    private void loadUserFull() {
        if (user == null) {
            return;
        }
        getMessagesController().loadFullUser(user, classGuid, true);
    }

    private boolean hasStories() {
        return getMessagesController().getStoriesController().hasStories(userId);
    }

    /**
     * Positions every floating header piece from scrollY. It first pins the list below the action
     * bar, re-measures the name block if needed, then takes one of three paths: normal collapse
     * (scrollY up to headerHeight), pull beyond rest (expansion through expandAnimator), or the
     * opening transition. It returns early before createView.
     */
    private void updateLayout() {
        if (fragmentView == null) {
            return;
        }
        int statusBarOffset = actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0;
        int actionBarHeight = ActionBarView.getCurrentActionBarHeight() + statusBarOffset;
        View listView = recyclerView;
        // The list's top margin equals action bar plus status bar height so the list starts below
        // the bar; skipped during the open animation.
        if (listView != null && !openAnimationInProgress) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
            if (layoutParams.topMargin != actionBarHeight) {
                layoutParams.topMargin = actionBarHeight;
                recyclerView.setLayoutParams(layoutParams);
            }
        }
        // An unspecified measure (0, 0) gives the name block its natural width, which the
        // centering math below relies on.
        if (needsLayout) {
            headerLayout.measure(0, 0);
            needsLayout = false;
        }
        if (avatarView != null) {
            // progress is 1 with the header at rest and 0 when fully scrolled away; headerHeight
            // 720 and scrollY 360 give 0.5.
            float progress = Math.min(1.0F, scrollY / headerHeight);
            recyclerView.setTopGlowOffset((int) scrollY);
            View list = recyclerView;
            float extra = scrollY;
            // Overscroll mode 2 (OVER_SCROLL_NEVER) while the header is pulled between rest and
            // the square limit, 0 (OVER_SCROLL_ALWAYS) otherwise.
            list.setOverScrollMode(extra > headerHeight && extra < list.getMeasuredWidth() - actionBarHeight ? 2 : 0);
            avatarX = -AndroidUtilities.dpf2(47.0F) * progress;
            float statusBar = actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0;
            // At progress 0 the avatar sits headerHeight above its slot; at 1 it sits at action
            // bar height less 20dp plus the status bar.
            avatarY = (ActionBarView.getCurrentActionBarHeight() - AndroidUtilities.dp(20.0F)) * progress + statusBar
                    + AndroidUtilities.lerp(-headerHeight, 0, progress);
            int statusBarHeight = AndroidUtilities.statusBarHeight;
            int startY = AndroidUtilities.dp(4.0F) + statusBarHeight;
            int totalHeight = actionBar.getTotalHeight();
            // Name block y runs from 4dp under the status bar when collapsed to 90dp below the
            // action bar at rest.
            this.nameTextY = AndroidUtilities.lerp(startY, AndroidUtilities.dp(90.0F) + totalHeight, progress);
            float currentExtra;
            // During the opening transition the header uses initialAnimationExtraHeight instead of
            // the live scroll.
            if (openAnimationInProgress) {
                currentExtra = initialAnimationExtraHeight;
            } else {
                currentExtra = scrollY;
            }
            statusTextView.setTextColor(Theme.getColor(Theme.key_profile_status));
            int height = headerHeight;
            // Not pulled and not expanded: the title grows from 16 to 28 as the header opens.
            if (!(currentExtra > height) && !isPulledDown) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.lerp(16, 28, progress));
            } else {
                // expandProgress is the pulled share of the room between rest and the square
                // header. avatarScale grows from 1 to 1.4286 over the first 10% of it:
                // expandProgress 0.05 gives 1.2143, anything from 0.1 gives 1.4286.
                avatarScale = Math.min(1.0F,
                        (expandProgress = Math.max(0.0F, Math.min(1.0F,
                        (currentExtra - height) / (recyclerView.getMeasuredWidth() - actionBarHeight - headerHeight)))) * 10.0F)
                        * 0.42857146F + 1.0F;
                float baseNameY = this.nameTextY;
                // The name block moves down by the extra pull so it stays with the header bottom.
                this.nameTextY = currentExtra - headerHeight + baseNameY;
                // Drag speed clamped to 1100..1650 dp/s and divided by 1100dp gives a factor of
                // 1.0 to 1.5 that shortens the 250 ms animation; 1375 dp/s gives 1.25.
                float durationFactor = Math.min(AndroidUtilities.dpf2(1650.0F),
                        Math.max(AndroidUtilities.dpf2(1100.0F), Math.abs(listViewVelocityY))) / AndroidUtilities.dpf2(1100.0F);
                // Below the 0.1 threshold the expanded photo collapses back to the round avatar,
                // unless a programmatic scroll is running.
                if (!ignoreScroll && !(expandProgress >= 0.1F)) {
                    if (isPulledDown) {
                        isPulledDown = false;
                        photoOpenPending = false;
                        expandAnimator.cancel();
                        // Reverses from the current value to 0, taking time in proportion: value
                        // 0.8 with factor 1.0 lasts 200 ms. Landscape collapses with no delay.
                        float value = AndroidUtilities.interpolate(expandAnimatorValues, currentExpandAnimatorFraction);
                        float[] values = expandAnimatorValues;
                        values[0] = value;
                        values[1] = 0.0F;
                        if (!isLandscape) {
                            expandAnimator.setDuration((long) (value * 250.0F / durationFactor));
                        } else {
                            expandAnimator.setDuration(0L);
                        }
                        // The avatar's foreground takes the image the header cell currently shows,
                        // so the collapse starts from that photo; then the avatar container
                        // replaces the header cell.
                        BackupImageView image = headerCell.getCurrentImageView();
                        if (image != null) {
                            avatarView.setForegroundImageDrawable(image.getImageReceiver().getDrawable());
                        }
                        avatarView.setForegroundAlpha(1.0F);
                        avatarContainer.setVisibility(View.VISIBLE);
                        headerCell.setVisibility(View.GONE);
                        expandAnimator.start();
                    }
                    // Direct positioning happens only while no expand animation runs, because
                    // setExpandProgress sets these properties during it.
                    ValueAnimator animator = expandAnimator;
                    if (animator == null || !animator.isRunning()) {
                        float x = nameTextX = (AndroidUtilities.displayMetrics.widthPixels - headerLayout.getMeasuredWidth()) / 2.0F;
                        headerLayout.setTranslationX(x);
                        headerLayout.setTranslationY(this.nameTextY);
                        this.actionsBar.setTranslationY(this.nameTextY + headerLayout.getMeasuredHeight() + AndroidUtilities.dp(20.0F));
                        avatarContainer.setScaleX(avatarScale);
                        avatarContainer.setScaleY(avatarScale);
                        avatarContainer.setTranslationY(avatarY);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarContainer.getLayoutParams();
                        if (layoutParams.width != AndroidUtilities.dp(100.0F) || layoutParams.height != AndroidUtilities.dp(100.0F)) {
                            layoutParams.width = AndroidUtilities.dp(100.0F);
                            layoutParams.height = AndroidUtilities.dp(100.0F);
                            avatarContainer.setLayoutParams(layoutParams);
                        }
                    }
                } else {
                    // At or above 0.1 the header expands: the animator runs from its current value
                    // to 1, lasting (1 - value) * 250 ms divided by the speed factor.
                    if (!isPulledDown) {
                        isPulledDown = true;
                        expandAnimator.cancel();
                        float value = AndroidUtilities.interpolate(expandAnimatorValues, currentExpandAnimatorFraction);
                        float[] values = expandAnimatorValues;
                        values[0] = value;
                        values[1] = 1.0F;
                        expandAnimator.setDuration((long) ((1.0F - value) * 250.0F / durationFactor));
                        // One-shot listener that removes itself: at start the avatar foreground
                        // loads the header's first image over the current avatar drawable; at end
                        // the avatar hides and the header cell takes its place.
                        expandAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                expandAnimator.removeListener(this);
                                avatarView.clearForegroundImage();
                                avatarContainer.setVisibility(View.GONE);
                                headerCell.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                avatarView.setForegroundImage(headerCell.getImageLocation(0), null,
                                        avatarView.getImageReceiver().getDrawable());
                                headerCell.resetCurrentItem();
                            }
                        });
                        expandAnimator.start();
                    }
                    // The header cell is sized to the list width and the visible header height
                    // including the action bar.
                    ViewGroup.LayoutParams layoutParams = headerCell.getLayoutParams();
                    int measuredWidth = recyclerView.getMeasuredWidth();
                    float bottom = currentExtra + actionBarHeight;
                    int newHeight = (int) bottom;
                    if (layoutParams.width != measuredWidth || layoutParams.height != newHeight) {
                        layoutParams.width = measuredWidth;
                        layoutParams.height = newHeight;
                        headerCell.requestLayout();
                    }
                    // After the expand animation the name block sits left-aligned at 16dp just
                    // above the buttons, the blur strip covers both plus 20dp, the buttons sit at
                    // the header bottom, and the texts turn white.
                    if (!expandAnimator.isRunning()) {
                        float offsetY;
                        // During the mode 2 opening animation the block slides in from up to 50dp
                        // above.
                        if (openAnimationInProgress && playProfileAnimation == 2) {
                            offsetY = -(1.0F - animationProgress) * AndroidUtilities.dp(50.0F);
                        } else {
                            offsetY = 0.0F;
                        }
                        headerLayout.setGravity(Gravity.START);
                        float x = nameTextX = AndroidUtilities.dpf2(16.0F) - headerLayout.getLeft();
                        headerLayout.setTranslationX(x);
                        View layout = headerLayout;
                        int layoutHeight = layout.getMeasuredHeight();
                        layout.setTranslationY(bottom - (this.actionsBar.getMeasuredHeight() + layoutHeight) + offsetY);
                        ViewGroup.LayoutParams blurParams = blurView.getLayoutParams();
                        int layoutHeight1 = headerLayout.getMeasuredHeight();
                        int blurHeight = this.actionsBar.getMeasuredHeight() + layoutHeight1;
                        blurParams.height = AndroidUtilities.dp(20.0F) + blurHeight;
                        View blur = blurView;
                        int layoutHeight2 = headerLayout.getMeasuredHeight();
                        blur.setTranslationY(bottom - (this.actionsBar.getMeasuredHeight() + layoutHeight2) + offsetY
                                - AndroidUtilities.dp(20.0F));
                        blurView.setVisibility(View.VISIBLE);
                        View bar = this.actionsBar;
                        bar.setTranslationY(bottom - bar.getMeasuredHeight());
                        actionBar.setBackground(getHeaderGradient());
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                        statusTextView.setTextSize(14.0F);
                        onlineStatusCell.getTextView().setTextSize(14.0F);
                        needsLayout = true;
                        titleView.setTextColor(-1);
                        statusTextView.setTextColor(-1);
                        onlineStatusCell.getTextView().setTextColor(-1);
                        this.actionsBar.setColors(687865856, -1);
                    }
                    // Opens the photo viewer once the header is as tall as the screen is wide, and
                    // only while a photo open is pending; the flag is cleared first so it fires
                    // once.
                    if (scrollY >= AndroidUtilities.displayMetrics.widthPixels && !PhotoViewer.getInstance().isVisible()
                            && photoOpenPending) {
                        photoOpenPending = false;
                        PhotoViewer.getInstance().setParentActivity(getParentActivity());
                        PhotoViewer.getInstance().openPhoto(user.photo.photo_big, photoViewerProvider);
                    }
                }
            }
            // Opening transition, mode 2: the avatar grows from its round 100dp slot to cover the
            // whole header. At animationProgress 1 the container size times avatarScale equals
            // scrollY plus the action bar height.
            if (openAnimationInProgress && playProfileAnimation == 2) {
                float statusBarShift = actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0;
                float centerY = ActionBarView.getCurrentActionBarHeight() / 2.0F + statusBarShift - AndroidUtilities.density * 21.0F;
                float targetY = actionBar.getTranslationY() + centerY;
                // Scale runs from 1 to 2.4286 with progress while the corner radius falls from
                // 50dp to 0.
                avatarScale = animationProgress * 1.4285715F + 1.0F;
                ProfileAvatarView avatar = avatarView;
                float radius = AndroidUtilities.dpf2(50.0F);
                avatar.setRoundRadius((int) ((0.0F - radius) * animationProgress + radius));
                View container = avatarContainer;
                float ceilY = (float) Math.ceil(targetY);
                container.setTranslationY((0.0F - ceilY) * animationProgress + ceilY);
                avatarContainer.setScaleX(avatarScale);
                avatarContainer.setScaleY(avatarScale);
                actionBar.setItemsColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), -1, animationProgress), false);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarContainer.getLayoutParams();
                float size = AndroidUtilities.dpf2(100.0F);
                // Layout size chosen so size * avatarScale reaches the header height at progress
                // 1; at progress 0 it is the plain 100dp.
                layoutParams.width = layoutParams.height = (int) ((((scrollY + actionBarHeight)
                        / avatarScale) - size) * animationProgress + size);
                avatarContainer.requestLayout();
            } else {
                float currentScroll = scrollY;
                int maxHeight = headerHeight;
                // Normal collapse path: scrollY at or below the resting header.
                if (currentScroll <= maxHeight) {
                    // Scale follows how far the header has collapsed (headerHeight - scrollY),
                    // with 0.5 and 1.0 as the bounds given to MathUtils.map.
                    avatarScale = MathUtils.map(maxHeight - currentScroll, maxHeight, 0.5F, 1.0F);
                    // A fully collapsed header (scrollY 0) gets the theme background and any other
                    // scroll makes the bar transparent; the state field prevents repeating the
                    // call.
                    if (currentScroll == 0.0F && actionBarBackgroundState == 0) {
                        actionBarBackgroundState = 1;
                        actionBar.setBackgroundColor(Theme.getColor("discoveryBackground"));
                    } else if (currentScroll != 0.0F && actionBarBackgroundState == 1) {
                        actionBarBackgroundState = 0;
                        actionBar.setBackgroundColor(0);
                    }
                    ValueAnimator animator = expandAnimator;
                    // The avatar is still placed while the expand animation runs if the header is
                    // less than 100dp tall.
                    if (animator == null || !animator.isRunning() || scrollY < AndroidUtilities.dp(100.0F)) {
                        avatarContainer.setScaleX(avatarScale);
                        avatarContainer.setScaleY(avatarScale);
                        avatarContainer.setTranslationY((float) Math.ceil(avatarY));
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarContainer.getLayoutParams();
                        if (layoutParams.width != AndroidUtilities.dp(100.0F) || layoutParams.height != AndroidUtilities.dp(100.0F)) {
                            layoutParams.width = AndroidUtilities.dp(100.0F);
                            layoutParams.height = AndroidUtilities.dp(100.0F);
                            avatarContainer.setLayoutParams(layoutParams);
                        }
                    }
                    // Custom status fades in with progress.
                    onlineStatusCell.setAlpha(AndroidUtilities.lerp(0, 1, progress));
                    // Buttons fade in over the second half: alpha 2p - 1 is 0 at p 0.5 and 1 at p
                    // 1 (p 0.75 gives 0.5); below 0.5 they are GONE.
                    this.actionsBar.setAlpha(2.0F * progress + -1.0F);
                    if (progress < 0.5F) {
                        this.actionsBar.setVisibility(View.GONE);
                    } else {
                        this.actionsBar.setVisibility(View.VISIBLE);
                    }
                    nameTextX = (AndroidUtilities.displayMetrics.widthPixels - headerLayout.getMeasuredWidth()) / 2.0F;
                    ValueAnimator animator1 = expandAnimator;
                    if (animator1 == null || !animator1.isRunning()) {
                        headerLayout.setTranslationX(nameTextX);
                        headerLayout.setTranslationY(this.nameTextY);
                        this.actionsBar.setTranslationY(this.nameTextY + headerLayout.getMeasuredHeight() + AndroidUtilities.dp(20.0F));
                    }
                }
            }
        }
    }

    /**
     * Factory delegating to UserProfileActivity.createProfileFragment.
     */
    public static BaseFragment createProfile(long dialogId) {
        return UserProfileActivity.createProfileFragment(dialogId);
    }

    private void onListItemClick(View view, int position) {
        getParentActivity();
    }

    private void closeMediaSearch() {
        ViewGroup group = getCurrentTabGroup();
        if (group instanceof SharedMediaLayout) {
            ((SharedMediaLayout) group).resetSearchAndRefresh();
        }
    }

    private void resetMediaSearchFlags() {
        ViewGroup group = getCurrentTabGroup();
        if (group instanceof SharedMediaLayout) {
            ((SharedMediaLayout) group).resetSearchFlags();
        }
    }

    private void startMediaSearch() {
        ViewGroup group = getCurrentTabGroup();
        if (group instanceof SharedMediaLayout) {
            ((SharedMediaLayout) group).startSearch();
        }
    }

    private void filterMediaSearch(String text) {
        ViewGroup group = getCurrentTabGroup();
        if (group instanceof SharedMediaLayout) {
            ((SharedMediaLayout) group).filterSearch(text);
        }
    }

    /**
     * Opens the chat with this user. If a ChatActivity for the same user is already in the stack
     * this profile just closes back to it, posting openSearchInChat first when search was asked
     * for; otherwise a new chat fragment replaces this one when checkCanOpenChat allows it.
     */
    private void openChat(boolean openSearch) {
        if (getParentActivity() == null) {
            return;
        }
        if (userId != 0) {
            ChatActivity chatActivity = parentLayout.findFragment(ChatActivity.class);
            if (chatActivity != null && chatActivity.getCurrentUser() != null && chatActivity.getCurrentUser().id == userId) {
                if (openSearch) {
                    getNotificationCenter().postNotificationName(NotificationCenter.openSearchInChat);
                }
                finishFragment();
            } else {
                TLRPC.User currentUser = getMessagesController().getUser(userId);
                if (currentUser != null && !(currentUser instanceof TLRPC.TL_userEmpty)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", userId);
                    bundle.putBoolean("openSearch", openSearch);
                    if (!getMessagesController().checkCanOpenChat(bundle, this)) {
                        return;
                    }
                    NotificationCenter notificationCenter = getNotificationCenter();
                    int closeChats = NotificationCenter.closeChats;
                    // The factory is given closeChats; unregistering first keeps a closeChats post
                    // from reaching this profile's removeSelfFromStack.
                    notificationCenter.removeObserver(this, closeChats);
                    presentFragment(FragmentFactory.createFragment(getNotificationCenter(), closeChats, new Object[0], bundle), true);
                }
            }
        }
    }

    private boolean isItemLongClickable(final int position) {
        return false;
    }

    /**
     * Fetches up to 100 chats shared with the user, then opens the group picker through
     * onCommonChatsLoaded. Nothing happens for an unknown user, and an empty input user ends here
     * before any request is sent.
     */
    private void showAddToGroup() {
        if (user == null) {
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
        TLRPC.ChatHistoryRequest req = new TLRPC.ChatHistoryRequest();
        if ((req.user_id = getMessagesController().getInputUser(userId)) instanceof TLRPC.TL_inputUserEmpty) {
            loadingDialog.dismiss();
            return;
        }
        req.limit = 100;
        req.max_id = 0;
        // the loading dialog is shown only if the request takes longer than 150 ms
        Disposable disposable = io.reactivex.Observable.timer(150L, TimeUnit.MILLISECONDS)
                .compose(RxTransformers.INSTANCE::applyIoMainThread).subscribe(new ProgressConsumer(this, loadingDialog), Throwable::printStackTrace);
        int reqId = getConnectionsManager().sendRequest(req,
                (response, error) -> onCommonChatsResponse(disposable, loadingDialog, response, error));
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    /**
     * Applies one frame of the expand animation: value 0 is the round avatar with a centered name,
     * 1 the full-width photo with a left-aligned name and white controls. The name block follows a
     * quadratic Bezier curve from its centered spot to the bottom left, and the avatar container
     * stretches to the header rectangle.
     */
    private void setExpandProgress(float value) {
        int actionBarHeight = ActionBarView.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0);
        ProfileAvatarView avatar = avatarView;
        float radius = AndroidUtilities.dpf2(50.0F);
        avatar.setRoundRadius((int) ((0.0F - radius) * value + radius));
        // Alignment flips at the midpoint.
        if (value > 0.5) {
            headerLayout.setGravity(Gravity.START);
        } else {
            headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // Title size stays 16 while the header is not fully open, otherwise shrinks from 28 to 16.
        if (scrollY < headerHeight) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.lerp(28, 16, value));
        }
        // Status and custom status text grow from 12 to 14.
        statusTextView.setTextSize(AndroidUtilities.lerp(12, 14, value));
        onlineStatusCell.getTextView().setTextSize(AndroidUtilities.lerp(12, 14, value));
        needsLayout = true;
        float controlOffset = AndroidUtilities.dpf2(8.0F);
        float layoutWidth = headerLayout.getMeasuredWidth();
        float startX = (AndroidUtilities.displayMetrics.widthPixels - layoutWidth) / 2.0F;
        float endX = AndroidUtilities.dpf2(20.0F) - headerLayout.getLeft();
        float barHeight = actionBarHeight;
        float bottom = scrollY + barHeight;
        int layoutHeight = headerLayout.getMeasuredHeight();
        float endY = bottom - (actionsBar.getMeasuredHeight() + layoutHeight);
        // Control point lies midway between start and end, shifted 8dp on both axes, which bows
        // the path slightly.
        float controlX = ((endX - startX) / 2.0F + (controlOffset + startX));
        float startY = this.nameTextY;
        float controlY = ((endY - startY) / 2.0F + (controlOffset + startY));
        // quadratic bezier between the centered and the left aligned title position
        float inverse = 1.0F - value;
        // Bernstein weights; at value 0.5 they are 0.25, 0.5 and 0.25, giving y = 0.25 start + 0.5
        // control + 0.25 end.
        float startWeight = inverse * inverse;
        float controlWeight = inverse * 2.0F * value;
        float endWeight = value * value;
        float y = endWeight * endY + (controlWeight * controlY + startWeight * startY);
        AndroidUtilities.dpf2(45.0F);
        AndroidUtilities.dpf2(20.0F);
        headerLayout.getLeft();
        headerLayout.getMeasuredHeight();
        headerLayout.setTranslationX(endX * endWeight + (controlX * controlWeight + startX * startWeight));
        headerLayout.setTranslationY(y);
        // Buttons follow the name block, with a 20dp gap that closes as value reaches 1.
        actionsBar.setTranslationY(headerLayout.getMeasuredHeight() + y + AndroidUtilities.lerp(AndroidUtilities.dp(20.0F), 0, value));
        // The blur strip and gradient bar show only at exactly 1, i.e. once the expansion has
        // finished.
        if (value == 1.0F) {
            ViewGroup.LayoutParams layoutParams = blurView.getLayoutParams();
            int headerHeightValue = headerLayout.getMeasuredHeight();
            layoutParams.height = actionsBar.getHeight() + headerHeightValue;
            blurView.setTranslationY(y - AndroidUtilities.dp(20.0F));
            blurView.setVisibility(View.VISIBLE);
            actionBar.setBackground(getHeaderGradient());
        } else {
            blurView.setVisibility(View.GONE);
            actionBar.setBackground(null);
        }
        // Text, buttons and bar icons blend from theme colors to white (-1) with value.
        titleView.setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), -1, value));
        statusTextView.setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), -1, value));
        onlineStatusCell.getTextView().setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), -1, value));
        actionsBar.setColors(ColorUtils.blendARGB(Theme.getColor("key_profile_container_bg"), 687865856, value),
                ColorUtils.blendARGB(Theme.getColor("mainColor"), -1, value));
        actionBar.setItemsColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), -1, value), false);
        ActionBarMenuItem button = this.cancelButton;
        if (button != null) {
            button.getTextView().setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), -1, value));
        }
        // The avatar's foreground layer fades in with value.
        avatarView.setForegroundAlpha(value);
        float scale = this.avatarScale;
        // X scale reaches list width / 100dp and Y scale reaches header height / 100dp at value 1;
        // width 1080 with 100dp = 300px gives 3.6.
        float scaleX = (recyclerView.getMeasuredWidth() * 1.0F / AndroidUtilities.dp(100.0F) - scale) * value + scale;
        float scale2 = this.avatarScale;
        float scaleY = ((scrollY + barHeight) / AndroidUtilities.dp(100.0F) - scale2) * value + scale2;
        avatarContainer.setScaleX(scaleX);
        avatarContainer.setScaleY(scaleY);
        View container = avatarContainer;
        float baseY = this.avatarY;
        container.setTranslationY(((scrollY + barHeight) / 2.0F - baseY + AndroidUtilities.dp(13.0F) - baseY) * value + baseY);
    }

    /**
     * Adds one item of the More menu. The tag carries the id; 2 forwards the user, 11 starts
     * adding to a group, 12 sends /privacy to the bot and closes the profile.
     */
    private void addMenuItem(int id, boolean needDivider) {
        ActionBarMenu2 itemView = new ActionBarMenu2(getParentActivity());
        itemView.setTextAndIcon(getMenuTitle(id), getMenuIcon(id));
        itemView.setTag(Integer.valueOf(id));
        itemView.setNeedDivider(needDivider);
        menuLayout.addView(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemId = (Integer) v.getTag();
                // Recorded before dismissing so the popup's close listener sees which item was
                // chosen.
                menuAction = itemId;
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }
                if (itemId != 2) {
                    if (itemId != 11) {
                        if (itemId == 12) {
                            getSendMessagesHelper()
                                    .sendMessage("/privacy", userId, null, null, false, null, null, null);
                            finishFragment();
                        }
                    } else {
                        showAddToGroup();
                    }
                } else {
                    showForwardDialog();
                }
            }
        });
    }

    /**
     * Puts an end ellipsis on the title if it has another mode; called in landscape.
     */
    private void updateTitleEllipsize() {
        TextView title = titleView;
        if (title != null && title != null) {
            TextUtils.TruncateAt ellipsize = title.getEllipsize();
            TextUtils.TruncateAt end = TextUtils.TruncateAt.END;
            if (ellipsize != end) {
                titleView.setEllipsize(end);
            }
        }
    }

    /**
     * Adds one mute choice. Item 5 is preceded by an 8dp divider block; items other than 4 and 5
     * draw a divider line, while 4 is followed directly by that block.
     */
    private void addMuteMenuItem(int id, int res, String text) {
        ActionBarMenu2 subItem = new ActionBarMenu2(getParentActivity());
        subItem.setNeedDivider(false);
        subItem.setIconColor(Theme.getColor("key_010101_ffffff"));
        subItem.setTextAndIcon(text, res, null);
        subItem.setTag(Integer.valueOf(id));
        if (id == 5) {
            View view = new FrameLayout(getContext());
            view.setBackgroundColor(Theme.getColor(Theme.key_menuDividerBackground));
            menuLayout.addDividerView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 8));
        } else if (id != 4) {
            subItem.setNeedDivider(true);
        }
        menuLayout.addView(subItem);
        subItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemId = (Integer) v.getTag();
                menuAction = itemId;
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }
                // Durations are seconds: 120 is two minutes, 3600 one hour, 172800 two days; 4
                // calls muteDialog; 5 opens the custom sheet. Each muting path rebinds the mute
                // button.
                if (itemId == 0) {
                    getMessagesController().unmuteDialog(userId);
                    actionsBar.updateButton(0);
                } else if (itemId == 1) {
                    getMessagesController().muteDialogFor(userId, 120);
                    actionsBar.updateButton(0);
                } else if (itemId == 2) {
                    getMessagesController().muteDialogFor(userId, 3600);
                    actionsBar.updateButton(0);
                } else if (itemId == 3) {
                    getMessagesController().muteDialogFor(userId, 172800);
                    actionsBar.updateButton(0);
                } else if (itemId == 4) {
                    getMessagesController().muteDialog(userId);
                    actionsBar.updateButton(0);
                } else if (itemId == 5) {
                    showMuteDialogSheet();
                }
            }
        });
    }

    /**
     * Same toggle as showMenuAt's null-anchor branch, without rebinding the button.
     */
    private void toggleMute() {
        if (getNotificationsController().isNotificationsEnabled(userId)) {
            getMessagesController().muteDialog(userId);
        } else {
            getMessagesController().unmuteDialog(userId);
        }
    }

    /**
     * Sets the alpha of action children while a menu opens or closes; positions whose id is mute
     * (0) are left as they are.
     */
    private void setActionButtonsAlpha(float alpha) {
        int count = actionsBar.getVisibleCount();
        for (int i = 0; i < count; i++) {
            if (actionsBar.ids.get(i).intValue() != 0) {
                actionsBar.getChildAt(i).setAlpha(alpha);
            }
        }
    }

    /**
     * Derives scrollY from the list: the first child's top if it is adapter position 0 and not
     * above the list, else 0. Row 0 at top 500 gives 500; once row 0 scrolls out, 0. Only a change
     * redraws the backdrop and runs updateLayout.
     */
    final void checkListViewScroll() {
        if (recyclerView.getChildCount() > 0 && !openAnimationInProgress) {
            ViewGroup listView = recyclerView;
            View child = listView.getChildAt(0);
            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(child);
            int top = child.getTop();
            int position = holder != null ? holder.getAdapterPosition() : -1;
            int newOffset = top < 0 || position != 0 ? 0 : top;
            float current = scrollY;
            float next = newOffset;
            if (current != next) {
                scrollY = next;
                headerBackground.invalidate();
                // With a transition configured, it stays allowed only while some header is
                // visible.
                if (playProfileAnimation != 0) {
                    allowProfileAnimation = scrollY != 0.0F;
                }
                updateLayout();
            }
        }
    }

    /**
     * Swipe-back works on the first tab only, so horizontal swipes on the others page the
     * ViewPager.
     */
    private void onTabChanged(int index) {
        swipeBackEnabled = index == 0;
    }

    /**
     * Shows or hides the action bar search icon (item 8), created on first need. Hiding it also
     * closes the search view and resets the current page's search.
     */
    private void setSearchMode(boolean isSearch) {
        if (user == null) {
            return;
        }
        if (!isSearch) {
            View item = searchButton;
            if (item != null && item.getVisibility() == View.VISIBLE) {
                searchButton.setVisibility(View.GONE);
                hideSearchView();
                closeMediaSearch();
            }
        } else {
            View item = searchButton;
            if (item == null) {
                Drawable drawable = Theme.createTintedDrawable(context, R.drawable.icon_information_search,
                        Theme.getColor(Theme.key_actionBarSearchIcon));
                searchButton = actionBar.createMenu().addItem(8, drawable);
            } else {
                item.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens a dialog picker that ignores anonymous groups; the chosen dialogs receive this user as
     * a contact card.
     */
    private void showForwardDialog() {
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ignoreAnonymousGroup", true);
        fragment.setArguments(bundle);
        fragment.setSelectionCallback(list -> shareUserToDialogs(this, list));
        presentFragment(fragment);
    }

    /**
     * Builds the popup content container once; showMuteMenu or showMoreMenu add its items later.
     */
    private void createMenuLayout() {
        if (menuLayout != null) {
            return;
        }
        popupRect = new Rect();
        menuLayout = new ActionBarPopupWindow.ActionBarPopupWindowLayout(getParentActivity(), null);
        // mutate() gives this drawable its own state so the color filter does not tint other users
        // of the same resource.
        Drawable drawable = getParentActivity().getDrawable(R.drawable.popup_fixed_alert).mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor("actionBarDefaultSubmenuBackground"),
                PorterDuff.Mode.MULTIPLY));
        menuLayout.setBackgroundDrawable(drawable);
        menuLayout.setPadding(AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F));
        menuLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && menuPopup != null && menuPopup.isShowing()) {
                    // A down event outside the content bounds closes the popup; returning false
                    // leaves the event unconsumed.
                    v.getHitRect(popupRect);
                    if (!popupRect.contains((int) event.getX(), (int) event.getY())) {
                        menuPopup.dismiss();
                    }
                }
                return false;
            }
        });
        menuLayout.setDispatchKeyEventListener(new ActionBarPopupWindow.OnDispatchKeyEventListener() {
            @Override
            public void onDispatchKeyEvent(KeyEvent keyEvent) {
                // Key code 4 is KEYCODE_BACK: the first back press closes the popup.
                if (keyEvent.getKeyCode() == 4 && keyEvent.getRepeatCount() == 0
                        && menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }
            }
        });
    }

    /**
     * Shares a link to the bot through the system chooser with request code 500, prefixed with the
     * about text when the full info has one. Exceptions are logged.
     */
    private void shareBot() {
        try {
            TLRPC.User currentUser = getMessagesController().getUser(userId);
            if (currentUser == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            // The about text is read only once bot info exists, using that bot info's user id.
            TLRPC.UserFull userFull = botInfo != null ? getMessagesController().getUserFull(botInfo.user_id) : null;
            if (botInfo != null && userFull != null && !TextUtils.isEmpty(userFull.about)) {
                intent.putExtra("android.intent.extra.TEXT",
                        String.format("%s https://" + MessagesController.linkPrefix + "/%s", userFull.about, currentUser.username));
            } else {
                intent.putExtra("android.intent.extra.TEXT",
                        String.format("https://" + MessagesController.linkPrefix + "/%s", currentUser.username));
            }
            startActivityForResult(Intent.createChooser(intent, LocaleController.getString("BotShare", R.string.BotShare)), 500);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    private boolean isSearchAvailable() {
        ViewGroup group = getCurrentTabGroup();
        if (group instanceof SharedMediaLayout) {
            return ((SharedMediaLayout) group).isSearchAvailable();
        }
        return false;
    }

    /**
     * Opens a dialog picker in mode 3 whose result goes to onDialogsSelected.
     */
    private void showGroupPicker() {
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("dialogsType", 3);
        fragment.setArguments(bundle);
        fragment.setSelectionCallback(list -> onDialogsSelected(list));
        presentFragment(fragment);
    }

    /**
     * Runs checkListViewScroll and updateLayout on the next pre-draw, after layout, so measured
     * sizes are current; the listener removes itself after one run.
     */
    private void updateLayoutOnDraw() {
        if (fragmentView == null) {
            return;
        }
        // When an actions row exists, actionsBar is pointed at the view currently laid out for
        // that row.
        int row = this.actionsRow;
        if (row != -1) {
            LinearLayoutManager manager = listLayoutManager;
            if (manager != null) {
                actionsBar = (ProfileActionsBar) manager.findViewByPosition(row);
            }
        }
        fragmentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (fragmentView != null) {
                    checkListViewScroll();
                    updateLayout();
                    fragmentView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    /**
     * Icon for a ProfileActionsBar id (0 mute, 9 search, 2 share, 3 more, 4 message, 11 add to
     * group, 12 privacy). Mute shows the unmute icon while notifications are on and the mute icon
     * while off; other ids give 0.
     */
    private int getMenuIcon(int id) {
        return id != 0
                ? id != 9
                ? id != 2
                ? id != 3
                ? id != 4
                ? id != 11 ? id != 12 ? 0 : R.drawable.icon_dropdown_menu_privacy
                : R.drawable.icon_mark_list_group
                : R.drawable.btn_info_send_massge_36
                : R.drawable.icon_info_more
                : R.drawable.icon_dropdown_menu_forward
                : R.drawable.icon_info_search
                : getNotificationsController().isNotificationsEnabled(userId) ? R.drawable.icon_info_unmute
                : R.drawable.icon_info_mute;
    }

    /**
     * Copy popup placed 100dp up and left of the touch point; gravity 48 is Gravity.TOP. It is
     * created on first use and reused afterwards.
     */
    private void showCopyPopup(@NotNull View v, int rawX, int rawY, String text) {
        if (copyPopup == null) {
            copyPopup = MomentMediaHelper.getInstance()
                    .createOrientedMenuPopup(context,
                    new MomentMediaHelper.MenuItem2[]{new MomentMediaHelper.MenuItem2(0,
                    LocaleController.getString("", R.string.Copy))},
                    new MomentMediaHelper.PopupActionListener() {
                @Override
                public void onSelect(int id) {
                    copyPopup.dismiss();
                    if (AndroidUtilities.addToClipboard(text)) {
                        SnackView.Companion.show(snackView,
                                LocaleController.getString("userNameCopied", R.string.userNameCopied),
                                SnackView.Type.COPY_TEXT);
                    }
                }

                @Override
                public void onDismiss() {}
            }, 1);
        }
        copyPopup.showAtLocation(v, 48, rawX - AndroidUtilities.dp(100.0F), rawY - AndroidUtilities.dp(100.0F));
    }

    /**
     * Title for the same ids as getMenuIcon; unknown ids yield the empty string.
     */
    private String getMenuTitle(int id) {
        String title = "";
        if (id != 0) {
            if (id != 9) {
                if (id != 2) {
                    if (id != 3) {
                        if (id != 4) {
                            if (id != 11) {
                                if (id == 12) {
                                    title = LocaleController.getString("PrivacyPolicy", R.string.PrivacyPolicy);
                                }
                            } else {
                                title = LocaleController.getString("addToGroup", R.string.addToGroup);
                            }
                        } else {
                            title = LocaleController.getString("SendMessages1", R.string.SendMessages1);
                        }
                    } else {
                        title = LocaleController.getString("More", R.string.More);
                    }
                } else {
                    title = LocaleController.getString("Share", R.string.Share);
                }
            } else {
                title = LocaleController.getString("Search", R.string.Search);
            }
        } else {
            title = LocaleController.getString("",
                    getNotificationsController().isNotificationsEnabled(userId) ? R.string.Slience
                    : R.string.cancelSlience);
        }
        return title;
    }

    /**
     * Custom mute sheet: a seek bar picks 1 to 24 hours or 1 to 7 days into muteDuration, OK
     * applies it, and any dismissal resets the menu state that the popup's close listener skipped
     * for item 5.
     */
    private void showMuteDialogSheet() {
        BottomSheet.Builder builder = new BottomSheet.Builder(getParentActivity(), false);
        (muteSheet = builder.create()).setDelegate(new BottomSheet.BottomSheetDelegateInterface() {
            @Override
            public void onDismissed() {
                setActionButtonsAlpha(1.0F);
                menuShowing = false;
                menuAction = 0;
            }

            @Override
            public void onOpenAnimationStart() {}

            @Override
            public void onOpenAnimationEnd() {}

            @Override
            public boolean canDismiss() {
                return true;
            }
        });
        LinearLayout linearLayout = new LinearLayout(getParentActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup layout = new RelativeLayout(getParentActivity());
        linearLayout.addView(layout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        TextView cancel = new TextView(getParentActivity());
        cancel.setLines(1);
        cancel.setSingleLine(true);
        cancel.setText(LocaleController.getString("Cancel", R.string.Cancel));
        cancel.setTextColor(Theme.getColor("divider"));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muteSheet.dismiss();
            }
        });
        layout.addView(cancel, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 20, 10, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT));
        TextView confirm = new TextView(getParentActivity());
        confirm.setLines(1);
        confirm.setSingleLine(true);
        confirm.setText(LocaleController.getString("OK", R.string.OK));
        confirm.setTextColor(Theme.getColor("key_day007ee5_nightd2d2d2"));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muteSheet.dismiss();
                // muteDuration holds the last value the seek bar produced.
                getMessagesController().muteDialogFor(userId, muteDuration);
                actionsBar.updateButton(0);
            }
        });
        layout.addView(confirm, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 10, 20, 0, RelativeLayout.ALIGN_PARENT_RIGHT));
        TextView title = new TextView(getParentActivity());
        title.setLines(1);
        title.setSingleLine(true);
        title.setText(LocaleController.getString("CustomNotifications", R.string.CustomNotifications));
        title.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        layout.addView(title, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 10, 0, 0, RelativeLayout.CENTER_HORIZONTAL));
        View divider = new View(getParentActivity());
        divider.setBackgroundColor(Theme.getColor("divider"));
        linearLayout.addView(divider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 0.0F, 20.0F, 0.0F, 0.0F));
        TextView hint = new TextView(getParentActivity());
        hint.setSingleLine(false);
        hint.setText(LocaleController.getString("CustomizeDescription", R.string.CustomizeDescription));
        hint.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        linearLayout.addView(hint, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 20, 30, 20, 0));
        ViewGroup rangeLayout = new RelativeLayout(getParentActivity());
        TextView hourView = new TextView(getParentActivity());
        hourView.setText("1" + LocaleController.getString("Hour", R.string.Hour));
        hourView.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        hourView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
        rangeLayout.addView(hourView, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 20, 40, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT));
        TextView dayView = new TextView(getParentActivity());
        dayView.setText("7" + LocaleController.getString("Day", R.string.Day));
        dayView.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        dayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
        rangeLayout.addView(dayView, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 40, 20, 0, RelativeLayout.ALIGN_PARENT_RIGHT));
        linearLayout.addView(rangeLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        TextView valueView = new TextView(getParentActivity());
        valueView.setLines(1);
        valueView.setSingleLine(true);
        valueView.setText("1 " + LocaleController.getString("Hour", R.string.Hour));
        valueView.setTextColor(Theme.getColor("key_day007ee5_nightd2d2d2"));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        SeekBarView seekBar = new SeekBarView(getParentActivity());
        seekBar.setColors(Theme.getColor("player_progressBackground"), Theme.getColor("key_day007ee5_nightd2d2d2"));
        seekBar.setSize(16.0F, 12.0F);
        seekBar.setReportChanges(true);
        seekBar.setDelegate(new SeekBarView.SeekBarViewDelegate() {
            @Override
            public void onProgressChanged(float progress) {
                // first half of the bar picks 1..24 hours, second half 1..7 days
                if (progress < 0.5F) {
                    // Progress 0.25 gives (int) 11.5 + 1 = 12 hours, 43200 s; just under 0.5 gives
                    // 24 hours.
                    int hours = (int) (progress * 23.0F * 2.0F) + 1;
                    valueView.setText(hours + " " + LocaleController.getString("Hour", R.string.Hour));
                    muteDuration = hours * 60 * 60;
                } else {
                    // Progress 0.75 gives (int) 3.0 + 1 = 4 days, 345600 s; progress 1.0 gives 7
                    // days.
                    int days = (int) ((progress - 0.5F) * 6.0F * 2.0F) + 1;
                    valueView.setText(days + " " + LocaleController.getString("Day", R.string.Day));
                    muteDuration = days * 24 * 60 * 60;
                }
            }
        });
        linearLayout.addView(seekBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50, 20.0F, 20.0F, 20.0F, 0.0F));
        linearLayout.addView(valueView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 15, 0, 10));
        builder.setCustomView(linearLayout);
        muteSheet.show();
    }

    /**
     * Created once and cached; type 0 is a linear gradient, and GradientDrawable's default
     * orientation runs it top to bottom from the translucent profile color to transparent.
     */
    private GradientDrawable getHeaderGradient() {
        if (headerGradient == null) {
            (headerGradient = new GradientDrawable()).setGradientType(0);
            headerGradient.setColors(new int[]{Theme.getColor("key_profile_translucent_bg"), 0});
        }
        return headerGradient;
    }

    /**
     * More menu: wallet bots get share and privacy policy, other users share and add to group.
     */
    private void showMoreMenu(ProfileActionsBar.ActionButton button) {
        menuLayout.removeInnerViews();
        muteMenuActive = false;
        if (UserObject.isBotWithWallet(user)) {
            addMenuItem(2, true);
            addMenuItem(12, false);
        } else {
            addMenuItem(2, true);
            addMenuItem(11, false);
        }
        showMenuAt(button);
    }

    /**
     * Opposite direction of getHeaderGradient; a new drawable is made on each call.
     */
    private GradientDrawable getFooterGradient() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setGradientType(0);
        drawable.setColors(new int[]{0, Theme.getColor("key_profile_translucent_bg")});
        return drawable;
    }

    /**
     * Shows the action bar search view, creating it with its callbacks on first use, starts search
     * in the current media page, and hides the name block and title while searching.
     */
    private void startSearch() {
        if (actionBar.getSearchView() == null) {
            actionBar.setupSearchView(LocaleController.getString("", R.string.Search), new SearchView.SearchViewCallback() {
                @Override
                public void onCollapsed() {
                    resetMediaSearchFlags();
                }

                @Override
                public void onCancelClicked() {
                    closeMediaSearch();
                    hideSearchView();
                }

                @Override
                public void onQueryChanged(String text) {
                    filterMediaSearch(text);
                }
            });
        } else {
            actionBar.getSearchView().setVisibility(View.VISIBLE);
            actionBar.getSearchView().clearText();
        }
        startMediaSearch();
        actionBar.getSearchView().focusAndShowKeyboard();
        headerLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    /**
     * Selection mode shows a Cancel text item (id 5) colored like the other bar icons; leaving the
     * mode hides it. onBackPressed and tab changes turn the mode off.
     */
    public void setSelectionMode(boolean flag) {
        selectionMode = flag;
        if (flag) {
            View button = this.cancelButton;
            if (button == null) {
                (this.cancelButton = actionBar.createMenu().addTextItem(5, LocaleController.getString("Cancel", R.string.Cancel))).getTextView()
                        .setTextColor(!hasProfilePhoto() ? Theme.getColor("actionBarDefaultIcon") : -1);
            } else {
                button.setVisibility(View.VISIBLE);
            }
        } else {
            View button = this.cancelButton;
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dialog id for this profile: the user id, or 0 when there is none.
     */
    public long getDialogId() {
        int id = userId;
        return id != 0 ? id : 0L;
    }

    public void hideActionsPanel(boolean animated) {
        SharedMediaLayout.ActionsPanel panel = actionsPanel;
        if (panel != null) {
            panel.collapse(animated);
        }
        setSelectionMode(false);
    }

    public boolean isActionsPanelShown() {
        SharedMediaLayout.ActionsPanel panel = actionsPanel;
        if (panel != null) {
            return panel.isExpanded();
        }
        return false;
    }

    /**
     * Back is ignored in preview mode; else it leaves selection mode, then lets the current media
     * page consume it. Returning false in those cases keeps the fragment.
     */
    @Override
    public boolean onBackPressed() {
        if (isInPreviewMode()) {
            return false;
        }
        ProfileTabsView tabs = this.tabsView;
        if (tabs != null) {
            ArrayList<ViewGroup> pages = tabPages;
            if (pages != null) {
                // Pages are indexed by the pager's current item, in the order held by tabPages.
                ViewGroup group = pages.get(tabs.viewPager.getCurrentItem());
                if (selectionMode) {
                    setSelectionMode(false);
                }
                if (group instanceof SharedMediaLayout && ((SharedMediaLayout) group).handleBackPress()) {
                    return false;
                }
            }
        }
        return super.onBackPressed();
    }

    /**
     * Recomputes screen data; in landscape a pulled-down header scrolls back to rest, since
     * scrollVerticallyBy enables pulling only in portrait. Open popups and the mute sheet are
     * dismissed because their positions were computed for the old layout, and a relayout runs 100
     * ms later.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateScreenSize();
        if (isLandscape && isPulledDown) {
            View view = listLayoutManager.findViewByPosition(0);
            if (view != null) {
                recyclerView.scrollBy(0, view.getTop() - headerHeight);
            }
        }
        if (isLandscape) {
            updateTitleEllipsize();
        }
        ProfileTabsView tabs = tabsView;
        if (tabs != null) {
            tabs.updateTabs();
        }
        BottomSheet sheet = muteSheet;
        if (sheet != null) {
            sheet.dismiss();
        }
        PopupWindow popup = this.menuPopup;
        if (popup != null && popup.isShowing()) {
            this.menuPopup.dismiss();
        }
        fragmentView.postDelayed(() -> updateLayoutOnDraw(), 100L);
    }

    @Override
    protected AnimatorSet onCustomTransitionAnimation(final boolean isOpen, final Runnable callback) {
        if (playProfileAnimation != 0 && allowProfileAnimation && !isPulledDown) {
            AnimatorSet set = new AnimatorSet();
            set.setDuration(180L);
            recyclerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            if (isOpen) {
                // Opening grows the header from nothing to headerHeight; closing shrinks it from
                // the current scrollY.
                initialAnimationExtraHeight = headerHeight;
                setAnimationProgress(0.0F);
                ArrayList<Animator> animators = new ArrayList<>();
                animators.add(ObjectAnimator.ofFloat(this, "animationProgress", new float[]{0.0F, 1.0F}));
                set.playTogether(animators);
            } else {
                initialAnimationExtraHeight = scrollY;
                ArrayList<Animator> animators = new ArrayList<>();
                animators.add(ObjectAnimator.ofFloat(this, "animationProgress", new float[]{1.0F, 0.0F}));
                set.playTogether(animators);
            }
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    recyclerView.setLayerType(View.LAYER_TYPE_NONE, null);
                    callback.run();
                }
            });
            set.setInterpolator(new DecelerateInterpolator());
            // The start is delayed 50 ms on the UI thread; the returned set is the one that runs.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    set.start();
                }
            }, 50L);
            return set;
        }
        return null;
    }

    @Override
    public void onDialogDismiss(Dialog dialog) {
        RecyclerListView listView = recyclerView;
        if (listView != null) {
            listView.invalidateViews();
        }
    }

    /**
     * Reads arguments, resolves the user and registers observers before any view exists. Returns
     * false, so the fragment is not shown, when user_id is missing or the user is neither cached
     * nor given through setUser.
     */
    @Override
    public boolean onFragmentCreate() {
        userId = arguments.getInt("user_id", 0);
        mergeDialogId = arguments.getLong("mergeDialogId", 0L);
        hideAddAndBlackList = arguments.getBoolean("hideAddAndBlackList");
        arguments.getInt("chat_id", 0);
        if (userId != 0) {
            dialogId = arguments.getLong("dialog_id", 0L);
            int i = 0;
            DialogMessages[] mediaData;
            while (true) {
                mediaData = this.sharedMediaData;
                if (i >= mediaData.length) {
                    break;
                }
                // Each media type gets a fresh DialogMessages for this dialog; boundaryIds[0] is
                // Integer.MIN_VALUE when the low 32 bits of dialogId are 0 and Integer.MAX_VALUE
                // otherwise.
                mediaData[i] = new DialogMessages(dialogId);
                this.sharedMediaData[i].boundaryIds[0] = (int) dialogId == 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
                i++;
            }
            // The audio slot starts in the loading state; mediaDidLoad clears it.
            mediaData[SharedMediaType.AUDIO].loading = true;
            if (user == null) {
                user = getMessagesController().getUser(userId);
            }
            if (user == null) {
                return false;
            }
            hasAvatar = hasProfilePhoto();
            // For the own profile updateRowsIds builds no rows.
            isSelf = userId == getUserConfig().getClientUserId();
            NotificationCenter notificationCenter = getNotificationCenter();
            int updateInterfaces = NotificationCenter.updateInterfaces;
            notificationCenter.addObserver(this, updateInterfaces);
            getNotificationCenter().addObserver(this, NotificationCenter.userDataChanged);
            getNotificationCenter().addObserver(this, NotificationCenter.blockedUsersDidLoad);
            getNotificationCenter().addObserver(this, NotificationCenter.botInfoDidLoad);
            getNotificationCenter().addObserver(this, NotificationCenter.userInfoDidLoad);
            userBlocked = getMessagesController().blockedUsers.contains(userId);
            // Bots also request their bot info, answered through botInfoDidLoad.
            if (user.bot) {
                isBot = true;
                getMediaDataController().loadBotInfo(user.id, true, classGuid);
            }
            loadUserFull();
            getAccountAccessor().getSharedMediaType().getMediaCount(userId, SharedMediaType.PHOTO_VIDEO, classGuid, true);
            getNotificationCenter().addObserver(this, NotificationCenter.mediaCountDidLoad);
            getNotificationCenter().addObserver(this, updateInterfaces);
            getNotificationCenter().addObserver(this, NotificationCenter.closeChats);
            getNotificationCenter().addObserver(this, NotificationCenter.profileDataDidLoad);
            getNotificationCenter().addObserver(this, NotificationCenter.userStatusChanged);
            getNotificationCenter().addObserver(this, NotificationCenter.mediaDidLoad);
            // Row indices must exist before createView attaches the adapter.
            updateRowsIds();
            return true;
        }
        return false;
    }

    /**
     * The action bar lets touches over the avatar fall through by returning false, so the avatar
     * under it gets taps. It is transparent, not added to a container by itself, and covers the
     * status bar on phones.
     */
    @Override
    public ActionBarView createActionBar(Context context) {
        ActionBarView bar = new ActionBarView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                avatarView.getHitRect(hitRect);
                if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                return super.onTouchEvent(event);
            }
        };
        bar.setBackgroundColor(0);
        bar.setBackButtonDrawable(new BackDrawable(false));
        bar.setCastShadows(false);
        bar.setAddToContainer(false);
        bar.setClipEnabled(true);
        bar.setOccupyStatusBar(!AndroidUtilities.isTablet());
        return bar;
    }

    /**
     * Mirrors the registrations in onFragmentCreate; the user-specific ones were added only when
     * userId was non-zero.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.mediaDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.mediaCountDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
        getNotificationCenter().removeObserver(this, NotificationCenter.userStatusChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.profileDataDidLoad);
        if (userId != 0) {
            getNotificationCenter().removeObserver(this, NotificationCenter.userDataChanged);
            getNotificationCenter().removeObserver(this, NotificationCenter.blockedUsersDidLoad);
            getNotificationCenter().removeObserver(this, NotificationCenter.botInfoDidLoad);
            getNotificationCenter().removeObserver(this, NotificationCenter.userInfoDidLoad);
            getMessagesController().removeLoadingUser(userId);
        }
        // clearNearbyCache starts true, so nearby distances are cleared when this profile is
        // destroyed.
        if (clearNearbyCache) {
            NearbyCache.Companion.clearDistances();
        }
    }

    /**
     * Builds the view tree in a required order: screen size before titleMaxWidth is used, the list
     * before the header views (HeaderCell takes it), header views before title views (the blur
     * uses blurTarget), and the action bar before the name block so the name draws above it.
     */
    @Override
    public View createView(Context context) {
        Theme.initResources(context);
        updateScreenSize();
        this.context = context;
        hasOwnBackground = true;
        // Starts with the header fully open; the list's top padding of headerHeight leaves exactly
        // that space.
        scrollY = headerHeight;
        setupActionBar();
        FrameLayout layout = (FrameLayout) (fragmentView = new NestedScrollLayout(context));
        layout.setBackgroundColor(Theme.getColor("key_profile_bg"));
        createRecyclerView(context, layout);
        recyclerView.setPadding(0, headerHeight, 0, 0);
        createBackgroundView(context, layout);
        createHeaderViews(context, layout);
        layout.addView(actionBar);
        createTitleViews(context, layout);
        updateLayout();
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 1 (dragging) hides the keyboard; any state other than 2 (settling) ends
                // the programmatic-scroll bypass.
                if (newState == 1) {
                    AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                }
                if (ignoreScroll && newState != 2) {
                    ignoreScroll = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The search icon appears once the tab row reaches the top and the current page
                // supports search; otherwise it and the search view are hidden.
                if (tabsView != null && tabsView.getTop() <= 0 && isSearchAvailable()) {
                    setSearchMode(true);
                } else if (tabsView != null) {
                    setSearchMode(false);
                    hideSearchView();
                }
                scrolledToBottom = !BotProfileActivity_V2.this.recyclerView.canScrollVertically(1);
                checkListViewScroll();
            }
        });
        createExpandAnimator();
        createActionsPanel(layout);
        createMenuLayout();
        layout.addView(snackView = new SnackView(context), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        return fragmentView;
    }

    /**
     * Dispatches NotificationCenter events. User, bot info, blocked-list and full-info changes
     * rebuild rows and refresh the adapter; status and profile data refresh the header; closeChats
     * removes this fragment; mediaDidLoad fills the audio media data.
     */
    @Override
    public void didReceivedNotification(int id, int account, final Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            user = getMessagesController().getUser(userId);
            int mask = (Integer) args[0];
            if (userId != 0) {
                // Mask bits 1, 2 and 4 redraw the header and rebuild rows; bit 0x400 only redraws
                // the header and refreshes the adapter.
                if ((mask & 2) != 0 || (mask & 1) != 0 || (mask & 4) != 0) {
                    updateHeaderInfo();
                    updateRowsIds();
                    listAdapter.notifyDataSetChanged();
                }
                if ((mask & 0x400) != 0) {
                    updateHeaderInfo();
                    BotProfileAdapter adapter = listAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (id == NotificationCenter.botInfoDidLoad) {
            // Bot info for other users is ignored.
            TLRPC.BotInfo info = (TLRPC.BotInfo) args[0];
            if (info.user_id == userId) {
                botInfo = info;
                updateRowsIds();
                BotProfileAdapter adapter = listAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.userDataChanged) {
            user = getMessagesController().getUser(userId);
            loadUserFull();
        } else if (id == NotificationCenter.mediaCountDidLoad) {
            ((Long) args[0]).longValue();
        } else if (id == NotificationCenter.blockedUsersDidLoad) {
            userBlocked = getMessagesController().blockedUsers.contains(userId);
            updateRowsIds();
            BotProfileAdapter adapter = listAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.closeChats) {
            removeSelfFromStack();
        } else if (id == NotificationCenter.userInfoDidLoad) {
            // The header refresh is posted to the UI thread; during the open animation
            // pendingSearchReset asks onTransitionAnimationEnd to turn search mode off.
            if (((Integer) args[0]).intValue() == userId) {
                user = getMessagesController().getUser(userId);
                if (openAnimationInProgress) {
                    pendingSearchReset = true;
                }
                userFullInfo = getMessagesController().getUserFull(userId);
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (avatarView != null) {
                            avatarView.setHasStories(hasStories());
                        }
                        updateHeaderInfo();
                        updateRowsIds();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (id == NotificationCenter.userStatusChanged) {
            if (user != null) {
                user = getMessagesController().getUser(userId);
            }
            updateHeaderInfo();
        } else if (id == NotificationCenter.profileDataDidLoad) {
            updateHeaderInfo();
            listAdapter.notifyDataSetChanged();
        } else if (id == NotificationCenter.mediaDidLoad) {
            // Argument positions: 0 dialog id, 1 message count, 2 messages, 3 class guid, 4 media
            // type, 5 a flag kept in sendFlags. Only audio replies for this fragment's guid are
            // handled.
            long did = (Long) args[0];
            if (((Integer) args[3]).intValue() == classGuid) {
                int type = (Integer) args[4];
                if (type == SharedMediaType.AUDIO) {
                    DialogMessages mediaData = sharedMediaData[type];
                    mediaData.loading = false;
                    mediaData.messageCount = (Integer) args[1];
                    ArrayList list = (ArrayList) args[2];
                    long currentDialogId = dialogId;
                    boolean encrypted = (int) currentDialogId == 0;
                    int loadIndex;
                    // Index 0 is the profile's own dialog, 1 the merge dialog.
                    if (did == currentDialogId) {
                        loadIndex = 0;
                    } else {
                        loadIndex = 1;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        MessageObject messageObject = (MessageObject) list.get(i);
                        sharedMediaData[type].addMessage(messageObject, false, encrypted);
                    }
                    sharedMediaData[type].sendFlags[loadIndex] = (Boolean) args[5];
                    if (loadIndex == 0) {
                        DialogMessages data = sharedMediaData[type];
                        // When the own dialog's flag is true and a merge dialog is set, 50 more
                        // items load from the merge dialog starting at boundaryIds[1].
                        if (data.sendFlags[loadIndex] && mergeDialogId != 0L) {
                            data.loading = true;
                            getAccountAccessor().getSharedMediaType().loadMedia(mergeDialogId, 50, sharedMediaData[type].boundaryIds[1], type, true, classGuid);
                        }
                    }
                }
            }
        }
    }

    /**
     * Continues a call after the permission prompt: 101 starts an audio call when the first
     * permission is granted (0 is PERMISSION_GRANTED), 102 a video call when both are; denials
     * show the matching message.
     */
    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        TLRPC.User currentUser = getMessagesController().getUser(userId);
        if (currentUser != null && getParentActivity() != null) {
            if (requestCode == 101) {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    VoipHelper.startCall(currentAccount, currentUser, getParentActivity(), getMessagesController().getUserFull(currentUser.id), 1);
                } else {
                    VoipHelper.showPermissionDenied(getParentActivity(), null);
                }
            } else if (requestCode == 102) {
                if (grantResults.length > 1 && grantResults[0] == 0 && grantResults[1] == 0) {
                    VoipHelper.startCall(currentAccount, currentUser, getParentActivity(), getMessagesController().getUserFull(currentUser.id), 2);
                } else if (getParentActivity().checkCallingOrSelfPermission("android.permission.CAMERA") != 0) {
                    VoipHelper.showCameraDenied(getParentActivity(), null);
                } else if (getParentActivity().checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                    VoipHelper.showPermissionDenied(getParentActivity(), null);
                }
            }
        }
    }

    /**
     * Refreshes rows, tabs and header on return, and queues a layout pass for the next frame.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The window pans for the keyboard while this screen is shown.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        BotProfileAdapter adapter = listAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateScreenSize();
        ProfileTabsView tabs = this.tabsView;
        if (tabs != null) {
            tabs.updateTabs();
        }
        updateHeaderInfo();
        updateLayoutOnDraw();
    }

    @Keep
    public float getAnimationProgress() {
        return animationProgress;
    }

    /**
     * The open flag clears only after a forward transition that used the custom animation; the
     * notification center resumes normal delivery in either case.
     */
    @Override
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        if (!backward && playProfileAnimation != 0 && allowProfileAnimation) {
            openAnimationInProgress = false;
            if (pendingSearchReset) {
                setSearchMode(false);
            }
        }
        getNotificationCenter().setAnimationInProgress(false);
    }

    @Override
    protected void onTransitionAnimationStart(boolean isOpen, boolean backward) {
        if (!backward && playProfileAnimation != 0 && allowProfileAnimation && !isPulledDown) {
            openAnimationInProgress = true;
        }
        // Only these three notifications pass through while the transition runs.
        getNotificationCenter().setAllowedNotificationsDuringAnimation(new int[]{NotificationCenter.dialogsNeedReload,
                NotificationCenter.closeChats, NotificationCenter.mediaCountDidLoad});
        getNotificationCenter().setAnimationInProgress(true);
    }

    public void setActionsPanelCounterVisible(boolean visible) {
        SharedMediaLayout.ActionsPanel panel = actionsPanel;
        if (panel != null && panel.getCounterView() != null) {
            actionsPanel.getCounterView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setActionsPanelCount(int count) {
        SharedMediaLayout.ActionsPanel panel = actionsPanel;
        if (panel != null) {
            panel.setCount(count);
        }
    }

    /**
     * Preloads the user so onFragmentCreate can skip the cache lookup.
     */
    public void setUser(TLRPC.User currentUser) {
        user = currentUser;
    }

    /**
     * Marks hasAvatar when both photo sizes exist and returns this for chaining.
     */
    public BotProfileActivity_V2 withAvatar() {
        if (hasProfilePhoto()) {
            hasAvatar = true;
        }
        return this;
    }

    /**
     * Frame of the custom transition: the list fades in and slides 48dp from the right, the header
     * backdrop blends channel by channel from the action bar color to the profile color, scrollY
     * scales with progress, and the placeholder avatar color blends between its two id-based
     * colors.
     */
    @Keep
    public void setAnimationProgress(float progress) {
        animationProgress = progress;
        recyclerView.setAlpha(progress);
        recyclerView.setTranslationX(AndroidUtilities.dp(48.0F) - AndroidUtilities.dp(48.0F) * progress);
        int targetColor = Theme.getColor("profile_userinfo");
        int startColor = Theme.getColor("actionBarDefault");
        int red = Color.red(startColor);
        int green = Color.green(startColor);
        int blue = Color.blue(startColor);
        // Channel blend example: start red 0, target red 200 at progress 0.5 gives 100.
        int redDiff = (int) ((Color.red(targetColor) - red) * progress);
        int greenDiff = (int) ((Color.green(targetColor) - green) * progress);
        int blueDiff = (int) ((Color.blue(targetColor) - blue) * progress);
        headerBackground.setBackgroundColor(Color.rgb(red + redDiff, green + greenDiff, blue + blueDiff));
        scrollY = (int) (initialAnimationExtraHeight * progress);
        int profileColor = AvatarDrawable.getProfileColorForId(userId);
        int avatarColor = AvatarDrawable.getColorForId(userId);
        if (profileColor != avatarColor) {
            int avatarRed = (int) ((Color.red(profileColor) - Color.red(avatarColor)) * progress);
            int avatarGreen = (int) ((Color.green(profileColor) - Color.green(avatarColor)) * progress);
            int avatarBlue = (int) ((Color.blue(profileColor) - Color.blue(avatarColor)) * progress);
            avatarDrawable.setColor(Color.rgb(Color.red(avatarColor) + avatarRed, Color.green(avatarColor) + avatarGreen,
                    Color.blue(avatarColor) + avatarBlue));
            avatarView.invalidate();
        }
        updateLayout();
    }

    /**
     * Sends each dialog either the user as a contact card (type 0) or a link to the username (type
     * 1); other types send nothing. The loading dialog is shown and hidden around the loop.
     */
    public void shareToDialogs(ArrayList<Long> dids, int type) {
        TLRPC.User currentUser = getMessagesController().getUser(userId);
        LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
        showDialog(loadingDialog);
        if (type == 0) {
            for (Long did : dids) {
                long peer = did;
                getSendMessagesHelper().sendContact(currentUser, peer, null, null, null);
            }
        } else if (type == 1) {
            String link = "https://" + MessagesController.linkPrefix + "/" + currentUser.username;
            for (Long did : dids) {
                long peer = did;
                getSendMessagesHelper().sendMessage(link, peer, null, null, false, null, null, null);
            }
        }
        loadingDialog.hide();
    }

    public void showActionsPanel(boolean animated) {
        SharedMediaLayout.ActionsPanel panel = actionsPanel;
        if (panel != null) {
            panel.expand(animated);
        }
    }

    /**
     * Opens the dialog at the given message while keeping the profile. The 64-bit dialog id is
     * split into its low 32 bits (the peer) and high bits.
     */
    public void openMessage(MessageObject messageObject) {
        Bundle bundle = new Bundle();
        long did = dialogId;
        if (did == 0L) {
            did = userId;
        }
        int lowerId = (int) did;
        int highId = (int) (did >> 32);
        // High part 1 means a chat id; a positive low part is a user; a negative low part is a
        // chat, rerouted to its channel if migrated; a low part of 0 puts the high part under
        // enc_id. Example: (1L << 32) | 5 gives chat_id 5.
        if (lowerId != 0) {
            if (highId == 1) {
                bundle.putInt("chat_id", lowerId);
            } else if (lowerId > 0) {
                bundle.putInt("user_id", lowerId);
            } else if (lowerId < 0) {
                TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(-lowerId);
                if (chat != null && chat.migrated_to != null) {
                    bundle.putInt("migrated_to", lowerId);
                    lowerId = -chat.migrated_to.channel_id;
                }
                bundle.putInt("chat_id", -lowerId);
            }
        } else {
            bundle.putInt("enc_id", highId);
        }
        bundle.putInt("message_id", messageObject.getId());
        // The chat is created through FragmentFactory with closeChats as the posted notification,
        // and it is presented without removing this profile.
        presentFragment(FragmentFactory.createFragment(NotificationCenter.getInstance(currentAccount), NotificationCenter.closeChats,
                new Object[0], bundle), false, false);
    }

    /**
     * Adapter for the outer profile list; view types are 0 spacer, 1 username row, 4 tab view, 5
     * filler, 6 about or intro text, 10 action buttons. isEnabled returns false, so rows are not
     * selectable.
     */
    class BotProfileAdapter extends RecyclerListView.SelectionAdapter {
        private Context adapterContext;

        BotProfileAdapter(Context context) {
            adapterContext = context;
        }

        private RecyclerView.LayoutParams createMarginLayoutParams(int height) {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.setMargins(AndroidUtilities.dp(16.0F), 0, AndroidUtilities.dp(16.0F), 0);
            return layoutParams;
        }

        private void openWallet(View view) {
            presentFragment(new DigitalWalletActivity());
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return false;
        }

        /**
         * Card background for info rows: the first section row rounds its top corners, the last
         * its bottom, a one-row section or any row outside the section gets all corners, middle
         * rows none. Radii arrays list top-left, top-right, bottom-right and bottom-left, two
         * values each.
         */
        public Drawable getItemBackground(int position) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Theme.getColor("windowBackgroundWhite"));
            if (position != sectionStartRow && position != sectionEndRow) {
                if (position > sectionEndRow || position < sectionStartRow) {
                    drawable.setCornerRadius(AndroidUtilities.dp(16.0F));
                }
            } else {
                if (sectionStartRow == sectionEndRow) {
                    drawable.setCornerRadius(AndroidUtilities.dp(16.0F));
                    return drawable;
                }
                if (position == sectionStartRow) {
                    drawable.setCornerRadii(new float[]{AndroidUtilities.dp(16.0F), AndroidUtilities.dp(16.0F),
                            AndroidUtilities.dp(16.0F), AndroidUtilities.dp(16.0F), 0.0F, 0.0F, 0.0F, 0.0F});
                } else {
                    drawable.setCornerRadii(new float[]{0.0F, 0.0F, 0.0F, 0.0F, AndroidUtilities.dp(16.0F),
                            AndroidUtilities.dp(16.0F), AndroidUtilities.dp(16.0F), AndroidUtilities.dp(16.0F)});
                }
            }
            return drawable;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == usernameRow) {
                return 1;
            }
            if (position == tabsRow) {
                return 4;
            }
            if (position == emptyRow && !isLandscape) {
                return 5;
            }
            if (position == actionsRow) {
                return 10;
            }
            // Positions not matched above, the spacers, are type 0.
            if (position != aboutRow && position != introRow) {
                return 0;
            }
            return 6;
        }

        {
            // The action buttons are rebuilt on every full refresh so they reflect the current
            // mute state (notifyDataSetChanged is final in RecyclerView.Adapter).
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    if (actionsBar != null) {
                        actionsBar.setup();
                    }
                }
            });
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TLRPC.User currentUser = getMessagesController().getUser(userId);
            // Binding by view type: 10 takes over actionsBar, 6 fills about or intro, 1 fills the
            // username row, 0 sizes spacers.
            int viewType = holder.getItemViewType();
            if (viewType != 0) {
                if (viewType != 1) {
                    if (viewType != 6) {
                        if (viewType == 10) {
                            actionsBar = (ProfileActionsBar) holder.itemView;
                            actionsBar.setup();
                        }
                    } else {
                        ExpandableBioView infoCell = (ExpandableBioView) holder.itemView;
                        infoCell.setBackground(getItemBackground(position));
                        if (position == aboutRow) {
                            BotSquareData data = BotSquareController.Companion.getInstance(classGuid, currentAccount).findBotByUid(userId);
                            String about = data != null ? data.getAbout() : null;
                            infoCell.setTitle(LocaleController.getString("AboutTitle", R.string.AboutTitle));
                            infoCell.setText(about);
                            // The about row draws a divider only when an intro row follows.
                            if (introRow != -1) {
                                infoCell.setShowDivider(Boolean.TRUE);
                            } else {
                                infoCell.setShowDivider(Boolean.FALSE);
                            }
                            // Wallet bots get an Open Wallet button on the about row.
                            if (UserObject.isBotWithWallet(user)) {
                                infoCell.setActionButton(LocaleController.getString("OpenWallet", R.string.OpenWallet),
                                        view -> openWallet(view));
                            } else {
                                infoCell.setActionButton(null, null);
                            }
                        } else if (position == introRow) {
                            // The intro row exists only when full info had an introduction, so
                            // userFullInfo is set here.
                            String introduction = userFullInfo.user_full.introduction;
                            infoCell.setTitle(LocaleController.getString("UserIntro", R.string.UserIntro));
                            infoCell.setText(introduction);
                        }
                    }
                } else {
                    InfoRowCell detailCell = (InfoRowCell) holder.itemView;
                    detailCell.resetViews();
                    detailCell.setChecked(false);
                    detailCell.setBackground(getItemBackground(position));
                    detailCell.setShowDivider(position != sectionEndRow);
                    if (position == usernameRow) {
                        String username;
                        if (currentUser != null && !TextUtils.isEmpty(currentUser.username)) {
                            username = "@" + currentUser.username;
                        } else {
                            username = "-";
                        }
                        // Usernames over 32 characters are cut with an ellipsis: a 40-character
                        // one shows its first 32 plus "...".
                        String value = username.length() > 32 ? username.substring(0, 32) + "..." : username;
                        detailCell.setContentColor(Theme.getColor("mainColor"));
                        detailCell.showPlainText(LocaleController.getString("Username", R.string.Username), value);
                        detailCell.setCopyable(true);
                        // Stores the raw touch-down position in touchRawX and touchRawY; returning
                        // false lets the cell handle the touch.
                        detailCell.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    touchRawX = event.getRawX();
                                    touchRawY = event.getRawY();
                                }
                                return false;
                            }
                        });
                    }
                }
            } else if (position == rowCount - 1) {
                ((ShadowCell) holder.itemView).setHeight(bottomPadding);
            } else {
                ((ShadowCell) holder.itemView).setHeight(AndroidUtilities.dp(13.0F));
            }
        }

        /**
         * Creates views by type; the tab view is one shared instance, detached from any previous
         * parent before reuse since a view may have a single parent.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType != 0) {
                if (viewType != 1) {
                    if (viewType != 4) {
                        if (viewType != 5) {
                            if (viewType != 6) {
                                if (viewType != 10) {
                                    view = new View(adapterContext);
                                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                } else {
                                    view = new ProfileActionsBar(adapterContext);
                                    view.setLayoutParams(createMarginLayoutParams(AndroidUtilities.dp(58.0F)));
                                }
                            } else {
                                ExpandableBioView infoCell = new ExpandableBioView(adapterContext);
                                view = infoCell;
                                infoCell.setCanExpand(false);
                                infoCell.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(30));
                                view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                                ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.setMargins(AndroidUtilities.dp(16.0F), 0, AndroidUtilities.dp(16.0F), 0);
                                view.setLayoutParams(params);
                            }
                        } else {
                            view = new View(adapterContext);
                            // Filler height: screen height less action bar, header, a scaled 170
                            // and 10dp.
                            float height = AndroidUtilities.getDisplayMetrics(getParentActivity()).heightPixels
                                    - actionBar.getTotalHeight() - headerHeight
                                    - AndroidUtilities.dp(AndroidUtilities.sp(170)) - AndroidUtilities.dp(10.0F);
                            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));
                        }
                    } else {
                        if (tabsView == null) {
                            tabsView = new ProfileTabsView(adapterContext);
                            tabsView.init(adapterContext);
                        }
                        if (tabsView.getParent() != null) {
                            ((ViewGroup) tabsView.getParent()).removeView(tabsView);
                        }
                        view = tabsView;
                    }
                } else {
                    view = new InfoRowCell(adapterContext);
                    view.setLayoutParams(createMarginLayoutParams(AndroidUtilities.dp(61.0F)));
                }
            } else {
                view = new ShadowCell(adapterContext);
                view.setBackgroundColor(Theme.getColor("key_profile_bg"));
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(12.0F)));
            }
            return new RecyclerListView.Holder(view);
        }

        /**
         * tabsAttached tells NestedScrollLayout whether the tab row is on screen.
         */
        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (holder.itemView == tabsView) {
                tabsAttached = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (holder.itemView == tabsView) {
                tabsAttached = false;
            }
        }

        /**
         * Cell with a centered text and a divider along the bottom; the text's left offset comes
         * from ActionBarDimens.centeredTop with 132 for English and 90 for other languages.
         */
        class CenteredTextItem extends FrameLayout {
            TextView textView;

            public CenteredTextItem(Context context) {
                super(context);
                (textView = new TextView(adapterContext)).setGravity(Gravity.CENTER);
                textView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
                addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
                View divider = new View(context);
                divider.setBackgroundColor(Theme.getColor("key_global_divider"));
                addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM));
            }

            public void setContent(Drawable leftDrawable, String content) {
                if (!TextUtils.isEmpty(content)) {
                    textView.setText(content);
                }
                if (leftDrawable != null) {
                    textView.setCompoundDrawablePadding(AndroidUtilities.dp(10.0F));
                    leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
                    textView.setCompoundDrawables(leftDrawable, null, null, null);
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (textView != null) {
                    int left;
                    if (!LocaleController.getLanguageName().equals("English")) {
                        left = ActionBarDimens.centeredTop(90.0F, getMeasuredWidth(), 2);
                    } else {
                        left = ActionBarDimens.centeredTop(132.0F, getMeasuredWidth(), 2);
                    }
                    // Vertical centering: top (h - th) / 2 and bottom (h + th) / 2; h 100 and th
                    // 40 give 30 and 70.
                    int top = (getMeasuredHeight() - textView.getMeasuredHeight()) / 2;
                    int measuredHeight = getMeasuredHeight();
                    int bottom = (textView.getMeasuredHeight() + measuredHeight) / 2;
                    textView.layout(left, top, r + left - l, bottom);
                }
            }
        }
    }

    /**
     * Paged list of chats shared with the user, shown as the first tab once it has data. The first
     * page asks for 50, later pages for 100 starting from the last chat's id.
     */
    private class ChatsListView extends FrameLayout {
        private boolean endReached;
        private boolean loading;
        private ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        private RecyclerView listView;
        private LinearLayoutManager layoutManager;
        private ChatsAdapter adapter;

        public ChatsListView(@NonNull Context context) {
            super(context);
            setBackgroundColor(Theme.getColor("key_profile_container_bg"));
            this.listView = new RecyclerView(context);
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            this.listView.setLayoutManager(layoutManager);
            adapter = new ChatsAdapter();
            this.listView.setAdapter(adapter);
            this.listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    int visibleCount;
                    if (firstVisible == -1) {
                        visibleCount = 0;
                    } else {
                        visibleCount = Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisible) + 1;
                    }
                    if (visibleCount > 0) {
                        int itemCount = adapter.getItemCount();
                        // Prefetch: when more may exist and the last visible position is within
                        // five of the end, the next page loads. Example: 50 chats plus two extra
                        // rows make 52, so reaching position 46 triggers it.
                        if (!endReached && !loading && !chats.isEmpty()) {
                            itemCount -= 5;
                            if (firstVisible + visibleCount >= itemCount) {
                                loadChats(chats.get(chats.size() - 1).id, 100);
                            }
                        }
                    }
                }
            });
            addView(this.listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            loadChats(0, 50);
        }

        private void loadChats(int maxId, final int limit) {
            // A load in progress blocks another; the reply clears loading only when the list holds
            // chats.
            if (loading) {
                return;
            }
            loading = true;
            RecyclerView.Adapter listAdapter = adapter;
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            TLRPC.ChatHistoryRequest req = new TLRPC.ChatHistoryRequest();
            if ((req.user_id = getMessagesController().getInputUser(user.id)) instanceof TLRPC.TL_inputUserEmpty) {
                return;
            }
            req.limit = limit;
            req.max_id = maxId;
            int reqId = getConnectionsManager().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.RpcError error) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.TL_messages_chats res = (TLRPC.TL_messages_chats) response;
                                getMessagesController().putChats(res.chats, false);
                                // An empty page or one shorter than requested marks the end; an
                                // error also ends paging.
                                endReached = res.chats.isEmpty() || res.chats.size() != limit;
                                chats.addAll(res.chats);
                            } else {
                                endReached = true;
                            }
                            if (chats.size() > 0) {
                                // addChatsPage returns early once the page is already added.
                                if (tabsView != null) {
                                    tabsView.addChatsPage();
                                }
                                loading = false;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            });
            getConnectionsManager().bindRequestToGuid(reqId, classGuid);
        }

        public void refresh() {
            RecyclerView.Adapter listAdapter = adapter;
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

        private class ChatsAdapter extends RecyclerView.Adapter {
            @Override
            public int getItemCount() {
                // Count: the chats, a trailing shadow row, and a loading row before it while more
                // can come; an empty list shows no rows. Example: 10 chats not at the end give 12
                // rows: 0-9 chats, 10 loading, 11 shadow.
                int count = chats.size();
                if (!chats.isEmpty()) {
                    count++;
                    if (!endReached) {
                        count++;
                    }
                }
                return count;
            }

            @Override
            public int getItemViewType(int position) {
                if (position < chats.size()) {
                    return 0;
                }
                if (!endReached && position == chats.size()) {
                    return 1;
                }
                return 2;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                if (holder.getItemViewType() == 0) {
                    ChatItemView itemView = (ChatItemView) holder.itemView;
                    TLRPC.Chat chat = chats.get(position);
                    itemView.setChat(chat);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("chat_id", chat.id);
                            if (!getMessagesController().checkCanOpenChat(bundle, BotProfileActivity_V2.this)) {
                                return;
                            }
                            NotificationCenter notificationCenter = getNotificationCenter();
                            int closeChats = NotificationCenter.closeChats;
                            // Unregistering before posting closeChats keeps this profile from
                            // reacting to its own post.
                            notificationCenter.removeObserver(BotProfileActivity_V2.this, closeChats);
                            getNotificationCenter().postNotificationName(closeChats);
                            presentFragment(new ChatActivity(bundle), true);
                        }
                    });
                }
            }

            @Override
            @NonNull
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view;
                if (viewType != 0) {
                    if (viewType != 1) {
                        view = new ShadowSectionCell(BotProfileActivity_V2.this.context);
                        view.setBackgroundDrawable(Theme.getThemedDrawable(BotProfileActivity_V2.this.context,
                                R.drawable.greydivider_bottom, Theme.getColor("windowBackgroundGrayShadow")));
                    } else {
                        view = new LoadingCell(BotProfileActivity_V2.this.context, null);
                        view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    }
                } else {
                    view = new ChatItemView(BotProfileActivity_V2.this.context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44.0F)));
                }
                return new RecyclerView.ViewHolder(view) {};
            }
        }
    }

    /**
     * Tab section: a TabLayout over a ViewPager whose pages are the views in tabPages. It measures
     * itself to the screen height below the action bar so pages fill the visible area.
     */
    class ProfileTabsView extends LinearLayout {
        private TabPagerAdapter pagerAdapter;
        /**
         * Index 0 titles the chats page and 1 to 6 the media pages, in the order init adds them.
         */
        private final String[] tabTitles = {LocaleController.getString("", R.string.Group),
                LocaleController.getString("MediaVideo", R.string.MediaVideo),
                LocaleController.getString("MediaPhoto", R.string.MediaPhoto),
                LocaleController.getString("MediaDocument", R.string.MediaDocument),
                LocaleController.getString("MediaMusic", R.string.MediaMusic),
                LocaleController.getString("MediaAudio", R.string.MediaAudio),
                LocaleController.getString("MediaLink", R.string.MediaLink)};
        private ViewPager viewPager;
        private TabLayout tabLayout;

        public ProfileTabsView(@NonNull Context context) {
            super(context);
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_groupinfo_bottom, this, false);
            viewPager = (ViewPager) view.findViewById(R.id.group_viewpager);
            tabLayout = (TabLayout) view.findViewById(R.id.group_tablayout);
            view.findViewById(R.id.divider).setBackgroundColor(Theme.getColor("key_profile_divider"));
            setBackgroundColor(Theme.getColor("key_profile_container_bg"));
            addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        }

        /**
         * Inserts the chats page first, once, then resets the pager adapter and recreates all
         * seven tabs so titles line up with pages.
         */
        private void addChatsPage() {
            if (tabPages.contains(chatsPage)) {
                return;
            }
            ArrayList pages = tabPages;
            ChatsListView page = chatsPage;
            pages.add(0, page);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.removeAllTabs();
            for (int i = 0; i < 7; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tabTitles[i]);
                tabLayout.addTab(tab);
            }
        }

        private View createTabView(String tabText) {
            TextView view = new TextView(getContext());
            view.setText(tabText);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Theme.getColor("key_group_tab_textNormal"));
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(26));
            view.setBackgroundColor(-65536);
            return view;
        }

        /**
         * Six tabs for the six media pages; i is incremented before indexing, so titles 1 to 6 are
         * used and the chats title is skipped.
         */
        private void setupTabs() {
            tabLayout.removeAllTabs();
            int i = 0;
            while (i < 6) {
                TabLayout.Tab tab = tabLayout.newTab();
                String[] titles = tabTitles;
                i++;
                tab.setText(titles[i]);
                tabLayout.addTab(tab);
            }
        }

        /**
         * Scrollable list inside the current page, used for nested scrolling; non-media pages fall
         * back to the chats list.
         */
        public RecyclerView getCurrentListView() {
            int currentItem = viewPager.getCurrentItem();
            ViewGroup group = tabPages.get(currentItem);
            if (group instanceof SharedMediaLayout) {
                return ((SharedMediaLayout) group).getChatRecycler();
            }
            return chatsPage.listView;
        }

        /**
         * Styles the tabs, builds the six media pages for this dialog (dialog_id falls back to
         * userId) and the chats list, and wires the pager. The chats page is created here but
         * enters tabPages only through addChatsPage.
         */
        public void init(Context context) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadii(new float[]{AndroidUtilities.dp(3.0F), AndroidUtilities.dp(3.0F), AndroidUtilities.dp(3.0F),
                    AndroidUtilities.dp(3.0F), 0.0F, 0.0F, 0.0F, 0.0F});
            tabLayout.setSelectedTabIndicatorColor(Theme.getColor("key_group_tab_textSelected"));
            tabLayout.setSelectedTabIndicator(drawable);
            tabLayout.setSelectedTabIndicatorHeight(AndroidUtilities.dp(3.0F));
            tabLayout.setTabTextColors(Theme.getColor(Theme.key_profile_status), Theme.getColor("mainColor"));
            Bundle bundle = new Bundle();
            bundle.putLong("dialog_id", dialogId != 0L ? dialogId : userId);
            bundle.putInt("classGuid", classGuid);
            bundle.putBoolean("showSearch", false);
            tabPages.clear();
            chatsPage = new ChatsListView(context);
            SharedMediaLayout videoPage = new SharedMediaLayout(context, bundle, SharedMediaType.VIDEO, BotProfileActivity_V2.this);
            SharedMediaLayout photoPage = new SharedMediaLayout(context, bundle, SharedMediaType.PHOTO, BotProfileActivity_V2.this);
            SharedMediaLayout filePage = new SharedMediaLayout(context, bundle, SharedMediaType.FILES, BotProfileActivity_V2.this);
            SharedMediaLayout musicPage = new SharedMediaLayout(context, bundle, SharedMediaType.MEDIA_MUSIC, BotProfileActivity_V2.this);
            SharedMediaLayout audioPage = new SharedMediaLayout(context, bundle, SharedMediaType.AUDIO, BotProfileActivity_V2.this);
            SharedMediaLayout linkPage = new SharedMediaLayout(context, bundle, SharedMediaType.LINKS, BotProfileActivity_V2.this);
            tabPages.add(videoPage);
            tabPages.add(photoPage);
            tabPages.add(filePage);
            tabPages.add(musicPage);
            tabPages.add(audioPage);
            tabPages.add(linkPage);
            for (int i = 0; i < tabPages.size(); i++) {
                if (tabPages.get(i) instanceof SharedMediaLayout) {
                    ((SharedMediaLayout) tabPages.get(i)).updateAdapter();
                }
            }
            TabPagerAdapter adapter = pagerAdapter = new TabPagerAdapter();
            viewPager.setAdapter(adapter);
            // setupWithViewPager creates tabs from the adapter; setupTabs then replaces them with
            // titled ones.
            tabLayout.setupWithViewPager(viewPager);
            setupTabs();
            tabLayout.setTabIndicatorFullWidth(false);
            updateTabs();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {}

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Selecting a tab updates swipe-back and selectedTab, and while the tabs are
                    // pinned at the top decides again whether search is offered for the new page.
                    onTabChanged(tab.getPosition());
                    ViewGroup group = getCurrentTabGroup();
                    selectedTab = tab.getPosition();
                    tabLayout.getTabAt(selectedTab).select();
                    if (tabsView != null && tabsView.getTop() == 0) {
                        boolean searchAvailable = group instanceof SharedMediaLayout && ((SharedMediaLayout) group).isSearchAvailable();
                        closeMediaSearch();
                        hideSearchView();
                        setSearchMode(searchAvailable);
                    }
                    if (group instanceof SharedMediaLayout) {
                        ((SharedMediaLayout) group).updateAdapter();
                    }
                }

                // Leaving a media page clears its selection and ends selection mode.
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    ViewGroup group = tabPages.get(tab.getPosition());
                    if (group instanceof SharedMediaLayout) {
                        SharedMediaLayout mediaLayout = (SharedMediaLayout) group;
                        mediaLayout.clearSelection();
                        mediaLayout.onPageHidden();
                        setSelectionMode(false);
                    }
                    if (tab.getCustomView() instanceof TextView) {
                        ((TextView) tab.getCustomView()).setTextColor(Theme.getColor("key_group_tab_textNormal"));
                    }
                }
            });
            if (tabLayout.getTabAt(0) != null && tabLayout.getTabAt(0).getCustomView() instanceof TextView) {
                ((TextView) tabLayout.getTabAt(0).getCustomView()).setTextColor(Theme.getColor("key_group_tab_textSelected"));
            }
        }

        /**
         * Tab mode 1 (MODE_FIXED) in landscape and 0 (MODE_SCROLLABLE) in portrait, with gravity 0
         * (GRAVITY_FILL); the saved tab is selected again.
         */
        public void updateTabs() {
            TabLayout tabs = tabLayout;
            if (tabs != null) {
                tabs.setTabGravity(0);
                tabLayout.setTabMode(isLandscape ? 1 : 0);
                tabLayout.getTabAt(selectedTab).select();
            }
        }

        /**
         * Height is fixed to the screen below the action bar, and above a navigation bar in
         * portrait, and handed exactly to each visible child.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height;
            if (isLandscape) {
                height = AndroidUtilities.displayMetrics.heightPixels - actionBar.getTotalHeight();
            } else {
                int actionBarHeight = ActionBarView.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0);
                int navigationBarHeight = AndroidUtilities.hasNavBar(getParentActivity())
                        ? AndroidUtilities.getNavigationBarHeight(BotProfileActivity_V2.this.context) : 0;
                height = AndroidUtilities.getDisplayMetrics(getParentActivity()).heightPixels - actionBarHeight - navigationBarHeight;
            }
            setMeasuredDimension(width, height);
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child != null && child.getVisibility() != View.GONE) {
                    measureChildWithMargins(child, widthMeasureSpec, 0,
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY), 0);
                }
            }
        }

        /**
         * Pages are long-lived views from tabPages; instantiateItem detaches a page from any
         * previous container before adding it.
         */
        private class TabPagerAdapter extends PagerAdapter {
            public TabPagerAdapter() {}

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return tabPages.size();
            }

            @Override
            @NonNull
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = tabPages.get(position);
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        }
    }

    /**
     * Row of equally weighted action buttons with 10dp Spaces between them, so button i is child
     * 2i. Ids follow getMenuIcon and getMenuTitle; setup fills message, mute, search and more.
     */
    private class ProfileActionsBar extends LinearLayout {
        public static final int ID_MUTE = 0;
        public static final int ID_SHARE = 2;
        public static final int ID_MORE = 3;
        public static final int ID_MESSAGE = 4;
        public static final int ID_SEARCH = 9;
        public static final int MAX_VISIBLE = 4;
        public static final int MAX_VISIBLE_EXTENDED = 4;
        public static final int ID_ADD_TO_GROUP = 11;
        public static final int ID_PRIVACY = 12;
        /**
         * Visible button limit; rebuild raises it to 5 when the message id is present.
         */
        private int maxCount = 4;
        private float scale = 1.0F;
        private boolean expanded = false;
        public GradientDrawable background = new GradientDrawable();
        private int textColor = Theme.getColor("mainColor");
        /**
         * Action ids in display order; the button views are rebuilt from it.
         */
        private ArrayList<Integer> ids = new ArrayList<>();
        private ArrayList<Integer> overflowIds = new ArrayList<>();
        private ArrayList<ActionButton> buttons = new ArrayList<>();

        public ProfileActionsBar(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            background.setCornerRadius(AndroidUtilities.dp(16.0F));
            // One background drawable shared by all buttons; the left padding comes from
            // DrawableUtils.applyColorAndGetPadding.
            setPadding(DrawableUtils.applyColorAndGetPadding("windowBackgroundWhite", background, 16), AndroidUtilities.dp(10.0F),
                    AndroidUtilities.dp(16.0F), AndroidUtilities.dp(16.0F));
        }

        /**
         * Recreates the buttons from ids. With more ids than maxCount, a More button (3) is
         * inserted at the last visible slot: 6 ids with limit 5 put More at index 4 and show 5
         * buttons. An open mute menu is refreshed so its turn-on item matches the current state.
         */
        private void rebuild() {
            if (ids.contains(4)) {
                maxCount = 5;
            }
            int size = ids.size();
            int max = maxCount;
            if (size > max) {
                ArrayList<Integer> list = ids;
                max--;
                list.add(max, Integer.valueOf(3));
            }
            int count = getVisibleCount();
            removeAllViews();
            buttons.clear();
            for (int i = 0; i < count; i++) {
                ActionButton button = new ActionButton(getContext());
                button.bind(ids.get(i).intValue());
                button.setBackground(background);
                button.setColor(textColor);
                button.setOnClickListener(view -> handleClick(button));
                addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0F));
                buttons.add(button);
                if (i != count - 1) {
                    addView(new Space(getContext()), LayoutHelper.createLinear(10, -2));
                }
            }
            if (menuPopup != null && menuPopup.isShowing() && muteMenuActive) {
                if (getNotificationsController().isNotificationsEnabled(userId)) {
                    menuLayout.getItemAt(0).setVisibility(View.GONE);
                } else {
                    menuLayout.getItemAt(0).setVisibility(View.VISIBLE);
                }
            }
        }

        private int getVisibleCount() {
            return Math.min(ids.size(), maxCount);
        }

        private void onButtonClick(ActionButton button, View view) {
            handleClick(button);
        }

        private void handleClick(ActionButton button) {
            // ignore taps while the button is still scaled down by an animation
            if (button.iconView.getScaleX() < 0.8) {
                return;
            }
            performAction(button.buttonId);
        }

        /**
         * Runs a button's action: mute opens the mute menu, search and message open the chat with
         * or without search, more opens the More menu; unknown ids return false.
         */
        private boolean performAction(int id) {
            if (id != 0) {
                if (id != 9) {
                    if (id != 3) {
                        if (id != 4) {
                            return false;
                        }
                        openChat(false);
                    } else {
                        showMoreMenu((ActionButton) actionsBar.getChildAt(ids.indexOf(3) * 2));
                    }
                } else {
                    openChat(true);
                }
            } else {
                showMuteMenu();
            }
            return true;
        }

        /**
         * Width estimate: 30dp per visible icon with spacing units passed to
         * SizeUtils.computeScaledDimension.
         */
        public int getContentWidth() {
            int count = getVisibleCount();
            int iconsWidth = AndroidUtilities.dp(30.0F) * count;
            return SizeUtils.computeScaledDimension(6.0F, getVisibleCount() * 2, iconsWidth);
        }

        /**
         * Ids after the fourth position, collected only when a More button exists.
         */
        public ArrayList<Integer> getOverflowIds() {
            overflowIds.clear();
            if (ids.contains(3)) {
                for (int i = 0; i < ids.size(); i++) {
                    if (i > 3) {
                        overflowIds.add(ids.get(i));
                    }
                }
            }
            return overflowIds;
        }

        public void setup() {
            ids.clear();
            ids.add(Integer.valueOf(4));
            ids.add(Integer.valueOf(0));
            ids.add(Integer.valueOf(9));
            ids.add(Integer.valueOf(3));
            rebuild();
        }

        /**
         * Rebinds one button, e.g. after a mute change; ids without a button are ignored.
         */
        public void updateButton(int id) {
            View child = getChildAt(ids.indexOf(id) * 2);
            if (!(child instanceof ActionButton)) {
                return;
            }
            ((ActionButton) child).bind(id);
        }

        /**
         * Stores the text color for later rebuilds and recolors each current button.
         */
        public void setColors(int color, int textColor) {
            background.setColor(color);
            this.textColor = textColor;
            for (ActionButton button : buttons) {
                button.setColors(color, textColor);
            }
        }

        /**
         * Vertical icon-and-label button. getId and setId are overridden to keep the action id in
         * buttonId instead of the view id.
         */
        class ActionButton extends LinearLayout {
            private int buttonId;
            private GradientDrawable buttonBackground = new GradientDrawable();
            public int color = Theme.getColor(Theme.key_icon);
            public ImageView iconView;
            public TextView titleView;

            public ActionButton(Context context) {
                super(context);
                buttonBackground.setCornerRadius(AndroidUtilities.dp(10.0F));
                setOrientation(LinearLayout.VERTICAL);
                setGravity(Gravity.CENTER);
                (iconView = new ImageView(context)).setColorFilter(color);
                addView(iconView, LayoutHelper.createLinear(20, 20));
                (titleView = new TextView(context)).setGravity(Gravity.CENTER);
                titleView.setMaxLines(1);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setTextSize(11.0F);
                titleView.setTextColor(color);
                addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 4, 0, 0));
            }

            public void setIcon(int resId) {
                iconView.setImageResource(resId);
            }

            public void setTitle(String text) {
                if (!TextUtils.isEmpty(text)) {
                    titleView.setText(text);
                }
            }

            public void setIconAndTitle(int resId, String text) {
                TextView title = titleView;
                if (title != null) {
                    title.setText(text);
                }
                ImageView icon = iconView;
                if (icon != null) {
                    icon.setImageResource(resId);
                }
            }

            public void setColor(int color) {
                this.color = color;
                iconView.setColorFilter(color);
                titleView.setTextColor(this.color);
            }

            /**
             * Binding -1 hides the button but keeps its slot (INVISIBLE) and disables it; any
             * other id shows it with that id's icon and title.
             */
            public void bind(int id) {
                setId(id);
                if (id != -1) {
                    if (getVisibility() != View.VISIBLE) {
                        setVisibility(View.VISIBLE);
                        setEnabled(true);
                    }
                    setIconAndTitle(getMenuIcon(id), getMenuTitle(id));
                    return;
                }
                setVisibility(View.INVISIBLE);
                setEnabled(false);
            }

            public void setColors(int color, int textColor) {
                buttonBackground.setColor(color);
                this.color = textColor;
                setBackground(buttonBackground);
                setColor(textColor);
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

    /**
     * Avatar with two layers: the normal image drawn while foregroundAlpha is below 1, inset 3.5dp
     * when stories exist, and a foreground image faded in by foregroundAlpha for the expand
     * animation. Without a loaded foreground image a rounded rect in placeholderPaint is drawn at
     * that alpha instead.
     */
    public class ProfileAvatarView extends BackupImageView {
        private boolean hasStories;
        private float foregroundAlpha;
        private final RectF rect = new RectF();
        public boolean drawAvatar = true;
        public float bounceScale = 1.0F;
        private ImageReceiver foregroundImageReceiver;
        private final Paint placeholderPaint;

        public ProfileAvatarView(Context context) {
            super(context);
            setAllowCrossfade(true);
            foregroundImageReceiver = new ImageReceiver(this);
            // Flag 1 is Paint.ANTI_ALIAS_FLAG.
            placeholderPaint = new Paint(1);
            placeholderPaint.setColor(-16777216);
        }

        /**
         * Keeps both layers' corner radius in step.
         */
        @Override
        public void setRoundRadius(int value) {
            super.setRoundRadius(value);
            foregroundImageReceiver.setRoundRadius(value);
        }

        public void clearForegroundImage() {
            foregroundImageReceiver.clearImage();
            foregroundAlpha = 0.0F;
            invalidate();
        }

        public float getForegroundAlpha() {
            return foregroundAlpha;
        }

        public void setForegroundAlpha(float value) {
            foregroundAlpha = value;
            invalidate();
        }

        public void setForegroundImage(TLRPC.FileLocation imageLocation, String imageFilter, Drawable thumb) {
            foregroundImageReceiver.setImage(imageLocation, null, imageFilter, thumb, null, null, 0, null, 0);
        }

        public void setForegroundImageDrawable(Drawable drawable) {
            foregroundImageReceiver.setImageBitmap(drawable);
        }

        public void setHasStories(boolean hasStories) {
            if (this.hasStories == hasStories) {
                return;
            }
            this.hasStories = hasStories;
            invalidate();
        }

        /**
         * The foreground receiver follows the view's attach and detach just like the base
         * receiver.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            foregroundImageReceiver.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            foregroundImageReceiver.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (foregroundAlpha < 1.0F) {
                float inset;
                if (hasStories) {
                    inset = (int) AndroidUtilities.dpf2(3.5F);
                } else {
                    inset = 0.0F;
                }
                ImageReceiver receiver = imageReceiver;
                if (receiver != null && foregroundAlpha < 1.0F) {
                    float width = getMeasuredWidth();
                    float doubleInset = 2.0F * inset;
                    receiver.setImageCoords(inset, inset, width - doubleInset, getMeasuredHeight() - doubleInset);
                    if (drawAvatar) {
                        imageReceiver.draw(canvas);
                    }
                }
            }
            if (foregroundAlpha > 0.0F) {
                if (foregroundImageReceiver.getDrawable() != null) {
                    foregroundImageReceiver.setImageBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    foregroundImageReceiver.setAlpha(foregroundAlpha);
                    foregroundImageReceiver.draw(canvas);
                } else {
                    rect.set(0.0F, 0.0F, getMeasuredWidth(), getMeasuredHeight());
                    placeholderPaint.setAlpha((int) (foregroundAlpha * 255.0F));
                    int roundRadius = foregroundImageReceiver.getRoundRadius();
                    RectF bounds = rect;
                    float radius = roundRadius;
                    canvas.drawRoundRect(bounds, radius, radius, placeholderPaint);
                }
            }
        }
    }

    /**
     * Backdrop behind the header, filled from the top down to scrollY plus the action bar height
     * in the stored color.
     */
    private class ProfileHeaderBackground extends View {
        private int color;
        private Paint paint = new Paint();

        public ProfileHeaderBackground(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int actionBarHeight = ActionBarView.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0);
            float bottom = BotProfileActivity_V2.this.scrollY + actionBarHeight;
            // The integer part is filled with the color; any fractional remainder below it is
            // filled with the white window color.
            int colorBottom = (int) (1.0F * bottom);
            if (colorBottom != 0) {
                paint.setColor(color);
                canvas.drawRect(0.0F, 0.0F, getMeasuredWidth(), colorBottom, paint);
            }
            float colorBottomF = colorBottom;
            if (colorBottomF != bottom) {
                int whiteColor = Theme.getColor("windowBackgroundWhite");
                paint.setColor(whiteColor);
                canvas.drawRect(0.0F, colorBottomF, getMeasuredWidth(), bottom, paint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Height is read from the width spec: the view is a square 3dp taller than wide,
            // covering a header pulled to full width.
            int height = View.MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, AndroidUtilities.dp(3.0F) + height);
        }

        /**
         * Overridden to keep the color for onDraw instead of setting the view background; redraws
         * only on a change.
         */
        @Override
        public void setBackgroundColor(int color) {
            if (color != this.color) {
                this.color = color;
                paint.setColor(color);
                invalidate();
            }
        }
    }

    /**
     * Root layout that splits nested scrolling between the outer profile list and the list inside
     * the current tab page.
     */
    class NestedScrollLayout extends FrameLayout implements NestedScrollingParent3 {
        private NestedScrollingParentHelper helper = new NestedScrollingParentHelper(this);

        public NestedScrollLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
            return super.onNestedPreFling(target, velocityX, velocityY);
        }

        /**
         * Pre-scroll for the outer list. When the tab row is at or above the top and the user
         * scrolls toward the start (dy < 0), the inner list scrolls first until its first item
         * reaches its padding, consuming that part. In search mode the outer list gets no
         * movement, and forward scrolling then goes to the inner list.
         */
        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
            BotProfileActivity_V2 fragment = BotProfileActivity_V2.this;
            boolean scrolledInner = false;
            fragment.nestedScrollCount = 0;
            if (target == recyclerView) {
                int row = tabsRow;
                int itemTop = -1;
                if (row != -1 && tabsAttached) {
                    boolean collapsed = actionBar.isSearchMode();
                    int tabsTop = tabsView.getTop();
                    if (dy < 0) {
                        if (tabsTop <= 0) {
                            RecyclerView listView = tabsView.getCurrentListView();
                            int firstVisible = ((LinearLayoutManager) listView.getLayoutManager())
                                    .findFirstVisibleItemPosition();
                            if (firstVisible != -1) {
                                RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(firstVisible);
                                if (holder != null) {
                                    itemTop = holder.itemView.getTop();
                                }
                                int paddingTop = listView.getPaddingTop();
                                if (itemTop != paddingTop || firstVisible != 0) {
                                    // Consumed amount: all of dy when the first visible item is
                                    // not the first, else at most the distance left to the
                                    // padding; dy -50 with the first item 20px above its padding
                                    // consumes -20.
                                    consumed[1] = firstVisible != 0 ? dy : Math.max(dy, itemTop - paddingTop);
                                    listView.scrollBy(0, dy);
                                    scrolledInner = true;
                                }
                            }
                        }
                        if (collapsed) {
                            if (!scrolledInner && tabsTop < 0) {
                                // In search mode without inner scrolling, the part of dy beyond
                                // the tab row's offset is consumed: tabsTop -30 and dy -50 consume
                                // -20, letting the list move 30.
                                consumed[1] = dy - Math.max(tabsTop, dy);
                            } else {
                                consumed[1] = dy;
                            }
                        }
                    } else if (collapsed) {
                        RecyclerView listView = tabsView.getCurrentListView();
                        consumed[1] = dy;
                        if (tabsTop > 0) {
                            // dy - Math.min(dy, dy) is 0, so nothing is consumed while the tab row
                            // is below the top.
                            consumed[1] = dy - Math.min(dy, dy);
                        }
                        int consumedY = consumed[1];
                        if (consumedY > 0) {
                            listView.scrollBy(0, consumedY);
                        }
                    }
                }
            }
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                int type) {}

        @Override
        public void onNestedScrollAccepted(View child, View target, int axes, int type) {
            helper.onNestedScrollAccepted(child, target, axes);
        }

        /**
         * Accepts vertical nested scrolling (axis 2) only, and only when a tab row exists.
         */
        @Override
        public boolean onStartNestedScroll(View child, View target, int axes, int type) {
            return tabsRow != -1 && axes == 2;
        }

        @Override
        public void onStopNestedScroll(View child) {}

        /**
         * Leftover outer scroll goes to the inner list when the tab row sits exactly at the top.
         */
        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                int type, int[] consumed) {
            if (target == recyclerView && tabsRow != -1 && tabsAttached) {
                RecyclerView listView = tabsView.getCurrentListView();
                if (tabsView.getTop() == 0) {
                    consumed[1] = dyUnconsumed;
                    listView.scrollBy(0, dyUnconsumed);
                }
            }
        }

        @Override
        public void onStopNestedScroll(View target, int type) {
            helper.onStopNestedScroll(target);
        }
    }

    /**
     * 44dp row for one common chat: a 36dp round avatar, the title from 67dp, and a divider line
     * along the bottom from 67dp to the right edge.
     */
    private class ChatItemView extends FrameLayout {
        private BackupImageView avatarImage;
        private ImageView typeIcon;
        private TextView titleText;
        private Paint dividerPaint;
        private AvatarDrawable chatAvatarDrawable;

        public ChatItemView(@NonNull Context context) {
            super(context);
            init();
        }

        private void init() {
            setWillNotDraw(false);
            (dividerPaint = new Paint()).setAntiAlias(true);
            dividerPaint.setStyle(Paint.Style.FILL);
            dividerPaint.setColor(Theme.getColor("key_global_divider"));
            dividerPaint.setStrokeWidth(1.0F);
            chatAvatarDrawable = new AvatarDrawable();
            (avatarImage = new BackupImageView(getContext())).setRoundRadius(AndroidUtilities.dp(18.0F));
            addView(avatarImage, LayoutHelper.createFrame(36, 36.0F, Gravity.LEFT | Gravity.CENTER_VERTICAL, 20.0F, 0.0F, 0.0F, 0.0F));
            typeIcon = new ImageView(getContext());
            int padding = AndroidUtilities.dp(3.0F);
            typeIcon.setPadding(padding, padding, padding, padding);
            typeIcon.setVisibility(View.GONE);
            addView(typeIcon, LayoutHelper.createFrame(AndroidUtilities.dp(7.0F), AndroidUtilities.dp(7.0F), Gravity.CENTER_VERTICAL, 67.0F, 0.0F, 0.0F, 0.0F));
            (titleText = new TextView(getContext())).setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(30));
            titleText.setTextColor(Theme.getColor("key_day323232_nightffffff"));
            titleText.setSingleLine();
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            addView(titleText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0F, Gravity.CENTER_VERTICAL, 67.0F, 0.0F, 20.0F, 0.0F));
        }

        public void setChat(TLRPC.Chat chat) {
            if (chat != null) {
                TLRPC.ChatPhoto photo = chat.photo;
                TLRPC.FileLocation location = photo != null ? photo.photo_small : null;
                chatAvatarDrawable.setInfo(chat);
                avatarImage.setImage(location, "37_37", chatAvatarDrawable);
                titleText.setText(chat.title);
                // The type icon checks broadcast, gigagroup, megagroup and plain group in that
                // order.
                if (ChatObject.isBroadcast(chat)) {
                    typeIcon.setImageDrawable(Theme.broadcastIcon);
                } else if (ChatObject.isGigagroup(chat)) {
                    typeIcon.setImageDrawable(Theme.gigagroupIcon);
                } else if (chat.megagroup) {
                    typeIcon.setImageDrawable(Theme.megagroupIcon);
                } else {
                    typeIcon.setImageDrawable(Theme.chatIcon);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawLine(AndroidUtilities.dp(67.0F), getHeight() - 1, getWidth(), getHeight() - 1, dividerPaint);
        }
    }
}
