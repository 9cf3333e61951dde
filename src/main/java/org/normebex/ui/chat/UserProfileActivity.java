/*
 * Shows one user's profile: a header with avatar, name and status that can be pulled down into a
 * full-width photo, a list of info rows, a row of action buttons, and tabs of shared media and
 * common chats. onFragmentCreate reads the arguments, loads the cached user, registers
 * notification observers and lays out row positions; createView then builds the action bar, the
 * list with ProfileAdapter, the avatar, the title views, the blur strip and the popup. Each list
 * scroll goes through checkListViewScroll, which turns the first row's top into headerOffset and
 * calls updateHeaderLayout; pulling past the header starts expandAnimator, whose frames call
 * updateExpandProgress. Notifications about the user, the block list, encrypted chats and media
 * refresh userFullInfo, recompute row indexes and rebind the adapter, and NestedScrollContainer
 * hands scrolling between the outer list and the current tab's list.
 */
package org.normebex.ui.chat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.DialogMessages;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarMenu2;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.StatusTextCell;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.Stories.ProfileStoriesView;
import org.normebex.ui.Stories.StoryController;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.HeaderCell;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.db.dbmodel.SettingDM;

import srv.contact.Contact;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.Gravity;
import androidx.core.graphics.ColorUtils;
import eightbitlab.com.blurview.BlurView;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.components.BackupImageView;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import java.util.List;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.FragmentFactory;
import org.normebex.messenger.LocaleFormatter;
import org.normebex.messenger.UserObject;
import org.normebex.ui.ActionBar.ActionBarLayout;
import org.normebex.ui.ActionBar.AlertDialog;
import org.normebex.ui.Cells.InfoRowCell;
import org.normebex.ui.Cells.ListUtils;
import org.normebex.ui.Cells.MenuItemCell;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.CommonGroupsFragment;
import org.normebex.ui.EditContactFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.ProfileEditFragment;
import org.normebex.ui.SharedMediaView;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.components.voip.VoipHelper;
import org.normebex.ui.Contact.CountryInfo;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.ui.MomentAlbumActivity;
import org.normebex.ui.moment.util.RxTransformers;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.TypedValue;
import android.view.VelocityTracker;
import android.widget.AdapterView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ShareFragment;
import org.normebex.ui.Stories.StoriesController;
import org.normebex.ui.Stories.StoryController2;
import org.normebex.ui.Stories.StoriesInfo;
import org.normebex.ui.components.Interpolators;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SnackView;
import android.content.Intent;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.SeekBarView;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.nearby.view.OptionsDialog;
import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;
import org.normebex.messenger.BuildVars;
import org.normebex.tgnet.TLObject;
import org.normebex.ui.components.VerifiedDrawable;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.animation.DecelerateInterpolator;
import io.reactivex.disposables.Disposable;
import org.normebex.messenger.DialogTextHelper;
import org.normebex.ui.ActionBar.ActionBarMenuSubItem;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import androidx.annotation.Keep;
import org.normebex.messenger.MessagesController;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.ui.ActionBar.BackDrawable;
import org.normebex.ui.MemberRightsSheet;
import org.normebex.ui.nearby.NearbyCache;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import androidx.annotation.NonNull;
import org.normebex.PhoneFormat.PhoneFormatter;
import org.normebex.ui.BotSquare.BotSquareController;
import org.normebex.ui.BotSquare.db.BotSquareData;
import org.normebex.ui.Cells.AlbumCellView;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.Cells.TextLabelCell;
import org.normebex.ui.chat.profile.ExpandableBioView;
import org.normebex.ui.components.EncryptionKeyHelper;
import org.normebex.ui.nearby.ContactTextHelper;
import android.view.LayoutInflater;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import org.normebex.ui.ActionBar.ActionBarDimens;
import org.normebex.ui.Cells.ProfileCell;
import org.normebex.ui.Cells.LoadingCell;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.Space;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import org.normebex.messenger.ImageReceiver;
import org.normebex.messenger.browser.DrawableUtils;
import org.normebex.ui.SizeUtils;

/**
 * Receives its updates through didReceivedNotification. Observers are added in onFragmentCreate
 * and in onResume and are all removed in onFragmentDestroy, so a notification can reach this
 * fragment at any time between creation and destruction, including while it is paused.
 */
public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    // Action bar menu item ids
    private static final int MENU_OPTIONS = 1;
    private static final int MENU_SHARE = 3;
    private static final int MENU_BLOCK = 4;
    private static final int MENU_EDIT = 5;
    private static final int MENU_DELETE = 6;
    private static final int MENU_ADD_CONTACT = 7;
    private static final int MENU_SEARCH = 8;
    // 0x29000000: translucent black
    private static final int DIM_COLOR = 687865856;
    private static final int STATE_COLLAPSED = 1;
    private static final int STATE_EXPANDED = 2;
    private TextView statusView;
    private HeaderLayout headerLayout;
    private TextView subtitleView;
    int scrollOffset;
    private LinearLayout infoLayout;
    private int rowCount;
    private int headerRow;
    int lastVisiblePosition;
    private eightbitlab.com.blurview.BlurTarget blurAlgorithm;
    private boolean isBot;
    private ActionBarMenu2 mainMenu;
    private eightbitlab.com.blurview.BlurTarget blurController;
    boolean expandAnimationRunning;
    private SharedMediaLayout.Preloader sharedMediaPreloader;
    private LinearLayout contentLayout;
    AvatarDrawable avatarDrawable;
    private StatusTextCell statusCell;
    private boolean userBlocked;
    private HeaderCell headerCell;
    private ActionButtonsLayout actionButtonsLayout;
    private ActionBarMenuItem shareItem;
    private ActionBarMenuItem galleryItem;
    private TLRPC.UserFull userInfo;
    private int infoHeaderRow;
    private int phoneRow;
    private ActionBarMenuItem moreItem;
    private Context context;
    private int usernameRow;
    private PopupWindow actionPopup;
    private int userId;
    private int bioRow;
    private long dialogId;
    private int settingsRow;
    private int touchSlop;
    private boolean openAnimationInProgress;
    private int notificationsRow;
    private float touchStartX;
    private boolean scrolling;
    private int sharedMediaRow;
    private float touchStartY;
    private boolean allowPullingDown;
    private int lastTouchY;
    private int avatarSize;
    private SettingDM settingDM;
    boolean isPulledDown;
    private int blockRow;
    private int popupOffsetY;
    private boolean isSelf;
    private int reportRow;
    boolean isSwiping;
    int selectedPosition;
    private int actionBarHeight;
    private int emptyRow;
    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    private int shadowRow;
    private ActionBarPopupWindow popupWindow;
    private float headerExtraHeight;
    private int storiesRow;
    private Rect popupRect;
    float expandProgress;
    private int momentsRow;
    private float avatarAnimationProgress;
    private int bottomPaddingRow;
    private TLRPC.BotInfo botInfo;
    private int extraHeight;
    private int dividerRow;
    private int popupWidth;
    private TLRPC.Chat chat;
    private int topPadding;
    private int infoSectionRow;
    private Point touchPoint;
    private int infoEndRow;
    private String username;
    private TLRPC.User user;
    private int avatarTop;
    private boolean searchMode;
    private boolean editMode;
    private int avatarLeft;
    private float nameScale;
    private ActionBarMenu2 optionsMenu;
    private float nameX;
    private float nameY;
    private long lastUpdateTime;
    private float statusX;
    private boolean loadingMedia;
    private boolean creatingChat;
    private ActionBarMenuItem searchItem;
    private float statusY;
    private float avatarX;
    private boolean mediaEndReached;
    private float avatarY;
    int currentTab;
    private float avatarScale;
    boolean headerShadowVisible;
    private float listTranslationY;
    private boolean popupShown;
    private ActionBarMenuItem editItem;
    private int nameLeft;
    private float headerAlpha;
    private float titleAlpha;
    private ProfileStoriesView storiesView;
    private float buttonsAlpha;
    HeaderCell avatarContainer;
    private boolean reportSpam;
    private ActionBarMenuItem infoItem;
    private float storiesProgress;
    private ValueAnimator headerAnimator;
    RecyclerListView listView;
    float expandAnimatorValue;
    androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    private GradientDrawable editItemBackground;
    private int nameTop;
    private GradientDrawable buttonsBackground;
    ProfileAdapter adapter;
    boolean isExpanded;
    AvatarView avatarImageView;
    private int backgroundColor;
    private int textColor;
    boolean isCollapsed;
    private TextView nameView;
    private int iconColor;
    private int secondaryTextColor;
    boolean wasPulledDown;
    private TLRPC2.PeerStories userStories;
    private TextView titleView;
    private boolean needLayout = true;
    private boolean hideBlockActions = false;
    /**
     * Applied again on every onResume through applyPrivacySettings, so whatever has been set on
     * this builder is saved each time the profile comes back to the front.
     */
    Contact.PrivateSetting.Builder privateSettingBuilder = Contact.PrivateSetting.newBuilder();
    int scrollState = 0;
    /**
     * Used as the height of the spacer ShadowCell bound to the list's last position, giving the
     * list a 7dp bottom gap instead of the 13dp gap of other spacers.
     */
    private int avatarPadding = AndroidUtilities.dp(7.0F);
    private boolean firstScroll = true;
    private float[] expandRange = {0.0F, 1.0F};
    /**
     * Looked up by adapter position when the avatar is tapped; a position with no entry lets the
     * tap fall through to opening the photo viewer instead of scrolling the header open.
     */
    HashMap<Integer, Integer> rowIndexMap = new HashMap<>();
    /**
     * Ordered pages behind the tab pager: the tab position is the index into this list, so
     * getCurrentTabView, TabsPagerAdapter and the tab listener all depend on tabs and pages being
     * added in the same order.
     */
    private ArrayList<ViewGroup> pages = new ArrayList<>();
    private final int emptyRowType;
    private final int spacerRowType;
    private boolean firstLayout;
    private int viewMode;
    /**
     * Timeout in seconds for the custom notification sheet; the default 3600 matches that sheet's
     * initial "1 Hour" label and the seek bar overwrites it before OK writes it out.
     */
    private int cacheTimeout;
    private int lastTabCount;
    private int listItemLimit;
    private boolean friendRequestSent;
    private boolean storiesLoaded;
    /**
     * Both the list's top padding and the threshold updateHeaderLayout uses to tell the normal
     * header from a pulled-down one; at 255dp and density 3 it is 765 px.
     */
    final int headerHeight;
    private boolean isHeaderReadyFlag;
    private PhotoViewer.PhotoOpenInfo photoViewerProvider;
    public StoryController.StoryOpener storyOpener;
    private Rect rect;
    private TextPaint textPaint;

    public UserProfileActivity(Bundle args) {
        super(args);
        emptyRowType = 0;
        spacerRowType = 1;
        firstLayout = true;
        viewMode = 0;
        cacheTimeout = 3600;
        lastTabCount = 0;
        // One entry per shared media type, filled in onFragmentCreate once dialogId is known;
        // mediaDidLoad indexes it by the type that arrives in the notification.
        dialogStates = new DialogMessages[SharedMediaType.TYPES_COUNT];
        listItemLimit = 10;
        friendRequestSent = false;
        storiesLoaded = false;
        // Computed once at construction with the density in effect then; a later density change
        // does not update it.
        headerHeight = AndroidUtilities.dp(255.0F);
        isHeaderReadyFlag = true;
        // Gives the photo viewer the avatar's on-screen place so it can animate from it
        photoViewerProvider = new PhotoViewer.PhotoViewerAdapter() {
            @Override
            public PhotoViewer.PhotoPlaceholder getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
                // Without a location there is nothing to match, so the viewer gets no placeholder
                // and opens without a transition from the avatar.
                if (fileLocation == null) {
                    return null;
                }
                TLRPC.User profileUser;
                TLRPC.UserProfilePhoto photo;
                TLRPC.FileLocation photoBig;
                // Walks user, photo and big photo location; if any link is missing photoBig
                // becomes null and the match below fails, so the viewer is told this screen has no
                // matching image.
                if (UserProfileActivity.this.userId == 0
                        || (profileUser = UserProfileActivity.this.getMessagesController().getUser(UserProfileActivity.this.userId)) == null
                        || (photo = profileUser.photo) == null || (photoBig = photo.photo_big) == null) {
                    photoBig = null;
                }
                // A photo is only treated as this avatar when all three fields agree: local id,
                // volume id and data centre id.
                if (photoBig != null && photoBig.local_id == fileLocation.local_id
                        && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                    int[] coords = new int[2];
                    UserProfileActivity.this.avatarImageView.getLocationInWindow(coords);
                    PhotoViewer.PhotoPlaceholder object = new PhotoViewer.PhotoPlaceholder();
                    // Window coordinates of the avatar view, so the viewer can start its zoom from
                    // where the avatar is drawn.
                    object.viewX = coords[0];
                    object.viewY = coords[1] - 0;
                    object.parentView = UserProfileActivity.this.avatarImageView;
                    object.imageReceiver = UserProfileActivity.this.avatarImageView.getImageReceiver();
                    if (UserProfileActivity.this.userId != 0) {
                        object.dialogId = UserProfileActivity.this.userId;
                    }
                    // The avatar's current bitmap is handed over as a thumbnail, which the viewer
                    // can draw while the big photo loads.
                    object.thumb = object.imageReceiver.getBitmap();
                    object.size = -1;
                    object.radius = UserProfileActivity.this.avatarImageView.getImageReceiver().getRoundRadius();
                    // The scale comes from avatarContainer (the full-width header cell), not from
                    // the small avatar's container.
                    object.scale = UserProfileActivity.this.avatarContainer.getScaleX();
                    return object;
                }
                return null;
            }

            @Override
            public void willHidePhotoViewer() {
                // The avatar's image receiver is made visible again when the viewer starts to
                // close; updateProfileViews hides it while the viewer shows the same small photo.
                UserProfileActivity.this.avatarImageView.getImageReceiver().setVisible(true, true);
            }
        };
        // The same object also serves as photoViewerListener, which both the avatar tap and the
        // pull-to-open path in updateHeaderLayout pass to openPhoto.
        photoViewerListener = photoViewerProvider;
        storyOpener = new StoryController.StoryOpener(false, null) {
            @Override
            public void open(long dialogId, Runnable onDone) {
                super.open(dialogId, onDone);
            }
        };
        rect = new Rect();
        textPaint = new TextPaint();
    }

    /**
     * Swaps between the edit text item and the search icon. With isSearch false the search item is
     * hidden and the edit item is shown or created once; with isSearch true the edit item is
     * hidden and the search item is created once (id 8, handled by showSearch) or shown again.
     * Does nothing until user is known.
     */
    private void updateActionBarItems(boolean isSearch) {
        if (user == null) {
            return;
        }
        // Outside search mode the search item gives way to the edit item.
        if (!isSearch) {
            View searchItem = this.searchItem;
            // The swap and the relayout only run when the search item is currently visible, so
            // repeated calls outside search mode do not re-trigger updateActionBarAlpha and
            // updateHeaderLayout.
            if (searchItem != null && searchItem.getVisibility() == View.VISIBLE) {
                this.searchItem.setVisibility(View.GONE);
                this.editItem.setVisibility(View.VISIBLE);
                updateActionBarAlpha(false);
                updateHeaderLayout();
            }
            // Deleted users and screens opened with hideAddAndBlackList get no edit item at all;
            // an existing one is only hidden.
            if (!UserObject.isDeleted(user) && !hideBlockActions) {
                if (this.editItem == null) {
                    editItemBackground = new GradientDrawable();
                    editItemBackground.setCornerRadius(AndroidUtilities.dp(16.0F));
                    // The pill background starts at alpha 0; updateExpandProgress raises it
                    // through headerBackground to expandProgress × 255, so it only appears as the
                    // header turns into the photo.
                    editItemBackground.setColor(Color.parseColor("#33000000"));
                    editItemBackground.setAlpha(0);
                    // Id 5 is routed by the menu listener to ProfileSettingActivity, or to
                    // onBackPressed while selection mode has locked the action bar.
                    this.editItem = actionBar.createMenu().addTextItem(5, LocaleController.getString(R.string.Edit));
                    this.editItem.getTextView().setPadding(AndroidUtilities.dp(12.0F), AndroidUtilities.dp(4.0F),
                            AndroidUtilities.dp(12.0F), AndroidUtilities.dp(4.0F));
                    this.editItem.getTextView().setBackground(editItemBackground);
                    // The header's scroll and the selection mode read the edit item under these names.
                    actionBarButton = editItem;
                    headerBackground = editItemBackground;
                }
            } else {
                View editItem = this.editItem;
                if (editItem != null) {
                    editItem.setVisibility(View.GONE);
                }
            }
        } else {
            View editItem = this.editItem;
            if (editItem != null) {
                editItem.setVisibility(View.GONE);
            }
            View searchItem = this.searchItem;
            if (searchItem == null) {
                // The search icon is created lazily the first time search mode is requested,
                // tinted with the theme's default action bar icon colour.
                Drawable drawable = Theme.getThemedDrawable(context, R.drawable.icon_information_search,
                        Theme.getColor(Theme.key_actionBarDefaultIcon));
                this.searchItem = actionBar.createMenu().addItem(8, drawable);
            } else {
                searchItem.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Used for the avatar's story ring: AvatarView insets its picture by 3.5dp only when this
     * returns true.
     */
    private boolean isInContacts() {
        return getContactsController().isContact(userId);
    }

    /**
     * Builds the popup container once; later calls return immediately, so the touch and key
     * listeners are attached a single time. showPopupMenu wraps this layout in a window and
     * applySelection and showMuteMenu fill it.
     */
    private void createPopupLayout() {
        if (popupLayout != null) {
            return;
        }
        popupRect = new Rect();
        popupLayout = new ActionBarPopupWindow.ActionBarPopupWindowLayout(getParentActivity(), null);
        Drawable drawable = getParentActivity().getDrawable(R.drawable.popup_fixed_alert).mutate();
        // The drawable is mutated before the colour filter is set, so tinting it does not change
        // the same drawable used elsewhere.
        drawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor("actionBarDefaultSubmenuBackground"),
                PorterDuff.Mode.MULTIPLY));
        popupLayout.setBackgroundDrawable(drawable);
        popupLayout.setPadding(AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F),
                AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F));
        // Dismiss the popup on a touch outside its bounds
        popupLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the start of a gesture is tested against the popup's hit rect.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && UserProfileActivity.this.popupWindow != null
                        && UserProfileActivity.this.popupWindow.isShowing()) {
                    // Only the down event of a gesture is tested; moves and ups outside the popup
                    // never dismiss it on their own.
                    v.getHitRect(UserProfileActivity.this.popupRect);
                    if (!UserProfileActivity.this.popupRect.contains((int) event.getX(), (int) event.getY())) {
                        UserProfileActivity.this.popupWindow.dismiss();
                    }
                }
                // Returning false lets the event continue to the popup's items, so taps inside
                // still reach them.
                return false;
            }
        });
        // Dismiss the popup on the back key
        popupLayout.setOnDispatchKeyEventListener(new ActionBarPopupWindow.OnDispatchKeyEventListener() {
            @Override
            public void onDispatchKeyEvent(KeyEvent keyEvent) {
                // A repeat count of 0 means holding the key down dismisses once, not on every
                // auto-repeat.
                if (keyEvent.getKeyCode() == 4 && keyEvent.getRepeatCount() == 0 && UserProfileActivity.this.popupWindow != null
                        && UserProfileActivity.this.popupWindow.isShowing()) {
                    UserProfileActivity.this.popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Evaluated during construction, after the BaseFragment constructor has run, and used
     * afterwards for every per-account call in this screen.
     */
    private int currentAccount = getCurrentAccount();

    /**
     * Set whenever text sizes change; updateHeaderLayout then remeasures titleContainer once so
     * the translations it computes use the new width and height.
     */
    private boolean isHeaderReady;
    boolean isLandscape;
    int animationMode;
    private float actionBarAlpha;
    private float avatarTranslationY;
    private float infoTranslationX;
    private float collapsedY;
    /**
     * Last fraction reported by expandAnimator; updateHeaderLayout combines it with alphaRange to
     * restart from the exact current progress when the direction reverses.
     */
    float animatedFraction;
    private TextView locationView;

    boolean hasUsername;
    /**
     * Top of adapter row 0 while it is on screen, or 0 once it has scrolled away; headerHeight
     * when the header is at rest, larger when pulled down.
     */
    private float headerOffset;
    /**
     * True while the header is in its expanded, full-photo state; it is set when the pull passes
     * the expand threshold and cleared when the header falls back.
     */
    boolean animationDisabled;
    private float headerFraction;

    /**
     * Start and end of the current expand animation; updateAnimation maps the animator's 0..1
     * fraction into this range.
     */
    private float[] alphaRange = new float[]{0, 1};
    FrameLayout avatarContainer2;
    private BlurView blurView;

    /**
     * Set by an avatar tap so the header opens regardless of pull distance; the list's scroll
     * listener clears it once the smooth scroll is no longer settling.
     */
    private boolean headerLocked;

    private PhotoViewer.PhotoOpenInfo photoViewerListener;

    /**
     * True during an animated forward opening of the fragment; while set, updateHeaderLayout uses
     * animationStart instead of the live offset and leaves the list margin alone.
     */
    boolean isRefreshing;
    /**
     * Header offset the open or close transition animates from; setAnimationProgress multiplies it
     * by the progress.
     */
    float animationStart;
    private float animationProgress;

    /**
     * Created in setupExpandAnimator; its duration and range are set anew each time
     * updateHeaderLayout starts it.
     */
    private ValueAnimator expandAnimator;

    /**
     * 1 while the solid discoveryBackground colour is on the action bar, 0 while the bar is
     * transparent.
     */
    private int backgroundState;
    private int pagerItemsSize;
    private int tabsYOffset;

    /**
     * Places every header piece for the current headerOffset: list margin, avatar scale and
     * position, title and buttons, colours and the blur strip. It handles three regimes: pulled
     * past the header (expanding or expanded), the open transition in animation mode 2, and the
     * normal collapsing range. Called from scroll, pre-draw, transition progress, configuration
     * changes and profile updates, so it has to be cheap to repeat.
     */
    private void updateHeaderLayout() {
        if (fragmentView == null) return;

        // With the bar drawn under the status bar, the status bar height is part of the space the
        // list must start below.
        int actionBarHeight = actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0;
        actionBarHeight += ActionBarView.getActionBarHeight();

        // During the open transition the list's margin is left as it is so the transition's own
        // translation is not disturbed.
        if (listView != null && !isRefreshing) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
            if (layoutParams.topMargin != actionBarHeight) {
                layoutParams.topMargin = actionBarHeight;
                listView.setLayoutParams(layoutParams);
            }
        }
        if (isHeaderReady) {
            // Measuring with 0 specs (unspecified) gives the title block its natural size, which
            // the translations below read through getMeasuredWidth and getMeasuredHeight.
            titleContainer.measure(0, 0);
            isHeaderReady = false;
        }
        if (avatarView != null) {
            // Fraction of the header still shown, capped at 1: an offset of 382 px out of 765 px
            // gives 0.5; any pull past the header still gives 1.
            float height = Math.min(1f, headerOffset / headerHeight);
            listView.setTopGlowOffset((int) headerOffset);

            // Over-scroll glow is switched off while the header is pulled between its normal
            // height and the width-minus-bar point, where the pull itself drives the expansion.
            listView.setOverScrollMode(headerOffset > headerHeight && headerOffset < listView.getMeasuredWidth() - actionBarHeight ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);
            actionBarAlpha = -AndroidUtilities.dpf(47) * height;
            // Avatar Y: at height 1 it sits at bar height minus 20dp plus the status bar; at
            // height 0 the lerp term subtracts the whole header height so the avatar moves up out
            // of view.
            avatarTranslationY = (ActionBarView.getActionBarHeight() - AndroidUtilities.dp(20)) * height
                    + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0)
                    + AndroidUtilities.lerp(-headerHeight, 0, height);
            int y1 = AndroidUtilities.statusBarHeight + AndroidUtilities.dp(4);
            int y2 = actionBar.getContentTopOffset() + AndroidUtilities.dp(90);
            // Title Y interpolates between just below the status bar (height 0, header scrolled
            // away) and the content top plus 90dp (height 1, header at rest).
            collapsedY = AndroidUtilities.lerp(y1, y2, height);
            // While the open transition runs, the title follows the transition's starting offset,
            // not the live scroll position.
            float currentTitleY = (isRefreshing ? animationStart : headerOffset);
            nameView.setTextColor(Theme.getColor(Theme.key_profileName));

            if (storiesView != null) {
                // The stories view is told to expand around the screen's horizontal centre and the
                // action bar's vertical middle.
                storiesView.setExpandCoords(((FrameLayout) fragmentView).getMeasuredWidth() / 2f, false, (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + ActionBarView.getActionBarHeight() / 2f);
            }
            // Entered when the first row is pulled below the header height, or while the expanded
            // state is held even after the pull drops back.
            if (currentTitleY > headerHeight || animationDisabled) {
                // how far the header is pulled past its normal height, 0..1
                headerFraction = Math.max(0, Math.min(1, (currentTitleY - headerHeight) / (listView.getMeasuredWidth() - actionBarHeight - headerHeight)));

                // Worked values: headerFraction 0.05 gives min(1, 0.5) = 0.5 and a scale of about
                // 1.214; any fraction of 0.1 or more reaches the ceiling of about 1.4286.
                float div = 1.0f + Math.min(1, headerFraction * 10) * 0.42857146f;
                avatarScale = div;
                // The collapsed title position is pushed down by the same amount the header is
                // pulled past its normal height.
                collapsedY += currentTitleY - headerHeight;

                // The fling speed from the list's touch handling, clamped to 1100..1650dp per
                // second and divided by 1100, gives a factor from 1 to 1.5; the animation
                // durations below are divided by it, so a fast fling finishes up to a third
                // sooner.
                float distanceCoeff = Math.min(AndroidUtilities.dpf(1650), Math.max(AndroidUtilities.dpf(1100), Math.abs(footerTranslation))) / AndroidUtilities.dpf(1100);
                // Expansion starts from an avatar tap (headerLocked) or once the pull reaches 10%
                // of the space between the header and the width-minus-bar point.
                if (headerLocked || headerFraction >= 0.1f) {
                    // The expanded flag makes this block run once per expansion; later frames of
                    // the same pull only update the layout.
                    if (!animationDisabled) {
                        animationDisabled = true;
                        // The running animation is cancelled first because cancel also fires
                        // onAnimationEnd of any listener still attached, which must happen before
                        // a new listener is added and the animator restarted.
                        expandAnimator.cancel();
                        // Starts from the current interpolated value, so reversing mid-way is
                        // seamless: reversing at 0.4 sets the range to 0.4..1 and the duration to
                        // 0.6 × 250 = 150 ms at a factor of 1.
                        float start = AndroidUtilities.lerpRange(alphaRange, animatedFraction);
                        alphaRange[0] = start;
                        alphaRange[1] = 1;
                        expandAnimator.setDuration((long) ((1.0f - start) * 250 / distanceCoeff));
                        expandAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The listener removes itself so it only runs for this one
                                // expansion; the next expansion adds a fresh one.
                                expandAnimator.removeListener(this);

                                // When expansion finishes the small avatar is cleared and hidden
                                // and the full-width header cell takes over showing the photo.
                                avatarView.reset();
                                avatarContainer2.setVisibility(View.GONE);
                                avatarContainer.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                // At the start the growing avatar loads the header cell's first
                                // image, using its current drawable as the placeholder, so the
                                // picture stays the same as it scales up.
                                avatarView.setImage(avatarContainer.getImageLocation(0), null, avatarView.getImageReceiver().getDrawable());
                                avatarContainer.resetCurrentItem();
                            }
                        });
                        expandAnimator.start();
                    }

                    // The header cell spans the list's width and the pulled height plus the action
                    // bar; the layout request only happens when either size changes.
                    ViewGroup.LayoutParams layoutParams = avatarContainer.getLayoutParams();
                    if (layoutParams.width != listView.getMeasuredWidth() || layoutParams.height != (int) (currentTitleY + actionBarHeight)) {
                        layoutParams.width = listView.getMeasuredWidth();
                        layoutParams.height = (int) (currentTitleY + actionBarHeight);
                        avatarContainer.requestLayout();
                    }
                    // While the expand animation runs, updateExpandProgress owns the title and
                    // button positions; the final expanded layout is applied only once it has
                    // stopped.
                    if (!expandAnimator.isRunning()) {
                        float offset;
                        if (isRefreshing && animationMode == 2) {
                            // In animation mode 2 during the open transition the title starts 50dp
                            // higher and slides into place: progress 0 gives −50dp, progress 1
                            // gives 0.
                            offset = -(1f - animationProgress) * AndroidUtilities.dp(50);
                        } else {
                            offset = 0f;
                        }
                        titleContainer.setGravity(Gravity.START | Gravity.LEFT);
                        // Moves the title's left edge to 16dp from the screen edge whatever
                        // position the layout gave it.
                        infoTranslationX = (AndroidUtilities.dpf(16) - titleContainer.getLeft());
                        titleContainer.setTranslationX(infoTranslationX);

                        // The title sits directly above the buttons at the bottom of the pulled
                        // header.
                        titleContainer.setTranslationY(currentTitleY + actionBarHeight - (titleContainer.getMeasuredHeight() + actionButtons.getMeasuredHeight()) + offset);
                        ViewGroup.LayoutParams bvLp = blurView.getLayoutParams();
                        // The blur strip spans title plus buttons plus 20dp and starts 20dp above
                        // the title, so the text and buttons sit on blurred photo.
                        bvLp.height = titleContainer.getMeasuredHeight() + actionButtons.getMeasuredHeight() + AndroidUtilities.dp(20);
                        blurView.setTranslationY(currentTitleY + actionBarHeight - (titleContainer.getMeasuredHeight() + actionButtons.getMeasuredHeight()) + offset - AndroidUtilities.dp(20));
                        blurView.setVisibility(View.VISIBLE);

                        actionButtons.setTranslationY(currentTitleY + actionBarHeight - actionButtons.getMeasuredHeight());
                        actionBar.setBackground(getBottomGradient());

                        // Expanded text sizes: 16 dip title, 14 sp for name and details;
                        // isHeaderReady makes the next pass remeasure with them.
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        nameView.setTextSize(14);
                        detailsCell.getTextView().setTextSize(14);
                        isHeaderReady = true;

                        titleView.setTextColor(0xffffffff);
                        nameView.setTextColor(0xffffffff);
                        detailsCell.getTextView().setTextColor(0xffffffff);
                        // On the photo, buttons get a translucent dark fill with white icons and
                        // labels.
                        actionButtons.setColors(0x29000000, 0xffffffff);
                        if (actionBarButton != null) {
                            actionBarButton.getTextView().setTextColor(0xffffffff);
                        }
                    }

                    // Once the pull reaches the full screen width the photo viewer opens;
                    // hasUsername gates it and is cleared on open and on collapse, so one gate
                    // opens the viewer once.
                    if (headerOffset >= AndroidUtilities.displayMetrics.widthPixels) {
                        if (!PhotoViewer.getInstance().isVisible() && hasUsername) {
                            hasUsername = false;
                            PhotoViewer.getInstance().setParentActivity(getParentActivity());
                            PhotoViewer.getInstance().openPhoto(user.photo.photo_big, photoViewerListener);
                        }
                    }
                    if (storiesView != null) {
                        storiesView.setExpandProgress(1f);
                    }
                } else {
                    // Falling back from the expanded state runs the animator in reverse from its
                    // current value to 0.
                    if (animationDisabled) {
                        animationDisabled = false;
                        hasUsername = false;
                        expandAnimator.cancel();
                        float start = AndroidUtilities.lerpRange(alphaRange, animatedFraction);
                        alphaRange[0] = start;
                        alphaRange[1] = 0;
                        if (!isLandscape) {
                            // The duration scales with how far there is to go: at start 0.8 and a
                            // factor of 1 it is 200 ms; landscape uses 0 so the header snaps back
                            // at once.
                            expandAnimator.setDuration((long) (250 * start / distanceCoeff));
                        } else {
                            expandAnimator.setDuration(0);
                        }

                        // The small avatar takes the header cell's current picture and starts
                        // fully expanded (progress 1), then the visible views are swapped so the
                        // shrink begins from the same image.
                        BackupImageView imageView = avatarContainer.getCurrentImageView();
                        if (imageView != null) {
                            avatarView.setPlaceholder(imageView.getImageReceiver().getDrawable());
                        }
                        avatarView.setProgress(1f);
                        avatarContainer2.setVisibility(View.VISIBLE);
                        avatarContainer.setVisibility(View.GONE);
                        expandAnimator.start();
                    }
                    // Once the collapse animation has stopped, the title is centred horizontally
                    // at the collapsed Y and the buttons placed 20dp below it.
                    if (expandAnimator == null || !expandAnimator.isRunning()) {
                        // Centring example: a 1080 px screen and a 400 px title block give a
                        // translation of 340 px.
                        infoTranslationX = (AndroidUtilities.displayMetrics.widthPixels - titleContainer.getMeasuredWidth()) / 2.0f;
                        titleContainer.setTranslationX(infoTranslationX);
                        titleContainer.setTranslationY(collapsedY);
                        actionButtons.setTranslationY(collapsedY + titleContainer.getMeasuredHeight() + AndroidUtilities.dp(20));

                        avatarContainer2.setScaleX(avatarScale);
                        avatarContainer2.setScaleY(avatarScale);
                        avatarContainer2.setTranslationY(avatarTranslationY);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarContainer2.getLayoutParams();
                        // The avatar container is reset to 100dp only when its params differ,
                        // avoiding a layout request on every frame.
                        if (layoutParams.width != AndroidUtilities.dp(100) || layoutParams.height != AndroidUtilities.dp(100)) {
                            layoutParams.width = AndroidUtilities.dp(100);
                            layoutParams.height = AndroidUtilities.dp(100);
                            avatarContainer2.setLayoutParams(layoutParams);
                        }
                    }
                }
            } else {
                // With the header not pulled, the title shrinks with the header: height 1 gives 28
                // dip, 0.5 gives 22 dip, 0 gives 16 dip.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.lerp(16, 28, height));
            }
            // Mode 2 open transition: the avatar grows from its 100dp circle into a square photo
            // covering the header as animationProgress goes from 0 to 1.
            if (isRefreshing && animationMode == 2) {
                // Despite its name this is a Y position: the action bar's vertical middle minus
                // 21dp.
                float scale = (((actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + ActionBarView.getActionBarHeight() / 2.0f) - AndroidUtilities.density * 21);
                float tx = scale + actionBar.getTranslationY();
                // The scale goes from 1 at progress 0 to about 2.43 at progress 1.
                avatarScale = animationProgress * 1.4285715f + 1.0f;
                float radius = AndroidUtilities.dpf(50);
                // Corner radius shrinks from 50dp (a circle on the 100dp avatar) to 0 as progress
                // goes to 1.
                avatarView.setRoundRadius((int) ((0 - radius) * animationProgress + radius));
                float ceiledY = (float) Math.ceil(tx);
                avatarContainer2.setTranslationY((0 - ceiledY) * animationProgress + ceiledY);
                avatarContainer2.setScaleX(avatarScale);
                avatarContainer2.setScaleY(avatarScale);
                actionBar.setItemsColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), 0xffffffff, animationProgress), false);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarContainer2.getLayoutParams();
                float size = AndroidUtilities.dpf(100);
                // The container is resized so that, after scaling, it covers the header plus
                // action bar at progress 1 while staying 100dp at progress 0.
                layoutParams.width = layoutParams.height = (int) ((((headerOffset + actionBarHeight) / avatarScale) - size) * animationProgress + size);
                avatarContainer2.requestLayout();
            } else if (headerOffset <= headerHeight) {

                // Avatar scale is derived from the distance the header has scrolled away
                // (headerHeight − headerOffset) through MathUtils.map with bounds 0.5 and 1.
                avatarScale = org.normebex.messenger.video.MathUtils.map(headerHeight - headerOffset, headerHeight, 0.5f, 1.0f);
                if (headerOffset == 0 && backgroundState == 0) {
                    // backgroundState records that the solid colour has been set, so
                    // setBackgroundColor is not called with it on every frame while the header
                    // stays scrolled away.
                    backgroundState = 1;
                    actionBar.setBackgroundColor(Theme.getColor("discoveryBackground"));
                } else if (backgroundState == 1) {
                    backgroundState = 0;
                    actionBar.setBackgroundColor(0);
                }
                // The scroll drives the avatar unless the expand animation is running; near the
                // top (offset below 100dp) it drives it regardless.
                if (expandAnimator == null || !expandAnimator.isRunning() || headerOffset < AndroidUtilities.dp(100)) {
                    avatarContainer2.setScaleX(avatarScale);
                    avatarContainer2.setScaleY(avatarScale);
                    avatarContainer2.setTranslationY((float) Math.ceil(avatarTranslationY));
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarContainer2.getLayoutParams();
                    if (layoutParams.width != AndroidUtilities.dp(100) || layoutParams.height != AndroidUtilities.dp(100)) {
                        layoutParams.width = AndroidUtilities.dp(100);
                        layoutParams.height = AndroidUtilities.dp(100);
                        avatarContainer2.setLayoutParams(layoutParams);
                    }
                }

                // The custom status line fades out with the header: fully opaque at height 1,
                // transparent at 0.
                detailsCell.setAlpha(AndroidUtilities.lerp(0, 1, height));

                // Buttons fade over the upper half of the range: height 1 gives alpha 1, 0.75
                // gives 0.5, and below 0.5 they are hidden.
                actionButtons.setAlpha(height * 2 - 1);
                if (height < 0.5f) {
                    actionButtons.setVisibility(View.GONE);
                } else {
                    actionButtons.setVisibility(View.VISIBLE);
                }

               // Computed every time but only applied while no expand animation is running, which
               // otherwise positions the title itself.
               infoTranslationX = (AndroidUtilities.displayMetrics.widthPixels - titleContainer.getMeasuredWidth()) / 2.0f;
                if (expandAnimator == null || !expandAnimator.isRunning()) {
                    titleContainer.setTranslationX(infoTranslationX);
                    titleContainer.setTranslationY(collapsedY);
                    actionButtons.setTranslationY(collapsedY + titleContainer.getMeasuredHeight() + AndroidUtilities.dp(20));
                }
            }
        }
    }

    /**
     * True only when the selected tab is a SharedMediaLayout showing media content; the chats page
     * and a missing header both give false.
     */
    private boolean isListExpanded() {
        ViewGroup tabView = getCurrentTabView();
        if (tabView instanceof SharedMediaLayout) {
            return ((SharedMediaLayout) tabView).isMediaContentType();
        }
        return false;
    }

    /**
     * Non-negative ids go in as user_id, negative ids as chat_id with the sign removed; -42 gives
     * chat_id 42. The cast keeps only the low 32 bits. A bot known to the account gets its own profile.
     */
    public static BaseFragment createProfileFragment(long dialogId) {
        Bundle args = new Bundle();
        // The (int) cast keeps the low 32 bits of the dialog id; the javadoc above covers the sign
        // handling.
        int lowerId = (int) dialogId;
        if (dialogId >= 0) {
            args.putInt("user_id", lowerId);
            // Looks the user up in the selected account's cache; a user not yet cached gets a
            // UserProfileActivity even if it later turns out to be a bot.
            TLRPC.User user = MessagesController.getInstance(org.normebex.messenger.UserConfig.selectedAccount).getUser(lowerId);
            return user != null && user.bot ? new BotProfileActivity(args) : new UserProfileActivity(args);
        }
        args.putInt("chat_id", -lowerId);
        return new ChannelProfileActivity(args);
    }

    private boolean isTopic;
    private boolean animateTransition = true;
    private boolean canShowAvatar = true;


    private StatusTextCell detailsCell;

    private ActionButtonsLayout actionButtons;
    private ActionBarMenuItem actionBarButton;

    private ActionBarMenuItem searchButton;

    private int savedScrollPosition;
    private LinearLayout titleContainer;

    AvatarView avatarView;

    private ProfileDividerView dividerView;
    private float footerTranslation;
    private HeaderLayout headerView;
    private int editContactRow;

    private int avatarRight = -1;
    private int cachedHeaderIndex;
    private GradientDrawable headerBackground;
    private GradientDrawable backgroundDrawable;
    private float startY;
    private TLRPC.ChatInfo chatInfo2;
    private boolean hasMoments;

    private int groupsInCommonRow;
    private int blacklistRow;
    private int encryptedChatRow;
    private int callRow;
    private int addContactRow;
    private int addToGroupRow;
    private int messageRow;
    private int voiceCallRow;
    private int linkRow;
    private int addToMainPageRow;
    private int lastRow;
    private TLRPC.EncryptedChat chatInfo;
    private TLRPC.ChatFullInfo participant;
    private boolean isBlocked;
    private int chatRow;
    public static void ignoreError(Throwable e) {
    }
    private int sendMessageRow = -1;
    private int deleteRow;
    private int expandedHeight = -1;
    private TLRPC2.UserFull userFullInfo;
    private boolean pendingRefresh;

    /**
     * Creator participants of a basic chat or a channel; buildButtons gives them their own button
     * set when the email row exists.
     */
    private boolean isSpecialPeer() {
        return participant != null && (participant instanceof TLRPC.TL_chatParticipantCreator2
                || participant instanceof TLRPC.TL_chatChannelParticipantCreator);
    }

    
    /**
     * Handles taps on list rows by comparing the position with each row index. Unused rows hold −1
     * and adapter positions are never negative, so absent rows cannot match. The first chain
     * handles editContactRow and blacklistRow, then a second chain runs for the rest, and any
     * position it does not match ends in showCallMenu, which only acts on callRow.
     */
    private void onProfileRowClick(View view, int position) {
        if (getParentActivity() == null) return;
        if (position == editContactRow) {
            if (getContactsController().isSelfUser(userId)) {
                presentFragment(new ProfileEditFragment());
            } else {
                Bundle args = new Bundle();
                args.putInt("user_id", userId);
                presentFragment(new EditContactFragment(args));
            }
        } else if (position == blacklistRow) {
            // Bots are shown with a MenuItemCell switch and others with an InfoRowCell; the cast
            // below depends on which kind of row was bound.
            if (user == null || !(view instanceof InfoRowCell)) return;
            if (!isBot) {
                InfoRowCell cell = (InfoRowCell) view;
                // Unblocking happens at once without confirmation; only blocking asks first.
                if (isBlocked) {
                    getMessagesController().unblockUser(userId);
                    return;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                    builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                    if (!isBlocked) {
                        builder.setMessage(LocaleController.getString("AddToBlackList", R.string.AddToBlackList));
                    }
                    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The blocked flag is read again when OK is pressed, since a
                            // blockedUsersChanged notification may have changed it while the
                            // dialog was open.
                            if (!isBlocked) {
                                getMessagesController().blockUser(userId);
                            } else {
                                getMessagesController().unblockUser(userId);
                            }
                        }
                    });
                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                    showDialog(builder.create());
                }
            } else {
                MenuItemCell cell = (MenuItemCell) view;
                if (!isBlocked) {
                    getMessagesController().blockUser(userId);
                } else {
                    getMessagesController().unblockUser(userId);
                    // After unblocking a bot, a "/start" message is sent to it.
                    getSendMessagesHelper().sendMessage("/start", userId, null, null, false, null, null, null);
                }
                cell.showSwitch(isBlocked);
            }
        }

        if (position == messageRow) {
            Bundle args = new Bundle();
            if (userId != 0) {
                // A zero dialogId falls back to the user id, so the shared media screen always
                // gets a dialog to show.
                args.putLong("dialog_id", dialogId == 0 ? userId : dialogId);
            }
            SharedMediaView fragment = new SharedMediaView(args);
            presentFragment(fragment);
        } else if (position == groupsInCommonRow) {
            presentFragment(new CommonGroupsFragment(userId));
        } else if (position == chatRow) {
            Bundle args = new Bundle();
            // The chat id is the upper 32 bits of dialogId: a dialogId of 7 << 32 gives chat id 7.
            args.putInt("chat_id", (int)(dialogId >> 32));
            presentFragment(new ChatActivity(args));
        } else if (position == avatarRight) {
            showDialog(AlertsCreator.createTtlAlert(currentAccount, getParentActivity(), chatInfo).create());
        } else if (position == expandedHeight) {
            MenuItemCell cell = (MenuItemCell) view;
            // The switch is flipped right away and the mute or unmute request follows.
            if (getNotificationsController().isMuted(userId)) {
                cell.showSwitch(false);
                getMessagesController().unmuteDialog(userId);
            } else {
                cell.showSwitch(true);
                getMessagesController().muteDialog(userId);
            }
        } else if (position == deleteRow) {
            if (user == null || getParentActivity() == null) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setPositiveButton(LocaleFormatter.formatString("AreYouSureDeleteContact", R.string.AreYouSureDeleteContact, builder, "AppName", R.string.AppName, "OK", R.string.OK),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The contact list gets a one-element list, then the profile closes.
                            ArrayList<TLRPC.User> arrayList = new ArrayList<>();
                            arrayList.add(user);
                            getContactsController().deleteContacts(arrayList);
                            finishFragment();
                        }
                    });
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            showDialog(builder.create());
        } else if (position == encryptedChatRow) {
            startSecretChat();
        } else if (position == linkRow) {
            showChatPicker();
        } else if (position == addToMainPageRow) {
            try {
                long did;
                if (chatInfo != null) {
                    // For an encrypted chat the shortcut id is the chat id shifted into the upper
                    // 32 bits: chat 5 gives 21474836480.
                    did = ((long) chatInfo.id << 32);
                } else {
                    if (userId == 0) return;
                    did = userId;
                }
                // When a shortcut already exists, addShortcut is still called and an error toast
                // is shown; otherwise openDialog adds it.
                if (AndroidUtilities.shortcutExists(currentAccount, did)) {
                    AndroidUtilities.addShortcut(currentAccount, getParentActivity(), did);
                    AndroidUtilities.showErrorToast(LocaleController.getString("CreateSortcutHasExsitsPleaseDelete", R.string.CreateSortcutHasExsitsPleaseDelete));
                } else {
                    openDialog(did);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        } else if (position == lastRow) {
            // While the app is locked this row does nothing.
            if (AndroidUtilities.isLocked) {
                return;
            }
            TLRPC.User usser = getMessagesController().getUser(userId);
            if (usser == null) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            if (isBlocked) {
                builder.setPositiveButton(LocaleFormatter.formatString("AreYouSureUnblockContact", R.string.AreYouSureUnblockContact, builder, "AppName", R.string.AppName, "OK", R.string.OK),
                        this::unblockUser);
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                showDialog(builder.create());
            } else {
                // The parent activity is cast to LaunchActivity, so this path assumes it is
                // running inside it.
                ActionBarLayout layout = ((LaunchActivity) getParentActivity()).getActionBarLayout();
                // An album already open in the fragment stack is returned to instead of opening a new one
                if (AndroidUtilities.isTablet()) {
                    // On tablets the top of the stack is checked, on phones the fragment just
                    // below the top; the phone case assumes at least two fragments on the stack.
                    if (layout.fragmentsStack.get(layout.fragmentsStack.size() - 1) instanceof MomentAlbumActivity) {
                        finishFragment();
                        return;
                    }
                } else if (layout.fragmentsStack.get(layout.fragmentsStack.size() - 2) instanceof MomentAlbumActivity) {
                    finishFragment();
                    return;
                }
                Bundle args = new Bundle();
                // The album is opened for this user under the "uid" key.
                args.putInt("uid", userId);
                MomentAlbumActivity momentAlbumActivity = new MomentAlbumActivity(args);
                presentFragment(momentAlbumActivity);
            }
        } else if (position == addContactRow) {
            refreshUserStatus();
        } else if (position == addToGroupRow) {
            // Common chats are fetched and then offered in a group picker. The loading dialog is
            // only shown through ProgressConsumer after a 150 ms timer, and the response handler
            // disposes that timer and dismisses the dialog.
            LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
            TLRPC.ChatHistoryRequest chatHistoryRequest = new TLRPC.ChatHistoryRequest();
            chatHistoryRequest.user_id = getMessagesController().getInputUser(userId);
            // An empty input user means the user cannot be addressed, so the dialog is dismissed
            // and nothing is sent.
            if (chatHistoryRequest.user_id instanceof TLRPC.TL_inputUserEmpty) {
                loadingDialog.dismiss();
                return;
            }
            // First page: up to 100 chats, starting from max_id 0.
            chatHistoryRequest.limit = 100;
            chatHistoryRequest.max_id = 0;
            final io.reactivex.disposables.Disposable disposable = io.reactivex.Observable.timer(150L, TimeUnit.MILLISECONDS)
                    .compose(RxTransformers.ioMainTransformer())
                    .subscribe(new ProgressConsumer(this, loadingDialog),
                            Throwable::printStackTrace);
            // The response comes back off the UI thread; fetchAndShowGroupPicker moves it onto the
            // UI thread before touching views.
            int reqId = getConnectionsManager().sendRequest(chatHistoryRequest, (response, error) -> fetchAndShowGroupPicker(disposable, loadingDialog, response, error));
            // Binding to classGuid ties the request to this fragment in the connections manager.
            getConnectionsManager().bindRequestToGuid(reqId, classGuid);
        } else if (position == sendMessageRow) {
            openChat(false);
        } else if (position == voiceCallRow) {
            if (user != null)
                VoipHelper.startCall(this, user);
        } else {
            showCallMenu(position);
        }
    }

    /**
     * Refreshes actionButtons from the list when cachedHeaderIndex names a row, then installs a
     * one-shot pre-draw listener that syncs headerOffset and the header layout just before the
     * next frame. The listener removes itself, so each call costs one pass.
     */
    private void installPreDrawListener() {
        if (listView == null) return;
        if (cachedHeaderIndex != -1 && layoutManager != null) {
            actionButtons = (ActionButtonsLayout) layoutManager.findViewByPosition(cachedHeaderIndex);
        }

        listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (listView != null) {
                    checkListViewScroll();
                    updateHeaderLayout();
                    listView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the frame draw after the header has been updated.
                return true;
            }
        });
    }

    /**
     * Called when search is cancelled: the current media page resets its search and reloads.
     */
    private void onTabShown() {
        ViewGroup tabView = getCurrentTabView();
        if (tabView instanceof  SharedMediaLayout) {
            ((SharedMediaLayout) tabView).resetSearchAndRefresh();
        }
    }

    /**
     * Icons for action ids shared by the button row, the overflow popup and the options sheet: 0
     * reflects mute state, 7 block state; any id not listed returns 0, meaning no icon.
     */
    private int getRowIcon(int position) {
        switch (position) {
            case 10:
                return R.drawable.icon_info_videocall;
            case 5:
                return R.drawable.icon_info_voicecall;
            case 1:
                return R.drawable.icon_info_addfriend;
            case 4:
                return R.drawable.btn_info_send_massge_36;
            case 0:
                return !getNotificationsController().isMuted(userId) ? R.drawable.icon_info_mute : R.drawable.icon_info_unmute;
            case 7:
                return isBlocked ? R.drawable.icon_dropdown_menu_removeblacklist :
                        R.drawable.icon_dropdown_menu_blacklist;
            case 6:
                return R.drawable.icon_dropdown_menu_privatechat;
            case 3:
                return R.drawable.icon_info_more;
            case 2:
                return R.drawable.icon_dropdown_menu_forward;
            case 8:
                return R.drawable.icon_dropdown_menu_report;
            case 9:
                return R.drawable.icon_info_search;
            default:
                return 0;
        }
    }

    /**
     * Labels for the same action ids as getRowIcon; mute and block labels follow current state,
     * and an unknown id gives an empty string.
     */
    private String getRowTitle(int position) {
        String title = "";
        switch (position) {
            case 10:
                title = LocaleController.getString("VideoCall", R.string.VideoCall);
                break;
            case 5:
                title = LocaleController.getString("VoiceCall", R.string.VoiceCall);
                break;
            case 1:
                title = LocaleController.getString("Add_Contact", R.string.Add_Contact);
                break;
            case 4:
                title = LocaleController.getString("SendMessages1", R.string.SendMessages1);
                break;
            case 0:
                title = LocaleController.getString("", getNotificationsController().isMuted(userId) ? R.string.Slience : R.string.cancelSlience);
                break;
            case 7:
                title = LocaleController.getString("", isBlocked ? R.string.DeleteUserBlockList : R.string.AddToBlackListRow);
                break;
            case 6:
                title = LocaleController.getString("IntroPrivateChat", R.string.IntroPrivateChat);
                break;
            case 3:
                title = LocaleController.getString("More", R.string.More);
                break;
            case 2:
                title = LocaleController.getString("ShareContact_v1", R.string.ShareContact_v1);
                break;
            case 8:
                title = LocaleController.getString("ReportUser", R.string.ReportUser);
                break;
            case 9:
                title = LocaleController.getString("Search", R.string.Search);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Called when search opens: the current media page starts its search mode.
     */
    private void onTabResumed() {
        ViewGroup tabView = getCurrentTabView();
        if (tabView instanceof SharedMediaLayout) {
            ((SharedMediaLayout) tabView).startSearch();
        }
    }

    /**
     * Called when the search view collapses: the current media page leaves search mode.
     */
    private void onTabHidden() {
        ViewGroup tabView = getCurrentTabView();
        if (tabView instanceof SharedMediaLayout) {
            ((SharedMediaLayout) tabView).closeSearch();
        }
    }

    /**
     * Created once and cached: a linear gradient from the translucent profile colour to
     * transparent, in GradientDrawable's default top-to-bottom direction, used as the action bar
     * background over the expanded photo.
     */
    private GradientDrawable getBottomGradient() {
        if (backgroundDrawable == null) {
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            backgroundDrawable.setColors(new int[]{Theme.getColor("key_profile_translucent_bg"), 0x00000000});
        }
        return backgroundDrawable;
    }

    /**
     * Passes each query change to the current media page; other pages ignore it.
     */
    private void setSearchText(String query) {
        ViewGroup tabView = getCurrentTabView();
        if (tabView instanceof SharedMediaLayout) {
            ((SharedMediaLayout) tabView).filterSearch(query);
        }
    }

    /**
     * Builds a new drawable on every call, with the colours in the reverse order of
     * getBottomGradient.
     */
    private GradientDrawable createTopGradient() {
        GradientDrawable d = new GradientDrawable();
        d.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        d.setColors(new int[]{0x00000000, Theme.getColor("key_profile_translucent_bg")});
        return d;
    }

    /**
     * Opens the private chat with this user. If a ChatActivity on the stack already shows a chat
     * whose id equals userId, the profile just closes (posting the open-search event first when
     * asked). Otherwise a new chat fragment is presented, replacing this one, after
     * checkCanOpenChat passes.
     */
    private void openChat(boolean openSearch) {
        if (getParentActivity() == null) return;
        if (userId != 0) {
            ChatActivity lastFragment = parentLayout.findFragment(ChatActivity.class);
            if (lastFragment != null && lastFragment.getCurrentChat() != null && lastFragment.getCurrentChat().id == userId) {
                if (openSearch) {
                    getNotificationCenter().postNotificationName(NotificationCenter.chatOpenSearchEvent);
                }
                finishFragment();
            } else {
                TLRPC.User user = getMessagesController().getUser(userId);
                if (user != null && !(user instanceof TLRPC.UserEmpty)) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", userId);
                    args.putBoolean("openSearch", openSearch);

                    if (getMessagesController().checkCanOpenChat(args, this)) {
                        // The observer for chatOpenEvent is added before FragmentFactory creates
                        // the fragment bound to that event.
                        getNotificationCenter().addObserver(this, NotificationCenter.chatOpenEvent);
                        presentFragment(FragmentFactory.createFragment(getNotificationCenter(), NotificationCenter.chatOpenEvent, new Object[0], args), true);
                    }
                }
            }
        }
    }

    private TLRPC.FileLocation getFullUserInfo() {
        return UserObject.getUserPhoto(user, true);
    }

    /**
     * Shows the phone menu for callRow only and returns whether it did. The items and actions
     * lists grow in parallel, so item i runs action code actions[i]: 2 is the in-app call, 0
     * dials, 1 copies. With calls unavailable and isCallAllowed true only Copy remains, giving
     * actions [1].
     */
    private boolean showCallMenu(final int position) {
        if (position == callRow) {
            TLRPC.User mUser = getMessagesController().getUser(userId);
            if (UserObject.isValid(mUser) && getParentActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                ArrayList<CharSequence> items = new ArrayList<>();
                ArrayList<Integer> actions = new ArrayList<>();
                TLRPC.TLUserFull tempInfo = getMessagesController().getUserFull(mUser.id);
                if (tempInfo != null && tempInfo.phone_calls_available) {
                    ListUtils.addLocalizedEntry("CallViaPotato", R.string.CallViaPotato, items, 2, actions);
                }
                // The dial entry is added only when isCallAllowed returns false.
                if (!getContactsController().isCallAllowed(user)) {
                    ListUtils.addLocalizedEntry("Call", R.string.Call, items, 0, actions);
                }

                items.add(LocaleController.getString("Copy", R.string.Copy));
                actions.add(Integer.valueOf(1));

                builder.setItems(items.toArray(new CharSequence[items.size()]),
                        (dialogInterface, i) -> onPhoneActionSelected(actions, mUser, dialogInterface, i));
                AlertDialog dlg = builder.create();
                showDialog(dlg);
                if (dlg != null) {
                    // updateLayout is called after the dialog is shown.
                    dlg.updateLayout();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" unless the bio names a known country; then gives the emoji-processed, trimmed
     * bio, a space and the country name. A null emoji result still yields the country after a
     * space.
     */
    private String buildSubtitle(MenuItemCell cell) {
        String subtitle = "";
        if (userFullInfo != null && userFullInfo.userDetailInfo != null
                && !TextUtils.isEmpty(userFullInfo.userDetailInfo.getBio())) {
            String bio = userFullInfo.userDetailInfo.getBio();
            CharSequence emojiedString = EmojiUtils.replaceEmoji(AndroidUtilities.trimBio(bio),
                    cell.getRightTextView().getPaint().getFontMetricsInt(),
                    AndroidUtilities.dp(20.0F), false);
            CountryInfo info = AndroidUtilities.findCountryInfo(bio);
            if (info != null) {
                subtitle = (emojiedString != null ? emojiedString : "") + " " + info.getName();
            }
        }
        return subtitle;
    }

    /**
     * Sends a contact request once per screen: after a success, later calls only repeat the toast.
     * Success marks the request sent and rebinds addContactRow so its label gains the "requests
     * sent" suffix; failure just dismisses the loading dialog.
     */
    private void sendFriendRequest() {
        if (getParentActivity() == null) {
            return;
        }
        if (friendRequestSent) {
            AndroidUtilities.showInfoToast(LocaleController.getString("FriendRequestsSent", R.string.FriendRequestsSent));
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());
        showDialog(loadingDialog);
        getContactsController().addContactFromUser(user, new ResultCallback() {
            @Override
            public void onResult(Object... args) {
                boolean success = (boolean) args[0];
                if (success) {
                    AndroidUtilities.showInfoToast(LocaleController.getString("FriendRequestsSent",
                            R.string.FriendRequestsSent));
                    friendRequestSent = true;
                    if (adapter != null) {
                        adapter.notifyItemChanged(addContactRow);
                    }
                    // On success the loading dialog gets restartAnimation rather than a dismiss.
                    loadingDialog.restartAnimation();
                } else {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns the page behind the selected tab, or null when the tab header has not been created
     * yet or the selected index is beyond the pages list.
     */
    private ViewGroup getCurrentTabView() {
        if (headerView == null) {
            return null;
        }
        if (headerView.tabLayout.getSelectedTabPosition() > pages.size() - 1) {
            return null;
        }
        return pages.get(headerView.tabLayout.getSelectedTabPosition());
    }

    private void applyPrivacySettings(Contact.PrivateSetting.Builder build) {
        // Saves through the moments controller; success triggers onSettingsChanged, errors go to
        // FileLog.
        getMomentsController().saveSettings(build,
                this::onSettingsChanged, FileLog::e);
    }

    /**
     * Asks the moments controller for this user's moments. Any result sets hasMoments, which adds
     * the moments row in updateRowPositions, and the list is rebuilt. A failure goes to
     * onLoadFailed, which clears the flag without rebuilding.
     */
    private void loadMoments() {
        getMomentsController().loadMoments(
                userId,
                true,
                true,
                0,
                1,
                new Function1<List<MomentDM>, Unit>() {
                                @Override
                                public Unit invoke(List<MomentDM> momentDMS) {
                                    if(momentDMS.size() > 0) {
                                        hasMoments = true;
                                    } else {
                                        hasMoments = false;
                                    }
                                    updateRowPositions();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    return null;
                                }
                            },
                e -> onLoadFailed(e));
    }

    /**
     * True only when both small and big photos exist and the user is not deleted; it decides
     * whether the header may open into the photo and whether action bar icons start white.
     */
    final boolean hasUserInfo() {
        return UserObject.getUserPhoto(user, false) != null && UserObject.getUserPhoto(user, true) != null && !UserObject.isDeleted(user);
    }

    /**
     * The small photo; getFullUserInfo gives the big one, and both go to the header cell.
     */
    private TLRPC.FileLocation getCachedUserInfo() {
        return UserObject.getUserPhoto(user, false);
    }
    private SharedMediaLayout.FileActionView profileHeader;
    private ActionBarMenuItem backButton;
    /**
     * Index of the tabs row, or −1 when there is none; nested scrolling and the scroll clamp in
     * the layout manager both read it.
     */
    private int lastScrollState;
    private boolean privateBanned;
    private int paddingTop;
    private float startOffset;
    private boolean actionBarLocked;
    private ActionBarMenuItem menuItem;
    private boolean atBottom;
    boolean clickAllowed;
    private ActionBarMenuItem actionBar2;
    /**
     * True while the user is pulling the header below its normal height; the layout manager halves
     * drag movement in this state and a finger lift snaps the header.
     */
    boolean isActive;
    private int firstRow;

    /**
     * Places the header for one expand animation frame, expandProgress going from 0 (round avatar,
     * centred title) to 1 (full-width photo, left-aligned title over a blur strip). The title
     * moves along a quadratic Bezier, while text sizes, colours, button colours, avatar corner
     * radius, scale and position are interpolated.
     */
    private void updateExpandProgress(float expandProgress) {
        int actionBarHeight = ActionBarView.getActionBarHeight() + ((actionBar.isStatusBarEnabled()) ? AndroidUtilities.statusBarHeight : 0);

        float cornerRadius = AndroidUtilities.dpf(50);
        avatarView.setRoundRadius((int) ((0 - cornerRadius) * expandProgress + cornerRadius));
        // The title's internal gravity switches at the halfway point.
        if (expandProgress > 0.5) {
            titleContainer.setGravity(Gravity.START);
        } else {
            titleContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // At or below the normal header height the title stays 16 sp; past it the size shrinks
        // from 28 sp to 16 sp as progress grows.
        if (headerOffset < headerHeight) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AndroidUtilities.interpolate(28, 16, expandProgress));
        }
        nameView.setTextSize(AndroidUtilities.interpolate(12, 14, expandProgress));
        detailsCell.getTextView().setTextSize(AndroidUtilities.interpolate(12, 14, expandProgress));

        // Text sizes changed, so the next updateHeaderLayout remeasures the title block.
        isHeaderReady = true;

        float horizDefaultOffset = AndroidUtilities.dpf(8);
        // Despite the names, endTitleX is the centred collapsed X and startTitleX the 20dp
        // left-aligned expanded X; at progress 1 the formula below lands on startTitleX.
        float endTitleX = (AndroidUtilities.displayMetrics.widthPixels - (float) titleContainer.getMeasuredWidth()) / 2;
        float startTitleX = AndroidUtilities.dpf(20) - titleContainer.getLeft();
        float endTitleY = headerOffset + actionBarHeight - (titleContainer.getMeasuredHeight() + actionButtons.getMeasuredHeight());
        // The Bezier's control point is the midpoint pushed 8dp right and 8dp down, giving the
        // path a slight curve.
        float midTitleX = endTitleX + horizDefaultOffset;
        float midTitleY = collapsedY + horizDefaultOffset;
        float currentTitleX = ((startTitleX - endTitleX) / 2 + midTitleX);
        float currentTitleY = ((endTitleY - collapsedY) / 2 + midTitleY);
        // Bezier weights: progress 0.5 gives tt 0.25, tp 0.5 and pp 0.25, so the title is a
        // quarter of the collapsed point, half the control point and a quarter of the expanded
        // point.
        float t = (1 - expandProgress);
        float tt = t * t;
        float tp = t * 2 * expandProgress;
        float pp = expandProgress * expandProgress;
        // quadratic Bezier between the collapsed and expanded title positions
        currentTitleY = pp * endTitleY + (tp * currentTitleY + tt * collapsedY);
        AndroidUtilities.dpf(45);
        AndroidUtilities.dpf(20);
        titleContainer.getLeft();
        titleContainer.getMeasuredHeight();
        currentTitleX = startTitleX * pp + (currentTitleX * tp + endTitleX * tt);
        titleContainer.setTranslationX(currentTitleX);
        titleContainer.setTranslationY(currentTitleY);

        int buttonTranslation = AndroidUtilities.dp(20);
        // Buttons follow directly under the title, with a 20dp gap at progress 0 shrinking to none
        // at 1.
        actionButtons.setTranslationY(titleContainer.getMeasuredHeight() + currentTitleY + AndroidUtilities.interpolate(buttonTranslation, 0, expandProgress));

        // The blur strip and gradient only show once the animation has fully reached 1; every
        // other value hides them.
        if (expandProgress == 1.0F) {
            ViewGroup.LayoutParams params = blurView.getLayoutParams();
            params.height = titleContainer.getMeasuredHeight() + actionButtons.getHeight();

            blurView.setTranslationY(currentTitleY - AndroidUtilities.dp(20));
            blurView.setVisibility(View.VISIBLE);

            actionBar.setBackground(getBottomGradient());
        } else {
            blurView.setVisibility(View.GONE);
            actionBar.setBackground(null);
        }

        if (storiesView != null) {
            storiesView.setExpandProgress(expandProgress);
        }

        // Text colours move from the theme's title colour to white (−1 is opaque white) as the
        // photo takes over.
        titleView.setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), -1, expandProgress));
        nameView.setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), -1, expandProgress));
        detailsCell.getTextView().setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultTitle"), -1, expandProgress));
        actionButtons.setColors(
                ColorUtils.blendARGB(Theme.getColor("key_profile_container_bg"), 0x29_00_00_00, expandProgress),
                ColorUtils.blendARGB(Theme.getColor("mainColor"), -1, expandProgress)
        );
        // Action bar icons move from the theme icon colour to white.
        actionBar.setIconColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), -1, expandProgress), false);
        if (actionBarButton != null) {
            // The edit pill's background fades in: progress 0.5 gives alpha 127.
            headerBackground.setAlpha((int) (expandProgress * 255));

            actionBarButton.getTextView().setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), -1, expandProgress));
        }
        if(actionBar2 != null) {
            actionBar2.getTextView().setTextColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), -1, expandProgress));
        }
        avatarView.setProgress(expandProgress);

        // At progress 1 the 100dp container is scaled to the list's width: 1080 px width with
        // 100dp = 300 px gives 3.6.
        float scaleX = listView.getMeasuredWidth() * 1F / AndroidUtilities.dp(100) - avatarScale;
        scaleX = scaleX * expandProgress + avatarScale;
        // The vertical scale reaches header-plus-bar height over 100dp, so the container covers
        // the whole top area.
        float scaleY = (headerOffset + actionBarHeight) / AndroidUtilities.dp(100) - avatarScale;
        scaleY = scaleY * expandProgress + avatarScale;
        avatarContainer2.setScaleX(scaleX);
        avatarContainer2.setScaleY(scaleY);

        // The avatar's Y moves from its collapsed place toward the middle of the header area plus
        // 13dp as progress goes to 1.
        avatarContainer2.setTranslationY(avatarTranslationY + (((headerOffset + actionBarHeight) / 2 - avatarTranslationY + AndroidUtilities.dp(13) - avatarTranslationY) * expandProgress));

    }

    /**
     * Closes the search view if it is showing, clears its text and brings the title back; it does
     * nothing when search is not open.
     */
    private void restoreHeader() {
        if (actionBar.getSearchView() != null && actionBar.getSearchView().getVisibility() == View.VISIBLE) {
            actionBar.getSearchView().setVisibility(View.GONE);
            actionBar.getSearchView().clearText();
            titleContainer.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void setTitleEllipsizeEnd() {
        if (titleView != null && titleView.getEllipsize() != TextUtils.TruncateAt.END && titleView != null) {
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Sets the back icon and its colour (white when a photo can show behind it) and routes menu
     * ids: −1 back, 8 search, 5 edit or back in selection mode, 6 share, 7 shortcut, 3 call, 1
     * friend request, 4 open chat.
     */
    private void setupActionBar() {
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        if(!hasUserInfo()) {
            actionBar.setIconColor(Theme.getColor("actionBarDefaultIcon"), false);
        } else {
            actionBar.setIconColor(-1, false);
        }
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(final int id) {
                if (getParentActivity() == null) {
                    return;
                }
                // Id −1 is the back button.
                if (id == -1) {
                    finishFragment();
                } else if (id == 8) {
                    showSearch();
                } else if (id == 5) {
                    if (actionBarLocked) {
                        onBackPressed();
                    } else {
                        Bundle args = new Bundle();
                        args.putInt("user_id", userId);
                        args.putLong("dialog_id", dialogId != 0 ? dialogId : userId);
                        args.putBoolean("privateBanned", privateBanned);
                        // The settings screen gets the user id, the dialog id (falling back to
                        // userId) and the privateBanned flag from the arguments.
                        presentFragment(new ProfileSettingActivity(args));
                    }
                } else if(id == 6) {
                    shareProfile();
                } else if(id == 7) {
                    try {
                        long did;
                        if (chatInfo != null) {
                            // Same dialog id rule as the shortcut row: encrypted chats use their
                            // id shifted into the upper 32 bits, otherwise the user id.
                            did = (long) chatInfo.id << 32;
                        } else {
                            if (userId == 0) {
                                return;
                            }
                            did = userId;
                        }
                        boolean add = !AndroidUtilities.shortcutExists(currentAccount, did);
                        if (!add) {
                            AndroidUtilities.addShortcut(currentAccount, getParentActivity(), did);
                            AndroidUtilities.showToast(LocaleController.getString("CreateSortcutHasExsitsPleaseDelete", R.string.CreateSortcutHasExsitsPleaseDelete));
                        } else {
                            openDialog(did);
                        }
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                } else if (id == 3) {
                    // The call and friend request items only react while their buttons are scaled
                    // above 0.2, so taps during a shrink animation are ignored.
                    if ((double) backButton.getScaleX() > 0.2) {
                        if (user == null) {
                            return;
                        }

                        VoipHelper.startCall(UserProfileActivity.this, user);
                    }
                } else if(id == 1) {
                    if ((double) searchButton.getScaleX() > 0.2) {
                        sendFriendRequest();
                    }
                } else if(id == 4) {
                    openChat(false);
                }
            }
        });

        updateActionBarAlpha(false);
    }

    /**
     * Chooses by the current blocked set rather than the cached isBlocked flag.
     */
    private void toggleBlockUser() {
        if (getMessagesController().blockedUsers.contains(userId)) {
            getMessagesController().unblockUser(userId);
        } else {
            getMessagesController().blockUser(userId);
        }
    }

    /**
     * Builds the small avatar (a 100dp centred FrameLayout holding AvatarView), the stories view
     * around it and the full-width header cell inside a BlurTarget. createView calls it after
     * initRecyclerView, so the header cell receives the list, and before createTitleViews, whose
     * blur view is set up on this BlurTarget.
     */
    private void initHeader(Context context, FrameLayout frameLayout) {
        avatarContainer2 = new FrameLayout(context);

        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setProfileStyle(true);
        avatarView = new AvatarView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(50));
        frameLayout.addView(avatarContainer2, LayoutHelper.createFrame(100, 100, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing without both photos.
                if (hasUserInfo()) {
                    if (!isLandscape) {
                        // In portrait, a tap locks the header open and smooth-scrolls the list
                        // down by an offset looked up in rowIndexMap; when no offset is found it
                        // falls through to the photo viewer.
                        headerLocked = true;
                        isActive = true;
                        View firstItem = listView.getChildAt(0);
                        if (firstItem != null) {
                            RecyclerView.ViewHolder holder = listView.findContainingViewHolder(firstItem);
                            if (holder != null) {
                                Integer visibleRowIndex = rowIndexMap.get(holder.getAdapterPosition());
                                if (visibleRowIndex != null) {
                                    // A negative dy moves the content down, which pulls the header
                                    // open; headerLocked keeps the layout manager from clamping
                                    // this scroll.
                                    listView.smoothScrollBy(0, -(listView.getPaddingTop() - firstItem.getTop() - actionBar.getMeasuredHeight() + visibleRowIndex), Interpolators.SMOOTH_SCROLL);
                                    return;
                                }
                            }
                        }
                    }
                    PhotoViewer.getInstance().setParentActivity(getParentActivity());
                    PhotoViewer.getInstance().openPhoto(user.photo.photo_big, photoViewerListener);
                }
            }
        });
        avatarContainer2.addView(avatarView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        storiesView = new ProfileStoriesView(context, currentAccount, userId, avatarContainer2, avatarView, null) {

            @Override
            protected void onStoriesTapped(StoriesController.StoryProvider provider) {
                final long dialogId = userId;
                StoryController2 storyController = getMessagesController().getStoryController();
                // Hidden, muted or pending stories open through showStory; otherwise loaded
                // stories open through showStories, except on the user's own profile.
                if (storyController.isStoryHidden(dialogId) || storyController.isStoryMuted(dialogId) || storyController.isStoryPending(dialogId)) {
                    getStoriesController().showStory(context, dialogId, provider);
                } else if (userFullInfo != null && userFullInfo.user_full.stories != null && !userFullInfo.user_full.stories.stories.isEmpty() && userId != getUserConfig().getClientUserId()) {

                    getStoriesController().showStories(context, userFullInfo.user_full.stories, provider);

                }
            }

            @Override
            protected void onStoriesCleared() {

            }

        };
        // The avatar starts with circular corners.
        setRoundRadiusDefaults(false);

        // The story state from the controller sets the ring style before any stories load.
        StoriesInfo.Group.UserStatusState st = getMessagesController().getStoryController().getStoryState(this.userId);
        storiesView.setStoryState(st);
        if (avatarView != null) {
            avatarView.setHasStories(isInContacts());
        }

        avatarContainer = new HeaderCell(context, userId, actionBar, listView, getResourceProvider());
        blurAlgorithm = new eightbitlab.com.blurview.BlurTarget(context);
        // The header cell is the content the blur view samples, so the strip under the expanded
        // title blurs the photo.
        blurAlgorithm.addView(avatarContainer);
        frameLayout.addView(blurAlgorithm);

    }

    /**
     * Adds the bottom bar used while media is selected; item 0 shares, 1 forwards, 2 deletes and 3
     * notifies, each applied to the current media page. It starts collapsed; expandHeader and
     * collapseHeader show and hide it.
     */
    private void initMenu(FrameLayout frameLayout) {
        profileHeader = new SharedMediaLayout.FileActionView(context);
        SharedMediaLayout.FileActionView fileActionView = profileHeader;
        if (fileActionView != null && fileActionView.getDeleteButton() != null) {
            profileHeader.getDeleteButton().setVisibility(View.VISIBLE);
        }
        profileHeader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ViewGroup tabView = getCurrentTabView();
                if(tabView instanceof SharedMediaLayout) {
                    SharedMediaLayout layout = (SharedMediaLayout)tabView;
                    switch (i) {
                        case 1:
                            layout.forwardSelectedMessages();
                            break;
                        case 0:
                            layout.shareSelected();
                            break;
                        case 2:
                            layout.handleMessageDelete((Runnable) null);
                            break;
                        case 3:
                            layout.notifyMediaActivity();
                            break;
                    }
                }
            }
        });
        profileHeader.setBackgroundColor(Theme.getColor("key_global_item_bg"));
        frameLayout.addView(profileHeader, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        profileHeader.collapse(false);
    }

    private boolean isFirstPage;

    /**
     * Records whether the first tab is selected.
     */
    private void setPageIndex(int currentPageIndex) {
        isFirstPage = currentPageIndex == 0;
    }

    /** The avatar's corners as the collapsed header shows them (a circle), or square when expanded. */
    private void setRoundRadiusDefaults(boolean expanded) {
        if (avatarView != null) {
            avatarView.setRoundRadius(expanded ? 0 : AndroidUtilities.dp(50));
        }
    }

    /** The extra actions (calls, secret chat, sharing) are for a real person: not a bot, deleted or service account. */
    private boolean canEnableExtraActions() {
        return user != null && !user.bot && !UserObject.isDeleted(user) && !UserObject.isServiceUser(user);
    }

    /**
     * A 0..1 decelerating animator whose frames go through updateAnimation; its duration and range
     * are set each time updateHeaderLayout starts it. At the end the action bar selector becomes
     * translucent white while expanded and the blue theme selector otherwise.
     */
    private void setupExpandAnimator() {
        expandAnimator = ValueAnimator.ofFloat(0, 1);
        expandAnimator.addUpdateListener(animator -> updateAnimation(animator));
        expandAnimator.setInterpolator(Interpolators.DECELERATE);
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                actionBar.setThemeBackground(animationDisabled ? 0x40_FF_FF_FF : Theme.getColor("avatar_actionBarSelectorBlue"), false);
            }
        });
    }

    /**
     * Opens the share picker; the chosen dialogs go to MemberPickCallback.
     */
    private void showChatPicker() {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putBoolean("ignoreAnonymousGroup", true);
        fragment.setArguments(args);
        fragment.setSelectionCallback(new MemberPickCallback(this));
        presentFragment(fragment);
    }

    /**
     * Builds the list. Its touch handler tracks vertical velocity and, on lift while the header is
     * pulled, snaps it open or back; its layout manager clamps and damps scrolling around the
     * header; taps and long presses go to the row handlers.
     */
    private void initRecyclerView(Context context, FrameLayout frameLayout) {
        listView = new RecyclerListView(context, null, null) {

            private VelocityTracker velocityTracker;
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }

            protected boolean isChildInteractive(View child) {
                return child != headerLayout;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                int action = event.getAction();
                // Cleared on every touch event.
                clickAllowed = false;
                if (action == MotionEvent.ACTION_DOWN) {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }

                    velocityTracker.addMovement(event);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                        // Velocity in pixels per second; updateHeaderLayout turns it into the
                        // speed factor for the expand animation.
                        velocityTracker.computeCurrentVelocity(1000);
                        footerTranslation = velocityTracker.getYVelocity(event.getPointerId(event.getActionIndex()));
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }

                    // atBottom is only recorded in portrait.
                    if(!isLandscape) {
                        if (!listView.canScrollVertically(1)) {
                            atBottom = true;
                        } else {
                            atBottom = false;
                        }
                    }

                }

                // The list handles the event first, so the gesture's own scroll is applied before
                // any snap.
                boolean result = super.onTouchEvent(event);

                boolean cancel = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;

                // On lift or cancel while the header is pulled, the list snaps: to the expanded
                // square when expanded, otherwise back to the normal header height.
                if (cancel && isActive) {

                    View firstItem = layoutManager.findViewByPosition(0);
                    if (firstItem == null) return result;

                    if (animationDisabled) {
                        int offset = ActionBarView.getActionBarHeight() + (actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0);
                        // Places the first row's top at list width minus bar height: top 1200,
                        // width 1080 and bar 200 give dy 320 and a top of 880.
                        int dy = firstItem.getTop() - listView.getMeasuredWidth() + offset;
                        listView.smoothScrollBy(0, dy, Interpolators.SMOOTH_SCROLL);
                    } else {
                        listView.smoothScrollBy(0, firstItem.getTop() - headerHeight, Interpolators.SMOOTH_SCROLL);
                    }
                }

                return result;
            }

            @Override
            protected void requestChildOnScreen(View child, View focused) {
            }

        };
        listView.setTag(6);
        listView.setVerticalScrollBarEnabled(false);
        // No item animator, so the frequent notifyDataSetChanged calls redraw rows at once.
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            // firstItemDiff is how far row 0 sits below its resting place. From rest, a downward
            // drag (dy below firstItemDiff) only sets isActive and is clamped to firstItemDiff, so
            // row 0 does not move. While active, drags are halved until expanded, and an upward
            // scroll that would pass the resting point is cut to land exactly on it and ends the
            // pull. Example: diff 40, dy 60 → dy 40.
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                View firstItem = layoutManager.findViewByPosition(0);
                // With the header locked by an avatar tap, or with row 0 off screen, no clamping
                // applies.
                if (firstItem != null && !headerLocked) {
                    int firstItemTop = firstItem.getTop();
                    int firstItemDiff = firstItemTop - headerHeight;
                    if (isActive || firstItemDiff <= dy) {
                        if (isActive) {
                            if (dy < firstItemDiff) {
                                if (listView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING && !animationDisabled) {
                                    dy /= 2;
                                }
                            } else {
                                isActive = false;
                                dy = firstItemDiff;
                            }
                        }
                    } else {
                        // Pulling only starts when there are photos to show, in portrait and not
                        // on a tablet; otherwise the header simply stops at rest.
                        if (hasUserInfo() && !isLandscape && !AndroidUtilities.isTablet()) {
                            isActive = true;
                        }
                        dy = firstItemDiff;
                    }

                }

                // Looks for the row just before the tabs. Non-drag scrolls (flings, smooth
                // scrolls) stop when that row is off screen and the header is fully scrolled away;
                // with lastScrollState −1 the lookup uses −2, which never finds a view.
                View lastItem = layoutManager.findViewByPosition(lastScrollState - 1);
                if (!(lastItem != null || !(headerOffset <= 0) || listView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING)) {
                    dy = 0;
                }

                return super.scrollVerticallyBy(dy, recycler, state);
            }
        };
        layoutManager.setOrientation(RecyclerListView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
        // The adapter is created here and kept in the adapter field used by every refresh.
        listView.setAdapter(adapter = new ProfileAdapter(context));
        listView.setOnItemClickListener(this::onProfileRowClick);
        listView.setOnItemLongClickListener(new RecyclerListView.OnItemLongClickListener() {
            // Only the first dialog item copies; the snack bar confirms.
            private void copyToClipboard(String copyText, DialogInterface dialog, int which) {
                if (which == 0) {
                    try {
                        ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);

                        ClipData clip = ClipData.newPlainText("label", copyText);
                        clipboard.setPrimaryClip(clip);
                        SnackView.show(fragmentView, LocaleController.getString("userNameCopied", R.string.userNameCopied), SnackView.Type.COPY_TEXT);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, int i) {
                // Long presses on rows other than paddingTop and headerRow go to the phone menu,
                // which only acts on callRow.
                if (i != paddingTop && i != headerRow) {
                    return showCallMenu(i);
                }
                String copyText;
                if (i == paddingTop) {
                    TLRPC.User currentUser = getMessagesController().getUser(userId);
                    // The username copy is built as "@" plus the username; without a username the
                    // long press is not handled.
                    if (currentUser != null && currentUser.username != null) {
                        copyText = "@" + currentUser.username;
                    } else {
                        return false;
                    }
                } else {
                    // The nickname copy joins first and last name with no separator.
                    copyText = i == headerRow ? userFullInfo.userNameInfo.getFirstName() + userFullInfo.userNameInfo.getLastName() : "";
                }
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                builder.setItems(new CharSequence[]{LocaleController.getString("Copy", R.string.Copy)}, (dialog, which) -> copyToClipboard(copyText, dialog, which));
                showDialog(builder.create());
                return true;
            }
        });
    }
    private int maxStatusWidth;
    private int maxSubtitleWidth;
    private int maxHeight;
    private Point screenSize;
    private long lastClickTime;
    private int listOffset;
    private boolean isFirstResume = true;
    private boolean canCall;

    private BottomSheet actionBarMenu;
    private boolean pendingUpdate;
    private boolean isHeaderPinned;

    private boolean customizing;
    private int bottomRow;



    /**
     * Shares a link to the user's username as plain text, prefixed with the "about" text when
     * userInfoDidLoad has set chatInfo2 and the full user has one. Failures are logged.
     */
    private void shareProfile() {
        try {
            TLRPC.User user = getMessagesController().getUser(userId);
            if (user == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            TLRPC.TLUserFull userFull = chatInfo2 != null ? getMessagesController().getUserFull(chatInfo2.user_id) : null;
            if (chatInfo2 != null && userFull != null && !TextUtils.isEmpty(userFull.about)) {
                intent.putExtra(Intent.EXTRA_TEXT, String.format("%s https://" + getMessagesController().linkPrefix + "/%s", userFull.about, user.username));
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, String.format("https://" + getMessagesController().linkPrefix + "/%s", user.username));
            }
            // Request code 500 with a chooser titled by the BotShare string.
            startActivityForResult(Intent.createChooser(intent, LocaleController.getString("BotShare", R.string.BotShare)), 500);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    private void loadSettings() {
        // Loads the client user's moment settings; both result callbacks store the settings and
        // refresh the list, and errors are logged only when logs are on.
        getMomentsController()
                .loadSettings(
                        getUserConfig().getClientUserId(),
                        this::updateSettings,
                        this::applySettings,
                        UserProfileActivity::logError
                );
    }

    /**
     * Opens the picker with dialogsType 3; the chosen dialogs go to shareWithBotLink.
     */
    private void showDialogsPicker() {
        ShareFragment shareFragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("dialogsType", 3);
        shareFragment.setArguments(bundle);
        shareFragment.setSelectionCallback(this::shareWithBotLink);
        presentFragment(shareFragment);
    }

    /**
     * Builds the title block: name title, then a row with status line, location and star badge,
     * then the custom status cell, all in a vertical titleContainer. Also adds the blur strip and
     * the action buttons row, before the title so the title draws above them.
     */
    private void createTitleViews(Context context, FrameLayout frameLayout) {
        titleView = new TextView(context);
        // The title's own paint; updateProfileViews sets its size when the name changes.
        namePaint = titleView.getPaint();
        titleView.setTextColor(Theme.getColor(Theme.key_profileTitle));
        // The single-argument setTextSize calls below use sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28.0f);
        // Pivot at the top-left corner, so any scaling keeps the left edge in place.
        titleView.setPivotX(0.0f);
        titleView.setPivotY(0.0f);
        titleView.setSingleLine();
        // maxStatusWidth comes from updateScreenSize, which createView runs before this.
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
        // Samples the BlurTarget built in initHeader, so initHeader has to run first; auto update
        // keeps the blur current as the photo changes.
        blurView.setupWith(blurAlgorithm)
                .setBlurRadius(10f)
                .setBlurAutoUpdate(true);
        blurView.setVisibility(View.GONE);

        frameLayout.addView(blurView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // The buttons row is 90dp tall and spans the width; updateHeaderLayout and
        // updateExpandProgress set its translation.
        frameLayout.addView(actionButtons = new ActionButtonsLayout(getContext()), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 90));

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
        contentLayout.addView(locationView, locationLayoutParams);
        contentLayout.addView(statusView);

        detailsCell = new StatusTextCell(context);
        detailsCell.setVisibility(View.GONE);

        titleContainer.addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        titleContainer.addView(contentLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        titleContainer.addView(detailsCell, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 2, 0, 0));

        frameLayout.addView(titleContainer, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
    }

    private void addTopView(Context context, FrameLayout frameLayout) {
        frameLayout.addView(dividerView = new ProfileDividerView(context));
    }

    /**
     * Adds a home screen shortcut for the given dialog id.
     */
    private void openDialog(long did) {
        AndroidUtilities.addShortcut(currentAccount, getParentActivity(), did);
    }

    /**
     * Builds the one-item copy popup on first use and reuses it afterwards; it shows 100dp left of
     * and above the given offsets and confirms a copy with a snack bar.
     */
    private void showCopyPopup(@androidx.annotation.NonNull View anchor, int xOff, int yOff, String text) {

        if (this.actionPopup == null) {
            this.actionPopup = MomentMediaHelper.getInstance().createOrientedMenuPopup(context, new MomentMediaHelper.MenuItem2[]{
                    new MomentMediaHelper.MenuItem2(0, LocaleController.getString("", R.string.Copy)),
            }, new MomentMediaHelper.PopupActionListener() {
                @Override
                public void onSelect(int position) {
                    UserProfileActivity.this.actionPopup.dismiss();
                    if (AndroidUtilities.addToClipboard(text)) {
                        SnackView.show(UserProfileActivity.this.fragmentView,
                                LocaleController.getString("userNameCopied", R.string.userNameCopied),
                                SnackView.Type.COPY_TEXT);
                    }
                }

                @Override
                public void onDismiss() {

                }
            }, 1);
        }
        this.actionPopup.showAtLocation(anchor, Gravity.TOP, xOff - AndroidUtilities.dp(100),
                yOff - AndroidUtilities.dp(100));
    }

    /**
     * Reads the display size: landscape when wider than tall. Title widths leave margins of 100dp
     * and 165dp: 1080 px at density 3 gives 780 and 585.
     */
    private void updateScreenSize() {
        Point size = new Point();
        getParentActivity().getWindowManager().getDefaultDisplay().getSize(size);
        screenSize = size;
        isLandscape = size.x > size.y;
        maxStatusWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(100);
        maxSubtitleWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(165);

    }

    /**
     * Bottom sheet for the custom timeout: a seek bar chooses cacheTimeout and OK writes it with
     * setCacheTimeout and refreshes the mute button (id 0). Any dismissal restores button alphas
     * and clears customizing and maxHeight.
     */
    private void showCustomNotificationsDialog() {
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(getParentActivity(), false);
        actionBarMenu = builder.create();
        actionBarMenu.setDelegate(new BottomSheet.BottomSheetDelegateInterface() {
            @Override
            public void onDismissed() {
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

        linearLayout.addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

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
        header.addView(cancelBtn, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 20, 10, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT));

        TextView okBtn = new TextView(getParentActivity());
        okBtn.setLines(1);
        okBtn.setSingleLine(true);
        okBtn.setText(LocaleController.getString("OK", R.string.OK));
        okBtn.setTextColor(Theme.getColor("key_day007ee5_nightd2d2d2"));
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBarMenu.dismiss();
                getMessagesController().setCacheTimeout(userId, cacheTimeout);
                actionButtons.refreshButton(0);
            }
        });
        header.addView(okBtn, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 10, 20, 0, RelativeLayout.ALIGN_PARENT_RIGHT));

        TextView titleBtn = new TextView(getParentActivity());
        titleBtn.setLines(1);
        titleBtn.setSingleLine(true);
        titleBtn.setText(LocaleController.getString("CustomNotifications", R.string.CustomNotifications));
        titleBtn.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"));
        titleBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        header.addView(titleBtn, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 10, 0, 0, RelativeLayout.CENTER_HORIZONTAL));

        View divider = new View(getParentActivity());
        divider.setBackgroundColor(Theme.getColor("divider"));
        linearLayout.addView(divider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 0, 20, 0, 0));

        TextView descriptionText = new TextView(getParentActivity());
        descriptionText.setSingleLine(false);
        descriptionText.setText(LocaleController.getString("CustomizeDescription", R.string.CustomizeDescription));
        descriptionText.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        linearLayout.addView(descriptionText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 20, 30, 20, 0));

        RelativeLayout alignLayout = new RelativeLayout(getParentActivity());

        TextView hour1 = new TextView(getParentActivity());
        // The end labels read 1 hour and 7 days.
        hour1.setText("1" + LocaleController.getString("Hour", R.string.Hour));
        hour1.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        hour1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        alignLayout.addView(hour1, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 20, 40, 0, 0, RelativeLayout.ALIGN_PARENT_LEFT));

        TextView hour2 = new TextView(getParentActivity());
        hour2.setText("7" + LocaleController.getString("Day", R.string.Day));
        hour2.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        hour2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        alignLayout.addView(hour2, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 40, 20, 0, RelativeLayout.ALIGN_PARENT_RIGHT));

        linearLayout.addView(alignLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        TextView hourChooser = new TextView(getParentActivity());
        hourChooser.setLines(1);
        hourChooser.setSingleLine(true);
        // The initial label matches the default cacheTimeout of 3600 seconds.
        hourChooser.setText("1 " + LocaleController.getString("Hour", R.string.Hour));
        hourChooser.setTextColor(Theme.getColor("key_day007ee5_nightd2d2d2"));
        hourChooser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        SeekBarView seekBar = new SeekBarView(getParentActivity());
        seekBar.setColors(Theme.getColor("player_progressBackground"), Theme.getColor("key_day007ee5_nightd2d2d2"));
        seekBar.setSize(16, 12);
        seekBar.setReportChanges(true);
        seekBar.setDelegate(new SeekBarView.SeekBarViewDelegate() {
            @Override
            public void onProgressChanged(float progress) {
                // first half of the bar picks 1-24 hours, second half 1-7 days; stored in seconds
                if (progress < 0.5f) {
                    // Worked values: progress 0 gives 1 hour (3600 s), progress 0.25 gives
                    // int(11.5) + 1 = 12 hours (43200 s).
                    int time = (int)(progress / 0.5f * 23) + 1;
                    hourChooser.setText(time + " " + LocaleController.getString("Hour", R.string.Hour));
                    cacheTimeout = time * 60 * 60;
                } else {
                    // Worked values: progress 0.5 gives 1 day (86400 s), progress 1.0 gives 7 days
                    // (604800 s).
                    int time = (int)((progress - 0.5f) / 0.5f * 6) + 1;
                    hourChooser.setText(time + " " + LocaleController.getString("Day", R.string.Day));
                    cacheTimeout = time * 24 * 60 * 60;
                }
            }
        });

        linearLayout.addView(seekBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50, 20, 20, 20, 0));
        linearLayout.addView(hourChooser, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 15, 0, 10));

        builder.setCustomView(linearLayout);
        actionBarMenu.show();
    }

    /**
     * Options sheet. pos 0 offers voice (1) and video (2) calls; pos 1 lists the overflow action
     * ids except 3, the first with rounded top corners. Both add an empty-text item and Cancel;
     * any other pos returns without showing.
     */
    private void showOptionsMenu(int pos) {
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(getParentActivity(), false);
        actionBarMenu = builder.create();

        ArrayList<OptionsDialog.OptionItem> options = new ArrayList<>();
        GradientDrawable optionRound = new GradientDrawable();
        optionRound.setCornerRadii(new float[]{
                AndroidUtilities.dp(20), AndroidUtilities.dp(20),
                AndroidUtilities.dp(20), AndroidUtilities.dp(20),
                0, 0, 0, 0
        });
        optionRound.setColor(Theme.getColor("discoveryItemBackground"));

        GradientDrawable cancelRound = new GradientDrawable();
        cancelRound.setColor(Theme.getColor("discoveryItemBackground"));

        if (pos == 0) {
            options.add(new OptionsDialog.OptionItem(LocaleController.getString("ChatVoiceCall", R.string.ChatVoiceCall), ContextCompat.getColor(context, R.color.color007ee5), optionRound, 1));
            options.add(new OptionsDialog.OptionItem(LocaleController.getString("videoCall", R.string.videoCall), ContextCompat.getColor(context, R.color.color007ee5), cancelRound, 2));
            // An item with empty text sits between the choices and Cancel.
            options.add(new OptionsDialog.OptionItem(""));
            options.add(new OptionsDialog.OptionItem(LocaleController.getString("Cancel", R.string.Cancel), ContextCompat.getColor(context, R.color.color007ee5), cancelRound, -1));
        } else if (pos == 1) {

            ArrayList<Integer> menuIds = actionButtons.getExtraButtonIds();

            boolean first = true;
            for (Integer idx : menuIds) {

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
            // Cancel carries Integer.MIN_VALUE, which performButtonAction matches to no case, so
            // it only closes the sheet.
            options.add(new OptionsDialog.OptionItem(LocaleController.getString("Cancel", R.string.Cancel), ContextCompat.getColor(context, R.color.color007ee5), cancelRound, Integer.MIN_VALUE));
        } else {
            return;
        }

        OptionsDialog optionsDialog = new OptionsDialog(context, options);
        optionsDialog.setOnItemClickListener((view, adapterPosition, position) -> onCallOptionClicked(pos, view, adapterPosition, position));

        builder.setCustomView(optionsDialog);
        builder.setApplyTopPadding(false);
        builder.setApplyBottomPadding(false);

        actionBarMenu.setCanDismissWithSwipe(false);
        actionBarMenu.setDimBehind(true);
        showDialog(actionBarMenu);
    }

    /**
     * Finds the first ChatActivity in the fragment stack and records its chat, plus its encrypted
     * chat id in bottomRow. canCall is true only when a chat was found; then the user's
     * participant entry is loaded if not known yet.
     */
    private void updateChatState() {
        ArrayList<BaseFragment> fragmentStack = getParentLayout().fragmentsStack;
        TLRPC.Chat chat = null;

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

        // buildButtons uses canCall to choose between its two main button layouts.
        canCall = chat != null;
        if (canCall && participant == null) {
            getMessagesController()
                    .loadParticipant(chat, user, this::onUserFetched);
        }
    }

    /**
     * Rebuilds the popup with the overflow action ids except the overflow button itself; each row
     * gets a divider unless it is the last id, then the popup opens from the overflow button.
     */
    private void applySelection(ActionButtonsLayout.ActionButton actionButton) {
        popupLayout.removeInnerViews();
        isHeaderPinned = false;

        ArrayList<Integer> popupItems = actionButtons.getExtraButtonIds();
        for (Integer pos : popupItems) {
            if (pos != 3) {
                addActionRow(pos, popupItems.indexOf(pos) != popupItems.size() - 1);
            }
        }
        showPopupMenu(actionButton);
    }

    /**
     * Stops listening for encrypted chat creation and cancels any pending one, then opens the new
     * encrypted chat in place of this profile.
     */
    private void onEncryptedChatCreated(Object[] data) {
        NotificationCenter center = getNotificationCenter();
        int notificationId = NotificationCenter.encryptedChatCreated;
        center.removeObserver(this, notificationId);
        getNotificationCenter().cancelPending(notificationId);

        TLRPC.EncryptedChat encryptedChat = (TLRPC.EncryptedChat) data[0];
        Bundle extras = new Bundle();
        extras.putInt("enc_id", encryptedChat.id);
        presentFragment(new ChatActivity(extras), true);
    }

    /**
     * Creates the search view once and reuses it, clearing old text. Search mode starts on the
     * current media page, the keyboard opens and the title hides until restoreHeader brings it
     * back.
     */
    private void showSearch() {
        if (actionBar.getSearchView() == null) {
            actionBar.setupSearchView(LocaleController.getString("", R.string.Search), new SearchView.SearchViewCallback() {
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
            actionBar.getSearchView().clearText();
        }

        onTabResumed();
        actionBar.getSearchView().focusAndShowKeyboard();

        titleContainer.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    /**
     * Only shows the given dialog; the media id is not used.
     */
    public static void presentDialog(UserProfileActivity activity, LoadingDialog dialog, Long mediaId) {
        activity.showDialog(dialog);
    }

    /**
     * Maps the animator fraction into alphaRange: range [0.4, 1] at fraction 0.5 gives 0.7.
     */
    private void updateAnimation(ValueAnimator animation) {
        animatedFraction = animation.getAnimatedFraction();
        updateExpandProgress(AndroidUtilities.lerp(alphaRange, animatedFraction));
    }
	private int botSquareRow;
	private int shareRow;
	private int rowAddContact;
	private boolean restricted;
	private SettingDM settings;
	private int clearHistoryRow;
	private ActionButtonsLayout.ActionButton scrollListener;
	private int popupAction;
	private int firstCardRow;
	private int lastCardRow;
	private int introRow;
	private float baseAlpha;
	private boolean muteMenuShown;
	private boolean isEditingMode = false;
	private TextPaint namePaint;

	@SuppressLint("SetTextI18n")
	private void updateProfileViews() {
		if (avatarView == null || titleView == null) {
			return;
		}
		isHeaderReady = true;
		String statusText = null;
		// Connection states 2, 1, 5 and 4 replace the subtitle with network messages; any other
		// state leaves the user's status.
		int state = getConnectionsManager().getConnectionState();
		if (state == 2) {
			statusText = LocaleController.getString("WaitingForNetwork", R.string.WaitingForNetwork);
		} else if (state == 1) {
			statusText = LocaleController.getString("Connecting", R.string.Connecting);
		} else if (state == 5) {
			statusText = LocaleController.getString("Updating", R.string.Updating);
		} else if (state == 4) {
			statusText = LocaleController.getString("ConnectingToProxy", R.string.ConnectingToProxy);
		}


		CharSequence title = null;
		CharSequence subtitle = null;
		if (userId != 0) {
			TLRPC.User user = getMessagesController().getUser(userId);
			if (user == null) {
				installPreDrawListener();
				return;
			}

			TLRPC.FileLocation photo = UserObject.getPhoto(user, false);
			TLRPC.FileLocation small = UserObject.getPhoto(user, true);
			avatarDrawable.setInfo(user);
			avatarView.setImage(photo, "50_50", avatarDrawable);

			title = UserObject.getDisplayName(user, true);
			// Concatenating with "" turns the display name into a String, so the equals check
			// below compares like with like.
			title = title + "";
			if (user.id == getUserConfig().getClientUserId()) {
				subtitle = LocaleController.formatUserStatus(currentAccount, user);
			} else {
				if (this.user.bot) {
					subtitle = LocaleController.getString("robot", R.string.ChatRobot);
				} else {
					subtitle = LocaleController.formatUserStatus(currentAccount, user);
				}
			}

			// The text and the paint size (32 scaled) are only set when the name changes.
			if (!titleView.getText().equals(title)) {
				titleView.setText(title);
				namePaint.setTextSize(AndroidUtilities.dpf(AndroidUtilities.scaledTextSize(32)));
			}
			String location = null;
			if (userFullInfo != null
					&& userFullInfo.userDetailInfo != null
					&& !TextUtils.isEmpty(userFullInfo.userDetailInfo.getLocation())) {
				// A location in the full info wins; otherwise the country is taken from the first
				// part of the split phone number.
				location = userFullInfo.userDetailInfo.getLocation();
			} else if (UserObject.hasPhone(user)) {
				String[] arr = AndroidUtilities.splitPhoneNumber(user.phone);
				if (arr != null && arr.length > 0) {
					CountryInfo info = AndroidUtilities.findCountry(arr[0]);
					if (info != null) {
						location = info.getShortName();
					}
				}
			}
			// Bots never show a location; when no location is found the view keeps its earlier
			// visibility.
			if (!TextUtils.isEmpty(location) && !this.user.bot) {
				CharSequence loc;
				loc = EmojiUtils.replaceEmoji(
						location,
						locationView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
				if (loc != null) {
					locationView.setVisibility(View.VISIBLE);
					locationView.setText("" + loc);
				} else {
					locationView.setVisibility(View.GONE);
				}
			}
			// A connection state message replaces the subtitle.
			SpannableStringBuilder str = new SpannableStringBuilder();
			if (statusText != null) {
				str.append(statusText);
			} else {
				if (!this.nameView.getText().equals(subtitle)) {
					str.append(subtitle);

				}
			}

			nameView.setText(str);
			Drawable leftIcon = null;
			// An encrypted chat adds the lock icon on the left of the title.
			if (chatInfo != null) {
				leftIcon = Theme.lockDrawable;
			}
			Drawable rightIcon = null;
			// The verified mark goes to verified users, bots whose id is a multiple of 1000 and
			// the one fixed id listed.
			if (user.verified || (this.user.bot && this.user.id % 1000 == 0) || this.user.id == 10100822) {
				VerifiedDrawable drawable = new VerifiedDrawable(Theme.verifiedBackgroundDrawable, Theme.verifiedCheckDrawable);
				rightIcon = drawable;
				rightIcon.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			// Premium is checked after verified, so a premium user's right icon is the premium
			// badge.
			if (user.premium) {
				rightIcon = this.getContext().getResources().getDrawable(R.drawable.icon_setting_sign_vip);
				rightIcon.setBounds(0, 0, AndroidUtilities.dp(20), AndroidUtilities.dp(20));
			}

			if (leftIcon != null) {
				leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
				titleView.setCompoundDrawables(leftIcon, null, null, null);
			}
			if (rightIcon != null) {
				titleView.setCompoundDrawables(null, null, rightIcon, null);
				titleView.setCompoundDrawablePadding(AndroidUtilities.dp(2));
			}

			// The avatar image is hidden while the photo viewer shows this same small photo.
			avatarView.getImageReceiver().setVisible(!PhotoViewer.getInstance().isShowingImage(small), false);
			if (userFullInfo != null && userFullInfo.userDetailInfo != null) {
				if (getParentActivity() != null && !user.bot && !UserObject.isServiceUser(user)) {
					Drawable d = AndroidUtilities.getSignDrawable(userFullInfo.userDetailInfo.getSign());
					long stars = userFullInfo.userDetailInfo.getStars();
					// The badge hides when there are no stars and no sign icon; otherwise it shows
					// the sign, and stars add a rounded background and a formatted count.
					if (stars == 0 && d == null) {
						statusView.setVisibility(View.GONE);
					} else {
						statusView.setVisibility(View.VISIBLE);
						statusView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
						if (stars != 0) {
							String text = AndroidUtilities.formatStars(stars);
							if (!text.isEmpty()) {
								Drawable background = Theme.createRoundRectDrawable(AndroidUtilities.dp(10), Theme.getColor("key_star_sign_text_bg"));
								statusView.setPadding(AndroidUtilities.dp(6), AndroidUtilities.dp(3), AndroidUtilities.dp(6), AndroidUtilities.dp(3));
								statusView.setBackground(background);
								statusView.setText(text);
							}
							statusView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
						}
					}
				}
			}
			if (UserObject.getCustomStatus(currentAccount, this.user) != null) {
				detailsCell.setVisibility(View.VISIBLE);
				TLRPC2.OnlineStatus online = UserObject.getCustomStatus(currentAccount, this.user);
				if (online != null) {
					SpannableStringBuilder status = new SpannableStringBuilder();
					status.append(getMessagesController().formatStatus(online));
					detailsCell.setStatus(online);
					detailsCell.getTextView().setMaxLines(1);
					detailsCell.getTextView().setEllipsize(TextUtils.TruncateAt.END);
					detailsCell.getTextView().setMaxWidth(maxStatusWidth - AndroidUtilities.dp(60));


					SpannableStringBuilder format = new SpannableStringBuilder(getMessagesController().formatStatus(online));
					detailsCell.setText(format);
				} else {
					detailsCell.setText(LocaleController.getString("Status", R.string.Status));
				}
			} else {
				detailsCell.setVisibility(View.GONE);
			}

			// The header cell gets the big and the small photo.
			avatarContainer.setPhotos(getFullUserInfo(), getCachedUserInfo());
		}

		updateHeaderLayout();
	}

	/**
	 * Toggles the popup: a second call while it shows just closes it. The window is created on
	 * first use, then the layout is measured within 1000dp and the popup is placed by the anchor.
	 * A null anchor skips the popup and toggles mute directly.
	 */
	private void showPopupMenu(View view) {

		if (popupLayout == null) {
			return;
		}

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}

		if (popupWindow == null) {

			// The window is built once and reused for later calls.
			popupWindow = new ActionBarPopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.setAnimationEnabled(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setClippingEnabled(true);
			// Mode 2 is PopupWindow's INPUT_METHOD_NOT_NEEDED, so the keyboard is not shown for
			// the popup.
			popupWindow.setInputMethodMode(2);
			popupWindow.setSoftInputMode(0);
			popupLayout.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST));
			popupWindow.getContentView().setFocusableInTouchMode(true);
			popupWindow.setOnCloseListener(new ActionBarPopupWindow.OnCloseListener() {
				@Override
				public void onClose() {
					// Closing restores button alphas and clears the customizing state, except when
					// popupAction is 5.
					if (UserProfileActivity.this.popupAction != 5) {
						UserProfileActivity.this.setChildAlphas(1f);
						UserProfileActivity.this.customizing = false;
						UserProfileActivity.this.popupAction = 0;
					}
				}
			});
			popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// The menu key closes the popup on key up.
					if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							return true;
						}
					}
					return false;
				}
			});
		}

		// Measured again on every show because the items can change between calls.
		popupLayout.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST));

		popupWindow.setFocusable(true);

		int[] location = new int[2];
		if (view != null) {
			view.getLocationOnScreen(location);
			if (isLandscape) {
				// In landscape an anchor in the top half gets the popup below it with a 32dp gap;
				// in the bottom half it goes above, offset by the popup's and anchor's heights.
				if (location[1] < screenSize.y / 2) {
					popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
					popupWindow.showAtLocation(view, 0, location[0] + view.getMeasuredWidth() / 2, location[1] + view.getMeasuredHeight() + AndroidUtilities.dp(32));

				} else {
					popupWindow.setAnimationStyle(R.style.LeftAndBottomPopupWindowAnimation);
					popupWindow.showAtLocation(view, 0, location[0] + view.getMeasuredWidth() / 2, location[1] - popupLayout.getMeasuredHeight() - view.getMeasuredHeight());
				}
			} else {
				actionButtons.getLocationOnScreen(location);
				popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
				// In portrait the popup drops down from the anchor, a quarter of its width in.
				popupWindow.showAsDropDown(view, view.getMeasuredWidth() / 4, 0);
			}
			popupWindow.startAnimation();

		} else {
			// No anchor: toggle the mute state directly
			if (!getNotificationsController().isDialogMuted(userId)) {
				getMessagesController().muteDialog(userId);
			} else {
				getMessagesController().unmuteDialog(userId);
			}

			actionButtons.refreshButton(0);
		}
	}

	/**
	 * Sends this user's contact card to each given dialog.
	 */
	public static void openDialogList(UserProfileActivity activity, ArrayList<Long> dids) {
		activity.shareWithDialogs(dids, 0);
	}

	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Opens the existing encrypted chat with this user in place of the profile; otherwise a
	 * confirmation's positive button runs onDeleteConfirmed, which sets canEdit so a later
	 * encryptedChatCreated notification opens the new chat.
	 */
	private void startSecretChat() {
		int chat = getMessagesController().getEncryptedChatId(userId);
		if (chat != 0) {
			Bundle chatParams = new Bundle();
			chatParams.putInt("enc_id", chat);
			if (getMessagesController().checkCanOpenChat(chatParams, this)) {
				getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
				presentFragment(FragmentFactory.createFragment(getNotificationCenter(), NotificationCenter.closeChats, new Object[]{}, chatParams), true);
				// canShowAvatar cleared stops onResume from fetching nearby links.
				canShowAvatar = false;
			}
		} else {
			AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
			builder.setPositiveButton(LocaleFormatter.setupAlert("AreYouSureSecretChat", R.string.AreYouSureSecretChat, builder, "AppName", R.string.AppName, "OK", R.string.OK), (dialog, which) -> onDeleteConfirmed(dialog, which));
			builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
			showDialog(builder.create());
		}
	}

	/**
	 * Keeps the settings and posts the refresh to the list's queue, so it runs on the UI thread;
	 * before the list exists only the value is stored.
	 */
	private void updateSettings(SettingDM settings) {
		this.settings = settings;
		if (listView == null || adapter == null) {
			return;
		}
		listView.post(() -> refreshAdapter());
	}

	/**
	 * Fills the popup with the mute choices: turn on, 1 hour, 2 days, permanent and custom. The
	 * first is hidden while notifications are on. The popup opens from the mute button, found at
	 * twice its index because spacers separate the buttons.
	 */
	private void showMuteMenu() {
		popupLayout.removeAllItems();
		muteMenuShown = true;
		addMuteOption(0, R.drawable.icon_dropdown_menu_unmute, LocaleController.getString("TurnOnNotifications", R.string.TurnOnNotifications));

		addMuteOption(2, R.drawable.icon_dropdown_menu_mute_1h, LocaleController.formatString("MuteFor", R.string.MuteFor, LocaleController.formatPluralString("Hours", 1)));

		addMuteOption(3, R.drawable.icon_dropdown_menu_mute_2d, LocaleController.formatString("MuteFor", R.string.MuteFor, LocaleController.formatPluralString("Days", 2)));


		addMuteOption(4, R.drawable.icon_dropdown_menu_mute, LocaleController.getString("CloseNotifyPermanent", R.string.CloseNotifyPermanent));

		addMuteOption(5, R.drawable.icon_dropdown_menu_mute_set, LocaleController.getString("NotificationsCustom", R.string.NotificationsCustom));

		// Buttons are separated by dividers, hence the doubled index
		scrollListener = (ActionButtonsLayout.ActionButton) actionButtons.getChildAt(actionButtons.buttonIds.indexOf(0) * 2);
		// customizing stays set until the popup or the custom sheet closes.
		customizing = true;
		if (getNotificationsController().isNotificationsEnabled(userId)) {
			popupLayout.getItemAt(0).setVisibility(View.GONE);
		} else {
			popupLayout.getItemAt(0).setVisibility(View.VISIBLE);
		}
		showPopupMenu(scrollListener);

	}

	/**
	 * Stores the settings and refreshes the list right away on the calling thread.
	 */
	private void applySettings(SettingDM setting) {
		settings = setting;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Errors are written only when logging is on.
	 */
	private static void logError(Throwable e) {
		if (BuildVars.LOGS_ENABLED) {
			FileLog.error(e);
		}
	}

	/**
	 * Stores the participant and rebuilds the buttons, since creator participants get a different
	 * button set.
	 */
	private void updateParticipant(TLObject response) {
		TLRPC.ChannelParticipantResponse res = (TLRPC.ChannelParticipantResponse) response;
		participant = res.participant;
		if (actionButtons != null) {
			actionButtons.buildButtons();
		}
	}

	/**
	 * Recomputes every row index. Each starts at −1 and rows are handed out in order from
	 * rowCount, with a spacer taken by a bare rowCount++. Example for a contact with a username
	 * and a bio only: 0 spacer, 1 link, 2 bio, 3 spacer, 4 moments album, 5 tabs, rowCount 6.
	 */
	private void updateRowPositions() {
		rowCount = 0;
		// No row of the list holds the action buttons: they stand in the header.
		cachedHeaderIndex = -1;
		lastScrollState = -1;
		infoHeaderRow = -1;
		messageRow = -1;
		headerRow = -1;
		linkRow = -1;
		addToGroupRow = -1;
		callRow = -1;
		encryptedChatRow = -1;
		chatRow = -1;
		botSquareRow = -1;
		addToMainPageRow = -1;
		deleteRow = -1;
		emptyRow = -1;
		notificationsRow = -1;
		sharedMediaRow = -1;
		settingsRow = -1;
		groupsInCommonRow = -1;
		voiceCallRow = -1;
		addContactRow = -1;
		blacklistRow = -1;
		shareRow = -1;
		reportRow = -1;
		clearHistoryRow = -1;
		dividerRow = -1;
		lastRow = -1;
		rowAddContact = -1;
		bioRow = -1;
		introRow = -1;
		// Without a user id the list is empty: rowCount stays 0.
		if (userId == 0) {
			return;
		}
		if (!isEditingMode) {
			boolean hasUsername = user != null && !TextUtils.isEmpty(user.username);
			// A voice call row needs a mutual contact, bit 9 of flags2 and a phone number.
			boolean hasVoiceCall = user != null && user.mutual_contact && AndroidUtilities.isBitSet(user.flags2, 9) && UserObject.hasPhone(user);
			boolean hasUnblockAction = user != null && user.mutual_contact && UserObject.canStartSecretChat(user);

			rowCount++;
			// A restricted non-contact only gets an optional moments row and the email row, and no
			// tabs row, so lastScrollState stays −1 and nested scrolling is off.
			if (user != null && restricted) {
				if (!user.contact) {
					if (!UserObject.isServiceUser(user) && hasMoments) {
						groupsInCommonRow = rowCount++;
					}
					rowAddContact = rowCount++;
					return;
				}
			}
			// firstCardRow and lastCardRow bound the rounded card; getItemBackground rounds its
			// first and last rows.
			firstCardRow = rowCount;
			if (hasVoiceCall) {
				callRow = rowCount++;
			}
			if (hasUnblockAction) {
				encryptedChatRow = rowCount++;
			}
			if (hasUsername) {
				linkRow = rowCount++;
			}
			if (userFullInfo != null && user.contact && UserObject.hasUserName(userFullInfo.userNameInfo)) {
				headerRow = rowCount++;
			}
			// Each recompute also asks for the full user again.
			getMessagesController().loadFullUser(user, classGuid, false);
			if (userFullInfo != null && userFullInfo.userDetailInfo != null && user.contact) {
				int regionId = userFullInfo.userDetailInfo.getRegionId();
				// Region ids 0 and 10000 get no row.
				if (regionId != 0 && regionId != 10000) {
					addToGroupRow = rowCount++;
				}
			}

			if (userFullInfo != null && !TextUtils.isEmpty(userFullInfo.user_full.about)) {
				bioRow = rowCount++;
			}
			if (userFullInfo != null && !TextUtils.isEmpty(userFullInfo.user_full.introduction)) {
				introRow = rowCount++;
			}
			// With no card rows lastCardRow ends one below firstCardRow, so no card row gets
			// rounded corners.
			lastCardRow = rowCount - 1;
			if (user != null && !user.contact && !restricted && !UserObject.isServiceUser(user) && !hideBlockActions) {
				// one spacer row precedes each of these blocks
				rowCount++;
				addContactRow = rowCount++;
				blacklistRow = rowCount++;
			}
			if (user != null && !UserObject.isServiceUser(user)) {
				if (hasMoments) {
					rowCount++;
					groupsInCommonRow = rowCount++;
				}
			}
			if (chatInfo instanceof TLRPC.EncryptedChatActive) {
				rowCount++;
				voiceCallRow = rowCount++;
			}
			// A spacer follows when any of these rows exist.
			if (headerRow != -1 || callRow != -1 || encryptedChatRow != -1 || linkRow != -1 || groupsInCommonRow != -1 || voiceCallRow != -1) {
				rowCount++;
			}

			lastRow = rowCount++;
			// the tabs of the shared media pages
			lastScrollState = rowCount++;
		} else {
			// In editing mode the rows describe the logged-in user instead.
			TLRPC.User self = getUserConfig().getCurrentUser();
			boolean hasUsername = self != null && !TextUtils.isEmpty(self.username);

			rowCount++;


			if (hasUsername) {
				linkRow = rowCount++;
			}
			if (UserObject.hasPhone(self)) {
				callRow = rowCount++;
			}
			if (UserObject.canStartSecretChat(self)) {
				encryptedChatRow = rowCount++;
			}
			if (self != null && !UserObject.isServiceUser(self) && !self.bot) {
				if (hasMoments) {
					groupsInCommonRow = rowCount++;
				}
			}
			if (linkRow != -1 || callRow != -1 || encryptedChatRow != -1 || groupsInCommonRow != -1) {
				rowCount++;
			}

			lastRow = rowCount++;
		}
	}
    boolean extraActionsEnabled;
    private boolean canEdit;
    private int banChatId;
    boolean scrollLocked;
    private long mergeDialogId;
    private boolean selectionMode;
    private TextView textView;
    private DialogMessages[] dialogStates;

    /**
     * The participant response arrives off the UI thread, so updateParticipant is posted; errors
     * are dropped.
     */
    private void onUserFetched(TLObject response, TLRPC.RpcError error) {

        if (response != null) {
            UserProfileActivity instance = this;
            AndroidUtilities.runOnUIThread(() -> instance.updateParticipant(response));
        }
    }

    /**
     * Places the stories view between the back button and the leftmost visible right-menu item.
     * Fading items count in proportion to their alpha: width 1080 and an item at 900 with alpha
     * 0.5 give 990. The vertical centre is the middle of the bar below the status bar.
     */
    private void updateActionBarAlpha(boolean animated){
        if(storiesView == null) return;
        if(actionBar == null) return;
        float top = actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0;
        float width = actionBar.getWidth();
        float left = actionBar.getBackButton() != null ? Math.max(0, actionBar.getBackButton().getRight()) : 0;
        if(actionBar.rightMenu != null) {
            for (int i = 0; i < actionBar.rightMenu.getChildCount(); ++i) {
                View actionView = actionBar.rightMenu.getChildAt(i);
                // Transparent or hidden items do not narrow the space.
                if(actionView.getAlpha() <= 0 || actionView.getVisibility() != View.VISIBLE)
                    continue;
                float actionLeft = actionBar.rightMenu.getLeft() + (int) actionView.getX();
                if (actionLeft < width) {
                    width = AndroidUtilities.lerp(width, actionLeft, actionView.getAlpha());
                }
            }
        }
        storiesView.updatePosition(left, width, ((actionBar.getHeight() - top) / 2.0F + top), !animated);
    }



    /**
     * The switch on the block row is updated from the current flag before the unblock request goes
     * out.
     */
    private void unblockUser(DialogInterface d, int which) {
        MenuItemCell textCell = (MenuItemCell) layoutManager.findViewByPosition(blacklistRow);
        if (textCell != null) {
            textCell.showSwitch(!isBlocked);
        }
        getMessagesController().unblockUser(userId);
    }

    private void onDialogConfirmed(LoadingDialog progressDialog, Long did) throws Exception {
        showDialog(progressDialog);
    }

    /**
     * Adds the user to each chosen group. The chat id is the negated dialog id (−123 gives 123),
     * and a chat that fails checkCanOpenChat stops the loop for the rest.
     */
    private void addToGroupChats(LoadingDialog progressDialog, ArrayList<Long> dialogIds) {

        showDialog(progressDialog);

        for (Long chatId : dialogIds) {


            Bundle bundle = new Bundle();
            bundle.putBoolean("scrollToTopOnResume", true);
            bundle.putInt("chat_id", -(int) (long) chatId);
            if (!getMessagesController().checkCanOpenChat(bundle, this))
                return;

            // This fragment stops listening before posting, so its own post does not come back to
            // it.
            getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_ACTION_RESULT);
            getNotificationCenter().postNotificationName(NotificationCenter.NOTIFY_ACTION_RESULT);

            getMessagesController().addUserToChat(-(int) (long) chatId, user, null, 0, null, this);

        }
        // The loading dialog's animation restarts on the UI thread once all requests are sent.
        AndroidUtilities.runOnUIThread(progressDialog::restartAnimation);
    }


    /**
     * Runs on the UI thread: stops the delayed progress timer and closes the dialog. On success it
     * caches the returned chats and opens a group picker (dialogsType 4) that leaves them out; the
     * selection goes to addToGroupChats. On error nothing more happens.
     */
    private void showGroupPicker(Disposable d, LoadingDialog progressDialog, TLRPC.RpcError error, TLObject response) {

        d.dispose();
        progressDialog.dismiss();

        if (error == null) {
            TLRPC.ChatsResponse chatsResponse = (TLRPC.ChatsResponse) response;

            getMessagesController().putChats(chatsResponse.chats, false);

            ShareFragment fragment = new ShareFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("dialogsType", 4);
            bundle.putString("slogan", LocaleController.getString("addToGroup", R.string.addToGroup));
            bundle.putString("searchHint", LocaleController.getString("SearchGroup", R.string.SearchGroups));
            bundle.putString("sendText", LocaleController.getString("Add", R.string.Add));
            fragment.setArguments(bundle);

            ArrayList<Integer> ignoredChatIds = new ArrayList<>();

            for (TLRPC.Chat chat : chatsResponse.chats) {
                ignoredChatIds.add(chat.id);
            }
            fragment.setIgnoreChatIds(ignoredChatIds);

            UserProfileActivity instance = this;
            fragment.setSelectionCallback(e -> {
                instance.addToGroupChats(progressDialog, e);
            });
            presentFragment(fragment);
        }
    }

    /**
     * Moves the response from the network thread to the UI thread.
     */
    private void fetchAndShowGroupPicker(Disposable d, LoadingDialog progressDialog, TLObject response, TLRPC.RpcError error) {
        UserProfileActivity instance = this;
        AndroidUtilities.runOnUIThread(() -> {
            instance.showGroupPicker(d, progressDialog, error, response);
        });
    }

    /**
     * i indexes the actions list built in showCallMenu: 0 dials "+phone", 1 copies it, 2 opens the
     * in-app call screen.
     */
    private void onPhoneActionSelected(ArrayList arrayList, TLRPC.User user, DialogInterface dialogInterface, int i) {
        Integer item = (Integer) arrayList.get(i);
        if (item == 0) {
            try {
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:+" + user.phone));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getParentActivity().startActivityForResult(intent, 500);
            } catch (Exception e) {
                FileLog.e(e);
            }
        } else if (item == 1) {
            try {
                ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", "+" + user.phone);
                clipboard.setPrimaryClip(clip);
                SnackView.show(fragmentView, LocaleController.getString("phoneNumberCopied", R.string.phoneNumberCopied), SnackView.Type.COPY_TEXT);
            } catch (Exception e) {
                FileLog.e(e);
            }
        } else if (item == 2) {
            VoipHelper.openCallScreen(this, this.user);
        }
    }


    /**
     * Posts NOTIFY_SETTINGS_CHANGED after the privacy settings are saved.
     */
    private void onSettingsChanged(SettingDM  set) {
        getNotificationCenter().postNotificationName(NotificationCenter.NOTIFY_SETTINGS_CHANGED);
    }

    private static void ignoreError2(Throwable th) {
    }

    /**
     * Builds an input user from the user's id and access hash, then sends the friend request.
     */
    private void refreshUserStatus() {
        TLRPC.InputUser inputUser = new TLRPC.TL_inputUserContact();
        inputUser.user_id = user.id;
        inputUser.access_hash = user.access_hash;
        sendFriendRequest();

    }

    /**
     * Returns null for the Kotlin Unit result the callback expects.
     */
    private Unit onLoadFailed(Exception th) {
        if (BuildVars.LOGS_ENABLED)
            th.printStackTrace();
        hasMoments = false;

        return null;
    }


    /**
     * Adds one popup row for an action id: title and icon from the shared tables, red text for
     * block (7), the id kept in the tag. A click stores the id in maxHeight, closes the popup and
     * runs the action.
     */
    private void addActionRow(int id, boolean divider) {
        ActionBarMenu2 item = new ActionBarMenu2(getParentActivity());
        if (id == 7) {
            item.setColors(Theme.getColor("key_profile_delete_group_text"), Theme.getColor("key_profile_delete_group_text"));
        }
        item.setTextAndIcon(getRowTitle(id), getRowIcon(id));
        item.setTag(id);
        item.setNeedDivider(divider);
        popupLayout.addView(item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (Integer) v.getTag();
                maxHeight = id;

                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();

                if (id == 0) {
                    showMuteMenu();
                } else if (id == 2) {
                    showChatPicker();
                } else if (id == 6) {
                    shareProfile();
                } else if (id == 7) {
                    showBlockConfirm();
                } else if (id == 8) {
                    presentFragment(AndroidUtilities.createChatFragment(1, userId, 0));
                } else if (id == 9) {
                    openChat(true);
                }
            }
        });
    }

    /**
     * Sends the contact card to the given dialogs.
     */
    private void shareToUsers(ArrayList<Long> dialogIds) {
        shareWithDialogs(dialogIds, 0);
    }

    /**
     * Adds one mute choice; the second argument is used as its icon. Id 5 is preceded by an 8dp
     * grey gap, and ids other than 4 and 5 have no divider. Clicks refresh the mute button after
     * the change.
     */
    private void addMuteOption(int id, int headerColor, String text) {
        ActionBarMenu2 cell3 = new ActionBarMenu2(getParentActivity());
        cell3.setTextColor(Theme.getColor("key_010101_ffffff"));
        cell3.setTextAndIcon(text, headerColor, null);
        cell3.setTag(id);
        if (id == 5) {
            // a gray gap separates the last option from the mute durations
            View zeroPaddingView = new FrameLayout(getContext());
            zeroPaddingView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
            popupLayout.addGap(zeroPaddingView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 8));
        } else if (id != 4) {
            cell3.setNeedDivider(false);
        }
        popupLayout.addView(cell3);
        cell3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int which = (Integer) v.getTag();
                maxHeight = which;
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                if (which == 0) {
                    getMessagesController().unmuteDialog(userId);
                    actionButtons.refreshButton(0);
                } else if (which == 1) {
                    getMessagesController().muteDialogFor(userId, 60 * 2);
                    actionButtons.refreshButton(0);
                } else if (which == 2) {
                    // 3600 matches the one-hour entry and 172800 (48 hours) the two-day entry.
                    getMessagesController().muteDialogFor(userId, 60 * 60);
                    actionButtons.refreshButton(0);
                } else if (which == 3) {
                    getMessagesController().muteDialogFor(userId, 60 * 60 * 48);
                    actionButtons.refreshButton(0);
                } else if (which == 4) {
                    getMessagesController().muteDialog(userId);
                    actionButtons.refreshButton(0);
                } else if (which == 5) {
                    showCustomNotificationsDialog();
                }
            }
        });
    }

    /**
     * Non-bots get a link message (type 1), bots their contact card (type 0).
     */
    private void shareWithBotLink(ArrayList<Long> dialogIds) {
        shareWithDialogs(dialogIds, !user.bot ? 1 : 0);
    }

    /**
     * Unblocks at once when blocked; blocking goes through a confirmation that checks the flag
     * again when OK is pressed.
     */
    private void showBlockConfirm() {
        if (isBlocked) {
            getMessagesController().unblockUser(userId);
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setPositiveButton(DialogTextHelper.resolveText("AppName", R.string.AppName, builder, "AddToBlackList", R.string.AddToBlackList, "OK", R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isBlocked) {
                    getMessagesController().blockUser(userId);
                } else {
                    getMessagesController().unblockUser(userId);
                }
            }
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    /**
     * Section 0 starts a voice (1) or video (2) call; any other section hands the option to
     * performButtonAction, where Cancel's Integer.MIN_VALUE does nothing.
     */
    private void onCallOptionClicked(int section, View v, int position, int option) {
        actionBarMenu.dismiss();
        if (section == 0) {
            if (option == 1) {
                VoipHelper.startCall(currentAccount, user, getParentActivity(), getMessagesController().getUserFull(userId), 1);
            } else if (option == 2) {
                VoipHelper.startCall(currentAccount, user, getParentActivity(), getMessagesController().getUserFull(userId), 2);
            }

        } else {
            actionButtons.performButtonAction(option);
        }
    }

    /**
     * Sets the alpha of every visible button except mute (id 0); child i × 2 is button i because
     * spacers sit between buttons.
     */
    private void setChildAlphas(float res) {
        int buttonCnt = actionButtons.getVisibleCount();

        for (int i = 0; i < buttonCnt; i++) {
            int id = (Integer) actionButtons.buttonIds.get(i);
            if (id != 0)
                actionButtons.getChildAt(i * 2).setAlpha(res);
        }
    }

    /**
     * Sets canEdit, so encryptedChatCreated opens the chat, and canShowAvatar false, then calls
     * deleteContact for the user.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        canEdit = true;
        canShowAvatar = false;
        getContactsController().deleteContact(getParentActivity(), getMessagesController().getUser(userId));
    }

    /**
     * Derives headerOffset from the list: the first child's top when it is adapter position 0 and
     * not above the list's top, else 0. Example: row 0 at 300 gives 300, row 0 gone gives 0. Only
     * a change invalidates the divider and relayouts; scrollLocked suspends it.
     */
    final void checkListViewScroll() {
        if (listView.getChildCount() > 0 && !scrollLocked) {
            View child = listView.getChildAt(0);
            RecyclerView.ViewHolder holder = listView.findContainingViewHolder(child);
            int top = child.getTop();
            int position = holder != null ? holder.getAdapterPosition() : -1;
            int newOffset = top < 0 || position != 0 ? 0 : top;
            if (headerOffset != newOffset) {
                headerOffset = newOffset;
                dividerView.invalidate();
                if (animationMode != 0) {
                    // Transitions are animated only while part of the header is still showing.
                    animateTransition = headerOffset != 0.0F;
                }
                updateHeaderLayout();
            }
        }
    }

    /**
     * Asks for the full user; without a cached user nothing is requested.
     */
    private void loadUserInfo() {
        if (user == null) {
            return;
        }
        getMessagesController().loadFullUser(user, classGuid, true, null);
    }

    /**
     * Type 0 sends the contact card to each dialog, type 1 a link to the username; any other type
     * sends nothing. The loading dialog is shown first and its animation restarted at the end.
     */
    public void shareWithDialogs(ArrayList<Long> dialogIds, int type) {
        TLRPC.User fromUser = getMessagesController().getUser(userId);
        LoadingDialog loader = new LoadingDialog(getParentActivity());
        showDialog(loader);

        if (type == 0) {
            for (Long did : dialogIds) {
                getSendMessagesHelper().sendContact(fromUser, did, null, null, null);
            }
        } else if (type == 1) {
            String id = "https://" + getMessagesController().linkPrefix + "/" + fromUser.username;
            for (Long did : dialogIds) {
                getSendMessagesHelper().sendMessage(id, did, null, null, false, null, null, null);
            }
        }

        loader.restartAnimation();
    }

    public long getUserId() {
        return userId != 0 ? userId : 0;
    }

    /**
     * Shows or hides the delete button of the selection bar.
     */
    public void setFooterVisible(boolean visible) {
        if (profileHeader != null && profileHeader.getDeleteButton() != null) {
            profileHeader.getDeleteButton().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBadgeCount(int count) {
        if (profileHeader != null) {
            profileHeader.setCount(count);
        }
    }

    /**
     * Sets the user before onFragmentCreate, which then skips the cache lookup.
     */
    public void setCurrentUser(TLRPC.User u) {
        user = u;
    }

    /**
     * Hides the selection bar and leaves selection mode.
     */
    public void collapseHeader(boolean animated) {
        if (profileHeader != null) {
            profileHeader.collapse(animated);
        }
        setSelectionMode(false);
    }

    /**
     * A preview never handles back. Otherwise selection mode ends, and a media page that handles
     * the press keeps the fragment open by returning false; only then does the base class handle
     * it.
     */
    @Override
    public boolean onBackPressed() {
        if (isInPreviewMode()) {
            return false;
        }
        if (headerView != null && pages != null) {
            ViewGroup page = pages.get(headerView.viewPager.getCurrentItem());
            if (selectionMode) {
                setSelectionMode(false);
            }
            // an open page may consume the back press itself
            if (page instanceof SharedMediaLayout && ((SharedMediaLayout) page).handleBackPress()) {
                return false;
            }
        }
        return super.onBackPressed();
    }

    /**
     * Enables the extra actions only when canEnableExtraActions passes; returns this so it can be
     * chained.
     */
    public UserProfileActivity enableExtraActions() {
        if (canEnableExtraActions()) {
            extraActionsEnabled = true;
        }
        return this;
    }

    /**
     * Recomputes sizes, scrolls an expanded header back to its normal height, closes search and
     * menus, and relayouts the header 100 ms later.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateScreenSize();
        if (isActive && animationDisabled) {
            View view = layoutManager.findViewByPosition(0);
            if (view != null) {
                listView.scrollBy(0, view.getTop() - headerHeight);
            }
        }
        if (isActive) {
            restoreHeader();
        }
        if (headerView != null) {
            headerView.updateTabLayout();
        }
        if (actionBarMenu != null) {
            actionBarMenu.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        fragmentView.postDelayed(this::updateHeaderLayout, 100L);
    }

    /**
     * Returns null (no custom animation) in animation mode 0, when transitions are off or while
     * expanded. Otherwise runs animationProgress over 180 ms with a hardware layer: 0 to 1 from
     * the header height on open, 1 to 0 from the current offset on close. It starts after a 50 ms
     * delay and the callback runs at the end.
     */
    protected AnimatorSet createTransitionAnimator(boolean isOpen, Runnable callback) {
        if (animationMode == 0 || !animateTransition || animationDisabled) {
            return null;
        }else{
            AnimatorSet set = new AnimatorSet();
            set.setDuration(180);
            listView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            if (isOpen) {
                animationStart = headerHeight;
                setAnimationProgress(0);
                ArrayList<Animator> animators = new ArrayList<>();
                // The property name resolves to get/setAnimationProgress by reflection, which is
                // why those methods are marked @Keep.
                animators.add(ObjectAnimator.ofFloat(this, "animationProgress", 0, 1));
                set.playTogether(animators);
            } else {
                animationStart = headerOffset;
                ArrayList<Animator> animators = new ArrayList<>();
                animators.add(ObjectAnimator.ofFloat(this, "animationProgress", 1, 0));
                set.playTogether(animators);
            }
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    listView.setLayerType(View.LAYER_TYPE_NONE, null);
                    callback.run();
                }
            });
            set.setInterpolator(new DecelerateInterpolator());
            AndroidUtilities.runOnUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    set.start();
                }
            }, 50);
            return set;
        }
    }

    @Override
    protected void onDialogShown(Dialog dialog) {
        if(listView != null) {
            listView.invalidateViews();
        }
    }

    public void expandHeader(boolean animated) {
        if (profileHeader != null) {
            profileHeader.expand(animated);
        }
    }

    /**
     * Reads the arguments and returns false without a user id or a cached user. Otherwise it sets
     * up per-type media state, the encrypted chat, block and bot flags, starts loading full info,
     * media counts and moments, registers observers and computes rows.
     */
    @Override
    public boolean onFragmentCreate() {
        userId = arguments.getInt("user_id", 0);
        privateBanned = arguments.getBoolean("privateBanned");
        banChatId = arguments.getInt("ban_chat_id", 0);
        mergeDialogId = arguments.getLong("mergeDialogId", 0L);
        hideBlockActions = arguments.getBoolean("hideAddAndBlackList");
        arguments.getInt("chat_id", 0);
        if (userId != 0) {
            dialogId = arguments.getLong("dialog_id", 0L);
            for (int i = 0; i < dialogStates.length; i++) {
                dialogStates[i] = new DialogMessages(dialogId);
                // A dialog with low 32 bits of 0 starts from Integer.MIN_VALUE, others from
                // Integer.MAX_VALUE; photo and video starts at the end.
                dialogStates[i].boundaryIds[0] = (int) dialogId == 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
            }
            dialogStates[SharedMediaType.PHOTO_VIDEO].endReached = true;
            if (dialogId != 0L) {
                // The encrypted chat id comes from the upper 32 bits of dialogId.
                chatInfo = getMessagesController().getEncryptedChat((int) (dialogId >> 32));
            }
            if (user == null) {
                user = getMessagesController().getUser(userId);
            }
            if (user == null) {
                return false;
            }
            extraActionsEnabled = canEnableExtraActions();
            isSelf = userId == getUserConfig().getClientUserId();
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_UPDATE_INTERFACES);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_CONTACTS_LOADED);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_ENCRYPTED_CHAT_CREATED);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_ENCRYPTED_CHAT_UPDATED);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_BLOCKED_USERS_LOADED);
            getNotificationCenter().addObserver(this, NotificationCenter.botInfoDidLoad);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_USER_INFO_LOADED);
            if (chatInfo != null) {
                // New messages are only observed when there is an encrypted chat.
                getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_NEW_MESSAGES);
            }
            isBlocked = getMessagesController().blockedUsers.contains(userId);
            if (user.bot) {
                isBot = true;
                getMediaDataController().loadBotInfo(user.id, true, classGuid);
            }
            loadUserInfo();
            SharedMediaType.getInstance(currentAccount).getMediaCount(userId, SharedMediaType.FILES, classGuid, true);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_MEDIA_COUNT_LOADED);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_UPDATE_INTERFACES);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_ACTION_RESULT);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_PROFILE_UPDATED);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_PROFILE_STATE_CHANGED);
            getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_MEDIA_LOADED);
            updateRowPositions();
            loadMoments();
            return true;
        }
        return false;
    }

    /**
     * Removes every observer added in onFragmentCreate and onResume, whichever were actually
     * registered.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_UPDATE_INTERFACES);
        getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_CONTACTS_LOADED);
        getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_ENCRYPTED_CHAT_CREATED);
        getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_ENCRYPTED_CHAT_UPDATED);
        getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_BLOCKED_USERS_LOADED);
        getNotificationCenter().removeObserver(this, NotificationCenter.botInfoDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_USER_INFO_LOADED);
        getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_NEW_MESSAGES);
        getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_MEDIA_COUNT_LOADED);
        getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_ACTION_RESULT);
        getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_PROFILE_UPDATED);
        getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_PROFILE_STATE_CHANGED);
        getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_MEDIA_LOADED);
        getNotificationCenter().removeObserver(this, NotificationCenter.mediaDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.dialogUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().removeObserver(this, NotificationCenter.dismissProfile);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatDataUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.userDataUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.userStatusUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.encryptedChatCreated);
        getNotificationCenter().removeObserver(this, NotificationCenter.encryptedChatUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.blockedUsersChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.userInfoDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.userFullDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.messagesReceived);
        getNotificationCenter().removeObserver(this, NotificationCenter.chatOpenEvent);
        getNotificationCenter().removeObserver(this, NotificationCenter.openedChatChanged);
    }

    private static final int returnId = 5;
    private ActionBarMenuItem actionBarOverlay;
    private TLRPC.EncryptedChat encryptedChat;
    private boolean isLoaded;
    private boolean isDeleted;
    private int actionBarHeight2;
    boolean fadeBackground;


    private int userSaved;

    /**
     * Opens a chat at the given message. The low 32 bits pick the target (positive a user,
     * negative a chat, followed to the chat it migrated to) unless the high part is 1, which makes
     * it a chat id; a low part of 0 opens the encrypted chat named by the high part. Example:
     * dialogId −50 gives chat 50; 5 << 32 gives enc_id 5.
     */
    public void openChatAtMessage(MessageObject object){
        Bundle bundle = new Bundle();
        long dialogId = this.dialogId == 0 ? this.userId : this.dialogId;
        int mclass_id = (int) dialogId;
        int lower_id = (int) (dialogId >> 32);
        if (mclass_id != 0) {
            if (lower_id == 1) {
                bundle.putInt("chat_id", mclass_id);
            } else if (mclass_id > 0) {
                bundle.putInt("user_id", mclass_id);
            } else if (mclass_id < 0) {
                TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(-mclass_id);
                if (chat != null && chat.migrated_to != null) {
                    bundle.putInt("migrated_to", mclass_id);
                    mclass_id = -chat.migrated_to.channel_id;
                }
                bundle.putInt("chat_id", -mclass_id);
            }
        } else {
            bundle.putInt("enc_id", lower_id);
        }
        bundle.putInt("message_id", object.getId());
        presentFragment(FragmentFactory.createFragment(NotificationCenter.getInstance(currentAccount), NotificationCenter.dismissProfile, new Object[0], bundle), false, false);
    }

    /**
     * Touches inside the avatar's hit rect pass through the bar to the avatar below.
     */
    @Override
    public ActionBarView createActionBar(Context context) {
        ActionBarView actionBar = new ActionBarView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                avatarView.getHitRect(clipRect);
                if (clipRect.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                return super.onTouchEvent(event);
            }
        };
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        actionBar.setBackDrawable(new BackDrawable(false));
        actionBar.setBackEnabled(false);
        actionBar.setAnimationsEnabled(false);
        actionBar.setClipEnabled(true);
        // The bar sits under the status bar unless the status bar is hidden.
        actionBar.setStatusBarEnabled(!AndroidUtilities.isStatusBarHidden());
        return actionBar;
    }
    private Rect clipRect;

    /**
     * Registers the UI observers each time the screen resumes and reloads the user's info;
     * onFragmentDestroy removes them. Pending privacy settings are saved again.
     */
    @Override
    public void onResume() {
        super.onResume();
        getNotificationCenter().addObserver(this, NotificationCenter.mediaDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.dialogUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, NotificationCenter.dismissProfile);
        getNotificationCenter().addObserver(this, NotificationCenter.chatDataUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.userDataUpdated);
        if (userId != 0) {
            getNotificationCenter().addObserver(this, NotificationCenter.userStatusUpdated);
            getNotificationCenter().addObserver(this, NotificationCenter.encryptedChatCreated);
            getNotificationCenter().addObserver(this, NotificationCenter.encryptedChatUpdated);
            getNotificationCenter().addObserver(this, NotificationCenter.blockedUsersChanged);
            getNotificationCenter().addObserver(this, NotificationCenter.userInfoDidLoad);
            getNotificationCenter().addObserver(this, NotificationCenter.userFullDidLoad);
            getMessagesController().loadUserInfo(userId);
            if (encryptedChat != null) {
                getNotificationCenter().addObserver(this, NotificationCenter.messagesReceived);
            }
        }
        if (canShowAvatar) {
            NearbyCache.Companion.getLinks();
        }
        if (privateSettingBuilder != null) {
            applyPrivacySettings(privateSettingBuilder);
        }
    }

    /**
     * Selection mode swaps the edit item for a Cancel item with the same id 5, which the menu
     * listener sends to onBackPressed while actionBarLocked is set. Cancel's text is white when a
     * photo can show behind it.
     */
    public void setSelectionMode(boolean enable) {
        actionBarLocked = enable;
        if (actionBarButton != null) {
            if (enable) {
                if (actionBar2 == null) {
                    actionBar2 = ScreenHelper.getRightMenu().addItem(returnId, LocaleController.getString("Cancel", x260ky.m720gs.a2m0t.wz00h.R.string.Cancel));
                    actionBar2.getTextView().setTextColor(!hasUserInfo() ? Theme.getColor("actionBarDefaultIcon") : Color.WHITE);
                } else {
                    actionBar2.setVisibility(View.VISIBLE);
                }
                actionBarButton.setVisibility(View.GONE);
            } else {
                actionBarButton.setVisibility(View.VISIBLE);
                if (actionBar2 != null) {
                    actionBar2.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        super.onTransitionAnimationEnd(isOpen, backward);
        // isDeleted is set only while isRefreshing is true, which happens during a forward,
        // animated open. The end of that transition clears isRefreshing and refreshes the action
        // buttons, and lets the held notifications through.
        if (!backward && animationMode != 0 && animateTransition) {
            isRefreshing = false;
            if (isDeleted){
                updateActionBarAlpha(false);
            }
        }
        getNotificationCenter().setAnimationInProgress(false);
    }

    @Override
    protected void onTransitionAnimationStart(boolean isOpen, boolean backward) {
        // Only forward, animated opens that are not expanded set isRefreshing.
        if (!backward && animationMode != 0 && animateTransition && !animationDisabled) {
            isRefreshing = true;
        }
        // During the animation only these three notifications are delivered.
        getNotificationCenter().setAllowedNotificationsDuringAnimation(new int[]{NotificationCenter.profileClosing, NotificationCenter.dismissProfile, NotificationCenter.dialogUpdated});
        getNotificationCenter().setAnimationInProgress(true);
    }

    /**
     * Builds the screen in a fixed order. Screen sizes are computed before the title views that
     * use them, the list before the header cell that takes it, and the blur target before the blur
     * view. The first updateHeaderLayout runs before expandAnimator exists, which works because
     * headerOffset equals headerHeight here, so the branch that uses it is not taken.
     */
    @Override
    public View createView(Context context) {
        Theme.initResources(context);
        updateScreenSize();
        updateChatState();
        this.context = context;
        swipeBackEnabled = true;

        // The header starts at rest, fully shown.
        headerOffset = headerHeight;

            setupActionBar();
            updateActionBarItems(false);
            FrameLayout contentView = new NestedScrollContainer(context);
            contentView.setBackgroundColor(Theme.getColor("key_profile_bg"));
            fragmentView = contentView;

            initRecyclerView(context, contentView);
            // A nonzero value is used as the channel to look up this user's participant and add
            // the ban bar at the bottom.
            if (actionBarHeight != 0) {
                if (participant == null) {
                    TLRPC.TL_channels_getParticipant req = new TLRPC.TL_channels_getParticipant();
                    req.channel = getMessagesController().getInputChannel(actionBarHeight);
                    req.user_id = getMessagesController().getInputUser(userId);
                    getConnectionsManager().sendRequest(req, new RequestDelegate() {
                        @Override
                        public void run(final TLObject response, TLRPC.RpcError error) {
                            if (response != null) {
                                AndroidUtilities.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        participant = ((TLRPC.ChannelParticipantResponse) response).participant;
                                    }
                                });
                            }
                        }
                    });
                }

                FrameLayout frameLayout = new FrameLayout(context) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        int h = Theme.headerShadowDrawable.getIntrinsicHeight();
                        Theme.headerShadowDrawable.setBounds(0, 0, getMeasuredWidth(), h);
                        Theme.headerShadowDrawable.draw(canvas);
                        canvas.drawRect(0, h, getMeasuredWidth(), getMeasuredHeight(), Theme.headerPaint);
                    }
                };
                frameLayout.setWillNotDraw(false);
                contentView.addView(frameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 51, Gravity.BOTTOM | Gravity.LEFT));
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rights sheet closes the profile once rights change.
                        MemberRightsSheet sheet = new MemberRightsSheet(userId, actionBarHeight, null, participant != null ? participant.banned_rights : null, 1, true);
                        sheet.setDelegate(new MemberRightsSheet.Delegate() {
                            @Override
                            public void onRightsChanged(int admin, TLRPC.ChatAdminRights rights, TLRPC.ChatBannedRights banned, String rank) {
                                finishFragment();
                            }
                        });
                        presentFragment(sheet);
                    }
                });

                TextView textView1 = new TextView(context);
                textView1.setTextColor(Theme.getColor("windowBackgroundWhiteRedText"));
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView1.setGravity(Gravity.CENTER);
                textView1.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
                textView1.setText(LocaleController.getString("BanFromTheGroup", x260ky.m720gs.a2m0t.wz00h.R.string.BanFromTheGroup));
                frameLayout.addView(textView1, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, Gravity.CENTER, 0, 1, 0, 0));

                // With the ban bar the list gets 90dp top padding and 48dp at the bottom for the
                // bar.
                listView.setPadding(0, AndroidUtilities.dp(90), 0, AndroidUtilities.dp(48));
                listView.setBottomGlowOffset(AndroidUtilities.dp(48));
            } else {
                // Without it row 0 starts exactly one header height down.
                listView.setPadding(0, headerHeight, 0, 0);
            }

        addTopView(context, contentView);
        initHeader(context, contentView);

        contentView.addView(ScreenHelper);
        contentView.addView(storiesView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        createTitleViews(context, contentView);
        updateHeaderLayout();

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 1 (dragging) hides the keyboard; the lock is released once the list is not
                // settling (state 2).
                if (newState == 1) {
                    AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                }
                if (headerLocked && newState != 2) {
                    headerLocked = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Tabs pinned at the top with a media page selected → animated bar update;
                // otherwise an immediate update and search closes.
                if (headerView != null && headerView.getTop() <= 0 && isListExpanded()) {
                    updateActionBarAlpha(true);
                } else if (headerView != null) {
                    updateActionBarAlpha(false);
                    restoreHeader();
                }
                // Every scroll updates atBottom and the header offset.
                atBottom = !listView.canScrollVertically(1);
                checkListViewScroll();
            }
        });
        setupExpandAnimator();
        initMenu(contentView);
        createPopupLayout();

        // The snack bar goes last so it draws above everything.
        SnackView defualt = snackView = new SnackView(context);

        contentView.addView(defualt, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        return fragmentView;
    }

    /**
     * True while the selection bar is expanded.
     */
    public boolean isSearchActive() {
        if (profileHeader != null) return profileHeader.isExpanded();
        return false;
    }

    /**
     * Handles the notifications registered in onFragmentCreate and onResume. Most of them reload
     * the cached user, refresh the header, recompute rows and rebind the adapter.
     */
    @Override
    public void didReceivedNotification(int id, int account, final Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            user = getMessagesController().getUser(userId);
            int mask = (Integer) args[0];
            if (userId != 0) {
                // Mask bits 1, 2 and 4 rebuild everything; bit 0x400 rebinds only the call row.
                if ((mask & 2) != 0 || (mask & 1) != 0 || (mask & 4) != 0) {
                    updateProfileViews();
                    updateRowPositions();
                    adapter.notifyDataSetChanged();
                }
                if ((mask & 0x400) != 0) {
                    updateProfileViews();
                    if (adapter != null) {
                        adapter.notifyItemChanged(callRow);
                    }
                }
            }
        } else if (id == NotificationCenter.userInfoDidLoad) {
            // A fresh ChatInfo that only holds the user id from the notification.
            TLRPC.ChatInfo chat = new TLRPC.ChatInfo();
            chat.user_id = (Integer) args[0];
            if (chat.user_id == userId) {
                chatInfo2 = chat;
                updateRowPositions();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.userStatusUpdated) {
            user = getMessagesController().getUser(userId);
            updateProfileViews();
        } else if (id == NotificationCenter.dialogUpdated) {
            long dialog_id = (Long) args[0];
            long currentDialogId = dialogId;
            if (currentDialogId == 0 && userId != 0) {
                currentDialogId = userId;
            }
            // Only the visible shared media row is rebound, and handling stops there.
            if (dialog_id == currentDialogId) {
                if (listView != null) {
                    int count = listView.getChildCount();
                    for (int a = 0; a < count; a++) {
                        View child = listView.getChildAt(a);
                        RecyclerListView.ListViewHolder holder = (RecyclerListView.ListViewHolder) listView.getChildViewHolder(child);
                        int position = holder.getAdapterPosition();
                        if (position == messageRow) {
                            adapter.onBindViewHolder(holder, messageRow);
                            return;
                        }
                    }
                    return;
                }
            }
        } else if (id == NotificationCenter.encryptedChatCreated) {
            // Only reacts after onDeleteConfirmed has set canEdit.
            if (canEdit) {
                AndroidUtilities.runOnUIThread(()->onEncryptedChatCreated(args));
            }
        } else if (id == NotificationCenter.encryptedChatUpdated) {
            TLRPC.EncryptedChat chat = (TLRPC.EncryptedChat) args[0];
            if (encryptedChat != null && chat.id == encryptedChat.id) {
                encryptedChat = chat;
                updateRowPositions();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.blockedUsersChanged) {
            isBlocked = getMessagesController().blockedUsers.contains(userId);
            actionButtons.refreshButton(7);
            updateRowPositions();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.dismissProfile) {
            finishFragment();
        } else if (id == NotificationCenter.userFullDidLoad) {
            if ((int)args[0] == userId) {
                user = getMessagesController().getUser(userId);
                // Marks the load during the open transition so onTransitionAnimationEnd refreshes
                // the bar.
                if (isRefreshing){
                    isDeleted = true;
                }
                userFullInfo = getMessagesController().getUserFull(userId);
                // The view updates are posted to the UI thread.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (storiesView != null){
                            storiesView.setStories(userFullInfo.user_full.stories);
                        }
                        if (avatarView != null){
                            avatarView.setHasStories(isInContacts());
                        }
                        updateProfileViews();
                        updateRowPositions();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        } else if (id == NotificationCenter.messagesReceived) {
            long did = (Long) args[0];
            if (did == dialogId) {
                ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[1];
                for (int a = 0; a < arr.size(); a++) {
                    MessageObject object = arr.get(a);
                    if (encryptedChat != null) {
                        if (object.messageOwner.action instanceof TLRPC.TL_messageEncryptedAction && object.messageOwner.action.encryptedAction instanceof TLRPC.TL_decryptedMessageActionSetMessageTTL) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.chatDataUpdated) {
            if (user != null) {
                user = getMessagesController().getUser(userId);
            }
            updateProfileViews();

        } else if (id == NotificationCenter.userDataUpdated) {
            updateProfileViews();
            adapter.notifyDataSetChanged();
        } else if (id == NotificationCenter.mediaDidLoad) {
            long did = (Long) args[0];
            int classGuid = (Integer) args[3];
            if (classGuid == this.classGuid) {
                int type = (Integer) args[4];
                if (type == SharedMediaType.MEDIA) {
                    dialogStates[type].endReached = false;
                    dialogStates[type].messageCount = (Integer) args[1];
                    ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[2];
                    boolean isEncrypted = (int) dialogId == 0;
                    int old = 0;
                    if (did != dialogId) {
                        old = 1;
                    }
                    for (int a = 0; a < arr.size(); a++) {
                        MessageObject obj = arr.get(a);
                        dialogStates[type].addMessage(obj, false, isEncrypted);
                    }
                    dialogStates[type].sendFlags[old] = (Boolean) args[5];
                    if (old == 0 && dialogStates[type].sendFlags[old] && lastUpdateTime != 0) {
                        dialogStates[type].endReached = true;
                        SharedMediaType.getInstance(currentAccount).loadMedia(lastUpdateTime, 50, dialogStates[type].boundaryIds[1], type, true, classGuid);
                    }
                }
            }
        }
    }

    /**
     * Request 101 needs audio for a voice call, 102 camera and audio for a video call; denial
     * shows the camera message first, then the audio one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TLRPC.User user1 = getMessagesController().getUser(userId);
        if (user1 == null) {
            return;
        }
        if (getParentActivity() == null) {
            return;
        }
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                VoipHelper.startCall(currentAccount, user1, getParentActivity(), getMessagesController().getUserFull(user1.id), 1);
            } else {
                VoipHelper.showPermissionDenied(getParentActivity(), null);
            }
        } else if (requestCode == 102) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                VoipHelper.startCall(currentAccount, user1, getParentActivity(), getMessagesController().getUserFull(user1.id), 2);
            } else {
                if (getParentActivity().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    VoipHelper.showCameraDenied(getParentActivity(), null);
                } else if (getParentActivity().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    VoipHelper.showPermissionDenied(getParentActivity(), null);
                }
            }
        }
    }

    /**
     * Sets adjust-pan, then refreshes the list, sizes, tabs and header.
     */
    @Override
    public void onPause() {
        super.onPause();
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ProfileAdapter adapter1 = adapter;
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
        }
        updateScreenSize();
        if (headerView != null){
            headerView.updateTabLayout();
        }
        updateProfileViews();

        installPreDrawListener();
    }


    @Keep
    public float getAnimationProgress() {
        return animationProgress;
    }

    /**
     * Drives the open and close transition: list alpha and a 48dp slide, divider colour from
     * actionBarDefault to profile_userinfo, headerOffset = animationStart × progress, and the
     * avatar colour between the two profile colours. At 0.5 with animationStart 765 px the offset
     * is 382.
     */
    @Keep
    public void setAnimationProgress(float progress) {
        animationProgress = progress;
        listView.setAlpha(progress);

        listView.setTranslationX(AndroidUtilities.dp(48) - AndroidUtilities.dp(48) * progress);


        int color1 = Theme.getColor("profile_userinfo");
        int color2 = Theme.getColor("actionBarDefault");

        int r1 = Color.red(color2);
        int g1 = Color.green(color2);
        int b1 = Color.blue(color2);

        int r = r1 + (int) ((Color.red(color1) - r1) * progress);
        int g = g1 + (int) ((Color.green(color1) - g1) * progress);
        int b = b1 + (int) ((Color.blue(color1) - b1) * progress);
        dividerView.setBackgroundColor(Color.rgb(r, g, b));

        headerOffset = (int) (animationStart * progress);


            int color3 = AvatarDrawable.getProfileBackColorForId(userId);
            int color4 = AvatarDrawable.getProfileColorForId(userId);
            if (color3 != color4) {
                int rD = (int) ((Color.red(color3) - Color.red(color4)) * progress);
                int gD = (int) ((Color.green(color3) - Color.green(color4)) * progress);
                int bD = (int) ((Color.blue(color3) - Color.blue(color4)) * progress);
                int color = Color.rgb(rD + Color.red(color4), gD + Color.green(color4), bD + Color.blue(color4));
                avatarDrawable.setColor(color);
                avatarView.invalidate();

            }


        updateHeaderLayout();
    }




    /**
     * View types: 0 spacer, 1 info row, 2 moments album, 3 action row, 4 tabs header, 5 bottom
     * space, 6 bio or intro, 7 label cell, 10 buttons row.
     */
    class ProfileAdapter extends RecyclerListView.SelectionAdapter {


        private Context context;
        private boolean hasDivider = false;


        ProfileAdapter(Context context) {
            this.context = context;
        }


        /**
         * Fixed-height params with 16dp side margins.
         */
        private RecyclerView.LayoutParams createSpacerParams(int height){
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            return params;
        }

        private void runHeaderScroll(){
            checkListViewScroll();
        }

        /**
         * Posted so the header offset is read after the bio has relaid out.
         */
        private void scheduleProfileUpdate(){
            listView.post(()->runHeaderScroll());
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            // No row is selectable without a user. Every field compared here is treated as a row
            // position, including editContactRow, actionBarHeight2, expandedHeight and
            // avatarRight.
            return userId != 0 && (position == editContactRow || position == callRow || position == actionBarHeight2 || position == addToGroupRow || position == botSquareRow || position == lastRow ||  position == encryptedChatRow || position == linkRow || position == groupsInCommonRow || messageRow == position || position == expandedHeight || position == blacklistRow || position == addToMainPageRow || position == avatarRight || position == chatRow || position == deleteRow || position == addContactRow || position == emptyRow || position == voiceCallRow);
        }
        /**
         * Rows inside the card: first gets top corners, last bottom corners, a single row all
         * four, middle ones none. The add and block pair get top and bottom corners; any other row
         * is fully rounded. Corner radii pairs run top-left, top-right, bottom-right, bottom-left.
         */
        public Drawable getItemBackground(int position) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Theme.getColor("windowBackgroundWhite"));

            if (position == firstCardRow || position == lastCardRow) {
                if (firstCardRow == lastCardRow) {
                    drawable.setCornerRadius(AndroidUtilities.dp(16));
                } else if (position == firstCardRow) {
                    drawable.setCornerRadii(new float[]{AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), 0, 0, 0, 0});
                } else {
                    drawable.setCornerRadii(new float[]{0, 0, 0, 0, AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16)});
                }
            } else if (position >= firstCardRow && position <= lastCardRow) {
                // rows inside the card keep square corners
            } else if (position == addContactRow) {
                drawable.setCornerRadii(new float[]{AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), 0, 0, 0, 0});
            }else if (position == blacklistRow) {
                drawable.setCornerRadii(new float[]{0,0, 0,0, AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16)});
            }
            else {
                drawable.setCornerRadius(AndroidUtilities.dp(16));
            }
            return drawable;
        }


        @Override
        public int getItemCount() {
            return rowCount;
        }

        /**
         * The row numbers decide the view type; a row not listed gets a spacer.
         */
        @Override
        public int getItemViewType(int i) {
            if (i == editNoteRow || i == callRow || i == rowAddContact || i == paddingTop
                    || i == addToGroupRow
                    || i == botSquareRow
                    || i == fadeOffset
                    || i == groupsInCommonRow
                    || messageRow == i
                    || i == expandedHeight
                    || i == blacklistRow
                    || i == addToMainPageRow
                    || i == deleteRow
                    || i == chatRow
                    || i == addContactRow
                    || i == linkRow
                    || i == avatarRight
                    || i == encryptedChatRow
                    || i == headerRow) {
                return 1;
            } else if (i == lastRow) {
                // With moments off the moments row becomes a spacer.
                if (!AndroidUtilities.momentsDisabled) {
                    return 2;
                } else {
                    return 0;
                }
            } else if (i == emptyRow || i == voiceCallRow) {
                return 3;
            } else if (i == lastScrollState) {
                return 4;
            }else if (i == cachedHeaderIndex && !isLandscape) {
                return 5;
            }else if (i == actionButtonsRow) {
                return 10;
            }else if (i == bioRow || i == introRow) {
                return 6;
            }else {
                return 0;
            }
        }

        {
            // A data-set change rebuilds the action buttons in place (the user's full profile may
            // have come), because it may not rebind their row.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    if (actionButtons != null) actionButtons.buildButtons();
                }
            });
        }
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

            TLRPC.User user = getMessagesController().getUser(userId);
            switch (holder.getItemViewType()) {
                case 0:
                    // The last row gets avatarPadding (7dp), other spacers 13dp.
                    if (i == rowCount - 1) {
                        ((ShadowCell) holder.itemView).setHeight(avatarPadding);
                    } else {
                        ((ShadowCell) holder.itemView).setHeight(AndroidUtilities.dp(13));
                    }
                    break;
                case 1: {
                    InfoRowCell textCell = (InfoRowCell) holder.itemView;
                    textCell.resetViews();
                    textCell.setChecked(false);
                    textCell.setBackground(getItemBackground(i));

                    // The last card row has no divider.
                    textCell.setShowDivider(i != lastCardRow);
                    if(i == editNoteRow){
                        textCell.setLabel(LocaleController.getString("EditNote", R.string.EditNote));
                    }
                    else if (i == callRow) {
                        String text = "";
                        if (UserObject.hasPhone(user)) {
                            // The number is normalized with a leading "+" and then formatted.
                            final String value = PhoneFormatter.getInstance().normalizeNumber("+" + user.phone);
                            text = PhoneFormatter.getInstance().format(value);
                        }
                        textCell.setContentColor(Theme.getColor("mainColor"));
                        textCell.showPlainText(LocaleController.getString("MyPhoneNum", R.string.MyPhoneNum), text);
                    } else if (i == rowAddContact) {
                        String text = "";
                            if(UserObject.hasEmail(user)){
                                text = AndroidUtilities.formatEmail(user.email);
                            }
                            textCell.showPlainText(LocaleController.getString("Email", R.string.Email), text);
                    }else if (i == fadeOffset) {
                        final String text = ContactTextHelper.Companion.sourceInfo(userFullInfo).getFirst();
                        textCell.showPlainText(LocaleController.getString("emptySource", R.string.emptySource), text);
                    }else if (i == paddingTop) {
                        String text = "-";
                        if (user != null && !TextUtils.isEmpty(user.username)) {
                            text = ("@" + user.username);
                        }
                        // A handle longer than 32 characters is cut to 32 plus "...", so a
                        // 40-character handle shows 35 characters.
                        if (text.length() > 32) {
                            text = text.substring(0, 32) + "...";
                        }
                        textCell.setContentColor(Theme.getColor("mainColor"));
                        final String finalText = text;
                        textCell.showPlainText(LocaleController.getString("Username", R.string.Username), finalText);
                        textCell.setCopyable(true);

                        textCell.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    // remember where the touch went down
                                    expandProgress = motionEvent.getRawX();
                                    blurRadius = motionEvent.getRawY();
                                }
                                return false;
                            }
                        });

                    }
                    else if (i == addToGroupRow) {
                        textCell.setLabel(LocaleController.getString("addToGroup", R.string.addToGroup));
                    }else if (i == botSquareRow) {
                        BotSquareData data = BotSquareController.Companion.getInstance(
                                classGuid, currentAccount).findBotByUid(userId);

                        textCell.setLabel(data != null ? data.getAbout() : null);
                    }else if (i == groupsInCommonRow) {
                        TLRPC.UserFull userFull = getMessagesController().getUserFull(userId);
                        // A missing full user shows 0 common chats.
                        textCell.showPlainText(LocaleController.getString("GroupsInCommon", R.string.GroupsInCommon), String.format("%d", userFull != null ? userFull.common_chats_count : 0));
                    } else if (i == messageRow) {
                        textCell.setLabel(LocaleController.getString("SharedMedia", R.string.SharedMedia));
                    }
                    else if (i == blacklistRow) {
                        textCell.showIconMessage(LocaleController.getString(!isBlocked ? "AddToBlackListRow" : "DeleteUserBlockList", !isBlocked ? R.string.AddToBlackListRow : R.string.DeleteUserBlockList),
                                !isBlocked ? R.drawable.icon_info_addblacklist : R.drawable.icon_info_removeblacklist, Theme.getColor("key_profile_label_red")
                        );
                    }else if (i == addContactRow) {
                        String text = LocaleController.getString("AddFriends", R.string.AddFriends);
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        String suffix = "";
                        // With no suffix the colour span covers an empty range at the end.
                        if (friendRequestSent) {
                            suffix =
                                    "\t\t\t(" + LocaleController.getString("requestsSent",
                                            R.string.requestsSent) + ")";
                            builder.append(suffix);
                        }
                        builder.setSpan(new ForegroundColorSpan(Theme.getColor(Theme.key_requestsSentText)),
                                builder.length() - suffix.length(),
                                builder.length(), Spanned
                                .SPAN_EXCLUSIVE_EXCLUSIVE);

                        textCell.showIconMessage(builder, R.drawable.icon_info_addfriend, Theme.getColor(
                                "key_profile_label_text"));
                    }
                    else if (i == addToMainPageRow) {
                        textCell.setLabel(LocaleController.getString("AddToBMainPage", R.string.AddToBMainPage));
                    }
                    else if (i == expandedHeight) {
                        long did = 0;
                        if (dialogId != 0) {
                            did = dialogId;
                        } else if (userId != 0) {
                            did = userId;
                        }
                        textCell.setLabel(LocaleController.getString("ProfileMessageNotifications", R.string.ProfileMessageNotifications));
                    } else if (i == deleteRow) {
                        int ttl = getMessagesController().getEncryptedChat((int) (dialogId >> 32)).ttl;
                        if (ttl == 0) {
                            LocaleController.getString("ShortMessageLifetimeForever", R.string.ShortMessageLifetimeForever);
                        } else {
                            LocaleController.formatTtl(ttl);
                        }
                        textCell.setLabel(LocaleController.getString("MessageLifetime", R.string.MessageLifetime));
                    } else if (i == chatRow) {
                        EncryptionKeyHelper helper = new EncryptionKeyHelper();
                        helper.show(getMessagesController().getEncryptedChat((int) (dialogId >> 32)));
                        textCell.setLabel(LocaleController.getString("EncryptionKey", R.string.EncryptionKey));
                    }else if (i == encryptedChatRow){
                        textCell.setLabel(LocaleController.getString("StartEncryptedChat", R.string.StartEncryptedChat));
                    }else if (i == avatarRight) {
                        textCell.setLabel(LocaleController.getString("Share", R.string.Share));
                    }
                    else if (i == headerRow){
                        textCell.setContentColor(Theme.getColor("mainColor"));
                        textCell.setCopyable(true);
                        textCell.showPlainText(LocaleController.getString("NickName", R.string.NickName),
                                UserProfileActivity.this.userFullInfo.userNameInfo.getFirstName() + UserProfileActivity.this.userFullInfo.userNameInfo.getLastName());
                    }
                    break;
                }
                case 2:{
                    AlbumCellView albumCellView = (AlbumCellView) holder.itemView;
                    // hasDivider is false for the first bind, true for every later one.
                    albumCellView.loadAlbum(LocaleController.getString("MomentsNew", R.string.MomentsNew), userId, hasDivider);
                    hasDivider = true;
                    break;
                }

                case 3:{
                    ActionRowView actionRowView = (ActionRowView) holder.itemView;
                    if (i == addContactRow) {
                        Drawable icon = ContextCompat.getDrawable(context, R.drawable.icon_info_add_contact);
                        Theme.setDrawableColor(icon, Theme.getColor("actionBarDefaultIcon"));
                        actionRowView.setIconAndText(icon,
                                LocaleController.getString("Add_Contact", R.string.Add_Contact));
                    } else if (i == emptyRow) {
                        Drawable icon = ContextCompat.getDrawable(context, R.drawable.icon_info_send_message);
                        Theme.setDrawableColor(icon, Theme.getColor("actionBarDefaultIcon"));
                        actionRowView.setIconAndText(icon,
                                LocaleController.getString("profileSendMessage", R.string.profileSendMessage));
                    } else if (i == voiceCallRow) {
                        Drawable icon = ContextCompat.getDrawable(context,
                                R.drawable.icon_info_voice_video_call);
                        Theme.setDrawableColor(icon, Theme.getColor("actionBarDefaultIcon"));
                        actionRowView.setIconAndText(icon,
                                LocaleController.getString("profileVoiceCall", R.string.profileVoiceCall));
                    }
                    break;
                }

                case 6: {
                    ExpandableBioView bioView = (ExpandableBioView) holder.itemView;
                    bioView.setBackground(getItemBackground(i));
                    bioView.setExpandListener(() -> scheduleProfileUpdate());
                    if (i == bioRow) {
                        String about = userFullInfo.user_full.about;
                        bioView.setTitle(LocaleController.getString("UserBio", R.string.UserBio));
                        bioView.setText(about);
                        if (introRow != -1) {
                            bioView.setShowDivider(Boolean.TRUE);
                        } else {
                            bioView.setShowDivider(Boolean.FALSE);
                        }
                    } else if (i == introRow) {
                        String introduction = userFullInfo.user_full.introduction;
                        bioView.setTitle(LocaleController.getString("UserIntro", R.string.UserIntro));
                        bioView.setText(introduction);
                    }
                    break;
                }

                case 7: {
                    TextLabelCell textLabelCell = (TextLabelCell) holder.itemView;
                    textLabelCell.getLeftText().setSelected(false);
                    break;
                }
                case 10:{
                    actionButtons = (ActionButtonsLayout) holder.itemView;
                    actionButtons.buildButtons();
                }
                default:
                    break;
            }
        }

        /**
         * Creates each row view; the tabs header is a single instance moved between parents.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            switch (i) {

                case 1:{
                    view = new InfoRowCell(context);
                    view.setLayoutParams(createSpacerParams(AndroidUtilities.dp(61)));
                }
                break;
                case 2:
                    view = new AlbumCellView(context);

                    view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10),
                            Theme.getColor("key_profile_container_bg")));
                    RecyclerView.LayoutParams layoutParams =
                            new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(6));
                    view.setLayoutParams(layoutParams);
                    break;
                case 3:{
                        view = new ActionRowView(context);
                        view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(AndroidUtilities.scaled(98))));
                }
                break;
                case 0:{
                    view = new ShadowCell(context);
                    view.setBackgroundColor(Theme.getColor("key_profile_bg"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(12)));
                }
                break;
                case 4:{
                    if (headerView == null) {
                        headerView = new HeaderLayout(context);
                        headerView.setupTabs(context);
                    }
                    // A view can only have one parent, so the header is detached before the list
                    // takes it.
                    if (headerView.getParent() != null) {
                        ((ViewGroup) headerView.getParent()).removeView(headerView);
                    }
                    view = headerView;
                }
                break;
                case 5:{
                    view = new View(context);
                    // Leaves room under the rows: screen height minus bar, header, 170 scaled dp
                    // and 10dp.
                    float bottomSpace = AndroidUtilities.getDisplayMetrics(getParentActivity()).heightPixels - actionBar.getBarHeight()  - headerHeight  - AndroidUtilities.dp(AndroidUtilities.scaled(170)) - AndroidUtilities.dp(10);

                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) bottomSpace));
                }
                break;
                case 6:{
                    view = new ExpandableBioView(context);
                    ((ExpandableBioView) view).setCanExpand(true);

                    ((ExpandableBioView) view).getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaled(30));

                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));

                    RecyclerView.LayoutParams layo =
                            new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layo.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);

                    view.setLayoutParams(layo);
                }
                break;
                case 7:{
                    view = new TextLabelCell(context);
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));

                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                break;
                case 10:{
                    view = new ActionButtonsLayout(context);
                    view.setLayoutParams(createSpacerParams(AndroidUtilities.dp(58)));
                }break;
                default: {
                    view = new View(context);

                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }
        /**
         * footerAttached follows whether the tabs row is on screen; nested scrolling only acts
         * while it is.
         */
        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (holder.itemView == headerView) {
                footerAttached = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (holder.itemView == headerView) {
                footerAttached = false;
            }
        }

        /**
         * Label row with a bottom line; the title is centred vertically and inset from the left by
         * an amount that depends on the interface language.
         */
        class DetailsCell extends FrameLayout {
            TextView titleView;

            public DetailsCell(Context context) {
                super(context);
                titleView = new TextView(ProfileAdapter.this.context);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

                addView(titleView, org.normebex.ui.components.LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
                View line = new View(context);
                line.setBackgroundColor(Theme.getColor("key_global_divider"));
                addView(line, org.normebex.ui.components.LayoutHelper.createFrameAligned(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM));

            }

            public void setContent(Drawable leftDrawable, String content) {
                if (!TextUtils.isEmpty(content)) {
                    titleView.setText(content);
                }
                if (leftDrawable != null) {
                    titleView.setCompoundDrawablePadding(AndroidUtilities.dp(10));
                    leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
                    titleView.setCompoundDrawables(leftDrawable, null, null, null);

                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);

                if (titleView != null) {
                    final int l;

                    // the left inset of the title depends on the interface language
                    if (!LocaleController.getCurrentLanguageName().equals("English"))
                        l = ActionBarDimens.centeredTop(90.0f, getMeasuredWidth(), 2);
                    else
                        l = ActionBarDimens.centeredTop(132.0f, getMeasuredWidth(), 2);

                    final int t;

                    t = (getMeasuredHeight() - titleView.getMeasuredHeight()) / 2;

                    titleView.layout(l, t, l + right - left, (getMeasuredHeight() + titleView.getMeasuredHeight()) / 2);
                }
            }
        }
    }
    private int editNoteRow;
    private int actionButtonsRow;
    private int lastSectionRow;
    private int fadeOffset;
    private float blurRadius;
    private boolean isReady;
    private boolean footerAttached;

    private ChatsView chatsView;
    private int revealX;
    private boolean searching;
    private boolean searchWas;
    private float collapseProgress;
    private int revealY;

    /**
     * Paged list of chats in common. The first request fetches 50, later ones 100 from the last
     * chat's id. A short or empty page marks the end: a request of 100 that returns 37 ends
     * paging.
     */
    private class ChatsView extends FrameLayout {
        private ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        private RecyclerView chatsList;
        private ChatsAdapter adapter;
        private LinearLayoutManager layoutManager;
        private boolean isLoading;
        private boolean isEndReached;

        public ChatsView(@NonNull Context context) {
            super(context);
            setBackgroundColor(Theme.getColor("key_profile_container_bg"));
            chatsList = new RecyclerView(context);
            layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            chatsList.setLayoutManager(layoutManager);
            adapter = new ChatsAdapter();
            chatsList.setAdapter(adapter);
            chatsList.setOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int visibleItemCount = firstVisibleItem == RecyclerView.NO_POSITION ? 0
                            : Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
                    if (visibleItemCount > 0) {
                        int totalItemCount = adapter.getItemCount();
                        // The next page is requested when the last visible row is within 5 of the
                        // end.
                        if (!isEndReached && !isLoading && !chats.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                            // Calculate the offset for the next page
                            int nextOffset = chats.get(chats.size() - 1).id;
                            loadChats(nextOffset, 100);
                        }
                    }
                }
            });
            addView(chatsList, org.normebex.ui.components.LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            loadChats(0, 50);
        }

        private void loadChats(int offsetId, int limit) {
            // A request already in flight blocks another.
            if (isLoading)
                return;
            isLoading = true;

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            TLRPC.ChatHistoryRequest req = new TLRPC.ChatHistoryRequest();
            req.user_id = getMessagesController().getInputUser(user.id);
            if (req.user_id instanceof TLRPC.TL_inputUserEmpty)
                return;
            req.limit = limit;
            req.max_id = offsetId;
            int reqId = getConnectionsManager().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, final TLRPC.RpcError error) {
                    org.normebex.messenger.AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                TLRPC.ChatsResponse res = (TLRPC.ChatsResponse) response;
                                getMessagesController().putChats(res.chats, false);
                                // An error also ends paging.
                                isEndReached = res.chats.isEmpty() || res.chats.size() != limit;
                                chats.addAll(res.chats);
                            } else {
                                isEndReached = true;
                            }
                            // Once any chats exist, the chats page is added to the tabs, loading
                            // ends and the list refreshes.
                            if (chats.size() > 0) {
                                if (headerView != null)
                                    headerView.addPages();
                                isLoading = false;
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
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Chats first, then a loading row while more may follow, then a closing shadow row.
         */
        private class ChatsAdapter extends RecyclerView.Adapter {

            @Override
            @NonNull
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view;
                switch (viewType) {
                    case 0:
                        view = new ChatHeaderView(context);
                        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44)));
                        break;
                    case 1: {
                        view = new LoadingCell(context, null);
                        view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                        break;
                    }
                    default: {
                        view = new ProfileCell(context);
                        view.setBackgroundDrawable(Theme.getThemedDrawable(context, R.drawable.greydivider_bottom, Theme.getColor("windowBackgroundGrayShadow")));
                        break;
                    }
                }
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                if (holder.getItemViewType() != 0)
                    return;
                ChatHeaderView chatHeaderView = (ChatHeaderView) holder.itemView;
                final TLRPC.Chat chat = chats.get(position);
                chatHeaderView.setChat(chat);
                // A tap opens the chat in place of the profile, after checkCanOpenChat.
                chatHeaderView.setOnClickListener(v -> {
                    Bundle args = new Bundle();
                    args.putInt("chat_id", chat.id);
                    if (!getMessagesController().checkCanOpenChat(args, UserProfileActivity.this)) {
                        return;
                    }
                    getNotificationCenter().addObserver(UserProfileActivity.this, NotificationCenter.openedChatChanged);
                    getNotificationCenter().postNotificationName(NotificationCenter.openedChatChanged);
                    presentFragment(new ChatActivity(args), true);
                });
            }

            @Override
            public int getItemViewType(int position) {
                if (position < chats.size())
                    return 0;
                else if (!isEndReached && position == chats.size())
                    return 1; // loading view
                return 2;
            }

            /**
             * Examples: 10 chats with more to come → 12 rows; at the end → 11; no chats → 0.
             */
            @Override
            public int getItemCount() {
                int count = chats.size();
                if (!chats.isEmpty()) {
                    count++; // closing shadow row below the chats
                    if (!isEndReached)
                        count++; // loading row while more chats may follow
                }
                return count;
            }
        }
    }

    /**
     * The tabs header: a tab strip over a pager of pages. tabTitles index 0 is groups, 1 stories,
     * 2..7 media types. setupTabs makes six media pages with tabs 2..7; addPages puts the chats
     * page first and adds tab 0, giving seven tabs for seven pages.
     */
    class HeaderLayout extends LinearLayout {
        private ViewPager viewPager;
        private TabLayout tabLayout;
        private final String[] tabTitles = {
                LocaleController.getString("", R.string.Group),
                LocaleController.getString("Story", R.string.Story),
                LocaleController.getString("MediaVideo", R.string.MediaVideo),
                LocaleController.getString("MediaPhoto", R.string.MediaPhoto),
                LocaleController.getString("MediaDocument", R.string.MediaDocument),
                LocaleController.getString("MediaMusic", R.string.MediaMusic),
                LocaleController.getString("MediaAudio", R.string.MediaAudio),
                LocaleController.getString("MediaLink", R.string.MediaLink)
        };
        private TabsPagerAdapter pagerAdapter;

        public HeaderLayout(@NonNull Context context) {
            super(context);
            View headerLayout = LayoutInflater.from(context).inflate(R.layout.layout_groupinfo_bottom, this, false);
            viewPager = headerLayout.findViewById(R.id.group_viewpager);
            tabLayout = headerLayout.findViewById(R.id.group_tablayout);
            headerLayout.findViewById(R.id.divider).setBackgroundColor(Theme.getColor("key_profile_divider"));
            setBackgroundColor(Theme.getColor("key_profile_container_bg"));

            addView(headerLayout, org.normebex.ui.components.LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        }

        // puts the chats page first once there are chats to show
        private void addPages() {
            // The chats page is only added once.
            if (pages.contains(chatsView))
                return;
            pages.add(0, chatsView);
            // Setting the adapter again makes the pager read the new page count.
            viewPager.setAdapter(pagerAdapter);
            tabLayout.removeAllTabs();
            for (int tabIndex : new int[]{0, 2, 3, 4, 5, 6, 7}) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tabTitles[tabIndex]);
                tabLayout.addTab(tab);
            }
        }

        private View createTabView(String tabText) {
            TextView textView = new TextView(getContext());
            textView.setText(tabText);
            textView.setGravity(Gravity.CENTER); // Center align text
            textView.setTextColor(Theme.getColor("key_group_tab_textNormal")); // Set initial color
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(26));

            textView.setBackgroundColor(Color.RED);
            return textView;
        }

        /**
         * Six tabs, titles 2..7, one per media page.
         */
        private void addMediaTabs() {
            tabLayout.removeAllTabs();
            for (int i = 0; i < 6; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tabTitles[i + 2]);
                tabLayout.addTab(tab);
            }
        }

        /**
         * The media page's list, or the chats list for any other page.
         */
        public RecyclerView getCurrentRecyclerView() {
            int index = viewPager.getCurrentItem();
            ViewGroup tab = pages.get(index);
            if (tab instanceof SharedMediaLayout)
                return ((SharedMediaLayout) tab).getChatRecycler();
            else {
                return chatsView.chatsList;
            }
        }

        /**
         * Sets up the indicator and colours, builds the six media pages for this dialog (falling
         * back to userId), binds the pager and tabs, then replaces the auto tabs with
         * addMediaTabs.
         */
        public void setupTabs(Context context) {
            GradientDrawable drawable = new GradientDrawable();
            float cornerRadius = AndroidUtilities.dp(3);
            float[] cornerRadii = new float[]{cornerRadius, cornerRadius, cornerRadius,
                    cornerRadius, 0, 0, 0, 0};
            drawable.setCornerRadii(cornerRadii);

            tabLayout.setSelectedTabIndicatorColor(Theme.getColor("key_group_tab_textSelected"));
            tabLayout.setSelectedTabIndicator(drawable); // Custom selector drawable
            tabLayout.setSelectedTabIndicatorHeight(AndroidUtilities.dp(3));
            tabLayout.setTabTextColors(Theme.getColor(Theme.KEY_TAB_TEXT_NORMAL), Theme.getColor("mainColor")); // Initial text color

            Bundle args = new Bundle();
            args.putLong("dialog_id", dialogId != 0 ? dialogId : userId);
            args.putInt("classGuid", classGuid);
            args.putBoolean("showSearch", false);

            pages.clear();
            chatsView = new ChatsView(context);
            SharedMediaLayout sharedMediaLayout = new SharedMediaLayout(context, args, SharedMediaType.VIDEO, UserProfileActivity.this);
            SharedMediaLayout photoPage = new SharedMediaLayout(context, args, SharedMediaType.PHOTO, UserProfileActivity.this);
            SharedMediaLayout documentPage = new SharedMediaLayout(context, args, SharedMediaType.DOCUMENTS, UserProfileActivity.this);
            SharedMediaLayout musicPage = new SharedMediaLayout(context, args, SharedMediaType.MUSIC, UserProfileActivity.this);
            SharedMediaLayout audioPage = new SharedMediaLayout(context, args, SharedMediaType.AUDIO, UserProfileActivity.this);
            SharedMediaLayout linksPage = new SharedMediaLayout(context, args, SharedMediaType.LINKS, UserProfileActivity.this);


            pages.add(sharedMediaLayout);
            pages.add(photoPage);
            pages.add(documentPage);
            pages.add(musicPage);
            pages.add(audioPage);
            pages.add(linksPage);

            for (int i=0;i<pages.size();i++) {
                if (pages.get(i) instanceof SharedMediaLayout) {
                    ((SharedMediaLayout) pages.get(i)).updateAdapter();
                }
            }

            pagerAdapter = new TabsPagerAdapter(); // Custom adapter to handle each tab
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            addMediaTabs();
            tabLayout.setTabIndicatorFullWidth(false); // Set tab indicators to not match the width of tab text
            updateTabLayout();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    setPageIndex(tab.getPosition());

                    ViewGroup currentTabView = getCurrentTabView();
                    boolean isMediaContentType = false;
                    lastTabCount = tab.getPosition();
                    // The selected position is saved in lastTabCount for updateTabLayout.
                    tabLayout.getTabAt(lastTabCount).select();
                    if (headerView != null && headerView.getTop() == 0) {
                        if (currentTabView instanceof SharedMediaLayout) {
                            isMediaContentType = ((SharedMediaLayout) currentTabView).isMediaContentType();
                        }
                        onTabShown();
                        restoreHeader();
                        updateActionBarAlpha(isMediaContentType);
                    }
                    // Each selection refreshes that media page's adapter.
                    if (currentTabView instanceof SharedMediaLayout) {
                        ((SharedMediaLayout) currentTabView).updateAdapter();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Leaving a media page clears its selection and search and exits selection
                    // mode.
                    ViewGroup currentTabView = pages.get(tab.getPosition());
                    if (currentTabView instanceof SharedMediaLayout) {
                        ((SharedMediaLayout) currentTabView).clearSelection();
                        ((SharedMediaLayout) currentTabView).closeSearch();
                        setSelectionMode(false);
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
        }

        /**
         * Fixed tabs in landscape, scrollable in portrait; the saved tab is selected again.
         */
        public void updateTabLayout() {
            if (tabLayout != null) {
                tabLayout.setTabGravity(0);
                tabLayout.setTabMode(isLandscape ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);

                tabLayout.getTabAt(UserProfileActivity.this.lastTabCount).select();
            }
        }

        /**
         * The header fills the screen below the bar. Portrait: real height minus bar, status bar
         * and navigation bar, e.g. 2400 − 240 − 126 = 2034. Landscape: display height minus the
         * bar's total height.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h;
            if (isLandscape) {
                h = AndroidUtilities.displaySize.y - actionBar.getTotalHeight();
            } else {
                h = ActionBarView.getActionBarHeight() + (actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0);
                int navBarHeight = AndroidUtilities.hasNavigationBar(context) ? AndroidUtilities.getNavigationBarHeight(context) : 0;
                h = AndroidUtilities.getRealScreenSize(currentAccount).heightPixels - h - navBarHeight;
            }
            setMeasuredDimension(w, h);
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child == null || child.getVisibility() == GONE) {
                    continue;
                }
                measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY), 0);
            }
        }

        /**
         * Serves the pages list; a page is detached from any old parent before being added.
         */
        private class TabsPagerAdapter extends PagerAdapter {

            public TabsPagerAdapter() {
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View tab = pages.get(position);
                if (tab.getParent() != null)
                    ((ViewGroup) tab.getParent()).removeView(tab);
                container.addView(tab);
                return tab;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        }
    }

    private int savedScrollOffset;
    int nestedScrollState;

    /**
     * A row of action buttons, up to 4 (5 when "open chat", id 4, is present), separated by 10dp
     * spaces. Extra ids go behind an overflow button (id 3). The ids are shared with getRowIcon,
     * getRowTitle and performButtonAction.
     */
    private class ActionButtonsLayout extends LinearLayout {
        public static final int BUTTON_ACTION_0 = 0;
        public static final int BUTTON_ACTION_1 = 1;
        public static final int BUTTON_ACTION_2 = 2;
        public static final int BUTTON_ACTION_3 = 3;
        public static final int BUTTON_ACTION_4 = 4;
        public static final int BUTTON_ACTION_5 = 5;
        public static final int BUTTON_ACTION_6 = 6;
        public static final int BUTTON_ACTION_7 = 7;
        public static final int BUTTON_ACTION_8 = 8;
        public static final int BUTTON_ACTION_9 = 9;
        public static final int BUTTON_ACTION_10 = 10;

        public static final int DEFAULT_MAX_BUTTONS = 4;

        public static final int MAX_BUTTONS_LIMIT = 4;

        private int maxVisibleButtons = DEFAULT_MAX_BUTTONS;

        private float buttonScale = 1.f;

        private boolean isSelected = false;

        public GradientDrawable backgroundDrawable;
        private int buttonColor;

        private ArrayList<Integer> buttonIds = new ArrayList<>();
        private ArrayList<Integer> extraButtonIds = new ArrayList<>();

        private ArrayList<ActionButton> buttons = new ArrayList<>();

        public ActionButtonsLayout(Context context) {
            super(context);
            backgroundDrawable = new GradientDrawable();
            buttonColor = Theme.getColor("mainColor");
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            backgroundDrawable.setCornerRadius(AndroidUtilities.dp(16));
            setPadding(
                    DrawableUtils.applyColorAndGetPadding(
                            "windowBackgroundWhite",
                            backgroundDrawable, 16),
                    AndroidUtilities.dp(10),
                    AndroidUtilities.dp(16),
                    AndroidUtilities.dp(16)
            );
        }

        private void updateButtons() {

            // Once raised to 5 the limit stays 5 for this layout.
            if(buttonIds.contains(BUTTON_ACTION_4)) {
                maxVisibleButtons = 5;
            }

            // the overflow button takes the last visible slot
            if (buttonIds.size() > maxVisibleButtons) {
                // Example with limit 4: [0,9,2,6,8,7] becomes [0,9,2,3,6,8,7]; 0, 9, 2 and 3 show
                // and 6, 8, 7 go to the popup.
                buttonIds.add(maxVisibleButtons - 1, BUTTON_ACTION_3);
            }

            int toRender = getVisibleCount();

            removeAllViews();
            buttons.clear();

            for (int i = 0; i < toRender; i++) {
                ActionButton button = new ActionButton(getContext());
                button.bind(buttonIds.get(i));
                button.setBackground(backgroundDrawable);
                button.setTintColor(buttonColor);
                button.setOnClickListener(v -> handleButtonClick(button, v));

                LayoutParams params = LayoutHelper.createLinearWeighted(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, 1f
                );
                addView(button, params);
                buttons.add(button);
                // A space between buttons puts button k at child index 2k, which refreshButton and
                // the mute and overflow lookups rely on.
                if (i != toRender - 1) {
                    addView(new Space(getContext()), LayoutHelper.createLinear(10, LayoutParams.WRAP_CONTENT));
                }
            }

            if (UserProfileActivity.this.popupWindow != null
                    && UserProfileActivity.this.popupWindow.isShowing()) {
                // While the popup shows from a pinned header, its first item follows whether the
                // user is a contact.
                if (isHeaderPinned) {
                    if (!!getContactsController().isContact(userId)) {
                        UserProfileActivity.this.popupLayout.getItemAt(0).setVisibility(View.GONE);
                    } else {
                        UserProfileActivity.this.popupLayout.getItemAt(0).setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        private int getVisibleCount() {
            return Math.min(buttonIds.size(), maxVisibleButtons);
        }

        private void handleButtonClick(ActionButton button, View v) {
            onButtonClicked(
                    button
            );
        }

        /**
         * A 20dp icon over an 11sp label, both tinted. getId and setId are overridden to keep the
         * action id, and binding −1 hides and disables the button.
         */
        class ActionButton extends LinearLayout {
            private int buttonId;
            public ImageView iconView;
            public TextView labelView;
            private GradientDrawable cornerDrawable;

            public int tintColor = Theme.getColor(Theme.key_profileActionButton);

            public ActionButton(Context context) {
                super(context);
                cornerDrawable = new GradientDrawable();
                cornerDrawable.setCornerRadius(AndroidUtilities.dp(10));

                setOrientation(VERTICAL);
                setGravity(Gravity.CENTER);
                iconView = new ImageView(context);
                iconView.setColorFilter(tintColor);
                addView(iconView, LayoutHelper.createLinear(20, 20));

                labelView = new TextView(context);
                labelView.setGravity(Gravity.CENTER);
                labelView.setMaxLines(1);
                labelView.setEllipsize(TextUtils.TruncateAt.END);
                labelView.setTextSize(11);
                labelView.setTextColor(tintColor);
                addView(labelView, LayoutHelper.createLinearWithMargins(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL, 0, 4, 0, 0));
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

            public void bind(int buttonId) {
                setId(buttonId);
                if (buttonId != -1) {
                    if (getVisibility() != View.VISIBLE) {
                        setVisibility(View.VISIBLE);
                        setEnabled(true);
                    }

                    setIconAndLabel(
                            getRowIcon(buttonId),
                            getRowTitle(buttonId));
                } else {
                    setVisibility(View.INVISIBLE);
                    setEnabled(false);
                }
            }

            /**
             * Gives the button its own rounded background and tints icon and label.
             */
            public void applyColors(int backgroundColor, int textColor) {
                cornerDrawable.setColor(backgroundColor);
                tintColor = textColor;
                setBackground(cornerDrawable);
                setTintColor(textColor);
            }

            @Override
            public int getId() {
                return buttonId;
            }

            @Override
            public void setId(int id) {
                this.buttonId = id;
            }

            @Override
            public void setOnClickListener(@Nullable View.OnClickListener l) {
                super.setOnClickListener(l);
            }
        }

        public int computeButtonsWidth() {
            int visible = getVisibleCount();
            int singleMax = AndroidUtilities.dp(30);
            int maxWidth = singleMax * visible;
            return SizeUtils.computeScaledDimension(
                    6,
                    getVisibleCount() * 2,
                    maxWidth);
        }

        /**
         * Returns everything after index 3 when an overflow exists, else an empty list; the same
         * list object is cleared and reused on each call.
         */
        public ArrayList<Integer> getExtraButtonIds() {
            extraButtonIds.clear();
            if (!buttonIds.contains(BUTTON_ACTION_3)) {
                return extraButtonIds;
            } else {
                for (int i = 0; i < buttonIds.size(); i++) {
                    if (i > DEFAULT_MAX_BUTTONS - 1) {
                        extraButtonIds.add(buttonIds.get(i));
                    }
                }
                return extraButtonIds;
            }
        }

        private void onButtonClicked(ActionButton view) {
            // Taps are ignored while the icon is scaled below 0.8.
            if (view.iconView.getScaleX() < 0.8) {
                return;
            }
            performButtonAction(view.buttonId);
        }

        /**
         * Runs an action id and returns whether it matched: 0 mute, 1 add, 2 share, 3 overflow, 4
         * chat, 5 voice, 6 secret chat, 7 block, 8 report, 9 search, 10 video.
         */
        private boolean performButtonAction(int id) {
            switch (id) {
                case BUTTON_ACTION_0:
                    UserProfileActivity.this.showMuteMenu();
                    return true;
                case BUTTON_ACTION_1:
                    UserProfileActivity.this.refreshUserStatus();
                    return true;
                case BUTTON_ACTION_2:
                    UserProfileActivity.this.showChatPicker();
                    return true;
                case BUTTON_ACTION_3:
                    // buttons alternate with spacers, hence the doubled index
                    ActionButton extraButton = (ActionButton) actionButtons
                            .getChildAt(buttonIds.indexOf(BUTTON_ACTION_3) * 2);
                    applySelection(extraButton);
                    return true;
                case BUTTON_ACTION_4:
                    openChat(false);
                    return true;
                case BUTTON_ACTION_5:
                    VoipHelper.startCall(
                            UserProfileActivity.this.getCurrentAccount(),
                            UserProfileActivity.this.user,
                            UserProfileActivity.this.getParentActivity(),
                            getMessagesController().getUserFull(userId),
                            1
                    );
                    return true;
                case BUTTON_ACTION_6:
                    startSecretChat();
                    return true;
                case BUTTON_ACTION_7:
                    showBlockConfirm();
                    return true;
                case BUTTON_ACTION_8:
                    presentFragment(AndroidUtilities.createChatFragment(1, userId, 0));
                    return true;
                case BUTTON_ACTION_9:
                    openChat(true);
                    return true;
                case BUTTON_ACTION_10:
                    VoipHelper.startCall(
                            UserProfileActivity.this.getCurrentAccount(),
                            UserProfileActivity.this.user,
                            UserProfileActivity.this.getParentActivity(),
                            getMessagesController().getUserFull(userId),
                            2
                    );
                    return true;

            }
            return false;
        }

        /**
         * Chooses the ids for this user, then lays them out. Example: a contact with no chat on
         * the stack, calls available, not blocked, no encrypted chat → [4,5,10,9,2,6,8,7]; with
         * the limit at 5 this becomes [4,5,10,9,3,2,6,8,7], showing the first five.
         */
        public void buildButtons() {
            buttonIds.clear();
            // && binds tighter than ||: normal mode with no email row, or a creator participant
            // with one.
            if (!isEditingMode && rowAddContact == -1 || isSpecialPeer() && rowAddContact != -1) {
                if (UserObject.isUserSelf(user)) {
                    buttonIds.add(BUTTON_ACTION_4);
                    buttonIds.add(BUTTON_ACTION_0);
                    buttonIds.add(BUTTON_ACTION_9);
                    updateButtons();
                    return;
                }
                if (isSpecialPeer() && rowAddContact != -1) {
                    if (!user.bot && !isBlocked && canCall) {
                        buttonIds.add(BUTTON_ACTION_0);
                    }
                    if (user.contact && chatInfo == null) {
                        buttonIds.add(BUTTON_ACTION_6);
                    }
                    if (blacklistRow == -1) {
                        buttonIds.add(BUTTON_ACTION_7);
                    }
                    buttonIds.add(BUTTON_ACTION_8);
                    updateButtons();
                    return;
                }
                TLRPC.TLUserFull userFull;
                userFull = getMessagesController().getUserFull(userId);

                if (!canCall) {
                    // With the open chat being the encrypted chat with this user, calls replace
                    // the open-chat button.
                    if (bottomRow == user.id) {
                        if ((userFull == null || userFull.phone_calls_available)
                                && (!isBlocked || user.contact)) {
                            buttonIds.add(BUTTON_ACTION_5);
                            buttonIds.add(BUTTON_ACTION_10);
                        }
                    } else {
                        buttonIds.add(BUTTON_ACTION_4);
                    }
                    if (buttonIds.contains(BUTTON_ACTION_4)
                            && (userFull == null
                            || userFull.phone_calls_available)
                            && (!isBlocked || user.contact)) {
                        buttonIds.add(BUTTON_ACTION_5);
                        buttonIds.add(BUTTON_ACTION_10);
                    } else if (!isBlocked) {
                        buttonIds.add(BUTTON_ACTION_0);
                    }
                } else {
                    // With canCall, blocked non-contacts get no chat button.
                    if (!isBlocked || user.contact) {
                        buttonIds.add(BUTTON_ACTION_4);
                    }
                    if ((userFull != null && userFull.phone_calls_available)
                            && (!isBlocked || user.contact)) {
                        buttonIds.add(BUTTON_ACTION_5);
                        buttonIds.add(BUTTON_ACTION_10);
                    }
                    if (!user.bot && !isBlocked
                            && getMessagesController().dialogs_dict.containsKey((long) userId)) {
                        buttonIds.add(BUTTON_ACTION_0);
                    }
                }
                if (chatInfo == null) {
                    buttonIds.add(BUTTON_ACTION_9);
                }
                if (user.contact) {
                    buttonIds.add(BUTTON_ACTION_2);
                }
            } else if (isEditingMode) {
                buttonIds.add(BUTTON_ACTION_4);
                buttonIds.add(BUTTON_ACTION_9);
                updateButtons();
                return;
            }

            if (user.contact && chatInfo == null) {
                buttonIds.add(BUTTON_ACTION_6);
            }

            buttonIds.add(BUTTON_ACTION_8);
            if (blacklistRow == -1) {
                buttonIds.add(BUTTON_ACTION_7);
            }
            updateButtons();
        }

        /**
         * An id not in the list gives child −2, which getChildAt returns as null, so nothing
         * happens.
         */
        public void refreshButton(int id) {
            View v = getChildAt(buttonIds.indexOf(id) * 2);
            if (v instanceof ActionButton) {
                ((ActionButton) v).bind(id);
            }
        }

        /**
         * Sets the shared background colour and each button's own colours.
         */
        public void setColors(int profileColor,
                              int textColor) {
            backgroundDrawable.setColor(profileColor);
            buttonColor = textColor;
            for (ActionButton button : buttons) {
                button.applyColors(profileColor, textColor);
            }
        }
    }

    /**
     * Draws two images. The inherited receiver draws the round avatar, inset 3.5dp when there are
     * stories, while progress is below 1. The own receiver draws over it with alpha = progress, or
     * a black rounded rect when it has no drawable.
     */
    public class AvatarView extends BackupImageView {

        private final RectF clipRect = new RectF();
        private final Paint paint;

        public boolean drawBorder = true;
        public float borderScale = 1f;

        private float progress;

        private boolean hasStories;

        private ImageReceiver imageReceiver;

        public AvatarView(Context context) {
            super(context);
            imageReceiver = new ImageReceiver(this);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFF000000);
        }

        @Override
        public void setRoundRadius(int value) {
            super.setRoundRadius(value);
            imageReceiver.setRoundRadius(value);
        }

        public void reset() {
            imageReceiver.clearImage();
            progress = 0f;
            invalidate();
        }

        public float getProgress() {
            return progress;
        }

        public void setProgress(float value) {
            progress = value;
            invalidate();
        }

        public void setImage(TLRPC.FileLocation imageLocation, String imageFilter, Drawable thumb) {
            imageReceiver.setImage(
                    imageLocation, null,
                    imageFilter,
                    thumb,
                    null,
                    null,
                    0, null, 0);

        }

        public void setPlaceholder(Drawable drawable) {
            imageReceiver.setImageDrawable(drawable);
        }

        public void setHasStories(boolean value) {
            if (hasStories == value) {
                return;
            }
            hasStories = value;
            invalidate();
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
            int inset = 0;
            if (progress < 1f) {

                // The inset leaves room for the story ring.
                inset = hasStories ? (int) AndroidUtilities.dpFloat(3.5f) : 0;

                ImageReceiver imageReciverFinal = getImageReceiver();
                if (imageReciverFinal != null && progress < 1f) {
                    imageReciverFinal.setImageCoords(
                            inset,
                            inset,
                            getMeasuredWidth() - inset * 2,
                            getMeasuredHeight() - inset * 2);
                    if (drawBorder) {
                        getImageReceiver().draw(canvas);
                    }
                }
            }
            if (progress > 0f) {
                if (imageReceiver.getDrawable() != null) {
                    imageReceiver.setImageBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    imageReceiver.setAlpha(progress);
                    imageReceiver.draw(canvas);
                } else {
                    clipRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    // Progress 0.5 gives alpha 127.
                    paint.setAlpha((int) (255 * progress));
                    canvas.drawRoundRect(clipRect, imageReceiver.getRoundRadius(), imageReceiver.getRoundRadius(), paint);
                }
            }
        }
    }

    /**
     * Row for one common chat: 36dp avatar, type icon, title and a divider starting at 67dp.
     */
    private class ChatHeaderView extends FrameLayout {
        private TextView titleView;
        private ImageView typeIcon;
        private BackupImageView avatarView;
        private AvatarDrawable avatarDrawable;

        private Paint dividerPaint;

        public ChatHeaderView(@NonNull
                              Context context) {
            super(context);
            init();
        }

        private void init() {
            setWillNotDraw(false);

            dividerPaint = new Paint();
            dividerPaint.setAntiAlias(true);
            dividerPaint.setStyle(Paint.Style.FILL);
            dividerPaint.setColor(Theme.getColor("key_global_divider"));
            dividerPaint.setStrokeWidth(1);

            avatarDrawable = new AvatarDrawable();

            avatarView = new BackupImageView(getContext());
            avatarView.setRoundRadius(AndroidUtilities.dp(18));
            LayoutParams paramsAvatarView = LayoutHelper.createFrame(36, 36, Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0, 0, 0);
            addView(avatarView, paramsAvatarView);

            typeIcon = new ImageView(getContext());

            int padding = AndroidUtilities.dp(3);
            typeIcon.setPadding(padding, padding, padding, padding);
            typeIcon.setVisibility(View.GONE);

            LayoutParams paramsTypeIcon = LayoutHelper.createFrame(AndroidUtilities.dp(7), AndroidUtilities.dp(7), Gravity.CENTER_VERTICAL, 67, 0, 0, 0);
            addView(typeIcon, paramsTypeIcon);

            titleView = new TextView(getContext());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(30));
            titleView.setTextColor(Theme.getColor("key_day323232_nightffffff"));
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);

            LayoutParams paramsTitleView = LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 67, 0, 20, 0);
            addView(titleView, paramsTitleView);
        }

        public void setChat(TLRPC.Chat currentChat) {
            if (currentChat != null) {
                TLRPC.FileLocation photo = null;

                if (currentChat.photo != null) {
                    photo = currentChat.photo.photo_small;
                }

                avatarDrawable.setInfo(currentChat);
                avatarView.setImageLocation(
                        photo,
                        "37_37",
                        avatarDrawable
                );

                titleView.setText(currentChat.title);

                // Forum is checked first, then channel, then megagroup; anything else is a group.
                if (ChatObject.isForum(currentChat)) {
                    typeIcon.setImageDrawable(Theme.forumIcon);
                } else if (ChatObject.isChannel(currentChat)) {
                    typeIcon.setImageDrawable(Theme.channelIcon);
                } else if (currentChat.megagroup) {
                    typeIcon.setImageDrawable(Theme.megagroupIcon);
                } else {
                    typeIcon.setImageDrawable(Theme.groupIcon);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawLine(AndroidUtilities.dp(67),
                    getHeight() - 1,
                    getWidth(),
                    getHeight() - 1,
                    dividerPaint);
        }
    }

    /**
     * Paints the area behind the header: a colour rect from 0 to headerOffset plus the bar, and
     * white over any fractional remainder. Its height is its width plus 3dp.
     */
    private class ProfileDividerView extends View {
        private Paint paint;
        private int color;

        public ProfileDividerView(Context context) {
            super(context);
            paint = new Paint();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int top = ActionBarView.getActionBarHeight()
                    + (actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0);

            float viewHeight = headerOffset + top;

            // (int) drops the fraction: 500.6 gives a colour rect to 500 and white from 500 to
            // 500.6.
            int iDividerHeight = (int) (1 * viewHeight);
            if (iDividerHeight != 0) {
                paint.setColor(color);
                canvas.drawRect(0, 0, getMeasuredWidth(), iDividerHeight, paint);
            }
            if (iDividerHeight != viewHeight) {
                paint.setColor(Theme.getColor("windowBackgroundWhite"));
                canvas.drawRect(0, iDividerHeight, getMeasuredWidth(), viewHeight, paint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    AndroidUtilities.dp(3) + MeasureSpec.getSize(widthMeasureSpec));
        }

        /**
         * The colour goes to the paint, not the view background; only a change redraws.
         */
        @Override
        public void setBackgroundColor(int color) {
            if (color != this.color) {
                paint.setColor(this.color = color);
                invalidate();
            }
        }
    }

    /**
     * Passes scrolling between the outer list and the current tab's list once the tabs row is
     * pinned (its top at 0 or above). Nothing happens without a tabs row or while it is off
     * screen.
     */
    class NestedScrollContainer extends FrameLayout implements NestedScrollingParent3 {

        private NestedScrollingParentHelper nestedHelper;

        public NestedScrollContainer(Context context) {
            super(context);
            nestedHelper = new NestedScrollingParentHelper(this);
        }

        @Override
        public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
            return super.onNestedPreFling(target, velocityX, velocityY);
        }

        @Override
        public void onNestedPreScroll(@NonNull
                                              View target, int dx, int dy, @NonNull
                                              int[] consumed, int type) {
            nestedScrollState = 0;

            if (target == listView) {

                if (lastScrollState == -1) {
                    return;
                }

                if (!footerAttached) {
                    return;
                }

                boolean isSearching = actionBar.isSearchMode();
                int top = headerView.getTop();

                // Scrolling back up with the tabs pinned: the inner list takes the movement until
                // it is at its top. Example: dy −50 with 20 px left → −20 consumed.
                if (dy < 0) {
                    boolean scrolled = false;
                    if (top <= 0) {
                        RecyclerView currentRecyclerView = headerView.getCurrentRecyclerView();
                        int firstVisibleItem = ((LinearLayoutManager)
                                currentRecyclerView.getLayoutManager())
                                .findFirstVisibleItemPosition();
                        int firstViewTop = -1;
                        if (firstVisibleItem != RecyclerView.NO_POSITION) {
                            RecyclerView.ViewHolder holder = currentRecyclerView
                                    .findViewHolderForAdapterPosition(firstVisibleItem);
                            if (holder != null) {
                                firstViewTop = holder.itemView.getTop();
                            }
                            int newOffset = currentRecyclerView.getPaddingTop();
                            if (firstViewTop != newOffset || firstVisibleItem != 0) {
                                consumed[1] = firstVisibleItem != 0
                                        ? dy
                                        : Math.max(dy, firstViewTop - newOffset);
                                currentRecyclerView.scrollBy(0, dy);
                                scrolled = true;
                            }
                        }

                    }

                    // In search mode the outer list gets none of the movement while the tabs are
                    // pinned or the inner list scrolled.
                    if (isSearching) {
                        if (scrolled || top >= 0) {
                            consumed[1] = dy;
                        } else {
                            consumed[1] = dy - Math.max(top, dy);
                        }
                    }

                } else if (isSearching) {
                    RecyclerView currentRecyclerView = headerView.getCurrentRecyclerView();

                    consumed[1] = dy;
                    // When the tabs are not yet pinned nothing is consumed and the outer list
                    // scrolls.
                    if (top > 0) {
                        consumed[1] -= Math.min(dy, dy);
                    }
                    if (consumed[1] > 0) {
                        currentRecyclerView.scrollBy(0, consumed[1]);
                    }
                }
            }
        }

        @Override
        public void onNestedScroll(@NonNull
                                           View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

        }

        @Override
        public void onNestedScrollAccepted(@NonNull
                                                   View child, @NonNull
                                                   View target, int axes, int type) {
            nestedHelper.onNestedScrollAccepted(child, target, axes);
        }

        /**
         * Only vertical nested scrolls, and only when there is a tabs row.
         */
        @Override
        public boolean onStartNestedScroll(View child, View target, int axes, int type) {
            if (lastScrollState == -1) {
                return false;
            }
            return axes == SCROLL_AXIS_VERTICAL;
        }

        @Override
        public void onStopNestedScroll(@NonNull
                                               View child) {
        }

        /**
         * Leftover scroll from the outer list goes to the inner list once the tabs are at the very
         * top.
         */
        @Override
        public void onNestedScroll(@NonNull
                                           View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull
                                           int[] consumed) {
            if (target == listView) {
                if (lastScrollState == -1) {
                    return;
                }
                if (!footerAttached) {
                    return;
                }
                RecyclerView currentRecyclerView = headerView.getCurrentRecyclerView();

                int top = headerView.getTop();
                if (top == 0) {
                    consumed[1] = dyUnconsumed;
                    currentRecyclerView.scrollBy(0, dyUnconsumed);
                }
            }
        }

        @Override
        public void onStopNestedScroll(@NonNull
                                               View target, int type) {
            nestedHelper.onStopNestedScroll(target);
        }
    }

    /** Opens the profile to show its user afresh (the user has just become a contact): its full info is loaded again. */
    public UserProfileActivity markForRefresh() {
        pendingRefresh = true;
        return this;
    }
}
